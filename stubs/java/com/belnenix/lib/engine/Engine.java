// Stand-in for the face-check kit's native face engine (vendor binary, not rebuilt here).
package com.belnenix.lib.engine;

import java.util.ArrayList;

/**
 * The face engine as the kit drives it: set up the action, timeout and face size, feed camera
 * frames to {@link #aliveDetect}, then fetch the collected images.
 */
public interface Engine {

    int setAliveType(int actionId);

    int setAliveTimeout(int seconds);

    int setFacePercent(float min, float max);

    /**
     * Processes one NV21 frame and fills {@code faceInfo}.
     *
     * @return 0 the actions passed, 1 an action began, 2 busy, -4 timed out, other negative values: no face
     */
    int aliveDetect(int width, int height, byte[] data, float[] faceRect, int orientation, FaceInfo faceInfo);

    ArrayList<Image> getImages(int targetWidth, long count);

    ArrayList<Image> getFinalImages(int targetWidth, long count);

    void release();
}
