package com.talvara;

import java.util.HashMap;
import java.util.Map;

/**
 * The movie clip properties of getProperty/setProperty, by their SWF index (0 _x to 21 _ymouse).
 * Names are looked up without regard to case; an unknown name or index gives null.
 */
public class PropertyRegistry {

    private static final String[] NAMES = {
        "_x", "_y", "_xscale", "_yscale", "_currentframe", "_totalframes", "_alpha", "_visible",
        "_width", "_height", "_rotation", "_target", "_framesloaded", "_name", "_droptarget",
        "_url", "_highquality", "_focusrect", "_soundbuftime", "_quality", "_xmouse", "_ymouse"
    };

    private static final PropertyRegistry instance = new PropertyRegistry();

    private final ClipProperty[] properties = new ClipProperty[NAMES.length];
    private final Map byName = new HashMap();

    /** _target: CodeEmitter pushes it around nested tellTarget blocks. */
    public static final ClipProperty SPECIAL_PROPERTY = instance.getProperty(11);

    private PropertyRegistry() {
        for (int i = 0; i < NAMES.length; i++) {
            final int index = i;
            properties[i] = new ClipProperty() {
                public int getIndex() { return index; }
                public String getName() { return NAMES[index]; }
            };
            byName.put(NAMES[i], properties[i]);
        }
    }

    public static PropertyRegistry getInstance() {
        return instance;
    }

    public ClipProperty findProperty(String name) {
        return name == null ? null : (ClipProperty) byName.get(name.toLowerCase());
    }

    public ClipProperty getProperty(int index) {
        return index >= 0 && index < properties.length ? properties[index] : null;
    }
}
