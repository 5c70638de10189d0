package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the device's media store. Two AlbumFiles are equal when they have the same path,
 * so a file read back from a Parcel still matches the one in a folder.
 */
public class AlbumFile implements Parcelable {

    public String mPath;
    public String mUriString;
    public String mBucketName;
    public String mMimeType;
    public long mAddDate;
    public long mSize;
    public boolean mChecked;

    public AlbumFile() {
    }

    protected AlbumFile(Parcel in) {
        mPath = in.readString();
        mUriString = in.readString();
        mBucketName = in.readString();
        mMimeType = in.readString();
        mAddDate = in.readLong();
        mSize = in.readLong();
        mChecked = in.readByte() != 0;
    }

    public String getPath() {
        return mPath;
    }

    public String getUriString() {
        return mUriString;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlbumFile)) {
            return false;
        }
        String otherPath = ((AlbumFile) obj).mPath;
        return mPath == null ? otherPath == null : mPath.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return mPath == null ? 0 : mPath.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mUriString);
        dest.writeString(mBucketName);
        dest.writeString(mMimeType);
        dest.writeLong(mAddDate);
        dest.writeLong(mSize);
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
