/*
 * Carries the business card screen's result in a Bundle. The Builder fills a bundle with the
 * changed mode and the keep-open flag and build wraps a copy of it, while wrap reads the same keys
 * from a received Intent. getBundle exposes the wrapped bundle so GalleryResultIntent can nest it,
 * and createIntent puts it into an Intent for returning.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * Result of the business card screen: whether the image mode should change, and whether the camera stays open to
 * scan another card. A typed view over the result intent's extras.
 */
public final class MagicBusinessCardResultIntent {

    public static final String CHANGED_MODE = "CHANGED_MODE";
    public static final String KEEP_CAMERA_OPEN = "KEEP_CAMERA_OPEN";

    /**
     * A {@code null} intent or one without extras yields an empty result.
     */
    @NonNull
    public static MagicBusinessCardResultIntent wrap(@Nullable Intent intent) {
        return new MagicBusinessCardResultIntent(intent == null ? null : intent.getExtras());
    }

    private final Bundle mBundle;

    private MagicBusinessCardResultIntent(@Nullable Bundle bundle) {
        // A null bundle becomes an empty one, so both getters fall back to null and false.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    @NonNull
    public Bundle getBundle() {
        // Returns the wrapped bundle itself, not a copy, so changes to it show up in this object.
        return mBundle;
    }

    /**
     * @return the mode the image should change to, {@code null} to keep it
     */
    @Nullable
    public ImageMode getChangedMode() {
        // Null both when CHANGED_MODE was never set and when it was set to null through the
        // builder.
        return mBundle.getParcelable(CHANGED_MODE);
    }

    public boolean isKeepCameraOpen() {
        return mBundle.getBoolean(KEEP_CAMERA_OPEN, false);
    }

    @NonNull
    public Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }

    public static final class Builder {

        private final Bundle mBundle = new Bundle();

        public Builder setChangeImageMode(@Nullable ImageMode imageMode) {
            mBundle.putParcelable(CHANGED_MODE, imageMode);
            return this;
        }

        public Builder setKeepCameraOpen(boolean keepCameraOpen) {
            mBundle.putBoolean(KEEP_CAMERA_OPEN, keepCameraOpen);
            return this;
        }

        public MagicBusinessCardResultIntent build() {
            // The builder's bundle is copied, so later setter calls on the same builder don't
            // change results already built.
            return new MagicBusinessCardResultIntent(new Bundle(mBundle));
        }
    }
}
