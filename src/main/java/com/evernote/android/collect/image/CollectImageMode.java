/*
 * Image processing modes, each tied to a media processor item type. They travel through a Parcel
 * as their ordinal.
 */
package com.evernote.android.collect.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evernote.android.media.processor.MediaProcessorItemType;

/**
 * Available image processing modes.
 */
public enum CollectImageMode implements Parcelable {

    /**
     * PHOTO uses the ORIGINAL item type and DOCUMENT the NEW one.
     */
    PHOTO(MediaProcessorItemType.ORIGINAL),
    DOCUMENT(MediaProcessorItemType.NEW);

    private final MediaProcessorItemType mProcessorItemType;

    CollectImageMode(@NonNull MediaProcessorItemType processorItemType) {
        mProcessorItemType = processorItemType;
    }

    public MediaProcessorItemType getProcessorItemType() {
        return mProcessorItemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what existing
        // parcelled values decode to.
        dest.writeInt(ordinal());
    }

    public static final Creator<CollectImageMode> CREATOR = new Creator<CollectImageMode>() {
        @Override
        public CollectImageMode createFromParcel(Parcel in) {
            // Reads the ordinal back as an index into values(). An index outside the range throws
            // ArrayIndexOutOfBoundsException.
            return CollectImageMode.values()[in.readInt()];
        }

        @Override
        public CollectImageMode[] newArray(int size) {
            return new CollectImageMode[size];
        }
    };
}
