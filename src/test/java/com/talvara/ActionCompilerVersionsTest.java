/*
 * Builds small syntax trees by hand, compiles them with the emitter of one player version, and
 * checks either the exact bytes or the decoded call list. Each test pins a place where versions 4
 * to 7 emit different actions. Statements go into an ActionBlock wrapped in a FrameActionsNode,
 * whose accept drives the emitter, and toBytes then returns the result. The calls helper feeds
 * those bytes through ActionWriterTest.record, which turns each decoded action into text such as
 * pushString[b]. The tests match substrings of that list's toString.
 */
package com.talvara;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/**
 * The same syntax trees compiled for each player version: the compilers differ where the actions
 * of the version differ. The bytes are read back with the decoder (CodeDecoder).
 */
public class ActionCompilerVersionsTest {

    private static ActionBlock block(Node... statements) {
        ActionBlock block = new ActionBlock();
        // Children keep the argument order, which is the order the statements are compiled in.
        for (Node n : statements) block.addChild(n);
        return block;
    }

    private static Node name(String s) {
        // A name is a string constant node, which the variable, member and assignment nodes take
        // as their name child.
        return new ConstantString(s);
    }

    private static Node get(String s) {
        return new GetVariableNode(name(s));
    }

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        // The cast keeps only the low eight bits, so values above 127 such as 0x96 become negative
        // bytes, as they are stored.
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    private static byte[] compile(ByteSupplier compiler, Node... statements) {
        // Every caller passes a fresh compiler, so toBytes returns only the code of these
        // statements.
        new FrameActionsNode(block(statements)).accept(compiler, null);
        return compiler.toBytes();
    }

    private static String calls(ByteSupplier compiler, Node... statements) throws Exception {
        // With UTF-8 decoding, string operands come back as text, and the list prints as "[name(),
        // name[arg], ...]", the form the assertions search.
        return ActionWriterTest.record(compile(compiler, statements), "UTF-8").toString();
    }

    /** for (k in o) trace(k); t = (a === b); */
    private static Node[] forInAndStrictEquals() {
        // A for-in and a strict equality, the two statements whose actions differ between versions
        // 5 and 6.
        return new Node[] {
            new ForInNode(get("o"), name("k"), block(new TraceAction(get("k")))),
            new SetVariableNode(name("t"), new StrictEqualsNode(get("a"), get("b")))};
    }

    @Test
    public void version5EnumeratesAndComparesLooselyVersion6UsesItsOwnActions() throws Exception {
        String v5 = calls(new Swf5CodeEmitter(), forInAndStrictEquals());
        // In version 5 the object is fetched and enumerated with enumerate(), and a label follows.
        assertTrue(v5, v5.contains("getVariable(), enumerate(), label["));
        // The strict equality falls back to the loose equals2() comparison before its result is
        // stored in t.
        assertTrue(v5, v5.contains("pushString[b], getVariable(), equals2(), setVariable()"));
        // Neither version 6 action may appear anywhere in the version 5 output.
        assertFalse(v5, v5.contains("enumerate2") || v5.contains("strictEquals"));

        // The same trees in version 6 take enumerate2() and strictEquals() in the same positions.
        String v6 = calls(new Swf6CodeEmitter(), forInAndStrictEquals());
        assertTrue(v6, v6.contains("getVariable(), enumerate2(), label["));
        assertTrue(v6, v6.contains("pushString[b], getVariable(), strictEquals(), setVariable()"));
    }

    @Test
    public void version4PushesStringsAndUsesTheVersion4Comparisons() {
        // b = 5; if (a < 2) play(); x = (c == d);
        byte[] code = compile(new Swf4CodeEmitter(),
            new SetVariableNode(name("b"), new IntegerLiteral(5)),
            new IfNode(new LessNode(get("a"), new IntegerLiteral(2)), block(new PlayAction()), null),
            new SetVariableNode(name("x"), new EqualsNode(get("c"), get("d"))));
        // Every value, numbers included, is pushed as a string. The if test is compiled as Less
        // then Not, so If jumps +1, over the 1-byte Play, when a < 2 is false. The END code 0
        // closes the block.
        assertArrayEquals(b(
            0x96, 6, 0, 0, 'b', 0, 0, '5', 0,           // Push "b", "5": no constant pool, numbers as strings
            0x1d,
            0x96, 3, 0, 0, 'a', 0, 0x1c,
            0x96, 3, 0, 0, '2', 0,
            0x0f, 0x12,                                 // Less (SWF 4), Not
            0x9d, 2, 0, 1, 0,                           // If +1
            0x06,                                       // Play
            0x96, 6, 0, 0, 'x', 0, 0, 'c', 0, 0x1c,     // Push "x", "c": one Push
            0x96, 3, 0, 0, 'd', 0, 0x1c,
            0x0e,                                       // Equals (SWF 4)
            0x1d,
            0x00), code);
    }

    @Test
    public void version4JoinsAPathFromRootToTheSlashPath() throws Exception {
        // x = _root.clip.y;
        String s = calls(new Swf4CodeEmitter(), new SetVariableNode(name("x"),
            new GetMemberNode(new GetMemberNode(get("_root"), name("clip")), name("y"))));
        // _root.clip.y becomes the single slash path "/clip:y". _root gives the leading slash,
        // clip a path segment, and y the name after the colon.
        assertTrue(s, s.contains("pushString[/clip:y], getVariable(), setVariable()"));
    }

    @Test
    public void version7TypedCatchTestsTheTypeAndRethrowsWhatNoClauseTakes() throws Exception {
        // Real source is parsed with the version 7 codec so that the try node carries a typed
        // catch clause. It is the first child of the first block's body.
        List blocks = CodecPool.get(7).parse("try { play(); } catch (e:Error) { trace(e); }", "test",
            ActionScope.frameActions);
        String s = calls(new Swf7CodeEmitter(), (Node) ((CodeBlock) blocks.get(0)).getBody().getChild(0));
        // The output opens with beginTry and its arguments true, 0 and an empty name, then the
        // tried play(), then a jump.
        assertTrue(s, s.startsWith("[beginTry[true, 0, ], play(), jump["));
        // In the catch, the value in register 0 is cast to Error. A duplicate of the result is
        // compared with null, and branchIfTrue leaves this clause when they are equal.
        assertTrue(s, s.contains("beginCatch(), pushString[Error], getVariable(), pushRegister[0], cast(), "
            + "pushDuplicate(), pushNull(), equals2(), branchIfTrue["));
        // On a match, the remaining cast value is swapped under the name e and stored, and the
        // body traces e and jumps out.
        assertTrue(s, s.contains("pushString[e], stackSwap(), setVariable(), pushString[e], getVariable(), trace(), jump["));
        // When no clause takes the value, the leftover is popped and register 0 is thrown again.
        assertTrue(s, s.contains("pop(), pushRegister[0], throwException()"));
        // The rethrow must lie inside the try record, so endTry comes after it.
        assertTrue(s, s.indexOf("endTry()") > s.indexOf("throwException()"));
    }
}
