/*
 * Lists the screen states of the multi-shot camera and makes them Parcelable by writing each
 * constant's ordinal. isPreviewState groups the three states with a running preview, as opposed to
 * stopped and capturing.
 */
package com.evernote.android.multishotcamera.magic.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the multi-shot camera screen.
 */
public enum State implements Parcelable {
    /** Preview runs, documents are detected and captured automatically. */
    MAGIC,
    /** Preview runs, the user takes photos. */
    MANUAL,
    /** Preview of the front camera runs. */
    SELFIE,
    /** The preview isn't running. */
    PREVIEW_STOPPED,
    /** A photo taken by the user is captured. */
    CAPTURING_USER,
    /** A photo taken by the document detection is captured. */
    CAPTURING_MAGIC;

    /**
     * Reads back the ordinal written by writeToParcel; reordering or inserting constants changes
     * what a stored parcel restores to.
     */
    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            // An ordinal outside the range throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    /**
     * @return {@code true} if the camera preview is shown and ready for a capture in this state
     */
    public boolean isPreviewState() {
        // The two capturing states are excluded, so a capture can't be started while another is in
        // progress.
        return this == MAGIC || this == MANUAL || this == SELFIE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, and the creator above depends on this exact format.
        dest.writeInt(ordinal());
    }
}
