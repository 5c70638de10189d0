/*
 * Displays a single note by rendering its HTML, built from a content provider URI, in a WebView,
 * with a header and an edit button that slide as the page scrolls. Loading runs as a chain of
 * handler messages. handleIntent posts MSG_FETCH_FROM_NETWORK_IF_NEEDED, which leads to
 * MSG_WRK_REFRESH_NOTE_HELPER, where a worker builds a new NotesHelper, and then to MSG_LOAD_NOTE.
 * That last message runs loadNote and loadWebView, which skip re-rendering when WebPageLoadState
 * still holds the hash of the same content. JavaScript bridges pass checkbox toggles, media clicks
 * and encrypted blocks back to the fragment, which writes checkbox state into the note, opens
 * attachments or asks for a passphrase. Sync broadcasts, note-lock results and edit or markup
 * results from other screens mostly end by posting the helper refresh again.
 */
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
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.evernote.Evernote;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.edam.note.repair.EnmlRepairDialog;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.clipper.ClipInfo;
import com.evernote.context.ContextManager;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.DialogHelper;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.DialogUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import android.content.ContentResolver;
import android.os.ParcelFileDescriptor;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.StorageMigrationJob;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.messaging.MessageContact;
import com.evernote.messaging.MessageThreadParticipant;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActivityUtil;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import io.reactivex.functions.Function;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.note.NoteIntent;
import com.evernote.provider.SDCardManager;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.LogUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import android.os.Message;
import android.util.DisplayMetrics;
import androidx.appcompat.widget.Toolbar;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ossupport.AnimationHelper;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import android.widget.EditText;
import android.widget.ScrollView;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.clipper.ClipActivity;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.ui.avatar.Viewer;
import com.evernote.util.SystemUtils;
import com.evernote.validation.DataLossException;
import java.net.URLEncoder;
import android.content.res.Configuration;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.analytics.TrackerPage;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ActionBarUtil;
import android.content.SharedPreferences;
import android.view.WindowManager;
import com.evernote.Preferences;
import com.evernote.util.function.Optional;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.ui.tablet.NoteViewActivity;
import com.obnevio.utils.DarkModeUtils;
import java.io.FileOutputStream;
import android.graphics.Color;
import android.view.ViewStub;
import androidx.annotation.StringRes;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.client.BaseSession;
import com.evernote.provider.EvernoteProvider;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.markup.MarkupPDFActivity;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import android.view.KeyEvent;
import java.util.Arrays;

