package com.evernote.skitchkit.views.measuring;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;

/**
 * Measures one text node. Screen values go through the model-to-view matrix, and values "in DOM
 * points" are screen results mapped back through its inverse.
 */
public interface TextMeasuerer
{

    /**
     * How big the text is on screen 
     * @return x being width, y being height in screen display points
     */
    public abstract SkitchDomPoint getTextSizeOnScreen(SkitchDomText skitchText);

    /**
     * get the screen rect for the text based on text size, placed at the text origin
     */
    public abstract RectF getRectForTextOnScreen(SkitchDomText text);

    /**
     * gets where the text origin is on screen
     */
    public abstract SkitchDomPoint getTextCoordinatesOnScreen(SkitchDomText text);

    /**
     * the size of the text in DOM points
     */
    public abstract SkitchDomPoint getTextSizeOnScreenInDomPoints(SkitchDomText skitchText);

    /**
     * the text rect at its origin, in DOM points
     */
    public abstract RectF getTextPositionOnScreenInDomPoints(SkitchDomText skitchText);
    
    /**
     * Gets the matrix used for translating from the model to the view
     */
    public abstract SkitchDomAdjustedMatrix getModelToViewMatrix();

}
