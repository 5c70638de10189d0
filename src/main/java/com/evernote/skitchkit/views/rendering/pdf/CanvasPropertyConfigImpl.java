/*
 * Applies each setting to both the fill and the stroke of the given iText content byte, so filled
 * shapes and their outlines match.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;

public class CanvasPropertyConfigImpl implements CanvasPropertyConfig {

    public void setFillStrokeColor(PdfContentByte cb, int color){
        cb.setColorFill(new BaseColor(color));
        cb.setColorStroke(new BaseColor(color));
    }

    public void setRGBFillStrokeColor(PdfContentByte cb, int red, int green, int blue){
        cb.setRGBColorFill(red, green, blue);
        cb.setRGBColorStroke(red, green, blue);
    }

    public void setTransparency(PdfContentByte cb, float alpha){
        // A fresh graphics state carries the same alpha for fill and stroke, and setGState applies
        // it to what is drawn afterwards on cb.
        PdfGState pdfGState = new PdfGState();
        pdfGState.setFillOpacity(alpha);
        pdfGState.setStrokeOpacity(alpha);
        cb.setGState(pdfGState);
    }

    public void setLineWidthStyle(PdfContentByte cb, float width){
        cb.setLineWidth(width);
        // Round caps and joins are set with every width change, so stroke ends and corners stay
        // rounded whatever the width.
        cb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        cb.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
    }
}