/**
 * Fragment that displays a note's content in a WebView and can reference the note's resources.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");
    public static final String GA_NAME = "NoteViewFragment";
    public static final boolean DEBUG = false;
    public static final float MIN_HEADER_SLIDEOUT_FACTOR = 2.0F;
    /**
     * Request codes route results through onActivityResult. editNote passes 100, startMarkup 103
     * and taskifyNote 102 as literals, while editAttachment and skitchAttachment use
     * REQUEST_CODE_EDIT, whose result shares the markup path.
     */
    public static final int REQUEST_CODE_EDIT_NOTE = 100;
    public static final int REQUEST_CODE_MARKUP = 103;
    public static final int REQUEST_CODE_CREATE_TASK = 102;
    public static final int REQUEST_CODE_EDIT = 105;
    public static final int REQUEST_CODE_NOTE_INFO = 107;

    // Message codes
    public static final int MSG_WRK_REFRESH_NOTE_HELPER = 101;
    /**
     * Handled in internalHandleMessage. In the usual order, the fetch message posts the helper
     * refresh, and the refresh posts this load message once the new helper is in place.
     */
    public static final int MSG_LOAD_NOTE = 102;
    public static final int MSG_FETCH_FROM_NETWORK_IF_NEEDED = 107;

    /**
     * Content class of the note on screen. It is set from the intent extras, from saved state, or
     * from the helper on every MSG_LOAD_NOTE, and loadNoteContentView uses it to choose between
     * the business-card view and the web view.
     */
    public ContentClass mContentClass = ContentClass.EMPTY;

    /**
     * Keys for saved instance state. init and onSaveInstanceState write the same strings as
     * literals rather than through these constants, so a renamed key has to change in every place
     * that spells it.
     */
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

  /**
   * The title of a note being moved.
   */
  public String mMoveTitle;

    /**
     * Broadcast action heard by beginMarkupReceiver between onStart and onStop; its EXTRA_SRC and
     * EXTRA_RESULT extras carry the source and result URIs as strings.
     */
    public static String ACTION_BEGIN_MARKUP = "com.obnevio.everconnection.action.BEGIN_MARKUP";
    public static String EXTRA_SRC = "srcUri";
    public static String EXTRA_RESULT = "resultUri";

    //received extras:
    public String mNotebookGuid;

  /**
   * The guid of a note being moved.
   */
  public String mMoveNoteGuid;

  /**
   * The notebook of a note being moved.
   */
  public String mMoveNotebookGuid;
    /**
     * Guid last reported as a page view in onResume, so resuming on the same note does not report
     * it again.
     */
    public String mTrackedGuid;
    /**
     * Cleared by analyzeNoteAttachments and carried across recreation through SI_UPSELLABLE_MIMES.
     */
    public boolean mUpsellableMimes;

    /**
     * Last-modified time of the copy handed to an editor, recorded just before launch.
     * onActivityResult compares the file's time after return against it to decide whether anything
     * was edited; restored as -1 when absent from saved state.
     */
    public long mResultModifiedTimeStamp = 0;
    /**
     * True when the intent carries EXTRA_KEY. loadWebView then prepares keyword search info and
     * onPageFinished highlights the matches.
     */
    public boolean mbIsSearch;
    /**
     * Computed once, in the first loadNote background run, guarded by singleInitFinished.
     */
    public boolean mHasMultipleNotebooks;

  /**
   * The size of this note's ENML contents.
   */
  public int mNoteEnmlSize;
    /**
     * Reset to false by handleIntent and afterwards only written to the log.
     */
    public boolean mNoteTypeOverride = false;

    /**
     * Set by onReceivedError and cleared at each loadWebView; while set, the loading panel stays
     * visible after the first layout and after the page finishes.
     */
    public boolean mLoadError;

    // note loading and reloading layout elements and related vars
    public long mTotalUnCachedNoteSize;
    /**
     * Panel over the web view holding the loading text, error icon and reload button; shown while
     * a page loads and again on a load error.
     */
    public ViewGroup mNoteLoadingInfo;
    public ViewGroup mNoteLoadingMsgLayout;
    public ViewGroup mNoteLoadingInnerLayout;
    public ImageView mNoteLoadingErrorIcon;
    public TextView mNoteLoadingText;
    /**
     * Shown only after an error for the page being loaded; its click listener runs loadNote again.
     */
    public View mNoteLoadingReloadButton;

    /**
     * Any animation here is cancelled and cleared in initializeInlinePremiumView and on
     * configuration change.
     */
    public Animation mAnimator;

  /**
   * The screen display density.
   */
  public float mDensity;

    /**
     * Source resource of a markup or attachment edit; the replace choice in the insert dialog
     * swaps this resource for the edited copy.
     */
    public Uri mSrcUri;
    /**
     * File the editor writes to. It is saved across recreation and cleared once the result is
     * inserted, found unedited, or the markup launch fails.
     */
    public Uri mResultUri;
    /**
     * Resource guids read in loadNote just before its task starts; stopDownloads cancels one
     * download per entry.
     */
    public List<String> mResList;
    /**
     * Set by checkClipperButtons. It controls the clip-again menu item and the clip-again button
     * appended after the page finishes.
     */
    public boolean mNeedsReclipButton;
    /**
     * Set by checkClipperButtons for web clips; adds a view-original button once the page
     * finishes.
     */
    public boolean mNeedsViewOriginal;

    /**
     * Message thread the note was opened from, or -1 from extras when none. A positive value
     * switches the title to the thread participants and is passed to the editor and note info
     * screens.
     */
    public long mMessageThreadId;
    /**
     * Edited resource parsed from the RESOURCE JSON an editor returned; when present it is
     * inserted instead of mResultUri.
     */
    public DraftResource mResultResource;
    public ThreadUserInfoView mThreadUserActionBarTitle;
    public final int NOTE_SIDE_MARGIN = 30;

    public ViewGroup mLayout;
    /**
     * Created by setupWebView on the first loadWebView and nulled by destroyWebView, so other code
     * checks it for null before use.
     */
    public EvernoteWebView mWebView;

    /**
     * Latest scroll offset reported to onScrollChanged.
     */
    public int mLastKnownWebViewScrollY;

    /**
     * Computed in loadNote's background step. It gates editing, recording of checkbox toggles, and
     * the page's checkbox setup.
     */
    public boolean mIsEditableContentClass;

    /**
     * Guards mbIsExited checks in the WebView callbacks and the teardown in onDestroy, so a
     * callback waits until teardown ends instead of touching views midway.
     */
    public final Object mLock = new Object();

  /**
   * Web page load state, restored from the saved instance state.
   */
  public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

    // title slide layout
    public View mCustomNoteContentView;
    /**
     * Title container used for notes opened from a message thread. It holds the participant view
     * and, on tablets, the toolbar custom view at index 1.
     */
    public LinearLayout mCustomTitleView;
    /**
     * Floating edit button. It slides with scrolling and on a single tap, is hidden for
     * non-editable or deleted notes, and is made invisible while the bottom banner shows.
     */
    public EditSkittle mEditSkittleSlideLayout;
    /**
     * Holds the header view and is scrolled in step with the web view so the header seems to move
     * with the note.
     */
    public FrameLayout mNoteHeaderContainer = null;

    // Header slide layout
    public SlideOutLayout mHeaderSlideLayout;

    /**
     * Invite data from the MSG_INVITE_INFO_EXTRA extra; null when the intent carries no extras.
     */
    public MessageInviteInfo mInviteInfo = null;

    // bottom slide layout
    public View mBottomBannerView;

  /**
   * Flag indicating that the user has dismissed the bottom banner.
   */
  public boolean mBottomBannerDismissed;

    /**
     * Menu resource that onCreateContextMenu inflates; set just before the click or long-click
     * task opens the context menu.
     */
    public int mContextMenuId = 0;
    /**
     * Drives the locked-status label; receives the helper's content class on every helper refresh.
     */
    public final ContentClassUiHandler contentClassUiHandler = new ContentClassUiHandler();

    /**
     * Uri of the web page currently being loaded, if any.
     */
    public String mCurrentLoadingUri = null;

    /**
     * Volatile because WebView callbacks and configuration changes read it; cleared when the page
     * finishes or fails.
     */
    public volatile boolean mShowingInlinePremiumView;

    /**
     * Created in setupWebView and exposed to the page; null until the first web view exists.
     */
    public JSKeywordSearchInfo mKeywordSearchInfo = null;
    /**
     * At most one pending decryption. JSNoteDecryptor.decryptContent sets it, decryptContent fills
     * in the plain text, and getDecryptedContent or a cancelled dialog clears it.
     */
    public PassphraseRequest mPassphraseRequest = null;
    /**
     * Blocks a second notebook picker while one is being prepared; cleared in changeNotebook, on
     * failure, or when the fragment has exited.
     */
    public volatile boolean mHandlingNbClick = false;
    /**
     * Blocks a second note info launch; cleared when REQUEST_CODE_NOTE_INFO returns, on failure,
     * or when the fragment has exited.
     */
    public volatile boolean mHandlingInfoClick = false;

    // / ----------- fit to screen related ------------------------------
    // is the webView rendered content fit to screen
    public boolean mbFitToScreen = true;
    /**
     * Set by analyzeNoteAttachments when the note has an image, is not a clip or mail source, and
     * has no content class or the SKITCH one.
     */
    public boolean mbIsFitToScreenPossible = false;
    public boolean mbIsFullScreen = false;
    // the switch for full screen only
    public boolean mbIsFullScreenOnly = false;
    /**
     * Cleared at the start of loadNote and set once loadWebView starts a page. onResume loads
     * again while it is false, and it is kept across recreation.
     */
    public boolean mbNoteLoaded = false;
    /**
     * True only after onPageFinished for the current URI without an error; enables the slideshow
     * and export items.
     */
    public boolean mbNoteContentLoaded = false;

    /**
     * Resource URI from the last media tap in the page, read by the click handler and by context
     * menu actions.
     */
    public String mResourceUri = null;

    /**
     * Link target of the last tap, or null when the page passed none or the string "undefined".
     */
    public String mLinkUri = null;

    /**
     * Mime type found for the last tapped item; it decides which context menu items show.
     */
    public String mMime = null;
    /**
     * Set by analyzeNoteAttachments only for images with no ink signature.
     */
    public boolean mHasImages = false;
    public boolean mHasAttachments = false;

    /**
     * While true, shouldOverrideUrlLoading swallows every navigation; cleared when a context item
     * is chosen.
     */
    public boolean mLongClicked = false;

    /**
     * Created in init; paused before other screens open and on stop, stopped on each note load and
     * on destroy.
     */
    public AudioController mAudioController;
    /**
     * Sum of the lengths of non-ink images from analyzeNoteAttachments; loadNote cancels itself
     * once this passes its limit.
     */
    public long mTotalImageSize = 0;

    /**
     * Lets loadNote compute mHasMultipleNotebooks once per fragment instead of on every load.
     */
    public boolean singleInitFinished = false;
    /**
     * When false, the note's ENML size counts toward mTotalUnCachedNoteSize in
     * analyzeNoteAttachments.
     */
    public boolean mIsNoteCached = true;

    /**
     * Receives note-lock results and posts all view work to mHandler. The progress dialog for
     * UPDATE_NOTE is removed before the lockable check so it cannot stay on screen. After that,
     * results are ignored when the note is not lockable, when the login has expired, or when the
     * fragment is not in the foreground.
     */
    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {

        @Override
        public void result(final NoteLockResult lockResult) {
            Operation operation = lockResult.operation;
            final OperationResult operationResult = lockResult.operationResult;

            // A detached fragment has no activity for dialogs or views, so the result is dropped.
            if (!isAttachedToActivity()) {
                return;
            }

            // Removed before any other check so the dialog from refreshNote always closes, even
            // when the lock check is off.
            if (operation == Operation.UPDATE_NOTE) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_GENERIC_PROGRESS);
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

            if (!isFragmentInForeground()) {
                LOGGER.debug("lock:runnable activity is not running");
            } else {
                LOGGER.debug("lock:callback called " + operation + " result= " + operationResult + " time = " + System.currentTimeMillis());

                // Updates the shared lock state on this thread before the posted UI work reads it.
                updateNoteLockState(operation, operationResult, lockResult);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again because the fragment may detach between posting and
                            // running.
                            if (!isAttachedToActivity()) {
                                return;
                            }

                            // Shows which other users are viewing the note.
                            mViewPresenceLayout.setViewers(lockResult.viewers);

                            switch (operation) {
                                case UPDATE_NOTE:
                                    // UPDATE_NOTE is the reply to refreshNote. Success with
                                    // refresh set re-reads the helper; any failure toasts and
                                    // resets the lock status runnable.
                                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_GENERIC_PROGRESS);

                                    if (operationResult == OperationResult.SUCCESS) {
                                        if (lockResult.refresh) {
                                            mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
                                        }
                                    } else {
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                        resetNoteLockStatusRunnable();
                                    }
                                    break;

                                case GET_LOCK_STATUS:

                                    if (operationResult == OperationResult.SUCCESS) {
                                        // The server's update sequence number is ahead of the
                                        // local one, so the shown content is stale;
                                        // smartNoteUpdate(true) handles the refresh unless the
                                        // user dismissed updates.
                                        if (lockResult.hasUsnChanged()) {
                                            LOGGER.debug("lock:" + operation + ", no user has lock, but usn is behind client = " + lockResult.mLocalUsn
                                                    + " server =" + lockResult.mLockStatus.getNoteUpdateSequenceNumber());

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

                                    // Hidden after every lock status result, whatever its outcome.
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

    /**
     * Registered in onStart and removed in onStop. Records the source and result URIs of a markup
     * begun elsewhere, so the markup result in onActivityResult and the insert dialog act on them.
     */
    public BroadcastReceiver beginMarkupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAttachedToActivity()) {
                return;
            }

            String action = intent.getAction();

            if (ACTION_BEGIN_MARKUP.equals(action)) {
                Bundle extras = intent.getExtras();
                mSrcUri = Uri.parse(extras.getString(NoteViewFragment.EXTRA_SRC));
                mResultUri = Uri.parse(extras.getString(NoteViewFragment.EXTRA_RESULT));
            }
        }
    };

    /**
     * Created in onResume only when the intent asks to dismiss the keyguard. It clears that window
     * flag when the screen turns off and is unregistered in onDestroy.
     */
    public BroadcastReceiver mScreenOffReceiver;

    /**
     * Decides from successive scroll offsets when the header and edit button should slide; reset
     * after each slide it triggers.
     */
    public ScrollSlideout mScrollSlideout;

    /**
     * While true, onScrollChanged only repositions the header and skips all sliding.
     */
    public boolean mbSkipRecurrentScroll = false;
    /**
     * Built in setupWebView. The web view's touch listener forwards every event to it, so it must
     * exist before touches arrive.
     */
    public GestureDetector mGesture = null;

    /**
     * Long presses reach the web view only when more than a second has passed since
     * handleLongClick last ran, so a press already turned into a context menu is not passed on
     * again.
     */
    public final GestureDetector.OnGestureListener mOnGestureListener = new DefaultOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (isAttachedToActivity()) {
                if (mWebView != null) {
                    // nanoTime is in nanoseconds, and dividing by 1,000,000 gives milliseconds;
                    // for example 1,500,000,000 ns gives 1500, which passes the 1000 threshold.
                    long now = System.nanoTime();
                    if (((now - mLastHandleLongCickTime) / 1000000) > 1000) {
                        mWebView.passOnLongClick();
                    }
                }
            }
            LOGGER.debug("onLongPress()");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap slides the edit button; returning false leaves the tap for the web view
            // as well.
            LOGGER.debug("onSingleTapUp()");
            mEditSkittleSlideLayout.slideOut(false);
            return false;
        }
    };

    public volatile boolean mWebViewRenderingFinished;

    public boolean mMarkingUp = false;
    public Integer mResourcePosition = null;

    /**
     * Keeps the intent so onActivityCreated uses it rather than the activity's intent.
     */
    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        fragment.mIntent = intent;
        return fragment;
    }

    /**
     * Forwards every web view touch to mGesture; its return value decides whether the web view
     * also handles the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener mParentViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGesture.onTouchEvent(event);
        }
    };
    /**
     * Pending lookups for the last tap and long tap. A new tap cancels the previous task so only
     * the latest one opens a menu or view.
     */
    public AsyncTask<String, Void, String> mHandleClickTask = null;
    public AsyncTask<String, Void, String> mHandleLongClickTask = null;
    /**
     * Starts at construction time, so a long press in the first second after creation is not
     * passed on to the web view.
     */
    public long mLastHandleLongCickTime = System.nanoTime();
    /**
     * Reload button handler; it reruns the whole loadNote path.
     */
    public final View.OnClickListener mNoteLoadClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GATracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            loadNote();
        }
    };
    /**
     * Runs once per schedule. It removes any queued copy of itself, then calls
     * smartNoteUpdate(false), which either defers to the base class or asks for another schedule.
     */
    public final Runnable mServerUsnCheck = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mServerUsnCheck);
            smartNoteUpdate(false);
        }
    };
    /**
     * At most one task of each kind is kept. Starting a new one of some kinds cancels the old one,
     * and onDestroy cancels those still running.
     */
    public AsyncTask<Void, Void, String> mHighlightImagesTask = null;
    public AsyncTask<Void, Void, String> mHighlightKeywordsTask = null;
    public AsyncTask<Uri, Void, UriWithFileName> mDownloadResTask = null;
    public AsyncTask<Uri, Void, Uri> mUrlResolverTask = null;
    public AsyncTask<Uri, Void, Uri> mLoadWebTask = null;
    public AsyncTask<Void, Void, Void> mLoadNoteTask = null;
    public final JSMediaClickListener mMediaClickListener = new JSMediaClickListener();
    /**
     * Created in the constructor. setupWebView registers these same instances, so their state
     * survives a web view being rebuilt.
     */
    public final JSCheckBoxBlockInterface mCheckBoxBlockInterface;
    public final JSNoteDecryptor mNoteDecryptor;

    /**
     * Result of downloadRes's background step: the resource's data URI, its display file name and
     * its size in bytes.
     */
    public class UriWithFileName {
        public Uri uri;
        public String filename;
        public long fileLength;

        private UriWithFileName() {
        }
    }

    public NoteViewFragment() {
        mCheckBoxBlockInterface = new JSCheckBoxBlockInterface();
        mNoteDecryptor = new JSNoteDecryptor();
    }

    /**
     * Adds the broadcasts handleSyncEvent reacts to; an action missing here never reaches it.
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

    /**
     * Collects checkbox toggles made in the page, keyed by checkbox position, until
     * updateCheckBoxes writes them into the note. noteGuid is set when a page load starts, and
     * isCheckboxesChanged needs both that guid and at least one entry.
     */
    public class JSCheckBoxBlockInterface extends EvernoteJavascriptInterface {

        public String noteGuid;
        public Map<Integer, Boolean> checkBoxes = new HashMap<>();

        /**
         * Called at each page load and after each write, so toggles never carry over to another
         * page.
         */
        @JavascriptInterface
        public void reset() {
            noteGuid = null;
            checkBoxes.clear();
        }

        @JavascriptInterface
        public void initCheckBoxBlock(int maxCount) {
            LOGGER.debug("initCheckBoxBlock()::maxCount=" + maxCount);
        }

        /**
         * Records a toggle only for an editable, loaded note whose permissions allow content
         * updates; a later toggle of the same position replaces the earlier value.
         */
        @JavascriptInterface
        public void changeCheckBox(int position, boolean isChecked) {
            if (mIsEditableContentClass && mCurrentHelper != null && !mPermissions.mNoUpdateContent) {
                checkBoxes.put(position, isChecked);
            }
        }
    }

    /**
     * One encrypted block waiting for a passphrase. mIndex is the block's position in the page,
     * mIsAES picks the cipher, and mDecryptedContent is filled once decryption succeeds.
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

    /**
     * Appends a centred button to the end of the page body by running a javascript URL. Called
     * from onPageFinished, once the body exists.
     */
    public void addClipButton(int strResource, String url) {
        StringBuilder jsBuffer = new StringBuilder("javascript:(function() {");
        jsBuffer.append("var div = document.createElement('div');");
        jsBuffer.append("div.style.textAlign='center';");
        jsBuffer.append("div.style.marginTop='2em';");
        jsBuffer.append("div.innerHTML='" + ClipperUtil.makeButton(mActivity.getString(strResource), url) + "';");
        jsBuffer.append("document.body.appendChild(div);");
        jsBuffer.append("})();");
        mWebView.loadUrl(jsBuffer.toString());
    }

    /**
     * Moves the header (where the title belongs) to match the current scroll position of the web view.
     */
    public final void adjustHeaderPositionForCurrentWebScroll() {
        final int scrollY = mWebView.getScrollY();
        // While the page is scrolled less than the header's height, a slid-out header scrolls with
        // it and a resting header is reset once the page is back at the top. Further down, only a
        // slid-out header at rest follows the scroll; otherwise the header is left where it is.
        if (scrollY <= mNoteHeaderContainer.getHeight()) {
            // if the header is slideout, just set the header position to scroll with the webview
            if (mHeaderSlideLayout.isSlideOut()) {
                mNoteHeaderContainer.scrollTo(0, scrollY);
            } else if (scrollY <= 0) {
                mNoteHeaderContainer.scrollTo(0, scrollY);
                mHeaderSlideLayout.setImmediateRestState(true, 0, false);
            }
        } else if (mHeaderSlideLayout.isSlideOut() && mHeaderSlideLayout.isAtRest()) {
            // if the webview is scrolled below the title, and the header is slideout and at rest, keep the header in the current position
            mNoteHeaderContainer.scrollTo(0, scrollY);
        }
    }

    /**
     * Runs in loadNote's background step and recomputes the attachment flags from the resource
     * table. For example, an uncached ENML of 1000 bytes plus uncached resources of 300 and 700
     * bytes gives mTotalUnCachedNoteSize 2000. Query failures are swallowed, leaving the flags at
     * their cleared values.
     */
    public void analyzeNoteAttachments(String attributionApp, String contentClass, String noteGuid, String lnbGuid) {
        mbIsFitToScreenPossible = false;
        mHasAttachments = false;
        mHasImages = false;
        mUpsellableMimes = false;
        mTotalImageSize = 0;

        boolean isFromWebClip;

        // Notes from these clip or mail sources never offer fit to screen.
        isFromWebClip = "web.clip".equalsIgnoreCase(attributionApp) ||
                "mail.smtp".equalsIgnoreCase(attributionApp) ||
                "mail.clip".equalsIgnoreCase(attributionApp);

        mTotalUnCachedNoteSize = 0;
        if (!mIsNoteCached) {
            mTotalUnCachedNoteSize = mNoteEnmlSize;
        }

        Cursor cursor = null;
        try {
            // The query uses the guid that getUpdatedGuid returns, not the stored one. Linked
            // notes read the linked resource table filtered by notebook as well.
            String updatedNoteGuid = EvernoteService.getUpdatedGuid(getAccount(), noteGuid, 0);
            if (lnbGuid != null) {
                cursor = this.getAccount().getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[]{"guid",
                        "mime", "cached", "length", "ink_signature"}, "note_guid=? AND linked_notebook_guid=?",
                        new String[]{updatedNoteGuid, lnbGuid}, null);
            } else {
                cursor = this.getAccount().getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"guid",
                        "mime", "cached", "length", "ink_signature"}, "note_guid=?",
                        new String[]{updatedNoteGuid}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mHasAttachments = true;
                    String mime = cursor.getString(1);

                    // Columns follow the projection: 1 is the mime type, 2 the cached flag, 3 the
                    // length, and 4 the ink signature.
                    boolean cached = cursor.getInt(2) != 0;
                    if (!cached) {
                        int len = cursor.getInt(3);
                        mTotalUnCachedNoteSize += len;
                    }

                    if (!TextUtils.isEmpty(mime)) {
                        final String inkgen = cursor.getString(4);
                        if (mime.startsWith("image/")) {
                            // Images with an ink signature do not count as images for the
                            // slideshow or the size limit.
                            if (inkgen == null) {
                                mHasImages = true;
                                mTotalImageSize += cursor.getInt(3);
                            }
                            // Fit to screen needs at least one image in a note that is not from a
                            // clip source and has either no content class or the SKITCH one.
                            if (!isFromWebClip && (TextUtils.isEmpty(contentClass) ||
                                    ContentClass.SKITCH.value().equals(contentClass))) {
                                mbIsFitToScreenPossible = true;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs on a worker from the insert dialog and adds the edited resource to the note, filling in
     * a mime type from the URI when one is missing. Only failure is handled here, by closing the
     * saving dialog and toasting on the main thread; on success, handleSyncEvent closes the dialog
     * when it sees SAVE_NOTE_DONE.
     */
    public void appendResource(final DraftResource resource) {
        LOGGER.debug("Appending marked up resource.");
        try {
            DraftEditHelper helper = new DraftEditHelper(getGuid(), mLinkedNotebookGuid, mIsLinked, getAccount().info());
            if (TextUtils.isEmpty(resource.mMime)) {
                resource.mMime = MimeUtil.mimeTypeForUri(resource.getUri(), mActivity);
            }

            helper.appendResource(mActivity, resource, -1, false);
        } catch (Exception e) {
            LOGGER.error("appendResource()::Unable to save markup", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_SAVING_MARKED_IMAGE);
                    if (mActivity != null) {
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * True only for dialog ids that FragmentIDs assigns to this fragment; onCreate uses it before
     * rebuilding a saved dialog.
     */
    public boolean canBuildDialog(int id) {
        return FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, this);
    }

    /**
     * Builds this fragment's dialogs by id. messageId is used only by the progress and error
     * dialogs, and ids not listed here go to the base class.
     */
    @Override
    public Dialog buildDialog(int id, int messageId) {
        switch (id) {
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_ALL_VIEWERS: {
                return buildAllViewersDialog();
            }
            // Shown when a linked notebook has not synced yet. A choice different from the
            // preselected don't-sync option is written to the linked notebook row and a sync is
            // started. Every way out closes the activity, because there is nothing to show yet.
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_NB_NOT_SYNCED: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                LayoutInflater inflater = this.mActivity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.sync_preferences_dialog, null);
                builder.setView(dialogView);

                String notebookName = getAccount().notebooks().getNotebookName(mLinkedNotebookGuid, true);

                builder.setTitle(String.format(this.mActivity.getString(R.string.sync_preference_title), notebookName));

                final RadioGroup group = ((RadioGroup) dialogView.findViewById(R.id.selection_group));
                RadioButton offlineButton = ((RadioButton) dialogView.findViewById(R.id.offline));
                if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                    offlineButton.setVisibility(View.GONE);
                } else {
                    offlineButton.setVisibility(View.VISIBLE);
                }

                (((RadioButton) dialogView.findViewById(R.id.dont_sync))).setChecked(true);

                // Remembered so that pressing OK without a change writes nothing.
                final int startingSelection = group.getCheckedRadioButtonId();

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int id2Sync = group.getCheckedRadioButtonId();
                        if (startingSelection != id2Sync) {
                            // The choices map to modes: sync gives META, offline gives ALL and
                            // don't sync gives NEVER; NONE remains only for an unexpected id.
                            SyncMode mode = SyncMode.NONE;
                            switch (id2Sync) {
                                case R.id.sync:
                                    LOGGER.info("Sync Chosen");
                                    mode = SyncMode.META;
                                    break;
                                case R.id.offline:
                                    LOGGER.info("Offline Chosen");
                                    mode = SyncMode.ALL;
                                    break;
                                case R.id.dont_sync:
                                    LOGGER.info("Don't Sync Chosen");
                                    mode = SyncMode.NEVER;
                                    break;
                            }

                            ContentValues cv = new ContentValues();
                            cv.put("sync_mode", mode.getValue());
                            getAccount().getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, cv, "guid=?", new String[]{mLinkedNotebookGuid});

                            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "notebook {" + mLinkedNotebookGuid + "} not synced, " + getClass().getName());
                        }
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });

                return builder.create();
            }
            case 322:
                return createQuotaExceededDialog();
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_FD_CONTEXT:
                return ContextManager.createContextEducationDialog(mActivity, 0);
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_BACK_TO_WORK_CHAT: {
                return DialogUtil.createBackToWorkChatToolTipDialog(mActivity, R.string.back_to_work_chat_from_note_tooltip_title);
            }
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_ENML_VALIDATION: {
                EnmlRepairDialog enmlErrorDialog = new EnmlRepairDialog(mActivity);

                if (mScreenTitle == null) {
                    try {
                        getAccount().notes().getNoteTitle(getGuid(), mIsLinked);
                    } catch (Throwable throwable) {
                        LOGGER.error(throwable);
                    }
                }
                enmlErrorDialog.setErrorMessage(Html.fromHtml(Evernote.getEvernoteApplicationContext().getString(R.string.enml_error_usr_msg_no_title)));

                // The revert-to-last-version option is offered only when a saved last version
                // exists.
                if (!Draft.doesLastVersionExist(getAccount(), getGuid(), mIsLinked)) {
                    enmlErrorDialog.hideLastVersionOption();
                }
                // Each repair path removes this dialog first. Both reverts show a progress dialog,
                // run the repair in the background and reload the note on success; on failure they
                // toast and close the activity.
                enmlErrorDialog.setCallback(new EnmlRepairDialog.RepairCallback() {
                    @Override
                    public void later() {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ENML_VALIDATION);
                        finishActivity();
                    }

                    @Override
                    public void revertToPlainText() {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ENML_VALIDATION);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                @Override
                                public void cancelled() {

                                }

                                @Override
                                public void result(Exception exception, Object result) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }

                                    try {
                                        removeDialog(DIALOG_PROGRESS);
                                        if (exception != null) {
                                            // Rethrown so one catch handles both a reported error
                                            // and a failure thrown by loadNote.
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOGGER.error(e);
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }
                            });
                            showDialog(DIALOG_PROGRESS);
                            enmlAsyncTask.revertToPlainText(getAccount(), getGuid(), mIsLinked, true);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                            finishActivity();
                        }
                    }

                    @Override
                    public void revertToLastVersion() {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ENML_VALIDATION);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                @Override
                                public void cancelled() {

                                }

                                @Override
                                public void result(Exception exception, Object result) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }

                                    try {
                                        removeDialog(DIALOG_PROGRESS);
                                        if (exception != null) {
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOGGER.error(e);
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }
                            });
                            showDialog(DIALOG_PROGRESS);
                            enmlAsyncTask.revertToLastVersion(getGuid(), mIsLinked, true, null);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                            finishActivity();
                        }
                    }
                });
                return enmlErrorDialog;
            }
            // Cannot be cancelled, so the user waits for refreshNote's outcome; the lock callback
            // removes it.
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_GENERIC_PROGRESS: {
                ProgressDialog pg = new ProgressDialog(mActivity);
                pg.setMessage(mActivity.getString(messageId));
                pg.setIndeterminate(true);
                pg.setCanceledOnTouchOutside(false);
                pg.setCancelable(false);
                return pg;
            }
            // The chosen item's text decides what happens: the login item switches to another
            // dialog, the bad-article item clips again with reclip_bad, and any other item uses
            // reclip_other.
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_CLIP_AGAIN: {
                GATracker.trackPageView("/webclipper_reclip_dialog");
                final String[] items = mActivity.getResources().getStringArray(R.array.clip_again_items);
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                String clipType = null;
                                final String item = items[which];
                                if (item.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_CLIP_AGAIN);
                                    betterShowDialog(315);
                                } else {
                                    if (item.equals(mActivity.getString(R.string.clip_again_bad_article))) {
                                        clipType = "reclip_bad";
                                    } else {
                                        clipType = "reclip_other";
                                    }
                                    invokeClipper(clipType);
                                }
                            }
                        })
                        .create();
            }
            case FragmentIDs.FragmentDialogs.NOTE_VIEW_ERROR: {
                // Only these messages mean the note cannot be shown, so dismissing them closes the
                // activity; other errors leave it open. A messageId of zero or less yields no
                // dialog.
                if (messageId > 0) {
                    final boolean doExit = (messageId == R.string.no_longer_have_access_to_note ||
                            messageId == R.string.permission_denied ||
                            messageId == R.string.note_not_found ||
                            messageId == R.string.note_not_found_helpful ||
                            messageId == R.string.webview_not_available);

                    return new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.note_load_error)
                            .setMessage(messageId)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ERROR);
                                    if (doExit) {
                                        finishActivity();
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    LOGGER.debug("onCancel");
                                    if (doExit) {
                                        finishActivity();
                                    }
                                }
                            })
                            .create();
                } else {
                    return null;
                }
            }
        }
        return super.buildDialog(id, messageId);
    }

    /**
     * Checks attached clipper buttons.
     */

    public void checkClipperButtons() {
        // Recomputes both clip flags from the note's source link and its ANDROID_CLIP_TYPE
        // attribute. Links containing the Android clipper path get neither button and web clips
        // get view-original. An ARTICLE clip type adds clip-again only when view-original is
        // unset, and a LOCAL clip type clears both.
        mNeedsViewOriginal = false;
        mNeedsReclipButton = false;
        String url = mCurrentHelper.getSourceLink(0);
        if (url != null) {
            if (url.toLowerCase().contains("/webclipper/android/")) {
                return;
            }
            ContentClass contentClass = mCurrentHelper.getContentClassObject(0);

            if (ContentClass.WEB_CLIP.equals(contentClass)) {
                mNeedsViewOriginal = true;
            }

            Uri uri = mIsLinked ? EvernoteContract.LinkedNoteAttributesData.CONTENT_URI : EvernoteContract.NoteAttributesData.CONTENT_URI;
            Cursor cursor = null;
            try {
                cursor = this.getAccount().getQueryHelper().query(uri, new String[]{
                                "key",
                                "value"
                        }, "guid=?",
                        new String[]{mCurrentHelper.getGuid(0)}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String key = cursor.getString(cursor.getColumnIndex("key"));
                        // Only the first ANDROID_CLIP_TYPE row is read; the loop stops there.
                        if ("ANDROID_CLIP_TYPE".equals(key)) {
                            final String clipType = cursor.getString(cursor.getColumnIndex("value"));
                            if (!mNeedsViewOriginal && ClipInfo.ClipType.ARTICLE.getDbValue().equals(clipType)) {
                                mNeedsReclipButton = true;
                            } else if (ClipInfo.ClipType.LOCAL.getDbValue().equals(clipType)) {
                                mNeedsReclipButton = false;
                                mNeedsViewOriginal = false;
                            }
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Result of the notebook picker that showNotebookPicker starts with request code 3. The note
     * is moved only when a different notebook was chosen, and the pending move fields and click
     * guard are always cleared. It relies on mMoveNotebookGuid having been set before the picker
     * opened or restored from saved state.
     */
    public final void changeNotebook(int resultCode, Intent data) {
        mHandlingNbClick = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            mMoveTitle = null;
            mMoveNoteGuid = null;
            mMoveNotebookGuid = null;
            return;
        }

        // Retrieve the data we need
        String noteGuid = mMoveNoteGuid;
        String currNbGuid = mMoveNotebookGuid;
        String title = mMoveTitle;
        boolean isLinked = mIsLinked;
        String newNbGuid = data.getStringExtra("EXTRA_NB_GUID");

        if (!currNbGuid.equals(newNbGuid)) {
            String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
            boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            // The destination account is read from the result intent and passed to moveNote with
            // both notebooks.
            AppAccount account = Global.accountManager().getAccount(data);
            DialogHelper helper = new DialogHelper(mActivity, 828);

            getAccount().notes().moveNote(
                    mActivity, noteGuid, currNbGuid, isLinked,
                    newNbGuid, isLinkedNb, helper, title, nbTitle, account);
        }

        mMoveTitle = null;
        mMoveNoteGuid = null;
        mMoveNotebookGuid = null;
    }

    /**
     * Shows the bottom banner while the sync status equals 1, sync reports low memory, and the
     * user has not dismissed the banner. A locally changed note shows it at once. Otherwise a
     * worker downloads the note and shows the banner only if the server copy is newer. In every
     * other case the banner is hidden.
     */
    public final void checkLowMemoryState() {
        if (!mBottomBannerDismissed && getAccount().info().getSyncStatus().getStatus() == 1 &&
                getAccount().info().getSyncStatus().getLowMemory()) {
            if (getAccount().notes().isNoteDirty(getGuid(), mIsLinked)) {
                if (!isBottomBannerVisible()) {
                    showBottomBanner(true);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Note edamNote = NoteSyncManager.getInstance().downloadNote(getAccount(), getGuid());
                            int currentUsn = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                            LOGGER.debug("checkLowMemoryState: " +
                                    "  ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (edamNote.getUpdateSequenceNum() > currentUsn));
                            // Only toggles when the banner's state disagrees with whether the
                            // server is ahead, so a matching state causes no UI work.
                            final boolean bVisible = isBottomBannerVisible();
                            if (bVisible != edamNote.getUpdateSequenceNum() > currentUsn) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBottomBanner(!bVisible);
                                    }
                                });
                            }
                        } catch (Throwable throwable) {
                            LOGGER.error("checkLowMemoryState: fail", throwable);
                        }
                    }
                }).start();
            }
        } else {
            if (isBottomBannerVisible()) {
                showBottomBanner(false);
            }
        }
    }

    /**
     * Hides both kinds of content view before a load, so the old note is not seen while the new
     * one loads.
     */
    public final void clearContentViews() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }

        if (mCustomNoteContentView != null) {
            mCustomNoteContentView.setVisibility(View.GONE);

            // Handle the special case where the content view is the biz card view
            if (mCustomNoteContentView instanceof CardscanBizCardView) {
                // The biz card view acts as the child of a viewgroup that must also be hidden.
                ((View) mCustomNoteContentView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears any animation still set on the note lock banner container.
     */
    public void clearNotelockLayoutContainerAnimation() {
        // The clear is posted to the container's own queue so it happens on the UI thread, as the
        // caller is loadNote's background step.
        if (mNoteLockBannerContainer.getAnimation() != null) {
            mNoteLockBannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    mNoteLockBannerContainer.clearAnimation();
                }
            });
        }
    }

    /**
     * Removing the key listener keeps the title from accepting typed input in this view.
     */
    @Override
    public void createNoteHeaderView() {
        super.createNoteHeaderView();
        mEditTextTitle.setKeyListener(null);
    }

    /**
     * For linked notes, fetches the notebook's restrictions on a worker, using read-only
     * restrictions until they arrive. The first real result, or any change, calls refreshNote and
     * then refreshes the toolbar on the main thread; an unchanged result stops early. Non-linked
     * notes do nothing here.
     */
    public final void checkRestrictions() {
        if (mIsLinked) {
            final boolean alreadyHadRestrictions = mLinkedNotebookRestrictions != null;
            if (mLinkedNotebookRestrictions == null) {
                // Start with read-only restrictions until the real ones are fetched
                mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NotebookRestrictions nr = PermissionsHelper.getNotebookRestrictions(getAccount(), mLinkedNotebookGuid).blockingGet();
                        // If we already had restrictions and they haven't changed, bail out of here before touching
                        // note permissions or invoking refreshNote()
                        if (alreadyHadRestrictions && mLinkedNotebookRestrictions.equals(nr)) {
                            return;
                        }

                        mLinkedNotebookRestrictions = nr;

                        refreshNote();

                        if (nr != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAttachedToActivity()) {
                                        refreshToolbar();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        LOGGER.error("exception in getting permissions", e);
                    }
                }
            });
            thread.start();
        }
    }


    /**
     * Called with the passphrase typed into the decrypt dialog; decrypts the pending block off the
     * main thread with AES or RC2, as the page reported. A null result toasts and shows the dialog
     * again. Success stores the text and asks the page to replace the block at its index, and the
     * page then reads it through getDecryptedContent.
     */
    @Override
    public void decryptContent(final String passphrase) {
        final AsyncTask<Void, Void, String> decryptTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                setProgressBarVisibility(true);
            }

            @Override
            protected String doInBackground(Void... args) {

                // A request cleared meanwhile, for example by cancelling the dialog, ends the work
                // with no result.
                if (!isAttachedToActivity() || mPassphraseRequest == null) {
                    mPassphraseRequest = null;
                    return null;
                }

                String decrypted;
                if (mPassphraseRequest.mIsAES) {
                    decrypted = EvernoteEncryption.decryptAES(mPassphraseRequest.mEncryptedContent, passphrase);
                } else {
                    decrypted = EvernoteEncryption.decryptRC2(mPassphraseRequest.mEncryptedContent, passphrase);
                }

                return decrypted;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isAttachedToActivity() && mPassphraseRequest != null) {
                    setProgressBarVisibility(false);
                    if (result == null) {
                        ToastUtils.showToast(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG);
                        showDecryptPasswordDialog();
                        return;
                    }
                    mPassphraseRequest.mDecryptedContent = result;
                    mWebView.loadUrl("javascript:replaceEncryptedBlockAtIndexWithContent(" + Integer.toString(mPassphraseRequest.mIndex) + ");");
                }
            }
        };

        // The task is started on the UI thread, where AsyncTask expects to be executed; the thread
        // pool lets it run beside the other tasks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Stops loading and detaches both clients before destroy so no callback reaches the fragment
     * afterwards. The field is nulled so the next loadWebView builds a fresh view.
     */
    public final void destroyWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView.setOnScrollListener(null);
            mWebView = null;
        }
    }

    /**
     * Download resource by its url.
     *
     * @param resUri the content uri of the resource
     * @param action Action for an audio resource. If null, the audio is played directly; otherwise a play/download
     *               dialog is shown
     */
    public void downloadRes(final Uri resUri, final String action) {
        // The background step opens the resource's data descriptor only to confirm it is
        // available, reads the file name and size, and closes it again. A null result or any
        // exception is reported as an error, worded for the network when it is unreachable.
        mDownloadResTask = new AsyncTask<Uri, Void, UriWithFileName>() {
            @Override
            protected void onPreExecute() {
                showDialog(DIALOG_PROGRESS);
                super.onPreExecute();
            }

            @Override
            protected UriWithFileName doInBackground(Uri... resUris) {
                ParcelFileDescriptor pfd = null;
                try {
                    Uri newUri = Uri.parse(resUris[0].toString().replace("/data", ""));

                    String hash = ResourcesHelper.getResourceHashHex(getAccount(), newUri);
                    Uri resourceUri = EvernoteContract.ResourceDataUris.data(getAccount().getUserId(), mIsLinked, getGuid(), hash);

                    ContentResolver cr = mActivity.getContentResolver();
                    pfd = cr.openFileDescriptor(resourceUri, "r");
                    // Try to open the resource. This will either work or not.
                    if (pfd != null) {
                        final UriWithFileName result = new UriWithFileName();
                        result.filename = ResourcesHelper.getResourceFileName(mActivity.getAccount(), resourceUri);
                        result.uri = resourceUri;
                        result.fileLength = FileUtils.retrieveFileSize(mActivity.getApplicationContext(), result.uri);
                        return result;
                    } else {
                        return null;
                    }
                } catch (final Exception e) {
                    LOGGER.error("Error downloading::" + resUris[0] + e.toString(), e);
                    return null;
                } finally {
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(final UriWithFileName result) {
                // Results that arrive after detach, or while mVisibleState is below 2, are dropped
                // before the progress dialog is touched.
                if (!isAttachedToActivity()||(mVisibleState < 2)) {
                    return;
                }

                removeDialog(DIALOG_PROGRESS);

                if (result == null || result.uri == null) {
                    // Well the download failed.
                    // Check if is there was a network problem.
                    showError(Utils.isNetworkUnreachable(mActivity)
                            ? R.string.network_is_unreachable
                            : R.string.note_load_error_msg);
                } else {
                    // Have the resource contents. Now open a viewer using an intent.
                    final Uri finalUri = result.uri;
                    final String finalName = result.filename;
                    try {
                        final String mimeType = MimeUtil.mimeTypeForUri(finalUri, mActivity.getApplicationContext());
                        mLastMimeType = mimeType;
                        LOGGER.info("downloadRes/onPostExecute - overloading uri: " + result.uri + ", mime: " + mimeType
                                + ", action: " + action);
                        // With no action, audio plays at once, and a playback failure falls
                        // through to the general attachment flow. With an action, the user chooses
                        // between playing and exporting.
                        if (mimeType.startsWith("audio/")) {
                            // Autoplay
                            if (action == null && handleAudioPlayback(result.uri)) {
                                return;
                            }
                            // or dialog
                            if (action != null) {
                                // Item 0 plays and item 1 exports; the title gains a readable size
                                // when the length is known.
                                final CharSequence[] items = {mActivity.getResources().getString(R.string.play), mActivity.getResources().getString(R.string.download)};
                                String title = result.filename;
                                if (result.fileLength > 0) {
                                    title += " (" + Utils.getFriendlySize(result.fileLength) + ")";
                                }

                                // dialog box to choose play or download
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(title);
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int index) {
                                        if (index == 0) {
                                            if (!handleAudioPlayback(result.uri)) {
                                                postAttachmentDownloadFlow(result.uri, mimeType, finalName);
                                            }
                                        } else if (index == 1) {
                                            exportResource(getAccount(), result.uri.toString(), getGuid(), mIsLinked);
                                        }
                                    }

                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                        }
                        // Not audio, or autoplay failed
                        postAttachmentDownloadFlow(result.uri, mimeType, finalName);
                    } catch (final Exception e) {
                        betterShowDialog(311);
                        LOGGER.info("downloadRes/onPostExecute - failed to open note resource: ", e);
                    }
                }
            }

        };
        mDownloadResTask.execute(resUri);
    }

    /**
     * Plays an audio resource.
     * @param uri
     * @return true if playback started, else false.
     */
    public boolean handleAudioPlayback(Uri uri) {
        // Catches Error as well as Exception, so any player failure becomes a toast and a false
        // return. WAV files get their own message, and the controller is stopped so no
        // half-started playback is left.
        try {
            mAudioController.play(mActivity, uri, mEditTextTitle.getText().toString());
            return true;
        } catch (Exception | Error e) {
            LOGGER.error("handleAudioPlayback()::error", e);
            if (mLastMimeType != null && mLastMimeType.contains("wav")) {
                ToastUtils.showToast(R.string.wav_audio_playback_error, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(R.string.audio_playback_error, Toast.LENGTH_SHORT);
            }
            mAudioController.stop();
            return false;
        }
    }

    @Override
    @Deprecated
    public View getCustomView() {
        // Returns non-null on phone only
        if (!TabletUtil.isTablet() && !isDeletedNote()) {
            return mToolbarCustomView;
        }

        return null;
    }

    /**
     * On phones the thread title view is returned only for message threads. On tablets the toolbar
     * custom view is first detached from any parent, so it can be added at index 1 of the thread
     * title or returned on its own.
     */
    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (!TabletUtil.isTablet()) {
            return mMessageThreadId > 0 ? mCustomTitleView : null;
        }

        ViewUtil.removeViewFromParent(mToolbarCustomView);

        if (mMessageThreadId > 0) {
            // Tablets do this only when viewing a message thread
            mCustomTitleView.addView(mToolbarCustomView, 1);
            return mCustomTitleView;
        } else {
            // The non-threaded tablet case returns the native view directly
            return mToolbarCustomView;
        }
    }

    @Override
    public int getOptionMenuResId() {
        if (TabletUtil.isTablet()) {
            return R.menu.note_view_activity_tablet;
        } else {
            return R.menu.note_view_activity;
        }
    }

    public final Uri getBaseNoteContentUri() {
        return (mIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE);
    }

    /**
     * Makes a blocking lookup, so it must run on a worker. Returns null for non-linked notes, when
     * no original notebook guid exists, or when the workspace lookup fails or finds nothing,
     * because onErrorComplete turns errors into an empty result.
     */
    @Nullable
    @WorkerThread
    public String getWorkspaceName(AppAccount account, String notebookGuid) {
        if (mIsLinked) {
            String actualNotebookGuid = account.notebooks().getOriginalNotebookGuid(notebookGuid);
            if (actualNotebookGuid != null) {
                // Look up the workspace containing the original notebook
                return account.workspaceDao().getWorkspaceContainingNotebook(actualNotebookGuid)
                        .toMaybe()
                        .map(new Function<WorkspaceDataObject, String>() {
                            @Override
                            public String apply(WorkspaceDataObject workspaceDataObject) throws Exception {
                                return workspaceDataObject.getWorkspace().getName();
                            }
                        }).onErrorComplete()
                        .blockingGet();
            }
        }

        return null;
    }

    /**
     * Opens the note in the editor.
     */
    public void editNote() {
        // Edits only an editable, loaded note whose permissions allow content updates. Notes whose
        // content class has its own app open there instead. Otherwise the editor opens in edit
        // mode with request code 100, and onActivityResult may show a message when it returns.
        if (!mIsEditableContentClass
                || mCurrentHelper == null
                || mPermissions.mNoUpdateContent) {
            return;
        }

        if (handleContentClassAppNote(true, false)) {
            return;
        }

        Intent i = new Intent();
        i.putExtra("NOTE_TYPE", 4);
        i.putExtra("ACTION_CAUSE", 1);
        i.putExtra("CONTENT_CLASS", mCurrentHelper.getContentClass(0));
        if (mMessageThreadId > 0)
            i.putExtra("ExtraThreadId", mMessageThreadId);
        i.putExtra("note_guid", mCurrentHelper.getGuid(0));
        if (mIsLinked) {
            i.putExtra("LINKED_NOTEBOOK_GUID", mLinkedNotebookGuid);
        }
        i.putExtra("note_lock", mNoteLockState.mIsLockable);
        // open the note in edit mode
        i.putExtra("force_edit", true);
        i.setClass(mActivity, NewNoteActivity.class);
        handleFragmentAction(i, 100);
    }


    /**
     * Thread participants other than the signed-in user; the list is empty for notes not opened
     * from a thread.
     */
    public List<MessageContact> getMessageContacts() {
        List<MessageContact> receivers = new ArrayList<>();
        List<MessageThreadParticipant> mParticipants = null;
        if (mMessageThreadId > 0) {
            mParticipants = getAccount().messages().getThreadParticipants(mActivity, mMessageThreadId);
        }
        if (mParticipants != null) {
            for (MessageThreadParticipant p : mParticipants) {
                if (p.isLoginUser()) {
                    continue;
                }
                receivers.add(p.toMessageContact());
            }
        }
        return receivers;
    }


    /**
     * Copies the attachment to a new file and opens the copy in an external editor.
     *
     * @param srcFileUri            - The original file uri
     * @param resultFileName - The file name of result file
     * @param contentType    - The mime content type
     */
    public void editAttachment(Uri srcFileUri, String resultFileName, String contentType) {
        // The external app edits the copy, never the source. The copy's modified time is recorded
        // before launch so onActivityResult can tell whether it changed. When no app accepts
        // ACTION_EDIT, or any step throws, a no-app toast is shown.
        try {
            GATracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0);

            mSrcUri = srcFileUri;
            // create a resource file for the edited copy
            mResultUri = Utils.createNewFile(resultFileName, contentType, true);

            // Make a copy of the media we are editing
            final File dstFile = new File(mResultUri.getPath());
            DraftFileUtils.copyFileUriWithDraftLock(mActivity, getGuid(), srcFileUri, dstFile);

            mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);

            Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(mResultUri, contentType);
            // tells the editing app whether the PDF annotation feature is available
            intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
            if (ActivityUtil.queryAccessibleIntentActivities(intent).size() > 0) {
                // Pause storage migration while the attachment is being edited
                StorageMigrationJob.pauseService();
                this.startActivityForResult(intent, REQUEST_CODE_EDIT);
            } else {
                GATracker.trackEvent("internal_android_show", "NoteViewFragment", "NoEditAttachmentFound", 0);
                ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_LONG);
        }
    }

    /**
     * Reacts to sync broadcasts for this note, mostly by posting MSG_WRK_REFRESH_NOTE_HELPER;
     * actions that do not return early also reach the base class. Nothing happens after the
     * fragment has exited or before a helper exists.
     */
    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        LOGGER.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());

        if (!isAttachedToActivity() || mbIsExited || mCurrentHelper == null) {
            return false;
        }

        final String action = intent.getAction();
        final String intentGuid = intent.getStringExtra("guid");

        if ("com.obnevio.everconnection.action.CONTENT_DONE".equals(action)) {
            // Refreshes only for this note, when no page load is pending, when the broadcast usn
            // differs from the shown one, and when no unsaved checkbox toggles would be lost.
            if (TextUtils.equals(intentGuid, this.getGuid()) &&
                    !mWebPageLoadState.isLoading() &&
                    intent.getIntExtra("usn", 0) != mCurrentHelper.getUSN(0) && !isCheckboxesChanged()) {
                LOGGER.debug("ACTION_CONTENT_DONE refreshing note");
                mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
            }
        } else if ("com.obnevio.everconnection.action.SYNC_DONE".equals(action)) {
            // hasDownloadedNewerVersion runs on a new thread instead of the receiver's thread; the
            // refresh message it may post is handled on the main thread.
            if (!isCheckboxesChanged()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (NoteViewFragment.this.hasDownloadedNewerVersion()) {
                            LOGGER.debug("Newer version downloaded, refreshing note");
                            mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
                        }
                    }
                }).start();
            }
        } else if ("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), this.getGuid())) {
                // Clearing the load state forces the next load to render again even when the
                // content hash is unchanged.
                mWebPageLoadState.reset();
                mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
            }
        } else if ("com.obnevio.everconnection.action.REMINDER_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), this.getGuid())) {
                mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
            }
        } else if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action)) {
            // Chunk syncs matter only for linked notes, and only the one for this note's linked
            // notebook re-checks restrictions.
            if (!mIsLinked) {
                return false;
            }
            LOGGER.debug("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing");
            final String linkedNbGuid = intent.getStringExtra("linked_notebook_guid");
            if (!TextUtils.isEmpty(linkedNbGuid) && linkedNbGuid.equals(mLinkedNotebookGuid)) {
                checkRestrictions();
            }
        } else if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            final int notetype = intent.getIntExtra(
                    "note_type",
                    0);
            if (3 == notetype) {
                return false;
            }

            // The markup saving dialog is closed on any save past the type check, before the guid
            // is compared.
            removeDialog(DIALOG_SAVING_MARKED_IMAGE);

            if (this.getGuid() == null) {
                return false;
            }

            // A save for another guid is accepted only when its old_guid is this note's guid. The
            // fragment then follows the new guid, may stop for an account change, and updates the
            // linked flag when the intent carries it.
            if (!this.getGuid().equals(intent.getStringExtra("note_guid"))) {
                if (!this.getGuid().equals(intent.getStringExtra("old_guid"))) {
                    return false;
                }

                this.setGuid(intent.getStringExtra("note_guid"));

                if (shouldExitDueToAccountChange(
                        Global.accountManager().getAccount(intent))) {
                    return false;
                }

                if (intent.hasExtra("is_linked_flag")) {
                    mIsLinked = intent.getBooleanExtra("is_linked_flag", false);
                }
            }
            LOGGER.debug("ACTION_SAVE_NOTE_DONE refreshing note");
            mWebPageLoadState.reset();
            mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
        } else if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            final int noteType = intent.getIntExtra(
                    "note_type",
                    2);

            // Only uploads whose old guid is this note count. Type 1 with a new guid switches the
            // fragment to that guid; type 2 refreshes only when resources were updated.
            if (TextUtils.equals(intent.getStringExtra("old_guid"), this.getGuid())) {
                mWebPageLoadState.reset();
                if (noteType == 1 &&
                        !TextUtils.isEmpty(intentGuid)) {
                    LOGGER.debug("new note uploaded currentGuid=" + this.getGuid() + " oldGuid=" + intent.getStringExtra("old_guid") + " newGuid=" + intent.getStringExtra("guid"));
                    this.setGuid(intentGuid);
                    LOGGER.debug("ACTION_NOTE_UPLOADED refreshing note");
                    mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
                } else if (noteType == 2
                        && intent.getBooleanExtra("EXTRA_NOTE_RESOURCES_UPDATED", false)) {
                    LOGGER.debug("ACTION_NOTE_UPLOADED: NOTE_RESOURCES_UPDATED => refreshing note");
                    mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
                }
            }
        } else if ("com.obnevio.everconnection.action.CORRUPTION_CLEARED".equals(action)) {
            try {
                if (TextUtils.equals(intentGuid, getGuid())) {
                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ENML_VALIDATION);
                }
            } catch (Throwable throwable) {
                LOGGER.error(throwable);
            }
        }
        return super.handleSyncEvent(context, intent);
    }

    /**
     * Called when no helper could be built. A non-empty storage status returns with no dialog, and
     * a linked notebook not yet synced gets the sync dialog. Anything else shows a not-found
     * error, which closes the activity when dismissed.
     */
    @Override
    public void handleMissingHelper(){
        if (!TextUtils.isEmpty(SDCardManager.getSDCardStatus(mActivity))) {
            return;
        }

        if (mIsLinked && mLinkedNotebookGuid != null
                && getAccount().notebooks().isNotYetSynced(mLinkedNotebookGuid)) {
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_NB_NOT_SYNCED);
        } else {
            LOGGER.debug("show 'note not found' dialog because the helper couldn't be created");
            showError(R.string.note_not_found_helpful);
        }
    }

    @Override
    public void handleSearchClick() {
        // On tablets the hosting activity handles the search click itself
        if (mActivity instanceof TabletMainActivity) {
            mActivity.handleSearchClick();
        } else {
            super.handleSearchClick();
        }
    }

    /**
     * Reads which note to show, under mHelperLock, either from one of three link forms in the data
     * URI or from the extras. It then checks restrictions, flushes checkbox toggles and posts the
     * fetch message that starts loading. Returns false when not logged in, not initialised, or
     * when a link cannot be used; the activity is then closed or an error shown.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        LOGGER.debug("handleIntent(" + LogUtil.prettyPrint(intent) + ")");
        super.handleIntent(intent);
        mNoteTypeOverride = false;
        if (!Global.accountManager().isLoggedIn() || mActivity == null || getAccount().info() == null || intent == null) {
            LOGGER.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.");
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mInviteInfo = extras.getParcelable("MSG_INVITE_INFO_EXTRA");
        } else {
            mInviteInfo = null;
        }
        removeNotificationExtra(extras);

        synchronized (mHelperLock) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() != null) {
                Uri uri = intent.getData();
                // In note links, segment 3 is the note guid, and a link with more than 5 segments
                // carries a linked notebook guid as its last segment. For example, six segments
                // ending in a non-empty guid mark the note as linked.
                if (NoteLinkHelper.isEvernoteNoteLinkingUri(uri)) {
                    List<String> pathSegments = uri.getPathSegments();
                    int size = 0;
                    try {
                        this.setGuid(pathSegments.get(3));
                        size = pathSegments.size();
                    } catch (Exception exc) {
                        ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }

                    try {
                        if (size > 5) {
                            String lastPathSegment = pathSegments.get(pathSegments.size() - 1);
                            mLinkedNotebookGuid = lastPathSegment;
                            if (!TextUtils.isEmpty(lastPathSegment)) {
                                mIsLinked = true;
                            }
                        }
                    } catch (Exception exc) {
                    }
                } else if (PublicNoteUrl.isValid(uri)) {
                    try {
                        // This is an Evernote public note URL.  Extract the note GUID

                        PublicNoteUrl parsedUrl = PublicNoteUrl.fromUri(uri);
                        this.setGuid(parsedUrl.getNoteGuid());
                    } catch (Exception exc) {
                        ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                } else {
                    try {
                        // This is a direct intent to open a note
                        LOGGER.info("uri=" + uri + "   Direct link to note with data uri");
                        String accountId = null;

                        // Direct content links have either two segments, the account id and the
                        // note guid, or three with the linked notebook guid in the middle. The
                        // account id must match the signed-in user, with an empty id counting as
                        // 0.
                        if (uri != null && uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString())) {
                            List<String> segments = uri.getPathSegments();
                            if (segments != null) {

                                if (segments.size() == 2) {
                                    accountId = segments.get(0);
                                    this.setGuid(segments.get(1));
                                } else if (segments.size() == 3) {
                                    accountId = segments.get(0);
                                    mLinkedNotebookGuid = segments.get(1);
                                    this.setGuid(segments.get(2));
                                    mIsLinked = true;
                                }
                                if ((!TextUtils.isEmpty(accountId) ? Integer.valueOf(accountId) : 0) != getAccount().info().getUserId()) {
                                    showError(R.string.permission_denied);
                                    return false;
                                }
                            }
                        }

                        // A link that produced no guid is rejected with a toast and the activity
                        // closes.
                        if (TextUtils.isEmpty(this.getGuid())) {
                            ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                            finishActivity();
                            return false;
                        }
                    } catch (Exception exc) {
                        ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                }
            } else if (extras != null) {
                // NoteIntent supplies the guid, notebook and linked flag. The restriction extras
                // default to -1, which leaves the current restrictions untouched.
                NoteIntent mNoteIntent = NoteIntent.of(intent);
                setGuid(mNoteIntent.getNoteGuid());
                if (mNoteIntent.isLinkedNotebook()) {
                    mLinkedNotebookGuid = mNoteIntent.getNotebookGuid();
                } else {
                    mNotebookGuid = mNoteIntent.getNotebookGuid();
                }
                mIsBusinessNote = extras.getBoolean("IS_BUSINESS_NB", false);

                mMessageThreadId = extras.getLong("ExtraThreadId", -1L);

                mContentClass = ContentClass.of(extras);

                int restrictions = extras.getInt("NOTE_RESTRICTIONS", -1);
                if (restrictions != -1) {
                    mNoteRestrictions = NoteRestrictionsUtil.getNoteRestrictions(restrictions);
                }
                restrictions = extras.getInt("LINKED_NB_RESTRICTIONS", -1);
                if (restrictions != -1) {
                    mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(restrictions);
                }
                mbIsSearch = extras.containsKey("EXTRA_KEY");
                if (mbIsSearch) {
                    refreshToolbar();
                }
                mIsLinked = mNoteIntent.isLinkedNotebook();
            }
        }
        // Runs for every path; for non-linked notes checkRestrictions does nothing.
        checkRestrictions();
        updateCheckBoxes();
        if (mbIsFullScreen) {
            setFullScreen(mbIsFullScreen);
        }
        // Starts the load chain; handleIntent itself loads nothing.
        mHandler.sendEmptyMessage(MSG_FETCH_FROM_NETWORK_IF_NEEDED);
        this.mIntent = intent;
        return true;
    }

    /**
     * Decides what a tap on a resource does. The background step returns "ink" for ink resources
     * and otherwise the content resolver's mime type. Images with a link open a context menu,
     * images without one open the gallery, and ink shows a hint toast. Anything else, including an
     * unknown mime, is opened as a URL.
     */
    public void handleClick(final String url) {
        if (mHandleClickTask != null) {
            mHandleClickTask.cancel(true);
        }

        mHandleClickTask = new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... params) {
                String uri = params[0];
                Uri parsedUri = Uri.parse(uri);
                LOGGER.info("handleClick()::doInBackground uri=" + parsedUri);
                String rval = "";
                AppAccount account = mActivity.getAccount();
                // Strip out /data before checking for an ink resource
                if (ResourcesHelper.isInkResource(account, Uri.parse(uri.replace("/data", "")))) {
                    return "ink";
                } else {
                    try {
                        rval = mActivity.getContentResolver().getType(parsedUri);
                    } catch (Exception e) {
                        LOGGER.error("Exception while trying to get mime type of clicked item", e);
                    }
                }
                return rval;
            }

            @Override
            public void onPostExecute(String mime) {
                LOGGER.info("onPostExecute() mime=" + mime);
                if (!isAttachedToActivity() || mVisibleState < 2) {
                    return;
                }
                mMime = mime;
                if (mime != null) {
                    if (mime.startsWith("image")) {
                        if (mLinkUri != null) {
                            LOGGER.info("mHandleClickTask()::onPostExecute() mime=" + mime);
                            mActivity.closeContextMenu();

                            // The menu id is set before opening so onCreateContextMenu inflates
                            // the media menu. The web view is registered only for this call, so
                            // ordinary long presses do not show the menu.
                            mContextMenuId = R.menu.note_media_click_context;
                            registerForContextMenu(mWebView);
                            mActivity.openContextMenu(mWebView);
                            unregisterForContextMenu(mWebView);

                        } else {
                            startGalleryActivity(mResourceUri, mResourcePosition);
                        }
                    } else {
                        if ("ink".equals(mime)) {
                            ToastUtils.showToast(R.string.fd_ink_page_edit_dlg_title, Toast.LENGTH_LONG, Gravity.CENTER);
                            GATracker.trackEvent("tour", "ink", "note_view_tap", 0L);
                        } else {
                            loadUrl(mResourceUri);
                        }
                    }
                } else {
                    loadUrl(mResourceUri);
                }
            }
        };
        mHandleClickTask.execute(url);
    }

    /**
     * Records the time first so the gesture listener does not also pass this press to the web
     * view, then finds the mime type and opens the long-click menu.
     */
    public void handleLongClick(final String url) {
        mLastHandleLongCickTime = System.nanoTime();

        if (mHandleLongClickTask != null) {
            mHandleLongClickTask.cancel(true);
        }

        mHandleLongClickTask = new AsyncTask<String, Void, String>() {

            @Override
            public String doInBackground(String... params) {
                String uri = params[0];
                Uri parsedUri = Uri.parse(uri);
                LOGGER.info("handleLongClick()::doInBackground uri=" + parsedUri);
                String rval = "";
                try {
                    rval = mActivity.getContentResolver().getType(parsedUri);
                } catch (Exception e) {
                    LOGGER.error("Exception while trying to get mime type of clicked item", e);
                }
                return rval;
            }

            @Override
            public void onPostExecute(String mime) {
                if (isAttachedToActivity() && mVisibleState >= 2) {
                    mMime = mime;
                    mContextMenuId = R.menu.note_long_click_context;
                    mActivity.closeContextMenu();

                    registerForContextMenu(mWebView);
                    mActivity.openContextMenu(mWebView);
                    unregisterForContextMenu(mWebView);
                }
            }
        };
        mHandleLongClickTask.execute(url);
    }

    /**
     * Pauses audio before any screen started through this path opens.
     */
    @Override
    public void handleFragmentAction(Intent intent, int fillInFlags) {
        mAudioController.pause();
        super.handleFragmentAction(intent, fillInFlags);
    }

    /**
     * Launches the content class app for the current note, if one is available.
     * @return true if the launch activity was started
     */
    public boolean handleContentClassAppNote(boolean isTablet, boolean finishCurrent) {
        // Passes the note to a content-class launcher when the class has an app helper or an
        // upsell intent. SKITCH notes are excluded when isTablet is true, as are apps limited to
        // personal notes when this note is not personal. finishCurrent also closes this screen
        // after the launch.
        ContentClass cc = mCurrentHelper.getContentClassObject(0);
        if (isTablet && ContentClass.SKITCH.equals(cc)) {
            return false;
        } else {
            ContentClassAppHelper appHelper = cc.getAppHelper();
            if ((appHelper != null || cc.getUpsellIntent(mActivity) != null) &&
                    !(appHelper != null && appHelper.onlyAllowPersonal() && !mCurrentHelper.isPersonalNote(0))) {
                Intent i = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
                i.putExtra("NOTE_GUID", mCurrentHelper.getGuid(0));
                i.putExtra("LINKEDNB_GUID", mLinkedNotebookGuid);
                cc.saveIn(i);
                handleFragmentAction(i);
                if (finishCurrent) {
                    finishActivity();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Text and image highlights run as two separate tasks and may finish in either order.
     */
    public void highlightKeywords() {
        highlightText();
        highlightImages();
    }
    /**
     * Reads the highlightable keywords off the main thread and passes them to the page's highlight
     * function as a quoted string literal.
     */
    public void highlightText() {
        mHighlightKeywordsTask = new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                LOGGER.info("highlightText()::doInBackground");
                return mKeywordSearchInfo.getHighlightableKeywords();
            }

            @Override
            public void onPostExecute(String keywords) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOGGER.info("highlightText()::onPostExecute" + keywords);
                mWebView.loadUrl("javascript:highlight(" + toJsStringLiteral(keywords) + ");");
            }
        };
        mHighlightKeywordsTask.execute();
    }

    /**
     * Quotes a value as a JavaScript string literal for use inside a javascript: URL.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Builds a JSON array from every highlightable image that has a region, stopping when
     * cancelled, and passes it to the page. An empty string skips the call, but an empty array
     * "[]" is still sent.
     */
    public void highlightImages() {
        mHighlightImagesTask = new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                LOGGER.info("highlightImages()::doInBackground");
                List<String> resourceHighlightableImages = mKeywordSearchInfo.getResourceHighlightableImages();
                JSONArray rval = new JSONArray();
                for (String element : resourceHighlightableImages) {
                    if (isCancelled()) {
                        LOGGER.info("highlightImages()::is canceled");
                        return null;
                    }
                    JSONObject hlr = mKeywordSearchInfo.getHighlightedRegion(element);
                    if (hlr != null) {
                        rval.put(hlr);
                    }
                }

                return rval.toString();
            }

            @Override
            public void onPostExecute(String regionData) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOGGER.info("highlightImages()::onPostExecute()=" + regionData);
                if (!TextUtils.isEmpty(regionData)) {
                    mWebView.loadUrl("javascript:highlightImages(" + regionData + ");");
                }
            }
        };

        mHighlightImagesTask.execute();
    }

  /**
   * Inflates the layout and wires up the toolbar, audio player, loading panel, header and edit
   * button, then restores state. Saved state takes priority over the intent for the note and the
   * full-screen flags; those flags come from the intent when there is no saved state or it lacks
   * FULL_SCREEN.
   */
  @Override
  public ViewGroup
  init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mScrollSlideout = new ScrollSlideout();

    mLayout =
        (ViewGroup) inflater.inflate(R.layout.note_view_layout, container, false);

    Toolbar toolbar = mLayout.findViewById(com.obnevio.album.R.id.toolbar);
    setToolbar(toolbar);

    AudioPlayerUI mAudioPlayer = mLayout.findViewById(R.id.audio_player);
    mAudioController = new AudioController(mAudioPlayer, false);

    mInfoCardContainer = mLayout.findViewById(R.id.info_card_container);

    mNoteLoadingInfo = mLayout.findViewById(R.id.note_loading_info);

    mNoteLoadingInnerLayout =
        mNoteLoadingInfo.findViewById(R.id.note_loading_info_inner);
    mNoteLoadingErrorIcon = mNoteLoadingInfo.findViewById(R.id.note_loading_error_icon);
    mNoteLoadingText = mNoteLoadingInfo.findViewById(R.id.note_loading_text);
    mNoteLoadingReloadButton = mNoteLoadingInfo.findViewById(R.id.note_loading_btn_reload);

    contentClassUiHandler.init(
        (TextView)mLayout.findViewById(R.id.note_content_locked_status)
    );

    DisplayMetrics metrics = Utils.getDisplayMetrics();
    mDensity = metrics.density;

    mNoteHeaderContainer = mLayout.findViewById(R.id.note_header_container);

    mToolbarCustomView = (LinearLayout)inflater.inflate(R.layout.note_ab_custom_view, container, false);
    if (TabletUtil.isTablet()) {
      mToolbarCustomView.setGravity(Gravity.LEFT);
    }

    initCustomTitleView();

    createNoteHeaderView();

    mViewPresenceLayout = buildPresenceLayout(318);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    mViewPresenceLayout.setLayoutParams(lp);
    mToolbarCustomView.addView(mViewPresenceLayout);

    mNoteHeaderContainer.addView(mNoteHeaderView);

    setListeners();

    // Full screen flags are read from the intent unless restored from saved state
    boolean fullScreenOverride = false;
    // An empty bundle counts as no saved state.
    if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
      setGuid(savedInstanceState.getString("GUID"));
      mContentClass = ContentClass.of(savedInstanceState);
      mIsLinked =
          savedInstanceState.getBoolean("NOTE_LINKED");
      mMessageThreadId =
          savedInstanceState.getLong("MESSAGE_THREAD_ID");

      String src = savedInstanceState.getString("SRC_URI");
      String res = savedInstanceState.getString("RESULT_URI");
      mSrcUri = src == null ? null : Uri.parse(src);
      mResultUri = res == null ? null : Uri.parse(res);
      mResultResource = savedInstanceState.getParcelable("RESULT_RES");
      mResultModifiedTimeStamp =
          savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);
      mbNoteLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED");
      mUpsellableMimes =
          savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false);
      mBottomBannerDismissed =
          savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED");
      mMoveNoteGuid = savedInstanceState.getString("MOVE_NOTE_GUID");
      // The move notebook and title are restored only when a move was pending.
      if (mMoveNoteGuid != null) {
        mMoveNotebookGuid =
            savedInstanceState.getString("MOVE_NOTEBOOK_GUID");
        mMoveTitle = savedInstanceState.getString("MOVE_TITLE");
      }
      mConflictNoteGuid = savedInstanceState.getString("CONFLICT_GUID");
      if (mConflictNoteGuid != null) {
        mConflictNoteDate = savedInstanceState.getLong("CONFLICT_DATE");
      }
      if (savedInstanceState.containsKey("FULL_SCREEN")) {
        mbIsFullScreen =
            savedInstanceState.getBoolean("FULL_SCREEN", false);
        mbIsFullScreenOnly =
            savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false);
      } else {
        fullScreenOverride = true;
      }
      mNoteLockState.init(savedInstanceState);
      mWebPageLoadState.restoreFromSavedInstance(savedInstanceState);
      mInviteInfo =
          savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO");
      setPermissions(
          Permissions.fromBundle(savedInstanceState.getBundle("SI_PERMISSIONS"))
      );
    } else {
      setPermissions(new Permissions());
      fullScreenOverride = true;
    }

    Intent intent = mActivity.getIntent();
    LOGGER.debug(LogUtil.prettyPrint(intent));
    if (fullScreenOverride) {
      // FULL_SCREEN defaults to the full-screen-only value, so full-screen-only on its own also
      // turns full screen on.
      mbIsFullScreenOnly = intent.getBooleanExtra("FULL_SCREEN_ONLY", false);
      mbIsFullScreen =
          intent.getBooleanExtra("FULL_SCREEN", mbIsFullScreenOnly);
    }

    mEditSkittleSlideLayout = (EditSkittle)inflater
        .inflate(R.layout.skittle_edit, mLayout, false);
    mLayout.addView(mEditSkittleSlideLayout);
    mEditSkittleSlideLayout.setEditClickListener(new Runnable() {
      @Override
      public void run() {
        GATracker.trackEvent("edit skittle", "NoteViewFragment", "edit", 0);
        // When the host is VoiceMainActivity in tablet landscape, the edit tap is passed on as an
        // intent flag instead of opening the editor here.
        if (mActivity instanceof VoiceMainActivity
            && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
          Intent intent = getCurrentIntent();
          intent.putExtra("intent_param_pad_land_edit_click", true);
          handleFragmentAction(intent);
        } else {
          if (mIsBusinessNote) {
            GATracker.trackEvent("internal_android_show", "/editBusinessNote", "", 0);
          }
          editNote();
        }
      }
    });

    mHeaderSlideLayout =
        (SlideOutLayout)mLayout.findViewById(R.id.header_slideout_layout);
    mHeaderSlideLayout.setSlideOutDirection(SlideOutLayout.SlideOutDirection.UP);
    mHeaderSlideLayout.setImmediateRestState(true, 0, true);
    mHeaderSlideLayout.setSlideListener(new SlideOutLayout.SlideListener() {
      @Override
      public void onSlideStateChanged(boolean inRestState) {
        if (mbIsExited) {
          return;
        }
        if (inRestState) {
          mNoteHeaderContainer.setScrollY(mWebView == null ? 0 :
              mWebView.getScrollY());
          if (mHeaderSlideLayout.getSlideOutPos() != 0) {
            mHeaderSlideLayout.setImmediateRestState(true, 0, true);
          }
        }
      }
    });
    return mLayout;
  }

  public final void initCustomTitleView() {
    // Built once; later calls keep the existing view and its children.
    if (mCustomTitleView == null) {
      mCustomTitleView = new LinearLayout(mActivity);
      mCustomTitleView.setOrientation(LinearLayout.HORIZONTAL);
      mCustomTitleView.setGravity(Gravity.CENTER_VERTICAL);
      mCustomTitleView.setLayoutParams(
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mThreadUserActionBarTitle = new ThreadUserInfoView(mActivity);
      mThreadUserActionBarTitle.setMaxLines(1);
      mThreadUserActionBarTitle.setEllipsize(TextUtils.TruncateAt.END);
      int width = TabletUtil.isTablet() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
      mThreadUserActionBarTitle.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
      mThreadUserActionBarTitle.setGravity(Gravity.CENTER_VERTICAL);
      mCustomTitleView.addView(mThreadUserActionBarTitle);
    }
  }

  /**
   * Takes restrictions from the helper. Linked notes also get their notebook guid, restrictions
   * and business flag, while other notes clear them. Publicly shared notes are always read-only;
   * otherwise permissions come from the note and notebook restrictions.
   */
  @Override
  public void initDataFromHelper(@NonNull NotesHelper helper) {
    mNoteRestrictions = helper.getNoteRestrictions(0);
    if (mIsLinked) {
      mLinkedNotebookGuid = helper.getNotebookGuid(0);
      mLinkedNotebookRestrictions =
          LinkedNotebookRestrictionsUtil.getNotebookRestrictions(
              helper.getNotebookRestrictions(0)
          );

      mIsBusinessNote = getAccount()
          .notebooks()
          .isBusinessNotebook(mLinkedNotebookGuid);
    } else {
      mIsBusinessNote = false;
      mLinkedNotebookGuid = null;
      mLinkedNotebookRestrictions = null;
    }
    if (isViewPublicSharedNote()) {
      setPermissions(PermissionsHelper.buildReadOnlyPermissions());
    } else {
      setPermissions(PermissionsHelper.getPermissions(mNoteRestrictions,
          mLinkedNotebookRestrictions, mIsLinked));
    }
  }

  // Cancels any running animation and, if requested, hides the loading message layout.
  public void initializeInlinePremiumView(boolean initializeHidden) {
    if (mAnimator != null) {
      AnimationHelper.cancelAnimation(mAnimator);
      mAnimator = null;
    }
    // Looked up on every call; makeViewVisible depends on this assignment before it uses
    // mNoteLoadingMsgLayout.
    mNoteLoadingMsgLayout = mLayout.findViewById(R.id.loading_note_msg_layout);
    TextView mLoadingMsgText =
        mLayout.findViewById(R.id.loading_note_msg_layout_txt);
    if (initializeHidden) {
      mNoteLoadingMsgLayout.setVisibility(View.INVISIBLE);
      mLoadingMsgText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Main-thread handler for the load chain. Each case first removes queued copies of its own
   * message, so a burst of broadcasts collapses into one run. Unknown messages go to the base
   * class.
   */
  @Override
  public boolean internalHandleMessage(Message msg) {
    int what = msg.what;
    switch (what) {
      case MSG_FETCH_FROM_NETWORK_IF_NEEDED: { // fetch from network if needed
        LOGGER.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED");
        mHandler.removeMessages(MSG_FETCH_FROM_NETWORK_IF_NEEDED);
        setProgressBarVisibility(true);

        // The worker asks fetchSingleOrPublicShare first, whose callback shows a no-access error;
        // when its second value is true, nothing else happens. A negative current usn means the
        // note is not stored locally, so it is fetched and a sync started; either way the helper
        // refresh follows.
        new Thread() {
          @Override
          public void run() {
            if (fetchSingleOrPublicShare(
                getAccount(), getGuid(), mIntent,
                new Runnable() {
                  @Override
                  public void run() {
                    if (!isAttachedToActivity()) {
                      return;
                    }
                    showError(R.string.no_longer_have_access_to_note);
                  }
                }).second) {
              return;
            }

            if (getAccount().notes().getCurrentUsn(getGuid()) < 0) {
              try {
                getAccount().getFileHelper().tryToFetchNote(
                    mActivity,
                    getGuid(),
                    mIsLinked ? mLinkedNotebookGuid : null,
                    mIsLinked);
                SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                    "note {" + getGuid() + "} not synced, " + this.getClass().getName());
              } catch (Exception e) {
                LOGGER.error("Couldn't fetch note " + getGuid(), e);
              }
            }

            mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
          }
        }.start();
      }
      return true;
      case MSG_LOAD_NOTE: { // load note
        LOGGER.info("MSG_LOAD_NOTE");
        // Without a helper there is nothing to load; the refresh message supplies one later.
        if (mCurrentHelper == null) {
          LOGGER.debug("mCurrentHelper is null, so do nothing");
          return true;
        }

        // Clears leftovers from the previous note and flushes pending checkbox toggles before the
        // guid changes below.
        contentClassUiHandler.clearAnimation();
        mAudioController.stop();
        updateCheckBoxes();

        setGuid(mCurrentHelper.getGuid(0));
        mContentClass = mCurrentHelper.getContentClassObject(0);

        // On phones using the common editor, finished web clips open in the editor instead and
        // this screen closes.
        if (NavigationManager.useCommonEditor()
            && !TabletUtil.isTablet()
            && isFinishedWebClip()) {

          Intent newIntent = new Intent(mIntent);
          String contentClassName = "";
          newIntent.putExtra("CONTENT_CLASS", contentClassName);
          newIntent.setClass(mActivity, NewNoteActivity.class);
          startActivity(newIntent);
          finishActivity();
          return true;
        }

        updateNoteTitle(mCurrentHelper.getTitle(0), mCurrentHelper.canUpdateTitle(0));

        // Notebook name, permissions and workspace are read on a worker; the views showing them
        // are updated on the main thread once they are known.
        new Thread(new Runnable() {
          @Override
          public void run() {
            refreshNoteAndNotebookInfo(mCurrentHelper.getNotebookGuid(0));
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                if (mbIsExited) {
                  return;
                }

                if (mMessageThreadId > 0) {
                  setScreenTitle("");
                  showBackToWorkChatToolTipIfNeeded();
                  mThreadUserActionBarTitle.setMessageContacts(getMessageContacts());
                } else {
                  setScreenTitle("");
                }
                updateNotebookViews();
                refreshTags();
                refreshReminderInfo();

              }
            });
            mNoteHeaderView.refreshSharing();
            if (mCurrentHelper.hasResourceOfMimeType(0,
                MimeUtil.getSearchUpsellMimeTypes())) {
              // The upsell dialog is skipped while another dialog is on screen.
              if (mDisplayedDialog != -1) {
                LOGGER.debug("internalHandleMessage - skipping call to showSearchUpsellDialog"
                    + " because another dialog is on screen");
              } else {
                UpsellDialogActivity.showSearchUpsellDialog(
                    mActivity,
                    getAccount(),
                    mActivity.mShowDialogCallOrigin);
              }
            }
          }
        }).start();

        mIsNoteCached = mCurrentHelper.isCached(0);
        mNoteEnmlSize = mCurrentHelper.getContentLength(0);
        int stateMask = mCurrentHelper.getStateMask(0);

        // A corrupted note shows the repair dialog instead of loading.
        if (NoteStateMask.isCorrupted(stateMask)) {
          betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ENML_VALIDATION);
          return true;
        }

        // At most one notice shows, in this order: conflict, size exceeded, quota exceeded, ENML
        // length exceeded; with none, the info card is hidden.
        if (!TextUtils.isEmpty(mConflictNoteGuid)) {
          showNoteConflictBanner();
        } else if (NoteStateMask.isExceededSizeSet(stateMask) && !isSpaceMember()) {
          EvernoteBanner.showNoteSizeExceededBanner(mActivity, this, mInfoCardContainer);
        } else if (NoteStateMask.isExceededQuota(stateMask) && !isSpaceMember()) {
          showQuotaExceededUi(getAccount().info());
        } else if (NoteStateMask.isExceededEnmlSize(stateMask)) {
          showEnmlLengthExceededDialog();

        } else {
          hideInfoCard();
        }


        loadNote();

      }
      return true;
      // Builds a new helper and reads conflict details on a worker. On the main thread it then
      // swaps helpers under mHelperLock, cleans the old one and moves on to MSG_LOAD_NOTE, unless
      // a content-class app takes the note over.
      case MSG_WRK_REFRESH_NOTE_HELPER: { // refresh note helper
        LOGGER.debug("MSG_WRK_REFRESH_NOTE_HELPER");
        mHandler.removeMessages(MSG_WRK_REFRESH_NOTE_HELPER);
        setProgressBarVisibility(true);
        new Thread(new Runnable() {

          @Override
          public void run() {
            if (TextUtils.isEmpty(getGuid())) {
              LOGGER.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
              return;
            }

            final NotesHelper helper = createNotesHelper();
            if (helper == null) {
              return;
            }
            mConflictNoteGuid = null;
            try {
              mConflictNoteGuid =
                  getAccount().notes().getConflictNoteGuid(getGuid(), mIsLinked);
              if (mConflictNoteGuid != null) {
                mConflictNoteDate =
                    getAccount().notes().getNoteCreationDate(mConflictNoteGuid, mIsLinked);
              }
            } catch (Throwable e) {
              LOGGER.error(e);
            }

            mHandler.post(new Runnable() {
              @Override
              public void run() {
                if (mbIsExited) {
                  return;
                }

                Intent intent = new Intent(mIntent);
                if (mPermissions != null) {
                  intent.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
                }
                // The header gets the new helper, with current permissions added to the intent,
                // before the swap.
                mNoteHeaderView.init(helper, intent, null);

                NotesHelper oldHelper = mCurrentHelper;

                synchronized (mHelperLock) {

                  mCurrentHelper = helper;
                  contentClassUiHandler.setContentClass(mCurrentHelper.getContentClassObject(0));
                  mActivity.invalidateOptionsMenu();
                  if (oldHelper != null) {
                    oldHelper.clean();
                  }

                  // Clip buttons are recomputed for the new helper before the load that uses them.
                  checkClipperButtons();

                  if (handleContentClassAppNote(true, true)) {
                    return;
                  } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_NOTE);
                  }
                }
              }
            });
          }

        }).start();

        return true;
      }
      default:
        break;
    }
    return super.internalHandleMessage(msg);
  }

  @Override
  public void onCancelDecryptDialog(EditText et) {
    // Cancelling the dialog drops the request, so the page can ask for another block.
    mPassphraseRequest = null;
  }

  /**
   * Opens a URL coming from the page or a menu. An action query parameter is taken out and passed
   * on. Resource URLs under the app's provider go to downloadRes, note links go to resolveNote,
   * and anything else becomes an ACTION_VIEW intent with read permission. Returns true when
   * handled, and false for an empty URL or when no activity could be started.
   */
  public boolean loadUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    Uri parsedUri = Uri.parse(url);
    String action = null;
    try {
      action = parsedUri.getQueryParameter("action");
      if (action != null) {
        // Only the parameter written exactly as ?action= is removed; for example x?action=play
        // becomes x with action "play".
        url = url.replace("?action=" + URLEncoder.encode(action, "UTF-8"), "");
      }
    } catch (Exception e) {
      LOGGER.error("Error parsing url for action", e);
    }

    if ("com.obnevio.everconnection.yinxiangprovider".equals(parsedUri.getAuthority())
        && url.contains("resources")) {
      downloadRes(parsedUri, action);
      return true;
    }

    try {
      if (NoteLinkHelper.isEvernoteNoteLinkingUri(parsedUri)) {
        resolveNote(Uri.parse(url));
      } else {
        handleFragmentAction(
            new Intent(Intent.ACTION_VIEW, parsedUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
      }
      return true;
    } catch (Exception e) {
      LOGGER.error("webview:loadurl", e);
      ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
    }
    return false;
  }

  /**
   * Loads the note content into a web view.
   */
  public void loadWebView() {
    LOGGER.debug("loadWebView()");
    // A matching hash means the page on screen already shows this content. The call also records
    // the hash of the content about to load, which onPageFinished promotes to the loaded hash.
    if (mWebPageLoadState.isSameContentLoaded(true)) {
      LOGGER.debug("same content, already loaded");
      setProgressBarVisibility(false);
      onContentViewInstantiated();
      return;
    }

    if (mLoadWebTask != null) {
      mLoadWebTask.cancel(true);
    }

    mLoadError = false;

    mbNoteContentLoaded = false;
    if (mWebView == null) {
      setupWebView();
    } else {
      mWebView.stopLoading();
      mWebView.clearView();
    }

    mWebViewRenderingFinished = false;

    // Works out the note's HTML URI off the main thread and loads it. The URI encodes fit to
    // screen and resource support, so toggling fit to screen produces a different URI.
    mLoadWebTask = new AsyncTask<Uri, Void, Uri>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();

        LOGGER.info("mLoadWebTask::onPreExecute()");

        mNoteLoadingReloadButton.setVisibility(View.GONE);
        mNoteLoadingInnerLayout.setVisibility(View.GONE);
        mNoteLoadingInfo.setVisibility(View.VISIBLE);
        mCheckBoxBlockInterface.reset();
      }

      @Override
      protected Uri doInBackground(Uri... params) {
        if (isCancelled()) {
          return null;
        }

        final Uri baseUri = params[0];

        // For search results, earlier highlight tasks are cancelled and the search info is reset
        // for this note and search key.
        if (mbIsSearch) {
          //stop all keyword highlight if any
          if (mHighlightImagesTask != null) {
            mHighlightImagesTask.cancel(true);
            mHighlightImagesTask = null;
          }

          if (mHighlightKeywordsTask != null) {
            mHighlightKeywordsTask.cancel(true);
            mHighlightKeywordsTask = null;
          }
          mKeywordSearchInfo.init(baseUri, mActivity.getIntent().getStringExtra("EXTRA_KEY"));
        }

        if (isCancelled()) {
          return null;
        }

        final boolean supportResources = !TextUtils.isEmpty(mCurrentHelper.getContentClass(0));

        // Find out if fit to screen is turned on or off by default
        boolean fitToScreen = mbIsFitToScreenPossible && mbFitToScreen;

        int userId = getAccount().info().getUserId();
        return mIsLinked ? EvernoteContract.LinkedNotes.getHtmlUri(userId, getGuid(), null, false, fitToScreen,
            supportResources) : EvernoteContract.Notes.getHtmlUri(userId, getGuid(), null, false, fitToScreen,
            supportResources);
      }

      @Override
      protected void onPostExecute(Uri result) {
        if (!isAttachedToActivity()) {
          return;
        }
        if (mCurrentHelper != null && !mCurrentHelper.isClosed()) {
          LOGGER.info("mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + mbIsFitToScreenPossible +
              " title =" + mCurrentHelper.getTitle(0));
          // Kept so onPageFinished and onReceivedError act only for this URL.
          mCurrentLoadingUri = result.toString();
          LOGGER.info("loadWebView()::loading=" + mCurrentLoadingUri);
          // Checkbox toggles count for this guid from here on.
          mCheckBoxBlockInterface.noteGuid = getGuid();
          mWebView.loadUrl(mCurrentLoadingUri);
        }
      }
    };

    if (mDownloadResTask != null) {
      mDownloadResTask.cancel(true);
      mDownloadResTask = null;
    }

    Uri uri = getBaseNoteContentUri().buildUpon().appendEncodedPath(getGuid()).build();
    LOGGER.info("loadWebView()::Base uri=" + uri);

    mLoadWebTask.execute(uri);
    // Set when the page starts; mbNoteContentLoaded marks the finished page.
    mbNoteLoaded = true;
  }

  /**
   * First stage of showing a note. It clears the views, blanks the web view unless the same
   * content is already loaded, and in the background checks lock state, analyses attachments and
   * decides editability. Its result calls setViewNormal, which leads to loadNoteContentView,
   * unless the task was cancelled, the fragment is detached or hidden, or the helper is closed.
   */
  public void loadNote() {
    setProgressBarVisibility(true);
    mbNoteLoaded = false;
    mbNoteContentLoaded = false;
    refreshToolbar();

    if (mLoadNoteTask != null) {
      mLoadNoteTask.cancel(true);
    }

    if (mWebView != null) {
      // isSameContentLoaded(false) starts no load; a mismatch also clears any pending hash.
      if (!mWebPageLoadState.isSameContentLoaded(false)) {
        mWebView.clearView();
        mWebView.loadUrl("about:blank");
      }
    }
    clearContentViews();

    mLoadNoteTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onCancelled() {
        super.onCancelled();

        // make sure progressbar is not shown infinitely
        setProgressBarVisibility(false);
      }

      @Override
      protected Void doInBackground(Void... params) {
        if (isCancelled()) {
          return null;
        }
        clearNotelockLayoutContainerAnimation();
        try {
          if (mIsLinked && !mIsBusinessNote) {
            // Updates the status of mIsBusinessNote.
            mIsBusinessNote = getAccount().notebooks().isBusinessNotebook(mLinkedNotebookGuid);
          }
          checkNoteLockState();
          LOGGER.debug("lock: note is lockable: " + mNoteLockState.mIsLockable
              + " (guid:" + getGuid() +
              ", isLinked:" + mIsLinked + ")");
          resetNoteLockStatusRunnable();
        } catch (Throwable e) {
          LOGGER.error("lock:", e);
        }

        // mResList was set on the main thread before the task started, so this cancels downloads
        // of this note's resources.
        stopDownloads();
        if (!singleInitFinished) {
          mHasMultipleNotebooks = NoteListFragment.hasMultipleNotebooks(getAccount().info());
          singleInitFinished = true;
        }
        analyzeNoteAttachments(mCurrentHelper.getSource(0), mCurrentHelper.getContentClass(0),
            getGuid(), mLinkedNotebookGuid);

        // Notes whose images exceed 100 MB are not loaded
        if (mHasImages && mTotalImageSize > 104857600L) {
          // Above the image size limit the dialog is shown and the task cancels itself, so
          // onPostExecute is skipped and onCancelled hides the progress bar.
          showDialog(321);
          cancel(true);
        }

        mIsEditableContentClass = mCurrentHelper.getContentClassObject(0)
            .isEditable(true, getAccount().info().isChinaProfile());
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        LOGGER.info("onPostExecute mbIsExited=" + mbIsExited);
        if (!isAttachedToActivity()) {
          LOGGER.debug("onPostExecute() - return because mbIsExited=true");
          return;
        }
        hideNoteLockBanner();

        if (isCancelled()) {
          LOGGER.debug("loadNote task was cancelled.");
          return;
        }
        if (mVisibleState < 2) {
          return;
        }
        if (mCurrentHelper == null || mCurrentHelper.isClosed()) {
          return;
        }
        LOGGER.info(" title =" + mCurrentHelper.getTitle(0) + " noteOverride=" + mNoteTypeOverride);
        setViewNormal();
        refreshToolbar();
      }
    };

    if (mDownloadResTask != null) {
      mDownloadResTask.cancel(true);
      mDownloadResTask = null;
    }

    // Read before execute so the background step's stopDownloads sees this note's list.
    mResList = getAccount().notes().getResGuids(getGuid(), mIsLinked);

    mLoadNoteTask.execute();
  }

  /**
   * Business cards get their own view; every other note shows and loads the web view.
   */
  public void loadNoteContentView() {
    if (mContentClass.equals(ContentClass.BIZ_CARD)) {
      loadBizCardNoteView();
    } else {
      showWebView();
      loadWebView();
    }
  }

  /**
   * The card view is built once, and from then on the note counts as viewed. Its hidden web
   * content is reloaded on a new thread on every call.
   */
  public final void loadBizCardNoteView() {
    //Setup a custom layout containing a CardscanBizCardView.
    if (mCustomNoteContentView == null) {
      final ScrollView bizCardView = (ScrollView)mLayout.
          findViewById(R.id.bizcard_view_container);
      final CardscanBizCardView cardView = new CardscanBizCardView(mActivity);
      cardView.setContainingFragment(NoteViewFragment.this);
      cardView.setId(R.id.web_view);
      cardView.setViewingMode(true);
      cardView.setLayoutParams(new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      bizCardView.addView(cardView);
      //From the time the custom ContentView is set for this fragment we
      //assume that the user has viewed the note.
      mCustomNoteContentView = cardView;

      updateLastViewed(mLinkedNotebookGuid);
    }

    new Thread(new Runnable() {
      @Override
      public void run() {
        CardscanBizCardView cardView = (CardscanBizCardView)mCustomNoteContentView;
        cardView.loadHiddenWebViewContent();
      }
    }).start();
  }

  /**
   * Brings the loading panel back with its message hidden, as onConfigurationChanged does while
   * the premium view covers a page still rendering.
   */
  public void makeViewVisible() {
    initializeInlinePremiumView(false);
    mNoteLoadingMsgLayout.setVisibility(View.INVISIBLE);
    mNoteLoadingInfo.setVisibility(View.VISIBLE);
  }

  /**
   * Starts a new clip of the note's source link, titled with the note, carrying the given reason.
   */
  @Override
  public void invokeClipper(String source) {
    Intent clip = new Intent(mActivity, ClipActivity.class);
    clip.setAction(Intent.ACTION_SEND);
    clip.putExtra(Intent.EXTRA_SUBJECT, mCurrentHelper.getTitle(0));
    clip.putExtra(Intent.EXTRA_TEXT, mCurrentHelper.getSourceLink(0));
    clip.putExtra("NOTE_GUID", mCurrentHelper.getGuid(0));
    clip.putExtra("IS_LINKED", mIsLinked);
    clip.putExtra("REASON", source);
    mActivity.startActivity(clip);
  }

  /**
   * @return true if mBottomBannerView exists and is visible.
   */
  public boolean isBottomBannerVisible() {
    return mBottomBannerView != null && mBottomBannerView.getVisibility() == View.VISIBLE;
  }

  /**
   * Starts a new message thread with this note attached, addressed to the given viewer.
   */
  @Override
  public void launchNoteMessageComposer(Viewer recipient) {
    Intent intent = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
        .setIsNewThread(true)
        .setAttachmentType(MessageAttachmentType.NOTE.getValue())
        .setNoteGuid(getGuid())
        .setNotebookGuid(mCurrentHelper.getNotebookGuid(0))
        .setIsLinked(mIsLinked)
        .setIsBusiness(mIsBusinessNote)
        .setAttachmentTitle(mCurrentHelper.getTitle(0))
        .setForceDisableTabMode(true)
        .setOpenNotesInFullScreen(true)
        .setViewer(recipient)
        .setFragmentId(300)
        .build();
    startActivity(intent);
  }

  /**
   * A note counts as a finished clip when its class is POST_WEB_CLIP, or when it has no class but
   * a source.
   */
  public final boolean isFinishedWebClip() {
    return mContentClass.equals(ContentClass.POST_WEB_CLIP)
        || (mContentClass.equals(ContentClass.EMPTY)
        && !TextUtils.isEmpty(mCurrentHelper.getSource(0)));
  }

  /**
   * True only while unsaved toggles exist for a page that started loading.
   */
  public final boolean isCheckboxesChanged() {
   return !mCheckBoxBlockInterface.checkBoxes.isEmpty() && !TextUtils.isEmpty(mCheckBoxBlockInterface.noteGuid);
  }

  @Override
  public NoteLockManager.INoteLockCallback noteLockStatusCallback() {
    return mNoteLockStatusCallback;
  }

  @Override
  public boolean isBusiness() {
    return mIsBusinessNote;
  }

  /**
   * Extras saved under bextra are merged back into the intent before handleIntent reads it, so a
   * recreated fragment reopens the same note.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LOGGER.debug("onActivityCreated()");
    if (mIntent == null) {
      mIntent = mActivity.getIntent();
    }
    if (savedInstanceState != null) {
      Bundle bundle = savedInstanceState.getBundle("bextra");

      mIntent.putExtras(bundle);
    }
    handleIntent(mIntent);
  }

  /**
   * Routes results by request code: 1 tags, 2 reminder, 3 notebook move, 8 sharing, plus the
   * editor, note info, task, and markup or edit codes. Errors collect in errorCode and are toasted
   * once at the end, and the base class sees every result.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOGGER.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode);
    int errorCode = -1;

    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          ArrayList<String> tagNames = data.getStringArrayListExtra("TAGS");
          mNoteHeaderView.onTagsChanged(tagNames, /* groupGuids */null);
        }
        break;

      case 2:
        if (resultCode == Activity.RESULT_OK) {
          handleReminderDatePicked(data);
        }
        break;

      case 3:
        changeNotebook(resultCode, data);
        break;

      case 8:
        if (resultCode == Activity.RESULT_OK && data != null) {
          mNoteHeaderView.refreshSharing();
        }
        break;

      case REQUEST_CODE_EDIT_NOTE:
        MessageManager.getInstance()
            .showDialog(mActivity, getAccount(), DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
        break;

      case REQUEST_CODE_NOTE_INFO:
        mHandlingInfoClick = false;
        break;

      case REQUEST_CODE_CREATE_TASK:
        if (data != null && data.getBooleanExtra("create_taskify_result", false)) {
          ToastUtils.showToast(R.string.add_to_task_success, Toast.LENGTH_SHORT);
        } else {
          ToastUtils.showToast(R.string.add_to_task_failed, Toast.LENGTH_SHORT);
        }
        break;

      // Markup and external edits share this path. A RESOURCE JSON from the editor takes priority;
      // otherwise the returned data URI, or the mResultUri set before launch, is checked for a
      // newer modified time.
      case REQUEST_CODE_MARKUP:
      case REQUEST_CODE_EDIT:
        long modified = -1;
        if (data != null && data.hasExtra("RESOURCE")) {
          String resourceDataJSON = data.getStringExtra("RESOURCE");
          if (resourceDataJSON != null) {
            try {
              JSONObject resourceData = new JSONObject(resourceDataJSON);
              mResultResource = new DraftResource(resourceData);
              if (mResultResource.getUri() == null) {
                throw new IllegalArgumentException(
                    "Invalid parameters: Passed resource JSON is missing the URI.");
              }
              modified = FileUtils.getLastModifiedTimeStamp(mResultResource.getUri());
            } catch (Exception e) {
              LOGGER.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
              SystemUtils.reportException(new DataLossException(e));
              errorCode = R.string.operation_failed;
              break; // we are done we have no file to check or save
            }
          }
        } else {
          if (data != null && data.getData() != null) {
            mResultUri = data.getData();
          }
          modified = FileUtils.getLastModifiedTimeStamp(mResultUri);
        }
        // A non-OK result still counts as an edit when the file is newer than before launch; for
        // example 2000 after a recorded 1500 passes. Only non-OK with no newer time is treated as
        // unedited.
        if (resultCode != Activity.RESULT_OK && modified <= mResultModifiedTimeStamp) {
          // Image was not marked up
          errorCode = R.string.no_file_edited;
          mResultUri = null;
          mResultResource = null;
          break;
        }

        // Posted so the insert dialog opens after this result is handled; any earlier instance is
        // removed first so only one shows.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (mMarkingUp) {
              // remove previous dialog
              removeDialog(DIALOG_INSERT_MARKED_IMAGE);
            }
            showDialog(DIALOG_INSERT_MARKED_IMAGE);
            mMarkingUp = true;
          }
        });

        break;

      default:
        break;
    }
    //Toast for error message
    if (errorCode != -1) {
      ToastUtils.showToast(errorCode, Toast.LENGTH_SHORT);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

    /**
     * Ids for dialogs built in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 301;
    static final int DIALOG_EXPORTING_RES = 306;
    static final int DIALOG_INSERT_MARKED_IMAGE = 307;
    static final int DIALOG_DISCARD_MARKUP = 308;
    static final int DIALOG_SAVING_MARKED_IMAGE = 309;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /*
         * If the webview is still rendering the note,
         * cancel the running animation and show the view again
         */
        if (mShowingInlinePremiumView && !mWebViewRenderingFinished) {
            if (mAnimator != null) {
                AnimationHelper.cancelAnimation(mAnimator);
                mAnimator = null;
            }
            makeViewVisible();
        }
    }

    /**
     * Called once a page finishes, or when the same content is found already loaded. Shows the
     * view matching the content class and forces a relayout.
     */
    public void onContentViewInstantiated() {
        // Handle Custom NoteViews here
        if (mContentClass.equals(ContentClass.BIZ_CARD)) {
            if (mCustomNoteContentView != null) {
                // make visible is this is a CardscanBizcardView
                if (mCustomNoteContentView instanceof CardscanBizCardView) {
                    mCustomNoteContentView.setVisibility(View.VISIBLE);
                    ((View) mCustomNoteContentView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    mCustomNoteContentView.setVisibility(View.GONE);
                }
            }
        } else if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }

        mLayout.forceLayout();
    }

    /**
     * Acts on the item from the last tap. Edit and save use mResourceUri and open uses mLinkUri;
     * view opens images in the gallery and other types as URLs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        mLongClicked = false;

        switch (item.getItemId()) {
            case R.id.open_link: {
                GATracker.trackEvent("internal_android_context", "NoteViewFragment", "open", 0);
                loadUrl(mLinkUri);
                return true;
            }
            case R.id.edit: {
                // A non-null action makes downloadRes offer play or download for audio; for other
                // types it goes on to the attachment flow.
                downloadRes(Uri.parse(mResourceUri), "edit");
                return true;
            }
            case R.id.view:
            case R.id.play:
                GATracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0);
                if (mMime != null && mMime.startsWith("image")) {
                    setViewImage(mResourceUri, null);
                } else {
                    loadUrl(mResourceUri);
                }
                return true;
            case R.id.save: {
                GATracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0);
                exportResource(getAccount(), mResourceUri, getGuid(), mIsLinked);
                return true;
            }
            case R.id.markup:
                startMarkup();
                return true;
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog shown before recreation is rebuilt only when this fragment owns its id.
        if (savedInstanceState != null) {
            mDisplayedDialog = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1);
        }

        if (mDisplayedDialog > 0
                && canBuildDialog(mDisplayedDialog)) {
            betterShowDialog(mDisplayedDialog);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the menu mContextMenuId names. The open item is hidden for media with no link.
     * Images show markup, disabled for notes with a content class, and audio shows play in place
     * of view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        int contextMenuId = mContextMenuId;

        mActivity.showingContextMenu(this);

        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(contextMenuId, menu);

        // Disable open option (allows user to open a resource only)
        if (contextMenuId == R.menu.note_media_click_context
                && TextUtils.isEmpty(mLinkUri)) {
            menu.findItem(R.id.open_link).setVisible(false);
        }

        if (mMime != null) {
            if (mMime.startsWith("image")) {
                MenuItem markup = menu.findItem(R.id.markup);
                if (markup != null) {
                    markup.setVisible(true);
                    if (!TextUtils.isEmpty(mCurrentHelper.getContentClass(0))) {
                        // disable editing for external images
                        markup.setEnabled(false);
                    }
                }
            } else if (mMime.startsWith("audio")) {
                MenuItem play = menu.findItem(R.id.play);
                if (play != null) {
                    play.setVisible(true);
                }
                MenuItem view = menu.findItem(R.id.view);
                if (view != null) {
                    view.setVisible(false);
                }
            }
        } else {
            LOGGER.error("onCreateContextMenu()::mMime is null");
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {
            // Cannot be cancelled; it stays until the save broadcast or a failure removes it.
            case DIALOG_SAVING_MARKED_IMAGE:
                ProgressDialog progressPd = new ProgressDialog(mActivity);
                progressPd.setMessage(mActivity.getString(R.string.saving));
                progressPd.setIndeterminate(true);
                progressPd.setCancelable(false);

                return progressPd;

            case DIALOG_EXPORTING_RES:
                ProgressDialog exportingPd = new ProgressDialog(mActivity);
                exportingPd.setMessage(mActivity.getString(R.string.loading));
                exportingPd.setIndeterminate(true);
                exportingPd.setCancelable(true);
                // Cancelling the export dialog also cancels the export task.
                exportingPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (mExportResTask != null) {
                            mExportResTask.cancel(true);
                        }
                    }
                });

                return exportingPd;

            case DIALOG_INSERT_MARKED_IMAGE:
                // replace or append images here
                final MarkupTracker markupTracker = new MarkupTracker(mActivity, "ENAndroid");
                markupTracker.trackPageView(new TrackerPage("NoteViewFragment"));
                return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.replace_res_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.replace_res_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            markupTracker.trackEvent(new TrackerEvent("send",
                                                                  "option_selected",
                                                                  "replace_button"));
                            mMarkingUp = false;
                            //Clear the insert dialog before bringing up the save dialog
                            removeDialog(DIALOG_INSERT_MARKED_IMAGE);

                            new Thread(new Runnable() {
                                public void run() {
                                    if (mResultResource == null && mResultUri != null) {
                                        DraftResource mResource = new DraftResource();
                                        mResource.setUri(mResultUri);
                                        replaceResource(mSrcUri, mResource);
                                    } else if (mResultResource != null) {
                                        replaceResource(mSrcUri, mResultResource);
                                    }
                                    mResultResource = null;
                                    mResultUri = null;
                                }
                            }).start();

                            showDialog(DIALOG_SAVING_MARKED_IMAGE);
                        }
                    }).setNegativeButton(R.string.add_res_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            markupTracker.trackEvent(new TrackerEvent("send",
                                                                  "option_selected",
                                                                  "append_button"));
                            mMarkingUp = false;
                            //Clear the insert dialog before bringing up the save dialog
                            removeDialog(DIALOG_INSERT_MARKED_IMAGE);

                            new Thread(new Runnable() {
                                public void run() {
                                    if (mResultResource == null && mResultUri != null) {
                                        DraftResource mResource = new DraftResource();
                                        mResource.setUri(mResultUri);
                                        appendResource(mResource);
                                    } else if (mResultResource != null) {
                                        appendResource(mResultResource);
                                    }
                                    mResultUri = null;
                                    mResultResource = null;
                                }
                            }).start();

                            showDialog(DIALOG_SAVING_MARKED_IMAGE);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mMarkingUp = false;
                            showDialog(DIALOG_DISCARD_MARKUP);
                        }
                    }).create();

            // Confirm that the user wants to discard the markup they have done.
            case DIALOG_DISCARD_MARKUP:
                // OK discards the markup; cancel returns to the insert choice.
                return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.discard_markup_title)
                    .setMessage(R.string.discard_markup_text)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_DISCARD_MARKUP);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_DISCARD_MARKUP);
                            showDialog(DIALOG_INSERT_MARKED_IMAGE);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            removeDialog(DIALOG_DISCARD_MARKUP);
                        }
                    }).create();

            case DIALOG_PROGRESS:
                progressPd = new ProgressDialog(mActivity);
                progressPd.setMessage(mActivity.getString(R.string.loading));
                progressPd.setIndeterminate(true);
                progressPd.setCancelable(true);
                return progressPd;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy() {

        // Tears down under mLock, so WebView callbacks that take the same lock wait until teardown
        // ends. Queued load messages and the running tasks are cancelled and the web view
        // destroyed; downloads are stopped on a separate thread.
        try {
            if (mScreenOffReceiver != null) {
                LOGGER.debug("onDestroy screen off receiver unregistered");
                Evernote.getEvernoteApplicationContext().unregisterReceiver(mScreenOffReceiver);
                mScreenOffReceiver = null;
            }
        } catch (Exception e) {
            LOGGER.error("unregistering mScreenOffReceiver", e);
        }

        synchronized (mLock) {
            super.onDestroy();

            mHandler.removeMessages(MSG_LOAD_NOTE);
            mHandler.removeMessages(MSG_WRK_REFRESH_NOTE_HELPER);

            mAudioController.stop();

            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.clearView();
                Evernote.watchForLeak(Evernote.getEvernoteApplicationContext(), mWebView);
            }

            if (mLoadNoteTask != null) {
                mLoadNoteTask.cancel(true);
            }
            if (mHighlightImagesTask != null) {
                mHighlightImagesTask.cancel(true);
                mHighlightImagesTask = null;
            }
            if (mHighlightKeywordsTask != null) {
                mHighlightKeywordsTask.cancel(true);
                mHighlightKeywordsTask = null;
            }
            if (mHandleClickTask != null) {
                mHandleClickTask.cancel(true);
                mHandleClickTask = null;
            }
            if (mHandleLongClickTask != null) {
                mHandleLongClickTask.cancel(true);
                mHandleLongClickTask = null;
            }

            if (mNoteHeaderView != null) {
                mNoteHeaderView.clean();
                mNoteHeaderView.unRegisterShareUpdateReceiver();
            }

            destroyWebView();

            // start a new thread to stop the downloads so it doesn't block onDestroy.
            new Thread(new Runnable() {

                public void run() {
                    try {
                        stopDownloads();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action-bar item acts here; unknown ids go to the base class.
        switch (item.getItemId()) {
            case R.id.print:
                GATracker.trackEvent("action bar", "NoteViewFragment", "print", 0);
                printNote();
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.clip_again:
                betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_CLIP_AGAIN);
                return true;

            case R.id.restore_note:
                restoreNote();
                return true;
            case R.id.expunge_note:
                expungeNote();
                return true;
            case R.id.fit_to_screen:
                GATracker.trackEvent("action bar", "NoteViewFragment", "fitToScreen", 0);
                // Reposting MSG_LOAD_NOTE reloads with a URI carrying the new setting.
                mbFitToScreen = !mbFitToScreen;
                mHandler.sendEmptyMessage(MSG_LOAD_NOTE);
                return true;
            case R.id.slideshow:
                GATracker.trackEvent("action bar", "NoteViewFragment", "toggleView", 0);
                setViewImage();
                return true;
            case R.id.add_to_contacts:
                try {
                    if (mCustomNoteContentView != null
                            && mCustomNoteContentView instanceof CardscanBizCardView) {
                        Intent intent = ((CardscanBizCardView) mCustomNoteContentView)
                                .getAddToContactIntent();
                        if (intent != null) {
                            mActivity.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Error launching contact picker", e);
                    ToastUtils.showToast(R.string.add_to_contacts_error, Toast.LENGTH_SHORT);
                }
                return true;
            case R.id.create_task:
                GATracker.trackEvent("action bar", "NoteViewFragment", "createTask", 0);
                taskifyNote();
                return true;
            case R.id.goto_source:
                GATracker.trackEvent("action bar", "NoteViewFragment", "goToSource", 0);
                try {
                    String sourceLink = mCurrentHelper.getSourceLink(0);
                    // Links without an http prefix get one, so the view intent has a scheme to
                    // resolve.
                    if (!sourceLink.startsWith("http")) {
                        sourceLink = "http://" + sourceLink;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent = intent.setData(Uri.parse(sourceLink));
                    handleFragmentAction(intent);
                } catch (Exception e) {
                    LOGGER.error("Got to source error:=" + e, e);
                }
                return true;
            case R.id.search:
                handleSearchClick(); // launches the action bar search
                return true;
            case R.id.delete:
                GATracker.trackEvent("note", "note_action", "delete", 0);
                betterShowDialog(303);
                return true;
            case R.id.full_screen:
                if (mActivity instanceof NoteViewHolder) {
                    ((NoteViewHolder) mActivity).setFullScreenMode(true);
                    refreshToolbar();
                }
                return true;
            case R.id.full_screen_off:
                if (mActivity instanceof NoteViewHolder) {
                    ((NoteViewHolder) mActivity).setFullScreenMode(false);
                    refreshToolbar();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flushes checkbox toggles, cancels the pending load so it cannot finish in the background,
     * and stops the server usn check. onResume loads again if the note was not marked loaded.
     */
    @Override
    public void onPause() {

        try {
            if (mNoteLockState.mIsLockable) {
                mNoteLockBannerContainer.clearAnimation();
                LOGGER.debug("lock:note lock check runnable cancelled");
            }
        } catch (Throwable t) {
            LOGGER.error(t);
        }

        updateCheckBoxes();

        try {
            if (mLoadNoteTask != null) {
                mLoadNoteTask.cancel(true);
                mLoadNoteTask = null;
            }
        } catch (Exception e) {
            LOGGER.error("error=" + e, e);
        }

        stopServerUsnCheck();

        super.onPause();
    }

    /**
     * updateOptionsMenu sets the visibility and returns false for a missing helper or a deleted
     * note. Notes from a single-note or public share show only share, work chat and settings; all
     * others go to the base class.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        updateEditSkittleAppearance();
        if (menu != null && updateOptionsMenu(menu)) {

            if (!updateOptionsMenu(menu))
                return;

            if (mNoteHeaderView.isNoteFromSingleNoteShare() || mNoteHeaderView.isNotePublicShared()) {
                for (final MenuItem menuItem : ActionBarUtil.getMenuItemList(menu)) {
                    switch (menuItem.getItemId()) {
                        case R.id.share:
                        case R.id.note_view_work_chat:
                            refreshShareOptionMenu(menuItem, false);
                            break;
                        case R.id.settings:
                            menuItem.setVisible(true);
                            break;
                        default:
                            menuItem.setVisible(false);
                    }
                }
                return;
            }
            super.onPrepareOptionsMenuInternal(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is counted once per guid, split into business, joined and personal notes by
        // the linked notebook guid and the business flag.
        if (!TextUtils.equals(mTrackedGuid, getGuid())) {
            mTrackedGuid = getGuid();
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
                if (mScreenOffReceiver == null) {
                    // defeat the screen locker
                    final IntentFilter screenOff = new IntentFilter();
                    screenOff.addAction(Intent.ACTION_SCREEN_OFF);
                    mScreenOffReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                String action = intent.getAction();
                                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                                    LOGGER.debug("keyguard is being reactivated");
                                    mActivity.getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                                }
                            } catch (Exception ex) {
                                LOGGER.error("registering ScreenOffReceiver::onReceive", ex);
                            }
                        }
                    };
                    // Registered on the application context and removed in onDestroy, so it stays
                    // active while the fragment is paused.
                    Evernote.getEvernoteApplicationContext().registerReceiver(mScreenOffReceiver, screenOff);
                    LOGGER.debug("onResume keyguard is being deactivated");
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("registering mScreenOffReceiver", ex);
        }

        if (!Global.accountManager().isLoggedIn()) {
            return;
        }

        final AppAccount account = Global.accountManager().getAccount(mActivity.getIntent());
        // An intent for another account is refused when the current account is not logged in.
        if (account != null && !account.equals(getAccount())) {
            if (!getAccount().isLoggedIn()) {
                showError(com.obnevio.everconnection.R.string.permission_denied);
                return; // trying to access a note without appropriate permission
            }
        }

        if (mNoteLockState.mIsLockable) {
            LOGGER.debug("lock:onResume lock check required, launched runnable");
            mNoteLockState.resetEditUser();
            hideNoteLockBanner();
        }
        // Called on every resume, whether or not the note is lockable.
        resetNoteLockStatusRunnable();

        // Without a helper the progress bar stays until the refresh supplies one. Otherwise an
        // unloaded note is loaded, a pending markup choice is shown again, and the server usn
        // check is scheduled 2000 ms later.
        if (mCurrentHelper == null) {
            setProgressBarVisibility(true);
        } else {
            if (!mbNoteLoaded) {
                loadNote();
            }
            mAudioController.onUiResume();
            if (mMarkingUp) {
                removeDialog(DIALOG_INSERT_MARKED_IMAGE);
                showDialog(DIALOG_INSERT_MARKED_IMAGE);
            }

            if (mbNoteLoaded) {
                LOGGER.debug("onResume - mbNoteLoaded is true");
            }
            rescheduleServerUsnCheck(2000L);
        }
    }

    /**
     * Writes the note's identity both to the bundle and into the intent, whose extras are saved
     * under bextra so onActivityCreated can merge them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("GUID", getGuid());
        mContentClass.saveIn(outState);
        outState.putBoolean("NOTE_LINKED", mIsLinked);
        outState.putLong("MESSAGE_THREAD_ID", mMessageThreadId);
        if (mSrcUri != null) {
            outState.putString("SRC_URI", mSrcUri.toString());
        }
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

        super.onSaveInstanceState(outState);
    }


    /**
     * Slides the header and edit button one way or the other as mScrollSlideout decides from the
     * scroll direction; the header's offset is corrected on every call.
     */
    @Override
    public void onScrollChanged(int l, int newScrollY, int oldl, int oldScrollY) {

        mLastKnownWebViewScrollY = newScrollY;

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
                    // Sliding happens only after the page has scrolled past the header.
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
                            mHeaderSlideLayout.setImmediateRestState(true, 0, true);
                            mNoteHeaderContainer.scrollTo(0, newScrollY);
                        }
                        // Reset after each slide so the next decision starts from fresh scroll
                        // input.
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
        // Sync status changes can show or hide the low-memory banner.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            checkLowMemoryState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter(ACTION_BEGIN_MARKUP);
        // Registered in onStart and unregistered in onStop. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws. Other apps' broadcasts
        // are kept out: RECEIVER_NOT_EXPORTED from API 33, before it the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(beginMarkupReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(beginMarkupReceiver, intentFilter, EvernoteContract.PERMISSION, null);
        }
        // The banner is rechecked each time the fragment starts.
        checkLowMemoryState();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(beginMarkupReceiver);
        // Audio pauses while the screen is not visible.
        mAudioController.pause();

        // close the reminder menu if it is open
        if (mNoteHeaderView != null) {
            mNoteHeaderView.dismissReminderMenu();
        }

    }

    /**
     * Reads the note's notebook and title on a worker, stores them as pending move details and
     * opens note info with REQUEST_CODE_NOTE_INFO. The guard flag blocks double taps until the
     * result returns, a failure clears it, or the fragment has exited.
     */
    @Override
    public void openDetailedInfos() {
        if (mHandlingInfoClick) {
            return;
        }
        mHandlingInfoClick = true;
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    String noteGuid = EvernoteService.getUpdatedGuid(getAccount(), getGuid(), 0);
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
                        mMoveNoteGuid = noteGuid;
                        mMoveNotebookGuid = notebookGuid;
                        mMoveTitle = title;

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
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
                                // The request code identifies this result when it comes back.
                                startActivityForResult(intent, REQUEST_CODE_NOTE_INFO);
                            }
                        });
                    }
                } catch (Exception e) {
                    mHandlingInfoClick = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Decides how to open a downloaded attachment. When both edit and view are possible and no
     * preference is stored, the user picks. A stored ATTACHMENT_ACTION of edit or view chooses
     * directly, a PDF that can be neither viewed nor edited goes to markup, and anything else
     * shows dialog 311.
     */
    public void postAttachmentDownloadFlow(Uri srcUri, String mime, String filename) {
        try {
            final boolean canEdit = mbNoteLoaded && mIsEditableContentClass && !isDeletedNote()
                    && !mPermissions.mNoUpdateContent
                    && MimeUtil.canEditMimeType(srcUri, mime);
            final boolean canView = MimeUtil.canViewMimeType(srcUri, mime);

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
            betterShowDialog(311);
            LOGGER.info("postAttachmentDownloadFlow - failed to open note resource: ", exception);
        }
    }


    @Override
    public void prepareOptionMenuItem(Menu menu, MenuItem item) {
        // Full-screen items show only in hosts that support them, one or the other by the current
        // mode. The fit-to-screen title names the state a tap switches to.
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
                if (!(mCustomNoteContentView instanceof CardscanBizCardView)) {
                    item.setVisible(false);
                }
                // Unlike the other cases, this one continues to the base class.
                break;
            }
             case com.obnevio.everconnection.R.id.export_res: {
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

    @Override
    public void refreshReminderInfo() {
        // The reminder is taken from the current helper before the base class shows it.
        mReminder = mCurrentHelper.getReminder(0);
        super.refreshReminderInfo();
    }

    public void refreshTags() {
        // Rebuilds the header's tag list from the current note.
        mNoteHeaderView.initTagList(null, true);
    }

    @Override
    public void refreshNoteFromServer() {
        // Resetting the load state makes the refreshed note render even if its hash matches.
        mWebPageLoadState.reset();
        refreshNote();
    }

    @Override
    public void refreshNote() {
        // Shows an updating dialog, removes the lock status runnable and asks the lock manager to
        // update the local copy. The result arrives in mNoteLockStatusCallback, which removes the
        // dialog.
        try {
            GATracker.trackEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_GENERIC_PROGRESS, R.string.updating_note);
            mHandler.removeCallbacks(mNoteLockStatusRunnable);

            getAccount().getNoteLockManager().updateLocalNote(getGuid(), mIsLinked,
                    mLinkedNotebookGuid, mLinkedNotebookRestrictions, mIsBusinessNote,
                    mNoteLockStatusCallback);
            schedulePeriodicUsnCheckIfNeeded();
        } catch (Throwable th) {
            betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_GENERIC_PROGRESS);
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reloadNote() exception:", th);
        }
    }

    @WorkerThread
    public void refreshNoteAndNotebookInfo(String notebookGuid) {
        // Worker step of MSG_LOAD_NOTE; reads notebook name, permissions and workspace for the
        // note's notebook. Linked notes fetch notebook restrictions with a blocking call. Publicly
        // shared notes get read-only permissions and keep the previous notebook name.
        NotesHelper helper = mCurrentHelper;
        if (helper == null) {
            return;
        }
        NoteRestrictions noteRestrictions = helper.getNoteRestrictions(0);
        if (mIsLinked) {
            mNotebookName = getAccount().notebooks().getNotebookName(notebookGuid, true);
            setPermissions(PermissionsHelper.getPermissions(noteRestrictions,
                    PermissionsHelper.getNotebookRestrictions(getAccount(), notebookGuid)
                            .blockingGet(), true));
        } else if (isViewPublicSharedNote()) {
            setPermissions(PermissionsHelper.buildReadOnlyPermissions());
        } else {
            mNotebookName = getAccount().notebooks().getNotebookName(notebookGuid, false);
            setPermissions(PermissionsHelper.getPermissions(noteRestrictions, null, false));
        }
        mWorkspaceName = getWorkspaceName(getAccount(), notebookGuid);
        mNotebookGuid = notebookGuid;
    }

    public final void removeNotificationExtra(Bundle bundle) {
        // When the intent came from a notification, removes its id and clears the stored upload
        // count and inbox lines.
        if (bundle != null && bundle.containsKey("notification_id")) {
            bundle.remove("notification_id");
            Preferences.getPreferences(mActivity.getApplicationContext()).edit().remove("upload_count")
                    .remove("notification_inbox_lines").apply();
        }
    }

    public void replaceResource(Uri uri, DraftResource resource) {
        LOGGER.debug("replaceResource()::srcUri=" + uri + "::resultResource=" + resource);
        // Worker step of the replace choice: reads the source resource's hash and mime, then
        // replaces that resource in the note with the edited one. A missing source row throws and
        // is reported like any other failure, by closing the saving dialog and toasting on the
        // main thread.
        try {
            byte[] hash = null;
            String mime;
            Cursor cursor = null;
            try {
                cursor = getAccount().getQueryHelper().query(uri, new String[]{"hash", "mime"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                } else {
                    LOGGER.error("replaceResource()::source uri not found ");
                    mime = null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (hash == null) {
                throw new IOException();
            }
            DraftResource sourceResource = new DraftResource(uri, hash, mime);
            new DraftEditHelper(getGuid(), mLinkedNotebookGuid, mIsLinked, getAccount().info())
                    .replaceResource(mActivity, sourceResource, resource, getAccount().info());
            return;
        } catch (Exception e) {
            LOGGER.error("replaceResource()::error" + e, e);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_SAVING_MARKED_IMAGE);
                if (mActivity != null) {
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void resolveNote(Uri uri) {
        // Rewrites a note link to match where the note is stored now, then opens it in a new note
        // view. It first looks the guid up as the current linked state suggests, then the other
        // way round; if both fail, the original URI is opened.
        mUrlResolverTask = new AsyncTask<Uri, Void, Uri>() {
            @Override
            public void onPreExecute() {
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(true);
                }
            }

            @Override
            public Uri doInBackground(Uri... params) {

                Uri result = null;
                if (params != null && params.length > 0) {
                    result = params[0];
                }
                if (result == null) {
                    return null;
                }

                List<String> segments = result.getPathSegments();
                boolean isLinked = mIsLinked;
                String noteGuidInUri = null;
                try {
                    noteGuidInUri = segments.get(3);

                    String thisTimeNotebookGuidInUri =
                            isLinked ?
                                    getAccount().notes().getLinkedNotebookGuidForNote(noteGuidInUri) :
                                    getAccount().notes().getNotebookGuidForNote(noteGuidInUri, false);

                    if (!TextUtils.isEmpty(thisTimeNotebookGuidInUri)) {
                        result = NoteLinkHelper.getEvernoteNoteLinkingUri(getAccount(), noteGuidInUri,
                                isLinked ? thisTimeNotebookGuidInUri : null);
                        return result;
                    }

                } catch (Exception e) {
                }

                // Try the lookup the other way round
                try {
                    String thisTimeNotebookGuidInUri = !isLinked ? getAccount().notes()
                            .getLinkedNotebookGuidForNote(noteGuidInUri) : getAccount().notes()
                            .getNotebookGuidForNote(noteGuidInUri, false);
                    if (!TextUtils.isEmpty(thisTimeNotebookGuidInUri)) {
                        result = NoteLinkHelper.getEvernoteNoteLinkingUri(getAccount(), noteGuidInUri,
                                !isLinked ? thisTimeNotebookGuidInUri : null);
                        return result;
                    }
                } catch (Exception e) {
                }

                return result;
            }

            @Override
            public void onPostExecute(Uri redir) {

                if (isAttachedToActivity()) {
                    setProgressBarVisibility(false);

                    Uri result = redir;
                    // Open the resolved Uri in the note view
                    Intent myNewIntent = new Intent();
                    myNewIntent.setClass(mActivity.getApplicationContext(),
                            NavigationManager.NoteView.getActivityClass());
                    myNewIntent.setData(result);
                    startActivity(myNewIntent);
                }

            }
        }.execute(uri);

    }

    @Override
    public void restoreNoteCallback(boolean restored) {
        // After a restore, the helper is re-read and the edit button updated for the live note.
        if (restored) {
            mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
            updateEditSkittleAppearance();
        }
    }

    public final void setListeners() {
        mNoteLoadingReloadButton.setOnClickListener(mNoteLoadClickListner);
    }

    public void setViewImage() {
        setViewImage(null, null);
    }

    public void setViewNormal() {
        // Runs only when mVisibleState is at least 2; a failure building the content view shows an
        // error that closes the activity.
        if (mVisibleState < 2) {
            return;
        }

        try {
            loadNoteContentView();
        } catch (Exception exception) {
            LOGGER.error("Error initializing WebView", exception);
            showError(R.string.webview_not_available);
        }
    }

    /**
     * Set up the webview, set up the needed interfaces
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void setupWebView() {
        // Builds the web view, places it in its container, registers the JavaScript bridges and
        // applies settings and listeners. Runs from loadWebView whenever mWebView is null.
        mWebView = new EvernoteWebView(mActivity);
        mWebView.setId(R.id.web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // set force dark feature for native API >= 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setForceDarkAllowed(true);
        }

        ViewGroup container = (ViewGroup) mLayout.findViewById(R.id.web_view_container);
        container.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // For tablets, let's have a small margin for the webview
        if (TabletUtil.isTablet()) {
            RelativeLayout.LayoutParams containerParams = ((RelativeLayout.LayoutParams) container.getLayoutParams());
            containerParams.setMargins(30, 0, 30, 0);
        }

        mKeywordSearchInfo = new JSKeywordSearchInfo(getAccount(), mActivity.getContentResolver());

        // The second argument is the global name the page's scripts use to call each bridge.
        mWebView.addJavascriptInterface(mNoteDecryptor, "NoteDecryptor");
        mWebView.addJavascriptInterface(mCheckBoxBlockInterface, "CheckBoxBlockInterface");
        mWebView.addJavascriptInterface(mKeywordSearchInfo, "KeywordSearchInfo");
        mWebView.addJavascriptInterface(mMediaClickListener,
                "MediaClickListener");
        mWebView.addJavascriptInterface(new JSNotePaddingInterface(), "NotePadding");
        mWebView.addJavascriptInterface(new JSSDKVersionInterface(), "SDKVersion");
        class JSBridge extends EvernoteJavascriptInterface {
            @JavascriptInterface
            public void log(String msg) {
                LOGGER.debug(msg);
            }
        }
        mWebView.addJavascriptInterface(new JSBridge(), "JSBridge");
        mWebView.addJavascriptInterface(new ClipperJSInterface(), "Clipper");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // No cache, so each load reads fresh note HTML from the provider.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);

        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);

        settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);

        float fontSize = mActivity.getResources().getConfiguration().fontScale;
        // Scales the default font by the system font scale with a floor of 16. For example, a
        // default of 16 at scale 1.3 gives round(20.8) = 21, and at scale 0.85 gives 14, which is
        // raised to 16.
        settings.setDefaultFontSize(Math.max(16, Math.round(settings.getDefaultFontSize() * fontSize)));

        // Force dark rendering in dark mode, let the system decide otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (DarkModeUtils.INSTANCE.isDarkMode()) {
                settings.setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                settings.setForceDark(WebSettings.FORCE_DARK_AUTO);
            }
        }
        // printNote reads the drawing cache for its snapshot.
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setWebViewClient(new NoteWebViewClient());
        mWebView.setWebChromeClient(new NoteWebChromeClient());

        mGesture = new GestureDetector(mActivity, mOnGestureListener);

        // Touches go through the gesture detector for long-press and tap handling; scrolls come
        // back to onScrollChanged.
        mWebView.setOnTouchListener(mParentViewTouchListener);
        mWebView.setOnScrollListener(this);
    }

    /**
     * Past 25 percent progress, asks the page to set up checkbox blocks for editable notes without
     * a content class. This can run several times per load as progress keeps rising.
     */
    public class NoteWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }
            if (newProgress > 25 /* Page Loading progress */) {
                synchronized (mLock) {
                    if (!mbIsExited && mIsEditableContentClass && TextUtils.isEmpty(mCurrentHelper.getContentClass(0))) {
                        mWebView.loadUrl("javascript:initCheckBoxBlocks();"); // Init checkbox blocks
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * inner class used to expose the device SDK level to Javascript
     */
    public class JSSDKVersionInterface extends EvernoteJavascriptInterface {
        /**
         * Lets page scripts adapt to the device's platform level.
         */
        @JavascriptInterface
        public int getSdkVersion() {
            return Build.VERSION.SDK_INT;
        }
    }

    /**
     * inner class used to give Javascript the top and bottom padding of the note
     */

    public class JSNotePaddingInterface extends EvernoteJavascriptInterface {
        @JavascriptInterface
        public void onScroll() {
        }

        /**
         * Lets the page pad its content so the header and edit button do not cover it. Heights are
         * converted from pixels to density-independent units; for example, 168 px at density 3.0
         * gives 56.
         */
        @JavascriptInterface
        public int getBottomPadding() {
            return (int) (mEditSkittleSlideLayout.getHeight() / mDensity);
        }

        @JavascriptInterface
        public int getTopPadding() {
            return (int) (mNoteHeaderContainer.getHeight() / mDensity);
        }
    }

    /**
     * Hides the content-class label in full screen. On tablets the page is reloaded and a
     * NoteViewActivity host is told as well.
     */
    public void setFullScreen(boolean bIsFullScreen) {
        mbIsFullScreen = bIsFullScreen;
        if (mActivity != null) {
            contentClassUiHandler.toggleContentClassLabel(!bIsFullScreen);
            if (TabletUtil.isTablet()) {
                if (mWebView != null) {
                    mWebView.reload();
                }

                if (mActivity instanceof NoteViewActivity) {
                    NoteViewActivity viewActivity = (NoteViewActivity) mActivity;
                    if (viewActivity != null) {
                        viewActivity.setFullScreen(bIsFullScreen);
                    }
                }
            }
        }
    }

    /**
     * Saves a JPEG snapshot of the web view's drawing cache to external storage and offers it to a
     * print intent through a chooser. The file name includes the current time, so each print gets
     * its own file.
     */
    public void printNote() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File picture = null;
            try {
                if (mWebView != null) {
                    picture = new File(Environment.getExternalStorageDirectory(), "Browser_" + System.currentTimeMillis() + ".skia");

                    try {
                        FileOutputStream picout = new FileOutputStream(picture);
                        Bitmap bm = mWebView.getDrawingCache();
                        if (bm != null) {
                            Bitmap.createBitmap(bm).compress(Bitmap.CompressFormat.JPEG, 100, picout);
                        }
                        picout.close();
                    } catch (IOException e) {
                        picture.delete();
                        picture = null;
                        e.printStackTrace();
                    }
                }
            } finally {
                if (picture != null) {
                    try {
                        Uri pictureuri = Uri.fromFile(picture);
                        Intent printintent = new Intent("com.directoffice.android.intent.action.PRINT");
                        printintent.setDataAndType(pictureuri, "application/skia-metafile");

                        printintent.putExtra("displayName", mCurrentHelper.getTitle(0));
                        Intent chooser = Intent.createChooser(printintent, "Print");
                        handleFragmentAction(chooser);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shown once, only to users who registered through messaging and not on a tablet in landscape;
     * the shown flag is written before the dialog opens.
     */
    public void showBackToWorkChatToolTipIfNeeded() {
        if (!getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue())
            return;

        int orientation = mActivity.getResources().getConfiguration().orientation;

        // We haven't display the back to work chat tooltip and the tooltip needed to be displayed
        if (!Preferences.getBooleanValue("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", false) &&
                (!mActivity.mIsTablet || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            Preferences.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", true);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_BACK_TO_WORK_CHAT);
        }

    }


    /**
     * inner class used to provide clipping actions to Javascript
     */
    public class ClipperJSInterface extends EvernoteJavascriptInterface {

        /**
         * Called from the page buttons added by addClipButton; the work is posted to the main
         * thread.
         */
        @JavascriptInterface
        public void clipAgain() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // confirm clip again dialog
                    betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_CLIP_AGAIN);

                }
            });
        }

        @JavascriptInterface
        public void viewOriginal() {
            GATracker.trackEvent("web_clipper", "pending_clip", "view_original", 0L);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String sourceUrl = mCurrentHelper.getSourceLink(0);
                    if (!sourceUrl.startsWith("http")) {
                        sourceUrl = "http://" + sourceUrl;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl));
                    handleFragmentAction(intent);
                }
            });
        }
    }

    /**
     * Replaces any queued check with one after the delay: 100 ms after a page finishes, or 2000 ms
     * on resume.
     */
    public void rescheduleServerUsnCheck(long delay) {
        // Linked notes are not checked against the server USN
        if (!mIsLinked) {
            mHandler.removeCallbacks(mServerUsnCheck);
            mHandler.postDelayed(mServerUsnCheck, delay);
        }
    }

    public final void showViewOrEditChoiceDialog(final Uri uri,
                                            final String filename,
                                            final String mime) {
        // Lets the user pick view or edit; each choice reports its own failure through dialog 311.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        if (TextUtils.isEmpty(filename)) {
            builder.setTitle(this.mActivity.getString(R.string.view_or_edit_title));
        } else {
            builder.setTitle(filename);
        }
        builder.setMessage(R.string.view_or_edit_message);
        builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    viewAttachment(uri, mime);
                } catch (Exception e) {
                    NoteViewFragment.this.betterShowDialog(311);
                    LOGGER.info("Failed to open note resource", e);
                }
            }
        });
        builder.setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    editAttachment(uri, filename, mime);
                } catch (Exception e) {
                    NoteViewFragment.this.betterShowDialog(311);
                    LOGGER.info("Failed to open note resource", e);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Opens the attachment with a viewer. vCards are viewed from a copy of the resource.
     */
    public void viewAttachment(Uri uri, String mime) throws Exception {
        // vCards are copied into a new file and viewed from that copy; other URIs are added to the
        // provider's whitelist first. If no activity resolves the intent, dialog 311 shows
        // instead.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("is_evernote_premium", Global.features()
                .isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
        intent.setAction(Intent.ACTION_VIEW);
        if (MimeUtil.isVcard(mime)) {
            Uri vcardUri = Utils.createNewFile(null, mime, true);
            DraftFileUtils.copyFileUriWithDraftLock(mActivity, getGuid(), uri, new File(vcardUri.getPath()));
            uri = vcardUri;
        } else {
            EvernoteProvider.addToWhitelistUri(uri);
        }
        intent.setDataAndType(uri, mime);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            betterShowDialog(311);
        } else {
            handleFragmentAction(intent);
        }
    }

    /**
     * Copies the PDF and opens the copy in the in-app PDF markup screen with REQUEST_CODE_EDIT, so
     * the result returns through the shared markup path. Mime types other than PDF do nothing.
     */
    public final void skitchAttachment(Uri uri, String filename, String mime) {
        // Markup of a PDF works on a copy of the resource
        if ("application/pdf".equals(mime.toLowerCase())) {
            try {
                GATracker.trackEvent("internal_android_click", "NoteViewFragment", "skitchPDF",
                        0l);
                mSrcUri = uri;
                mResultUri = Utils.createNewFile(filename, mime, true);
                ContentResolver contentResolver = mActivity.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                FileUtils.copyFile(new FileInputStream(fileDescriptor), new File(mResultUri.getPath()));
                mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);

                Intent intent = new Intent();
                Global.accountManager().putAccount(intent, getAccount());
                intent.setClass(mActivity, MarkupPDFActivity.class);
                intent.putExtra("is_evernote_premium", Global.features()
                        .isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
                intent.setAction("com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
                intent.setDataAndType(mResultUri, mime);
                intent.putExtra("NOTE_GUID", getGuid());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            } catch (Exception e) {
                Toast.makeText(mActivity.getApplicationContext(), R.string.no_app_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void startMarkup() {
    	
    	// Opens the tapped image in the image markup screen, which writes to a new picture file.
    	// Request code 103 brings the result back to the markup path in onActivityResult.
    	GATracker.trackEvent("internal_android_context", "NoteViewFragment", "skitch", 0l);
    	try {
    		GATracker.trackEvent("note", "note_action", "markup", 0l);
    		mSrcUri = Uri.parse(mResourceUri);
            mResultUri = Utils.createNewPictureFile(true);
            Intent intent = new Intent("com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
    		Global.accountManager().putAccount(intent, getAccount());
            intent.setClass(mActivity, ImageMarkupActivity.class);
            intent.setDataAndType(mSrcUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", mResultUri);
            handleFragmentAction(intent, 103);
		} catch (Exception e) {
    		ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
            mResultUri = null;
		}
    }

    /**
     * Deleted notes get a toast instead of the gallery. The start image comes from the URI, and a
     * null position falls back to the last tapped position.
     */
    public void startGalleryActivity(String uri, Integer imagePosition) {
        if (isDeletedNote()) {
            ToastUtils.showToast(R.string.gallery_not_available_for_deleted_notes, Toast.LENGTH_LONG);
        } else {
            Intent intent = new Intent(mActivity, GalleryActivity.class);
            if (mLinkedNotebookGuid != null) {
                intent.putExtra("LINKED_NB", mLinkedNotebookGuid);
            }
            intent.putExtra("GUID", getGuid());
            intent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);

            if (!TextUtils.isEmpty(uri)) {
                try {
                    intent.putExtra("EXTRA_START_URI", Uri.parse(uri));
                } catch (Exception ex) {
                    LOGGER.error("Exception while parsing image Uri", ex);
                }
            }

            if (imagePosition == null) {
                imagePosition = mResourcePosition;
            }

            if (imagePosition != null) {
                intent.putExtra("EXTRA_IMAGE_POSITION", imagePosition.intValue());
            }

            GATracker.trackEvent("note", "gallery", "", 0);

            startActivity(intent);
        }
    }

    @Override
    public void showError(@StringRes int resId) {
        // Every error goes through the note error dialog, which closes the activity for messages
        // that mean the note cannot be shown.
        betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_VIEW_ERROR, resId);
    }

    /**
     * Looks up the current notebook of the note in the background and opens the notebook picker
     * to move the note.
     */
    @Override
    public void showNotebookPicker() {
        // The guard stops a double tap from opening two pickers; it is cleared in changeNotebook,
        // on failure, or when the fragment has exited. Linked notes also pass their notebook's
        // restrictions to the picker. Request code 3 brings the choice back to changeNotebook.
        if (mHandlingNbClick) {
            return;
        }
        mHandlingNbClick = true;
        GATracker.trackEvent("note", "note_action", "change_notebook", 0L);
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    String updatedGuid = EvernoteService.getUpdatedGuid(NoteViewFragment.this.getAccount(),
                            NoteViewFragment.this.getGuid(), 0);
                    if (mIsLinked) {
                        cursor = NoteViewFragment.this.getAccount().getQueryHelper()
                                .query(EvernoteContract.LinkedNotes.CONTENT_URI,
                                        new String[]{"linked_notebook_guid", "title"}, "guid=?",
                                        new String[]{updatedGuid}, null);
                    } else {
                        cursor = NoteViewFragment.this.getAccount().getQueryHelper()
                                .query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                                        new String[]{"notebook_guid", "title"}, "guid=?",
                                        new String[]{updatedGuid}, null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        String notebookGuid = cursor.getString(0);
                        String title = cursor.getString(1);
                        mMoveNoteGuid = updatedGuid;
                        mMoveNotebookGuid = notebookGuid;
                        mMoveTitle = title;
                        NotebookRestrictions restrictions = null;
                        if (mIsLinked) {
                            restrictions = PermissionsHelper.getNotebookRestrictions(
                                    NoteViewFragment.this.getAccount(), mMoveNotebookGuid).blockingGet();
                        }
                        final NotebookRestrictions selectedRestrictions = restrictions;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    mHandlingNbClick = false;
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NotebookPickerActivity.class);
                                intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
                                if (selectedRestrictions != null) {
                                    intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                            LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(selectedRestrictions));
                                }
                                intent.putExtra("EXTRA_SELECTED_NB_GUID", mMoveNotebookGuid);
                                handleFragmentAction(intent, 3);
                            }
                        });
                    }
                } catch (Exception e) {
                    mHandlingNbClick = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    public void showDecryptPasswordDialog() {
        // Uses the pending request's hint, so a request must be set before this is called.
        createDecryptDialog(mPassphraseRequest.mHint).show();
    }

    public void taskifyNote() {
        // Request code 102 brings the outcome back to onActivityResult, which toasts success or
        // failure.
        try {
            Intent taskifyIntent = Utils.getTaskifyIntent(getAccount(), mCurrentHelper, 0, mLinkedNotebookGuid);
            handleFragmentAction(taskifyIntent, 102);
        } catch (Exception e) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Empty here, so the calls from refreshNote and smartNoteUpdate schedule nothing.
     */
    @Override
    public void schedulePeriodicUsnCheckIfNeeded() {
    }

    /**
     * Stops the periodic usn check.
     */
    public final void stopServerUsnCheck() {
        // Removes a queued mServerUsnCheck, if any.
        mHandler.removeCallbacks(mServerUsnCheck);
    }

    /**
     * Cancels the downloads of the resources of this note.
     */
    public void stopDownloads() {
        // Cancels one download per resource guid, each named by the session's prefix URL followed
        // by "res/" and the guid. With no resources, session or prefix nothing happens, and
        // failures are only logged.
        int count = mResList == null ? 0 : mResList.size();
        if (count <= 0) {
            return;
        }
        try {
            BaseSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(),
                    getAccount().info());
            if (session != null) {
                String prefixUrl = session.getPrefixUrl();
                if (prefixUrl != null) {
                    for (int i = 0; i < count; i++) {
                        getAccount().downloadManager().stopDownload(Uri.parse(prefixUrl + "res/" + mResList.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("NoteViewFragment:canceldownloads", e);
        }
    }

    /**
     * Writes the checkbox states changed in the web view into the note in the background.
     */
    public final void updateCheckBoxes() {
        LOGGER.info("updateCheckBoxes()::count=" + mCheckBoxBlockInterface.checkBoxes.size());
        if (isCheckboxesChanged()) {
            LOGGER.info("updateCheckBox() - checkboxes changed");
            int size = mCheckBoxBlockInterface.checkBoxes.size();
            // Copies the map into parallel arrays on the calling thread, so reset below can clear
            // it while the worker writes.
            final int[] checkboxIds = new int[size];
            final boolean[] checkboxValues = new boolean[size];
            int i = 0;
            for (Integer id : mCheckBoxBlockInterface.checkBoxes.keySet()) {
                checkboxIds[i] = id.intValue();
                checkboxValues[i] = mCheckBoxBlockInterface.checkBoxes.get(checkboxIds[i]).booleanValue();
                i++;
            }
            final String noteGuid = mCheckBoxBlockInterface.noteGuid;
            final String notebookGuid = mIsLinked ? mLinkedNotebookGuid : mNotebookGuid;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // mHelperLock keeps the write from overlapping a helper swap or intent
                    // handling. Clean metadata is stashed before the checkbox update.
                    synchronized (mHelperLock) {
                        try {
                            NoteMergeManager.stashCleanMetadata(getAccount(), getGuid(), mIsLinked);
                        } catch (Throwable e) {
                            LOGGER.error(e, e);
                        }
                        try {
                            new DraftEditHelper(noteGuid, notebookGuid, mIsLinked, getAccount().info())
                                    .updateCheckBox(mActivity.getApplicationContext(), getAccount(),
                                            checkboxIds, checkboxValues, hasDownloadedNewerVersion());
                        } catch (Exception e) {
                            LOGGER.error("DraftEditHelper error=" + e.toString(), e);
                        }
                    }
                }
            }).start();
            mCheckBoxBlockInterface.reset();
        }
    }

    @Override
    public synchronized void smartNoteUpdate(boolean refreshFromDb) {
        // With no loaded page hash there is nothing to compare: a database refresh shows the lock
        // banner, and otherwise a check would be scheduled. With a hash, the base class decides.
        if (!mWebPageLoadState.hasLastPageLoadedContentHash()) {
            if (refreshFromDb) {
                showNoteLockBanner();
            } else {
                schedulePeriodicUsnCheckIfNeeded();
            }
        } else {
            super.smartNoteUpdate(refreshFromDb);
        }
    }

    @Override
    public boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    public void setViewImage(String uri, Integer imagePosition) {
        // The slideshow is the gallery, opened at the given image.
        GATracker.trackEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L);
        startGalleryActivity(uri, imagePosition);
    }

    /**
     * Updates the visibility of the items of the given menu.
     *
     * @param menu the menu to update
     * @return true if the note is loaded and not deleted, false otherwise
     */
    public final boolean updateOptionsMenu(Menu menu) {
        // Deleted notes show only restore, plus expunge when permitted. Live notes show every
        // other item once a helper exists.
        if (menu == null) {
            return false;
        }

        final boolean noHelper = mCurrentHelper == null;
        boolean bIsDeletedNote = isDeletedNote();

        for (MenuItem item : ActionBarUtil.getMenuItemList(menu)) {
            int actionItemId = item.getItemId();
            switch (actionItemId) {
                case R.id.expunge_note: {

                        item.setVisible(bIsDeletedNote && !mPermissions.mNoExpungeNote);

                        break;
                }
                case R.id.restore_note: {
                    item.setVisible(bIsDeletedNote);
                    break;
                }
                default: {
                    item.setVisible(!bIsDeletedNote && !noHelper);
                }
            }
        }

        return !noHelper && !bIsDeletedNote;
    }

    public final void updateNoteTitle(String noteTitle, boolean editable) {
            // A non-editable title can be neither focused nor changed.
            mEditTextTitle.setText(noteTitle);
            mEditTextTitle.setFocusable(editable);
            mEditTextTitle.setEnabled(editable);
    }
    
    public void updateNotebookViews() {

        // The notebook name is greyed when permissions are unknown or forbid changing notebooks.
        mNoteHeaderView.updateNotebookInfo(getAccount(), mNotebookGuid, mNotebookName,
                mWorkspaceName, mIsLinked);
        
        if (mPermissions == null || mPermissions.mNoSetNotebook) {
            mNotebookNameTextView.setTextColor(Color.parseColor("#8C8C8C"));
        }
        // Updating the shared note header view
        mNoteHeaderView.refreshSharing();
    }

    public void updateEditSkittleAppearance() {
        // Does nothing until the note is loaded. After that, editable live notes show the button,
        // styled by whether content updates are forbidden, and all others hide it.
        if (mEditSkittleSlideLayout != null && mbNoteLoaded) {
            if (mIsEditableContentClass && !isDeletedNote()) {
                mEditSkittleSlideLayout.updateAppearance(mPermissions.mNoUpdateContent);
            } else {
                mEditSkittleSlideLayout.hide();
            }
        }
    }

    public void showWebView() {
        // Makes the success root's parent and the web view's container visible; errors are only
        // logged.
        try {
            ViewGroup successView = (ViewGroup) mActivity.findViewById(R.id.root_new);
            if (successView != null) {
                View hiddenParent = ((View) successView.getParent());
                if (hiddenParent != null) {
                    hiddenParent.setVisibility(View.VISIBLE);
                }
            }
            if (mWebView != null) {
                ((ViewGroup) mWebView.getParent()).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            LOGGER.error("showWebView()::error", e);
        }
    }

    public void showBottomBanner(boolean show) {
        // The edit button is hidden while the banner shows. The banner is inflated from its stub
        // the first time it is needed. Tapping it sets the dismissed flag, which is saved with
        // state and keeps checkLowMemoryState from showing it again.
        mEditSkittleSlideLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (mBottomBannerView != null) {
            mBottomBannerView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (show) {
            View root = getView();
            if (root != null) {
                ViewStub viewStub = (ViewStub)root.findViewById(R.id.bottom_banner);
                mBottomBannerView = viewStub.inflate();
                if (mBottomBannerView != null) {
                    mBottomBannerView.setVisibility(View.VISIBLE);
                    mBottomBannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBottomBannerDismissed = true;
                            showBottomBanner(false);
                        }
                    });
                    View learnMoreButton = mBottomBannerView.findViewById(R.id.bottom_banner_button);
                    learnMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = WebActivity.createWebActivityIntent(mActivity, SyncService.getLowMemLearnMoreUri());
                            startActivity(intent);
                        }
                    });
                    learnMoreButton.setPadding(Utils.convertToPx(10.0F), 0, Utils.convertToPx(10.0F), 0);
                }
            }
        }
    }

    @Override
    public int getDialogId() {
        return 300;
    }

    @Override
    public int getEnmlLengthExceededDialogId() {
        return 325;
    }

    @Override
    public int quotaExceededDialogId() {
        // Matches the 322 case in buildDialog, which creates the quota dialog.
        return 322;
    }

    @Override
    public String getFragmentName() {
        return "NoteViewFragment";
    }

    @Override
    public String getGAName() {
        return "NoteViewFragment";
    }

    @Override
    public String getGaName() {
        return "NoteViewFragment";
    }

    @Override
    public boolean isRteNote() {
        return false;
    }


    public static NoteViewFragment newInstance() {
        return new NoteViewFragment();
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    /**
     * Handles page events of the note web view; every callback ignores events once the fragment is
     * detached.
     */
    public class NoteWebViewClient extends EvernoteWebView.EvernoteWebViewClient {

        /**
         * Reset at each page start, so only the first layout of a page decides whether the loading
         * panel stays.
         */
        public boolean waitingForFirstLayout = true;

        @Override
        public void onLayoutEvent() {
            if (!isAttachedToActivity()) {
                return;
            }

            if (waitingForFirstLayout) {
                waitingForFirstLayout = false;
                if (mLoadError) {
                    mNoteLoadingInfo.setVisibility(View.VISIBLE);
                } else {
                    mNoteLoadingInfo.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (!isAttachedToActivity()) {
                return;
            }
            if (mCurrentLoadingUri == null || !mCurrentLoadingUri.equals(url)) {
                // Nothing is being loaded, or a different page has been requested in the meantime;
                // updating the UI now would show data from the page still displayed
                return;
            }

            // Held so onDestroy cannot run midway through the view updates.
            synchronized (mLock) {
                if (!mbIsExited) {
                    mWebViewRenderingFinished = true;

                    if (mShowingInlinePremiumView) {
                        // webview has rendered; hide the premium view so the webview is on top
                        mShowingInlinePremiumView = false;
                        RenderAwareWebViewClient.LOGGER.info("layering webview on top of premium view");
                        mNoteLoadingInfo.setVisibility(View.GONE);
                    }

                    // show webview when rendering finished
                    ((View) mWebView.getParent()).setVisibility(View.VISIBLE);

                    RenderAwareWebViewClient.LOGGER.debug("onPageFinished()::url=" + url);

                    if (!TextUtils.isEmpty(mCurrentLoadingUri) && mCurrentLoadingUri.equals(url)) {
                        if (mLoadError) {
                            mNoteLoadingInfo.setVisibility(View.VISIBLE);
                        } else {
                            mbNoteContentLoaded = true;
                            mNoteLoadingInfo.setVisibility(View.GONE);

                            updateLastViewed(mLinkedNotebookGuid);
                            refreshToolbar();
                            if (mNeedsViewOriginal) {
                                addClipButton(R.string.view_original_article,
                                        "javascript:Clipper.viewOriginal();");
                            }
                            if (mNeedsReclipButton) {
                                addClipButton(R.string.clip_again,
                                        "javascript:Clipper.clipAgain();");
                            }
                        }
                        setProgressBarVisibility(false);
                        // Cleared so a later finish of the same URL, such as a reload, is ignored
                        // until loadWebView sets it again.
                        mCurrentLoadingUri = null;
                        if (mbIsSearch) {
                            highlightKeywords();
                        }

                        contentClassUiHandler.showContentClassStatus();
                    }
                }

                ViewUtil.setBackground(mNoteHeaderContainer, null);
            }
            super.onPageFinished(view, url);
            // Promotes the hash recorded at load start to the loaded hash, then shows the matching
            // content view.
            mWebPageLoadState.onPageFinished(url);
            onContentViewInstantiated();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isAttachedToActivity()) {
                return;
            }

            super.onPageStarted(view, url, favicon);
            // Lets the next layout event decide the loading panel's visibility for this page.
            waitingForFirstLayout = true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (!isAttachedToActivity()) {
                return false;
            }

            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Only an error for the URL being loaded shows the error panel with the reload button;
         * errors for other URLs, such as a sub-resource, leave the page visible.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!isAttachedToActivity()) {
                return;
            }

            if (mShowingInlinePremiumView) {
                mShowingInlinePremiumView = false;
                mNoteLoadingInfo.setVisibility(View.GONE);
            }

            synchronized (mLock) {
                if (!mbIsExited) {
                    mWebViewRenderingFinished = true;

                    mLoadError = true;
                    RenderAwareWebViewClient.LOGGER.error("onReceivedError()::errorCode=" + errorCode +
                            " description=" + description +
                            " failingUrl=" + failingUrl);
                    if (!TextUtils.isEmpty(mCurrentLoadingUri) && mCurrentLoadingUri.equals(failingUrl)) {
                        int errorMessage = R.string.note_load_simple_error_msg;
                        if (Utils.isNetworkUnreachable(mActivity)) {
                            errorMessage = R.string.network_is_unreachable;
                        }

                        mNoteLoadingInfo.setVisibility(View.VISIBLE);
                        mNoteLoadingInnerLayout.setVisibility(View.VISIBLE);
                        mNoteLoadingErrorIcon.setVisibility(View.VISIBLE);
                        setProgressBarVisibility(false);
                        mNoteLoadingText.setText(errorMessage);
                        mNoteLoadingReloadButton.setVisibility(View.VISIBLE);
                    } else {
                        // show webview even when there is an error
                        ((View) mWebView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning true stops the web view from navigating: after detach, during a long tap, or
         * when loadUrl handled the link. After the fragment has exited, or for an empty URL, the
         * web view handles the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isAttachedToActivity()) {
                return true;
            }

            RenderAwareWebViewClient.LOGGER.debug("shouldOverrideUrlLoading()::url=" + url);

            if (mLongClicked) {
                return true;
            }

            synchronized (mLock) {
                if (mbIsExited) {
                    return false;
                }
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (loadUrl(url)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Lets the page ask for a passphrase for an encrypted block and later fetch the decrypted text
     * by its index.
     */
    public class JSNoteDecryptor extends EvernoteJavascriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void decryptContent(String encryptedContent, int index, String hint, String algorithm) {
            boolean isAES = "AES".equals(algorithm);
            LOGGER.info("decryptContent::index=" + index + "::isAES=" + isAES);
            // The page passes an absent hint as the string "undefined".
            if (hint != null && hint.equals("undefined")) {
                hint = null;
            }
            // One request at a time: a block asked for while another is pending is ignored. The
            // dialog is shown only if the request still exists when the posted work runs.
            synchronized (NoteViewFragment.this) {
                if (mPassphraseRequest != null) {
                    return;
                }
                mPassphraseRequest = new PassphraseRequest(encryptedContent, index, hint, isAES);
                // JavascriptInterface methods run on a WebView background thread, so the dialog is
                // shown from the handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAttachedToActivity() && mPassphraseRequest != null) {
                            showDecryptPasswordDialog();
                        }
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getDecryptedContent(int index) {
            LOGGER.info("getDecryptedContent::index=" + index);
            // The result is handed out once: any read, matching or not, clears the request so the
            // next block can ask.
            if (mPassphraseRequest == null || mPassphraseRequest.mIndex != index) {
                mPassphraseRequest = null;
                return null;
            }
            String result = mPassphraseRequest.mDecryptedContent;
            mPassphraseRequest = null;
            return result;
        }
    }

    /**
     * Receives taps on media and links in the page. It records the resource, link and position,
     * then opens internal note links directly, sends resource taps to handleClick, and passes
     * other links to loadUrl.
     */
    public class JSMediaClickListener extends EvernoteJavascriptInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onClick(String url, String targetUrl, String sResourcePos) {
            LOGGER.debug("onClick() resourceUri=" + url + " targetUri=" + targetUrl);
            mResourceUri = url;
            mResourcePosition = null;
            if (!TextUtils.isEmpty(sResourcePos)) {
                // A position that does not parse leaves mResourcePosition null.
                try {
                    mResourcePosition = Integer.parseInt(sResourcePos);
                } catch (NumberFormatException e) {
                }
            }
            if (TextUtils.isEmpty(targetUrl) || targetUrl.equals("undefined")) {
                mLinkUri = null;
            }
            else {
                mLinkUri = targetUrl;
            }


            if (!TextUtils.isEmpty(mLinkUri) && Utils.isEvernoteUri(Uri.parse(targetUrl))) {
                //results from another note within the notebook (via search)
                loadUrl(mLinkUri);
            } else if (!TextUtils.isEmpty(mResourceUri)){
                //media or attachment link
                handleClick(mResourceUri);
            } else {
                //a regular link
                loadUrl(mLinkUri);
            }
        }
    }

    /**
     * Tracks content hashes so an unchanged note is not rendered again. mNextLoadContentHash
     * belongs to a load in progress and mLastPageLoadedContentHash to the page on screen; only the
     * latter survives recreation.
     */
    public class WebPageLoadState {

        public byte[] mLastPageLoadedContentHash;
        public byte[] mNextLoadContentHash;
        public boolean DEBUG_WEB_STATE = false;

        private WebPageLoadState() {}

        public void onSaveInstanceState(Bundle out) {
            if (mLastPageLoadedContentHash != null) {
                out.putByteArray("NOTE_LOADED_CONTENT_HASH", mLastPageLoadedContentHash);
            }
        }

        public void restoreFromSavedInstance(Bundle savedInstanceState) {
            mLastPageLoadedContentHash = savedInstanceState.getByteArray("NOTE_LOADED_CONTENT_HASH");
        }

        public boolean hasLastPageLoadedContentHash() {
            return mLastPageLoadedContentHash != null;
        }

        public boolean isLoading() {
            return mNextLoadContentHash != null;
        }

        /**
         * Compares the stored hash with the current content hash, which is possible only while a
         * web view exists. On a mismatch the loaded hash is dropped, and startNewLoad records the
         * current hash as pending, while false clears it. For example, an unchanged note with a
         * stored hash returns true and changes nothing.
         */
        public synchronized boolean isSameContentLoaded(boolean startNewLoad) {

            boolean sameContent = false;
            byte[] contentNextLoad = null;
            if (mLastPageLoadedContentHash != null && mWebView != null) {
                byte[] currentLoadedHash = getCurrentNoteContentHash();
                sameContent = Arrays.equals(mLastPageLoadedContentHash, currentLoadedHash);
                contentNextLoad = currentLoadedHash;
            }

            if (!sameContent) {
                mLastPageLoadedContentHash = null;
                if (startNewLoad) {
                    if (contentNextLoad == null) { // not calculated above
                        contentNextLoad = getCurrentNoteContentHash();
                    }
                    mNextLoadContentHash = contentNextLoad;
                } else {
                    mNextLoadContentHash = null;
                }
            }

            if (DEBUG_WEB_STATE) {
                LOGGER.debug("WebPageLoadState: isSameContentLoaded(" + startNewLoad + "): " + sameContent
                        + " mNextLoadContentHash = " + Arrays.toString(mNextLoadContentHash));
            }

            return sameContent;
        }

        /**
         * Used when content must be rendered again regardless of hash, such as a resource update
         * or a save.
         */
        public synchronized void reset() {
            if (DEBUG_WEB_STATE) {
                LOGGER.debug("WebPageLoadState: reset():");
            }
            mLastPageLoadedContentHash = null;
            mNextLoadContentHash = null;
        }

        /**
         * A null pending hash, as after reset, leaves no loaded hash and schedules no usn check.
         */
        public synchronized void onPageFinished(String url) {

            if (DEBUG_WEB_STATE) {
                LOGGER.debug("WebPageLoadState: onPageFinished(): mNextLoadContentHash = "
                        + Arrays.toString(mNextLoadContentHash));
            }

            mLastPageLoadedContentHash = mNextLoadContentHash;
            mNextLoadContentHash = null;

            if (mLastPageLoadedContentHash != null) {
                rescheduleServerUsnCheck(100L);
            }
        }
    }

    /**
     * Extra names read by handleIntent and by callers that build intents for this screen; several
     * equal literals used directly in this class.
     */
    public static class Extra extends SingleNoteFragment.Extra {
        public static final String EXTRA_IS_BUSINESS_NB = "IS_BUSINESS_NB";

        public static final String EXTRA_LINKED_NB = "LINKED_NB";

        public static final String EXTRA_NB_RESTRICTIONS = "LINKED_NB_RESTRICTIONS";

        /**
         * {@link String} note guid extra
         */
        public static final String EXTRA_NOTE_GUID = "GUID";

        /**
         * {@link String} name extra
         */
        public static final String EXTRA_NAME = "NAME";

        public static final String EXTRA_SEARCH_KEY = "EXTRA_KEY";

        public static final String EXTRA_SHORTCUT = "EXTRA_SHORTCUT";
        public static final String EXTRA_SHORTCUT_INVALID = "EXTRA_SHORTCUT_INVALID";

        public static final String EXTRA_NOTE_RESTRICTIONS = "NOTE_RESTRICTIONS";

        public static final String EXTRA_NOTE_STOREURL = "NOTE_STOREURL";

    }

}
