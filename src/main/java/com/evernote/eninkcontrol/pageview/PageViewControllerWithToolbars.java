/*
 * A page controller that owns a PageToolbarsController and keeps it in step with the page. Layout
 * completion, resume, orientation changes and button adjustments are each forwarded to the
 * toolbars alongside the base handling. A repeated pick of the selector tool deletes the current
 * page, and a repeated pick of the eraser expunges orphan pages, instead of changing the tool.
 */
package com.evernote.eninkcontrol.pageview;

import android.view.View;

import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.SwitchableSurfaceView;
import com.evernote.eninkcontrol.store.NotebooksController;

public class PageViewControllerWithToolbars extends PageViewControllerBase
							implements IPageViewController, 
										EditState.IEditStateListener,
										NotebooksController.INotebooksChangeListener
{
    public static final boolean TRACING = false;
	/**
	 * Java runs this initializer after the base constructor returns, so the field is still null
	 * while the base constructor runs.
	 */
	public PageToolbarsController _toolbars = new PageToolbarsController(this);
	public static final String TAG = "PageViewControllerWithToolbars"; 
	public static boolean DEBUG = false; 

	//******************************************************************************************
	//****************************** Constructors and lifetime  ********************************
	//******************************************************************************************


	public PageViewControllerWithToolbars(IENInkControl inkControl, 
			PageView pageView, 
			SwitchableSurfaceView pageRenderView, 
			PageLayout layout,
			IPageViewControllerOwner owner) {
		super(inkControl, pageView, pageRenderView, layout);
	}

	//*****************************************************************************************
	//*************************** PageToolbars allignment *******************************
	//*****************************************************************************************

	public void	 onLayoutDone (View containerView) {
		// PageView.onLayout calls this only when its bounds changed.
		if (_toolbars != null)
			_toolbars.resetLayout();
	}

	public void adjustPageButtons()
	{
		// The base adjusts the page view's buttons first, then the toolbars follow.
		super.adjustPageButtons();
		if (_toolbars != null)
			_toolbars.adjustButtons();
	}


	public void onActivityResumed()
	{
		// The toolbar is shown before the base resume handling runs.
		if (_toolbars != null)
			_toolbars.showToolbar();
		super.onActivityResumed();
	}


	//*****************************************************************************************
	//**************************** View Listener overrides ************************************
	//*****************************************************************************************


	@Override
	public void onChangeOrientation(
										boolean bLandscape)
	{
		super.onChangeOrientation(bLandscape);
		_toolbars.setLayoutForOrientation(bLandscape);
	}


    public void setLayoutForOrientation(final boolean bLandscape)
    {
		// The base handles orientation at once; the toolbars and the view are adjusted 10 ms later
		// from the view's message queue.
		super.setLayoutForOrientation(bLandscape);
    	//the toolbars and the view are adjusted in a runnable posted 10 ms later
    	_view.postDelayed(
    			new Runnable() {
    				public void run()
    				{	
    					if (_toolbars != null)
    						_toolbars.setLayoutForOrientation(bLandscape);

    					//here adjust my additional buttons and others
    					_view.adjustToNewOrientaton(bLandscape);
    				}
    			}, 10
    	);
    }


	//*****************************************************************************************
	//********************************* IPageController ****************************************
	//*****************************************************************************************

	@Override
	public void doChangeMarkupTool(int tool) {
		//intercept the delete page button
		if (tool == TOOLTYPE_SELECTOR && _currentTool == TOOLTYPE_SELECTOR)
		{
			//deletePage
			ViewedPage page = this.getCurrentPage();
			// The page manager resets to a current page only when the deletion succeeds.
			if (_notebooks.deletePage(page._notebookId, page._page.getPageName()))
				_pageMgr.resetCurrentPage(_notebookId);
			// The method returns without calling the base, so the current tool stays as it was.
			this.adjustPageButtons();
			return;
		}
		else if (tool == TOOLTYPE_ERASER && _currentTool == TOOLTYPE_ERASER)
		{
			//expunge non-bound pages
			_inkControl.getStoreController().expungeOrphanPages();
			// As with page deletion, the tool is left unchanged and only the buttons are
			// refreshed.
			this.adjustPageButtons();
			return;
		}
		else
			super.doChangeMarkupTool(tool);
	}
}
