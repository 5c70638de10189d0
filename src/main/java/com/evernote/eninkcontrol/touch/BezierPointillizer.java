/*
 * Turns a chain of segments into dots spaced according to velocity. The first segment gives a
 * straight line from its start to its midpoint. Each later segment gives a quadratic curve that
 * starts at the previous segment's midpoint, bends through that segment's end and stops at the
 * current midpoint. onSegmenterCompleted adds the final half-segment. Dots collect in _points and
 * are offered to the IPointsConsumer after each segment, while _lastPoint* carries the last dot
 * across joins so the spacing stays even.
 */
package com.evernote.eninkcontrol.touch;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.util.GraphicsHelper;

public class BezierPointillizer extends SegmentPointillizer
{
	public static final String TAG = "BezierPointillizer";
	public static boolean DEBUG = false;
	/**
	 * Previous segment's start, end and velocity, plus the last emitted dot; reset clears the
	 * validity flags.
	 */
	public boolean _lastSegmentValid = false;
	public float _lastPointX, _lastPointY, _lastStartX, _lastStartY, _lastEndX, _lastEndY;
	public boolean _lastPointValid;
	public double _lastVelocity;

	public IPointsConsumer _consumer;

	public BezierPointillizer( IPointsConsumer consumer, float strokeWidth )
	{
		super( consumer, strokeWidth, 3000, 3000 );
		_consumer = consumer;

		// The strokeWidth argument reaches only the superclass; _strokeWidth starts at 1 until
		// setStrokeSize is called.
		_strokeWidth = 1;
	}

	/**
	 * Samples the curve with dots about one dash apart, measuring the gap from the last dot even
	 * when that dot came from a previous curve.
	 */
	public void generateCurveFromThreeControlPoints( float startX, float startY, float controlX, float controlY, float endX, float endY, double velocity0, double velocity1 )
	{
		double lenFromLast = 0;
		if( _lastPointValid )
			lenFromLast = GraphicsHelper.distance( _lastPointX, _lastPointY, startX, startY );
		double len = 0;
		len += GraphicsHelper.distance( startX, startY, controlX, controlY );
		len += GraphicsHelper.distance( controlX, controlY, endX, endY );
		//Points count includes the length from the last point, so some points may share same positions.
		double avgVelocity = ( velocity0 + velocity1 )/2;
		// Dash length comes from the mean of the two end velocities; accepted spacing lies within
		// 10% of it.
		double dashSize = penPointStepForVelocity( avgVelocity, pointSizeForVelocity( avgVelocity ) );
		double minDashSize = dashSize * 0.9, maxDashSize = dashSize * 1.1;
		// Takes at least one step: lenFromLast 5, len 95 and dash 10 give 10 steps with tInc 0.1.
		int nPoints = Math.max( ( int )( ( lenFromLast + len ) / dashSize ), 1 );
		double t = 0, tInc = 1.0f / nPoints;
		//Parameter of the last accepted point
		double tPrev = 0;

		if( _lastPointValid )
		{
			// A negative tPrev places the last dot before the curve start in parameter terms (5 /
			// 95 gives about -0.053), and sampling starts one step in.
			if( len != 0 )
				tPrev = -( lenFromLast / len );
			t = tInc;
		}
        boolean bFirst = true;
		while( t < 1 )
		{
			// Quadratic Bézier point by de Casteljau: interpolate start to control, then blend
			// toward the control-to-end line.
			double startToControlX = ( controlX - startX ) * t + startX;
			double x = ( ( endX - controlX ) * t + controlX - startToControlX ) * t + startToControlX;
			double startToControlY = ( controlY - startY ) * t + startY;
			double y = ( ( endY - controlY ) * t + controlY - startToControlY ) * t + startToControlY;

			double lenToPrev = GraphicsHelper.distance( _lastPointX, _lastPointY, x, y );
			double tBase;
			// Without a previous dot both distance checks are skipped and the point is accepted.
			if( _lastPointValid && lenToPrev < minDashSize )
			{
				//Too close to the previous point: step further
				tBase = t;
			}
			else if( _lastPointValid && lenToPrev > maxDashSize && t > 0.0001 + tPrev )
			{
				//Too far from the previous point: step back
				tBase = tPrev;
			}
			else
			{
				// Dot size follows the velocity interpolated along t.
				double velocity = ( velocity1 - velocity0 ) * t + velocity0;
				if(bFirst)
					bFirst = false;
				_points.put( (float)x, (float)y, (float)pointSizeForVelocity( velocity ) );
				_lastPointX = (float)x; _lastPointY = (float)y;
				_lastPointValid = true;
				tPrev = t;
				t += tInc;
				continue;
			}
			// Bisection on t: when too close, tPrev 0.2 and t 0.3 give 0.35; when too far, they
			// give 0.25. Backing off stops within 0.0001 of tPrev, and the point is then accepted.
			t = ( t - tPrev ) * 0.5 + tBase;
		}
	}

    public void onSegmenterCompleted( ISegmentsProducer producer )
	{
		// Draws the last half of the final segment, from its midpoint to its end, then reports
		// completion and resets.
		if( _lastSegmentValid )
		{
			float midX, midY;
            midX = ( _lastStartX + _lastEndX )/2;
            midY = ( _lastStartY + _lastEndY )/2;

			generateLineForTwoPoints( midX, midY, _lastEndX, _lastEndY, pointSizeForVelocity( _lastVelocity ), penPointStepForVelocity( _lastVelocity, pointSizeForVelocity( _lastVelocity ) ) );

			_lastSegmentValid = false;
		}
		_consumer.onPointsComplete( this );
		reset();
	}

	public void reset()
	{
		super.reset();

        _lastSegmentValid = false;
        _lastPointX = 0; _lastPointY = 0;
        _lastPointValid = false;
	}

    public void segmentToConsume( ISegmentsProducer producer, float x0, float y0, float x1, float y1, double msVelocity )
	{
        // Midpoint of the new segment, which becomes the end of the curve.
        float  controlX = ( x0 + x1 )/2;
        float  controlY = ( y0 + y1 )/2;
        double velocity = velocityForSegment( x0, y0, x1, y1, msVelocity, _scale );

		if( DEBUG )
			Logger.v( "============= segmentToConsume():  msPixelVelocity =" + msVelocity + " velocity=" + velocity );
        if(!_lastSegmentValid)
        {
            // First segment: straight line from its start to its midpoint.
            generateLineForTwoPoints( x0, y0, controlX, controlY, pointSizeForVelocity( velocity ), penPointStepForVelocity( velocity, pointSizeForVelocity( velocity ) ) );
	        _lastSegmentValid = true;
	    }
		else
		{
			float startX, startY, endX, endY;
			// At the call below, the previous segment's end fills the control slot and the new
			// midpoint fills the end slot.
			startX = ( _lastStartX + _lastEndX )/2;
			startY = ( _lastStartY + _lastEndY )/2;
			endX = _lastEndX; endY = _lastEndY;
            generateCurveFromThreeControlPoints( startX, startY, endX, endY, controlX, controlY, _lastVelocity, velocity );
		}
        _lastStartX = x0; _lastStartY = y0;
        _lastEndX = x1; _lastEndY = y1;
		_lastVelocity = velocity;
		if( _points.size() > 0 )
		{
			// Dots are cleared only when the consumer accepts them; otherwise they accumulate and
			// are offered again after the next segment.
			if( _consumer.onPointsToConsume( this, _points ) )
			{
				_points.clear();
			}
		}
	}

	public void setStrokeSize( int strokeSize )
	{
		_strokeWidth = strokeSize;
	}

};
