/*
 * Holds function codes for choosing images (0), videos (1) or an album (2), and string keys for
 * checked-list, function and widget inputs.
 */
package com.obnevio.album.bean;

public final class Album {

    public static final int FUNCTION_CHOICE_ALBUM = 2;

    public static final int FUNCTION_CHOICE_IMAGE = 0;

    public static final int FUNCTION_CHOICE_VIDEO = 1;

    public static final String KEY_INPUT_CHECKED_LIST = "KEY_INPUT_CHECKED_LIST";
    public static final String KEY_INPUT_FUNCTION = "KEY_INPUT_FUNCTION";

    public static final String KEY_INPUT_WIDGET = "KEY_INPUT_WIDGET";

}
