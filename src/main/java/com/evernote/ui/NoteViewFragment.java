package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockManager.Operation;
import com.evernote.android.edam.note.locking.NoteLockManager.OperationResult;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.audio.AudioController;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipperUtil;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.ContentClassUiHandler;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.ScrollSlideout;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.ui.util.DefaultOnGestureListener;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that displays a note's content in a WebView and can reference the note's resources.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");
    public static final String GA_NAME = "NoteViewFragment";
    public static final boolean DEBUG = false;
    public static final float MIN_HEADER_SLIDEOUT_FACTOR = 2.0F;
    public static final int REQUEST_CODE_EDIT_NOTE = 100;
    public static final int REQUEST_CODE_MARKUP = 103;
    public static final int REQUEST_CODE_CREATE_TASK = 102;
    public static final int REQUEST_CODE_EDIT = 105;
    public static final int REQUEST_CODE_NOTE_INFO = 107;

    // Message codes
    public static final int MSG_WRK_REFRESH_NOTE_HELPER = 101;
    public static final int MSG_LOAD_NOTE = 102;
    public static final int MSG_FETCH_FROM_NETWORK_IF_NEEDED = 107;

    /**
     * Starts as ContentClass.EMPTY rather than null.
     */
    public ContentClass mContentClass = ContentClass.EMPTY;

    public static final String SI_NOTE_GUID = "GUID";
    public static final String SI_SRC_URI = "SRC_URI";
    public static final String SI_RESULT_URI = "RESULT_URI";
    public static final String SI_RESULT_RES = "RESULT_RES";
    public static final String SI_BUNDLE_EXTRAS = "bextra";
    public static final String SI_MESSAGE_THREAD_ID = "MESSAGE_THREAD_ID";
    public static final String SI_BOTTOM_BANNER_DISMISSED = "SI_BOTTOM_BANNER_DISMISSED";
    public static final String SI_CONFLICT_NOTE_DATE = "CONFLICT_DATE";
    public static final String SI_CONFLICT_NOTE_GUID = "CONFLICT_GUID";
    public static final String SI_DISPLAYED_DIALOG = "SI_DISPLAYED_DIALOG";
    public static final String SI_FD_DLG = "FD_DLG";
    public static final String SI_FULL_SCREEN = "FULL_SCREEN";
    public static final String SI_FULL_SCREEN_ONLY = "SI_FULL_SCREEN_ONLY";
    public static final String SI_MODIFIED_TIMESTAMP = "MODIFIED_TIMESTAMP";
    public static final String SI_MOVE_NOTEBOOK_GUID = "MOVE_NOTEBOOK_GUID";
    public static final String SI_MOVE_NOTE_GUID = "MOVE_NOTE_GUID";
    public static final String SI_MOVE_TITLE = "MOVE_TITLE";
    public static final String SI_NOTE_LINKED = "NOTE_LINKED";
    public static final String SI_NOTE_LOADED = "SI_NOTE_LOADED";
    public static final String SI_NOTE_LOADED_CONTENT_HASH = "NOTE_LOADED_CONTENT_HASH";
    public static final String SI_PERMISSIONS = "SI_PERMISSIONS";
    public static final String SI_UPSELLABLE_MIMES = "SI_UPSELLABLE_MIMES";

    public static final long SERVER_USN_CHECK_REPEAT_INTERVAL_MS = -1;

    public static final String SI_MESSAGE_INVITE_INFO = "SI_MESSAGE_INVITE_INFO";
    public String mMoveTitle;

    public static String ACTION_BEGIN_MARKUP = "com.obnevio.everconnection.action.BEGIN_MARKUP";
    public static String EXTRA_SRC = "srcUri";
    public static String EXTRA_RESULT = "resultUri";

    public String mNotebookGuid;
    public String mMoveNoteGuid;
    public String mMoveNotebookGuid;
    public String mTrackedGuid;
    public boolean mUpsellableMimes;
    public long mResultModifiedTimeStamp;
    public boolean mbIsSearch;
    public boolean mHasMultipleNotebooks;
    public int mNoteEnmlSize;
    public boolean mNoteTypeOverride = false;

    public boolean mLoadError;

    // note loading and reloading layout elements and related vars
    public long mTotalUnCachedNoteSize;
    public ViewGroup mNoteLoadingInfo;
    public ViewGroup mNoteLoadingMsgLayout;
    public ViewGroup mNoteLoadingInnerLayout;
    public ImageView mNoteLoadingErrorIcon;
    public TextView mNoteLoadingText;
    public View mNoteLoadingReloadButton;

    public Animation mAnimator;
    public float mDensity;

    public Uri mSrcUri;
    public Uri mResultUri;
    public List<String> mResList;
    public boolean mNeedsReclipButton;
    public boolean mNeedsViewOriginal;

    public long mMessageThreadId;
    public DraftResource mResultResource;
    public ThreadUserInfoView mThreadUserActionBarTitle;
    public final int NOTE_SIDE_MARGIN = 30;

    public ViewGroup mLayout;
    public EvernoteWebView mWebView;

    public int mLastKnownWebViewScrollY;

    public boolean mIsEditableContentClass;

    public final Object mLock = new Object();

    public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

    // title slide layout
    public View mCustomNoteContentView;
    public LinearLayout mCustomTitleView;
    public EditSkittle mEditSkittleSlideLayout;
    public FrameLayout mNoteHeaderContainer = null;

    // Header slide layout
    public SlideOutLayout mHeaderSlideLayout;
    public MessageInviteInfo mInviteInfo;

    // bottom slide layout
    public View mBottomBannerView;
    public boolean mBottomBannerDismissed;

    public int mContextMenuId = 0;
    public final ContentClassUiHandler contentClassUiHandler = new ContentClassUiHandler();

    /**
     * Uri of the web page currently being loaded, if any.
     */
    public String mCurrentLoadingUri = null;

    /**
     * Volatile so writes from one thread are seen by reads on another.
     */
    public volatile boolean mShowingInlinePremiumView;

    public JSKeywordSearchInfo mKeywordSearchInfo = null;
    public PassphraseRequest mPassphraseRequest = null;
    /**
     * Volatile flags shared between threads while a notebook or info click is being handled.
     */
    public volatile boolean mHandlingNbClick = false;
    public volatile boolean mHandlingInfoClick = false;

    // / ----------- fit to screen related ------------------------------
    // is the webView rendered content fit to screen
    public boolean mbFitToScreen = true;
    public boolean mbIsFitToScreenPossible = false;
    public boolean mbIsFullScreen = false;
    // the switch for full screen only
    public boolean mbIsFullScreenOnly = false;
    public boolean mbNoteLoaded = false;
    public boolean mbNoteContentLoaded = false;

    public String mResourceUri = null;

    public String mLinkUri = null;

    public String mMime = null;
    public boolean mHasImages = false;
    public boolean mHasAttachments = false;

    public boolean mLongClicked = false;

    public AudioController mAudioController;
    public long mTotalImageSize = 0;

    public boolean singleInitFinished = false;
    public boolean mIsNoteCached = true;

    /**
     * Callback for note lock results. Removing the UPDATE_NOTE dialog happens before the lockable,
     * auth and foreground checks, so it is dismissed even when those checks return early; all
     * other handling needs an attached, lockable, foreground fragment with valid auth.
     */
    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {

        @Override
        public void result(final NoteLockResult lockResult) {
            Operation operation = lockResult.operation;
            final OperationResult operationResult = lockResult.operationResult;

            // Nothing, including dialog removal, is done once the fragment has left its activity.
            if (!isAttachedToActivity()) {
                return;
            }

            if (operation == Operation.UPDATE_NOTE) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        betterRemoveDialog(313);
                    }
                });
            }

            if (!mNoteLockState.mIsLockable) {
                LOGGER.debug("lock:runnable note lockable check disabled");
                return;
            }

            if (operationResult == OperationResult.ERROR_EDAM_USER_AUTH) {
                LOGGER.error("lock: user auth has expired");
                return;
            }

            // Out of the foreground, results are only logged, and the lock state is left
            // unchanged.
            if (!isFragmentInForeground()) {
                LOGGER.debug("lock:runnable activity is not running");
            } else {
                LOGGER.debug("lock:callback called " + operation + " result= " + operationResult + " time = " + System.currentTimeMillis());

                // Lock state is updated on the calling thread before the UI work is posted, so the
                // posted runnable and any later callback see the new state.
                updateNoteLockState(operation, operationResult, lockResult);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fragment can detach between posting and running, so attachment
                            // is checked again on the handler thread.
                            if (!isAttachedToActivity()) {
                                return;
                            }

                            mViewPresenceLayout.setViewers(lockResult.viewers);

                            switch (operation) {
                                case UPDATE_NOTE:
                                    // Removed again here; it was already posted once above, and
                                    // removing it twice is harmless.
                                    betterRemoveDialog(313);

                                    if (operationResult == OperationResult.SUCCESS) {
                                        if (lockResult.refresh) {
                                            // A reload is queued only when the update succeeded
                                            // and the result asks for a refresh.
                                            mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
                                        }
                                    } else {
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                        // On a failed update the user is told and the lock status
                                        // check is restarted from its reset state.
                                        resetNoteLockStatusRunnable();
                                    }
                                    break;

                                case GET_LOCK_STATUS:

                                    if (operationResult == OperationResult.SUCCESS) {
                                        if (lockResult.hasUsnChanged()) {
                                            LOGGER.debug("lock:" + operation + ", no user has lock, but usn is behind client = " + lockResult.mLocalUsn
                                                    + " server =" + lockResult.mLockStatus.getNoteUpdateSequenceNumber());

                                            // A newer server USN triggers an update unless the
                                            // user has already dismissed the refresh offer, in
                                            // which case later USN changes are ignored.
                                            if (!mNoteLockState.mUpdateLaterDismissed) {
                                                smartNoteUpdate(true);
                                            } else {
                                                LOGGER.debug("user has dismissed refresh, continue ignoring updates");
                                            }
                                        } else {
                                            LOGGER.debug("lock:" + operation + ", no user has lock client is up to date");
                                        }
                                    } else if (operationResult == OperationResult.ERROR_PERMISSION
                                            || operationResult == OperationResult.ERROR_NOT_FOUND
                                            || operationResult == OperationResult.ERROR_EDAM) {
                                        LOGGER.debug("lock:" + operation + ", error:" + operationResult + ", disabling lock check");
                                        disableNoteLockCheck();
                                    } else {
                                        LOGGER.debug("lock:" + operation + ", error:" + operationResult);
                                    }

                                    // The lock banner is hidden after every GET_LOCK_STATUS
                                    // result, success or error.
                                    hideNoteLockBanner();

                                    break;

                                default:
                                    break;
                            }
                        } catch (Throwable ex) {
                            LOGGER.error(ex);
                        }
                    }
                });
            }
        }
    };

    public BroadcastReceiver beginMarkupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAttachedToActivity()) {
                return;
            }

            String action = intent.getAction();

            if (ACTION_BEGIN_MARKUP.equals(action)) {
                Bundle extras = intent.getExtras();
                // Both extras are read without checks, so the broadcast must carry EXTRA_SRC and
                // EXTRA_RESULT.
                mSrcUri = Uri.parse(extras.getString(NoteViewFragment.EXTRA_SRC));
                mResultUri = Uri.parse(extras.getString(NoteViewFragment.EXTRA_RESULT));
            }
        }
    };

    public BroadcastReceiver mScreenOffReceiver;

    public ScrollSlideout mScrollSlideout;

    public boolean mbSkipRecurrentScroll = false;
    public GestureDetector mGesture = null;

    public final GestureDetector.OnGestureListener mOnGestureListener = new DefaultOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (isAttachedToActivity()) {
                if (mWebView != null) {
                    long now = System.nanoTime();
                    // nanoTime differences are divided by 1,000,000 to get milliseconds. For
                    // example, 1,500,000,000 ns gives 1500 ms, which passes, while 800 ms does
                    // not. Because the field starts at construction time, long presses in the
                    // first second after creation are never passed on.
                    if (((now - mLastHandleLongCickTime) / 1000000) > 1000) {
                        mWebView.passOnLongClick();
                    }
                }
            }
            LOGGER.debug("onLongPress()");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOGGER.debug("onSingleTapUp()");
            // A single tap slides the edit skittle out; returning false leaves the tap unconsumed.
            mEditSkittleSlideLayout.slideOut(false);
            return false;
        }
    };

    public volatile boolean mWebViewRenderingFinished;

    public boolean mMarkingUp = false;
    public Integer mResourcePosition = null;

    /**
     * The fragment is built with the no-argument constructor, and the intent is stored afterwards.
     */
    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        fragment.mIntent = intent;
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener mParentViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // mGesture must be created before this listener is attached, since it is used without
            // a null check.
            return mGesture.onTouchEvent(event);
        }
    };
    public AsyncTask<String, Void, String> mHandleClickTask = null;
    public AsyncTask<String, Void, String> mHandleLongClickTask = null;
    /**
     * Set at construction so the long-press interval check has a starting point.
     */
    public long mLastHandleLongCickTime = System.nanoTime();
    public final View.OnClickListener mNoteLoadClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GATracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            loadNote();
        }
    };
    public final Runnable mServerUsnCheck = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending posts of this runnable so that only one server USN check is
            // queued at a time.
            mHandler.removeCallbacks(mServerUsnCheck);
            smartNoteUpdate(false);
        }
    };
    public AsyncTask<Void, Void, String> mHighlightImagesTask = null;
    public AsyncTask<Void, Void, String> mHighlightKeywordsTask = null;
    public AsyncTask<Uri, Void, UriWithFileName> mDownloadResTask = null;
    public AsyncTask<Uri, Void, Uri> mUrlResolverTask = null;
    public AsyncTask<Uri, Void, Uri> mLoadWebTask = null;
    public AsyncTask<Void, Void, Void> mLoadNoteTask = null;
    public final JSMediaClickListener mMediaClickListener = new JSMediaClickListener();
    public final JSCheckBoxBlockInterface mCheckBoxBlockInterface;
    public final JSNoteDecryptor mNoteDecryptor;

    /**
     * The private constructor means only NoteViewFragment code creates these results.
     */
    public class UriWithFileName {
        public Uri uri;
        public String filename;
        public long fileLength;

        private UriWithFileName() {
        }
    }

    /**
     * The JS interface objects are created once per fragment and kept in final fields.
     */
    public NoteViewFragment() {
        mCheckBoxBlockInterface = new JSCheckBoxBlockInterface();
        mNoteDecryptor = new JSNoteDecryptor();
    }

    /**
     * These note, sync and messaging actions are added on top of the parent's filter.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        super.addSyncIntentFilter(filter);
        filter.addAction("com.obnevio.everconnection.action.CONTENT_DONE");
        filter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
        filter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        filter.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
        filter.addAction("com.obnevio.everconnection.action.REMINDER_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.CORRUPTION_CLEARED");
        filter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.SYNC_DONE");
    }

    public class JSCheckBoxBlockInterface extends EvernoteJavascriptInterface {

        public String noteGuid;
        public Map<Integer, Boolean> checkBoxes = new HashMap<>();

        @JavascriptInterface
        public void reset() {
            // Clears both the owning note and all recorded checkbox states before a new page is
            // bound.
            noteGuid = null;
            checkBoxes.clear();
        }

        @JavascriptInterface
        public void initCheckBoxBlock(int maxCount) {
            LOGGER.debug("initCheckBoxBlock()::maxCount=" + maxCount);
        }

        @JavascriptInterface
        public void changeCheckBox(int position, boolean isChecked) {
            // A checkbox change is recorded only for an editable content class with a loaded
            // helper and update permission; otherwise the change from the page is dropped.
            if (mIsEditableContentClass && mCurrentHelper != null && !mPermissions.mNoUpdateContent) {
                checkBoxes.put(position, isChecked);
            }
        }
    }

    /**
     * Holds one encrypted block and its index in the note; the constructor does not set
     * mDecryptedContent.
     */
    public class PassphraseRequest {
        public String mEncryptedContent;
        public String mHint;
        public String mDecryptedContent;
        public int mIndex;
        public boolean mIsAES;

        public PassphraseRequest(String encryptedContent, int index, String hint, boolean isAES) {
            mEncryptedContent = encryptedContent;
            mIndex = index;
            mHint = hint;
            mIsAES = isAES;
        }
    }

    public void addClipButton(int strResource, String url) {
        StringBuilder jsBuffer = new StringBuilder("javascript:(function() {");
        jsBuffer.append("var div = document.createElement('div');");
        jsBuffer.append("div.style.textAlign='center';");
        jsBuffer.append("div.style.marginTop='2em';");
        // The button markup is placed inside a single-quoted script string literal as returned by
        // ClipperUtil.
        jsBuffer.append("div.innerHTML='" + ClipperUtil.makeButton(mActivity.getString(strResource), url) + "';");
        jsBuffer.append("document.body.appendChild(div);");
        jsBuffer.append("})();");
        // A javascript: URL runs in the page already loaded, so the button is appended after the
        // existing note body instead of replacing it.
        mWebView.loadUrl(jsBuffer.toString());
    }

    /**
     * Moves the header (where the title belongs) to match the current scroll position of the web view.
     */
    public final void adjustHeaderPositionForCurrentWebScroll() {
        final int scrollY = mWebView.getScrollY();
        if (scrollY <= mNoteHeaderContainer.getHeight()) {
            // if the header is slideout, just set the header position to scroll with the webview
            if (mHeaderSlideLayout.isSlideOut()) {
                mNoteHeaderContainer.scrollTo(0, scrollY);
            } else if (scrollY <= 0) {
                mNoteHeaderContainer.scrollTo(0, scrollY);
                // Puts the slide layout at rest at offset 0 once the page reaches the top, so the
                // header is fully shown again.
                mHeaderSlideLayout.setImmediateRestState(true, 0, false);
            }
        } else if (mHeaderSlideLayout.isSlideOut() && mHeaderSlideLayout.isAtRest()) {
            // if the webview is scrolled below the title, and the header is slideout and at rest, keep the header in the current position
            mNoteHeaderContainer.scrollTo(0, scrollY);
        }
    }

}
