/*
 * Builds a pen brush whose mask is a capsule: a thick segment at 45 degrees with rounded ends and
 * an antialiased edge. The constructor sizes the mask from the diameter and fills a
 * smoothSteps-by-smoothSteps table of masks, each shifted by a sub-pixel offset. getBrush caches
 * one instance per diameter in a static array.
 */
package com.evernote.ink.smg;

public class PenBrush implements Brush {
	
	public PenBrush(final int diameter) {
		this(diameter, Brush.DEFAULT_SMOOTH_POWER);
	}
	
	public PenBrush(final int diameter, final int smoothPower) {
		this.size         = diameter;

		// Example with diameter 10: d is 15, maskWidth 16, center 7, and 16/4.3 - 4.0 is about
		// -0.28, which truncates to 0, so step falls back to 1<<3 = 8.
		final int d = diameter + 5;
		this.maskWidth    = d + 1;
		this.center       = d >> 1;
		this.smoothSteps  = 1 << smoothPower;
		
		this.step         = Math.max((int) (this.maskWidth / WIDTH_DIVISOR - 4.0) >> 3, 1) << smoothPower;
		this.makeSmoothPatterns(d);
	}
	
	public static PenBrush getBrush(final int diameter) {
		PenBrush brush = null;
		// Diameters of 300 or more return null instead of a brush.
		if (diameter < PenBrush.brushes.length) {
			brush = PenBrush.brushes[diameter];
			if (brush == null) {
				brush = new PenBrush(diameter);
				PenBrush.brushes[diameter] = brush;
			}
		}
		return brush;
	}

	public int getCenterX() {
		return this.center;
	}

	public int getCenterY() {
		return this.center;
	}

	public int getHeight() {
		return this.maskWidth;
	}

	public int[] getPattern(final int step_x, final int step_y) {
		return this.patterns[step_x][step_y];
	}

	public int[][][] getPatterns() {
		return this.patterns;
	}

	public int getSize() {
		return this.size;
	}

	public int getStep() {
		return this.step;
	}
	
	public final int getWidth() {
		return this.maskWidth;
	}
	
	public final int[] makeLinearSmoothPattern(int diameter, int steps_x, int steps_y) {
		
		int pattern[]    = new int[maskWidth * maskWidth];
		
		// the tip radius depends on the mask width only
		double radius    = Math.max(this.maskWidth / WIDTH_DIVISOR, 1.0D);
		
		// end points of the slanted stroke, shifted by the sub-pixel offset
		double ax = (double)steps_x/(double)this.smoothSteps + this.maskWidth / WIDTH_DIVISOR + 1.7;
		double ay = (double)steps_y/(double)this.smoothSteps + this.maskWidth * 3.3 / WIDTH_DIVISOR - 1.7;
		double bx = (double)steps_x/(double)this.smoothSteps + this.maskWidth * 3.3 / WIDTH_DIVISOR - 1.7;
		double by = (double)steps_y/(double)this.smoothSteps + this.maskWidth / WIDTH_DIVISOR + 1.7;
		
		// line through both end points: y = slope * x + intercept
		double slope  = (by - ay)/(bx - ax);
		// B mirrors A across the diagonal, so by-ay equals -(bx-ax), giving a slope of -1 and a
		// normal slope of +1; with maskWidth 16 and no shift the ends are about (5.42, 10.58) and
		// (10.58, 5.42).
		double intercept  = (ay * bx - by * ax)/(bx - ax);
		
		// perpendicular lines through each end point
		double normalSlope  = -1.0D/slope;
		
		// With normal slope 1 these are y = x + (ay - ax) and y = x + (by - bx); for width 16 with
		// no shift they are about y = x + 5.16 and y = x - 5.16, bounding the straight part of the
		// stroke.
		double topIntercept  = ay - normalSlope * ax;
		double bottomIntercept  = by - normalSlope * bx;
		
		int k            = 0;
		int delta        = 2;
		
		for(int j = 0; j < this.maskWidth; j++) {
			for(int i = 0; i < this.maskWidth; i++) {
				double value = 0.0D;
				// beyond the first end point
				if(j > normalSlope * i + topIntercept) {
					double y = ay - (double)j;
					double x = ax - (double)i;
					// Past an end point the value depends on the distance to that end point, which
					// rounds the stroke tip with the same falloff as the body.
					double distance = Math.sqrt(y * y + x * x) - radius + (double)delta;
					if(distance <= 0.0D) {
						value = 1.0D;
					} else if(distance < (double)delta) { 
						value = Math.exp(-1 * distance * distance);
					}
				}
				// beyond the second end point
				else if(j < normalSlope * i + bottomIntercept) {
					double y = by - (double)j;
					double x = bx - (double)i;
					double distance = Math.sqrt(y * y + x * x) - radius + (double)delta;
					if(distance <= 0.0D) {
						value = 1.0D;
					} else if(distance < (double)delta) { 
						value = Math.exp(-1 * distance * distance);
					}					
				}
				// between the end points: distance to the segment
				else {
					// Projects the pixel onto the stroke line: perpIntercept defines the normal
					// line through the pixel, footX is where that line meets the stroke, and dx,
					// dy give the perpendicular offset.
					double perpIntercept = (j - normalSlope * i);
					double footX = (perpIntercept - intercept) / (slope - normalSlope);
					double dy = j - (footX * normalSlope + perpIntercept);
					double dx = i - footX;
					// The body is fully opaque within radius-2 of the line and fades as
					// exp(-distance²) over the next 2 pixels; with width 16 the radius is about
					// 3.72, so full coverage reaches about 1.72 pixels from the center line.
					double distance = Math.sqrt(dy * dy + dx * dx) - radius + (double)delta;
					if(distance <= 0.0D) {
						value = 1.0D;
					} else if(distance < (double)delta) { 
						value = Math.exp(-1 * distance * distance);
					}					
				}
				// Coverage in 0..1 is scaled to 0..255 and truncated, then stored row by row at
				// index j*maskWidth + i.
				pattern[k++] = (int)(255D * value);
			}
		}
		
		return pattern;
	}
	
	public final void makeSmoothPatterns(final int diameter) {
		this.patterns = new int[this.smoothSteps][this.smoothSteps][];
		for(int i = 0; i < this.smoothSteps; i++) {
			for(int j = 0; j < this.smoothSteps; j++) {
				this.patterns[i][j] = this.makeLinearSmoothPattern(diameter, i, j);
			}
		}
	}

	/**
	 * Divides the mask width to give the tip radius and the end point positions.
	 */
	public static final double WIDTH_DIVISOR = 4.3;
	
	public static int MAX_DIAMETER = 300; 
	
	public static PenBrush[] brushes = new PenBrush[PenBrush.MAX_DIAMETER];
	
	public int size;
	public int maskWidth;
	public int center;
	public int step;
	public int smoothSteps;
	
	public int patterns[][][];
}
