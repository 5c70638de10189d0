/*
 * A mutable float rectangle kept as origin plus size; right, bottom and center are derived on
 * demand rather than stored. It converts to and from Android's Rect and RectF, which are
 * edge-based, so every conversion goes through width and height.
 */
package com.evernote.skitchkit.models;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * A rectangle in document coordinates: its top-left corner and its size.
 */
public class SkitchDomRect implements Serializable {

    private float x;
    private float y;
    private float width;
    private float height;

    public SkitchDomRect() {
    }

    public SkitchDomRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public SkitchDomRect(SkitchDomRect rect) {
        this(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public SkitchDomRect(RectF rect) {
        // RectF stores edges, and width() and height() give right minus left and bottom minus top;
        // e.g. left 10 and right 30 give width 20.
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public SkitchDomRect(Rect rect) {
        this(rect.left, rect.top, rect.width(), rect.height());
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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    public float getCenterX() {
        // The center is x plus half the width; e.g. x 10 and width 20 give 20.
        return x + width / 2f;
    }

    public float getCenterY() {
        return y + height / 2f;
    }

    public RectF getRectF() {
        return new RectF(x, y, getRight(), getBottom());
    }

    /**
     * The rect with each edge rounded to the nearest whole number.
     */
    public Rect getRect() {
        // Edges are rounded one by one, not the size, so x 0.4 with width 0.4 gives left 0 and
        // right 1, because 0.8 rounds to 1.
        return new Rect(Math.round(x), Math.round(y), Math.round(getRight()), Math.round(getBottom()));
    }

    /**
     * True when both rects are the same after rounding each edge to a whole number.
     */
    public boolean roundedEquals(RectF other) {
        return other != null && getRect().equals(new Rect(Math.round(other.left), Math.round(other.top),
                Math.round(other.right), Math.round(other.bottom)));
    }
}
