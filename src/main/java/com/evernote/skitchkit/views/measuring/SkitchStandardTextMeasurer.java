package com.evernote.skitchkit.views.measuring;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;

/**
 * This class is expected to be used with a specific SkitchDomText object to serve the information for measurement
 * 
 */
public class SkitchStandardTextMeasurer implements TextMeasuerer
{
    /**
     * Both matrices are kept in step only by setModelToViewMatrix. Assigning either field directly
     * leaves the other one out of date.
     */
    public SkitchDomAdjustedMatrix mModelToViewMatrix;
    public SkitchDomAdjustedMatrix mViewToModelMatrix;

    public SkitchMatrixAdjustingPaint mPaint;

    public SkitchStandardTextMeasurer(SkitchDomAdjustedMatrix matrix)
    {
        super();
        setModelToViewMatrix(matrix);
        // The paint is built on the matrix given here. setModelToViewMatrix does not rebuild it,
        // so after a matrix change the paint keeps the old one unless setPaint is called.
        mPaint = new SkitchMatrixAdjustingPaint(matrix);
    }

    @Override
    public SkitchDomAdjustedMatrix getModelToViewMatrix()
    {
        return mModelToViewMatrix;
    }

    /**
     * The rect of the text on screen, moved to the text origin on screen
     */
    @Override
    public RectF getRectForTextOnScreen(SkitchDomText skitchText)
    {
        SkitchDomPoint actualCoords = getTextCoordinatesOnScreen(skitchText);
        Rect myRect = getTextRect(skitchText);
        RectF actualRect = new RectF(myRect);
        // offsetTo moves the top-left corner to the screen origin, so any left or top offset in
        // the text bounds is dropped.
        actualRect.offsetTo(actualCoords.getX(), actualCoords.getY());
        return actualRect;
    }

    /**
     * using the matrix, find the coordinates that represent the text origin on screen
     */
    @Override
    public SkitchDomPoint getTextCoordinatesOnScreen(SkitchDomText skitchText)
    {
        SkitchDomPoint myPoint = new SkitchDomPoint(skitchText.getOrigin());
        mModelToViewMatrix.mapSkitchDomPoint(myPoint);
        return myPoint;
    }

    /**
     * The text rect on screen mapped back to DOM coordinates
     */
    @Override
    public RectF getTextPositionOnScreenInDomPoints(SkitchDomText skitchText)
    {
        RectF toRet = getRectForTextOnScreen(skitchText);
        mViewToModelMatrix.mapRect(toRet);
        return toRet;
    }

    /**
     * How big the text will be at it's current scale on screen
     */
    public final Rect getTextRect(SkitchDomText skitchText)
    {
        // Font size is in DOM units, and multiplying by the matrix scale gives screen pixels. For
        // example, scale 2 with size 12 gives 24.
        mPaint.setTextSize(mModelToViewMatrix.getScale() * skitchText.getFont().getSize());
        mPaint.setTypeface(skitchText.getTextStyle().toTypeFace());

        // Size and typeface stay set on mPaint after this returns, and the next call overwrites
        // them.
        return mPaint.getFullTextRect(skitchText.getText());
    }

    /**
     * at the current scale how big will that text be on screen
     * 
     * @return x being width, y being height in screen display points
     */
    @Override
    public SkitchDomPoint getTextSizeOnScreen(SkitchDomText skitchText)
    {
        Rect myRect = getTextRect(skitchText);
        return new SkitchDomPoint(myRect.width(), myRect.height());
    }

    /**
     * The size of the text in DOM points
     */
    @Override
    public SkitchDomPoint getTextSizeOnScreenInDomPoints(SkitchDomText skitchText)
    {
        SkitchDomPoint size = getTextSizeOnScreen(skitchText);
        RectF sizeRect = new RectF(0, 0, size.getX(), size.getY());
        mViewToModelMatrix.mapRect(sizeRect);
        return new SkitchDomPoint(sizeRect.width(), sizeRect.height());
    }

    public SkitchDomAdjustedMatrix getViewToModelMatrix()
    {
        return mViewToModelMatrix;
    }

    public void setModelToViewMatrix(SkitchDomAdjustedMatrix matrix)
    {
        mModelToViewMatrix = matrix;
        // The inverse is computed once, from the matrix as it is now. Later changes made to that
        // same matrix object are not carried into mViewToModelMatrix.
        mViewToModelMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix.invert(mViewToModelMatrix);
    }

    public void setPaint(SkitchMatrixAdjustingPaint pointOperableRectPaint)
    {
        this.mPaint = pointOperableRectPaint;
    }
}
