package com.evernote.publicinterface;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;

import java.util.Date;
import java.util.List;

/**
 * Holds parsed data for a note.
 */
public class ParsedNoteData {

    public String notebookName;
    public String notebookGuid;

    public String title;

    /**
     * Contains the content (body of the note)
     */
    public String content;

    public List<DraftResource> resources;

    /**
     * Used when no size is set.
     */
    public long noteSize = 4096L;

    public Date reminderDueDate;
    public Date reminderCompleteDate;

    public String author;
    public String contentClass;
    /**
     * Boxed so that null means no location.
     */
    public Double longitude;
    public Double latitude;
    public String action;
    public String noteGuid;
    public List<String> tags;
    public Date reminderDate;
    public String sourceApp;
    public String sourceUrl;
    public boolean isLinked;
    /**
     * if resources needs to be copied from external uri
     */
    public Uri sourceEnmlUri;

    /**
     * Note application data can consist of a key and a value
     */

    public String noteAppDataKey;
    public String noteAppDataValue;
}
