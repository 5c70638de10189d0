/*
 * Turns shutter presses into captured pages: it checks the image limit and the camera state, sets
 * orientation and location, takes the picture and hands the bytes to handleCaptureEvent.
 * handleCaptureEvent creates an image in PROCESSING mode and starts the raw-file, page-processing
 * and tray-bitmap tasks for it. Task results come back through the @TaskResult methods, which
 * update the preview fragment, delete failed images or leave allowed business cards out of the
 * preview update. On a fresh create, images still in PROCESSING with no running PageCamTask are
 * scheduled again. After a gallery result, running page tasks are pointed back at this fragment.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.util.LocationHandler;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedDialog;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.task.CreateRawFileTask;
import com.evernote.android.multishotcamera.magic.task.CreateTrayBitmapTask;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.PerformanceTracker;

import java.io.InputStream;
import java.util.List;

import net.vrallev.android.task.TaskResult;

public class CameraCaptureFragment extends BaseMagicFragment {

    public static final String TAG = "CameraCaptureFragment";

    /**
     * Both capture paths call this, and the long-press path calls it from a worker thread. The
     * activity is read once, so every later step uses the same reference, and nothing happens once
     * the fragment is detached.
     */
    private void handleCaptureEvent(byte[] data, boolean isMagicMode, boolean isAutoCapture) {
        final BaseMagicCameraActivity activity = mActivity;
        if (activity == null) {
            return;
        }

        // The image starts in PROCESSING, which lets rescheduleTasksIfNecessary find it again if
        // its processing task is gone; the auto-capture and magic flags travel with the image.
        MagicImage image = mImageContainer.createNewImage(data)
                .edit()
                .setImageMode(ImageMode.PROCESSING)
                .setAutoCapture(isAutoCapture)
                .setMagicMode(isMagicMode)
                .apply();

        // Tasks that report back to this fragment are started only while it is attached to an
        // activity.
        if (getActivity() != null) {
            new CreateRawFileTask(image, data).start(CameraCaptureFragment.this);
        }
        // Magic mode is switched off in the actions fragment after every capture, whatever mode
        // was used.
        activity.getCameraActionsFragment().setMagicModeEnabled(false);

        schedulePageCamTask(activity, image, isMagicMode);

        // The auto-capture preview is consumed, so it serves only this image; when it is null the
        // tray task runs without a preview.
        Bitmap previewImg = null;
        AutoCaptureFragment autoCaptureFragment = activity.getAutoCaptureFragment();

        if (autoCaptureFragment != null) {
            previewImg = autoCaptureFragment.consumeDocumentPreview();
        }

        if (getActivity() != null) {
            new CreateTrayBitmapTask(image, previewImg).start(CameraCaptureFragment.this, "createBitmapTrayCapture");
        }

        // The hint view is changed through runOnUiThread because this method may run off the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CaptureHintFragment hintFragment = activity.getCaptureHintFragment();
                if (hintFragment != null) {
                    hintFragment.setUiVisible(false, false);
                }
            }
        });
    }

    /**
     * The sound plays on its own thread, and the player is kept for one second before release so
     * it is not released while it may still be playing.
     */
    private static void playCaptureSound() {
        // play sound
        new Thread() {
            @Override
            public void run() {
                MediaActionSound sound = new MediaActionSound();
                CameraUtil.playMediaActionSound(sound);
                SystemClock.sleep(1000);
                sound.release();
            }
        }.start();
    }

    /**
     * If there are no page cam tasks, reschedule the images that are still processing.
     */
    private void rescheduleTasksIfNecessary() {
        // A pending PageCamTask means processing is still alive, so nothing is scheduled twice.
        List<PageCamTask> tasks = PageCamTask.getAll();
        if (tasks != null && !tasks.isEmpty()) {
            return;
        }

        int size = mImageContainer.getSize(true);

        for (int index = size - 1; index >= 0; index--) {
            MagicImage image = mImageContainer.getImage(index, true);

            // Each image still in PROCESSING gets a new page task and a tray bitmap without a
            // preview. Those results reach onBitmapCreatedTrayReschedule, which refreshes the tray
            // entry instead of animating it.
            if (image.getImageMode() == ImageMode.PROCESSING) {
                schedulePageCamTask(mActivity, image, image.isMagicMode());

                if (getActivity() != null) {
                    new CreateTrayBitmapTask(image, null).start(this, "createBitmapTrayReschedule");
                }
            }
        }
    }

    private void schedulePageCamTask(BaseMagicCameraActivity activity, MagicImage image, boolean isMagicMode) {
        // Magic-mode captures are processed toward RAW and the others toward PHOTO. The task runs
        // on the shared PAGE_CAM_EXECUTOR, and its result comes back to onImageProcessed here.
        PageCamTask pageCamTask = new PageCamTask(image, (isMagicMode ? ImageMode.RAW : ImageMode.PHOTO),
                true, activity.getMagicIntent());

        PageCamTask.PAGE_CAM_EXECUTOR.execute(pageCamTask, this);
    }

    /**
     * Both capture paths send these two tracking events each time the image limit refuses a
     * capture.
     */
    private void trackNoteSizeReachedEvent() {
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackEvent("paywall-enforced", "paywall_type",
                "note_size", 0L);
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackEvent("paywall", "notesize", "show", 0L);
    }

    /**
     * Handle processed case of BusinessCard. Check if user is allowed to scan business card.
     * If business card scan allowed it will happen and change mode.
     * Otherwise, if FLE is required a dialog will appear.
     */
    public void handleBusinessCard(MagicImage image) {
        if (mActivity.getEvernoteAppHelper().isBusinessCardAllowed()) {
            mActivity.launchCardScan(image, true);
        } else {
            // When the first-launch dialog is shown, the mode is left as it is here.
            if (!mActivity.showBusinessCardFle(image)) {
                // No FLE required so we change mode to DOCUMENT
                mActivity.onModeChanged(image, ImageMode.DOCUMENT);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a gallery result, every running page task is given this fragment as its callback
        // again, so results keep reaching onImageProcessed. Other request codes go to the base
        // class.
        if (requestCode == BaseMagicCameraActivity.REQUEST_CODE_GALLERY) {
            List<PageCamTask> tasks = PageCamTask.getAll();
            for (PageCamTask task : tasks) {
                task.replaceCallback(this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TaskResult(id = "createBitmapTrayCapture")
    public void onBitmapCreatedTrayCapture(CreateTrayBitmapTask.Result result) {
        Logger.d("onBitmapCreatedTrayCapture, result %b", result != null);

        // An image deleted while its bitmap was built gets no animation.
        if (result != null && !result.getMagicImage().isDeleted()) {
            mActivity.getImagePreviewFragment().runNewImageAnimation();
        }
    }

    @TaskResult(id = "createBitmapTrayReschedule")
    public void onBitmapCreatedTrayReschedule(CreateTrayBitmapTask.Result result) {
        Logger.d("onBitmapCreatedTrayReschedule, result %b", result != null);

        if (result != null && !result.getMagicImage().isDeleted()) {
            mActivity.getImagePreviewFragment().notifyImageChanged(result.getMagicImage());
        }
    }

    @UiThread
    public void onCaptureLongPressed(@RawRes final int testImageId) {
        // The test-image path uses the same limit check and dialog as a real capture.
        long availableImageCount = mActivity.getStorageHelper().getMaxAdditionalImages();

        Logger.d("onCaptureLongPressed, state %s, maxAdditionalImages %d", mState, availableImageCount);

        if (availableImageCount <= 0) {
            trackNoteSizeReachedEvent();
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedDialog(), "NoteSizeReachedDialog");
            return;
        }

        // The state switches to CAPTURING_USER here without the OCR page limit that
        // onCapturePressed applies.
        mActivity.changeState(State.CAPTURING_USER);

        playCaptureSound();

        final boolean isMagicMode = mState == State.MAGIC;

        // Reading the raw resource and handling the capture run on a worker thread. Any failure is
        // only logged, and the stream is closed in finally.
        new Thread() {
            @Override
            public void run() {
                InputStream input = null;
                try {
                    input = getResources().openRawResource(testImageId);
                    byte[] bytes = IoUtil.readStream(input);
                    handleCaptureEvent(bytes, isMagicMode, false);
                } catch (Exception e) {

                    Logger.e(e);
                } finally {
                    IoUtil.close(input);
                }
            }
        }.start();
    }

    @UiThread
    public void onCapturePressed(final boolean isUserAction, final boolean focus) {
        // The limit is checked before the camera state, so the dialog shows even when no picture
        // could be taken.
        final long availableImageCount = mActivity.getStorageHelper().getMaxAdditionalImages();

        Logger.d("onCapturePressed, user %b, focus %b, state %s, maxAdditionalImages %d", isUserAction, focus, mState,
                availableImageCount);

        if (availableImageCount <= 0) {
            trackNoteSizeReachedEvent();
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedDialog(), "NoteSizeReachedDialog");
            return;
        }

        // Presses are ignored unless a preview state is active and the camera is open, which also
        // drops presses during a capture already in progress.
        if (!mState.isPreviewState() || !mCameraHolder.isCameraOpen()) {
            return;
        }

        // Measures from shutter to capture callback; onCapture stops it.
        TimeTracker timeTracker = PerformanceTracker.get(1);
        timeTracker.startTrack();

        boolean autoCapture = !isUserAction;
        boolean isMagicFromState = mState == State.MAGIC;

        // Example: with 8 pages from OCR the picture is taken as a plain photo without a state
        // change; with 9 pages the toast shows and nothing is captured.
        int pages = MagicImageContainer.instance().getSize(false);

        // When launched for OCR with 8 or more pages, magic mode and auto-capture are turned off
        // and the state is not switched to a capturing state. From 9 pages on (pages > 8) a toast
        // shows and no picture is taken.
        if (mActivity.getMagicIntent().isFromOCR() && pages >= 8) {
            isMagicFromState = false;
            autoCapture = false;
            mActivity.getCameraActionsFragment().setMagicModeEnabled(false);

            if (pages > 8) {
                Toast.makeText(mActivity, R.string.amsc_toast_max_9, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            mActivity.changeState(isUserAction ? State.CAPTURING_USER : State.CAPTURING_MAGIC);
        }

        // Orientation and GPS are applied before takePicture so that this JPEG carries them.
        mCameraHolder.getCameraSettings().edit()
                .setJpegOrientation(CameraUtil.getJpegOrientation())
                .setGpsLocation(LocationHandler.instance().getLocation())
                .apply();

        // Final copies are needed because the anonymous callback captures them.
        final boolean isMagicMode = isMagicFromState;
        final boolean isAutoCapture = autoCapture;

        mCameraHolder.takePicture(null, new CameraHolder.CaptureCallback() {
            @Override
            public void onCapture(byte[] data, int rotationDegrees, int sensorOrientationDegrees) {
                timeTracker.stopTrack();
                handleCaptureEvent(data, isMagicMode, isAutoCapture);
            }
        }, focus);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh create reschedules; a re-created fragment with saved state does not.
        if (savedInstanceState == null) {
            rescheduleTasksIfNecessary();
        }
    }

    @TaskResult
    public void onImageProcessed(PageCamTask.Result result) {
        // Page-task results always count as the latest version. The black-image check runs only
        // while an activity and its app helper exist.
        onImageProcessed(result.getResultImage(), result.isSuccess(), true);

        if (mActivity != null) {
            EvernoteAppHelper evernoteAppHelper = mActivity.getEvernoteAppHelper();

            if (evernoteAppHelper != null) {
                result.trackBlackImageIssue(mActivity, evernoteAppHelper.getTrackingHelper());
            }
        }
    }

    private void onImageProcessed(MagicImage image, boolean success, boolean isLatestVersion) {
        Logger.d("onImageProcessed success %b, pageCamTask %b", success, isLatestVersion);

        // Failure shows a toast and removes the image entirely.
        if (!success) {
            Toast.makeText(mActivity, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger.e("Could not create processed image");
            mActivity.deleteImage(image);
            return;
        }

        // When card scanning is allowed, the preview update for a business card is skipped.
        // Deleted business cards are not treated as cards here, so they still update the preview.
        boolean isBusinessCard = image.getImageMode() == ImageMode.BUSINESS_CARD && !image.isDeleted();

        if (!isBusinessCard || !mActivity.getEvernoteAppHelper().isBusinessCardAllowed()) {
            mActivity.getImagePreviewFragment().onImageProcessed(image);
        }
    }
}
