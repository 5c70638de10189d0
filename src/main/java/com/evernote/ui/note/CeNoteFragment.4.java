package com.evernote.ui.note;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.account.AccountType;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.NoteDraft;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.note.history.UpgradePayWallDialog;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.EmptyObserver;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.validation.ValidationResult;
import com.obnevio.c2t.C2tController;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.Pair;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

    public boolean mInEditMode = false;
    public boolean mSkipViewMode = false;

    public FindInNoteControl mFindInNoteControl;

    public final void gotoPDFNote(String guid) {
        LOGGER.debug("lxm guid = " + guid);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.note_to_pdf_success))
                .setMessage(getResources().getString(R.string.go_to_pdf_note))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = Global.accountManager().getAccount().notes().getViewNoteIntent(guid, true);
                        // Fallback used when the account builds no view intent. CLEAR_TOP reuses
                        // an existing note view in the task instead of stacking another.
                        if (intent == null) {
                            intent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
                            intent.setClass(getContext(), NavigationManager.NoteView.getActivityClass());
                            intent.putExtra("note_guid", guid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        startActivity(intent);
                        // The current screen closes after the pdf note opens, so back does not
                        // return to it.
                        finishActivity();
                    }
                }).create().show();
    }

    @Override
    public void handleNoLockOnResume() {
        // A lock is only taken on resume while editing. In view mode it is acquired later, when
        // editing starts.
        if (isInEditMode()) {
            LOGGER.debug("lock:onResume() in edit mode, lets try to lock");
            tryToAcquireLock(false);
        } else {
            LOGGER.debug("lock:onResume() no need to lock (yet)");
        }
    }

    public boolean handleDragAndDropUri(String mime, String label, Uri uri) {
        String actualMime = mime;
        boolean result = false;
        LOGGER.debug("handleDragAndDropUri():: attempting to attach " + uri);
        // For "text/uri-list" drops, resolve the mime type through the content resolver
        if ("text/uri-list".equals(mime)) {
            actualMime = mActivity.getContentResolver().getType(uri);
        }
        if (prepareToAttachFileIfPossible(uri, actualMime)) {
            addAttachment(uri, 0, label, actualMime, -1L);
            result = true;
            LOGGER.debug("mDragListener.onDropEvent():: attach success.");
        }
        // Returns false when the file cannot be attached, so the drop is not consumed.
        return result;
    }

    @Override
    public boolean handleCustomSave() {
        LOGGER.debug("handleCustomSave()");
        // Saving only happens when the home icon shows the check mark. Otherwise mSkipViewMode is
        // set and false is returned, so the caller applies its own handling.
        if (getHomeIconState() == MaterialMenuDrawable.IconState.CHECK) {
            mJustSaved.setValue(true);
            LOGGER.debug("handleCustomSave(): hideKeyboard");
            // The keyboard is hidden and title focus cleared before saving, so pending title input
            // is not left focused during the save.
            KeyboardUtil.hideKeyboardWithContentView(mActivity);
            if (mEditTextTitle.hasFocus()) {
                mEditTextTitle.clearFocus();
            }
            handleSave();
            if (isUserEditing()) {
                LOGGER.debug("handleCustomSave(): Setting note back to view mode");
                // Uno editors leave edit mode through requestEditable(false); other editors only
                // lose focus.
                if (mEditTextContent.isUno()) {
                    mEditTextContent.requestEditable(false);
                } else {
                    mEditTextContent.requestBlur();
                }
                mInEditMode = false;
                setIsUserEditing(false);
            }
            return true;
        } else {
            mSkipViewMode = true;
            return false;
        }
    }

    /**
     * Nothing runs until the caller subscribes; the work then runs on the io scheduler. It emits
     * true when the upload changed the guid, false when it kept it, and completes empty when the
     * open note no longer matches.
     */
    @CheckResult
    @NonNull
    public final Maybe<Boolean> handleCurrentNoteUploaded(@Nullable String oldGuid, @Nullable String uploadedNoteGuid) {
        // Checked on the calling thread so a different note returns an empty Maybe at once, with
        // no io work scheduled.
        final boolean isCurrentOpenedNote = TextUtils.equals(oldGuid, getGuid());

        if (!isCurrentOpenedNote) {
            return Maybe.empty();
        }

        // The data updates run on the io scheduler
        return Maybe.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String editorGuid = getGuid();

                LOGGER.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. "
                        + "uploadedGuid = " + uploadedNoteGuid + ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid);

                // Checked again on the io thread because the open note can change between the call
                // and the subscription. Returning null from the callable makes the Maybe complete
                // empty instead of emitting.
                if (TextUtils.equals(oldGuid, getGuid())) {
                    setIsNewNote(false);
                    // The guid is replaced before the new helper is built, so the helper and the
                    // draft below are tied to the uploaded guid.
                    setGuid(uploadedNoteGuid);
                    NotesHelper oldHelper = mCurrentHelper;
                    NotesHelper helper = NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked), uploadedNoteGuid);
                    // The new helper is published under the lock before the old one is cleaned, so
                    // code that reads mCurrentHelper under mHelperLock never gets the cleaned
                    // helper.
                    synchronized (mHelperLock) {
                        mCurrentHelper = helper;
                    }
                    if (oldHelper != null) {
                        oldHelper.clean();
                    }
                    // The old draft is dropped before it is rebuilt for the new guid. If
                    // createDraftObject fails, mDraftNote stays null and mNote keeps its previous
                    // value.
                    setDraft(null);
                    mDraftNote = null;
                    try {
                        createDraftObject(false);
                    } catch (Exception e) {
                        LOGGER.error("saveAndSync::Create draft object", e);
                    }
                    if (mDraftNote != null) {
                        mNote = new NoteDraft(mContext, mDraftNote);
                    }
                } else {
                    return null;
                }
                // Example: a note saved locally under one guid and uploaded under another yields
                // true; an upload that kept the same guid yields false.
                return !TextUtils.equals(uploadedNoteGuid, oldGuid);
            }
        })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.discard:
                verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean dirty) {
                        // The callback can arrive after the fragment detached, so the discard
                        // dialog is shown only for a changed note that is still attached.
                        if (!dirty) {
                            // Nothing to discard
                            return;
                        }
                        if (isAttachedToActivity()) {
                            showDialog(3384);
                        }
                    }
                });
                return true;
            case R.id.simplify_formatting:
                mEditTextContent.doSimplifyFormattingAction();
                return true;
            case R.id.convert_note_to_pdf:
                convertNoteToPDF();
                return true;
            case R.id.search_in_note:
                if (mFindInNoteControl != null) {
                    mFindInNoteControl.startFindInNote(item);
                }
                return true;

            case R.id.undo_btn:
            case R.id.redo_btn:
                // Undo and redo still go to the default handling after the fade-in.
                undoRedoFadeIn();
                return super.handleMenuItem(item);
            case R.id.format_btn:
                if (mEditTextContent != null) {
                    // Focus and keyboard are forced only when no soft or hardware keyboard is
                    // available, before the default handling shows formatting.
                    if (mActivity != null && !((EvernoteFragmentActivity) mActivity).isSoftKeyboardVisible()
                            && !mEditTextContent.hasHardwareKeyboard()) {
                        mEditTextContent.requestRTCFocus();
                        mEditTextContent.showKeyboard();
                    }
                }
                return super.handleMenuItem(item);
            case R.id.full_screen_off:
                // Only tablets leave full screen here; the item is consumed on every device.
                if (mActivity instanceof TabletMainActivity) {
                    //Hide keyboard and reset editor title
                    KeyboardUtil.hideKeyboardWithContentView(mActivity);
                    if (mEditTextTitle.hasFocus()) {
                        mEditTextTitle.clearFocus();
                    }

                    //Set editor back to view mode
                    if (isUserEditing()) {
                        LOGGER.debug("handleMenuItem(): Full screen off, Setting note back to view mode");
                        if (mEditTextContent.isUno()) {
                            mEditTextContent.requestEditable(false);
                        } else {
                            mEditTextContent.requestBlur();
                        }
                        mInEditMode = false;
                        setIsUserEditing(false, false, true);
                    }

                    if (mEditTextContent != null) {
                        mEditTextContent.setSelection(null);
                        mEditTextContent.setShowKeyboardOnResume(false);
                    }

                    ((TabletMainActivity) mActivity).setFullScreenMode(false);
                }
                return true;
            case R.id.fit_to_screen:
                if (mEditTextContent.hasZoomed()) {
                    mEditTextContent.resetZoom();
                } else {
                    mEditTextContent.fitZoom();
                }
                return true;
            case R.id.create_template:
                // BASIC and PLUS accounts get the upsell instead of a template. The conversion
                // event below is tracked in both branches.
                if (getAccount().getAccountType() == AccountType.BASIC || getAccount().getAccountType() == AccountType.PLUS) {
                    GATracker.trackEvent("templates", "show_upsell_message", "create_custom_template");

                    showTemplateUpgradeDialog();
                } else {
                    mEditTextContent.createTemplate();
                }
                GATracker.trackEvent("templates", "convert_to_template", "option", 0L);
                return true;
            case R.id.crash_web_view:
                mEditTextContent.crash();
                return true;
            case R.id.copy_note_link:
                onNoteLinkClicked();
                return true;
            case R.id.fix_rte_note:
                remoteRteNoteYDocAndSetupCe();
                return true;
            case R.id.goto_note_version_list:
                Logger logger = LOGGER;
                boolean userPremiumOrBetter = getAccount().info().isUserPremiumOrBetter();
                logger.info("###### goto_note_version_list ==" + userPremiumOrBetter);
                if (userPremiumOrBetter) {
                    // Emits on io and delivers on the main thread, so the history screen is
                    // started from the main thread.
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> e) {
                            e.onNext(true);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new EmptyObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    HistoryListActivity.Companion.startActivity(getActivity(), getNoteGuid());
                                }
                            });
                } else {
                    new UpgradePayWallDialog(getContext(), getNoteGuid(), getAccount()).show();
                }
                GATracker.trackEvent("RTE", "click_noteversion", "from_more", "note_id=" + getNoteGuid() +
                        ",user_id=" + getAccount().getUserId());
                return true;
            case R.id.clip_again:
                // The cancel id is passed only when the note has changed; otherwise -424242 is
                // passed.
                final int cancelGaId = mModificationManager.hasNoteChanged() ? R.string.clip_again_cancel : -424242;
                betterShowDialog(3419, cancelGaId);
                return true;
            case R.id.export_note_to_et: {
                C2tUtil.trackEvent(
                                mNoteHeaderView.mIsSpaceNote ? "space_note_menu" : "note_menu", "click_export_note");
                C2tController.INSTANCE.handleC2tExportRequest(getActivity(),
                        mNoteHeaderView.mIsSpaceNote ? 2 : 1,
                        getGuid());
                return true;
            }
            case R.id.create_summary:
                trackSummary();
                handleSummaryClickEvent();
                return true;
            case 2131362608:
                saveAndSync(false, null, new MyBgSyncSaveCallbackExtended() {
                    @Override
                    public void onSaveAborted(ValidationResult validationResult) {
                        // A null result or ERROR_NOTE_NOT_CHANGED falls through to the delete. An
                        // empty note only closes the screen, and any other error gets the default
                        // abort handling with no delete.
                        if (validationResult != null
                                && validationResult.resultType != ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
                            if (validationResult.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE) {
                                CeNoteFragment.this.finishActivity();
                            } else {
                                super.onSaveAborted(validationResult);
                            }
                            return;
                        }
                        CeNoteFragment.this.handleDeleteNote();
                    }

                    // Both a finished save and a skipped save go on to delete, so the note is
                    // saved, if needed, before it is deleted.
                    @Override
                    public void onSaveFinish() {
                        CeNoteFragment.this.handleDeleteNote();
                    }

                    @Override
                    public void onSaveSkipped() {
                        CeNoteFragment.this.handleDeleteNote();
                    }
                }, R.string.processing);
                return true;
            case R.id.duplicate: {
                final String gaEvent = "duplicateNote";
                GATracker.trackEvent("internal_android_context", getGaName(), gaEvent, 0L);
                final Intent intent = new Intent();
                intent.setClass(mActivity, NotebookPickerActivity.class);

                // A linked note keeps its notebook preselected only when that notebook is writable
                boolean canSelectNotebook = true;
                if (mIsLinked) {
                    // A cached mLinkedNotebookRestrictions wins over restrictions derived from the
                    // helper. When neither is available, the notebook is not preselected.
                    int notebookRestrictions = mCurrentHelper.getNotebookRestrictions(0);
                    NotebookRestrictions restrictions = mLinkedNotebookRestrictions;
                    if (restrictions == null) {
                        restrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(notebookRestrictions);
                    }
                    canSelectNotebook = restrictions != null
                            && LinkedNotebookRestrictionsUtil.isNotebookWritable(restrictions);
                }

                if (canSelectNotebook) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true);
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);

                intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                // The picker opens only from onNext, so it waits for the role lookup; if the
                // lookup emits nothing, no picker is shown.
                CoSpaceNoteHelperWrapper.INSTANCE.getRoleAndSpaceIdByNoteId(getNoteGuid())
                        .subscribe(new EmptyObserver<Pair<Integer, String>>() {
                            @Override
                            public void onNext(Pair<Integer, String> pair) {
                                if (pair != null) {
                                    int value = (pair).getFirst();
                                    RoleEnum role = RoleEnum.valueOf(value);
                                    String spaceId = (pair).getSecond();
                                    intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", spaceId);
                                    if (role == RoleEnum.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true);
                                    }
                                    // These four roles may pick manager spaces. MANAGER and
                                    // MANAGER_CONTENT are also limited to the note's own space,
                                    // and MANAGER_CONTENT sees only co-spaces.
                                    if (role == RoleEnum.ROLE_NONE || role == RoleEnum.OWNER || role == RoleEnum.MANAGER || role == RoleEnum.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                                        if (role == RoleEnum.MANAGER || role == RoleEnum.MANAGER_CONTENT) {
                                            intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                                            // 限定只显示当前笔记所属的空间
                                            intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                                        }
                                    }
                                    intent.putExtra("EXTRA_SPACE_DISABLE", false);
                                    handleFragmentAction(intent, 4);
                                } else {
                                    handleFragmentAction(intent, 4);
                                }
                            }
                        });
                // Falls to the shared return true at the end of the method; the picker opens
                // later, when the lookup emits.
                break;
            }
            case R.id.ce_command:
                return runCeCommand();
            case R.id.full_screen:
                if (mActivity instanceof TabletMainActivity) {
                    ((TabletMainActivity) mActivity).setFullScreenMode(true);
                }
                break;
            case R.id.note_view_send:
                judgePublishOperation();
                return true;
            case R.id.slideshow:
                startGalleryActivity(null, 0);
                break;
            case R.id.note_stats:
                // The stats dialog is shown only after the counts are updated.
                mEditTextContent.updateCount(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3438);
                    }
                });
                break;
            default:
                return super.handleMenuItem(item);
        }
        return true;
    }

    public void handleImmediateSave() {
        LOGGER.debug("handleImmediateSave()");
        saveIntermediate(false, true, null);
    }

    @Override
    public void handleNoteLockTimeout() {
        // Flush the note and exit edit mode.
        LOGGER.debug("lock:handleNoteLockTimeout()");
        saveIntermediate(true, false, new MyBgSyncSaveCallbackExtended() {

            @Override
            public void onSaveAborted(ValidationResult validationResult) {
                LOGGER.debug("lock:handleNoteLockTimeout::onSaveAborted");
                if (validationResult != null) {
                    if (validationResult.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE
                            || validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
                        exitEditMode();
                        stopNoteLockCheckIfNecessary();
                    }
                    return;
                }
                super.onSaveAborted(validationResult);
            }

            @Override
            public void onSaveFinish() {
                // Posted to the handler so the editor is refreshed from the saved note before edit
                // mode ends. Edit mode is left and the lock released even when the refresh throws.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            LOGGER.debug("lock:handleNoteLockTimeout(): setRichTextFromNote");
                            setRichTextFromNote(buildAttachmentMap(mNote != null ? mNote.allResources() : null));
                        } catch (IOException e) {
                            LOGGER.error("lock:failed to exit edit mode", e);
                        }

                        exitEditMode();
                        stopNoteLockCheckIfNecessary();
                    }


                });
            }

            public void stopNoteLockCheckIfNecessary() {
                // The lock is released only if this note still holds it. Checks stop first, then
                // the lock is unmanaged and released.
                if (getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
                    LOGGER.debug("lock:note lock time out -- releasing the lock");
                    stopNoteLockCheck();
                    getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
                    getAccount().getNoteLockManager().releaseLock(getGuid(),
                            mIsLinked,
                            mIsBusinessNote,
                            null);
                }
            }

        });
    }

    @Override
    public void handleNoteInfoResult(final int resultCode, final Intent data) {
        // Only an OK result that changed the notebook enters edit mode first, and the default
        // handling runs once editing has started. Every other result goes straight to it.
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("NB_CHANGED", false)) {
            startEditing(new Runnable() {
                @Override
                public void run() {
                    CeNoteFragment.super.handleNoteInfoResult(resultCode, data);
                }
            }, false);
        } else {
            super.handleNoteInfoResult(resultCode, data);
        }
    }

    @Override
    public void handleAlreadyLocked() {
        // editorHasChanges runs off the main thread. The dialog shown depends on whether the
        // editor holds unsaved changes.
        new Thread() {

            @Override
            public void run() {
                if (editorHasChanges()) {
                    LOGGER.debug("handleAlreadyLocked(): showing already locked dialog");
                    betterShowDialog(3428);
                } else {
                    LOGGER.debug("handleAlreadyLocked(): showing new user editing dialog");
                    betterShowDialog(3378);
                }
            }

        }.start();
    }

}
