/*
 * Wraps one viewed PageObject together with its notebook id, an undo manager, a fair read-write
 * lock and a render snapshot of its layers with a pending invalid area. On the writing side, a
 * page transaction is ended under the write lock, its edits become an undo item that is
 * registered, and then the page manager is asked whether an empty page is needed. A renderer takes
 * the layer snapshot and the invalid area through getLayersToRenderAndReleaseRect, which shares
 * the _layersToRender monitor with setInvalidRect and makeCopyLayersToRender.
 * requestPixelsFromRenderer blocks for up to 3 seconds until a renderer fills in and completes a
 * pixel request.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageEdit;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.PageUndoManager;
import com.evernote.eninkcontrol.model.PageWritingUndoItem;
import com.evernote.eninkcontrol.model.PenStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ViewedPage {

    public static final String TAG = "ViewedPage";

    //******************************************************************************************
	//***************************************** CLASS PagePixelsRequest  **********************************
	//******************************************************************************************

	public class PagePixelsRequest {
		public ViewedPage _page = null;
		public int[] _pixelsOut = null;
		public int _height = 0;
		public int _width = 0;
		/**
		 * The requester waits on this object's monitor, so it wakes early only when a notify on
		 * this object follows setting _bDone, and otherwise after the timeout.
		 */
		public boolean _bDone = false;

	public PagePixelsRequest(ViewedPage page) {
			_page = page;
		}
	}

	//******************************************************************************************
	//***************************************** CLASS ViewedPage  **********************************
	//******************************************************************************************

	public PageViewControllerBase _controller = null; //ref to the controler that owns ths page binder
	public PageObject _page = null;
	public long _notebookId = 0; //id of the notebook having this page
	public int  _pageIndexInNotebook = 0;

	public void clearRedoStack()
	{
		if (_undoManager != null) _undoManager.clearRedoStack();
	}
	public boolean canUndo() 
	{ return (_undoManager != null) ? _undoManager.canUndo() : false; }

	public boolean canRedo() 
	{ return (_undoManager != null) ? _undoManager.canRedo() : false; }
	
	/**
	 * Unlike canUndo and canRedo these do not check for null; every constructor sets _undoManager.
	 */
	public void doUndo() { _undoManager.undo(); }
	public void doRedo() { _undoManager.redo(); }
	
	public PageUndoManager _undoManager = null;
	public PagePixelsRequest _pixelsReq = null;

	//page locking
	public ReadWriteLock rwLock = new ReentrantReadWriteLock(true);

	//keep the info to render
	public List<PageLayerObject> _layersToRender = new ArrayList<PageLayerObject>();
	/**
	 * The area still to be redrawn, accumulated by setInvalidRect; null means nothing is pending.
	 */
	public PURectF _invalidRect = null;

	//constructor
	public ViewedPage (PageObject page, long notebookId, PageViewControllerBase controller) {
		this(page, notebookId, controller, false);
	}

	/**
	 * Outside a navigation view the render list stays empty until makeCopyLayersToRender is
	 * called.
	 */
	public ViewedPage (PageObject page, long notebookId, PageViewControllerBase controller, boolean bCreateNavigationView) {
		_controller = controller;
		_page = page;
		_notebookId = notebookId;
		_undoManager = new PageUndoManager(_controller);

		//for a navigation view keep a copy of the layers to render
		if (bCreateNavigationView)
			makeCopyLayersToRender();
	}

	//
	// Add a stroke
	//
	public void addStrokeToPage(PageLayerStrokeObject strokLayer, PenStyle penStyle)
	{
		this._controller.addStrokeToPage (this, strokLayer, penStyle);
	}
	
	/**
	 * The write lock covers only ending the transaction and registering the undo item; try/finally
	 * releases it even on failure, and the empty-page check runs after the lock is released. With
	 * no transaction or no edits nothing is registered, but the check still runs.
	 */
	public void endPageTransactionAndRegisterUndoEditListWithBlankDate ( long pageBlankDate)
	{
		lockPageForWriting();
		try {
			PageWritingUndoItem wui = prepareWritingUndoItem(pageBlankDate);
			if (wui != null) {
				registerUndoItem(wui);
			}
		}
		finally
		{
			unlockPageAfterWriting();
		}
		checkIfNeedToCreateEmptyPage();
	}
	
	public void endPageTransactionAndRegisterUndoEditListWithSelectionSessionId ( long pageBlankDate, 
																  String selectionSessionId, boolean bIsSessionBoundary,
																  Set<String> selIds, Matrix xform) 
	{
		lockPageForWriting();
		try {
			PageWritingUndoItem wui = prepareWritingUndoItem(pageBlankDate);
			if (wui != null) {
				wui.setSelectionSessionId(selectionSessionId);
				wui.setIsSessionBoundary(bIsSessionBoundary);
				// Selection layer ids are stored only at a session boundary, while the transform
				// is stored on every item.
				if (bIsSessionBoundary)
					wui.setSelectionLayerIds ( selIds);

				wui.setSelectionTransformation(xform);
				registerUndoItem(wui);
			}
		}
		finally
		{
			unlockPageAfterWriting();
		}
		checkIfNeedToCreateEmptyPage();
	}
	
	public void lockPageForReading()
	{
		rwLock.readLock().lock();
	}
	public void unlockPageAfterReading()
	{
		rwLock.readLock().unlock();
	}
	public void lockPageForWriting()
	{
		rwLock.writeLock().lock();
	}
	public void unlockPageAfterWriting()
	{
		rwLock.writeLock().unlock();
	}
	
	public void setDirty(boolean bDataChanged)
	{
		_page.setDirty(bDataChanged);
	}
	
	/**
	 * Creates a request, asks the controller to render, then waits on the request. _bDone is
	 * checked before waiting in case the renderer has already finished, and the wait is a single
	 * wait of up to 3000 ms. The method returns false on a timeout or an interrupt, and _pixelsReq
	 * is cleared in every case.
	 */
	public boolean requestPixelsFromRenderer()
	{
		final long time = System.nanoTime();

		_pixelsReq = new PagePixelsRequest(this);
		_controller.requestRender();
		
		synchronized (_pixelsReq) 
		{
			try {
				if (!_pixelsReq._bDone)
					_pixelsReq.wait(3000);

				if (!_pixelsReq._bDone)
				{
					Logger.v("============= requestPixelsFromRenderer(): _pixelsReq._bDone==false time="+ (System.nanoTime()-time)/1000000);
					return false;
				}
				else
				{
					Logger.v("============= requestPixelsFromRenderer(): received pixels, time="+ (System.nanoTime()-time)/1000000);
				}

			} catch (InterruptedException e) {
				Logger.v("============= requestPixelsFromRenderer(): Interrupted");
				return false;
			}
			finally {
				_pixelsReq = null;
			}
		}
		
		return true;
		
	}
	// for using in renderer
	public void setInvalidRect(PURectF rect)
	{
		synchronized (_layersToRender)
		{
			// null clears the area. With no current area, or a zero rect, a copy of rect replaces
			// it. An empty area stays as it is: the renderers draw the whole page for it, as
			// renderEntirePage asks with a zero rect. Otherwise the area grows to the union. This
			// shares the _layersToRender monitor with getLayersToRenderAndReleaseRect.
			if (rect == null)
				_invalidRect = null;
			else if (_invalidRect == null || rect.isZero())
				_invalidRect = new PURectF(rect);
			else if (!_invalidRect.isEmpty())
				_invalidRect.union(rect);
		}
	}
	
	/**
	 * Takes the pending invalid area and clears it in one synchronized step, so each area is
	 * delivered once; layersOut receives the snapshot's layer references. A null return means
	 * nothing was invalidated since the last call.
	 */
	public PURectF getLayersToRenderAndReleaseRect(List<PageLayerObject> layersOut)
	{
		PURectF invalidRect = null;
		synchronized (_layersToRender)
		{
		    layersOut.clear();
		    layersOut.addAll(_layersToRender);
			invalidRect = _invalidRect;
			_invalidRect = null;
		}	
		return invalidRect;
	}
	
	//copy the page layers, in reverse order, for rendering
	public void makeCopyLayersToRender()
	{
		// The previous snapshot is dropped first; looping from the last index means source layers
		// A, B, C become copies C, B, A.
		synchronized (_layersToRender)
		{
			_layersToRender.clear();
			List<PageLayerObject> srcLayers = this._page.getPageLayersRef();
			int nLayersSrc = srcLayers.size();
			for (int i = nLayersSrc - 1; i >= 0; i--)
			{
				PageLayerObject src = srcLayers.get(i);
				PageLayerObject layerCopy = PageLayerObject.createPageLayerCopy(src, PageLayerObject.LayerCopyType.copyStrokeRefs);
				_layersToRender.add(layerCopy);
			}
		}
	}
	
	//*****************************************************************************************
	//************************************ LAYER UTILS *************************************
	//*****************************************************************************************

	public final PageWritingUndoItem prepareWritingUndoItem(long pageBlankDate) {
		// Returns null when the page is not in a transaction, or when ending the transaction
		// yields no edits; the transaction is ended in either of those two cases.
		PageWritingUndoItem wui = null;
		if (!_page.isInTransaction()) {
			return null;
		}

		Set<String> removedResourceIds = new HashSet<String>();
		List<PageEdit> editList = this._page.endTransactionGetRemovedResourceIds(removedResourceIds);
		if (editList.size() > 0) {
			wui = new PageWritingUndoItem();
			wui.setPageEditList(editList);
			wui.setPageBlankDate(pageBlankDate);		
		}
		return wui;
	}

	/**
	 * Only a non-empty page, whose controller has a page manager, triggers the check.
	 */
	public void checkIfNeedToCreateEmptyPage() {
		if (_page != null && !_page.isEmpty())
			if (_controller._pageMgr != null)
				_controller._pageMgr.checkIfNeedToCreateEmptyPage();		
	}
	/**
	 * The controller is notified of the data change after the undo item is registered.
	 */
	public void registerUndoItem( PageWritingUndoItem itm) {
		this._undoManager.registerUndoItem(itm);
		_controller.onNotebookPageDataChangedInWritingView();
	}
}
