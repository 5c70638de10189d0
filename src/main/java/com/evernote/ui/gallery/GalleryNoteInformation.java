/*
 * Parcelable carrier for a note guid, a linked flag and an optional linked notebook guid.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: note guid,
 * then the flag as an int, then the notebook guid. Changing one side without the other misreads
 * the data.
 */
package com.evernote.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries information of the note that contains the attachment.
 */
public class GalleryNoteInformation implements Parcelable {
    public final String mNoteGuid;
    /**
     * The two-argument constructor does not set this, so it stays null until assigned. A null
     * string still round-trips through the parcel.
     */
    public String mLinkedNotebookGuid;
    public final boolean mIsLinked;

    public GalleryNoteInformation(String noteGuid, boolean isLinked) {
        mNoteGuid = noteGuid;
        mIsLinked = isLinked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mNoteGuid);
        parcel.writeInt(mIsLinked ? 1 : 0);
        parcel.writeString(mLinkedNotebookGuid);
    }

    public static final Creator<GalleryNoteInformation> CREATOR = new Creator<GalleryNoteInformation>() {
        @Override
        public GalleryNoteInformation createFromParcel(Parcel parcel) {
            return new GalleryNoteInformation(parcel);
        }

        @Override
        public GalleryNoteInformation[] newArray(int i) {
            return new GalleryNoteInformation[i];
        }
    };

    public GalleryNoteInformation(Parcel parcel) {
        mNoteGuid = parcel.readString();
        // Written as 1 or 0, so any positive int reads back as linked.
        mIsLinked = parcel.readInt() > 0;
        mLinkedNotebookGuid = parcel.readString();
    }
}
