/*
 * Pairs a rendered shadow bitmap with the offsets at which the source path's bounds were placed
 * inside it.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Bitmap;

public class ShadowedBitmap {
    public Bitmap mShadowBitmap;

    /**
     * Padding before the path's bounds on the x axis; mYTranslate is the same on the y axis.
     */
    public float mXTranslate;

    public float mYTranslate;

    public ShadowedBitmap(Bitmap shadowBitmap, float xTranslate, float yTranslate) {
        this.mShadowBitmap = shadowBitmap;
        this.mXTranslate = xTranslate;
        this.mYTranslate = yTranslate;
    }

    public Bitmap getShadowBitmap() {
        return mShadowBitmap;
    }

    public float getXTranslate() {
        return mXTranslate;
    }

    public float getYTranslate() {
        return mYTranslate;
    }
}
