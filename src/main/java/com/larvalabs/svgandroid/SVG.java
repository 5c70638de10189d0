/*
 * Holds a rendered Picture with its bounds and optional limits. getDrawable builds one
 * PictureDrawable from the picture on first use, and later calls reuse it.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG {

	public final Picture picture;
	public final RectF bounds;

	public RectF limits = null;
	public PictureDrawable drawable = null;

	public SVG(Picture picture, RectF bounds) {
		this.picture = picture;
		this.bounds = bounds;
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public RectF getLimits() {
		return limits;
	}
	
    public void setLimits(RectF limits) {
        this.limits = limits;
    }
    public PictureDrawable getDrawable() {
    	// Created once and cached. The null check is not synchronized.
    	if (drawable == null) {
    		drawable = new PictureDrawable(picture);
    	}
        return drawable;
    }
    
    public Picture getPicture() {
        return picture;
    }

}
