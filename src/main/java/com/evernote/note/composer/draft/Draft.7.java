package com.evernote.note.composer.draft;

import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncServiceUtils;
import com.evernote.edam.type.Note;
import com.evernote.enml.ENMLInfo;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.FileUtils;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Draft {

    public static final Logger LOGGER = Logger.getLogger("Draft");
    public String mUnsavedContentFilePath;
    @NonNull public MetaInfo mMetaInfo;
    public int mUSN;
    public boolean mbIsNewNote;
    public boolean mbIsInited;
    public boolean mbIsExited;
    public String mDraftPath;
    public int mNumHolders;
    public int mMsgAfterAllActionsFinished;
    public final Object mHolderLock;
    public DraftSaveInterface mSaveInf;
    public AppAccount mAccount;
    public final Context mContext;

    public enum ConflictResolution {
        NO_RESPONSE,
        MOVED_LOCAL_TO_NEW_NOTE,
        TAKE_LOCAL,
        LOCAL_DISCARDED,
        OVERWRITE_WITH_LATEST,
        UPDATE_EDITOR_WITH_SERVER_COPY;
    }

    /**
     * Merges the note's saved content with the content file at path2 and writes the result back to path2.
     */
    public final void merge(final Context context, final String path2) {
        // Two inputs feed the merge: enmlReader reads the note's saved content.enml and
        // mergeEnmlReader reads the file at path2. The merged output goes to path2 + ".merge" and
        // replaces path2 only after it is fully written.
        Reader enmlReader = null;
        Reader mergeEnmlReader = null;
        InputStream orgEnmlInput = null;
        InputStream saveEnmlInput = null;
        Writer out = null;
        FileOutputStream mergeOutput = null;

        try {
            final File file = new File(path2);
            final String noteFile = mAccount.getFileHelper().getNoteFolder(mMetaInfo.getGuid(), isLinked(), false) +
                    "/content.enml";
            final File file2 = new File(noteFile);
            final String mergeFilePath = path2 + ".merge";
            final File mergeDst = new File(mergeFilePath);

            orgEnmlInput = new FileInputStream(file);
            saveEnmlInput = new FileInputStream(file2);
            enmlReader = new BufferedReader(new InputStreamReader(saveEnmlInput), 1024);
            mergeEnmlReader = new BufferedReader(new InputStreamReader(orgEnmlInput), 1024);
            mergeOutput = new FileOutputStream(mergeDst);
            out = new BufferedWriter(new OutputStreamWriter(mergeOutput));
            DateFormat dfl = android.text.format.DateFormat.getLongDateFormat(context);
            final String contentMergeDayDesc = context.getString(R.string.merge_content).replace("%d", dfl.format(new Date()));
            new ENMLInfo().merge(enmlReader, contentMergeDayDesc, mergeEnmlReader, out);
            enmlReader.close();
            mergeEnmlReader.close();
            // Flushes the merged bytes to disk before the rename. Without this, a crash could
            // leave path2 replaced by a truncated file.
            mergeOutput.getFD().sync();
            out.close();
            // The rename is the only step that touches path2. If any earlier step throws, path2
            // keeps its old content and the error is only logged.
            boolean renamed = mergeDst.renameTo(file);
            LOGGER.info("Wrote merged content file: " + renamed);
        } catch (Exception e) {
            LOGGER.error("merge error::" + e.toString(), e);
        } finally {
            if (orgEnmlInput != null) {
                try {
                    orgEnmlInput.close();
                } catch (IOException e) {
                }
            }
            if (saveEnmlInput != null) {
                try {
                    saveEnmlInput.close();
                } catch (IOException e) {
                }
            }
            if (enmlReader != null) {
                try {
                    enmlReader.close();
                } catch (IOException e) {
                }
            }
            if (mergeEnmlReader != null) {
                try {
                    mergeEnmlReader.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    mergeOutput.getFD().sync();
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Clear the initialized state of the draft
     */
    public final void reinitDraft() {
        mbIsInited = false;
        mDraftPath = null;
    }

    public final int noteType() {
        // Returns 1 for a note that is new on this device and 2 for an existing note.
        return (mbIsNewNote ? 1 : 2);
    }

    public void notifyAcceptedServerNoteOnConflict(final Context context) throws IOException {
        reinitDraft();
        initFromSavedNote();
        mSaveInf.onAcceptedServerNoteOnConflict();
    }

    public ConflictResolution notifyNoteConflict(final Context context, final Note note) throws IOException {
        LOGGER.debug("notifyNoteConflict()::" +"mbIsExited=" + mbIsExited
                +"::mMetaInfo.guid="+mMetaInfo.getGuid());

        final String noteGuid = note.getGuid();
        ConflictResolution result = ConflictResolution.NO_RESPONSE;

        try {
            // lock editing of the note while the conflict is handled
            DraftManager.getInstance().lockEditing(noteGuid);

            if (mbIsExited) {
                return ConflictResolution.NO_RESPONSE;
            }

            // When the guid differs from the draft's note, nothing is resolved and NO_RESPONSE is
            // returned from the end of the method.
            if (mMetaInfo.getGuid().equalsIgnoreCase(noteGuid)) {
                // if the server copy has the same content and notebook as the local copy, only the metadata
                // changed, so we wont bother the user with a conflict resolution dialog
                if (SyncServiceUtils.contentsEqual(note, mMetaInfo.getContentHash(), mMetaInfo.getContentLength())
                        && note.getNotebookGuid().equals(mMetaInfo.getNotebookGuid())) {
                    LOGGER.debug("notifyNoteConflict()::just the meta is changed; dont bother the user");
                    // Taking the server's USN lets the next save be based on the server version,
                    // since the content and notebook already match.
                    mUSN = note.getUpdateSequenceNum();
                    mMetaInfo.setTitle(note.getTitle());
                    mSaveInf.onMetaInfoChanged(mMetaInfo);
                    return ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
                }

                // Hands the decision to the save interface. Only LOCAL_DISCARDED and
                // MOVED_LOCAL_TO_NEW_NOTE are acted on here; any other answer is returned
                // unchanged.
                result = mSaveInf.onConflictDetection(note);
                LOGGER.debug("notifyNoteConflict()::result=" + result);


                if (result == ConflictResolution.LOCAL_DISCARDED) {
                    discardInternal(context);
                    return result;
                }

                //copy the current local draft to a seperate note and replace the draft reference to use the new note
                if (result == ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE) {
                    String notebookGuid = null;
                    if (isLinked()) {
                        notebookGuid = mAccount.notes().getLinkedNotebookGuidForNote(mMetaInfo.getGuid());
                    }

                    String copyGuid = DraftEditNote.copyDraftToNewNote(context, mAccount, mMetaInfo.getGuid(), notebookGuid, isLinked());
                    // The manager mapping and the guid are switched before reloading, so
                    // initFromSavedNote reads the copy, not the conflicted note.
                    DraftManager.getInstance().replace(mMetaInfo.getGuid(), copyGuid);
                    mMetaInfo.setGuid(copyGuid);

                    // reload the draft from the new note
                    reinitDraft();
                    // Cleared so the old note's unsaved-content path is not carried over to the
                    // copy.
                    mUnsavedContentFilePath = null;
                    initFromSavedNote();
                    // The copy has never been synced, so it has no server version to base updates
                    // on.
                    mUSN = 0; //we moved this version to a new note
                    mSaveInf.onMetaInfoChanged(mMetaInfo);
                }

                return result;
            }
        } catch (Exception e) {
            // Errors are swallowed and the method ends with NO_RESPONSE; the lock cleanup below
            // still runs.
            LOGGER.error("notifyNoteConflict()::error=" + e.toString(), e);
        } finally {
            //release the note lock and unlock editing
            try {
                //only drop the noteLock if there is a lock
                if(mAccount.getNoteLockManager().isNoteLocked(noteGuid)) {
                    // With UPDATE_EDITOR_WITH_SERVER_COPY the note lock is kept held for the
                    // editor that is taking the server copy.
                    if(result != ConflictResolution.UPDATE_EDITOR_WITH_SERVER_COPY) {
                        mSaveInf.releaseNotelock();
                    }
                }
            } catch (Throwable e) {
                LOGGER.error(e);
            }

            DraftManager.getInstance().unlockEditing(noteGuid);
        }
        return ConflictResolution.NO_RESPONSE;
    }

    public void release() {
        synchronized (mHolderLock) {
            // A release without a matching hold clamps the count at zero instead of going
            // negative, so later holders are counted from zero.
            if (mNumHolders <= 0) {
                SystemUtils.throwExceptionIfInternalBuild(
                        new IllegalStateException("release called when number of holders was zero or less."));
                mNumHolders = 0;
                return;
            }

            mNumHolders--;
            LOGGER.debug("release(): " + mNumHolders);

            // -1 means nothing is pending. 3 runs done() and 4 runs discard() once the last holder
            // is gone; their failures are logged, not thrown. They run while mHolderLock is still
            // held.
            if (mNumHolders <= 0 && mMsgAfterAllActionsFinished != -1) {
                switch (mMsgAfterAllActionsFinished) {
                    case 3:
                        try {
                            LOGGER.debug("Draft is fully released, executing pending done");
                            done();
                        } catch (Exception e) {
                            LOGGER.error("Failed to execute pending message", e);
                        }
                        break;
                    case 4:
                        try {
                            LOGGER.debug("Draft is fully released, executing pending discard");
                            discard();
                        } catch (Exception e) {
                            LOGGER.error("Failed to execute pending message", e);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Removes from the given list every resource entry whose hash is not among the resources stored for this note.
     * @param unsavedMergedResources the resource entries to check; entries without a stored match are removed
     */
    public final void mergeResources(final List<ENMLInfo.ResourceMimeEntry> unsavedMergedResources) {
        LOGGER.debug("mergeResources()::start");
        // Null or empty input is left as is; nothing is queried.
        if(unsavedMergedResources == null || unsavedMergedResources.size() == 0) {
            LOGGER.debug("mergeResources()::No res were added");
            return;
        }

        Cursor cur = null;
        try {
            // If this query fails or returns null, the list is left unfiltered.
            cur = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                    new String[]{"hash", "mime"},
                    "note_guid =?", new String[]{mMetaInfo.getGuid()}, null);

            //now compare the hashes
            if(cur != null) {
                final int count = cur.getCount();

                //iterate through the list and remove the entries that have no matching resource in the note
                final Iterator<ENMLInfo.ResourceMimeEntry> entryIter = unsavedMergedResources.iterator();
                while(entryIter.hasNext()) {
                    final ENMLInfo.ResourceMimeEntry entry = entryIter.next();

                    //iterate through the items in the cur and compare the hashes
                    boolean bFoundHash = false;
                    // Each list entry rescans all cursor rows, so the cost is entries times stored
                    // resources.
                    for(int i = 0; i < count; ++i) {
                        if(!cur.moveToPosition(i)) {
                            continue;
                        }

                        final byte[] hash = cur.getBlob(0);
                        // Compares the hash bytes by content; a null hash matches only a null
                        // blob.
                        if(Arrays.equals(hash, entry.hash)) {
                            bFoundHash = true;
                            break;
                        }
                    }

                    if(!bFoundHash) {
                        //remove this element since we did'nt find its hash among the note's resources
                        LOGGER.debug("Removing::" + entry.mimeType);
                        // The caller's list is changed in place.
                        entryIter.remove();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("mergeResources()::Error" + e.toString(), e);

        } finally {
            if(cur != null) {
                cur.close();
            }
        }
    }

    public final String moveNoteDraftToDifferentSpace() throws Exception {
        final String oldNoteGuid = mMetaInfo.getGuid();
        final AppAccount destAccount = mMetaInfo.getAccount();

        final File origDraftFolder = new File(mDraftPath);
        final String newNoteGuid = moveNoteDataToDifferentSpace(mContext, mMetaInfo, mAccount, destAccount, true);
        final File destDraftFolder = new File(destAccount.getFileHelper().getNoteDraftFolder(newNoteGuid, mMetaInfo.getMoveToNotebookIsLinked(), true));

        //copy the draft related files (dats and enml) over to the new space.
        for(final File file : origDraftFolder.getParentFile().listFiles()) {
            if(file.isDirectory()) {
                continue;
            }

            final String filename = file.getName();
            if(!filename.endsWith(".dat") && !filename.endsWith(".enml")) {
                continue;
            }

            final String dstPath = destDraftFolder.getPath() + "/" + file.getName();
            FileUtils.copyFile(file.getPath(), dstPath);
        }

        final File[] fileList = origDraftFolder.listFiles();

        // Only the draft folder's top-level files are copied; subdirectories are skipped.
        for(final File file : fileList) {
            //now copy the files of the draft folder over
            if(file.isDirectory()) {
                continue;
            }
            final String dstPath = destDraftFolder.getPath() + "/" + file.getName();
            //now copy over the file
            FileUtils.copyFile(file.getPath(), dstPath);
        }

        final String destNBGuid = destAccount.notes().getNotebookGuidForNote(newNoteGuid, mMetaInfo.getMoveToNotebookIsLinked());

        //update the notebook sizes for the move
        updateNBSizeForNotebookSpaceMove(mMetaInfo, destNBGuid, destAccount, newNoteGuid);

        //now update the metadata
        mMetaInfo.applyNotebookSpaceChangeToTarget();
        mMetaInfo.setGuid(newNoteGuid);

        //lock editing of the new note
        DraftManager.getInstance().lockEditing(newNoteGuid);

        //replace in memory draft
        DraftManager.getInstance().replace(oldNoteGuid, newNoteGuid);

        // The old-to-new guid mapping is recorded for sync only when the move stays within the
        // same account.
        if(mAccount != null && mAccount.equals(destAccount)) {
            SyncServiceUtils.addGuidUpdate(mAccount, oldNoteGuid, newNoteGuid, mUSN);
        }
        return newNoteGuid;
    }
}
