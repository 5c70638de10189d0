/*
 * Builds a summary page of cropped, scaled page views. addSnippetsToPage fills the background,
 * then walks the snippets in order. Each source page is imported as a template, its bounding box
 * is narrowed to the snippet region with page rotation handled, and the result is scaled to 80% of
 * the page width and stacked downward below a 90-point header area. Each snippet gets an overlay,
 * a border, a numbered footer and a link annotation to its source page; the first also gets the
 * header with counts. Renderers come from factory methods, and subclasses decide in buildSummary
 * how these steps combine.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfBorderArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses supply only buildSummary; the placement, drawing and linking code here reads the
 * fields set by the constructor.
 */
public abstract class SummaryPageBuilder {
    /**
     * The stamper's reader supplies imported pages, and its output receives the summary content
     * and the link annotations.
     */
    public PdfStamper mStamper;
    public PageCreator mPageCreator;
    public SummaryPage mSummaryPage;
    public Resources mRes;
    public Context mContext;
    public Uri mPdfUri;
    public PdfContentByteTextWriter mWriter;
    public String mUsername;

    /**
     * Page fill as an RGB integer, applied by colorBackground.
     */
    public static final int BACKGROUND_COLOR = 0xF5F5F5;

    /**
     * Vertical space reserved at the top of the page above the first snippet.
     */
    public static final float SUMMARY_HEADER = 90f; // 1.25 inches
    /**
     * These two values plus SUMMARY_FOOTER are added to each snippet's scaled height to get the
     * step to the next snippet: 45 + 20 + 3 = 68 points of gap.
     */
    public static final float SNIPPET_SPACING_BORDER = 20f;
    public static final float SMALL_OUTER_BORDER = 45f;

    public static final float SLIGHT_MARGIN = 3f;
    public static final float SUMMARY_FOOTER = SLIGHT_MARGIN;
    /**
     * Fraction of the page width that each snippet is scaled to fill.
     */
    public static final float SNIPPET_SCALE = .80f;

    public SummaryPageBuilder(PdfStamper stamper,
                       SummaryPage summaryPage,
                       Resources res,
                       Context context,
                       Uri pdfUri,
                       String username) throws Exception {

        mStamper = stamper;
        mSummaryPage = summaryPage;
        mRes = res;
        mContext = context;
        mPdfUri = pdfUri;
        // The text writer is built once here and shared with every renderer obtained through the
        // factory methods.
        mWriter = new PdfContentByteTextWriter(res);
        mUsername = username;
    }

    public abstract void buildSummary();

    /**
     * Delegates to the page creator with index 1; any IllegalStateException it throws reaches the
     * caller.
     */
    public void addSummaryPage() throws IllegalStateException {
        getPageCreator().addPageToPdfAtIndex(mStamper, 1, mSummaryPage);
    }

    public final PageCreator getPageCreator() {
        // Created lazily on first use, so a creator already set on the field is kept.
        if (mPageCreator == null) {
            mPageCreator = new PageCreatorFactoryMethod().getInstance();
        }
        return mPageCreator;
    }

    public SummaryPage getSummaryPage() {
        return mSummaryPage;
    }

    public void setSummaryPage(SummaryPage summaryPage) {
        this.mSummaryPage = summaryPage;
    }

    public PdfStamper getStamper() {
        return mStamper;
    }

    public void setStamper(PdfStamper stamper) {
        this.mStamper = stamper;
    }

