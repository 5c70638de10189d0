/*
 * Declares a stamp node that is also a text-layer node, so its text can be set like a label's. Its
 * geometry is a frame rect, and the tail and label guid are optional, with null meaning absent.
 */
package com.evernote.skitchkit.models;

/**
 * A stamp: a named badge drawn in a frame, with an optional tail pointing at an angle and an
 * optional text label.
 */
public interface SkitchDomStamp extends SkitchDomNode, SkitchTextLayerNode {

    public String getStampName();

    public void setStampName(String stampName);

    public String getText();

    @Override
    public void setText(String text);

    public boolean hasText();

    /**
     * The frame places and sizes the stamp in document coordinates.
     */
    public SkitchDomRect getFrame();

    public void setFrame(SkitchDomRect frame);

    /**
     * @return the tail angle in degrees, or null when the stamp has no tail.
     */
    public Integer getTailAngleInDegrees();

    public void setTailAngleInDegrees(Integer tailAngleInDegrees);

    public boolean hasTail();

    public String getLabelGuid();

    public void setLabelGuid(String labelGuid);

    /**
     * @return false when the tail points to the right (within 45 degrees of 0), so the text goes
     * on the left.
     */
    public boolean renderTextOnRight();
}
