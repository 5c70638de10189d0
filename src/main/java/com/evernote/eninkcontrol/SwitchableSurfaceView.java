/*
 * Binds a page controller to the GL surface: setController builds a PageGLRenderer for it,
 * installs it and switches to on-request drawing, and requestToRenderLiveStrokes turns each
 * live-stroke request into one render request.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.eninkcontrol.gl.PageGLRenderer;
import com.evernote.eninkcontrol.gl.PageGLSurfaceView;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.IPageRenderView;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

/**
 * The page render view drawing with OpenGL. Its render mode switches between rendering on request
 * ({@code 0}, {@link #RENDERMODE_WHEN_DIRTY}) and continuously ({@code 1}, {@link #RENDERMODE_CONTINUOUSLY}).
 * The lifecycle, render mode and render requests may only be used after {@link #setController}.
 */
public class SwitchableSurfaceView extends PageGLSurfaceView implements IPageRenderView
{
	public PageGLRenderer _renderer;

	public SwitchableSurfaceView(Context context)
	{
		super(context);
	}

	public SwitchableSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setController(PageViewControllerBase controller)
	{
		// GLSurfaceView accepts setRenderer only once per view, so setController may be called
		// only once per instance.
		_renderer = new PageGLRenderer(getContext(), controller, this);
		setRenderer(_renderer);
		// GLSurfaceView allows setRenderMode only after setRenderer, which is why it comes last.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void requestToRenderLiveStrokes(PURectF rc)
	{
		// the renderer redraws the live strokes of the whole page
		requestRender();
	}
}
