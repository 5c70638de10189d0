/*
 * Emits raw geometry instead of sampled dots: each curve yields its start, control and end points,
 * and each line yields its two ends and midpoint, with sizes taken from velocity.
 */
package com.evernote.eninkcontrol.touch;

public class ControlPointsPointelizer extends BezierPointillizer
{
	public ControlPointsPointelizer( IPointsConsumer consumer, float strokeWidth )
	{
		super( consumer, strokeWidth );
	}

	public void generateCurveFromThreeControlPoints( float startX, float startY, float controlX, float controlY, float endX, float endY, double velocity0, double velocity1 )
	{
		float ptSize0 = (float)pointSizeForVelocity( velocity0 );
		float ptSize1 = (float)pointSizeForVelocity( velocity1 );
		_points.put( startX, startY, ptSize0 );
		// The control point's size is the mean of the two end sizes; only the curve method updates
		// _lastPoint*.
		_points.put( controlX, controlY, ( ptSize0 + ptSize1 )/2 );
		_points.put( endX, endY, ptSize1 );

		_lastPointX = endX; _lastPointY = endY;
		_lastPointValid = true;
	}

	public void generateLineForTwoPoints( float x0, float y0, float x1, float y1, double ptSize, double dmptSize )
	{
		_points.put( x0, y0, (float)ptSize );
		_points.put( ( x1 + x0 )/2, ( y1 + y0 )/2, (float)ptSize );
		_points.put( x1, y1, (float)ptSize );
	}
}
