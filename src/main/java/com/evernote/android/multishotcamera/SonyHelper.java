/*
 * Declares a mode selector that is opened by a menu id, closed, queried and released, with
 * listener callbacks for a selected mode and for finishing.
 */
package com.evernote.android.multishotcamera;

/**
 * The capturing mode selector of Sony devices, through which the user switches between the camera apps of the device.
 */
public interface SonyHelper {

    interface SonyOnModeSelectListener {
        void onModeSelect(String cameraMode);
    }

    interface SonyOnModeFinishListener {
        void onModeFinish();
    }

    void open(String menuId);

    void close();

    boolean isOpened();

    void release();
}
