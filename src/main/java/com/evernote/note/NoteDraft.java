/*
 * Adapts a composer draft to the Note contract by forwarding each call to the wrapped draft or its
 * meta info, so draft content can be read through Note.getContent like a stored note.
 */
package com.evernote.note;

import android.content.Context;

import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a Draft to make it look like a Note.
 */
public class NoteDraft extends Note {

    public final Draft draft;

    /**
     * The GUID and linked flag are read from the draft's meta info, so that meta info must already
     * be present when the draft is wrapped.
     */
    public NoteDraft(Context context, Draft draft) {
        super(context, draft.getMetaInfo().getGuid(), draft.getMetaInfo().getLinked());
        this.draft = draft;
    }

    @Override
    public MetaInfo metaInfo() {
        return draft.getMetaInfo();
    }

    @Override
    public List<DraftResource> allResources(boolean forceRefresh) throws IOException {
        return draft.getResources(forceRefresh);
    }

    @Override
    public Reader enmlReader() throws IOException {
        return draft.getEnmlReader(false);
    }

    @Override
    public Reader yDocReader(boolean useEditingFormat) throws IOException {
        // Only the third argument comes from the caller; the first two are fixed.
        return draft.getYDocReader(false, true, useEditingFormat);
    }

    @Override
    public String getNotebookGuid() {
        return draft.getMetaInfo().getNotebookGuid();
    }

    @Override
    public ContentClass getContentClass() {
        return draft.getMetaInfo().getContentClass();
    }

    /**
     * Returns the wrapped draft.
     */
    public Draft getDraft() {
        return draft;
    }

    @Override
    public boolean isSimpleRichText() {
        return draft.isSimpleRichText();
    }

    @Override
    public ArrayList<String> getTags() {
        return draft.getTags();
    }
}
