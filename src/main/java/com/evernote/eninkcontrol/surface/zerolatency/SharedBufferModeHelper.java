package com.evernote.eninkcontrol.surface.zerolatency;

import android.content.Context;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Manages shared buffer mode activation.  If no Zero Latency support is detected, you won't be allowed to activate any Zero Latency works.
 */
public class SharedBufferModeHelper {

    public static final String TAG = SharedBufferModeHelper.class.getSimpleName();

    public static boolean _bAllowSharedBufferModeIfPresent = true;
    public static boolean _bForceSharedBufferIfPresent = true;

    /**
     * Setting false makes hasSharedBufferModeSupport report false without probing the device.
     */
    public static void allowSharedBufferModeIfPresent(boolean allow) {
        Logger.v("allowSharedBufferModeIfPresent allow=" + allow);
        _bAllowSharedBufferModeIfPresent = allow;
    }

    public static boolean hasSharedBufferModeSupport(Context context) {
        return _bAllowSharedBufferModeIfPresent ? ZeroLatencyCompat.hasZeroLatencySupport(context) : false;
    }

    public static void resetTestToggleSharedBufferMode() {
        _bForceSharedBufferIfPresent = true;
    }

    /**
     * Flips the flag and returns its new value, so the first call after a reset returns false.
     */
    public static boolean testToggleSharedBufferMode() {
        return _bForceSharedBufferIfPresent = !_bForceSharedBufferIfPresent;
    }
}
