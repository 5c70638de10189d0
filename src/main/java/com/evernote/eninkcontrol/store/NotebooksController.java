/*
 * Keeps an in-memory copy of the store's notebook list and tracks which notebook and page are
 * being edited, telling registered listeners about changes. reset pulls the pad list from
 * StoreController and keeps the previously edited notebook if it still exists, otherwise the first
 * one. It then calls setEditingNotebook, which loads that notebook's pages and picks the current
 * page from the pad's saved page name. The page navigation methods mostly go through
 * setCurrentPage, which fires onCurrentPageChanged only when the page name really differs. Store
 * notifications arrive through onNoteChanged, which either reloads via reset or wipes the cached
 * state, then forwards the change to listeners.
 */
package com.evernote.eninkcontrol.store;

import android.content.Context;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.PaperStyle;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.ViewedPage;
import com.evernote.eninkcontrol.util.ExceptionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the notebook list, the notebook being edited, its pages and its current page. _isReady is
 * set true only by reset, and only when the store returned a pad list.
 */
public class NotebooksController {

    public static final String TAG = "NotebooksController";

    /**
     * Every access in this class happens inside synchronized(_listeners). Because it is a HashSet,
     * adding the same listener twice stores it once.
     */
    public Set<INotebooksChangeListener> _listeners = new HashSet<INotebooksChangeListener>();
    public boolean _isReady = false;
    /**
     * Holds the very list returned by getPadListInCreateOrder. createNewNotebook appends new pads
     * to it in place.
     */
    public List<PadStoreItem> _notebookList = null;
    public PadStoreItem mCurrentNotebook;
    public List<PageStoreItem> mCurrentPages;  // Not null only if mCurrentNotebook is not null
    /**
     * setCurrentPage only accepts a page from mCurrentPages. deletePage assigns it directly
     * instead. It stays null for a notebook with no pages.
     */
    public PageStoreItem mCurrentPage;
    public StoreController _store = null;
    public Context _context = null;
    /**
     * Its cache key is the paper style for a new notebook's first page and for pages inserted
     * outside the current page range.
     */
    public PaperStyle _defStyle = PaperStyle.defaulStyle();
    public IENInkControl _inkControl = null;

    public NotebooksController(IENInkControl inkControl, StoreController store) {
        this._inkControl = inkControl;
        this._store = store;
    }
    
    /**
     * Callbacks run on the caller's thread while the _listeners lock is held. A listener that adds
     * or removes listeners inside a callback changes the set during iteration, and HashSet
     * iterators reject that.
     */
    public interface INotebooksChangeListener {

        // Current page in the current notebook has changed
        public void onCurrentPageChanged();
        
        // The store has changed
        public void onStoreChanged(long padId, int changeType);
    }
    
    public void addChangeListener(INotebooksChangeListener listener) {
        synchronized (_listeners) {
            this._listeners.add(listener);
        }
    }

    public void removeChangeListener(INotebooksChangeListener observer) {
        synchronized (_listeners) {
            // On a HashSet, remove returns true at most once, so the loop ends after at most two
            // calls.
            while (_listeners.remove(observer)) {}
        }
    }
    
    public void flushAll() {
    }

    public final void setup() {
        reset();
    }

    /**
     * Builds a blank PageObject sized to the pad's width and height, numbers it mindex and asks
     * the store to insert it at that index with the given style. Returns false when the controller
     * is not ready or pad is null. It does not change mCurrentPages itself.
     */
    public final boolean addEmptyPageIntoPad(PadStoreItem pad, int mindex,
                                        String paperStyle, boolean loadIntoMem) {
        if (!_isReady || pad == null) {
            return false;
        }
        PUSizeF padSize = new PUSizeF(
                pad.getPadWidth(),
                pad.getPadHeight());
        PageObject initialPage = PageObject.createPageObject(padSize);
        initialPage.setPageNumber(mindex);
        return _store.addPage(pad.getPadId(), initialPage, mindex, paperStyle, loadIntoMem);
    }

