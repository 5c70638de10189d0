/*
 * A Parcelable snapshot of one magic image, passed between Android components. It carries the id,
 * the magic and auto-capture flags, the chosen and detected modes, tags, post-it data, and the
 * absolute path of the image file for the chosen mode. Equality and hashing use the id alone. The
 * fields are written to a Parcel in a fixed order, and the private constructor must read them back
 * in that same order.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicImageResult implements ImageResult {

    public static final Parcelable.Creator<MagicImageResult> CREATOR = new Parcelable.Creator<MagicImageResult>() {
        @Override
        public MagicImageResult createFromParcel(Parcel source) {
            return new MagicImageResult(source);
        }

        @Override
        public MagicImageResult[] newArray(int size) {
            return new MagicImageResult[size];
        }
    };

    private final long mId;
    private final boolean mMagicMode;
    private final boolean mAutoCapture;
    private final String mImagePath;
    private final ImageMode mImageMode;
    private final ImageMode mDetectedMode;
    private final List<MagicTag> mMagicTags;
    private final PageCamPostIt mPostItData;

    /**
     * The path comes from the rotation stored for the requested mode, which can differ from the
     * image's current mode; when no file exists the path is left null and an error is logged.
     */
    public MagicImageResult(MagicImage image, ImageMode imageMode) {
        mId = image.getId();
        mMagicMode = image.isMagicMode();
        mAutoCapture = image.isAutoCapture();
        mImageMode = imageMode;
        mDetectedMode = image.getDetectedMode();
        mMagicTags = image.getTagsAsList();
        mPostItData = image.getPostItData();

        File imageFile = image.getFileHelper().getFileIfExists(imageMode, image.getRotation(imageMode));
        if (imageFile == null) {
            Logger.e("Final file is null");
            mImagePath = null;
        } else {
            mImagePath = imageFile.getAbsolutePath();
        }
    }

    /**
     * Builds a business-card result from an id and a path alone, with both flags set to true and
     * no tags or post-it data.
     */
    public MagicImageResult(long id, String imagePath) {
        mId = id;
        mImagePath = imagePath;
        mMagicMode = true;
        mAutoCapture = true;
        mImageMode = ImageMode.BUSINESS_CARD;
        mDetectedMode = ImageMode.BUSINESS_CARD;
        mMagicTags = null;
        mPostItData = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    private MagicImageResult(Parcel in) {
        this.mId = in.readLong();
        this.mImagePath = in.readString();
        this.mMagicMode = in.readByte() != 0;
        this.mAutoCapture = in.readByte() != 0;
        this.mImageMode = in.readParcelable(ImageMode.class.getClassLoader());
        this.mDetectedMode = in.readParcelable(ImageMode.class.getClassLoader());
        this.mMagicTags = new ArrayList<>();
        // Tags are always read into a new ArrayList.
        in.readTypedList(mMagicTags, MagicTag.CREATOR);
        this.mPostItData = (PageCamPostIt) in.readSerializable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MagicImageResult that = (MagicImageResult) o;

        // Only the id decides equality, so two results for the same image match even when their
        // path or mode differ.
        return mId == that.mId;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ImageMode getDetectedMode() {
        return mDetectedMode;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ImageMode getImageMode() {
        return mImageMode;
    }

    @Override
    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public PageCamPostIt getPostItData() {
        return mPostItData;
    }

    @Override
    public List<MagicTag> getTags() {
        return mMagicTags;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its upper and lower halves, keeping the hash
        // consistent with equals; e.g. id 0x100000001 gives 1 ^ 1 = 0.
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    @Override
    public boolean isMagicMode() {
        return mMagicMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mImagePath);
        // Booleans are sent as bytes 1 or 0, and the reader turns any non-zero byte back into
        // true.
        dest.writeByte(mMagicMode ? (byte) 1 : (byte) 0);
        dest.writeByte(mAutoCapture ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mImageMode, flags);
        dest.writeParcelable(this.mDetectedMode, flags);
        dest.writeTypedList(this.mMagicTags);
        // Post-it data uses Java serialization and is cast back to PageCamPostIt when read.
        dest.writeSerializable(this.mPostItData);
    }
}
