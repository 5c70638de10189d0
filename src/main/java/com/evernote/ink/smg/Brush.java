/*
 * Declares what a renderer reads from a brush: mask width, height and center, an intensity pattern
 * per pair of sub-pixel step indices, size and step, plus shared constants.
 */
package com.evernote.ink.smg;

public interface Brush {
public abstract int getCenterX();
	
	public abstract int getCenterY();
		
	public abstract int getHeight();
	
	public abstract int[] getPattern(int i, int j);

	public abstract int[][][] getPatterns();
	
	public abstract int getSize();
	
	public abstract int getStep();
	
	public abstract int getWidth();	
	
	public static final int ROUND_BRUSH = 1;
	
	public static final int PEN_BRUSH = 2;
	
	public static final int MAX_DIAMETER = 40;
	
	public static final int MAX_RADIUS = 20;
	
	public static final int DEFAULT_SMOOTH_POWER = 3;
}
