package com.evernote.ui.note;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.client.AppAccountComponent;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipInfo;
import com.evernote.clipper.ClipperUtil;
import com.evernote.clipper.InitiateClipperThread;
import com.evernote.clipper.WebClipInfo;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ScrollSlideout;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.io.IOException;

/**
 * Note screen for the rich text composer. It refreshes from sync broadcasts and reloads its note
 * through handler messages 101 (build a new helper) and 102 (load the note into the editor).
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {
    public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger(CeNoteFragment.class);

    public ViewGroup mEditSkittleContainer;

    public EditSkittle mEditSkittleSlideLayout;

    public ScrollSlideout mScrollSlideout;

    /**
     * Set by handleNullNotebookName(). Once true, isReadOnly() reports true for the rest of this
     * fragment's life, since nothing here clears it.
     */
    public boolean mNotebookSyncError = false;

    public boolean mIsUserEditing = false;

    public boolean mInEditMode = false;

    public boolean mTextTooBig = false;
    public ViewStub rteToastStub;
    public ProgressDialog convertRteProgressDialog;
    public boolean isShowKeyBoard = false;
    /**
     * Set when a sync event concerns this note but the fragment cannot refresh right away. The
     * reload is then left for the resume path.
     */
    public boolean mReloadOnResume = false;
    public boolean mOpenedNoteLink = false;

    @Override
    public void handleNullNotebookName() {
        mNotebookSyncError = true;
    }

    /**
     * Shows "save as template" only when every condition holds. A null feature always hides the
     * item.
     */
    public final void handlePersonalTemplate(MenuItem item, TemplateFeature feature, boolean targetToShow) {

        boolean isFromJJQ = false;
        try {
            // If the single-note-share lookup throws, isFromJJQ stays false and the item can still
            // be shown.
            isFromJJQ = getAccount().notes().isNoteFromSingleNoteShare(getNoteGuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (feature != null
                && feature.isSaveAllowed(getSharedTemplateData().isSharedTemplate(), getAccount())
                && !isFromJJQ
                && !isLinked()
                && !verifyDirtyStateImmediate()
                && mEditTextContent.isCreateTemplateEnabled()
                && feature.isYXEnv()
                && targetToShow) {
            item.setVisible(true);
            item.setTitle(R.string.save_as_template);
        } else {
            item.setVisible(false);
        }
    }

    @Override
    public boolean handleReadOnlyNote() {
        updateReadOnlyInfo();
        return true;
    }

    /**
     * Outside edit mode, the editor is made editable first. The summary is generated only from the
     * completion callback.
     */
    public final void handleSummaryClickEvent() {
        if (isInEditMode()) {
            generateSummary();
        } else {
            mEditTextContent.setEditable(true, new RichTextComposerCe.EditableSetCallback() {
                @Override
                public void setFinished() {
                    generateSummary();
                }
            });
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Detached or exited fragments return false here without reaching super, so no further
        // handling of the broadcast happens.
        LOGGER.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());
        if (!isAttachedToActivity() || mbIsExited) {
            return false;
        }

        if (mCurrentHelper == null) {
            return false;
        }


        final String action = intent.getAction();

        /* Chunk is done. We can update the title  */
        if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action) && !mNewNote) {
            /* Check if this chunk update contains this notebook */
            String thisLinkedNotebookGUID = mLinkedNotebookGuid;
            Bundle b = intent.getExtras();
            String linkedNotebookGUID = b.getString("linked_notebook_guid");
            LOGGER.debug("handleSyncEvent(): Chunk Done: " +  thisLinkedNotebookGUID + " / " + linkedNotebookGUID);
            // Matches when both values are null (neither belongs to a linked notebook) or when the
            // two linked notebook guids are equal.
            if ((thisLinkedNotebookGUID == null && linkedNotebookGUID == null) ||
                    (thisLinkedNotebookGUID != null && thisLinkedNotebookGUID.equals(linkedNotebookGUID))) {
                // Refreshing is only done while resumed; otherwise it is deferred through
                // mReloadOnResume.
                if (isResumed()) {
                    asyncRefreshNote("Action Chunk Done containing this notebook, so update", true);
                } else {
                    mReloadOnResume = true;
                }
                LOGGER.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update");
            } else {
                LOGGER.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update");
            }
        }

        String guid = intent.getStringExtra("guid");
        if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            int noteType = intent.getIntExtra("note_type", 0);
            // Saves with note type 3 return false here and never reach super.
            if (3 == noteType) {
                return false;
            }

            if (getGuid() == null) {
                return false;
            }

            // The old_guid check still matches after the note's guid has changed, for example once
            // a new note is uploaded.
            if (mOpenedNoteLink && (TextUtils.equals(guid, getGuid())
                    || getGuid().equals(intent.getStringExtra("old_guid")))) {
                LOGGER.debug("Note " + getGuid() + " was saved after opening a noteLink");
                mReloadOnResume = true;
            }

            // Only a save that arrives while the activity is not started schedules a reload. Saves
            // while it is running are left to the other handling.
            if (!mActivity.isActivityStarted() && TextUtils.equals(guid, getGuid())) {
                LOGGER.debug("Note " + getGuid() + " was saved outside (e.g.in widget), while activity was in pause");
                mReloadOnResume = true;
            }
        } else if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            final String newGuid = intent.getStringExtra("guid");
            final String oldGuid = intent.getStringExtra("old_guid");
            final String notebookGuid = intent.getStringExtra("notebook_guid");
            // The follow-up runs on the main thread once the upload handling completes. It adopts
            // the notebook guid from the broadcast and then starts transcription of the first
            // audio.
            handleCurrentNoteUploaded(oldGuid, newGuid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override public void accept(Object o) throws Exception {
                            if (isNewNote()) {
                                onNewNoteUploaded();
                            }
                            mNotebookGuid = notebookGuid;
                            transcriptionFirstAudio();
                        }
                    });
        } else if (TextUtils.equals(guid, getGuid())) {
            switch (action) {
                case "com.obnevio.everconnection.action.REMINDER_UPDATED":
                    asyncRefreshNote(action);
                    break;
                case "com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL":
                    if (TextUtils.equals(guid, getGuid())) {
                        asyncRefreshNote(action);
                    }
                    break;
                case "com.obnevio.everconnection.action.CONTENT_DONE":
                    if (TextUtils.equals(guid, getGuid())) {
                        // A missing usn extra reads as 0. The note refreshes only when the
                        // incoming USN differs from the one the current helper holds.
                        int income = intent.getIntExtra("usn", 0);
                        int current = mCurrentHelper.getUSN(0);
                        if (income != current) {
                            asyncRefreshNote(action);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Every path that does not return early above also passes the broadcast to super.
        return super.handleSyncEvent(context, intent);
    }

    public final void handleTeamTemplate(MenuItem item, TemplateFeature feature, boolean targetToShow) {
        if (canBeEdited() && !verifyDirtyStateImmediate() && mEditTextContent.isCreateTemplateEnabled() && feature.isYXEnv() && targetToShow) {
            item.setVisible(true);
            item.setTitle(R.string.save_as_template_team);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Without ink support, the item needs a note that contains an image and no ink. With ink
     * support, any note except a Windows ink note qualifies.
     */
    public final void handleTemplateMenu(MenuItem menu, boolean supportssInkNote) {

        if (getAccount().isValid() && getContext() != null) {
            final TemplateFeature templateFeature = Components.INSTANCE.find(getContext(), AppAccountComponent.class).templateFeature();
            boolean targetToShow = false;

                if (!supportssInkNote) {
                    targetToShow = containsImageAndNoInk();
                } else {
                    if (!isWinInkNote())
                        targetToShow = true;
                }

            // Business notes use the team template rule; all other notes use the personal rule.
            if (mIsBusinessNote) {
                handleTeamTemplate(menu, templateFeature, targetToShow);
            } else {
                handlePersonalTemplate(menu, templateFeature, targetToShow);
            }
        }
    }

    @Override
    public boolean hasEditorImplLoadedNote() {
        return mEditTextContent.isNoteLoaded();
    }

    public void hideConvertRteProgressDialog() {
        if (convertRteProgressDialog != null) {
            convertRteProgressDialog.dismiss();
        }
    }

    @Override
    public ViewGroup init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = super.init(inflater, container, savedInstanceState);

        // Inflated without attaching so it can be added to the skittle container explicitly. If
        // that fails, it is added to the root layout instead.
        mEditSkittleSlideLayout = (EditSkittle) inflater.inflate(R.layout.skittle_edit, layout, false);
        mEditSkittleContainer = (ViewGroup) layout.findViewById(R.id.skittle_container);
        try {
            mEditSkittleContainer.addView(mEditSkittleSlideLayout);
        } catch (Exception e) {
            SystemUtils.reportException(e);
            // Fall back to the root layout when the skittle container can't take the view.
            layout.addView(mEditSkittleSlideLayout);
        }
        mScrollSlideout = new ScrollSlideout();


        mEditSkittleSlideLayout.setEditClickListener(new Runnable() {
            @Override
            public void run() {
                GATracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0);
                // In tablet landscape inside VoiceMainActivity, the edit click is passed on
                // through intent flags instead of entering edit mode in place.
                if (mActivity instanceof VoiceMainActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
                    Intent intent = getCurrentIntent();
                    intent.putExtra("intent_param_pad_land_edit_click", true);
                    intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true);
                    handleFragmentAction(intent);
                } else {
                    setEditableByClickEdit();

                }
            }
        });

        mEditTextContent.setiCeNoteRichTextListener(new ICeNoteRichTextListener() {
            @Override
            public boolean isTableLand() {
                boolean isTablet = false;
                // This check has a side effect. When it returns true, it has already posted the
                // landscape edit action.
                if (mActivity instanceof VoiceMainActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
                    isTablet = true;
                }

                if (isTablet) {
                    Intent intent = getCurrentIntent();
                    intent.putExtra("intent_param_pad_land_edit_click", true);
                    handleFragmentAction(intent);
                }
                return isTablet;
            }
        });
        return layout;
    }

    public final void initKeyBoard() {
        if (getActivity() instanceof NewNoteActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && isShowKeyBoard) {
            // Waits 100 ms before making the editor editable and forcing focus. This only happens
            // in NewNoteActivity on a tablet in landscape with isShowKeyBoard set.
            mEditTextContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditTextContent.setEditable(true, new RichTextComposerCe.EditableSetCallback() {
                        @Override
                        public void setFinished() {
                            mEditTextContent.requestForcedRTCFocus();
                        }
                    });
                }
            }, 100);

        }
    }

    @Override
    public void initRteToast() {

        if (rteToastStub != null) {
            final View inflate = rteToastStub.inflate();
            // The toast stays fully visible for 2000 ms and then fades to alpha 0 over 500 ms. It
            // stays in the layout afterwards.
            final ObjectAnimator animator =
                    ObjectAnimator.ofFloat(inflate, View.ALPHA, 1.0f, 0.0f);
            animator.setStartDelay(2000);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    }

    /**
     * Updates the guid and creates the draft off the main thread. A draft is created only if none
     * exists, checked under mDraftLock. The callback may be null.
     */
    public void initializeDraft(final Runnable onSuccessCallback) {
        startNoteInitTask(new NoteInitTask() {
            @Override
            public void onSuccess() {
                if (onSuccessCallback != null) {
                    onSuccessCallback.run();
                }
            }

            @Override
            public Boolean doInBackground() throws Exception {
                updateGuid();

                synchronized (mDraftLock) {
                    if (mDraftNote == null) {
                        createDraftObject(false);
                    }
                }
                return true;
            }
        });
    }


    @Override
    public boolean internalHandleMessage(Message msg) {

        switch (msg.what) {
            case 101:
                LOGGER.debug("MSG_WRK_REFRESH_NOTE_HELPER");
                // Drops any queued duplicates so that bursts of refresh requests run once.
                mHandler.removeMessages(101);

                setProgressBarVisibility(true);

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty guid or a null helper ends the refresh before the helper swap
                        // and before message 102 is sent.
                        if (TextUtils.isEmpty(getGuid())) {
                            LOGGER.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
                            return;
                        }

                        final NotesHelper notesHelper = createNotesHelper();
                        if (notesHelper == null) {
                            return;
                        }

                        // Cleared before the lookup, so a failed lookup leaves no conflict guid.
                        mConflictNoteGuid = null;
                        try {
                            mConflictNoteGuid = getAccount().notes().getConflictNoteGuid(getGuid(), mIsLinked);
                        } catch (Throwable t) {
                            LOGGER.error(t);
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have exited while the helper was built in the
                                // background.
                                if (mbIsExited) return;

                                Intent intent = getCurrentIntent();
                                // Extras go on a copy so the activity's current intent is left
                                // unchanged.
                                Intent copy = (intent != null) ? new Intent(intent) : new Intent();
                                if (mPermissions != null) {
                                    copy.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
                                }

                                copy.putExtra("WORKSPACE_NAME", mWorkspaceName);
                                mNoteHeaderView.init(notesHelper, copy, null);
                                mReminder = notesHelper.getReminder(0);
                                refreshReminderInfo();
                                // The new helper is published under mHelperLock before the old one
                                // is cleaned. Message 102 is queued only after the swap, so the
                                // load uses the new helper.
                                final NotesHelper oldHelper = mCurrentHelper;
                                synchronized (mHelperLock) {
                                    mCurrentHelper = notesHelper;
                                    mActivity.invalidateOptionsMenu();
                                    if (oldHelper != null) {
                                        oldHelper.clean();
                                    }
                                    mHandler.sendEmptyMessage(102);
                                }
                            }
                        });
                    }
                })).start();
                // Message 101 returns here without reaching super; message 102 breaks and falls
                // through to super.
                return true;
            case 102:
                LOGGER.debug("MSG_LOAD_NOTE");
                mHandler.removeMessages(102);

                try {
                    // While the user is editing, the draft is replaced with a fresh one instead of
                    // discarding the edit session.
                    if (mIsUserEditing) {
                        // We loaded a new note while modifying a note: start over with a fresh draft.
                        setDraft(null);
                        initializeDraft(null);
                    } else {
                        discardChangesAndExitEditMode();
                    }
                } catch (IOException e) {
                    LOGGER.error("error: ",e);
                }

                setProgressBarVisibility(false);
                break;
            default:
                break;
        }
        return super.internalHandleMessage(msg);
    }



    @Override
    public void invokeClipper(String type) {

        // The notebook guid is passed only for linked notes.
        WebClipInfo webClipInfo = new WebClipInfo(getAccount(),
                mCurrentHelper.getTitle(0), mCurrentHelper.getGuid(0),
                mIsLinked ? mCurrentHelper.getNotebookGuid(0) : null, ClipInfo.ClipType.FULL_PAGE, mCurrentHelper.getSourceLink(0));
        ClipperUtil.updateContentClass(getAccount(), webClipInfo, ContentClassUtil.WEB_CLIP_CONTENT_CLASS);
        // On phones, the note view is relaunched as a web clip, the clipper is started, and then
        // this unsaved note is discarded and the screen exits. Tablets keep this screen.
        if (!TabletUtil.isTablet()) {
            Intent intent = mActivity.getIntent();
            ContentClass.WEB_CLIP.saveIn(intent);
            intent.setClass(mActivity, NavigationManager.NoteView.getActivityClassNoCe());
            startActivity(intent);
        }
        new InitiateClipperThread.Builder(mActivity, getAccount())
                .setTitle(mCurrentHelper.getTitle(0))
                .setReclip(mCurrentHelper.getGuid(0),  isLinked(), type)
                .startWithUrl(mCurrentHelper.getSourceLink(0));
        if (!TabletUtil.isTablet()) {
            discardUnsavedNoteAndExit();
        }

    }

    /**
     * Check that the ui and activity are in a safe state for creating UI elements.
     *
     * @return true if the current ui and activity state should be considered alive and save for creating UI elements.
     */
    @Override
    public boolean isAlive() {
        return isAttachedToActivity();
    }

    public final boolean isExportNoteToEtEnable() {

        // Export requires a note with no unsynced changes and no pending save-and-continue.
        boolean isDirty = Global.accountManager().getAccount().notes().isNoteDirty(getGuid(), false);
        return !isDirty && !isSaveAndContinueEnabled();

    }

    public final boolean isExportNoteToEtVisible() {
        boolean enable = C2tUtil.c2teEntranceEnable();
        if (!enable) {
            return false;
        }
        if (isDeletedNote()) {
            return false;
        }

        // Space notes are exportable only by their owner. Other notes must be personal, and a
        // failed lookup counts as not personal.
        if (mNoteHeaderView.mIsSpaceNote) {
            return getCoSpaceRole() == RoleEnum.OWNER.getRole();
        } else {
            boolean isPersonal = false;
            try {
                isPersonal = Global.accountManager().getAccount().notes().isPersonalNote(getGuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isPersonal;
        }

    }

    /**
     * The Search key always matches. Ctrl+F matches only when a key event is given.
     */
    public boolean isFindInNoteKeyShortcut(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_SEARCH ||
                (keyCode == KeyEvent.KEYCODE_F && keyEvent != null && keyEvent.isCtrlPressed());
    }

    @Override
    public boolean isInEditMode() {
        return mInEditMode;
    }

    @Override
    public void isNoteReadyForAttachment() throws InterruptedException {
        super.isNoteReadyForAttachment();
        LOGGER.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown");
        // Blocks the calling thread until the rich text latch reaches zero. The base readiness
        // check runs first.
        mRichTextSuccessCountDownLatch.await();
        LOGGER.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!");
    }


    @Override
    public boolean isReadOnly() {
        // Any one of these conditions makes the note read-only, including a sync error, text that
        // is too big, a deleted or history note, or a read-only space member role.
        return !getContentClass().isEditable(false, getAccount().info().isChinaProfile()) ||
                mPermissions.mNoUpdateContent || mTextTooBig || mNotebookSyncError || isDeletedNote() || isConnectionReadOnly() || getCoSpaceRole() == RoleEnum.MEMBER_READ.getRole()
                || isHistoryNote();
    }


    @Override
    public boolean isRichTextToolbarEnabled() {
        if (!canBeEdited()) {
            return false;
        }

        boolean inEditMode = isInEditMode();
        boolean softKeyboardVisible = mActivity.isSoftKeyboardVisible();
        boolean isNoteLoading = !mEditTextContent.isNoteLoaded();

        LOGGER.debug("isRichTextToolbarEnabled(): " + inEditMode + " / " + softKeyboardVisible + " / " + isNoteLoading);
        // The toolbar needs an editable note in edit mode, a fully loaded note and a closed
        // attachment menu.
        boolean isRichTextToolbarEnabled = inEditMode &&
                !isNoteLoading && !mAttachmentMenuOpen;

        return isRichTextToolbarEnabled;
    }

    @Override
    public boolean isSafeActivity(int requestCode) {
        // These three request codes are accepted in addition to whatever super accepts.
        if (requestCode == 118 || requestCode == 5
                || requestCode == 4 || super.isSafeActivity(requestCode)) {
            return true;
        }
        return false;
    }

    public boolean isSaveAndContinueEnabled() {
        // Needs pending changes, no lock held by another user, write access, and a new note that
        // is not empty.
        boolean isSaveAndContinueEnabled = mModificationManager.isSaveAndContinueEnabled() && !isLockedByAnotherUser() && !isReadOnly() && !isNewNoteEmpty();
        LOGGER.debug("isSaveAndContinueEnabled(): " + isSaveAndContinueEnabled);
        return isSaveAndContinueEnabled;
    }

    @Override
    public boolean isUndoRedoSupported() {
        // Read-only notes never offer undo or redo, whatever super allows.
        return !isReadOnly() && super.isUndoRedoSupported();
    }

    @Override
    public boolean isUserEditing() {
        return mIsUserEditing;
    }

}
