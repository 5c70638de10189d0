/*
 * Duplicates one note into a target notebook on a background thread, showing a progress dialog
 * meanwhile and handing the new note's guid to a callback. doBackgroundWork first tries a
 * server-side copyNote call when the note and the target are of the same kind and the local note
 * has no unsynced changes. If that is not allowed or fails, it builds the copy locally: it reads
 * the note from the provider, copies its files, gives the note and its resources fresh guids,
 * inserts them marked dirty, copies tags, thumbnail and snippet, then broadcasts the save and
 * starts a sync. mException and mBackgroundWorkCompletedSuccessfully carry the outcome from the
 * worker thread to onPostExecute.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.SyncServiceUtils;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.QueryHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.module.CoSpaceNote;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.supernote.paywall.model.FreeTrialStatus;

import ext.android.content.ContextKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, Note> {

    public static final Logger LOGGER = Logger.getLogger("DuplicateNoteAsyncTask");

    /**
     * Set only on the manual duplication path, when reading or inserting the copy throws;
     * onPostExecute passes it to the callback when no note was produced.
     */
    public Exception mException = null;

    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so it is null until the
     * task starts.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Receives either (null, guids) on success or (mException, null) on failure; may be null, in
     * which case nothing is reported.
     */
    public IAsyncTaskResult mCallback;

    public final String mNoteGuid;

    /**
     * Written once at the end of doBackgroundWork: true exactly when a duplicated note is
     * returned.
     */
    public boolean mBackgroundWorkCompletedSuccessfully;

    /**
     * Only one of mActivity and mFragment is set, depending on the constructor used; onPreExecute
     * takes its dialog context from whichever is present.
     */
    public Activity mActivity;

    public EvernoteFragment mFragment;

    public final AppAccount mAccount;

    /**
     * Source notebook guid: used to download the note, to find linked note rows, and as the copy's
     * notebook guid when a co-space target is given.
     */
    public String mNotebookGuid;

    /**
     * For a linked target this is not written to the note directly; it is resolved to the linked
     * notebook's original guid, while the raw value goes to addLinkedNotes, updateNoteTags and the
     * callback result.
     */
    public String mTargetNotebookGuid;

    /**
     * Chooses between the personal and the linked provider tables when reading the source note and
     * its resources.
     */
    public boolean mIsLinked;

    /**
     * Chooses the linked tables for inserting the copy and makes the callback result two elements
     * long instead of one.
     */
    public boolean mIsTargetLinked;

    /**
     * A non-empty value switches on co-space handling: reminders are stripped, a co-space note row
     * is inserted, the copy keeps the source notebook guid, tags are dropped and super-note
     * service level depends on space ownership.
     */
    public String targetCoSpaceId;

    public String targetCoSpaceNotebookId;

    /**
     * Builds the task from an activity; the account is the default account, not one supplied by
     * the caller.
     */
    public DuplicateNoteAsyncTask(Activity activity, String noteGuid, String notebookGuid, boolean isLinked,
                                  String targetNotebookGuid, boolean isTargetLinked, String targetCoSpaceId
            , String targetCoSpaceNotebookId,
                                  IAsyncTaskResult callback) {
        mActivity = activity;
        mAccount = Global.defaultAccount();
        mNoteGuid = noteGuid;
        mIsLinked = isLinked;
        mNotebookGuid = notebookGuid;
        mTargetNotebookGuid = targetNotebookGuid;
        mIsTargetLinked = isTargetLinked;
        this.targetCoSpaceId = targetCoSpaceId;
        this.targetCoSpaceNotebookId = targetCoSpaceNotebookId;
        mCallback = callback;
    }

    /**
     * Builds the task from a fragment; the account comes from the fragment, and onPostExecute
     * later skips its work if the fragment is no longer attached.
     */
    public DuplicateNoteAsyncTask(EvernoteFragment fragment, String noteGuid, String notebookGuid, boolean isLinked,
                                  String targetNotebookGuid, boolean isTargetLinked, String targetCoSpaceId
            , String targetCoSpaceNotebookId,
                                  IAsyncTaskResult callback) {
        mFragment = fragment;
        mAccount = fragment.getAccount();
        mNoteGuid = noteGuid;
        mIsLinked = isLinked;
        mNotebookGuid = notebookGuid;
        mTargetNotebookGuid = targetNotebookGuid;
        mIsTargetLinked = isTargetLinked;
        this.targetCoSpaceId = targetCoSpaceId;
        this.targetCoSpaceNotebookId = targetCoSpaceNotebookId;
        mCallback = callback;
    }

    /**
     * Builds a title-less dialog with the processing message; showing it is left to onPreExecute.
     */
    private ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(context.getString(R.string.processing));
        return progressDialog;
    }

    /**
     * Records the copy in the co-space note table only when targetCoSpaceId is non-empty.
     * subscribe() with no handlers triggers the insert, and its result or error is not checked
     * here.
     */
    private void insertDataToCoSpaceNoteTable(String noteGuid) {
        if (TextUtil.isEmpty(targetCoSpaceId)) {
            return;
        }
        new CoSpaceNoteHelper()
                .insert(new CoSpaceNote(noteGuid, targetCoSpaceNotebookId, targetCoSpaceId,
                        false, 0, true, false))
                .subscribe();
    }

    /**
     * For co-space targets, resets the reminder time, done time and order on the note's
     * attributes. It is called after copyNote and several times on the manual path; repeating it
     * sets the same values again.
     */
    private void removeAttrInfosInSpace(Note note) {
        if (TextUtils.isEmpty(targetCoSpaceId)) {
            return;
        }
        NoteAttributes attributes = note.getAttributes();
        attributes.setReminderTimeIsSet(false);
        attributes.setReminderTime(0L);
        attributes.setReminderDoneTimeIsSet(false);
        attributes.setReminderDoneTime(0L);
        attributes.setReminderOrder(0L);
        attributes.setReminderOrderIsSet(false);
    }

    /**
     * Runs on the UI thread before doInBackground: picks the activity or the fragment's activity
     * as context and shows the progress dialog, whose dismiss listener only logs.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Context context = null;
        if (mFragment == null) {
            context = mActivity;
        } else {
            context = mFragment.mActivity;
        }
        mProgressDialog = createProgressDialog(context);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LOGGER.debug("onPreExecute/onDismiss - called");
            }
        });
        mProgressDialog.show();
    }

    /**
     * Returns false until doBackgroundWork has finished, and afterwards whether it returned a
     * note.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return mBackgroundWorkCompletedSuccessfully;
    }

    /**
     * Returns the duplicated note or null. The server path returns the Note from copyNote; the
     * manual path returns the locally built note, which carries currentNoteGuid as its guid.
     */
    public Note doBackgroundWork(Void... voids) {

        // Assigned only on the manual path, where it becomes the guid of the copy, its resources'
        // note guid and its file folder name.
        String currentNoteGuid = null;

        Context context = Evernote.getEvernoteApplicationContext();

        // Decide whether the server-side copyNote API can be used
        NotesHelper.NoteType noteType = NotesHelper.NoteType.UNKNOWN;
        boolean shouldCopyNote = false;
        try {
            // The note type also picks the session below: business notes use the business session,
            // every other type the personal session.
            noteType = mAccount.notes().getNoteType(mNoteGuid);

            // Rich-text super notes are never copied through the copyNote API
            if ((mAccount.notebooks().isBusinessNotebook(mTargetNotebookGuid) && noteType == NotesHelper.NoteType.BUSINESS)
                    || (!mIsTargetLinked && noteType == NotesHelper.NoteType.PERSONAL)) {
                shouldCopyNote = true;
                if (TextUtils.equals(mAccount.notes().getContentClass(mNoteGuid, mIsLinked), ContentClass.RTE_SUPER_NOTE.value())) {
                    shouldCopyNote = false;
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; noteType stays UNKNOWN if the type lookup itself
            // threw.
            LOGGER.error("doInBackground - exception thrown determining if copyNote API usage is allowed: ", e);
        }

        boolean copySuccess = false;
        Note duplicatedNote = null;
        if (shouldCopyNote) {
            NotesHelper noteHelper = NotesHelper.generateHelperForNoteGUID(mAccount, mNoteGuid, mIsLinked);
            // A dirty row has local edits that are not yet on the server, so copying on the server
            // would lose them; such notes, and notes with no local row, go the manual way.
            if (noteHelper != null && noteHelper.getCount() > 0 && !noteHelper.isDirty(0)) {
                LOGGER.debug("doInBackground - note is not dirty");
                NoteStoreSyncConnection ensc = null;
                try {
                    EvernoteSession destinationSession = EvernoteService.getSession(
                            context,
                            mAccount.info());

                    BaseSession session = null;
                    if (noteType == NotesHelper.NoteType.BUSINESS) {
                        LOGGER.debug("doInBackground - calling copyNote() on business session");
                        session = destinationSession.getBusinessSession(context);
                    } else {
                        LOGGER.debug("doInBackground - calling copyNote() on personal Evernote session");
                        session = destinationSession;
                    }
                    ensc = session.getSyncConnection();
                    // Creates the copy on the server in mTargetNotebookGuid over the session's
                    // sync connection, which is closed in the finally block.
                    duplicatedNote = session.copyNote(ensc, mNoteGuid, mTargetNotebookGuid);
                    if (duplicatedNote != null) {
                        LOGGER.debug("doInBackground - duplicated note via copyNote API successfully");
                        copySuccess = true;

                        // The reminder reset and co-space row apply to the Note object returned by
                        // the server.
                        removeAttrInfosInSpace(duplicatedNote);
                        insertDataToCoSpaceNoteTable(duplicatedNote.getGuid());

                        // Starts a sync with null options after the server-side copy, without
                        // waiting for it.
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null
                                , "DuplicateNoteAsyncTask::doInBackground");
                    } else {
                        copySuccess = false;
                        LOGGER.warn("doInBackground - calling copyNote() returned a null Note object");
                    }
                } catch (Exception e) {
                    copySuccess = false;
                    LOGGER.error("doInBackground - exception thrown during copyNote API call attempt: ", e);
                } finally {
                    if (ensc != null) {
                        ensc.close();
                    }
                    // Releases the helper's resources whether the copy succeeded or threw.
                    noteHelper.clean();
                }
            }
        }

        // Reached when server copy was not allowed, threw, or returned null.
        if (!copySuccess || duplicatedNote == null) {
            LOGGER.debug("doInBackground - duplicating note via manual duplication of note");

            // The guid is made before anything is read because the target file folder at the copy
            // step is named after it.
            currentNoteGuid = Evernote.generateGuid();
            // Maps resource guid to ink signature: filled with the source resource guids here,
            // then rekeyed to the new resource guids in the resource loop.
            HashMap<String, String> guidMappings = new HashMap<String, String>();

            Note originalNote = null;
            Cursor c = null;
            try {
                // Downloads the source note first so that the provider rows and files read below
                // are present locally.
                mAccount.downloadManager().downloadNote(mNoteGuid, mNotebookGuid, mIsLinked);

                // The source note is locked against editing while it is read; the finally block
                // unlocks it even when reading throws.
                DraftManager.getInstance().lockEditing(mNoteGuid);
                QueryHelper queryHelper = mAccount.getQueryHelper();

                if (!mIsLinked) {
                    c = queryHelper.query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, null, "guid = ?", new String[]{mNoteGuid}, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            originalNote = SyncService.createEdamNote(mAccount, c, true);
                        }
                    }
                } else {
                    // Linked note rows are matched by both linked notebook guid and note guid,
                    // unlike personal rows, which need only the guid.
                    c = queryHelper.query(EvernoteContract.LinkedNotes.CONTENT_URI, null, "linked_notebook_guid=? AND guid=?", new String[]{mNotebookGuid, mNoteGuid}, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            originalNote = SyncService.createLinkedEdamNote(mAccount, c, true);
                        }
                    }
                }

                removeAttrInfosInSpace(originalNote);

                //如果是超级笔记，则需要修改formerServiceLevel为当前用户的等级
                try {
                    if (TextUtils.equals(originalNote.getAttributes().getSource(), ContentClassUtil.SUPER_NOTE_CONTENT_CLASS)) {
                        int supernoteServiceLevel = mAccount.info().getServiceLevel().getValue();
                        SuperNotePaywallInfoManager paywallInfoManager = SuperNotePaywallInfoManager.Companion.getInstance();
                        if (paywallInfoManager.getPaywallInfo().getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
                            supernoteServiceLevel = ServiceLevel.PRO.getValue();
                        }

                        // Example: a basic user on a free trial gets PRO; but if the target is a
                        // co-space the user does not own, or a linked notebook, the level is BASIC
                        // regardless. Any error here is only logged and the note is copied
                        // unchanged.
                        if (!TextUtils.isEmpty(targetCoSpaceId)) {
                            // Blocks the worker thread for the ownership check; an error, or a
                            // stream that ends with no item, counts as not owner.
                            boolean isCoSpaceOwner = new CoSpaceHelper().isSpaceOwner(targetCoSpaceId).onErrorReturnItem(false).blockingFirst(false);
                            if (!isCoSpaceOwner) {
                                supernoteServiceLevel = ServiceLevel.BASIC.getValue();
                            }
                        } else {
                            if (mIsTargetLinked) {
                                supernoteServiceLevel = ServiceLevel.BASIC.getValue();
                            }
                        }
                        originalNote.getAttributes().setFormerServiceLevel(supernoteServiceLevel);
                    }
                } catch (Exception ex) {
                    LOGGER.debug("Copy note set former service level got an error: " + ex);
                }

                // Copy disk resources and collect the ink signatures of the resources
                String srcNoteFolder = mAccount.getFileHelper().getNoteFolder(mNoteGuid, mIsLinked, false);
                String targetNoteFolder = mAccount.getFileHelper().getNoteFolder(currentNoteGuid, mIsTargetLinked, true);
                // Copies every file from the source note folder into the folder named after the
                // new guid, before any rows are inserted.
                FileUtils.copyAllFiles(new File(srcNoteFolder), new File(targetNoteFolder));

                Cursor resCursor = null;
                try {
                    String selection;
                    // Both branches use the same selection and differ only in which resource table
                    // is queried.
                    if (!mIsLinked) {
                        selection = "note_guid=?";
                        resCursor = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{
                                "guid", "ink_signature"
                        }, selection, new String[]{mNoteGuid}, null);
                    } else {
                        selection = "note_guid=?";
                        resCursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[]{
                                "guid", "ink_signature"
                        }, selection, new String[]{mNoteGuid}, null);
                    }

                    if (resCursor != null) {
                        if (resCursor.moveToFirst()) {
                            do {
                                // Column 0 is the resource guid and column 1 its ink signature,
                                // matching the projection above.
                                guidMappings.put(resCursor.getString(0), resCursor.getString(1));
                            } while (resCursor.moveToNext());
                        }
                    }

                } finally {
                    if (resCursor != null) {
                        resCursor.close();
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or copying discards the note, so no copy is inserted
                // below and mException is reported to the callback.
                mException = e;
                LOGGER.error("exception while copying note", e);
                originalNote = null;
            } finally {
                if (c != null) {
                    c.close();
                }

                try {
                    // Unlocking has its own try so that a failure here cannot replace the result
                    // of the read above.
                    DraftManager.getInstance().unlockEditing(mNoteGuid);
                } catch (Exception e) {
                    LOGGER.debug("exception while unlocking note", e);
                }
            }

            // A personal target keeps mTargetNotebookGuid and null restrictions; a linked target
            // uses the linked notebook info's original guid and restrictions.
            String targetNotebookGuid = mTargetNotebookGuid;
            NotebookRestrictions restrictions = null;
            if (mIsTargetLinked) {
                NotebookUtil.LinkedNotebookInfo linkedNotebook = mAccount.notebooks().getNotebookInfo(mTargetNotebookGuid);
                targetNotebookGuid = linkedNotebook.mOriginalGuid;
                restrictions = linkedNotebook.mNotebookRestrictions;
            }

            if (originalNote != null) {

                removeAttrInfosInSpace(originalNote);

                // give the copy a new guid, reset the update sequence number
                // and set new creation and update times
                originalNote.setGuid(currentNoteGuid);


                // For co-space targets the copy stays in the source notebook; its place in the
                // space comes from the co-space row inserted after the copy.
                if (TextUtils.isEmpty(targetCoSpaceId)) {
                    originalNote.setNotebookGuid(targetNotebookGuid);
                } else {
                    originalNote.setNotebookGuid(mNotebookGuid);
                }

                originalNote.setUpdateSequenceNum(0);
                long now = System.currentTimeMillis();
                originalNote.setCreated(now);
                originalNote.setUpdated(now);

                // Resources must be changed to point to this new note, and
                // they get new guids as well.

                for (Resource r : originalNote.getResources()) {
                    r.setNoteGuid(currentNoteGuid);
                    String originalResourceGuid = r.getGuid();
                    // Generate a new guid for this resource
                    String newResourceGuid = Evernote.generateGuid();
                    String inkSignature = guidMappings.get(originalResourceGuid);
                    guidMappings.remove(originalResourceGuid);
                    if (!TextUtils.isEmpty(inkSignature)) {
                        guidMappings.put(newResourceGuid, inkSignature);
                    }
                    r.setGuid(newResourceGuid);
                }

                // We have a fully baked/hydrated note at this point.

                ArrayList<Note> notes = new ArrayList<Note>();
                notes.add(originalNote);

                // RTE notes should not be copied as RTE
                if (ContentClass.of(originalNote.getAttributes()) == ContentClass.RTE_SUPER_NOTE) {
                    originalNote.getAttributes().setContentClass(ContentClass.SUPER_NOTE.value());
                }

                // The inserted copy is only removed again when inserting it fails
                boolean doCleanUp = true;

                try {
                    // The new guid is locked against editing while its rows are written and
                    // unlocked in the finally block.
                    DraftManager.getInstance().lockEditing(currentNoteGuid);
                    // Insert the note and its resources
                    if (!mIsTargetLinked) {
                        // After the insert, ink signatures are written to the resource rows keyed
                        // by the new resource guids from the map.
                        SyncServiceUtils.addNotes(mAccount, notes, null, null, true);

                        ContentValues updateValues = new ContentValues();

                        for (String s : guidMappings.keySet()) {
                            updateValues.clear();
                            updateValues.put("ink_signature", guidMappings.get(s));
                            String resourceLocator = "guid=?";
                            mAccount.getWriteHelper().update(EvernoteContract.Resources.CONTENT_URI, updateValues, resourceLocator, new String[]{s});
                        }

                        updateValues.clear();
                        // The note row and then all its resource rows are marked dirty and cached,
                        // so the copy is handled as a local change by later syncs.
                        updateValues.put("dirty", Integer.valueOf(1));
                        updateValues.put("cached", Integer.valueOf(1));
                        mAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, updateValues, "notes.guid=?", new String[]{currentNoteGuid});

                        updateValues.clear();
                        updateValues.put("dirty", Integer.valueOf(1));
                        updateValues.put("cached", Integer.valueOf(1));
                        mAccount.getWriteHelper().update(EvernoteContract.Resources.CONTENT_URI, updateValues, "resources.note_guid = ?", new String[]{
                                currentNoteGuid
                        });

                    } else {
                        // The linked insert takes the raw linked notebook guid and its
                        // restrictions, while the note itself carries the original guid set
                        // earlier.
                        SyncServiceUtils.addLinkedNotes(mAccount, notes, mTargetNotebookGuid, null, restrictions, true);

                        ContentValues updateValues = new ContentValues();

                        for (String s : guidMappings.keySet()) {
                            updateValues.clear();
                            updateValues.put("ink_signature", guidMappings.get(s));
                            String resourceLocator = "guid=?";
                            mAccount.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, updateValues, resourceLocator, new String[]{s});
                        }

                        updateValues.clear();
                        updateValues.put("dirty", Integer.valueOf(1));
                        updateValues.put("cached", Integer.valueOf(1));
                        mAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, updateValues, "linked_notes.guid=?", new String[]{currentNoteGuid});

                        updateValues.clear();
                        updateValues.put("dirty", Integer.valueOf(1));
                        updateValues.put("cached", Integer.valueOf(1));
                        mAccount.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, updateValues, "linked_resources.note_guid = ?", new String[]{
                                currentNoteGuid
                        });

                    }
                    // Cleared once the rows are inserted and flagged; later failures in tags,
                    // thumbnail or snippet keep the inserted copy but still null the returned
                    // note.
                    doCleanUp = false;

                    insertDataToCoSpaceNoteTable(originalNote.getGuid());

                    // Copies the source tag names; a linked target passes its notebook guid, and a
                    // co-space target gets an empty tag list.
                    EvernoteService.updateNoteTags(mAccount, currentNoteGuid, (mIsTargetLinked ? mTargetNotebookGuid : null), new ArrayList<String>(), TextUtils.isEmpty(targetCoSpaceId) ? originalNote.getTagNames() : new ArrayList<String>());

                    // The thumbnail is read for the source guid and stored under the new guid only
                    // if one exists.
                    Bitmap thumbnail = ProviderUtils.getThumbnail(mNoteGuid, mAccount);

                    if (thumbnail != null) {
                        ProviderUtils.putThumbnail(currentNoteGuid, thumbnail, mAccount);
                    }


                    Cursor c2 = null;

                    try {
                        // The snippet is read for the source note and written to the snippet row
                        // of the new note only when it is non-empty.
                        c2 = mAccount.getQueryHelper().query(EvernoteContract.Snippets.CONTENT_URI, new String[]{"snippet"}, "snippets_table.note_guid = ?", new String[]{mNoteGuid}, null);
                        String snippet = null;
                        if (c2 != null && c2.moveToFirst()) {
                            snippet = c2.getString(0);
                        }

                        if (!TextUtils.isEmpty(snippet)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("snippet", snippet);
                            mAccount.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, contentValues, "snippets_table.note_guid=?", new String[]{currentNoteGuid});
                        }
                    } finally {
                        if (c2 != null) {
                            c2.close();
                        }
                    }

                } catch (Exception e2) {
                    mException = e2;
                    LOGGER.debug("exception while copying note", e2);
                    originalNote = null;
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(currentNoteGuid);
                    } catch (Exception e2) {
                        LOGGER.debug("could not unlock editing...");
                    }
                }

                // Removes a copy whose insertion failed from the table that matches the target
                // kind, so no half-written note is left behind.
                if (doCleanUp) {
                    // Inserting the copy failed
                    try {
                        mAccount.notes().delete(currentNoteGuid, mIsTargetLinked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE);
                    } catch (Exception ex) {
                        LOGGER.debug("unable to cleanup failed note copy", ex);
                    }
                }
            }



            // Only a fully inserted copy is announced and synced.
            if (originalNote != null) {
                ContentClass contentClass = ContentClass.of(originalNote.getAttributes());
                ContentClassAppHelper appHelper = contentClass.getAppHelper();

                // Content classes with an app helper get a broadcast carrying the note's metadata
                // and application data; every other note gets the generic save-done broadcast.
                if (appHelper != null) {
                    MetaInfo metaInfo = new MetaInfo()
                            // mandatory
                            .setGuid(originalNote.getGuid())
                            .setUserIdFromAccount(mAccount)
                            .setContentClass(contentClass)
                            .setUpdated(originalNote.getUpdated());


                    // extras
                    removeAttrInfosInSpace(originalNote);
                    if (originalNote.getAttributes() != null && originalNote.getAttributes().isSetApplicationData()) {
                        metaInfo.putAppDataMapAll(originalNote.getAttributes().getApplicationData().getFullMap());
                    }

                    appHelper.broadcastNoteSaved(metaInfo, 1);
                } else {
                    // Notify that note has been saved
                    NoteAttributes attrs = originalNote.getAttributes();
                    // Reminder state is judged by the attributes' set flags only.
                    boolean hasReminder = attrs.isSetReminderDoneTime()
                            || attrs.isSetReminderOrder()
                            || attrs.isSetReminderTime();

                    ContextKt.sendEvernoteBroadcast(context, new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                            .guid(currentNoteGuid)
                            .noteType(1)
                            .isReminderChanged(hasReminder)
                            .user(mAccount)
                            .build());
                }

                // Start sync
                SyncService.startSync(Evernote.getEvernoteApplicationContext(), new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "duplicate note," + getClass().getName());
            }

            // Null here when the copy could not be read, inserted or finished, which makes the
            // task report failure.
            duplicatedNote = originalNote;
        }

        mBackgroundWorkCompletedSuccessfully = duplicatedNote != null;
        return duplicatedNote;
    }

    /**
     * Runs on the worker thread and delegates the whole job to doBackgroundWork.
     */
    @Override
    public Note doInBackground(Void... arg0) {
        return doBackgroundWork();
    }

    /**
     * Only logs and calls the base class; the callback is not invoked.
     */
    @Override
    public void onCancelled(Note note) {
        LOGGER.debug("onCancelled - called");
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Note note) {
        super.onPostExecute(note);
        if ((mFragment != null) && !mFragment.isAttachedToActivity()) {
            return;
        }
        mProgressDialog.dismiss();

        if (mCallback != null) {
            if (note != null) {
                // Result is [new note guid] for a personal target, or [new note guid,
                // mTargetNotebookGuid] for a linked target.
                String[] results = new String[mIsTargetLinked ? 2 : 1];
                results[0] = note.getGuid();
                if (mIsTargetLinked) {
                    results[1] = mTargetNotebookGuid;
                }
                mCallback.result(null, results);
            } else {
                // mException may be null, for example when the source row was not found and
                // nothing threw.
                mCallback.result(mException, null);
            }
        }
    }
}
