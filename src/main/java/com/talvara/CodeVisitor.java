/*
 * Declares one callback per action, grouped by the player version that introduced it, so that a
 * producer of action events and a consumer can be paired without knowing each other. Actions that
 * work on the stack take no parameters, because their operands come from earlier push calls. Only
 * data carried in the action record itself appears as parameters. Every method may throw
 * IOException, so a writer can pass output failures back through the producer.
 */
package com.talvara;

import java.io.IOException;

/**
 * Receiver of action events: one call per action of an action block, in stream order.
 * CodeDecoder calls it while reading action bytes and ActionTreeBuilder builds the syntax tree
 * from the calls; a writer implementing it turns the same calls back into action bytes.
 * Jump targets are given as label names, placed by label(String).
 */
public interface CodeVisitor {

    // block structure
    void begin(int flags) throws IOException;
    void setHandler(Indexed handler) throws IOException;
    void end() throws IOException;
    void collectOutput() throws IOException;
    void onBlob(byte[] data) throws IOException;
    /**
     * Passes an action as its opcode and its undecoded data bytes.
     */
    void rawAction(int opcode, byte[] data) throws IOException;
    /**
     * Places the named label at the current point in the stream. jump and branchIfTrue name it,
     * and the label may come after a jump that goes forward to it.
     */
    void label(String label) throws IOException;
    void endBlock() throws IOException;
    /**
     * Supplies the names that later pushConstant calls select by index into this array.
     */
    void constantPool(String[] names) throws IOException;
    void defineFunction(String name, String[] params) throws IOException;
    /**
     * A function with per-parameter registers. registerCount, flags and registers describe how its
     * values are held in registers, alongside the parameter names.
     */
    void defineFunction2(String name, int registerCount, int flags, int[] registers, String[] params) throws IOException;
    void beginWith() throws IOException;
    /**
     * catchInRegister chooses whether the caught value goes into register or into the variable
     * named varName.
     */
    void beginTry(boolean catchInRegister, int register, String varName) throws IOException;
    void beginCatch() throws IOException;
    void beginFinally() throws IOException;
    void endTrySection() throws IOException;
    void endTry() throws IOException;
    void jump(String label) throws IOException;
    /**
     * Jumps to the label when the popped value is true; otherwise execution continues with the
     * next action.
     */
    void branchIfTrue(String label) throws IOException;

    // timeline (SWF 3)
    void nextFrame() throws IOException;
    void prevFrame() throws IOException;
    void play() throws IOException;
    void stop() throws IOException;
    void toggleQuality() throws IOException;
    void stopSounds() throws IOException;
    void gotoFrame(int frame) throws IOException;
    void gotoLabel(String label) throws IOException;
    void getURL(String url, String target) throws IOException;
    /**
     * The target is given as a label name, like the other jump targets.
     */
    void waitForFrame(int frame, String label) throws IOException;
    void setTarget(String target) throws IOException;

    // push
    void pushString(String value) throws IOException;
    void pushFloat(float value) throws IOException;
    void pushNull() throws IOException;
    void pushUndefined() throws IOException;
    /**
     * Pushes the current value of the numbered register.
     */
    void pushRegister(int register) throws IOException;
    void pushBoolean(boolean value) throws IOException;
    void pushDouble(double value) throws IOException;
    void pushInteger(int value) throws IOException;
    /**
     * index is a position in the names of the last constantPool call.
     */
    void pushConstant(int index) throws IOException;

    // SWF 4
    void add() throws IOException;
    void subtract() throws IOException;
    void multiply() throws IOException;
    void divide() throws IOException;
    void numberEquals() throws IOException;
    void less() throws IOException;
    void and() throws IOException;
    void or() throws IOException;
    void not() throws IOException;
    void stringEquals() throws IOException;
    void stringLength() throws IOException;
    void stringExtract() throws IOException;
    void stringAdd() throws IOException;
    void stringLess() throws IOException;
    void mbLength() throws IOException;
    void mbSubstring() throws IOException;
    void ord() throws IOException;
    void chr() throws IOException;
    void mbOrd() throws IOException;
    void mbChr() throws IOException;
    void pop() throws IOException;
    void toInteger() throws IOException;
    void getVariable() throws IOException;
    void setVariable() throws IOException;
    void setTarget2() throws IOException;
    void getProperty() throws IOException;
    void setProperty() throws IOException;
    void duplicateMovie() throws IOException;
    void removeMovie() throws IOException;
    void trace() throws IOException;
    void startDrag() throws IOException;
    void stopDrag() throws IOException;
    void random() throws IOException;
    void getTimer() throws IOException;
    void call() throws IOException;
    /**
     * The URL and target come from the stack; the two parameters choose how variables are sent and
     * what is loaded.
     */
    void getURL2(int sendVarsMethod, int loadMethod) throws IOException;
    /**
     * play chooses whether playback continues at the frame taken from the stack.
     */
    void gotoFrame2(boolean play) throws IOException;
    void waitForFrame2(String label) throws IOException;

    // SWF 5
    void delete() throws IOException;
    void delete2() throws IOException;
    void defineLocal() throws IOException;
    void defineLocal2() throws IOException;
    void callFunction() throws IOException;
    void returnValue() throws IOException;
    void modulo() throws IOException;
    void newObject() throws IOException;
    void initArray() throws IOException;
    void initObject() throws IOException;
    void typeOf() throws IOException;
    void targetPath() throws IOException;
    void enumerate() throws IOException;
    void add2() throws IOException;
    void less2() throws IOException;
    void equals2() throws IOException;
    void toNumber() throws IOException;
    void convertToString() throws IOException;
    void pushDuplicate() throws IOException;
    void stackSwap() throws IOException;
    void getMember() throws IOException;
    void setMember() throws IOException;
    void increment() throws IOException;
    void decrement() throws IOException;
    void callMethod() throws IOException;
    void newMethod() throws IOException;
    /**
     * Copies the top of the stack into the register without popping it.
     */
    void storeRegister(int register) throws IOException;
    void bitAnd() throws IOException;
    void bitOr() throws IOException;
    void bitXor() throws IOException;
    void bitLShift() throws IOException;
    void bitRShift() throws IOException;
    void bitURShift() throws IOException;

    // SWF 6 and 7
    void instanceOf() throws IOException;
    void enumerate2() throws IOException;
    void strictEquals() throws IOException;
    void greater() throws IOException;
    void stringGreater() throws IOException;
    void extendsClass() throws IOException;
    void implementsInterfaces() throws IOException;
    void cast() throws IOException;
    void throwException() throws IOException;
}
