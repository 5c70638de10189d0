/*
 * Lazily creates one shared factory. It holds one instance of each shadower and returns those same
 * instances on every call. The arrow shadower is chosen by whether the canvas is hardware
 * accelerated.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class ShadowerFactory {
    public static ShadowerFactory mSingleton;
    public NonAcceleratedShadower mNonAcceleratedShadower = new NonAcceleratedShadower();
    public NoShadower mNoShadower = new NoShadower();
    public VectorShadower mVectorShadower = new VectorShadower();
    public ArrowShadower mArrowShadower = new ArrowShadower();

    /**
     * Synchronized so that concurrent first calls create only one factory.
     */
    public static synchronized ShadowerFactory getInstance() {
        if (mSingleton == null) {
            mSingleton = new ShadowerFactory();
        }
        return mSingleton;
    }

    @SuppressLint("NewApi")
    public Shadower createVectorShader(Canvas canvas) {
        return mVectorShadower;
    }

    @SuppressLint("NewApi")
    public Shadower createArrowShader(Canvas canvas) {
        // Software canvases get the shadower that only sets a paint shadow layer; accelerated
        // canvases get the one that draws a filled shadow path and then clears the layer.
        if (!canvas.isHardwareAccelerated()) {
            return mNonAcceleratedShadower;
        }
        else {
            return mArrowShadower;
        }
    }
}
