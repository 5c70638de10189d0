package com.evernote.eninkcontrol.store;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Abstract Class representing an interface to various types of data stores
 * used for a pad, a.k.a. notebook
 */
public abstract class StoreController {

    public static final String TAG = "StoreController";

    /**
     * Compile-time constants; code guarded by them does not run while they stay false.
     */
    public static final boolean DEBUG = false;
    public static final boolean TRACING = false;

    /**
     * Values for _storeType. Each is-check below matches exactly one of them, so any other value
     * answers false to all three.
     */
    public static final int EVERNOTE_SYNC_STORE = 1;
    public static final int IN_MEMORY_STORE = 2;
    public static final int ONE_NOTE_STORE = 3;

    /**
     * Change codes. onNoteChanged passes the one it receives on to the notebooks controller
     * unchanged.
     */
    public static final int CHGTYPE_PAGE_META_SAVED = 1;
    public static final int CHGTYPE_NOTE_CREATED_IN_DB = 2;
    public static final int CHGTYPE_NOTE_UPDATED_IN_DB = 3;
    public static final int CHGTYPE_PAGE_THUMB_CREATED = 4;
    public static final int CHGTYPE_STORE_RESET = 5;
    public static final int CHGTYPE_STORE_CLEARED = 6;

    /**
     * Public fields, set here only by the constructor. _inkControl may be null, which
     * onNoteChanged tolerates.
     */
    public int _storeType;
    public IENInkControl _inkControl;

    public StoreController(IENInkControl inkControl, int storeType) {
        _inkControl = inkControl;
        _storeType = storeType;
    }

    public boolean isInMemStore() { return (_storeType == IN_MEMORY_STORE); }
    public boolean isOneNoteStore() { return (_storeType == ONE_NOTE_STORE); }
    public boolean requiresENSyncClient() { return (_storeType == EVERNOTE_SYNC_STORE); }

    /**
     * Throws unless a subclass overrides it, so callers must use it only on stores that do.
     */
    public List<ENInkExchangeResource> getPageDataImages(boolean isForPlainTextVersion) {
        throw new RuntimeException("setStoreWithPageDataImages is not implemented");
    }


    /**
     * Handler against General note change detection by Store internals
     */
    public void onNoteChanged(long pad, String pageName, int changeType) {
        // pageName is not forwarded. With no ink control or no notebooks controller, the
        // notification is dropped silently.
        if (_inkControl == null) {
            return;
        }
        NotebooksController ctl = _inkControl.getNotebooksController();
        if (ctl != null) {
            ctl.onNoteChanged(pad, changeType);
        }
    }

    /**
     * Open the Store & prepare it for use.
     */
    public abstract void openStore();

    /**
     * Close the Store after use.
     */
    public abstract void closeStore();

    /**
     * Optional operation for stores that hold intermediate data before flushing
     * them out to a permanent storage (e.g. database, file system)
     */
    public void clearStore() {}

    /**
     * Perform cleanup on the Store after use.
     * Remove Notes data no longer represented in the viewed notebooks.
     */
    public abstract void expungeOrphanPages();

    /**
     * @return List of all available Pads.
     */
    public abstract List<PadStoreItem> getPadListInCreateOrder();

    /**
     * Gets the Pad Instance Object from local Cache/Database.
     *
     * @param padId ID of the Pad to retrieve.
     * @return  PadStoreItem (null if not found).
     **/
    public abstract PadStoreItem getPad(long padId);

    /**
     * Creates a new Pad.  The Pad data will not be saved by this method.
     * @param padTitle  Pad Title.
     * @param pageSize Pad Page Size.
     * @param isPrivate True if Pad is to be hidden from online servers.
     * @return Newly created, returned as PadStoreItem, single Pad or null if unsuccessful.
     */
    public abstract PadStoreItem createNewNotebook(String padTitle, PUSizeF pageSize, boolean isPrivate);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void setDefaultPageSize(int width, int height) {}

    /**
     * @return Pad cover file (image).
     * @param store
     */
    public abstract File getPadThumbnailFile(PadStoreItem store);

    /**
     *
     * @param padId
     * @param orderedViewed
     * @return list of notebook pages stored for the given pad
     */
    public abstract List<PageStoreItem> getPages(long padId, boolean orderedViewed);

    public abstract PageStoreItem createPageStoreItem();

    /**
     * @param padId
     * @param pageModel
     * @param oldResourceFile
     */
    public abstract File generateResourceDataFileForPage(long padId, PageObject pageModel, File oldResourceFile);

    /**
     * @param page
     * @param dataStream
     */
    public abstract void addNewPageRes(PageStoreItem page, InputStream dataStream) throws Exception;

    /**
     * @param page
     * @param resName
     * @param dataStream
     */
    public abstract void updatePageRes(PageStoreItem page, String resName, FileInputStream dataStream) throws Exception;

    /**
     * @param padId
     * @param pageName
     */
    public abstract PageObject loadPageModelObject(long padId, String pageName);

    /**
     * Add a New Page to the given location in store.
     *
     * @param padId
     * @param pageRef
     */
    public abstract boolean addPage(long padId, PageObject pageRef, int location, String afterPageName, boolean isOnDb);

    public abstract void saveNotebookPage(ViewedPage omPage, boolean isNew, boolean tagsOnly);

    /**
     * @param padId
     * @param srcPageName
     * @param destPageName
     * @param destUri
     */
    public abstract boolean savePageResource(long padId, String srcPageName, String destPageName, Uri destUri);

    /**
     * Delete the given page for all Stores.
     * For In-Memory store, this will also mark the page for deletion
     * (assuming, this method may be followed by a saveNotebook call, to persist the changed data).
     * For OneNote store, this method also saves the notebook
     * (the caller may not issue another save operation afterwards)
     * In all cases, caller should follow with a call of this method with
     * the next page to be shown as indicated by the return value.
     *
     * @param padId
     * @param pageName
     * @param padGuid
     */
    public abstract boolean deleteNotebookPage(long padId, String pageName, String padGuid);

    /**
     * Updates the Current Page Name in the DB for the given Pad.
     *
     * @param convPad
     * @param pageName
     */
    public abstract void updateCurrentPageNameIfNeeded(PadStoreItem convPad, String pageName);

    /**
     * The thumbnail as a Bitmap will eventually be recognized and cached
     * either in RAM or on the File System
     *
     * @param padId
     * @param pageName
     * @param image
     */
    public abstract boolean saveThumbnailForPage(long padId, String pageName, Bitmap image);

    /**
     * The Snapshot bitmap will eventually be recognized and cached
     * either in RAM or on the File System
     *
     * @param padId
     * @param pageName
     * @param image
     */
    public abstract File saveSnapshotFileForPage(long padId, String pageName, Bitmap image, boolean isOnDb);
    
    /**
     * Gets the file representing the thumbnail image for the given page
     *
     * @param padId
     * @param pageName
     */
    public abstract File getPageThumbnailFile(long padId, String pageName);

    /**
     * Gets the file representing the resource (image) for the given page
     *
     * @param padId
     * @param pageName
     */
    public abstract File getPageResFile(long padId, String pageName, String pageGuid);

    public abstract File getPageSnapshotFile(long padId, String pageName);


}
