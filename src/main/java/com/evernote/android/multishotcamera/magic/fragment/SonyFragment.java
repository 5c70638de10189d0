/*
 * Attaches the Sony capturing mode selector to the activity's content view once the activity
 * exists, and releases it when the fragment is destroyed. The helper is created only if the Sony
 * classes are present and the content view is a ViewGroup. If creation throws, the field stays
 * null. Every later method checks that field, so on other devices the fragment has no effect.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.SonyHelper;
import com.evernote.android.multishotcamera.SonyHelperDevice;

/**
 * On Sony devices, attaches the device's capturing mode selector to the preview. Choosing another capturing mode
 * there hands over to that camera app, so the camera screen closes. Elsewhere the fragment does nothing.
 */
public class SonyFragment extends BaseMagicFragment {

    /**
     * Null when the device has no selector or creating it failed; back handling and cleanup do
     * nothing then.
     */
    private SonyHelper mSonyHelper;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both conditions are checked before the cast below, so the cast can't fail.
        if (!SonyHelperDevice.SONY_CLASS_AVAILABLE || !(mActivity.findViewById(android.R.id.content) instanceof ViewGroup)) {
            return;
        }
        try {
            mSonyHelper = new SonyHelperDevice(mActivity, (ViewGroup) mActivity.findViewById(android.R.id.content),
                    new SonyHelper.SonyOnModeSelectListener() {
                        @Override
                        public void onModeSelect(String cameraMode) {
                            Logger.d("Sony capturing mode selected %s", cameraMode);
                            // Another capturing mode takes over the camera, so this screen
                            // finishes.
                            mActivity.finish();
                        }
                    }, new SonyHelper.SonyOnModeFinishListener() {
                        @Override
                        public void onModeFinish() {
                            // Null-checked because the listener may run after onDestroy has
                            // cleared the field.
                            if (mSonyHelper != null && mSonyHelper.isOpened()) {
                                mSonyHelper.close();
                            }
                        }
                    });
        } catch (RuntimeException e) {
            // A runtime failure of the device API only disables the selector and doesn't stop the
            // camera screen.
            Logger.e(e, "Sony capturing mode selector not available");
            mSonyHelper = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open selector takes the back press and closes; otherwise the press goes on to other
        // handlers.
        if (mSonyHelper != null && mSonyHelper.isOpened()) {
            mSonyHelper.close();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (mSonyHelper != null) {
            // Released and cleared so that listener calls arriving later see null.
            mSonyHelper.release();
            mSonyHelper = null;
        }
        super.onDestroy();
    }
}
