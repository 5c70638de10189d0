// Stand-in for Sony's camera add-on CapturingModeSelector (not served): the add-on is not on this device.
package com.sonymobile.camera.addon.capturingmode;

import android.content.Context;
import android.view.ViewGroup;

/** Sony's camera add-on service is not present, so the mode selector never opens. */
public class CapturingModeSelector {

    public interface OnModeSelectListener {
        void onModeSelect(String modeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    private OnModeSelectListener onModeSelectListener;
    private OnModeFinishListener onModeFinishListener;

    public CapturingModeSelector(Context context, ViewGroup root) {
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        onModeSelectListener = listener;
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
        onModeFinishListener = listener;
    }

    /** The add-on is absent, so no selector opens. */
    public void open(String menuId) {
    }

    public void close() {
    }

    public boolean isOpened() {
        return false;
    }

    public void release() {
        onModeSelectListener = null;
        onModeFinishListener = null;
    }
}
