/*
 * Supplies a version-4 code emitter and a parse session to the base codec, creating each on first
 * request and reusing it afterwards.
 */
package com.talvara;

/**
 * The ActionScript codec for player version 4: Swf4CodeEmitter compiles.
 */
public class Swf4ActionCodec extends ActionCodecBase {

    protected ByteSupplier obtainBuffer() {
        // Later calls reset the same emitter instead of building a new one.
        if (buffer == null)
            buffer = new Swf4CodeEmitter();
        else
            buffer.reset();
        return buffer;
    }

    protected ItemSource obtainSource(String code, String name) {
        // An existing session is reloaded with the new code and name instead of being replaced.
        if (source == null)
            source = new Swf5ParseSession(code, name);
        else
            source.putEntry(code, name);
        return source;
    }

    public Task createFill(CodeBlock context, LabelRegistry labels) {
        return new ControlFlowBuilder(context, labels);
    }
}
