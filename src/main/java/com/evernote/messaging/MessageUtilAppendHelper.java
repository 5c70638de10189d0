/*
 * Appends its four arguments to the given builder in order, with the int written as decimal text;
 * for example "a", "b", 3, "c" appends "ab3c".
 */
package com.evernote.messaging;

public final class MessageUtilAppendHelper {

    public static void appendAll(StringBuilder builder, String first, String second, int number, String last) {
        builder.append(first);
        builder.append(second);
        builder.append(number);
        builder.append(last);
    }
}
