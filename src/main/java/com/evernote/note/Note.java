/*
 * Defines the shared contract for a note whose content can be read as ENML or YDoc text, whether
 * it comes from stored note data or from an open composer draft. Subclasses supply the readers,
 * resources and metadata. The base class turns a reader into a string while holding the draft
 * manager's editing lock for the note's GUID, and it picks the content URI from the linked flag.
 */
package com.evernote.note;

import android.content.Context;
import android.net.Uri;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.FileUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Common base class for a note read from the database and a composer draft.
 */
public abstract class Note {

    public static final int EXPECTED_WEBVIEW_PADDING = 10;

    public static final Logger LOGGER = Logger.getLogger(Note.class);

    public final Context mContext;

    /**
     * Key for the editing lock in getContent; subclasses also use it to locate the note's stored
     * files.
     */
    public final String mGuid;

    /**
     * True for a note in a linked notebook; it selects the URI in baseUri and is passed on to the
     * subclass file lookups.
     */
    public final boolean mbIsLinked;

    public Note(Context context, String noteGuid, boolean isLinked) {
        mContext = context;
        mGuid = noteGuid;
        mbIsLinked = isLinked;
    }

    public abstract MetaInfo metaInfo();

    public abstract List<DraftResource> allResources(boolean forceRefresh) throws IOException;

    public abstract Reader enmlReader() throws IOException;

    public abstract Reader yDocReader(boolean useEditingFormat) throws IOException;

    public abstract String getNotebookGuid();

    public abstract ContentClass getContentClass();

    public abstract boolean isSimpleRichText();

    public abstract ArrayList<String> getTags();


    /**
     * Passes forceRefresh as false, so a subclass that keeps a cached list can return it.
     */
    public List<DraftResource> allResources() throws IOException {
        return allResources(false);
    }

    public String getEnml() throws IOException {
        return getContent(true, false);
    }

    /**
     * Get the YDoc content of this note.
     */
    public String getYDoc(boolean useEditingContent) throws IOException {
        return getContent(false, useEditingContent);
    }

    public final Uri baseUri() {
        return mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE;
    }

    /**
     * The lock is held for the whole open-and-read. The finally block closes the reader,
     * swallowing any close error, and then releases the lock even when opening or reading throws.
     * When enml is true, useEditingContent is ignored.
     */
    public String getContent(boolean enml, boolean useEditingContent) throws IOException {
        Reader reader = null;
        try {
            DraftManager.getInstance().lockEditing(mGuid);
            reader = enml ? enmlReader() : yDocReader(useEditingContent);
            StringBuilder content = FileUtils.readFromReader(reader);
            return content.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    //ignore
                }
            }
            DraftManager.getInstance().unlockEditing(mGuid);
        }
    }
}
