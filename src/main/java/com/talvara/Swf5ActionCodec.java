/*
 * Supplies the version-5 parts to ActionCodecBase: a Swf5CodeEmitter as byte buffer, a
 * Swf5ParseSession as item source, and a ControlFlowBuilder for each fill task.
 */
package com.talvara;

/**
 * The ActionScript codec for player version 5: Swf5CodeEmitter compiles.
 */
public class Swf5ActionCodec extends ActionCodecBase {

    protected ByteSupplier obtainBuffer() {
        // The emitter is built once, and later calls reset that same one, which drops its earlier
        // bytes.
        if (buffer == null)
            buffer = new Swf5CodeEmitter();
        else
            buffer.reset();
        return buffer;
    }

    protected ItemSource obtainSource(String code, String name) {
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
