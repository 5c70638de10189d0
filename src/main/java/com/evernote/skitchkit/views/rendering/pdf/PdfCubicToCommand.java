/*
 * Draw command for a cubic Bezier segment from the current point, built from the three points a
 * 'C' path entry parses into.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class PdfCubicToCommand extends PdfDrawCommand {

    public PdfCubicToCommand(List<SkitchDomPoint> drawPoints){
        setDrawPoints(drawPoints);
    }

    /**
     * @see PdfDrawCommand#draw(com.itextpdf.text.pdf.PdfContentByte)
     */
    @Override
    public void draw(PdfContentByte cb){
        List<SkitchDomPoint> list = getDrawPoints();
        // Exactly three points are needed, two control points then the end point; any other count
        // draws nothing.
        if (cb == null || list == null || list.size() != 3){
            return;
        }
        cb.curveTo(list.get(0).getX(), list.get(0).getY(), list.get(1).getX(), list.get(1).getY(), list.get(2).getX(), list.get(2).getY());
    }

}
