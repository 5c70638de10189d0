/*
 * Bundles a linked notebook, its guid and its restrictions, decoding the restrictions from their
 * stored integer form once, in the constructor.
 */
package com.evernote.client;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.NotebookRestrictions;

/**
 * A class contains data required for sync processes
 */
public class LinkedNotebookSyncInfo {

    public String mLinkedNotebookGuid;
    public NotebookRestrictions mRestrictions;
    public LinkedNotebook mLinkedNotebook;

    public LinkedNotebookSyncInfo(String linkedNotebookGuid, int restrictionsDBValue, LinkedNotebook linkedNotebook) {
        mLinkedNotebookGuid = linkedNotebookGuid;
        mRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(restrictionsDBValue);
        mLinkedNotebook = linkedNotebook;
    }

    public LinkedNotebook getLinkedNotebook() {
        return mLinkedNotebook;
    }

    public String getLinkedNotebookGuid() {
        return mLinkedNotebookGuid;
    }

    public NotebookRestrictions getRestrictions() {
        return mRestrictions;
    }

    /**
     * Writable only if creating and updating notes are both allowed; either restriction alone
     * makes it read-only.
     */
    public boolean isWritable() {
        return !mRestrictions.isNoCreateNotes() && !mRestrictions.isNoUpdateNotes();
    }
}
