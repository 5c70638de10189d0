/*
 * Hosts a multi-shot camera screen. It drives a small state machine (preview stopped, selfie,
 * magic, manual) from camera lifecycle callbacks and forwards state, preview-visibility,
 * processing and exit events to its fragments. Camera, location and storage permissions are
 * requested and explained here; the outcomes come back through onRequestPermissionsResult,
 * onActivityResult and onPermissionExplained. Finishing goes through the exit overloads: a PDF may
 * be created first, gallery saving may wait for storage permission, and then the result intent is
 * set and cleanup is started. Subclasses supply auto-capture, the first-launch overlay and tray
 * sizes.
 */
package com.evernote.android.multishotcamera.magic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.common.lifecycleaware.ThemeValidator;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.SizeFinder;
import com.evernote.android.camera.ui.BaseCameraActivity;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.camera.util.LocationHandler;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.magic.fragment.BaseMagicFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleBusinessCardFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImagePreviewFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.CameraOpenFailureDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ConfirmExitDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ExplainPermissionFragment;
import com.evernote.android.multishotcamera.magic.image.CleanupService;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.task.AddToGalleryTask;
import com.evernote.android.multishotcamera.task.InitNativeLibraryTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.SavePdfHelper;
import com.evernote.android.multishotcamera.util.StorageHelper;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;
import com.evernote.edam.type.ServiceLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.vrallev.android.task.TaskResult;

/**
 * Base activity for the capture screen. Subclasses add the mode-specific fragments, while this
 * class keeps the shared state: the current State, the image container, and a counter of overlays
 * that hide the preview.
 */
public abstract class BaseMagicCameraActivity extends BaseCameraActivity implements ExplainPermissionFragment.Callback, SavePdfHelper.SavePdfAdapter {

    /**
     * Request codes are all derived from this base: camera permission 7352, location permission
     * 7353, card scan 7354 and album 7355, so each case in onActivityResult gets a distinct value.
     */
    public static final int REQUEST_CODE_GALLERY = 7351;
    public static final int REQUEST_CODE_ALBUM = REQUEST_CODE_GALLERY + 4;

    private static final int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_GALLERY + 1;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = REQUEST_CODE_GALLERY + 2;
    private static final int REQUEST_CARD_SCAN = REQUEST_CODE_GALLERY + 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_STATE = "EXTRA_STATE";
    private static final String EXTRA_PENDING_RESULT_INTENT = "EXTRA_PENDING_RESULT_INTENT";
    private static final String EXTRA_PREVIEW_HIDDEN = "EXTRA_PREVIEW_HIDDEN";
    private static final String EXTRA_ASKED_FOR_LOCATION_PERMISSION = "EXTRA_ASKED_FOR_LOCATION_PERMISSION";

    public EvernoteAppHelper mEvernoteAppHelper;
    public StorageHelper mStorageHelper;
    public MagicIntent mMagicIntent;
    public MagicImageContainer mImageContainer;
    public SavePdfHelper<BaseMagicCameraActivity> mSavePdfHelper;
    public State mState;
    public ActivityVisibilityHelper mVisibilityHelper;
    /**
     * Result held back while storage permission is requested for gallery saving;
     * onRequestPermissionsResult resumes the exit with it, and it is kept across recreation.
     */
    private MagicResultIntent mPendingResultIntent;
    private EvernoteAppStatelessAdapter mStatelessAdapter;
    private Handler mHandler;
    /**
     * Session id captured when the preview starts, so isPreviewStarted can check that the holder
     * is still running this same session on this texture view.
     */
    private int mPreviewSessionId;
    /**
     * Number of overlays currently hiding the preview; it is never negative, and the preview
     * counts as hidden while it is above zero.
     */
    private int mPreviewHiddenCount;

    public CameraActionsFragment mCameraActionsFragment;
    public CameraCaptureFragment mCameraCaptureFragment;
    public ImagePreviewFragment mImagePreviewFragment;
    private FleBusinessCardFragment mFleBusinessCardFragment;
    private FleMagicModeFragment mFleMagicModeFragment;

    /**
     * Set once the location prompt has been started, so the explanation is shown at most once per
     * activity, including after recreation.
     */
    private boolean mAskedForLocationPermission;

    /**
     * True once the app helper has reported a connection change or was already initialized in
     * onCreate; this guards against calling onAppHelperLoaded twice.
     */
    private boolean mAppHelperLoaded;

    /**
     * Subclass hooks for the first-launch overlay, optional hint and auto-capture fragments, and
     * the tray size in each orientation.
     */
    public abstract FleMagicModeFragment createFleMagicModeFragment();

    @Nullable
    public abstract CaptureHintFragment getCaptureHintFragment();

    @Nullable
    public abstract AutoCaptureFragment getAutoCaptureFragment();

    public abstract boolean canStartAutoCapture();

    public abstract boolean isAutoCaptureEnabled();

    public abstract int getTrayWidthLand();

    public abstract int getTrayHeightPort();

    public abstract boolean showFle(boolean fromSettings, boolean animate);

