/*
 * Wraps an existing DOM node so it can stand in as the shape currently being drawn, without adding
 * anything of its own. DOM visitors are forwarded to the wrapped node, while current-drawing
 * visitors, gestures and finish calls are all ignored. Every finish query answers false, so no
 * touch or scale event ends it, and it reports no wrapped node. A renderer reaches the node
 * through acceptRenderer, which sends it down the DOM visitor path.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.rendering.SkitchDocumentRendererImpl;

public class GhostCurrentlyDrawingView implements CurrentlyBeingDrawnView, Traversable
{  
    /**
     * May be null, in which case acceptVisitor visits nothing.
     */
    public SkitchDomNode mNode;
    
    public GhostCurrentlyDrawingView( SkitchDomNode innerNode )
    {
        mNode = innerNode;
    }

    @Override
    public void acceptProducerVisitor( SkitchOperationProducer producer )
    {
        // Passing this lets the producer pick the execute overload for this type.
        producer.execute( this );
    }

    public void acceptRenderer( SkitchDocumentRendererImpl skitchDocumentRenderer )
    {
        // The casts choose which acceptVisitor overload runs. Only the DOM overload does anything,
        // so the second call has no effect.
        acceptVisitor( (SkitchDomVisitor) skitchDocumentRenderer );
        acceptVisitor( (SkitchCurrentDrawingVisitor) skitchDocumentRenderer );
    }

    @Override
    public void acceptVisitor( SkitchDomVisitor skitchDomVisitor )
    {
        if( mNode != null )
        {
            mNode.acceptVisitor( skitchDomVisitor );
        }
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
        return false;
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
        return false;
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
