/*
 * Pairs a SmoothGraphics pixel surface of width by height with the buffer's position, and exports
 * that surface as an Android bitmap. Placement goes through setLeftTop, which stores the origin
 * and passes its negation to translate.
 */
package com.evernote.ink.smg;

import android.graphics.Bitmap;
import android.graphics.Point;

public final class RenderingBuffer {
	public int x;
	public int y;
	public int width;
	public int height;
	public int curseCounter = 0;
	
	public RenderingBuffer(int x, int y, int width, int height) {
		this.width  = width;
		this.height = height;
		
		this.smoothGraphics = new SmoothGraphics(width, height);
		this.setLeftTop(x, y);
	}

	public RenderingBuffer(final RenderingBuffer rb) {
		this.width  = rb.width;
		this.height = rb.height;
		
		// The pixel array is cloned so the copy and the source draw into separate arrays.
		int[] renderingPixels = rb.getSmoothGraphics().pixels.clone();
		this.smoothGraphics   = new SmoothGraphics(renderingPixels, this.width, this.height);
		this.setLeftTop(rb.x, rb.y);
	}
	
	@Override
	public void finalize() throws Throwable {
		this.smoothGraphics = null;
	}
	
	public Bitmap getBitmap() {
		// Pixels are read row by row with a stride of width and interpreted as ARGB_8888 colors.
		return Bitmap.createBitmap(this.smoothGraphics.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public Point getLocation() {
		return new Point(this.x, this.y);
	}
	
	public SmoothGraphics getSmoothGraphics() {
		return this.smoothGraphics;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
		
	public void setLeftTop(int x, int y) {
		this.x = x;
		this.y = y;
		
		this.smoothGraphics.translate(-this.x, -this.y);
	}
	
	public SmoothGraphics smoothGraphics;
}
