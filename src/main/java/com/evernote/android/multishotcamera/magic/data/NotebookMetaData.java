/*
 * Immutable carrier for a notebook guid, an original guid and three flags (linked, business,
 * whether the notebook may be changed), sent between components as a Parcelable. fromBundle and
 * putInBundle store it inside an inner Bundle that sits under the same key as the parcelable.
 * Absence is represented by a removed key and a null result.
 */
package com.evernote.android.multishotcamera.magic.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotebookMetaData implements Parcelable {

    private final String mNotebookGuid;
    private final String mOriginalGuid;
    private final boolean mLinked;
    private final boolean mBusiness;
    private final boolean mAllowNotebookChange;

    /**
     * Returns null when the outer bundle has no inner bundle under the key. Otherwise it returns
     * whatever parcelable the inner bundle holds.
     */
    public static NotebookMetaData fromBundle(@NonNull Bundle bundle) {
        Bundle internalBundle = bundle.getBundle("NOTEBOOK_META_DATA");
        if (internalBundle != null) {
            return internalBundle.getParcelable("NOTEBOOK_META_DATA");
        }

        return null;
    }

    /**
     * Passing null removes the key, so a value stored earlier in the same bundle does not linger.
     */
    public static void putInBundle(@NonNull Bundle bundle, @Nullable NotebookMetaData notebookMetaData) {
        if (notebookMetaData != null) {
            Bundle internalBundle = new Bundle();
            internalBundle.putParcelable("NOTEBOOK_META_DATA", notebookMetaData);
            bundle.putBundle("NOTEBOOK_META_DATA", internalBundle);
        } else {
            bundle.remove("NOTEBOOK_META_DATA");
        }
    }

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    public String getOriginalGuid() {
        return mOriginalGuid;
    }

    public boolean isAllowNotebookChange() {
        return mAllowNotebookChange;
    }

    public boolean isBusiness() {
        return mBusiness;
    }

    public boolean isLinked() {
        return mLinked;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotebookMetaData{");
        sb.append("mNotebookGuid='").append(mNotebookGuid).append('\'');
        sb.append(", mOriginalGuid='").append(mOriginalGuid).append('\'');
        sb.append(", mLinked=").append(mLinked);
        sb.append(", mBusiness=").append(mBusiness);
        sb.append(", mAllowNotebookChange=").append(mAllowNotebookChange);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (two strings, then three flag bytes) must match the Parcel constructor
        // exactly; reordering either side shifts every later field.
        dest.writeString(this.mNotebookGuid);
        dest.writeString(this.mOriginalGuid);
        // Each boolean is written as one byte, 1 or 0. On reading, any nonzero byte counts as
        // true.
        dest.writeByte((byte) (this.mLinked ? 1 : 0));
        dest.writeByte((byte) (this.mBusiness ? 1 : 0));
        dest.writeByte((byte) (this.mAllowNotebookChange ? 1 : 0));
    }

    /**
     * The first argument becomes the notebook guid returned by getNotebookGuid.
     */
    public NotebookMetaData(String inputNotebookGuid, String originalGuid, boolean linked, boolean business, boolean allowNotebookChange) {
        this.mNotebookGuid = inputNotebookGuid;
        this.mOriginalGuid = originalGuid;
        this.mLinked = linked;
        this.mBusiness = business;
        this.mAllowNotebookChange = allowNotebookChange;
    }

    private NotebookMetaData(Parcel in) {
        this.mNotebookGuid = in.readString();
        this.mOriginalGuid = in.readString();
        this.mLinked = in.readByte() != 0;
        this.mBusiness = in.readByte() != 0;
        this.mAllowNotebookChange = in.readByte() != 0;
    }

    public static final Creator<NotebookMetaData> CREATOR = new Creator<NotebookMetaData>() {
        @Override
        public NotebookMetaData createFromParcel(Parcel source) {
            return new NotebookMetaData(source);
        }

        @Override
        public NotebookMetaData[] newArray(int size) {
            return new NotebookMetaData[size];
        }
    };
}
