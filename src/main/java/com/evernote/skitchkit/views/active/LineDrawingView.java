/*
 * Tracks a straight line being dragged out. Each new gesture point overwrites both ends, taking
 * the start from the first event and the end from the second, and the path is rebuilt from those
 * four coordinates on every request. The line is finished whenever a scale gesture starts or ends,
 * and it never wraps a node or reacts to taps or scaling.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class LineDrawingView extends CurrentlyBeingDrawnVector implements SkitchDomLine
{
    /**
     * All four coordinates start at zero, so before any point arrives the path is a zero-length
     * segment at the origin.
     */
    private float mEndX;

    private float mEndY;

    private float mStartX;

    private float mStartY;

    public LineDrawingView()
    {
    }

    public LineDrawingView( SkitchViewState state )
    {
        // The state must not be null, because both calls dereference it.
        setLineWidth( state.getMatrixAdjustedLineWidth() );
        setStrokeColor( new SkitchDomColor( state.getCurrentlySelectedColor() ) );
    }

    @Override
    public void acceptProducerVisitor( SkitchOperationProducer producer )
    {
        producer.execute( this );
    }

    @Override
    public Path getAndroidPath()
    {
        return getEnumerablePath().getAndroidPath();
    }

    @Override
    public SkitchDomPoint getEndPoint()
    {
        // Returns a new point each time, so editing it does not move the line; setEndPoint is the
        // way to change the end.
        return new SkitchDomPoint( mEndX, mEndY );
    }

    @Override
    public EnumerablePath getEnumerablePath()
    {
        // Builds a fresh path on each call, so callers may change it without touching the stored
        // ends. For start (10, 20) and end (50, 80) it is moveTo(10, 20) then lineTo(50, 80).
        EnumerablePath path = new EnumerablePath();

        path.moveTo( mStartX, mStartY );
        path.lineTo( mEndX, mEndY );

        return path;
    }

    @Override
    public SkitchDomPoint getStartPoint()
    {
        return new SkitchDomPoint( mStartX, mStartY );
    }

    @Override
    public void onNewPoint( MotionEvent e1,
                            MotionEvent e2,
                            float deltaX,
                            float deltaY,
                            Traversable traversable )
    {
        // Both ends are replaced on every call, so the segment always runs from e1 to e2, and the
        // deltas are not used.
        mStartX = e1.getX();
        mStartY = e1.getY();
        mEndX = e2.getX();
        mEndY = e2.getY();
    }

    @Override
    public void setEndPoint( SkitchDomPoint paramSkitchDomPoint )
    {
        mEndX = paramSkitchDomPoint.getX();
        mEndY = paramSkitchDomPoint.getY();

    }

    @Override
    public void setStartPoint( SkitchDomPoint paramSkitchDomPoint )
    {
        mStartX = paramSkitchDomPoint.getX();
        mStartY = paramSkitchDomPoint.getY();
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
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode()
    {
        return false;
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
