/*
 * Marker view type for album screens, parameterised by its presenter type.
 */
package com.obnevio.album.mvp;

public interface AlbumBaseView<T> {

}
