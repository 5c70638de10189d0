/*
 * Adds a corner radius setter to polygons; no matching getter is declared.
 */
package com.evernote.skitchkit.models;

/**
 * A four-cornered polygon, optionally with rounded corners.
 */
public interface SkitchDomRectangle extends SkitchDomPolygon {

    public void setCornerRadius(float cornerRadius);
}
