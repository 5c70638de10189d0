/*
 * Implements a stamp whose persistent attributes (name, tail angle and label guid) live in the
 * extension map so they serialize with it, while frame and text are plain fields. Null setters
 * remove keys instead of storing null, which keeps absent values out of the map. renderTextOnRight
 * derives the text side from the tail angle after normalizing it into 0..359.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.HashMap;

/**
 * Stamp stored as a "Bitmap" node with an extension map holding the stamp name, the tail angle and
 * the label guid; the parser tells stamps from bitmaps by that extension.
 */
public class SkitchDomStampImpl extends SkitchDomNodeImpl implements SkitchDomStamp {

    private static final String STAMP_NAME_KEY = "stampName";
    private static final String TAIL_ANGLE_KEY = "tailAngle";
    private static final String LABEL_GUID_KEY = "labelGuid";

    private SkitchDomRect frame;
    private String text;

    public SkitchDomStampImpl() {
        super();
        type = "Bitmap";
        extension = new HashMap<Object, Object>();
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchColor getColor() {
        // Stamps have no color of their own.
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getStampName() {
        return (String) extension.get(STAMP_NAME_KEY);
    }

    @Override
    public void setStampName(String stampName) {
        extension.put(STAMP_NAME_KEY, stampName);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean hasText() {
        return text != null && text.length() > 0;
    }

    @Override
    public SkitchDomRect getFrame() {
        return frame;
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        this.frame = frame;
    }

    /**
     * Read back from JSON the angle is a double; it is returned as whole degrees.
     */
    @Override
    public Integer getTailAngleInDegrees() {
        Object angle = extension.get(TAIL_ANGLE_KEY);
        // Any Number is accepted and truncated toward zero, e.g. 44.9 gives 44; a missing or
        // non-numeric value gives null.
        return angle instanceof Number ? Integer.valueOf(((Number) angle).intValue()) : null;
    }

    @Override
    public void setTailAngleInDegrees(Integer tailAngleInDegrees) {
        if (tailAngleInDegrees == null) {
            // Removing the key rather than storing null makes hasTail false after clearing.
            extension.remove(TAIL_ANGLE_KEY);
        } else {
            extension.put(TAIL_ANGLE_KEY, tailAngleInDegrees);
        }
    }

    @Override
    public boolean hasTail() {
        return getTailAngleInDegrees() != null;
    }

    @Override
    public String getLabelGuid() {
        return (String) extension.get(LABEL_GUID_KEY);
    }

    @Override
    public void setLabelGuid(String labelGuid) {
        if (labelGuid == null) {
            extension.remove(LABEL_GUID_KEY);
        } else {
            extension.put(LABEL_GUID_KEY, labelGuid);
        }
    }

    @Override
    public boolean renderTextOnRight() {
        if (hasTail()) {
            // Normalizes any int into 0..359, negatives included: -30 gives (-30 + 360) % 360 =
            // 330, and 725 gives 5.
            int tail = (getTailAngleInDegrees() % 360 + 360) % 360;
            // The band wraps through 0, so 330 and 30 put the text on the left while 90 or 180 put
            // it on the right; with no tail the text goes on the right.
            if (tail >= 315 || tail <= 45) {
                return false;
            }
        }
        return true;
    }
}
