package com.evernote.skitchkit.views.measuring;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomText;

public class TextMeasurerFactory 
{
    public SkitchDomAdjustedMatrix mDomMatrix;
    
    public TextMeasurerFactory(SkitchDomAdjustedMatrix matrix)
    {
        super();
        this.mDomMatrix = matrix;
    }

    /**
     * Get a text measurer for the text. This returns a new reference every time.
     */
    public SkitchStandardTextMeasurer getMeasuerer(SkitchDomText node)
    {
        // Every measurer holds the same mDomMatrix object, though each one fixes its inverse when
        // it is built.
        return new SkitchStandardTextMeasurer(mDomMatrix);
    }
}
