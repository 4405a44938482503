package com.talvara;

import java.io.IOException;
import java.util.Vector;

/**
 * Extension to {@link RecordWriter} for writing out bytecode.
 *
 */
public interface ClassFileWriter extends RecordWriter {

	/**
	* Writes out class information.
	*/
	void writeClassHeader (int minor, int major, int flags, boolean isFinal, boolean isInterface
						, int access, byte [] offsets) throws IOException;

	/**
	* Writes out a ternary arithmetic operation.
	*/
	void writeTernaryOp (int mode, int left, SoundInfo arg1, int right, SoundInfo arg2
						, int dest, SoundInfo arg3, int block, SoundInfo arg4) throws IOException;

	/**
	* Writes out a field reference.
	*/
	BytecodeEmitter newFieldReference (int classIndex, Rect rect) throws IOException;

	/**
	* Writes out a method reference.
	*/
	BytecodeEmitter newMethodReference (int classIndex, Rect rect) throws IOException;

	/**
	* Writes out an interface reference.
	*/
	BytecodeEmitter newInterfaceReference (int classIndex, Rect rect) throws IOException;

	/**
	 * Like newFlaggedTypeList but without the boolean flag; both take a raw Vector, so element
	 * types are not checked at compile time.
	 */
	CodeVisitor newTypeList (int mode, Vector values) throws IOException;

	/**
	* Writes out a local reference.
	*/
	void writeLocalVar (int frameIndex, ColorTransform local) throws IOException;

	CodeVisitor newFlaggedTypeList (int mode, boolean isDouble, Vector values) throws IOException;

	/**
	* Writes out a byte offset label.
	*/
	void writeLabel (RgbColor label) throws IOException;

	/**
	* Writes out a lookup table.
	*/
	LookupTable newLookupSwitch (int size, int offset) throws IOException;

	/**
	* Writes out an invoke site.
	*/
	Emitter newInvokeSite (int typeIndex, Rect type, TransformMatrix matrix) throws IOException;

	/**
	* Writes out a field site.
	*/
	Emitter newFieldSite (int typeIndex, Rect type, TransformMatrix matrix) throws IOException;

	void writeSwitchTable (int mode, String lookup, int a, int [] b, int c) throws IOException;

	void writeRawBytes (int start, byte [] bytes) throws IOException;

	void writeRawBytesAt (int start, byte [] bytes) throws IOException;

	void writeBytes (byte [] bytes) throws IOException;

	void writePair (int t1, byte [] b1, byte [] b2) throws IOException;

	void writeHandlers (int start, int end, int handler, int type, RgbColor [] var, byte [] footer) throws IOException;

	/**
	 * Takes the same parameter types as writeHandlers; the two differ only in name.
	 */
	void writeHandlersAlt (int start, int end, int handler, int type, RgbColor [] handlers, byte [] footer) throws IOException;

	void writeFrame (int t1, int t2, int t3, int t4, int t5, byte [] b, boolean flag) throws IOException;

	void writeAttribute (byte [] bytes) throws IOException;

	void writeMethodInfo (int t1, String str1, String str2, Rect rect, int t2, RgbColor var, int t3
						, int t4, int t5, int t6, int t7, int t8, int t9, int t10) throws IOException;

	void writeNamedEntry (int nameIndex, String name) throws IOException;

	/**
	 * Returns another writer of this same interface, so everything declared here is also available
	 * on the sub-writer.
	 */
	ClassFileWriter subWriter (int lengthMark) throws IOException;

	BytecodeEmitter newMemberReference (int t1, Rect outer, Rect rect) throws IOException;

	LookupTable newMethodLookup (int t1, int t2, int t3, String str, int t4, int t5, int t6, int t7, int [] d, int [] i, Rect [] r, int [] b, int [] f, int [] m) throws IOException;

	void writeStringArray (String [] str, int [] ints) throws IOException;

	void writeStringArrays(String s1, String [] s2, int [] i) throws IOException;

	void writeDescriptor (byte [] bytes) throws IOException;

	void writeName (String str) throws IOException;

	void writeBlob (byte [] data) throws IOException;

	void writeSignature (byte [] bytes) throws IOException;

	void writeInner (byte [] bytes) throws IOException;

	void writeHeader (byte [] bytes) throws IOException;

	void writeFooter (byte [] bytes) throws IOException;

	CodeVisitor newIndexedTypeList (int count) throws IOException;

	void writeRange (int t1, int t2, int t3, int t4, byte [] bytes) throws IOException;

	void writeTagged (int tag, byte [] footer) throws IOException;

	void writeNameTable (String [] value, int [] len) throws IOException;

	void writeTypedEntries (String str, String c, TaggedRecord [] labels) throws IOException;
}
