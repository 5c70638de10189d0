/*
 * Runs PageCam or plain JPEG compression on an image's stored raw capture and saves the output as
 * a new file for one image mode. execute loads the raw bytes and EXIF orientation into fields,
 * then picks PhotoTransformer for PHOTO mode (unless PageCam is forced) and PageCamTransformer
 * otherwise. transformImage drives either transformer through the same order: prepare,
 * processImage, choose the target mode, skip if that file exists, createTransformedData, saveFile,
 * and always release. A FORCE_PHOTO outcome from PageCam falls back to the photo path, or reruns
 * PageCam in PHOTO mode when forced. Each path ends in a Result wrapping the updated or unchanged
 * MagicImage.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.hardware.CpuManager;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.pdf.PdfHelper;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamDocType;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.android.pagecam.PageCamProcessingType;
import com.evernote.android.pagecam.PageCamProcessingUnit;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.android.pagecam.PageCamSmartTagHolder;
import com.evernote.android.pagecam.PageCamTransformation;
import com.evernote.android.pagecam.PageCamXmlResult;

import io.reactivex.functions.Predicate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

import net.vrallev.android.task.TaskExecutor;

/**
 * Task to run PageCam on an existing image. The result is stored in a new file.
 *
 * @see com.evernote.android.pagecam.PageCam
 */
public class PageCamTask extends MagicImageTask<PageCamTask.Result> {

    /**
     * Shared pool that runs every PageCamTask; its thread count is fixed once, when the class
     * loads.
     */
    @SuppressLint("StaticFieldLeak")
    public static final TaskExecutor PAGE_CAM_EXECUTOR;

    static {
        // Heap-based size is max heap in MB divided by 128, with a floor of 2; e.g. a 512 MB heap
        // gives 512/4/32 = 4, and a 128 MB heap gives 1, which is raised to 2.
        int memSize = Math.max((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4 / 32), 2);
        int cpuCount = CpuManager.INSTANCE.getNumberOfCores();

        // When the core count is known, the pool is capped at the smaller of core count and the
        // heap-based size.
        if (cpuCount > 0) {
            // E.g. 8 cores with a heap size of 4 keeps 4, while 2 cores with a heap size of 4
            // gives 2.
            memSize = Math.min(cpuCount, memSize);
        }

        PAGE_CAM_EXECUTOR = new TaskExecutor.Builder()
                .setExecutorService(Executors.newFixedThreadPool(memSize))
                .build();
    }

    /**
     * Lists the PageCamTask instances that the shared executor currently knows about.
     */
    public static List<PageCamTask> getAll() {
        return PAGE_CAM_EXECUTOR.getAllTasks(PageCamTask.class);
    }

    /**
     * FORCE_PHOTO comes from processImage returning false and sends the caller to a photo
     * fallback; FATAL_FAILURE covers a failed prepare, empty output and any exception thrown
     * during the transformation.
     */
    public enum TransformResult {
        SUCCESS, FORCE_PHOTO, FATAL_FAILURE
    }

    public static final class Result {
        private final MagicImage mResultImage;
        private final boolean mSuccess;
        private final boolean mUpdateCapturePreview;
        private final boolean mHasBlackImageIssue;

        public MagicImage getResultImage() {
            return mResultImage;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        /**
         * Reports at most once per preference store, because the flag is set after the first
         * report; it does nothing for failed results, a null helper, or images not in magic mode.
         */
        public void trackBlackImageIssue(@NonNull Context context, @Nullable TrackingHelper trackingHelper) {
            if (mSuccess && trackingHelper != null && mResultImage.isMagicMode() && !MagicPref.getBoolean(context, "BLACK_IMAGE_ISSUE_TRACKED_2", false)) {
                if (mHasBlackImageIssue) {
                    TrackingHelper.Event.BLACK_IMAGE_ISSUE.track(trackingHelper);
                } else {
                    TrackingHelper.Event.BLACK_IMAGE_ISSUE_WORKING.track(trackingHelper);
                }

                Logger.d("Tested black image issue, has issue %b", mHasBlackImageIssue);
                MagicPref.setBoolean(context, "BLACK_IMAGE_ISSUE_TRACKED_2", true);
            }
        }

        /**
         * True only for a successful result when the task was created with changeImageMode; every
         * failure result passes false.
         */
        public boolean updateCapturePreview() {
            return mUpdateCapturePreview;
        }

        private Result(@NonNull MagicImage resultImage, boolean success, boolean updateCapturePreview, boolean hasBlackImageIssue) {
            mResultImage = resultImage;
            mSuccess = success;
            mUpdateCapturePreview = updateCapturePreview;
            mHasBlackImageIssue = hasBlackImageIssue;
        }
    }

