/*
 * Holds a numeric code, a name, an optional label and an arbitrary data object. writeTo and read
 * convert the first three to and from binary form: the code as a 16-bit value, then the name, then
 * the label.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

/**
 * Implements Tag info records
 * 
 */
public class SymbolInfo implements Serializable {
    protected int code;
    protected String name = null;
    protected String label;
    /**
     * writeTo does not write data and read does not restore it.
     */
    protected Object data;

    public SymbolInfo(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    protected void setLabel(String l) {
        label = l;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void writeTo(BinaryOutput io) {
        // Any IOException is swallowed, so a failed write may leave partial output and gives the
        // caller no signal.
        try {
            io.writeShort(code);
            io.writeString(name);
            io.writeString(label);
        } catch (IOException e) {
        }
    }

    /**
     * Returns null if reading fails, and leaves the label null when the stored label is empty.
     */
    public static SymbolInfo read(SwfInputStream stream) {
        SymbolInfo t = null;

        try {
            int code = stream.readUI16();
            String name = stream.readString();
            String label = stream.readString();

            t = new SymbolInfo(code, name);

            if (label.length() > 0) {
                t.label = label;
            }
        } catch (IOException e) {
        }

        return t;
    }
}
