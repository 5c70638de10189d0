/*
 * Draw command that closes the current subpath on the content byte; it uses no points and skips a
 * null cb.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.itextpdf.text.pdf.PdfContentByte;

public class PdfCloseCommand extends PdfDrawCommand {

    /**
     * @see PdfDrawCommand#draw(com.itextpdf.text.pdf.PdfContentByte)
     */
    @Override
    public void draw(PdfContentByte cb){
        if (cb == null){
            return;
        }
        cb.closePath();
    }
}
