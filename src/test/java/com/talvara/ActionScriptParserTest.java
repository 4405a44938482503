/*
 * Parses ActionScript source through the per-version parse sessions and codecs, then checks the
 * trees by node type and child position, along with the errors each session gathers. The session
 * helper picks a parser by version, and statements demands an empty error list and returns the
 * first frame block's body. onlyError demands exactly one error and returns it. Some tests switch
 * parser options through the shared Configuration properties and remove them in finally blocks, so
 * later tests see the defaults again.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The ActionScript parsers (Swf5ParseSession, Swf6ParseSession, Swf7ParseSession for player versions 5, 6, 7):
 * source text to the syntax tree, which the codecs compile to action bytes.
 */
public class ActionScriptParserTest {

    /**
     * Four top-level statements: a var, a function, a for loop whose body holds two statements,
     * and a while on a last line with no semicolon, which the default line-end rule accepts.
     */
    private static final String PROGRAM = "var x = 1;\n"
        + "function f(a, b) {\n"
        + "  return a + b * 2;\n"
        + "}\n"
        + "for (var i = 0; i < 10; i++) {\n"
        + "  x += f(i, 2);\n"
        + "  if (x > 5) { trace(\"big\"); } else x--;\n"
        + "}\n"
        + "while (x > 0) x = x - 1\n";

    private static ItemSource session(int version, String code) {
        switch (version) {
        // The name test.as is what gathered errors report as their sourceName.
        case 5: return new Swf5ParseSession(code, "test.as");
        case 6: return new Swf6ParseSession(code, "test.as");
        // Any version other than 5 or 6, such as 4 or 8, gets the version 7 parser.
        default: return new Swf7ParseSession(code, "test.as");
        }
    }

    /** The statements of the frame block of a source that must parse without errors. */
    private static Node statements(int version, String code) {
        ItemSource s = session(version, code);
        // Comparing with an empty list prints the gathered errors in the failure message when
        // there are any.
        assertEquals(new ArrayList(), s.getHeader().getErrors());
        // The first child is cast to FrameActionsNode, so any other kind of first block fails with
        // a ClassCastException.
        return ((FrameActionsNode) s.getChildren().get(0)).getBody();
    }

    private static SourceParseException onlyError(int version, String code) {
        ItemSource s = session(version, code);
        // Both checks are needed: isOk must be false and exactly one error gathered, so a second
        // error caused by recovery fails the test.
        assertFalse(s.getHeader().isOk());
        assertEquals(1, s.getHeader().getErrors().size());
        return (SourceParseException) s.getHeader().getErrors().get(0);
    }

    /** The action codes of a compiled block, in order. */
    private static List actionCodes(byte[] code) {
        List codes = new ArrayList();
        int i = 0;
        while (i < code.length) {
            // Codes below 0x80 are one byte long; from 0x80 up, a little-endian UI16 length
            // follows the code.
            int op = code[i++] & 0xff;
            codes.add(new Integer(op));
            if (op >= 0x80) {
                // For the bytes 0x9d, 2, 0, the length is 2 | 0 << 8 = 2, so i skips the two
                // length bytes and the two payload bytes and lands on the next code.
                int length = (code[i] & 0xff) | (code[i + 1] & 0xff) << 8;
                i += 2 + length;
            }
        }
        // Payload bytes are skipped and never read as codes, so a 0x9b inside pushed data is not
        // counted as DefineFunction.
        return codes;
    }

