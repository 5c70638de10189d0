package com.evernote.eninkcontrol.util;

import com.evernote.eninkcontrol.store.ENInkExchangeResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the resource list as first given and as currently edited, and deletes files of dropped
 * resources.
 */
public class ENInkExchangeListsMgr {
    public List<ENInkExchangeResource> mOriginal;
    public List<ENInkExchangeResource> mCurrent;
    public ENInkExchangeListsMgr(List<ENInkExchangeResource> original) {
        if (original==null) {
            mOriginal = new ArrayList<>();
        } else {
            mOriginal = original;
        }
        // A copy, so later changes to mCurrent never alter mOriginal.
        mCurrent = new ArrayList<>(mOriginal); // create copy, don't do same reference
    }
    public List<ENInkExchangeResource> getCurrentList() {
        return mCurrent;
    }
    
    public final ENInkExchangeResource findMatchingResInList(List<ENInkExchangeResource> setExchRes,
            ENInkExchangeResource res) {
        for (ENInkExchangeResource resExch : setExchRes) {
            // Resources match by mUri only, and a null mUri on a checked resource throws
            // NullPointerException.
            if (resExch.mUri.equals(res.mUri)) {
                return resExch;
            }
        }
        return null;
    }
    public void updateCurrentList(List<ENInkExchangeResource> setExchRes, boolean bRemoveOldUnusedResources) {
        if (setExchRes==null) {
            setExchRes = new ArrayList<>();
        }
        // don't delete old resources when removing is not requested
        if (!bRemoveOldUnusedResources) {
            // The given list is kept by reference, so the caller's later edits to it show up in
            // mCurrent.
            mCurrent = setExchRes;
            return;
        }
        // remember the new list, then delete files of dropped resources
        List<ENInkExchangeResource> lateList = mCurrent;
        mCurrent = setExchRes;
        for (ENInkExchangeResource res : lateList) {
            if (findMatchingResInList(mCurrent, res) == null) {
                // A file is deleted only if its resource left the current list and was never in
                // the original list.
                if (findMatchingResInList(mOriginal, res) == null) { // if the local resource was not
                    // in original list, its file is deleted
                    File file = new File(res.mUri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
