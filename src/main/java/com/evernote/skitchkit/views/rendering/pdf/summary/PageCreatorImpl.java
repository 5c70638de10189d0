/*
 * Inserts a blank page into a stamped PDF at the given index. The new page is as wide as the
 * existing page at that index. Its height starts at a base margin and grows for each snippet, with
 * every snippet scaled to 80% of the page width.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.graphics.RectF;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfStamper;

public class PageCreatorImpl implements PageCreator {

    private static final float PAGE_WIDTH_MARGIN = 0.8f;
    private static final float PAGE_SUMMARY_BOTTOM_MARGIN_HEIGHT = 93;
    private static final float PAGE_SNIPPET_HEIGHT_MARGIN = 3;

    @Override
    public void addPageToPdfAtIndex(PdfStamper stamper, int atIndex, SummaryPage forPage) throws IllegalStateException {

        if (stamper == null) {
            throw new IllegalStateException("Stamper must be set to add a page");
        }

        else if( stamper.getReader() != null && stamper.getReader().getNumberOfPages() <= atIndex+1 && atIndex < 1){
            throw new IllegalStateException("Page too far out of range");
        }

        Rectangle rect = stamper.getReader().getPageSizeWithRotation(atIndex);
        float summaryHeight = PAGE_SUMMARY_BOTTOM_MARGIN_HEIGHT;

        // Every snippet is drawn at this width: 80% of the page width, so a 600 pt page gives 480.
        float scale = rect.getWidth() * PAGE_WIDTH_MARGIN;

        for (Snippet snippet : forPage.getSnippetList()) {

            RectF snippetRect = snippet.getSnippetRect();

            if (snippetRect != null) {

                // Scaling keeps the aspect ratio, so the scaled height is height × scale / width.
                // A 200×100 snippet on a 600 pt page becomes 240 high.
                float snippetScale = scale / snippetRect.width();

                //Need a scale for when we write this to the summary pdf
                float neededScaledWidth = snippetRect.width() * snippetScale;
                float neededScaledHeight =
                        (snippetRect.height() * neededScaledWidth) / snippetRect.width();

                // Each snippet adds its scaled height plus 68 of fixed spacing (45 + 20 + 3). The
                // 240 example adds 308 to the base of 93.
                summaryHeight += neededScaledHeight + 45.0f + 20.0f
                        + PAGE_SNIPPET_HEIGHT_MARGIN;
            }
        }

        // Only the height of rect is used after this. Setting top to bottom plus summaryHeight
        // makes that height equal summaryHeight.
        rect.setTop(rect.getBottom() + summaryHeight);
        Rectangle summaryDoc = new Rectangle(0.0f, 0.0f, rect.getWidth(), rect.getHeight(), Rectangle.NO_BORDER);

        stamper.insertPage(atIndex, summaryDoc);
    }



}
