/*
 * Mutable rectangle with value equality, so a hash set of highlights keeps one entry per distinct
 * region.
 */
package com.evernote.recognitionIndex;

/**
 * One recognized region of an image resource, as read from the item attributes (x, y, w, h) of
 * its recognition index. Regions are compared by value: the same rectangle found for two words
 * is one highlight.
 */
public class Highlight {

    /**
     * The fields are public and mutable; changing one after the object is in a hash set leaves it
     * filed under its old hash.
     */
    public int x;
    public int y;
    public int width;
    public int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Highlight)) {
            return false;
        }
        Highlight other = (Highlight) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Combines the four fields with multiplier 31; for x=1, y=2, w=3, h=4 it gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        int result = x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "Highlight{x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + "}";
    }
}
