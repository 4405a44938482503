package com.talvara;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ActionScript source compiled by the codec of each player version (CodecPool) into action bytes
 * and decompiled by the same codec: the statements come back as they were parsed.
 */
public class ActionScriptRoundTripTest {

    /**
     * write prints the blocks as source for the given scope into the StringWriter.
     */
    private static String print(ActionCodec codec, List blocks, ActionScope scope) throws Exception {
        StringWriter out = new StringWriter();
        codec.write(out, blocks, scope);
        return out.toString();
    }

    private static void assertRoundTrip(int version, String source, ActionScope scope) throws Exception {
        ActionCodec codec = CodecPool.get(version);
        List blocks = codec.parse(source, "test", scope);
        List decompiled = new ArrayList();
        codec.render(codec.createShape(decompiled), blocks);
        String printed = print(codec, blocks, scope);
        // A non-empty print keeps two empty outputs from passing as equal.
        assertTrue(printed, printed.length() > 0);
        assertEquals(printed, print(codec, decompiled, scope));
    }

    private static void assertRoundTrip(int version, String source) throws Exception {
        assertRoundTrip(version, source, ActionScope.frameActions);
    }

    @Test
    public void version4() throws Exception {
        // Version 4 source uses only what that codec accepts, such as the add word operator.
        assertRoundTrip(4, "b = \"x\"; if (a == b) { play(); } else { stop(); } c = a add b; trace(b); d = a || b;");
    }

    @Test
    public void version5() throws Exception {
        assertRoundTrip(5, "var a = 1; if (a == 1) { b = \"x\"; } else { b = \"y\"; }"
            + " function f(p) { return p + 1; } trace(f(a)); o.m(1, \"two\"); n = new Array(3);"
            + " c = a ? b : d; t = a % b * c / d - e; setProperty(o, _alpha, 50); r = a & b | c ^ d;");
    }

    @Test
    public void version6() throws Exception {
        assertRoundTrip(6, "for (k in o) { trace(k); } if (a === b) { stop(); } else { x = o instanceof Array; }"
            + " var s = 0; while (s < 10) { s = s + 1; }");
    }

    @Test
    public void version7() throws Exception {
        assertRoundTrip(7, "try { x = f(o, 1); } catch (e) { trace(e); } finally { done = true; } y = String(x);"
            + " do { s = s - 1; } while (s > 0);");
    }

    @Test
    public void clipAndButtonEventHandlersKeepTheirEvents() throws Exception {
        // Clip scope gives onClipEvent handlers and button scope gives on() handlers, including
        // one with two events.
        assertRoundTrip(6, "onClipEvent(load) { play(); } onClipEvent(enterFrame) { x = x + 1; }",
            ActionScope.clipActions);
        assertRoundTrip(6, "on (release) { play(); } on (press, rollOver) { stop(); }", ActionScope.buttonActions);
        // on() in a clip takes the clip-event flags, not the button ones, and comes back as on()
        ActionCodec codec = CodecPool.get(7);
        List clip = codec.parse("on (rollOut) { stop(); }", "test", ActionScope.clipActions);
        // In a clip, the handler's getSize value equals the clip event flag of rollOut.
        assertEquals(ClipEvent.ROLL_OUT.getFlag(), ((EventHandlerNode) clip.get(0)).getSize());
        List decompiled = new ArrayList();
        codec.render(codec.createShape(decompiled), clip);
        String printed = print(codec, decompiled, ActionScope.clipActions);
        assertTrue(printed, printed.startsWith("on(rollOut)"));
    }

    @Test
    public void versionsOutsideFourToSevenUseTheNearestCodec() {
        // 3 maps to the version 4 codec and 9 to the version 7 one: the very same instances.
        assertSame(CodecPool.get(4), CodecPool.get(3));
        assertSame(CodecPool.get(7), CodecPool.get(9));
        assertTrue(CodecPool.get(4) instanceof Swf4ActionCodec);
        assertTrue(CodecPool.get(7) instanceof Swf7ActionCodec);
    }

    @Test
    public void eachParseGivesTheBlocksAndErrorsOfItsOwnSourceOnly() throws Exception {
        ActionCodec codec = CodecPool.get(6);
        try {
            // Parse errors surface as a ParseErrorsException, not as a returned list.
            codec.parse("if (", "bad", ActionScope.frameActions);
            fail();
        } catch (ParseErrorsException e) {
            assertFalse(e.getErrors().isEmpty());
        }
        // The next parse on the same codec returns just its own single block, with nothing left
        // from the failed one.
        List blocks = codec.parse("stop();", "good", ActionScope.frameActions);
        assertEquals(1, blocks.size());
        codec.parse("var n = 2; stop();", "frame", ActionScope.frameActions);
        // A button parse after a frame parse gives one EventHandlerNode and none of the frame's
        // blocks.
        blocks = codec.parse("on (release) { play(); }", "button", ActionScope.buttonActions);
        assertEquals(1, blocks.size());
        assertTrue(blocks.get(0) instanceof EventHandlerNode);
    }
}