    public void addSnippetsToPage(int summaryPageNumber) {

        // Under-content, so everything drawn here is painted beneath any content the page already
        // has.
        PdfContentByte pdfContentByte = mStamper.getUnderContent(summaryPageNumber);

        // The size is whatever the summary page reports. For 595 x 842, the snippet width is 476
        // and paddingX is 59.5.
        Rectangle a4PdfPageSize = mStamper.getReader().getPageSize(summaryPageNumber);

        float pageWidth = a4PdfPageSize.getWidth();
        float pageHeight = a4PdfPageSize.getHeight();

        float widthCompressionRatio = pageWidth * SNIPPET_SCALE;

        float paddingX = ((pageWidth - widthCompressionRatio) / 2f);

        // Pages already imported through the stamper's reader; the first snippet always uses it.
        Set<Integer> importedSnippetPageNumbers = new HashSet<>();

        // Running total of the vertical space used by earlier snippets; snippetNumber is the
        // 1-based label written in each footer.
        float stackHeightPosition = 0;
        int snippetNumber = 1;

        // The background is filled before any snippet, so it sits beneath all of them.
        colorBackground(pdfContentByte, pageWidth, pageHeight);

        for (Snippet snippet : mSummaryPage.getSnippetList()) {

            // Matched by the restore after the header, so each snippet's translation and scale
            // start from the page's base coordinates.
            pdfContentByte.saveState();

            // Page 1 is correct for a fresh reader, which keeps only the snippet's page; the
            // stamper's reader path overrides it below.
            int pageToImportFromReader = 1;

            PdfReader readerGenericForCopyFromPossibleDocument;

            // Every earlier snippet is compared. A repeat page gets a fresh reader, so this
            // snippet gets its own template rather than one whose bounding box was already
            // narrowed. If that reader fails to open, the snippet is skipped, but its
            // number is still consumed.
            if (importedSnippetPageNumbers.contains(snippet.getPageNumber())) {
                try {
                    readerGenericForCopyFromPossibleDocument = getReaderForPage(snippet);
                } catch (Exception e) {
                    e.printStackTrace();
                    ++snippetNumber;
                    continue;
                }
            } else {
                readerGenericForCopyFromPossibleDocument = mStamper.getReader();
                // On the stamper's reader, the imported page is the snippet's page number plus
                // one.
                pageToImportFromReader = snippet.getPageNumber() + 1;
            }

            // Recorded on both paths, so a third snippet on the same page also gets a fresh
            // reader.
            importedSnippetPageNumbers.add(snippet.getPageNumber());

            // the bounding box is narrowed to the snippet's region below
            PdfTemplate pdfTemplate = mStamper.getImportedPage(readerGenericForCopyFromPossibleDocument, pageToImportFromReader);

            Rectangle templateBoundingBox = pdfTemplate.getBoundingBox();

            // Rotates the box a quarter turn for every 90 degrees of page rotation, so 270 rotates
            // it three times.
            for (float i = ((float) readerGenericForCopyFromPossibleDocument.getPageRotation(pageToImportFromReader)); i > 0; i -= 90) {
                templateBoundingBox = templateBoundingBox.rotate();
            }
            // Taken before any rotation and used as the shift of the rotations below.
            float unrotatedWidth = pdfTemplate.getWidth();
            float unrotatedHeight = pdfTemplate.getHeight();

            // Lower-left corner of the possibly rotated box. setBoundingBoxOnPage adds it so the
            // crop lands in the template's own coordinates when the page box does not start at the
            // origin.
            float offsetfromOriginalLeftBottomX = templateBoundingBox.getLeft();
            float offsetfromOriginalLeftBottomY = templateBoundingBox.getBottom();

            RectF rectFromSnippet = snippet.getSnippetRect();

            // Overwrites rectFromSnippet in place, so every later step reads the mapped values.
            transformSnippetRectToBoundingBox(templateBoundingBox, rectFromSnippet);
            setBoundingBoxOnPage(pdfTemplate, rectFromSnippet, offsetfromOriginalLeftBottomX, offsetfromOriginalLeftBottomY, readerGenericForCopyFromPossibleDocument.getPageRotation(pageToImportFromReader));

            // scale maps the snippet width onto 476 of a 595-wide page. newWidthOverNewHeight is
            // that width again, so newHeight reduces to height * scale; a 238 x 100 snippet gives
            // scale 2 and newHeight 200.
            float scale = widthCompressionRatio / rectFromSnippet.width();
            float templateHeightRatioWidthRatio = rectFromSnippet.height();
            float newWidthOverNewHeight = (rectFromSnippet.width() * scale);
            float newHeight = ((templateHeightRatioWidthRatio * newWidthOverNewHeight) / rectFromSnippet.width());

            // Vertical step to the next snippet: 200 + 45 + 20 + 3 = 268 in that example.
            float newStackHeight = newHeight + SMALL_OUTER_BORDER + SNIPPET_SPACING_BORDER + SUMMARY_FOOTER;

            // Chosen so the snippet's upper edge, bottom * scale after translation, lands at
            // pageHeight - 90 - stackHeightPosition. The first snippet starts 90 points below the
            // top, and each later one is one step lower.
            float translateHeight = pageHeight - SUMMARY_HEADER - stackHeightPosition - (rectFromSnippet.bottom * scale);

            // Translating first and then scaling means template coordinates are scaled before
            // being shifted by paddingX and translateHeight; addLink repeats the same mapping.
            AffineTransform tx = AffineTransform.getTranslateInstance(paddingX, translateHeight);

            pdfContentByte.transform(tx);

            AffineTransform scaleIt = AffineTransform.getScaleInstance(scale, scale);
            pdfContentByte.transform(scaleIt);

            // The inner state confines the page rotation to the template. The overlay, border,
            // footer and header are drawn in unrotated, scaled coordinates.
            pdfContentByte.saveState();

            int rotation = readerGenericForCopyFromPossibleDocument.getPageRotation(pageToImportFromReader);

            if (rotation == 90) {
                // Maps (x, y) to (y, unrotatedWidth - x), a quarter turn shifted so the result
                // stays in positive coordinates.
                AffineTransform rotateCounterClockwise = new AffineTransform(0, -1, 1, 0, 0, unrotatedWidth);
                pdfContentByte.transform(rotateCounterClockwise);
            } else if (rotation == 270) {
                // Maps (x, y) to (unrotatedHeight - y, x), the opposite quarter turn.
                AffineTransform rotateClockwise = new AffineTransform(0, 1, -1, 0, unrotatedHeight, 0);
                pdfContentByte.transform(rotateClockwise);
            }

            // Only the narrowed bounding box of the template shows.
            pdfContentByte.addTemplate(pdfTemplate, new AffineTransform());

            pdfContentByte.restoreState();


            // In template coordinates; top is passed as the lower y and bottom as the upper y, and
            // the active transform scales and places the rectangle over the drawn snippet.
            Rectangle scaledThumbnail = new Rectangle(rectFromSnippet.left, rectFromSnippet.bottom, rectFromSnippet.right, rectFromSnippet.top);

            drawOverlayRect(pdfContentByte, scaledThumbnail);

            drawBorderPath(pdfContentByte, scaledThumbnail, SMALL_OUTER_BORDER);

            writeFooterText(pdfContentByte, scaledThumbnail, SMALL_OUTER_BORDER * .5f, snippet, snippetNumber);

            // The header is drawn once, above the first snippet, with its left and right limits
            // pushed out by half the border. It is drawn under the snippet's scale, so its sizes
            // scale too.
            if (snippetNumber == 1) {
                drawHeader(pdfContentByte, new PointF(rectFromSnippet.left - (SMALL_OUTER_BORDER * .5f), rectFromSnippet.bottom + (SMALL_OUTER_BORDER * .5f)), new PointF(rectFromSnippet.right + (SMALL_OUTER_BORDER * .5f), rectFromSnippet.bottom + (SMALL_OUTER_BORDER * .5f)), mRes);
            }

            // Returns to page coordinates before the link, which is why addLink maps the rectangle
            // itself.
            pdfContentByte.restoreState();

            addLink(summaryPageNumber, pdfContentByte, snippet, rectFromSnippet, scale, paddingX, translateHeight);

            // A skipped snippet adds nothing here, so the next snippet takes its place on the
            // page.
            stackHeightPosition += newStackHeight;
            ++snippetNumber;
        }
    }

