/*
 * A pen stroke view whose state-based constructor takes the highlighter variant of the selected
 * color, and whose line width is always doubled on the way in.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class HighlighterDrawingView extends PenDrawingView
{
    public HighlighterDrawingView()
    {
        super();
    }
    
    public HighlighterDrawingView( SkitchViewState state )
    {
        if( state != null )
        {
            // This goes through the override below, so a matrix-adjusted width of 3 is stored as
            // 6. A null state skips both setters.
            setLineWidth( state.getMatrixAdjustedLineWidth() );
            setStrokeColor( new SkitchDomColor( state.getCurrentlySelectedColor().getHighlighterColor() ) );
        }
    }

    @Override
    public void acceptProducerVisitor( SkitchOperationProducer producer )
    {
        producer.execute( this );
    }

    // Highlighter strokes are twice as wide as pen strokes
    @Override
    public void setLineWidth( float lineWidth )
    {
        super.setLineWidth( lineWidth * 2 );
    }
}
