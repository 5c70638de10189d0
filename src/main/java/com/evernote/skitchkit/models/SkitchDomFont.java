/*
 * Serializable font holder whose size is 0 until it is set.
 */
package com.evernote.skitchkit.models;

import java.io.Serializable;

/**
 * Font of a text node; only the size is chosen by the user.
 */
public class SkitchDomFont implements Serializable {

    private float size;

    public SkitchDomFont() {
    }

    /**
     * Copies only the size; a null font throws NullPointerException.
     */
    public SkitchDomFont(SkitchDomFont font) {
        this.size = font.size;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
