/*
 * Lists the kinds of result the camera can return and maps each constant to an integer id and
 * back, with unknown ids falling back to the default.
 */
package com.evernote.android.multishotcamera;

/**
 * What the camera hands back to the app: the images, a PDF of them, both, or a request to open the album. The id is the ordinal, it is stored in
 * the preferences and sent over the binder, so the order of the constants must not change.
 */
public enum ResultType {
    IMAGES,
    PDF,
    IMAGES_AND_PDF,
    OPEN_ALBUM;

    public static final ResultType DEFAULT = IMAGES;

    public int getId() {
        return ordinal();
    }

    /**
     * @return the type with this id, {@link #DEFAULT} for an unknown id
     */
    public static ResultType fromId(int id) {
        ResultType[] values = values();
        // The bounds check replaces a direct array index, so an id of 4 or -1 is outside the four
        // constants and yields IMAGES instead of throwing.
        return id >= 0 && id < values.length ? values[id] : DEFAULT;
    }
}
