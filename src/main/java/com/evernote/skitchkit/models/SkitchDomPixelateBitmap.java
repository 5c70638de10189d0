/*
 * A bitmap node that differs from its parent only by the type "Pixelation", set after super() so
 * it wins over any type set there.
 */
package com.evernote.skitchkit.models;

/**
 * A pixelated patch laid over the background bitmap; its type "Pixelation" marks it for being
 * burnt into the base bitmap on saving (EngrainPixelateTask).
 */
public class SkitchDomPixelateBitmap extends SkitchDomBitmapImpl {

    public SkitchDomPixelateBitmap() {
        super();
        type = "Pixelation";
    }
}