    @Test
    public void eachVersionParsesAndCompilesStatementsAFunctionAndLoops() throws Exception {
        // All three codecs must give the same tree shape for the same program and emit the same
        // kinds of actions.
        ActionCodecBase[] codecs = {new Swf5ActionCodec(), new Swf6ActionCodec(), new Swf7ActionCodec()};
        for (int k = 0; k < codecs.length; k++) {
            // The third argument is the scope, null here.
            List blocks = codecs[k].parse(PROGRAM, "test.as", null);
            assertEquals(1, blocks.size());
            Node body = ((FrameActionsNode) blocks.get(0)).getBody();
            // The four statements are var x, function f, the for loop and the while loop.
            assertEquals(4, body.getChildCount());
            assertTrue(body.getChild(0) instanceof VarAssignmentNode);
            FunctionNode f = (FunctionNode) body.getChild(1);
            assertEquals("f", f.getName());
            assertEquals(2, f.getParameters().length);
            // a + b * 2: the product binds tighter
            Node sum = f.getBody().getChild(0).getChild(0);
            // Plain + parses to TypedAddNode, not to the string add of the word operator.
            assertTrue(sum instanceof TypedAddNode);
            assertTrue(sum.getChild(1) instanceof MultiplyNode);
            ForStatement loop = (ForStatement) body.getChild(2);
            assertTrue(loop.getCondition() instanceof LessNode);
            // x += f(i, 2) and the if-else are the two statements of the loop body.
            assertEquals(2, loop.getBody().getChildCount());
            assertTrue(body.getChild(3) instanceof WhileNode);

            byte[] bytes = codecs[k].compile((CodeBlock) blocks.get(0));
            // Only the presence of each code is checked, so the order and count of these actions
            // may vary between versions.
            List codes = actionCodes(bytes);
            assertTrue(codes.contains(new Integer(0x9b)));   // DefineFunction f
            assertTrue(codes.contains(new Integer(0x3e)));   // Return
            assertTrue(codes.contains(new Integer(0x9d)));   // If (loop and if tests)
            assertTrue(codes.contains(new Integer(0x99)));   // Jump (back to the loop test)
            assertTrue(codes.contains(new Integer(0x26)));   // Trace
            // The last code must be 0, the end of the action list.
            assertEquals(new Integer(0), codes.get(codes.size() - 1));
        }
    }

    @Test
    public void aSyntaxErrorIsGatheredWithItsLineAndParsingGoesOn() {
        for (int v = 5; v <= 7; v++) {
            // The second line holds an unfinished sum; the session records one error and goes on
            // parsing at the next statement.
            ItemSource s = session(v, "x = 1;\ny = (2 + ;\nz = 3;\n");
            assertFalse(s.getHeader().isOk());
            List errors = s.getHeader().getErrors();
            assertEquals(1, errors.size());
            SourceParseException e = (SourceParseException) errors.get(0);
            // Lines count from 1, so the fault on the second line reports 2.
            assertEquals(2, e.getLine());
            assertEquals("test.as", e.sourceName);
            // the statements before and after the faulty one stand
            Node body = ((FrameActionsNode) s.getChildren().get(0)).getBody();
            // x = 1 and z = 3 remain and the broken y statement is dropped, so z's assignment is
            // the second child, with its name child labelled z.
            assertEquals(2, body.getChildCount());
            assertEquals("z", body.getChild(1).getChild(0).getLabel());
        }
        // the next piece of the session starts again: its own blocks, no earlier errors
        ItemSource s = session(7, "y = ;");
        // putEntry parses more source into the same session. Afterwards the header is ok and only
        // the new piece's block is present, so nothing from the failed first piece remains.
        s.putEntry("a = 1; b = 2;", "next.as");
        assertTrue(s.getHeader().isOk());
        assertEquals(1, s.getChildren().size());
        // a = 1 and b = 2 are the two statements of that single block.
        assertEquals(2, ((FrameActionsNode) s.getChildren().get(0)).getBody().getChildCount());
        // a character that starts no token
        assertEquals(3, onlyError(5, "a = 1;\nb = 2;\nc = @1;\n").getLine());
        // an unknown built-in use: trace takes one argument
        assertTrue(onlyError(6, "x = 1;\ntrace();").getMessage().indexOf("trace") >= 0);
        // return outside a function, break outside a loop
        assertEquals(1, onlyError(5, "return 1;").getLine());
        assertEquals(2, onlyError(5, "x = 1;\nbreak;").getLine());
    }

    @Test
    public void operatorsFollowTheirPrecedence() {
        // (a - b) - (c * d) ... left to right within one level
        Node r = statements(5, "r = a - b - c * d || !e && f == g;").getChild(0).getChild(1);
        // || binds loosest, so the whole right side is a LogicalOrNode. Its left is the
        // subtraction chain and its right the && of !e and f == g.
        assertTrue(r instanceof LogicalOrNode);
        Node difference = r.getChild(0);
        assertTrue(difference instanceof SubtractNode);
        // Subtraction groups from the left: the inner SubtractNode is a - b, and the product c * d
        // is the outer one's right operand.
        assertTrue(difference.getChild(0) instanceof SubtractNode);
        assertTrue(difference.getChild(1) instanceof MultiplyNode);
        Node and = r.getChild(1);
        assertTrue(and instanceof LogicalAndNode);
        // ! applies to e alone, and == binds tighter than &&.
        assertTrue(and.getChild(0) instanceof NotNode);
        assertTrue(and.getChild(1) instanceof EqualsNode);
        // the Flash 4 word operators, the conditional and a compound assignment
        Node words = statements(5, "s = a add b eq c ? p : q; n += 2;");
        // eq compares the string sum a add b with c, and that comparison is the test of the
        // conditional.
        Node c = words.getChild(0).getChild(1);
        assertTrue(c instanceof TernaryNode);
        assertTrue(c.getChild(0) instanceof StringEqualsNode);
        assertTrue(c.getChild(0).getChild(0) instanceof StringAddNode);
        Node n = words.getChild(1);
        // n += 2 becomes an assignment of n + 2, using the same add node as plain +.
        assertTrue(n instanceof SetVariableNode);
        assertTrue(n.getChild(1) instanceof TypedAddNode);
    }

