/*
 * Stores ink as a list of strokes, each a growable list of points. AddStroke appends one stroke
 * built from a point array, and riteForm.recognizeEx sends the strokes in this order, labeled by
 * their index. Point and Stroke are inner classes, so they are created through a riteFormInk
 * instance.
 */
package com.evernote.ink.rfremote;

import java.util.Vector;

/**
 * riteFormInk stores the entire ink information. Data is presented
 * as a sequence of "strokes", i.e. series of points starting with pen-down
 * and ending with pen-up. Each stroke is a number of riteFormInk.Point
 * instances.
 */

public final class riteFormInk
{
	//============================================================
	
	public final class Point
	{
		public short x;
		public short y;
		
		public Point()  { x = 0; y = 0; }
		public Point( short x, short y ) { this.x = x; this.y = y; }
	}
	
	public final class Stroke
	{
		public Vector<Point> Points;

		public Stroke()
		{
			Points = new Vector<Point>( 1024, 1024 );
		}
	}

	public Vector<Stroke> Strokes;
	//============================================================

	public riteFormInk()
	{
		this.Strokes = new Vector<Stroke>( 8, 8 );
	}

	/**
	 * Add all the points passed to *this riteFormInk, explicitly creates a new stroke.
	 */
	public int AddStroke( Point[] points )
	{
		Stroke newStroke;
		int i, sz;
		
		newStroke = new Stroke();
		sz = points.length;
		for( i=0; i < sz; i++ )
		{
			newStroke.Points.addElement( points[i] );
		}
		this.Strokes.addElement( newStroke );
		// Returns the new stroke's index, 0 after the first call. The Point objects are stored by
		// reference, not copied, and an empty array adds an empty stroke.
		return this.Strokes.size()-1;
	}
}
