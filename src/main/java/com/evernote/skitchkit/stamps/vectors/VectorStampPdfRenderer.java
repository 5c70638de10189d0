package com.evernote.skitchkit.stamps.vectors;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.stamps.StampPdfRenderer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfig;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfigFactoryMethod;
import com.evernote.skitchkit.views.rendering.pdf.FontManager;
import com.evernote.skitchkit.views.rendering.pdf.NoFontFoundException;
import com.evernote.skitchkit.views.rendering.pdf.PdfEnumerablePath;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.IOException;

/**
 * A stamp renderer for pdf rendering.
 *
 * @hide
 */
public class VectorStampPdfRenderer implements StampPdfRenderer {
    public static final float STAMP_TRANSPARENCY = 0.90f;

    /**
     * Returns 0 for a name not listed. render never uses that value, because it stops first when
     * no center matches.
     */
    public final int getColorForStamp(SkitchDomStamp stamp) {
        int color = 0;
        if (stamp.getStampName().equals(VectorStampPack.DEFAULT_ACCEPT_STAMP)) {
            color = -16729776;
        } else if (stamp.getStampName().equals(VectorStampPack.DEFAULT_QUESTION_STAMP)) {
            color = -13206567;
        } else if (stamp.getStampName().equals(VectorStampPack.DEFAULT_EXCLAMATION_STAMP)) {
            color = -32236;
        } else if (stamp.getStampName().equals(VectorStampPack.DEFAULT_REJECT_STAMP)) {
            color = -1237474;
        } else if (stamp.getStampName().equals(VectorStampPack.DEFAULT_PERFECT_STAMP)) {
            color = -57756;
        }
        return color;
    }

    public final Resources mResources;

    public ShadowInfo mShadowInfo;

    public Rect mTextBoundsCalculator = new Rect();

    public RectF mTextBackground = new RectF();

    public RectF mCapRect = new RectF();

    public PdfEnumerablePath mTextBackgroundPath = new PdfEnumerablePath();

    public VectorStampCenterCircle mStampCenter = new VectorStampCenterCircle();

    public VectorStampCenterFill mCenterFill = new VectorStampCenterFill();

    public VectorStampTail mStampTail = new VectorStampTail();

    public AcceptStampCenter mAcceptCenter = new AcceptStampCenter();

    public QuestionStampCenter mQuestionCenter = new QuestionStampCenter();

    public ExclamationStampCenter mExclamationCenter = new ExclamationStampCenter();

    public RejectStampCenter mRejectCenter = new RejectStampCenter();

    public PerfectStampCenter mPerfectCenter = new PerfectStampCenter();

    public FontManager mSkitchFontManager = new FontManager();

    public CanvasPropertyConfig mPdfPaint = new CanvasPropertyConfigFactoryMethod().getInstance();

    public int mStampColor;

    public BaseColor mStampBaseColor;

    public VectorStampPdfRenderer(Resources resources) {
        mResources = resources;
    }

    /**
     * Draw the shadow on the pdf version of this path using the stamp
     * shadow's settings.
     *
     * @param pdfCanvas - the pdf canvas to draw this path on.
     * @param model - the stamp whose center and tail get a shadow.
     * @param scale - the scale factor for the path.
     */
    public final void drawShadowForStampStrokes(PdfContentByte pdfCanvas, SkitchDomStamp model, float scale) {

        // Copies the center path so adding the tail leaves the shared path unchanged. Center and
        // tail are merged so one shadow is cast for their joint outline. The tail angle is cut to
        // whole degrees.
        Path path = new Path(mStampCenter.getAndroidPath());

        if (model.hasTail()) {
            path.addPath(mStampTail.getRotatedPath(model.getTailAngleInDegrees().intValue()));
        }

        mStampCenter.drawShadowOnPdf(pdfCanvas, path, scale);
    }

