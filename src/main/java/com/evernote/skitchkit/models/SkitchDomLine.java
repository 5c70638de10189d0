/*
 * Endpoint accessors for a straight line; arrows extend this interface.
 */
package com.evernote.skitchkit.models;

/**
 * A straight line between two points.
 */
public interface SkitchDomLine extends SkitchDomVector {

    public SkitchDomPoint getStartPoint();

    public void setStartPoint(SkitchDomPoint startPoint);

    public SkitchDomPoint getEndPoint();

    public void setEndPoint(SkitchDomPoint endPoint);
}
