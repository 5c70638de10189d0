package com.evernote.android.camera.crash;

/**
 * Interface for {@link com.evernote.android.camera.CameraSettings} that support crash testing.
 *
 * @see com.evernote.android.camera.CameraSettings
 * @see CameraSettingsCrashCommon
 */
public interface CameraSettingsCrash {

    /**
     * @return Instance of {@link CameraSettingsCrashCommon} with crash behavior
     */
    CameraSettingsCrashCommon getCommon();
}
