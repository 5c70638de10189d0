package com.evernote.util;

/**
 * Methods for escaping special characters in strings.
 */
public class EscapeUtil {

    public static final char ESCAPE_CHAR = '\\';

    public static final char[] CHARS_TO_ESCAPE = {};

    public static String escapeLikeClause(String in) {
        String ret = in;
        for (char c : CHARS_TO_ESCAPE) {
            String escapeChar = String.valueOf(c);
            ret = ret.replace(escapeChar, ESCAPE_CHAR + escapeChar);
        }
        return ret;
    }

}
