/*
 * Draw command that adds a straight line from the current point to its first stored point, as
 * parsed from an 'L' path entry.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class PdfLineToCommand extends PdfDrawCommand {

    public PdfLineToCommand(List<SkitchDomPoint> drawPoints){
        setDrawPoints(drawPoints);
    }

    /**
     * @see PdfDrawCommand#draw(com.itextpdf.text.pdf.PdfContentByte)
     */
    @Override
    public void draw(PdfContentByte cb){
        List<SkitchDomPoint> list = getDrawPoints();
        // At least one point is needed; extra points are ignored, and a null cb or list draws
        // nothing.
        if (cb == null || list == null || list.size() < 1){
            return;
        }
        cb.lineTo(list.get(0).getX(), list.get(0).getY());
    }

}
