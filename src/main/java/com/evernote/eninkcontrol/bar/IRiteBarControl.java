/*
 * Contract for a bar that is shown at a rectangle or dismissed.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Rect;

public interface IRiteBarControl {
	public void dismiss();
	public void showControl(Rect targetRect);
}