    @Test
    public void lineEndsEndStatementsUnlessSemicolonsAreStrict() {
        // Without strict semicolons each line end closes a statement, which gives two statements
        // here.
        assertEquals(2, statements(5, "a = 1\nb = f(a)\n").getChildCount());
        // a line end inside an expression ends nothing, nor one after an if's condition
        assertEquals(1, statements(5, "a = 1 +\n 2\n").getChildCount());
        // The line ends after the condition and after else do not end the if, so each branch holds
        // its one assignment.
        IfNode branch = (IfNode) statements(6, "if (x)\n y = 1\nelse\n y = 2\n").getChild(0);
        assertEquals(1, branch.getThenBranch().getChildCount());
        assertEquals(1, branch.getElseBranch().getChildCount());
        // nor the one after a function literal's body inside a call
        assertEquals(2, statements(6, "f(function() {\n trace(1)\n})\nz = 2\n").getChildCount());
        // Configuration is a shared instance; the property is removed in finally so that the
        // lenient rule returns for other tests.
        Configuration settings = Configuration.getInstance();
        settings.properties.setProperty("kinesis.actionscript.strictSemicolonSupport", "true");
        try {
            assertEquals(2, onlyError(5, "a = 1\nb = 2;\n").getLine());
            assertEquals(2, statements(5, "a = 1;\nb = 2;\n").getChildCount());
        } finally {
            settings.properties.remove("kinesis.actionscript.strictSemicolonSupport");
        }
    }

    @Test
    public void slashPathsUnicodeEscapesPropertiesAndBuiltIns() {
        Node body = statements(5, "/a/b:c = \"\\u0041\\x42\";\n_x = 5;\ny = _root.mc._y;\n"
            + "trace(getTimer());\nmc.play();\n");
        Node set = body.getChild(0);
        assertTrue(set instanceof SetVariableNode);
        assertEquals("/a/b:c", set.getChild(0).getLabel());
        assertEquals("AB", set.getChild(1).getLabel());
        // _x is a property, so assigning to it becomes a property set instead of a variable set.
        assertTrue(body.getChild(1) instanceof SetPropertyNode);   // setProperty of _x
        assertTrue(body.getChild(2).getChild(1) instanceof GetMemberNode);
        assertTrue(body.getChild(3) instanceof TraceAction);        // trace
        assertTrue(body.getChild(3).getChild(0) instanceof GetTimerFunction);
        // mc.play() is a method call on mc, not the timeline play action.
        assertTrue(body.getChild(4).getChild(0) instanceof MemberCall);
        // a timeline function is an action, but inside with a call that the with object answers
        Node with = statements(5, "play(); with (mc) { play(); }");
        assertTrue(with.getChild(0) instanceof PlayAction);
        // Inside with, play() becomes a plain function call so that the with object can answer it.
        assertTrue(((WithNode) with.getChild(1)).getBody().getChild(0).getChild(0) instanceof CallFunctionNode);
        // "name:" is a path only where no ':' is due: a conditional, an object key and a typed
        // name keep theirs
        Node sum = statements(5, "x = ../:d + (a ? b.c : e);").getChild(0).getChild(1);
        // ../:d is read as one path, while the colon in a ? b.c : e stays the conditional's
        // separator and b.c a member get.
        assertEquals("../:d", sum.getChild(0).getChild(0).getLabel());
        assertTrue(sum.getChild(1) instanceof TernaryNode);
        assertTrue(sum.getChild(1).getChild(1) instanceof GetMemberNode);
        // The colons of an object key and of a version 7 typed var are not read as paths either.
        assertTrue(statements(5, "o = {k: v};").getChild(0).getChild(1) instanceof ObjectLiteral);
        assertTrue(statements(7, "var t:Number = 1;").getChild(0) instanceof VarAssignmentNode);
        // without slash ids a path is an error
        Configuration settings = Configuration.getInstance();
        settings.properties.setProperty("kinesis.actionscript.slashIDSupport", "false");
        try {
            assertEquals(1, onlyError(5, "/a:c = 1;").getLine());
        } finally {
            settings.properties.remove("kinesis.actionscript.slashIDSupport");
        }
    }