    public final void transformSnippetRectToBoundingBox(Rectangle templateBoundingBox, RectF rectFromSnippet) {

        // Scales by box width / snippet width about the point (0, snippet height); a 612-wide box
        // over a 306-wide snippet gives 2. It then shifts y by minus the box height, turns half a
        // turn about the origin and shifts right by the box width.
        Matrix matrix = new Matrix();
        float widthCompressionRatio = templateBoundingBox.getWidth() / rectFromSnippet.width();
        matrix.postScale(widthCompressionRatio, widthCompressionRatio, 0f, rectFromSnippet.height());
        matrix.postTranslate(0f, -templateBoundingBox.getHeight());
        matrix.postRotate(-180f);
        matrix.postTranslate(templateBoundingBox.getWidth(), 0f);
        // mapRect writes the bounds of the four mapped corners back into the argument, so left <=
        // right and top <= bottom afterwards.
        matrix.mapRect(rectFromSnippet);
    }

    public final void setBoundingBoxOnPage(PdfTemplate pdfTemplate, RectF rectFromSnippet, float offsetfromOriginalLeftBottomX, float offsetfromOriginalLeftBottomY, int rotation) {

        // Pages at 0 or 180 degrees take the box directly. At 90 or 270, the axes swap and x (at
        // 90) or y (at 270) is measured back from the template size.
        if (rotation != 90 &&
                rotation != 270) {
            // Rectangle takes lower-left then upper-right, so top is passed as the lower y and
            // bottom as the upper y.
            pdfTemplate.setBoundingBox(new Rectangle(rectFromSnippet.left + offsetfromOriginalLeftBottomX,
                    rectFromSnippet.top + offsetfromOriginalLeftBottomY,
                    rectFromSnippet.right + offsetfromOriginalLeftBottomX,
                    rectFromSnippet.bottom + offsetfromOriginalLeftBottomY));

        } else if (rotation == 90) {
            // The offsets were read from the box after it was rotated, so here the y offset goes
            // with the x coordinates and the x offset with the y coordinates.
            pdfTemplate.setBoundingBox(new Rectangle(pdfTemplate.getWidth() - rectFromSnippet.bottom + offsetfromOriginalLeftBottomY,
                    rectFromSnippet.left + offsetfromOriginalLeftBottomX,
                    pdfTemplate.getWidth() - rectFromSnippet.top + offsetfromOriginalLeftBottomY,
                    rectFromSnippet.right + offsetfromOriginalLeftBottomX));
        } else {
            pdfTemplate.setBoundingBox(new Rectangle(rectFromSnippet.top + offsetfromOriginalLeftBottomY,
                    pdfTemplate.getHeight() - rectFromSnippet.right + offsetfromOriginalLeftBottomX,
                    rectFromSnippet.bottom + offsetfromOriginalLeftBottomY,
                    pdfTemplate.getHeight() - rectFromSnippet.left + offsetfromOriginalLeftBottomX));
        }
    }

