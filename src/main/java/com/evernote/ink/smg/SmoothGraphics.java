/*
 * Draws brush strokes into an ARGB int array, using coordinates with three fractional bits (1/8
 * pixel). A stroke starts with startPolyLine8x and grows with continuePolyLine8x. That call runs
 * Bresenham from the last point and stamps a clipped, alpha-blended brush pattern chosen by the
 * sub-pixel phase. Each drawing call reports its dirty rectangle through putPixels, which either
 * notifies the listener at once or merges rectangles into updateRect until
 * setUpdateConsumers(true) flushes them. Translation and the brush centre are folded into
 * coordShiftX/Y.
 */
package com.evernote.ink.smg;

import android.graphics.Point;

public class SmoothGraphics {
	public static final int OPAQUE_MASK = 0xFF000000;
	public static final int RED_MASK = 0x00FF0000;
	public static final int GREEN_MASK = 0x0000FF00;
	public static final int BLUE_MASK = 0x000000FF;

	public static final int DEFAULT_COLOR = 0xFF00FFFF;

	/**
	 * Row-major: pixel (x, y) is at index y * width + x.
	 */
	public int[] pixels; // ARGB
	public int width;
	public int height;
	public Rectangle clipRect;
	public Rectangle bounds;
	public int clipTop, clipRight, clipBottom, clipLeft;
	/**
	 * Last stamped brush position in 1/8-pixel units, already including coordShiftX/Y;
	 * continuePolyLine8x draws from here.
	 */
	public int lastX8x, lastY8x;
	public int backgroundColor;
	public int brushColor;
	/**
	 * Indexed [x & 7][y & 7] by the sub-pixel phase; each entry is read row by row with
	 * patternWidth values per row, where 0 skips and 255 or more is opaque.
	 */
	public int[][][] brushPatterns;
	public int brushSmooth;
	public int brushSmoothMask;
	public int brushSmoothPower;
	public int brushStep;
	public int patternWidth, patternHeight;
	/**
	 * Added to caller coordinates so the brush centre, not its top-left corner, lands on the
	 * point, and so the translate offset applies.
	 */
	public int coordShiftX, coordShiftY;
	public int patternCenterX, patternCenterY;
	public boolean updateConsumers = true;
	/**
	 * Merged dirty rectangles collected while updateConsumers is false; null when nothing is
	 * pending.
	 */
	public Rectangle updateRect = null;
	public SmoothGraphicsChangesListener changesListener;

	public Rectangle patternRect;
	public int brushRed, brushGreen, brushBlue;

	public Brush currentBrush;

	public SmoothGraphics(int width, int height) {
		this(new int[width * height], width, height);
		clear();
	}

	public SmoothGraphics(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;

		// bounds must exist before setBrush, which reads bounds.x/y to compute coordShiftX/Y.
		setClip(bounds = new Rectangle(0, 0, width, height));
		setBackgroundColor(SmoothGraphics.DEFAULT_COLOR);
		setBrushColor(0xFF888888);
		setBrush(LinearBrush.getBrush(3));
	}

	public void addChangesListener(SmoothGraphicsChangesListener newCL) {
		changesListener = newCL;
	}

	public void clear() {
		// fillRect adds bounds.x/y back, so passing the negated origin fills from canvas pixel (0,
		// 0), limited by the clip.
		fillRect(-bounds.x, -bounds.y, width, height);
	}

	/**
	 * Returns true when the line's bounding box, widened by the pattern size on every side, lies
	 * wholly outside the canvas (not the clip), meaning no stamp along it can touch the canvas.
	 */
	public final boolean clipLine8x(int x0, int y0, int x1, int y1) {
		int xLeft, xRight, yTop, yBottom;
		x0 >>= brushSmoothPower;
		x1 >>= brushSmoothPower;
		y0 >>= brushSmoothPower;
		y1 >>= brushSmoothPower;
		if (x0 < x1) {
			xLeft = x0 - patternWidth;
			xRight = x1 + patternWidth;
		} else {
			xLeft = x1 - patternWidth;
			xRight = x0 + patternWidth;
		}
		if (y0 < y1) {
			yTop = y0 - patternHeight;
			yBottom = y1 + patternHeight;
		} else {
			yTop = y1 - patternHeight;
			yBottom = y0 + patternHeight;
		}
		return (yBottom < 0) || (yTop >= height) || (xRight < 0)
				|| (xLeft >= width);
	}

	public void continuePolyLine8x(int x, int y) {
		x += coordShiftX;
		y += coordShiftY;
		drawLineInternal8x(lastX8x, lastY8x, x, y, false);
	}

