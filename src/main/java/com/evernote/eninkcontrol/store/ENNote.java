/*
 * Plain holder for a note's guid, version, width and height strings and its list of resources.
 */
package com.evernote.eninkcontrol.store;

import java.util.ArrayList;
import java.util.List;

public class ENNote {
    public String mGuid;
    public int mVersion;
    public String mWidth;
    public String mHeight;
    public List<ENResource> mResources = new ArrayList<ENResource>();
}
