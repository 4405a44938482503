package com.talvara;

import java.io.IOException;
import java.util.Vector;

/**
 * Extension to {@link TimelineTagWriter} for writing the definition and movie tags.
 *
 */
public interface SwfTagWriter extends TimelineTagWriter {

	/**
	* Writes out a DefineSound tag.
	*/
	void tagDefineSound (int id, int format, int rate, boolean is16Bit, boolean stereo
						, int sampleCount, byte [] data) throws IOException;

	/**
	* Writes out a DefineButtonSound tag.
	*/
	void tagDefineButtonSound (int mode, int left, SoundInfo arg1, int right, SoundInfo arg2
						, int dest, SoundInfo arg3, int block, SoundInfo arg4) throws IOException;

	/**
	* Writes out a DefineShape tag.
	*/
	ShapeWriter tagDefineShape (int classIndex, Rect rect) throws IOException;

	/**
	* Writes out a DefineShape2 tag.
	*/
	ShapeWriter tagDefineShape2 (int classIndex, Rect rect) throws IOException;

	/**
	* Writes out a DefineShape3 tag.
	*/
	ShapeWriter tagDefineShape3 (int classIndex, Rect rect) throws IOException;

	/**
	 * Like tagDefineButton2 but without the boolean flag; both take a raw Vector, so element
	 * types are not checked at compile time.
	 */
	CodeVisitor tagDefineButton (int mode, Vector values) throws IOException;

	/**
	* Writes out a DefineButtonCxform tag.
	*/
	void tagDefineButtonCxform (int frameIndex, ColorTransform local) throws IOException;

	CodeVisitor tagDefineButton2 (int mode, boolean isDouble, Vector values) throws IOException;

	/**
	* Writes out a SetBackgroundColor tag.
	*/
	void tagSetBackgroundColor (RgbColor label) throws IOException;

	/**
	* Writes out a DefineFont tag.
	*/
	OutlineWriter tagDefineFont (int size, int offset) throws IOException;

	/**
	* Writes out a DefineText tag.
	*/
	TextRecordWriter tagDefineText (int typeIndex, Rect type, TransformMatrix matrix) throws IOException;

	/**
	* Writes out a DefineText2 tag.
	*/
	TextRecordWriter tagDefineText2 (int typeIndex, Rect type, TransformMatrix matrix) throws IOException;

	void tagDefineFontInfo (int mode, String lookup, int a, int [] b, int c) throws IOException;

	void tagDefineBitsJpeg2 (int start, byte [] bytes) throws IOException;

	void tagDefineBits (int start, byte [] bytes) throws IOException;

	void tagJpegTables (byte [] bytes) throws IOException;

	void tagDefineBitsJpeg3 (int t1, byte [] b1, byte [] b2) throws IOException;

	void tagDefineBitsLossless (int start, int end, int handler, int type, RgbColor [] var, byte [] footer) throws IOException;

	/**
	 * Takes the same parameter types as tagDefineBitsLossless, and writes the tag with alpha.
	 */
	void tagDefineBitsLossless2 (int start, int end, int handler, int type, RgbColor [] handlers, byte [] footer) throws IOException;

	void tagDefineBitsLosslessData (int t1, int t2, int t3, int t4, int t5, byte [] b, boolean flag) throws IOException;

	void writeAttribute (byte [] bytes) throws IOException;

	void tagDefineEditText (int t1, String str1, String str2, Rect rect, int t2, RgbColor var, int t3
						, int t4, int t5, int t6, int t7, int t8, int t9, int t10) throws IOException;

	void tagDefineQuickTimeMovie (int nameIndex, String name) throws IOException;

	/**
	 * Returns another writer of this same interface, so everything declared here is also available
	 * on the sub-writer.
	 */
	SwfTagWriter tagDefineSprite (int lengthMark) throws IOException;

	ShapeWriter tagDefineMorphShape (int t1, Rect outer, Rect rect) throws IOException;

	OutlineWriter tagDefineFont2 (int t1, int t2, int t3, String str, int t4, int t5, int t6, int t7, int [] d, int [] i, Rect [] r, int [] b, int [] f, int [] m) throws IOException;

	void tagExportAssets (String [] str, int [] ints) throws IOException;

	void tagImportAssets(String s1, String [] s2, int [] i) throws IOException;

	void tagEnableDebugger (byte [] bytes) throws IOException;

	void tagEnableDebuggerPassword (String str) throws IOException;

	void tagProtect (byte [] data) throws IOException;

	void tagEnableDebugger2 (byte [] bytes) throws IOException;

	void tagDebugId (byte [] bytes) throws IOException;

	void tagFileAttributes (byte [] bytes) throws IOException;

	void tagMetadata (byte [] bytes) throws IOException;

	CodeVisitor tagDoInitAction (int count) throws IOException;

	void tagDefineVideoStream (int t1, int t2, int t3, int t4, byte [] bytes) throws IOException;

	void tagVideoFrame (int tag, byte [] footer) throws IOException;

	void writeNameTable (String [] value, int [] len) throws IOException;

	void writeTypedEntries (String str, String c, SymbolInfo [] labels) throws IOException;
}
