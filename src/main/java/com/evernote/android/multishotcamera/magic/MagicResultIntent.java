/*
 * Carries the camera's result back to the caller in one Bundle. create() sets the success flag and
 * the optional image list. The chained setters add the business-card, album and PDF values, and
 * createIntent() copies them into extras for setResult. wrap() rebuilds an instance from a
 * returned intent; a null intent or one without extras yields defaults (false, or null). Parceling
 * writes and reads the same bundle.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

/**
 * Use it to create the result {@link android.content.Intent} for
 * {@link android.app.Activity#setResult(int, android.content.Intent)}.
 */
public final class MagicResultIntent implements Parcelable {
    public static final String BUSINESS_CARD = "BUSINESS_CARD";
    public static final String MAGIC_IMAGE_RESULTS = "MAGIC_IMAGE_RESULTS";
    public static final String OPEN_ALBUM = "OPEN_ALBUM";
    public static final String PDF_FILE_PATH = "PDF_FILE_PATH";
    public static final String SUCCESS = "SUCCESS";

    public static MagicResultIntent create(boolean success, @Nullable ArrayList<MagicImageResult> imageResults) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SUCCESS, success);
        // With a null list the key stays absent, so getImageResults() returns null rather than an
        // empty list.
        if (imageResults != null) {
            bundle.putParcelableArrayList(MAGIC_IMAGE_RESULTS, imageResults);
        }
        return new MagicResultIntent(bundle);
    }

    public static MagicResultIntent wrap(@Nullable Intent intent) {
        // Accepts a null intent, which can arrive when the caller returns no data.
        return new MagicResultIntent(intent == null ? null : intent.getExtras());
    }

    private final Bundle mBundle;

    private MagicResultIntent(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Intent createIntent() {
        // Copies the values set so far. Call it only after the setters, so that their values
        // appear in the intent.
        return new Intent().putExtras(mBundle);
    }

    public ArrayList<MagicImageResult> getImageResults() {
        return mBundle.getParcelableArrayList(MAGIC_IMAGE_RESULTS);
    }

    @Nullable
    public String getPdfFilePath() {
        // Null when unset; setPdfFilePath never stores an empty string.
        return mBundle.getString(PDF_FILE_PATH);
    }

    public boolean isBusinessCard() {
        return mBundle.getBoolean(BUSINESS_CARD, false);
    }

    public boolean isOpenAlbum() {
        return mBundle.getBoolean(OPEN_ALBUM, false);
    }

    public boolean isSuccess() {
        return mBundle.getBoolean(SUCCESS, false);
    }

    public MagicResultIntent setBusinessCard(boolean businessCard) {
        mBundle.putBoolean(BUSINESS_CARD, businessCard);
        return this;
    }

    public MagicResultIntent setOpenAlbum(boolean openAlbum) {
        mBundle.putBoolean(OPEN_ALBUM, openAlbum);
        return this;
    }

    public MagicResultIntent setPdfFilePath(@Nullable String pdfFilePath) {
        // Both null and "" remove the key, so an empty path reads back as null.
        if (!TextUtils.isEmpty(pdfFilePath)) {
            mBundle.putString(PDF_FILE_PATH, pdfFilePath);
        } else {
            mBundle.remove(PDF_FILE_PATH);
        }
        return this;
    }

    // region Parcelable

    public static final Parcelable.Creator<MagicResultIntent> CREATOR = new Parcelable.Creator<MagicResultIntent>() {
        @Override
        public MagicResultIntent createFromParcel(Parcel in) {
            // This Creator's class loader lets the bundle rebuild the MagicImageResult entries.
            return new MagicResultIntent(in.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicResultIntent[] newArray(int size) {
            return new MagicResultIntent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The full bundle is written, so success, images, PDF path and flags all survive
        // parceling.
        dest.writeBundle(mBundle);
    }

    // endregion
}
