package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Singleton holding every captured image in persisted order. mImages also keeps deleted images so
 * they can be restored; mNonDeletedImages is the same order with deleted images filtered out.
 */
public final class MagicImageContainer {

    private static MagicImageContainer instance;

    private final File mStorageDir;
    private final File mLegacyStorageDir;
    private final MagicImageAttributeStorage mStorage;

    private final List<MagicImage> mImages;
    private final List<MagicImage> mNonDeletedImages;

    private String mPdfFilePath;
    private MagicPdfFileHelper mPdfFileHelper;
    private long mStorageSize;

    private final List<ImageChangeListener> mImageChangeListeners;

    /**
     * Only the first call uses the context to pick directories and preferences; later calls return
     * the existing instance unchanged.
     */
    public synchronized static MagicImageContainer create(Context context) {
        if (instance == null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                "MagicImages", Context.MODE_PRIVATE);
            File storageDir = new File(context.getFilesDir(), "magic");
            File legacyStorageDir = new File(context.getCacheDir(), "magic");

            instance = new MagicImageContainer(storageDir, legacyStorageDir, sharedPref);
        }

        return instance;
    }

    private MagicImageContainer(File storageDir, File legacyStorageDir, SharedPreferences sharedPref) {
        mStorageDir = storageDir;
        mLegacyStorageDir = legacyStorageDir;
        mStorage = new MagicImageAttributeStorage(sharedPref);
        mImages = new ArrayList<>();
        mNonDeletedImages = new ArrayList<>();
        mImageChangeListeners = new ArrayList<>();

        // Images from the legacy cache directory and the files directory are merged into one list,
        // which is sorted afterwards.
        loadExistingImages(mLegacyStorageDir);
        loadExistingImages(mStorageDir);
        finishLoadingExistingImages();
    }

    /**
     * Sorting happens before filtering, so mNonDeletedImages inherits the persisted order of
     * mImages.
     */
    private void finishLoadingExistingImages() {
        // With no images on disk, persisted attributes and any leftover PDF are dropped too.
        if (mImages.isEmpty()) {
            // just to be sure
            mStorage.clear();
            getPdfFileHelper().deleteFile();
        } else {
            // need to sort mImages before adding them to mNonDeletedImages
            mStorage.sort(mImages);

            for (MagicImage image : mImages) {
                if (!image.isDeleted()) {
                    mNonDeletedImages.add(image);
                }
            }
        }

        invalidateCachedValues();
    }

    private File getImageStorageDir(File parent, long imageId) {
        return new File(parent, String.valueOf(imageId));
    }

    /**
     * @return the image container
     * @throws java.lang.IllegalStateException if the container instance is null
     */
    public static MagicImageContainer instance() {
        // Throws until create() has run once; the synchronized block re-reads the field before
        // failing.
        if (instance == null) {
            synchronized (MagicImageContainer.class) {
                if (instance == null) {
                    throw new IllegalStateException("Forgot to instantiate image container");
                }
            }
        }
        return instance;
    }

    /**
     * Zero means "not computed"; getStorageSize() recomputes whenever the value is zero or less.
     */
    private void invalidateCachedValues() {
        mStorageSize = 0L;
    }

    /**
     * Adds all existing images to the list. We use stored preferences to restore the state.
     *
     * @param dir The storage dir.
     */
    private void loadExistingImages(File dir) {
        // listFiles() returns null when the directory does not exist, for example before the first
        // capture.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File providedFile : files) {
            try {
                // Each image directory is named after its id; non-numeric entries such as the
                // "pdf" folder are skipped.
                long id = Long.parseLong(providedFile.getName());
                MagicImage image = mStorage.fromId(id, getImageStorageDir(dir, id));
                // A directory without persisted attributes is ignored but stays on disk.
                if (image != null) {
                    mImages.add(image);
                }
            } catch (NumberFormatException e) {
                // ignore, this can't be a magic image
            }
        }
    }

    /**
     * Add a listener that gets notified if images are added or deleted.
     *
     * @param imageChangeListener The listener.
     */
    public synchronized void addImageChangeListener(ImageChangeListener imageChangeListener) {
        mImageChangeListeners.add(imageChangeListener);
    }

    /**
     * Clear the container.
     */
    public synchronized void clear() {
        // Only in-memory state and persisted attributes are reset; files stay until deleteFiles()
        // runs, and listeners are not notified.
        mImages.clear();
        mNonDeletedImages.clear();
        mStorage.clear();
        mPdfFilePath = null;

        invalidateCachedValues();
    }

    /**
     * Create a new {@link MagicImage} based on the raw jpg data.
     *
     * @param rawJpgBytes The raw bytes.
     * @return The new magic image.
     */
    public synchronized MagicImage createNewImage(byte[] rawJpgBytes) {
        // The creation time in milliseconds serves as both the image id and its directory name.
        long creationTime = System.currentTimeMillis();
        File storageDir = getImageStorageDir(mStorageDir, creationTime);
        MagicImage image = new MagicImage(creationTime, storageDir);
        mImages.add(image);
        mNonDeletedImages.add(image);
        // A new image is always appended, so its persisted position is the last index.
        mStorage.persistImage(image, mImages.size() - 1);

        // precache raw image, we already have it bitmap
        MagicCacheKey cacheKey = MagicCacheKey.from(image, ImageMode.RAW, 0);
        MagicBitmapCache.instance().getCache().putInCache(cacheKey, true,
            BitmapHelper.fromCompressed(rawJpgBytes).getImageWrapper());

        int position = mImages.size() - 1;
        int nonDeletedPosition = mNonDeletedImages.size() - 1;
        invalidateCachedValues();

        // Listeners are copied so a callback may add or remove listeners without a
        // ConcurrentModificationException.
        List<ImageChangeListener> listeners = new ArrayList<>(mImageChangeListeners);
        for (ImageChangeListener imageChangeListener : listeners) {
            imageChangeListener.onImageAdded(image, position, nonDeletedPosition, false);
        }

        return image;
    }

    /**
     * Create a list of all images that should be displayed in the gallery.
     *
     * @return The list with all images.
     */
    public synchronized ArrayList<MagicImageResult> createResultList() {
        ArrayList<MagicImageResult> resultList = new ArrayList<>();

        for (MagicImage image : mNonDeletedImages) {
            resultList.add(image.toMagicImageResult());
        }

        return resultList;
    }

    /**
     * Create a list of business cards that were deleted and can be restored.
     *
     * @return The list with all images.
     */
    public synchronized ArrayList<MagicImageResult> createResultListDeletedBusinessCard() {
        ArrayList<MagicImageResult> resultList = new ArrayList<>();

        // Deleted images are never removed from mImages, which makes them restorable here.
        for (MagicImage image : mImages) {
            if (image.isDeleted() && image.getImageMode() == ImageMode.BUSINESS_CARD) {
                resultList.add(image.toMagicImageResult());
            }
        }

        return resultList;
    }

    /**
     * Delete files from the storage.
     */
    public synchronized void deleteFiles() {
        try {
            FileUtils.delete(mStorageDir);
        } catch (IOException e) {
            Logger.e(e);
        }

        try {
            FileUtils.delete(mLegacyStorageDir);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Delete an image.
     *
     * @param image The image we want to delete.
     * @return The new image.
     */
    public synchronized MagicImage deleteImage(MagicImage image) {
        // Precondition: the image is currently not deleted. Otherwise indexOf gives -1 and the
        // remove below throws. Its mImages position does not change, because it stays in that
        // list.
        int position = mImages.indexOf(image);
        int nonDeletedPosition = mNonDeletedImages.indexOf(image);
        MagicImage newImage = image.edit().setDeleted(true).apply();
        // Removes by the index found before the edit, so listeners get the position the image had.
        mNonDeletedImages.remove(nonDeletedPosition);
        invalidateCachedValues();

        List<ImageChangeListener> listeners = new ArrayList<>(mImageChangeListeners);
        for (ImageChangeListener imageChangeListener : listeners) {
            imageChangeListener.onImageDeleted(newImage, position, nonDeletedPosition);
        }

        return newImage;
    }

    /**
     * Iterate mImages and return the first magic image that equals mode
     *
     * @param mode The mode.
     * @return The correct image.
     */
    public MagicImage getFirstImageWithMode(ImageMode mode, boolean includeDeleted) {
        List<MagicImage> images = includeDeleted ? this.mImages : mNonDeletedImages;
        for (MagicImage image : images) {
            if (image.getImageMode() == mode) {
                return image;
            }
        }
        return null;
    }

    /**
     * @return the {@link MagicImage} for the given index
     */
    public synchronized MagicImage getImage(int position, boolean includeDeleted) {
        return includeDeleted ? mImages.get(position) : mNonDeletedImages.get(position);
    }

    /**
     * @return the {@link MagicImage} for the given id, or null if not contained in the collection
     */
    public synchronized MagicImage getImageById(long id) {
        for (int i = 0; i < mImages.size(); i++) {
            MagicImage image = mImages.get(i);
            if (image.getId() == id) {
                return image;
            }
        }
        return null;
    }

    /**
     * @return the last image, or null if there is no image
     */
    public synchronized MagicImage getLastImage(boolean includeDeleted) {
        int size = getSize(includeDeleted);
        return size == 0 ? null : getImage(size - 1, includeDeleted);
    }

    /**
     * Created lazily; PDFs live in the "pdf" subfolder of the storage directory.
     */
    public MagicPdfFileHelper getPdfFileHelper() {
        if (mPdfFileHelper == null) {
            mPdfFileHelper = new MagicPdfFileHelper(mStorageDir);
        }
        return mPdfFileHelper;
    }

    /**
     * @return the position of the given image, otherwise  will return -1
     */
    public synchronized int getPosition(MagicImage image, boolean includeDeleted) {
        // Matches by id rather than by instance, so an edited copy of an image is still found.
        final long id = image.getId();
        List<MagicImage> images = includeDeleted ? this.mImages : this.mNonDeletedImages;

        // traverse the array in reverse order as it is more likely that the image being searched
        // is in the end of the list
        for (int position = images.size() - 1; position >= 0; position--) {
            if (images.get(position).getId() == id) {
                return position;
            }
        }
        return -1;

    }

    public String getResultPdfFilePath() {
        return mPdfFilePath;
    }

    /**
     * @return the number of accumulated images
     */
    public synchronized int getSize(boolean includeDeleted) {
        return includeDeleted ? mImages.size() : mNonDeletedImages.size();
    }

    /**
     * Get the size in bytes of all stored images in this container.
     *
     * @return The size in bytes of all images of this container.
     */
    public synchronized long getStorageSize(boolean includeDeleted) {
        // The sum is cached until the next add, delete, update or clear.
        if (mStorageSize <= 0L) {
            final List<MagicImage> images = includeDeleted ? this.mImages : this.mNonDeletedImages;
            for (MagicImage image : images) {
                File file = image.getFileHelper().getFileIfExists(image);
                if (file != null && file.exists()) {
                    mStorageSize += file.length();
                } else {
                    // Example: files of 1,200,000 and 800,000 bytes plus one missing file give
                    // 2,300,000.
                    mStorageSize += 300_000L; // estimated amount if we can't get the size of the file
                }
            }
        }
        return mStorageSize;
    }

    /**
     * @return {@code true} if no images are in the collection
     */
    public synchronized boolean isEmpty(boolean includeDeleted) {
        return includeDeleted
            ? mImages.isEmpty()
            : mNonDeletedImages.isEmpty();
    }

    public Observable<MagicImage> iterate(boolean includeDeleted) {
        Iterable<MagicImage> iterable = includeDeleted ? mImages : mNonDeletedImages;
        return Observable.fromIterable(iterable);
    }

    /**
     * Move the image from <code>oldPosition</code> to <code>targetPosition</code> to and thus
     * change its order in the collection.
     *
     * @param oldPosition    index of the object to be moved
     * @param targetPosition index where the object should be moved to
     */
    public synchronized void movePosition(int oldPosition, int targetPosition) {
        // Positions come in non-deleted coordinates and are mapped to mImages indices before
        // either list changes. Example: mImages [A, B(deleted), C, D], moving 0 to 2 maps to
        // indices 0 and 3; the result is mImages [B, C, D, A] and non-deleted [C, D, A].
        int imageIndex = getPosition(getImage(oldPosition, false), true);
        int targetIndex = getPosition(getImage(targetPosition, false), true);

        mNonDeletedImages.add(targetPosition, mNonDeletedImages.remove(oldPosition));
        mImages.add(targetIndex, mImages.remove(imageIndex));

        // this needs to be mImages for persisting!
        mStorage.updatePosition(mImages, imageIndex, targetIndex);
    }

    /**
     * Remove an image listener.
     *
     * @param imageChangeListener The listener.
     */
    public synchronized void removeImageChangeListener(ImageChangeListener imageChangeListener) {
        mImageChangeListeners.remove(imageChangeListener);
    }

    /**
     * Set the path of the resulting pdf file.
     *
     * @param filePath The file path.
     */
    public void setResultPdfFilePath(String filePath) {
        mPdfFilePath = filePath;
    }

    /**
     * Reverts a image deletion.
     *
     * @param image The deleted image.
     * @return The change image with deleted = false
     */
    public synchronized MagicImage undoDeleteImage(MagicImage image) {
        // Deleted images stay in mImages, so this is also the position the image will have after
        // the restore.
        int position = mImages.indexOf(image);

        // we want to find during which index the image is inserted, therefore we look through
        // all normally accessible images and look for the current insertion point
        long imageId = image.getId();
        // The insertion index is the number of non-deleted images before it in mImages. Example:
        // in [A, B(deleted), C(deleted), D], restoring C counts only A, giving 1 and [A, C, D].
        int nonDeletedPosition = 0;
        for (int i = 0; i < mImages.size(); i++) {
            MagicImage magicImage = mImages.get(i);
            if (imageId == magicImage.getId()) {
                break;
            }
            if (!magicImage.isDeleted()) {
                nonDeletedPosition++;
            }
        }

        MagicImage newImage = image.edit().setDeleted(false).apply();
        mNonDeletedImages.add(nonDeletedPosition, newImage);
        invalidateCachedValues();

        List<ImageChangeListener> listeners = new ArrayList<>(mImageChangeListeners);
        for (ImageChangeListener imageChangeListener : listeners) {
            imageChangeListener.onImageAdded(newImage, position, nonDeletedPosition, true);
        }

        return newImage;
    }

    /**
     * Update one image and notify all listeners.
     *
     * @param image               The image we want to update.
     * @param notifyImageListener Whether or not to notify listeners. Be careful when setting this
     *                            flag since the views using listeners are now possibly not up to
     *                            date anymore.
     * @return If the image was updated.
     */
    public synchronized boolean update(
        MagicImage image,
        boolean notifyImageListener,
        @NonNull Set<MagicImage.Field<?>> changedFields) {
        // The image passed in replaces the stored instance that equals it, in both lists.
        for (int i = mImages.size() - 1; i >= 0; i--) {
            MagicImage currentImage = mImages.get(i);
            if (image.equals(currentImage)) {
                mImages.set(i, image);
                mStorage.persistImage(image, i);

                // Looks up the instance held before the replacement. This stays -1 for a deleted
                // image, and listeners then receive -1.
                int nonDeletedIndex = mNonDeletedImages.indexOf(currentImage);
                if (nonDeletedIndex >= 0) {
                    mNonDeletedImages.set(nonDeletedIndex, image);
                }
                invalidateCachedValues();

                if (notifyImageListener) {
                    List<ImageChangeListener> listeners = new ArrayList<>(mImageChangeListeners);
                    for (ImageChangeListener imageChangeListener : listeners) {
                        imageChangeListener.onImageUpdated(image, i, nonDeletedIndex, changedFields);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public int getSize(ImageMode imageMode, boolean includeDeleted) {
        final List<MagicImage> images = includeDeleted ? this.mImages : this.mNonDeletedImages;
        int count = 0;
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).getImageMode() == imageMode) {
                count++;
            }
        }
        return count;
    }

    /**
     * position is an index into the full list including deleted images; nonDeletedPosition is an
     * index into the non-deleted list.
     */
    public interface ImageChangeListener {
        void onImageAdded(MagicImage image, int position, int nonDeletedPosition, boolean restored);

        void onImageDeleted(MagicImage image, int position, int nonDeletedPosition);

        void onImageUpdated(
            MagicImage image,
            int position,
            int nonDeletedPosition,
            @NonNull Set<MagicImage.Field<?>> changedFields
        );
    }

    /**
     * No-op implementations, so a listener can override only the callbacks it needs.
     */
    public static abstract class ImageChangeAdapter implements ImageChangeListener {
        @Override
        public void onImageAdded(MagicImage image, int position, int nonDeletedPosition, boolean restored) {
        }

        @Override
        public void onImageDeleted(MagicImage image, int position, int nonDeletedPosition) {
        }

        @Override
        public void onImageUpdated(
            MagicImage image,
            int position,
            int nonDeletedPosition,
            @NonNull Set<MagicImage.Field<?>> changedFields) {
        }
    }
}
