/*
 * Adds crash testing to the API 21 camera settings. Both startEdit variants and finishEdit first
 * ask a lazily created CameraSettingsCrashCommon whether to throw, and the parent's supported
 * focus modes are filtered through it. The crash flag in that shared object is the one
 * CameraProxyCrash switches on and off, so toggling it affects the camera2 edit path as well.
 */
package com.evernote.android.camera.crash;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.v21.CameraProxy21;
import com.evernote.android.camera.v21.CameraSettings21;

import java.util.List;

/**
 * {@link CameraSettings} that support crash testing.
 *
 * @see CameraSettings21
 */
public class CameraSettingsCrash21 extends CameraSettings21 implements CameraSettingsCrash {

    public CameraSettingsCrashCommon mCommon;

    public CameraSettingsCrash21(@NonNull CameraProxy21 cameraProxy, @NonNull CameraCharacteristics characteristics) throws Exception {
        super(cameraProxy, characteristics);
    }

    @Override
    public void startEdit() throws Exception {
        getCommon().startEdit();
        super.startEdit();
    }

    @Override
    public void startEdit(@NonNull CaptureRequest.Builder builder) {
        // This variant declares no checked exception, which works because the crash check throws
        // an unchecked RuntimeException.
        getCommon().startEdit();
        super.startEdit(builder);
    }

    @Override
    public void finishEdit(boolean reconfigure) throws Exception {
        // When crashing, the parent's finishEdit is skipped, so no reconfiguration takes place.
        getCommon().finishEdit();
        super.finishEdit(reconfigure);
    }

    @Override
    public List<CameraSettings.FocusMode> createSupportedFocusModes() {
        return getCommon().createSupportedFocusModes(super.createSupportedFocusModes());
    }

    @Override
    public CameraSettingsCrashCommon getCommon() {
        // Created on first use, so every caller shares one instance and one crash flag.
        if (mCommon == null) {
            mCommon = new CameraSettingsCrashCommon();
        }

        return mCommon;
    }
}