    public final boolean setCurrentPage(PageStoreItem page) {
        // Rejects a page that is already current, and any page that is not in the current
        // notebook's page list.
        if (!_isReady || page == mCurrentPage ||
            mCurrentNotebook == null ||
            mCurrentPages == null || !mCurrentPages.contains(page)) {
            return false;
        }
        // This is reached only when the page list itself holds a null entry, because
        // contains(null) has already passed.
        if (page == null) {
            return false;
        }
        String prevPageName = (mCurrentPage == null) ? null : mCurrentPage.getName();
        String pageName = page.getName();

        mCurrentPage = page;

        if (pageName != null) {
            // if collection store requires pageName -> assign it to the store
            _store.updateCurrentPageNameIfNeeded(mCurrentNotebook, pageName);
        }

        // Compares the names null-safely. Example: moving from one page object named "p1" to
        // another named "p1" replaces mCurrentPage but fires no event, and so does moving between
        // two unnamed pages.
        if ((pageName == null || prevPageName == null) ? (pageName != prevPageName) : (!pageName.equals(prevPageName))) {
            onCurrentPageChanged();
        }
        return true;
    }

    /**
     * Returns -1, not defInd, when there is no page list or the name is null. defInd is returned
     * only when no page has that name. Example: for pages a, b, c, "b" gives 1 and "x" gives
     * defInd.
     */
    public final int pageIndexByName(String pageName, int defInd) {
        if (mCurrentPages == null || pageName == null) {
            return -1;
        }
        int ind = 0;
        for (PageStoreItem page : mCurrentPages) {
            if (pageName.equals(page.getName())) {
                return ind;
            }
            ++ind;
        }
        return defInd;
    }

    /**
     * Codes 2, 3 and 5 reload everything from the store. Code 6 drops the cached notebook and page
     * state without reloading and clears _isReady. Listeners are told of every code,
     * after the state has changed.
     */
    public void onNoteChanged(long padId, int changeType) {
        // Any code not listed below leaves the cached state untouched.
        switch (changeType) {

            case StoreController.CHGTYPE_NOTE_CREATED_IN_DB:
            case StoreController.CHGTYPE_NOTE_UPDATED_IN_DB:
            case StoreController.CHGTYPE_STORE_RESET:
                reset();
                break;

            case StoreController.CHGTYPE_STORE_CLEARED:
                _isReady = false;
                _notebookList = null;
                mCurrentNotebook = null;
                mCurrentPages = null;
                mCurrentPage = null;
                break;
        }

        synchronized (_listeners) {
            for (INotebooksChangeListener listener : _listeners) {
                listener.onStoreChanged(padId, changeType);
            }
        }
    }

    public int getNotebooksCount() {
        // Relies on _notebookList being non-null whenever _isReady is true. reset and
        // onNoteChanged keep this by changing both together.
        return !_isReady ? 0 : _notebookList.size();
    }
    
    public PadStoreItem notebookAtIndex(int index) {
        return !_isReady || index < 0 || index >= _notebookList.size() ? null : _notebookList.get(index);
    }

    /**
     * Has no _isReady check. It tries the editing notebook first, then does a linear search of the
     * list and returns the first pad with a matching id.
     */
    public PadStoreItem getNotebookById(long id) {
        if (mCurrentNotebook != null && mCurrentNotebook.getPadId() == id) {
            return mCurrentNotebook;
        }
        if (_notebookList != null) {
            for (PadStoreItem pd : _notebookList) {
                if (pd.getPadId() == id) {
                    return pd;
                }
            }
        }
        return null;
    }

    public PUSizeF getPortraitPageSizeForCurrentNotebook() {
        if (_inkControl == null) {
            return null;
        }

        PadStoreItem pad = getEditingNotebook();
        if (pad == null) {
            return null;
        }

        // what we have
        PUSizeF InPadSize = new PUSizeF(
                pad.getPadWidth(),
                pad.getPadHeight());

        // sizes we want to scale
        PUSizeF portraitPageSize = _inkControl.setDefaultPageSize();

        // Example: a 1000x2000 pad with an 800x1000 default gives scaledWidth 1000*1000/2000 =
        // 500. A 2000x1000 pad gives scaledHeight 1000*800/2000 = 400.
        float scaledWidth = InPadSize.x * portraitPageSize.y / InPadSize.y;
        float scaledHeight = InPadSize.y * portraitPageSize.x / InPadSize.x;

        //fit scaled size into portrait
        if (InPadSize.x / InPadSize.y < portraitPageSize.x / portraitPageSize.y) {
            portraitPageSize.x = scaledWidth;
        } else {
            portraitPageSize.y = scaledHeight;
        }

        return portraitPageSize;
    }

