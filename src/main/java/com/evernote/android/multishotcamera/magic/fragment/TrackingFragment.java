/*
 * Records analytics events for the camera screen: mode switches, captures, camera switches,
 * one-time device capability reports, the mode of newly processed images, and throughput when the
 * screen exits. Lifecycle and state callbacks feed private track methods, and each of these hands
 * a Runnable to one single-thread executor that lives from onCreate to onDestroy; outside that
 * span the work runs inline on the caller. Two TimeTrackers measure time spent in the MAGIC and
 * MANUAL states, are carried across recreation through the saved-instance Bundle, and feed the
 * per-minute rates computed in onExit. An image-container listener waits for a newly added image
 * to get its final mode and then reports it.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.multishotcamera.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingFragment extends BaseMagicFragment {

    public static final String TAG = "TrackingFragment";

    private static final String TIME_MAGIC_MODE = "TIME_MAGIC_MODE";
    private static final String TIME_PHOTO_MODE = "TIME_PHOTO_MODE";

    /**
     * Guards mExecutorService, so execute and onDestroy never see a half-finished swap between a
     * live executor and null.
     */
    private final Object mExecutorLock = new Object();
    private ExecutorService mExecutorService;

    /**
     * Each tracker accumulates time spent in one state; average times count gives the total used
     * for the per-minute rates.
     */
    private TimeTracker mTimeMagicMode;
    private TimeTracker mTimePhotoMode;

    private MagicIntent mMagicIntent;

    /**
     * Camera type seen at the previous preview start; null until the first preview, so the first
     * preview never counts as a camera switch.
     */
    private CameraHolder.CameraType mLastCameraType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (mExecutorLock) {
            // A single worker thread sends the events in the order they were queued.
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mImageContainer.addImageChangeListener(mImageChangeListener);
        mMagicIntent = mActivity.getMagicIntent();
        // Fresh trackers on first creation; otherwise the instances written in onSaveInstanceState
        // are restored, so timing continues across recreation.
        if (savedInstanceState == null) {
            mTimeMagicMode = new TimeTracker();
            mTimePhotoMode = new TimeTracker();
        } else {
            mTimeMagicMode = savedInstanceState.getParcelable(TIME_MAGIC_MODE);
            mTimePhotoMode = savedInstanceState.getParcelable(TIME_PHOTO_MODE);
        }
    }

    @Override
    public void onDestroy() {
        ExecutorService executorService;
        // The field is cleared and the executor shut down under the lock, so a concurrent execute
        // either submits before shutdown or sees null and runs inline; it never submits to a
        // shut-down executor.
        synchronized (mExecutorLock) {
            executorService = mExecutorService;
            mExecutorService = null;
            executorService.shutdown();
        }

        mImageContainer.removeImageChangeListener(mImageChangeListener);
        super.onDestroy();
    }

    @Override
    public void onExit(@NonNull MagicResultIntent magicResultIntent) {
        // The processing-time and throughput report is queued on the executor like every other
        // event.
        trackProcessingTime(magicResultIntent);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TIME_MAGIC_MODE, mTimeMagicMode);
        outState.putParcelable(TIME_PHOTO_MODE, mTimePhotoMode);
    }

    @Override
    public void onPreviewStarted() {
        // Each preview start checks for a camera switch and tries the two one-time device reports,
        // which return early once their flags are stored.
        trackCameraTypeChanged();
        trackCameraParameters();
        trackAutoCaptureCapable();
    }

    @Override
    public void onStateChangeExtension(final State newState, final State oldState) {
        // Only a direct switch between MAGIC and MANUAL counts as a mode change; MAGIC →
        // CAPTURING_MAGIC → MAGIC reports nothing.
        if (newState == State.MAGIC && oldState == State.MANUAL || newState == State.MANUAL && oldState == State.MAGIC) {
            trackModeChanged(newState);
        }

        // oldState is passed so a user capture can be attributed to the mode it was taken from.
        if (newState == State.CAPTURING_USER) {
            trackNewImage(false, oldState);
        } else if (newState == State.CAPTURING_MAGIC) {
            trackNewImage(true, oldState);
        }

        // Every transition starts the tracker of the state being entered and stops the other, so
        // entering MAGIC starts magic time and stops photo time.
        if (newState == State.MAGIC) {
            mTimeMagicMode.startTrack();
        } else {
            mTimeMagicMode.stopTrack();
        }
        if (newState == State.MANUAL) {
            mTimePhotoMode.startTrack();
        } else {
            mTimePhotoMode.stopTrack();
        }
    }


    private void execute(final Runnable runnable) {
        // Runs on the background executor while it exists, otherwise inline
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                mExecutorService.execute(runnable);
                return;
            }
        }

        runnable.run();
    }

    /**
     * Any state other than MANUAL or MAGIC reports nothing; onStateChangeExtension only calls this
     * for those two.
     */
    private void trackModeChanged(final State newState) {
        execute(new Runnable() {
            @Override
            public void run() {
                switch (newState) {
                    case MANUAL:
                        TrackingHelper.Event.SWITCH_TO_MANUAL_MODE.track(getTrackingHelper());
                        break;
                    case MAGIC:
                        TrackingHelper.Event.SWITCH_TO_MAGIC_MODE.track(getTrackingHelper());
                        break;
                }
            }
        });
    }

    private void trackNewImage(final boolean auto, final State oldState) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Automatic captures form one event; user captures are split by the state they
                // started from, and any other state is only logged as a warning.
                if (auto) {
                    TrackingHelper.Event.PICTURE_TAKEN_AUTO_CAPTURE.track(getTrackingHelper());
                } else {
                    switch (oldState) {
                        case MANUAL:
                            TrackingHelper.Event.PICTURE_TAKEN_MANUAL_MODE.track(getTrackingHelper());
                            break;
                        case MAGIC:
                            TrackingHelper.Event.PICTURE_TAKEN_MAGIC_MODE_MANUAL.track(getTrackingHelper());
                            break;
                        case SELFIE:
                            TrackingHelper.Event.PICTURE_TAKEN_FRONT_CAMERA.track(getTrackingHelper());
                            break;
                        default:
                            Logger.w("Tracking new image in an unrecognized state");
                            break;
                    }
                }
            }
        });
    }

    private void trackCameraTypeChanged() {
        execute(new Runnable() {
            @Override
            public void run() {
                // The camera type is read on the worker thread when the task runs, not when
                // preview starts.
                final CameraHolder.CameraType cameraType = mCameraHolder.getCameraType();
                if (cameraType == null) {
                    return;
                }

                // The first type seen becomes the baseline without an event, and an unchanged type
                // reports nothing; e.g. BACK at the first preview, then FRONT later, gives one
                // SWITCH_TO_FRONT_CAM.
                if (mLastCameraType == null || mLastCameraType == cameraType) {
                    mLastCameraType = cameraType;
                    return;
                }

                mLastCameraType = cameraType;
                switch (cameraType) {
                    case BACK:
                        TrackingHelper.Event.SWITCH_TO_BACK_CAM.track(getTrackingHelper());
                        break;
                    case FRONT:
                        TrackingHelper.Event.SWITCH_TO_FRONT_CAM.track(getTrackingHelper());
                        break;
                }
            }
        });
    }

    private void trackCameraParameters() {
        // Device parameters are reported at most once per stored flag; while the flag is unset,
        // each preview start queues another attempt.
        if (MagicPref.getBoolean(mActivity, "CAMERA_PARAMETERS_TRACKED", false)) {
            return;
        }

        execute(new Runnable() {
            @Override
            public void run() {
                final CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
                final CameraHolder.CameraType cameraType = mCameraHolder.getCameraType();
                final TrackingHelper trackingHelper = getTrackingHelper();
                // Only the back camera with settings available is reported; since the flag is set
                // only after this check, a front-camera or not-ready preview leaves the report for
                // a later preview.
                if (cameraSettings == null || cameraType != CameraHolder.CameraType.BACK) {
                    return;
                }

                MagicPref.setBoolean(mActivity, "CAMERA_PARAMETERS_TRACKED", true);

                final String cameraTypeFormatted = cameraType.name().toLowerCase(Locale.US);

                // 1 hardware level
                {
                    // Value names the API path and camera, e.g. "hardware_level_api_2_back"; the
                    // hardware level name is sent as the key.
                    final String value = (mCameraHolder.isCamera2LegacyDevice() ? "hardware_level_api_1_legacy" : "hardware_level_api_2")
                            + "_" + cameraTypeFormatted;
                    final String key = cameraSettings.getHardwareLevel().name().toLowerCase(Locale.US);
                    trackingHelper.trackEvent("magic_mode", value, key, 0L);
                }

                // 2 picture formats
                {
                    final String prefix = "picture_format_" + cameraTypeFormatted;
                    final int[] formats = cameraSettings.getSupportedPictureFormats();
                    // One event per supported format, all sharing the same prefix.
                    for (int format : formats) {
                        trackImageFormat(prefix, format, trackingHelper);
                    }
                }

                // 3 preview formats
                {
                    final String prefix = "preview_format_" + cameraTypeFormatted;
                    final int[] formats = cameraSettings.getSupportedPreviewFormats();
                    for (int format : formats) {
                        trackImageFormat(prefix, format, trackingHelper);
                    }
                }

                // 4 focus modes
                {
                    final String value = "camera_focus_" + cameraTypeFormatted;
                    final List<CameraSettings.FocusMode> focusModes = cameraSettings.getSupportedFocusModes();
                    // An empty list still sends one event with key "none", so devices without
                    // focus modes are visible in the data.
                    if (focusModes.isEmpty()) {
                        trackingHelper.trackEvent("magic_mode", value, "none", 0L);
                    } else {
                        for (CameraSettings.FocusMode focusMode : focusModes) {
                            final String key = focusMode.name().toLowerCase(Locale.US);
                            trackingHelper.trackEvent("magic_mode", value, key, 0L);
                        }
                    }
                }
            }
        });
    }

    private void trackAutoCaptureCapable() {
        if (MagicPref.getBoolean(mActivity, "AUTO_CAPTURE_CAPABLE_TRACKED", false)) {
            return;
        }

        // Unlike the parameter report, this flag is set before queuing because the outcome does
        // not depend on camera state.
        MagicPref.setBoolean(mActivity, "AUTO_CAPTURE_CAPABLE_TRACKED", true);
        execute(new Runnable() {
            @Override
            public void run() {
                if (AutoCaptureCapable.isCapable()) {
                    TrackingHelper.Event.AUTO_CAPTURE_CAPABLE.track(getTrackingHelper());
                } else {
                    final AutoCaptureCapable.Reason reason = AutoCaptureCapable.getReason();
                    // With no reason available nothing is sent.
                    if (reason != null) {
                        switch (reason) {
                            case SDK_VERSION:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_SDK_VERSION.track(getTrackingHelper());
                                break;
                            case HEAP_SIZE:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_HEAP.track(getTrackingHelper());
                                break;
                            case CPU_FREQUENCY:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_CPU_FREQUENCY.track(getTrackingHelper());
                                break;
                        }
                    }
                }
            }
        });
    }

    private void trackImageFormat(final String key, final int format, final TrackingHelper trackingHelper) {
        // Falls back to "Unidentified" when the utility returns an empty or null name;
        // TextUtils.isEmpty covers both.
        String formatString = CameraUtil.imageFormatToString(format);
        if (TextUtils.isEmpty(formatString)) {
            formatString = "Unidentified";
        }

        trackingHelper.trackEvent("magic_mode", key, formatString, 0L);
    }

    private void trackProcessingTime(@NonNull final MagicResultIntent magicResultIntent) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Events are keyed by device, e.g. "Google_Pixel 3" from manufacturer and model.
                final String deviceId = Build.MANUFACTURER + "_" + Build.MODEL;

                final TrackingHelper trackingHelper = getTrackingHelper();
                long processingTimeDocumentAverageMs = PerformanceTracker.get(3).getAverageMs();
                long processingTimePhotoAverageMs = PerformanceTracker.get(6).getAverageMs();

                // Averages of zero or less are not sent.
                if (processingTimeDocumentAverageMs > 0) {
                    trackingHelper.trackEvent("magic_mode", "document_processing_time_ms", deviceId, processingTimeDocumentAverageMs);
                }
                if (processingTimePhotoAverageMs > 0) {
                    trackingHelper.trackEvent("magic_mode", "photo_processing_time_ms", deviceId, processingTimePhotoAverageMs);
                }

                // The rates need both trackers and at least one image result; otherwise only the
                // averages above are sent.
                if (mTimePhotoMode == null || mTimeMagicMode == null) {
                    return;
                }

                int documentCount = 0;
                int photoCount = 0;
                final ArrayList<MagicImageResult> imageResults = magicResultIntent.getImageResults();
                if (imageResults == null || imageResults.isEmpty()) {
                    return;
                }

                // Images taken in magic mode count as documents, all others as photos.
                for (MagicImageResult result : imageResults) {
                    if (result.isMagicMode()) {
                        documentCount++;
                    } else {
                        photoCount++;
                    }
                }

                // Total seconds = average ms × count / 1000; e.g. 3 spans averaging 20000 ms give
                // 60 seconds.
                final double magicModeTotalSeconds = mTimeMagicMode.getAverageMs() * mTimeMagicMode.getCount() / 1000D;
                final double photoModeTotalSeconds = mTimePhotoMode.getAverageMs() * mTimePhotoMode.getCount() / 1000D;

                // Requiring more than 3 seconds keeps very short sessions from inflating the rate;
                // e.g. 12 documents in 60 seconds gives 60 / 60 × 12 = 12 per minute.
                if (magicModeTotalSeconds > 3 && documentCount > 0) {
                    long documentsPerMinute = Math.round(1D * 60 / magicModeTotalSeconds * documentCount);
                    trackingHelper.trackEvent("magic_mode", "documents_per_minute", deviceId, documentsPerMinute);
                }

                if (photoModeTotalSeconds > 3 && photoCount > 0) {
                    long photosPerMinute = Math.round(1D * 60 / photoModeTotalSeconds * photoCount);
                    trackingHelper.trackEvent("magic_mode", "photos_per_minute", deviceId, photosPerMinute);
                }
            }
        });
    }

    private void trackImageProcessed(final MagicImage magicImage) {
        execute(new Runnable() {
            @Override
            public void run() {
                // A missing detected mode is treated as PHOTO; only magic-mode images send an
                // event, keyed by the lowercase mode name.
                ImageMode mode = magicImage.getDetectedMode();
                if (mode == null) {
                    mode = ImageMode.PHOTO;
                }

                if (magicImage.isMagicMode()) {
                    String type = mode.name().toLowerCase(Locale.US);
                    getTrackingHelper().trackEvent("magic_mode", "picture_processed", type, 0);
                }
            }
        });
    }

    private TrackingHelper getTrackingHelper() {
        // Resolved through the activity on every call, including from the worker thread.
        return mActivity.getEvernoteAppHelper().getTrackingHelper();
    }

    /**
     * Remembers the id of the most recent image added outside initialisation and reports it once,
     * when an update sets its IMAGE_MODE to something other than RAW or PROCESSING; then it resets
     * to -1. A newer image replaces any id still pending.
     */
    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {

        private long mPendingId = -1;

        @Override
        public void onImageAdded(MagicImage magicImage, int position, int size, boolean init) {
            // Additions made while the container is being initialised are not new captures and are
            // ignored.
            if (!init) {
                mPendingId = magicImage.getId();
            }
        }

        @Override
        public void onImageUpdated(MagicImage magicImage, int position, int size, @NonNull Set<MagicImage.Field<?>> fields) {
            ImageMode mode = magicImage.getImageMode();
            if (magicImage.getId() == mPendingId && fields.contains(MagicImage.IMAGE_MODE) && mode != ImageMode.RAW && mode != ImageMode.PROCESSING) {
                mPendingId = -1;
                trackImageProcessed(magicImage);
            }
        }
    };
}
