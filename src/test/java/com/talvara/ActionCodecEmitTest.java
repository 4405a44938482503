/*
 * Checks the calls that the codecs of versions 4 to 7 make on a movie writer. Each writer
 * interface is a recording proxy that appends one line per call to a shared list. The tag writers
 * hand back a recording CodeVisitor, so the record call and the actions written into it land in
 * one ordered list. The test compares that list with the expected sequence.
 */
package com.talvara;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The codecs write compiled actions into a movie writer (MovieOutput): frame actions through
 * tagDoAction(), init actions of a sprite through tagDoInitAction(id), one action record per block.
 */
public class ActionCodecEmitTest {

    private final List<String> calls = new ArrayList<String>();

    private Object recorder(Class type, final String prefix, final Object result) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                // A lone byte array is shown as its length and last byte, so the expected list
                // needs no compiled bytes. A call without arguments shows empty parentheses.
                String args = a == null ? "" : a.length == 1 && a[0] instanceof byte[]
                    ? ((byte[]) a[0]).length + " bytes, last " + ((byte[]) a[0])[((byte[]) a[0]).length - 1]
                    : Arrays.deepToString(a);
                calls.add(prefix + m.getName() + "(" + args + ")");
                // The tag writers get the recording CodeVisitor as their result, and every other
                // call returns null.
                return m.getReturnType().isInstance(result) ? result : null;
            }
        });
    }

    private MovieOutput movieWriter() {
        CodeVisitor sink = (CodeVisitor) recorder(CodeVisitor.class, "", null);
        final SwfTagWriter classWriter = (SwfTagWriter) recorder(SwfTagWriter.class, "class.", sink);
        final TimelineTagWriter recordWriter = (TimelineTagWriter) recorder(TimelineTagWriter.class, "record.", sink);
        return (MovieOutput) Proxy.newProxyInstance(MovieOutput.class.getClassLoader(),
            new Class[] {MovieOutput.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    // Only the two writer getters answer; any other MovieOutput call returns null.
                    return m.getName().equals("getTagWriter") ? classWriter
                        : m.getName().equals("getTimelineWriter") ? recordWriter : null;
                }
            });
    }

    @Test
    public void eachBlockBecomesOneActionRecord() throws Exception {
        for (int version = 4; version <= 7; version++) {
            ActionCodec codec = CodecPool.get(version);
            List frame = codec.parse("play();", "frame", ActionScope.frameActions);
            List init = new ArrayList(codec.parse("stop();", "init1", ActionScope.frameActions));
            init.addAll(codec.parse("play();", "init2", ActionScope.frameActions));
            // Cleared on each pass, so the assertion sees only this version's emit calls.
            calls.clear();
            codec.emit(movieWriter(), frame);
            // The two init blocks with sprite id 12 give two tagDoInitAction records, one for each
            // block.
            codec.emit(movieWriter(), 12, init);
            assertEquals("version " + version, Arrays.asList(
                "record.tagDoAction()", "begin([0])", "onBlob(2 bytes, last 0)", "collectOutput()",
                "class.tagDoInitAction([12])", "begin([0])", "onBlob(2 bytes, last 0)", "collectOutput()",
                "class.tagDoInitAction([12])", "begin([0])", "onBlob(2 bytes, last 0)", "collectOutput()"), calls);
        }
    }
}
