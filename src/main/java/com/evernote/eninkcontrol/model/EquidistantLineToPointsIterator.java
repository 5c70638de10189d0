/*
 * Splits a straight line-to segment into evenly spaced sample points, interpolating the width from
 * the start width to the end width. A caller sets the tolerance, calls setCommand for each
 * segment, then pulls points with hasNext and next. The start point itself is never emitted. When
 * an output point is given, each call to next overwrites and returns that same object.
 */
package com.evernote.eninkcontrol.model;

import java.util.Iterator;

public class EquidistantLineToPointsIterator implements Iterator<CommandPoint> {

	public EquidistantLineToPointsIterator( float tol0, CommandPoint outPoint ) {
		_outPoint	= outPoint;
		setTol( tol0 );
	}

	public void setCommand( PUPointF startPoint, VectorInkCommand command, float sw ) {
		if ( !command.isLineTo() ) {
			// A command that is not a line marks the iterator as exhausted, so hasNext stays false
			// until a line is set.
			_nextCut = -1;
			return;
		}
		setCommand( startPoint.x, startPoint.y, command._pt1.x, command._pt1.y, sw, command._width );
	}

	public void setCommand( float x0, float y0, float x1, float y1, float width1, float width2 ) {
		this.x0		= x0;
		this.y0		= y0;
		this.x1		= x1;
		this.y1		= y1;
		this.width1	= width1;
		this.width2	= width2;
		
		dx10		= x1-x0;
		dy10		= y1-y0;
		_nextCut	= 0;
	}
	
	@Override
	public boolean hasNext() {
		return _nextCut >= 0 && _nextCut <= _nCuts;
	}

	@Override
	public CommandPoint next() {
		if ( _nextCut < 0 || _nextCut > _nCuts ) {
			return null;
		}
		
		// On the first call, compute the number of cuts from the line length
		if ( _nextCut == 0 ) {
			Math.hypot( dx10, dy10 );
			// The cut count is the length over the tolerance, rounded. For example, length 10 with
			// tolerance 3 gives (int)(3.33+0.5) = 3, which yields points at t = 1/3, 2/3 and 1. A
			// zero-length line still gets one cut.
			_nCuts = (int) ( Math.hypot( dx10, dy10 )/_tol+0.5 );
			if ( _nCuts == 0 ) {
				_nCuts = 1;
			}
			_nextCut = 1;
		}
		
		CommandPoint point = _outPoint != null ? _outPoint : new CommandPoint();
		// The last cut copies the exact end point and width, so interpolation rounding cannot
		// leave the stroke short of its end.
		if ( _nextCut == _nCuts ) {
			point._x = x1;
			point._y = y1;
			point._width = width2;
			point._t = 1;
		} else {
			// interpolate
			final float t0 = (float) _nextCut/_nCuts;
			point._x = x0+dx10*t0;
			point._y = y0+dy10*t0;
			point._width = (1-t0)*width1+t0*width2;
			point._t = t0;
		}
		++_nextCut;
		return point;
	}

	@Override
	public void remove() {
		throw new RuntimeException("EquidistantBezierPointsIterator: remove() not implemented");
	}

	public void setTol( float tol0 ) {
		_tol	= tol0;
	}
	
	// Output point
	public CommandPoint _outPoint = null;
	
	// Iterator status
	public int			_nextCut		= 0;
	public int			_nCuts			= 0;
	
	// parameters
	public float		_tol = 0;
	public float		_tol2 = 0;
	public float		width1 = 0;
	public float		width2 = 0;
	public float		x0 = 0;
	public float		y0 = 0;
	public float		x1 = 0;
	public float		y1 = 0;
	
	// temporary variables
	public float		dx10 = 0;
	public float		dy10 = 0;
}
