/*
 * Exposes one row of a NotesHelper query as a Note. ENML and YDoc are read from the account's
 * stored note files, while tags, notebook and content class come from the helper row at the chosen
 * position. Meta info is loaded once at construction. The resource list is built lazily by parsing
 * the ENML for resource hashes and looking those up, then cached until a refresh is forced.
 */
package com.evernote.note;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.MetaInfoHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Note that wraps around NotesHelper.
 */
public class NoteNotesHelper extends Note {
    public static final Logger LOGGER = Logger.getLogger(NoteNotesHelper.class);

    public final NotesHelper notesHelper;

    /**
     * A cache of all the resources in the note; it gets created automatically when needed i.e. allResources() is called.
     */
    public List<DraftResource> resources;

    public MetaInfo metaInfo;

    /**
     * Row index into notesHelper used by the per-row getters; the shorter constructors use row 0.
     */
    private final int mPos;

    public NoteNotesHelper(Context context, NotesHelper notesHelper) {
        this(context, notesHelper, false);
    }

    public NoteNotesHelper(Context context, NotesHelper notesHelper, boolean closeAfterOpen) {
        this(context, notesHelper, 0, closeAfterOpen);

    }

    public NoteNotesHelper(Context context, NotesHelper notesHelper, int pos, boolean closeAfterOpen) {
        // The GUID and linked flag come from the helper row. The meta info may be null, and in
        // that case no service level is applied.
        super(context, notesHelper.getGuid(pos), notesHelper.isLinked());
        this.notesHelper = notesHelper;
        this.mPos = pos;
        this.metaInfo = MetaInfoHelper.getMetaInfo(notesHelper.getAccount(), mGuid, notesHelper.isLinked(), closeAfterOpen);
        if (notesHelper.getAccount() != null && metaInfo != null && !TextUtil.isEmpty(metaInfo.getGuid())) {
            // The level is looked up by the meta info's GUID and applied only when one is found.
            Integer serviceLevel = notesHelper.getAccount().notes().getNoteServiceLevelByGuid(metaInfo.getGuid(), notesHelper.isLinked());
            if (serviceLevel != null) {
                metaInfo.setHighestServiceLevel(serviceLevel);
            }
        }
    }

    @Override
    public MetaInfo metaInfo() {
        return metaInfo;
    }

    @Override
    public List<DraftResource> allResources(boolean forceRefresh) throws IOException {
        // Rebuilds on the first call or when forced; otherwise it returns the same cached list
        // object to every caller.
        if (resources == null || forceRefresh) {
            resources = buildResourceList();
        }
        return resources;
    }

    /**
     * Opens a fresh ENML reader, collects the resource hashes it references and converts each
     * matching resource row. The reader is closed in finally, and unlike in Note.getContent, a
     * close failure propagates.
     */
    public final List<DraftResource> buildResourceList() throws IOException {
        Reader reader = null;
        try {
            reader = enmlReader();
            List<String> resHashes = new ENMLInfo().listResources(reader);
            return ResourcesHelper.getResources(notesHelper.getAccount(), mGuid, notesHelper.isLinked(), resHashes, new Converter<DraftResource>() {
                @Nullable
                @Override
                public DraftResource convert(@NonNull Cursor cursor) {
                    DraftResource draftResource = new DraftResource(cursor, notesHelper.isLinked());
                    // A row without a stored URI gets one built from the account user id, the
                    // linked flag, the resource's note GUID and its hash.
                    if (draftResource.getUri() == null) {
                        draftResource.setUri(EvernoteContract.ResourceDataUris.data(
                                notesHelper.getAccount().getUserId(), mbIsLinked, draftResource.mNoteGuid, draftResource.hashString()));
                    }
                    return draftResource;
                }
            });
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    public Reader enmlReader() throws IOException {
        // The returned reader belongs to the caller, who must close it.
        return new InputStreamReader(notesHelper.getAccount().getFileHelper().readNoteEnml(mGuid, mbIsLinked));
    }

    @Override
    public Reader yDocReader(boolean useEditingFormat) throws IOException {
        return new InputStreamReader(notesHelper.getAccount().getFileHelper().readNoteYDoc(mGuid, mbIsLinked, useEditingFormat));
    }

    @Override
    public ArrayList<String> getTags() {
        return notesHelper.getTags(mPos);
    }

    @Override
    public String getNotebookGuid() {
        return notesHelper.getNotebookGuid(mPos);
    }

    @Override
    public ContentClass getContentClass() {
        // Fall back to the content class of the source app when the note has none
        ContentClass contentClass = notesHelper.getContentClassObject(mPos);
        return !contentClass.isEmpty() ? contentClass : ContentClass.ofSourceApp(notesHelper.getSourceApp(mPos));
    }

    @Override
    public boolean isSimpleRichText() {
        // Always returns true. When the common editor is not in use, it also logs and reports an
        // exception but does not fail.
        if (!NavigationManager.useCommonEditor()) {
            LOGGER.error("Something's wrong, we should use this only for Common editor");
            SystemUtils.reportException(new RuntimeException("We should use this only for CE"));
        }
        return true;
    }
}
