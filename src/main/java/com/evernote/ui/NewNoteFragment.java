package com.evernote.ui;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.TimeExpiringValue;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.note.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.IntentUtil;
import com.evernote.util.function.Lazy;
import com.obnevio.ocr.bean.OcrImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Base fragment for composing a note, generic over the rich text composer type it edits with. It
 * listens for composer, tutorial, toolbar and global layout callbacks.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
        RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler,
        ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final String EXTRA_HIGHLIGHT_ATTACHMENT = "extra_highlight_attachment";

    public static final String EXTRA_FROM_WIDGET = "extra_from_widget";

    public static final String ACTION_STOP_AUDIO_NOTE = "com.obnevio.everconnection.action.STOP_AUDIO_NOTE";
    public final static String RTE_SHARE_GUIDE_SHOWED = "rte_share_guide_showed";
    public final static String WECHAT_SHARE_GUIDE_SHOWED = "wechat_share_guide_showed";
    public final static Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public static final String GA_NAME = "NewNoteFragment";
    /**
     * Compile-time false, so blocks guarded by it are dropped from the build.
     */
    public static final boolean DEBUG = false;
    /**
     * 1 minute = 60,000 ms.
     */
    public static final long DEFERRED_SAVE_DELAY = TimeUnit.MINUTES.toMillis(1);
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final int SHOW_PROGRESS_MIN_FILE_SIZE = 5 * 1024 * 1024;
    public static final int EDITOR_POLL_FREQUENCY = 50000;
    public static final int MAX_ADDRESS_FETCH_RETRY = 3;
    public static final int RECORDING_PHONE_STATE_CHECK_INTERVAL_MS = 1000;
    public static final boolean SWITCH_TO_EDITING_ON_HEADER_CHANGES = true;
    public static final int MIN_WIDTH_FOR_UNDO_REDO_TO_SHOW_AS_ACTION = 336;

    // undo/redo go to the action bar only when the smaller screen side is wide enough
    public static final Lazy<Boolean> UNDO_REDO_IN_ACTION_BAR = new Lazy<Boolean>() {
        @Override
        public Boolean compute() {
            // Taking the smaller side makes the result the same in both orientations. For example,
            // 360x640 dp gives 360 >= 336, so true, while 320x533 dp gives 320, so false.
            return Math.min(Utils.getScreenHeightInDpi(), Utils.getScreenWidthInDpi())
                    >= MIN_WIDTH_FOR_UNDO_REDO_TO_SHOW_AS_ACTION;
        }
    };

    /**
     * A title is 1 to 255 characters: 1 + 253 + 1. The first and last characters may not be
     * control or space-separator characters, and no character may be a control, line or paragraph
     * separator. So "a" and "a b" match, while "", " a" and any title containing a tab do not.
     */
    public static final Pattern NOTE_TITLE_PATTERN =
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    /**
     * Request codes must stay distinct from each other to route results; the gaps in the numbering
     * are free.
     */
    public final static int REQUEST_CODE_NEW_SNAPSHOT = 102;
    public final static int REQUEST_CODE_ATTACH = 103;
    public final static int REQUEST_CODE_LOGIN = 104;
    public final static int REQUEST_CODE_NEW_MARKUP = 107;
    public final static int REQUEST_CODE_MARKUP = 108;
    public final static int REQUEST_CODE_NEW_VIDEO = 109;
    public final static int REQUEST_CODE_MULTI_SNAPSHOT = 110;
    public final static int REQUEST_CODE_PAGECAMERA_SNAPSHOT = 111;
    public static final int REQUEST_CODE_EDIT = 114;
    public final static int REQUEST_CODE_NOTE_INFO = 116;
    public static final int REQUEST_CODE_ADD_TO_NOTE = 117;
    public static final int REQUEST_CODE_CE_MENU = 118;
    public final static int REQUEST_CODE_CE_NOTE_LINK = 120;
    public final static int REQUEST_CODE_ALBUM = 122;
    public static final int REQUEST_CODE_AUDIO_FILE = 126;
    /**
     * 4 * 1024 = 4,096 bytes.
     */
    public static final int MIN_NOTE_OVERHEAD_SIZE = 1024 * 4; // 4KB
    /**
     * Dialog ids are not kept in order, so check every value in this list before adding one. Each
     * id must differ from all the others for the dialogs to be told apart.
     */
    public static final int DLG_EXIT_CONFIRMATION = 3384;
    public static final int DLG_ATTACHMENT_OPTIONS = 3385;
    public static final int DLG_PROGRESS = 3386;
    public static final int DLG_ERROR = 3387;
    /**
     * Lies outside the 33xx range used by the other dialog ids, but still must not equal any of
     * them.
     */
    public static final int DLG_UNSUPPORTED_ATTACHMENT = 311;
    public static final int DLG_VOICE_REC_INTERRUPT = 3388;
    public static final int DLG_FD_SAVE = 3390;
    public static final int DLG_FD_MARKUP_LIST = 3393;
    public static final int DLG_FD_MARKUP_SUBLIST = 3401;
    public static final int DLG_TOMORROW_LIST = 3405;
    public static final int DLG_FD_FIRST_NOTE = 3406;
    public static final int DLG_FD_NEED_TO_ADD_REMINDER = 3407;
    public static final int DLG_DOWNLOADING_LATEST_NOTE = 3408;
    public static final int DLG_NOTE_TOO_BIG_TO_EDIT = 3409;
    public static final int DLG_FD_INK_NAVIGATION = 3412;
    public static final int DLG_PROGRESS_DECRYPT = 3413;
    public static final int DLG_INK_TAP_TO_EDIT = 3414;
    public static final int DLG_NOTE_SAVE_PROGRESS = 3415;
    public static final int DLG_NOTE_IMAGE_SIZE_EXCEEDED = 3416;
    public static final int DLG_NOTE_INSUFFICIENT_MEMORY_FOR_NEW_NOTE = 3418;
    public static final int DLG_CREATING_DRIVE_DOC = 3431;
    public static final int DLG_LINKING_DRIVE_DOC = 3432;
    public static final int DLG_SPOTLIGHT_ATTACHMENTS = 3437;
    public static final int DLG_RICHLINK_OPTIONS = 3435;
    public static final int DLG_NOTE_OPEN_PROGRESS = 3394;
    public static final int DLG_NOTE_STATS = 3438;
    public static final int DLG_HTML_TEXT_REASON = 3396;
    public static final int DLG_DECRYPT_TEXT = 3410;
    public static final int DLG_DELETE_CONFIRMATION = 3411;
    public static final int DLG_CONTENT_LOADING_ERROR = 3442;
    /**
     * The SI_ strings are bundle keys. Renaming one means state saved under the old key is no
     * longer found on restore.
     */
    public static final String SI_DECRYPTION_REQUEST = "SI_DECRYPTION_REQUEST";
    public static final String SI_MESSAGE_THREAD_ID = "MESSAGE_THREAD_ID";
    public static final String SI_PENDING_ATTACHMENT_INTENT = "SI_PENDING_ATTACHMENT_INTENT";
    public static final String SI_PENDING_ATTACHMENT_TYPE = "SI_PENDING_ATTACHMENT_TYPE";
    public static final int DLG_ATTACHMENT_EDIT_CHOICE = 3404;

    public static final String SI_HIDE_HELP = "SI_HIDE_HELP";
    public static final String SI_PENDING_EDIT_RESOURCE = "SI_PENDING_EDIT_RESOURCE";
    public static final String SI_PENDING_EDIT_RESOURCE_INTENT = "SI_PENDING_EDIT_RESOURCE_INTENT";
    public static final String SI_PENDING_EXTERNAL_CAMERA_OPEN = "SI_PENDING_EXTERNAL_CAMERA_OPEN";
    public static final String SI_PENDING_REPLACE_ATTACHMENT_RESULT = "SI_PENDING_REPLACE_ATTACHMENT_RESULT";
    public static final String SI_GUID = "SI_GUID";
    public static final String SI_BUSINESS_NOTEBOOK = "biz_nb";
    /**
     * Message codes for the handler; 202 and 204 are not used here.
     */
    public static final int MSG_EXIT_ACTIVITY = 201;
    public static final int MSG_HANDLE_UPDATE_TIMER = 203;
    public static final int MSG_GOT_ACCURATE_LOCATION = 205;
    public static final int MSG_GET_ADDRESS = 206;
    public static final int MSG_GET_AUTO_TITLE = 207;

    public static final int MSG_DLG_PROGRESS = 208;
    public static final int MSG_DLG_NOTE_OPEN_PROGRESS = 209;
    public static final int MSG_DEFERRED_SAVE = 210;
    public static final int MSG_ANNOTATE_DOWNLOADED_ATTACHMENT = 211;
    public static final String SI_NOTEBOOK_PERMISSION = "nb_perm";
    public static final String SI_SALES_FORCE_URL = "SI_SALES_FORCE_URL";
    public static final String EXTRA_SALESFORCE_ONE_RETURN_URL = "SFActionCompleteUrl";
    public static final String SI_SAVE_GUID_ON_SUCCESS = "SI_SAVE_GUID_ON_SUCCESS";
    public String mNoteTitleHint = null;
    public String mShowDialogOnSuccessTitleString = null;
    public String mShowDialogOnSuccessBodyString = null;
    public boolean mShowDialogOnSuccessOnlyIfImagesPresent = false;

    @State
    public String mSaveGuidOnSuccess = null;

    public boolean mSuppressSaveToast;
    /**
     * Application context taken at construction, not the hosting activity's context.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public boolean mbIsExistingNote;
    public boolean mbIsSearchPressed;
    @State
    public boolean mIsSingle;
    /**
     * Reads false again once the value expires.
     */
    public TimeExpiringValue<Boolean> mJustSaved = new TimeExpiringValue<Boolean>(2000) {
        @Override
        public synchronized void expire() {
            setValue(false);
        }
    };
    public boolean mbSilentSaveNote;
    public boolean mbSilentSaveVoice;
    public boolean mEditingUp = false;
    public ViewGroup mLayout;
    /**
     * This initializer runs during construction, so an override of getDefaultMenuResId in a
     * subclass runs before that subclass's own fields are initialized. It must not depend on them.
     */
    public int mActionBarMenuId = getDefaultMenuResId();
    public boolean mAttachmentMenuOpen = false;
    public Note mNote;

    public TextView mHdrTitleStatus;
    public MaterialMenuDrawable mDoneDrawable = null;
    public StretchScrollView mMainScrollView;
    public WebView mWebView;
    public long mMessageThreadId;

    /**
     * Volatile so a write on one thread is seen on another without locking; mBestLocation below is
     * not volatile.
     */
    public volatile Address mBestAddress;
    public volatile Location mCurrentLocation;
    public Location mBestLocation;

    public Intent mPendingAttachmentIntent;
    public Uri mResultUri = null;
    public DraftResource mResultResource = null;
    public boolean mPendingReplaceAttachmentResult;
    public ViewGroup mNoteToolbarHolder;
    public IRichViewGroup mNavigationView;
    /**
     * -1 until a navigation view is chosen.
     */
    public int mNavigationViewId = -1;
    public int mUSN;

    public long mCurrentContentSize;
    public long mCurrentAttachmentSize;
    public long mCurrentImageAttachmentSize;
    public int mNoteStateMask;
    public boolean mTimingOut;

    public Map<Integer, PostItSettingsActivity.PostItInfo> mPostitInfoMap;

    public ArrayList<String> mTagListOriginal = null;
    public ArrayList<String> mTagList = null;
    public String mNotebookGuid = null;
    @State
    public boolean mUseDefaultBusinessCardNotebook = true;
    public String mSourceUrl = null;
    public String mSalesforceUrl;
    public NotebookRestrictions mNotebookRestrictions = null;
    public Draft mDraftNote = null;
    public boolean mDismissNoteLockProgressOnLoad = false;
    public boolean mShowConflictDlgOnTitleChange = false;
    /**
     * A set, so adding the same Runnable twice keeps one entry. HashSet is not synchronized.
     */
    public final Set<Runnable> mDraftActions = new HashSet<>(2);
    /**
     * Monitor object for blocks that synchronize on this fragment's state.
     */
    public final Object mLock = new Object();
    public boolean isSmartTableActive;

    public Uri mSourceUri = null;
    /**
     * -1 until a picture id is recorded.
     */
    public long mLastPicId = -1;
    public long mLastPicDateTaken;

    public BaseRecordingController mRecordingController;

    public Runnable mRecordingDeferredAction;
    public long mResultModifiedTimeStamp;
    public boolean mPendingEditResource;
    public Intent mPendingEditResourceIntent;

    public boolean mInsertFirstAudio;
    public boolean mIsFromImportAudio;
    public boolean mClickTranscriptionFirstAudio;
    /**
     * Volatile because the recording state is read across threads.
     */
    public volatile boolean mbVoiceRecording;
    public boolean mVideoCaptureEnabled;
    public boolean mPageCameraEnabled;
    public boolean mIsCameraRunning;

    public boolean mIsLocationSet;

    public TextComposer mEditTextContent;
    /**
     * -1 while no edit text is selected.
     */
    public int mEditTextIndex = -1;
    public final NewNoteFragment<TextComposer>.JSEditBlock mEditBlock = new JSEditBlock();
    /**
     * Never null; Position.EMPTY stands for no position.
     */
    @NonNull
    public com.evernote.location.Position mPosition = com.evernote.location.Position.EMPTY;
    /**
     * Never null; Address.EMPTY stands for no address.
     */
    @NonNull
    public Address mAddress = Address.EMPTY;

    public Attachment mClickedAttachment;
    public boolean mClickedAttachmentDuplicate;
    public RichLink mClickedRichLink;
    public NewNoteFragment<TextComposer>.AttachOptionsDialogAdapter mAttachOptionsDialogAdapter;
    public RichTextComposer.OptionSelectedCallback mRichLinkOptionCallback;

    public ToolbarManager mToolbarManager;
    public Menu mToolbarMenu;

    public boolean mNewNote;
    public boolean mContentChanged;
    public boolean mDeferNextSave = false;

    public String mErrorDialog;

    @State
    public boolean mErrorCloseApp;

    public boolean mSkipLocationAndCalendarPermission;
    public boolean mAskForAllPermissionsAfterReturn;

    public static final String SI_INTENT = "SI_INTENT";
    public static final String SI_REMINDER = "SI_REMINDER";

    public static final String SI_IS_SRT = "SI_IS_SRT";

    public NewNoteFragment<TextComposer>.ExtendedRichTextComposerWatcher mRichTextWatcher;
    public RichTextComposerNative mEditBox;
    public RelativeLayout mEditBoxBtnLyt;
    public boolean mWinInkNote = false;

    public boolean isScreenRotation = false;
    public boolean notebookChangedOnce = false;

    public AsyncTask<Void, Void, String> mCipherAsyncTask;
    public DecryptionRequest mDecryptionRequest;
    public boolean mHideHelp;
    public String mReasonForHtmlString;
    public ViewGroup mWhyHtmlEdit;
    public boolean mPostponedShowFirstReminderDialog;
    public boolean mSDCardBroadcastReceiverRegistered;
    public BroadcastReceiver mServiceLevelChangedBroadcastReceiver;
    public SharedPreferences.OnSharedPreferenceChangeListener mNotePrefListener;
    public int mSideMarginTablet;
    public String mSourceApplication;
    public long mTimeLastUserEvent;
    public boolean mTitleTouchEventHandled;

    public boolean mNoteLockIsRequested;
    public boolean mNoteLockDraftInitialized;
    public int mNoteLockAcquireCount;
    public boolean mNotelockTransientFlag;
    public boolean mNotelockSavedInstanceCalled;
    //used for note locking
    public long mNoteLockExpireTime;
    public boolean mIsNoteLockablePassed;
    public Intent mNoteLockIntent;
    public Bundle mNotelockIntentBundle;
    public ProgressDialog mNotelockProgressDlg;

    public static final String SI_TITLE = "TITLE";
    public static final String SI_IS_NEW_NOTE_EMPTY = "SI_IS_NEW_NOTE_EMPTY";
    public static final String SI_NOTEBOOK_GUID = "NOTEBOOK_GUID";

    public static final String SI_TAG_LIST = "TAG_LIST";
    public static final String SI_TAG_LIST_ORIGINAL = "TAG_LIST_ORIGINAL";

    public static final String SI_MODIFIED_TIMESTAMP = "MODIFIED_TIMESTAMP";
    public static final String SI_NEW_NOTE = "SI_NEW_NOTE";

    public int mNotelockUserid;

    public static final String SI_IS_NOTE_LOADED = "SI_IS_NOTE_LOADED";
    public static final String SI_IS_EDIT = "IS_EDIT";
    public static final String SI_NOTE_LOCKABLE = "lockable";
    public static final String SI_NOTE_LOCK_DRAFT_INIT = "draft_init";
    public static final String SI_NOTE_LOCK_SAVED_BUNDLE = "lock_saved_bundle";
    public static final String SI_NOTE_LOCK_INTENT = "lock_intent";
    public static final String SI_PICTURE_SOURCE_URI = "SI_PICTURE_SOURCE_URI";
    public static final String SI_IS_LINKED = "SI_IS_LINKED";
    public static final String SI_PICTURE_URI = "SI_PICTURE_URI";
    public static final String SI_IS_DELETED = "SI_IS_DELETED";
    public static final String SI_PICTURE_LAST_ID = "SI_PICTURE_LAST_ID";
    public static final String SI_PICTURE_LAST_DATE_TAKEN = "SI_PICTURE_LAST_DATE_TAKEN";
    public static final String SI_RESULT = "SI_RESULT";
    public static final String SI_RESULT_RESOURCE = "SI_SOURCE_RESOURCE";
    public static final String SI_ATTACH_DIALOG_ATTACHMENT = "SI_ATTACH_DIALOG_ATTACHMENT";
    public static final String SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE = "SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE";
    public static final String SI_SKIP_LOCATION_CALENDAR_PERMISSION = "SI_SKIP_LOCATION_CALENDAR_PERMISSION";
    public static final String SI_POSIT_NB_MAPPED_TAG = "SI_POSIT_NB_MAPPED_TAG";
    public static final String SI_POST_IT_LOGO_ATTACHED = "SI_POST_IT_LOGO_ATTACHED";
    public static final String SI_POST_IT_MAP = "SI_POST_IT_MAP";
    public static final String SI_POST_IT_COUNT = "SI_POST_IT_COUNT";
    public static final String SI_NOTE_CHANGED_IN_LAST_INSTANCE = "SI_NOTE_CHANGED_IN_LAST_INSTANCE";

    public static final String SI_NOTE_CONTENT_SIZE = "SI_NOTE_CONTENT_SIZE";
    public static final String SI_NAVIGATION_VIEW_POS = "SI_NAVIGATION_VIEW_POS";
    public static final String SI_TOOLBAR_EXPAND = "TOOLBAR_EXPAND";
    public static final String SI_NOTE_IMAGE_ATTACHMENT_SIZE = "SI_NOTE_IMAGE_ATTACHMENT_SIZE";

    public static final String SI_ASK_FOR_ALL_PERMISSIONS_RESUME = "SI_ASK_FOR_ALL_PERMISSIONS_RESUME";
    public static final String SI_ASKED_LOCATION_PERMISSIONS = "SI_ASKED_LOCATION_PERMISSIONS";
    public static final String SI_NOTE_ATTACHMENT_SIZE = "SI_NOTE_ATTACHMENT_SIZE";

    public Runnable mOneTimeTodoAddedCallback;

    /**
     * ConcurrentHashMap rejects null keys and values, so both the key and the OcrImage must be
     * non-null.
     */
    public ConcurrentHashMap<String, OcrImage> mOcrImageMap = new ConcurrentHashMap<>();
    /**
     * Unbounded queue that rejects null elements; offer always succeeds, and take blocks while the
     * queue is empty.
     */
    public LinkedBlockingQueue<IntentUtil.UriAndMime> mOcrQueue = new LinkedBlockingQueue<>();

}
