/*
 * Callback interface for move, completion, cancel and click events from gesture handling.
 */
package com.evernote.ui.gestureframework;

public interface ENGesture {
	public void OnCancel(float currentLeft, int currentTop);
	public void OnMove(float xDistance);
	public void completeMove(float xDistance, int velX);
	public void onClick();
}
