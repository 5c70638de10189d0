/*
 * Both constructors configure the GL surface before any renderer is set, as GLSurfaceView requires
 * for the client version and config chooser.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL ES 2 surface pages are rendered on. It has an alpha channel, so the surface can be transparent
 * where nothing is drawn.
 */
public class PageGLSurfaceView extends GLSurfaceView
{
	public PageGLSurfaceView(Context context)
	{
		this(context, null);
	}

	public PageGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setEGLContextClientVersion(2);
		// 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
}