    public PadStoreItem getEditingNotebook() {
        return !_isReady ? null : mCurrentNotebook;
    }
    
    public boolean isReady() {
        return _isReady;
    }

    /**
     * Returns true without doing anything when not ready. A null pad clears the notebook and its
     * pages but leaves mCurrentPage as it was.
     */
    public boolean setEditingNotebook(PadStoreItem pad) {
        if (!_isReady) {
            return true;
        }
        if (pad == null) {
            mCurrentPages = null;
            mCurrentNotebook = null;
            return true;
        }

        try {
            List<PageStoreItem> pages = _store.getPages(pad.getPadId(), true);

            // Both must be set before setCurrentPage runs below, because its checks read
            // mCurrentNotebook and mCurrentPages.
            mCurrentNotebook = pad;
            mCurrentPages = pages;

            if (pages.size() == 0) {
                // For an empty notebook, listeners hear of a change only if a page had been
                // current.
                if (mCurrentPage != null) {
                    mCurrentPage = null;
                    onCurrentPageChanged();
                }
            } else {
                int ind;
                String pageName = pad.getCurrentPage();

                if (pageName == null) {
                    ind = 0;
                } else {
                    // A saved name that no page has falls back to the first page through defInd 0.
                    ind = pageIndexByName(pageName, 0);
                }

                if (ind < 0) {
                    ind = 0;
                }

                // If this page is already current, setCurrentPage returns false and no event
                // fires.
                setCurrentPage(mCurrentPages.get(ind));
            }

        }
        catch (Exception ex) {
            Logger.v(ex, "============= setCurrentlyEditingNotebook(): exception");
            mCurrentPages = null;
            mCurrentNotebook = null;
            return false;
        }

        return true;
    }

    /**
     * Resizes the default page to the view only while nothing holds ink. It refuses views under 50
     * in either dimension, an active selection, gesture inking in progress, any non-blank stored
     * page and any non-empty viewed page. It shares its lock with reset.
     */
    public synchronized boolean resetEditingNotebookToViewSize(int w, int aviewHeight) {
        if (w < 50 || aviewHeight < 50) {
            return false;
        }

        IPageViewController viewCtr = _inkControl.getInkPageViewController();
        if (viewCtr == null) {
            return  false;
        }
        if (viewCtr.hasSelection() || viewCtr.isGestureInkingInProgress(false)) {
            return false;
        }

        viewCtr.stopGestureInking();

        //first check if we haven't any page with ink
        List<PageStoreItem> pages = getEditingNotebookPages();

        if (pages != null) {
            for (PageStoreItem page : pages) {
                if (!page.isBlank()) {
                    return false;
                }
            }
        }

        ArrayList<ViewedPage> viewedPages = new ArrayList<ViewedPage>(2);
        viewCtr.getViewedPages(viewedPages, null, null);
        for (ViewedPage vpage : viewedPages) {
            if (vpage._page != null) {
                if (!vpage._page.isEmpty()) {
                    return false;
                }
            }
        }

        PageLayout layout = viewCtr.getPageLayout();
        if (layout == null) {
            return false;
        }

        if (!_inkControl.adjustDefaultPageSizeToMatchView(w, aviewHeight, layout, false)) {
            return false;
        }

        // The store is cleared before reset, so reset rebuilds from an empty store. If the store
        // needs no sync client, reset then creates a fresh notebook with the adjusted default
        // size.
        _store.clearStore();
        reset();

        // Immediately update view according to new inkpage size
        viewCtr.onNotebookResized();

        return true;
    }

    public PageObject loadPage(long padId, String pageName, int pageNumber) {
        PageObject pageObj = _store.loadPageModelObject(padId, pageName);
        // A negative pageNumber keeps whatever number the loaded page already carries.
        if (pageNumber >= 0 && pageObj != null) {
            pageObj.setPageNumber(pageNumber);
        }
        return pageObj;
    }

    public long getEditingNotebookId() {
        return !_isReady || mCurrentNotebook == null ? -1 : mCurrentNotebook.getPadId();
    }
    
