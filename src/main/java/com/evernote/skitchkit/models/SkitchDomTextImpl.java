/*
 * Implements the text node with plain fields. The no-arg constructor gives every new node its
 * defaults, and the stamp-copying constructor calls it first and then overrides them. The stamp
 * constructor turns a stamp's text into a separate LABEL_TEXT node linked back by guid, and the
 * new node keeps its own random guid, distinct from the stamp's.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.UUID;

/**
 * Text node. New nodes get a random guid, left alignment, left-to-right direction and a white
 * outline (the stroke drawn around bubble text).
 */
public class SkitchDomTextImpl extends SkitchDomNodeImpl implements SkitchDomText {

    private SkitchDomPoint origin;
    private String text;
    private SkitchDomFont font;
    /**
     * Left null by the no-arg constructor; only the stamp constructor sets it.
     */
    private TextStyle textStyle;
    private Alignment alignment;
    private TextDirection direction;
    private SkitchDomColor fillColor;
    private SkitchDomColor strokeColor;
    /**
     * Starts at 0; neither constructor sets it.
     */
    private float lineWidth;
    /**
     * Set only by the stamp constructor; there is no setter.
     */
    private String labelParent;

    public SkitchDomTextImpl() {
        super();
        type = "Text";
        // The guid is random for each instance, so two text nodes are equal only when one is given
        // the other's guid.
        setGuid(UUID.randomUUID());
        alignment = Alignment.LEFT;
        direction = TextDirection.LEFT_TO_RIGHT;
        strokeColor = new SkitchDomColor(SkitchColor.WHITE);
    }

    /**
     * A label text node carrying the stamp's text, placed at the stamp's top-left corner and
     * pointing back at the stamp through its label parent.
     */
    public SkitchDomTextImpl(SkitchDomStamp stamp) {
        this();
        text = stamp.getText();
        textStyle = TextStyle.LABEL_TEXT;
        labelParent = stamp.getGuid();
        // Direction is taken from the stamp's text, so a text opening with an Arabic letter yields
        // RIGHT_TO_LEFT; null text gives LEFT_TO_RIGHT.
        direction = TextDirection.getDirectionFromText(text);
        SkitchDomRect frame = stamp.getFrame();
        // Without a frame the origin stays null, and the label has no position until one is set.
        if (frame != null) {
            origin = new SkitchDomPoint(frame.getX(), frame.getY());
        }
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchColor getColor() {
        // The node's color is its fill color converted back to a SkitchColor; with no fill color
        // there is none.
        return fillColor == null ? null : fillColor.fromSkitchDomColor();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public SkitchDomPoint getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(SkitchDomPoint origin) {
        this.origin = origin;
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
    public SkitchDomFont getFont() {
        return font;
    }

    @Override
    public void setFont(SkitchDomFont font) {
        this.font = font;
    }

    @Override
    public TextStyle getTextStyle() {
        return textStyle;
    }

    @Override
    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    @Override
    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    public TextDirection getDirection() {
        return direction;
    }

    @Override
    public void setDirection(TextDirection direction) {
        this.direction = direction;
    }

    @Override
    public SkitchDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(SkitchDomColor fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(SkitchDomColor strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public String getLabelParent() {
        return labelParent;
    }
}
