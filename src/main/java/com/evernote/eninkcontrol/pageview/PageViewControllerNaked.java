/*
 * A page controller that adds no toolbars: it only holds two tool fields and hands its constructor
 * arguments unchanged to PageViewControllerBase.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.store.NotebooksController;

public class PageViewControllerNaked extends PageViewControllerBase
								implements IPageViewController, 
											EditState.IEditStateListener,
											NotebooksController.INotebooksChangeListener
{
    public static final boolean TRACING = false;
	public static final String TAG = "PageViewControllerNaked"; 
	public static boolean DEBUG = false; 
	/**
	 * Both tool fields start at 0 and 1 respectively, and nothing in this class changes them.
	 */
	public int _prevTool = 0;
	public int _currentTool = 1;

	//******************************************************************************************
	//****************************** Constructors and lifetime  ********************************
	//******************************************************************************************

	public PageViewControllerNaked(IENInkControl inkControl, 
            PageView pageView, 
            IPageRenderView pageRenderView, 
            PageLayout layout) {
		super(inkControl, pageView, pageRenderView, layout);
	}

}
