/*
 * Builds a round antialiased brush. The constructor derives mask width, center, sub-pixel
 * resolution and step from the diameter, then fills a table of masks that are the same disc
 * shifted by fractions of a pixel. getBrush keeps one instance per diameter in a static array, so
 * callers share one pattern table.
 */
package com.evernote.ink.smg;

public class LinearBrush implements Brush {
	
	public LinearBrush(final int diameter) {
		this(diameter, Brush.DEFAULT_SMOOTH_POWER);
	}
	
	public LinearBrush(final int diameter, final int smoothPower) {
		this.size         = diameter;

		// Example with diameter 10 and smoothPower 3: d is 12.4, maskWidth 14, center 6,
		// smoothSteps 8, and step is max((14-4)>>3, 1)<<3 = 8.
		final double d    = diameter + MIN_DIAMETER_DELTA;
		this.maskWidth    = (int) d + MASK_DELTA;
		this.center       = (int) (d / 2.);
		this.smoothSteps  = 1 << smoothPower;
		this.step         = Math.max((this.maskWidth - 4) >> Brush.DEFAULT_SMOOTH_POWER, 1) << smoothPower;
		this.makeSmoothPatterns(d);
	}
	
	public static LinearBrush getBrush(final int diameter) {
		LinearBrush brush = null;
		// Diameters of 300 or more return null, and a negative diameter throws from the array
		// access.
		if (diameter < LinearBrush.brushes.length) {
			brush = LinearBrush.brushes[diameter];
			if (brush == null) {
				brush = new LinearBrush(diameter);
				LinearBrush.brushes[diameter] = brush;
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
	
	public final int[] makeLinearSmoothPattern(final double d, final int steps_x, final int steps_y) {
		int delta     = 2;
		int width     = this.maskWidth;
		int[] pattern = new int[width*width];
		double radius = (d/2.0) + 0;
		// The disc center sits at radius - 0.5 plus steps/smoothSteps, so with 8 steps each index
		// moves it by 1/8 pixel.
		double offsetX = (double)steps_x/(double)this.smoothSteps + radius - 0.5;
		double offsetY = (double)steps_y/(double)this.smoothSteps + radius - 0.5;
		int k    = 0;
		for(int j = 0; j < this.maskWidth; j++) {
			double y = offsetY - (double)j;
			for(int i = 0; i < this.maskWidth; i++) {
				double x = offsetX - (double)i;
				// Pixels more than 2 inside the radius get 255, the 2-pixel ring up to the radius
				// fades as 255*exp(-distance²), about 93 at distance 1, and anything beyond gets
				// 0; values are stored row by row.
				double distance = Math.sqrt(y * y + x * x) - radius + (double)delta;
				int value = 0;
				if(!(distance <= 0.0D)) {
					if(distance < (double)delta) 
						value = (int)(255D * Math.exp(-1 * distance * distance));
				} else {
					value = 0xff;
				} 
				pattern[k++] = value;
			}
			
		}
		return pattern;
	}
	
	public final void makeSmoothPatterns(final double d) {
		this.patterns = new int[this.smoothSteps][this.smoothSteps][];
		for(int i = 0; i < this.smoothSteps; i++) {
			for(int j = 0; j < this.smoothSteps; j++) {
				this.patterns[i][j] = this.makeLinearSmoothPattern(d, i, j);
			}
		}
	}

	public static int MAX_DIAMETER = 300; 
	
	public static LinearBrush[] brushes = new LinearBrush[LinearBrush.MAX_DIAMETER];
	
	public int size;
	public int maskWidth;
	public int center;
	public int step;
	public int smoothSteps;
	
	public int patterns[][][];
	
	private static final double MIN_DIAMETER_DELTA = 2.4;
	private static final int MASK_DELTA           = 2;
}
