/*
 * Holds one page's metadata, stored as a binary-plist dictionary: pad id, type, name, MIME, paper
 * style key, page number, resource name, blank flag and an optional original exchange resource.
 * The original resource is nested as its own dictionary through ENInkExchangeResourceHelper. A
 * record is built either from a decoded dictionary or from a live PageObject, which supplies the
 * name, the MIME choice and blankness. The PageStoreItem setters change the stored fields, while
 * the width and height setters store nothing.
 */
package com.evernote.eninkcontrol.store;

import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.PaperStyle;

public class ENPageStoreItem extends PageStoreItem {
    public static String META_ATTR_PAD_ID = "padId";
    public static String META_ATTR_TYPE = "type";
    public static String META_ATTR_NAME = "name";
    public static String META_ATTR_MIME = "mime";
    public static String META_ATTR_PAPERSTYLE = "paper";
    public static String META_ATTR_PAGENUMBER = "pageNo";
    public static String META_ATTR_RESOURCE = "resName";
    public static String META_ATTR_BLANK = "blank";
    public static String META_ATTR_ORIGRES = "origRes";


    public long mPadId;
    public int mType;
    public String mName;
    public String mMime;

    /**
     * Starts as the default paper style's cache key; decoding replaces it with the stored string.
     */
    public String mPaperStyle = PaperStyle.defaulStyle().getCacheKey();
    public int mPageNumber;

    public String mResourceName;

    public boolean mBlank;

    // Original exchange resource of the page, if any.
    public ENInkExchangeResource mOrigRes = null;

    public void decodeFromBPList(BPListObject obj) {
        BPListDictObject dict = (BPListDictObject)obj;

        // Every field but origRes is read without a default, so the dictionary is expected to
        // carry all of these keys, as encodeToBPList writes them.
        mPadId = dict.getLong(META_ATTR_PAD_ID);
        mType = dict.getInt(META_ATTR_TYPE);
        mName = dict.getString(META_ATTR_NAME);
        mMime = dict.getString(META_ATTR_MIME);
        mPaperStyle = dict.getString(META_ATTR_PAPERSTYLE);
        mPageNumber = dict.getInt(META_ATTR_PAGENUMBER);

        mResourceName = dict.getString(META_ATTR_RESOURCE);
        mBlank = dict.getBoolean(META_ATTR_BLANK);

        // An absent origRes key resets mOrigRes to null, so decoding again does not keep a
        // resource from earlier data.
        BPListObject orig = dict.optBPlistObject(META_ATTR_ORIGRES, null);
        if (orig != null) {
            mOrigRes = ENInkExchangeResourceHelper.decodeExchangeResFromBPList(orig);
        } else {
            mOrigRes = null;
        }
    }

    public BPListObject encodeToBPList() {
        BPListDictObject dict = new BPListDictObject();
        dict.putLong(META_ATTR_PAD_ID, mPadId);
        dict.putInt(META_ATTR_TYPE, mType);
        dict.putString(META_ATTR_NAME, mName);
        dict.putString(META_ATTR_MIME, mMime);
        dict.putString(META_ATTR_PAPERSTYLE, mPaperStyle);
        dict.putInt(META_ATTR_PAGENUMBER, mPageNumber);
        dict.putString(META_ATTR_RESOURCE, mResourceName);
        dict.putBoolean(META_ATTR_BLANK, mBlank);

        // origRes is written only when present, matching the optional read in decodeFromBPList.
        if (mOrigRes != null) {
            dict.putBPListObject(META_ATTR_ORIGRES, ENInkExchangeResourceHelper.encodeExchangeResToBPList(mOrigRes));
        }

        return dict;
    }

    /**
     * mResourceName and mOrigRes stay null here, and the type is set to 1.
     */
    public ENPageStoreItem(long padId, PageObject pageObj, String paperStyle, int pageNumber) {
        mPadId = padId;
        mType = 1;
        mName = pageObj.getPageName();
        mMime = pageObj.hasImageResources() ? "image/jpeg" : "image/png";

        mPaperStyle = paperStyle;
        mPageNumber = pageNumber;
        mBlank = pageObj.isEmpty();
    }

    public ENPageStoreItem(BPListDictObject obj) {
        decodeFromBPList(obj);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPaperStyle() {
        return mPaperStyle;
    }

    @Override
    public void setPaperStyle(String style) {
        mPaperStyle = style;
    }

    @Override
    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public boolean isBlank() {
        return mBlank;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setMime(String mime) {
        mMime = mime;
    }

    @Override
    public void setHeight(short h) {
    }

    @Override
    public void setWidth(short w) {
    }

    @Override
    public void setBlank(boolean blank) {
        mBlank = blank;
    }

    @Override
    public long getPadId() {
        return mPadId;
    }

    /**
     * ENPadStoreItem.renumerate calls this to keep each number equal to the page's list position.
     */
    @Override
    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    /**
     * Note id and pad id share one field, so this overwrites mPadId.
     */
    @Override
    public void setNoteId(long noteId) {
        mPadId = noteId;
    }

}
