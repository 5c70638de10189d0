/*
 * Integer message codes, with REFRESH set to 100 and FETCH_NEXT to 101.
 */
package com.evernote.ui.helper;

public class Messages {
    public static final int REFRESH = 100;
    public static final int FETCH_NEXT = 101;
}
