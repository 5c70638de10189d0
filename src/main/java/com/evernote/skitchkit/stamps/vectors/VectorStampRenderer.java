/*
 * Draws the five known vector stamps onto an Android Canvas, fitted to a target rectangle whose
 * height sets the scale of a 100-unit design grid. render picks a color and a center glyph from
 * the stamp name and moves the origin to the rectangle's center. It then draws an optional
 * highlight ring and a rounded text band to the left or right, followed by the body fill, shadow,
 * tail and center strokes, center fill, glyph and tail fill. The scratch rects and path, and the
 * shadower and shadow info set through the setters, are shared by every call, which is why render
 * is synchronized.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.evernote.skitchkit.views.rendering.shadowing.Shadower;

public class VectorStampRenderer implements StampRenderer {
    public static final float HIGHLIGHT_RATIO = 1.25f;
    public final Resources mResources;
    public final int mHighlightColor;
    /**
     * Overwritten at the start of every render call.
     */
    public int mStampColor;
    /**
     * Shadows are drawn only when both this and mShadowInfo have been set.
     */
    public Shadower mStampShadower;
    public ShadowInfo mShadowInfo;

    /**
     * Reused scratch objects, rewritten on each call, so concurrent calls would corrupt each
     * other's geometry.
     */
    public Rect mTextBoundsCalculator = new Rect();
    public RectF mTextBackground = new RectF();
    public RectF mCapRect = new RectF();
    public Path mTextBackgroundPath = new Path();

    /**
     * Shared body pieces drawn for every stamp kind; only the middle glyph and color change per
     * stamp.
     */
    public VectorStampCenterCircle mStampCenter = new VectorStampCenterCircle();
    public VectorStampCenterFill mCenterFill = new VectorStampCenterFill();
    public VectorStampTail mStampTail = new VectorStampTail();

    /**
     * One glyph per stamp name, selected by getMiddleSectionForStamp.
     */
    public AcceptStampCenter mAcceptCenter = new AcceptStampCenter();
    public QuestionStampCenter mQuestionCenter = new QuestionStampCenter();
    public ExclamationStampCenter mExclamationCenter = new ExclamationStampCenter();
    public RejectStampCenter mRejectCenter = new RejectStampCenter();
    public PerfectStampCenter mPerfectCenter = new PerfectStampCenter();

    public VectorStampRenderer(Resources resources) {
        mResources = resources;
        // Read once at construction, so a later resource change is not picked up.
        mHighlightColor = resources.getColor(R.color.selected_color);
    }

    /**
     * Joins the center outline and, if the stamp has a tail, the rotated tail into one path, so a
     * single shadow is drawn under both; it returns without drawing if any input is null.
     */
    public final void drawShadowForStampStrokes(
            Canvas canvas,
            SkitchMatrixAdjustingPaint truePaint,
            SkitchDomStamp domStamp,
            float centerSize) {
        if (canvas == null || truePaint == null || domStamp == null || mStampCenter == null) {
            return;
        }

        // Build up a path to draw the shadow from
        Path path = new Path(mStampCenter.getScaledPath(mStampCenter.getAndroidPath(), centerSize));
        if (domStamp.hasTail() && mStampTail != null) {
            // Rotation is applied before scaling; the result is the tail's shared rotated path,
            // which is used at once.
            Path tailPath = mStampTail.getRotatedPath(domStamp.getTailAngleInDegrees());
            tailPath = mStampTail.getScaledPath(tailPath, centerSize);
            path.addPath(tailPath);
        }

        if (mStampShadower != null && mShadowInfo != null) {
            mStampShadower.renderShadow(mShadowInfo, canvas, truePaint, 4.01f, path);
        }
    }

    /**
     * Maps each known stamp name to a fixed color value; any other name gives 0.
     */
    public final int getColorForStamp(SkitchDomStamp domStamp) {
        if (domStamp.getStampName().equals("com.evernote.skitch.approved")) {
            return -16729776;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.question")) {
            return -13206567;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.exclaim")) {
            return -32236;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.rejected")) {
            return -1237474;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.perfect")) {
            return -57756;
        }

        return 0;
    }

    @Override
    public String getDefaultText(SkitchDomStamp domStamp) {
        if (domStamp.getStampName().equals("com.evernote.skitch.approved")) {
            return mResources.getString(R.string.default_accept_stamp);
        } else if (domStamp.getStampName().equals("com.evernote.skitch.question")) {
            return mResources.getString(R.string.default_question_stamp);
        } else if (domStamp.getStampName().equals("com.evernote.skitch.exclaim")) {
            return mResources.getString(R.string.default_exclamation_stamp);
        } else if (domStamp.getStampName().equals("com.evernote.skitch.rejected")) {
            return mResources.getString(R.string.default_reject_stamp);
        } else if (domStamp.getStampName().equals("com.evernote.skitch.perfect")) {
            return mResources.getString(R.string.default_perfect_stamp);
        } else {
            return null;
        }
    }

    /**
     * Returns the shared glyph instance for the stamp name, or null for an unknown name, which
     * makes render draw nothing.
     */
    public final StampCenter getMiddleSectionForStamp(SkitchDomStamp domStamp) {
        if (domStamp.getStampName().equals("com.evernote.skitch.approved")) {
            return mAcceptCenter;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.question")) {
            return mQuestionCenter;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.exclaim")) {
            return mExclamationCenter;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.rejected")) {
            return mRejectCenter;
        } else if (domStamp.getStampName().equals("com.evernote.skitch.perfect")) {
            return mPerfectCenter;
        } else {
            return null;
        }
    }

    public final SkitchDomText.TextDirection getStampTextDirection(SkitchDomStamp domStamp) {
        return SkitchDomText.TextDirection.getDirectionFromText(domStamp.getText());
    }

    /**
     * Sets the fill, typeface and a text size of 20 grid units, then stores the text's pixel
     * bounds in mTextBoundsCalculator. The band builders read that width, and paintText relies on
     * the text size set here, so this must run first.
     */
    public final void measureText(SkitchDomStamp domStamp,
                             SkitchMatrixAdjustingPaint truePaint,
                             float stampScale) {
        truePaint.setStyle(Paint.Style.FILL);
        truePaint.setTypeface(Typeface.SANS_SERIF);
        truePaint.setTextSize(20f * stampScale);
        truePaint.getTextBounds(domStamp.getText(), 0, domStamp.getText().length(), mTextBoundsCalculator);
    }

    public final void paintText(String text, float xMin, SkitchMatrixAdjustingPaint truePaint, Canvas canvas) {
        truePaint.setColor(-1);
        truePaint.setStyle(Paint.Style.FILL);
        truePaint.setTypeface(Typeface.SANS_SERIF);
        // The baseline sits a third of the text size below the band's center line, roughly
        // centering the glyphs vertically.
        canvas.drawText(text, xMin, truePaint.getTextSize() / 3f, truePaint);
    }

    @Override
    public synchronized void render(Canvas canvas, SkitchMatrixAdjustingPaint truePaint,
                                    SkitchDomStamp domStamp, RectF targetRect, boolean renderText, boolean isHighlighted) {
        mStampColor = getColorForStamp(domStamp);

        StampCenter middle = getMiddleSectionForStamp(domStamp);
        if (middle == null)
            return;

        // The geometry is authored for a 100-unit box: a 200-pixel-high target gives scale 2.0, so
        // text size 40, band padding 28 and cap radius 30.
        float stampScale = (targetRect.height() * 1.f) / 100f;

        truePaint.setAntiAlias(true);

        if (isHighlighted) {
            truePaint.setStyle(Paint.Style.STROKE);
            truePaint.setStrokeWidth(4f);
            truePaint.setColor(mHighlightColor);
            canvas.drawArc(targetRect, 0, 360, false, truePaint);
        }

        // After this translate, every stamp path is drawn around the origin at the target's
        // center; restore at the end undoes it.
        canvas.save();
        canvas.translate(targetRect.centerX(), targetRect.centerY());

        // The text band is drawn first so that the stamp body, painted afterwards, covers the
        // band's inner end.
        if (!TextUtils.isEmpty(domStamp.getText())) {
            if (domStamp.renderTextOnRight()) {
                renderTextRightNew(domStamp, canvas, truePaint, stampScale, renderText);
            } else {
                renderTextleftNew(domStamp, canvas, truePaint, stampScale, renderText);
            }
        }

        // Strokes come before fills, so each fill covers the inner half of its stroke and only the
        // outer edge shows.
        truePaint.setColor(mStampColor);
        mCenterFill.draw(canvas, truePaint, stampScale);
        drawShadowForStampStrokes(canvas, truePaint, domStamp, stampScale);
        if (domStamp.hasTail()) {
            mStampTail.drawTailStroke(canvas, truePaint, domStamp.getTailAngleInDegrees(), stampScale);
        }
        mStampCenter.drawCenterStroke(canvas, truePaint, stampScale);
        truePaint.setColor(mStampColor);
        mStampCenter.drawCenterFill(canvas, truePaint, stampScale);

        truePaint.setColor(mStampColor);
        middle.draw(canvas, truePaint, stampScale);

        if (domStamp.hasTail()) {
            mStampTail.drawTailFill(canvas, truePaint, domStamp.getTailAngleInDegrees(), stampScale);
        }

        canvas.restore();
    }

    /**
     * Builds a band that starts inside the body at the right and ends in a half-elliptical cap. At
     * scale 1 with text 60 wide: xStart is 21.63 and xMax is 21.63 + 60 + 14 = 95.63. The cap rect
     * spans x 80.63 to 110.63 and y -16.15 to 16.15, and the text is drawn from 35.63 to 95.63.
     */
    public final void renderTextRightNew(SkitchDomStamp domStamp, Canvas canvas, SkitchMatrixAdjustingPaint truePaint, float stampScale, boolean renderText) {
        final String text = domStamp.getText();
        if (text == null)
            return;

        measureText(domStamp, truePaint, stampScale);

        // Compute text background bounds
        float padding = 14f * stampScale;
        // Gives the band's inner x and its half height in grid units; the scale matrix converts
        // both to pixels.
        float[] pointToTransform = new float[] { 21.63f, 16.15f };
        Matrix transform = new Matrix();
        transform.postScale(stampScale, stampScale);
        transform.mapPoints(pointToTransform);

        float xStart = pointToTransform[0];
        float xMax = xStart + mTextBoundsCalculator.width() + padding;

        float capSize = 15f * stampScale;
        // Centered on xMax, so the cap bulges 15 units past the text end.
        mCapRect.set(xMax - capSize, -pointToTransform[1], xMax + capSize, pointToTransform[1]);

        mTextBackgroundPath.reset();
        mTextBackgroundPath.moveTo(xStart, -pointToTransform[1]);
        mTextBackgroundPath.lineTo(xMax, -pointToTransform[1]);
        // Starting at the top (-90) and sweeping 180 degrees clockwise through the rightmost
        // point, this closes the right end at the bottom edge.
        mTextBackgroundPath.arcTo(mCapRect, -90, 180);
        mTextBackgroundPath.lineTo(xStart, pointToTransform[1]);
        mTextBackgroundPath.close();

        // Draw text background stroke
        truePaint.setStyle(Paint.Style.STROKE);
        truePaint.setStrokeWidth(4f);
        truePaint.setColor(-218103809);
        if (mStampShadower != null && mShadowInfo != null) {
            // The shadower receives a copy of the paint, so any changes it makes stay off
            // truePaint.
            mStampShadower.renderShadow(mShadowInfo, canvas, new Paint(truePaint), 4.01f, mTextBackgroundPath);
        }
        // The same path is stroked and then filled, with the fill covering the inner half of the
        // stroke.
        canvas.drawPath(mTextBackgroundPath, truePaint);

        // Draw text background fill
        truePaint.setStyle(Paint.Style.FILL);
        truePaint.setColor(-872415232);
        canvas.drawPath(mTextBackgroundPath, truePaint);

        // Draw text
        float textXmin = xStart + padding;
        paintText(text, textXmin, truePaint, canvas);

        if (renderText) {
            getStampTextDirection(domStamp);
            SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.RIGHT_TO_LEFT;
        }
    }

    /**
     * Mirror of the right-hand band: it starts at x -19.63 and grows leftward. At scale 1 with
     * text 60 wide: xMin is -19.63 - 60 - 14 = -93.63, and the cap rect spans x -108.63 to -78.63.
     */
    public final void renderTextleftNew(SkitchDomStamp domStamp, Canvas canvas, SkitchMatrixAdjustingPaint truePaint, float stampScale, boolean renderText) {
        final String text = domStamp.getText();
        if (text == null)
            return;

        measureText(domStamp, truePaint, stampScale);

        // Compute text background bounds
        float[] pointToTransform = new float[] { -19.63f, 16.15f };
        Matrix transform = new Matrix();
        transform.postScale(stampScale, stampScale);
        transform.mapPoints(pointToTransform);

        float padding = 14f * stampScale;
        float xMax = pointToTransform[0];
        // Padding is counted once, so the text runs flush to xMin, which is the cap's center.
        float xMin = xMax - mTextBoundsCalculator.width() - padding;

        float capSize = 15f * stampScale;
        mCapRect.set(xMin - capSize, -pointToTransform[1], xMin + capSize, pointToTransform[1]);

        mTextBackgroundPath.reset();
        mTextBackgroundPath.moveTo(xMax, -pointToTransform[1]);
        mTextBackgroundPath.lineTo(xMin, -pointToTransform[1]);
        // Starting at the top (270) and sweeping -180 degrees counterclockwise through the
        // leftmost point gives the rounded left end.
        mTextBackgroundPath.arcTo(mCapRect, 270, -180);
        mTextBackgroundPath.lineTo(xMax, pointToTransform[1]);
        mTextBackgroundPath.close();

        // Draw text background stroke
        truePaint.setStyle(Paint.Style.STROKE);
        truePaint.setStrokeWidth(4f);
        truePaint.setColor(-218103809);
        if (mStampShadower != null && mShadowInfo != null) {
            mStampShadower.renderShadow(mShadowInfo, canvas, new Paint(truePaint), 4.01f, mTextBackgroundPath);
        }
        canvas.drawPath(mTextBackgroundPath, truePaint);

        // Draw text background fill
        truePaint.setStyle(Paint.Style.FILL);
        truePaint.setColor(-872415232);
        canvas.drawPath(mTextBackgroundPath, truePaint);

        // Draw text
        float textXmin = xMax - padding - mTextBoundsCalculator.width();
        paintText(text, textXmin, truePaint, canvas);

        if (renderText) {
            float textStart = pointToTransform[0];
            getStampTextDirection(domStamp);
            SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.RIGHT_TO_LEFT;
        }
    }

    @Override
    public void setShadowInfo(ShadowInfo shadowInfo) {
        mShadowInfo = shadowInfo;
    }

    @Override
    public void setStampShadower(Shadower stampShadower) {
        mStampShadower = stampShadower;
    }

}
