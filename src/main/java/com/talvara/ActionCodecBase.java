package com.talvara;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ActionScript codec of one player version. A subclass gives the compiler (obtainBuffer), the
 * parser session (obtainSource) and the block processor of the decompiler (createFill); the rest is
 * shared. Action blocks are CodeBlock nodes: a FrameActionsNode for frame and init actions, a
 * EventHandlerNode per button or clip event handler, whose getSize() holds the event flags.
 */
public abstract class ActionCodecBase implements ActionCodec {

    protected static Logger2 log = LogFactory2.getLog(ActionCodecBase.class);

    /** The compiler, created by obtainBuffer on first use. */
    protected ByteSupplier buffer;

    /** The parser session, created by obtainSource on first use. */
    protected ItemSource source;

    protected boolean enabled = true;

    /**
     * Returns the compiler of this version, emptied.
     */
    protected abstract ByteSupplier obtainBuffer();

    /**
     * Returns the parser session with the given source text and name added.
     */
    protected abstract ItemSource obtainSource(String code, String name);

    /**
     * The decompiler: decoded actions of the blocks go in, and the finished syntax trees are added
     * to nodes when the sink's collectOutput() runs.
     */
    public CodeVisitor createShape(List nodes) {
        return new ActionTreeBuilder(this, nodes);
    }

    /**
     * Prints the blocks as ActionScript source.
     */
    public void write(Writer out, List script, ActionScope includeScope) throws ScriptWriteException {
        IndentingPrintWriter printer = new IndentingPrintWriter(out);
        ActionScriptPrinter writer = new ActionScriptPrinter(printer);
        writer.setMode(includeScope);
        if (script != null) {
            for (Iterator i = script.iterator(); i.hasNext();) {
                ((Node) i.next()).accept(writer, null);
            }
        }
        printer.flush();
    }

    /**
     * Parses ActionScript source into action blocks. A parse error throws ParseErrorsException with the
     * errors the parser reported for this source.
     */
    public List parse(final String code, final String top, ActionScope contained) throws ParseErrorsException {
        // The session keeps the blocks and errors of the piece parsed last.
        ItemSource session = obtainSource(code, top);
        session.setScope(contained);
        ErrorSink errors = session.getHeader();
        if (errors != null && !errors.isOk()) {
            throw new ParseErrorsException(new ArrayList(errors.getErrors()));
        }
        return new ArrayList(session.getChildren());
    }

    /**
     * Compiles each block into the action bytes of one block.
     */
    protected byte[] compile(CodeBlock block) {
        ByteSupplier compiler = obtainBuffer();
        block.accept(compiler, null);
        byte[] code = compiler.toBytes();
        compiler.reset();
        return code;
    }

    protected static int flagsOf(CodeBlock block) {
        return block instanceof EventHandlerNode ? ((EventHandlerNode) block).getSize() : 0;
    }

    /**
     * Writes each block as a frame action (DoAction) of the sink's movie.
     */
    public void emit(final MovieOutput sink, final List code) throws WrappedException {
        if (code == null)
            return;
        for (Iterator i = code.iterator(); i.hasNext();) {
            byte[] bytes = compile((CodeBlock) i.next());
            try {
                CodeVisitor out = sink.getTimelineWriter().tagDoAction();
                out.begin(0);
                out.onBlob(bytes);
                out.collectOutput();
            } catch (IOException exc) {
                throw new WrappedException(exc);
            }
        }
    }

    /**
     * Writes each block as the init actions (DoInitAction) of sprite tag.
     */
    public void emit(final MovieOutput sink, final int tag, final List code) throws WrappedException {
        if (code == null)
            return;
        for (Iterator i = code.iterator(); i.hasNext();) {
            byte[] bytes = compile((CodeBlock) i.next());
            try {
                CodeVisitor out = sink.getTagWriter().tagDoInitAction(tag);
                out.begin(0);
                out.onBlob(bytes);
                out.collectOutput();
            } catch (IOException exc) {
                throw new WrappedException(exc);
            }
        }
    }

    /**
     * Compiles the blocks into the given sink: per block begin(event flags) and the compiled
     * block as one onBlob(bytes); collectOutput() after the last.
     */
    public void store(CodeVisitor shape, List fillInstructions) throws WrappedException {
        try {
            if (fillInstructions != null) {
                for (Iterator i = fillInstructions.iterator(); i.hasNext();) {
                    CodeBlock block = (CodeBlock) i.next();
                    shape.begin(flagsOf(block));
                    shape.onBlob(compile(block));
                }
            }
            shape.collectOutput();
        } catch (IOException exc) {
            throw new WrappedException(exc);
        }
    }

    /**
     * Compiles the blocks and hands the compiled actions to the given sink one action at a time
     * (as CodeDecoder reads them): per block begin(event flags), the actions and end();
     * collectOutput() after the last.
     */
    public void render(CodeVisitor shape, List fillInstructions) throws WrappedException {
        try {
            if (fillInstructions != null) {
                for (Iterator i = fillInstructions.iterator(); i.hasNext();) {
                    CodeBlock block = (CodeBlock) i.next();
                    byte[] bytes = compile(block);
                    shape.begin(flagsOf(block));
                    new CodeDecoder(shape, ((CodeEmitter) buffer).output.getEncoding()).feed(bytes);
                }
            }
            shape.collectOutput();
        } catch (IOException exc) {
            throw new WrappedException(exc);
        }
    }

    public void setEnabled(boolean loader) {
        this.enabled = loader;
    }
}
