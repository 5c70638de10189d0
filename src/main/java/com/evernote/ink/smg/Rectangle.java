/*
 * Mutable integer rectangle with union, symmetric growth and intersection tests that treat the
 * right and bottom edges as exclusive.
 */
package com.evernote.ink.smg;

public class Rectangle {
	
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	public Rectangle(Rectangle rectangle) {
		this.x = rectangle.x;
		this.y = rectangle.y;
		this.width = rectangle.width;
		this.height = rectangle.height;
	}

	public void add(Rectangle rectangle) {
		int i = Math.min(this.x, rectangle.x);
		int j = Math.min(this.y, rectangle.y);
		// Width and height are computed from the old x and y, so x and y are overwritten only
		// afterwards; the result is the bounding box of both rectangles, even when they are
		// disjoint.
		this.width = (Math.max(this.x + this.width, rectangle.x + rectangle.width) - i);
		this.height = (Math
				.max(this.y + this.height, rectangle.y + rectangle.height) - j);
		this.x = i;
		this.y = j;
	}
	
	/**
	 * Moves each edge outward by dx or dy, so width grows by 2*dx; negative values shrink the
	 * rectangle.
	 */
	public void grow(int dx, int dy) {
		this.x -= dx;
		this.y -= dy;
		this.width += 2 * dx;
		this.height += 2 * dy;
	}

	public Rectangle intersection(Rectangle rectangle) {
		int i = Math.max(this.x, rectangle.x);
		int j = Math.min(this.x + this.width, rectangle.x
				+ rectangle.width);
		// Edges are exclusive: (0,0,10,10) and (10,0,5,5) touch but give null.
		if (i >= j)
			return null;
		int k = Math.max(this.y, rectangle.y);
		int l = Math.min(this.y + this.height, rectangle.y
				+ rectangle.height);
		if (k >= l)
			return null;
		return new Rectangle(i, k, j - i, l - k);
	}

	public boolean intersects(Rectangle rectangle) {
		int i = Math.max(this.x, rectangle.x);
		int j = Math.min(this.x + this.width, rectangle.x
				+ rectangle.width);
		if (i >= j)
			return false;
		int k = Math.max(this.y, rectangle.y);
		int l = Math.min(this.y + this.height, rectangle.y
				+ rectangle.height);
		if (k >= l)
			return false;
		return true;
	}
}
