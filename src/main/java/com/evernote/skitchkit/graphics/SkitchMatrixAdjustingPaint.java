/*
 * Paint that scales stroke widths and text sizes by a document matrix and measures multi-line
 * text. Every text-bounds request goes through the line-by-line measurement, so the height grows
 * by one font line per line.
 */
package com.evernote.skitchkit.graphics;

import android.graphics.Paint;
import android.graphics.Rect;

import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

public class SkitchMatrixAdjustingPaint extends Paint {
    public SkitchDomAdjustedMatrix mMatrix;
    public static final int CURSOR_SPACING = 10;
    public SkitchMatrixAdjustingPaint() {
        mMatrix = new SkitchDomAdjustedMatrix();
    }
    
    public SkitchMatrixAdjustingPaint(SkitchDomAdjustedMatrix matrix) {
        mMatrix = matrix;
    }
    
    /**
     * ascent() is negative, so this gives the full line height.
     */
    public float getFontHeight() {
        return descent() - ascent();
    }
    
    public Rect getFullTextRect(String text) {
        Rect outRect = new Rect();
        getTextBounds(text,0,text.length(),outRect);
        return outRect;
    }
    
    @Override
    public void getTextBounds(String text, int start, int end, Rect bounds) {
        getTextBoundsNoBuffer(text, start, end, bounds);
    }

    public final void getTextBoundsNoBuffer(String text, int start, int end, Rect bounds) {
        Rect tempBounds = new Rect();
        // Spaces are measured as 'i', and a '|' is placed before each newline, after a trailing
        // newline and in place of empty text, so blank lines still have height.
        String lineChunk = text.replace(" ", "i");
        lineChunk = lineChunk.replace("\n","|\n");
        if(lineChunk.endsWith("\n"))
            lineChunk += "|";
        if(lineChunk.equals(""))
            lineChunk = "|";
        String[] lines = lineChunk.split("\n");
        // Every line shares one baseline; with lines of top -20, bottom 5 and font height 28, the
        // bottom becomes 33, then 61.
        for(int i = 0 ; i < lines.length ; ++i) {
            if(i == 0)
                super.getTextBounds(lines[i],0,lines[i].length(), bounds);
            else {
                super.getTextBounds(lines[i],0,lines[i].length(), tempBounds);
                bounds.union(tempBounds);
            }
                
            //extend the bottom by a full font height for each line
            bounds.bottom = (int) (bounds.bottom + (-1 * ascent()) + descent());
        }
    }
    
    public void setMatrix(SkitchDomAdjustedMatrix m) {
        mMatrix = m;
    }
    
    /**
     * Scales document units to display pixels; with no matrix the width is unscaled.
     */
    public void setMatrixAdjustedStrokeWidth(float strokeWidth) {
        if(mMatrix != null)
            super.setStrokeWidth(strokeWidth * mMatrix.getScale());
        else
            super.setStrokeWidth(strokeWidth);
    }
    
    public void setMatrixAdjustedTextSize(float textSize) {
        if(mMatrix != null)
            super.setTextSize(textSize * mMatrix.getScale());
        else
            super.setTextSize(textSize);
    }
    
    public void setShadowLayer(ShadowInfo shadowInfo) {
        setShadowLayer(shadowInfo.getShadowRadius(), 0, shadowInfo.getShadowOffset(), shadowInfo.getShadowColor());
    }
}
