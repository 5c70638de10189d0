/*
 * Parcelable bundle for a preview screen. It carries the full file list, the checked subset, the
 * position currently shown and the selection limit. The add methods append to the lists rather
 * than replacing them, and the getters return the live lists. writeToParcel and the private Parcel
 * constructor must keep the same order: all files, checked files, position, then limit. Otherwise
 * reading misaligns every later field.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreviewFile implements Parcelable {

    public ArrayList<AlbumFile> mAllFiles = new ArrayList<>();
    public ArrayList<AlbumFile> mCheckedFiles = new ArrayList<>();
    public int mCurrentPosition;  // 大图预览当前照片的位置
    public int mLimitCount;   // 能选的图的数量

    public PreviewFile() {
        mAllFiles.clear();
        mCheckedFiles.clear();
    }

    private PreviewFile(Parcel in) {
        // The lists read back replace the field initializers and rely on AlbumFile.CREATOR to
        // rebuild each element.
        mAllFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        mCheckedFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        mCurrentPosition = in.readInt();
        mLimitCount = in.readInt();
    }

    public void addAllFiles(ArrayList<AlbumFile> allFiles) {
        mAllFiles.addAll(allFiles);
    }

    public void addCheckedFiles(ArrayList<AlbumFile> checkedFiles) {
        mCheckedFiles.addAll(checkedFiles);
    }

    public ArrayList<AlbumFile> getAllFiles() {
        return mAllFiles;
    }

    public ArrayList<AlbumFile> getCheckedFiles() {
        return mCheckedFiles;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getLimitCount() {
        return mLimitCount;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public void setLimitCount(int limitCount) {
        mLimitCount = limitCount;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mAllFiles);
        dest.writeTypedList(mCheckedFiles);
        dest.writeInt(mCurrentPosition);
        dest.writeInt(mLimitCount);
    }

    /**
     * Parcelable requires a static field named CREATOR so that Android can rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<PreviewFile> CREATOR = new Creator<PreviewFile>() {
        @Override
        public PreviewFile createFromParcel(Parcel in) {
            return new PreviewFile(in);
        }

        @Override
        public PreviewFile[] newArray(int size) {
            return new PreviewFile[size];
        }
    };
}
