/*
 * Holds the crash-test state shared by the versioned crash settings. A crash flag, set through
 * setCrash, turns startEdit and finishEdit into RuntimeException throws, and a set of focus modes
 * is always removed from supported-mode lists.
 */
package com.evernote.android.camera.crash;

import com.evernote.android.camera.CameraSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * This class is for testing or debugging and simulates crashes in the settings.
 */
public class CameraSettingsCrashCommon {

    /**
     * Starts with both continuous modes, so continuous focus is never reported as supported while
     * crash settings are in use.
     */
    public final Collection<CameraSettings.FocusMode> mDisabledFocusModes = new HashSet<>();

    public boolean mCrash;

    public CameraSettingsCrashCommon() {
        mDisabledFocusModes.add(CameraSettings.FocusMode.CONTINUOUS_PICTURE);
        mDisabledFocusModes.add(CameraSettings.FocusMode.CONTINUOUS_VIDEO);
    }

    public void startEdit() {
        checkException();
    }

    public void finishEdit() {
        checkException();
    }

    public List<CameraSettings.FocusMode> createSupportedFocusModes(List<CameraSettings.FocusMode> supportedFocusModes) {
        // Filters a copy and leaves the caller's list unchanged: a list of CONTINUOUS_PICTURE,
        // CONTINUOUS_VIDEO and one other mode comes back as just that other mode, and a disabled
        // mode listed twice keeps one copy.
        List<CameraSettings.FocusMode> supportedFocusModesCrash = new ArrayList<>(supportedFocusModes);

        for (CameraSettings.FocusMode focusMode : mDisabledFocusModes) {
            if (supportedFocusModesCrash.contains(focusMode)) {
                supportedFocusModesCrash.remove(focusMode);
            }
        }

        return supportedFocusModesCrash;
    }

    public void setCrash(boolean crash) {
        mCrash = crash;
    }

    public final void checkException() {
        if (mCrash) {
            // Unchecked, so it passes through methods that declare no exceptions.
            throw new RuntimeException("Test crash");
        }
    }
}
