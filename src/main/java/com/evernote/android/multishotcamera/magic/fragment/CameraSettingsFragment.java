/*
 * Keeps camera settings in line with state and stored preferences: on open it saves the camera
 * type and picks a JPEG size, on preview start it restores the saved flash mode, and flash changes
 * are saved per camera type. Preview states set the focus mode, and MAGIC, MANUAL and SELFIE
 * record whether magic mode was last in use. An image change listener times magic-mode processing
 * and stores up to four durations in preferences. When the fourth reading's average is above 12
 * seconds, the current JPEG size is marked slow, which later size choices avoid, and timing stops.
 * Focus changes and the timing bookkeeping run on one shared single-thread executor.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.SizeFinder;
import com.evernote.android.camera.util.SingleSizeFinder;
import com.evernote.android.camera.util.SizeFilter;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraSettingsFragment extends BaseMagicFragment {

    public static final String TAG = "CameraSettingsFragment";
    /**
     * Bundle key that carries the stop flag across re-creation.
     */
    private static final String EXTRA_STOP_PROCESSING_TIME_TRACKING = "EXTRA_STOP_PROCESSING_TIME_TRACKING";

    /**
     * Once true, no more durations are recorded for this fragment; onSaveInstanceState and
     * onCreate carry it over.
     */
    private boolean mStopProcessingTimeTracking;
    /**
     * Shared by all instances and created lazily in getExecutorService.
     */
    private static ExecutorService executorService;

    /**
     * Measures one magic image from entering PROCESSING to its next mode change.
     */
    private final TimeTracker mPageCamTimeTracker = new TimeTracker();
    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer
            .ImageChangeAdapter() {

        // Id of the image being timed, 0 when none, so only one image is timed at a time and
        // overlapping captures are skipped.
        private long mId;

        @Override
        public void onImageUpdated(final MagicImage image, int index, int size, @NonNull Set<MagicImage.Field<?>>
                changedFields) {
            // Only mode changes start or stop a measurement.
            if (!changedFields.contains(MagicImage.IMAGE_MODE)) {
                return;
            }

            if (image.getImageMode() == ImageMode.PROCESSING && mId == 0 && image.isMagicMode()
                    && !mStopProcessingTimeTracking) {
                mId = image.getId();
                mPageCamTimeTracker.startTrack();
            } else if (image.getId() == mId) {
                mId = 0;
                mPageCamTimeTracker.stopTrack();

                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveProcessingTime(image);
                    }
                });
            }
        }
    };

    /**
     * Runs on the executor. Nothing changes before the preview starts or when settings are null;
     * with no suitable focus mode the edit is applied unchanged.
     */
    private void changeCameraSettings(State state) {
        CameraSettings cameraSettings = mCameraHolder.getCameraSettings();

        if (isPreviewStarted() && cameraSettings != null) {
            CameraSettings.Editor edit = cameraSettings.edit();

            CameraSettings.FocusMode focusMode = getFocusMode(cameraSettings, state);
            if (focusMode != null) {
                edit.setFocusMode(focusMode);
            }

            edit.apply();
        }
    }

    /**
     * Example: with an empty slow set the list is returned as is. Otherwise only 2.5 to 8.1
     * megapixel sizes that are not marked slow are kept, and if none remain the full list is
     * returned, so there is always something to choose from.
     */
    private List<SizeSupport> filterSlowJpegResolutions(List<SizeSupport> sizes) {
        Set<SizeSupport> blackListed = getSlowJpegSizes();

        if (blackListed.isEmpty()) {
            return sizes;
        }
        // keep only sizes with an area between 2.5 and 8.1 megapixels
        final SizeFilter.AreaFilter areaFilter = new SizeFilter.AreaFilter(2500000, 8100000);

        List<SizeSupport> filteredSizes = areaFilter.filter(sizes);
        filteredSizes.removeAll(blackListed);

        return filteredSizes.isEmpty() ? sizes : filteredSizes;
    }

    /**
     * One thread, so submitted work runs in order.
     */
    private static ExecutorService getExecutorService() {
        if (executorService == null) {
            synchronized (CameraSettingsFragment.class) {
                if (executorService == null) {
                    executorService = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executorService;
    }

    /**
     * MAGIC, SELFIE and MANUAL prefer continuous-picture focus, then auto, and fall through to
     * null when neither is supported. Every other state also gets null, which leaves focus
     * unchanged.
     */
    private CameraSettings.FocusMode getFocusMode(CameraSettings cameraSettings, State state) {
        switch (state) {
            case MAGIC:
            case SELFIE:
            case MANUAL:
                CameraSettings.FocusMode focusMode = CameraSettings.FocusMode.CONTINUOUS_PICTURE;
                if (cameraSettings.isFocusModeSupported(focusMode)) {
                    return focusMode;
                }

                CameraSettings.FocusMode auto = CameraSettings.FocusMode.AUTO;
                if (cameraSettings.isFocusModeSupported(auto)) {
                    return auto;
                }
            default:
        }
        return null;
    }

    /**
     * The saved enum name is parsed back with valueOf; a missing or empty value means BACK.
     */
    public static CameraHolder.CameraType getLastCameraType(Context context) {
        String type = MagicPref.getString(context, "LAST_CAMERA_TYPE", null);
        if (!TextUtils.isEmpty(type)) {
            return CameraHolder.CameraType.valueOf(type);
        }
        return CameraHolder.CameraType.BACK;
    }

    /**
     * The key is built per camera type; null means nothing saved, and the flash mode is left
     * alone.
     */
    private static CameraSettings.FlashMode getLastFlashMode(Context context) {
        String modeString = MagicPref.getString(context, MagicPref.createKeyForCameraType("LAST_FLASH_MODE"), null);
        if (!TextUtils.isEmpty(modeString)) {
            return CameraSettings.FlashMode.valueOf(modeString);
        }
        return null;
    }

    /**
     * Never below 4096; the GPU limit raises it when larger.
     */
    private int getMaxImageSize() {
        return Math.max(CameraUtil.getGpuSize().getMin(), 4096);
    }

    /**
     * Four slots, where 0 marks an empty one. Parsed values fill slots from the front in set
     * iteration order, and unparsable entries are logged without taking a slot.
     */
    private long[] getProcessingDurations() {
        long[] durations = new long[4];

        Set<String> strings = MagicPref.getStringSet(mActivity, "PROCESSING_DURATION", null);
        if (strings == null || strings.isEmpty()) {
            return durations;
        }

        int index = 0;
        for (String value : strings) {
            try {
                durations[index] = Long.parseLong(value);
                index++;
            } catch (NumberFormatException e) {
                Logger.e(e);
            }
        }

        return durations;
    }

    /**
     * Unparsable entries are logged and skipped.
     */
    private Set<SizeSupport> getSlowJpegSizes() {
        Set<SizeSupport> result = new HashSet<>();

        Set<String> strings = MagicPref.getStringSet(mActivity, "SLOW_JPEG_SIZES", null);
        if (strings == null || strings.isEmpty()) {
            return result;
        }

        for (String value : strings) {
            try {
                SizeSupport sizeSupport = SizeSupport.parseSize(value);
                result.add(sizeSupport);
            } catch (NumberFormatException e) {
                Logger.e(e);
            }
        }

        return result;
    }

    /**
     * The argument is an average in seconds. Up to 12 is accepted; anything above adds the cached
     * JPEG size to the slow set, so filterSlowJpegResolutions steers later camera opens away from
     * it.
     */
    private boolean isAcceptableProcessingTime(long processingTime) {
        if (processingTime <= 12) {
            return true;
        }

        SizeSupport jpegSize = mCameraHolder.getJpegSizeCached();
        Set<SizeSupport> sizeSupports = getSlowJpegSizes();
        sizeSupports.add(jpegSize);
        setSlowJpegSizes(sizeSupports);

        return false;
    }

    /**
     * A time of 0 means nothing was measured. The tracker is reset either way, so a reading is
     * used once.
     */
    private void saveProcessingTime(MagicImage image) {
        if (mStopProcessingTimeTracking) {
            return;
        }

        long timeMs = mPageCamTimeTracker.getLastTimeMs();
        mPageCamTimeTracker.reset();

        if (timeMs == 0) {
            return;
        }

        // Only images with a detected mode other than PHOTO count.
        if (image.getDetectedMode() != null && image.getDetectedMode() != ImageMode.PHOTO) {
            Logger.d("MagicMode processing duration %d", timeMs);

            long[] durations = getProcessingDurations();
            int index = -1;

            long afterAvg = 0;
            // Stores the time in the first empty slot and sums the filled slots before it.
            for (int i = 0; i < durations.length; i++) {
                if (durations[i] == 0) {
                    index = i;
                    durations[i] = timeMs;
                    break;
                }

                afterAvg += durations[i];
            }

            // all slots are already filled, ignore this time
            if (index == -1) {
                return;
            }

            // average in seconds, rounded
            afterAvg += timeMs;
            afterAvg /= durations.length;
            afterAvg = (afterAvg + 500) / 1000;

            // Only the reading that fills the last slot is judged; earlier ones are just stored.
            if (index == durations.length - 1) {
                if (isAcceptableProcessingTime(afterAvg)) {
                    setProcessingDurations(durations);
                } else {
                    // stop tracking processing times
                    MagicPref.remove(mActivity, "PROCESSING_DURATION");
                    mStopProcessingTimeTracking = true;
                }
            } else {
                setProcessingDurations(durations);
            }
        }
    }

    /**
     * Only positive values are kept, and equal values merge into one entry because they are stored
     * as a set.
     */
    private void setProcessingDurations(long[] durations) {
        Set<String> strings = new HashSet<>();

        for (long duration : durations) {
            if (duration > 0) {
                strings.add(String.valueOf(duration));
            }
        }

        MagicPref.setStringSet(mActivity, "PROCESSING_DURATION", strings);
    }

    /**
     * Each size is stored in its string form for getSlowJpegSizes to parse.
     */
    private void setSlowJpegSizes(Set<SizeSupport> sizes) {
        Set<String> strings = new HashSet<>();

        for (SizeSupport sizeSupport : sizes) {
            strings.add(sizeSupport.toString());
        }

        MagicPref.setStringSet(mActivity, "SLOW_JPEG_SIZES", strings);
    }

    @Override
    public void onCameraOpened() {
        // Read back by getLastCameraType.
        MagicPref.setString(mActivity, "LAST_CAMERA_TYPE", mCameraHolder.getCameraType().toString());

        CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
        if (cameraSettings == null) {
            Logger.w("Settings are null, camera might be in a bad state");
            return;
        }

        List<SizeSupport> sizes = cameraSettings.getSupportedJpegSizes();
        // First pick: the largest fit under getMaxImageSize, chosen from all sizes before slow
        // ones are dropped.
        SizeFinder sizeLimitedFinder = new SizeFinder.HighSizeFinder(getMaxImageSize());
        SizeSupport preferred = sizeLimitedFinder.find(sizes, mTextureView.getWidth(), mTextureView.getHeight());

        // drop resolutions known to be slow to process
        sizes = filterSlowJpegResolutions(sizes);

        // we want to avoid high-res photos if possible
        SizeFinder areaFinder = new SizeFinder.AreaSizeFinder(8100000);
        // Second pick, from the filtered list, capped at 8.1 megapixels.
        SizeSupport better = areaFinder.find(sizes, mTextureView.getWidth(), mTextureView.getHeight());

        // use this instead
        if (better != null || preferred == null) {
            if (better == null || preferred == null || better.getWidth() <= preferred.getWidth()
                    && better.getHeight() <= preferred.getHeight()) {
                preferred = better;
            }
        }

        Logger.d("pictureSize: %s", preferred);
        if (preferred != null) {
            // The chosen size is fixed for captures; when both picks are null the camera keeps its
            // own size.
            mCameraHolder.setJpegSizeFinder(new SingleSizeFinder(preferred), true);
        }
    }

    @Override
    public void onCameraSettingsChange(@NonNull CameraSettings.Change change) {
        // Saved per camera type so onPreviewStarted can restore it.
        if (change.hasKey(CameraSettings.FLASH_MODE_KEY)) {
            CameraSettings.FlashMode flashMode = change.getNewValues().getFlashMode();
            if (flashMode != null) {
                MagicPref.setString(mActivity, MagicPref.createKeyForCameraType("LAST_FLASH_MODE"), flashMode
                        .toString());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStopProcessingTimeTracking = savedInstanceState != null && savedInstanceState.getBoolean
                (EXTRA_STOP_PROCESSING_TIME_TRACKING, false);

        // Registered here and removed in onDestroy.
        mImageContainer.addImageChangeListener(mImageChangeListener);
    }

    @Override
    public void onDestroy() {
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        super.onDestroy();
    }

    @Override
    public void onPreviewStarted() {
        CameraSettings.FlashMode savedFlashMode = getLastFlashMode(mActivity);
        if (savedFlashMode != null) {
            mCameraHolder.getCameraSettings().edit()
                    .setFlashMode(savedFlashMode)
                    .apply();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        out.putBoolean(EXTRA_STOP_PROCESSING_TIME_TRACKING, mStopProcessingTimeTracking);
    }

    @Override
    public void onStateChangeExtension(final State state, State previousState) {
        // Focus changes run on the shared executor, off the caller's thread.
        if (state.isPreviewState()) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    changeCameraSettings(state);
                }
            });
        }

        // States other than these three leave the stored value as it is.
        if (state == State.MAGIC) {
            MagicPref.setBoolean(mActivity, "WAS_MAGIC_MODE", true);
        } else if (state == State.MANUAL || state == State.SELFIE) {
            MagicPref.setBoolean(mActivity, "WAS_MAGIC_MODE", false);
        }
    }
}
