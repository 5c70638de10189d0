/*
 * Saves an ENML body, with an optional title and resources, as a note draft. saveNote first copies
 * its arguments into instance fields and then builds a DraftNewNote. That draft's save-interface
 * callbacks read the fields at the moment they are invoked, not values captured when the draft was
 * created. The ENML is written to content.enml in the draft folder for noteGuid and handed over as
 * a file Uri. saveAndExit starts the save, and onSaveFinish reports back through
 * CreateNoteCallback.
 */
package com.evernote.ui.note.history;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteContent;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建富文本笔记
 */
public class RteEnmlNoteCreator {
    public static final Logger LOGGER = Logger.getLogger(RteEnmlNoteCreator.class.getSimpleName());
    public String title;
    public String enml;
    /**
     * Never null once saveNote has stored it, because a null resources argument is replaced with
     * an empty list. getResources returns this same list.
     */
    public List<DraftResource> resourceList = new ArrayList<>();
    public CreateNoteCallback createNoteCallback;

    /**
     * Convenience overload that uses the current account from Global.accountManager().
     */
    public void saveNote(String title, String notebookGuid, @Nullable String noteGuid, @Nullable String contentClass, String enml,
                         @Nullable List<DraftResource> resources,
                         CreateNoteCallback createNoteCallback) {
        saveNote(Global.accountManager().getAccount(), title, notebookGuid, noteGuid, contentClass, enml, resources, createNoteCallback);
    }

    public final void saveNote(AppAccount account, String title, String notebookGuidin, @Nullable String noteGuid, @Nullable String contentClass, String enml,
                          List<DraftResource> resources,
                          CreateNoteCallback createNoteCallback) {
        try {
            // When the ENML is empty, the method returns before any field is set, and the callback
            // is not invoked on this path.
            if (TextUtil.isEmpty(enml)) {
                return;
            }
            // A null or empty notebook guid falls back to the account's default personal notebook.
            String notebookGuid = TextUtil.isEmpty(notebookGuidin) ? account.info().getDefaultPersonalNotebook() : notebookGuidin;
            this.title = title;
            this.enml = enml;
            this.resourceList = resources != null ? resources : new ArrayList<>();
            this.createNoteCallback = createNoteCallback;
            // The fields above must be assigned before this call, because the draft's callbacks
            // read them rather than the parameters.
            createDraftNewNote(Evernote.getEvernoteApplicationContext(), account, notebookGuid, noteGuid, contentClass).saveAndExit();
        } catch (final Exception e) {
            final String msg = "saveDraft:: exception: " + e.getMessage();
            LOGGER.error(msg);
        }
    }

    /**
     * account and noteGuid are captured by the anonymous save interface. noteGuid also picks the
     * draft folder that receives the content file.
     */
    public final DraftNewNote createDraftNewNote(final Context context, final AppAccount account,
                                            final String notebookGuid, String noteGuid, @Nullable String contentClass) throws Exception {
        return new DraftNewNote(context, noteGuid, notebookGuid,
                false, false, new DraftSaveInterfaceBaseClass(){
            @Override
            public void getMetaInfo(MetaInfo metaInfo) {
                LOGGER.debug("####### getMetaInfo...");
                if (metaInfo != null) {
                    metaInfo.setTitle(title);
                    // The source is always the super-note content class, whatever contentClass is
                    // passed to DraftNewNote.
                    metaInfo.setSource(ContentClassUtil.SUPER_NOTE_CONTENT_CLASS);
                }
            }

            @Override
            public List<DraftResource> getResources() {
                LOGGER.debug("####### getResources...size = " + resourceList.size());
                return resourceList;
            }

            @Override
            public NoteContent getSourceUriPair() throws IOException {
                // Called each time the draft asks for its content. It writes the current enml
                // field to content.enml in that folder.
                String mUri = account.getFileHelper()
                        .getNoteDraftFolder(noteGuid, false, true)
                        + "/content.enml";
                LOGGER.debug("getSourceENMLUri() !!!!--" + mUri);
                File file = new File(mUri);
                FileUtils.saveToFile(file.getAbsolutePath(), enml);
                return new NoteContent(Uri.fromFile(file), null);
            }

            @Override
            public void onSaveFinish(final String guid, final String guid2, final boolean ok) {
                createNoteCallback.onCreateFinished();
            }


        }, account,contentClass, true);
    }

    /**
     * This class itself only ever invokes onCreateFinished.
     */
    public interface CreateNoteCallback{
        void onCreateStart();
        void onCreateFinished();
    }
}
