/*
 * Holds a size proportion together with a tag name and paired attribute-name and value arrays. It
 * parcels them in a fixed order that the Parcel constructor reads back in the same order. When
 * both arrays are given, their lengths are checked for equality on construction. The span id is
 * 1004.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteRelativeSizeSpan implements EvernoteCustomSpan {

    public float    mProportion;
    public String[] mAttrs;
    public String[] mVals;
    public String   mTagName;

    public boolean mPartOfEncryptedSpan;

    public boolean mPersistedStart;
    public boolean mPersistedEnd;

    public EvernoteRelativeSizeSpan(float proportion, String tagName, String[] attrs, String[] vals) {
        mProportion = proportion;
        mTagName = tagName;
        mAttrs = attrs;
        mVals = vals;
        // Either array may be null; only two non-null arrays of differing length are rejected.
        if (mAttrs != null && mVals != null && mAttrs.length != mVals.length) {
            throw new IllegalArgumentException("invalid param");
        }
    }

    @Override
    public int getSpanId() {
        return 1004;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the proportion, the encrypted flag as an int, a tag-present byte, then the tag, the
     * pair count and alternating name and value strings. For tag "font" with two pairs that is
     * float, int, 1, string, 2 and four strings. Without a tag nothing after the byte is written,
     * so any attributes are dropped.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(mProportion);
        parcel.writeInt(mPartOfEncryptedSpan ? 1 : 0);
        if (mTagName != null) {
            parcel.writeByte((byte) 1);
            parcel.writeString(mTagName);
            if (mAttrs != null && mVals != null) {
                int len = mAttrs.length;
                parcel.writeInt(len);
                for (int idx = 0; idx < len; idx++) {
                    parcel.writeString(mAttrs[idx]);
                    parcel.writeString(mVals[idx]);
                }
            } else {
                parcel.writeInt(0);
            }
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<EvernoteRelativeSizeSpan> CREATOR = new Parcelable.Creator<EvernoteRelativeSizeSpan>() {

        @Override
        public EvernoteRelativeSizeSpan createFromParcel(Parcel parcel) {
            return new EvernoteRelativeSizeSpan(parcel);
        }

        @Override
        public EvernoteRelativeSizeSpan[] newArray(int size) {
            return new EvernoteRelativeSizeSpan[size];
        }
    };

    public EvernoteRelativeSizeSpan(Parcel in) {
        mProportion = in.readFloat();
        mPartOfEncryptedSpan = in.readInt() == 1;
        if (in.readByte() == 1) {
            mTagName = in.readString();
            int len = in.readInt();
            // A count of zero leaves mAttrs and mVals null rather than empty arrays.
            if (len > 0) {
                mAttrs = new String[len];
                mVals = new String[len];
                for (int idx = 0; idx < len; idx++) {
                    mAttrs[idx] = in.readString();
                    mVals[idx] = in.readString();
                }
            }
        }
    }
}