    /**
     * Mode requested by the caller; it is also the mode the file is saved under unless
     * mChangeImageMode lets the detected mode win.
     */
    private final ImageMode mSpecificMode;
    private final boolean mChangeImageMode;

    private final boolean mForceScanBusinessCard;
    private final boolean mForcePageCam;
    private final List<PageCamSmartTag> mStaticStickers;

    /**
     * Filled by execute before any transformer runs; saveFile also reads its length for logging,
     * so it must not be called before execute.
     */
    private byte[] mRawData;
    private int mExifRotation;

    /**
     * Business card forcing and static stickers apply only when RAW mode is requested with a
     * non-null intent, while forcing PageCam works for any mode.
     */
    public PageCamTask(@NonNull MagicImage image, @NonNull ImageMode specificMode, boolean changeImageMode, @Nullable MagicIntent magicIntent) {
        super(image.getId());

        mSpecificMode = specificMode;
        mChangeImageMode = changeImageMode;

        mForcePageCam = magicIntent != null && magicIntent.isForcePageCamTask();
        mForceScanBusinessCard = (specificMode == ImageMode.RAW && magicIntent != null) && magicIntent.isForceScanBusinessCard();
        mStaticStickers = (specificMode == ImageMode.RAW && magicIntent != null) ? magicIntent.getStaticStickers(): null;
    }

    /**
     * Copies the business card output into the DOCUMENT cache entry and DOCUMENT file; exceptions
     * are only logged, so a failed copy does not change a SUCCESS outcome.
     */
    private void copyBusinessCardDataToDocumentFolder() {
        try {
            MagicImage image = MagicImageTask.getImage(mImageId);
            ImageWrapper wrapper = MagicBitmapCache.instance().getCache().getImageWrapper(MagicCacheKey.from(image, ImageMode.BUSINESS_CARD, 0), true, image);

            // Also save it as a document
            MagicBitmapCache.instance().getCache().putInCache(MagicCacheKey.from(image, ImageMode.DOCUMENT, 0), true, wrapper);
            wrapper.saveTo(image.getFileHelper().createFileIfNecessary(ImageMode.DOCUMENT, 0, wrapper.getImageType().getExtension()));
        } catch (Exception exc) {
            Logger.e(exc);
        }
    }

    /**
     * Lets the transformer apply what it detected to the image, and reports the mode change as a
     * capture preview update.
     */
    private Result handleSuccess(@NonNull ImageTransformer transformer) {
        MagicImage image = transformer.createUpdatedImage(mChangeImageMode);
        return new Result(image, true, mChangeImageMode, transformer.hasBlackImageIssue());
    }

    /**
     * PDF output is converted to PNG first; a failed conversion throws IllegalArgumentException,
     * which transformImage turns into FATAL_FAILURE.
     */
    private void saveFile(byte[] data, @NonNull ImageMode imageMode) throws IOException {
        if (PdfHelper.isPdf(data)) {
            data = PdfHelper.pdfToPng(data);

            if (data == null) {
                throw new IllegalArgumentException("Couldn't parse PageCam output");
            }
        }

        BitmapHelper bitmapHelper = BitmapHelper.fromCompressed(data);
        ImageWrapper compressedWrapper = bitmapHelper.getImageWrapper();

        Logger.d("Original Jpeg length %d, transformed %s size %s length %d", mRawData.length, compressedWrapper.getImageType(), compressedWrapper.getSize(), data.length);

        MagicImage magicImage = MagicImageTask.getImage(mImageId);

        // Put it into bitmap cache and save to a file
        MagicBitmapCache.instance().getCache().putInCache(MagicCacheKey.from(magicImage, imageMode, 0), true, compressedWrapper);
        File file = magicImage.getFileHelper().createFileIfNecessary(imageMode, 0, compressedWrapper.getImageType().getExtension());
        compressedWrapper.saveTo(file);

        Logger.d("File saved %s", file);

        // write Exif data
        MagicImageFileHelper.writeExifData(magicImage, file, compressedWrapper.getImageType(), imageMode);
    }

