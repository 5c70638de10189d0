/*
 * Abstract page resource record. The update service fills it through these setters, including
 * size, mime, blank flag and note id, before passing it to the store to add a new page resource.
 */
package com.evernote.eninkcontrol.store;

public abstract class PageStoreItem {

    public static final String TAG = "PadStoreItem";


    public abstract String getName();
    public abstract String getPaperStyle();
    public abstract long getPadId();
    public abstract int getPageNumber();

    public abstract void setWidth(short width);
    public abstract void setHeight(short height);

    public abstract void setPageNumber(int pageNum);
    public abstract void setName(String name);
    public abstract void setPaperStyle(String paperStyle);
    public abstract void setType(int type);
    public abstract void setBlank(boolean val);
    public abstract void setMime(String mime);
    public abstract void setNoteId(long noteId);

    public abstract boolean isBlank();
}
