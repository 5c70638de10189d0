/*
 * Adds crash testing to the API 14 camera settings. Each edit start and finish first asks a lazily
 * created CameraSettingsCrashCommon whether to throw, and the focus modes reported by the parent
 * are filtered through it before use. The crash flag held there is the one CameraProxyCrash
 * switches on and off.
 */
package com.evernote.android.camera.crash;

import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.v14.CameraSettings14;

import java.util.List;

/**
 * {@link CameraSettings} that support crash testing.
 *
 * @see CameraSettings14
 */
public class CameraSettingsCrash14 extends CameraSettings14 implements CameraSettingsCrash {

    public CameraSettingsCrashCommon mCommon;

    public CameraSettingsCrash14(@NonNull Camera camera, @NonNull Camera.CameraInfo cameraInfo) throws Exception {
        super(camera, cameraInfo);
    }

    @Override
    public void startEdit() throws Exception {
        // The check comes before the parent, so a simulated crash aborts before any edit begins.
        getCommon().startEdit();
        super.startEdit();
    }

    @Override
    public void finishEdit(boolean commit) throws Exception {
        // When crashing, the parent's finishEdit never runs, so nothing is committed.
        getCommon().finishEdit();
        super.finishEdit(commit);
    }

    @Override
    public List<CameraSettings.FocusMode> createSupportedFocusModes() {
        return getCommon().createSupportedFocusModes(super.createSupportedFocusModes());
    }

    @Override
    public CameraSettingsCrashCommon getCommon() {
        // Created on first use, so the same instance is returned whichever method asks first.
        if (mCommon == null) {
            mCommon = new CameraSettingsCrashCommon();
        }

        return mCommon;
    }
}
