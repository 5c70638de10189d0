/*
 * Declares the text node contract plus three enums that map style, direction and alignment to
 * their JSON strings. TextStyle parses leniently and also picks the Typeface to draw with, and
 * TextDirection can be inferred from the text itself. TextDirection and Alignment carry Gson
 * SerializedName annotations, so Gson reads and writes them by their short names.
 */
package com.evernote.skitchkit.models;

import android.graphics.Typeface;

import com.google.gson.annotations.SerializedName;

/**
 * A text annotation drawn from its origin. A LABEL_TEXT node carries the text of the node whose
 * guid is its label parent (see SkitchStampTextMacHack).
 */
public interface SkitchDomText extends SkitchDomNode, SkitchTextLayerNode {

    /**
     * The string form is the JSON value; the parser maps it back with getStyleFromString.
     */
    public static enum TextStyle {
        BUBBLE_TEXT("bubble"),
        PARAGRAPH_TEXT("paragraph"),
        LABEL_TEXT("label");

        private final String mJsonName;

        private TextStyle(String jsonName) {
            mJsonName = jsonName;
        }

        /**
         * Unknown or missing strings give BUBBLE_TEXT, the default style.
         */
        public static TextStyle getStyleFromString(String style) {
            for (TextStyle textStyle : values()) {
                // Matches either the JSON name or the constant name, ignoring case, so "Paragraph"
                // and "PARAGRAPH_TEXT" both give PARAGRAPH_TEXT; a null style matches nothing,
                // because equalsIgnoreCase returns false for null.
                if (textStyle.mJsonName.equalsIgnoreCase(style) || textStyle.name().equalsIgnoreCase(style)) {
                    return textStyle;
                }
            }
            return BUBBLE_TEXT;
        }

        /**
         * Bubble and label text are bold; paragraph text is plain.
         */
        public Typeface toTypeFace() {
            if (this == PARAGRAPH_TEXT) {
                // Both faces come from the sans-serif family, so only the weight differs between
                // styles.
                return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
            return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }

        @Override
        public String toString() {
            // toString returns the JSON name, not the constant name, so concatenation and logging
            // show "bubble" rather than BUBBLE_TEXT.
            return mJsonName;
        }
    }

    public static enum TextDirection {
        @SerializedName("ltr")
        LEFT_TO_RIGHT("ltr"),
        @SerializedName("rtl")
        RIGHT_TO_LEFT("rtl");

        private final String mJsonName;

        private TextDirection(String jsonName) {
            mJsonName = jsonName;
        }

        /**
         * The direction of the first character with a strong direction; LEFT_TO_RIGHT when there
         * is none.
         */
        public static TextDirection getDirectionFromText(String text) {
            if (text == null) {
                return LEFT_TO_RIGHT;
            }
            // The index advances by code point, not by char, so the surrogate pair of a
            // supplementary character is read as one character.
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                byte directionality = Character.getDirectionality(codePoint);
                // Both the plain right-to-left and the Arabic right-to-left classes count. Digits,
                // spaces and punctuation are weak or neutral and are skipped; e.g. "42, hello"
                // passes over the digits, comma and space and returns LEFT_TO_RIGHT at h.
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    return RIGHT_TO_LEFT;
                }
                if (directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                    return LEFT_TO_RIGHT;
                }
                i += Character.charCount(codePoint);
            }
            // Empty text, or text with only weak or neutral characters, falls back here.
            return LEFT_TO_RIGHT;
        }

        @Override
        public String toString() {
            return mJsonName;
        }
    }

    public static enum Alignment {
        @SerializedName("left")
        LEFT("left"),
        @SerializedName("center")
        CENTER("center"),
        @SerializedName("right")
        RIGHT("right");

        private final String mJsonName;

        private Alignment(String jsonName) {
            mJsonName = jsonName;
        }

        @Override
        public String toString() {
            return mJsonName;
        }
    }

    public SkitchDomPoint getOrigin();

    public void setOrigin(SkitchDomPoint origin);

    public String getText();

    @Override
    public void setText(String text);

    public SkitchDomFont getFont();

    public void setFont(SkitchDomFont font);

    public TextStyle getTextStyle();

    public void setTextStyle(TextStyle textStyle);

    public Alignment getAlignment();

    public TextDirection getDirection();

    public void setDirection(TextDirection direction);

    public SkitchDomColor getFillColor();

    public void setFillColor(SkitchDomColor fillColor);

    public SkitchDomColor getStrokeColor();

    public void setStrokeColor(SkitchDomColor strokeColor);

    public float getLineWidth();

    public void setLineWidth(float lineWidth);

    /**
     * @return the guid of the node this label text belongs to, or null.
     */
    public String getLabelParent();
}
