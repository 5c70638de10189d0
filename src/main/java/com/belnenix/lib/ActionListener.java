package com.belnenix.lib;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of {@link ActionChecker}, all delivered on the main thread.
 */
public interface ActionListener {

    /** Detection has started and frames are being processed. */
    void onReady();

    /** Per-frame status: face size, light, cover, multi-face flags and the current action tip. */
    void onStatusChanged(Map<String, Object> status);

    /** The images collected once the actions passed. */
    void onCollectedImages(List<byte[]> images);

    /** Detection stopped (camera and engine released). */
    void onEnd();

    /** Final result: "error" holds an {@link ActionError} on failure, "result" the server answer on success. */
    void onFinish(Map<String, Object> result);
}
