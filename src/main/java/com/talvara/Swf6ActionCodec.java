package com.talvara;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Renders a list of shapes into indexed tag data
 *
 */
public class Swf6ActionCodec extends ActionCodecBase
{
    /**
     * Builds the buffer once and resets it on later calls, so callers always get an empty one.
     */
    protected ByteSupplier obtainCompiler()
    {
        if (compiler == null)
            compiler = new Swf6CodeEmitter();
        else
            compiler.reset();
        return compiler;
    }

    /**
     * The first call builds the cache from code and name. Later calls add to it and return the
     * same object.
     */
    protected ItemSource obtainSession(String code, String name)
    {
        if (session == null)
            session = new Swf6ParseSession(code, name);
        else
            session.putEntry(code, name);
        return session;
    }

    public Task createFill(ShapeVisitorTarget shape, LabelRegistry labels)
    {
        return new FrameTask(shape, labels);
    }

    public void emit(ClassEmitter writer, int id, List shapes)
        throws WrappedException
    {
        // A null list writes nothing.
        if (shapes != null)
        {
        	if (compiler == null)
                compiler = obtainCompiler();
            ClassFileWriter output = writer.getClassWriter();
            for (Iterator i = shapes.iterator(); i.hasNext();)
            {
            	ShapeVisitorTarget shape = (ShapeVisitorTarget) i.next();
                shape.accept(compiler, null); // render the shape into the scratch buffer
                
                try
                {
                    // Each shape becomes its own indexed entry under the same id.
                    CodeVisitor bytes = output.newIndexedTypeList(id);
                    bytes.begin(0);
                    bytes.onBlob(compiler.toBytes());
                    bytes.collectOutput(); // close it off
                }
                catch (IOException exc)
                {
                    // The failure is only logged, and the loop goes on with the next shape.
                    log.error("Exception occured", exc);
                }
                // Without the reset, the next shape's bytes would follow this shape's bytes.
                compiler.reset(); // reset it for the next go-around
            }
        }
    }
}
