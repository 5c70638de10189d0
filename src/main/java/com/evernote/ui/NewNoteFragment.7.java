package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.asynctask.CipherAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.RectSpotlightView.RectSpotlight;
import com.evernote.help.SimpleSpotlightDialog;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightDialog.LayoutPrefs;
import com.evernote.help.Tutorial;
import com.evernote.help.Tutorial.StepImpl;
import com.evernote.help.Tutorial.StepRef;
import com.evernote.note.Note;
import com.evernote.note.NoteDraft;
import com.evernote.note.NoteNotesHelper;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.evernote.validation.GuidNotFoundException;
import com.evernote.validation.WrongUsnException;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.module.CoSpaceNote;
import com.obnevio.everconnection.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Base editor fragment over a rich text composer type; it handles draft creation, note loading,
 * tutorial spotlight dialogs, content decryption and note lock state.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
        RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler,
        ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    /**
     * The application context is captured at construction, not the hosting activity's context.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();

    public TextComposer mEditTextContent;

    public Note mNote;

    public ToolbarManager mToolbarManager;

    public ViewGroup mLayout;

    public String mNotebookGuid = null;

    public Draft mDraftNote = null;

    public int mUSN;

    public boolean isSmartTableActive;

    public AsyncTask<Void, Void, String> mCipherAsyncTask;

    public DecryptionRequest mDecryptionRequest;

    public boolean mIsNoteLockablePassed;

    public int mNoteLockAcquireCount;

    public long mNoteLockExpireTime;

    public int mNotelockUserid;

    /**
     * Actions posted once draft creation finishes, whether or not the draft
     * was created.
     */
    public final Set<Runnable> mDraftActions = new HashSet<Runnable>(2);

    public boolean mbIsSimpleRichText = false;

    public Runnable mOneTimeTodoAddedCallback;

    public LocationManager mLocationManager = null;

    public boolean mbIsLocListenerSet = false;

    public final Object mDraftLock = new Object();
    /**
     * This runs during construction, before subclass field initializers, so an override of
     * newSaveDraftInterface must not rely on subclass fields.
     */
    public final DraftSaveInterface mDraftInterface = newSaveDraftInterface();

    // When set, further help popups are not shown.
    public boolean mHideHelp = false;

    /**
     * This method is called to create draft object of the note.
     *
     * @return True, if a draft was created. False, otherwise.
     */
    public boolean createDraftObject(final boolean isNewNote) throws Exception {
        // Creation is serialized on mDraftLock, so at most one draft is set; mDraftActions is also
        // read and cleared under this lock.
        synchronized (mDraftLock) {
            LOGGER.debug("createDraftObject()");

            // An existing draft returns false, but the finally block still posts pending draft
            // actions.
            if (mDraftNote != null) {
                LOGGER.debug("createDraftObject()::draft object already exists");
                return false;
            }

            // The finally block runs on every exit, including the early return above, the
            // mbIsExited returns and any exception, so queued draft actions are always posted and
            // then cleared.
            try {
                if (isNewNote) {
                    // A guid missing from the regular notebook lookup is retried as a linked
                    // notebook; if that lookup also finds nothing, the guid is left unchanged.
                    if (mIsLinked
                            && getAccount().notebooks().getNotebookInfo(mNotebookGuid) == null) {
                        // Look up the notebook info as a linked notebook instead.
                        NotebookUtil.LinkedNotebookInfo info = getAccount().notebooks().getNotebookInfo(mNotebookGuid, true);
                        setNotebookGuid((info != null) ? info.mGuid : mNotebookGuid);
                    }
                    // The co-space record is inserted on the io scheduler and not awaited; draft
                    // creation goes on at once.
                    if (!TextUtils.isEmpty(coSpaceId)) {
                        CoSpaceNote coSpaceNote = new CoSpaceNote(getGuid(),coSpaceNotebookId, coSpaceId, false, 0, true);
                        new CoSpaceNoteHelper().insert(coSpaceNote).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
                    }
                    // Built after the notebook guid is resolved above, so the draft gets the
                    // resolved guid.
                    Draft draft = new DraftNewNote(mContext, getGuid(), mNotebookGuid, mIsLinked, true, mDraftInterface, getAccount(),coSpaceId, isSuperNote());
                    if (getContentClass() == ContentClass.MINDMAP) {
                        draft.getMetaInfo().setContentClass(getContentClass());
                    }
                    setDraft(draft);
                    return true;
                }

                // The USN is read before the edit draft exists and is passed to it so the draft
                // can detect a stale version.
                mUSN = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                LOGGER.debug("createDraftObject(): mUSN set to " + mUSN
                        + " before draft is initialized");

                try {
                    setDraft(new DraftEditNote(mContext, getGuid(), mNotebookGuid, mIsLinked, 0, mDraftInterface, getAccount(), mUSN,
                            isDeletedNote(), coSpaceId, isSuperNote()));
                } catch (GuidNotFoundException e) {
                    // Try to get the note again
                    LOGGER.error("createDraftObject(): setDraft() failed", e);
                    tryToFetchNote(mActivity, getGuid(), mNotebookGuid, mIsLinked);
                    // The fragment may have exited during the fetch; it then returns false with no
                    // draft, and the actions are still posted.
                    if (mbIsExited) {
                        return false;
                    }
                    // A second failure here is not caught and propagates to the caller, after the
                    // finally block posts actions.
                    setDraft(new DraftEditNote(mContext, getGuid(), mNotebookGuid, mIsLinked, 0, mDraftInterface, getAccount(), mUSN,
                            isDeletedNote(), coSpaceId, isSuperNote()));
                } catch (WrongUsnException e) {
                    // Get the correct USN
                    getLatestVersion(getAccount(), getGuid(), mNotebookGuid, mIsLinked);
                    // Same exit check as the GuidNotFound path; the retry below passes mUSN as
                    // held in the field at that point.
                    if (mbIsExited) {
                        return false;
                    }
                    setDraft(new DraftEditNote(mContext, getGuid(), mNotebookGuid, mIsLinked, 0, mDraftInterface, getAccount(), mUSN,
                            isDeletedNote(), coSpaceId, isSuperNote()));
                }
                // The draft's USN replaces the value read earlier, since the draft may have
                // settled on a different one.
                mUSN = mDraftNote.getUSN();
                LOGGER.debug("createDraftObject(): mUSN set to " + mUSN
                        + " after draft is initialized");
                // The draft's metadata decides the notebook, overriding whatever guid the fragment
                // held before.
                setNotebookGuid(mDraftNote.getMetaInfo().getNotebookGuid());
                NoteMergeManager.stashCleanMetadata(getAccount(), getGuid(), mIsLinked);
                return true;
            } finally {
                // Post all registered draft actions, whether or not the draft was created.
                if (!mDraftActions.isEmpty()) {
                    for (final Runnable action : mDraftActions) {
                        mHandler.post(action);
                    }
                    mDraftActions.clear();
                }
            }
        }
    }

    public final boolean createNoteObject() {
        // handle to loaded draft
        if (mDraftNote != null) {
            mNote = new NoteDraft(mContext, mDraftNote);
            return true;
        }

        // Load from NotesHelper
        if (ensureNotesHelper()) {
            // lock local note to make sure it is not changing from elsewhere
            final String noteGuid = mCurrentHelper.getGuid(0);
            try {
                LOGGER.debug("createNoteObject()::abt to lock++" + noteGuid);
                // The edit lock is held only while the note is read from the helper; the finally
                // block releases it even if the read throws.
                DraftManager.getInstance().lockEditing(noteGuid);
                LOGGER.debug("createNoteObject()::locked++");
                mNote = new NoteNotesHelper(mContext, mCurrentHelper,
                        isDeletedNote());

                if (isReadOnly()) {
                    mToolbarManager.hideRichTextToolbar();
                }
            } finally {
                // A failed unlock is only logged; the method still returns true.
                try {
                    DraftManager.getInstance().unlockEditing(noteGuid);
                } catch (IOException e) {
                    LOGGER.error("createNoteObject() couldn't release lock");
                }
            }
            return true;
        }

        // Passes an exception only so the log carries a stack trace; nothing is thrown.
        LOGGER.error("createNoteObject() no helper", new IllegalStateException(
                "Failed to create a Note object. "
                        + "Draft and Helper are null"));
        return false;
    }

    @Override
    public void createNoteHeaderView() {
        // The header view is created by the parent before it is added to this layout's container.
        super.createNoteHeaderView();
        ((ViewGroup) mLayout.findViewById(R.id.note_header_container)).addView(mNoteHeaderView);
    }

    // Tutorial steps handling.
    public final Dialog createFDListDialog() {
        // The buttons must be visible and scrolled into place before their spotlights are built
        // from them.
        if (mToolbarManager.isRichTextBarHidden()) {
            mToolbarManager.showRichTextToolbar(mbIsSimpleRichText);
        }
        mToolbarManager.scrollToCheckbox();
        // Save the toolbar state.
        mToolbarManager.saveRichTextToolbarState();

        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);
        dlg.setDrawOutline(false);

        View numberedBullets = mToolbarManager.getNumBulletButton();
        View bullets = mToolbarManager.getBulletButton();
        View checkbox = mToolbarManager.getCheckboxButton();
        dlg.addSpotlight(new RectSpotlight(mActivity, numberedBullets, numberedBullets.getId()));
        dlg.addSpotlight(new RectSpotlight(mActivity, checkbox, checkbox.getId()));
        // The bullets button anchors the text.
        RectSpotlight bulletsSpotlight = new RectSpotlight(mActivity, bullets, bullets.getId());
        dlg.addSpotlight(bulletsSpotlight);
        dlg.setTextAnchor(bulletsSpotlight);

        dlg.setTitle(R.string.fd_list_dlg_title);
        dlg.setMessage(R.string.fd_list_dlg_txt);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                // Hide further help.
                mHideHelp = true;
            }
        });

        return dlg;
    }

    public final Dialog createFDSublistDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);
        dlg.setDrawOutline(false);

        View left = mToolbarManager.getIndentLeftButton();
        View right = mToolbarManager.getIndentRightButton();

        dlg.addSpotlight(new RectSpotlight(mActivity, left, left.getId()));
        // The right indent button anchors the text.
        RectSpotlight rightSpotlight = new RectSpotlight(mActivity, right, right.getId());
        dlg.addSpotlight(rightSpotlight);
        dlg.setTextAnchor(rightSpotlight);

        dlg.setTitle(R.string.fd_sublists_dlg_title);
        dlg.setMessage(R.string.fd_sublists_dlg_txt);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                // Hide further help.
                mHideHelp = true;
            }
        });

        return dlg;
    }

    public final Dialog createFirstNoteDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this,
                mLoadedTutorialSteps.get(StepRef.CREATE_TODO_LIST));
        dlg.setLayoutPrefs(LayoutPrefs.generateNearBottomRightPrefs());

        View checkbox = mToolbarManager.getCheckboxButton();
        mToolbarManager.scrollToCheckbox();
        RectSpotlight checkboxSpotlight = new RectSpotlight(mActivity, checkbox, checkbox.getId());
        // A clickable spotlight lets the user tap the checkbox button through the non-cancelable
        // dialog.
        checkboxSpotlight.setClickable(true);

        dlg.addSpotlight(checkboxSpotlight);

        dlg.setCancelable(false);
        dlg.setBottomLayout(((EvernoteFragmentActivity) mActivity).getLayoutInflater().inflate(
                R.layout.tutorial_make_checklist_icons, mLayout, false));

        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                mHideHelp = true;
                // The step may be absent from the loaded steps, so completion is only marked when
                // present.
                StepImpl step = mLoadedTutorialSteps.get(StepRef.CREATE_TODO_LIST);
                if (step != null) {
                    step.markComplete();
                }
                ((EvernoteFragmentActivity) mActivity)
                        .betterRemoveDialog(3406);
            }
        });

        // must remove first dialog id when first list dialog is created
        ((EvernoteFragmentActivity) mActivity)
                .betterRemoveDialog(3405);

        return dlg;
    }

    public final Dialog createFirstChecklistDialog() {
        SpotlightDialog dlg = new SimpleSpotlightDialog(mActivity, this,
                mLoadedTutorialSteps.get(StepRef.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX));
        dlg.setLayoutPrefs(LayoutPrefs.generateNearBottomRightPrefs());

        View checkboxButton = mToolbarManager.getCheckboxButton();
        RectSpotlight spotlight = new RectSpotlight(mActivity, checkboxButton,
                checkboxButton.getId());
        spotlight.setClickable(true);

        dlg.addSpotlight(spotlight);
        dlg.setCancelable(false);
        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                mHideHelp = true;
                StepImpl step = mLoadedTutorialSteps.get(StepRef.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
                if (step != null) {
                    step.markComplete();
                }
                ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3424);
                // Stored rather than run now; when invoked it sets the checklist hint text on the
                // composer.
                mOneTimeTodoAddedCallback = new Runnable() {

                    @Override
                    public void run() {
                        mEditTextContent.setTodoHint(mActivity
                                .getString(R.string.checklist_tutorial_text_hint));
                    }
                };
            }
        });
        return dlg;
    }

    public final Dialog createFDInkPageDownDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);

        dlg.setLayoutPrefs(LayoutPrefs.generateDialogCenterCenterPrefs());
        dlg.setCancelable(true);
        dlg.setClickAnywhereToDismiss(true);

        dlg.setTitle(R.string.fd_ink_page_down_dlg_title);
        dlg.setMessage(R.string.fd_ink_page_down_dlg_txt);

        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                betterRemoveDialog(3412);
                mHideHelp = true;
            }
        });

        dlg.setActionBtnLabel(R.string.fd_ink_got_it);

        // The event is tracked when the dialog is built, not when the user dismisses it.
        GATracker.trackEvent("tour", "ink", "inkNavigation",
                 0L);

        return dlg;
    }

    public final Dialog createFDSaveDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);

        RectSpotlight action = new RectSpotlight(mActivity, R.id.btn_save_n_continue);
        dlg.addSpotlight(action);

        dlg.setTitle(R.string.fd_save_dlg_title);
        dlg.setMessage(R.string.fd_save_dlg_txt);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                // Hide further help.
                mHideHelp = true;
            }
        });

        return dlg;
    }

    public final Dialog createTomorrowList() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this,
                mLoadedTutorialSteps.get(StepRef.CREATE_LIST_FOR_TOMORROW));
        // Phones and tablets get different placement for the same dialog.
        dlg.setPhoneLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogBottomRightPrefs());
        dlg.setTabletLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());
        dlg.setActionBtnLabel(R.string.tutorial_1_2_btn);
        dlg.setCancelable(false);

        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                mHideHelp = true;
                StepImpl step = mLoadedTutorialSteps.get(StepRef.CREATE_LIST_FOR_TOMORROW);

                // The mask is shown before the step is marked complete and the dialog is removed.
                setMaskVisibility(true);

                if (step != null) {
                    step.markComplete();
                }

                betterRemoveDialog(3405);
            }
        });

        return dlg;
    }



    public final void createNewGoogleDoc(GoogleDrive.GoogleDocType docType) {
        // Only DOCS and SHEETS show a dialog; any other type does nothing.
        switch (docType) {
            case DOCS:
                betterShowDialog(3433);
                break;
            case SHEETS:
                betterShowDialog(3434);
                break;
        }

    }

    /**
     * Marks the smart table as inactive.
     */
    public void deactiveSmartTable() {
        this.isSmartTableActive = false;
    }


    @Override
    public void decryptContent(String cipher) {
        // At most one decryption runs; a pending one is cancelled with interrupt before the new
        // one starts.
        if (mCipherAsyncTask != null) {
            mCipherAsyncTask.cancel(true);
            mCipherAsyncTask = null;
        }

        CipherAsyncTask task = new CipherAsyncTask(mContext, new IAsyncTaskResult<String>() {

            @Override
            public void result(Exception nev, String result) {
                try {
                    // Cleared before the attachment check, so a result that arrives after detach
                    // still drops the task reference.
                    mCipherAsyncTask = null;

                    // The result can arrive after the fragment has left its activity; UI work is
                    // skipped then.
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    hideProgressDialog();

                    // An exception is only logged, while a null result with no exception also
                    // shows dialog 3410; both cases show the toast.
                    if (nev != null || result == null) {
                        if (nev != null) {
                            LOGGER.error("decryptContent", nev);
                        } else {
                            betterShowDialog(3410);
                        }
                        ToastUtils.showToast(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG,
                                Gravity.CENTER);
                    } else {
                        showDecryptedText(result);
                    }
                } catch (Throwable th) {
                    ToastUtils.showToast(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG,
                            Gravity.CENTER);
                    LOGGER.error("", th);
                }
            }

            @Override
            public void cancelled() {
                mCipherAsyncTask = null;

                if (!isAttachedToActivity()) {
                    return;
                }

                hideProgressDialog();
            }
        });

        // The returned task is kept so a later call or the cancel path can stop it.
        mCipherAsyncTask = task.decrypt(mDecryptionRequest.mCryptedContent, cipher,
                mDecryptionRequest.mCipher);
        showProgressDialog(3413);
    }


    public void defaultActionToOpenPDF(final Attachment attachment) {
        if (attachment != null) {
            // A type with no viewer falls back to markup handling instead of failing.
            if (MimeUtil.canViewMimeType(attachment.getUri(), attachment.mMime)) {
                viewAttachment(attachment.getUri(), attachment.mMime);
            } else {
                handleMarkupPDF(attachment, false);
            }
        }
    }


    public void disableLocationReceiver() {

        if (mLocationManager == null)
            return;

        // The flag is cleared only after updates are removed; a SecurityException leaves it set.
        if (mbIsLocListenerSet == true) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
                mbIsLocListenerSet = false;
            } catch (SecurityException e) {
                LOGGER.error(
                        "disableLocationReceiver() Security Exception::error" + e.toString(), e);
            }
        }
    }

    @Override
    public void disableNoteLockCheck() {
        // Lock state is reset to "passed" with zeroed counters before the periodic check is
        // stopped.
        super.disableNoteLockCheck();
        mIsNoteLockablePassed = true;
        mNotelockUserid = 0;
        mNoteLockAcquireCount = 0;
        mNoteLockExpireTime = 0L;
        stopNoteLockCheck();
    }

    @Override
    public void discardUnsavedNoteAndExit() {
        // Edit mode is left first so unsaved changes are discarded before the activity finishes.
        discardUnsavedNoteAndLeaveEditMode();
        finishActivity();
    }

}
