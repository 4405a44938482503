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
 * The action sink that the compilers write into (ActionWriter): the parts of the SWF action format
 * it lays out itself (sizes, skip counts, push types), written out by hand.
 */
public class ActionWriterTest {

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /** Records the CodeVisitor calls it receives as "name(arg,arg)". */
    static List<String> record(byte[] code, String enc) throws Exception {
        final List<String> calls = new ArrayList<String>();
        CodeVisitor v = (CodeVisitor) Proxy.newProxyInstance(CodeVisitor.class.getClassLoader(),
            new Class[] {CodeVisitor.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    if (!m.getName().equals("setHandler"))
                        calls.add(m.getName() + (a == null ? "()" : Arrays.deepToString(a)));
                    return null;
                }
            });
        new CodeDecoder(v, enc).feed(code);
        return calls;
    }

    @Test
    public void blockSizesSkipCountsAndTryAreResolved() throws Exception {
        ActionWriter w = new ActionWriter(7);
        w.waitForFrame(4, "skip");
        w.play();
        w.stop();
        w.label("skip");
        w.pushString("o");
        w.beginWith();
        w.nextFrame();
        w.endBlock();
        w.beginTry(true, 0, null);
        w.play();
        w.jump("fin");
        w.endTrySection();
        w.beginCatch();
        w.stop();
        w.endTrySection();
        w.beginFinally();
        w.label("fin");
        w.nextFrame();
        w.endTrySection();
        w.endTry();
        w.end();
        byte[] expected = b(
            0x8a, 3, 0, 4, 0, 2,                        // WaitForFrame 4, skip 2 actions
            0x06, 0x07,
            0x96, 3, 0, 0, 'o', 0,
            0x94, 2, 0, 1, 0,                           // With, body 1 byte
            0x04,
            0x8f, 8, 0, 7, 6, 0, 1, 0, 1, 0, 0,         // Try: catch+finally+register, sizes 6,1,1, register 0
            0x06, 0x99, 2, 0, 1, 0,                     // try: Play, Jump +1 (over the catch)
            0x07,                                       // catch: Stop
            0x04,                                       // finally: NextFrame
            0x00);
        assertArrayEquals(expected, w.toByteArray());
    }

    @Test
    public void version4PushesNumbersAsFloatsAndVersion5AsTypedValues() {
        ActionWriter v4 = new ActionWriter(4);
        v4.pushInteger(3);
        v4.pushDouble(0.5);
        assertArrayEquals(b(0x96, 10, 0, 1, 0, 0, 0x40, 0x40, 1, 0, 0, 0, 0x3f), v4.toByteArray());
        ActionWriter v5 = new ActionWriter(5);
        v5.pushDouble(0.5);
        // the high word first, each word little-endian
        assertArrayEquals(b(0x96, 9, 0, 6, 0, 0, 0xe0, 0x3f, 0, 0, 0, 0), v5.toByteArray());
    }

    @Test(expected = IllegalStateException.class)
    public void aJumpToALabelNeverPlacedFails() {
        ActionWriter w = new ActionWriter(6);
        w.jump("nowhere");
        w.toByteArray();
    }
}
