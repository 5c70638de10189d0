/*
 * start posts this runnable on the texture view's message queue, so run executes on the UI thread
 * about 300 ms later. The camera holder singleton is fetched once, at construction.
 */
package com.evernote.android.camera.util;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.ui.AutoFitTextureView;

/**
 * Runs one auto focus once the preview of a texture view shows, for cameras in {@code AUTO} focus mode that don't
 * focus by themselves.
 */
public class AutoFocusInitializer implements Runnable {

    /** Gives the preview time to deliver frames before focusing. */
    private static final long DELAY_MS = 300;

    private final AutoFitTextureView mTextureView;
    private final CameraHolder mCameraHolder;

    public AutoFocusInitializer(@NonNull AutoFitTextureView textureView) {
        mTextureView = textureView;
        mCameraHolder = CameraHolder.getInstance();
    }

    public void start() {
        // Each call posts again, so calling start twice focuses twice.
        mTextureView.postDelayed(this, DELAY_MS);
    }

    @Override
    public void run() {
        // the preview may have been stopped or moved to another view in the meantime
        if (mCameraHolder.isPreviewStarted(mTextureView)) {
            // Passes no callback, so the focus result is not observed here.
            mCameraHolder.autoFocus(null);
        }
    }
}