    public boolean setCurrentPageByName(String pageName) {
        if (!_isReady || mCurrentNotebook == null || mCurrentPages == null) {
            return false;
        }
        // Asking for the current page's name returns false here, while setCurrentPageByIndex
        // returns true for the current page.
        if (mCurrentPage != null && mCurrentPage.getName().equals(pageName)) {
            return false;
        }

        int ind = pageIndexByName(pageName, -1);
        if (ind < 0) {
            return false;
        }

        return setCurrentPage(mCurrentPages.get(ind));
    }
    
    public boolean setCurrentPageByIndex(int index) {
        if (!_isReady || mCurrentNotebook == null || mCurrentPages == null || index < 0 || index >= mCurrentPages.size()) {
            return false;
        }

        PageStoreItem page = mCurrentPages.get(index);
        if (page == null) {
            return false;
        }

        if (mCurrentPage != null && mCurrentPage == page) {
            return true;
        }

        return setCurrentPage(page);
    }

    /**
     * Throws when the editing state is incomplete. On the last page it either returns false or
     * asks for a new empty page at the end, using the current page's paper style.
     */
    public boolean nextPage(boolean createIfMissing) {
        if (!_isReady) {
            return false;
        }
        if (mCurrentNotebook == null || mCurrentPages == null || mCurrentPage == null) {
            throw new RuntimeException(" nextPage() - current page settins are ambigous");
        }

        int pageIndex = mCurrentPages.indexOf(mCurrentPage);
        if (pageIndex < 0) {
            throw new RuntimeException(" nextPage() - current page was not found");
        }

        if (pageIndex < mCurrentPages.size() - 1) {
            // The result of setCurrentPage is ignored, so moving forward reports true.
            setCurrentPage(mCurrentPages.get(pageIndex + 1));
        } else {
            if (!createIfMissing) {
                return false;
            } else {
                // This only inserts the new page at pageIndex + 1. It does not make the new page
                // current.
                return addEmptyPageIntoPad(mCurrentNotebook,
                                           pageIndex + 1,
                                           mCurrentPage.getPaperStyle(), true);
            }
        }
        return true;
    }

    public boolean prevPage() {
        if (!_isReady) {
            return false;
        }
        if (mCurrentPages == null || mCurrentPage == null) {
            throw new RuntimeException(" nextPage() - current page settins are ambigous");
        }

        int pageIndex = mCurrentPages.indexOf(mCurrentPage);
        // Index 0, the first page, has no previous page.
        if (pageIndex < 1) {
            return false;
        }

        setCurrentPage(mCurrentPages.get(pageIndex - 1));
        return true;
    }

    public List<PageStoreItem> getEditingNotebookPages() {
        return mCurrentPages;
    }

    public int getEditingNotebookPagesCount() {
        return mCurrentPages==null ? 0 : mCurrentPages.size();
    }

    /**
     * Throws, rather than returning null, when not ready or when no notebook is loaded. It can
     * still return null when the notebook has no pages.
     */
    public PageStoreItem getEditingPage() {
        if (!_isReady || mCurrentPages == null) {
            throw new RuntimeException(" getEditingPage() - not available");
        }
        return mCurrentPage;
    }

    public PadStoreItem createNewNotebook() {
        if (!_isReady) {
            return null;
        }
        
        // The new notebook takes the ink control's default page size.
        PadStoreItem newPad = _store.createNewNotebook("UNKNOWN FROM ANDROID",
                                                       _inkControl.setDefaultPageSize(), false);
        if (newPad == null) {
            return null;
        } else {
            _notebookList.add(newPad);
        }

        if (!addEmptyPageIntoPad(newPad, 0, _defStyle.getCacheKey(), true)) {
            Logger.v("============= createNewNotebook(): addEmptyPageIntoPad failed");
            // If the first page cannot be added, reset reloads the list from the store and
            // replaces the locally appended one. newPad is returned either way.
            reset();
        }

        return newPad;
    }
    
    public void deleteNotebook(PadStoreItem pad) {
        throw new RuntimeException("deleteNotebook() not implemented");
    }

