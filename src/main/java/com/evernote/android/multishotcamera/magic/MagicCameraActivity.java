/*
 * Full magic camera screen with auto capture, capture hints and a first-launch tray. onCreate
 * first derives the tray size for each orientation from the navigation bar heights. On a fresh
 * start it adds all fragments under fixed tags; after recreation it finds three of them again by
 * those tags. Auto capture needs both device capability and the app helper's setting, and
 * canStartAutoCapture adds the preview, state, processing and storage checks on top.
 */
package com.evernote.android.multishotcamera.magic;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.EverConnectionFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.SonyFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrayFragment;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.ViewUtil;

/**
 * Magic camera. Supports auto capture.
 */
public class MagicCameraActivity extends BaseMagicCameraActivity {

    /**
     * Set in onCreate, either freshly built or found by tag after recreation, so their tags must
     * match the add calls.
     */
    private AutoCaptureFragment mAutoCaptureFragment;
    private CaptureHintFragment mCaptureHintFragment;
    private FleTrayFragment mFleTrayFragment;

    /**
     * Computed once in onCreate from the navigation bar heights and the tray dimension resource.
     */
    private int mTrayHeightPort;
    private int mTrayWidthLand;

    @Override
    public int getContentView() {
        return R.layout.amsc_activity_magic_camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(Color.BLACK);

        // Navigation bar height for landscape (true) and for portrait (false), used to size the
        // tray in each orientation.
        int navHeightLand = ViewUtil.getNavBarHeight(this, true);
        int navHeightPort = ViewUtil.getNavBarHeight(this, false);
        int trayHeight = (int) getResources().getDimension(R.dimen.amsc_magic_tray_height);
        // Adds to the tray dimension how much the larger nav height exceeds the other
        // orientation's height; for example portrait nav 48, landscape nav 32, tray 100 gives 48 +
        // 100 - 32 = 116 here and 48 + 100 - 48 = 100 on the next line.
        mTrayHeightPort = Math.max(navHeightPort, navHeightLand) + trayHeight - navHeightLand;
        mTrayWidthLand = Math.max(navHeightPort, navHeightLand) + trayHeight - navHeightPort;

        FragmentManager fm = getSupportFragmentManager();

        // Only on a fresh start; after recreation the FragmentManager restores the added fragments
        // itself, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            mAutoCaptureFragment = new AutoCaptureFragment();
            mCameraActionsFragment = new CameraActionsFragment();
            SonyFragment sonyFragment = new SonyFragment();
            mCaptureHintFragment = new CaptureHintFragment();
            EverConnectionFragment everConnectionFragment = new EverConnectionFragment();
            CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();
            TrackingFragment trackingFragment = new TrackingFragment();
            mImagePreviewFragment = new TrayFragment();
            mFleTrayFragment = new FleTrayFragment();

            // Fragments added with only a tag have no container and show no views; fragments in
            // the same container are stacked in add order, with the ones added later drawn above.
            fm.beginTransaction()
                    .add(R.id.amsc_preview_container, mAutoCaptureFragment, "AutoCaptureFragment")
                    .add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(R.id.amsc_preview_container, sonyFragment, "SonyFragment")
                    .add(R.id.amsc_preview_container_top, mCaptureHintFragment, "CaptureHintFragment")
                    .add(cameraSettingsFragment, "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(trackingFragment, "TrackingFragment")
                    .add(R.id.amsc_tray_container, mImagePreviewFragment, "ImagePreviewFragment")
                    .add(R.id.amsc_tray_container, mFleTrayFragment, "FleTrayFragment")
                    .add(R.id.amsc_dialog_container, everConnectionFragment, "EverConnectionFragment")
                    .commit();
        } else {
            // Looked up by the same tags used in the add calls; findFragmentByTag returns null if
            // a tag is not present.
            mAutoCaptureFragment = (AutoCaptureFragment) fm.findFragmentByTag("AutoCaptureFragment");
            mCaptureHintFragment = (CaptureHintFragment) fm.findFragmentByTag("CaptureHintFragment");
            mFleTrayFragment = (FleTrayFragment) fm.findFragmentByTag("FleTrayFragment");
        }
    }

    @Override
    public FleMagicModeFragment createFleMagicModeFragment() {
        // Null when auto capture is off, so the FLE magic mode fragment exists only alongside auto
        // capture.
        return isAutoCaptureEnabled() ? new FleMagicModeFragment() : null;
    }

    @Override
    public boolean canStartAutoCapture() {
        // Each of the five conditions must hold; for example a started preview in MAGIC state with
        // auto capture enabled but one image still processing gives false, and the log line below
        // lists each value.
        boolean previewStarted = isPreviewStarted();
        boolean stateMagic = mState == State.MAGIC;
        boolean autoCaptureEnabled = isAutoCaptureEnabled();
        int processingImageCount = getProcessingImageCount();
        boolean reachedNoteSizeLimit = mStorageHelper.hasReachedNoteSizeLimit();

        boolean canStart = previewStarted
                && stateMagic
                && autoCaptureEnabled
                && processingImageCount == 0
                && !reachedNoteSizeLimit;
        Logger.d("canStartAutoCapture %b", canStart);
        if (!canStart) {
            Logger.d("canStartAutoCapture reason, preview started %b, state magic %b, auto capture enabled %b, processing image count %d, reached not size limit %b", previewStarted, stateMagic, autoCaptureEnabled, processingImageCount, reachedNoteSizeLimit);
        }

        return canStart;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        // Requires both the device capability check and the setting from the Evernote app helper.
        return AutoCaptureCapable.isCapable() && mEvernoteAppHelper.isAutoCaptureEnabled();
    }

    @Override
    public void onImagesCleared() {
        // Shows the first-launch tray again once the captured images are cleared.
        mFleTrayFragment.show();
    }

    @Override
    public boolean showFle(boolean persist, boolean showControls) {
        // With controls, persist selects TILT and otherwise CONTRAST; without controls the mode
        // follows the current state, and the method returns true in both cases.
        if (showControls) {
            mFleTrayFragment.showMode(persist ? FleTrayFragment.Mode.TILT : FleTrayFragment.Mode.CONTRAST);
        } else {
            mFleTrayFragment.showModeForState(mState);
        }

        return true;
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return mAutoCaptureFragment;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return mCaptureHintFragment;
    }

    @Override
    public TrayFragment getImagePreviewFragment() {
        // The cast relies on mImagePreviewFragment holding the TrayFragment that onCreate creates.
        return (TrayFragment) super.getImagePreviewFragment();
    }

    @Override
    public int getTrayHeightPort() {
        // Values computed in onCreate; before onCreate runs they are 0.
        return mTrayHeightPort;
    }

    @Override
    public int getTrayWidthLand() {
        return mTrayWidthLand;
    }
}
