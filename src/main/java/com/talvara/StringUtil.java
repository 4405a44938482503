/*
 * Static text helpers: joining with commas, building and splitting call-signature strings, and
 * converting between strings and bytes in a named encoding. The conversions fall back to a default
 * result instead of throwing.
 */
package com.talvara;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {
    private static Logger2 log;

    static {
        log = LogFactory2.getLog(StringUtil.class);

    }
    /**
     * Puts the separator only between pieces, so an empty array gives an empty string and a single
     * piece comes back alone.
     */
    public static String join(String[] pieces) {
        StringBuffer joined = new StringBuffer();
        if (pieces.length > 0) {
            for (int i = 0; i < pieces.length-1; i++) {
                joined.append(pieces[i]);
                joined.append(", ");
            }
            joined.append(pieces[pieces.length-1]);
        }
        return new String(joined);
    }

    /**
     * Produces name(a, b), or name() for an empty list. Every element must be a String, or the
     * cast fails.
     */
    public static String formatSignature(String methodName, List params) {
        if (params.size() == 0)
            return new String(methodName + "()");

        StringBuffer formatted = new StringBuffer(methodName).append("(");

        for (int i = 0; i < params.size()-1; i++) {
            formatted.append((String)params.get(i)).append(", ");
        }
        formatted.append((String)params.get(params.size()-1)).append(")");
        return new String(formatted);
    }

    /**
     * Returns the lowercased name followed by the trimmed parameters: "Foo( a, b )" gives [foo, a,
     * b], and "f()" gives [f]. Null, or text without '(', gives an empty list.
     */
    public static List parseSignature(String signature) {
        List params = new ArrayList();
        if (signature == null)
            return params;
        int index = signature.indexOf('(');

        if (index >= 0) {
            params.add(signature.substring(0, index).trim().toLowerCase());

            int next = signature.indexOf(',', index+1);
            while (next > 0) {
                params.add(signature.substring(index+1, next).trim());
                index = next;
                next = signature.indexOf(',', index+1);
            }

            // The last parameter runs from the last comma (or the '(') to the next ')'. An empty
            // pair of parentheses adds nothing.
            next = signature.indexOf(')', index+1);
            if (next > index+1)
                params.add(signature.substring(index+1, next).trim());
        }

        return params;
    }

    /**
     * Any failure with the named encoding, including an unknown name, falls back to the platform
     * default charset.
     */
    public static byte[] getBytes(String inString, String encoding) {
        byte[] bytes = (byte[])null;
        try    {
            bytes = inString.getBytes(encoding);
        } catch(Exception e) {
            bytes = inString.getBytes();
        }
         return bytes;
    }

    public static String decodeString(byte[] b, String encoding)
    {
        int len = b.length;
        // strip trailing zero bytes
        while (len > 0 && b[len - 1] == 0) --len;

        String decodedResult;
        // An unsupported encoding is logged, and the method returns the literal "Error" instead of
        // throwing.
        try {
            decodedResult = new String(b, 0, len, encoding);
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported Encoding format:" + encoding + ", Using Default String 'Error'");
            decodedResult = "Error";
        }
        return decodedResult;

    }

}