    public final void writeFooterText(PdfContentByte pdfContentByte, Rectangle scaledThumbnail, float x, Snippet snippet, int snippetIndex) {
        // The factory makes a new renderer on each call; the footer, overlay, border and header
        // helpers follow the same pattern.
        new SnippetFooterTextRendererFactoryMethod().getInstance(mWriter).writeFooterText(pdfContentByte, scaledThumbnail, x, snippet, snippetIndex, mRes);
    }

    public final void drawFooter(PdfContentByte pdfContentByte, PointF footLimit, Resources resources) {
        new SummaryFooterRendererFactoryMethod().getInstance(mWriter).drawFooter(pdfContentByte, footLimit, resources);
    }

    public final void drawOverlayRect(PdfContentByte pdfContentByte, Rectangle scaledThumbnail) {

        new SnippetOverlayRendererFactoryMethod().getInstance().drawOverlay(pdfContentByte, scaledThumbnail);
    }

    /**
     * Returns the snippet rectangle in page coordinates; rectFromSnippet is left unchanged because
     * the mapping works on a copy.
     */
    public final RectF addLink(int pageOnWhichToAddLink, PdfContentByte pdfContentByte, Snippet snippet, RectF rectFromSnippet, float scale, float x, float finalY) {


        RectF copyOfSnippet = new RectF(rectFromSnippet);
        Matrix m = new Matrix();

        // The snippet is scaled as it is drawn, then moved by the same translation used for
        // drawing.
        m.postScale(scale, scale);
        m.postTranslate(x, finalY);
        m.mapRect(copyOfSnippet);

        Rectangle location = new Rectangle(copyOfSnippet.left, copyOfSnippet.bottom, copyOfSnippet.right, copyOfSnippet.top);

        // The link jumps to page getPageNumber() + 1, the numbering used for the stamper's reader,
        // at an XYZ view placed at the snippet rectangle's left and bottom. A zoom of 0 leaves the
        // viewer's zoom unchanged.
        PdfAnnotation pdfAnnotation = PdfAnnotation.createLink(pdfContentByte.getPdfWriter(),
                location,
                PdfName.ANNOT,
                snippet.getPageNumber() + 1,
                new PdfDestination(PdfDestination.XYZ, snippet.getSnippetRect().left,
                        snippet.getSnippetRect().bottom, 0));
        // Zero border width, so the link has no visible frame over the snippet.
        pdfAnnotation.setBorder(new PdfBorderArray(0, 0, 0));

        // Added to the summary page through the stamper, not through the content byte.
        mStamper.addAnnotation(pdfAnnotation, pageOnWhichToAddLink);

        return copyOfSnippet;
    }

