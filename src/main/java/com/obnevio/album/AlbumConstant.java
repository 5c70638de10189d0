/*
 * Holds one shared key string for passing checked images as an extra.
 */
package com.obnevio.album;

public class AlbumConstant {

    public static final String EXTRA_CHECKED_IMAGES = "EXTRA_CHECKED_IMAGES";

}
