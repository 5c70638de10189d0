/*
 * Immutable pair of an image id and a list position, parcelable so a pending deletion can be
 * passed around or saved and restored later.
 */
package com.evernote.android.multishotcamera.magic.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PendingDeletedImage implements Parcelable {

    private final long mImageId;
    private final int mPosition;

    public PendingDeletedImage(long imageId, int position) {
        mImageId = imageId;
        mPosition = position;
    }

    public long getImageId() {
        return mImageId;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the long first, then the int. The Parcel constructor reads them back in the same
        // order, so the two must change together.
        dest.writeLong(this.mImageId);
        dest.writeInt(this.mPosition);
    }

    public PendingDeletedImage(Parcel in) {
        this.mImageId = in.readLong();
        this.mPosition = in.readInt();
    }

    public static final Creator<PendingDeletedImage> CREATOR = new Creator<PendingDeletedImage>() {
        @Override
        public PendingDeletedImage createFromParcel(Parcel source) {
            return new PendingDeletedImage(source);
        }

        @Override
        public PendingDeletedImage[] newArray(int size) {
            return new PendingDeletedImage[size];
        }
    };
}