    @Test
    public void version7HasClassesTryThrowSwitchAndCasts() {
        // In version 7: a class with a field, a constructor, a method and a static method, then
        // try/catch/finally and a switch.
        String code = "class a.Shape extends Base implements Drawable {\n"
            + "  var size:Number = 1;\n"
            + "  function Shape(s:Number) { size = s; }\n"
            + "  function area():Number { return size * size; }\n"
            + "  static function make():Shape { return new Shape(2); }\n"
            + "}\n"
            + "try { s = Shape(o); throw s; } catch (e:Error) { trace(e); } finally { done = true; }\n"
            + "switch (k) { case 1: trace(1); break; default: trace(0); }\n";
        Node body = statements(7, code);
        List kinds = new ArrayList();
        for (int i = 0; i < body.getChildCount(); i++) {
            kinds.add(body.getChild(i).getClass().getSimpleName());
        }
        // The class is lowered into ordinary statements, an IfNode, member sets, ExtendsNode and
        // ImplementsNode, so the try and the switch are the eighth and ninth children.
        assertEquals("[IfNode, SetMemberNode, ExtendsNode, ImplementsNode, SetMemberNode, "
            + "SetMemberNode, SetMemberNode, TryNode, SwitchNode]", kinds.toString());
        // the constructor is the class itself
        assertTrue(body.getChild(1).getChild(2) instanceof FunctionLiteral);
        TryNode t = (TryNode) body.getChild(7);
        Node tried = t.getFirst().getBody();
        // Shape(o) inside the try is a cast, not a call, and the typed catch becomes a
        // TypedCatchNode.
        assertTrue(tried.getChild(0).getChild(1) instanceof CastNode);
        assertTrue(tried.getChild(1) instanceof ThrowNode);
        assertTrue(t.getSecond().getBody().getChild(0) instanceof TypedCatchNode);
        // The switch's second child holds two entries, the case and the default.
        assertEquals(2, ((SwitchNode) body.getChild(8)).getChild(1).getChildCount());
        // an interface's methods have no body: the levels they open end with its brace
        String methods = "";
        // Ten bodiless methods each open a level that must close at the interface's brace;
        // otherwise the nested if after it would not be the last top-level statement.
        for (int i = 0; i < 10; i++) methods += " function m" + i + "();";
        Node after = statements(7, "interface I {" + methods + " }\nif (a) { if (b) { c(); } else d(); }");
        assertTrue(after.getChild(after.getChildCount() - 1) instanceof IfNode);
        // the same words are plain names before version 7, and switch needs version 6
        ItemSource s6 = session(6, "x = 0;\ntry { x = 1; } finally { y = 2; }");
        assertEquals(2, ((SourceParseException) s6.getHeader().getErrors().get(0)).getLine());
        assertEquals(1, onlyError(5, "switch (k) { default: x = 1; }").getLine());
        assertTrue(statements(6, "switch (k) { default: x = 1; }").getChild(0) instanceof SwitchNode);
    }

    @Test
    public void includeReadsTheFileFromTheIncludePath() throws Exception {
        // createTempFile reserves a unique name, and deleting that file and making a directory
        // under the name gives a fresh include directory.
        File dir = File.createTempFile("include", "");
        dir.delete();
        dir.mkdir();
        File inc = new File(dir, "inc.as");
        FileWriter w = new FileWriter(inc);
        w.write("included = 1;\n");
        w.close();
        Configuration settings = Configuration.getInstance();
        // The include path comes from the shared configuration and is removed in finally, together
        // with the files.
        settings.properties.setProperty("kinesis.actionscript.includePath", dir.getPath());
        try {
            Node body = statements(5, "a = 1;\n#include \"inc.as\"\nb = 2;\n");
            // The included statement sits between a = 1 and b = 2, as if its text stood there.
            assertEquals(3, body.getChildCount());
            assertEquals("included", body.getChild(1).getChild(0).getLabel());
            SourceParseException e = onlyError(5, "a = 1;\n#include \"missing.as\"\n");
            assertTrue(e.getMessage().startsWith("Cannot find file"));
            assertEquals(2, e.getLine());
        } finally {
            settings.properties.remove("kinesis.actionscript.includePath");
            inc.delete();
            dir.delete();
        }
    }
}
