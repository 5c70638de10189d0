/*
 * Makes the same view choices as its parent, except that the pan tool gets no drag view where the
 * parent would build a PanDrawingView. Taps and every other tool go to the inherited methods
 * unchanged.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class NonPanningNewAnnotationDrawingViewProducer extends NewAnnotationDrawingViewProducer
{

    public NonPanningNewAnnotationDrawingViewProducer( SkitchActiveDrawingView activeView )
    {
        super( activeView );
    }

    @Override
    public CurrentlyBeingDrawnView getDrawingViewForState( SkitchViewState state )
    {
        if ( state.getCurrentlySelectedTool() == SkitchToolType.PAN )
        {
            return null;
        }
        else
        {
            return super.getDrawingViewForState( state );
        }
    }

}
