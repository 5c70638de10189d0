package com.evernote.ink.rfremote;

/**
 * riteFormPoint is just a data container for riteFormRemote library. The
 * class represents a single ink point as a pair of 16-bit signed x and y
 * coordinates. recognize() accepts coordinates in 0..0x2000 only.
 * A "break", i.e. coming from a pen-up state, is always marked
 * with y == -1.
 */
public class riteFormPoint
{
	/**
	 * Marks a pen-up break.
	 */
	public final static short BREAK = -1;
	//============================================================
	/**
	 * The x,y coordinates.
	 */
	public short x = BREAK, y = BREAK;
}
