package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.DialogUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.audiotranscribe.controller.TranscribeController;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import java.io.IOException;

/**
 * Base fragment for creating and editing a note with a rich text composer. It builds every
 * note-editor dialog by id.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public Context mContext = Evernote.getEvernoteApplicationContext();
    /**
     * Message text shown by the create/edit error dialog.
     */
    public String mErrorDialog;
    public boolean mEditingUp = false;
    public boolean mAttachmentMenuOpen = false;
    public boolean mbIsExistingNote;
    public boolean mbIsSearchPressed;
    public String mReasonForHtmlString;
    /**
     * Pending attachment-edit request. It is cleared by every button and by cancel on the replace
     * prompt.
     */
    public boolean mPendingEditResource;
    public Intent mPendingEditResourceIntent;
    public Runnable mRecordingDeferredAction;
    public DecryptionRequest mDecryptionRequest;
    public TextComposer mEditTextContent;
    // set when the edit box is being discarded rather than the whole note
    public boolean mEditBoxDiscarded = false;

    /**
     * Set just before stopRecord() when a recording is stopped from the interrupt prompt.
     */
    public boolean mbSilentSaveVoice;
    public Attachment mClickedAttachment;
    public boolean mClickedAttachmentDuplicate;
    public RichLink mClickedRichLink;
    public AttachOptionsDialogAdapter mAttachOptionsDialogAdapter;

    public StretchScrollView mMainScrollView;
    /**
     * View targeted by the delete confirmation. It is highlighted while the prompt is open and
     * cleared when the prompt closes.
     */
    public IRichViewGroup mNavigationView;
    /**
     * Set once the reminder spotlight has been dismissed.
     */
    public boolean mHideHelp;

    @Override
    public Dialog onCreateDialog(int id) {
        // No dialog can be built once the activity is finishing or the fragment is detached.
        // Callers get null in that case and must handle it.
        if (((EvernoteFragmentActivity) mActivity).isFinishing() || !isAttachedToActivity()) {
            LOGGER.error("onCreateDialog()::activity exited");
            return null;
        }

        switch (id) {
            case 3396: {
                final String text;
                // A null or empty reason falls back to the generic unsupported-formatting message.
                if (TextUtils.isEmpty(mReasonForHtmlString)) {
                    text = mContext.getString(R.string.unsupported_formatting);
                } else {
                    text = mReasonForHtmlString;
                }
                return new AlertDialog.Builder(mActivity)
                        .setMessage(text)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            case 3416:
                return DialogUtil.getAlertDialogBuilder(mActivity)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.note_editor_image_size_over_limit))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog is removed only while attached. When
                                        // detached, the click just closes it.
                                        if (isAttachedToActivity()) {
                                            betterRemoveDialog(3416);
                                        }
                                    }
                                })
                        .setCancelable(true)
                        .create();
            case 311:
                return getUnsupportedDialog();
            case 3393:
                return setHelpDialog(createFDListDialog());
            case 3412:
                return setHelpDialog(createFDInkPageDownDialog());
            case 3390:
                return setHelpDialog(createFDSaveDialog());
            case 3406:
                return setHelpDialog(createFirstNoteDialog());
            case 3405:
                return setHelpDialog(createTomorrowList());
            case 3401:
                return setHelpDialog(createFDSublistDialog());
            case 3407: {
                // Set up the dialog
                SpotlightDialog spotlightDialog = new SpotlightDialog(mActivity, this);
                spotlightDialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateNearTopRightPrefs());
                // The note is scrolled up before the spotlight is attached to the header's
                // reminder button.
                scrollUpNote();
                SpotlightView.Spotlight spotlight =
                        new RectSpotlightView.RectSpotlight(mActivity, mNoteHeaderView.getReminderButtonId());
                spotlight.setClickable(true);
                spotlightDialog.addSpotlight(spotlight);
                spotlightDialog.setCancelable(true);
                spotlightDialog.setTitle(R.string.tutorial_1_err_reminder_title);
                spotlightDialog.setMessage(R.string.tutorial_1_err_reminder_msg);
                spotlightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing this spotlight sets mHideHelp before the dialog is removed
                        // from the activity.
                        mHideHelp = true;
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3407);
                    }
                });
                return setHelpDialog(spotlightDialog);
            }
            case 3410: {
                // mDecryptionRequest must be set before this dialog is requested, since its hint
                // is read here. The keyboard is forced visible as soon as the dialog appears.
                AlertDialog dialog = createDecryptDialog(mDecryptionRequest.mHint);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return dialog;
            }
            case 3404:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.replace_res_title_1)
                        .setMessage(R.string.replace_res_msg)
                        .setCancelable(true)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // All three exits of the replace prompt clear the pending edit
                                // request so it cannot be applied twice.
                                asyncReplaceAttachmentResultWhenReady();
                                mPendingEditResource = false;
                                mPendingEditResourceIntent = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel() also fires the OnCancelListener below, so the negative
                                // button resets mEditingUp as well. The positive button does not
                                // cancel, so it leaves mEditingUp as it was.
                                dialog.cancel();
                                mPendingEditResource = false;
                                mPendingEditResourceIntent = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mEditingUp = false;
                                mPendingEditResource = false;
                                mPendingEditResourceIntent = null;
                            }
                        })
                        .create();
            case 3385: {
                // The adapter is reused across shows and reset with clean() before options are
                // added again. Each click is resolved by position in mDataSet, so the order of the
                // adds below is the menu order.
                if (mAttachOptionsDialogAdapter == null) {
                    mAttachOptionsDialogAdapter = new AttachOptionsDialogAdapter();
                } else {
                    mAttachOptionsDialogAdapter.clean();
                }
                // The duplicate flag starts false every time the menu is rebuilt.
                mClickedAttachmentDuplicate = false;
                final boolean isImage = mClickedAttachment.isImage();
                final boolean isPdf = mClickedAttachment.mMime != null && mClickedAttachment.mMime.contains("pdf");
                final boolean isInk = mClickedAttachment.mInkSignature != null;
                // Mark up is offered only for editable, non-ink images whose MIME type MimeUtil
                // accepts for annotation.
                if (isImage && !isInk && canBeEdited() && MimeUtil.canAnnotate(mClickedAttachment.mMime)) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.two_word_mark_up);
                }
                if (isPdf && canBeEdited()) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.markup_pdf);
                }
                // Audio and video get "play"; other non-ink attachments get "view". An ink
                // attachment that is not audio or video gets neither.
                if (mClickedAttachment.mMime.startsWith("audio/") || mClickedAttachment.mMime.startsWith("video/")) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.play);
                } else if (!isInk) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.view);
                }
                if (this instanceof CeNoteFragment) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.ab_copy);
                }
                if (canBeEdited()) {
                    if (isInk) {
                        mAttachOptionsDialogAdapter.mDataSet.add(R.string.edit_handwriting);
                    } else if (!isImage) {
                        // Edit and edit-as-duplicate appear only if at least one accessible
                        // activity handles ACTION_EDIT for this URI and MIME type.
                        final Intent mintent = new Intent(Intent.ACTION_EDIT);
                        mintent.setDataAndType(mClickedAttachment.getUri(), mClickedAttachment.mMime);
                        if (ActivityUtil.queryAccessibleIntentActivities(mintent).size() > 0) {
                            mAttachOptionsDialogAdapter.mDataSet.add(R.string.edit);
                            mAttachOptionsDialogAdapter.mDataSet.add(R.string.edit_duplicate);
                        }
                    }
                    // Remove is offered for every attachment while the note can be edited.
                    // Download is always offered.
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.remove);
                }
                mAttachOptionsDialogAdapter.mDataSet.add(R.string.download);
                if (canBeEdited()) {
                    if (MimeUtil.isAudio(mClickedAttachment.mMime) && TranscribeController.Companion.isAudioTranscribeVisible()) {
                        mAttachOptionsDialogAdapter.mDataSet.add(R.string.audio_transcribe);
                    }
                }

                String title;
                // The meta info, when present, is appended to the title in parentheses. For
                // example, "report.pdf" with "2 MB" becomes "report.pdf (2 MB)".
                if (mClickedAttachment.mMetaInfo == null) {
                    title = mClickedAttachment.mFileName;
                } else {
                    title = mClickedAttachment.mFileName + " (" + mClickedAttachment.mMetaInfo + ")";
                }
                return DialogUtil.getENAlertDialogBuilder(mActivity)
                        .setTitle(title)
                        .setAdapter(mAttachOptionsDialogAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A failing option is logged, and the dialog is removed either way
                                // so it does not stay on screen.
                                try {
                                    mAttachOptionsDialogAdapter.onClick(which);
                                } catch (Exception e) {
                                    LOGGER.error("mAttachOptionsDialogAdapter", e);
                                }
                                betterRemoveDialog(3385);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(3385);
                            }
                        }).create();
            }
            case 3387:
                // Inside VoiceMainActivity, when isTableLandscape holds, the note fragment is
                // dismissed instead of showing the error. Null is returned so no dialog is
                // created.
                if (getContext() != null && MainActivityUtil.INSTANCE.isTableLandscape(getContext())
                        && getContext() instanceof VoiceMainActivity) {
                    ((VoiceMainActivity) getContext()).dismissNoteFragment();
                    return null;
                }
                // Show a dialog with an error message
                return new AlertDialog.Builder(mActivity)
                        .setTitle(mbIsExistingNote ? R.string.edit_error : R.string.create_error)
                        .setMessage(mErrorDialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                handleErrorAction();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                handleErrorAction();
                            }
                        })
                        .create();
            case 3384:
                return new ENAlertDialogBuilder(mActivity)
                        .setMessage(mbIsExistingNote ? R.string.note_edit_discard_conf : R.string.note_discard_conf)
                        .setTitle(R.string.discard_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Discarding only the edit box takes priority over the note-level
                                // discard. The edit box is hidden and nothing else runs: no toast,
                                // no tracking, no search relaunch and no exit. The flag is cleared
                                // first so the next confirmation applies to the whole note again.
                                if (mEditBoxDiscarded) {
                                    mEditBoxDiscarded = false;
                                    /* directly exit out of edit box editing if user is discarding it */
                                    hideEditBox();
                                    return;
                                }
                                // Search is reopened with CLEAR_TOP, and the discard below still
                                // runs afterwards.
                                if (mbIsSearchPressed) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(mContext, SearchActivity.class);
                                    startActivity(intent);
                                }
                                new ToastUtils.ToastBuilder(mbIsExistingNote ? R.string.discarded_note_changes : R.string.discarded_note, 0)
                                        .cantClear()
                                        .show();
                                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_ok", 0L);
                                // on a tablet in full screen mode, leave full screen and exit edit mode
                                if (mActivity instanceof TabletMainActivity &&
                                        ((TabletMainActivity) mActivity).isFullScreenMode()) {
                                    ((TabletMainActivity) mActivity).setFullScreenMode(false);
                                    try {
                                        discardChangesAndExitEditMode();
                                    } catch (IOException e) {
                                        LOGGER.error(e, e);
                                    }
                                } else {
                                    discardUnsavedNoteAndExit();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_cancel", 0L);
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_back", 0L);
                            }
                        })
                        .create();
            case 3418:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.unable_to_create_note_title)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.not_enough_space_co_create_note))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog cannot be cancelled, so OK is the only way out. The
                                // note is discarded even when the fragment is no longer attached.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3418);
                                }
                                discardUnsavedNoteAndExit();
                            }
                        })
                        .setCancelable(false)
                        .create();
            case 3409:
                // When the account is no longer logged in, the activity is asked to finish, but
                // the dialog is still built and returned.
                if (!getAccount().isLoggedIn()) {
                    ((EvernoteFragmentActivity) mActivity).finish();
                }
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.note_size_exceeded_title)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.note_size_exceeded_detailed))
                        .setNegativeButton(R.string.note_size_cancel_editing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling editing finishes the activity only while attached.
                                // "Ignore" just removes the dialog and keeps editing.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3409);
                                    finishActivity();
                                }
                            }
                        })
                        .setPositiveButton(R.string.ignore, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3409);
                                }
                            }
                        })
                        .setCancelable(false)
                        .create();
            case 3411: {
                final ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                // The message defaults to the attachment wording and is narrowed by the kind of
                // view selected.
                int messageId = R.string.delete_confirmation_attachment;
                if (mNavigationView instanceof TableViewGroup) {
                    messageId = R.string.delete_confirmation_table;
                } else if (mNavigationView instanceof HorizontalRuleViewGroup) {
                    messageId = R.string.delete_confirmation_hr;
                } else if (mNavigationView instanceof ResourceViewGroup) {
                    final Attachment attachment = ((ResourceViewGroup) mNavigationView).mAttachment;
                    // Ink is checked before the type, so an ink attachment always gets the
                    // handwriting message.
                    if (attachment != null && attachment.mInkSignature != null) {
                        //hand writing
                        messageId = R.string.delete_confirmation_ink;
                    } else if (attachment != null && attachment.getType() == 4) {
                        messageId = R.string.delete_confirmation_image;
                    }
                }
                builder.setMessage(messageId);
                builder.setPositiveButton(((EvernoteFragmentActivity) mActivity).getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The remove animation is enabled only around this removal and is switched
                        // off again before returning.
                        mEditTextContent.enableViewRemoveAnimation(true);
                        if (mNavigationView != null) {
                            // The selected view is removed, so there is no highlight to undo.
                            // mNavigationView is cleared on every exit from this dialog so a later
                            // confirmation cannot act on a stale view.
                            removeRichViewGroup(mNavigationView);
                            mNavigationView = null;
                        }
                        betterRemoveDialog(3411);
                        mEditTextContent.enableViewRemoveAnimation(false);
                    }
                });

                builder.setNegativeButton(((EvernoteFragmentActivity) mActivity).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mNavigationView != null) {
                            mNavigationView.highlight(false);
                            mNavigationView = null;
                        }
                        betterRemoveDialog(3411);
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mNavigationView != null) {
                            mNavigationView.highlight(false);
                            mNavigationView = null;
                        }
                        betterRemoveDialog(3411);
                    }
                });
                if (mNavigationView != null) {
                    // The highlight set here is turned off on cancel and on the negative button.
                    mNavigationView.highlight(true);
                    if (mMainScrollView != null) {
                        Rect rect = new Rect();
                        mMainScrollView.getHitRect(rect);
                        // The rect starts as the scroll view's hit rect, but getLocalVisibleRect
                        // overwrites it with the part of the selected view that is on screen. The
                        // view is scrolled to when none of it is visible or when it is clipped.
                        // For example, a 300px-tall table with only 120px showing makes the scroll
                        // view scroll to the table's top.
                        if (!mNavigationView.getRootView().getLocalVisibleRect(rect) || rect.height() < mNavigationView.getRootView().getHeight()) {
                            int scrollY = mNavigationView.getRootView().getTop();
                            mMainScrollView.smoothScrollTo(0, scrollY);
                        }
                    }
                }

                return builder.create();
            }
            case 3388:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.voice_rec_interrupt)
                        .setTitle(R.string.voice_rec_interrupt_prmopt)
                        .setPositiveButton(R.string.voice_continue_recording, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing the recording leaves it running and only closes the
                                // attachment menu state.
                                dialog.dismiss();
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        })
                        .setNegativeButton(R.string.voice_continue_action, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The flag is set before stopRecord() so that the stop already
                                // sees it. After that, the action the recording interrupted is
                                // resumed, so mRecordingDeferredAction must be set before this
                                // dialog is shown.
                                mbSilentSaveVoice = true;
                                stopRecord();

                                refreshActionBarCustomView();
                                mRecordingDeferredAction.run();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).
                        create();
            case 3436: {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every way out of this dialog removes it and discards the unsaved note:
                        // "got it", "later", back, and "learn more" after starting the tier
                        // screen.
                        betterRemoveDialog(id);
                        discardUnsavedNoteAndExit();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        betterRemoveDialog(id);
                        discardUnsavedNoteAndExit();
                    }
                };
                // With offline notebooks available, only the notebook is unavailable, so a single
                // acknowledgement is offered. Otherwise the user is offered the upgrade screen or
                // "later".
                if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.notebook_unavailable_offline_title)
                            .setMessage(R.string.notebook_unavailable_offline_body)
                            .setOnCancelListener(cancelListener)
                            .setPositiveButton(R.string.got_it, okListener)
                            .create();
                } else {
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.notes_unavailable_offline_title)
                            .setMessage(R.string.notes_unavailable_offline_body)
                            .setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent tierLearnMoreIntent = TierCarouselActivity.generateIntent(getAccount(), mActivity, true, ServiceLevel.PLUS, "stub");
                                    TierCarouselActivity.addHighlightedFeatureToIntent(tierLearnMoreIntent, "OFFLINE");
                                    ((EvernoteFragmentActivity) mActivity).startActivity(tierLearnMoreIntent);
                                    betterRemoveDialog(id);
                                    discardUnsavedNoteAndExit();
                                }
                            })
                            .setOnCancelListener(cancelListener)
                            .setNegativeButton(R.string.later, okListener)
                            .create();
                }
            }
            case 3435: {
                // The clicked link is captured once so the adapter and title keep referring to it
                // even if mClickedRichLink changes while the dialog is open. With no link there is
                // nothing to show, and no dialog is created.
                final RichLink clickedRichLink = mClickedRichLink;
                if (clickedRichLink == null) {
                    return null;
                }
                final RichLinkOptionsDialogAdapter richLinkOptionsDialogAdapter = new RichLinkOptionsDialogAdapter(clickedRichLink);

                if (!clickedRichLink.options.isEmpty()) {
                    // The link's own options are inserted at index 0, ahead of any entries the
                    // adapter already holds.
                    richLinkOptionsDialogAdapter.dataSet.addAll(0, clickedRichLink.options);
                }

                final String title;
                // An empty or null link title falls back to the generic rich link options title.
                if (TextUtils.isEmpty(clickedRichLink.title)) {
                    title = ((EvernoteFragmentActivity) mActivity).getString(R.string.richlink_options);
                } else {
                    title = clickedRichLink.title;
                }

                return
                        DialogUtil.getENAlertDialogBuilder(mActivity)
                                .setTitle(title)
                                .setAdapter(richLinkOptionsDialogAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            richLinkOptionsDialogAdapter.onClick(which);
                                        } catch (Exception e) {
                                            LOGGER.error("RichLinkOptionsDialogAdapter", e);
                                        }
                                        betterRemoveDialog(3435);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        betterRemoveDialog(3435);
                                    }
                                })
                                .create();
            }
            case 3437: {
                // Set up the dialog
                SpotlightDialog spotlightDialog = new SpotlightDialog(mActivity, this, true);
                spotlightDialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateNearTopRightPrefs());

                // The target of the dialog
                SpotlightView.Spotlight spotlight =
                        new RectSpotlightView.RectSpotlight(mActivity, R.id.attach_btn);
                spotlight.setClickable(true);
                spotlightDialog.addSpotlight(spotlight);
                spotlightDialog.setCancelable(true);

                // Google Drive rich link help
                spotlightDialog.setTitle(null);
                spotlightDialog.setMessage(R.string.drive_rich_link_spotlight);
                spotlightDialog.setLeftCompoundDrawableOnMessageText(R.drawable.google_drive_32);
                spotlightDialog.forceSingleLineForMessageText();
                spotlightDialog.setGravityOfMessageTextContainer(Gravity.CENTER);
                spotlightDialog.setGravityForMessageText(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                spotlightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3437);
                    }
                });
                return setHelpDialog(spotlightDialog);
            }
            default:
                return super.onCreateDialog(id);
        }
    }
}
