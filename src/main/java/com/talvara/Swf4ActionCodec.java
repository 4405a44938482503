package com.talvara;

/**
 * The ActionScript codec for player version 4: Swf4CodeEmitter compiles.
 */
public class Swf4ActionCodec extends ActionCodecBase {

    protected ByteSupplier obtainCompiler() {
        if (compiler == null)
            compiler = new Swf4CodeEmitter();
        else
            compiler.reset();
        return compiler;
    }

    protected ItemSource obtainSession(String code, String name) {
        if (session == null)
            session = new Swf5ParseSession(code, name);
        else
            session.putEntry(code, name);
        return session;
    }

    public Task createFill(ShapeVisitorTarget context, LabelRegistry labels) {
        return new FrameTask(context, labels);
    }
}
