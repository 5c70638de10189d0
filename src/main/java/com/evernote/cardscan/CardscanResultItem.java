/*
 * Holds one recognised business-card field: its type, its text, its position and size on the card,
 * its orientation and its recognition weight, filled in directly by the result parser.
 */
package com.evernote.cardscan;

public class CardscanResultItem {
    public static enum BizCardItemType {
        NAME,
        EMAIL,
        PHONE,
        FAX,
        MOBILE,
        TITLE,
        COMPANY,
        URL,
        WEB,
        ADDRESS,
        TWITTER
    }

    /**
     * Stays null when the item element had no text child.
     */
    public String value;

    /**
     * Null when the field type attribute was missing or unknown; the parser drops such items.
     */
    public BizCardItemType type;

    public int xPos;
    public int yPos;

    public int width;
    public int height;

    public int orient;

    /**
     * Read from the text element's weight attribute, and 0 when absent.
     */
    public int weight;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null type is shown as "null" instead of throwing.
        sb.append("CardscanResultItem")
            .append("[type: ").append(type != null ? type.name() : null)
            .append("; value: ").append(value)
            .append("; xPos: ").append(xPos)
            .append("; yPos: ").append(yPos)
            .append("; width: ").append(width)
            .append("; height: ").append(height)
            .append("; orient: ").append(orient)
            .append("; weight: ").append(weight)
            .append("]");
        return sb.toString();
    }
}