	/**
	 * Bresenham over 1/8-pixel coordinates: the major axis advances one sub-pixel per iteration,
	 * and a brush is stamped after every brushStep sub-pixel steps. With brushStep 8 and dx 24,
	 * stamps fall at start + 8, + 16 and + 24.
	 */
	public final void drawLineInternal8x(int x0, int y0, int x1, int y1, boolean firstPoint) {
		int dx = x1 - x0;
		int xLeft, yTop, incx, incy, dx2, dy2, err, kStep, stepCount;
		if (dx < 0) {
			dx = -dx;
			xLeft = x1 >> brushSmoothPower;
			incx = -1;
		} else {
			xLeft = x0 >> brushSmoothPower;
			incx = 1;
		}
		int dy = y1 - y0;
		if (dy < 0) {
			dy = -dy;
			yTop = y1 >> brushSmoothPower;
			incy = -1;
		} else {
			yTop = y0 >> brushSmoothPower;
			incy = 1;
		}

		// x is the major axis when |dy| <= |dx|; err decides when the minor axis steps.
		if (dy <= dx) {
			dy2 = dy << 1;
			err = dy2 - dx;
			kStep = dy2 - (dx << 1);
			if (firstPoint)
				putClippedBrush(x0, y0);
			x0 += incx;
			// the brush is stamped once every brushStep pixels
			stepCount = brushStep - 1;
			for (int k = 0; k < dx; ++k) {
				if (err <= 0) {
					err += dy2;
				} else {
					err += kStep;
					y0 += incy;
				}
				if (stepCount <= 0) {
					stepCount = brushStep;
					putClippedBrush(x0, y0);
				}
				x0 += incx;
				stepCount--;
			}
		} else {
			dx2 = dx << 1;
			err = dx2 - dy;
			kStep = dx2 - (dy << 1);
			if (firstPoint)
				putClippedBrush(x0, y0);
			y0 += incy;
			stepCount = brushStep - 1;
			for (int k = 0; k < dy; ++k) {
				if (err <= 0)
					err += dx2;
				else {
					err += kStep;
					x0 += incx;
				}
				if (stepCount <= 0) {
					stepCount = brushStep;
					putClippedBrush(x0, y0);
				}
				y0 += incy;
				stepCount--;
			}
		}
		// The dirty rectangle spans the endpoints in whole pixels plus the pattern size, since
		// each stamp extends right and down from its top-left.
		dx >>= brushSmoothPower;
		dy >>= brushSmoothPower;
		putPixels(xLeft, yTop, dx + patternWidth, dy + patternHeight);
	}

	public void fillRect(int x, int y, int width, int height) {
		x += bounds.x;
		y += bounds.y;
		// Caller coordinates are relative to the translated origin; the rectangle is clipped
		// before any write.
		Rectangle r = clipRect.intersection(new Rectangle(x, y, width, height));
		if (r == null)
			return;
		x = r.x;
		y = r.y;
		int pos = y * this.width + x;
		int end = y * this.width + x + r.height * this.width;
		while (pos < end) {
			int te = pos + r.width;
			int tp = pos;
			while (tp < te) {
				pixels[tp] = backgroundColor;
				tp += 1;
			}
			pos += this.width;
		}
		putPixels(r.x, r.y, r.width, r.height);
	}

