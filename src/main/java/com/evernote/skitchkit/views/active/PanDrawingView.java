/*
 * Drag handler for the pan tool. Rather than drawing, each new point moves the view state by the
 * negated gesture distance, and every visitor is ignored so nothing is rendered. It is finished by
 * touch up or by a new scale gesture, not by touch down or scale end, and it wraps no node.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class PanDrawingView implements CurrentlyBeingDrawnView
{
    /**
     * Translated in place by each drag; it must not be null once points arrive.
     */
    public SkitchViewState mViewState;

    public PanDrawingView( SkitchViewState viewState )
    {
        mViewState = viewState;
    }

    @Override
    public void acceptProducerVisitor( SkitchOperationProducer producer )
    {
        producer.execute( this );
    }

    @Override
    public void acceptVisitor( SkitchDomVisitor skitchDomVisitor )
    { 
    }

    @Override
    public void acceptVisitor( SkitchCurrentDrawingVisitor visitor )
    {
    }

    @Override
    public void finish()
    {
    }

    @Override
    public SkitchDomNode getWrappedNode()
    {
        return null;
    }

    @Override
    public boolean isDraggableWhileDrawing()
    {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale()
    {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd()
    {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchDown()
    {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp()
    {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode()
    {
        return false;
    }

    @Override
    public void onNewPoint( MotionEvent e1,
                            MotionEvent e2,
                            float distanceX,
                            float distanceY,
                            Traversable top )
    {
        // Distances of (12, -4) translate the state by (-12, 4). The event arguments are not read.
        mViewState.translate( -distanceX, -distanceY );
    }

    @Override
    public void onScale( ScaleGestureCompat detector )
    {
    }

    @Override
    public void onSingleTapUp( MotionEvent event )
    {
    }

    @Override
    public void wipeDelayedDrawingState()
    {
    }
}