    /**
     * Works only on the editing notebook and never deletes its last remaining page. It has no
     * _isReady check.
     */
    public boolean deletePage(long padId, String pageName) {
        if (mCurrentNotebook == null ||
            mCurrentNotebook.getPadId() != padId ||
            mCurrentPages == null || mCurrentPages.size() <= 1 ) {
            return false;
        }
        
        int ind = pageIndexByName(pageName, -1);
        if (ind < 0) {
            return false;
        }
        
        // Picks the neighbour as the new current page. Example: with pages a, b, c, deleting c
        // selects b and deleting a also selects b.
        if (ind == mCurrentPages.size() - 1) {
            // Assigning the field directly fires no listener event. The new current name is passed
            // to the store with the delete instead.
            mCurrentPage = mCurrentPages.get(ind - 1);
        } else {
            mCurrentPage = mCurrentPages.get(ind + 1);
        }
        
        boolean ret = _store.deleteNotebookPage(padId, pageName, mCurrentPage.getName());
        if (!ret) {
            Logger.v("============= deletePage(): deleteNotebookPage failed");
        }
        return ret;
    }


    public void onCurrentPageChanged()
    {
        synchronized (_listeners) {
            for (INotebooksChangeListener listener : _listeners) {
                listener.onCurrentPageChanged();
            }
        }
    }
    
    /**
     * The return value of addEmptyPageIntoPad is dropped.
     */
    public void insertEmptyPageIntoEditingNotebook(int number, boolean loadIntoMem) {
        if (mCurrentNotebook == null) {
            return;
        }
        String style;
        // The style comes from the page at index number - 1, the page the new one follows.
        // Example: with 5 pages, number 3 copies the third page's style, and number 5 copies the
        // last page's style. Number 0, or a number past the page count, uses the default style.
        if (number <= 0 || mCurrentPages == null || mCurrentPages.size() < number) {
            style = _defStyle.getCacheKey();
        } else {
            style = mCurrentPages.get(number - 1).getPaperStyle();
        }

        addEmptyPageIntoPad(mCurrentNotebook, number, style, loadIntoMem);
    }

    public void commitPage(ViewedPage page, boolean mayCreateSnapshot, boolean keepSnapshots) {
        _store.saveNotebookPage(page, mayCreateSnapshot, keepSnapshots);
        // The dirty flag is cleared only after saveNotebookPage returns, so an exception from it
        // leaves the page dirty.
        page.setDirty(false);
    }

    public synchronized void reset() {
         List<PadStoreItem> pads = _store.getPadListInCreateOrder();

        PadStoreItem pad = null;
        // Keeps the edited notebook by id but switches to the freshly loaded object. The loop has
        // no break, so the last match wins.
        if (mCurrentNotebook != null) {
            long padId = mCurrentNotebook.getPadId();
            if (pads != null) {
                for (PadStoreItem p: pads) {
                    if (p.getPadId() == padId) {
                        pad = p;
                    }
                }
            }
        }
        if (pad == null && pads != null && !pads.isEmpty() ) {
            pad = pads.get(0);
        }

        _notebookList = pads;
        // If the store returns null, the controller stays not ready and setEditingNotebook below
        // does nothing.
        _isReady = pads != null;

        setEditingNotebook(pad); // not throwing
        // Creates a starter notebook only when the store returned an empty list and needs no sync
        // client.
        if (_isReady && !_store.requiresENSyncClient() && _notebookList.isEmpty()) {
            createNewNotebook();
        }
    }

    public int getPageNumber() {
        return 0;
    }

    public File getPadCurrentPageThumb(PadStoreItem pad) {
        return !_isReady || pad == null ? null : _store.getPadThumbnailFile(pad);
    }

    // Makes sure the notebooks are set up; reports bad storage if loading failed
    public void setupIfNeeded() {
        // Works on the controller that the ink control returns, which is not necessarily this
        // instance.
        NotebooksController ctr = _inkControl.getNotebooksController();
        ctr._context = _inkControl.getContext();
        if (!ctr.isReady()) {
            ctr.setup();
        }
        // Checked again after setup, because reset leaves the controller not ready when the store
        // returns no pad list.
        if (!ctr.isReady()) {
            ExceptionHelper.badStorage(TAG, "Notebooks metadata load is failed");
        }
    }
}