	public final void flushPixels(int x, int y, int width, int height) {
		if (changesListener != null)
			changesListener.newPixels(x, y, width, height);
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public final int getBrushColor() {
		return brushColor;
	}

	public Rectangle getClip() {
		return new Rectangle(clipRect);
	}

	public final int getHeight() {
		return height;
	}

	public Point getLastPoint8x() {
		return new Point(lastX8x - coordShiftX, lastY8x - coordShiftY);
	}

	public final int getWidth() {
		return width;
	}

	public final boolean isUpdateConsumers() {
		return updateConsumers;
	}

	/**
	 * Outcode against the inclusive clip edges: 1 above, 2 below, 4 right, 8 left; 0 means inside.
	 */
	public final int pointRegion(Point p) {
		int result = 0;
		if (p.y < clipTop)
			result |= 1;
		if (p.y > clipBottom)
			result |= 2;
		if (p.x > clipRight)
			result |= 4;
		if (p.x < clipLeft)
			result |= 8;
		return result;
	}

	public void printTimers() {
	}

	public final void putClippedBrush(int x8x0, int y8x0) {
		int lastCX;
		int x = x8x0 >> brushSmoothPower;
		int y = y8x0 >> brushSmoothPower;
		// Recorded before clipping, so a fully clipped stamp still moves the polyline's current
		// point.
		lastX8x = x8x0;
		lastY8x = y8x0;
		int[] pattern = brushPatterns[x8x0 & brushSmoothMask][y8x0
				& brushSmoothMask];
		// Now start clipping the brush with the clip rectangle
		patternRect.x = x;
		patternRect.y = y;
		Rectangle r = clipRect.intersection(patternRect);
		if (r == null)
			return;
		// lastCX counts pattern columns clipped on both sides; adding it after each row moves pp
		// from past the last drawn column to the first drawn column of the next row.
		lastCX = 0;

		if (clipRight < x + patternWidth - 1)
			lastCX += x + patternWidth - 1 - clipRight;
		if (x < clipLeft) {
			lastCX += clipLeft - x;
		}

		// start offset in the pattern skips only the clipped rows and left columns
		int pp = 0;
		if (y < clipTop)
			pp += clipTop - y;
		// Example: patternWidth 5, two rows above clipTop and one column left of clipLeft gives pp
		// = 2*5 + 1 = 11.
		pp = pp * patternWidth + (x < clipLeft ? clipLeft - x : 0);

		int scrpos = r.y * width + r.x;
		int scrend = r.y * width + r.x + r.height * width;

		while (scrpos < scrend) {
			int te = scrpos + r.width;
			int tp = scrpos;
			while (tp < te) {
				int bp = pattern[pp];
				if (bp != 0) {
					// Full coverage overwrites; pixels already equal to brushColor are not blended
					// again by overlapping stamps.
					if (bp >= 255)
						pixels[tp] = brushColor;
					else if (pixels[tp] != brushColor) {
						int p = pixels[tp];
						int r2 = p & RED_MASK;
						int g2 = p & GREEN_MASK;
						int b2 = p & BLUE_MASK;

						// Each channel moves toward the brush by bp/256 while staying inside its
						// mask. Example: red 0, brushRed 0x880000, bp 128 gives 0x440000.
						r2 = (r2 + ((brushRed - r2) * bp >> 8)) & RED_MASK;
						g2 = (g2 + ((brushGreen - g2) * bp >> 8)) & GREEN_MASK;
						b2 = (b2 + ((brushBlue - b2) * bp >> 8)) & BLUE_MASK;

						// Blended pixels are always written fully opaque, whatever the destination
						// alpha.
						pixels[tp] = OPAQUE_MASK | r2 | g2 | b2;
					}
				}
				pp += 1;
				tp += 1;
			}
			scrpos += width;
			pp += lastCX;
		}
	}

	public final void putPixels(int x, int y, int width, int height) {
		// While batching, rectangles are merged into updateRect instead of being reported.
		if (!updateConsumers) {
			Rectangle r = new Rectangle(x, y, width, height);
			if (updateRect == null) {
				updateRect = r;
			} else
				updateRect.add(r);
		} else
			flushPixels(x, y, width, height);
	}

	public void removeChangesListeners() {
		changesListener = null;
	}

	public final void setBackgroundColor(int bgColor) {
		backgroundColor = bgColor;
	}

	public final void setBrush(Brush brush) {
		// Passing the brush object already in use does nothing.
		if (brush != currentBrush) {
			currentBrush = brush;
			brushPatterns = brush.getPatterns();
			// Coordinates always carry three fractional bits, so patterns are chosen by a phase of
			// 0 to 7 per axis.
			brushSmoothPower = 3;
			brushSmooth = 1 << brushSmoothPower;
			brushSmoothMask = brushSmooth - 1;
			brushStep = brush.getStep();
			patternWidth = brush.getWidth();
			patternHeight = brush.getHeight();
			patternRect = new Rectangle(0, 0, patternWidth, patternHeight);
			patternCenterX = brush.getCenterX();
			patternCenterY = brush.getCenterY();
			coordShiftX = (bounds.x - patternCenterX) << brushSmoothPower;
			coordShiftY = (bounds.y - patternCenterY) << brushSmoothPower;
		}
	}

	public final void setBrushColor(int color) {
		brushColor = color;
		brushRed = color & RED_MASK;
		brushGreen = color & GREEN_MASK;
		brushBlue = color & BLUE_MASK;
	}

	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	public void setClip(Rectangle newClip) {
		// Shifts the passed rectangle itself into canvas coordinates, so the caller's object
		// changes; the clip is then limited to the canvas.
		newClip.x += bounds.x;
		newClip.y += bounds.y;
		clipRect = newClip.intersection(bounds);

		clipLeft = clipRect.x;
		clipTop = clipRect.y;
		// clipRight and clipBottom are inclusive last-pixel coordinates.
		clipRight = clipLeft + clipRect.width - 1;
		clipBottom = clipTop + clipRect.height - 1;
	}

	public void setLastPoint8x(Point p) {
		lastX8x = p.x + coordShiftX;
		lastY8x = p.y + coordShiftY;
	}

	public final void setUpdateConsumers(boolean val) {
		updateConsumers = val;
		// Turning immediate updates back on reports the rectangle merged in the meantime.
		if (val)
			updateConsumers();
	}

	public void startPolyLine8x(int x, int y) {

		x += coordShiftX;
		y += coordShiftY;
		putClippedBrush(x, y);
		// The dirty rectangle is the stamp's top-left in pixels plus the pattern size.
		x >>= brushSmoothPower;
		y >>= brushSmoothPower;
		putPixels(x, y, patternWidth, patternHeight);
	}

	public final void translate(int x, int y) {
		bounds.x = x;
		bounds.y = y;
		// The origin is set, not added to; the shifts are recomputed so later points include the
		// new offset.
		coordShiftX = (x - patternCenterX) << brushSmoothPower;
		coordShiftY = (y - patternCenterY) << brushSmoothPower;
	}

	public final void updateConsumers() {
		if (updateRect != null) {
			flushPixels(updateRect.x, updateRect.y, updateRect.width,
					updateRect.height);
			updateRect = null;
		}
	}

	public void zerroTimers() {
	}
}
