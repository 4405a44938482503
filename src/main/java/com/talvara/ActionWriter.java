/*
 * Collects SWF actions as a list of Action records and turns them into bytes in toByteArray. The
 * visitor methods append actions, mark label positions and open or close bodies; function, with
 * and try bodies are kept on a stack until their end is known. toByteArray first sums the action
 * sizes into byte offsets and then writes each action, patching jump offsets, skip counts and body
 * sizes from those offsets. Push values are appended to the open Push action until another action,
 * a label or a block boundary closes it, so a label is never placed in the middle of a Push.
 */
package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Action sink that writes SWF action bytes: the compiler's output (CodeEmitter.output) and the
 * action blocks of the SWF writer's tags (SwfStreamWriter.ActionSink). Actions are
 * collected first and laid out by toByteArray(), which resolves the label references (jump and
 * branch offsets, wait-for-frame skip counts) and the body sizes of functions, with and try
 * blocks. Consecutive push values with no label between them share one Push action. Strings are
 * UTF-8 from version 6 on, otherwise in the configured encoding; version 4 has no integer or double
 * push types, so numbers are pushed as floats there.
 */
public class ActionWriter implements CodeVisitor {

    /** One action: its code, its payload and what toByteArray must fill into the payload. */
    static class Action {
        /**
         * A negative code marks a raw blob from onBlob, written without a header; codes below 0x80
         * are one byte with no payload.
         */
        int code;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * Selects which payload bytes toByteArray patches; payloads always carry zero placeholders
         * at those positions.
         */
        int fixup = 0; // 0 none, 1 jump offset, 2 skip count, 3 body size, 4 try sizes
        String label;
        /**
         * Indexes into actions, not byte offsets: end is the index just after the body, and -1
         * means unset.
         */
        int end = -1, catchStart = -1, finallyStart = -1;
        Action(int code) { this.code = code; }
        /**
         * Codes from 0x80 up get a two-byte length after the code, so for example a jump with a
         * two-byte payload takes 3 + 2 = 5 bytes.
         */
        int size() { return code < 0 ? data.size() : code < 0x80 ? 1 : 3 + data.size(); }
    }

    protected int version;
    protected String encoding;
    protected List actions = new ArrayList();
    /**
     * Label name to the index of the action that follows the label; placing a label again
     * overwrites it.
     */
    protected Map labels = new HashMap();
    /**
     * Actions whose body is still open, innermost on top; endBlock pops them, and beginCatch and
     * beginFinally mark the top one.
     */
    protected Stack bodies = new Stack();
    // the last action is a push that later push values may join
    private boolean pushOpen = false;

    public ActionWriter(int version) {
        this.version = version;
        // Fixed at construction, so the version passed here governs every string written by this
        // writer.
        this.encoding = version >= 6 ? "UTF-8" : Configuration.getInstance().getEncoding();
    }

    /** Drops everything written, so the writer starts a new action block. */
    public void reset() {
        actions.clear();
        labels.clear();
        bodies.clear();
        pushOpen = false;
    }

