/*
 * Geometry of an ellipse; the setters take plain float values while the getters return Float.
 */
package com.evernote.skitchkit.models;

/**
 * An ellipse given by its center, its two radii and the rotation theta.
 */
public interface SkitchDomEllipse extends SkitchDomVector {

    public void setCenter(SkitchDomPoint center);

    public Float getXRadius();

    public void setXRadius(float xRadius);

    public Float getYRadius();

    public void setYRadius(float yRadius);

    public Float getTheta();

    public void setTheta(float theta);
}
