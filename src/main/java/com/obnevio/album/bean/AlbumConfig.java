/*
 * Builds configuration through a Builder. Callers set an AlbumLoader and a Locale, and build()
 * copies them into a new AlbumConfig.
 */
package com.obnevio.album.bean;

import android.content.Context;

import java.util.Locale;

public class AlbumConfig {

    public static final class Builder {

        /**
         * The Context argument is accepted but not stored.
         */
        private Builder(Context context) {
        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }

        public Builder setAlbumLoader(AlbumLoader loader) {
            mLoader = loader;
            return this;
        }

        public Builder setLocale(Locale locale) {
            mLocale = locale;
            return this;
        }

        public AlbumLoader mLoader;
        public Locale mLocale;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private AlbumConfig(Builder builder) {
        // A null loader falls back to AlbumLoader.DEFAULT, and a null locale falls back to the
        // device default.
        mLoader = builder.mLoader == null ? AlbumLoader.DEFAULT : builder.mLoader;
        mLocale = builder.mLocale == null ? Locale.getDefault() : builder.mLocale;
    }

    public AlbumLoader getAlbumLoader() {
        return mLoader;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public AlbumLoader mLoader;

    public Locale mLocale;
}
