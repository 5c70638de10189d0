/*
 * Declares a vector shape: stroke and fill colors, a line width and an outline kept as a path
 * string, plus an Android Path form and a center point.
 */
package com.evernote.skitchkit.models;

import android.graphics.Path;

/**
 * A drawn shape whose outline is a path string.
 */
public interface SkitchDomVector extends SkitchDomNode {

    public SkitchDomColor getStrokeColor();

    public void setStrokeColor(SkitchDomColor strokeColor);

    public SkitchDomColor getFillColor();

    public void setFillColor(SkitchDomColor fillColor);

    public float getLineWidth();

    public void setLineWidth(float lineWidth);

    public String getPath();

    public void setPath(String path);

    public Path getAndroidPath();

    public SkitchDomPoint getCenter();
}
