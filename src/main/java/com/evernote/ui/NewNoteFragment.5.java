package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.repair.EnmlRepairDialog;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SimpleSpotlightDialog;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.util.DialogUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Base fragment for composing a note with a RichTextComposer subtype. It builds the dialogs for
 * the note-lock, ENML repair, quota, tutorial and Google Drive flows, and passes every other
 * dialog id to SingleNoteFragment.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public boolean mHideHelp;

    /**
     * Holds the current note-lock progress dialog so that building it again can cancel the earlier
     * one first.
     */
    public ProgressDialog mNotelockProgressDlg;

    /**
     * Chooses the edit or create wording in the SD error dialog, and is passed negated to
     * createDraftObject when a draft is created lazily.
     */
    public boolean mbIsExistingNote;

    /**
     * Optional title and body for dialog 3421. An empty or null value makes that dialog keep its
     * default text.
     */
    public String mShowDialogOnSuccessTitleString = null;
    public String mShowDialogOnSuccessBodyString = null;

    public Context mContext = Evernote.getEvernoteApplicationContext();

    /**
     * Cleared whenever dialog 3430 goes away, so the formatting bar can be refreshed without the
     * attachment menu.
     */
    public boolean mAttachmentMenuOpen = false;

    /**
     * Created lazily by revertToLastVersion when still null.
     */
    public Draft mDraftNote = null;

    /**
     * Build dialogs in the new note activity.
     *
     * @param id   dialog id
     * @param args arguments, if applicable.
     */
    @Override
    public Dialog buildDialog(int id, final int args) {

        // Maps a dialog id to a new Dialog. args means something different for each id. For 3379
        // and 3380 it is a string resource id. Some cases return directly, and the rest fall
        // through to the single return at the end.
        LOGGER.debug("buildDialog id=" + id);

        Dialog dialog;
        switch (id) {
            case 826: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");

                dialog = new AlertDialog.Builder(mActivity).setTitle(mbIsExistingNote ? R.string.edit_error
                        : R.string.create_error).setMessage(SDCardManager.getSDCardStatus(mContext)).setPositiveButton(
                        R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3387);
                            }
                        }).setOnCancelListener(new OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // A cancel can arrive after the fragment has been detached, so the removal
                        // only runs while it is still attached.
                        if (isAttachedToActivity()) {
                            betterRemoveDialog(3387);
                        }
                    }
                }).create();
                break;
            }
            case 829: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                return SDCardManager.getCheckingSDDialog(mActivity);
            }
            case 3381: {
                dialog = new AlertDialog.Builder(mActivity).setMessage(R.string.no_longer_have_access_to_note).setPositiveButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int which) {
                                betterRemoveDialog(3381);
                                finishActivity();
                            }
                        }
                ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Finishing is skipped once detached, because there is no activity left to
                        // finish.
                        if (isAttachedToActivity()) {
                            finishActivity();
                        }
                    }
                }).create();
                break;
            }
            case 3378: {
                LOGGER.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");

                dialog = null;
                // When isRteNote() is true, dialog stays null and no lock-in-use dialog is built.
                if (!isRteNote()) {
                    dialog = buildNoteLockInUseDialog();
                }
                break;
            }
            case 3379: {
                LOGGER.debug("Showing NEW_NOTE_LOCK_PROGRESS_STATUS dialog");

                // Only one lock progress dialog is kept. An earlier one is cancelled before the
                // field is replaced, and that also runs its cancel listener.
                if (null != mNotelockProgressDlg) {
                    mNotelockProgressDlg.cancel();
                }

                mNotelockProgressDlg = new ProgressDialog(mActivity);
                // args > 0 is a string resource for the message. Zero or a negative value falls
                // back to please_wait.
                mNotelockProgressDlg.setMessage(((EvernoteFragmentActivity) mActivity).getString(args > 0 ? args : R.string.please_wait));
                mNotelockProgressDlg.setIndeterminate(true);
                mNotelockProgressDlg.setCancelable(true);
                // It can be cancelled with back but not by touching outside, so cancelling is
                // always a deliberate choice that leads to dialog 3380.
                mNotelockProgressDlg.setCanceledOnTouchOutside(false);
                dialog = mNotelockProgressDlg;
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        try {
                            betterRemoveDialog(3379);

                            // The follow-up message depends on what was in progress. Acquiring the
                            // lock leads to the "continue without lock" text, and anything else
                            // leads to the "continue without update" text.
                            final int cmd = args == R.string.acquire_note_lock
                                    ? R.string.dlg_continue_editing_no_lock : R.string.dlg_continue_editing_no_update;

                            betterShowDialog(3380, cmd);
                        } catch (Throwable t) {
                            LOGGER.error(t, t);
                        }
                    }
                });

                break;
            }
            case 3380: {
                LOGGER.debug("Showing NEW_NOTE_LOCK_CONTINUE_EDITING dialog");

                AlertDialog.Builder builder = (new AlertDialog.Builder(mActivity)).setMessage(args).setCancelable(false);

                // With no coSpaceId there are two choices: drop the lock check and reload the
                // note, or discard changes. With a coSpaceId, the only choice is to discard
                // changes.
                if (TextUtils.isEmpty(coSpaceId)) {
                    builder.setNegativeButton(R.string.dlg_show_lock_action_now, new OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3380);
                            // The lock check is disabled before initExistingNote, so reloading the
                            // note does not run into the lock again.
                            disableNoteLockCheck();
                            initExistingNote();
                        }
                    }).setPositiveButton(R.string.cancel, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable t) {
                                LOGGER.error(t, t);
                            }
                        }
                    });
                } else {
                    builder.setPositiveButton(R.string.scheme_dialog_ok, new OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable t) {
                                LOGGER.error(t, t);
                            }
                        }
                    });
                }

                dialog = builder.create();
                break;
            }
            case 3377: {
                LOGGER.debug("Showing NEW_NOTE_ENML_VALIDATION dialog");

                EnmlRepairDialog d = new EnmlRepairDialog(mActivity);

                if ((mScreenTitle == null)) {
                    try {
                        String noteTitle = getNoteTitle().mNoteTitle;
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }
                }

                d.setErrorMessage(
                        Html.fromHtml(Evernote.getEvernoteApplicationContext().getString(R.string.enml_error_usr_msg_no_title)));
                // The "last version" choice is offered only when Draft reports that a saved
                // version exists for this account, guid and linked state.
                if (!Draft.doesLastVersionExist(getAccount(), getGuid(), mIsLinked)) {
                    d.hideLastVersionOption();
                }
                d.setCallback(new EnmlRepairDialog.RepairCallback() {
                    @Override
                    public void revertToPlainText() {
                        // The repair dialog is removed before the task starts, so it cannot be
                        // chosen twice while the revert runs.
                        betterRemoveDialog(3377);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                // The task is finishing
                                @Override
                                public void result(final Exception e, final Object results) {
                                    // The result can arrive after detaching. In that case nothing
                                    // is touched, not even the progress dialog.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        if (null != e) {
                                            // The task's exception is rethrown so that the task
                                            // error and a restart error share the same
                                            // toast-and-finish path.
                                            throw e;
                                        }
                                        restart();
                                    } catch (Exception e2) {
                                        LOGGER.error(e2, e2);
                                        (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                                Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                                        // Just go back
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                }
                            });

                            // The progress dialog is shown before the task starts. Both result
                            // paths hide it, except after detaching.
                            showProgressDialog(3386);

                            task.revertToPlainText(getAccount(), getGuid(), mIsLinked, true);
                        } catch (Exception e) {
                            LOGGER.error(e, e);
                            (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                    Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                            // Just go back
                            finishActivity();
                        }
                    }

                    @Override
                    public void revertToLastVersion() {
                        betterRemoveDialog(3377);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                // The task is finishing
                                @Override
                                public void result(final Exception e, final Object results) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        if (null != e) {
                                            throw e;
                                        }
                                        restart();
                                    } catch (Exception e2) {
                                        LOGGER.error(e2, e2);
                                        (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                                Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                                        // Just go back
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                }
                            });

                            showProgressDialog(3386);

                            // revertToLastVersion needs a draft path, so the draft object is
                            // created here if none exists yet.
                            if (mDraftNote == null) {
                                createDraftObject(!mbIsExistingNote);
                            }

                            task.revertToLastVersion(getGuid(), mIsLinked, true, mDraftNote.getDraftPath());

                        } catch (Exception e) {
                            LOGGER.error(e, e);
                            (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                    Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                            // Just go back
                            finishActivity();
                        }
                    }

                    @Override
                    public void later() {
                        betterRemoveDialog(3377);
                        // Leaves the note without repairing it.
                        finishActivity();
                    }
                });

                dialog = d;
                break;
            }
            case 3427: {
                // Highlight the note title inside the conflict message
                final String title = mEditTextTitle.getText().toString();
                final String message = ((EvernoteFragmentActivity) mActivity).getString(R.string.dlg_will_create_conflict, title);
                // Relies on the formatted message containing the title verbatim. The span covers
                // its first occurrence. For example, the title "Trip" found at index 10 gives the
                // span 10..14.
                int start = message.indexOf(title);
                int end = title.length() + start;
                SpannableString styledMessage = new SpannableString(message);
                styledMessage.setSpan(new TextAppearanceSpan(mActivity, R.style.TextAppearance_Dialog_Highlight),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                final int dialogId = id;
                dialog = new ENAlertDialogBuilder(mActivity).setCancelable(false)
                        .setTitle(R.string.note_conflict_title).setMessage(styledMessage)
                        .setPositiveButton(R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
                break;
            }
            case 3430: {
                // 1000 is the limit shown when the account is not logged in. Otherwise the
                // account's own resource-count limit is used.
                int maxResources = 1000;
                if (getAccount().isLoggedIn()) {
                    maxResources = getAccount().info().getUserNoteResourceCountMax();
                }
                final String message = ((EvernoteFragmentActivity) this.mActivity).getString(R.string.too_many_resources_on_note, maxResources);

                final int dialogId = id;
                dialog = new ENAlertDialogBuilder(this.mActivity).setTitle(
                        R.string.too_many_resources_on_note_title).setMessage(message)
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).setOnCancelListener(new OnCancelListener() {

                            public void onCancel(DialogInterface arg0) {
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).setPositiveButton(R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).create();
                break;
            }
            case 3421: {
                SpotlightDialog dialog2 = new SpotlightDialog(mActivity, this);

                // populate the dialog
                SpotlightDialog.LayoutPrefs layoutPrefs = SpotlightDialog.LayoutPrefs
                        .generateDialogCenterCenterPrefs();
                dialog2.setPhoneLayoutPrefs(layoutPrefs);
                dialog2.setTabletLayoutPrefs(layoutPrefs);
                dialog2.setActionBtnLabel(R.string.great);
                dialog2.setCancelable(false);
                // The dialog's default title is replaced only by a non-empty success title.
                if (!TextUtils.isEmpty(mShowDialogOnSuccessTitleString)) {
                    dialog2.setTitle(mShowDialogOnSuccessTitleString);
                }
                dialog2.setTitleCheckmarkVisibile(true);

                if (!TextUtils.isEmpty(mShowDialogOnSuccessBodyString)) {
                    dialog2.setMessage(mShowDialogOnSuccessBodyString);
                } else {
                    dialog2.setMessage(R.string.hooks_and_triggers_default_dialog_text);
                }
                dialog2.setMiddleImage(((EvernoteFragmentActivity) mActivity).getResources().getDrawable(R.drawable.desktop_sync));
                dialog2.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Message 201 is sent to mHandler before the dialog is removed.
                        mHandler.sendEmptyMessage(201);
                        betterRemoveDialog(3421);
                    }
                });
                return dialog2;
            }

            case 3423: {
                SpotlightDialog dialog2 = new SimpleSpotlightDialog(mActivity, this);

                // populate the dialog
                SpotlightDialog.LayoutPrefs layoutPrefs = SpotlightDialog.LayoutPrefs.generateNearTopLeftPrefs();
                dialog2.setLayoutPrefs(layoutPrefs);
                // Highlights the format button and makes it clickable through the spotlight.
                SpotlightView.Spotlight fbSpot = new RectSpotlightView.RectSpotlight(mActivity, R.id.format_btn);
                fbSpot.setClickable(true);
                dialog2.addSpotlight(fbSpot);
                dialog2.setCancelable(false);
                dialog2.setMessage(R.string.checklist_tutorial_highlight_formatting);
                dialog2.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Help is hidden after this step. The tutorial step is marked complete
                        // only if it was loaded.
                        mHideHelp = true;
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3423);
                        Tutorial.StepImpl step = mLoadedTutorialSteps.get(Tutorial.StepRef.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
                        if (step != null) {
                            step.markComplete();
                        }
                    }
                });
                return dialog2;
            }
            case 3424:
                return createFirstChecklistDialog();
            case 3425:
                return createQuotaExceededDialog();

            case 3433: {
                return buildNewDriveFileDialog(id, GoogleDrive.GoogleDocType.DOCS);
            }

            case 3434: {
                return buildNewDriveFileDialog(id, GoogleDrive.GoogleDocType.SHEETS);
            }

            case 3383: {
                return buildAllViewersDialog();
            }

            default:
                // Other dialogs are built by the superclass
                dialog = super.buildDialog(id, args);
        }
        return dialog;
    }

    /**
     * Builds the dialog for naming a new Google Docs or Sheets file. fumsId is the dialog id that
     * cancel and negative remove.
     */
    public final Dialog buildNewDriveFileDialog(final int fumsId, final GoogleDrive.GoogleDocType type) {
        final AlertDialog.Builder builder = DialogUtil.getAlertDialogBuilder(mActivity);
        final LayoutInflater inflater = ((EvernoteFragmentActivity) mActivity).getLayoutInflater();
        final View view = inflater.inflate(R.layout.new_google_doc, null, false);
        final View header = inflater.inflate(R.layout.new_google_doc_title, null, false);

        ImageView imageView = (ImageView) header.findViewById(R.id.doc_icon);
        imageView.setImageResource(type.getIcon());
        String str;
        // SHEETS gets its own title. Any other type uses the Docs title.
        switch (type) {
            case SHEETS: {
                str = ((EvernoteFragmentActivity) mActivity).getString(R.string.new_sheets);
                break;
            }
            default: {
                str = ((EvernoteFragmentActivity) mActivity).getString(R.string.new_docs);
                break;
            }
        }
        TextView textView = (TextView) header.findViewById(com.radaee.R.id.title);
        textView.setText(str);
        builder.setCustomTitle(header);
        builder.setView(view);

        final EditText name= (EditText) view.findViewById(R.id.name);
        final TextView nameError = (TextView) view.findViewById(R.id.name_error);

        name.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The error label shows while the name is empty and hides otherwise. INVISIBLE
                // keeps its space, so the layout does not jump.
                nameError.setVisibility(editable.length() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Failing to clear keyboard focus is ignored, so the dialog is still removed.
                try {
                    Utils.cancelKeyboardFocus(name);
                } catch (Exception e) {
                    // Do nothing
                }
                betterRemoveDialog(fumsId);
            }
        });

        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String text = name.getText().toString();
                // An empty name shows the error instead of calling createNewGoogleDoc.
                if (text.length() == 0) {
                    nameError.setVisibility(View.VISIBLE);
                } else {
                    createNewGoogleDoc(type, text.toString());
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                betterRemoveDialog(fumsId);
            }
        });
        return builder.create();
    }

}
