/*
 * Builds a new note from ENML text plus base64-encoded resources and saves it as a draft. Callers
 * first call saveNote, which stores the title, ENML, notebook and account and fires onCreateStart.
 * They then call setResourceAmount and feed each resource to saveResource, which decodes it to a
 * temp file, swaps its hash in the ENML for the attachment's hash, and adds it to resourceList.
 * When the processed count reaches the expected count, saveDraft builds a DraftNewNote whose save
 * interface reads these fields. cancelCreateNote sets a flag that makes any later saveDraft report
 * failure.
 */
package com.evernote.officialnotebook;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class EnmlNoteCreator {

    public static final Logger LOGGER = Logger.getLogger("EnmlNoteCreator");
    /**
     * Filled by updateResources and handed to the draft through getResources at save time.
     */
    public List<DraftResource> resourceList = new ArrayList<>();

    public String title;
    public String enml;
    public String notebookGuid;
    /**
     * Expected number of resources; saveResource compares currentResourceAmount against it to
     * decide when to save.
     */
    public int resourceAmount;
    /**
     * Counts every saveResource call with a non-null resource, including ones whose decoding
     * failed.
     */
    public int currentResourceAmount;

    public CreateNoteCallback createNoteCallback;
    private AppAccount noteAccount;

    public static final int CREATE_FAILED = 0;
    public static final int CREATE_SUCCESS = 1;

    public DraftNewNote draftNewNote;
    /**
     * Read only by saveDraft, which reports CREATE_FAILED instead of saving while this is set.
     */
    public boolean cancelCreateNote;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CreateNoteStatus {
    }

    public interface CreateNoteCallback {
        void onCreateStart();

        void onCreateFinished(@CreateNoteStatus int status);
    }

    /**
     * Reports CREATE_FAILED at once; if saveDraft runs afterwards, it reports CREATE_FAILED again
     * because of the flag.
     */
    public void cancelCreateNote() {
        cancelCreateNote = true;
        try {
            if (draftNewNote != null) {
                draftNewNote.discard();
            }
            if (createNoteCallback != null) {
                createNoteCallback.onCreateFinished(CREATE_FAILED);
            }
        } catch (IOException ex) {
            LOGGER.error("cancelCreateNote:: exception: " + ex.getMessage());
        }
    }

    public void setResourceAmount(int pResourceAmount) {
        resourceAmount = pResourceAmount;
        // With zero resources no saveResource call can reach the count, so the draft is saved
        // right here.
        if (resourceAmount == 0) {
            saveDraft();
        }
    }

    public void saveNote(String pTitle, String pNotebookGuid, String content, CreateNoteCallback createNoteCallback) {
        AppAccount pAccount = Global.accountManager().getAccount();
        saveNote(pAccount, pTitle, pNotebookGuid, content, createNoteCallback);
    }

    public void saveNote(AppAccount account, String pTitle, String pNotebookGuid, String content, CreateNoteCallback createNoteCallback) {
        // Empty content returns without storing anything or calling onCreateStart.
        if (TextUtil.isEmpty(content)) {
            return;
        }

        // A missing notebook guid falls back to the account's default personal notebook.
        String guid = (TextUtil.isEmpty(pNotebookGuid) ? account.info().getDefaultPersonalNotebook() : pNotebookGuid);

        title = pTitle;
        enml = content;
        notebookGuid = guid;
        noteAccount = account;

        this.createNoteCallback = createNoteCallback;
        if (createNoteCallback != null) {
            createNoteCallback.onCreateStart();
        }
    }

    public void saveResource(Resource resource) {
        saveResource(resource, true);
    }

    /**
     * requireValidExtension decides whether the query part of the source is stripped before the
     * extension is taken.
     */
    public void saveResource(Resource resource, boolean requireValidExtension) {
        if (resource == null) {
            return;
        }

        // Any exception is printed and swallowed; the resource is dropped but still counted toward
        // resourceAmount.
        try {
            File attachedFile = createTempFileWithExtension(resource.src, requireValidExtension);

            if (attachedFile != null) {
                decodeBase64ToFile(resource.value, attachedFile.getAbsolutePath());
            }

            updateResources(attachedFile, resource.hash);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Counted even after an exception, so one bad resource does not stop the draft from being
        // saved.
        currentResourceAmount++;

        // Equality means the save fires exactly on the last expected resource; with resourceAmount
        // 3 the third call saves, and any fourth call does not.
        if (currentResourceAmount == resourceAmount) {
            saveDraft();
        }
    }

    /**
     * Wraps the file as an Attachment and uses its hash to replace every occurrence of the
     * original hash in the ENML, so the saved content references the new attachment. On
     * IOException the resource is omitted and the ENML is left unchanged.
     */
    public final void updateResources(File attachedFile, String resourceHash) {
        try {
            com.evernote.database.type.Resource resource
                    = new Attachment(Evernote.getEvernoteApplicationContext(), Uri.fromFile(attachedFile), null);
            String attachedFileHash = resource.hashString();

            if (!TextUtils.isEmpty(enml)) {
                // replaceAll treats resourceHash as a regular expression, not as literal text.
                enml = enml.replaceAll(resourceHash, attachedFileHash);
            }
            resourceList.add((DraftResource) resource);
        } catch (IOException e) {
            LOGGER.error("updateResources:: exception: " + e.getMessage());
        }
    }

    public final File createTempFileWithExtension(String name, boolean requireValidExtension) throws IOException {
        final String postfix = getFileExtension(name, requireValidExtension);
        name = getFileName(name);
        if (name != null) {
            // Characters other than letters, digits, dot and hyphen become underscores; the
            // leading slash kept by getFileName becomes one too, so "a/b/photo.png?s=1" yields
            // "_photo".
            name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
        }
        return Utils.createTempFile(name, postfix);
    }

    /**
     * Decoding or writing errors are only logged, which can leave an empty or partial file; the
     * stream is closed in finally.
     */
    public final void decodeBase64ToFile(String base64Resource, String attachedFilePath) {
        FileOutputStream os = null;
        byte[] resourceBytes;
        try {
            resourceBytes = Base64.decode(base64Resource, Base64.DEFAULT);
            os = new FileOutputStream(attachedFilePath);
            os.write(resourceBytes);
        } catch (Exception e) {
            LOGGER.error("" + e.getMessage());
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (IOException e) {
                LOGGER.error("" + e.getMessage());
            }
        }
    }

    public final String getFileExtension(String src, boolean requireValidExtension) {
        //remove query if exists
        if (requireValidExtension) {
            src = getSrcWithoutQuery(src);
        }
        // A dot counts only after the last slash: "a/b/photo.png" gives ".png" (dot at 9, slash at
        // 3), while "a.b/photo" gives null. Without query stripping, "photo.png?s=1" gives
        // ".png?s=1".
        int indexDot = src.lastIndexOf(".");
        if (indexDot != -1 && indexDot > src.lastIndexOf("/")) {
            return src.substring(indexDot);
        }
        return null;
    }

    public final String getFileName(String src) {
        //remove query if exists
        src = getSrcWithoutQuery(src);
        // The returned name keeps its leading slash and loses its extension, so "a/b/photo.png"
        // gives "/photo"; a source without a slash gives null.
        int indexSlash = src.lastIndexOf("/");
        if (indexSlash != -1) {
            String name = src.substring(indexSlash);
            int indexDot = name.lastIndexOf(".");
            if (indexDot != -1) {
                name = name.substring(0, indexDot);
            }
            return name;
        } else {
            return null;
        }
    }

    public final String getSrcWithoutQuery(String src) {
        // Null or empty sources become "", so the callers' lastIndexOf calls then return -1.
        if (TextUtil.isEmpty(src)) {
            return "";
        }
        int index = src.indexOf("?");
        if (index != -1) {
            src = src.substring(0, index);
        }
        return src;
    }

    public final void saveDraft() {
        saveDraft(null, null);
    }

    public void saveDraft(String newGuid, String newSourceUrl) {
        try {
            if (!cancelCreateNote) {
                // Prefers the account stored by saveNote and falls back to the current account
                // when saveNote was never called.
                draftNewNote = createDraftNewNote(Evernote.getEvernoteApplicationContext(),
                        noteAccount != null ? noteAccount : Global.accountManager().getAccount(), notebookGuid, newGuid, newSourceUrl);
                draftNewNote.saveAndExit();

                if (createNoteCallback != null) {
                    createNoteCallback.onCreateFinished(CREATE_SUCCESS);
                }
            } else {
                if (createNoteCallback != null) {
                    createNoteCallback.onCreateFinished(CREATE_FAILED);
                }
            }
        } catch (Exception e) {
            LOGGER.error("saveDraft:: exception: " + e.getMessage());
            if (createNoteCallback != null) {
                createNoteCallback.onCreateFinished(CREATE_FAILED);
            }
        }
    }

    public final DraftNewNote createDraftNewNote(final Context context, final AppAccount account, final String notebookGuid, String newGuid, String newSourceUrl) throws Exception {
        // The anonymous interface reads title, resourceList and enml when the draft asks for them,
        // not when it is created.
        return new DraftNewNote(context, newSourceUrl, notebookGuid, false, false, new DraftSaveInterfaceBaseClass() {
            @Override
            public void getMetaInfo(MetaInfo mi) {
                if (mi != null) {
                    mi.setTitle(title);
                }
            }

            @Override
            public List<String> getTags() {
                return super.getTags();
            }

            @Override
            public List<DraftResource> getResources() {
                return resourceList;
            }

            @Override
            public Uri getSourceENMLUri() throws IOException {
                // The file name takes the current time in milliseconds so successive saves do not
                // reuse a file under the unsaved-notes path.
                File enexData = new File(Global.file().getUnsavedNotesPath(), "public_note_" + System.currentTimeMillis() + ".xml");
                FileUtils.saveToFile(enexData.getAbsolutePath(), enml);
                return Uri.fromFile(enexData);
            }

            @Override
            public Draft.ConflictResolution onConflictDetection(Note pNote) {
                // Every conflict gets NO_RESPONSE, whatever the conflicting note.
                return Draft.ConflictResolution.NO_RESPONSE;
            }
        }, account);
    }
}
