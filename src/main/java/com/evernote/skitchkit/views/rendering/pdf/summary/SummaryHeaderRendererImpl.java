/*
 * Draws the summary header: a title, a one-line blurb with the annotation and page counts, and,
 * when there is at least one annotation, a scoreboard boxed by a rounded rectangle. The scoreboard
 * is a row of icon-and-count slots laid out right to left from a start point. drawHeader runs the
 * steps in order: text first, then the scoreboard, then the box. The label pass and the icon pass
 * walk the same count entries with the same skips and the same 32-point step, so each count sits
 * below its icon. Icons are single pages imported from PDF files in the app's assets.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.stamps.vectors.VectorAcceptStamp;
import com.evernote.skitchkit.stamps.vectors.VectorExclamationStamp;
import com.evernote.skitchkit.stamps.vectors.VectorPerfectStamp;
import com.evernote.skitchkit.stamps.vectors.VectorQuestionStamp;
import com.evernote.skitchkit.stamps.vectors.VectorRejectStamp;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfig;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfigImpl;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;

import java.io.InputStream;
import java.util.Map;

/**
 * Only drawScoreImages and drawRectangle wrap their changes in saveState/restoreState, so their
 * translations and stroke settings do not leak into later drawing.
 */
public class SummaryHeaderRendererImpl implements SummaryHeaderRenderer {

    /**
     * RGB integers handed to the text writer, the first for the title and the second for the
     * blurb.
     */
    public static final int SUMMARY_HEADER_TEXT_COLOR = 0x797979;
    public static final int SUMMARY_HEADER_BLURB_TEXT_COLOR = 0x797979;

    /**
     * Font sizes for the title and the blurb. The title size is also added to the title's y
     * position in writeHeaderText, so changing it moves the title as well as resizing it.
     */
    public static final float HEADER_TEXT_SIZE = 24f;
    public static final float HEADER_TEXT_BLURB_SIZE = 13f;

    /**
     * Added to the blurb's y position in writeHeaderText. With the 14-point vertical margin, the
     * blurb sits at start y + 16.25 and the title at start y + 38.
     */
    public static final float LINE_SEPERATOR = 2.25f;

    /**
     * Size of each score label. It is also part of the icon's y offset in drawScoreImages, so
     * icons sit above the labels by this size plus SPACE_BETWEEN_TEXT_AND_IMAGE.
     */
    public static final float FONT_SIZE = 9f;

    /**
     * Added to the scoreboard box width in drawRectangle; the worked numbers are there.
     */
    public static final float HOW_MUCH_TO_COMPENSATE_OFFSET = -4f;

    /**
     * Asset names of single-page PDF icons. Each is imported as page 1 and matched to an
     * annotation class in drawScoreImages.
     */
    public static final String RED = "red.pdf";
    public static final String GREEN = "green.pdf";
    public static final String ARROW = "arrow.pdf";
    public static final String TEXT = "text.pdf";
    public static final String BLUE = "blue.pdf";
    public static final String YELLOW = "yellow.pdf";
    public static final String PINK = "pink.pdf";

    /**
     * Prefix of each score label, giving text such as x3 for a count of 3.
     */
    public static final String MULTIPLIER_CHAR = "x";

    /**
     * Each slot is SCORE_WIDTH wide, and slots are SCORE_WIDTH + SPACE_BETWEEN_SCORE_IMAGES = 32
     * apart, the step used by both the label pass and the icon pass.
     */
    public static final float SNIPPET_TO_ROUND_SCORE_RECT_HORIZONTAL_MARGIN = 8f;
    public static final float SNIPPET_TO_ROUND_SCORE_RECT_VERTICAL_MARGIN = 14f;
    public static final float ROUND_SCORE_RECT_TO_SCORE_TEXT_OR_IMAGE_PADDING = 5f;

    /**
     * Stroke color and line width of the rounded box. Doubled, the width also serves as the box's
     * corner radius.
     */
    public static final int SCORE_SURROUNDING_RECT_COLOR = BaseColor.LIGHT_GRAY.getRGB();
    public static final float SCORE_SURROUNDING_RECT_WIDTH = .5f;

