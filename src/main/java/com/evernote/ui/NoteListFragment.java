package com.evernote.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.clipper.RemindClipperCardHelper;
import com.evernote.clipper.RemindClipperChecker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.engine.comm.CommEngineEmbeddedView;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.messages.CachedMessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageNotificationBadge;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.notebook.NotebookRenameUtil;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.Global;
import com.evernote.util.RemindersDragController;
import com.evernote.util.ShortcutUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obnevio.common.views.NoteListFooterView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Fragment that backs the note list and acts as the callback target for helper refreshes, shortcut
 * changes, message cards, tutorials, pull-to-refresh, view options, async progress and the action
 * bar. Its state is held in public fields that other classes may read or write directly.
 */
public class NoteListFragment extends EvernoteFragment implements
        EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener,
        MessageManager.CardHolder,
        Tutorial.TutorialHandler,
        NoteListEventInterface,
        PullToRefreshSupport,
        ViewOptionsHelper.ViewOptionsProvider,
        ProgressAsyncTask.Callback,
        ActionBarInterface,
        FreshmanChecker.OnFreshCheckedListener {

    /**
     * Shared by every instance of this fragment.
     */
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    /**
     * A compile-time constant false, so the compiler drops any block guarded by it.
     */
    public static final boolean DEBUG = false;
    /**
     * Unlike DEBUG, this is read from the feature flags when the class loads, so it is not a
     * compile-time constant and code it guards stays in every build.
     */
    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    // /////////////////////////////////////////////////////////////////////////
    // Interface names
    public interface NoteListListener {
        public int noteListUpdated(NotesHelper eh, int state, String message);
    }

    public interface FragmentOrientationListener {
        void configurationChanged(Configuration newConfig, int orientation);
    }


    // /////////////////////////////////////////////////////////////////////////
    // Constants
    public final static int NEW_CURSOR = 0;
    public final static int NEW_ADAPTER = 1;
    public final static int MAX_MULTISELECT_SIZE = 20;
    public final static int REFRESH_INTERVAL = 30000;
    public static final int NUM_TO_POLL = 50;

    // Activity request codes
    public final static int REQUEST_CODE_ADD_TAG = 1;
    public final static int REQUEST_CODE_CREATE_TASK = 2;
    public final static int REQUEST_CODE_PICK_DATE_TIME = 4;
    public final static int REQUEST_CODE_CHOOSE_NOTEBOOK = 6;
    public final static int REQUEST_CODE_DEFAULT_NB = 7;
    public final static int REQUEST_CODE_DUPLICATE_NOTE = 8;
    public final static int REQUEST_CODE_SELECT_SORT = 9;
    public final static int REQUEST_CODE_REMINDER_TUTORIAL = 10;
    public final static int REQUEST_CODE_BEGIN_SHARE = 11;
    public final static int REQUEST_CODE_CHOOSE_WORKSPACE = 12;
    public final static int REQUEST_CODE_CHOOSE_CO_SPACE = 13;

    /**
     * These strings act as stored preference keys; changing one leaves values saved under the old
     * key behind, and the user's setting falls back to its default.
     */
    public final static String PREF_VIEW_OPTIONS = "NoteListFragmentVIEW_OPTIONS";
    public final static String PREF_SHOW_COMPLETED_REMINDERS = "NoteListFragmentSHOW_COMPLETED_REMINDERS";
    public final static String PREF_SHOW_UPCOMING_REMINDERS = "NoteListFragmentSHOW_UPCOMING_REMINDERS";
    public final static String PREF_HIDE_REMINDERS = "NoteListFragmentHIDE_REMINDERS";
    public final static String SORT_BY = "NoteListFragment";
    public final static String REMINDER_SORT_BY = "NoteListFragmentREMINDER";
    public final static String GA_NAME = "NoteListFragment";
    public final static String NOTE_LIST_FRAGMENT_DETACHED = "NOTE_LIST_FRAGMENT_DETACHED";


    /**
     * U+2022, the bullet character, written as an escape so the source stays ASCII-only.
     */
    public final static String BULLET_SEPARATOR = "\u2022";

    /**
     * These statics are shared by all instances, so a value set by one fragment is seen by every
     * other; they stay at 0 or false until assigned.
     */
    public static int sDefaultPadding = 0;
    public static int sMaxListWidth = 0;
    public static int sDefaultScrollHdrMargin = 0;
    public static boolean sIsTablet = false;
    public static final String SHORTCUT_START_TO_NOTE_LIST = "shortcut_start_to_note_list";

    /**
     * -1 lies outside the 0..2 refresh levels, so it can mark "nothing pending" without clashing
     * with any of them.
     */
    public static final int IGNORE = -1;

    /**
     * Together with NEW_CURSOR and NEW_ADAPTER this forms the 0..2 range of refresh levels; its
     * value also matches MSG_CHANGE_SORT_CRITERIA, so levels and message codes must never be
     * compared with each other.
     */
    public static final int REFRESH_ADAPTER = 2;

    // Message codes
    public static final int MSG_CHANGE_SORT_CRITERIA = 2;
    public static final int MSG_CHANGE_VIEW_OPTIONS = 3;
    public static final int MSG_REFRESH_CURSOR = 5;
    public static final int MSG_CLEAR_CURSOR = 6;
    public static final int MSG_REFRESH_ACTIONBAR_MENU = 7;
    public static final int MSG_TOGGLE_REMINDERS = 8;
    public static final int MSG_REFRESH_REMINDER_CURSOR = 9;
    public static final int MSG_SYNC_REMINDERS = 10;

    // Parameter-specific message codes
    public static final int PARAM_MSG_REFRESH_REMINDERS_THEN_ALL = 2;

    // saved instance attributes
    public final static String SI_SHOW_GROUP_HEADERS = "SI_SHOW_GROUP_HEADERS";
    public final static String SI_HIDE_HEADER = "SI_HIDE_HEADER";
    public final static String SI_SELECTED_POSITION = "SI_SELECTED_POSITION";
    public final static String SI_SELECTED_GUID = "SI_SELECTED_GUID";
    public final static String SI_CONTEXT_MENU_ENABLED = "SI_CONTEXT_MENU_ENABLED";
    public final static String SI_LIST_POS = "SI_LIST_POS";
    public final static String SI_INTENT = "SI_INTENT";
    public final static String SI_SHOW_SELECTION = "SI_SHOW_SELECTION";
    public final static String SI_MULTISELECT_NOTE_MAP = "SI_MULTISELECT_NOTE_MAP";
    public final static String SI_MULTISELECT_REMINDERS_MAP = "SI_MULTISELECT_REMINDERS_MAP";
    public final static String SI_IS_EMPTY = "SI_IS_EMPTY";
    public static final String SI_QUICK_NOTE_SKITTLES_ENABLED = "SI_QUICK_NOTE_SKITTLES_ENABLED";
    public static final String SI_CURRENT_QUICK_REMINDER_TEXT = "SI_CURRENT_QUICK_REMINDER_TEXT";
    public static final String SI_REMINDER_NOTE_GUID = "SI_REMINDER_NOTE_GUID";
    public static final String SI_REMINDER_NB_GUID = "SI_REMINDER_NB_GUID";
    public static final String SI_REMINDER_CREATION_IN_PROGRESS = "SI_REMINDER_CREATION_IN_PROGRESS";
    public static final String SI_QUICK_REMINDERS_VISIBLE = "SI_QUICK_REMINDERS_VISIBLE";
    public static final String SI_NOTEBOOK_OFFLINE = "SI_NOTEBOOK_OFFLINE";
    public static final String SI_ASKED_TO_SET_DEFAULT_BIZ_NB = "SI_ASKED_TO_SET_DEFAULT_BIZ_NB";
    public static final String SI_DISABLE_DEFAULT_BIZ_NB_PROMPT = "SI_DISABLE_DEFAULT_BIZ_NB_PROMPT";
    public static final String SI_SKITTLE_TUTORIAL_STEP_TRACKED = "SI_SKITTLE_TUTORIAL_STEP_TRACKED";

    public static final String AUTO_OPEN_SKITTLE_EXTRA = "AUTO_OPEN_SKITTLE_EXTRA";

    public ViewGroup mContainer;
    // message badge
    public MessageNotificationBadge mMessageNotificationBadge;
    public int mLastSyncUsn;

    // views
    public ViewGroup mEmptyView;
    public ViewGroup mEmptyViewHolder;
    public ViewStub mEmptyViewStub;
    public TextView mEmptyTextView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public TextView mEmptyListText;
    public TextView mEmptyListTitle;
    public TextView mEmptyListIcon;
    public ImageView mEmptyListImageView;
    public TextView mScrollHdrTitle;
    public TextView mAccountName;

    public RelativeLayout mNotebookCoverHolder;
    public View mNotebookCoverView;
    public TextView mNotebookInfoTv;

    public View mNotebookShareInfoHolder;
    public ImageView mNotebookShareIconView;

    public TextView mOfflineNotebookText;
    public int mNotebookCoverTopMargin;

    public ViewGroup mScrollHdr;
    public MenuItem mShareNotesMenuItem;
    public MenuItem mMoveNotesMenuItem;
    public MenuItem mAddToShortcutsMenuItem;
    public MenuItem mRemoveFromShortcutsMenuItem;
    public View mUpgradeMenuItemView;
    public ViewOptionsHelper.Adapter mViewOptionsAdapter;
    public ImageView mUpgradeIcon;
    public int mScrollHdrMargin;
    public AppBarLayout mAppBarLayout;
    public CollapsingToolbarLayout mCollapsingToolbar;
    public ListView mListView;
    public NoteListFooterView mFooterView;
    public View mActionModeOverlay;
    public boolean mActionModeEnabled;
    public boolean mRemindersActionMode;

    public ViewStub mEnableSSOViewStub;
    public ViewGroup mEnableSSOView;

    public ViewGroup mRemindClipperHolder;
    public ViewGroup mSubscriptionHolder;
    public CachedMessageCard mSubscriptionStub;
    public ViewGroup mRootLayout;
    public List<FrameLayout> mCardContainers;
    /**
     * Starts at one card.
     */
    public int mMaxNumCards = 1;

    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;
    public EvernoteBanner mShortcutsInfoBar;
    public ViewStub mShortcutsStub;

    public Calendar mCalendar;

    /**
     * The outer map accepts concurrent access but rejects null keys and null values, so a null
     * guid or viewer table cannot be stored.
     */
    public Map<String, HashMap<Integer, Viewer>> mGuidToViewers = new ConcurrentHashMap<String, HashMap<Integer, Viewer>>();

    public View mReminder;

    public CommEngineEmbeddedView mCommEngineMessageBannerView;
    public boolean mDoNotAllowMultiSelect = false;
    /**
     * This is the application context taken when the instance is built, so keeping it does not
     * hold on to any Activity.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();

    public FragmentOrientationListener mFragmentOrientationListener;
    public BroadcastReceiver mNoteBookRenameBroadcastReceiver;
    public BroadcastReceiver mServiceLevelChangedBroadcastReceiver;
    public NotebookRenameUtil mNotebookRenameUtil;
    public EvernoteThrottler<Void> mScheduler;

    // querying & data-related
    public int mScrollState = 0;
    public String mSearchUserVisibleString;
    public String mSelectedGuid;
    public String mNoteStoreUrl;
    public String mNotebookGuid;
    public String mNotebookTitle;
    public boolean mIsBusinessNotebook = false;

    public boolean mIsBusinessStack = false;
    public String mStackName = null;
    public String mNotebookOwner;
    public boolean mIsBusinessTags;
    public boolean mIsBusinessNotebookPublished;

    public boolean mIntentHandled = false;

    public boolean mPendingContextSwitchedAction;
    public NoteViewFragment mNoteViewFragment;
    public int mNotebookRowId;

    public boolean mIsNotebookShared = false;
    public int mNotebookShareCount = 0;
    public boolean mIsNotebookOffline = false;

    public boolean mIsNotebookDirty;

    /**
     * -1 means the size is not known yet; any real size is 0 or more.
     */
    public long mNotebookSizeInBytes = -1;

    public SwitchCompatFix mOfflineNotebookSwitch;
    public CompoundButton.OnCheckedChangeListener mOfflineNbSwitchListener;

    public boolean mIsUserInBusinessContext;

    public String mInfoScreen;
    public boolean mIsEmpty;

    public boolean mSlideInImmediate;
    public boolean mShowDeleteNotebook;


    public Intent mScrollStateResult;
    public String mLinkedNotebookGuid;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    @NonNull
    public SubscriptionSettings mLinkedNotebookSubscriptionSetting = SubscriptionSettings.NONE;

    public Intent mResultIntent;

    /**
     * -1 means no group position has been recorded yet.
     */
    public int mLastGroupPos = -1;
    @Nullable
    public NotesHelper mEntityHelper;
    /**
     * Only the last three are set explicitly; mbHandleScroll also starts false by default.
     */
    public boolean mbHandleScroll, mMapMode = false, mPopUp = false, isDelayInit = false;
    public boolean mShouldRefreshPermissions = true;
    public ListConverter mAdapter = null;

    public RemindersDragController mRemindersDragController = null;

    /**
     * Final, so every block that synchronizes on it uses the same monitor; it must never be
     * swapped for another object.
     */
    public final Object mLock = new Object();

    public NoteListListener mNoteListListener = null;
    public boolean mbExited = false;
    public boolean mIsLinked = false;
    public boolean mbInited = false, mbDirty = false, mbPaused = false, mbNeedsRefresh = false;
    public boolean mbIsTablet = false, mbIsSearch = false, mbIsInternalSearch = false, mbIsCreateShortcut = false;
    public boolean mHideHeader = false;
    public boolean mShowGroupHeaders = true;
    public boolean mScrollHorizontal = false;
    public boolean mContextMenuEnabled = true;
    public int mSelectedPosition = 0;
    public int mPosition = 0;

    /**
     * Both start at -1, meaning no long press has happened; valid positions are 0 or more.
     */
    public int mLastLongPressPosition = -1;
    public int mLastLongPressGroupStartPosition = -1;

    public String mOriginalNotebookGuid;

    public boolean mPullToRefreshPositionSet;

    /**
     * Runs for every new instance and reads the order stored under SORT_BY, with
     * BY_DATE_UPDATED_91 passed as the fallback.
     */
    public NotesHelper.Sort mCurrentSortCriteria = NotesHelper.Sort.load(SORT_BY, NotesHelper.Sort.BY_DATE_UPDATED_91);

    public String mReminderPreviewTitle = null;

    // The current filter applied to the list of notes.
    public NotesFilter mCurrentFilter;

    public int mReminderCount = 0;
    public int mHiddenReminderCount = 0;
    public boolean mSelectedStateEnabled = false;
    public boolean mHideReminders = true;
    public boolean mMixedHideRemindersFlag = false;

    // Reminder creation state
    public boolean mReminderCreationInProgress;
    public String mReminderNoteGuid;
    public String mReminderNBGuid;
    public boolean mToggleReminders = false;
    /**
     * Starts at IGNORE, so no refresh is pending until a level is set.
     */
    public int mPendingRefreshCursorLevel = IGNORE;

    // Number of reminder writes in progress
    public int mWritesInProgress = 0;

    public ReminderDisplayOptions mReminderDisplayOptions;
    public HashMap<String, Boolean> mReminderIntermediateStateMap = new HashMap<String, Boolean>();

    public Map<String, Boolean> mNewlyAddedReminders = new HashMap<String, Boolean>();

    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();

    public String mDefaultNotebookTitle;
    /**
     * Volatile makes a write visible to other threads without locking, but a read followed by a
     * write is still not atomic.
     */
    public volatile boolean mAskedToSetDefaultBusinessNotebook;

    public boolean mDisplayedReminderBanner;

    @Nullable
    public Runnable mMoveWhenEntityHelperIsReadyRunnable;

    public RemindClipperChecker mRemindClipperChecker;
    public RemindClipperCardHelper mRemindClipperCardHelper;
    public View mSubscriptionView;

    public MaterialTapTargetPrompt mTutorialTargetPrompt;
    public TutorialTargetPromptCallback mTutorialTargetPromptCallback;
    public String mWorkspaceGuidContainingNotebook;
    /**
     * Volatile for the same reason as mAskedToSetDefaultBusinessNotebook; the notebook and its
     * permissions are two separate writes, so a reader can see one updated before the other.
     */
    public volatile String mDefaultBusinessNotebook;
    public volatile NotebookRestrictions mDefaultBusinessNotebookPermissions;
    public boolean mDisablePromptForDefaultNotebook;
    public boolean mStartReminderForResult;
    public boolean existSpaceNote;
    public boolean allNoteFromSameSpace;

    public ISkittles mSkittles;
    public SkittlesOwner mSkittlesOwner;
    public SkittleTutorialPrompt mSkittleTutorialPrompt;
    public boolean mSkittleTutorialStepTracked;

    @Inject
    public Plurr mPlurr;
    @Inject
    public FirebaseExperimentCoordinator mFirebaseExperimentCoordinator;

    public boolean mHasPendingTutorialTargetPrompt;

    @Inject
    public OfflineNotebookHeadlineExperiment offlineNotebookHeadlineExperiment;

    @Inject
    public OfflineNotebookFreeTrialExperiment offlineNotebookFreeTrialExperiment;

}
