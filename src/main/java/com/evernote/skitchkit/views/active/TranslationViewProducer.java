package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;

/**
 * Interface for objects that produce Views representing a translation of a node.
 */
public interface TranslationViewProducer {

    /**
     * This should return a CurrentlyBeingDrawnView if the given node 
     * can be translated, null otherwise.
     */
    public abstract CurrentlyBeingDrawnView getTranslateViewForNodeAtPoint(
            SkitchDomNode nodeToTranslate,
            SkitchDomAdjustedMatrix viewsToCanvasMatrix,
            float touchX,
            float touchY);
    
}
