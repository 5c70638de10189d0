package com.evernote.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ScrollSlideout;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.function.Optional;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    public static String ACTION_BEGIN_MARKUP = "com.obnevio.everconnection.action.BEGIN_MARKUP";

    public MessageInviteInfo mInviteInfo = null;

    public FrameLayout mNoteHeaderContainer;
    public SlideOutLayout mHeaderSlideLayout;

    public EditSkittle mEditSkittleSlideLayout;

    public BroadcastReceiver beginMarkupReceiver;

    public boolean mBottomBannerDismissed;

    public boolean mbNoteLoaded;
    public boolean mbNoteContentLoaded;
    public long mMessageThreadId;

    public Uri mSrcUri;

    public Uri mResultUri;
    public DraftResource mResultResource;

    public ContentClass mContentClass = ContentClass.EMPTY;

    public boolean mIsEditableContentClass;

    public String mTrackedGuid;

    public boolean mHasImages;
    public boolean mHasAttachments;
    public boolean mNeedsReclipButton;

    public boolean mUpsellableMimes;

    public long mResultModifiedTimeStamp = 0;

    public boolean mbIsFullScreen = false;
    public boolean mbIsFullScreenOnly = false;

    public boolean mbIsFitToScreenPossible;
    public boolean mbFitToScreen;

    public boolean mbSkipRecurrentScroll = false;

    public String mMoveNoteGuid;
    public String mMoveNotebookGuid;
    public String mMoveTitle;

    public boolean mMarkingUp;

    public AudioController mAudioController;

    public BroadcastReceiver mScreenOffReceiver;

    public volatile boolean mHandlingInfoClick = false;

    public View mCustomNoteContentView;

    public int mLastKnownWebViewScrollY;

    public ScrollSlideout mScrollSlideout;

    public EvernoteWebView mWebView;

    public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

    @Override
    public void onResume() {
        super.onResume();
        // A page view is tracked only when the guid changes, so resuming the same note does not
        // count it again.
        if (!TextUtils.equals(mTrackedGuid, getGuid())) {
            mTrackedGuid = getGuid();
            // A note with a linked notebook is tracked as a business or a joined note. Any other
            // note is tracked as a plain note view.
            if (!TextUtils.isEmpty(mLinkedNotebookGuid)) {
                if (mIsBusinessNote) {
                    GATracker.trackPageView("/businessNoteView");
                } else {
                    GATracker.trackPageView("/joinedNoteView");
                }
            } else {
                GATracker.trackPageView("/noteView");
            }
        }

        try {
            if (mActivity.getIntent().getBooleanExtra("EXTRA_DISMISS_KEYGUARD", false)) {
                // The receiver is created and registered only once. Later resumes skip both the
                // registration and the flag change.
                if (mScreenOffReceiver == null) {
                    // defeat the screen locker
                    final IntentFilter screenOff = new IntentFilter();
                    screenOff.addAction(Intent.ACTION_SCREEN_OFF);
                    mScreenOffReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                // The broadcast can arrive after the fragment has left its
                                // activity, and then mActivity must not be touched.
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                String action = intent.getAction();
                                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                                    LOGGER.debug("keyguard is being reactivated");
                                    // Clearing the flag on screen off lets the keyguard return the
                                    // next time the device locks.
                                    mActivity.getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                                }
                            } catch (Exception ex) {
                                LOGGER.error("registering ScreenOffReceiver::onReceive", ex);
                            }
                        }
                    };
                    // The receiver is registered on the application context, not the activity.
                    Evernote.getEvernoteApplicationContext().registerReceiver(mScreenOffReceiver, screenOff);
                    LOGGER.debug("onResume keyguard is being deactivated");
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("registering mScreenOffReceiver", ex);
        }

        // Everything below needs a logged-in account.
        if (!Global.accountManager().isLoggedIn()) {
            return;
        }

        final AppAccount account = Global.accountManager().getAccount(mActivity.getIntent());
        // A note requested for a different account than this fragment's is refused when the
        // fragment's account is logged out.
        if (account != null && !account.equals(getAccount())) {
            if (!getAccount().isLoggedIn()) {
                showError(com.obnevio.everconnection.R.string.permission_denied);
                return; // trying to access a note without appropriate permission
            }
        }

        // For lockable notes, the edit user and banner are cleared before the lock status runnable
        // is reset.
        if (mNoteLockState.mIsLockable) {
            LOGGER.debug("lock:onResume lock check required, launched runnable");
            mNoteLockState.resetEditUser();
            hideNoteLockBanner();
        }
        resetNoteLockStatusRunnable();

        // Without a helper there is nothing to load yet, so only progress is shown.
        if (mCurrentHelper == null) {
            setProgressBarVisibility(true);
        } else {
            if (!mbNoteLoaded) {
                loadNote();
            }
            mAudioController.onUiResume();
            if (mMarkingUp) {
                // Dialog 307 is removed before being shown again, so it is rebuilt while markup is
                // in progress.
                removeDialog(307);
                showDialog(307);
            }

            if (mbNoteLoaded) {
                LOGGER.debug("onResume - mbNoteLoaded is true");
            }
            // The server USN check runs again 2000 ms after resume.
            rescheduleServerUsnCheck(2000L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("GUID", getGuid());
        mContentClass.saveIn(outState);
        outState.putBoolean("NOTE_LINKED", mIsLinked);
        outState.putLong("MESSAGE_THREAD_ID", mMessageThreadId);
        if (mSrcUri != null) {
            outState.putString("SRC_URI", mSrcUri.toString());
        }
        // The intent is updated with the current guid, content class, link flag and thread id. Its
        // extras are then saved under "bextra".
        if (mIntent != null) {
            mIntent.putExtra("GUID", getGuid());
            mContentClass.saveIn(mIntent);
            mIntent.putExtra("NOTE_LINKED", mIsLinked);
            mIntent.putExtra("MESSAGE_THREAD_ID", mMessageThreadId);
            Bundle extras = mIntent.getExtras();
            if (extras != null) {
                outState.putBundle("bextra", extras);
            }
        }
        outState.putParcelable("SI_MESSAGE_INVITE_INFO", mInviteInfo);

        if (mResultUri != null) {
            outState.putString("RESULT_URI", mResultUri.toString());
        }
        if (mPermissions != null) {
            outState.putBundle("SI_PERMISSIONS", Permissions.toBundle(mPermissions));
        }
        outState.putParcelable("RESULT_RES", mResultResource);
        outState.putBoolean("FULL_SCREEN", mbIsFullScreen);
        outState.putBoolean("SI_FULL_SCREEN_ONLY", mbIsFullScreenOnly);
        outState.putBoolean("SI_NOTE_LOADED", mbNoteLoaded);
        outState.putBoolean("SI_UPSELLABLE_MIMES", mUpsellableMimes);
        outState.putLong("MODIFIED_TIMESTAMP", mResultModifiedTimeStamp);
        outState.putBoolean("SI_BOTTOM_BANNER_DISMISSED", mBottomBannerDismissed);
        // Note guid, notebook guid and title are saved together, and only when a note guid is set.
        if (mMoveNoteGuid != null) {
            outState.putString("MOVE_NOTE_GUID", mMoveNoteGuid);
            outState.putString("MOVE_NOTEBOOK_GUID", mMoveNotebookGuid);
            outState.putString("MOVE_TITLE", mMoveTitle);
        }

        if (mConflictNoteGuid != null) {
            outState.putString("CONFLICT_GUID", mConflictNoteGuid);
            outState.putLong("CONFLICT_DATE", mConflictNoteDate);
        }
        mNoteLockState.saveInstanceState(outState);
        mWebPageLoadState.onSaveInstanceState(outState);
        outState.putInt("SI_DISPLAYED_DIALOG", mDisplayedDialog);

        // The superclass state is written after this fragment's keys.
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onScrollChanged(int l, int newScrollY, int oldl, int oldScrollY) {

        // Stored before the early return, so the last scroll position stays current even while
        // slide-outs are skipped.
        mLastKnownWebViewScrollY = newScrollY;

        // While mbSkipRecurrentScroll is set, only the header position tracks the scroll. Neither
        // the header nor the skittle slides.
        if (mbSkipRecurrentScroll) {
            adjustHeaderPositionForCurrentWebScroll();
            return;
        }

        // Always adjust the header for the current scroll position.
        adjustHeaderPositionForCurrentWebScroll();

        Optional<Boolean> doSlideOut = mScrollSlideout.slideOut(newScrollY, oldScrollY);
        if (doSlideOut.isPresent()) {
            final boolean slideOutDelta = doSlideOut.get();
            // header...
            // slide the header only while it takes at most half of the web view
            if ((mHeaderSlideLayout.getHeight() * 2.0F) <= mWebView.getHeight()) {
                if (mHeaderSlideLayout.isSlideOut() != slideOutDelta) {
                    final int headerHeight = mNoteHeaderContainer.getHeight();
                    // Slide changes are applied only once the page has scrolled past the full
                    // header height. Closer to the top, the header state is left as it is.
                    if (newScrollY > headerHeight) {
                        // jump from slid-out to slid-in state: set the position immediately
                        // when the header is off-screen vertically
                        if (oldScrollY > headerHeight || !slideOutDelta
                                || mHeaderSlideLayout.getSlideOutPos() != mHeaderSlideLayout.getSlideInPos()) {
                            mHeaderSlideLayout.slideOut(slideOutDelta);
                            // if animating, need to layout again
                            if (!slideOutDelta) {
                                mHeaderSlideLayout.requestLayout();
                            }
                            mNoteHeaderContainer.scrollTo(0, 0);
                        } else {
                            // This pins the header in its slid-in rest state and scrolls its
                            // container along with the page, so it moves with the content.
                            mHeaderSlideLayout.setImmediateRestState(true, 0, true);
                            mNoteHeaderContainer.scrollTo(0, newScrollY);
                        }
                        mScrollSlideout.reset();
                    }
                }
            } else if (!mHeaderSlideLayout.isSlideOut()) {
                mHeaderSlideLayout.setImmediateRestState(true, 0, true);
                mNoteHeaderContainer.scrollTo(0, newScrollY);
            }

            // skittle...
            if (mEditSkittleSlideLayout.isSlideOut() != slideOutDelta) {
                mEditSkittleSlideLayout.slideOut(slideOutDelta);
                mScrollSlideout.reset();
            }
        }
    }

    @Override
    public void onSharedPreferenceChangedEvent(final SharedPreferences sharedPreferences, final String key) {
        // Only the two sync status keys trigger a low-memory check. Other preference changes are
        // ignored.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            checkLowMemoryState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter(ACTION_BEGIN_MARKUP);
        // Registered in onStart and unregistered in onStop. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws.
        mActivity.registerReceiver(beginMarkupReceiver, intentFilter);
        checkLowMemoryState();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(beginMarkupReceiver);
        mAudioController.pause();

        // close the reminder menu if it is open
        if (mNoteHeaderView != null) {
            mNoteHeaderView.dismissReminderMenu();
        }

    }

    @Override
    public void openDetailedInfos() {
        // The volatile flag is read and written on both the main thread and the worker thread. It
        // keeps a second tap from starting another query while one is running.
        if (mHandlingInfoClick) {
            return;
        }
        mHandlingInfoClick = true;
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // The query and mMoveNoteGuid use the guid from getUpdatedGuid, while the
                    // intent data below is built from getGuid().
                    String noteGuid = EvernoteService.getUpdatedGuid(getAccount(), getGuid(), 0);
                    // Column 0 is the linked notebook guid for linked notes and the notebook guid
                    // otherwise. Both are read into notebookGuid.
                    if (mIsLinked) {
                        cursor = getAccount().getQueryHelper().query(
                                EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked),
                                new String[] {
                                    "linked_notebook_guid", "title"
                                },
                                "guid=?",
                                new String[] {
                                    noteGuid
                                },
                                null);
                    } else {
                        cursor = getAccount().getQueryHelper().query(
                                EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked),
                                new String[] {
                                    "notebook_guid", "title"
                                },
                                "guid=?", new String[] {
                                    noteGuid
                                },
                                null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        final String notebookGuid = cursor.getString(0);
                        final String title = cursor.getString(1);
                        // These are written on the worker thread. onSaveInstanceState saves all
                        // three whenever mMoveNoteGuid is non-null.
                        mMoveNoteGuid = noteGuid;
                        mMoveNotebookGuid = notebookGuid;
                        mMoveTitle = title;

                        // The activity launch is posted to mHandler so it runs off the worker
                        // thread.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // If the fragment has exited, nothing is started, and the flag is
                                // cleared so later clicks work.
                                if (mbIsExited) {
                                    mHandlingInfoClick = false;
                                    return;
                                }

                                final Intent intent = new Intent();
                                intent.setClass(mActivity, NavigationManager.NoteInfo.getActivityClass());
                                GATracker.trackEvent("note", "note_action", "note_info", 0L);
                                intent.setData(EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked).buildUpon()
                                        .appendEncodedPath(getGuid()).build());
                                intent.putExtra("NOTEBOOK_NAME", mNotebookName);
                                intent.putExtra("LINKED_NOTEBOOK_GUID", mLinkedNotebookGuid);
                                intent.putExtra("NOTE_GUID", getGuid());
                                if (mPermissions != null) {
                                    intent.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
                                }
                                intent.putExtra("ExtraThreadId", mMessageThreadId);
                                intent.putExtra("EXTRA_READ_ONLY", isDeletedNote());
                                intent.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isViewPublicSharedNote());
                                // Request code 107 identifies this result when it comes back.
                                startActivityForResult(intent, 107);
                            }
                        });
                    }
                } catch (Exception e) {
                    // On any failure the flag is cleared, so the info screen can be requested
                    // again.
                    mHandlingInfoClick = false;
                } finally {
                    // The cursor is closed on every path, including exceptions.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    public void postAttachmentDownloadFlow(Uri srcUri, String mime, String filename) {
        try {
            // Editing needs a loaded note, an editable content class, a live note, update
            // permission and an editable MIME type.
            final boolean canEdit = mbNoteLoaded && mIsEditableContentClass && !isDeletedNote()
                    && !mPermissions.mNoUpdateContent
                    && MimeUtil.canEditMimeType(srcUri, mime);
            final boolean canView = MimeUtil.canViewMimeType(srcUri, mime);

            // The saved ATTACHMENT_ACTION preference decides when both edit and view are possible.
            // When it is empty, the user is asked.
            final String prefAction = Preferences.getPreferences(mActivity).getString("ATTACHMENT_ACTION", null);

            if (canEdit && canView && TextUtils.isEmpty(prefAction)) {
                showViewOrEditChoiceDialog(srcUri, filename, mime);
            } else if (canEdit && (!canView || Intent.ACTION_EDIT.equals(prefAction))) {
                editAttachment(srcUri, filename, mime);
            } else if (canView && (!canEdit || Intent.ACTION_VIEW.equals(prefAction))) {
                viewAttachment(srcUri, mime);
            } else if ("application/pdf".equals(mime)) {
                skitchAttachment(srcUri, filename, mime);
            } else {
                betterShowDialog(311);
            }
        } catch (Exception exception) {
            // Any exception, including one from the checks above, ends in dialog 311.
            betterShowDialog(311);
            LOGGER.info("postAttachmentDownloadFlow - failed to open note resource: ", exception);
        }
    }


    @Override
    public void prepareOptionMenuItem(Menu menu, MenuItem item) {
        // Handled items return without calling the superclass. Only add_to_contacts and unlisted
        // items reach it.
        switch (item.getItemId()) {
            case com.obnevio.everconnection.R.id.full_screen:
                if (!(mActivity instanceof NoteViewHolder)) {
                    item.setVisible(false);
                } else {
                    final NoteViewHolder holder = (NoteViewHolder) mActivity;
                    item.setVisible(holder.supportsFullScreenOption()
                            && holder.shouldShowFullScreenOptions()
                            && !holder.isFullScreenMode());
                }
                return;
            case com.obnevio.everconnection.R.id.full_screen_off:
                if (!(mActivity instanceof NoteViewHolder)) {
                    item.setVisible(false);
                } else {
                    final NoteViewHolder holder = (NoteViewHolder) mActivity;
                    item.setVisible(holder.supportsFullScreenOption()
                            && holder.shouldShowFullScreenOptions()
                            && holder.isFullScreenMode());
                }
                return;
            case com.obnevio.everconnection.R.id.fit_to_screen:
                if (mbIsFitToScreenPossible) {
                    // When fitted, the item offers a return to full size. Otherwise only the title
                    // is set and visibility is left unchanged.
                    if (mbFitToScreen) {
                        // switch back to full size
                        item.setVisible(true);
                        item.setTitle(com.obnevio.everconnection.R.string.full_size);
                    } else {
                        item.setTitle(com.obnevio.everconnection.R.string.fit_to_screen);
                    }
                } else {
                    item.setVisible(false);
                }
                return;
            case com.obnevio.everconnection.R.id.slideshow: {
                if (!mHasImages) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                    // Slideshow stays disabled until the note content has loaded.
                    item.setEnabled(mbNoteContentLoaded);
                }
                return;
            }
            case com.obnevio.everconnection.R.id.clip_again: {
                item.setVisible(mNeedsReclipButton);
                return;
            }
            case com.obnevio.everconnection.R.id.print: {
                if (!((Evernote) mActivity.getApplication()).isMotoPrintSupported()) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                return;
            }
            case com.obnevio.everconnection.R.id.create_task: {
                if (!((Evernote) mActivity.getApplication()).isMotorolaTaskifySupported()) {
                    item.setVisible(false);
                } else  {
                    item.setVisible(true);
                }
                return;
            }
            case com.obnevio.everconnection.R.id.add_to_contacts: {
                // The item is hidden unless a business card view is shown. The superclass may
                // still adjust it.
                if (!(mCustomNoteContentView instanceof CardscanBizCardView)) {
                    item.setVisible(false);
                }
                break;
            }
             case com.obnevio.everconnection.R.id.export_res: {
                 // Export is hidden on Chromebook and for notes without attachments, and it is
                 // enabled only after the content has loaded.
                 if (!mHasAttachments || Global.features().isChromebook()) {
                     item.setVisible(false);
                 } else {
                     item.setVisible(true);
                     item.setEnabled(mbNoteContentLoaded);
                 }
                 return;
             }
        }
        super.prepareOptionMenuItem(menu, item);
    }

}
