/*
 * Adds an arrow size to a line; a Float lets the size be absent as null.
 */
package com.evernote.skitchkit.models;

/**
 * A line drawn as an arrow; the tool arrow size sets the thickness of the outline.
 */
public interface SkitchDomArrow extends SkitchDomLine {

    public Float getToolArrowSize();

    public void setToolArrowSize(Float toolArrowSize);
}
