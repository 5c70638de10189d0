/*
 * Builds a matrix that maps a document's frame onto a display of a given size. It shifts the frame
 * origin to zero, then scales, then offsets by the centering padding it stores in fields. The
 * getters read scale and translation back from the matrix values, and the mapping helpers rewrite
 * document points and rects in place.
 */
package com.evernote.skitchkit.graphics;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;

public class SkitchDomAdjustedMatrix extends Matrix {
    public static final float FUDGE_FACTOR = 1.6f;

    public float mCenterPaddingX;
    public float mCenterPaddingY;
    public float[] mHolders = new float[9];

    /**
     * Takes height before width; forceZoom is off.
     */
    public SkitchDomAdjustedMatrix(int displayHeight, int displayWidth,
                                   SkitchDomDocument doc) {
        this(displayHeight, displayWidth, doc, false);

    }

    public SkitchDomAdjustedMatrix(int displayHeight, int displayWidth,
                                   SkitchDomDocument doc, boolean forceZoom) {
        // With no document or no frame it returns early, leaving the identity matrix with both
        // paddings at zero.
        if (doc == null) {
            return;
        }
        SkitchDomRect frame = doc.getFrame();
        if (frame == null) {
            System.out.println("outsies");
            return;
        }
        float xFillScale = displayWidth / frame.getWidth();
        float yFillScale = displayHeight / frame.getHeight();



        float xShift = 0 - (int)frame.getX();
        float yShift = 0 - (int)frame.getY();
        mCenterPaddingX = 0;
        mCenterPaddingY = 0;
        float scale = 1;

        // A frame that overflows either axis is fitted inside: the smaller fill scale wins and the
        // other axis is padded. For example, a display 1000 wide and 500 high with a 2000 square
        // frame gives fills of 0.5 and 0.25, so the scale is 0.25 and the X padding is (1000 -
        // 500) / 2 = 250.
        if (Math.min(xFillScale, yFillScale) < 1) {
            scale = xFillScale > yFillScale ? yFillScale : xFillScale;
            if (xFillScale > yFillScale) {
                mCenterPaddingX = (displayWidth - frame.getWidth() * scale) / 2;
            } else {
                mCenterPaddingY = (displayHeight - frame.getHeight() * scale) / 2;
            }
        } else if (forceZoom) {
            scale = xFillScale > yFillScale ? xFillScale : yFillScale;
            if (xFillScale < yFillScale) {
                mCenterPaddingX = (displayWidth - frame.getWidth() * scale) / 2;
            } else {
                mCenterPaddingY = (displayHeight - frame.getHeight() * scale) / 2;
            }
        } else {
            scale = 1;
            mCenterPaddingX = (displayWidth - frame.getWidth() * scale) / 2;
            mCenterPaddingY = (displayHeight - frame.getHeight() * scale) / 2;
        }
        // Post-concatenation applies these to each point in order: shift, scale, pad.
        postTranslate(xShift, yShift);
        postScale(scale, scale);
        postTranslate(mCenterPaddingX, mCenterPaddingY);
    }

    /**
     * Copies only the matrix values; the padding fields stay zero.
     */
    public SkitchDomAdjustedMatrix(SkitchDomAdjustedMatrix matrix) {
        super(matrix);
    }

    public SkitchDomAdjustedMatrix() {
    }

    public float getCenterPaddingX() {
        return mCenterPaddingX;
    }

    public float getCenterPaddingY() {
        return mCenterPaddingY;
    }

    /**
     * Index 0 is the X scale entry, which is the zoom only while the matrix has no rotation or
     * skew; each getter overwrites mHolders.
     */
    public float getScale() {
        getValues(mHolders);
        return mHolders[0];
    }

    public float getTranslateX() {
        getValues(mHolders);
        return mHolders[2];
    }

    public float getTranslateY() {
        getValues(mHolders);
        return mHolders[5];
    }

    public float getAnnotationFudgeFactor() {
        return FUDGE_FACTOR;
    }
    
    public void mapSkitchDomPoint(SkitchDomPoint point) {
        float srcXY[] = new float[] { point.getX(), point.getY() };
        mapPoints(srcXY);
        point.setX(srcXY[0]);
        point.setY(srcXY[1]);
    }
    
    public void mapSkitchDomRect(SkitchDomRect rect) {
        Rect rectRect = rect.getRect();
        RectF res = new RectF(rectRect);
        mapRect(res);
        
        rect.setX(res.left);
        rect.setY(res.top);
        rect.setHeight(res.bottom - res.top);
        rect.setWidth(res.right - res.left);
    }
}
