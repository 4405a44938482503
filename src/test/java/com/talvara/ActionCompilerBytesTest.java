package com.talvara;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/**
 * A small program compiled by the version 7 (and 6) codec into action bytes, checked against the
 * SWF action format written out by hand.
 */
public class ActionCompilerBytesTest {

    private static final String OPTIMISE = "kinesis.actionscript.optimiseFunctions";

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    private static final String PROGRAM =
        "if (a == 1) { b = \"x\"; } else { b = \"y\"; } function f(p) { return p; }";

    /** Compiles the source with the codec of the version and returns the action bytes it stores. */
    private static byte[] compile(int version, String source) throws Exception {
        ActionCodec codec = CodecPool.get(version);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodeVisitor sink = (CodeVisitor) Proxy.newProxyInstance(CodeVisitor.class.getClassLoader(),
            new Class[] {CodeVisitor.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    if (m.getName().equals("onBlob"))
                        bytes.write((byte[]) a[0], 0, ((byte[]) a[0]).length);
                    return null;
                }
            });
        codec.store(sink, codec.parse(source, "test", ActionScope.frameActions));
        return bytes.toByteArray();
    }

    private static void optimiseFunctions(boolean on) {
        Configuration.getInstance().properties.setProperty(OPTIMISE, String.valueOf(on));
    }

    @After
    public void restore() {
        Configuration.getInstance().properties.remove(OPTIMISE);
    }

    private static final int[] IF_ELSE = {
        0x96, 3, 0, 0, 'a', 0,                      // Push "a" (seen once: no pool entry)
        0x1c,                                       // GetVariable
        0x96, 5, 0, 7, 1, 0, 0, 0,                  // Push integer 1
        0x49, 0x12,                                 // Equals2, Not
        0x9d, 2, 0, 14, 0,                          // If +14: to the else branch
        0x96, 5, 0, 8, 0, 0, 'x', 0,                // Push constant 0 ("b"), "x"
        0x1d,                                       // SetVariable
        0x99, 2, 0, 9, 0,                           // Jump +9: past the else branch
        0x96, 5, 0, 8, 0, 0, 'y', 0,
        0x1d };

    private static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] r = new int[n];
        n = 0;
        for (int[] p : parts) { System.arraycopy(p, 0, r, n, p.length); n += p.length; }
        return r;
    }

    @Test
    public void version7WritesPoolIfElseAndAFunctionWithRegisters() throws Exception {
        optimiseFunctions(true);
        byte[] expected = b(concat(
            new int[] {0x88, 4, 0, 1, 0, 'b', 0},    // ConstantPool "b" (used twice)
            IF_ELSE,
            new int[] {
                0x8e, 12, 0, 'f', 0, 1, 0,              // DefineFunction2 "f", 1 parameter
                2, 0x2a, 0,                             // 2 registers; suppress this, arguments, super
                1, 'p', 0,                              // p in register 1
                6, 0,                                   // body size
                0x96, 2, 0, 4, 1,                       // Push register 1
                0x3e,                                   // Return
                0x00 }));
        assertArrayEquals(expected, compile(7, PROGRAM));
    }

    @Test
    public void withoutTheOptimiseSettingOrBeforeVersion7FunctionsKeepTheirNames() throws Exception {
        byte[] expected = b(concat(
            new int[] {0x88, 4, 0, 1, 0, 'b', 0},
            IF_ELSE,
            new int[] {
                0x9b, 8, 0, 'f', 0, 1, 0, 'p', 0,       // DefineFunction "f"(p)
                8, 0,                                   // body size
                0x96, 3, 0, 0, 'p', 0,                  // Push "p"
                0x1c, 0x3e,                             // GetVariable, Return
                0x00 }));
        optimiseFunctions(false);
        assertArrayEquals(expected, compile(7, PROGRAM));
        optimiseFunctions(true);
        assertArrayEquals(expected, compile(6, PROGRAM));
    }
}
