package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;

/**
 * An active view that transforms an existing node, mapping between model and view coordinates.
 */
public interface TransformExistingNodeView extends CurrentlyBeingDrawnView {

    SkitchDomAdjustedMatrix getModelToViewMatrix();

    SkitchDomAdjustedMatrix getViewToModelMatrix();

    void setModelToViewMatrix(SkitchDomAdjustedMatrix viewMatrix);

    /**
     * In the implementations here, only model-to-view is stored; setting view-to-model stores its
     * inverse.
     */
    void setViewToModelMatrix(SkitchDomAdjustedMatrix viewMatrix);

}
