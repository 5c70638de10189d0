/*
 * Plain field holder for a resource's type, name, MIME, paper style key (starting at the default
 * style's key), page number and blank flag.
 */
package com.evernote.eninkcontrol.store;

import com.evernote.eninkcontrol.model.PaperStyle;

public class ENResource {
    public int mType;
    public String mName;
    public String mMime;

    public String mPaperStyle = PaperStyle.defaulStyle().getCacheKey();
    public int mPageNumber;

    public boolean mBlank;
}
