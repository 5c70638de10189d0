/*
 * Adds vertex access to vectors, for shapes defined by their corner points.
 */
package com.evernote.skitchkit.models;

/**
 * A shape with corner points.
 */
public interface SkitchDomPolygon extends SkitchDomVector {

    public SkitchDomPoint[] getVertices();

    public void setVertices(SkitchDomPoint[] vertices);
}
