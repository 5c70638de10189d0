package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.note.Note;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NoteModificationManager;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfoHelper;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.sync.UpsyncFailureDialogActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Optional;
import com.evernote.validation.ValidationResult;
import com.obnevio.supernote.editor.SuperNoteHelperKt;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public int mNoteStateMask;
    public boolean mbIsExistingNote;
    public long mCurrentImageAttachmentSize;
    public long mCurrentAttachmentSize;

    public TextComposer mEditTextContent;
    public ViewGroup mLayout;
    public Note mNote;
    public String mNotebookGuid = null;
    public Draft mDraftNote = null;
    public boolean mShowDialogAgain = false;
    public boolean mbIsSimpleRichText = false;
    public boolean mbIsNoteLoaded = false;
    public boolean mbHasIncomingChangesFromIntent = false;

    public interface InitNoteCallback {
        void onSuccess();
    }

    public boolean mSuppressSaveToast;

    public volatile boolean mbVoiceRecording;

    public abstract class NoteInitTask implements IGenericAsyncTaskCallback<Boolean> {

        @Override
        public void cancelled() {
            result(new RuntimeException("init task cancelled"), null);
        }

        /**
         * Cancellation arrives here as a RuntimeException, so a cancelled init shows the "note
         * unavailable" toast and discards the note, the same as any other non-file failure.
         */
        @Override
        public void result(Exception e, Boolean initSuccess) {

            // A detached fragment has no UI to report to, so the drafts are exited and neither the
            // progress dialog nor errors are touched.
            if (!isAttachedToActivity()) {
                exitDrafts(true);
                return;
            }

            hideProgressDialog();

            // A missing file gets its own error. Every other exception discards the unsaved note
            // and leaves. A false result with no exception only hides the progress dialog.
            if (e != null) {
                LOGGER.error("Failed to initialize note", e);

                if (e instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(com.obnevio.everconnection.R.string.note_is_unavailable, 0).cantClear().show();
                    discardUnsavedNoteAndExit();
                }
            } else if (initSuccess) {
                onSuccess();
            }
        }

        public abstract void onSuccess();
    }

    public void initExistingNote(final Intent intent, final boolean editMode, final InitNoteCallback callback, final boolean autoDownloadImage) {
        LOGGER.info("initExistingNote()::start");

        setIsNewNote(false);

        // The delayed loading message is scheduled only on the first call for this fragment. After
        // 1 second it shows the stored title only if the note is still not loaded, no dialog is up
        // and mShowDialogAgain is still set.
        if (!mbIsExistingNote) {
            mShowDialogAgain = true;
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((!mbIsNoteLoaded) && (!betterHasDialogsShowing())) {
                        if (mShowDialogAgain) {
                            mHandler.sendEmptyMessage(209);
                            // show the title stored in the database while the note is loading
                            mEditTextTitle.setTextWithoutTriggeringTextChangedListeners(getAccount().notes().getNoteTitle(getGuid(), mIsLinked));
                        }
                    }
                }
            }, 1000L);
        }

        mbIsExistingNote = true;

        startNoteInitTask(new NoteInitTask() {

            private NoteIntent noteIntent;
            private Map<String, Attachment> attachmentMap;

            // resources passed in the intent take precedence over the ones stored in the note
            private List<DraftResource> getResourceList() throws IOException {
                if (intent != null && intent.hasExtra("android.intent.extra.STREAM")) {
                    return parseResourcesFromBundle(intent.getExtras());
                }
                return mNote.allResources(isRteNote());
            }

            @SuppressLint("CheckResult")
            @Override
            public Boolean doInBackground() throws Exception {
                // The guid is captured before updateGuidWithTimeout, which can change it, so the
                // log below can report both the start and current guid.
                String tmpGuid = getGuid();
                boolean noteCreated = false;
                boolean draftNoteCreated = false;
                try {
                    //populate mNote and copy stuff from the matching draft, if it exists
                    if (!updateGuidWithTimeout()) {
                        throw new Exception("Failed to acquire draft lock on guid:" + getGuid());
                    }

                    boolean fetchNoteSuccess = fetchNoteFromServerIfSingleOrPublicShare(getAccount());
                    if (!fetchNoteSuccess) {
                        return false;
                    }

                    if (isNoteLockRequired() && checkNoteLockBeforeLoad(intent)) {
                        return false;
                    }

                    // check if note has upsync error
                    if (!isSpaceMember()) {
                        UpsyncFailureDialogActivity.startIfNoteHasErrors((EvernoteFragmentActivity) mActivity, getGuid(), mIsLinked).run();
                    }

                    if (checkNoteCorrupted()) {
                        return false;
                    }

                    if (isStoragePermissionRequired(intent) && PermissionManager.instance().askForPermission(Permission.STORAGE) == PermissionManager.GrantResult.DENIED) {
                        LOGGER.error("storage permission denied");
                        return false;
                    }

                    noteIntent = NoteIntent.of(intent);
                    mbHasIncomingChangesFromIntent = noteIntent.hasIncomingChanges();
                    // A draft is created instead of a plain note object when the draft is wanted
                    // now or the intent carries changes that must be applied to it.
                    if (shouldCreateDraftNow() || mbHasIncomingChangesFromIntent) {
                        draftNoteCreated = createDraftObject(false);
                    } else {
                        noteCreated = createNoteObject();
                    }


                    // Permission check for notebook.
                    if (mNote == null) {
                        return false;
                    }

                    if (!fetchPermissions(true)) {
                        return false;
                    }

                    // Get notebook guid - from intent, or fall back to what exists in the note
                    String notebookGuid = noteIntent.getNotebookGuid();
                    if (notebookGuid == null) {
                        notebookGuid = mNote.getNotebookGuid();
                    }

                    if (notebookGuid == null) {
                        notebookGuid = getAccount().notes().getNotebookGuidForNote(getGuid(), mIsLinked);
                        if (notebookGuid != null) {
                            mNote.metaInfo().setTargetNotebook(notebookGuid, mIsLinked);
                        }
                    }
                    // An already known notebook guid is kept, and this one is only a fallback.
                    if (mNotebookGuid == null) {
                        setNotebookGuid(notebookGuid);
                    }

                    mWorkspaceName = getWorkspaceName(getAccount());
                    updateLastViewed(mIsLinked ? notebookGuid : null);

                    // The sizes are reset before summing so a repeated init does not add to totals
                    // from an earlier load.
                    mCurrentImageAttachmentSize = 0;
                    mCurrentAttachmentSize = 0;
                    if (mNote.isSimpleRichText()) {
                        List<DraftResource> allResources = getResourceList();
                        for (DraftResource draftResource : allResources) {
                            addNoteAttachmentSize(draftResource.mMime, draftResource.mLength);
                        }
                        // 104857600 bytes is 100 × 1024 × 1024, i.e. 100 MiB. CeNoteFragment is
                        // exempt from this limit. Over it, the dialog is shown and the init stops.
                        if (!(NewNoteFragment.this instanceof CeNoteFragment) && getCurrentAttachmentSize() > 104857600L) {
                            betterShowDialog(3417);
                            return false;
                        }
                        attachmentMap = buildAttachmentMap(allResources, autoDownloadImage);
                    } else {
                        attachmentMap = Collections.emptyMap();
                    }

                    mConflictNoteGuid = mNote.metaInfo().getConflictNoteGuid();
                    mConflictNoteDate = getAccount().notes().getNoteCreationDate(mConflictNoteGuid, mIsLinked);

                    MetaInfoHelper.updateMetaInfoFromNote(getAccount(), getGuid(), isLinked(), isDeletedNote(), mNote.metaInfo(), false);

                    // The init succeeds only if the notes helper is available, even after all the
                    // steps above passed.
                    return ensureNotesHelper();

                } catch (Exception e) {
                    LOGGER.error("Couldn't init note, start GUID " + tmpGuid +
                                    ", current GUID " + getGuid() +
                                    ", noteCreated:" + noteCreated +
                                    ", draftNoteCreated:" + draftNoteCreated,
                            e);
                    // The exception is rethrown so that result() receives it and shows the
                    // matching error.
                    throw e;
                }
            }

            @Override
            public void onSuccess() {
                try {
                    // The callback runs before the header and editor are set up.
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    if (isRteNote()) {
                        mViewPresenceLayout.setVisibility(View.GONE);
                    }
                    initNoteHeaderView();

                    final ContentClass contentClass = mNote.getContentClass();
                    // Editing starts only once the editor for the note's content class reports
                    // ready, not right after the switch call.
                    mEditTextContent.switchToEditor(contentClass.getEditor(), new RichTextComposer.IEditorSwitchObservable() {
                        @Override
                        public void onEditorReady() {
                            try {
                                startEditing(noteIntent, attachmentMap, editMode);
                                if (mbIsSimpleRichText) {
                                    // The size dialog is shown once the note reaches the account
                                    // maximum, unless the exceeded flag is already set in the
                                    // state mask. Space members never see it.
                                    if (getNoteSize() >= getAccount().info().getNoteSizeMax() && !NoteStateMask.isExceededSizeSet(mNoteStateMask)) {
                                        if (!isSpaceMember()) {
                                            betterShowDialog(3409);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.error("initExistingNote()", e);
                                SystemUtils.reportException(e);
                            }
                        }
                    });

                } catch (Exception e) {
                    LOGGER.error("initExistingNote()", e);
                    SystemUtils.reportException(e);
                }
            }

        });
    }

    public boolean saveIntermediate(boolean sync, boolean generateDraftNow, Draft.SaveCallback cad) {

        return saveIntermediate(sync, generateDraftNow, false, cad);
    }

    public boolean saveIntermediate(final boolean sync, boolean generateDraftNow, boolean syncDraftIfNonExistent, final Draft.SaveCallback cad) {

        LOGGER.info("saveIntermediate()::sync=" + sync
                + "++++++++++++++++++++++++++++++++++");
        mHandler.removeMessages(210);
        // Without a draft, or for a note that is not simple rich text, nothing is saved and false
        // is returned. A sync can still be started if the caller asked for one.
        if (mDraftNote == null || !mbIsSimpleRichText) {
            LOGGER.info("draft is null or complex rich text");
            if (syncDraftIfNonExistent) {
                // if we haven't created a draft, but still want to sync, start it now
                LOGGER.debug("if we haven't created a draft, but still want to sync, start it now");
                Draft.callBgSyncStartedIf(cad, getGuid());
                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                        new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                        "note save intermediate," + getClass().getName());
            } else {
                LOGGER.debug("Draft save aborted");
                Draft.callSaveAbortedIf(cad, null);

            }
            return false;
        } else {
            // Draft is not null
            // hold the draft while a voice recording, an open ink editor or pending edits still need saving
            final Draft draftNote = mDraftNote;
            boolean holdDraftForPendingEdits = false;
            // The draft is held while an active voice recording, an open ink editor or dirty edits
            // need to be flushed. Every path in the callback below must release it exactly once.
            if (mbVoiceRecording
                    || (mEditTextContent != null && mEditTextContent.isIsInkEditorOpen())
                    || verifyDirtyStateImmediate()) {
                holdDraftForPendingEdits = true;
            }
            if (holdDraftForPendingEdits) {
                holdDraftForPendingEdit(mDraftNote);
            }

            final boolean finalHoldDraftForPendingEdits = holdDraftForPendingEdits;
            com.evernote.util.function.Consumer<Boolean> dirtyCheckCallback = new com.evernote.util.function.Consumer<Boolean>() {
                @Override
                public void accept(Boolean noteModified) {
                    mSuppressSaveToast = false;

                    final ValidationResult nbValidation = validateNote();
                    if (nbValidation.hasError()) {
                        Draft.callSaveAbortedIf(cad, nbValidation);
                        if (finalHoldDraftForPendingEdits) {
                            mDraftNote.release();
                        }
                        LOGGER.debug("Note validation failed " + nbValidation + " aborting save");
                        return;
                    }

                    // A save happens even for an unmodified note when a sync was requested or the
                    // draft is held for pending edits.
                    if (noteModified || sync || draftIsHeldForPendingEdits()) {

                        mModificationManager.setSaveState(NoteModificationManager.SaveState.SAVING);

                        // Finalize audio recording, save the file and bind the resource to the note
                        if (mbVoiceRecording) {
                            LOGGER.debug("Voice recording active, save the audio file first and add to the editor");
                            stopRecord(new Runnable() {
                                @Override
                                public void run() {
                                    LOGGER.debug("Voice recording added to editor, saving now .. ");
                                    saveDrafts(false, sync, cad);
                                    if (finalHoldDraftForPendingEdits) {
                                        draftNote.release();
                                    }
                                }
                            });

                        } else if (mEditTextContent != null && mEditTextContent.isIsInkEditorOpen()) {
                            LOGGER.debug("Handwriting active, save the handwriting file first and add to the editor");
                            mEditTextContent.saveOpenInk(new RichTextComposer.InkSaveCallback() {
                                @Override
                                public void onSave(boolean b) {
                                    LOGGER.debug("Handwriting added to editor, saving now ...");
                                    saveDrafts(false, sync, cad);
                                    if (finalHoldDraftForPendingEdits) {
                                        draftNote.release();
                                    }
                                }
                            });
                        } else {
                            //no editor specific things to do, save draft
                            saveDrafts(false, sync, cad);
                            if (finalHoldDraftForPendingEdits) {
                                draftNote.release();
                            }
                        }
                    } else {
                        LOGGER.debug("note not dirty, skipping save");
                        Draft.callSaveSkippedIf(cad);
                        if (finalHoldDraftForPendingEdits) {
                            draftNote.release();
                        }
                    }
                }
            };

            Optional<Boolean> ret = Optional.empty();
            // With generateDraftNow the dirty check runs synchronously, and a CeNoteFragment is
            // always treated as modified. Otherwise the check may complete later through the
            // callback.
            if (generateDraftNow) {
                if ((this instanceof CeNoteFragment) || verifyDirtyStateImmediate()) {
                    dirtyCheckCallback.accept(true);
                } else {
                    dirtyCheckCallback.accept(false);
                }
            } else {
                ret = verifyDirtyState(dirtyCheckCallback);
            }
            // When the check ran synchronously, or verifyDirtyState gives no value, true is
            // returned.
            return ret.orElse(true);
        }
    }

    public static NewNoteFragment<?> newInstance(final Intent intent, final AppAccount appAccount, ContentClass contentClass) {

        final NewNoteFragment<?> fragment = newInstance(appAccount, contentClass, SuperNoteHelperKt.getSourceByIntent(intent, appAccount), intent);
        // The intent is stored on the fragment after construction so later handling can read it.
        fragment.mIntent = intent;
        return fragment;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // This always returns true. Attachments from SEND_MULTIPLE are added only to the same note
        // and only when it is not read-only.
        boolean success = true;
        if (isDifferentNote(intent)) {
            NoteIntent noteIntent = NoteIntent.of(intent);
            loadNewNote(intent, noteIntent.getNoteGuid());
        } else if (TextUtils.equals("android.intent.action.SEND_MULTIPLE", intent.getAction()) && !isReadOnly()) {
            addAttachmentsFromIntent(intent);
            GATracker.trackEvent("file_drag", "drag_to_note_suc", "");
        }

        return success;
    }

    @WorkerThread
    public boolean fetchPermissions(boolean userConnectedCheck) {
        try {
            NotebookManager.getInstance().lockEditing(mNotebookGuid);

            String realNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), mNotebookGuid);
            LOGGER.debug("ttttttttt fetchPermissions(): " + mNotebookGuid + " -> " + realNotebookGuid);
            mNotebookGuid = realNotebookGuid;
        } finally {
            try {
                NotebookManager.getInstance().unlockEditing(mNotebookGuid);
            } catch (Exception ex) {
            }
        }

        // Get the permissions using the guid
        setPermissions(fetchPermissions(userConnectedCheck, mIsLinked, getGuid(), mNotebookGuid));
        LOGGER.debug("ttttttttt fetchPermissions(): " + getGuid() + "/" + mIsLinked + "/" + mNotebookGuid +
            " with Permissions:" + (mPermissions != null ? mPermissions.toString() : null));

        // A note without content-update permission fails this check only when handleReadOnlyNote
        // returns false.
        if (mPermissions.mNoUpdateContent && !handleReadOnlyNote())
            return false;

        return true;
    }

    public void viewAttachment(Uri uri, String mimeType) {
        LOGGER.info("opening uri: " + uri + " with mime:" + mimeType);
        mLastMimeType = mimeType;

        // Both an unviewable mime type and a failure to launch the viewer end in the same dialog.
        boolean canViewMimeType = MimeUtil.canViewMimeType(uri, mimeType);

        try {
            if (!canViewMimeType) {
                betterShowDialog(311);
            } else {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The extra carries whether PDF annotation is available for this account.
                intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
                getFileSharing().shareInIntentCompat(intent, getAccount().getUserId(), uri, FileSharing.Mode.READ, mimeType);
                startActivity(intent);
            }
        } catch (Exception e) {
            betterShowDialog(311);
            LOGGER.info("viewAttachment - failed to view attachment: ", e);
        }
    }

    public boolean canConfigurePaddingForView(int mLoadedViewId) {
        // Only the note content view is excluded from padding configuration.
        return mLoadedViewId != com.obnevio.everconnection.R.id.note_content;
    }

    public abstract void discardChangesAndExitEditMode() throws IOException;

    /**
     * @return ContentClass for the new note
     */
    @Nullable
    public ContentClass getContentClass() {
        // By default no content class is given, and callers must handle null.
        return null;
    }

    @Override
    public int getDialogId() {
        return 3375;
    }

    @Override
    public int getEnmlLengthExceededDialogId() {
        return 3429;
    }

    public abstract boolean checkNoteLockBeforeLoad(Intent incomingIntent);

    public boolean canUseRichTextToolbar() {
        return true;
    }

    @MenuRes
    public abstract int getDefaultMenuResId();
}
