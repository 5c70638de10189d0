/*
 * Plain mutable holder of three public float fields, with no behavior of its own.
 */
package com.evernote.eninkcontrol.model;

/**
 * An ink point with its width: x, y and w, stored as three floats in a FloatArray.
 */
public class PointW {

    public float x;
    public float y;
    public float w;
}
