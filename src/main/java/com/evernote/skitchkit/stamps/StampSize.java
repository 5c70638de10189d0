/*
 * Lists the three stamp size classes, in ascending ordinal order.
 */
package com.evernote.skitchkit.stamps;

/**
 * Size class of a stamp.
 */
public enum StampSize {
    SMALL, MEDIUM, LARGE
}
