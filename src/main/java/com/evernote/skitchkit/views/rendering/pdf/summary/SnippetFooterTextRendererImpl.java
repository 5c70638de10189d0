/*
 * Writes two labels on one line of a snippet's footer through the shared text writer. The first is
 * "#n", left-aligned at the rectangle's left edge; the second is "p." plus the snippet's page
 * number, right-aligned at the right edge. Both sit at the same height below the rectangle's top,
 * so the two labels line up across the snippet.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.res.Resources;
import android.graphics.PointF;

import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public class SnippetFooterTextRendererImpl implements SnippetFooterTextRenderer
{
    /**
     * RGB grey without an alpha byte; both labels use the same value.
     */
    public static final int SNIPPET_PAGE_NUMBER_TEXT_COLOR = 0x797979;
    public static final int SNIPPET_NUMBER_TEXT_COLOR = 0x797979;
    public static final float SNIPPET_FOOTER_TEXT_SIZE = 18f;

    public PdfContentByteTextWriter mWriter;

    public SnippetFooterTextRendererImpl(PdfContentByteTextWriter writer)
    {
        mWriter = writer;
    }

    @Override
    public void writeFooterText(final PdfContentByte canvas, Rectangle containingRect, float footerHeight, Snippet snippet, int snippetNumber, final Resources resources)
    {
        // The footer height is scaled by 1.33 before it is used as an offset; for example, 30
        // becomes 39.9, so with the top at 700 the text sits at y 660.1.
        float convertedFooterHeight = footerHeight * 1.33f;

        mWriter.writeText(
                canvas,
                new PointF(
                        containingRect.getLeft(),
                        containingRect.getTop() - convertedFooterHeight
                ),
                SNIPPET_FOOTER_TEXT_SIZE,
                SNIPPET_NUMBER_TEXT_COLOR,
                "#" + String.valueOf(snippetNumber),
                Element.ALIGN_LEFT,
                true,
                resources
        );
        // Right alignment at the right edge makes the page label end there whatever its length.
        mWriter.writeText(
                canvas,
                new PointF(
                        containingRect.getRight(),
                        containingRect.getTop() - convertedFooterHeight
                ),
                SNIPPET_FOOTER_TEXT_SIZE,
                SNIPPET_PAGE_NUMBER_TEXT_COLOR,
                "p." + String.valueOf(snippet.getPageNumber()),
                Element.ALIGN_RIGHT,
                true,
                resources
        );
    }

}
