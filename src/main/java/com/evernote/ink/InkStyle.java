/*
 * Pairs a brush with a color, defaulting to LinearBrush.getBrush(3) and 0xFFFF0000.
 */
package com.evernote.ink;

import com.evernote.ink.smg.Brush;
import com.evernote.ink.smg.LinearBrush;

public class InkStyle {
	
	public Brush brush;
	public int color;
	
	public InkStyle() {
		brush = LinearBrush.getBrush(3);
		color = 0xFFFF0000;
	}
	
}
