/*
 * Packs the gallery's result into a Bundle and reads it back through typed getters. create builds
 * the bundle from values, wrap adopts the extras of a received Intent, and createIntent turns the
 * bundle into an Intent; both directions use the same three keys. The nested business card result
 * is stored as a child bundle and rebuilt into a MagicBusinessCardResultIntent when it is read.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ResultType;

/**
 * Result of the gallery for the camera screen: whether an image was changed to a business card (with the business
 * card screen's result) and which result type the user selected. A typed view over the result intent's extras.
 */
public final class GalleryResultIntent {

    public static final String CHANGED_TO_BUSINESS_CARD = "CHANGED_TO_BUSINESS_CARD";
    public static final String BUSINESS_CARD_RESULT = "BUSINESS_CARD_RESULT";
    public static final String RESULT_SELECTION = "RESULT_SELECTION";

    @NonNull
    public static GalleryResultIntent create(boolean changedToBusinessCard, @Nullable MagicBusinessCardResultIntent cardResultIntent,
                                             @Nullable ResultType resultSelection) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CHANGED_TO_BUSINESS_CARD, changedToBusinessCard);
        if (cardResultIntent != null) {
            bundle.putBundle(BUSINESS_CARD_RESULT, cardResultIntent.getBundle());
        }
        // A null selection is stored as the default's id, so a bundle built here always holds the
        // key.
        bundle.putInt(RESULT_SELECTION, (resultSelection == null ? ResultType.DEFAULT : resultSelection).getId());
        return new GalleryResultIntent(bundle);
    }

    /**
     * A {@code null} intent or one without extras yields an empty result.
     */
    @NonNull
    public static GalleryResultIntent wrap(@Nullable Intent intent) {
        return new GalleryResultIntent(intent == null ? null : intent.getExtras());
    }

    private final Bundle mBundle;

    private GalleryResultIntent(@Nullable Bundle bundle) {
        // The bundle is never null after this, so the getters need no null checks and a missing
        // key reads as the getter's default value.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public boolean changedToBusinessCard() {
        return mBundle.getBoolean(CHANGED_TO_BUSINESS_CARD, false);
    }

    /**
     * @return the business card screen's result, empty if there was none
     */
    @NonNull
    public MagicBusinessCardResultIntent getBusinessCardResultIntent() {
        Bundle bundle = mBundle.getBundle(BUSINESS_CARD_RESULT);
        // The child bundle is wrapped in a new Intent because MagicBusinessCardResultIntent.wrap
        // takes an intent; without the key it gets null and starts empty, so getChangedMode is
        // null and isKeepCameraOpen is false.
        return MagicBusinessCardResultIntent.wrap(bundle == null ? null : new Intent().putExtras(bundle));
    }

    @NonNull
    public ResultType getResultSelection() {
        // A stored id outside the constants falls back to DEFAULT through fromId.
        return ResultType.fromId(mBundle.getInt(RESULT_SELECTION, ResultType.DEFAULT.getId()));
    }

    @NonNull
    public Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }
}
