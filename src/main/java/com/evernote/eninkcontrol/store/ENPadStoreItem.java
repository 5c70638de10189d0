/*
 * Keeps a pad's metadata and its ordered ENPageStoreItem pages, and persists both as a
 * binary-plist dictionary whose pages key holds one nested dictionary per page. Decoding replaces
 * the page list, and encoding omits the pages key when the list is empty, which decoding accepts.
 * Page numbers follow list positions: each insert and removal calls renumerate so page i carries
 * number i. Pages are found by name, and mCurrentPage stores the selected page's name.
 */
package com.evernote.eninkcontrol.store;

import com.evernote.eninkcontrol.bplist.BPListArrayObject;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;

import java.util.ArrayList;
import java.util.List;

public class ENPadStoreItem extends PadStoreItem {
    public static final boolean DEBUG = false;
    public static final String TAG = "ENPadStoreItem";

    public static String META_ATTR_VERSION = "version";
    public static String META_ATTR_NAME = "name";
    public static String META_ATTR_WIDTH = "width";
    public static String META_ATTR_HEIGHT = "height";
    public static String META_ATTR_CURR_PAGE = "currPage";

    public static String META_ATTR_PAGES = "pages";

    /**
     * mId is neither encoded nor decoded, so it stays 1 unless set directly.
     */
    public long mId = 1;
    public int mVersion = 0;
    public String mName = "OneNote";
    public int mPadWidth = 0;
    public int mPadHeight = 0;

    public String mCurrentPage;

    public List<ENPageStoreItem> mPages = new ArrayList<>();

    public List<ENPageStoreItem> getENPages(){
        return mPages;
    }

    public void decodeFromBPList(BPListObject obj) {
        BPListDictObject dict = (BPListDictObject)obj;

        mVersion = dict.getInt(META_ATTR_VERSION);
        mName = dict.getString(META_ATTR_NAME);
        mPadWidth = dict.getInt(META_ATTR_WIDTH);
        mPadHeight = dict.getInt(META_ATTR_HEIGHT);
        mCurrentPage = dict.getString(META_ATTR_CURR_PAGE);


        // Clearing first keeps a second decode on the same object from appending to pages left
        // from an earlier one.
        mPages.clear();

        // A missing pages key leaves the list empty; every element present must be a dictionary or
        // the cast throws.
        BPListArrayObject pages = (BPListArrayObject)dict.optBPlistObject(META_ATTR_PAGES, null);
        if (pages != null) {
            for (BPListObject o: pages) {
                ENPageStoreItem page = new ENPageStoreItem((BPListDictObject)o);
                mPages.add(page);
            }
        }
    }

    public BPListObject encodeToBPList() {
        BPListDictObject dict = new BPListDictObject();
        dict.putInt(META_ATTR_VERSION, mVersion);
        dict.putString(META_ATTR_NAME, mName);
        dict.putString(META_ATTR_CURR_PAGE, mCurrentPage);
        dict.putInt(META_ATTR_WIDTH, mPadWidth);
        dict.putInt(META_ATTR_HEIGHT, mPadHeight);

        if (!mPages.isEmpty()) {
            BPListArrayObject pages = new BPListArrayObject();
            for (ENPageStoreItem page: mPages) pages.add(page.encodeToBPList());
            dict.putBPListObject(META_ATTR_PAGES, pages);
        }

        return dict;
    }

    public ENPageStoreItem findPage(String pageName) {
        for (ENPageStoreItem page: mPages) {
            if (pageName.equals(page.getName())) return page;
        }
        return null;
    }

    public ENPadStoreItem(BPListDictObject obj) {
        decodeFromBPList(obj);
    }

    public ENPadStoreItem() {
    }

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

    /**
     * includePad does not affect the result; the new ArrayList can be changed without altering
     * mPages, though the page objects are shared.
     */
    public ArrayList<PageStoreItem> getPagesCopy(boolean includePad) {
        return new ArrayList<PageStoreItem>(mPages);
    }

    public void insertPageSilently(int position, ENPageStoreItem page, boolean isSelect) {
        // Out-of-range positions append: with three pages, position -1 or 3 both insert at index
        // 3, while 1 inserts before the old second page.
        int pos = (position < 0 || position >= mPages.size())? mPages.size() : position;
        mPages.add(pos, page);

        if (isSelect) mCurrentPage = page.getName();

        renumerate();
    }

    public boolean isEmpty() {
        return mPages.isEmpty();
    }

    public void removePageByName(String id) {
        ENPageStoreItem page = findPage(id);
        if (page != null) {
            mPages.remove(page);
            renumerate();
        }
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
     * Assigns 0-based numbers in list order; after removing the middle one of pages 0, 1, 2 the
     * remaining two become 0 and 1.
     */
    public void renumerate() {
        int i = 0;
        for (ENPageStoreItem page: mPages){
            page.setPageNumber(i++);
        }
    }
}
