/*
 * Counts visited vectors, arrows, texts and stamps; bitmaps and generic nodes fall through to the
 * base no-ops and are not counted.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * Met when the document holds no annotation at all: no vector, arrow, text or stamp.
 */
public class ZeroAnnotationsExistOnDoc extends SkitchDomCriteria {

    /**
     * Only compared with zero, so its exact value does not matter; it grows for the life of the
     * instance and is never reset.
     */
    private int mAnnotations;

    @Override
    public boolean isCriteriaMet() {
        return mAnnotations == 0;
    }

    @Override
    public void execute(SkitchDomVector node) {
        mAnnotations++;
    }

    @Override
    public void execute(SkitchDomArrow node) {
        mAnnotations++;
    }

    @Override
    public void execute(SkitchDomText node) {
        mAnnotations++;
    }

    @Override
    public void execute(SkitchDomStamp node) {
        mAnnotations++;
    }
}
