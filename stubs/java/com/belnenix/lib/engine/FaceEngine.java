// Stand-in for the face-check kit's native face engine (vendor binary, not rebuilt here):
// it accepts every setting, detects no face in any frame and collects no image.
package com.belnenix.lib.engine;

import java.util.ArrayList;
import java.util.Map;

public class FaceEngine implements Engine {

    /** What {@link #aliveDetect} returns for every frame: no face found. */
    public static final int NO_FACE = -1;

    public FaceEngine(Map<String, Object> params) {
    }

    /** The engine's start-up check, as JSON {"code", "msg"}; code 0 means ready. */
    public static String getInitResult() {
        return "{\"code\":0,\"msg\":\"stand-in engine\"}";
    }

    @Override
    public int setAliveType(int actionId) {
        return 0;
    }

    @Override
    public int setAliveTimeout(int seconds) {
        return 0;
    }

    @Override
    public int setFacePercent(float min, float max) {
        return 0;
    }

    @Override
    public int aliveDetect(int width, int height, byte[] data, float[] faceRect, int orientation, FaceInfo faceInfo) {
        // The frame is not examined and faceInfo is left untouched (alive_action stays -1), where
        // the native engine fills it per frame.
        return NO_FACE;
    }

    @Override
    public ArrayList<Image> getImages(int targetWidth, long count) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Image> getFinalImages(int targetWidth, long count) {
        return new ArrayList<>();
    }

    @Override
    public void release() {
    }
}
