/*
 * Callback receiving the canvas rectangle whose pixels just changed.
 */
package com.evernote.ink.smg;

public interface SmoothGraphicsChangesListener {
	public void newPixels(int x, int y, int width, int height);
}