    /**
     * Runs one transformer through its full call order and maps the outcome to a TransformResult;
     * the finally block releases the transformer on every return path, including the early ones.
     */
    private TransformResult transformImage(@NonNull ImageTransformer transformer) {
        try {
            if (!transformer.prepare()) {
                return TransformResult.FATAL_FAILURE;
            }

            if (!transformer.processImage(mRawData, mExifRotation, mChangeImageMode)) {
                return TransformResult.FORCE_PHOTO;
            }

            // E.g. RAW requested with changeImageMode false saves to the RAW folder even when
            // PageCam detected a document; with changeImageMode true, the detected mode picks the
            // folder.
            ImageMode imageMode = mChangeImageMode ? transformer.getImageMode() : mSpecificMode;

            // An existing file for the target mode counts as SUCCESS without writing, so data
            // already produced by the transformer is discarded.
            File existingFile = MagicImageTask.getImage(mImageId).getFileHelper().getFileIfExists(imageMode, 0);
            if (existingFile != null) {
                Logger.d("File exists already", existingFile);
                return TransformResult.SUCCESS;
            }

            byte[] dataToWrite = transformer.createTransformedData(imageMode);
            Logger.d("Data transformed = %b", dataToWrite != null && dataToWrite.length != 0);

            if (dataToWrite == null || dataToWrite.length == 0) {
                return TransformResult.FATAL_FAILURE;
            }

            saveFile(dataToWrite, imageMode);

            // Only a RAW request whose result lands in BUSINESS_CARD mode is also copied into the
            // DOCUMENT folder.
            if (mSpecificMode == ImageMode.RAW && imageMode == ImageMode.BUSINESS_CARD) {
                // copy the business card result to the document folder and cache
                copyBusinessCardDataToDocumentFolder();
            }

            return TransformResult.SUCCESS;
        } catch (NullPointerException exc) {
            // logged as a warning only
            Logger.w(exc);
        } catch (Exception exc) {
            Logger.e(exc);
        } finally {
            transformer.release();
        }

        return TransformResult.FATAL_FAILURE;
    }

    /**
     * Recurses at most once: FORCE_PHOTO only arises for a RAW request, and the retry passes PHOTO
     * mode, for which processImage never returns false.
     */
    private Result transformPageCam(@NonNull ImageMode imageMode) {
        PageCamTransformer transformer = new PageCamTransformer(mImageId, imageMode, mForceScanBusinessCard, mStaticStickers);

        switch (transformImage(transformer)) {
            case SUCCESS:
                return handleSuccess(transformer);

            case FORCE_PHOTO:
                if (mForcePageCam) {
                    return transformPageCam(ImageMode.PHOTO);
                }

                return transformPhoto();

            case FATAL_FAILURE:
            default:
                break;
        }

        // Failure result returns the current image unchanged, with success and preview update both
        // false.
        return new Result(MagicImageTask.getImage(mImageId), false, false, false);
    }

    /**
     * Any outcome other than SUCCESS, FORCE_PHOTO included, yields a failure result here, since
     * there is no further fallback.
     */
    private Result transformPhoto() {
        PhotoTransformer transformer = new PhotoTransformer(mImageId);

        switch (transformImage(transformer)) {
            case SUCCESS:
                return handleSuccess(transformer);

            default:
                break;
        }

        return new Result(MagicImageTask.getImage(mImageId), false, false, false);
    }

    @Override
    public Result execute() {
        MagicImage magicImage = MagicImageTask.getImage(mImageId);
        // Raw bytes and rotation are stored in fields because transformImage hands them to
        // whichever transformer is chosen below; a missing raw image stops the task before any
        // transformer runs.
        mRawData = magicImage.getRawImage();
        if (mRawData == null) {
            Logger.w("rawData is null");
            return new Result(MagicImageTask.getImage(mImageId), false, false, false);
        }

        mExifRotation = ExifData.getOrientation(mRawData);

        // A forced PageCam request with PHOTO mode skips this branch and goes through PageCam in
        // PHOTO mode.
        if (mSpecificMode == ImageMode.PHOTO && !mForcePageCam) {
            // The passed in mode is a photo, use jpeg compression
            return transformPhoto();
        }

        return transformPageCam(mSpecificMode);
    }

    /**
     * processImage does the native work and stores its output and detection data in fields; the
     * later calls in the transformImage order only read those fields.
     */
    public static class PageCamTransformer implements ImageTransformer {

        private final long mImageId;
        private final ImageMode mSpecificMode;
        private final boolean mForceScanBusinessCard;
        private final List<PageCamSmartTag> mStaticStickers;

        /**
         * Output bytes captured inside the PageCam callback; they stay null if the native call
         * fails before getImage.
         */
        private byte[] mImageData;
        private ImageMode mConvertedType;
        private boolean mHasBlackImageIssue;
        private PageCamSmartTagHolder mStickerMetaData;
        private PageCamPostIt mBctPostIt;

        private final TimeTracker mTimeTracker;

