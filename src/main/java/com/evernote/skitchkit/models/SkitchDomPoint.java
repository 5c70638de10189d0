/*
 * A mutable float x/y pair used as a point of the markup model, with copy and MotionEvent
 * constructors and in-place translation.
 */
package com.evernote.skitchkit.models;

import android.view.MotionEvent;

import java.io.Serializable;

/**
 * A point in document coordinates.
 */
public class SkitchDomPoint implements Serializable {

    private float x;
    private float y;

    public SkitchDomPoint() {
    }

    public SkitchDomPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the coordinates, so later changes to either point don't affect the other.
     */
    public SkitchDomPoint(SkitchDomPoint point) {
        this(point.getX(), point.getY());
    }

    /**
     * The point where the event happened, in view coordinates.
     */
    public SkitchDomPoint(MotionEvent event) {
        this(event.getX(), event.getY());
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Moves the point in place; e.g. (3,4) translated by (1,-2) becomes (4,2).
     */
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
