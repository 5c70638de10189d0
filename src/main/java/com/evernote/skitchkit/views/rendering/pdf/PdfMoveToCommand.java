/*
 * Draw command that starts a new subpath at its first stored point, as parsed from an 'M' entry,
 * without drawing a segment.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class PdfMoveToCommand extends PdfDrawCommand {

    public PdfMoveToCommand(List<SkitchDomPoint> drawPoints){
        setDrawPoints(drawPoints);
    }

    /**
     * @see PdfDrawCommand#draw(com.itextpdf.text.pdf.PdfContentByte)
     */
    @Override
    public void draw(PdfContentByte cb){
        List<SkitchDomPoint> list = getDrawPoints();
        // At least one point is required; later points are ignored, and a missing content byte or
        // list leaves the path unchanged.
        if (cb == null || list == null || list.size() < 1){
            return;
        }
        cb.moveTo(list.get(0).getX(), list.get(0).getY());
    }

}