    public static final float SCORE_WIDTH = 20f;
    public static final float SPACE_BETWEEN_SCORE_IMAGES = 12f;
    public static final float SPACE_BETWEEN_TEXT_AND_IMAGE = 3.0f;

    /**
     * Both collaborators are public and can be replaced after construction; the config starts as a
     * CanvasPropertyConfigImpl.
     */
    public PdfContentByteTextWriter mTextWriter;
    public CanvasPropertyConfig mCanvasPropertyConfig = new CanvasPropertyConfigImpl();

    public SummaryHeaderRendererImpl(PdfContentByteTextWriter textWriter) {
        mTextWriter = textWriter;
    }

    @Override
    public void drawHeader(PdfContentByte pdfContentByte, PointF headerStartPoint, PointF scoreStartPoint, Resources res, AnnotationsCount annotationsCount, String username) {

        // The SkitchDomDocument entry holds the page count. A count of zero is shown as 1, so the
        // blurb never reports zero pages.
        int unsafePageCount = annotationsCount.get(SkitchDomDocument.class);
        int safePageCount = (unsafePageCount == 0) ? (unsafePageCount + 1) : (unsafePageCount);
        writeHeaderText(pdfContentByte, headerStartPoint, res, safePageCount, annotationsCount.getAnnotationsCount(), username);

        // With no annotations only the text is drawn, with no scoreboard and no box.
        if (annotationsCount.getAnnotationsCount() < 1) {
            return;
        }
        // Labels and icons are drawn first, then the box around them. drawRectangle works only
        // from the counts, not from what was drawn.
        drawScoreboard(pdfContentByte, scoreStartPoint, annotationsCount, res);
        drawRectangle(pdfContentByte, annotationsCount, scoreStartPoint);
    }

    public final void writeHeaderText(PdfContentByte pdfContentByte, PointF startPoint, Resources res, int pageCount, int annotationsCount, String username) {

        // The title's y is start y + 14 + 24 = start y + 38, left aligned at start x.
        mTextWriter.writeText(pdfContentByte, new PointF(startPoint.x, startPoint.y + SNIPPET_TO_ROUND_SCORE_RECT_VERTICAL_MARGIN + HEADER_TEXT_SIZE), HEADER_TEXT_SIZE, SUMMARY_HEADER_TEXT_COLOR, res.getString(R.string.header_title), Element.ALIGN_LEFT, false, res);

        String info;
        // A null or empty username selects the format without a name. Both formats take the
        // annotation count first and the page count second; the named one adds the username third.
        if (username != null && !username.equalsIgnoreCase("")) {
            info = String.format(res.getString(R.string.header_blurb_username), annotationsCount, pageCount, username);
        } else {
            info = String.format(res.getString(R.string.header_blurb), annotationsCount, pageCount);
        }
        mTextWriter.writeText(pdfContentByte, new PointF(startPoint.x, startPoint.y + SNIPPET_TO_ROUND_SCORE_RECT_VERTICAL_MARGIN + LINE_SEPERATOR), HEADER_TEXT_BLURB_SIZE, SUMMARY_HEADER_BLURB_TEXT_COLOR, info, Element.ALIGN_LEFT, true, res);
    }

    /**
     * Opens an asset as a PdfReader. Any failure, whether a missing asset or an unreadable PDF, is
     * logged at verbose level and returns null instead of throwing.
     */
    @SuppressLint("LongLogTag")
    public final PdfReader getReaderFromAssetsFile(String assetsFile, Resources res) {

        try {
            InputStream jarredFile1 = res.getAssets().open(assetsFile);
            return new PdfReader(jarredFile1, new String("").getBytes());
        } catch (Exception e) {
            Logger.v(e.toString(), e);
        }
        return null;
    }

