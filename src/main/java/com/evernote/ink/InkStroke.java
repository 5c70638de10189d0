/*
 * Holds one stroke's attributes, its half-open range in the shared point array, its bounding box
 * and an erased flag.
 */
package com.evernote.ink;

public final class InkStroke {
	
	// Stroke types
	public static final int TSHAPE = 1;
	public static final int TCOMMON = 2;

	public int Tool;
	public int Width;
	public int Color;
	public int Trnsp;
	public int BegPoint;
	public int EndPoint;

	public short BoxLeft;
	public short BoxUp;
	public short BoxDown;
	public short BoxRight;
	public int[] Aliases;
    public int Type = TCOMMON;
	
	public boolean Erased;
	
}
