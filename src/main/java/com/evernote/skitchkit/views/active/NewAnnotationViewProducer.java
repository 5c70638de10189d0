/*
 * Factory contract for the views used while annotating: one for editing a selected node, one for
 * drawing with the current tool, and one for responding to a tap.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.state.SkitchViewState;

public interface NewAnnotationViewProducer
{

    SkitchEditModeNode getDrawingViewForEdit( SkitchDomNode selectedNode, SkitchActiveDrawingView activeDrawingViewController );

    CurrentlyBeingDrawnView getDrawingViewForState( SkitchViewState state );

    public CurrentlyBeingDrawnView getDrawingViewforTap( SkitchViewState state );

}
