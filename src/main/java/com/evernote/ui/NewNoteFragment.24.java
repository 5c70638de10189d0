package com.evernote.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.audio.record.RecordingControllerSuperNote;
import com.evernote.billing.BillingUtil;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.Resource;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.help.Tutorial;
import com.evernote.messages.ClipperUpsellDialogActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.ActionTracker;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.Calendar;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Abstract base for note-editing fragments, typed by their composer. It holds editor, toolbar,
 * notebook and recording state shared by subclasses.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public String mShowDialogOnSuccessTitleString = null;
    public String mShowDialogOnSuccessBodyString = null;
    public boolean mShowDialogOnSuccessOnlyIfImagesPresent = false;

    public ProgressDialog mNotelockProgressDlg;
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public RichTextComposerNative mEditBox;
    public RelativeLayout mEditBoxBtnLyt;
    public ToolbarManager mToolbarManager;
    public TextComposer mEditTextContent;
    public boolean mNewNote;
    public boolean mHideHelp;
    public volatile boolean mbVoiceRecording;
    public boolean mAttachmentMenuOpen = false;

    public String mNotebookGuid = null;
    public NotebookRestrictions mNotebookRestrictions = null;
    public ServiceLevel mServiceLevel = ServiceLevel.BASIC;

    public BaseRecordingController mRecordingController;

    /**
     * Returns true only when a title or body was set. If images are required, at least one inline
     * resource must have an image MIME type. mEditBox is preferred over mEditTextContent. If both
     * are null, the result is false.
     */
    public boolean shouldShowSuccessDialog() {
        // Check to see if there's anything specific we want to see
        if (!TextUtils.isEmpty(mShowDialogOnSuccessTitleString) || !TextUtils.isEmpty(mShowDialogOnSuccessBodyString)) {
            // If requested, only show it when an image is attached to the note
            if (mShowDialogOnSuccessOnlyIfImagesPresent) {
                List<DraftResource> resources = null;
                if (mEditBox != null) {
                    resources = mEditBox.getInlineResources();
                } else if (mEditTextContent != null) {
                    resources = mEditTextContent.getInlineResources();
                } else {
                    LOGGER.debug("shouldShowSuccessDialog(): Couldn't get resources");
                }
                if (resources != null) {
                    // Null entries are logged and skipped. The first image ends the scan.
                    for (Resource r : resources) {
                        LOGGER.debug("shouldShowSuccessDialog(): mime " + ((r != null) ? r.mMime : "null resource"));
                        if (r != null && MimeUtil.isImage(r.mMime)) {
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The toolbar is disabled and its state saved synchronously, before the resource-limit check
     * starts, and mAttachmentMenuOpen is set before any dialog appears. item may be null.
     */
    public void showAttachmentsPanel(@Nullable MenuItem item) {
        mToolbarManager.setEnabled(false);
        mToolbarManager.saveRichTextToolbarState();
        mAttachmentMenuOpen = true;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // This check runs on an io scheduler thread, not the main thread. Reaching the
                // limit does not stop the chain: the completion action below still runs after this
                // action returns.
                if (reachedNoteResourceLimit()) {
                    betterShowDialog(3430);
                    mAttachmentMenuOpen = false;
                    refreshFormattingBar();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion is delivered on the main thread, but the fragment may have
                        // exited or detached while the io work ran. In that case no dialog is
                        // built.
                        if (!mbIsExited && isAttachedToActivity()) {
                            boolean allowRecording = false;

                            // CeNoteFragment always allows recording. Other subclasses allow it
                            // only while no voice recording is running. mbVoiceRecording is
                            // volatile, so this read sees the latest write from any thread.
                            if (NewNoteFragment.this instanceof CeNoteFragment) {
                                allowRecording = true;
                            }
                            else {
                                allowRecording = !mbVoiceRecording;
                            }
                            NoteAttachmentDialog.newInstance((EvernoteFragmentActivity) mActivity, NewNoteFragment.this, allowRecording);
                        }
                    }
                });
    }

    public void showBuyDurationBannerNo1Minute() {
        // Only a RecordingControllerSuperNote has this banner. Any other controller, or null, does
        // nothing.
        if (null != mRecordingController && mRecordingController instanceof RecordingControllerSuperNote) {
            ((RecordingControllerSuperNote) mRecordingController).showBuyDurationBannerNo1Minute();
        }
    }

    public final void showClipperUpsellIfNeeded() {
        // The upsell is considered only for a new note, with education tips on, the clipper
        // feature available, the upsell not yet shown and a launch count of zero.
        // shouldShowClipperUpsell decides whether the runnable runs.
        if (mNewNote &&
                !Preferences.getBooleanValue("USER_EDUCATION_TIPS_OFF", false) &&
                Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WEB_CLIPPER, getAccount()) &&
                !Preferences.getBooleanValue("CLIPPER_UPSELL_SHOWN", false) &&
                Preferences.getIntValue("CLIPPER_LAUNCH_COUNT", 0) == 0) {
            shouldShowClipperUpsell(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(mActivity, ClipperUpsellDialogActivity.class));
                }
            });
        }
    }

    public void showEditBox(boolean animate) {

        // Order matters: reset and keyboard first, then the toolbar (only when rich text is
        // allowed), then visibility. Focus is requested last because a view that is not VISIBLE
        // cannot take focus.
        mEditBox.reset();
        mEditBox.showKeyboard();

        if (canUseRichTextToolbar()) {
            mToolbarManager.restoreRichTextToolbar(animate);
        }

        mEditBox.setVisibility(View.VISIBLE);

        mEditBoxBtnLyt.setVisibility(View.VISIBLE);

        refreshToolbar();
        mEditBox.requestFocus();
    }


    @Override
    public void showError(@StringRes int errorText) {
        showError(mContext.getString(errorText));
    }

    public void showFDSubLists() {
        betterShowDialog(3401);
    }

    /**
     * Runs at most once per fragment: mHideHelp is set before any dialog is shown. With no intent
     * extras it returns before touching mHideHelp, so a later call can still run.
     */
    public final void showHelpDialog() {
        LOGGER.debug("showHelpDialog()");
        EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null) {
            return;
        }

        if (mHideHelp) {
            return;
        }
        mHideHelp = true;

        // This check is not chained with the else-if below, so fd_save can combine with the
        // markup-list or sublist flow in the same call.
        if (extras.containsKey("fd_save")) { // save note
            new Thread() {
                @Override
                public void run() {
                    // The thread only posts to mHandler, so the text is set wherever mHandler
                    // runs. The options menu opens in a second post, after the text is set.
                    // betterShowDialog(3390) below is called right away, usually before either
                    // post runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String simpleTextSave = NewNoteFragment.this.mContext.getString(R.string.fd_save_txt);
                            try {
                                mEditTextContent.setSimpleText(simpleTextSave);
                            } catch (Exception e) {
                                LOGGER.error("Unable to set note content", e);
                            }
                            GATracker.trackEvent("internal_android_show", getGAName(), "/FDSaveNContinue", 0);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((EvernoteFragmentActivity) mActivity).openOptionsMenu();
                                }
                            });
                        }
                    });
                }
            }.start();
            betterShowDialog(3390);
        }

        if (extras.containsKey("fd_markup_list")) { // markup list
            LOGGER.debug("FD_NEW_LIST -- account = " + getAccount());
            GATracker.trackEvent("internal_android_show", getGAName(), "/FDMarkupList", 0);
            if (extras.containsKey("USER_INACTIVE_NOTIFICATION")) {
                // HOUR_OF_DAY is 0–23 in local time, so an event at 2 pm becomes
                // "/FDMarkupList_InactiveNotification_14".
                Calendar cal = Calendar.getInstance();
                GATracker.trackEvent("internal_android_show", getGAName(), "/FDMarkupList_InactiveNotification_"
                        + cal.get(Calendar.HOUR_OF_DAY), 0);
            }
            betterShowDialog(3393);
        } else if (extras.containsKey("fd_sublists")) { // Make sublist

            // fill in the sample list once the draft has loaded
            addPostDraftLoadAction(new Runnable() {
                @Override
                public void run() {
                    // This action can run after the fragment has exited. In that case it does
                    // nothing.
                    if (mbIsExited) {
                        return;
                    }
                    try {
                        // This builds a two-item bullet list: the first item holds the sublist
                        // title text and the second is empty. It is wrapped into complete ENML
                        // before setRichText.
                        String content = "<ul><li>" + NewNoteFragment.this.mContext.getString(R.string.fd_sublists_dlg_title) + "</li>\n" + "<li></li></ul>";
                        content = RichTextComposer.convertToCompleteENML(content);
                        LOGGER.debug("showHelpDialog(): setRichText");
                        mEditTextContent.setRichText(content, null, null, null);
                    } catch (Exception e) {
                        LOGGER.error("Unable to set simple bullet", e);
                    }
                    // The sublist dialog follows 200 ms after the content is set, in a later
                    // message rather than the same one.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFDSubLists();
                        }
                    }, 200);
                }
            });
            GATracker.trackEvent("internal_android_show", getGAName(), "/FDSublists", 0);
        }
    }

    /**
     * When the network is unreachable, this stores the note's notebook guid for a later upsell,
     * but only while OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN is false. This method never sets that flag
     * itself. When the network is reachable, a generic load error is shown instead.
     */
    public void showNoteCannotOpenError() {
        if (Utils.isNetworkUnreachable(mContext)) {
            if (!Pref.OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN.getValue()) {
                LOGGER.debug("showNoteCannotOpenError -- OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN not set, will set now");
                if (mNotebookGuid == null) {
                    LOGGER.debug("showNoteCannotOpenError -- mNotebookGuid is null, trying on a thread");
                    // The guid lookup runs on its own thread. The dialog below is shown without
                    // waiting, so the preference may be written after the dialog appears. Linked
                    // notes use the linked-notebook lookup.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            LOGGER.debug("showNoteCannotOpenError -- fetching notebook guid for " + getGuid());
                            String nbGuidForNote = null;
                            if (mIsLinked) {
                                nbGuidForNote = getAccount().notes().getLinkedNotebookGuidForNote(getGuid());
                            } else {
                                nbGuidForNote = getAccount().notes().getNotebookGuidForNote(getGuid(), false);
                            }
                            Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.setValue(nbGuidForNote);
                            LOGGER.debug("showNoteCannotOpenError -- NB_GUID_FOR_OFFLINE_NB_UPSELL set to " + nbGuidForNote);
                        }
                    };
                    thread.start();
                } else {
                    Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.setValue(mNotebookGuid);
                    LOGGER.debug("showNoteCannotOpenError -- NB_GUID_FOR_OFFLINE_NB_UPSELL set to " + mNotebookGuid);
                }
            } else {
                LOGGER.debug("showNoteCannotOpenError -- OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN set, will not queue upsell");
            }
            LOGGER.debug("showNoteCannotOpenError -- network error");
            betterShowDialog(3436);
        } else {
            LOGGER.debug("showNoteCannotOpenError -- other error");
            showError(R.string.note_load_error_msg);
        }
    }

    public void showNoteLockBannerIfEditing() {
        showNoteLockBanner();
    }
    public final void showNoteSavingToast() {
        if (!TextUtils.isEmpty(mNotebookName)) {
            // set toast to say "saving note to notebook..."
            new ToastUtils.ToastBuilder(mContext.getString(R.string.saving_note_in_notebook, mNotebookName), 0)
                    .cantClear().show();
        } else {
            new ToastUtils.ToastBuilder(mContext.getResources().getString(R.string.saving_note), 0)
                    .cantClear().show();
        }
    }

    /**
     * This only logs the caller's tag.
     */
    public synchronized void showUpsellDialog(String tag) {
        LOGGER.debug("showUpsellDialog - called by " + tag);
    }

    @Override
    public boolean showNoteShareCount() {
        // The share count shows outside edit mode, or in edit mode when the note is read-only.
        return !isInEditMode() || isReadOnly();
    }

    /**
     * Show the UI for note size exceeded, either an upsell or an inline message as appropriate
     *
     * @param noteUrl The URL to the note's Web page, for the choice screen
     */
    @MainThread
    public void showNoteSizeExceededUI(final Uri noteUrl) {
        // China profiles get the upsell on BASIC, PLUS and PREMIUM. Other profiles get it only on
        // BASIC and PLUS. Every other level gets a short toast. The paywall event is tracked only
        // on the upsell path.
        if (getAccount().info().isChinaProfile()) {
            switch (mServiceLevel) {
                case BASIC:
                case PLUS:
                case PREMIUM:
                    showNoteSizeExceededUpsell(noteUrl);
                    Global.tracker().track("paywall-enforced","paywall_type", "note_size");
                    break;

                default:
                    ToastUtils.showToast(R.string.note_size_exceeded, Toast.LENGTH_SHORT);
                    break;
            }
        } else {
            switch (mServiceLevel) {
                case BASIC:
                case PLUS:
                    showNoteSizeExceededUpsell(noteUrl);
                    Global.tracker().track("paywall-enforced","paywall_type", "note_size");
                    break;

                default:
                    ToastUtils.showToast(R.string.note_size_exceeded, Toast.LENGTH_SHORT);
                    break;
            }
        }

    }

    /**
     * Show a modal upsell to warn that note size has been exceeded.
     * If no network connection is available, show the warning as an inline banner instead
     * of presenting the modal.
     *
     * @param noteUrl The URL to the note's Web page -- the choice screen will be its destination
     */
    @MainThread
    public final void showNoteSizeExceededUpsell(final Uri noteUrl) {


        // A detached fragment gets nothing, not even the entry-point log.
        if (!isAttachedToActivity()) {
            return;
        }

        // set the entry point for the upsell
        ActionTracker.logEntryPoint(mActivity, "noteAttachmentTooBigPremium",
                "action.tracker.upgrade_to_premium");

        // if this person is already in the process of a transaction, let them know
        boolean isBillingInProgess = false;
        // A pending subscription is checked only for a logged-in account. The billing dialog does
        // not end the flow: the choice screen or the banner still follows.
        if (getAccount().isLoggedIn()) {
            isBillingInProgess = getAccount().info().isSubscriptionPending();
        }
        if (getAccount().billingUtil().isTransactionInProgress(mContext) || isBillingInProgess) {
            BillingUtil.createBillingInProgressDialog(mContext).show();
        }

        // Progress, recording UI and keyboard are dismissed before leaving the screen or showing
        // the banner.
        hideProgressDialog();
        hideRecordLayout();
        KeyboardUtil.hideKeyboardWithContentView(mActivity);
        stopShowKeyboard();

        if (!Utils.isNetworkUnreachable(mActivity)) {
            // A null noteUrl is passed as an empty string. The result returns with request code
            // 6666.
            Intent intent = GnomeWebViewActivity.generateIntentForNoteChoiceScreen(
                    mActivity,
                    getAccount(),
                    getNoteGuid(),
                    null == noteUrl ? "" : noteUrl.toString(),
                    mIsLinked);
            startActivityForResult(intent, 6666);
        } else {
            EvernoteBanner.showNoteSizeExceededBanner((EvernoteFragmentActivity) mActivity, this, mInfoCardContainer);
        }
    }

    @Override
    public void showNotebookPicker() {
        // The preselected notebook is coSpaceNotebookId when it is non-empty, otherwise
        // mNotebookGuid. Only co-spaces are shown when the role is neither none nor owner.
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID",
                TextUtils.isEmpty(coSpaceNotebookId) ? mNotebookGuid : coSpaceNotebookId);
        intent.putExtra("EXTRA_NOTE_GUID", getGuid());
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY",
                getCoSpaceRole() != RoleEnum.ROLE_NONE.getRole()
                        && getCoSpaceRole() != RoleEnum.OWNER.getRole());
        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", coSpaceId);
        boolean isLinkedNote = false;
        // The linked-note lookup happens only outside a co-space. If it throws, isLinkedNote stays
        // false and spaces stay enabled.
        if (TextUtils.isEmpty(coSpaceId)) {
            try {
                isLinkedNote = getAccount().notes().isLinkedNote(getGuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("EXTRA_SPACE_DISABLE", isLinkedNote);
        if (getCoSpaceRole() == RoleEnum.OWNER.getRole()
                || getCoSpaceRole() == RoleEnum.MANAGER.getRole()
                || getCoSpaceRole() == RoleEnum.MANAGER_CONTENT.getRole()) {
            intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
            intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
        }
        if (null != mNotebookRestrictions) {
            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(mNotebookRestrictions));
        }
        // The picker always moves exactly one note. The result returns with request code 3.
        intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
        startActivityForResult(intent, 3);
    }

    public void showOrUpdateLockProgressDialog(int textId) {
        // An open lock dialog is reused by changing its message. Otherwise a new one is requested
        // with the text id.
        if (mNotelockProgressDlg != null && mNotelockProgressDlg.isShowing()) {
            mNotelockProgressDlg.setMessage(((EvernoteFragmentActivity) mActivity).getString(textId));
        } else {
            betterShowDialog(3379, textId);
        }
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(3386);
    }

    public final void showRtePrompt() {
        View share = null;
        // Any lookup failure leaves share null. The prompt is shown only when the view exists and
        // is visible.
        if (getView() != null) {
            try {
                share = getView().findViewById(R.id.note_view_work_chat);
            } catch (Exception e) {
                LOGGER.error("##### showRtePrompt e = " + e);
            }
        }

        if (share == null || share.getVisibility() != View.VISIBLE) {
            return;
        }
        final MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(getActivity())
                .setBackgroundColourFromRes(R.color.new_evernote_green)
                .setPrimaryTextColourFromRes(com.obnevio.album.R.color.white)
                .setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size)
                .setPrimaryText(getString(R.string.skittle_tutorial_wechat_rte))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);
        builder.setTarget(share);
        builder.show();
        GATracker.trackEvent("RTE", "show_newbubble", "", "note_id=" + getNoteGuid() + ",user_id="
                + getAccount().getUserId() + ",user_level=" + GATracker.getUserType(getAccount().info())
                + ",device_id=" + Utils.getDeviceId() + ",version=" + "1.0.4");
        LOGGER.error("##### showRtePrompt pref");
        SharedPreferences pref = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
        // commit() writes synchronously, so the flag is stored before this method returns.
        pref.edit().putBoolean("rte_share_guide_showed", true).commit();
    }

    public void showTopBanner(boolean show) {
        // getTopBanner may return null, and then nothing happens. Hiding only sets hidden; the
        // banner's content is configured only when showing.
        TopStaticBannerView bannerView = getTopBanner(show);
        if (bannerView != null) {
            if (show) {
                bannerView.resetUI();
                bannerView.setBackgroundColor(((EvernoteFragmentActivity) mActivity).getResources().getColor(R.color.top_banner_pink_color));
                bannerView.setMessage(R.string.banner_note_not_synced);
                bannerView.setTextColor(((EvernoteFragmentActivity) mActivity).getResources().getColor(R.color.top_banner_pinktext_color));
                bannerView.showLeftIcon(true);
                bannerView.setNormalButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createWebActivityIntent(mActivity, SyncService.getLowMemLearnMoreUri()));
                    }
                });
            } else {
                bannerView.setHidden(true);
            }
        }
    }
}
