/*
 * Chooses the view object for each kind of user action on a drawing: an edit view for an existing
 * stamp or text node, a drawing view for a drag based on the selected tool, and a view for a
 * single tap. Tool choices come from the passed view state. Text created by a tap instead takes
 * its font size, color and style from the state of the active view given at construction, and then
 * reuses the edit path to wrap it. Tools or nodes with no case here yield null.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenViewFactory;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.concurrent.locks.ReentrantLock;

public class NewAnnotationDrawingViewProducer
implements NewAnnotationViewProducer
{
    /**
     * Supplies the view state for text created by a tap, and is passed to the edit view that the
     * tap path builds.
     */
    public SkitchActiveDrawingView mActiveView;

    public ReentrantLock mTextProducingLock;

    public NewAnnotationDrawingViewProducer( SkitchActiveDrawingView activeView )
    {
        mTextProducingLock = new ReentrantLock();
        mActiveView = activeView;
    }

    @Override
    public SkitchEditModeNode getDrawingViewForEdit( SkitchDomNode selectedNode,
                                                     SkitchActiveDrawingView activeView )
    {
        // The stamp check comes first, so a node that is both a stamp and text is edited as a
        // stamp.
        if ( selectedNode instanceof SkitchDomStamp )
        {
            SkitchDomStamp castedStamp = (SkitchDomStamp) selectedNode;

            // Seeds the stamp editor with the text that the renderer gives by default for this
            // stamp.
            String editString = activeView.getRenderer().getStampRenderer().getDefaultText( castedStamp );

            return new EditStampTextView( castedStamp, activeView, editString );
        }

        if ( selectedNode instanceof SkitchDomText )
        {
            return new EditDomTextView( (SkitchDomText) selectedNode, activeView );
        }

        // Any other node type has no edit view.
        return null;
    }

    @Override
    public CurrentlyBeingDrawnView getDrawingViewForState( SkitchViewState state )
    {
        new PenDrawingView();
        CurrentlyBeingDrawnView newView = null;

        // Tools without a case here, TEXT among them, fall to default and return null. STAMP also
        // returns null when the state has no stamp pack loader.
        switch ( state.getCurrentlySelectedTool() )
        {
            case PEN:
                // Wet ink swaps the plain pen for the factory's pen view; the tap path makes the
                // same choice.
                if ( state.hasWetInk() )
                {
                    newView = WetPenViewFactory.getInstance().createPenView( state );
                }
                else
                {
                    newView = new PenDrawingView( state );
                }
                break;
            case MARKER:
                newView = new HighlighterDrawingView( state );
                break;
            case CIRCLE:
                newView = new CircleDrawingView( state );
                break;
            case LINE:
                newView = new LineDrawingView( state );
                break;
            case RECTANGLE:
                newView = new RectangleBoundDrawingView( state );
                break;
            case ROUND_RECT:
                newView = new RoundedRectangleBoundDrawingView( state );
                break;
            case ARROW:
                newView = new ArrowDrawingView( state );
                break;
            case CROP:
                newView = new CurrentlyBeingCroppedView( state, state.getResourceFactory().getResources() );
                break;
            case PIXELATOR:
                newView = new PixelateDrawingView();
                break;
            case PAN:
                newView = new PanDrawingView( state );
                break;
            case STAMP:
            {
                SkitchDomStamp stamp = state.getCurrentStamp();
                StampPackLoader loader = state.getStampPackLoader();

                if ( loader != null )
                {
                    StampRenderer renderer = loader.createStampRenderer();
                    // A fresh renderer is created on each call, and the stamp size is adjusted by
                    // the view matrix. The stamp view also gets the model-to-view transform to
                    // place it.
                    SkitchDomRect stampSize = state.getMatrixAdjustedStampSize( renderer );

                    newView = new CurrentlyDrawingStampView ( 
                        stamp,
                        renderer,
                        state.getModelToViewTransform(), 
                        stampSize );
                }
            }
            break;
            default:

        }
        return newView;
    }

    @Override
    public CurrentlyBeingDrawnView getDrawingViewforTap( SkitchViewState state )
    {
        switch ( state.getCurrentlySelectedTool() )
        {
            case PEN:
                if ( state.hasWetInk() )
                {
                    return WetPenViewFactory.getInstance().createPenView( state );
                }
                else
                {
                    // Without wet ink, a tap places a dot instead of a stroke.
                    return new DotDrawingView( state );
                }
            case STAMP:
            {
                SkitchDomStamp stamp = state.getCurrentStamp();
                StampPackLoader loader = state.getStampPackLoader();

                if ( loader != null )
                {

                    StampRenderer renderer = loader.createStampRenderer();
                    SkitchDomRect stampSize = state.getMatrixAdjustedStampSize( renderer );

                    return new CurrentlyDrawingStampView ( 
                        stamp,
                        renderer,
                        state.getModelToViewTransform(), 
                        stampSize );
                }
            }
            // Without a stamp pack loader a tap falls back to creating text
            case TEXT:
                // Starts an empty text node. Its style values come from the active view's state
                // rather than from the state argument.
                SkitchDomTextImpl domTextView = new SkitchDomTextImpl();

                domTextView.setText( "" );

                SkitchDomFont font = new SkitchDomFont();

                font.setSize( mActiveView.getState().getFontSize() );

                domTextView.setFont( font );

                domTextView.setFillColor( new SkitchDomColor( mActiveView.getState().getCurrentlySelectedColor() ) );

                domTextView.setTextStyle( mActiveView.getState().getCurrentTextStyle() ); 

                // The cast relies on the edit path building an EditDomTextView for this node
                // rather than a stamp view.
                return (EditDomTextView) getDrawingViewForEdit( domTextView, mActiveView );

            default:

                // Other tools do nothing on a tap.
                return null;
        }

    }

}
