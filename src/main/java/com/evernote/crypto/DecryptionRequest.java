/*
 * Holds one encrypted block's three strings and carries them across an Android Parcel.
 * writeToParcel writes the content, then the cipher, then the hint. The Parcel constructor reads
 * them back in that same order and passes them to the public constructor. CREATOR is the hook the
 * platform calls to rebuild an instance.
 */
package com.evernote.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An encrypted block waiting for its pass phrase: the crypted content, the cipher it was written
 * with and the hint shown in the pass phrase dialog. Parcelled so a pending request survives the
 * fragment's saved state; any of the three values may be null.
 */
public class DecryptionRequest implements Parcelable {

    public final String mCryptedContent;

    public final String mCipher;

    public final String mHint;

    public DecryptionRequest(String cryptedContent, String cipher, String hint) {
        mCryptedContent = cryptedContent;
        mCipher = cipher;
        mHint = hint;
    }

    protected DecryptionRequest(Parcel parcel) {
        // The three reads must follow the write order in writeToParcel; reordering either side
        // would silently swap, say, the cipher and the hint.
        this(parcel.readString(), parcel.readString(), parcel.readString());
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mCryptedContent);
        parcel.writeString(mCipher);
        parcel.writeString(mHint);
    }

    public static final Parcelable.Creator<DecryptionRequest> CREATOR = new Parcelable.Creator<DecryptionRequest>() {

        @Override
        public DecryptionRequest createFromParcel(Parcel parcel) {
            return new DecryptionRequest(parcel);
        }

        @Override
        public DecryptionRequest[] newArray(int size) {
            return new DecryptionRequest[size];
        }
    };
}
