/*
 * Implements StoreController by keeping pads and pages only in Java lists, with no files behind
 * them. Pads live in _pads and receive ids equal to their 1-based position, so getPad finds a pad
 * by subtracting one. Each pad keeps its pages in _pages, and each page wraps a PageObject that
 * serves as the page data itself. Adding or deleting a page renumbers the list and then reports
 * the change through onNoteChanged right away. The file, snapshot, thumbnail and resource methods
 * return null or false, and the save, open and close hooks do nothing.
 */
package com.evernote.eninkcontrol.store;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.PaperStyle;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InMemStoreController extends StoreController {
    public static final String TAG = "InMemStoreController";
    public static final boolean TRACING = false;
    public static final boolean DEBUG = true;
    public static final boolean USE_ASYNCH_NOTIFY = false;

    /**
     * Index i holds the pad with id i+1; this class only appends to the list, which keeps that
     * mapping valid.
     */
    public List<InMemPadStoreItem> _pads = new ArrayList<>();

    public InMemStoreController(IENInkControl control) {
        super(control, 2);
    }

    /**
     * Pad record whose pages are kept in list order; mCurrentPage holds the selected page's name.
     */
    public class InMemPadStoreItem extends PadStoreItem {
        public long mId;
        public String mName;
        public int mPadWidth, mPadHeight;
        public List<InMemPageStoreItem> _pages = new ArrayList<InMemPageStoreItem>();

        public String mCurrentPage;

        @Override
        public String getCurrentPage() {
            return mCurrentPage;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public long getPadId() {
            return mId;
        }

        @Override
        public int getPadWidth() {
            return mPadWidth;
        }

        @Override
        public int getPadHeight() {
            return mPadHeight;
        }

        /**
         * Linear search by page name that returns null when nothing matches; id must be non-null.
         */
        public InMemPageStoreItem findPage(String id) {
            for (InMemPageStoreItem page: _pages) if (id.equals(page.getName())) return page;
            return null;
        }

        /**
         * Numbers pages from 0 in list order, and setPageNumber also pushes each number into the
         * page's PageObject.
         */
        public void renumerate() {
            int i = 0;
            for (InMemPageStoreItem page: _pages) page.setPageNumber(i++);
        }
    }

    /**
     * Page record that reads and writes name, size and blankness through its PageObject, while
     * paper style, MIME, type and number live in its own fields.
     */
    public class InMemPageStoreItem extends PageStoreItem {
        public PageObject mPage;
        public long mPadId;
        public String mMime;
        public String mPaperStyle = PaperStyle.defaulStyle().getCacheKey();
        public int mPageNumber;
        public int mType;

        public InMemPageStoreItem(long padId, PageObject infra) {
            mPage = infra;
            mPadId = padId;
        }

        @Override
        public String getName() {
            return mPage.getPageName();
        }

        @Override
        public String getPaperStyle() {
            return mPaperStyle;
        }

        @Override
        public int getPageNumber() {
            return mPageNumber;
        }

        @Override
        public boolean isBlank() {
            // Blankness comes from the PageObject, so setBlank below has nothing to store.
            return mPage.isEmpty();
        }

        @Override
        public void setWidth(short w) {
            mPage.setPageWidth(w);
        }

        @Override
        public void setHeight(short h) {
            mPage.setPageHeight(h);
        }

        @Override
        public void setName(String name) {
            mPage.setPageName(name);
        }

        @Override
        public void setMime(String mime) {
            mMime = mime;
        }

        @Override
        public void setBlank(boolean blank) {
        }

        @Override
        public long getPadId() {
            return mPadId;
        }

        @Override
        public void setPageNumber(int pageNumber) {
            // Keeps the stored number and the PageObject's own number in step.
            mPageNumber = pageNumber;
            mPage.setPageNumber(pageNumber);
        }

        @Override
        public void setPaperStyle(String paperStyle) {
            mPaperStyle = paperStyle;
        }

        @Override
        public void setType(int type) {
            mType = type;
        }

        @Override
        public void setNoteId(long noteId) {
            mPadId = noteId;
        }
    }

    /**
     * Calls onNoteChanged at once on the caller's thread; USE_ASYNCH_NOTIFY is not read.
     */
    public final void asyncNotifyDataChanges(final long padId, final String pageId, final int changeType) {
        onNoteChanged(padId, pageId, changeType);
    }

    @Override
    public PadStoreItem createNewNotebook(String title, PUSizeF size, boolean notify) {
        InMemPadStoreItem note = new InMemPadStoreItem();
        // Ids are size+1, so the first pad gets 1 and the second 2, matching getPad's
        // index-minus-one lookup.
        note.mId = _pads.size()+1;
        note.mName = UUID.randomUUID().toString();
        // Adding 0.5 before the int cast rounds non-negative sizes to the nearest integer: 210.6
        // becomes 211 and 210.4 becomes 210.
        note.mPadWidth = (int)(size.x + 0.5f);
        note.mPadHeight = (int)(size.y + 0.5f);

        _pads.add(note);

        // Change type 2 is also what addPage reports, and no page id is given for a new pad.
        if (notify) asyncNotifyDataChanges(note.mId, null, 2);

        return note;
    }

    @Override
    public boolean savePageResource(long padId, String pageId, String resName, Uri resUri) {
        return false;
    }

    @Override
    public PageObject loadPageModelObject(long padId, String resPageId) {
        // Returns the PageObject held by the page record itself, so changes made to it by the
        // caller change the stored page.
        InMemPadStoreItem note = (InMemPadStoreItem)getPad(padId);
        if (note == null) return null;

        InMemPageStoreItem page = note.findPage(resPageId);
        if (page == null) return null;

        return page.mPage;
    }

    @Override
    public File generateResourceDataFileForPage(long padId, PageObject page, File contentFile) {
        return null;
    }

    @Override
    public File getPageSnapshotFile(long padId, String pageId) {
        return null;
    }

    @Override
    public File saveSnapshotFileForPage(long padId, String pageId, Bitmap snapshot, boolean cacheForDisplay) {
        return null;
    }

    @Override
    public File getPageThumbnailFile(long noteId, String pageName) {
        return null;
    }

    @Override
    public File getPageResFile(long noteId, String pageName, String resName) {
        return null;
    }

    @Override
    public boolean saveThumbnailForPage(long noteId, String pageName, Bitmap thumbnail) {
        return false;
    }

    @Override
    public File getPadThumbnailFile(PadStoreItem pad) {
        return null;
    }

    @Override
    public PadStoreItem getPad(long padId) {
        // Ids are 1-based, so id 1 maps to index 0; zero, negative ids and ids past the list size
        // give null.
        padId--;
        if (padId < 0 || padId >= _pads.size()) return null;
        return _pads.get((int)padId);
    }

    @Override
    public PageStoreItem createPageStoreItem() {
        return null;
    }

    @Override
    public List<PadStoreItem> getPadListInCreateOrder() {
        // Builds a new list on each call, so callers can change it freely; the order is creation
        // order because pads are only appended.
        return new ArrayList<PadStoreItem>(_pads);
    }

    /**
     * Returns null for an unknown pad and otherwise a new list holding that pad's page records.
     */
    @Override
    public List<PageStoreItem> getPages(long padId, boolean includePad) {
        InMemPadStoreItem note = (InMemPadStoreItem)getPad(padId);
        if (note == null) return null;
        return new ArrayList<>(note._pages);
    }

    @Override
    public boolean addPage(long padId, PageObject pageObject, int position, String paperStyle, boolean isSelect) {
        InMemPadStoreItem note = (InMemPadStoreItem)getPad(padId);
        if (note == null) return false;

        // Out-of-range positions append: with two pages, position 5 or -1 both insert at index 2.
        int pos = (position < 0 || position >= note._pages.size())? note._pages.size() : position;

        InMemPageStoreItem page = new InMemPageStoreItem(padId, pageObject);
        page.mPaperStyle = paperStyle;

        note._pages.add(pos, page);
        // Renumbering runs before the notification, so listeners see numbers that match positions.
        note.renumerate();

        if (isSelect) note.mCurrentPage = page.getName();

        asyncNotifyDataChanges(note.mId, page.getName(), 2);

        return true;
    }

    @Override
    public boolean deleteNotebookPage(long padId, String pageId, String pageIdToSelect) {
        InMemPadStoreItem note = (InMemPadStoreItem)getPad(padId);
        if (note == null) return false;

        InMemPageStoreItem page = note.findPage(pageId);
        if (page == null) return false;

        note._pages.remove(page);
        note.renumerate();
        // If the deleted page was selected, selection moves to pageIdToSelect as given, without
        // checking it against the remaining pages.
        if (pageId.equals(note.mCurrentPage)) note.mCurrentPage = pageIdToSelect;

        // Change type 3 is reported here, together with the removed page's name.
        asyncNotifyDataChanges(note.mId, page.getName(), 3);

        return true;
    }

    @Override
    public void saveNotebookPage(ViewedPage pageObj, boolean isUserGesturedPageChange, boolean forceSnapshot_when_BLOCKING) {
    }

    @Override
    public void addNewPageRes(PageStoreItem page, InputStream dataStream) throws Exception {
    }

    @Override
    public void updatePageRes(PageStoreItem page, String resName, FileInputStream dataStream) throws Exception {
    }

    @Override
    public void updateCurrentPageNameIfNeeded(PadStoreItem note, String string) {
    }

    @Override
    public void expungeOrphanPages() {
    }

    @Override
    public void openStore() {
    }

    @Override
    public void closeStore() {
    }

}
