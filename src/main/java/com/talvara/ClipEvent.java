/*
 * Fixed set of named event constants, each pairing an event name with an integer bit flag and
 * grouped into static arrays that the getters hand out by player version or kind. Clip and button
 * events each take one distinct bit from 0x001 to 0x40000. The button condition flags reuse the
 * same names under a separate bit layout, so a name alone does not identify a constant. Each
 * getter returns a shared static array itself rather than a copy, except for the empty array built
 * for old button versions.
 */
package com.talvara;

public class ClipEvent {
    public static final ClipEvent LOAD = new ClipEvent("load", 0x001);
    public static final ClipEvent UNLOAD = new ClipEvent("unload", 0x004);
    public static final ClipEvent ENTER_FRAME = new ClipEvent("enterFrame", 0x002);
    public static final ClipEvent MOUSE_MOVE = new ClipEvent("mouseMove", 0x008);
    public static final ClipEvent MOUSE_DOWN = new ClipEvent("mouseDown", 0x010);
    public static final ClipEvent MOUSE_UP = new ClipEvent("mouseUp", 0x020);
    public static final ClipEvent KEY_DOWN = new ClipEvent("keyDown", 0x040);
    public static final ClipEvent KEY_UP = new ClipEvent("keyUp", 0x080);
    public static final ClipEvent DATA = new ClipEvent("data", 0x100);

    public static final ClipEvent SET_PARAMETERS = new ClipEvent("setParameters", 0x200);

    // these are for buttons
    public static final ClipEvent PRESS = new ClipEvent("press", 0x400);
    public static final ClipEvent RELEASE = new ClipEvent("release", 0x800);
    public static final ClipEvent RELEASE_OUTSIDE = new ClipEvent("releaseOutside", 0x1000);
    public static final ClipEvent ROLL_OVER = new ClipEvent("rollOver", 0x2000);
    public static final ClipEvent ROLL_OUT = new ClipEvent("rollOut", 0x4000);
    public static final ClipEvent DRAG_OVER = new ClipEvent("dragOver", 0x8000);
    public static final ClipEvent DRAG_OUT = new ClipEvent("dragOut", 0x10000);
    public static final ClipEvent KEY_PRESS = new ClipEvent("keyPress", 0x20000);
    public static final ClipEvent CONSTRUCT = new ClipEvent("construct", 0x40000);

    // clip events for player versions 4 and 5
    private static final ClipEvent[] LEGACY_EVENTS = new ClipEvent[] {
        LOAD,
        UNLOAD,
        ENTER_FRAME,
        MOUSE_MOVE,
        MOUSE_DOWN,
        MOUSE_UP,
        KEY_DOWN,
        KEY_UP,
        DATA
    };

    /**
     * Holds the same nine events as the legacy set plus SET_PARAMETERS, which the legacy set
     * leaves out.
     */
    private static final ClipEvent[] ALL_EVENTS = new ClipEvent[] {
        LOAD,
        UNLOAD,
        ENTER_FRAME,
        MOUSE_MOVE,
        MOUSE_DOWN,
        MOUSE_UP,
        KEY_DOWN,
        KEY_UP,
        DATA,
        SET_PARAMETERS
    };

    private static final ClipEvent[] BUTTON_EVENTS = new ClipEvent[] {
        PRESS,
        RELEASE,
        RELEASE_OUTSIDE,
        ROLL_OVER,
        ROLL_OUT,
        DRAG_OVER,
        DRAG_OUT,
        KEY_PRESS,
        CONSTRUCT
    };

    // button condition flags
    public static final ClipEvent BUTTON_RELEASE_OUTSIDE = new ClipEvent("releaseOutside", 0x000040); // 1<<6
    /**
     * Sets two bits, 0x80 | 0x20 = 0xA0, instead of one.
     */
    public static final ClipEvent BUTTON_DRAG_OVER = new ClipEvent("dragOver", 0x0000A0); // 1<<7 | 1<<5
    public static final ClipEvent BUTTON_DRAG_OUT = new ClipEvent("dragOut", 0x000110); // 1<<8 | 1<<4
    public static final ClipEvent BUTTON_RELEASE = new ClipEvent("release", 0x000008); // 1<<3
    public static final ClipEvent BUTTON_PRESS = new ClipEvent("press", 0x000004); // 1<<2
    public static final ClipEvent BUTTON_ROLL_OUT = new ClipEvent("rollOut", 0x000002); // 1<<1
    public static final ClipEvent BUTTON_ROLL_OVER = new ClipEvent("rollOver", 0x000001); // 1<<0
    /**
     * 0x7F << 9 = 0xFE00, a seven-bit field holding bits 9 to 15 rather than a single bit.
     */
    public static final ClipEvent BUTTON_KEY_PRESS = new ClipEvent("keyPress", 0x00FE00); // 0x7F<<9

    /**
     * The eight values are pairwise disjoint: bits 0 to 8 are each used exactly once by the first
     * seven, and the key press field holds bits 9 to 15.
     */
    private static final ClipEvent[] BUTTON_FLAG_EVENTS = new ClipEvent[] {
        BUTTON_PRESS,
        BUTTON_RELEASE,
        BUTTON_ROLL_OVER,
        BUTTON_ROLL_OUT,
        BUTTON_DRAG_OVER,
        BUTTON_DRAG_OUT,
        BUTTON_RELEASE_OUTSIDE,
        BUTTON_KEY_PRESS,
    };

    private String name;
    private int flag;

    /**
     * Being private, only the constants declared here ever exist, and two of them can share a
     * name, as RELEASE (0x800) and BUTTON_RELEASE (0x8) do.
     */
    private ClipEvent(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public static ClipEvent [] getAllEvents() {
        return ALL_EVENTS;
    }

    /**
     * Versions 4 and 5 get the nine legacy events, and every other value, including 3, 6 or 0,
     * gets the ten-event set.
     */
    public static ClipEvent [] getClipEventsFor(int version) {
        switch(version) {
        case 4:
        case 5:
            return LEGACY_EVENTS;
        default:
            return ALL_EVENTS;
        }
    }

    public static ClipEvent [] getButtonEvents() {
        return BUTTON_FLAG_EVENTS;
    }

    public static ClipEvent [] getButtonFlagEvents(int flag) {
        // the same set whatever the flag
        return BUTTON_FLAG_EVENTS;
    }

    /**
     * Below 6 a fresh empty array is built on each call, and 6 or above gets the nine button
     * events, whose bits differ from the condition flags returned by getButtonEvents.
     */
    public static ClipEvent [] getButtonEventsFor(int version) {
        if (version < 6) {
            return new ClipEvent[0];
        } else {
            return BUTTON_EVENTS;
        }
    }
}
