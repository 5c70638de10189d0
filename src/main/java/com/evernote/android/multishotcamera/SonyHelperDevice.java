/*
 * Implements SonyHelper on top of the Sony camera add-on's CapturingModeSelector. The static block
 * probes once, at class load, whether the add-on classes can be resolved, and publishes the answer
 * in SONY_CLASS_AVAILABLE for callers to check before constructing an instance. The constructor
 * creates the selector inside the given root view and forwards its mode-select and mode-finish
 * events to the caller's listeners. open, close and isOpened delegate directly; release frees the
 * selector and clears the field, so no other method may be called afterwards.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

public class SonyHelperDevice implements SonyHelper {

    /**
     * Computed exactly once during class initialization and never changed afterwards.
     */
    public static final boolean SONY_CLASS_AVAILABLE;

    static {
        boolean classLoaded;
        try {
            // Referencing the class fails with an Error when the Sony add-on is missing
            Class<CapturingModeSelector> clazz = CapturingModeSelector.class;
            classLoaded = true;
        } catch (Error e) {
            classLoaded = false;
            Logger.e(e.getMessage());
            Logger.e("Sony classes not available");
        }
        SONY_CLASS_AVAILABLE = classLoaded;
    }

    private CapturingModeSelector mCapturingModeSelector;

    /**
     * Both listeners are invoked without null checks, so callers must pass non-null ones.
     */
    public SonyHelperDevice(Context context, ViewGroup root, final SonyOnModeSelectListener onModeSelectListener, final SonyOnModeFinishListener onModeFinishListener) {
        mCapturingModeSelector = new CapturingModeSelector(context, root);
        mCapturingModeSelector.setOnModeSelectListener(new CapturingModeSelector.OnModeSelectListener() {
            @Override
            public void onModeSelect(String cameraMode) {
                onModeSelectListener.onModeSelect(cameraMode);
            }
        });
        mCapturingModeSelector.setOnModeFinishListener(new CapturingModeSelector.OnModeFinishListener() {
            @Override
            public void onModeFinish() {
                onModeFinishListener.onModeFinish();
            }
        });
    }

    @Override
    public void close() {
        mCapturingModeSelector.close();
    }

    @Override
    public boolean isOpened() {
        return mCapturingModeSelector.isOpened();
    }

    @Override
    public void open(String menuId) {
        mCapturingModeSelector.open(menuId);
    }

    @Override
    public void release() {
        mCapturingModeSelector.release();
        // After this the field is null and open, close and isOpened would fail on it.
        mCapturingModeSelector = null;
    }
}
