/*
 * Keeps a window of loaded notebook pages for a scrolling page view, from _startPageIndex to
 * _endPageIndex, which onScrollChanged recomputes from the controller's scroll position and page
 * layout. Pages that leave the window are committed and kept in a short history list, so
 * loadViewedPage can reuse them instead of loading them again from the notebooks store. One page
 * in the window is active, and setActivePage tells the controller before and after it changes.
 * Touches map to pages by dividing the scroll-adjusted coordinate by the page height or width.
 * Swaps of the window and history synchronize on the current _viewedPages list object.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Point;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.store.NotebooksController;
import com.evernote.eninkcontrol.store.PadStoreItem;
import com.evernote.eninkcontrol.store.PageStoreItem;
import com.evernote.eninkcontrol.store.PenkitUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewedPagesManager {

	public static final String TAG = "ViewedPagesManager";
	public static final boolean DEBUG = false;
	/**
	 * Checked with > before adding, so history holds up to four pages: at size 4 the oldest entry
	 * is dropped and the new one is appended.
	 */
	public static final int MAX_HISTORY_PAGES_SIZE = 3;

	public PageViewControllerBase _controller;
	public NotebooksController _notebooks;

	/**
	 * Entries follow notebook order starting at _startPageIndex; the list object is replaced, not
	 * mutated, when onScrollChanged rebuilds the window.
	 */
	public List<ViewedPage> _viewedPages = new ArrayList<ViewedPage>();
	public List<ViewedPage> _historyPages = new ArrayList<ViewedPage>(); // last viewed pages, remember to reuse them if needed
	public ViewedPage _activePage;
	/**
	 * Inclusive bounds of the loaded window; both stay -1 until a window has been built or after
	 * reset().
	 */
	public int _startPageIndex = -1;				// page index in the notebook
	public int _endPageIndex = -1;					// page index in the notebook
	public Point _firstPageScroll = new Point();	// scroll x and y - for the first page in the collection
	/**
	 * In vertical mode this is (0, page height), in horizontal mode (page width, 0), so page i of
	 * the window sits at _firstPageScroll plus i steps.
	 */
	public Point _nextPageOffset = new Point();	// each next page width and height to add to the offset
	
	public ViewedPagesManager(PageViewControllerBase controller) {
		_controller = controller;
		_notebooks = controller.getInkControl().getNotebooksController();
	}

	/**
	 * Works as a queue: new pages go to the end and index 0 holds the oldest one.
	 */
	public final void addPageToHistory(final ViewedPage page) {
		synchronized (_viewedPages) {
			if (_historyPages.size() > MAX_HISTORY_PAGES_SIZE) {
				_historyPages.remove(0);
			}
			_historyPages.add(page);
		}
	}
	
	public ViewedPage getCurrentPage() {
		return _activePage;
	}
	
	/**
	 * Returns null for touches outside the loaded window and throws when the controller scrolls in
	 * neither direction. A hit also records the computed notebook index on the page.
	 */
	public ViewedPage getIndexedViewedPageForTouch(int x, int y) {
		int viewedPageIndex = 0;
		ViewedPage viewedPageWithEvent = null;
		
		if (_controller.isScrollVertical()) {
			PageLayout pageLayout = _controller.getPageLayout();
			int nbHeight = pageLayout._notebookRect.height();
			// Example: page height 1000, scroll -2500, touch y 300 gives (300 + 2500) / 1000 = 2;
			// with _startPageIndex 2 that is window entry 0.
			viewedPageIndex = (y - _controller._viewScrollY) / nbHeight;
		} else if (_controller.isScrollHorizontal()) {
			PageLayout pageLayout = _controller.getPageLayout();
			int nbWidth = pageLayout._notebookRect.width();
			viewedPageIndex = (x - _controller._viewScrollX) / nbWidth;
		} else {
			throw new RuntimeException("VPMgr: getIndexedViewedPageForTouch() Not implemented for no scrolling yet");
		}
		
		if (viewedPageIndex < _startPageIndex	|| (viewedPageIndex - _startPageIndex) >= _viewedPages.size()) {
			// user touched the view in between the swapped viewed pages - we have a black space there, don't draw any current page
			viewedPageWithEvent = null;
		} else {
			viewedPageWithEvent = _viewedPages.get(viewedPageIndex - _startPageIndex);
			viewedPageWithEvent._pageIndexInNotebook = viewedPageIndex;
		}
		return viewedPageWithEvent;
	}
	
	/**
	 * A view can cut pages at both edges, so it can show the whole pages that fit plus two partial
	 * ones.
	 */
	public int getMaxPagesPerView() {
		if (!_controller.isMultipageView()) {
			return 1;
		}
		
		int maxPages = 1;

		if (_controller.isScrollVertical()) {
			PageLayout layout = _controller.getPageLayout();
			// Example: view 2400, page 1000 gives 2399 / 1000 = 2, plus 2 = 4. The -1 keeps an
			// exact fit from counting one extra: a 2000 view gives 1 + 2 = 3.
			maxPages = (layout._viewHeight - 1)/ layout._notebookRect.height();
			maxPages += 2;
		} else if (_controller.isScrollHorizontal()) {
			PageLayout layout = _controller.getPageLayout();
			maxPages = (layout._viewWidth - 1)/ layout._notebookRect.width();
			maxPages += 2;
		}
		return maxPages;
	}
	
	/**
	 * Pages not in the current window get (0, 0) instead of an offset.
	 */
	public void getPageOffsetOnView(final ViewedPage viewedPage, Point pt) {
		int index = _viewedPages.indexOf(viewedPage);
		if (index < 0) {
			pt.set(0, 0);
		} else {
			pt.set(_firstPageScroll.x + _nextPageOffset.x * index, _firstPageScroll.y + _nextPageOffset.y * index);
		}
	}
	
	public final List<ViewedPage> getUnlockedPagesCopy() {
		// designed for multithreading
		synchronized (_viewedPages) {
			// Copying under the lock lets callers iterate while onScrollChanged swaps in a new
			// list.
			return new ArrayList<ViewedPage>(_viewedPages);
		}
	}

	/**
	 * Unlike getUnlockedPagesCopy this copies without taking the lock; null output points are
	 * simply not filled.
	 */
	public void getViewedPages(List<ViewedPage> viewedPages, Point firstPageScroll, Point nextPageOffset) {
		List<ViewedPage> copy = _viewedPages;
		
		viewedPages.clear();
		viewedPages.addAll(copy);

		if (firstPageScroll != null) {
			firstPageScroll.set (_firstPageScroll.x, _firstPageScroll.y);
		}
		if (nextPageOffset != null) {
			nextPageOffset.set (_nextPageOffset.x, _nextPageOffset.y);
		}
	}

	/**
	 * Empties the window so the next onScrollChanged loads every visible page from scratch; pages
	 * are not saved here.
	 */
	public void reset() {
		_activePage = null;
		_viewedPages.clear();
		_historyPages.clear();
		_startPageIndex = -1;
		_endPageIndex = -1;
		_firstPageScroll.set(0, 0);
	}

	/**
	 * Returns false without doing anything while a scroll is running. Otherwise it closes the view
	 * with a restart reason when the editing notebook is gone or has a different pad id, or when
	 * anything throws.
	 */
	public boolean resetCurrentPage(long padId) {
		boolean resetSucceeded = true;
		if (_controller.isScrollInProgress()) {
			resetSucceeded = false;
        }
		else {
			try {
				// just recreate the current page or go to the notebook
				PadStoreItem nb = _notebooks.getEditingNotebook();
				if (nb == null || nb.getPadId() != padId) {
					_controller.forcePageViewToClose(IPageViewControllerOwner.ReasonToClose.ReasonRestart);
					resetSucceeded = false;
				}
				else {
					PageStoreItem page = _notebooks.getEditingPage();
					if (page != null) {
						// The page number is used as the index into the editing notebook's page
						// list.
						makePageVisible (page.getPageNumber());
					}
				}
			} catch (Exception ex) {
				Logger.v(ex, "============= resetCurrentPage(): exception: ");
				// The failure is reported to the ink control before the view is closed.
				_controller._inkControl.onInkControlException(new ENInkException("resetCurrentPage():", false, ex));
				_controller.forcePageViewToClose(IPageViewControllerOwner.ReasonToClose.ReasonRestart);
				resetSucceeded = false;
			}
		}
		return resetSucceeded;
	}
	
	public boolean hasCurrentPage() {
		return _activePage != null;
	}
	
	/**
	 * Looks up history by page name first, which also removes the match from history; otherwise it
	 * loads from the store and returns null when the store has no page.
	 */
	public final ViewedPage loadViewedPage(final PageStoreItem pageToView) {
		// try to reuse a page from history
		ViewedPage viewPage;
		viewPage = removePageFromHistory(pageToView.getName());
		if (viewPage != null) {
			// The page may have moved since it was pushed to history, so its number is refreshed
			// from the store item.
			viewPage._page.setPageNumber(pageToView.getPageNumber());
		} else {
			PageObject pageObject = _notebooks.loadPage(_controller._notebookId, pageToView.getName(), pageToView.getPageNumber());
			if (pageObject != null) {
				viewPage = new ViewedPage(pageObject, _controller._notebookId, _controller, true);
			} else {
				viewPage = null;
			}
		}
		return viewPage;
	}

	public final void makePageVisible(int pageIndex) {
		// set page visible on change current page in editing mode (e.g. undo movement, ErasePage, etc.)
		
		// a negative index is corrected instead of failing
		if (pageIndex < 0) {
			pageIndex = 0;
		}

		List<PageStoreItem> pages = _notebooks.getEditingNotebookPages();
		// An index past the last page is ignored.
		if (pageIndex >= pages.size()) {
			return;
		}
		
		if (!_controller.isMultipageView()) {
			// single page view
			PageStoreItem setPage = pages.get(pageIndex);
			ViewedPage setViewedPage = null;
			ViewedPage changedPage;
			if (!_viewedPages.isEmpty()) {
				setViewedPage = _viewedPages.get(0);
			}
			// Only a different page name triggers a reload. The list is replaced before
			// setActivePage, because setActivePage rejects pages that are not in _viewedPages; the
			// old page is saved afterwards.
			if (setViewedPage == null || !setViewedPage._page.getPageName().equals(setPage.getName())) {
				changedPage = loadViewedPage(setPage);
				if (changedPage == null) {
					return;
				}
				synchronized (_viewedPages) {
					_viewedPages.clear();
					_viewedPages.add(changedPage);
				}
				setActivePage(changedPage);
				savePageIfDirty(setViewedPage, false); // save to cache only to optimize speed
			}
		} else {
			// the first page at the initial scroll position only needs the viewed pages refreshed
			if (pageIndex == 0 && _controller._viewScrollX == _controller._initialScrollX && _controller._viewScrollY == _controller._initialScrollY) {
				// At page 0 with the initial scroll nothing needs moving, so only the window is
				// recomputed.
				onScrollChanged();
				return;
			}
			
			// view scroll change to visible current page
			if (pageIndex < _startPageIndex || pageIndex > _endPageIndex) {
				// page is not in the list _viewedPages. let's scroll notebook view there!
				if (_controller.isScrollVertical()) {
					PageLayout pageLayout = _controller.getPageLayout();
					// A negative scroll of height times index puts the page's top at the view's
					// top, e.g. index 3 with height 1000 gives -3000.
					_controller.setScrollPos(_controller._viewScrollX, -pageLayout._notebookRect.height() * pageIndex);
				} else if (_controller.isScrollHorizontal()) {
					PageLayout pageLayout = _controller.getPageLayout();
					_controller.setScrollPos(-pageLayout._notebookRect.width() * pageIndex, _controller._viewScrollY);
				}
			}
				
		}
	}

	/**
	 * Clamps the scroll to the notebook's extent, may append an empty page, computes the pages
	 * that intersect the view, and then rebuilds _viewedPages so that overlapping pages are
	 * reused. Pages that leave the window are saved and pushed to history, and the active page
	 * moves to the first visible page if it scrolled out.
	 */
	public void onScrollChanged() {
				
		int newScrollX = _controller._viewScrollX;
		int newScrollY = _controller._viewScrollY;
		
		// These placeholders are overwritten in both scrolling branches; with no scrolling the
		// method returns.
		int pageWidth = 100;
		int pageHeight = 100;
		int viewWidth = 100;
		int viewHeight = 100;
		
		int firstNewIndex = 0;
		int lastNewIndex = 0;
		
		List<PageStoreItem> pages = _notebooks.getEditingNotebookPages();

		if (_controller.isScrollVertical()) {
			PageLayout pageLayout = _controller.getPageLayout();
			pageHeight = pageLayout._notebookRect.height();
			viewHeight = pageLayout._viewHeight;
			
			if (pageHeight <= 0) {
				// no page to draw
				return;
			}

			// checking that 1st page cannot be moved anywhere from top or bottom
			int minScrollY = _controller._initialScrollY;
			// Scrolling is negative downwards; a value above the initial scroll would pull the
			// first page down, so it is pinned.
			if (newScrollY > minScrollY) {
				_controller._viewScrollY = newScrollY = minScrollY;
			}
			// The bottom edge of the last page in view coordinates; below the view's height there
			// is empty space under it.
			int bottomCrossing = newScrollY + pages.size() * pageHeight;
			if (bottomCrossing < viewHeight) { // crossing condition
				// With no pages, or with auto-add on and a non-empty last page loaded, an empty
				// page is inserted and the method returns without touching the window.
				if (pages.size() == 0 || 
						// some protection from unnecessary creation of empty pages
						_controller._autoAddEmptyPage && _viewedPages.size() > 0 && _endPageIndex == (pages.size()-1) &&
							!_viewedPages.get( _viewedPages.size()-1 )._page.isEmpty()) {
					_notebooks.insertEmptyPageIntoEditingNotebook(pages.size(), false);
					return;
				} else {
					// Example: view 2400 with five 1000-high pages gives -2600, aligning the last
					// page's bottom with the view's bottom. Two pages give 400, so the scroll is
					// pinned to 0.
					int maxScrollY = viewHeight - pages.size() * pageHeight;
					if (maxScrollY < 0) {
						newScrollY = maxScrollY;
						_controller._viewScrollY = newScrollY;
					} else {
						newScrollY = maxScrollY = 0;
						_controller._viewScrollY = maxScrollY;
					}
				}
			}
			// Fractional page position, e.g. scroll -2500 with height 1000 gives 2.5.
			_controller._pageScrollPos = (float)-newScrollY / (float)pageHeight;

			// Example: scroll -2500, view 2400, height 1000 gives first = 2 and last = 4899 / 1000
			// = 4. The scroll then becomes -500, the top of page 2 in view coordinates.
			firstNewIndex = (-newScrollY) / pageHeight;
			if (firstNewIndex < 0) firstNewIndex = 0;
			int lastVisibleIndex = (-newScrollY + viewHeight) / pageHeight;
			// The -1 leaves out a page whose top lands exactly on the view's bottom edge.
			lastNewIndex = (-newScrollY - 1 + viewHeight) / pageHeight;
			if (lastNewIndex >= pages.size()) lastNewIndex = pages.size() - 1;
			if (lastNewIndex < 0) lastNewIndex = 0;
			newScrollY += firstNewIndex * pageHeight;
			
			pageWidth = 0;
			
		} else if (_controller.isScrollHorizontal()) {
			PageLayout pageLayout = _controller.getPageLayout();
			pageWidth = pageLayout._notebookRect.width();
			viewWidth = pageLayout._viewWidth;
			if (pageWidth <= 0) {
				// no page to draw
				return;
			}

			// checking for the 1st page
			int minScrollX = 0;
			// Unlike the vertical branch, the horizontal limit is 0 rather than the controller's
			// initial scroll.
			if (newScrollX > minScrollX) {
				newScrollX = minScrollX;
				_controller._viewScrollX = newScrollX;
			}
			int right = newScrollX + pages.size() * pageWidth;
			if (right < viewWidth) {
				if (pages.size() == 0 || 
						// some protection from unnecessary creation of empty pages
						_controller._autoAddEmptyPage && _viewedPages.size() > 0 && _endPageIndex == (pages.size()-1) &&
							!_viewedPages.get( _viewedPages.size()-1 )._page.isEmpty()) {
					_notebooks.insertEmptyPageIntoEditingNotebook(pages.size(), false);
					return;
				} else {
					int maxScrollX = viewWidth - pages.size() * pageWidth;
					if (maxScrollX < 0) {
						newScrollX = maxScrollX;
						_controller._viewScrollX = newScrollX;
					} else {
						newScrollX = 0;
						_controller._viewScrollX = 0;
					}
				}
			}
			// Same clamping and window arithmetic as the vertical branch, on the x axis.
			_controller._pageScrollPos = (float)-newScrollX / (float)pageWidth;

			firstNewIndex = (-newScrollX) / pageWidth;
			if (firstNewIndex < 0) firstNewIndex = 0;
			lastNewIndex = (-newScrollX - 1 + viewWidth) / pageWidth;
			if (lastNewIndex >= pages.size()) lastNewIndex = pages.size() - 1;
			if (lastNewIndex < 0) lastNewIndex = 0;
			newScrollX += firstNewIndex * pageWidth;
			
			pageHeight = 0;

		} else {
			return;
		}

		List<ViewedPage> newViewedPages = null;
		// With nothing loaded yet, every page in the new window is loaded; any page whose load
		// fails is left out.
		if (_viewedPages.isEmpty()) {
			newViewedPages = new ArrayList<ViewedPage>();
			for (int i = firstNewIndex; i <= lastNewIndex; ++i) {
				PageStoreItem pageToView = pages.get(i);
				ViewedPage viewPage = loadViewedPage(pageToView);
				if (viewPage != null)
					newViewedPages.add(viewPage);
			}
			synchronized (_viewedPages) {
				_firstPageScroll.set(newScrollX, newScrollY);
				_nextPageOffset.set(pageWidth, pageHeight);
				_viewedPages = newViewedPages;
				_startPageIndex = firstNewIndex;
				_endPageIndex = lastNewIndex;
			}
			
		} else if (_startPageIndex == firstNewIndex && _endPageIndex == lastNewIndex) {
			// same pages - only the scroll coordinates are updated
			synchronized (_viewedPages) {
				// Same window as before, so only the scroll coordinates change.
				_firstPageScroll.set(newScrollX, newScrollY);
				_nextPageOffset.set(pageWidth, pageHeight);
			}

		} else {
			// Example: old window 2..4, new 3..5. Pages 3 and 4 are reused from old entries 1 and
			// 2, page 5 is loaded, and page 2 is saved and pushed to history.
			newViewedPages = new ArrayList<ViewedPage>();
			
			// 1. add all needed pages before 
			//    _startPageIndex
			int i = firstNewIndex;
			// The bound on lastNewIndex stops this loop when the new window ends before the old
			// one starts; the reuse loop then runs zero times.
			for (; i < _startPageIndex && i <= lastNewIndex; ++i) {
				PageStoreItem pageToView = pages.get(i);
				ViewedPage viewPage = loadViewedPage(pageToView);
				if (viewPage != null)
					newViewedPages.add(viewPage);
			}
			
			// 3. add pages which we already have and which are in the new set
			//    _startPageIndex .. _endPageIndex
			int last = Math.min(lastNewIndex, _endPageIndex);
			for (; i <= last; ++i) {
				// Subtracting _startPageIndex turns the notebook index into a position in the old
				// list.
				ViewedPage viewPage = _viewedPages.get(i - _startPageIndex);
				newViewedPages.add(viewPage);
			}
			
			// 4. add all needed pages after
			for (; i <= lastNewIndex; ++i) {
				PageStoreItem pageToView = pages.get(i);
				ViewedPage viewPage = loadViewedPage(pageToView);
				if (viewPage != null)
					newViewedPages.add(viewPage);
			}
			
			// 2. Save changed pages that are not needed anymore into cache (to unload) to optimize speed and save into history
			//    _startPageIndex .. _endPageIndex
			i = _startPageIndex;
			for (; i <= _endPageIndex; ++i) {
				if (i < firstNewIndex || i > lastNewIndex) {
					ViewedPage viewPage = _viewedPages.get(i - _startPageIndex);
					// Each page is committed before it goes into history, so a later reuse through
					// loadViewedPage gets the saved state.
					savePageIfDirty(viewPage, false);
					addPageToHistory(viewPage);
				}
			}
			
			synchronized (_viewedPages) {
				_firstPageScroll.set(newScrollX, newScrollY);
				_nextPageOffset.set(pageWidth, pageHeight);
				_viewedPages = newViewedPages;
				_startPageIndex = firstNewIndex;
				_endPageIndex = lastNewIndex;
			}
			
		}
		
		// if the active page is not visible anymore - set the first visible page as active
		if (_activePage == null || !_viewedPages.contains(_activePage)) {
			if (!_viewedPages.isEmpty())
				setActivePage(_viewedPages.get(0));
			else if (_activePage != null)
				setActivePage (null); // all pages are moved out from visible zone
		}
	}
	
	public final ViewedPage removePageFromHistory(final String pageName) {
		synchronized (_viewedPages) {
			for (ViewedPage page : _historyPages) {
				if (pageName.equals(page._page.getPageName())) {
					// Returning from inside the loop means the list is never modified while the
					// for-each iterator is still in use.
					return _historyPages.remove(page) ? page : null;
				}
			}
		}
		return null;
	}

	public void saveDirtyPages(boolean isRelayout) {
		// Iterates over a snapshot, so a concurrent window swap does not affect the loop.
		for (ViewedPage page : getUnlockedPagesCopy()) {
			savePageIfDirty(page, isRelayout);
		}
	}

	public final void savePageIfDirty(final ViewedPage page, boolean isRelayout) {
		// In PenKit case we call commit even when page is not dirty
		if (page != null && page._page.isDirty() || PenkitUtils.isEnabledPenKit()) {
			_notebooks.commitPage(page, true, isRelayout);
		}
	}
	
	/**
	 * Returns true only when the active page actually changes. The before-callback runs while
	 * _activePage still holds the old page.
	 */
	public boolean setActivePage(ViewedPage activePage) {
		if (!_viewedPages.contains(activePage)) {
			// no action, because the new active page is not in visible zone
			return false;
		}
				
		if (activePage != _activePage) {
			_controller.onBeforeCurrentPageChanged(activePage);
			
			_activePage = activePage;
			
			_controller.onAfterCurrentPageChanged();
			return true;
		}
		return false;
	}
	
	public void setActivePageForTouch(int x, int y) {
		int touchIndexInViewedArea = 0;
		
		if (_controller.isScrollVertical()) {
			PageLayout pageLayout = _controller.getPageLayout();
			int nbHeight = pageLayout._notebookRect.height();
			// Math.max maps touches above the first page to page 0. Unlike
			// getIndexedViewedPageForTouch, the page's notebook index is not written.
			touchIndexInViewedArea = Math.max((y - _controller._viewScrollY) / nbHeight, 0) - _startPageIndex;
			if (touchIndexInViewedArea >= 0 && touchIndexInViewedArea < _viewedPages.size()) {
				setActivePage(_viewedPages.get(touchIndexInViewedArea));
			}
		} else if (_controller.isScrollHorizontal()) {
			PageLayout pageLayout = _controller.getPageLayout();
			int nbWidth = pageLayout._notebookRect.width();
			touchIndexInViewedArea = Math.max((x - _controller._viewScrollX) / nbWidth, 0) - _startPageIndex;
			if (touchIndexInViewedArea >= 0 && touchIndexInViewedArea < _viewedPages.size()) {
				setActivePage(_viewedPages.get(touchIndexInViewedArea));
			}
		} else {
			throw new RuntimeException("VPMgr: setActivePageForTouch() Not implemented for no scrolling yet");
		}
	}
	
	public void checkIfNeedToCreateEmptyPage() {
	}
	
}
