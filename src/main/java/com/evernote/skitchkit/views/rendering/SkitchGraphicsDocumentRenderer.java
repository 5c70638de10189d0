package com.evernote.skitchkit.views.rendering;

import android.graphics.Canvas;

import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;

/**
 * A document renderer that draws onto an Android Canvas with a matrix-adjusting paint. Screen
 * dimensions of 0 mean unknown.
 */
public interface SkitchGraphicsDocumentRenderer extends SkitchDocumentRenderer {
    
    /**
     * Sets the canvas this SkitchGraphicsRenderer will draw on
     */
    public void setCanvas(Canvas canvas);
    
    /**
     * Gets the canvas this SkitchGraphicsRenderer is drawing onto
     */
    public Canvas getCanvas();

    /**
     * Set's this renderer's paint
     */
    public void setPaint(SkitchMatrixAdjustingPaint paint);

    /**
     * Get's this renderer's paint
     *
     * @return Returns This renderers paint, or null if there isn't one
     */
    public SkitchMatrixAdjustingPaint getPaint();

    /**
     * Sets the size of the canvas being drawn onto
     * @param width the width of the canvas, or 0 if not known
     * @param height the height of the canvas, or 0 if not known
     */
    public void setScreenDimensions(int width, int height);
}
