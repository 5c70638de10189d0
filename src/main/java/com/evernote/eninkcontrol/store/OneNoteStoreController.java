/*
 * Keeps an on-disk ink store of notebooks ("pads") and their pages. A binary-plist store meta file
 * lists the pads, and each pad directory holds per-page meta files, snapshots, ".data" page images
 * and pen-kit files. The store is filled either by reopening the saved meta file or by expanding
 * incoming page-data images into pad 1, and getPageDataImages hands the resulting images back.
 * Page saves go through PageMetadataService, then createPageImage builds a fresh page data file
 * through PageUpdateService. onNoteChanged persists the store meta only for note-created and
 * store-reset changes, while _pads and _tempFileNamesCounter are shared by every path.
 */
package com.evernote.eninkcontrol.store;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.bplist.BPListArrayObject;
import com.evernote.eninkcontrol.bplist.BPListDecoder;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListEncoder;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.ViewedPage;
import com.evernote.eninkcontrol.png.PUJpeg;
import com.evernote.eninkcontrol.png.PUPng;
import com.evernote.eninkcontrol.util.BitmapHelper;
import com.evernote.eninkcontrol.util.FileHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class OneNoteStoreController extends StoreController {
  public static final String TAG = OneNoteStoreController.class.getSimpleName();
  public static final boolean DEBUG = false;
  public static final boolean TRACING = false;

  // Page data image is a JPEG or PNG file with embedded metadata.
  public static final boolean SUPPORT_PAGEDATA = true;
  // Thumbnails are not supported.
  public static final boolean SUPPORT_THUMBNAILS = false;

  // Mark what type of notifications should be async. Default to false (i.e. synchronous).
  public static final boolean USE_ASYNCH_NOTIFY = false;

  // Enable using saved PageMetadata for creating image data image.
  public static final boolean USE_SAVED_PAGEMETADATA_FOR_IMAGECREATE = true;

  public static final String STORE_META_FILE = "storeMeta";
  public static final String STORE_DIR_NAME = "InkStore";
  public static final String IMAGES_DIR_NAME = "Images";

  /**
   * Page data files are named "<pageName>.data" inside the pad directory;
   * onPageResourceDataFileUpdated writes them and getPageDataImages picks them up.
   */
  public static final String DATA_FILE_EXTENTION = ".data";

  /**
   * Key of the pads array inside the store meta dictionary; saveStore writes it and openStore
   * reads it back.
   */
  public static String META_ATTR_PADS = "pads";

  public PageMetadataService _pageMetadataService = null;
  /**
   * Picks async or sync in saveNotebookPage on the pen-kit path; it is set back to true after each
   * such save, so setAsyncSave(false) covers a single save.
   */
  public boolean isAsyncSave = true;

  /**
   * getPad looks pads up by position id - 1, so each pad's mId is expected to be its index plus
   * one (createNewNotebook assigns size + 1).
   */
  public List<ENPadStoreItem> _pads = new ArrayList<>();

  /**
   * PageObjects loaded from incoming images, in input order; they are passed to loadFinish.
   */
  public List<PageObject> pages = new ArrayList<>();

  public String _resultPagesDir = null;

  /**
   * True when a results directory is given outside the app's internal files directory; getStoreDir
   * then roots the store in the external files directory.
   */
  public boolean _bUseExternalStore = false;

  /**
   * Only ever incremented; its value makes unique suffixes for directories renamed aside in
   * clearStore and for temporary meta file names.
   */
  public int _tempFileNamesCounter = 0;

  /**
   * True only when a non-null but empty image list was given.
   */
  public boolean _bStartedAsEmpty = false;

  /**
   * A null imageInfo reopens the saved store; any non-null list, even an empty one, replaces the
   * store with those images. Example: a resultPagesDir under getFilesDir() keeps the store
   * internal, while any other path switches to external storage.
   */
  public OneNoteStoreController(IENInkControl inkControl, List<ENInkExchangeResource> imageInfo, String resultPagesDir) throws Exception {
    super(inkControl, 3);
    _pageMetadataService = new PageMetadataService(this);

    _resultPagesDir = resultPagesDir;
    if(resultPagesDir == null)
      _bUseExternalStore = false;
    else
      _bUseExternalStore = !resultPagesDir.startsWith(_inkControl.getContext().getFilesDir().getAbsolutePath());
    if(imageInfo == null) {
      openStore();
    }
    else {
      setStoreWithPageDataImages(imageInfo);
    }
  }

  @Override
  public void addNewPageRes(PageStoreItem item, InputStream stream) throws Exception {
    Logger.v("=========== addNewPageRes: ");
  }

  @Override
  public void closeStore() {
    saveStore();
  }

  public void setAsyncSave(boolean asyncSave) {
    isAsyncSave = asyncSave;
  }

  // -------------------------------------------------------------------------------------------

  public final synchronized void saveStore() {
    // With no pads there is nothing to persist, so the store is cleared instead, which also moves
    // aside and empties the directory holding the meta file.
    if(_pads.isEmpty()) {
      clearStore();
      return;
    }

    try {
      BPListDictObject storeMetaObj = new BPListDictObject();
      BPListArrayObject padsArrObj = new BPListArrayObject();
      for(ENPadStoreItem padItem : _pads) {
        padsArrObj.add(padItem.encodeToBPList());
      }
      storeMetaObj.putBPListObject(META_ATTR_PADS, padsArrObj);

      // The meta is encoded into a temp file in the same directory first, and the old meta file is
      // deleted and replaced only after a complete encode, so a failed encode leaves the previous
      // meta file in place.
      final File storeMetaFile = getStoreMetaFile();
      File tempStoreFile = File.createTempFile("TEMPSTORE", ".tempstore", getStoreDir());
      final OutputStream os = new BufferedOutputStream(new FileOutputStream(tempStoreFile), 32768);
      if(!BPListEncoder.encodeToStream(storeMetaObj, os)) {
        throw new RuntimeException("Store: save store error");
      }
      os.close();
      storeMetaFile.delete();
      tempStoreFile.renameTo(getStoreMetaFile());
    } catch(Exception ex) {
      // Failures are reported to the ink control rather than thrown, so callers such as closeStore
      // never see an exception.
      _inkControl.onInkControlException(new ENInkException("closeStore(): Exception caught", false, ex));
    }
  }

  /**
   * Created on demand, so callers always get a directory path even after clearStore has moved the
   * old one aside.
   */
  public File getStoreDir() {
    File rootDir = _bUseExternalStore? _inkControl.getContext().getExternalFilesDir(null) : _inkControl.getContext().getFilesDir();
    File storeDir = new File(rootDir, STORE_DIR_NAME);
    if(!storeDir.isDirectory()) {
      storeDir.mkdirs();
    }
    return storeDir;
  }

  public File getStoreMetaFile() {
    return new File(getStoreDir(), STORE_META_FILE);
  }

  /**
   * Directory is "note<id>" under the store, e.g. pad 1 gives InkStore/note1; it is created only
   * when onlyIfExists is true and it is missing.
   */
  public File getNoteDir(long notebookId, boolean onlyIfExists) {
    final File storeDir = getStoreDir();
    final File notebookDir = new File(storeDir, "note" + notebookId);
    if(onlyIfExists && !notebookDir.isDirectory()) {
      notebookDir.mkdirs();
    }
    return notebookDir;
  }

  @Override
  public File getPageResFile(long notebookId, String pageName, String key) {
    File notebookDir = getNoteDir(notebookId, true);
    return PageFilesHelper.getPageResFile(notebookDir, pageName, key);
  }

  @Override
  public File getPageThumbnailFile(long notebookId, String pageName) {
    return null;
  }

  @Override
  public File getPadThumbnailFile(PadStoreItem pad) {
    return null;
  }

  @Override
  public File getPageSnapshotFile(long notebookId, String pageName) {
    File notebookDir = getNoteDir(notebookId, true);
    return PageFilesHelper.getPageSnapshotFile(notebookDir, pageName);
  }

  @Override
  public File generateResourceDataFileForPage(long notebookId, PageObject page, File snapshotFile) {
    if (!snapshotFile.exists()) {
      Logger.v("============= generateResourceDataFileForPage(): snapsshot file for page does not exist; snapshotFile=" + snapshotFile.getName());
      return null;
    }

    File notebookDir = getNoteDir(notebookId, true);
    File metaFile = PageFilesHelper.getPageMetaFile(notebookDir, page.getPageName());
    if (!metaFile.exists()) {
      Logger.v("============= generateResourceDataFileForPage(): meta file for page does not exist; metaFile=" + metaFile.getName());
      return null;
    }

    HashMap<UUID, File> resFiles = new HashMap<UUID, File>();

    File destThisPageResData = PageFilesHelper.getPageTempDataFile(notebookDir, page.getPageName());
    try {
      byte[] buf = new byte[8192];

      ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
      InputStream is = new BufferedInputStream(new FileInputStream(metaFile), 8192);
      FileHelper.safeCopy(is, baos, -1, buf);
      baos.flush();
      byte[] pageMetaData = baos.toByteArray();

      // resFiles starts empty here, so the PNG branch runs and embeds the metadata and signature
      // into the snapshot image.
      if (resFiles.size() == 0) {
        // do not create PUJpeg.createPageResDataFile if no resource
        if (_inkControl instanceof ENInkHuaWeiControl) {
          // For this control type the signature is written under a separately named PNG chunk.
          PUPng.createPageResDataFileWithSignature(snapshotFile, pageMetaData, page.getPageSignature().toJSON(), destThisPageResData, PUPng.PAGE_HUAWEI_SIGNATURE_CHUNK_NAME);
        } else {
          PUPng.createPageResDataFileWithSignature(snapshotFile, pageMetaData, page.getPageSignature().toJSON(), destThisPageResData);
        }
      } else {
        PUJpeg.createPageResDataFile(notebookDir, snapshotFile, pageMetaData, resFiles, destThisPageResData);
      }
    } catch (Exception ex) {
      Logger.v(ex, "============= generateResourceDataFileForPage(): exception while createPageResourceFile");
      _inkControl.onInkControlException(new ENInkException("generateResourceDataFileForPage(): exception while createPageResourceFile", false, ex));
      return null;
    }

    // Delete snapshot after success
    snapshotFile.delete();

    if (!destThisPageResData.exists()) {
      return null;
    }
    return destThisPageResData;
  }

  @Override
  public void updatePageRes(PageStoreItem pageItem, String keyCode, FileInputStream fInputStream) throws Exception {
  }

  @Override
  public boolean savePageResource(long notebookId, String pageName, String key, Uri uri) {
    try {
      File saveTo = getPageResFile(notebookId, pageName, key);
      boolean bSuccess = FileHelper.copyUriDataToFile(_inkControl.getContext(), uri, saveTo);
      if (!bSuccess) {
        Logger.v("============= savePageResource(): page resource FAILED to save: " + pageName);
      }
      return bSuccess;
    } catch (Exception ex) {
      _inkControl.onInkControlException(new ENInkException("savePageResource(): Exception caught", false, ex));
      return false;
    }
  }

  @Override
  public boolean saveThumbnailForPage(long notebookId, String pageName, Bitmap bmThumbnail) {
    return false;
  }

  @Override
  public File saveSnapshotFileForPage(long notebookId, String pageName, Bitmap bmImage, boolean jpeg) {
    File snapshotFile = getPageSnapshotFile(notebookId, pageName);
    boolean bSuccess = BitmapHelper.saveBitmap(bmImage, snapshotFile, jpeg);
    if (!bSuccess) {
      return null;
    }
    return snapshotFile;
  }

  @Override
  public PadStoreItem createNewNotebook(String name, PUSizeF size, boolean notify) {
    ENPadStoreItem padItem = new ENPadStoreItem();
    padItem.mId = _pads.size() + 1;
    padItem.mName = UUID.randomUUID().toString();
    padItem.mPadWidth = (int)(size.x + 0.5f);
    padItem.mPadHeight = (int)(size.y + 0.5f);

    _pads.add(padItem);

    if (notify) {
      asyncNotifyDataChanges(padItem.mId, null, CHGTYPE_NOTE_CREATED_IN_DB);
    }
    return padItem;
  }

  @Override
  public PadStoreItem getPad(long notebookId) {
    // Id 1 maps to index 0; id 0, negative ids and ids past the list end return null.
    long index = notebookId - 1; // note IDs start from 1
    if(index >= 0 && index < _pads.size()) {
      return _pads.get((int)index);
    }
    return null;
  }

  @Override
  public List<PadStoreItem> getPadListInCreateOrder() {
    // Returns a new list, so callers can reorder or remove entries without touching _pads; the pad
    // objects themselves are shared.
    return new ArrayList<PadStoreItem>(_pads);
  }


  @Override
  public void updateCurrentPageNameIfNeeded(PadStoreItem item, String pageName) {
    ENPadStoreItem padItem = (ENPadStoreItem)item;
    padItem.mCurrentPage = pageName;
  }

  // -------------------------------------------------------------------------------------------

  @Override
  public void clearStore() {
    // Clears the pads in memory first. The store directory is renamed with a counter suffix, e.g.
    // InkStore becomes InkStore0, and then emptied, so getStoreDir can create a fresh directory
    // immediately. The store-cleared change only notifies and does not save.
    _pads.clear();

    // Move the store directory aside and remove its files
    File noteDir = getStoreDir();
    if (noteDir.exists()) {
      String dirAbsPath = noteDir.getAbsolutePath() + (_tempFileNamesCounter++);
      noteDir.renameTo(new File(dirAbsPath));
      FileHelper.clearDirectory(new File(dirAbsPath), true);
    }

    onNoteChanged(0L, null, CHGTYPE_STORE_CLEARED);
  }


  @Override
  public PageObject loadPageModelObject(long padId, String pageName) {
    File notebookDir = getNoteDir(padId, true);
    File metaFile = PageFilesHelper.getPageMetaFile(notebookDir, pageName);
    return _pageMetadataService.loadPageFromMetafile(padId, pageName, metaFile);
  }

  /**
   * Rebuilds _pads from the store meta file. A missing file, a pad referring to a missing page
   * meta file, or any exception during decoding ends with an empty, cleared store.
   */
  @Override
  public synchronized void openStore() {
    File storeMetaFile = getStoreMetaFile();
    if(!storeMetaFile.exists()) {
      // Brand new store
      clearStore();
      return;
    }
    try {
      InputStream is = new BufferedInputStream(new FileInputStream(storeMetaFile), 8192);
      BPListDictObject storeMetaObj = (BPListDictObject)BPListDecoder.decodeBPList(is, (int)storeMetaFile.length(), false);
      BPListArrayObject padsArrObj = (BPListArrayObject)storeMetaObj.optBPlistObject(META_ATTR_PADS, null);
      if(padsArrObj != null) {
        for(BPListObject padObj : padsArrObj) {
          ENPadStoreItem padItem = new ENPadStoreItem((BPListDictObject)padObj);
          // Empty pads are dropped rather than restored.
          if(padItem.isEmpty()) {
            continue;
          }
          // Check if "note<padId>" directory exists with page meta files. If not, re-create the store
          boolean metaExist = true;
          // Every page listed for the pad must still have its meta file. If any one is missing,
          // clearStore also discards the pads already added and the loop stops.
          for(PageStoreItem pagePriv : padItem.getENPages()) {
            File metaFile = PageFilesHelper.getPageMetaFile(getNoteDir(padItem.getPadId(), true), pagePriv.getName());
            if(!metaFile.exists()) {
              metaExist = false;
              break;
            }
          }
          if(!metaExist) {
            clearStore();
            break;
          }

          _pads.add(padItem);
        }
      }

    } catch(Exception ex) {
      _inkControl.onInkControlException(new ENInkException("openStore() caught exception", false, ex));
      // Covers I/O errors and plist objects of unexpected types from the casts above.
      clearStore(); // on any exception, clear the store in memory
    }
  }

  @Override
  public void expungeOrphanPages() {
  }

  /**
   * Forwards to onNoteChanged on the caller's thread.
   */
  public final void asyncNotifyDataChanges(long notebookDbId, String pageName, int changeType) {
    onNoteChanged(notebookDbId, pageName, changeType);
  }

  /**
   * Writes the page's meta file, replacing any old one, and returns a store item for it, or null
   * when the meta file does not exist after saving.
   */
  public final ENPageStoreItem createPageItemWithMetadata(ENPadStoreItem padItem, PageObject page, int orderingIndex, String idStickerUUID) {
    File storedir = getNoteDir(padItem.getPadId(), true);
    File metaFile = PageFilesHelper.getPageMetaFile(storedir, page.getPageName());
    if(metaFile.exists()) {
      // Overwrite the old meta file
      metaFile.delete();
    }

    // The pen-kit flag is set before saving so that it is recorded in the meta file.
    if (checkIsHuaWeiRender()) {
      page.setPenKitCanvas(true);
    }

    // Wrap the page in a ViewedPage for savePageMetafile.
    _pageMetadataService.savePageMetafile(new ViewedPage(page, padItem.getPadId(), null), metaFile, true, null);
    if(!metaFile.exists()) {
      Logger.v("============= addPage(): meta file saving failed");
      return null;
    }

    return new ENPageStoreItem(padItem.getPadId(), page, idStickerUUID, orderingIndex);
  }

  @Override
  public boolean addPage(long notebookId, PageObject page, int pageOrder, String idStickerUUID, boolean hasReaction) {
    ENPadStoreItem padItem = (ENPadStoreItem)getPad(notebookId);
    if(padItem == null) {
      return false;
    }

    ENPageStoreItem pageItem = createPageItemWithMetadata(padItem, page, pageOrder, idStickerUUID);
    if (pageItem == null) {
      return false;
    }
    padItem.insertPageSilently(pageOrder, pageItem, hasReaction);

    asyncNotifyDataChanges(padItem.mId, pageItem.getName(), CHGTYPE_NOTE_CREATED_IN_DB);
    return true;
  }

  /**
   * Builds a blank page sized to the pad, numbers it pageOrder and inserts it. No notification is
   * sent and the store is not saved.
   */
  public final boolean insertEmptyPageToPadSilently(ENPadStoreItem padItem, int pageOrder, String idStickerUUID) {
    if (padItem == null) {
      return false;
    }
    PUSizeF padSize = new PUSizeF(padItem.getPadWidth(), padItem.getPadHeight());
    PageObject page = PageObject.createPageObject(padSize);
    if (page == null) {
      return false;
    }
    page.setPageNumber(pageOrder);
    ENPageStoreItem pageItem = createPageItemWithMetadata(padItem, page, pageOrder, idStickerUUID);
    padItem.insertPageSilently(pageOrder, pageItem, false);
    return true;
  }

  /**
   * Replaces the whole store with pad 1 built from the given images. Each non-blank image is
   * expanded into a temp-named meta file, loaded, renamed to its page name and appended; blank
   * entries become empty pages. Example: [blank, blank, A] counts nextPageOrder to 2, then at A
   * creates the pad, inserts two empty pages at index 0 and appends A with ordering index 2.
   */
  public final void setStoreWithPageDataImages(List<ENInkExchangeResource> imageInfo) throws Exception {
    _bStartedAsEmpty = (imageInfo != null && imageInfo.isEmpty());
    // The previous store and loaded page list are discarded before anything new is expanded.
    clearStore();
    pages.clear();

    int nextPageOrder = 0;

    // Every incoming page goes into pad 1's directory.
    File storedir = getNoteDir(1L, true);

    if(imageInfo == null || imageInfo.isEmpty()) {
      // CHGTYPE_STORE_RESET also triggers saveStore, which, with no pads, clears the store again.
      onNoteChanged(0L, null, CHGTYPE_STORE_RESET);
      return;
    }

    ENPadStoreItem padItem = null;


    for(ENInkExchangeResource info : imageInfo) {
      if(info.mUri == null) {
        // Blank page
        if (padItem == null) {
          // No pad exists yet, so leading blanks are only counted here; they are inserted once the
          // first real page sets the pad size.
          nextPageOrder++;
        } else {
          if (!insertEmptyPageToPadSilently(padItem, -1, "")) {
            throw new ENInkException("setStoreWithPageDataImages: Failed to add empty page", false);
          }
        }
        continue;
      }
      InputStream is = _inkControl.getContext().getContentResolver().openInputStream(info.mUri);
      // Unique temp name such as "tempMetaFile3", so several images can be expanded into the same
      // directory without clashing.
      String fName = "tempMetaFile" + (_tempFileNamesCounter++);
      if(!PUPng.expandPageResource(is, storedir, fName)) {
        Logger.v("=========== setStoreWithPageResources: PUPng.expandPageResource() returned false");
        throw new ENInkException("setStoreWithPageDataImages: PUPng.expandPageResource() returned false", false);
      }

      File metaFile = PageFilesHelper.getPageMetaFile(storedir, fName);
      if (!metaFile.exists()) {
        Logger.v("=========== setStoreWithPageDataImages: !meta.exists()");
        throw new ENInkException("setStoreWithPageDataImages: metadata file failed to be created", false);
      }

      long padId = 1L;
      PageObject page = _pageMetadataService.loadPageFromMetafile(padId, fName, metaFile);
      // A duplicate page name within the pad gets a random UUID, and the meta file is rewritten so
      // the stored name matches.
      if(padItem != null && padItem.findPage(page.getPageName()) != null) {
        // Page name already used in this pad: give the page a new name
        page.setPageName(UUID.randomUUID().toString());
        _pageMetadataService.savePageMetafileSynchNoLock(page, metaFile);
      }
      // The meta file must carry the page's own name so that later lookups by page name find it;
      // on failure the temp file is removed and the load aborts.
      if(!metaFile.renameTo(PageFilesHelper.getPageMetaFile(storedir, page.getPageName()))) {
        Logger.v("=========== setStoreWithPageDataImages: meta.renameTo() failed");
        metaFile.delete();
        throw new ENInkException("setStoreWithPageDataImages: meta.renameTo() failed", false);
      }

      ENPageStoreItem pageItem =  new ENPageStoreItem(1L, page, "", nextPageOrder);
      pageItem.mOrigRes = info;

      // The pad is created lazily because its size comes from the first real page, rounded to the
      // nearest integer.
      if (padItem == null)  {
        PointF pageSize = page.getPageSize();
        padItem = new ENPadStoreItem();
        padItem.mId = 1L;
        padItem.mName = UUID.randomUUID().toString();
        padItem.mPadWidth = (int)(pageSize.x + 0.5f);
        padItem.mPadHeight = (int)(pageSize.y + 0.5f);
        _pads.add(padItem);
        // Inserts one empty page at index 0 for each blank entry before the first real image; all
        // such pages are blank and identical.
        for (ENInkExchangeResource tmpInfo : imageInfo) {
          // Add all blank pages (mUri == null) before the 1st non-blank page
          if (tmpInfo.mUri != null) {
            break;
          }
          if (!insertEmptyPageToPadSilently(padItem, 0, "")) { // empty stickerID means non-new page
            throw new ENInkException("setStoreWithPageDataImages: Failed to add empty page", false);
          }
        }
      }

      // Append the page to the array
      padItem.insertPageSilently(-1, pageItem, false);

      pages.add(page);
    }

    // All pages are handed over only after every image expanded, so an exception above skips
    // loadFinish entirely.
    _inkControl.loadFinish(pages);

    // The store-reset change also saves the store meta for the new pad.
    onNoteChanged(0L, null, CHGTYPE_STORE_RESET);
  }

  @Override
  public List<ENInkExchangeResource> getPageDataImages(boolean excludeBlank) {
    if(_pads.size() <= 0) {
      return null;
    }
    ArrayList<PageStoreItem> pages = _pads.get(0).getPagesCopy(true);
    if(pages.size() < 1) {
      return null;
    }
    ArrayList<ENInkExchangeResource> pageDatas = new ArrayList<>();
    boolean updatedOrigRes = false;
    for(PageStoreItem pageInfo : pages) {
      if(excludeBlank && pageInfo.isBlank()) {
        continue;
      }
      File inkFile = getPageDataFile(1L, pageInfo.getName());
      ENInkExchangeResource origImage = ((ENPageStoreItem)pageInfo).mOrigRes;
      String origName = origImage != null? origImage.mName : null;
      if(inkFile.exists()) {
        if(_resultPagesDir != null) {
          File resultPageDir = new File(_resultPagesDir);
          // Skips the page when the results path is not a directory and either exists as something
          // else or cannot be created.
          if( !resultPageDir.isDirectory() && (resultPageDir.exists() || !resultPageDir.mkdir()) ) {
            Logger.v("=========== getPageImages: external dir can not be created: " + _resultPagesDir);
            continue;
          }
          try {
            File inkUpdatedFile = File.createTempFile("UpdatedInkFile", "", new File(_resultPagesDir));
            // The data file is moved, not copied, so a later call finds no ".data" file and
            // returns this new mOrigRes instead.
            if(!inkFile.renameTo(inkUpdatedFile)) {
              Logger.v("=========== getPageImages: error while page file renaming: ");
              continue;
            }
            ((ENPageStoreItem) pageInfo).mOrigRes = new ENInkExchangeResource(origName, Uri.fromFile(inkUpdatedFile), ((ENPageStoreItem) pageInfo).mMime, null);
            pageDatas.add(((ENPageStoreItem) pageInfo).mOrigRes);
          } catch (IOException e) {
            _inkControl.onInkControlException(new ENInkException("getPageDataImages caught exception", false, e));
            continue;
          }
        }
        else {
          ((ENPageStoreItem) pageInfo).mOrigRes = origImage = new ENInkExchangeResource(origName, Uri.fromFile(inkFile), ((ENPageStoreItem) pageInfo).mMime, null);
          pageDatas.add(origImage);
        }
        updatedOrigRes = true;
      } else if(origImage != null) {
        pageDatas.add(origImage);
      } else {
        Logger.v("=========== getPageImages: no image for page: " + pageInfo.getName());
      }
    }
    // Runs saveStore on this thread whenever any mOrigRes was replaced.
    if (updatedOrigRes) {
      //synch save.
      saveStore();
    }
    return pageDatas.isEmpty()? null : pageDatas;
  }

  @Override
  public PageStoreItem createPageStoreItem() {
    return null;
  }

  public File getPageDataFile(long notebookId, String pageName){
    final File padDir = getNoteDir(notebookId, true);
    File dataFile = new File(padDir, pageName + DATA_FILE_EXTENTION);
    return dataFile;
  }

  @Override
  public void onNoteChanged(long notebookId, String pageName, int type) {
    super.onNoteChanged(notebookId, pageName, type);
    // Only CHGTYPE_NOTE_CREATED_IN_DB and CHGTYPE_STORE_RESET persist the store. The other types
    // only notify.
    if (type == CHGTYPE_NOTE_CREATED_IN_DB || type == CHGTYPE_STORE_RESET) {
      saveStore();
    }
  }


  @Override
  public List<PageStoreItem> getPages(long notebookId, boolean includeBlanks) {
    ENPadStoreItem padItem = (ENPadStoreItem) getPad(notebookId);
    if (padItem == null) {
      return null;
    }
    return padItem.getPagesCopy(includeBlanks);
  }

  @Override
  public void saveNotebookPage(final ViewedPage page, boolean useSequential, final boolean bSynchPageImageCreation) {
    System.nanoTime();
    final long notebookId = page._notebookId;
    final String pageName = page._page.getPageName();

    ENPadStoreItem padItem = (ENPadStoreItem) getPad(notebookId);
    if (padItem != null) {
      ENPageStoreItem pageItem = padItem.findPage(pageName);
      if (pageItem != null) {
        pageItem.setBlank(page._page.isEmpty());
      }
    }
    final File storedir = getNoteDir(notebookId, true);
    final File metaFile = PageFilesHelper.getPageMetaFile(storedir, pageName);

    if (checkIsHuaWeiRender()) {
      if (isAsyncSave) {
        async(notebookId, pageName, page, metaFile, bSynchPageImageCreation);
      } else {
        sync(notebookId, pageName, page, metaFile, bSynchPageImageCreation);
      }
      // Reset after every pen-kit save, so a synchronous request applies only once.
      setAsyncSave(true);
    } else {
      _pageMetadataService.savePageMetafile(page, metaFile, bSynchPageImageCreation, new PageMetadataService.IPageSaveListener() {
        @Override
        public void onMetadataSaveComplete(boolean bSuccess) {
          // CHGTYPE_NOTE_UPDATED_IN_DB does not save the store. It is saved by
          // CHGTYPE_NOTE_CREATED_IN_DB once a new resource data file exists.
          OneNoteStoreController.this.onNoteChanged(notebookId, pageName, CHGTYPE_NOTE_UPDATED_IN_DB);
          OneNoteStoreController.this.createPageImage(notebookId, pageName, bSynchPageImageCreation);
        }
      });
    }
  }

  /**
   * Has PageUpdateService rebuild the page's image data. A newly created resource file triggers a
   * note-created change, which saves the store. An updated one records the mime type and blank
   * flag and copies the image stream into the page's ".data" file.
   */
  public final void createPageImage(long notebookId, String pageName, boolean bSychImageCreate) {
    PageUpdateService.updatePageResContentData(_inkControl, notebookId, pageName,
            false, bSychImageCreate,
            new PageUpdateService.IPageUpdateConsumer() {
              @Override
              public void onNewPageResourceDataFileCreated(long notebookId, String pageName,
                                                           InputStream isImageData) {
                // CHGTYPE_NOTE_CREATED_IN_DB saves the store after a new resource data file was created.
                OneNoteStoreController.this.onNoteChanged(notebookId, pageName, CHGTYPE_NOTE_CREATED_IN_DB);
              }

              @Override
              public void onPageUpdateFailed(long notebookId, String pageName) {

              }

              @Override
              public void onPageResourceDataFileUpdated(long notebookId, String pageName, boolean isPng, boolean isBlank, InputStream isImageData) {
                ENPadStoreItem padItem = (ENPadStoreItem) getPad(notebookId);
                if (padItem == null) {
                  return;
                }
                ENPageStoreItem pageItem = padItem.findPage(pageName);
                if (pageItem == null) {
                  return;
                }
                // The mime type stored here is reused for the exchange resources built in
                // getPageDataImages.
                pageItem.setMime(isPng? "image/png" : "image/jpeg");
                pageItem.setBlank(isBlank);
                File saveTo = getPageDataFile(notebookId, pageName);
                if (saveTo == null) {
                  return;
                }
                OutputStream osSave = null;
                try {
                  osSave = new BufferedOutputStream(new FileOutputStream(saveTo), 16*1024);
                  FileHelper.safeCopy(isImageData, osSave, -1, new byte[2048]);
                  osSave.close();
                }
                catch (IOException e) {
                  // Write errors are only logged; the page keeps the mime type and blank flag set
                  // above.
                  Logger.v(e);
                }
              }
            }
    );
  }

  @Override
  public boolean deleteNotebookPage(long padId, String pageId, String forceAddTo) {
    ENPadStoreItem padItem = (ENPadStoreItem)getPad(padId);
    if(padItem == null) {
      return false;
    }
    padItem.removePageByName(pageId);
    if (pageId.equals(padItem.mCurrentPage)) padItem.mCurrentPage = forceAddTo;
    asyncNotifyDataChanges(padItem.mId, pageId, CHGTYPE_NOTE_UPDATED_IN_DB);
    return true;
  }

  @SuppressLint("CheckResult")
  public final void async(final long padId, final String pageName, final ViewedPage page, final File metaFile, final boolean bSychImageCreate) {
    try {
      if(!((HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView).getCurrentHuaWeiView().isShown()) {
        return;
      }
    } catch (Exception e) {
      return;
    }

    // Only start the save from the main thread
    if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
      return;
    }

    Single.create(new SingleOnSubscribe<Boolean>() {
      @Override
      public void subscribe(final SingleEmitter<Boolean> e) throws Exception {
        e.onSuccess(true);
      }
    }).subscribeOn(Schedulers.io())   // asynchronous
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                Logger.e("OneNoteStoreController async() e = " + throwable.getMessage());
              }
            })
            .subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean isOk) throws Exception {
                // Pen-kit files sit in the pad directory, named with a fixed prefix plus the page
                // name.
                File svgFile = getPageSnapshotFile(padId, "penkit_snapshot_file_" + pageName);
                PenkitUtils.savePenKitPath(((HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView).getCurrentHuaWeiView(), svgFile);

                File penkitSaveFile = getPenKitSaveFile(padId, "penkit_binary_save_file_" + pageName);
                HuaWeiParentView hwParentView = getHuaWeiRenderView();
                if (hwParentView != null) {
                  hwParentView.getCurrentHuaWeiView().save(penkitSaveFile.getPath());
                }

                page._page.setPenKitCanvas(true);
                page._page.setPenKitFile(penkitSaveFile);
                _pageMetadataService.savePageMetafile(page, metaFile, bSychImageCreate, new PageMetadataService.IPageSaveListener() {
                  @Override
                  public void onMetadataSaveComplete(boolean bSuccess) {
                    try {
                      if(!((HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView).getCurrentHuaWeiView().isShown()) {
                        return;
                      }

                      ((HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView).asyncCompleted();
                      OneNoteStoreController.this.onNoteChanged(padId, pageName, CHGTYPE_NOTE_UPDATED_IN_DB);
                      OneNoteStoreController.this.createPageImage(padId, pageName, bSychImageCreate);
                      _inkControl.addPage(page._page); //save page
                    } catch (Exception e) {
                    }
                  }
                });
              }
            });
  }

  @Nullable
  public final HuaWeiParentView getHuaWeiRenderView() {
    if (checkIsHuaWeiRender()) {
      HuaWeiParentView hwParentView = (HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView;
      return hwParentView;
    }
    return null;
  }

  /**
   * Same steps as async, run inline on the caller's thread, without the second visibility check or
   * asyncCompleted.
   */
  public final void sync(final long padId, final String pageName, final ViewedPage page, final File metaFile, final boolean bSychImageCreate) {
    try {
      if(!((HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView).getCurrentHuaWeiView().isShown()) {
        return;
      }
    } catch (Exception e) {
      return;
    }
    File svgFile = getPageSnapshotFile(padId, "penkit_snapshot_file_" + pageName);
    PenkitUtils.savePenKitPath(((HuaWeiParentView)((ENInkHuaWeiControl)_inkControl)._renderView).getCurrentHuaWeiView(), svgFile);

    File penkitSaveFile = getPenKitSaveFile(padId, "penkit_binary_save_file_" + pageName);
    HuaWeiParentView hwParentView = getHuaWeiRenderView();
    if (hwParentView != null) {
      hwParentView.getCurrentHuaWeiView().save(penkitSaveFile.getPath());
    }

    page._page.setPenKitCanvas(true);
    page._page.setPenKitFile(penkitSaveFile);
    _pageMetadataService.savePageMetafile(page, metaFile, bSychImageCreate, new PageMetadataService.IPageSaveListener() {
      @Override
      public void onMetadataSaveComplete(boolean bSuccess) {
        OneNoteStoreController.this.onNoteChanged(padId, pageName, CHGTYPE_NOTE_UPDATED_IN_DB);
        OneNoteStoreController.this.createPageImage(padId, pageName, bSychImageCreate);
        _inkControl.addPage(page._page); //save page
      }
    });
  }

  /**
   * True only when the ink control is the pen-kit control type and its render view is the pen-kit
   * parent view.
   */
  public final boolean checkIsHuaWeiRender() {
    if (_inkControl != null && _inkControl instanceof ENInkHuaWeiControl) {
      ENInkHuaWeiControl renderControl = (ENInkHuaWeiControl)_inkControl;
      if (renderControl._renderView != null && (renderControl._renderView instanceof HuaWeiParentView)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Plain path in the pad directory; the file itself is written by the pen-kit view's save.
   */
  public File getPenKitSaveFile(long padId, String fileName) {
    final File padDir = getNoteDir(padId, true);
    File saveFile = new File(padDir, fileName);
    return saveFile;
  }
}
