/*
 * Simplified camera screen without auto capture, capture hints or a first-launch tray. On a fresh
 * start it adds the simple actions, settings, capture, tracking, simple tray and done fragments.
 * The auto capture methods return false, and the methods for the hint, auto capture and tray size
 * return null or 0. After recreation nothing is looked up here; the FragmentManager restores the
 * added fragments.
 */
package com.evernote.android.multishotcamera.magic;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.DoneFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TraySimpleFragment;

public class MagicCameraSimpleActivity extends BaseMagicCameraActivity {

    @Override
    public int getContentView() {
        return R.layout.amsc_activity_magic_camera_simple;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // Adding only on a fresh start avoids duplicating the fragments that the FragmentManager
        // restores after recreation.
        if (savedInstanceState == null) {
            // Uses the simple subclass of the camera actions fragment instead of the full one.
            mCameraActionsFragment = new CameraActionsFragment.CameraActionsSimpleFragment();
            CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();
            TrackingFragment trackingFragment = new TrackingFragment();
            mImagePreviewFragment = new TraySimpleFragment();
            DoneFragment doneFragment = new DoneFragment();

            // Actions, tray and done fragments share the preview container and are stacked in add
            // order; settings, capture and tracking are added by tag only, without views.
            fm.beginTransaction()
                    .add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(cameraSettingsFragment, "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(trackingFragment, "TrackingFragment")
                    .add(R.id.amsc_preview_container, mImagePreviewFragment, "ImagePreviewFragment")
                    .add(R.id.amsc_preview_container, doneFragment, "DoneFragment")
                    .commit();
        }
    }

    @Override
    public FleMagicModeFragment createFleMagicModeFragment() {
        // Always returns a new fragment, whereas MagicCameraActivity returns one only when auto
        // capture is enabled.
        return new FleMagicModeFragment();
    }

    @Override
    public boolean showFle(boolean persist, boolean showControls) {
        // Ignores both arguments and returns false without showing anything.
        return false;
    }

    @Override
    public TraySimpleFragment getImagePreviewFragment() {
        return (TraySimpleFragment) super.getImagePreviewFragment();
    }

    @Override
    public boolean canStartAutoCapture() {
        return false;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        return false;
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        // Null because this screen never adds an AutoCaptureFragment; the capture hint getter
        // below returns null for the same reason.
        return null;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return null;
    }

    @Override
    public int getTrayHeightPort() {
        // Zero because no tray size is computed for this layout.
        return 0;
    }

    @Override
    public int getTrayWidthLand() {
        return 0;
    }
}
