package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.help.Tutorial;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellUtil;
import com.evernote.util.ViewUtil;
import com.evernote.validation.DataLossException;
import com.obnevio.everconnection.R;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import com.obnevio.supernote.note.SuperNoteFragment;

import ext.android.content.ContextExtensionsKt;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger(NewNoteFragment.class.getSimpleName());

    public StretchScrollView mMainScrollView;

    public ToolbarManager mToolbarManager;

    /** Track the status of the mic */
    public volatile boolean mbVoiceRecording;

    /** Cache the rich text composer view **/
    public TextComposer mEditTextContent;

    public boolean isSmartTableActive;

    /** The layout */
    public ViewGroup mLayout;

    public int mUSN;

    /** The salesforce url to return **/
    public String mSalesforceUrl;

    public long mCurrentContentSize;

    public boolean mNoteLockIsRequested;

    public int mNoteStateMask;

    public boolean mSDCardBroadcastReceiverRegistered;

    public long mTimeLastUserEvent;

    /** The app context */
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public MaterialMenuDrawable mDoneDrawable = null;

    /** The notebook choosen on this activity **/
    public String mNotebookGuid = null;

    public Draft mDraftNote = null;

    public boolean mDismissNoteLockProgressOnLoad = false;

    public final Set<Runnable> mDraftActions = new HashSet<Runnable>(2);

    public boolean mbIsSimpleRichText = false;

    public boolean mbIsNoteLoaded = false;

    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);

    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);

    public boolean mbHasIncomingChangesFromIntent = false;

    public Dialog mHelpDialog = null;

    public boolean mClickHomeIcon = false;

    public boolean mNewNote;

    public boolean mTitleTouchEventHandled;

    public void scrollUpNote() {
        if (mMainScrollView != null) {
            mMainScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Copies the attachment into a new local file unless it already has permanent access. On
     * success the attachment points at the copy. Every failure is logged and reported, never
     * thrown to the caller, and the attachment then keeps its original Uri.
     */
    public void secureUriAccess(Attachment attachment) {
        if (attachment.hasPermanentAccess()) {
            return;
        }

        try {
            LOGGER.debug("secureUriAccess()");

            // Large attachments show a progress spinner while being copied
            if (attachment.mLength > 5242880L) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(3386);
                    }
                });
            }
            Uri newUri = Utils.createNewFile(
                    attachment.mFileName,
                    attachment.mMime,
                    true);

            long totalBytesCopied = copyAttachmentWithDraftLock(attachment.getUri(), new File(newUri.getPath()));
            // A result of -1 means the copy failed. It is turned into a DataLossException so it
            // goes through the same report path as any other error.
            if (totalBytesCopied != -1) {
                attachment.setUri(newUri);
            } else {
                throw new DataLossException("copy file failed.");
            }
        } catch (Exception e) {
            LOGGER.error("secureUriAccess(): failed to copy attachment locally", e);
            SystemUtils.reportException(e);
        } finally {
            // This uses the same threshold as the show step, so a hide is posted only when a show
            // was. The attach check is needed because the runnable may run after the fragment has
            // left its activity.
            if (attachment.mLength > 5242880L) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        hideProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * This only affects a CE composer that has a dispatcher. Otherwise it does nothing.
     */
    public void setActive(boolean active) {
        if (mEditTextContent != null && mEditTextContent instanceof RichTextComposerCe) {
            RichTextComposerCe c = (RichTextComposerCe) mEditTextContent;
            if (c != null) {
                CeCommandDispatcher ceCommandDispatcher = c.mCommandDispatcher;
                if (ceCommandDispatcher != null) {
                    ceCommandDispatcher.setActive(active);
                }
            }
        }
    }

    /**
     * On RESULT_OK the note guid is returned, and the draft's guid wins over getGuid(). Salesforce
     * extras are added only when mSalesforceUrl is set.
     */
    public void setActivityResult(int result) {
        LOGGER.debug("setActivityResult()::result=" + result);
        try {
            if (result == Activity.RESULT_OK) {

                String rGuid = getGuid();
                if (mDraftNote != null) {
                    rGuid = mDraftNote.getMetaInfo().getGuid();
                }
                Intent ret = new Intent();
                ret.putExtra("note_guid", rGuid);
                if (mSalesforceUrl != null) {
                    ret.putExtra("SFActionCompleteUrl", mSalesforceUrl);
                    ret.putExtra("USN", mUSN);
                    ret.putExtra("EDITED", this.isNoteChanged());
                }

                ((EvernoteFragmentActivity) mActivity).setResult(Activity.RESULT_OK, ret);
            } else {
                if (mSalesforceUrl != null) {
                    Intent ret = new Intent();
                    ret.putExtra("SFActionCompleteUrl", mSalesforceUrl);
                } else {
                    ((EvernoteFragmentActivity) mActivity).setResult(result);
                }
            }
        } catch (Exception e) {
            // If building the result throws, the bare result code is still set.
            try {
                ((EvernoteFragmentActivity) mActivity).setResult(result);
            } catch (Exception e1) {
                LOGGER.error("setActivityResult:", e1);
            }
        }
    }

    /**
     * Calling again with an equal draft does nothing. Passing null leaves mDraftNote as it is and
     * only updates the header, so the close listener clears the field itself afterwards.
     */
    public void setDraft(Draft draft) {
        LOGGER.debug("setDraft:" + draft);

        if (com.evernote.util.Objects.equals(draft, mDraftNote)) {
            return;
        }

        if (draft != null) {
            mDraftNote = draft;
            createNoteObject();
            // The identity check means a close event from a draft that has since been replaced is
            // ignored.
            mDraftNote.setCloseListener(new Draft.CloseListener() {
                @Override
                public void onClose(Draft draft) {
                    if (mDraftNote == draft) {
                        setDraft(null);
                        mDraftNote = null;
                    }
                }
            });
        }
        if (mNoteHeaderView != null) {
            mNoteHeaderView.setIsEditing(mDraftNote != null);
        }
    }

    /**
     * The button is disabled while the title has focus or another user holds the note lock.
     */
    public final void setFormatBtnState(MenuItem item) {
        boolean canUse = mEditTextTitle.hasFocus() || isLockedByAnotherUser() ? false : true;
        boolean isShown = mToolbarManager == null ? false : !mToolbarManager.isRichTextBarHidden();

        item.setEnabled(canUse);
        if (canUse && isShown) {
            item.setIcon(R.drawable.redesign_vd_edit_a);
        } else {
            item.setIcon(R.drawable.redesign_vd_edit_a);
        }
    }

    /**
     * The new guid is copied into the draft's meta info only when a draft exists and the guid
     * differs. A null guid never clears the draft's guid.
     */
    @Override
    public void setGuid(@Nullable String guid) {
        super.setGuid(guid);

        if (mDraftNote == null || guid == null) {
            return;
        }

        MetaInfo metaInfo = mDraftNote.getMetaInfo();
        if (metaInfo == null || guid.equals(metaInfo.getGuid())) {
            return;
        }

        metaInfo.setGuid(guid);
    }

    public final Dialog setHelpDialog(Dialog dialog) {
        return mHelpDialog = dialog;
    }

    /**
     * The order gives precedence: version detail first, then smart table on a SuperNoteFragment,
     * then recording, then the default. While recording, a SuperNoteFragment keeps whatever icon
     * it already has.
     */
    public void setHomeDrawableAndCallback(@NonNull Toolbar toolbar) {
        if (this instanceof VersionDetailFragment) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
        } else if (isSmartTableActive && this instanceof SuperNoteFragment) {
            mDoneDrawable = null;
            toolbar.setNavigationIcon(new MaterialMenuDrawable(mContext,
                    ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN));
        } else if (mbVoiceRecording) {
            mDoneDrawable = null;
            if (!(this instanceof SuperNoteFragment)) {
                toolbar.setNavigationIcon(ContextCompat.getDrawable(mActivity, R.drawable.vd_stop_record));
            }
        } else {
            toolbar.setNavigationIcon(getHomeDrawableNoRecording());
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before onHomeIconClicked() runs, so that call already sees it.
                mClickHomeIcon = true;
                onHomeIconClicked();
                if (shouldShowSuccessDialog()) {
                    MessageManager.getInstance().showDialog(mActivity, NewNoteFragment.this.getAccount(),
                            DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
                }
            }
        });
    }

    public void setIsNewNote(boolean b) {
        mNewNote = b;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setListeners() {
        registerServiceLevelChangedListener();

        SDCardManager.registerSDCardReceiver(mActivity, mSDCardBroadcastReceiver);
        mSDCardBroadcastReceiverRegistered = true;

        registerAudioStopReceiver();

        mEditTextTitle.addTextChangedListener(mTitleTextWatcher);

        if (canUseRichTextToolbar()) {
            // Returning false lets the touch still reach the title, so it can take focus.
            // mTitleTouchEventHandled makes the toolbar hide only once until the title loses focus
            // again.
            mEditTextTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (!mToolbarManager.isRichTextBarHidden() && !mTitleTouchEventHandled) {
                        mTitleTouchEventHandled = true;
                        mToolbarManager.hideRichTextToolbar();
                    }
                    return false;
                }
            });
        }
        mEditTextTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                // When the title gains focus, the composer is told that it lost focus.
                if (hasFocus) {
                    mEditTextContent.onRTCFocusLost();
                } else {

                    // This re-arms the one-time hide in the title touch listener.
                    mTitleTouchEventHandled = false;
                    if (canUseRichTextToolbar() && mToolbarManager.isRichTextBarHidden()) {
                        mToolbarManager.restoreRichTextToolbar(mEditTextContent instanceof RichTextComposerCe);
                    }

                }
                refreshToolbar();
            }
        });
        // If either button is missing from mLayout, the exception is swallowed, and any listener
        // not yet set stays unset.
        try {
            mLayout.findViewById(R.id.btn_discard_edit_box).setOnClickListener(mBtnClickListener);
            mLayout.findViewById(R.id.btn_save_edit_box).setOnClickListener(mBtnClickListener);
        } catch (Exception e) {
        }
    }

    /**
     * The mask is created once in the decor view at full size (-1 is MATCH_PARENT) and is
     * clickable, so it takes touches meant for views beneath it. On later calls it is moved to the
     * front, so it stays above views added since.
     */
    @Override
    public void setMaskVisibility(boolean visibility) {
        LOGGER.debug("visibility=" + visibility);
        Window window = ((EvernoteFragmentActivity) mActivity).getWindow();
        if (window == null)
            return;
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView == null)
            return;
        View maskView = decorView.findViewById(R.id.view_mask);
        if (maskView == null) {
            maskView = new View(mActivity);
            maskView.setId(R.id.view_mask);
            ViewUtil.setBackground(maskView, ((EvernoteFragmentActivity) mActivity).getResources().getDrawable(
                    R.drawable.fd_default_bg));

            maskView.setClickable(true);
            decorView.addView(maskView, -1, -1);
        } else {
            decorView.bringChildToFront(maskView);
        }
        maskView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The last-event time is always updated. The note is marked modified only once it has loaded,
     * so filling in content during load does not count as a user change.
     */
    public void setNoteChanged() {

        mTimeLastUserEvent = System.currentTimeMillis();
        if (!mbIsNoteLoaded)
            return;

        mModificationManager.setNoteChanged();
    }

    public void setNoteContentSize(long sizeInBytes) {
        mCurrentContentSize = sizeInBytes;
    }

    public void setNoteIsLoaded() {
        mbIsNoteLoaded = true;
        LOGGER.debug("setNoteIsLoaded(): NoteLoaded countDown, richTextCount:" + mRichTextSuccessCountDownLatch.getCount());
        mNoteLoadedCountDownLatch.countDown();
    }

    /**
     * Both latches are replaced, not reset. Waiters must read the fields again after this call,
     * because a thread already blocked on an old latch keeps waiting on that instance.
     */
    public void setNoteIsNotLoaded() {
        LOGGER.debug("setNoteIsNotLoaded(): countDown reset NoteLoaded & RichText");
        mbIsNoteLoaded = false;
        mNoteLoadedCountDownLatch = new CountDownLatch(1);
        mRichTextSuccessCountDownLatch = new CountDownLatch(1);
    }


    public void setNotebookGuid(String nbGuid) {
        mNotebookGuid = nbGuid;
    }

    public void setNotebookName(String fNotebookGuid) {
        setNotebookName(fNotebookGuid, getAccount());
    }

    @Override
    public void setReminderDate(Date date, boolean hasTime) {
        mReminder.setDate(date);
        setNoteChanged();
        refreshReminderInfo();
    }

    /**
     * A failure reason is recorded only for simple rich text on an edit-note draft. In every case,
     * editing falls back to web-view style.
     */
    @Override
    public void setRichTextFailed(String reason) {
        if (mbIsSimpleRichText && (mDraftNote instanceof DraftEditNote)) {
            try {
                if (!mEditTextContent.isTextSmallEnoughForRichText(mDraftNote.getContent())) {
                    ((DraftEditNote) mDraftNote).setReasonTypeForHtml(4);
                } else {
                    if (reason != null) {
                        ((DraftEditNote) mDraftNote).setReasonForHtml(reason);
                    } else {
                        ((DraftEditNote) mDraftNote).setReasonTypeForHtml(3);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("setRichTextFailed()", e);
            }
        }
        startWebViewStyleEditing(false);

        if (mDismissNoteLockProgressOnLoad) {
            betterRemoveDialog(3379);
            mDismissNoteLockProgressOnLoad = false;
        }

    }

    public String setRichTextFromNote(Map<String, Attachment> attachments) throws IOException {
        return this.setRichTextFromNote(attachments, false);
    }

    @Override
    public void setRichTextSuccess() {
        LOGGER.debug("setRichTextSuccess() --- callback received. countDown rich text");
        // The note-loaded latch is released before the rich-text latch. The note is then marked
        // loaded before any follow-up below calls setNoteChanged().
        setNoteIsLoaded();
        mRichTextSuccessCountDownLatch.countDown();

        if (mbIsSimpleRichText) {
            // The content view is shown, the toolbar restored and the progress dialog hidden 10 ms
            // later, and only for simple rich text.
            getEditTextContentView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getEditTextContentView().setVisibility(View.VISIBLE);

                    if (canUseRichTextToolbar() && !isReadOnly()) {
                        mToolbarManager.restoreRichTextToolbar(true);
                    }
                    hideProgressDialog();
                }
            }, 10L);
        }

        // This must come after setNoteIsLoaded(), because setNoteChanged() ignores changes until
        // the note is loaded.
        if (mbHasIncomingChangesFromIntent) {
            setNoteChanged();
        }

        GATracker.trackEvent("internal_android_show", getGAName(), "/editNormal", 0L);

        if (mDismissNoteLockProgressOnLoad) {
            betterRemoveDialog(3379);
            mDismissNoteLockProgressOnLoad = false;
            ToastUtils.showToast(R.string.note_updated);
            hideNoteLockBanner();
        }

        // The quota choice screen opens only if the note is over quota, the test enables the
        // screen, and the network is reachable.
        if (NoteStateMask.isExceededQuota(mNoteStateMask) && QuotaChoiceScreenTest.showChoiceScreen() && !Utils.isNetworkUnreachable(mActivity)) {
            startActivityForResult(GnomeWebViewActivity.generateIntentForQuotaChoiceScreen(mActivity, getAccount(), mIsLinked),
                    6666);
        }
        showSharePrompt();

    }

    /**
     * Pending draft actions force a draft to be created even when the user is not editing.
     */
    public boolean shouldCreateDraftNow() {
        return isUserEditing() || mDraftActions.size() > 0;
    }

    /**
     * Lock status is never requested for RTE notes. It is also skipped while a lock request is
     * already pending.
     */
    @Override
    public boolean shouldRequestNoteLockStatus() {
        if (isRteNote()) {
            return false;
        }
        if (!super.shouldRequestNoteLockStatus()) {
            return false;
        }

        if (mNoteLockIsRequested) {
            LOGGER.debug("lock:runnable we're trying to acquire lock, no need for lockStatus anymore");
            return false;
        }

        return true;
    }

    /**
     * The upsell requires a non-premium account and an elapsed global cooldown, and the key must
     * not be stored yet.
     */
    public final boolean shouldShowDocSearchViewMsgUpsell(Pref.TimePref key) {
        return !getAccount().info().isUserPremiumOrBetter()
                && UpsellUtil.hasSearchUpsellElapsedGlobalCooldown()
                && !key.exists();
    }
    
    /**
     * The guide is shown only for super notes shared at most once, after the WeChat share guide
     * has been shown and before the RTE share guide has been.
     */
    public final boolean shouldShowRteGuide() {
        if (!isSuperNote()) return false;

        LOGGER.debug("##### shouldShowRteGuide isSuperNote");

        if (mNoteHeaderView != null && mNoteHeaderView.getNoteShareCount() > 1) {
            return false;
        }

        LOGGER.debug("##### shouldShowRteGuide getNoteShareCount <= 1");

        if (!Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("wechat_share_guide_showed", false)) {
            return false;
        }

        LOGGER.debug("##### shouldShowRteGuide wechat share");

        if (Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("rte_share_guide_showed", false)) {
            return false;
        }

        LOGGER.debug("##### shouldShowRteGuide RTE_SHARE_GUIDE_SHOWED true");

        return true;
    }

}
