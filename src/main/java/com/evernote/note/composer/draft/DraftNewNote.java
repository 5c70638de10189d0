/*
 * Represents a note being composed that has not been inserted yet. The constructors assign its
 * guid, either a supplied one or a freshly generated one. They also mark the draft as new, simple
 * rich text and not inserted, and fill default meta info and the service level. initFromSavedNote
 * later reloads state for that guid under DraftManager's editing lock. It reads the ENML three
 * times: to check that the native editor can edit it, to list resource hashes that become
 * DraftResource entries from the database, and to copy the text into mContent.
 */
package com.evernote.note.composer.draft;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.richtext.NativeEditorUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.helper.ResourcesHelper;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DraftNewNote extends Draft {

    public static final Logger LOGGER = Logger.getLogger(DraftNewNote.class);

    /**
     * Delegates with no future guid, so the full constructor generates one.
     */
    public DraftNewNote(Context context, String targetNotebookLocalId, boolean isLinkedNotebook, boolean unused, DraftSaveInterface saveInterface,
                        AppAccount account) throws Exception {
        this(context, null, targetNotebookLocalId, isLinkedNotebook, unused, saveInterface, account);
    }

    public DraftNewNote(Context context, String futureNoteGuid, String targetNotebookLocalId, boolean isLinkedNotebook, boolean unused, DraftSaveInterface saveInterface,
                        AppAccount account) throws Exception {
        this(context, futureNoteGuid, targetNotebookLocalId, isLinkedNotebook, unused, saveInterface, account, null);
    }

    /**
     * Passes isSuperNote false to the full constructor.
     */
    public DraftNewNote(Context context, String futureNoteGuid, String notebookGuid, boolean isLinkedNotebook, boolean unused, DraftSaveInterface saveInterface,
                        AppAccount account, String shareKey) throws Exception {
        this(context, futureNoteGuid, notebookGuid, isLinkedNotebook, unused, saveInterface, account, shareKey, false);
    }

    public DraftNewNote(Context context, String futureNoteGuid, String notebookGuid, boolean isLinkedNotebook, boolean unused, DraftSaveInterface saveInterface,
                        AppAccount account, String shareKey, boolean isSuperNote) throws Exception {
        super(context, notebookGuid, isLinkedNotebook, unused, saveInterface, account, shareKey, isSuperNote);
        if(TextUtils.isEmpty(notebookGuid)) {
            throw new IllegalArgumentException("notebook not set");
        }

        // Only a null futureNoteGuid is replaced by a generated guid; an empty supplied string is
        // kept and fails the next check.
        String noteGuid = (futureNoteGuid == null ? Evernote.generateGuid() : futureNoteGuid);
        if(TextUtils.isEmpty(noteGuid)) {
            throw new NullPointerException("cannot generate new guid");
        }

        LOGGER.debug("DraftNewN::started::" + noteGuid);

        mbIsNewNote = true;
        setIsSimpleRichText(true);

        // Meta info is filled before initDefaultMetaInfo, which adds the source and possibly
        // restrictions to the same object.
        this.mMetaInfo.setGuid(noteGuid).setUserIdFromAccount(account).setSourceApplication("obnevio.connection.android");
        mbIsNoteInserted = false;
        mAttachedResources = new ArrayList<>();

        initDefaultMetaInfo(isSuperNote);
        // init noteservicelevel
        initNoteServiceLevel();
    }

    /**
     * Tries getEnmlReader(true) first and falls back to getEnmlReader(false) if that throws;
     * returns null when both fail, which the callers treat as no content.
     */
    public final Reader getEnmlReader() {
        Reader reader = null;
        try {
            reader = getEnmlReader(true);
        } catch (Exception e) {
            LOGGER.error("DraftNewNote::getEnmlReader() got an exception: ", e);
            try {
                reader = getEnmlReader(false);
            } catch (Exception e1) {
                LOGGER.error("DraftNewNote::getEnmlReader() inner got an exception: ", e1);
            }
        }

        return reader;
    }

    @Override
    public void initFromSavedNote() throws IOException {
        String guid = mMetaInfo.getGuid();
        try {
            // Held for the whole load and released by the outer finally, so other callers locking
            // this guid wait until loading is done.
            DraftManager.getInstance().lockEditing(guid);
            ENMLInfo info = new ENMLInfo();

            Reader reader = getEnmlReader();
            try {
                if (reader != null) {
                    // Consumes the first reader; a null reader leaves the flag as the constructor
                    // set it.
                    setIsSimpleRichText(NativeEditorUtil.isEditableByNativeEditor(reader));
                }

                if (!isSimpleRichText()) {
                    throw new IllegalArgumentException("this draft can only handle simple rich text");
                }

                // Each pass reads to the end, so the reader is closed and a new one opened for the
                // next pass.
                try {
                    if (reader != null) reader.close();
                } catch (Exception e) {
                }

                //Load attached resources
                reader = getEnmlReader();
                List<String> resourceHashes = null;

                if (reader != null) {
                    resourceHashes = info.listResources(reader);
                }

                try {
                    if (reader != null) reader.close();
                } catch (Exception e) {
                }

                // Cleared so the finally block does not close this reader a second time.
                reader = null;

                // With no reader in the second pass, both mAttachedResources and mContent keep
                // their earlier values.
                if (resourceHashes != null) {
                    mAttachedResources = ResourcesHelper.getResources(mAccount, guid, isLinked(), resourceHashes,
                            new Converter<DraftResource>() {
                                @Nullable
                                @Override
                                public DraftResource convert(@NonNull Cursor c) {
                                    // Keeps the raw hash bytes and builds the resource URI from
                                    // their hex form, scoped to this account, the linked flag and
                                    // the note guid.
                                    byte[] hash_bin = c.getBlob(c.getColumnIndex("hash"));
                                    String hash = EDAMUtil.bytesToHex(hash_bin);
                                    String mime = c.getString(c.getColumnIndex("mime"));
                                    Uri tempUri = EvernoteContract.ResourceDataUris.data(mAccount.getUserId(), isLinked(), guid, hash);

                                    return new DraftResource(tempUri, hash_bin, mime);
                                }
                            });

                    //populate mContent
                    if (isSimpleRichText()) {
                        StringBuilder content = new StringBuilder();
                        // Reads in 2048-char chunks, so 5000 chars of ENML arrive as 2048, 2048
                        // and 904 before read returns -1; zero-length reads are skipped.
                        char[] buffer = new char[2048];
                        int length;

                        reader = getEnmlReader();
                        if (reader != null) {
                            while ((length = reader.read(buffer)) >= 0) {
                                if (length > 0) {
                                    content.append(buffer, 0, length);
                                }
                            }

                            mContent = content.toString();
                        }
                    }
                }
            } finally {
                // Closes whichever reader is still open when a step above throws, including the
                // first one when the rich-text check fails.
                if (reader != null) try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    public final void initDefaultMetaInfo(boolean isSuperNote){
        if (isSuperNote) {
            mMetaInfo.setSource(ContentClassUtil.SUPER_NOTE_CONTENT_CLASS);
        } else {
            mMetaInfo.setSource("mobile.android");
        }

        // Applies only when the draft belongs to a space and the current user is not confirmed as
        // its owner; the new note then starts with empty note restrictions. blockingSingle waits
        // for the owner check and counts an empty result as false.
        if (!TextUtils.isEmpty(coSpaceId) && !new CoSpaceHelper().isSpaceOwner(coSpaceId).blockingSingle(Boolean.FALSE)) {
            mMetaInfo.setNoteRestrictions(NoteRestrictionsUtil.getEmptyNoteRestriction());
        }
    }

    public void setSource(String source){
        mMetaInfo.setSource(source);
    }
}