        public PageCamTransformer(long imageId, @NonNull ImageMode specificMode, boolean forceScanBusinessCard, List<PageCamSmartTag> staticStickers) {
            mImageId = imageId;
            mSpecificMode = specificMode;
            mForceScanBusinessCard = forceScanBusinessCard;
            mStaticStickers = staticStickers;

            mTimeTracker = PerformanceTracker.get(3);
        }

        /**
         * Ignores the mode argument: the output format was already fixed inside processImage.
         */
        @Override
        public byte[] createTransformedData(ImageMode mode) {
            return mImageData;
        }

        @Override
        public MagicImage createUpdatedImage(boolean changeImageMode) {
            // Writes the detected mode, stickers and Post-it data onto an editor for the stored
            // image; the image mode changes only when changeImageMode is true.
            MagicImage.Editor editor = MagicImageTask.getImage(mImageId).edit();

            // Set properties from PageCam result. Use converted type for detected mode
            if (mConvertedType != null) {
                editor.setDetectedMode(mConvertedType);

                if (changeImageMode) {
                    editor.setImageMode(mConvertedType);
                }
            }

            if (mStickerMetaData != null) {
                List<MagicTag> magicTags = MagicTag.fromStickerMetaData(mStickerMetaData);

                if (magicTags != null && magicTags.size() > 0) {
                    editor.addTags(magicTags.toArray(new MagicTag[magicTags.size()]));
                }
            }

            if (mBctPostIt != null) {
                editor.setPostItData(mBctPostIt);
            }

            return editor.apply();
        }

        @Override
        public ImageMode getImageMode() {
            return mConvertedType;
        }

        @Override
        public boolean hasBlackImageIssue() {
            return mHasBlackImageIssue;
        }

        @Override
        public boolean prepare() {
            // No setup is needed, so this always reports success.
            Logger.d("Start PageCamTransformer, mode %s, GPU size %s", mSpecificMode, CameraUtil.getGpuSize());
            return true;
        }

        @Override
        public boolean processImage(final byte[] rawData, final int exifRotation, final boolean changeImageMode) {
            // acquire runs the callback with a PageCamInstructor; toMaybe plus onErrorComplete
            // turns any error into an empty result, so blockingGet returns null instead of
            // throwing.
            PageCamXmlResult pageCamXmlResult = PageCam.INSTANCE.acquire(mSpecificMode.getPageCamMode(), true, new Function1<PageCamInstructor, PageCamXmlResult>() {
                @Override
                public PageCamXmlResult invoke(PageCamInstructor pageCamInstructor) {
                    int timeKey = mTimeTracker.startTrackRandomId();

                    try {
                        pageCamInstructor.processImageCompressed(rawData, PageCamTransformation.fromValue(exifRotation));
                        PageCamXmlResult result = pageCamInstructor.getPageCamResult();

                        // The output format follows the detected document type when the mode may
                        // change, otherwise the requested mode; a forced business card is not
                        // applied at this point.
                        ImageMode imageMode = changeImageMode ? ImageMode.fromDocType(result.getDocType()) : mSpecificMode;
                        mImageData = pageCamInstructor.getImage(imageMode.getOutputFormat());

                        return result;
                    } finally {
                        // The timer stops even when the native call throws, so every start is
                        // matched by a stop.
                        mTimeTracker.stopTrack(timeKey);
                        Logger.d("Time for native call to process data = %dms", mTimeTracker.getLastTimeMs());
                    }
                }
            }).toMaybe().onErrorComplete(new Predicate<Throwable>() {
                @Override
                public boolean test(Throwable t) throws Exception {
                    // return true marks the exception as being handled (by not handling it)
                    Logger.w(t);
                    return true;
                }
            }).blockingGet();

            // The IllegalStateException is caught in transformImage and reported as FATAL_FAILURE.
            if (pageCamXmlResult == null) {
                // PageCam failed, the error was completed above
                throw new IllegalStateException();
            }

            PageCamDocType docType = pageCamXmlResult.getDocType();
            PageCamProcessingType processingType = pageCamXmlResult.getProcessingType();
            mConvertedType = ImageMode.fromDocType(docType);
            // Forced business card scanning overrides whatever type PageCam detected.
            mConvertedType = mForceScanBusinessCard ? ImageMode.BUSINESS_CARD : mConvertedType;

            PageCamProcessingUnit processingUnit = pageCamXmlResult.getProcessingUnit();
            mHasBlackImageIssue = false;
            mStickerMetaData = PageCamSmartTagHolder.create(pageCamXmlResult.getStickers());
            mBctPostIt = pageCamXmlResult.getPostIt();

            Logger.d("Detected type %s, converted final type %s, processingMode %s, unit %s", docType, mConvertedType, processingType, processingUnit);
            Logger.d("XML %s", pageCamXmlResult.getXml());
            List<PageCamSmartTag> tags = mStickerMetaData.getAlltags();
            Logger.d("Found stickers %s", Arrays.toString(tags.toArray(new PageCamSmartTag[tags.size()])));
            Logger.d("Found Post-it %s", mBctPostIt);

            // adding static stickers
            if (mStaticStickers != null && !mStaticStickers.isEmpty()) {
                Logger.d("Adding static stickers %s", Arrays.toString(mStaticStickers.toArray(new PageCamSmartTag[mStaticStickers.size()])));

                List<PageCamSmartTag> allStickers = new ArrayList<>(mStaticStickers);
                allStickers.addAll(pageCamXmlResult.getStickers());

                mStickerMetaData = PageCamSmartTagHolder.create(allStickers);
            }

            // Special case, when user enters raw mode but as photo, the detected mode is photo. We should not save it to the raw folder
            return !(mSpecificMode == ImageMode.RAW && mConvertedType == ImageMode.PHOTO);
        }

