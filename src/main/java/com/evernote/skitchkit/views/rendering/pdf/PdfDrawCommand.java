/*
 * Base for PDF path commands: each subclass reads the points it needs from mDrawPoints and emits
 * one path operator on a content byte in draw.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

abstract public class PdfDrawCommand {

    /**
     * Holds the list passed to setDrawPoints by reference; it may be null, which each subclass
     * checks before drawing.
     */
    public List<SkitchDomPoint> mDrawPoints;

    /**
     * @return the mDrawPoints
     */
    public List<SkitchDomPoint> getDrawPoints() {
        return mDrawPoints;
    }

    /**
     * @param drawPoints the draw points to set
     */
    public void setDrawPoints(List<SkitchDomPoint> drawPoints) {
        this.mDrawPoints = drawPoints;
    }

    abstract public void draw(PdfContentByte cb);
}