    /**
     * Draw the background of the text to the pdf canvas.
     * this should be called after all paths are created.
     *
     * @param pdfCanvas - the canvas to draw to.
     * @param scale - the stamp scale factor.
     */
    public final void drawTextBackground(PdfContentByte pdfCanvas, float scale) {
        // The shadow goes down before the fill and stroke so the bubble covers it. Scale is 1
        // because mTextBackgroundPath is already built in page units from heightScale.
        Path path = new Path(mTextBackgroundPath.getAndroidPath());
        mPerfectCenter.drawShadowOnPdf(pdfCanvas, path, 1.0f);

        pdfCanvas.saveState();

        mPdfPaint.setTransparency(pdfCanvas, STAMP_TRANSPARENCY);

        pdfCanvas.setColorFill(new BaseColor(-872415232));
        pdfCanvas.setColorStroke(new BaseColor(-218103809));
        // The border is fixed at 2 units and does not grow with the stamp.
        pdfCanvas.setLineWidth(2.0f);

        mPerfectCenter.drawPathForPdf(pdfCanvas, mTextBackgroundPath, 1.0f);

        pdfCanvas.fillStroke();

        pdfCanvas.restoreState();
    }

    /**
     * Draw the text background, where the stamp is on the right.
     *
     * @param pdfCanvas - the canvas to draw to.
     * @param scale - the stamp scale factor.
     */
    public final void drawTextOnLeft(PdfContentByte pdfCanvas, float scale) {

        // the cap size scales with the stamp.
        float capOuterWidth = 34.0f * scale / 2.0f;
        float capRadius = capOuterWidth;

        // The cubic's control points sit at left - 2 * capOuterWidth, at top and bottom. So the
        // curve's midpoint reaches left - 1.5 * capOuterWidth, which is 25.5 units past the text
        // edge at scale 1.
        mCapRect.set(mTextBackground.left - capOuterWidth, mTextBackground.top, mTextBackground.left + capOuterWidth, mTextBackground.bottom);

        mTextBackgroundPath.reset();

        // The right end runs capRadius past the text. At scale 1 it ends 9.65 units left of the
        // stamp center (20 + 6.65 - 17), inside the stamp drawn afterwards.
        mTextBackgroundPath.moveTo(mTextBackground.right + capRadius, mTextBackground.top);
        mTextBackgroundPath.lineTo(mTextBackground.left, mTextBackground.top);

        // rounded cap
        mTextBackgroundPath.cubicTo(mCapRect.left - capOuterWidth, mCapRect.centerY() - (mCapRect.centerY() - mCapRect.top), mCapRect.left - capOuterWidth, mCapRect.centerY() - mCapRect.top + mCapRect.centerY(), mTextBackground.left, mTextBackground.bottom);

        mTextBackgroundPath.lineTo(mTextBackground.right + capRadius, mTextBackground.bottom);

        mTextBackgroundPath.close();

        drawTextBackground(pdfCanvas, scale);
    }

    /**
     * Draw the text background, where the stamp is on the left.
     *
     * @param pdfCanvas - the canvas to draw to.
     * @param scale - the stamp scale factor.
     */
    public final void drawTextOnRight(PdfContentByte pdfCanvas, float scale) {

        // the cap size scales with the stamp.
        float capOuterWidth = 34.0f * scale / 2.0f;

        // Mirror of the left case: the control points sit 2 * capOuterWidth right of the text
        // edge, giving the same 1.5 * capOuterWidth bulge.
        mCapRect.set(mTextBackground.right - capOuterWidth, mTextBackground.top, mTextBackground.right + capOuterWidth, mTextBackground.bottom);

        mTextBackgroundPath.reset();

        // Starts at centerX + stampRadius, 20 units right of center at scale 1, so this end lies
        // inside the stamp drawn afterwards.
        mTextBackgroundPath.moveTo(mTextBackground.left, mTextBackground.top);
        mTextBackgroundPath.lineTo(mTextBackground.right, mTextBackground.top);

        // rounded cap
        mTextBackgroundPath.cubicTo(mCapRect.right + capOuterWidth, mCapRect.centerY() - (mCapRect.centerY() - mCapRect.top), mCapRect.right + capOuterWidth, mCapRect.centerY() - mCapRect.top + mCapRect.centerY(), mTextBackground.right, mTextBackground.bottom);

        mTextBackgroundPath.lineTo(mTextBackground.left, mTextBackground.bottom);

        mTextBackgroundPath.close();

        drawTextBackground(pdfCanvas, scale);
    }