    public final void drawHeader(PdfContentByte pdfContentByte, PointF headerLimitLeft, PointF headerLimitRight, Resources res) {

        SkitchMultipageDomDocument skitchMultipageDomDocument = mSummaryPage.getSkitchMultipageDomDocument();

        // Without a multipage document, no title, blurb or scoreboard is drawn.
        if (skitchMultipageDomDocument == null) {
            return;
        }

        // The counts are computed again on every call.
        AnnotationsCount annotationsCounterResults = new AnnotationsCounter().getAnnotationsCount(skitchMultipageDomDocument);

        new SummaryHeaderRendererFactoryMethod().getInstance(mWriter).drawHeader(pdfContentByte, headerLimitLeft, headerLimitRight, res, annotationsCounterResults, mUsername);
    }

    public final void colorBackground(PdfContentByte pdfContentByte, float pageWidth, float pageHeight) {
        // The state is saved so the fill color does not carry into the snippet drawing.
        pdfContentByte.saveState();
        BaseColor lightGrey = new BaseColor(BACKGROUND_COLOR);
        pdfContentByte.setColorFill(lightGrey);
        pdfContentByte.rectangle(0, 0, pageWidth, pageHeight);
        pdfContentByte.fill();
        pdfContentByte.restoreState();
    }


    public final PdfReader getReaderForPage(Snippet potentialfreshSnip) throws IOException {

        // Reopens the whole PDF through the content resolver; an IOException reaches
        // addSnippetsToPage, which skips the snippet.
        InputStream openInputForPossibleFullDepictionOfSnip = mContext.getContentResolver().openInputStream(mPdfUri);
        PdfReader readerPossibleFullDepictionOfSnippet = new PdfReader(new RandomAccessFileOrArray(openInputForPossibleFullDepictionOfSnip), new String("").getBytes());
        // Keeps only page getPageNumber() of this file, which then becomes page 1 of this reader.
        readerPossibleFullDepictionOfSnippet.selectPages(String.valueOf(potentialfreshSnip.getPageNumber()));
        return readerPossibleFullDepictionOfSnippet;
    }


    public final void drawBorderPath(PdfContentByte pdfContentByte, Rectangle scaledThumbnail, float widthOfPathBorder) {
        // The border width comes from addSnippetsToPage, which passes SMALL_OUTER_BORDER.
        new SnippetBorderPathRendererFactoryMethod().getInstance().drawBorderPath(pdfContentByte, scaledThumbnail, widthOfPathBorder);
    }
}
