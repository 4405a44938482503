package com.talvara;

/**
 * Formats a source position as "name:line:column: ", leaving out a null name and -1 values.
 */
public class DefaultTextFormatter extends TextFormatter {

    public String format(String source, int line, int column) {
        StringBuffer sb = new StringBuffer();
        if (source != null) {
            sb.append(source).append(':');
        }
        if (line != -1) {
            sb.append(line).append(':');
            if (column != -1) {
                sb.append(column).append(':');
            }
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
