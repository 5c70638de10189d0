/*
 * Holds a linked notebook together with its owner details, the shared notebook and the owner's
 * notebook. CONVERTER builds one from a cursor row. It loads the linked notebook through
 * SyncService and reads the owner notebook GUID and owner user id from columns 10 and 19, so it
 * depends on the query's column order. The other fields are left for callers to fill. toString
 * joins the present parts with no separators; ownerUserId 0 counts as unset.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.SharedNotebook;

/**
 * A compound of linked notebook
 */
public class LinkedNotebookLinkInfo {

    public static final Converter<LinkedNotebookLinkInfo> CONVERTER = new Converter<LinkedNotebookLinkInfo>() {

        @Nullable
        @Override
        public LinkedNotebookLinkInfo convert(@NonNull Cursor c) {
            LinkedNotebookLinkInfo linkedNotebookInfo =
                    new LinkedNotebookLinkInfo(SyncService.loadLinkedNotebook(c));
            linkedNotebookInfo.ownerNotebookGuid = c.getString(10);
            linkedNotebookInfo.ownerUserId = c.getInt(19);
            return linkedNotebookInfo;
        }
    };

    public LinkedNotebook linkedNotebook;
    public SharedNotebook sharedNotebook;
    public Notebook ownerNotebook;
    public String ownerName;
    public String ownerNotebookGuid;
    public int ownerUserId;

    /**
     * Only the linked notebook is set here; sharedNotebook, ownerNotebook and ownerName stay null
     * until assigned.
     */
    public LinkedNotebookLinkInfo(LinkedNotebook LinkedNotebook) {
        this.linkedNotebook = LinkedNotebook;
    }

    /**
     * If nothing is set, the result is an empty string; ownerName never appears in it.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (sharedNotebook != null) {
            sb.append("sharedNotebook.getUsername=" + sharedNotebook.getUsername());
        }
        if (ownerNotebook != null) {
            sb.append("sharedNotebook.getName=" + ownerNotebook.getName());
        }
        if (linkedNotebook != null) {
            sb.append("linkedNotebook.getShareName=" + linkedNotebook.getShareName());
        }
        if (ownerUserId != 0) {
            sb.append("linkedNotebook.ownerUserId=" + ownerUserId);
        }
        return sb.toString();
    }

}