    @Override
    public SkitchDomRect getDefaultSize() {
        SkitchDomRect rect = new SkitchDomRect();
        // Stamp layout space is 100 x 100; render divides the destination height by 100 to match.
        rect.setHeight(100.0f);
        rect.setWidth(100.0f);
        return rect;
    }

    @Override
    public String getDefaultText(SkitchDomStamp model) {
        // The perfect stamp and any unknown name get null, meaning no default text.
        if (model.getStampName().equals(VectorStampPack.DEFAULT_ACCEPT_STAMP)) {
            return mResources.getString(R.string.default_accept_stamp);
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_QUESTION_STAMP)) {
            return mResources.getString(R.string.default_question_stamp);
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_EXCLAMATION_STAMP)) {
            return mResources.getString(R.string.default_exclamation_stamp);
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_REJECT_STAMP)) {
            return mResources.getString(R.string.default_reject_stamp);
        }
        return null;
    }

    /**
     * Get the middle section for the stamp from the stamp name
     */
    public final StampCenter getMiddleSectionForStamp(SkitchDomStamp model) {
        // Returns null for an unknown name; render treats that as nothing to draw.
        if (model.getStampName().equals(VectorStampPack.DEFAULT_ACCEPT_STAMP)) {
            return mAcceptCenter;
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_QUESTION_STAMP)) {
            return mQuestionCenter;
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_EXCLAMATION_STAMP)) {
            return mExclamationCenter;
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_REJECT_STAMP)) {
            return mRejectCenter;
        } else if (model.getStampName().equals(VectorStampPack.DEFAULT_PERFECT_STAMP)) {
            return mPerfectCenter;
        }
        return null;
    }

    @Override
    public void render(PdfContentByte pdfCanvas, SkitchDomStamp stamp, RectF canvasDest, float userNormalizationFactor) {

        // The layout is rendered at scale 100, so we need to scale the result.
        final StampCenter center = getMiddleSectionForStamp(stamp);
        // Unknown stamps draw nothing, not even their text.
        if (center == null) {
            return;
        }

        EnumerablePath centerPath = center.getEnumerablePath();

        mStampColor = getColorForStamp(stamp);
        mStampBaseColor = new BaseColor(mStampColor);

        // the stamp is laid out on a 100x100 canvas.
        float heightScale = canvasDest.height() * 1.0f / 100;
        // Text and bubble go first so the stamp drawn below covers the bubble's inner end. Errors
        // here are caught, so the stamp itself is still drawn.
        if (!TextUtils.isEmpty(stamp.getText())) {
            try {
                renderText(stamp, canvasDest, pdfCanvas, heightScale, userNormalizationFactor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pdfCanvas.saveState();

        setLineStyle(pdfCanvas, 2f);

        // Stamp parts are drawn around this origin at the destination's center. The text was
        // placed in page units before this transform.
        pdfCanvas.transform(AffineTransform.getTranslateInstance(canvasDest.centerX(), canvasDest.centerY()));

        pdfCanvas.setColorStroke(mStampBaseColor);
        pdfCanvas.setColorFill(mStampBaseColor);

        // 1. draw the fill of the outer stamp
        pdfCanvas.saveState();
        // Transparency is scoped by the surrounding save/restore, so only the center fill is
        // translucent.
        mPdfPaint.setTransparency(pdfCanvas, STAMP_TRANSPARENCY);
        mCenterFill.drawForPdf(pdfCanvas, new BaseColor(-218103809), heightScale);

        pdfCanvas.restoreState();

        // 2. draw the outer stroke of the stamp
        drawShadowForStampStrokes(pdfCanvas, stamp, heightScale);
        if (stamp.hasTail()) {
            mStampTail.drawPdfTailStroke(pdfCanvas, stamp.getTailAngleInDegrees(), heightScale);
        }

        // Stroke before fill: the colored fill covers the half of each stroke lying within the
        // ring. That leaves a 2-unit white edge at scale 1 on both circles.
        mStampCenter.drawCenterStrokeForPdf(pdfCanvas, heightScale);
        mStampCenter.drawCenterFillForPdf(pdfCanvas, mStampBaseColor, heightScale);

        // 5. draw the center.
        pdfCanvas.saveState();

        // ensure that the pdf paths are drawn correctly.
        PdfEnumerablePath centerPdfPath = new PdfEnumerablePath();
        // The center's path is reparsed into a new PDF path on every render.
        centerPdfPath.parsePath(centerPath.toString());

        pdfCanvas.setColorFill(mStampBaseColor);
        pdfCanvas.setColorStroke(mStampBaseColor);
        center.drawPathForPdf(pdfCanvas, centerPdfPath, heightScale);

        pdfCanvas.fill();
        pdfCanvas.restoreState();

        // 6. draw the stamp tail if present
        if (stamp.hasTail()) {
            // The tail fill comes last, on top of everything drawn so far.
            mStampTail.drawPdfTailFill(pdfCanvas, mStampBaseColor, stamp.getTailAngleInDegrees(), heightScale);
        }

        pdfCanvas.restoreState();
    }

    /**
     * Render text onto the pdf canvas.
     * @param stamp - the stamp to render
     * @param canvasDest - the destination size on the canvas to draw the stamp at.
     * @param pdfCanvas - the canvas on which to draw the text.
     * @param heightScale - the scale used to lay out the text and its bubble.
     * @param normalizationFactor - the vertical offset passed on to the text writer.
     * @throws Exception
     */
    public final void renderText(SkitchDomStamp stamp, RectF canvasDest, PdfContentByte pdfCanvas, float heightScale, final float normalizationFactor) throws Exception {

        final String stampText = stamp.getText();

        // render only calls this with non-empty text; this check covers direct calls.
        if (stampText == null) {
            return;
        }

        // top and bottom of the virtual place to draw the text.
        final float stampRadius = 20.0f * heightScale;
        final float spaceBetweenBubbleAndStamp = 6.65f * heightScale;
        final float centerWidth = 52.0f * heightScale;

        final float baseShiftX = centerWidth / 2;
        final float bubbleTop = canvasDest.centerY() - stampRadius;
        final float bubbleBottom = canvasDest.centerY() + stampRadius;

        //the image is smaller than the text bubble.
        final float maxContentHeight = (float) Math.ceil((bubbleBottom - bubbleTop) * 0.55f);

        // we need the advance between the ends of each render of text onscreen so we can 
        // figure out the size of the text bounds later.
        float advanceWidth = 0;

        // look up a font for the text.
        try {
            mSkitchFontManager.getFontForString(stampText);
        } catch (NoFontFoundException e) {
            // use the default head style font for this item.
            BaseFont.createFont("Helvetica-Bold", BaseFont.CP1252, false);
        }

        Phrase phrase = mSkitchFontManager.process(stampText, false);

        // determine the width of this chunk.
        for (Chunk chunk : phrase.getChunks()) {
            String chunkText = chunk.getContent();
            // Width is measured at maxContentHeight, the same size writeTextOnPdf draws at, so the
            // bubble fits the drawn text.
            advanceWidth += chunk.getFont().getBaseFont().getWidthPoint(chunkText, maxContentHeight);

        }

        // bounding box of the text, from the measured advance; no text measuring.
        mTextBoundsCalculator.set(0, (int) maxContentHeight, (int) advanceWidth, 0);

        // Text sits right of the stamp unless the tail points within 45 degrees of 0.
        boolean tailTextThing = true;
        if (stamp.hasTail()) {
            // Adding 360 before the modulo maps -360..-1 to 0..359, so -30 becomes 330. Angles
            // below -360 stay negative and so put the text on the left.
            int tailAngle = stamp.getTailAngleInDegrees().intValue() + 360;
            tailAngle %= 360;
            // Both bounds are exclusive: 45 and 315 put the text on the left.
            tailTextThing = (tailAngle < 315 && tailAngle > 45);
        }

        float left;
        float startText;

        if (tailTextThing) {
            // draw to the right.
            left = canvasDest.centerX() + stampRadius;
            // At scale 1 the bubble starts 20 units right of center and the text starts 32.65
            // units right (26 + 6.65).
            startText = canvasDest.centerX() + baseShiftX + spaceBetweenBubbleAndStamp;
        } else {
            // figure out the total length of the rectangle, and subtract it from
            // the left offset.
            left = (canvasDest.centerX() - stampRadius) - spaceBetweenBubbleAndStamp - mTextBoundsCalculator.width();
            // In this case the text starts 6.65 units before the bubble's left edge, within the
            // span of the rounded cap.
            startText = left - spaceBetweenBubbleAndStamp;
        }

        float right = left + mTextBoundsCalculator.width();

        mTextBackground.set(left, bubbleTop, right, bubbleBottom);

        if (tailTextThing) {
            drawTextOnRight(pdfCanvas, heightScale);
        } else {
            drawTextOnLeft(pdfCanvas, heightScale);
        }

        // The baseline sits a quarter of the font size below center: 5.5 units at font size 22.
        writeTextOnPdf(pdfCanvas, phrase, startText, canvasDest.centerY() + (maxContentHeight / 4f), normalizationFactor, maxContentHeight);
    }

    public final void setLineStyle(PdfContentByte pdfCanvas, float lineWidth) {

        // Round caps and joins apply to every later stroke until the enclosing restoreState.
        pdfCanvas.setLineWidth(lineWidth);
        pdfCanvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        pdfCanvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
    }

    @Override
    public void setShadowInfo(ShadowInfo shadowInfo) {
        this.mShadowInfo = shadowInfo;
    }

    /*
     * The text is flipped vertically so that it reads correctly in the
     * pdf coordinate space.
     */
    public final void writeTextOnPdf(PdfContentByte pdfCanvas, final Phrase phrase, final float startX, final float startY, final float offsetY,
            final float fontSize) throws DocumentException, IOException {
        // we need to write the text separate from the (scaled) path.
        pdfCanvas.saveState();

        pdfCanvas.beginText();
        pdfCanvas.setLineWidth(fontSize);
        pdfCanvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        pdfCanvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);

        pdfCanvas.setColorStroke(new BaseColor(-1));
        pdfCanvas.setColorFill(new BaseColor(-1));

        pdfCanvas.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);

        // translate it to where we want it.
        AffineTransform translation = AffineTransform.getTranslateInstance(0, offsetY);
        pdfCanvas.transform(translation);

        // Order matters: translate then flip maps a drawn y of (offsetY - startY) to offsetY -
        // (offsetY - startY) = startY. The baseline therefore lands at startY whatever offsetY is.
        AffineTransform flip = AffineTransform.getScaleInstance(1f, -1f);
        pdfCanvas.transform(flip);

        float advWidthPrevPhrase = 0;

        for (Chunk chunk : phrase.getChunks()) {
            String chunkText = chunk.getContent();
            pdfCanvas.setFontAndSize(chunk.getFont().getBaseFont(), fontSize);
            float advWidth = chunk.getFont().getBaseFont().getWidthPoint(chunkText, fontSize);
            // Each chunk starts where the previous chunk's advance ended, so chunks in different
            // fonts join without gaps.
            pdfCanvas.showTextAligned(PdfContentByte.ALIGN_LEFT, chunkText, startX + advWidthPrevPhrase, offsetY - startY, 0.0f);
            advWidthPrevPhrase += advWidth;
        }

        pdfCanvas.endText();
        pdfCanvas.restoreState();
    }
}