    /*
    *  Draws the image for each icon with a non-zero count
     */
    public final void drawScoreImages(PdfContentByte pdfContentByte, PointF scoreStartPoint, AnnotationsCount annotationsCount, Resources res) {

        // The state saved here is restored at the end, which undoes the start translation and
        // every per-slot translation.
        pdfContentByte.saveState();
        // All seven icon readers are opened on every call, whether or not their counts are
        // non-zero.
        PdfReader readerRedIcon = getReaderFromAssetsFile(RED, res);
        PdfReader readerGreenIcon = getReaderFromAssetsFile(GREEN, res);
        PdfReader readerArrowIcon = getReaderFromAssetsFile(ARROW, res);
        PdfReader readerTextIcon = getReaderFromAssetsFile(TEXT, res);
        PdfReader readerBlueIcon = getReaderFromAssetsFile(BLUE, res);
        PdfReader readerYellowIcon = getReaderFromAssetsFile(YELLOW, res);
        PdfReader readerPinkIcon = getReaderFromAssetsFile(PINK, res);

        // Moves the origin to the first slot. x = start x - 8 - 20 = start x - 28, the left edge
        // of the rightmost slot. y = start y + 14 + 5 + 9 + 3 = start y + 31, just above the
        // labels at start y + 19.
        double moveToStartX = scoreStartPoint.x - SNIPPET_TO_ROUND_SCORE_RECT_HORIZONTAL_MARGIN - SCORE_WIDTH;
        double moveToStartY = scoreStartPoint.y + SNIPPET_TO_ROUND_SCORE_RECT_VERTICAL_MARGIN + ROUND_SCORE_RECT_TO_SCORE_TEXT_OR_IMAGE_PADDING + FONT_SIZE + SPACE_BETWEEN_TEXT_AND_IMAGE;
        AffineTransform move = AffineTransform.getTranslateInstance(moveToStartX, moveToStartY);

        pdfContentByte.transform(move);

        // Uses the same iteration and skips as drawScoreText, so the nth icon lands over the nth
        // label.
        for (Map.Entry<Class, Integer> entry : annotationsCount.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }

            if (entry.getKey().equals(SkitchDomDocument.class)) {
                continue;
            }

            // Classes are matched by identity. A key with no matching icon draws nothing but still
            // takes a slot, because the translation below runs for every entry that was not
            // skipped.
            if (entry.getKey() == SkitchDomVector.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerArrowIcon, 1), new AffineTransform());
            } else if (entry.getKey() == SkitchDomText.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerTextIcon, 1), new AffineTransform());
            } else if (entry.getKey() == VectorRejectStamp.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerRedIcon, 1), new AffineTransform());
            } else if (entry.getKey() == VectorAcceptStamp.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerGreenIcon, 1), new AffineTransform());
            } else if (entry.getKey() == VectorQuestionStamp.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerBlueIcon, 1), new AffineTransform());
            } else if (entry.getKey() == VectorExclamationStamp.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerYellowIcon, 1), new AffineTransform());
            } else if (entry.getKey() == VectorPerfectStamp.class) {
                pdfContentByte.addTemplate(pdfContentByte.getPdfWriter().getImportedPage(readerPinkIcon, 1), new AffineTransform());
            }
            // Shifts 32 to the left for the next slot, matching addTextXTranlationToRunningTotal.
            translateCanvasForNewScore(pdfContentByte);
        }
        pdfContentByte.restoreState();
    }

    public final void drawScoreText(PdfContentByte pdfContentByte, AnnotationsCount annotationsCount, PointF scoreStartPoint, Resources res) {
        // scores are laid out right to left, starting from the score start point
        float xTextOffset = SNIPPET_TO_ROUND_SCORE_RECT_HORIZONTAL_MARGIN + SCORE_WIDTH / 2;
        // The first label is centered at start x - (8 + 10) = start x - 18, the middle of the slot
        // whose icon starts at start x - 28. Its y is start y + 14 + 5 = start y + 19.
        float initialYTextPlacement = scoreStartPoint.y + SNIPPET_TO_ROUND_SCORE_RECT_VERTICAL_MARGIN + ROUND_SCORE_RECT_TO_SCORE_TEXT_OR_IMAGE_PADDING;

        // Zero counts and the page-count entry are skipped without advancing, so the slots stay
        // packed together.
        for (Map.Entry<Class, Integer> entry : annotationsCount.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }

            if (entry.getKey().equals(SkitchDomDocument.class)) {
                continue;
            }

            mTextWriter.writeText(pdfContentByte, new PointF(scoreStartPoint.x - xTextOffset, initialYTextPlacement), FONT_SIZE, SUMMARY_HEADER_TEXT_COLOR, MULTIPLIER_CHAR + entry.getValue(), Element.ALIGN_CENTER, true, res);
            // Each label moves 32 further left: three non-zero counts put labels at start x - 18,
            // start x - 50 and start x - 82.
            xTextOffset = addTextXTranlationToRunningTotal(xTextOffset);
        }
    }

    /**
     * One slot's step. It stays equal to the shift in translateCanvasForNewScore so labels and
     * icons stay aligned.
     */
    public final float addTextXTranlationToRunningTotal(float runningTotal) {
        return runningTotal + SPACE_BETWEEN_SCORE_IMAGES + SCORE_WIDTH;
    }

    public final void drawScoreboard(PdfContentByte pdfContentByte, PointF scoreStartPoint, AnnotationsCount annotationsCount, Resources res) {
        // Only the icon pass changes and restores the graphics state; the label pass uses absolute
        // positions.
        drawScoreText(pdfContentByte, annotationsCount, scoreStartPoint, res);
        drawScoreImages(pdfContentByte, scoreStartPoint, annotationsCount, res);
    }

    public final void translateCanvasForNewScore(PdfContentByte pdfContentByte) {
        // A negative x moves left, following the right-to-left layout. The shifts add up until
        // drawScoreImages restores the state.
        double moveToFreshLocation = -(SCORE_WIDTH + SPACE_BETWEEN_SCORE_IMAGES);
        AffineTransform translateBackNew = AffineTransform.getTranslateInstance(moveToFreshLocation, 0);
        pdfContentByte.transform(translateBackNew);
    }

    /*
    * Draws the rectangle surrounding the images and their values
     */
    public final void drawRectangle(PdfContentByte pdfContentByte, AnnotationsCount annotationsCount, PointF scoreStartPoint) {

        // Saved so that the line width and stroke color set below do not apply to later drawing.
        pdfContentByte.saveState();

        mCanvasPropertyConfig.setLineWidthStyle(pdfContentByte, SCORE_SURROUNDING_RECT_WIDTH);
        mCanvasPropertyConfig.setFillStrokeColor(pdfContentByte, SCORE_SURROUNDING_RECT_COLOR);


        // Counts every entry with a non-zero value to size the box.
        float numberOfScoresNonZero = 0;
        for (Map.Entry<Class, Integer> entry : annotationsCount.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }
            ++numberOfScoresNonZero;
        }

        // With n = 3, the width is 32 * 2 - 4 = 60, and adding the 8-point margin gives 68, so the
        // box runs from start x - 68 to start x.
        float howfarToTheLeftWouldElementTakeUp = ((SCORE_WIDTH + SPACE_BETWEEN_SCORE_IMAGES) * (numberOfScoresNonZero - 1)) + HOW_MUCH_TO_COMPENSATE_OFFSET;

        float initialPlaceToStartRect = howfarToTheLeftWouldElementTakeUp + SNIPPET_TO_ROUND_SCORE_RECT_HORIZONTAL_MARGIN;

        // The box bottom is at start y + 14, its height is 42 and its corner radius is 0.5 + 0.5 =
        // 1.
        pdfContentByte.roundRectangle(scoreStartPoint.x - initialPlaceToStartRect,
                scoreStartPoint.y + SNIPPET_TO_ROUND_SCORE_RECT_VERTICAL_MARGIN,
                initialPlaceToStartRect,
                42f,
                SCORE_SURROUNDING_RECT_WIDTH + SCORE_SURROUNDING_RECT_WIDTH);
        pdfContentByte.stroke();

        pdfContentByte.restoreState();
    }
}
