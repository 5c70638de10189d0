// Stand-in for the face-check kit's native face engine (vendor binary, not rebuilt here):
// the per-frame face data the engine fills in.
package com.belnenix.lib.engine;

public class FaceInfo {
    /** Face box: x, y, width, height in frame pixels. */
    public float[] face_rect = new float[4];
    public float[] land_mark = new float[0];
    public int land_mark_count;
    /** Bit flags: 0x08 too large, 0x10 too small, 0x20 dark, 0x40 bright, 0x80 covered. */
    public short face_status;
    public int multi_face;
    /** Action asked for now (see ActionType); -1 before any. */
    public int alive_action = -1;
    public int collected_image_count;
    public float[] debug = new float[0];

    public float[] getFace_rect() {
        return face_rect;
    }

    public float[] getLand_mark() {
        return land_mark;
    }

    public short getFace_status() {
        return face_status;
    }

    public int getCollected_image_count() {
        return collected_image_count;
    }

    public float[] getDebug() {
        return debug;
    }
}
