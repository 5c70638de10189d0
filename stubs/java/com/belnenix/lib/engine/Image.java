// Stand-in for the face-check kit's native face engine (vendor binary, not rebuilt here):
// one face image collected by the engine, with the points found on it.
package com.belnenix.lib.engine;

public class Image {
    /** JPEG bytes of the image. */
    public byte[] data;
    public float[] eye_center = new float[0];
    public float[] mouth_top = new float[0];
    public float[] face_rect = new float[0];
    public float[] land_mark = new float[0];

    public byte[] getData() {
        return data;
    }

    public float[] getEye_center() {
        return eye_center;
    }

    public float[] getMouth_top() {
        return mouth_top;
    }

    public float[] getFace_rect() {
        return face_rect;
    }

    public float[] getLand_mark() {
        return land_mark;
    }
}
