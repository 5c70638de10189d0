/*
 * Bundles an invite contact's name, optional photo bytes, contact id, contact type and thread id
 * so they can travel in a Parcel, for example as an Intent extra under EXTRA. writeToParcel and
 * the Parcel constructor must agree field by field and in the same order. Each nullable field is
 * written behind an int marker so the reader knows whether a value follows. The five-argument
 * constructor keeps a photo only if it is non-null and at most MAX_PHOTO_BYTES long.
 */
package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageInviteInfo implements Parcelable {

    public static final String EXTRA = "MSG_INVITE_INFO_EXTRA";
    /**
     * Only the five-argument constructor enforces this cap. Assigning mPhotoBytes directly
     * bypasses it.
     */
    public static final long MAX_PHOTO_BYTES = 512000L;

    /**
     * Starts at -1 and is written to and read from the Parcel unchanged.
     */
    public int mContactType = -1;

    public String mName;

    public byte[] mPhotoBytes;

    public String mContactId;

    // -1: unknown
    public long mThreadId = -1;

    public MessageInviteInfo() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The 0/1 marker comes before the string, so the reader calls readString only when the
        // marker is 1.
        if (mName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mName);
        }

        // an empty array is written like null, since the reader only reads a positive length
        if (mPhotoBytes == null || mPhotoBytes.length == 0) {
            dest.writeInt(0);
        } else {
            // The length prefix lets the reader allocate an array of exactly this size before
            // calling readByteArray, which needs the sizes to match.
            dest.writeInt(mPhotoBytes.length);
            dest.writeByteArray(mPhotoBytes);
        }

        if (mContactId == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mContactId);
        }

        dest.writeInt(mContactType);

        dest.writeLong(mThreadId);
    }

    public MessageInviteInfo(String name, byte[] photoBytes, String contactId, int contactType, long threadId) {
        this.mName = name;
        // For example, a 600000-byte photo is dropped and mPhotoBytes stays null, while a photo of
        // exactly 512000 bytes is kept.
        if (photoBytes != null && photoBytes.length <= MAX_PHOTO_BYTES) {
            this.mPhotoBytes = photoBytes;
        }
        this.mContactId = contactId;
        this.mContactType = contactType;
        this.mThreadId = threadId;
    }

    /**
     * Reads name marker, photo length, contact id marker, contact type and thread id, in the same
     * order writeToParcel wrote them.
     */
    public MessageInviteInfo(Parcel in) {
        if (in.readInt() == 1) {
            mName = in.readString();
        }

        int len = in.readInt();
        if (len > 0) {
            byte[] bytes = new byte[len];
            in.readByteArray(bytes);
            mPhotoBytes = bytes;
        }

        if (in.readInt() == 1) {
            mContactId = in.readString();
        }

        mContactType = in.readInt();

        mThreadId = in.readLong();
    }

    public static final Parcelable.Creator<MessageInviteInfo> CREATOR
            = new Parcelable.Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel parcel) {
            return new MessageInviteInfo(parcel);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
