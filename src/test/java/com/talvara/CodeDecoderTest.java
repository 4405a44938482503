package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Decompiling: action bytes written by hand in the SWF action format go through CodeDecoder into
 * the sink that the codec hands out (ActionTreeBuilder), and the codec prints the trees (ActionScriptPrinter).
 */
public class CodeDecoderTest {

    /** Decodes one action block with the given event flags and prints it as the codec does. */
    private static String decompile(int version, byte[] code, int flags, ActionScope scope) throws Exception {
        ActionCodec codec = CodecPool.get(version);
        List blocks = new ArrayList();
        CodeVisitor sink = codec.createShape(blocks);

        sink.begin(flags);
        new CodeDecoder(sink, "UTF-8").feed(code);
        sink.collectOutput();
        StringWriter out = new StringWriter();
        codec.write(out, blocks, scope);
        return out.toString().replace(System.getProperty("line.separator"), "\n");
    }

    @Test
    public void decompilesFrameScript() throws Exception {
        Actions body = new Actions();
        body.push("a").op(0x1c).push(2).op(0x0c).op(0x3e);             // return a * 2;
        Actions a = new Actions();
        a.defineFunction("twice", new String[] {"a"}, body);
        a.push("x", 1).op(0x1d);                                        // x = 1;
        a.label("head").push("x").op(0x1c).push(10).op(0x0f).op(0x12)   // while (x < 10)
            .jumpIf("exit");
        a.push("x", "x").op(0x1c).push(1).op(0x0a).op(0x1d)            //   x = x + 1;
            .jump("head");
        a.label("exit").push("x").op(0x1c).push(3).op(0x67).op(0x12)    // if (x > 3)
            .jumpIf("else");
        a.push("y", 4, 1, "twice").op(0x3d).op(0x1d).jump("end");      //   y = twice(4);
        a.label("else").push("y", "no").op(0x1d);                      // else y = "no";
        a.label("end").push("y").op(0x1c).op(0x26).op(0x07).op(0x00);  // trace(y); stop();

        assertEquals("function twice( a)\n"
                + "{\n"
                + "    return a * 2;\n"
                + "}\n"
                + "x = 1;\n"
                + "while (x < 10)\n"
                + "    x = x + 1;\n"
                + "if( x > 3 )\n"
                + "{\n"
                + "    y = twice(4);\n"
                + "}\n"
                + "else\n"
                + "    y = \"no\";\n"
                + "trace(y);\n"
                + "stop();\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));
    }

    /** The event flags of a block choose on(...) for buttons and onClipEvent(...) for clips. */
    @Test
    public void eventBlocksBecomeHandlers() throws Exception {
        Actions a = new Actions();
        a.op(0x83, Actions.strings("http://a/", "_blank")).op(0x00);
        assertEquals("on(release)\n"
                + "{\n"
                + "    getUrl( \"http://a/\", \"_blank\");\n"
                + "}\n",
                decompile(5, a.bytes(), 0x08, ActionScope.buttonActions));

        a = new Actions();
        a.push("_x", "_x").op(0x1c).push(1).op(0x47).op(0x1d).op(0x00);
        assertEquals("onClipEvent(enterFrame)\n"
                + "{\n"
                + "    _x = _x + 1;\n"
                + "}\n",
                decompile(5, a.bytes(), 0x02, ActionScope.clipActions));
    }

    /** Loops come back from their jumps: do-while with break, for-in, while and for with continue. */
    @Test
    public void loopsRecoveredFromJumps() throws Exception {
        Actions a = new Actions();
        a.label("do").push("i", "i").op(0x1c).op(0x50).op(0x1d);         // do { i = i + 1;
        a.push("i").op(0x1c).push(5).op(0x49).op(0x12).jumpIf("skip")     //   if (i == 5)
            .jump("done");                                                //     break;
        a.label("skip").push("i").op(0x1c).push(10).op(0x48).jumpIf("do"); // } while (i < 10);
        a.label("done").push("obj").op(0x46);                            // for (var k in obj)
        a.label("next").op(0x87, new byte[] {0}).push((Object) null).op(0x49).jumpIf("out");
        a.push("k").pushRegister(0).op(0x3c);
        a.push("k").op(0x1c).op(0x26).jump("next");                       //   trace(k);
        a.label("out").push("j", 0).op(0x3c);                             // var j = 0;
        a.label("head").push("j").op(0x1c).push(3).op(0x48).op(0x12).jumpIf("exit");
        a.push("j", "j").op(0x1c).op(0x50).op(0x1d);                       // while (j < 3) { j = j + 1;
        a.push("j").op(0x1c).push(2).op(0x49).op(0x12).jumpIf("tail")     //   if (j == 2)
            .jump("head");                                               //     continue;
        a.label("tail").push("j").op(0x1c).op(0x26).jump("head");          //   trace(j); }
        a.label("exit").push("n", 0).op(0x1d);                              // n = 0;
        a.label("test").push("n").op(0x1c).push(3).op(0x48).op(0x12).jumpIf("end");
        a.push("n").op(0x1c).push(1).op(0x49).op(0x12).jumpIf("body")     // for (; n < 3; n = n + 1) {
            .jump("update");                                             //   if (n == 1) continue;
        a.label("body").push("n").op(0x1c).op(0x26);                      //   trace(n); }
        a.label("update").push("n", "n").op(0x1c).op(0x50).op(0x1d).jump("test");
        a.label("end").op(0x00);

        assertEquals("do{\n"
                + "    i = i + 1;\n"
                + "    if( i == 5 )\n"
                + "        break;\n"
                + "}while (i < 10);\n"
                + "for( var k in obj)\n"
                + "    trace(k);\n"
                + "var j = 0;\n"
                + "while (j < 3)\n"
                + "{\n"
                + "    j = j + 1;\n"
                + "    if( j == 2 )\n"
                + "        continue;\n"
                + "    trace(j);\n"
                + "}\n"
                + "n = 0;\n"
                + "for (; n < 3; n = n + 1)\n"
                + "{\n"
                + "    if( n == 1 )\n"
                + "        continue;\n"
                + "    trace(n);\n"
                + "}\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));
    }

    /** switch comes back from its === tests and jumps; try/catch/finally from the try record. */
    @Test
    public void switchAndTryRecovered() throws Exception {
        Actions a = new Actions();
        a.push("x").op(0x1c).op(0x87, new byte[] {0}).push(1).op(0x66).jumpIf("one");
        a.pushRegister(0).push(2).op(0x66).jumpIf("two");
        a.jump("other");
        a.label("one").push("a").op(0x1c).op(0x26).jump("end");
        a.label("two").push("b").op(0x1c).op(0x26).jump("end");
        a.label("other").push("c").op(0x1c).op(0x26);
        a.label("end");
        Actions tryPart = new Actions().push("x").op(0x1c).op(0x2a);
        Actions catchPart = new Actions().push("e").op(0x1c).op(0x26);
        Actions finallyPart = new Actions().push("done", Boolean.TRUE).op(0x1d);
        a.tryCatchFinally("e", tryPart, catchPart, finallyPart).op(0x00);

        assertEquals("switch(x) {\n"
                + "    case 1 :\n"
                + "            trace(a);\n"
                + "            break;\n"
                + "    case 2 :\n"
                + "            trace(b);\n"
                + "            break;\n"
                + "    default :\n"
                + "            trace(c);\n"
                + "}\n"
                + "try{\n"
                + "    throw x;\n"
                + "}\n"
                + "catch( e ){\n"
                + "    trace(e);\n"
                + "}\n"
                + "finally{\n"
                + "    done = true;\n"
                + "}\n",
                decompile(7, a.bytes(), 0, ActionScope.frameActions));
    }

    /**
     * A jump whose target lies past the end of the block finds no action there: it keeps no
     * label, stays a jump and is written as an error comment, and the unreachable action after
     * it is dropped.
     */
    @Test
    public void jumpPastTheEndTakesTheErrorPath() throws Exception {
        Actions a = new Actions();
        a.push("x", 1).op(0x1d).jump("far").op(0x07).op(0x00);
        a.labels.put("far", new Integer(200));

        assertEquals("x = 1;\n"
                + "//Error: Jump Error here\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));
    }

    /**
     * Blocks still open at the end of the script (ifFrameLoaded whose skip runs past the end) are
     * closed into the frame script, which keeps its own statements.
     */
    @Test
    public void blocksOpenAtTheEndStayInTheScript() throws Exception {
        Actions a = new Actions();
        a.push("x", 1).op(0x1d).op(0x8a, new byte[] {5, 0, 20}).op(0x07);
        a.op(0x8a, new byte[] {6, 0, 20}).op(0x06).op(0x00);

        assertEquals("x = 1;\n"
                + "ifFrameLoaded( 6 )\n"
                + "{\n"
                + "    stop();\n"
                + "    ifFrameLoaded( 7 )\n"
                + "    {\n"
                + "        play();\n"
                + "    }\n"
                + "}\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));
    }

    /**
     * A function body that ends with the script (no END action), or with a finally section, is
     * closed where it ends: a jump to its end finds it, and the try comes back whole.
     */
    @Test
    public void bodiesEndingWithTheScriptOrASectionAreClosed() throws Exception {
        Actions body = new Actions();
        body.push("a").op(0x1c).op(0x12).jumpIf("end").push("a").op(0x1c).op(0x26).label("end");
        Actions a = new Actions();
        a.push("x", 1).op(0x1d).defineFunction("f", new String[] {"a"}, body);
        assertEquals("x = 1;\n"
                + "function f( a)\n"
                + "{\n"
                + "    if( a )\n"
                + "        trace(a);\n"
                + "}\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));

        assertEquals("try{\n"
                + "    x = 1;\n"
                + "}\n"
                + "finally{\n"
                + "    function g( a)\n"
                + "    {\n"
                + "        return a;\n"
                + "    }\n"
                + "}\n"
                + "stop();\n",
                compileAndDecompile(7, "try { x = 1; } finally { function g(a) { return a; } } stop();"));
    }

    /** A == or != test after a condition left pending by an earlier value test keeps its branch. */
    @Test
    public void equalityBranchAfterAPendingCondition() throws Exception {
        Actions a = new Actions();
        a.push("z", "x").op(0x1c).op(0x4c).jumpIf("kept").label("kept").op(0x1d);
        a.push("y").op(0x1c).push(1).op(0x49).jumpIf("skip").op(0x07).label("skip").op(0x00);
        String source = decompile(6, a.bytes(), 0, ActionScope.frameActions);
        assertTrue(source, source.endsWith("if( y != 1 )\n    stop();\n"));
    }

    /**
     * A register saved on the stack, used and stored back holds its unknown contents again, so a
     * second such use is restored too and adds no assignment.
     */
    @Test
    public void restoredRegisterIsUnknownAgain() throws Exception {
        Actions a = new Actions();
        a.pushRegister(1).push(5).op(0x87, new byte[] {1}).op(0x17).op(0x87, new byte[] {1}).op(0x17);
        a.pushRegister(1).push(6).op(0x87, new byte[] {1}).op(0x17).op(0x87, new byte[] {1}).op(0x17);
        a.op(0x00);

        assertEquals("var $reg1 = 5;\n"
                + "$reg1 = 6;\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));
    }

    /** A value stored in two registers in a row loads from the second one too. */
    @Test
    public void chainedStoreRecordsBothRegisters() throws Exception {
        Actions a = new Actions();
        a.push(5).op(0x87, new byte[] {1}).op(0x87, new byte[] {2}).op(0x26);
        a.push("x").pushRegister(2).op(0x1d).op(0x00);

        assertEquals("trace(var $reg1 = 5);\n"
                + "x = $reg1;\n",
                decompile(6, a.bytes(), 0, ActionScope.frameActions));
    }

    private static final String OPTIMISE = "kinesis.actionscript.optimiseFunctions";

    @After
    public void restore() {
        Configuration.getInstance().properties.remove(OPTIMISE);
    }

    /** Compiles the parsed source with the codec of the version into the action bytes it stores. */
    private static byte[] compile(int version, List blocks) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodeVisitor sink = (CodeVisitor) Proxy.newProxyInstance(CodeVisitor.class.getClassLoader(),
            new Class[] {CodeVisitor.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    if (m.getName().equals("onBlob"))
                        bytes.write((byte[]) a[0], 0, ((byte[]) a[0]).length);
                    return null;
                }
            });
        CodecPool.get(version).store(sink, blocks);
        return bytes.toByteArray();
    }

    private static String compileAndDecompile(int version, String source) throws Exception {
        List blocks = CodecPool.get(version).parse(source, "test", ActionScope.frameActions);
        return decompile(version, compile(version, blocks), 0, ActionScope.frameActions);
    }

    /**
     * Compiled code read back from its bytes: Call (a long-form action of length 0), string
     * literals as conditions, switch subject, operand and thrown value, and a loop whose only
     * statement is a break (its jump back is unreachable and dropped).
     */
    @Test
    public void compiledStatementsComeBackFromTheirBytes() throws Exception {
        assertEquals("call(4);\n"
                + "if( \"yes\" )\n"
                + "    stop();\n"
                + "switch(\"s\") {\n"
                + "    case \"t\" :\n"
                + "            play();\n"
                + "}\n"
                + "if( w )\n"
                + "{\n"
                + "}\n"
                + "b = !\"str\";\n"
                + "throw \"oops\";\n",
                compileAndDecompile(7, "call(4); if (\"yes\") { stop(); } switch (\"s\") { case \"t\": play(); }"
                    + " while (w) { break; } b = !\"str\"; throw \"oops\";"));
    }

    /**
     * DefineFunction2 (version 7 with optimised functions): the preloaded registers this,
     * arguments and _root take registers 1 to 3 in the SWF order, the parameter its own register
     * (4); a second compile of the same tree keeps that register layout.
     */
    @Test
    public void functionRegistersComeBackByName() throws Exception {
        Configuration.getInstance().properties.setProperty(OPTIMISE, "true");
        List blocks = CodecPool.get(7).parse("function g(x) { var y = x * 2; this.v = y;"
            + " trace(arguments.length); return _root; }", "test", ActionScope.frameActions);
        String expected = "function g( x)\n"
                + "{\n"
                + "    var localVar_5;\n"
                + "    localVar_5 = x * 2;\n"
                + "    this.v = localVar_5;\n"
                + "    trace(arguments.length);\n"
                + "    return _root;\n"
                + "}\n";
        byte[] first = compile(7, blocks);
        assertEquals(0x8e, first[0] & 0xff);
        assertEquals(expected, decompile(7, first, 0, ActionScope.frameActions));
        assertEquals(expected, decompile(7, compile(7, blocks), 0, ActionScope.frameActions));
    }

    /**
     * Typed catch clauses (the caught value in register 0, cast to each type in turn) come back
     * as such, followed by the untyped clause or, when there is none, without the rethrow.
     */
    @Test
    public void typedCatchClausesRecovered() throws Exception {
        assertEquals("try{\n"
                + "    x = 1;\n"
                + "}\n"
                + "catch( e:Error ){\n"
                + "    trace(e);\n"
                + "}\n"
                + "catch( e ){\n"
                + "    trace(\"other\");\n"
                + "}\n"
                + "finally{\n"
                + "    done = true;\n"
                + "}\n",
                compileAndDecompile(7, "try { x = 1; } catch (e:Error) { trace(e); } catch (e) { trace(\"other\"); }"
                    + " finally { done = true; }"));
        assertEquals("try{\n"
                + "    x = 1;\n"
                + "}\n"
                + "catch( e:Error ){\n"
                + "    trace(e);\n"
                + "}\n"
                + "catch( f:mx.Fault ){\n"
                + "}\n"
                + "stop();\n",
                compileAndDecompile(7, "try { x = 1; } catch (e:Error) { trace(e); } catch (f:mx.Fault) { } stop();"));
    }

    /**
     * Strings with a backslash, a quote or a control character in getURL, FSCommand and
     * unloadMovie targets, tellTarget, gotoAndStop labels and literals are written escaped, so
     * the source compiles back to the same action bytes.
     */
    @Test
    public void escapedStringsCompileBackToTheirBytes() throws Exception {
        Actions a = new Actions();
        a.op(0x83, Actions.strings("FSCommand:exec", "c:\\dir\\x.exe"));
        a.push("", "my \"clip\"").op(0x9a, new byte[] {0x40});
        a.op(0x83, Actions.strings("http://a/", "t\u0013"));
        a.op(0x8b, Actions.strings("a\\b")).op(0x07).op(0x8b, Actions.strings(""));
        a.op(0x8c, Actions.strings("l\"1"));
        a.push("FSCommand:q\"\\", "x").op(0x1c).op(0x9a, new byte[] {0});
        a.push("a\u0002b\u000bc").op(0x26).op(0x00);
        byte[] code = a.bytes();

        String source = decompile(7, code, 0, ActionScope.frameActions);
        assertEquals("FSCommand( \"exec\", \"c:\\\\dir\\\\x.exe\");\n"
                + "unloadMovie(\"my \\\"clip\\\"\");\n"
                + "getUrl( \"http://a/\", \"t\\u0013\");\n"
                + "tellTarget( \"a\\\\b\")\n"
                + "{\n"
                + "    stop();\n"
                + "}\n"
                + "gotoAndStop( \"l\\\"1\");\n"
                + "fsCommand( \"q\\\"\\\\\", x);\n"
                + "trace(\"a\\u0002b\\u000bc\");\n", source);
        List blocks = CodecPool.get(7).parse(source, "test", ActionScope.frameActions);
        assertArrayEquals(code, compile(7, blocks));
    }

    /** Writes action records in the SWF action format, with jumps to named positions. */
    private static class Actions {
        private ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map labels = new HashMap();
        private List jumps = new ArrayList();

        Actions op(int code) {
            out.write(code);
            return this;
        }

        /** An action of code 0x80 or above: UI16 length, then the payload. */
        Actions op(int code, byte[] data) {
            out.write(code);
            out.write(data.length);
            out.write(data.length >> 8);
            out.write(data, 0, data.length);
            return this;
        }

        /** PUSH of strings (type 0), integers (type 7), booleans (type 5) and null (type 2). */
        Actions push(Object... values) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (Object v : values) {
                if (v instanceof String) {
                    data.write(0);
                    writeString(data, (String) v);
                } else if (v instanceof Integer) {
                    int i = ((Integer) v).intValue();
                    data.write(7);
                    data.write(i);
                    data.write(i >> 8);
                    data.write(i >> 16);
                    data.write(i >> 24);
                } else if (v instanceof Boolean) {
                    data.write(5);
                    data.write(((Boolean) v).booleanValue() ? 1 : 0);
                } else {
                    data.write(2);
                }
            }
            return op(0x96, data.toByteArray());
        }

        Actions pushRegister(int register) {
            return op(0x96, new byte[] {4, (byte) register});
        }

        Actions jump(String label) {
            return branch(0x99, label);
        }

        Actions jumpIf(String label) {
            return branch(0x9d, label);
        }

        /** JUMP or IF: the SI16 offset counts from the end of the action. */
        private Actions branch(int code, String label) {
            out.write(code);
            out.write(2);
            out.write(0);
            jumps.add(new Object[] {label, new Integer(out.size())});
            out.write(0);
            out.write(0);
            return this;
        }

        Actions label(String name) {
            labels.put(name, new Integer(out.size()));
            return this;
        }

        /** DefineFunction: name, parameter count and names, body size; the body follows. */
        Actions defineFunction(String name, String[] params, Actions body) {
            byte[] code = body.bytes();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            writeString(data, name);
            data.write(params.length);
            data.write(0);
            for (int i = 0; i < params.length; i++) {
                writeString(data, params[i]);
            }
            data.write(code.length);
            data.write(code.length >> 8);
            op(0x9b, data.toByteArray());
            out.write(code, 0, code.length);
            return this;
        }

        /** TRY with catch and finally (flags 3) and a named catch variable; the parts follow. */
        Actions tryCatchFinally(String var, Actions tryPart, Actions catchPart, Actions finallyPart) {
            byte[] t = tryPart.bytes(), c = catchPart.bytes(), f = finallyPart.bytes();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(3);
            data.write(t.length);
            data.write(t.length >> 8);
            data.write(c.length);
            data.write(c.length >> 8);
            data.write(f.length);
            data.write(f.length >> 8);
            writeString(data, var);
            op(0x8f, data.toByteArray());
            out.write(t, 0, t.length);
            out.write(c, 0, c.length);
            out.write(f, 0, f.length);
            return this;
        }

        static byte[] strings(String... values) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (String v : values) writeString(data, v);
            return data.toByteArray();
        }

        private static void writeString(ByteArrayOutputStream data, String s) {
            byte[] b = s.getBytes();
            data.write(b, 0, b.length);
            data.write(0);
        }

        byte[] bytes() {
            byte[] code = out.toByteArray();
            for (int i = 0; i < jumps.size(); i++) {
                Object[] jump = (Object[]) jumps.get(i);
                int at = ((Integer) jump[1]).intValue();
                int offset = ((Integer) labels.get(jump[0])).intValue() - (at + 2);
                code[at] = (byte) offset;
                code[at + 1] = (byte) (offset >> 8);
            }
            return code;
        }
    }
}