        @Override
        public void release() {
        }
    }

    /**
     * Re-encodes the cached RAW bitmap as JPEG at quality 60 in memory; the timer runs from
     * prepare until createTransformedData or release.
     */
    public static class PhotoTransformer implements ImageTransformer {

        private final long mImageId;
        private ByteArrayOutputStream mOutputStream;

        private final TimeTracker mTimeTracker;
        private int mTimeTrackerId;

        public PhotoTransformer(long imageId) {
            mImageId = imageId;
            mTimeTracker = PerformanceTracker.get(6);
        }

        /**
         * A PHOTO file already existing means nothing needs to be compressed.
         */
        private boolean skipWork() {
            // the photo file exists already
            return MagicImageTask.getImage(mImageId).getFileHelper().getFileIfExists(ImageMode.PHOTO, 0) != null;
        }

        /**
         * Returns the JPEG bytes written by processImage and stops the timer started in prepare.
         */
        @Override
        public byte[] createTransformedData(ImageMode mode) {
            byte[] data = mOutputStream.toByteArray();
            mTimeTracker.stopTrack(mTimeTrackerId);

            Logger.d("Time for compressing photo = %dms", mTimeTracker.getLastTimeMs());
            return data;
        }

        @Override
        public MagicImage createUpdatedImage(boolean changeImageMode) {
            // Always switches the image to PHOTO mode, whatever changeImageMode says.
            return MagicImageTask.getImage(mImageId).edit().setImageMode(ImageMode.PHOTO).apply();
        }

        @Override
        public ImageMode getImageMode() {
            return ImageMode.PHOTO;
        }

        @Override
        public boolean hasBlackImageIssue() {
            return false;
        }

        @Override
        public boolean prepare() {
            Logger.d("Start PhotoTransformer, GPU size %s", CameraUtil.getGpuSize());

            // The ID is kept so that createTransformedData and release can stop this same
            // measurement.
            mTimeTrackerId = mTimeTracker.startTrackRandomId();
            return true;
        }

        @Override
        public boolean processImage(final byte[] rawData, int exifRotation, final boolean changeImageMode) {
            if (skipWork()) {
                return true;
            }

            MagicImage magicImage = MagicImageTask.getImage(mImageId);

            // The RAW bitmap is read through the cache with Integer.MAX_VALUE passed for both size
            // arguments.
            Bitmap rawBitmap = MagicBitmapCache.instance().getCache().getBitmap(MagicCacheKey.from(magicImage, ImageMode.RAW, 0),
                    true, magicImage, Integer.MAX_VALUE, Integer.MAX_VALUE);

            mOutputStream = new ByteArrayOutputStream();
            // The EXIF rotation argument is not applied; the bitmap is compressed exactly as the
            // cache returns it.
            rawBitmap.compress(Bitmap.CompressFormat.JPEG, 60, mOutputStream);
            return true;
        }

        @Override
        public void release() {
            IoUtil.close(mOutputStream);
            mTimeTracker.stopTrack(mTimeTrackerId);
        }
    }

    /**
     * Callers use this order: prepare, then processImage, then getImageMode and
     * createTransformedData, and always release at the end; createUpdatedImage and
     * hasBlackImageIssue are read after success.
     */
    public interface ImageTransformer {

        byte[] createTransformedData(ImageMode mode);

        MagicImage createUpdatedImage(boolean changeImageMode);

        ImageMode getImageMode();

        boolean hasBlackImageIssue();

        boolean prepare();

        boolean processImage(byte[] rawData, int exifRotation, boolean changeImageMode);

        void release();
    }
}
