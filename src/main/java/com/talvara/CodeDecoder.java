/*
 * Decodes a byte stream of actions into calls on a CodeVisitor, in two passes. buildOps parses the
 * bytes into DecodedOp entries, recursing into function, with and try bodies as numbered blocks
 * and adding negative-code marker ops for block ends and try sections. It then turns the targets
 * of jumps, branches and wait-for-frame ops into label names. emitOps walks the resulting
 * OpCursor, which the visitor also receives through setHandler, and makes one visitor call per op,
 * ending with visitor.end(). blockStack and the counters belong to the instance and are never
 * reset, so block ids and label numbers keep growing across decode calls.
 */
package com.talvara;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class CodeDecoder {
    /**
     * Receives every decoded call; decode hands it the op cursor before emitting, so the visitor
     * and emitOps move through the same cursor object.
     */
    protected CodeVisitor visitor;
    /**
     * declCount counts function and with declarations read in emitOps; labelCount numbers
     * generated label names; blockCount gives each parsed block its id. None of them is reset
     * between decodes.
     */
    protected int declCount = 0, labelCount = 0, blockCount = 0;
    /**
     * Holds the ends of finished blocks until they are written as marker ops. parseBlock pushes
     * one when its loop stops; flushBlocks, parseTry or buildOps removes it.
     */
    protected Stack blockStack = new Stack();
    /**
     * Set on each stream from which strings are read: the whole input, the per-op payload streams
     * in emitOps, and the payload streams of the body parsers.
     */
    protected String encoding = null;

    public CodeDecoder(CodeVisitor cv, String enc) {
        visitor = cv;
        encoding = enc;
    }

    /**
     * Wraps the whole array as one stream. The method is synchronized on the decoder, so two feeds
     * cannot interleave their use of blockStack and the counters.
     */
    public synchronized void feed(byte[] code) throws IOException {
        SwfInputStream sis = new SwfInputStream(code);
        decode(sis);
    }

    /**
     * Both passes finish building the cursor before any visitor call, because a jump to a later op
     * needs its target label assigned first. setHandler runs before emitOps so the visitor already
     * holds the cursor while ops are emitted.
     */
    public synchronized void decode(SwfInputStream sis) throws IOException {
        sis.setEncoding(encoding);
        OpCursor in = buildOps(sis);
        visitor.setHandler(in);
        emitOps(in);
    }

    /**
     * Drains the cursor, mapping each op to one visitor method and reading payload fields from a
     * fresh stream over op.data. For example, the sequence JUMP, PUSH, label, POP gives jump, then
     * no call for the push, then label and pop.
     */
    protected void emitOps(OpCursor in) throws IOException {
        DecodedOp op;
        // Set only by JUMP and cleared by the first marker op that follows it.
        boolean skip = false;

        for (op = in.next(); op != null; op = in.next()) {
            // after a jump, ops are skipped up to the next label or block marker
            if (skip) {
                // These six negative codes belong to the synthetic ops made by toArray,
                // flushBlocks and parseTry; the op that clears skip is still dispatched by the
                // switch below.
                if (op.opcode == -18 || op.opcode == -17 ||
                        op.opcode == -22 || op.opcode == -19 ||
                        op.opcode == -20 || op.opcode == -21) {
                    skip = false;
                } else {
                    continue;
                }
            }
            int opcode = op.opcode;
            byte[] data = op.data;
            // imm is false for every marker op and every op without payload, so sis stays null for
            // them.
            boolean imm = (data != null && data.length > 0);
            // Each op gets its own stream, so each payload reader starts at the payload's first
            // byte however much the previous reader consumed.
            SwfInputStream sis = imm ? new SwfInputStream(op.data) : null;
            if (sis != null) {
                sis.setEncoding(encoding);
            }
            // A long-form op (0x80 and up) with zero length goes to rawAction, so the cases below
            // that read from sis never get a null stream; CALL (0x9E) always has length 0.
            if (opcode >= 0x80 && sis == null && opcode != 0x9e) {
                visitor.rawAction(opcode, data);
                continue;
            }
            // Opcodes below 0x80 carry no payload and map to argument-free visitor calls; the
            // negative codes map to the block, label and try callbacks.
            switch (opcode) {
                case -22:                                            // end of a try, catch or finally section
                    visitor.endTrySection();
                    break;
                case -21:                                            // end of try statement
                    visitor.endTry();
                    break;
                case -20:                                            // start of finally section
                    visitor.beginFinally();
                    break;
                case -19:                                            // start of catch section
                    visitor.beginCatch();
                    break;
                case -18:                                            // label
                    visitor.label(op.label);
                    break;
                case -17:                                            // end of block
                    visitor.endBlock();
                    break;
                // END makes no visitor call; visitor.end() is called only once the cursor is
                // exhausted.
                case 0x00:                                           // END
                    break;
                case 0x04:                                           // NEXT_FRAME
                    visitor.nextFrame();
                    break;
                case 0x05:                                           // PREV_FRAME
                    visitor.prevFrame();
                    break;
                case 0x06:                                           // PLAY
                    visitor.play();
                    break;
                case 0x07:                                           // STOP
                    visitor.stop();
                    break;
                case 0x08:                                           // TOGGLE_QUALITY
                    visitor.toggleQuality();
                    break;
                case 0x09:                                           // STOP_SOUNDS
                    visitor.stopSounds();
                    break;
                case 0x0a:                                           // ADD
                    visitor.add();
                    break;
                case 0x0b:                                           // SUBTRACT
                    visitor.subtract();
                    break;
                case 0x0c:                                           // MULTIPLY
                    visitor.multiply();
                    break;
                case 0x0d:                                           // DIVIDE
                    visitor.divide();
                    break;
                case 0x0e:                                           // EQUALS
                    visitor.numberEquals();
                    break;
                case 0x0f:                                           // LESS
                    visitor.less();
                    break;
                case 0x10:                                           // AND
                    visitor.and();
                    break;
                case 0x11:                                           // OR
                    visitor.or();
                    break;
                case 0x12:                                           // NOT
                    visitor.not();
                    break;
                case 0x13:                                           // STRING_EQUALS
                    visitor.stringEquals();
                    break;
                case 0x14:                                           // STRING_LENGTH
                    visitor.stringLength();
                    break;
                case 0x15:                                           // STRING_EXTRACT
                    visitor.stringExtract();
                    break;
                case 0x17:                                           // POP
                    visitor.pop();
                    break;
                case 0x18:                                           // TO_INTEGER
                    visitor.toInteger();
                    break;
                case 0x1c:                                           // GET_VARIABLE
                    visitor.getVariable();
                    break;
                case 0x1d:                                           // SET_VARIABLE
                    visitor.setVariable();
                    break;
                case 0x20:                                           // SET_TARGET2
                    visitor.setTarget2();
                    break;
                case 0x21:                                           // STRING_ADD
                    visitor.stringAdd();
                    break;
                case 0x22:                                           // GET_PROPERTY
                    visitor.getProperty();
                    break;
                case 0x23:                                           // SET_PROPERTY
                    visitor.setProperty();
                    break;
                case 0x24:                                           // DUPLICATE_MOVIE
                    visitor.duplicateMovie();
                    break;
                case 0x25:                                           // REMOVE_MOVIE
                    visitor.removeMovie();
                    break;
                case 0x26:                                           // TRACE
                    visitor.trace();
                    break;
                case 0x27:                                           // START_DRAG
                    visitor.startDrag();
                    break;
                case 0x28:                                           // STOP_DRAG
                    visitor.stopDrag();
                    break;
                case 0x29:                                           // STRING_LESS
                    visitor.stringLess();
                    break;
                case 0x2a:                                           // THROW
                    visitor.throwException();
                    break;
                case 0x2b:                                           // CAST
                    visitor.cast();
                    break;
                case 0x2c:                                           // IMPLEMENTS
                    visitor.implementsInterfaces();
                    break;
                case 0x30:                                           // RANDOM
                    visitor.random();
                    break;
                case 0x31:                                           // MB_LENGTH
                    visitor.mbLength();
                    break;
                case 0x32:                                           // ORD
                    visitor.ord();
                    break;
                case 0x33:                                           // CHR
                    visitor.chr();
                    break;
                case 0x34:                                           // GET_TIMER
                    visitor.getTimer();
                    break;
                case 0x35:                                           // MB_SUBSTRING
                    visitor.mbSubstring();
                    break;
                case 0x36:                                           // MB_ORD
                    visitor.mbOrd();
                    break;
                case 0x37:                                           // MB_CHR
                    visitor.mbChr();
                    break;
                case 0x3a:                                           // DELETE
                    visitor.delete();
                    break;
                case 0x3b:                                           // DELETE2
                    visitor.delete2();
                    break;
                case 0x3c:                                           // DEFINE_LOCAL
                    visitor.defineLocal();
                    break;
                case 0x3d:                                           // CALL_FUNCTION
                    visitor.callFunction();
                    break;
                case 0x3e:                                           // RETURN
                    visitor.returnValue();
                    break;
                case 0x3f:                                           // MODULO
                    visitor.modulo();
                    break;
                case 0x40:                                           // NEW_OBJECT
                    visitor.newObject();
                    break;
                case 0x41:                                           // DEFINE_LOCAL2
                    visitor.defineLocal2();
                    break;
                case 0x42:                                           // INIT_ARRAY
                    visitor.initArray();
                    break;
                case 0x43:                                           // INIT_OBJECT
                    visitor.initObject();
                    break;
                case 0x44:                                           // TYPEOF
                    visitor.typeOf();
                    break;
                case 0x45:                                           // TARGET_PATH
                    visitor.targetPath();
                    break;
                case 0x46:                                           // ENUMERATE
                    visitor.enumerate();
                    break;
                case 0x47:                                           // ADD2
                    visitor.add2();
                    break;
                case 0x48:                                           // LESS2
                    visitor.less2();
                    break;
                case 0x49:                                           // EQUALS2
                    visitor.equals2();
                    break;
                case 0x4a:                                           // TO_NUMBER
                    visitor.toNumber();
                    break;
                case 0x4b:                                           // TO_STRING
                    visitor.convertToString();
                    break;
                case 0x4c:                                           // PUSH_DUPLICATE
                    visitor.pushDuplicate();
                    break;
                case 0x4d:                                           // STACK_SWAP
                    visitor.stackSwap();
                    break;
                case 0x4e:                                           // GET_MEMBER
                    visitor.getMember();
                    break;
                case 0x4f:                                           // SET_MEMBER
                    visitor.setMember();
                    break;
                case 0x50:                                           // INC_TOS
                    visitor.increment();
                    break;
                case 0x51:                                           // DEC_TOS
                    visitor.decrement();
                    break;
                case 0x52:                                           // CALL_METHOD
                    visitor.callMethod();
                    break;
                case 0x53:                                           // NEW_METHOD
                    visitor.newMethod();
                    break;
                case 0x54:                                           // INSTANCE_OF
                    visitor.instanceOf();
                    break;
                case 0x55:                                           // ENUM2
                    visitor.enumerate2();
                    break;
                case 0x60:                                           // BIT_AND
                    visitor.bitAnd();
                    break;
                case 0x61:                                           // BIT_OR
                    visitor.bitOr();
                    break;
                case 0x62:                                           // BIT_XOR
                    visitor.bitXor();
                    break;
                case 0x63:                                           // BIT_LSHIFT
                    visitor.bitLShift();
                    break;
                case 0x64:                                           // BIT_RSHIFT
                    visitor.bitRShift();
                    break;
                case 0x65:                                           // BIT_URSHIFT
                    visitor.bitURShift();
                    break;
                case 0x66:                                           // STRICT_EQUALS
                    visitor.strictEquals();
                    break;
                case 0x67:                                           // GREATER
                    visitor.greater();
                    break;
                case 0x68:                                           // STRING_GREATER
                    visitor.stringGreater();
                    break;
                case 0x69:                                           // EXTENDS
                    visitor.extendsClass();
                    break;
                case 0x81:                                           // GOTO_FRAME
                    visitor.gotoFrame(sis.readUI16());
                    break;
                case 0x83:                                           // GET_URL
                    // The two strings are passed to getURL in the order they appear in the
                    // payload.
                    visitor.getURL(sis.readString(), sis.readString());
                    break;
                case 0x87:                                           // STORE_REGISTER
                    visitor.storeRegister(sis.readUI8());
                    break;
                case 0x88:                                           // DECLARE_DICTIONARY
                    // The names reach the visitor in payload order; the decoder keeps no copy of
                    // the pool.
                    readConstantPool(sis);
                    break;
                case 0x8a:                                           // WAIT_FOR_FRAME
                    // targetLabel is set by buildOps from the skip count. It stays null when the
                    // skip runs past the last op.
                    visitor.waitForFrame(sis.readUI16(), op.targetLabel);
                    break;
                case 0x8b:                                           // SET_TARGET
                    visitor.setTarget(sis.readString());
                    break;
                case 0x8c:                                           // GOTO_LABEL
                    visitor.gotoLabel(sis.readString());
                    break;
                case 0x8d:                                           // WAIT_FOR_FRAME2
                    visitor.waitForFrame2(op.targetLabel);
                    break;
                case 0x8e:                                           // DECLARE_FUNCTION2
                    // Only the header is read here; the body ops already follow this op in the
                    // cursor, closed by their -17 end-of-block op.
                    readDefineFunction2(data.length, sis);
                    break;
                case 0x8f:                                           // TRY
                    // The try, catch and finally bodies follow as separate runs of ops, bracketed
                    // by the -22, -19, -20 and -21 ops that parseTry added.
                    readTry(sis);
                    break;
                case 0x94:                                           // WITH
                    // The with body follows in the cursor and closes with a -17 end-of-block op.
                    readWith(sis);
                    break;
                case 0x96:                                           // PUSH_DATA
                    // The payload length bounds the loop, because one push op can carry several
                    // typed values.
                    readPush(data.length, sis);
                    break;
                case 0x99:                                           // JUMP
                    // targetLabel is null when no op starts at the target offset.
                    visitor.jump(op.targetLabel);
                    skip = true;
                    break;
                case 0x9a:                                           // GET_URL2
                    // The single flag byte is split into URL method and load method by
                    // readGetURL2.
                    readGetURL2(sis.readUI8());
                    break;
                case 0x9b:                                           // DECLARE_FUNCTION
                    readDefineFunction(sis);
                    break;
                case 0x9d:                                           // IF
                    // Unlike JUMP, a conditional branch leaves skip unchanged, because the next op
                    // can still run when the condition is false.
                    visitor.branchIfTrue(op.targetLabel);
                    break;
                case 0x9e:                                           // CALL
                    visitor.call();
                    break;
                case 0x9f:                                           // GOTO_FRAME2
                    // Any nonzero flag byte is passed as true.
                    visitor.gotoFrame2(sis.readUI8() != 0);
                    break;
                default:
                    // Opcodes without a case, short or long form, reach the visitor as their raw
                    // code and payload.
                    visitor.rawAction(opcode, data);
            }
        }
        // Called once, after the last op, even when the stream held no ops.
        visitor.end();
    }

    /**
     * DefineFunction payload: name, UI16 parameter count, that many parameter names, then the UI16
     * body size. parseFunctionBody already parsed the body as its own block, so the size is only read
     * past.
     */
    protected void readDefineFunction(SwfInputStream sis) throws IOException {
        String name = sis.readString();
        int params = sis.readUI16();
        String[] paramNames = new String[params];
        for (int i = 0; i < params; i++) {
            paramNames[i] = sis.readString();
        }
        sis.readUI16();
        visitor.defineFunction(name, paramNames);
        declCount++;
    }

    /**
     * The WITH payload holds only the body size; parseWithBody already parsed the body as its own
     * block.
     */
    protected void readWith(SwfInputStream sis) throws IOException {
        sis.readUI16();

        visitor.beginWith();
        declCount++;
    }

    /**
     * Flag bit 0x4 chooses between a register and a named variable for the caught value. In the
     * register form reg is the trailing payload byte and varName keeps its initial value; in the
     * name form reg stays -1.
     */
    protected void readTry(SwfInputStream sis) throws IOException {
        int flags = sis.readUI8();
        boolean isReg = (flags & 0x4) != 0;
        // Try, catch and finally sizes, in that order; parseTry already used them to split the
        // sections.
        sis.readUI16();
        sis.readUI16();
        sis.readUI16();
        int reg = -1;
        String varName = "";

        if (isReg) {
            reg = sis.readUI8();
        } else {
            varName = sis.readString();
        }
        visitor.beginTry(isReg, reg, varName);
    }

    /**
     * A UI16 count followed by that many strings; a count of 0 gives an empty array.
     */
    protected void readConstantPool(SwfInputStream sis) throws IOException {
        int count = sis.readUI16();
        String[] names = new String[count];

        for (int i = 0; i < count; i++) {
            names[i] = sis.readString();
        }
        visitor.constantPool(names);
    }

    /**
     * urlMethod is the low two bits. The high four bits map 0x40 to 1, 0x80 to 3 and 0xc0 to 4,
     * and any other value leaves loadMethod 0. For example, bits 0x82 give urlMethod 2 and
     * loadMethod 3, while 0x41 gives 1 and 1.
     */
    protected void readGetURL2(int bits) throws IOException {
        int urlMethod = bits & 0x03;
        int loadMethod = 0;
        switch (bits & 0xf0) {
            case 0x40:
                loadMethod = 1;
                break;
            case 0x80:
                loadMethod = 3;
                break;
            case 0xc0:
                loadMethod = 4;
                break;
        }
        visitor.getURL2(urlMethod, loadMethod);
    }

    /**
     * Reads typed values until the position reaches limit, the payload length. Each value starts
     * with a type byte: 0 string, 1 float, 2 null, 3 undefined, 4 register byte, 5 boolean byte, 6
     * double, 7 signed 32-bit integer, 8 and 9 a constant index of one or two bytes. A type byte
     * with no case reads nothing more, so the byte after it is taken as the next type.
     */
    protected void readPush(int limit, SwfInputStream sis) throws IOException {
        int type;

        while (sis.getPosition() < limit) {
            type = sis.readUI8();
            switch (type) {
                case 0: {
                    String v = sis.readString();

                    visitor.pushString(v);
                    break;
                }
                case 1: {
                    float v = sis.readFloat();

                    visitor.pushFloat(v);
                    break;
                }
                case 2: {
                    visitor.pushNull();
                    break;
                }
                case 3: {
                    visitor.pushUndefined();
                    break;
                }
                case 4: {
                    int v = sis.readUI8();

                    visitor.pushRegister(v);
                    break;
                }
                case 5: {
                    int v = sis.readUI8();

                    // Any nonzero byte pushes true.
                    visitor.pushBoolean(v != 0);
                    break;
                }
                case 6: {
                    double v = sis.readDouble();

                    visitor.pushDouble(v);
                    break;
                }
                case 7: {
                    visitor.pushInteger(sis.readSI32());
                    break;
                }
                case 8: {
                    int v = sis.readUI8();

                    visitor.pushConstant(v);
                    break;
                }
                case 9: {
                    int v = sis.readUI16();

                    visitor.pushConstant(v);
                }
            }
        }

    }

    /**
     * DefineFunction2 payload: name, UI16 parameter count, UI8 register count, UI16 flags, then a
     * register byte and a name per parameter, then the UI16 body size. parseFunction2Body already parsed
     * the body as its own block.
     */
    protected void readDefineFunction2(int length, SwfInputStream sis) throws IOException {
        String label = sis.readString();
        int nameCount = sis.readUI16();
        int registerCount = sis.readUI8();
        // The flags are passed to the visitor without being decoded.
        int flags = sis.readUI16();
        int[] paramRegisters = new int[nameCount];
        String[] paramNames = new String[nameCount];
        int i;

        for (i = 0; i < nameCount; i++) {
            paramRegisters[i] = sis.readUI8();
            paramNames[i] = sis.readString();
        }
        sis.readUI16();
        visitor.defineFunction2(label, registerCount, flags, paramRegisters, paramNames);
        declCount++;
    }

    /**
     * Ops collected while parsing, with the jump and branch sources and an index of ops by offset.
     */
    protected class ParseState {
        /**
         * ops is the flat op list in emit order. jumps holds JUMP and IF ops, whose targets are
         * byte offsets. branchIndexes holds the positions in ops of wait-for-frame ops, whose
         * targets are counted in ops.
         */
        protected Vector ops = new Vector(),
            jumps = new Vector(),
            branchIndexes = new Vector();
        /**
         * Maps a byte offset to one DecodedOp or, when several ops share that offset, to a List of
         * them in registration order.
         */
        private Hashtable opsByOffset = new Hashtable();

        /**
         * Several ops share an offset when end markers are written at a block's end and the next
         * op starts there. The first op is stored bare, and a list replaces it when a second one
         * arrives.
         */
        public void register(int offset, DecodedOp op) {
            Object key = new Integer(offset);
            Object stored = opsByOffset.get(key);

            if (stored == null) {
                opsByOffset.put(key, op);
                return;
            }
            if (stored instanceof java.util.List) {
                ((java.util.List) stored).add(op);
            } else {
                java.util.List al = new java.util.ArrayList();

                al.add(stored);
                al.add(op);
                opsByOffset.put(key, al);
            }
        }

        /**
         * A lone op is returned whatever its block. In a list, the op from blockId wins, so a jump
         * resolves inside its own block when several ops share the offset; otherwise the first
         * registered op is returned. null means no registered op starts at offset, and the -19,
         * -20 and -21 ops are never registered, so they are never returned.
         */
        public DecodedOp find(int blockId, int offset) {
            Object key = new Integer(offset);
            Object stored = opsByOffset.get(key);

            if (stored instanceof DecodedOp) {
                return (DecodedOp) stored;
            }
            if (stored != null) {
                java.util.List al = (java.util.List) stored;
                int i, count = al.size();
                DecodedOp op;

                for (i = 0; i < count; i++) {
                    op = (DecodedOp) al.get(i);
                    if (op.blockId == blockId) {
                        return op;
                    }
                }
                return (DecodedOp) al.get(0);
            }
            return null;
        }
    }

    /**
     * First pass: parseBlock fills cs. Then every jump and wait-for-frame target gets a label on
     * the target op, and toArray expands those labels into label ops. A target that already has a
     * label keeps it, so several jumps to one place share one name.
     */
    protected OpCursor buildOps(SwfInputStream sis) throws IOException {
        ParseState cs = new ParseState();
        parseBlock(sis, cs, Integer.MAX_VALUE);
        // The outermost block's end marker is dropped, since visitor.end() closes that block; the
        // markers of nested blocks that end with the stream are written now.
        if (!blockStack.empty()) {
            blockStack.pop();
            flushBlocks(cs);
        }

        Enumeration e = cs.jumps.elements();
        int offset;
        DecodedOp op, target;
        SwfInputStream psis;
        String targetLabel;
        short s;

        while (e.hasMoreElements()) {
            op = (DecodedOp) e.nextElement();
            psis = new SwfInputStream(op.data);

            // The offset is relative to the end of the 5-byte op: one opcode byte, two length
            // bytes and the two-byte offset. For example, an op at offset 10 with s = -15 targets
            // offset 0, and with s = 0 it targets offset 15, the next op.
            s = psis.readSI16();
            offset = op.offset + 5 + s;
            target = cs.find(op.blockId, offset);
            if (target != null) {
                targetLabel = target.label;
                if (targetLabel == null) {
                    // Names run label0, label1 and so on, numbered by labelCount across all
                    // decodes on this instance.
                    targetLabel = new StringBuffer("label").append(labelCount++).toString();
                    target.label = targetLabel;
                }
                op.targetLabel = target.label;
            }
        }
        e = cs.branchIndexes.elements();

        while (e.hasMoreElements()) {
            int opIndex = ((Integer) e.nextElement()).intValue();

            op = (DecodedOp) cs.ops.elementAt(opIndex);
            psis = new SwfInputStream(op.data);
            // WaitForFrame has a UI16 frame number before its skip count; WaitForFrame2 starts
            // with the skip count.
            if (op.opcode == 0x8a) {
                psis.readUI16();
            }
            // The skip counts entries of cs.ops after this one, and those entries include the
            // marker ops added while parsing. For example, a wait-for-frame at index 4 with a
            // count of 2 targets the op at index 7.
            int nextOpIndex = psis.readUI8() + opIndex + 1;

            // A skip past the last op leaves targetLabel null.
            if (nextOpIndex < cs.ops.size()) {
                target = (DecodedOp) cs.ops.elementAt(nextOpIndex);
                targetLabel = target.label;
                if (targetLabel == null) {
                    targetLabel = new StringBuffer("label").append(labelCount++).toString();
                    target.label = targetLabel;
                }
                op.targetLabel = target.label;
            }
        }
        // The cursor holds the ops in emit order, with a label op in front of each target.
        return new OpCursor(toArray(cs.ops));
    }

    /**
     * Inserts a -18 label op just before each op that carries a label, so the visitor gets the
     * label before the target. The label op's block id and offset are 0 because it is never
     * registered for lookup. The capacity leaves room for ops plus half as many labels.
     */
    protected DecodedOp[] toArray(Vector ops) {
        java.util.List al = new java.util.ArrayList((int) (ops.size() * 1.5));
        Enumeration e = ops.elements();
        DecodedOp op;

        while (e.hasMoreElements()) {
            op = (DecodedOp) e.nextElement();
            if (op.label != null) {
                DecodedOp labelOp = new DecodedOp(0, 0, -18, null);

                labelOp.label = op.label;
                al.add(labelOp);
            }
            al.add(op);
        }
        return (DecodedOp[]) al.toArray(new DecodedOp[0]);
    }

    /**
     * Reads ops from the current position until the offset reaches limit or input runs out, giving
     * them all a new block id. Nested bodies are parsed recursively right after their defining op,
     * so their ops follow it in cs.ops. The limit is checked only between ops, so an op whose
     * payload crosses limit is still read whole.
     */
    protected void parseBlock(SwfInputStream sis, ParseState cs, int limit) throws IOException {
        int opcode, length;
        int blockId = blockCount++;
        int offset = (int) sis.getPosition();

        while (offset < limit && sis.hasMore()) {
            opcode = sis.readUI8();
            // Only opcodes 0x80 and above have a UI16 length and a payload; a length of 0 leaves
            // data null.
            length = (opcode >= 0x80) ? sis.readUI16() : 0;
            byte[] data = (length > 0) ? sis.readBytes(length) : null;

            // Writes the end markers of blocks that closed before this op, so they come ahead of
            // it in cs.ops with the same offset.
            flushBlocks(cs);
            DecodedOp op = new DecodedOp(blockId, offset, opcode, data);

            cs.ops.addElement(op);
            cs.register(offset, op);
            // Ops without payload are never recorded as jumps or bodies and go straight to the
            // next offset.
            if (data == null) {
                offset = (int) sis.getPosition();
                continue;
            }
            // Function, try and with bodies follow their op in the stream; the nested call reads
            // them and moves sis past them.
            switch (opcode) {
                case 0x8e:    // DefineFunction2
                    parseFunction2Body(sis, cs, op);
                    break;
                case 0x9b:   // DefineFunction
                    parseFunctionBody(sis, cs, op);
                    break;
                case 0x8f:   // TRY
                    parseTry(blockId, sis, cs, op);
                    break;
                case 0x94:   // WITH
                    parseWithBody(sis, cs, op);
                    break;
                case 0x99:   // JUMP
                case 0x9d:   // IF
                    cs.jumps.addElement(op);
                    break;
                case 0x8a:   // WaitForFrame
                case 0x8d:
                    // Stores the op's index rather than the op, because its target is counted in
                    // ops, not bytes.
                    cs.branchIndexes.addElement(new Integer(cs.ops.size() - 1));
                    break;
            }
            // Read after any nested parse, so the next offset is past the body as well.
            offset = (int) sis.getPosition();
        }
        // The end marker is only queued here. It is written when the next op is parsed, by
        // parseTry for try sections, or by buildOps at the end of the stream.
        if (cs.ops.size() > 0) {
            // cs.ops is empty only for a top-level stream with no ops, so every nested block
            // queues a marker here.
            blockStack.push(new BlockMarker(this, (int) sis.getPosition(), blockId));
        }
    }

    /**
     * Writes each queued block end as a -17 op at its recorded offset. The recursive call empties
     * the rest of the stack before the popped marker is written, so markers come out oldest first:
     * with an inner block's marker queued before its enclosing block's, the output is the inner
     * end, then the outer end.
     */
    private void flushBlocks(ParseState cs) {
        if (blockStack.size() > 0) {
            while (!blockStack.empty()) {
                BlockMarker bm = (BlockMarker) blockStack.pop();
                flushBlocks(cs);
                DecodedOp op = new DecodedOp(bm.blockId, bm.offset, -17, null);

                cs.ops.addElement(op);
                cs.register(bm.offset, op);
            }
        }
    }

    /**
     * Reads past the name and parameter names in the payload to get the body size, then parses
     * that many stream bytes after the op as a new block.
     */
    protected void parseFunctionBody(SwfInputStream sis, ParseState cs, DecodedOp op) throws IOException {
        SwfInputStream psis = new SwfInputStream(op.data);

        psis.setEncoding(encoding);

        psis.readString();

        int params = psis.readUI16();
        int bodySize;

        for (int i = 0; i < params; i++) {
            psis.readString();
        }
        bodySize = psis.readUI16();
        parseBlock(sis, cs, (int) sis.getPosition() + bodySize);
    }

    /**
     * Skips the name, parameter count, register count and flags, then a register byte and a name
     * per parameter, to reach the body size.
     */
    protected void parseFunction2Body(SwfInputStream sis, ParseState cs, DecodedOp op) throws IOException {
        SwfInputStream psis = new SwfInputStream(op.data);

        psis.setEncoding(encoding);

        psis.readString();

        int params = psis.readUI16();
        int bodySize;
        psis.readUI8();
        psis.readUI16();

        int i;

        for (i = 0; i < params; i++) {
            psis.readUI8();
            psis.readString();
        }
        bodySize = psis.readUI16();
        parseBlock(sis, cs, (int) sis.getPosition() + bodySize);
    }

    protected void parseWithBody(SwfInputStream sis, ParseState cs, DecodedOp op) throws IOException {
        SwfInputStream psis = new SwfInputStream(op.data);

        psis.setEncoding(encoding);

        // The with payload holds only the body size.
        int length = psis.readUI16();

        parseBlock(sis, cs, (int) sis.getPosition() + length);
    }

    /**
     * Parses try, catch and finally bodies as separate blocks. Each section's end marker is popped
     * right after its block and written as -22 instead of being flushed as -17, after the markers
     * of nested blocks that end with the section. The pop always finds that marker, because cs.ops
     * already holds the TRY op, so parseBlock always pushed one.
     */
    protected void parseTry(int blockId, SwfInputStream sis, ParseState cs, DecodedOp op) throws IOException {
        SwfInputStream psis = new SwfInputStream(op.data);

        psis.setEncoding(encoding);

        // Flag byte; readTry reads its register bit in the second pass.
        psis.readUI8();
        int trySize = psis.readUI16();
        int catchSize = psis.readUI16();
        int finallySize = psis.readUI16();

        parseBlock(sis, cs, (int) sis.getPosition() + trySize);
        BlockMarker bm = (BlockMarker) blockStack.pop();
        flushBlocks(cs);
        DecodedOp eop = new DecodedOp(bm.blockId, bm.offset, -22, null);

        cs.ops.addElement(eop);
        cs.register(bm.offset, eop);

        int offset;

        // A section of size 0 gets no start op and no end op, while the try section is always
        // parsed and closed, even when empty.
        if (catchSize > 0) {
            offset = (int) sis.getPosition();
            // The catch and finally start ops take the TRY op's block id and are not registered,
            // so no jump target resolves to them.
            eop = new DecodedOp(blockId, offset, -19, null);
            cs.ops.addElement(eop);
            parseBlock(sis, cs, offset + catchSize);
            bm = (BlockMarker) blockStack.pop();
            flushBlocks(cs);
            eop = new DecodedOp(bm.blockId, bm.offset, -22, null);
            cs.ops.addElement(eop);
            cs.register(bm.offset, eop);
        }
        if (finallySize > 0) {
            offset = (int) sis.getPosition();
            eop = new DecodedOp(blockId, offset, -20, null);
            cs.ops.addElement(eop);
            parseBlock(sis, cs, offset + finallySize);
            bm = (BlockMarker) blockStack.pop();
            flushBlocks(cs);
            eop = new DecodedOp(bm.blockId, bm.offset, -22, null);
            cs.ops.addElement(eop);
            cs.register(bm.offset, eop);
        }
        offset = (int) sis.getPosition();
        // The -21 op is added after the last section, so it comes before the next op of the
        // enclosing block; like the section starts, it is not registered.
        eop = new DecodedOp(blockId, offset, -21, null);
        cs.ops.addElement(eop);
    }

}
