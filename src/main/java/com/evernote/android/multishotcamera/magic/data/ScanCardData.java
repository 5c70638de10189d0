/*
 * Mutable holder for a single card path string.
 */
package com.evernote.android.multishotcamera.magic.data;

public class ScanCardData {

    public String cardPath;

    public ScanCardData(String cardPath) {
        this.cardPath = cardPath;
    }

}
