package com.evernote.util;

/**
 * Methods for escaping special characters in strings.
 */
public class EscapeUtil {

    public static final char ESCAPE_CHAR = '\\';

    // The escape character comes first, so the ones put in front of % and _ are not doubled.
    public static final char[] CHARS_TO_ESCAPE = {ESCAPE_CHAR, '%', '_'};

    public static String escapeLikeClause(String in) {
        String ret = in;
        for (char c : CHARS_TO_ESCAPE) {
            String escapeChar = String.valueOf(c);
            ret = ret.replace(escapeChar, ESCAPE_CHAR + escapeChar);
        }
        return ret;
    }

}
