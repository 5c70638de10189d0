/*
 * Hook for loading images, taking a view and either a URI string or an AlbumFile. DEFAULT
 * implements both as no-ops, so nothing is drawn.
 */
package com.obnevio.album.bean;

import android.widget.ImageView;

public interface AlbumLoader {

    void load(ImageView imageView, String uri);

    void load(ImageView imageView, AlbumFile albumFile);

    AlbumLoader DEFAULT = new AlbumLoader() {
        @Override
        public void load(ImageView imageView, String uri) {
            // Nothing!
        }

        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
            // Nothing!
        }
    };
}
