package com.evernote.eninkcontrol.model;

import java.util.Iterator;

/**
 * Samples a quadratic Bezier so that consecutive points lie at most tol apart, splitting by
 * halving t.
 */
public class EquidistantBezierPointsIterator implements Iterator<CommandPoint> {

	/**
	 * ar is the split stack of x, y, t triples; without one, room for 64 entries is allocated.
	 */
	public EquidistantBezierPointsIterator( float tol0, float[] ar, CommandPoint outPoint ) {
		if ( ar != null ) {
			_dih	= ar;
		} else {
			_dih	= new float[64*3];
		}
		_outPoint	= outPoint;
		setTol( tol0 );
	}

	/**
	 * Control point is _pt2 and end point is _pt1; anything but a curve gives an empty iteration.
	 */
	public void setCommand( PUPointF startPoint, VectorInkCommand command, float sw ) {
		if ( !command.isCurveTo() ) {
			cur = -1;
			return;
		}
		setCommand( startPoint.x, startPoint.y, command._pt2.x, command._pt2.y, command._pt1.x,
				command._pt1.y, sw, command._width );
	}

	public void setCommand( float x0, float y0, float x1, float y1, float x2, float y2, float width1, float width2 ) {
		if ( _dih == null ) {
			cur = -1;
			return;
		}
		
		this.x0		= x0;
		this.y0		= y0;
		this.x1		= x1;
		this.y1		= y1;
		this.x2		= x2;
		this.y2		= y2;
		this.width1	= width1;
		this.width2	= width2;
		
		// Create the DIH of the Bezier curve
		dx10		= x1-x0;
		dy10		= y1-y0;
		dx21		= x2-x1;
		dy21		= y2-y1;
		_dih[0]		= x2; // x
		_dih[1]		= y2; // y
		_dih[2]		= 1; // t
		
		// Initialize
		tol			= tol0;
		tol2		= tol0*tol0;
		cur			= 0;
		x00			= x0;
		y00			= y0;
		t00			= 0;
	}
	
	@Override
	public boolean hasNext() {
		return cur >= 0;
	}

	@Override
	public CommandPoint next() {
		// Top of stack is the nearest unemitted point; if too far from the last emitted one, push
		// the point at the mid t and retry.
		while ( cur >= 0 ) {
			// Current point is curX,curY
			curX 		= _dih[cur+0];
			curY 		= _dih[cur+1];
			curT 		= _dih[cur+2];
			
			// If the current point (curX,curY) is far from the last cut point, split
			ddx			= curX-x00;
			ddy			= curY-y00;
			if ( ddx*ddx+ddy*ddy > tol2 ) {
				// Split the current bezier curve in two:
				t 			= (curT+t00)/2;
				// De Casteljau at t: q0 on P0-P1, q1 on P1-P2, point on q0-q1; at t=0.5 with
				// P0=(0,0), P1=(2,2), P2=(4,0) this gives (2,1).
				q0x			= x0+dx10*t;
				q1			= x1+dx21*t;
				_dih[cur+3] = q0x+t*(q1-q0x); // x
				q0y			= y0+dy10*t;
				q1			= y1+dy21*t;
				_dih[cur+4] = q0y+t*(q1-q0y); // y
				_dih[cur+5]	= t; // t
				cur += 3;
			} else {
				// no split
				// compute the normal at curX,curY
				nx			= -(curY-y00);
				ny			= -(curX-x00);
				factor		= ((1-curT)*width1+curT*width2)/(float) Math.hypot( nx, ny );
				nx			= curX+nx*factor;
				ny			= curY+ny*factor;
				
				// output point and update
				x00 	= curX;
				y00 	= curY;
				t00 	= curT;
				// With a shared _outPoint every call overwrites the same object, so copy it before
				// calling next() again.
				CommandPoint point = _outPoint != null ? _outPoint : new CommandPoint();
				point._x = x00;
				point._y = y00;
				point._width = (1-t00)*width1+t00*width2;
				point._t = t00;
				// Popping the t=1 entry leaves cur at -3, which ends the iteration; the t=0 start
				// point is never emitted.
				cur -=3;
				return point;
			}
		}
		return null;
	}

	@Override
	public void remove() {
		throw new RuntimeException("EquidistantBezierPointsIterator: remove() not implemented");
	}

	public void setTol( float tol0 ) {
		this.tol0 = tol0;
	}
	
	// Output point
	public CommandPoint _outPoint = null;
	
	// Iterator status, the idea is to create an array
	// of x, y, t for all the cuts (i.e. to create a DIH)
	public int			cur 		= -1;
	public float 		curX, curY;
	public float 		curT;
	
	// parameters
	public float		tol0, tol, tol2;
	public float		width1, width2;
	public float		x0,y0,x1,y1,x2,y2;
	
	// temporary variables
	public float		dx21, dy21, dx10, dy10, ddx, ddy;
	public float		x00, y00, t00;
	public float		q0x, q0y, q1;
	public float		ptX, ptY;
	public float		factor, nx, ny, nh;
	
	// Points to create the DIH and parameter t
	public float[] 	_dih = null;
	public float		t;
	
}
