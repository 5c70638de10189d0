/*
 * Holds one captured page image, identified by its capture timestamp, with its attributes kept in
 * a map keyed by typed Field constants. Getters read that map, while changes go through an Editor
 * that works on a copy and records which fields it touched. Editor.apply passes that copy to
 * MagicImageContainer, whose answer decides whether the copy or this instance is returned. Image
 * files are found through a lazily created MagicImageFileHelper built from the storage directory
 * and timestamp. As a BitmapSource, the image lets the bitmap cache load any mode and rotation
 * from those files.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapSource;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MagicImage implements BitmapSource<MagicCacheKey> {

    private final long mTimeStamp;
    private final File mStorageDir;
    /**
     * Attribute values keyed by Field; because Field does not override equals, a lookup matches
     * only the same static constant instance.
     */
    private final Map<Field, Object> mFields;

    /**
     * Sorted, read-only view of the tags, built on the first call to getTagsAsList and cleared by
     * the Editor whenever it replaces the tags.
     */
    private List<MagicTag> mTagList;
    private MagicImageFileHelper mFileHelper;

    public MagicImage(long timeStamp, @NonNull File storageDir) {
        mTimeStamp = timeStamp;
        mStorageDir = storageDir;
        mFields = new HashMap<>();

        // These defaults mean image mode, tags and rotations are present from construction, which
        // setRotation relies on when it reads ROTATIONS without a null check.
        setField(IMAGE_MODE, ImageMode.RAW);
        setField(TAGS, MagicTag.EMPTY);
        setField(ROTATIONS, new SparseIntArray());
    }

    @Nullable
    private <T> T getField(Field<T> field) {
        return (T) mFields.get(field);
    }

    private <T> void setField(Field<T> field, T value) {
        mFields.put(field, value);
    }

    public MagicImage copy() {
        // Rotations are cloned so an Editor can change them in place without touching this
        // instance, while the tag array and post-it data are passed by reference; mTagList is not
        // carried over and is rebuilt on demand.
        MagicImage copy = new MagicImage(mTimeStamp, mStorageDir);

        copy.setField(DELETED, isDeleted());
        copy.setField(MAGIC_MODE, isMagicMode());
        copy.setField(AUTO_CAPTURE, isAutoCapture());
        copy.setField(IMAGE_MODE, getImageMode());
        copy.setField(DETECTED_MODE, getDetectedMode());
        copy.setField(TAGS, getTags());
        copy.setField(POST_IT_DATA, getPostItData());
        copy.setField(ROTATIONS, getRotations().clone());
        copy.mFileHelper = mFileHelper;

        return copy;
    }

    /**
     * Deletes the image files. If exceptCurrent is set, the file of the current image mode with its current
     * rotation is kept, otherwise all files are deleted.
     */
    public void deleteFiles(boolean exceptCurrent) {
        MagicImageFileHelper fileHelper = getFileHelper();

        ImageMode currentImageMode = getImageMode();

        // With exceptCurrent, only the current mode's file at its current rotation survives; with
        // rotation 90, for example, that mode's other rotations and every other mode's files are
        // removed.
        if (exceptCurrent) {
            for (ImageMode imageMode : ImageMode.values()) {
                if (imageMode != currentImageMode) {
                    fileHelper.deleteFiles(imageMode);
                } else {
                    fileHelper.deleteOtherRotations(imageMode, getRotation(imageMode));
                }
            }

        } else {
            fileHelper.deleteAllFiles();
        }
    }

    public Editor edit() {
        return new Editor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MagicImage that = (MagicImage) o;

        // Identity is the timestamp alone, so a copy made by an Editor equals the original
        // whatever its fields hold.
        return mTimeStamp == that.mTimeStamp;
    }

    @Nullable
    public ImageMode getDetectedMode() {
        return getField(DETECTED_MODE);
    }

    public MagicImageFileHelper getFileHelper() {
        if (mFileHelper == null) {
            // Created once and handed to copies, so every copy of the same image uses this one
            // helper.
            mFileHelper = new MagicImageFileHelper(mStorageDir, mTimeStamp);
        }
        return mFileHelper;
    }

    public long getId() {
        return mTimeStamp;
    }

    public ImageMode getImageMode() {
        return getField(IMAGE_MODE);
    }

    public PageCamPostIt getPostItData() {
        return getField(POST_IT_DATA);
    }

    @Nullable
    public byte[] getRawImage() {
        MagicBitmapCache cache = MagicBitmapCache.instance();

        // Asks the cache for the raw file at rotation 0, passing this image as the BitmapSource
        // whose getBitmapHelper reads the file.
        ImageWrapper wrapper = cache.getCache().getImageWrapper(MagicCacheKey.from(this, ImageMode.RAW, 0), true, this);
        if (wrapper == null) {
            return null;
        }

        return wrapper.getData();
    }

    public int getRotation() {
        return getRotation(getImageMode());
    }

    public SparseIntArray getRotations() {
        return getField(ROTATIONS);
    }

    public MagicTag[] getTags() {
        return getField(TAGS);
    }

    public List<MagicTag> getTagsAsList() {
        if (mTagList == null) {
            MagicTag[] tags = getTags();
            // A null or empty tag array gives the immutable empty list; otherwise Arrays.asList
            // wraps the stored array, so the sort below also reorders the TAGS array itself.
            if (tags == null || tags.length == 0) {
                mTagList = Collections.emptyList();
            } else {
                mTagList = Arrays.asList(tags);
            }

            Collections.sort(mTagList);
            mTagList = Collections.unmodifiableList(mTagList);
        }

        return mTagList;
    }

    public boolean hasRawFile() {
        return getFileHelper().getFileIfExists(ImageMode.RAW, 0) != null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int the same way Long.hashCode does, matching equals,
        // which compares only the timestamp.
        return (int) (mTimeStamp ^ (mTimeStamp >>> 32));
    }

    public boolean isAutoCapture() {
        Boolean value = getField(AUTO_CAPTURE);
        // A missing Boolean reads as false; the constructor sets no default for DELETED,
        // MAGIC_MODE or AUTO_CAPTURE.
        return value != null && value;
    }

    public boolean isDeleted() {
        Boolean value = getField(DELETED);
        return value != null && value;
    }

    public boolean isMagicMode() {
        Boolean value = getField(MAGIC_MODE);
        return value != null && value;
    }

    public MagicImageResult toMagicImageResult() {
        return toMagicImageResult(getImageMode());
    }

    @Override
    public BitmapHelper getBitmapHelper(MagicCacheKey type) {
        // The key's mode and rotation pick the file; a missing file, or any read or decode
        // failure, is logged and gives null instead of throwing.
        File file = getFileHelper().getFileIfExists(type.getImageMode(), type.getRotation());
        if (file == null) {
            Logger.e("File null, can't read data, mode %s, rotation %d", type.getImageMode(), type.getRotation());
            return null;
        }
        try {
            return BitmapHelper.fromCompressed(FileUtils.readFile(file));
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    public int getRotation(@NonNull ImageMode imageMode) {
        SparseIntArray rotations = getRotations();
        // Rotations are keyed by the mode's ordinal, and a mode that was never rotated reads as 0.
        return rotations.get(imageMode.ordinal(), 0);
    }

    public MagicImageResult toMagicImageResult(ImageMode imageMode) {
        return new MagicImageResult(this, imageMode);
    }

    /**
     * Typed key for the attribute map; the private constructor limits instances to the constants
     * below, and the type parameter ties each getter and setter to one value type.
     */
    public static final class Field<T> {
        private final String mName;
        private final Class<T> mType;

        private Field(Class<T> type, String name) {
            mType = type;
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public static final Field<Boolean> DELETED = new Field<>(Boolean.class, "DELETED");
    public static final Field<Boolean> MAGIC_MODE = new Field<>(Boolean.class, "MAGIC_MODE");
    public static final Field<Boolean> AUTO_CAPTURE = new Field<>(Boolean.class, "AUTO_CAPTURE");
    public static final Field<ImageMode> IMAGE_MODE = new Field<>(ImageMode.class, "IMAGE_MODE");
    public static final Field<ImageMode> DETECTED_MODE = new Field<>(ImageMode.class, "DETECTED_MODE");
    public static final Field<MagicTag[]> TAGS = new Field<>(MagicTag[].class, "TAGS");
    public static final Field<PageCamPostIt> POST_IT_DATA = new Field<>(
            PageCamPostIt.class,
            "POST_IT_DATA_2"
    );
    public static final Field<SparseIntArray> ROTATIONS = new Field<>(SparseIntArray.class, "ROTATIONS");

    /**
     * Collects changes on a copy of the enclosing image, so the original is not altered;
     * mChangedFields tells the container which attributes were touched.
     */
    public final class Editor {

        private final MagicImage mCopy;
        private final Set<Field<?>> mChangedFields;

        private Editor() {
            mCopy = copy();
            mChangedFields = new HashSet<>();
        }

        public Editor addTags(MagicTag... tags) {
            if (tags == null || tags.length <= 0) {
                return this;
            }

            // Merging through a HashSet drops duplicates among the new and existing tags and
            // leaves the array unsorted; the cached list is cleared below so getTagsAsList
            // re-sorts the merged tags.
            Set<MagicTag> uniqueTags = new HashSet<>(Arrays.asList(tags));
            List<MagicTag> existingTags = mCopy.getTagsAsList();
            uniqueTags.addAll(existingTags);

            List<MagicTag> ll = new ArrayList<>(uniqueTags);

            MagicTag[] mergedTags = ll.toArray(new MagicTag[uniqueTags.size()]);

            mCopy.setField(TAGS, mergedTags);
            mCopy.mTagList = null;
            mChangedFields.add(TAGS);

            return this;
        }

        public MagicImage apply() {
            return apply(true);
        }

        public MagicImage apply(boolean store) {
            MagicImageContainer container = MagicImageContainer.instance();
            // When update returns true the edited copy is returned, otherwise this unedited image.
            boolean isBetter = container.update(mCopy, store, mChangedFields);

            if (isBetter) {
                return mCopy;
            } else {
                return MagicImage.this;
            }
        }

        public MagicImage getCopy() {
            return mCopy;
        }

        public Editor setAutoCapture(boolean autoMode) {
            mCopy.setField(AUTO_CAPTURE, autoMode);
            mChangedFields.add(AUTO_CAPTURE);
            return this;
        }

        public Editor setDeleted(boolean delete) {
            mCopy.setField(DELETED, delete);
            mChangedFields.add(DELETED);
            return this;
        }

        public Editor setDetectedMode(ImageMode detectedMode) {
            mCopy.setField(DETECTED_MODE, detectedMode);
            mChangedFields.add(DETECTED_MODE);
            return this;
        }

        public Editor setImageMode(ImageMode imageMode) {
            mCopy.setField(IMAGE_MODE, imageMode);
            mChangedFields.add(IMAGE_MODE);
            return this;
        }

        public Editor setMagicMode(boolean magicMode) {
            mCopy.setField(MAGIC_MODE, magicMode);
            mChangedFields.add(MAGIC_MODE);
            return this;
        }

        public Editor setPostItData(@Nullable PageCamPostIt postItData) {
            mCopy.setField(POST_IT_DATA, postItData);
            mChangedFields.add(POST_IT_DATA);
            return this;
        }

        public Editor setRotation(int rotation) {
            // Uses the mode currently set on the copy, so call setImageMode first when both
            // change.
            return setRotation(mCopy.getImageMode(), rotation);
        }

        public Editor setRotations(SparseIntArray rotations) {
            mCopy.setField(ROTATIONS, rotations);
            mChangedFields.add(ROTATIONS);
            return this;
        }

        public Editor setRotation(ImageMode imageMode, int rotation) {
            // Wraps to under a full turn and rounds toward zero to a multiple of 90: 450 gives 90,
            // 275 gives 270, and -100 gives -90.
            int convertedRotation = (rotation % 360) / 90 * 90;

            // does exist since init
            SparseIntArray rotations = mCopy.getField(ROTATIONS);

            // Changing the copy's array in place leaves the original's rotations untouched because
            // copy cloned them.
            rotations.put(imageMode.ordinal(), convertedRotation);

            return setRotations(rotations);
        }

        public Editor setTags(@Nullable MagicTag... tags) {
            MagicTag[] tmp = tags;
            if (tmp == null) {
                tmp = MagicTag.EMPTY;
            } else if (tmp.length > 1) {
                List<MagicTag> ll = new ArrayList<>(new HashSet<>(Arrays.asList(tmp)));
                tmp = ll.toArray(new MagicTag[ll.size()]);
            }

            mCopy.setField(TAGS, tmp);
            mCopy.mTagList = null;
            mChangedFields.add(TAGS);

            return this;
        }
    }
}
