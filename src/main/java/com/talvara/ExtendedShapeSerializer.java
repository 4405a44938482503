package com.talvara;

/**
 * The ActionScript codec for player version 5: DefaultVisitor2 compiles.
 */
public class ExtendedShapeSerializer extends RenderBase {

    protected ByteSupplier obtainBuffer() {
        if (buffer == null)
            buffer = new DefaultVisitor2();
        else
            buffer.reset();
        return buffer;
    }

    protected ItemSource obtainSource(String code, String name) {
        if (source == null)
            source = new Mapper(code, name);
        else
            source.putEntry(code, name);
        return source;
    }

    public Task createFill(CodeBlock context, LabelRegistry labels) {
        return new FrameTask(context, labels);
    }
}
