/*
 * Declares the drawing-state setters a PDF renderer applies to an iText content byte: combined
 * fill and stroke color, opacity and line width.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.itextpdf.text.pdf.PdfContentByte;

/**
 * Rendering properties for PDF content.
 *
 */
public interface CanvasPropertyConfig {

    public abstract void setFillStrokeColor(PdfContentByte cb, int color);

    public abstract void setRGBFillStrokeColor(PdfContentByte cb, int red, int green, int blue);

    public abstract void setTransparency(PdfContentByte cb, float alpha);

    public abstract void setLineWidthStyle(PdfContentByte cb, float width);
}