    /** The string encoding of the written actions. */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Needs every label placed and every body closed first; an unclosed body keeps end at -1 and
     * fails on offsets[-1].
     */
    public byte[] toByteArray() {
        int n = actions.size();
        // Has n + 1 entries so a label or body end after the last action resolves to the total
        // length.
        int[] offsets = new int[n + 1];
        for (int i = 0; i < n; i++)
            offsets[i + 1] = offsets[i] + ((Action) actions.get(i)).size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            Action a = (Action) actions.get(i);
            if (a.code < 0) {
                out.write(a.data.toByteArray(), 0, a.data.size());
                continue;
            }
            out.write(a.code);
            if (a.code < 0x80)
                continue;
            byte[] data = a.data.toByteArray();
            int next = offsets[i + 1];
            switch (a.fixup) {
                case 1:
                    // Offset is relative to the byte after this action: a jump ending at byte 10
                    // to a label at byte 4 stores -6, kept as its low 16 bits.
                    putShort(data, 0, offsets[labelIndex(a.label)] - next);
                    break;
                case 2:
                    // Counts actions, not bytes: a wait at index 4 with its label at index 7 skips
                    // the 2 actions at 5 and 6.
                    data[data.length - 1] = (byte) (labelIndex(a.label) - (i + 1));
                    break;
                case 3:
                    // The body size placeholder is always the last two payload bytes, so
                    // offsets[end] - next is the byte length of the body.
                    putShort(data, data.length - 2, offsets[a.end] - next);
                    break;
                case 4: {
                    // The try section runs up to the catch, else the finally, else the end; the
                    // catch section runs up to the finally or the end.
                    int tryEnd = a.catchStart >= 0 ? a.catchStart : a.finallyStart >= 0 ? a.finallyStart : a.end;
                    int catchEnd = a.finallyStart >= 0 ? a.finallyStart : a.end;
                    if (a.catchStart >= 0)
                        data[0] |= 1;
                    if (a.finallyStart >= 0)
                        data[0] |= 2;
                    putShort(data, 1, offsets[tryEnd] - next);
                    putShort(data, 3, a.catchStart >= 0 ? offsets[catchEnd] - offsets[a.catchStart] : 0);
                    putShort(data, 5, a.finallyStart >= 0 ? offsets[a.end] - offsets[a.finallyStart] : 0);
                    break;
                }
            }
            // The payload length follows the code as a little-endian short.
            out.write(data.length & 0xff);
            out.write((data.length >> 8) & 0xff);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    /**
     * An unplaced label fails the whole layout instead of producing a wrong offset.
     */
    private int labelIndex(String label) {
        Integer index = (Integer) labels.get(label);
        if (index == null)
            throw new IllegalStateException("Label not placed: " + label);
        return index.intValue();
    }

    /**
     * Stores the low 16 bits little-endian, so negative offsets come out in two's complement.
     */
    private static void putShort(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
    }

    // ---------------------------------------------------------------- encoding helpers

    protected Action add(int code) {
        // Any new action closes the open Push, so push values after it start a new Push action.
        Action a = new Action(code);
        actions.add(a);
        pushOpen = false;
        return a;
    }

    protected void simple(int code) {
        add(code);
    }

    protected void writeShort(Action a, int value) {
        a.data.write(value & 0xff);
        a.data.write((value >> 8) & 0xff);
    }

    protected void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    protected void writeString(ByteArrayOutputStream out, String s) {
        try {
            // A null string is written as empty, and every string is zero-terminated.
            byte[] b = (s == null ? "" : s).getBytes(encoding);
            out.write(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        out.write(0);
    }

    /** The Push action that the next value joins. */
    protected ByteArrayOutputStream push() {
        // Reuses the last action only while pushOpen holds; add, label and the block methods clear
        // it, so the last action is then always a Push.
        if (!pushOpen) {
            add(0x96);
            pushOpen = true;
        }
        return ((Action) actions.get(actions.size() - 1)).data;
    }

    private Action labelled(int code, String label, int fixup) {
        Action a = add(code);
        a.label = label;
        a.fixup = fixup;
        return a;
    }

    // ---------------------------------------------------------------- block structure

    /** The event flags belong to the record around the block, not to its action bytes. */
    public void begin(int flags) {
    }

    public void setHandler(Indexed handler) {
    }

    public void end() {
        // Code 0 is below 0x80, so it is written as a single byte with no length.
        simple(0x00);
    }

    public void collectOutput() throws IOException {
    }

    public void onBlob(byte[] data) {
        // the raw bytes are written as they are, without an action header
        add(-1).data.write(data, 0, data.length);
    }

    public void rawAction(int opcode, byte[] data) {
        Action a = add(opcode);
        // A null payload still gets a header with length 0 when the opcode is 0x80 or above.
        if (data != null)
            a.data.write(data, 0, data.length);
    }

    public void label(String label) {
        // Records the index the next action will take, and clears pushOpen so a jump target lands
        // on an action boundary instead of inside a Push.
        labels.put(label, new Integer(actions.size()));
        pushOpen = false;
    }

    public void endBlock() {
        // Calls must pair with a defineFunction, defineFunction2, beginWith or beginTry; with an
        // empty stack pop throws EmptyStackException.
        Action a = (Action) bodies.pop();
        a.end = actions.size();
        pushOpen = false;
    }

    public void constantPool(String[] names) {
        Action a = add(0x88);
        // A short count followed by that many zero-terminated strings.
        writeShort(a, names.length);
        for (int i = 0; i < names.length; i++)
            writeString(a.data, names[i]);
    }

    public void defineFunction(String name, String[] params) {
        Action a = add(0x9b);
        writeString(a.data, name);
        writeShort(a, params == null ? 0 : params.length);
        for (int i = 0; params != null && i < params.length; i++)
            writeString(a.data, params[i]);
        // Placeholder for the body size, patched at fixup 3 once endBlock sets end.
        writeShort(a, 0);
        a.fixup = 3;
        bodies.push(a);
    }

    public void defineFunction2(String name, int registerCount, int flags, int[] registers, String[] params) {
        Action a = add(0x8e);
        writeString(a.data, name);
        int count = params == null ? 0 : params.length;
        writeShort(a, count);
        // Written as a single byte, so only the low 8 bits of registerCount are kept.
        a.data.write(registerCount);
        writeShort(a, flags);
        for (int i = 0; i < count; i++) {
            // Each parameter gets a register byte before its name; a missing or short registers
            // array gives register 0.
            a.data.write(registers != null && i < registers.length ? registers[i] : 0);
            writeString(a.data, params[i]);
        }
        writeShort(a, 0);
        a.fixup = 3;
        bodies.push(a);
    }

    public void beginWith() {
        Action a = add(0x94);
        writeShort(a, 0);
        a.fixup = 3;
        bodies.push(a);
    }

    public void beginTry(boolean catchInRegister, int register, String varName) {
        Action a = add(0x8f);
        // The first byte is the flag byte; 4 marks a catch variable held in a register, and bits 1
        // and 2 are added during layout.
        a.data.write(catchInRegister ? 4 : 0);
        // Placeholders for the try, catch and finally sizes, patched at positions 1, 3 and 5
        // during layout.
        writeShort(a, 0);
        writeShort(a, 0);
        writeShort(a, 0);
        if (catchInRegister)
            a.data.write(register);
        else
            writeString(a.data, varName);
        a.fixup = 4;
        bodies.push(a);
    }

    public void beginCatch() {
        ((Action) bodies.peek()).catchStart = actions.size();
        pushOpen = false;
    }

    public void beginFinally() {
        ((Action) bodies.peek()).finallyStart = actions.size();
        pushOpen = false;
    }

    public void endTrySection() {
        // Adds no action; it only closes the open Push at a section boundary.
        pushOpen = false;
    }

    public void endTry() {
        endBlock();
    }

    public void jump(String label) {
        // Jump and branch both carry a two-byte offset patched from their label during layout.
        writeShort(labelled(0x99, label, 1), 0);
    }

    public void branchIfTrue(String label) {
        writeShort(labelled(0x9d, label, 1), 0);
    }

    // ---------------------------------------------------------------- timeline (SWF 3)

    public void nextFrame() { simple(0x04); }
    public void prevFrame() { simple(0x05); }
    public void play() { simple(0x06); }
    public void stop() { simple(0x07); }
    public void toggleQuality() { simple(0x08); }
    public void stopSounds() { simple(0x09); }

    public void gotoFrame(int frame) {
        // Frame number as a little-endian short, so only its low 16 bits are kept.
        writeShort(add(0x81), frame);
    }

    public void gotoLabel(String label) {
        writeString(add(0x8c).data, label);
    }

    public void getURL(String url, String target) {
        Action a = add(0x83);
        writeString(a.data, url);
        writeString(a.data, target);
    }

    public void waitForFrame(int frame, String label) {
        // The frame short comes first so that the skip count byte written next is the last payload
        // byte, where fixup 2 writes it.
        Action a = labelled(0x8a, label, 2);
        writeShort(a, frame);
        a.data.write(0);
    }

    public void setTarget(String target) {
        writeString(add(0x8b).data, target);
    }

    // ---------------------------------------------------------------- push

    public void pushString(String value) {
        ByteArrayOutputStream p = push();
        p.write(0);
        writeString(p, value);
    }

    public void pushFloat(float value) {
        ByteArrayOutputStream p = push();
        p.write(1);
        // Four bytes little-endian of the IEEE single-precision bits.
        writeInt(p, Float.floatToIntBits(value));
    }

    public void pushNull() {
        push().write(2);
    }

    public void pushUndefined() {
        push().write(3);
    }

    public void pushRegister(int register) {
        ByteArrayOutputStream p = push();
        p.write(4);
        p.write(register);
    }

    public void pushBoolean(boolean value) {
        ByteArrayOutputStream p = push();
        p.write(5);
        p.write(value ? 1 : 0);
    }

    /** High 32-bit word first, each word little-endian. */
    public void pushDouble(double value) {
        // Below version 5 the value is narrowed to float, losing precision, e.g. 0.1 becomes about
        // 0.10000000149.
        if (version < 5) {
            pushFloat((float) value);
            return;
        }
        ByteArrayOutputStream p = push();
        p.write(6);
        long bits = Double.doubleToLongBits(value);
        // Swaps the word order: the high half of the bits is written first.
        writeInt(p, (int) (bits >>> 32));
        writeInt(p, (int) bits);
    }

    public void pushInteger(int value) {
        if (version < 5) {
            // Below version 5 the int becomes a float, exact only up to 2^24 in magnitude.
            pushFloat(value);
            return;
        }
        ByteArrayOutputStream p = push();
        p.write(7);
        writeInt(p, value);
    }

    public void pushConstant(int index) {
        ByteArrayOutputStream p = push();
        // Indexes below 256 take one byte; 300, for example, takes the two-byte form as 0x2c 0x01.
        if (index < 256) {
            p.write(8);
            p.write(index);
        } else {
            p.write(9);
            p.write(index & 0xff);
            p.write((index >> 8) & 0xff);
        }
    }

    // ---------------------------------------------------------------- SWF 4

    public void add() { simple(0x0a); }
    public void subtract() { simple(0x0b); }
    public void multiply() { simple(0x0c); }
    public void divide() { simple(0x0d); }
    public void numberEquals() { simple(0x0e); }
    public void less() { simple(0x0f); }
    public void and() { simple(0x10); }
    public void or() { simple(0x11); }
    public void not() { simple(0x12); }
    public void stringEquals() { simple(0x13); }
    public void stringLength() { simple(0x14); }
    public void stringExtract() { simple(0x15); }
    public void stringAdd() { simple(0x21); }
    public void stringLess() { simple(0x29); }
    public void mbLength() { simple(0x31); }
    public void mbSubstring() { simple(0x35); }
    public void ord() { simple(0x32); }
    public void chr() { simple(0x33); }
    public void mbOrd() { simple(0x36); }
    public void mbChr() { simple(0x37); }
    public void pop() { simple(0x17); }
    public void toInteger() { simple(0x18); }
    public void getVariable() { simple(0x1c); }
    public void setVariable() { simple(0x1d); }
    public void setTarget2() { simple(0x20); }
    public void getProperty() { simple(0x22); }
    public void setProperty() { simple(0x23); }
    public void duplicateMovie() { simple(0x24); }
    public void removeMovie() { simple(0x25); }
    public void trace() { simple(0x26); }
    public void startDrag() { simple(0x27); }
    public void stopDrag() { simple(0x28); }
    public void random() { simple(0x30); }
    public void getTimer() { simple(0x34); }

    public void call() {
        // Code 0x9e is at least 0x80, so it gets a header with payload length 0 even though it has
        // no payload.
        add(0x9e);
    }

    /** loadMethod 1, 3 and 4 are the flags 0x40, 0x80 and 0xC0 (as CodeDecoder reads them). */
    public void getURL2(int sendVarsMethod, int loadMethod) {
        // Example: sendVarsMethod 2 with loadMethod 3 gives 0x82; loadMethod values other than 1,
        // 3 and 4 add no bits.
        int bits = sendVarsMethod & 0x03;
        if (loadMethod == 1)
            bits |= 0x40;
        else if (loadMethod == 3)
            bits |= 0x80;
        else if (loadMethod == 4)
            bits |= 0xc0;
        add(0x9a).data.write(bits);
    }

    public void gotoFrame2(boolean play) {
        // One flag byte, 1 when play is true.
        add(0x9f).data.write(play ? 1 : 0);
    }

    public void waitForFrame2(String label) {
        // The only payload byte is the skip count, so fixup 2 finds it as the last byte.
        labelled(0x8d, label, 2).data.write(0);
    }

    // ---------------------------------------------------------------- SWF 5

    public void delete() { simple(0x3a); }
    public void delete2() { simple(0x3b); }
    public void defineLocal() { simple(0x3c); }
    public void defineLocal2() { simple(0x41); }
    public void callFunction() { simple(0x3d); }
    public void returnValue() { simple(0x3e); }
    public void modulo() { simple(0x3f); }
    public void newObject() { simple(0x40); }
    public void initArray() { simple(0x42); }
    public void initObject() { simple(0x43); }
    public void typeOf() { simple(0x44); }
    public void targetPath() { simple(0x45); }
    public void enumerate() { simple(0x46); }
    public void add2() { simple(0x47); }
    public void less2() { simple(0x48); }
    public void equals2() { simple(0x49); }
    public void toNumber() { simple(0x4a); }
    public void convertToString() { simple(0x4b); }
    public void pushDuplicate() { simple(0x4c); }
    public void stackSwap() { simple(0x4d); }
    public void getMember() { simple(0x4e); }
    public void setMember() { simple(0x4f); }
    public void increment() { simple(0x50); }
    public void decrement() { simple(0x51); }
    public void callMethod() { simple(0x52); }
    public void newMethod() { simple(0x53); }

    public void storeRegister(int register) {
        // One register byte; registers above 255 keep only their low 8 bits.
        add(0x87).data.write(register);
    }

    /**
     * Like the other simple actions, these codes are below 0x80 and are written as one byte each.
     */
    public void bitAnd() { simple(0x60); }
    public void bitOr() { simple(0x61); }
    public void bitXor() { simple(0x62); }
    public void bitLShift() { simple(0x63); }
    public void bitRShift() { simple(0x64); }
    public void bitURShift() { simple(0x65); }

    // ---------------------------------------------------------------- SWF 6 and 7

    public void instanceOf() { simple(0x54); }
    public void enumerate2() { simple(0x55); }
    public void strictEquals() { simple(0x66); }
    public void greater() { simple(0x67); }
    public void stringGreater() { simple(0x68); }
    public void extendsClass() { simple(0x69); }
    public void implementsInterfaces() { simple(0x2c); }
    public void cast() { simple(0x2b); }
    public void throwException() { simple(0x2a); }
}