    /**
     * Removes the window background once the preview is drawing; it is posted with a delay from
     * onCameraPreviewStartedUi and cancelled when the preview stops.
     */
    private final Runnable mNullWindowBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            BaseMagicCameraActivity.this.getWindow().setBackgroundDrawable(null);
        }
    };

    /**
     * Links camera events to activity state. A preview start records the session, starts location
     * handling and picks a preview state. A preview stop switches to PREVIEW_STOPPED and restores
     * a solid window background.
     */
    private final CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener.CameraErrorLifecycleAdapter() {
        @Override
        public void onCameraOpenedUi() {
            BaseMagicCameraActivity.this.onCameraOpenedUi();
        }

        @Override
        public void onBadStateOccurred(CameraException e) {
            // The failure dialog is posted to the main-looper handler so it is shown on the main
            // thread, whatever thread reports the bad state.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVisibilityHelper.showDialog(new CameraOpenFailureDialogFragment(), "CameraOpenFailureDialogFragment");
                }
            });
        }

        @Override
        public void onCameraPreviewStartedExtension() {
            mPreviewSessionId = mCameraHolder.getPreviewSessionId();

            // With location permission the location is recorded. Otherwise the explanation is
            // shown only if it has not been asked before and the launching intent requests it.
            if (PermissionManager.instance().hasPermission(Permission.LOCATION)) {
                LocationHandler.instance().recordLocationSafe(BaseMagicCameraActivity.this, true);
            } else if (!mAskedForLocationPermission && mMagicIntent.isAskForLocationPermission()) {
                final ExplainPermissionFragment explainFragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.LOCATION);
                // The fragment transaction is posted to the main-looper handler so it runs on the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVisibilityHelper.replaceFragment(R.id.amsc_dialog_container, explainFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    }
                });
            }

            changeStateToPreview();
        }

        @Override
        public void onCameraPreviewStartedUi() {
            // The background is dropped only 2000 ms after the preview starts drawing.
            // onCameraPreviewStoppedUi cancels this if the preview stops first.
            mHandler.postDelayed(mNullWindowBackgroundRunnable, 2000);
        }

        @Override
        public void onCameraPreviewStoppedUi() {
            BaseMagicCameraActivity.this.mHandler.removeCallbacks(mNullWindowBackgroundRunnable);
            // Cancels any pending background removal and paints the tray gray, so the window has a
            // solid background while no preview is shown.
            BaseMagicCameraActivity.this.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(BaseMagicCameraActivity.this, R.color.amsc_tray_gray)));
        }

        @Override
        public void onCameraPreviewStopped() {
            LocationHandler.instance().recordLocationSafe(BaseMagicCameraActivity.this, false);
            changeState(State.PREVIEW_STOPPED);
        }
    };

    /**
     * Reacts to the app helper. The first connection change, whether connected or not, marks the
     * helper loaded. A change in service level that now allows business cards closes the
     * business-card overlay and, for a detected card, goes straight to scanning.
     */
    private final EvernoteAppHelper.Callback mServiceLevelCallback = new EvernoteAppHelper.Callback() {
        @Override
        public void onServiceConnectionChanged(boolean connected) {
            if (!mAppHelperLoaded) {
                mAppHelperLoaded = true;
                onAppHelperLoaded();
            }
        }

        @Override
        public void onServiceLevelChanged(@NonNull ServiceLevel newServiceLevel, @Nullable ServiceLevel oldServiceLevel) {
            Logger.d("onServiceLevelChanged");
            if (newServiceLevel != oldServiceLevel && mEvernoteAppHelper.isBusinessCardAllowed() && mFleBusinessCardFragment != null) {
                MagicImage image = hideBusinessCardFle(false);
                if (image != null && image.getDetectedMode() == ImageMode.BUSINESS_CARD) {
                    launchCardScan(image, false);
                }
            }
        }
    };

    /**
     * Processing is finished when an update changes an image's mode and no image is left in
     * PROCESSING. Container updates may arrive off the UI thread, which onProcessingFinished
     * handles.
     */
    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        @Override
        public void onImageUpdated(MagicImage image, int position, int count, @NonNull Set<MagicImage.Field<?>> fields) {
            if (fields.contains(MagicImage.IMAGE_MODE) && getProcessingImageCount() == 0) {
                onProcessingFinished();
            }
        }
    };

    /**
     * Keeps the camera open across the pause caused by the system permission dialog and hides the
     * preview for its duration. onRequestPermissionsResult undoes both once a location result
     * arrives.
     */
    private void askForLocationPermission() {
        mAskedForLocationPermission = true;
        mCameraAdapter.setReleaseCameraInOnPause(false);
        onPreviewHidden(true);
        PermissionManager.instance().askForPermissionAsync(Permission.LOCATION, this);
    }

    /**
     * Called from threads other than main, it re-posts itself with runOnUiThread and returns, so
     * fragments are always notified on the UI thread.
     */
    private void onProcessingFinished() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProcessingFinished();
                }
            });

            return;
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onProcessingFinished();
            }
        }
    }

    /**
     * Capturing is refused while any overlay holds the preview hidden.
     */
    public boolean canCapture() {
        return !isPreviewHidden();
    }

    /**
     * The state field changes at once on the calling thread, but listeners are notified later on
     * the UI thread. A repeated state is ignored. With no fragments the state is still updated,
     * and nothing is notified.
     */
    public void changeState(@NonNull final State newState) {
        final State oldState = mState;
        if (oldState == newState) {
            return;
        }
        mState = newState;

        Logger.d("State changed, new %s old %s", newState, oldState);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }

        // notify a copy of the current fragments on the UI thread
        final List<Fragment> finalFragments = new ArrayList<>(fragments);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : finalFragments) {
                    if (fragment instanceof StateChangeListener) {
                        ((StateChangeListener) fragment).onStateChange(newState, oldState);
                    }
                }
            }
        });
    }

    /**
     * Picks the preview state: a front camera gives SELFIE, otherwise MAGIC if the actions
     * fragment allows magic mode, else MANUAL. This needs the actions fragment to be findable by
     * its tag.
     */
    public void changeStateToPreview() {
        changeState(mCameraHolder.getCameraType() == CameraHolder.CameraType.FRONT ? State.SELFIE : getCameraActionsFragment().canStartMagicMode() ? State.MAGIC : State.MANUAL);
    }

    @Override
    public CameraAdapter createCameraAdapter() {
        // Camera settings are restored on reopen, and by default the camera is released in
        // onPause. askForLocationPermission turns this off for the duration of the prompt.
        CameraAdapter cameraAdapter = super.createCameraAdapter();
        cameraAdapter.setRestoreCameraSettings(true);
        cameraAdapter.setReleaseCameraInOnPause(true);
        return cameraAdapter;
    }

    /**
     * A null image is ignored. The position is read before deletion because the preview fragment
     * needs the old index. The processing count taken beforehand detects the moment the last
     * processing image disappears, for example 1 before and 0 after, which triggers
     * onProcessingFinished.
     */
    public void deleteImage(MagicImage image) {
        if (image == null) {
            return;
        }
        int position = mImageContainer.getPosition(image, false);
        int originalProcessingCount = getProcessingImageCount();

        MagicImage deletedImage = mImageContainer.deleteImage(image);
        getImagePreviewFragment().notifyImageRemoved(deletedImage, position);

        if (originalProcessingCount > 0 && getProcessingImageCount() == 0) {
            onProcessingFinished();
        }
        if (mImageContainer.isEmpty(false)) {
            onImagesCleared();
        }
    }

    /**
     * Hook called when deleteImage leaves the container empty; it does nothing here.
     */
    public void onImagesCleared() {
    }

    /**
     * For a successful exit the preferred result type decides whether a PDF is needed. If it is
     * needed and has not been created yet, the PDF helper starts creating it and the exit resumes
     * in onPdfCreated. A cancel uses ResultType.DEFAULT.
     */
    public void exit(boolean result) {
        ResultType resultType = ResultType.DEFAULT;
        if (result) {
            resultType = mEvernoteAppHelper.getPreferredResultType();

            boolean pdfCreationNeeded = resultType == ResultType.IMAGES_AND_PDF || resultType == ResultType.PDF;
            boolean pdfAlreadyCreated = MagicImageContainer.instance().getResultPdfFilePath() != null;

            if (pdfCreationNeeded && !pdfAlreadyCreated) {
                mSavePdfHelper.savePdf();
                return;
            }
        }
        exit(result, resultType);
    }

    /**
     * With the delete option set, the result carries no images and the card image is removed from
     * the container; otherwise it carries the full result list. In both cases the result is marked
     * as a business card.
     */
    public void exitBusinessCard() {
        MagicResultIntent resultIntent;
        if (mMagicIntent.isDeleteSuccessfulBusinessCard()) {
            resultIntent = MagicResultIntent.create(true, null);
            MagicImage businessCardImage = mImageContainer.getFirstImageWithMode(ImageMode.BUSINESS_CARD, false);
            deleteImage(businessCardImage);

        } else {
            resultIntent = MagicResultIntent.create(true, mImageContainer.createResultList());
        }
        exit(resultIntent.setBusinessCard(true));
    }

    /**
     * The fragment getters look up their fragment by tag once and cache it, so they return null
     * until a fragment with that tag has been added.
     */
    public CameraActionsFragment getCameraActionsFragment() {
        if (mCameraActionsFragment == null) {
            mCameraActionsFragment = (CameraActionsFragment) getSupportFragmentManager().findFragmentByTag("CameraActionsFragment");
        }
        return mCameraActionsFragment;
    }

    public CameraCaptureFragment getCameraCaptureFragment() {
        if (mCameraCaptureFragment == null) {
            mCameraCaptureFragment = (CameraCaptureFragment) getSupportFragmentManager().findFragmentByTag("CameraCaptureFragment");
        }
        return mCameraCaptureFragment;
    }

    public EvernoteAppHelper getEvernoteAppHelper() {
        return mEvernoteAppHelper;
    }

    public ImagePreviewFragment getImagePreviewFragment() {
        if (mImagePreviewFragment == null) {
            mImagePreviewFragment = (ImagePreviewFragment) getSupportFragmentManager().findFragmentByTag("ImagePreviewFragment");
        }
        return mImagePreviewFragment;
    }

    public MagicIntent getMagicIntent() {
        return mMagicIntent;
    }

    /**
     * Counts the images whose mode is still PROCESSING.
     */
    public int getProcessingImageCount() {
        return mImageContainer.getSize(ImageMode.PROCESSING, false);
    }

    @Override
    public ResultType getResultType() {
        return mEvernoteAppHelper.getPreferredResultType();
    }

    @Override
    public SavePdfHelper<BaseMagicCameraActivity> getSavePdfHelper() {
        return mSavePdfHelper;
    }

    public State getState() {
        return mState;
    }

    public EvernoteAppStatelessAdapter getStatelessAdapter() {
        return mStatelessAdapter;
    }

    public StorageHelper getStorageHelper() {
        return mStorageHelper;
    }

    /**
     * Removes the business-card overlay and releases its hold on the preview. It returns the image
     * the overlay was shown for, or null when no overlay is present, so callers can go on to scan
     * that image.
     */
    @UiThread
    public MagicImage hideBusinessCardFle(boolean animate) {
        if (mFleBusinessCardFragment != null) {
            MagicImage image = mFleBusinessCardFragment.getImage();
            mVisibilityHelper.removeFragment(mFleBusinessCardFragment, animate ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);
            mFleBusinessCardFragment = null;
            onPreviewHidden(false);
            return image;
        } else {
            return null;
        }
    }

    /**
     * The business-card overlay counts as soon as it exists; the magic-mode overlay counts only
     * while it reports showing (&& binds tighter than ||).
     */
    public boolean isFullscreenFleShowing() {
        return mFleBusinessCardFragment != null || mFleMagicModeFragment != null && mFleMagicModeFragment.isShowing();
    }

    public boolean isPreviewHidden() {
        return mPreviewHiddenCount > 0;
    }

    public boolean isPreviewStarted() {
        return mCameraHolder.isPreviewStarted(mTextureView, mPreviewSessionId);
    }

    /**
     * Builds the scan request from the launching intent plus this image's result, and copies the
     * account from this activity's intent. When animateRemove is set, a shared transition from the
     * preview tray is used. The outcome returns under REQUEST_CARD_SCAN.
     */
    @UiThread
    public void launchCardScan(MagicImage image, boolean animateRemove) {
        Bundle bundle = MagicBusinessCardIntent.fromMagicIntent(mMagicIntent).setImageResult(image.toMagicImageResult()).getBundle();

        ActivityOptionsCompat options = null;
        if (animateRemove) {
            options = getImagePreviewFragment().createBusinessCardAnimationOptions(image);
        }

        Intent intent = mStatelessAdapter.getBusinessCardIntent(BaseMagicCameraActivity.this).putExtras(bundle);
        mStatelessAdapter.copyAccount(getIntent(), intent);
        if (options != null) {
            startActivityForResult(intent, REQUEST_CARD_SCAN, options.toBundle());
        } else {
            startActivityForResult(intent, REQUEST_CARD_SCAN);
        }
    }

    /**
     * Opens the gallery at the given position. A non-null businessCardChangeMode passes on a mode
     * change made in the scanner. The outcome returns under REQUEST_CODE_GALLERY.
     */
    public void launchGallery(int imagePosition, @Nullable ActivityOptionsCompat options, @Nullable ImageMode businessCardChangeMode) {
        Intent intent = MagicGalleryActivity.create(this, imagePosition, getMagicIntent(), businessCardChangeMode);
        mStatelessAdapter.copyAccount(getIntent(), intent);
        if (options != null) {
            startActivityForResult(intent, REQUEST_CODE_GALLERY, options.toBundle());
        } else {
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery: OK with a switch to business card, exactly one image and no keep-open flag
        // exits as a business card. OK without keep-open exits with the chosen result selection.
        // Anything else stays in the camera and notifies the preview and capture fragments.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                GalleryResultIntent galleryResultIntent = GalleryResultIntent.wrap(data);
                boolean keepOpen = galleryResultIntent.getBusinessCardResultIntent().isKeepCameraOpen();
                if (resultCode == Activity.RESULT_OK && galleryResultIntent.changedToBusinessCard() && mImageContainer.getSize(false) == 1 && !keepOpen) {
                    exitBusinessCard();

                } else if (resultCode == Activity.RESULT_OK && !keepOpen) {
                    exit(true, galleryResultIntent.getResultSelection());
                } else {
                    ImagePreviewFragment fragment = getImagePreviewFragment();
                    if (fragment != null) {
                        fragment.onGalleryActivityResult();
                    }
                    CameraCaptureFragment captureFragment = getCameraCaptureFragment();
                    if (captureFragment != null) {
                        captureFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            // Card scan: OK with one image and no keep-open flag exits as a business card; OK
            // otherwise removes the scanned card and stays. Cancel turns the card image back into
            // a document and, if the scanner reported another mode, reopens the gallery at that
            // image with the mode.
            case REQUEST_CARD_SCAN:
                MagicBusinessCardResultIntent businessCardResultIntent = MagicBusinessCardResultIntent.wrap(data);
                if (resultCode == Activity.RESULT_OK) {
                    if (mImageContainer.getSize(false) == 1 && !businessCardResultIntent.isKeepCameraOpen()) {
                        exitBusinessCard();
                    } else {
                        MagicImage image = mImageContainer.getFirstImageWithMode(ImageMode.BUSINESS_CARD, false);
                        deleteImage(image);
                    }

                } else {
                    MagicImage image = mImageContainer.getFirstImageWithMode(ImageMode.BUSINESS_CARD, false);
                    if (image != null) {
                        onModeChanged(image, ImageMode.DOCUMENT);
                    }

                    ImageMode changedMode = businessCardResultIntent.getChangedMode();
                    if (changedMode != ImageMode.BUSINESS_CARD && image != null) {
                        int position = mImageContainer.getPosition(image, false);
                        launchGallery(position, null, changedMode);
                    }
                }
                break;
            // Returning from the settings screen: permission is re-checked here because the
            // settings screen does not report whether it was granted.
            case REQUEST_CODE_LOCATION_PERMISSION:
                PermissionManager manager = PermissionManager.instance();
                Permission location = Permission.LOCATION;
                if (manager.hasPermission(location)) {
                    LocationHandler.instance().recordLocationSafe(BaseMagicCameraActivity.this, true);
                    mEvernoteAppHelper.getTrackingHelper().trackPermissionGranted(location);
                }
                break;
            // Hands the current storage permission, granted or denied, to the PDF helper so a
            // waiting export can go on or stop.
            case 9887:
                PermissionManager manager9887 = PermissionManager.instance();
                if (manager9887.hasPermission(Permission.STORAGE)) {
                    mSavePdfHelper.exportPdfOnStoragePermissionGranted(PermissionManager.GrantResult.GRANTED);
                } else {
                    mSavePdfHelper.exportPdfOnStoragePermissionGranted(PermissionManager.GrantResult.DENIED);
                }
                break;
            // Camera permission is required: if it is still missing after the settings screen, the
            // activity closes without a result.
            case REQUEST_CODE_CAMERA_PERMISSION:
                PermissionManager cameraManager = PermissionManager.instance();
                Permission camera = Permission.CAMERA;
                if (cameraManager.hasPermission(camera)) {
                    mCameraAdapter.onCameraPermissionGranted();
                    mEvernoteAppHelper.getTrackingHelper().trackPermissionGranted(camera);
                } else {
                    exit(false);
                }
                break;
            // On OK, closes the business-card overlay, records the unlock and marks the trial
            // active, then scans the image if it was detected as a business card.
            case 849:
                if (resultCode == Activity.RESULT_OK) {
                    MagicImage image = hideBusinessCardFle(false);
                    mEvernoteAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.UNLOCKED_FEATURE);
                    mEvernoteAppHelper.setLinkedInTrialActive(true);
                    if (image != null && image.getDetectedMode() == ImageMode.BUSINESS_CARD) {
                        launchCardScan(image, false);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Posts to the UI thread because the helper callback that calls this may run on another
     * thread.
     */
    @UiThread
    public void onAppHelperLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMagicModeFleIfNecessary();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // let fragments handle back press that are backpress fragments and are added
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handledBack = false;
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BackPressFragment && fragment.isAdded()) {
                    if (((BackPressFragment) fragment).onBackPressed()) {
                        handledBack = true;
                        break;
                    }
                }
            }
        }

        if (!handledBack) {
            if (mImageContainer.isEmpty(false) && mState.isPreviewState()) {
                // just close camera
                exit(false);
            } else {
                mVisibilityHelper.showDialog(new ConfirmExitDialogFragment(), "ConfirmExitDialogFragment");
            }
        }
    }

    public void onCameraOpenedUi() {
        showMagicModeFleIfNecessary();
    }

    /**
     * Capture actions are delegated to the capture fragment, which must already be added under its
     * tag.
     */
    @UiThread
    public void onCaptureLongPressed(@RawRes int startSound) {
        getCameraCaptureFragment().onCaptureLongPressed(startSound);
    }

    @UiThread
    public void onCapturePressed(boolean magicMode, boolean autoCaptureHinted) {
        getCameraCaptureFragment().onCapturePressed(magicMode, autoCaptureHinted);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // detach all fragments before the configuration change and attach them again afterwards
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        StringBuilder sb = new StringBuilder("{");
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                sb.append(fragment.getClass());
                sb.append(", ");
                mVisibilityHelper.detachFragment(fragment, 0);
            } else {
                sb.append("null, ");
            }
        }
        getSupportFragmentManager().executePendingTransactions();
        if (sb.length() >= 3) {
            sb.delete(sb.length() - 2, sb.length());
        }
        Logger.d("onConfigurationChanged, fragments %s", sb.append('}'));

        super.onConfigurationChanged(newConfig);

        for (Fragment fragment : fragments) {
            if (fragment != null) {
                mVisibilityHelper.attachFragment(fragment, 0);
            }
            // BaseMagicFragment instances also get the new configuration directly after
            // reattachment.
            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onConfigurationChangedExtension(newConfig);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters. The camera holder and the helpers are built before super.onCreate
        // runs, and listeners are registered after it.
        mStatelessAdapter = EvernoteAppStatelessAdapter.Holder.get(this);
        ThemeValidator.attach(this);
        if (!CameraHolder.isInitialized()) {
            CameraHolder.initialize(this);
        }
        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance();
        }
        // A fresh start uses the small preview size finder and reopens the camera type used last,
        // unless the intent forces magic mode. A restore keeps the holder's current settings.
        if (savedInstanceState == null) {
            mCameraHolder.setPreviewSizeFinder(new SizeFinder.SmallSizeFinder(), true);
        }

        mImageContainer = MagicImageContainer.create(this);
        mImageContainer.addImageChangeListener(mImageChangeListener);

        // A restored state comes from the bundle, and a fresh start begins in PREVIEW_STOPPED
        // until the preview callback picks a state.
        mState = savedInstanceState != null ? savedInstanceState.<State>getParcelable(EXTRA_STATE) : State.PREVIEW_STOPPED;
        mMagicIntent = MagicIntent.wrap(getIntent());
        mPendingResultIntent = savedInstanceState != null ? savedInstanceState.<MagicResultIntent>getParcelable(EXTRA_PENDING_RESULT_INTENT) : null;
        AutoCaptureCapable.init();
        if (savedInstanceState == null && !mMagicIntent.isForceMagicMode()) {
            CameraHolder.CameraType startCamera = CameraSettingsFragment.getLastCameraType(this);
            mCameraHolder.changeCamera(startCamera, null);
        }
        if (mMagicIntent.isSimulateSlowCache()) {
            MagicBitmapCache.instance().setSimulateSlowCache(true);
        }

        mEvernoteAppHelper = new EvernoteAppHelper(this, mServiceLevelCallback, ServiceLevel.BASIC, savedInstanceState, mMagicIntent.isFromWidget());
        // If the helper is already initialized, the flag is set now, so the callback will not call
        // onAppHelperLoaded again; the overlay check at the end of onCreate covers this case
        // instead.
        mAppHelperLoaded = mEvernoteAppHelper.isInitialized();
        mStorageHelper = new StorageHelper(mImageContainer, mEvernoteAppHelper, mMagicIntent);
        mSavePdfHelper = new SavePdfHelper<>(this, mMagicIntent, mStorageHelper, savedInstanceState);
        super.onCreate(savedInstanceState);
        setRotationAnimation();
        mVisibilityHelper = ActivityVisibilityHelper.get(this);
        mCameraHolder.addLifecycleListener(mLifecycleListener);

        mHandler = new Handler(Looper.getMainLooper());
        mTextureView.setListenForOrientationChange(true);
        mTextureView.setKeepScreenOn(true);

        // A restore brings back the hidden-preview counter, the location flag and the overlay
        // fragments by tag. Only a fresh start loads the native library, whose result comes back
        // to onNativeLibraryLoaded through the matching task id.
        if (savedInstanceState != null) {
            mPreviewHiddenCount = savedInstanceState.getInt(EXTRA_PREVIEW_HIDDEN, 0);
            mAskedForLocationPermission = savedInstanceState.getBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, false);
            mFleBusinessCardFragment = (FleBusinessCardFragment) getSupportFragmentManager().findFragmentByTag("FleBusinessCardFragment");
            mFleMagicModeFragment = (FleMagicModeFragment) getSupportFragmentManager().findFragmentByTag("FleMagicModeFragment");
        } else {
            new InitNativeLibraryTask().start(this, "loadNativeLibrary");
        }

        if (mEvernoteAppHelper.isInitialized()) {
            showMagicModeFleIfNecessary();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listeners added in onCreate, so the shared camera holder and image
        // container stop calling into this finished activity.
        mCameraHolder.removeLifecycleListener(mLifecycleListener);
        mImageContainer.removeImageChangeListener(mImageChangeListener);

        super.onDestroy();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of the hardware camera key focuses, and its release captures; all other
        // keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                getCameraActionsFragment().autoFocus();
                return true;

            default:
                return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                getCameraActionsFragment().onCapturePressed();
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Editing produces an updated image, and that returned image, not the argument, is what the
     * preview fragment is told about.
     */
    public void onModeChanged(MagicImage image, ImageMode newMode) {
        image = image.edit()
                .setImageMode(newMode)
                .apply();
        getImagePreviewFragment().notifyImageChanged(image);
    }

    @TaskResult(id = "loadNativeLibrary")
    public void onNativeLibraryLoaded(Boolean result) {
        Logger.d("Native library loaded");
    }

    /**
     * Completion of the PDF started from exit(boolean) lands here and finishes the exit with the
     * same result type.
     */
    @Override
    public void onPdfCreated(@NonNull ResultType resultType) {
        exit(true, resultType);
    }

    @Override
    public void onPermissionExplained(ExplainPermissionFragment.Explanation explanation, boolean confirmed) {
        // A confirmed location explanation starts the system prompt. After a denial, the app
        // settings page is opened instead. Declining a camera explanation closes the activity.
        // Explanation kinds not listed here throw.
        switch (explanation) {
            case LOCATION:
                if (confirmed) {
                    askForLocationPermission();
                }
                break;
            case LOCATION_DENIED:
                if (confirmed) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION);
                }
                break;
            case CAMERA:
            case CAMERA_DENIED:
                if (confirmed) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION);
                } else {
                    exit(false);
                }
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Hiding is counted, so nested overlays work. Fragments are told only on the transitions: the
     * first hide (0 to 1) and the last show (1 to 0). For example, two hides notify once, and two
     * shows then notify once. A show at 0 stays at 0 and notifies false again.
     */
    @UiThread
    public void onPreviewHidden(boolean hidden) {
        if (hidden) {
            mPreviewHiddenCount++;
        } else {
            mPreviewHiddenCount = Math.max(0, mPreviewHiddenCount - 1);
        }
        Logger.d("onPreviewHidden %b, count %d", hidden, mPreviewHiddenCount);

        if ((hidden && mPreviewHiddenCount == 1)
                || !hidden && mPreviewHiddenCount == 0) {
            // send update to fragments
            for (Fragment fragment: getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseMagicFragment) {
                    ((BaseMagicFragment) fragment).onPreviewHidden(hidden);
                }
            }
        }
    }

    /**
     * Only the PDF-creation tag is rebound; other tags are ignored.
     */
    @Override
    public void onRebindObservable(@NonNull String tag) {
        switch (tag) {
            case "TAG_CREATE_PDF":
                mSavePdfHelper.onRebindObservable();
                break;
        }
    }

    @UiThread
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager permission = PermissionManager.instance();
        // Each permission's result is read from the same callback, so one handler serves camera,
        // location and storage requests.
        PermissionManager.GrantResult cameraResult = permission.permissionGranted(Permission.CAMERA, permissions, grantResults);
        PermissionManager.GrantResult locationResult = permission.permissionGranted(Permission.LOCATION, permissions, grantResults);

        int animation = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
        ExplainPermissionFragment fragment = null;
        if (cameraResult == PermissionManager.GrantResult.EXPLAIN) {
            fragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA);

        } else if (cameraResult == PermissionManager.GrantResult.DENIED) {
            fragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA_DENIED);
        }

        // Any location outcome undoes askForLocationPermission: the camera is released in onPause
        // again and the preview hold is dropped. The location is recorded only when granted.
        if (locationResult != PermissionManager.GrantResult.NOT_REQUESTED) {
            mCameraAdapter.setReleaseCameraInOnPause(true);
            onPreviewHidden(false);
            if (locationResult == PermissionManager.GrantResult.GRANTED) {
                LocationHandler.instance().recordLocationSafe(this, true);
            }
        }

        if (fragment != null) {
            mVisibilityHelper.replaceFragment(R.id.amsc_dialog_container, fragment, animation);
        }

        // The storage result goes to the PDF helper only while it is waiting for it.
        PermissionManager.GrantResult storageResult = permission.permissionGranted(Permission.STORAGE, permissions, grantResults);
        if (mSavePdfHelper.isWaitingForStoragePermission()) {
            mSavePdfHelper.exportPdfOnStoragePermissionGranted(storageResult);
        }

        // A held exit resumes with forceQuit set on GRANTED or DENIED, so a denial no longer
        // blocks the exit. Other outcomes keep the pending result.
        if (mPendingResultIntent != null) {
            switch (storageResult) {
                case GRANTED:
                case DENIED:
                    exit(mPendingResultIntent, true);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mEvernoteAppHelper.onSaveInstanceState(outState);

        outState.putInt(EXTRA_PREVIEW_HIDDEN, mPreviewHiddenCount);
        outState.putBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, mAskedForLocationPermission);
        outState.putParcelable(EXTRA_STATE, mState);

        if (mPendingResultIntent != null) {
            outState.putParcelable(EXTRA_PENDING_RESULT_INTENT, mPendingResultIntent);
        }

        mSavePdfHelper.onSaveInstanceState(outState);
    }

    /**
     * Rotation uses a crossfade.
     */
    private void setRotationAnimation() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        window.setAttributes(params);
    }

    /**
     * A note is started only for non-card results with at least one image, and only when this
     * activity was started without extras, from the MAIN action, or with the force flag.
     */
    private boolean shouldLaunchNewNoteActivity(MagicResultIntent resultIntent) {
        if (resultIntent.isBusinessCard()) {
            return false;
        }
        ArrayList<MagicImageResult> results = resultIntent.getImageResults();
        return results != null && !results.isEmpty()
                && (getIntent() == null || getIntent().getExtras() == null
                || "android.intent.action.MAIN".equals(getIntent().getAction())
                || mMagicIntent.isForceStartNewNoteIntent());
    }

    @UiThread
    private void showMagicModeFleIfNecessary() {
        if (mFleMagicModeFragment == null && FleMagicModeFragment.shouldShow(this)
                && mCameraHolder.isCameraOpen() && mCameraHolder.getConnectedCameraCount() < 2
                && mCameraHolder.getCameraType() != CameraHolder.CameraType.BACK) {
            Logger.i("Not show magic mode FLE, device has only a front facing camera");
        }
    }

    /**
     * The tag lookup finds an overlay restored after recreation, so a second copy is never added.
     * A new overlay holds the preview hidden until hideBusinessCardFle. The method returns false
     * when an overlay already exists; the tracking event is sent only for a newly shown overlay.
     */
    public boolean showBusinessCardFle(MagicImage image) {
        FleBusinessCardFragment magicFragment;
        if (mFleBusinessCardFragment == null
                && (mFleBusinessCardFragment = (FleBusinessCardFragment) getSupportFragmentManager().findFragmentByTag("FleBusinessCardFragment")) == null) {
            // add business card FLE
            magicFragment = mFleBusinessCardFragment = FleBusinessCardFragment.create(image);
            mVisibilityHelper.addFragment(R.id.amsc_fullscreen_container_top, magicFragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "FleBusinessCardFragment");
            onPreviewHidden(true);

        } else {
            // Business Card FLE already added
            return false;
        }

        mEvernoteAppHelper.getTrackingHelper().trackEvent("paywall-enforced", "paywall_type", "business_card_scanning", 0L);
        return true;
    }

    /**
     * Maps the result type to what the result carries: images plus PDF path, images only, PDF path
     * only, or an open-album flag. Any other type throws.
     */
    public void exit(boolean result, @NonNull ResultType resultType) {
        MagicResultIntent resultIntent;
        switch (resultType) {
            case IMAGES_AND_PDF:
                resultIntent = MagicResultIntent.create(result, mImageContainer.createResultList())
                        .setPdfFilePath(MagicImageContainer.instance().getResultPdfFilePath());
                break;
            case IMAGES:
                resultIntent = MagicResultIntent.create(result, mImageContainer.createResultList());
                break;
            case PDF:
                resultIntent = MagicResultIntent.create(result, null)
                        .setPdfFilePath(MagicImageContainer.instance().getResultPdfFilePath());
                break;
            case OPEN_ALBUM:
                resultIntent = MagicResultIntent.create(result, null)
                        .setOpenAlbum(true);
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
        exit(resultIntent);
    }

    public void exit(@NonNull MagicResultIntent resultIntent) {
        exit(resultIntent, false);
    }

    /**
     * With gallery saving enabled, a missing storage permission holds the exit once as pending and
     * asks for it; the retry passes forceQuit so it cannot loop. When permission is present, the
     * images and any deleted business cards are saved. The activity then sets its result, notifies
     * fragments, finishes and starts cleanup.
     */
    private void exit(@NonNull MagicResultIntent resultIntent, boolean forceQuit) {
        Logger.d("exit %b, forceQuit %b", resultIntent.isSuccess(), forceQuit);

        Intent intent = null;
        if (resultIntent.isSuccess()) {
            if (mEvernoteAppHelper.isSaveToGalleryEnabled()) {
                PermissionManager permission = PermissionManager.instance();
                Permission galleryPermission = Permission.STORAGE;
                boolean shouldSave = permission.hasPermission(galleryPermission);

                Logger.d("Saving to gallery, storage permission %b", shouldSave);
                if (!shouldSave && !forceQuit) {
                    mPendingResultIntent = resultIntent;
                    PermissionManager.instance().askForPermissionAsync(galleryPermission, this);
                    return;
                } else if (shouldSave) {
                    new AddToGalleryTask(resultIntent.getImageResults()).start(this);
                    // Business cards already deleted from the tray are still saved to the gallery,
                    // as a separate task.
                    ArrayList<MagicImageResult> cardResults = mImageContainer.createResultListDeletedBusinessCard();
                    if (!cardResults.isEmpty()) {
                        new AddToGalleryTask(cardResults).start(this);
                    }
                }
            }

            intent = resultIntent.createIntent();
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onExit(resultIntent);
            }
        }

        // Logs the image count and each image's mode, for example "captured 2 images [DOCUMENT,
        // BUSINESS_CARD]".
        ArrayList<MagicImageResult> images = resultIntent.getImageResults();
        String message = "captured " + (images == null ? 0 : images.size()) + " images";
        if (images != null && !images.isEmpty()) {
            int size = images.size();
            ImageMode[] modes = new ImageMode[size];
            for (int i = 0; i < size; i++) {
                modes[i] = images.get(i).getImageMode();
            }
            message = message + " " + Arrays.toString(modes);
        }
        Logger.d(message);

        if (shouldLaunchNewNoteActivity(resultIntent)) {
            mStatelessAdapter.launchNewNoteActivity(this, intent != null ? intent.getExtras() : null);
        }

        // Cleanup learns whether the exit succeeded and whether a PDF path was returned.
        finish();
        CleanupService.start(this, resultIntent.isSuccess(), !TextUtils.isEmpty(resultIntent.getPdfFilePath()));
    }

    /**
     * Implemented by fragments that want state changes. changeState calls it on the UI thread with
     * both the new and the previous state.
     */
    public interface StateChangeListener {
        void onStateChange(@NonNull State newState, @NonNull State oldState);
    }
}
