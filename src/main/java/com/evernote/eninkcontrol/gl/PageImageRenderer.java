/*
 * Holds the context and controller from construction, and the notebook id and page name of the
 * current page; setCurrentPage replaces both and reports whether they differed.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;

import com.evernote.eninkcontrol.IPageViewController;

/**
 * Keeps track of the page whose image the GL renderer shows: the notebook and page last set with
 * {@link #setCurrentPage(long, String)}.
 */
public class PageImageRenderer
{
	public Context _context;
	public IPageViewController _controller;

	public long _notebookId;
	public String _pageName;

	public PageImageRenderer(Context context, IPageViewController controller)
	{
		_context = context;
		_controller = controller;
	}

	/** @return true if this is another page than the current one */
	public boolean setCurrentPage(long notebookId, String pageName)
	{
		// Objects.equals takes two null names as equal: since the fields start as 0 and null, a
		// first call with notebook 0 and a null name reports no change.
		boolean changed = notebookId != _notebookId || !java.util.Objects.equals(pageName, _pageName);
		_notebookId = notebookId;
		_pageName = pageName;
		return changed;
	}
}
