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
import com.obnevio.home.view.HomeNoteListSelectMenuView;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.NotebookManager;
import android.os.Bundle;
import android.widget.AbsListView;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.help.TutorialManager;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.TabletUtil;
import com.mobeta.android.dslv.DragSortListView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.design.widget.HackedSnackbar;
import android.text.TextUtils;
import com.evernote.Preferences;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.obnevio.everconnection.R;
import java.util.Date;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import com.evernote.android.rx.Transformers;
import com.evernote.client.EvernoteService;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SimpleSpotlightDialog;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.DialogUtil;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.asynctask.CopyNoteLinksAsyncTask;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.EmptyObserver;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import io.reactivex.Observable;
import java.io.IOException;
import java.util.ArrayList;
import kotlin.NotImplementedError;
import kotlin.Pair;
import android.view.LayoutInflater;
import android.view.Window;
import androidx.annotation.MainThread;
import androidx.appcompat.app.AlertDialog;
import com.evernote.asynctask.CreateShortcutsAsyncTask;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NoteListAdapterSnippet;
import com.evernote.util.LocaleUtil;
import android.content.res.Resources;
import android.graphics.Rect;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import com.evernote.Pref;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.CoSpaceDeleteNoteAsyncTask;
import com.evernote.asynctask.CoSpaceMoveNoteAsyncTask;
import com.evernote.asynctask.DeleteNotesAsyncTask;
import com.evernote.asynctask.DuplicateNotesAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.util.TextUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import org.jetbrains.annotations.NotNull;
import android.widget.CheckBox;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import android.widget.Toast;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.notebook.constant.NotebookConstant;
import com.obnevio.rxbus.RxBus;
import ext.android.content.ContextKt;
import com.evernote.provider.NotebookUtil;
import com.evernote.util.FeatureUtil;
import com.obnevio.main.activity.VoiceMainActivity;
import android.os.AsyncTask;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.SkittleFleHelper;
import com.evernote.util.SnackbarUtils;
import com.evernote.asynctask.MoveNotesAsyncTask;
import io.reactivex.functions.Consumer;
import java.util.Iterator;
import android.widget.AdapterView;
import com.evernote.ui.helper.Utils;
import android.view.ContextMenu;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.state.StateSaver;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.edam.notestore.NoteLockStatus;
import com.evernote.edam.notestore.NoteStore;
import java.util.Collections;
import java.util.HashSet;
import android.view.KeyEvent;
import com.evernote.engine.comm.CommEngine;
import com.evernote.messages.CardUI;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageCardDialog;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.login.LoginUtils;
import com.obnevio.mindmap.generate.MindmapGenerator;
import android.graphics.PorterDuff;
import android.view.Menu;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.client.NotebookPreferences;
import com.evernote.config.ConfigurationManager;
import com.evernote.config.constants.PromotionConstants;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.messages.HvaCards;
import com.evernote.util.TimeUtils;
import com.obnevio.utils.AccountUtils;
import ext.com.evernote.edam.type.NotebookRestrictionsKt;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.Gravity;
import android.widget.LinearLayout;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.engine.comm.CommEngineCallbackInterface;
import com.obnevio.note.utils.NoteListFragmentUtils;
import java.util.Set;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.evernote.asynctask.RemoveShortcutsAsyncTask;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import java.util.Collection;
import androidx.annotation.UiThread;
import com.evernote.asynctask.RestoreNoteAsyncTask;
import com.evernote.help.TutorialCards;
import com.evernote.util.ActionBarUtil;
import com.obnevio.utils.SharedPrefGlobalUtils;
import androidx.fragment.app.Fragment;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.sharing.profile.ProfileSharingPresenter;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ArraysUtil;
import com.evernote.util.SystemService;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.MenuInflater;
import android.view.animation.AlphaAnimation;
import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.rxbus.RxBusSubscribe;
import ext.android.content.ContextExtensionsKt;
import io.reactivex.functions.BiFunction;
import java.util.Arrays;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.database.dao.WorkspaceDataObject;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import android.graphics.Bitmap;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import com.evernote.ui.helper.SnippetHelper;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.ActivityUtil;
import com.evernote.util.MemoryStatus;
import com.evernote.util.SystemUtils;
import android.view.MotionEvent;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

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

    public ViewGroup mEmptyView = null;
    public ViewGroup mEmptyViewHolder = null;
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
    /**
     * Offline notebook number of MBs
     */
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

    public ListView mListView = null;

    public NoteListFooterView mFooterView = null;
    public View mActionModeOverlay;
    public boolean mActionModeEnabled;
    public boolean mRemindersActionMode;

    public ViewStub mEnableSSOViewStub;
    public ViewGroup mEnableSSOView;

    public ViewGroup mRemindClipperHolder;
    public ViewGroup mSubscriptionHolder;
    public CachedMessageCard mSubscriptionStub;
    /**
     * root layout
     */
    public ViewGroup mRootLayout;
    public List<FrameLayout> mCardContainers;
    /**
     * Starts at one card.
     */
    public int mMaxNumCards = 1;
    /**
     * Home header Select Entrance View
     */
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
    /**
     * Holds the selected note's guid across list updates. It is used with mSelectedPosition when
     * no multi-selection or reminder selection exists.
     */
    public String mSelectedGuid;    public String mNoteStoreUrl;
    public String mNotebookGuid;
    public String mNotebookTitle;
    public boolean mIsBusinessNotebook = false;

    public boolean mIsBusinessStack = false;
    public String mStackName = null;
    public String mNotebookOwner;
    public boolean mIsBusinessTags;
    public boolean mIsBusinessNotebookPublished;

    public boolean mIntentHandled = false;

    public boolean mPendingContextSwitchedAction = false;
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
    /**
     * Offline Notebook switch
     */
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

    /**
     * Never null. The reminder toggle below treats NONE as not subscribed, so this must start as
     * NONE rather than null.
     */
    @NonNull
    public SubscriptionSettings mLinkedNotebookSubscriptionSetting = SubscriptionSettings.NONE;

    public Intent mResultIntent;

    /**
     * -1 means no group position has been recorded yet.
     */
    public int mLastGroupPos = -1;
    @Nullable
    public NotesHelper mEntityHelper = null;
    /**
     * Only the last three are set explicitly; mbHandleScroll also starts false by default.
     */
    public boolean mbHandleScroll, mMapMode = false, mPopUp = false, isDelayInit = false;
    public boolean mShouldRefreshPermissions = true;

    /**
     * Stays null until an adapter is assigned, so onPause checks it before pausing.
     */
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

    /**
     * Clamped to the last loaded row in onNextChunk.
     */
    public int mSelectedPosition = 0;
    // center position around which shared notes are polled for viewers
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
 // current sort order

    public boolean mToggleReminders = false;
    /**
     * Starts at IGNORE, so no refresh is pending until a level is set.
     */
    public int mPendingRefreshCursorLevel = IGNORE;

    // Number of reminder writes in progress
    public int mWritesInProgress = 0;

    /**
     * display options exercised to perform filtering and sorting of reminders.
     */
    public ReminderDisplayOptions mReminderDisplayOptions;
    public HashMap<String, Boolean> mReminderIntermediateStateMap = new HashMap<String, Boolean>();

    public Map<String, Boolean> mNewlyAddedReminders = new HashMap<String, Boolean>();

    /**
     * Keys are passed to the helper as positions; values are note guids.
     */
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();
    // Selected reminders
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();

    public String mDefaultNotebookTitle;
    /**
     * Volatile makes a write visible to other threads without locking, but a read followed by a
     * write is still not atomic.
     */
    public volatile boolean mAskedToSetDefaultBusinessNotebook;

    public boolean mDisplayedReminderBanner;

    // this is a runnable we want to execute whenever the entity helper is next ready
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

    // whether a skittle tutorial step has already been tracked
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

    /**
     * The view options being edited. The view options dialog saves it to prefs on OK and restores
     * it from prefs on cancel.
     */
    public int mCurrentViewOptions;

    /**
     * The handler runs on the main looper, so every case here runs on the UI thread. Background
     * threads return their results with mHandler.post.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Once the fragment has exited or detached, every message is dropped except a refresh
            // cursor request (5). Its level is merged into any earlier pending level rather than
            // overwriting it, and its context-switch flag is kept, so the request can still be
            // honoured later.
            if (mbExited || !isAttachedToActivity()) {
                if (msg.what == MSG_REFRESH_CURSOR) {
                    // Remember the refresh cursor request so it isn't lost
                    mPendingRefreshCursorLevel = mergeRefreshCursorLevel(mPendingRefreshCursorLevel, msg.arg1);
                    mPendingContextSwitchedAction = msg.arg2 == 1;
                }

                // If we're already exited then we should quit now.
                return;
            }

            switch (msg.what) {

                case MSG_REFRESH_ACTIONBAR_MENU:
                    refreshToolbar();
                    return;

                case MSG_TOGGLE_REMINDERS:

                    // Message 8 replaces the list. Queued cursor refreshes, plain refreshes,
                    // fetch-next requests and duplicate 8s are cancelled so none of them runs
                    // against the outgoing helper.
                    mHandler.removeMessages(MSG_REFRESH_CURSOR);
                    mHandler.removeMessages(100);
                    mHandler.removeMessages(101);
                    mHandler.removeMessages(MSG_TOGGLE_REMINDERS);

                    mbHandleScroll = false;

                    if (mToggleReminders) {

                        // get the new helper using reminders
                        if (toggleEntityHelperReminders()) {

                            // When the reminder toggle succeeds, rebuilding the adapter is enough,
                            // and the cursor refresh below is skipped.
                            createAdapter(mEntityHelper, false);
                            return;
                        }
                    }

                    // Reached when no toggle was requested or the toggle failed. The flag is
                    // cleared and control falls into the full cursor refresh.
                    mToggleReminders = false;
                    // falls through to the refresh cursor handling

                case MSG_REFRESH_CURSOR: {

                    LOGGER.info("MSG_REFRESH_CURSOR::mbExited=" + mbExited + " arg1" + msg.arg1);

                    // Make sure the user is still logged in
                    if (!Global.accountManager().isLoggedIn()) {

                        LOGGER.debug("MSG_REFRESH_CURSOR: user not logged in");
                        return;
                    }

                    // Initialization was delayed, so retry the refresh later
                    if (isDelayInit) {

                        LOGGER.debug("MSG_REFRESH_CURSOR: isDelayInit delaying refresh");
                        // Only the first delayed-init refresh is pushed back by 1000 ms. Clearing
                        // the flag lets the retry run through.
                        refresh(0, 1000L);
                        isDelayInit = false;
                        return;
                    }

                    // This request supersedes any queued plain refresh or chunk fetch. The pending
                    // level is reset because it is being served now.
                    mHandler.removeMessages(100);
                    mHandler.removeMessages(101);
                    mPendingRefreshCursorLevel = -1;

                    // refresh cursor level
                    final int level = msg.arg1;

                    // The list is never swapped during a drag or while writes are outstanding. In
                    // that case the refresh is retried after 500 ms.
                    if (!isDragInProgress() && mWritesInProgress <= 0) {

                        mbHandleScroll = false;

                        // true if we're changing accounts
                        boolean switchedAccounts = (msg.arg2 == 1);

                        if (level == 0) {

                            LOGGER.debug("MSG_REFRESH_CURSOR: NEW_CURSOR");

                            final boolean showSnackbar = switchedAccounts;

                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    if (mbExited) {

                                        LOGGER.debug("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out");
                                        return;
                                    }

                                    // The argument is true only when no helper exists yet.
                                    final NotesHelper newEntityHelper = createEntityHelper(mEntityHelper == null);
                                    final int notebookCount = getAccount().notebooks().getPersonalNotebookCount();
                                    // Deleting a notebook is offered only when more than one
                                    // personal notebook exists.
                                    mShowDeleteNotebook = (notebookCount > 1);

                                    final String notebookGuid = getFilterNotebookGuid();
                                    boolean notebookExists = true; // stays true when not filtering on a notebook

                                    try {
                                        // Hold the editing lock while resolving the notebook guid
                                        NotebookManager.getInstance().lockEditing(notebookGuid);

                                        String getNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), notebookGuid);

                                        // Make sure we're actually filtering on a notebook before checking if it exists
                                        if (getNotebookGuid != null) {

                                            // Linked notebooks and personal notebooks are looked
                                            // up through different existence checks.
                                            notebookExists = mIsLinked ? getAccount().notebooks().linkedNotebookExists(getNotebookGuid) : getAccount().notebooks().notebookExists(getNotebookGuid, false);
                                        }
                                    } finally {
                                        // no matter what, always unlock
                                        try {

                                            // Failures while unlocking are swallowed, so the rest
                                            // of the refresh still runs.
                                            NotebookManager.getInstance().unlockEditing(notebookGuid);
                                        } catch (Exception e) {
                                        }
                                    }

                                    // the filtered notebook no longer exists, so show the error dialog
                                    final boolean showDeleteNotebook = !notebookExists;

                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            // If the filtered notebook is gone, the error dialog
                                            // is shown and the new helper is never installed.
                                            if (showDeleteNotebook) {
                                                betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_NO_NOTEBOOK_ERROR);
                                                return;
                                            }

                                            if (mNotebookTitle != null) {

                                                if (isFilterByNotebooks() || isFilterByInactiveNotes()) {
                                                    updateScreenTitle(mNotebookTitle, mIsUserInBusinessContext);
                                                }

                                                showJustJoinedSnackbar(mNotebookTitle);
                                            }

                                            // check once more
                                            if (mbExited || !isAttachedToActivity()) {

                                                LOGGER.debug("MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning");
                                                newEntityHelper.clean();
                                                return;
                                            }

                                            mActivity.closeContextMenu();

                                            // The adapter is moved onto the new helper before the
                                            // old helper is cleaned, so the list is already bound
                                            // elsewhere when the old one is cleaned.
                                            createAdapter(newEntityHelper, false);

                                            if (mEntityHelper != null) {
                                                LOGGER.debug("MSG_REFRESH_CURSOR cleaning existing entity helper");
                                                mEntityHelper.clean();
                                            }

                                            setEntityHelper(newEntityHelper);

                                            updateNoteList();

                                            autoOpenThirdColumn();

                                            if (isFilterByNotebooks()) {
                                                updateNotebookCover();
                                            } else if (mNotebookCoverHolder != null) {
                                                mNotebookCoverHolder.setVisibility(View.GONE);
                                            }

                                            // show the context switched snackbar if needed
                                            showContextSwitchedSnackbar(showSnackbar);

                                            // Update the toolbar state
                                            mHandler.sendEmptyMessage(MSG_REFRESH_ACTIONBAR_MENU);
                                        }
                                    });
                                }
                            }).start();
                            return;
                        } else if (level == 1) {

                            // Level 1 rebuilds the adapter on the current helper without querying
                            // again. Level 2 does the same with the flag set to true. Any other
                            // level does nothing.
                            createAdapter(mEntityHelper, false);

                            autoOpenThirdColumn();

                            return;
                        } else if (level == 2) {
                            createAdapter(mEntityHelper, true);
                            showContextSwitchedSnackbar(switchedAccounts);
                            autoOpenThirdColumn();
                        }
                    } else {

                        LOGGER.debug("MSG_REFRESH_CURSOR: delaying refresh because " + (isDragInProgress() ? "drag in progress" : "") + " - writes pending: " + mWritesInProgress);
                        refresh(0, 500L);
                    }
                    return;
                }

                case 100: {

                    LOGGER.info("MSG_REFRESH::mbExited=" + mbExited + " mbPaused=" + mbPaused);

                    if (mAdapter != null) {

                        // While paused, the refresh is only recorded in mbNeedsRefresh and is not
                        // applied.
                        if (mbPaused) {

                            mbNeedsRefresh = true;
                        } else {

                            mbNeedsRefresh = false;

                            mHandler.removeMessages(100);

                            // arg1 == 1 rebuilds the adapter. Any other value only notifies the
                            // existing adapter of changed data.
                            if (msg.arg1 == 1) {

                                createAdapter(mEntityHelper, false);
                            } else {

                                mAdapter.notifyDataSetChanged();
                                getNotesCount();
                            }

                            updateNoteList();

                            // re-apply the selection
                            if (mNoteMultiSelectMap.size() > 0) {

                                for (Map.Entry<Integer, String> entry : mNoteMultiSelectMap.entrySet()) {

                                    noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                                }
                            } else if (mSelectedReminderMap.size() > 0) {

                                for (Map.Entry<Integer, String> entry : mSelectedReminderMap.entrySet()) {

                                    noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                                }

                            } else {

                                noteListUpdated(mEntityHelper, mSelectedPosition, mSelectedGuid);
                            }

                            if (isFilterByNotebooks()) {
                                updateNotebookCover();

                            }

                        }
                    }

                    break;
                }

                case MSG_CHANGE_SORT_CRITERIA: {

                    LOGGER.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + mCurrentSortCriteria);
                    setProgressBarVisibility(true);

                    mbHandleScroll = false;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // mLock serializes the background work of sort changes and view-option
                            // changes, so two rebuilds never overlap.
                            synchronized (mLock) {

                                if (mbExited) {
                                    return;
                                }
                                // mPosition is 0 while the sorted helper is built and -1 once it
                                // is installed.
                                mPosition = 0;

                                final NotesHelper newEntityHelper = createEntityHelper(true);

                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // A null helper, or a fragment that has gone away, leaves
                                        // the current list untouched. Any helper that was built is
                                        // cleaned.
                                        if (mbExited || !isAttachedToActivity() || newEntityHelper == null) {
                                            if (newEntityHelper != null) {
                                                newEntityHelper.clean();
                                            }
                                            return;
                                        }
                                        setProgressBarVisibility(false);

                                        mActivity.closeContextMenu();

                                        if (mEntityHelper != null) {

                                            mEntityHelper.clean();
                                        }

                                        setEntityHelper(newEntityHelper);
                                        mPosition = -1;
                                        mLastGroupPos = -1;
                                        createAdapter(newEntityHelper, false);
                                        // A new sort order always starts at the top of the list.
                                        mListView.setSelection(0);
                                    }
                                });
                            }
                        }
                    }).start();

                    GATracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + mCurrentSortCriteria, 0L);
                    break;
                }

                case MSG_CLEAR_CURSOR:

                    if (!mbExited && mAdapter != null) {

                        try {

                            // Passing null clears the adapter's data. A NullPointerException here
                            // is logged and otherwise ignored.
                            mAdapter.notifyDataSetChanged(null);
                            getNotesCount();
                            setScrollHeaderVisibility(View.GONE);
                        } catch (NullPointerException e) {

                            LOGGER.error("MSG_CLEAR_CURSOR::", e);
                        }
                    }

                    break;

                case MSG_CHANGE_VIEW_OPTIONS: {

                    LOGGER.info("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=" + mCurrentViewOptions);

                    mbHandleScroll = false;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // No new helper is built for a view-option change. The thread only
                            // waits on mLock, then the current helper is re-applied on the main
                            // thread.
                            synchronized (mLock) {

                                if (mbExited) {
                                    return;
                                }

                                // do the post which ends up calling to replace the cursor
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (mbExited || !isAttachedToActivity()) {
                                            return;
                                        }

                                        mActivity.closeContextMenu();

                                        if (mAdapter != null) {

                                            mAdapter.notifyDataSetChanged(mEntityHelper);
                                            getNotesCount();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();

                    GATracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + mCurrentSortCriteria, 0L);
                    break;
                }

                case 101: {

                    LOGGER.debug("FETCH_NEXT::mbExited=" + mbExited + " arg1" + msg.arg1);

                    // The sender puts the helper to page through in msg.obj. Closed or null
                    // helpers are ignored.
                    final NotesHelper helper = (NotesHelper) msg.obj;

                    new Thread() {

                        @Override
                        public void run() {

                            if (mbExited) {
                                return;
                            }

                            if (helper != null && !helper.isClosed()) {

                                mbHandleScroll = false;

                                // Chunks are loaded one at a time. The shortcuts cache is
                                // initialized only after the last chunk, and only while an
                                // activity is attached.
                                if (helper.hasNextChunk()) {
                                    helper.setNextChunk(mHandler);
                                } else {

                                    // Load complete: initialize the shortcuts cache
                                    if (mActivity != null) {
                                        getAccount().shortcuts().initShortcutsCache(false);
                                    }
                                }
                            }
                        }
                    }.start();
                    break;
                }

                case MSG_REFRESH_REMINDER_CURSOR: {

                    // Repeated reminder refreshes are coalesced into this one. arg1 == 2 also
                    // triggers a full list refresh afterwards.
                    mHandler.removeMessages(MSG_REFRESH_REMINDER_CURSOR);
                    final boolean shouldRefreshEntireList = msg.arg1 == 2;

                    if (!isDragInProgress() && mWritesInProgress <= 0) {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                if (!mbExited && mEntityHelper != null) {

                                    final NotesHelper reminderHelper = createEntityHelper(false, true);

                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (!mbExited && isAttachedToActivity()) {
                                                NotesHelper entityHelper = mEntityHelper;
                                                if (entityHelper != null) {
                                                    // The reminder data is swapped into the current
                                                    // helper instead of replacing the whole helper.
                                                    entityHelper.swapReminders(reminderHelper);
                                                    mAdapter.notifyDataSetChanged();
                                                    getNotesCount();
                                                    if (shouldRefreshEntireList) {
                                                        refresh();
                                                    }
                                                    return;
                                                }
                                            }

                                            // Reached when the fragment is gone or no helper
                                            // exists. The reminder helper is then cleaned so it is
                                            // not left open.
                                            if (reminderHelper != null) {
                                                reminderHelper.clean();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                        return;
                    }

                    if (DEBUG_DND) {
                        LOGGER.debug("delaying reminders refresh because " + (isDragInProgress() ? "drag in progress" : "") + " - writes pending: " + mWritesInProgress);
                    }
                    // While a drag or writes are in progress, the reminder refresh is retried
                    // every 500 ms.
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_REMINDER_CURSOR, 500L);
                    return;
                }

                case MSG_SYNC_REMINDERS: {

                    // Queued sync requests are collapsed into this one. While a drag or writes are
                    // in progress, the sync is retried every 1000 ms.
                    removeMessages(MSG_SYNC_REMINDERS);

                    if (!isDragInProgress() && mWritesInProgress <= 0) {
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "Sync reminders," + getClass().getName());
                        return;
                    }

                    sendEmptyMessageDelayed(MSG_SYNC_REMINDERS, 1000L);
                    return;
                }
            } // End switch
        }
    };

    static {
        try {
            Context context = Evernote.getEvernoteApplicationContext();
            sIsTablet = TabletUtil.isTablet();
            if(sIsTablet) {
                sMaxListWidth = (int) context.getResources().getDimension(com.obnevio.everconnection.R.dimen.max_general_list_width);
                sDefaultPadding = (int) context.getResources().getDimension(com.obnevio.everconnection.R.dimen.snippet_listview_margin);
                sDefaultScrollHdrMargin = (int)context.getResources().getDimension(com.obnevio.everconnection.R.dimen.snippet_listview_margin);
            }
        } catch (Exception ex) {
            LOGGER.error("dimension check failed", ex);
        }
    }

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    private void initViewOptionsAdapter() {
        // Only the first call builds the adapter. Later calls keep the existing one and its
        // listener.
        if (mViewOptionsAdapter != null) {
            return;
        }

        mViewOptionsAdapter = ViewOptionsHelper.createViewOptionsAdapter(mActivity,
                this,
                new ViewOptionsHelper.OnViewOptionInfoSelectedListener() {
                    @Override
                    public void onViewOptionInfoSelected(int viewOptions) {
                        mCurrentViewOptions = viewOptions;
                    }
                });
    }

    public View.OnClickListener mMessageHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If we're filtering by notebooks:
            //    go to the note composer with this notebook as default notebook
            if (isFilterByNotebooks()) {
                final Intent intent = getMessageComposerIntent(getFilterNotebookGuid(), true);
                startActivity(intent);
            } else {
                // otherwise hand the fragment switch to the main activity
                Intent intent = new Intent();
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                intent.putExtra("FRAGMENT_ID", FragmentIDs.MESSAGE_THREAD_LIST);
                handleFragmentAction(intent);
            }
        }
    };

    public int mCachedWidth = -1;

    public OEMEngine.OEMEngineInterface mOEMInterfacer =
        new OEMEngine.OEMEngineInterface() {
            @Override
            public boolean doneRefreshing() {
                // A visible state of 0 counts as not visible. The stored OEM response is then left
                // unshown and false is returned.
                if ((mActivity == null) || (mVisibleState == 0)) {
                    NoteListFragment.LOGGER.warn("doneRefreshing - mActivity is null or fragment is STATE_NOT_VISIBLE; returning false");
                    return false;
                }
                return OEMEngine.getInstance().showMostRecentOEMResponse(
                        mActivity, "NoteListFragment");
            }
        };

    public DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int fromPosition, int toPosition) {
            // With no adapter there are no groups to map positions into, so the drop is ignored.
            if (mAdapter == null) {
                // ignore drags when there are no reminders
                return;
            }
            if (DEBUG_DND) {
                LOGGER.debug("mDropListener - from = " + fromPosition + "; to = " + toPosition + "; isActionModeStarted() = " + isActionModeStarted() + "; mRemindersActionMode = " + mRemindersActionMode);
            }
            // ignore drags not in reminder consideration mode (to be cautious)
            if (isActionModeStarted() && !mRemindersActionMode) {
                LOGGER.warn("mDropListener - in action mode but not mRemindersActionMode; aborting");
                return;
            }

            int fromGroupPosition = mAdapter.getGroupPosition(fromPosition);
            int toGroupPosition = mAdapter.getGroupPosition(toPosition);
            // reordering only allowed in case of items of the same groupItem
            if (fromGroupPosition != toGroupPosition) {
                // skip
                if (DEBUG_DND) {
                    LOGGER.debug("drag and drop between groups is not supported.");
                }
                return;
            }

            final NotesHelper.GroupItem itemGroup = mAdapter.getGroupItem(fromGroupPosition);
            // A null group stops the drop before its rawPosition or startOffset is read.
            if (itemGroup == null) {
                return;
            }
            final int rawPosition = itemGroup.rawPosition;
            final int startOffset = itemGroup.startOffset;
            // Converts a list position into a position in the helper's data. The group header row
            // takes one slot, hence the -1. For example, rawPosition 10, startOffset 20 and
            // fromPosition 12 give 12 - 10 - 1 + 20 = 21.
            final int fromActualPosition = (fromPosition - rawPosition - 1 + startOffset);
            final int toActualPosition = (toPosition - rawPosition - 1 + startOffset);
            final int fromActualCursorPosition = mEntityHelper.getReminderCachePosition(fromActualPosition);
            final int toActualCursorPosition = mEntityHelper.getReminderCachePosition(toActualPosition);
            // if the item was not moved, just select it
            if (fromPosition == toPosition) {
                selectReminder(toPosition, toActualPosition);
                return;
            }

            if (DEBUG_DND) {
                LOGGER.debug("dropping from " + fromPosition + " to " + toPosition
                             + ", start offset: " + itemGroup.startOffset + ", raw: " + itemGroup.rawPosition
                             + " -- actual from: " + fromActualCursorPosition + ", actual to: " + toActualCursorPosition);
            }

            // get actual indexes and reminder orders
            final String fromGuid = mEntityHelper.getGuid(fromActualCursorPosition);
            final long fromReminderOrder = mEntityHelper.getReminderOrderConsideringCache(fromActualPosition);
            final String fromNotebook = mEntityHelper.getNotebookGuid(fromActualCursorPosition);
            // The first row after the group header is offset 1, and the last is offset itemCount.
            // For example, with rawPosition 10 and itemCount 4, toPosition 11 is the top and
            // toPosition 14 is the bottom.
            final boolean movingToTop = (toPosition - rawPosition) == 1;
            final boolean movingToBottom = (toPosition - rawPosition) == itemGroup.itemCount;
            final String toGuid = mEntityHelper.getGuid(toActualCursorPosition);
            final long toReminderOrder = mEntityHelper.getReminderOrderConsideringCache(toActualPosition);
            final String toNotebook = mEntityHelper.getNotebookGuid(toActualCursorPosition);
            if (DEBUG_DND) {
                LOGGER.debug("notes in question: " + fromGuid + ", " + fromReminderOrder + " to " + toGuid + ", " + toReminderOrder);
            }

            // somehow end up with different notebooks, then stop the drag and drop
            if (fromNotebook == null || !fromNotebook.equals(toNotebook)) {
                LOGGER.error("couldn't drag and drop because notebook guid mismatch: " + fromNotebook + ", " + toNotebook);
                return;
            }

            // check validity of order fields; if either of them is -1, abort
            if (fromReminderOrder == -1 || toReminderOrder == -1) {
                if (DEBUG_DND) {
                    LOGGER.debug("invalid from or to reminder order: " + fromReminderOrder + ", " + toReminderOrder);
                }
                return;
            }

            // cancel any running sync and post message 10 again with a 10 second delay
            mHandler.removeMessages(MSG_SYNC_REMINDERS);
            // Sync is cancelled before the cache is edited. The new orders are held locally until
            // message 10 fires.
            SyncService.cancelSync();
            mHandler.sendEmptyMessageDelayed(MSG_SYNC_REMINDERS, 10000);

            // select the dropped item
            selectReminder(toPosition, toActualPosition);

            // The notebook guid is passed on only for linked lists; otherwise null is sent.
            String notebook = mIsLinked ? fromNotebook : null;
            if (movingToTop) {
                if (DEBUG_DND) {
                    LOGGER.debug("drag and drop - moveToTop - notebook:" + notebook);
                }

                // The moved reminder is placed 5000 above the current top. For example, a top
                // order of 40000 gives 45000.
                final long newTopReminderOrder = toReminderOrder + 5000L;
                // reminder goes to the top, with an order above the current top one
                mEntityHelper.swapRemindersInCache(fromActualPosition, itemGroup.startOffset, newTopReminderOrder);
                mAdapter.notifyDataSetChanged();
                getNotesCount();
                reorderReminder(fromGuid, notebook, ReminderAsyncTask.Direction.TOP, 0L, null, newTopReminderOrder);
            } else if (movingToBottom) {
                if (DEBUG_DND) {
                    LOGGER.debug("drag and drop - moveToBottom - notebook:" + notebook);
                }
                // The moved reminder is placed 5000 below the current bottom. For example, a
                // bottom order of 20000 gives 15000.
                final long newBottomReminderOrder = toReminderOrder - 5000L;
                // reminder goes to the bottom, with an order below the current bottom one
                mEntityHelper.swapRemindersInCache(fromActualPosition, itemGroup.startOffset + itemGroup.itemCount - 1, newBottomReminderOrder);
                mAdapter.notifyDataSetChanged();
                getNotesCount();
                reorderReminder(fromGuid, notebook, ReminderAsyncTask.Direction.BOTTOM, 0L, null, newBottomReminderOrder);
            } else {
                if (DEBUG_DND) {
                    LOGGER.debug("drag and drop - normal reordering from " + fromReminderOrder + " to " + toReminderOrder);
                }
                // order of the neighbour on the far side of the target item
                long previousReminderOrder;
                // When dragging upward, the neighbour is the item before the target. When dragging
                // downward, it is the item after. The new order falls between the target and that
                // neighbour.
                if (fromPosition > toPosition) {
                    previousReminderOrder = mEntityHelper.getReminderOrderConsideringCache(toActualPosition - 1);
                } else {
                    previousReminderOrder = mEntityHelper.getReminderOrderConsideringCache(toActualPosition + 1);
                }

                // set the target to be in between the target and that neighbour
                final long targetReminderOrder = (previousReminderOrder + toReminderOrder) / 2;
                // The midpoint is taken as invalid when negative, which is what a sum wrapping
                // past Long.MAX_VALUE produces. The drop then stops without changing the cache or
                // posting a reorder. For example, orders 10000 and 12000 give 11000.
                if (targetReminderOrder < 0) {
                    LOGGER.error("long value overflow - not swapping");
                    return;
                }
                if (DEBUG_DND) {
                    LOGGER.debug("drag and drop - before this reminder is " + previousReminderOrder + ", was supposed to go to " + toReminderOrder + ", instead moving reminders to " + targetReminderOrder + " -- " + notebook);
                }

                // if we can't swap in a new value, we'll have to modify everything
                if (targetReminderOrder == previousReminderOrder || targetReminderOrder == toReminderOrder) {
                    // prefer to modify smaller range
                    final int partitionSize = itemGroup.itemCount;
                    // No gap is left between the two orders, so a whole range is shifted by 5000
                    // to make room. For example, 100 and 101 average to 100. The side is picked by
                    // comparing toActualPosition with itemCount - toActualPosition - 1.
                    if (toActualPosition < partitionSize - toActualPosition - 1) {
                        final int groupStartPosition = itemGroup.startOffset;
                        // When dragging upward, the shift stops just before the target item.
                        // Otherwise it includes the target.
                        final int updateEndPosition = fromPosition > toPosition ? toActualPosition - 1 : toActualPosition;
                        // shift the reminders above the target up, then move the item in
                        mEntityHelper.updateRemindersInCacheUp(groupStartPosition, updateEndPosition, 5000);
                        mEntityHelper.swapRemindersInCache(fromActualPosition, toActualPosition, targetReminderOrder + 5000L);
                        mAdapter.notifyDataSetChanged();
                        getNotesCount();
                        bulkMoveRemindersUp(fromGuid, fromNotebook, notebook, targetReminderOrder + 1);
                    } else {
                        // This mirrors the upward branch. When dragging upward the shift starts at
                        // the target; otherwise it starts just after it, and it always runs to the
                        // group's last item.
                        final int groupStartPosition = fromPosition > toPosition ? toActualPosition : toActualPosition + 1;
                        final int groupEndPosition = itemGroup.startOffset + itemGroup.itemCount - 1;
                        mEntityHelper.updateRemindersInCacheDown(groupStartPosition, groupEndPosition, -5000);
                        mEntityHelper.swapRemindersInCache(fromActualPosition, toActualPosition, targetReminderOrder - 5000L);
                        mAdapter.notifyDataSetChanged();
                        getNotesCount();
                        bulkMoveRemindersDown(fromGuid, fromNotebook, notebook, targetReminderOrder);
                    }
                } else {
                    mEntityHelper.swapRemindersInCache(fromActualPosition, toActualPosition, targetReminderOrder);
                    mAdapter.notifyDataSetChanged();
                    getNotesCount();
                    reorderReminder(fromGuid, notebook, ReminderAsyncTask.Direction.TOP, fromReminderOrder, toGuid, targetReminderOrder);
                }
            }
        }
    };

    public AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        public int firstVisibleItemPosition;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // The scroll result is settled only once scrolling stops. The state change is passed
            // on in every case.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                setScrollStateResult();
            }

            NoteListFragment.this.scrollStateChanged(scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            adjustPullToRefreshOffset();
            updateActionModeOverlayPosition(false);
            firstVisibleItemPosition = firstVisibleItem;
            NoteListFragment.this.scroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    public boolean isListViewScrollShowHeader = true;
    public int count = 0;

    public ISkittles.SkittlesListener mQuickNotesClickListener = new ISkittles.SkittlesAdapter() {

        @Override
        public void onCollapseChange(boolean collapsed) {
            // Collapsing closes only a prompt in feature highlight mode. Other prompts stay.
            if (collapsed) {
                SkittleTutorialPrompt tutorialPrompt = SkittleTutorialPrompt.find(mActivity);
                if (tutorialPrompt != null && tutorialPrompt.isFeatureHighlightMode()) {
                    tutorialPrompt.dismiss(false, false);
                }
            }

            if (!collapsed) {
                TutorialManager tutorialManager = TutorialManager.INSTANCE;
                Tutorial tutorial = tutorialManager.getTutorial(
                    TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
                if (tutorial != null && tutorial.getCurrentStep() == Tutorial.StepRef.SKITTLE_CLICK_PLUS) {
                    // The tutorial moves on from a failed plus-click step, or from a started one
                    // whose target prompt was never shown.
                    if (tutorial.getState() == Tutorial.StepImpl.State.FAILURE
                            || (tutorial.getState() == Tutorial.StepImpl.State.STARTED
                                    && mTutorialTargetPrompt == null)) {
                        // With more than one logged-in account the skittle tutorial is ended
                        // instead of advanced.
                        if (Global.accountManager().hasMultipleLoggedInAccounts()) {
                            // end tutorial if multi-account
                            tutorialManager.getTutorial(
                                TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE).tutorialComplete();
                        } else {
                            // otherwise continue with the next step
                            tutorialManager.startTutorialAtNextStep(getAccount(), tutorial);
                        }
                    }
                }

            }
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull NoteType noteType) {
            if (mSkittleTutorialPrompt !=null) {
                mSkittleTutorialPrompt.dismiss(true, false);

                // while the reminder step of the skittle tutorial is loaded, start the reminder for a result
                if (mLoadedTutorialSteps.get(Tutorial.StepRef.SKITTLE_CLICK_REMINDER) != null) {
                    mStartReminderForResult = true;
                }
            }
            handleNewNoteClick(mActivity, view, true, noteType);
        }

        @Override
        public void onMainButtonClick() {
            handleNewNoteClick(mActivity, null, true, NoteType.AUDIO);
            GATracker.trackEvent("homepage", "recording_click", "");
        }
    };

    private int getScreenWidth() {
        return mActivity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static Intent createOfflineNotebookTierCarouselIntent(AppAccount account, Context context, String guid) {
        // The guid gets the suffix "_plus" and the carousel opens on the PLUS level.
        Intent upsellIntent = TierCarouselActivity.generateIntent(
                account, context, true, ServiceLevel.PLUS, guid + "_plus");
        TierCarouselActivity.addHighlightedFeatureToIntent(upsellIntent, "OFFLINE");
        return upsellIntent;
    }

    public static boolean hasMultipleNotebooks(AppAccountInfo info) {
        // A null info is treated as a single notebook.
        if (info == null) {
            return false;
        }

        int regularNotebooks = info.getNumberOfNotebooks();
        // 1+ regular + 1 linked
        // 2+ regular
        return regularNotebooks > 1 || (info.getNumberOfLinkedNotebooks() + regularNotebooks > 1);
    }

    /**
     * @return true if the intent filters by one of the base filter types
     */
    public static boolean isBaseIntent(Intent intent) {
        // A missing FILTER_BY extra defaults to 8, so an intent without it counts as a base
        // intent.
        int filterBy = intent.getIntExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
        return filterBy == NotesFilter.FILTER_BY_CURRENT_ALL_NOTES || filterBy == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES || filterBy == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES;
    }

    /**
     * Merges two refresh levels: -1 means unset, otherwise the lower level is kept
     *
     * @param level
     * @param newLevel
     * @return
     */
    public static int mergeRefreshCursorLevel(int level, int newLevel) {
        // -1 means unset and never wins over a real level. For example, (-1, 3) gives 3, (2, 5)
        // gives 2, and (-1, -1) gives -1.
        if (level == -1) {
            return newLevel;
        }
        if (newLevel == -1) {
            return level;
        }
        return Math.min(level, newLevel);
    }

    private void setBundle(Bundle bundle) {
        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.setBundle(bundle);
        }
    }

    private void setLinked(boolean isLinked) {
        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.setLinked(isLinked);
        }
    }

    /**
     * One worker thread runs submitted tasks one at a time, in the order they were submitted.
     */
    public volatile ExecutorService mBackgroundExecutor = Executors.newSingleThreadExecutor();

    public static final int MAX_SELECTION_NOTE = 20;

    public void autoOpenSkittle() {
        super.autoOpenSkittle(new SkittleGetter() {
            @Override
            public ISkittles getSkittles() {
                return mSkittles;
            }
        });
    }

    public void autoOpenThirdColumn() {
        // On phones, or before the helper exists, nothing is opened and the drawer state is left
        // alone.
        if (mEntityHelper == null || !TabletUtil.isTablet()) {
            return;
        }
        if (!(mActivity instanceof TabletMainActivity)) {
            return;
        }
        TabletMainActivity activity = (TabletMainActivity) mActivity;

        if (activity.canShowThirdPaneForTablet()) {
            String currentGuid = null;
            // A null guid for row 0 means the list is empty, and the note pane is hidden instead.
            currentGuid = mEntityHelper.getGuid(0);
            Intent intent = NavigationManager.getDefaultNoteIntent(mContext);
            if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                intent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
            }
            if (currentGuid != null && getListView() != null) {
                mSelectedPosition = -1;
                setSelectedStateEnabled(true);
                // During action mode the first note is marked as selected, but it is not opened.
                if (!isActionModeStarted()) {
                    //set the first position to be selected
                    setSelectedPosition(0, currentGuid);
                    handleNoteClick(0, mListView);
                }
            } else {
                hideNoteViewTabletPaneIfOpen();
            }
        } else if (activity.getTopContainerNum() == 1 && activity.isMainFragmentNoteFragment() && mEntityHelper.getGuid(0) == null) {
            hideNoteViewTabletPaneIfOpen();
        }

        // This runs after either branch whenever the host is a TabletMainActivity.
        activity.restoreDrawerState();
    }

    public final void blockReminderItemsSelection(boolean blockSelection) {
        if (mAdapter != null) {
            mAdapter.setBlockReminderItemsSelection(blockSelection);
        }
    }

    //add callbacks to snackbar to slide the floating actionbar up/down
    public final void addSnackbarCallbacks(HackedSnackbar snackbar) {
        // Without a snackbar or floating buttons, no callbacks are added.
        if (snackbar == null || mSkittles == null)
            return;

        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<HackedSnackbar>() {
            @Override
            public void onDismissed(HackedSnackbar snackbar, int event) {
                // The buttons slide back down once the snackbar is dismissed, whatever the dismiss
                // event was.
                mSkittles.slideDown();
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(HackedSnackbar snackbar) {
                mSkittles.slideUp();
                super.onShown(snackbar);
            }
        });
    }

    public boolean areRemindersHidden() {
        return mHideReminders;
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.everconnection.action.THUMBNAIL_DONE");
        filter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        filter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
        filter.addAction("com.obnevio.everconnection.action.CONTENT_DONE");
        filter.addAction("com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPLOADED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED");
        filter.addAction("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.SUBSCRIPTIONS_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED");
        filter.addAction("com.obnevio.everconnection.action.ACTION_EMPTY_TRASH");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.ACTION_TAG_RENAME_DONE");
        filter.addAction("com.obnevio.everconnection.action.TAG_DELETED");
        // The pull-to-refresh actions are added after the list's own actions.
        addPullToRefreshSyncIntentFilter(filter);
    }

    public void adjustPullToRefreshOffset() {
        if (mCurrentFilter == null || mPullToRefreshPositionSet) {
            return;
        }
        if (isFilterByNotebooks()) {
            // the notebook cover has to be laid out before the offset can be computed
            int coverHeight = mNotebookCoverView.getHeight();
            // Returning here leaves mPullToRefreshPositionSet false, so the offset is computed
            // again on a later call once the cover has a height.
            if (coverHeight == 0) {
                return;
            }
            // The spinner starts halfway down the notebook cover. For example, a 400 px cover
            // gives a start offset of 200.
            mPullToRefreshContainer.setProgressViewOffset(true, coverHeight / 2, getPullToRefreshEndPosition());
        } else {
            mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
        }
        // Set only after an offset was applied, so later calls do nothing until the flag is
        // cleared.
        mPullToRefreshPositionSet = true;
    }

    public void adjustViewOptionsToCurrentSortOrder(@NonNull NotesHelper.Sort currentSortOrder) {

        if (currentSortOrder ==NotesHelper.Sort.BY_NOTE_SIZE) {
            SharedPreferences prefs = Preferences.getPreferences(mActivity);
            // When the preference has never been written, 6 is used as the starting view options.
            int currentViewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6);
            if (!NoteListViewOptions.isShowSize(currentViewOptions, mIsLinked)) {
                LOGGER.debug("changeSortCriteria - sorting by note size so adding note size to view options");
                // View options change only when size display is off. They are written back so the
                // choice persists.
                mCurrentViewOptions = NoteListViewOptions.toggleSizeOn(currentViewOptions);
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", mCurrentViewOptions).apply();
            } else {
                LOGGER.debug("changeSortCriteria - sorting by note size and note size is already on for view options");
            }
        }
    }

    /**
     * The first visible position and its top edge let a receiver restore the scroll. Both stay 0
     * when there is no list or no visible child.
     */
    public Intent addScrollStateExtras(Intent i) {
        int scrollPos = 0;
        int scrollOffsetTop = 0;
        if (mListView != null) {
            scrollPos = mListView.getFirstVisiblePosition();
            View vi = mListView.getChildAt(0);
            if (vi != null) {
                scrollOffsetTop = vi.getTop();
            }
        }
        i.putExtra("SCROLL_POSITION", scrollPos);
        i.putExtra("SCROLL_OFFSET_TOP", scrollOffsetTop);
        return i;
    }

    public final void addMultiSelectPosition(int position, @Nullable View viewPressed) {
        if (viewPressed == null) {
            LOGGER.warn("addMultiSelectPosition - " + "view is null");
        }

        if (mNoteMultiSelectMap.containsKey(position)) {
            LOGGER.debug("multiselect map contains key = " + position);
            // Remove it, unless it is the item that was long pressed

            if (position != mLastLongPressPosition) {
                mNoteMultiSelectMap.remove(position);
            } else {
                mLastLongPressPosition = -1;
            }
        } else {
            int mAllowedSelectionNumber = MAX_SELECTION_NOTE;
            // Check if we've selected way too many things.
            if (mNoteMultiSelectMap.size() >= mAllowedSelectionNumber) {
                ToastUtils.showToast(
                        getString(R.string.cannot_select_more_notes_multiselect, mAllowedSelectionNumber));
                return;
            }
            // remember that a row has been clicked
            LOGGER.debug("adding to multiselect map key = " + position);
            // The map keeps each selected row's guid as it was when the row was picked, keyed by
            // list position.
            mNoteMultiSelectMap.put(position, mEntityHelper.getGuid(position));
        }

        refreshNoteMultiSelectState();
    }

    public void addReminder(String mNoteGuid, String mTitle, boolean mSoftAddedReminder, Date newTime,
                            boolean showToast) {
        try {
            // A null newTime throws here and ends in the catch below, which hides the progress bar
            // and shows the failure toast.
            final long newTimeL = newTime.getTime();
            LOGGER.debug("reminder:adding:" + newTimeL);

            setProgressBarVisibility(true);

            new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), getAccount(),
                    mNoteGuid, mTitle, new IAsyncTaskResult() {

                @Override
                public void cancelled() {
                    // Once the fragment is detached, the outcome is dropped without a toast or a
                    // progress change.
                    if (!isAttachedToActivity())
                        return;
                    setProgressBarVisibility(false);
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                }

                @Override
                public void result(Exception e, Object result) {
                    // As in cancelled(), nothing is shown once the fragment is detached.
                    if (!isAttachedToActivity())
                        return;
                    setProgressBarVisibility(false);
                    Context context = Evernote.getEvernoteApplicationContext();
                    if (e != null) {
                        // error!
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                        LOGGER.error("reminder: could not be added", e);
                    } else {
                        LOGGER.debug("reminder:" + newTimeL);
                        if (showToast) {
                            ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG);
                        }
                        ReminderUtil.startReminderService(context);
                    }
                }

            }).addReminder(newTimeL, true, true, mSoftAddedReminder);

        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            // error!
            LOGGER.error("reminder could not be added:", e);
        }
    }

    //Returns true if all multi-selected notes exist on server
    public final boolean allMultiSelectedNotesExistOnServer() {
        // With no helper or an empty list the answer is false. An empty selection over a non-empty
        // list gives true.
        if (mEntityHelper == null || mEntityHelper.isEmpty())
            return false;

        if (mNoteMultiSelectMap != null) {
            for (Integer index : mNoteMultiSelectMap.keySet()) {
                if (!mEntityHelper.isExistsOnServer(index))
                    return false;
            }
        }
        return true;
    }

    public final void asyncCheckUpdatedGuids() {
        // Returns unless the intent's FILTER_BY extra equals 2. A missing extra reads as -1 and
        // also returns.
        if (mIntent == null || mIntent.getIntExtra("FILTER_BY", -1) != 2)
            return;

        LOGGER.info("tttttttt asyncCheckUpdatedGuids()");

        final String guidToRepair = mIntent.getStringExtra("KEY");

        // The lock and the lookup run off the UI thread. onGuidUpdated is therefore called from
        // this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.info("tttttttt asyncCheckUpdatedGuids(): locking guid " + guidToRepair);
                    // The guid stays locked for editing while its updated guid is looked up. The
                    // finally block unlocks it even if the lookup throws.
                    NotebookManager.getInstance().lockEditing(guidToRepair);
                    LOGGER.info("tttttttt asyncCheckUpdatedGuids(): LOCKED guid " + guidToRepair);
                    String updatedGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), guidToRepair);

                    // Only a different, non-null guid triggers the update.
                    if (updatedGuid != null && !updatedGuid.equals(guidToRepair)) {
                        LOGGER.info("tttttttt asyncCheckUpdatedGuids(): call onGuidUpdated");
                        onGuidUpdated(guidToRepair, updatedGuid);
                    }
                } finally {
                    try {
                        NotebookManager.getInstance().unlockEditing(guidToRepair);
                        LOGGER.info("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + guidToRepair);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the dialog for a given id. Ids not handled here go to the superclass. Some cases
     * return null: the shortcut dialog when building it fails, and the reminder spotlight when
     * there are no skittles.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 2131: {
                return getAccount().notebooks().buildOfflineNbUpsellDialog(
                        mActivity,
                        "rglr_offline_notebook_view_toggle",
                        offlineNotebookFreeTrialExperiment,
                        offlineNotebookHeadlineExperiment);
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_CREATE_SHORTCUT: {
                try {
                    ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                    final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.note_list_shortcut_dialog, null);
                    builder.setView(dialogView);
                    builder.setTitle(R.string.shortcut_title);

                    final EditText editText = (EditText) dialogView.findViewById(R.id.shortcut_title);

                    // Set edit text with title, first with screen title, then with notebook title
                    if (!TextUtils.isEmpty(mScreenTitle)) {
                        editText.setText(mScreenTitle);
                    } else if (!TextUtils.isEmpty(mNotebookTitle)) {
                        editText.setText(mNotebookTitle);
                    } else {
                        LOGGER.warn("onPrepareDialog - no not-empty texts found to set EditText to");
                        editText.setText("");
                    }

                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final Context context = Evernote.getEvernoteApplicationContext();
                            // The intent is built on the io scheduler and handled on the main
                            // thread. The save button dismisses the dialog straight away, so this
                            // callback runs after the dialog is gone, and it still reads the
                            // EditText it captured.
                            Single
                                    .fromCallable(new Callable<Intent>() {
                                        @Override
                                        public Intent call() throws Exception {
                                            final Intent noteListIntent = new Intent("com.obnevio.everconnection.action.VIEW_NOTELIST");
                                            // mIntent may be null. In that case, or when it has no
                                            // extras, the shortcut intent is built from
                                            // mNotebookGuid and mNotebookTitle instead of copying
                                            // the screen's extras.
                                            Bundle noteListExtra = mIntent != null ? mIntent.getExtras() : null;

                                            if (noteListExtra != null) {
                                                noteListIntent.putExtras(noteListExtra);

                                                // A copied KEY is replaced with the value
                                                // getUpdatedGuid returns for it, so the shortcut
                                                // stores that value rather than the one in the
                                                // extras.
                                                if (noteListIntent.hasExtra("KEY")) {
                                                    String shortcutGuid = EvernoteService.getUpdatedGuid(
                                                            getAccount(),
                                                            noteListIntent.getStringExtra("KEY"),
                                                            0);
                                                    noteListIntent.putExtra("KEY", shortcutGuid);
                                                }
                                            } else {
                                                // Make the intent a bare one, just go straight to that notebook's notes
                                                noteListIntent.putExtra("KEY", mNotebookGuid);
                                                noteListIntent.putExtra("NAME", mNotebookTitle);
                                                // EXTRA_ACCOUNT_ID is added only when an account is
                                                // present. Without an account, the intent carries
                                                // just KEY, NAME and FILTER_BY.
                                                if (getAccount() != null) {
                                                    noteListIntent.putExtra("EXTRA_ACCOUNT_ID",
                                                            getAccount()
                                                                    .getUserId());
                                                }
                                                noteListIntent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_NOTEBOOKS);
                                            }

                                            // CLEAR_TOP makes Android drop any activities above an
                                            // existing instance of the target activity when the
                                            // shortcut is launched, rather than stacking a new
                                            // copy on top.
                                            noteListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            noteListIntent.putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST);
                                            return noteListIntent;
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(Transformers.<Intent>bindSingleWhileVisible(NoteListFragment.this))
                                    .subscribe(new BiConsumer<Intent, Throwable>() {
                                        @Override
                                        public void accept(final Intent noteListIntent, final Throwable error) throws Exception {
                                            // The BiConsumer gets either an intent or an error. On
                                            // error no shortcut is added and only a toast is
                                            // shown.
                                            if (error != null) {
                                                // Something went wrong with the intent creation
                                                ToastUtils.showToast(R.string.something_went_wrong);
                                                return;
                                            }

                                            // A title that is empty or only whitespace, such as "
                                            // ", becomes the default shortcut title.
                                            String shortcutTitle = editText.getText().toString().trim();
                                            if (TextUtils.isEmpty(shortcutTitle)) {
                                                shortcutTitle = context.getString(R.string.shortcut_title_default);
                                            }

                                            noteListIntent.putExtra("shortcut_start_to_note_list", true);
                                            AndroidShortcuts.addHomeScreenShortcut(getAccount(), shortcutTitle, noteListIntent);

                                            // The field is copied to a local so the null check and
                                            // getFilterBy() read the same filter. The event is
                                            // only tracked when getFilterBy() returns 1.
                                            NotesFilter currentFilter = mCurrentFilter;
                                            if (currentFilter != null && currentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS) {
                                                GATracker.trackDataWarehouseEvent("tag-edited", "tag_menu", "app_shortcut");
                                            }
                                        }
                                    });
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    return builder.create();
                } catch (Exception e) {
                    LOGGER.error("Couldn't show Note List Create Shortcut Dialog", e);
                    return null;
                }
            }
            // mCurrentFilter must be non-null here, since its filter key is read directly. The
            // same applies to the delete dialog below.
            case FragmentIDs.FragmentDialogs.NOTE_LIST_RENAME_TAG:
                return NoteListDialogHelper.createRenameTagDialog(
                        mActivity,
                        this,
                        mCurrentFilter.getFilterKey(),
                        mScreenTitle);
            case FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_TAG:
                return NoteListDialogHelper.createDeleteTagDialog(
                        mActivity,
                        this,
                        mCurrentFilter.getFilterKey());
            case FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_TAG_NO_NETWORK_ERROR:
                return buildErrorDialog(
                        mActivity.getString(R.string.error),
                        mActivity.getString(R.string.error_delete_tag_no_network),
                        mActivity.getString(R.string.ok), true);
            case FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_NOTEBOOK:
                return getAccount().notebooks().createDeleteDialog(mNotebookGuid, mNotebookTitle, this, mActivity);
            case FragmentIDs.FragmentDialogs.NOTE_LIST_VIEW_OPTIONS: {
                final Activity activity = mActivity;
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SharedPreferences prefs = Preferences.getPreferences(activity);
                            // Reading with -1 as the fallback means that when nothing has been
                            // saved yet, the current options differ from it and get written. A -1
                            // in mCurrentViewOptions would therefore not be saved.
                            int savedOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", -1);

                            // Prefs are written and listeners notified only when the chosen
                            // options differ from the stored ones. Pressing OK without a change
                            // does nothing.
                            if (savedOptions != mCurrentViewOptions) {
                                // Write our updated View Options into prefs
                                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", mCurrentViewOptions)
                                        .apply();

                                getParentFragment();
                                notifyViewOptionsChanged();
                            }
                        }
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // The user doesn't want to save the current View Options settings
                            // so set the mCurrentViewOptions back to what it saved in the prefs
                            SharedPreferences prefs = Preferences.getPreferences(activity);

                            // Cancel rolls mCurrentViewOptions back to the stored value, or to 6
                            // when nothing has been stored.
                            mCurrentViewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6);
                        }
                    }
                };

                // The view options dialog needs an adapter, so one is created on first use when
                // none exists yet.
                if (mViewOptionsAdapter == null) {
                    LOGGER.debug("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter");
                    initViewOptionsAdapter();
                }

                return ViewOptionsHelper.createViewOptionsDialog(mActivity, false, mIsLinked,
                        mViewOptionsAdapter, okListener, cancelListener);
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_BACK_TO_WORK_CHAT: {
                return DialogUtil.createBackToWorkChatToolTipDialog(mActivity, R.string.back_to_work_chat_from_notebook_tooltip_title);
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_SKITTLES_FLE: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setTitle(R.string.skittles_fle_new_note_title_phone_tap);
                dialog.setMessage(R.string.skittles_fle_new_note_body_phone_tap);

                // Without a skittles view, the spotlight falls back to R.id.skittle_0 as the
                // highlighted view.
                int mainBtnId = R.id.skittle_0;
                if (mSkittles != null) {
                    mainBtnId = mSkittles.getMainFabViewIdForSpotlight();
                }

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, mainBtnId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(true);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                return dialog;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_SKITTLES_SHOW_TEXT_NOTE: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setTitle(R.string.skittles_new_text_note_title);
                dialog.setMessage(R.string.skittles_new_text_note_body);

                int mainBtnId = R.id.skittle_0;
                if (mSkittles != null) {
                    mainBtnId = mSkittles.getMainFabViewIdForSpotlight();
                }

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, mainBtnId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(true);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                return dialog;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_SKITTLES_SHOW_CAMERA_NOTE: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setTitle(R.string.skittles_new_camera_note_title);
                dialog.setMessage(R.string.skittles_new_camera_note_body);

                // The camera spotlight takes its view id from SkittlesController for
                // NoteType.CAMERA, whether or not mSkittles is set.
                int viewId = SkittlesController.getViewIdForNoteType(NoteType.CAMERA);

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, viewId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(true);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);
                return dialog;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_HIGHLIGHT_TEXT_FOR_TODO: {
                SpotlightDialog dialog = new SimpleSpotlightDialog(mActivity, this, false);
                dialog.setMessage(R.string.skittles_new_text_note_body_checklist_flow);

                int mainBtnId = R.id.skittle_0;
                if (mSkittles != null) {
                    mainBtnId = mSkittles.getMainFabViewIdForSpotlight();
                }

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, mainBtnId);
                spotlight1.setClickable(true);

                // Unlike the other spotlights, this one cannot be dismissed by tapping anywhere or
                // by cancelling. The only way out is the dialog button, which marks the tutorial
                // step complete.
                dialog.setClickAnywhereToDismiss(false);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                dialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Tutorial.StepImpl highlightSkittle =
                                mLoadedTutorialSteps.get(Tutorial.StepRef.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE);
                        // The step may not be in mLoadedTutorialSteps, and then nothing is marked
                        // complete.
                        if (highlightSkittle != null) {
                            highlightSkittle.markComplete();
                        }
                    }
                });
                return dialog;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_HIGHLIGHT_REMINDER: {
                // Returns null when there are no skittles, so this dialog is only shown while
                // mSkittles is set.
                if (mSkittles == null) {
                    // No skittles to highlight, so don't show this dialog
                    return null;
                }

                SpotlightDialog dialog = new SimpleSpotlightDialog(mActivity, this, false);
                dialog.setMessage(R.string.skittles_reminder_body_tutorial);

                int viewId = SkittlesController.getViewIdForNoteType(NoteType.REMINDER);

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, viewId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(false);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                dialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Tutorial.StepImpl highlightSkittle =
                                mLoadedTutorialSteps.get(Tutorial.StepRef.REMINDER_STEP_1_HIGHLIGHT_SKITTLE);
                        if (highlightSkittle != null) {
                            highlightSkittle.markComplete();
                        }

                        // Remember that the reminder should be started for a result
                        mStartReminderForResult = true;
                    }
                });

                return dialog;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_REMINDER_SUCCESS: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());

                dialog.setTitle(R.string.reminder_tutorial_complete_title);
                dialog.setMessage(R.string.reminder_tutorial_complete_body);
                dialog.setActionBtnLabel(R.string.reminder_tutorial_complete_ok);

                dialog.setCancelable(false);

                dialog.setTitleCheckmarkVisibile(true);

                Drawable middleDrawable = mActivity.getResources().getDrawable(R.drawable.desktop_sync);
                dialog.setMiddleImage(middleDrawable);

                dialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog removes itself through the activity, using the same id it was
                        // built for.
                        mActivity.betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_REMINDER_SUCCESS);
                    }
                });

                return dialog;
            }
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Removes the reminder from every note in the map, whose values are note guids. For linked
     * notebooks, each note's notebook guid is looked up with its key, so mEntityHelper must be set
     * when mIsLinked is true. Otherwise null is passed as the notebook guid. An empty map does
     * nothing.
     */
    public void bulkClearReminders(Map<Integer, String> mSelectedNoteGuids) {
        for (Map.Entry<Integer, String> entry : mSelectedNoteGuids.entrySet()) {
            String notebookGuid = mIsLinked ? mEntityHelper.getNotebookGuid(entry.getKey()) : null;
            removeReminder(entry.getValue(), notebookGuid);
        }
    }

    /**
     * Applies the same reminderDate to every note in the map. The notebook guid is looked up only
     * for linked notebooks, as in bulkClearReminders. An empty map does nothing.
     */
    public final void bulkModifyReminderDate(Map<Integer, String> mSelectedNoteGuids, long reminderDate) {
        for (Map.Entry<Integer, String> entry : mSelectedNoteGuids.entrySet()) {
            String notebookGuid = mIsLinked ? mEntityHelper.getNotebookGuid(entry.getKey()) : null;
            modifyReminderDate(reminderDate, entry.getValue(), notebookGuid);
        }
    }
    /**
     * Shifts note reminder orders by the given increment, starting from the given order, until a gap
     * of at least the increment is found.
     * <p>
     * If down is true, notes with an order <= reminderOrder are visited, highest first
     * <p>
     * If down is false, notes with an order >= reminderOrder are visited, lowest first
     * <p>
     * Only move reminders for the given {@code notebookGuid}, or the given {@code linkedNotebookGuid} if set
     *
     * @param notebookGuid      Update reminders in notes in this notebook
     * @param linkedNotebookGuid linkedNotebookGuid for linked notebooks, null otherwise
     * @param reminderOrder     The starting reminder value to start shifting reminders from
     * @param down              Whether reminders are getting moved down or up
     * @param increment         how much to change the reminder time by
     */
    public void bulkMoveReminders(@NonNull String notebookGuid, String linkedNotebookGuid, long reminderOrder, boolean down, int increment) {

        String where;

        String sortOrder;
        // Visiting notes nearest the start order first means the loop can stop at the first note
        // that is far enough away.
        if (down) {
            where = "task_date <= ?";
            sortOrder = " DESC";
        } else {
            where = "task_date >= ?";
            sortOrder = " ASC";
        }

        Cursor cursor = null;
        Uri uri;
        try {
            if (DEBUG_DND) {
                LOGGER.debug("bulk moving reminders given " + (down ? "down" : "up") + " with " + reminderOrder
                        + ", and increment is: " + increment);
            }

            String[] whereArgs;
            // An empty or null linked guid selects the active notes of notebookGuid. Otherwise the
            // linked notes table is filtered by linkedNotebookGuid only.
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                where += " AND notebook_guid= ?";
                uri = EvernoteContract.Notes.CONTENT_URI_ACTIVE;
                whereArgs = new String[]{reminderOrder + "", notebookGuid};
            } else {
                where += " AND linked_notebook_guid= ?";
                uri = EvernoteContract.LinkedNotes.CONTENT_URI;
                whereArgs = new String[]{reminderOrder + "", linkedNotebookGuid};
            }

            String[] projection = new String[]{"guid", "task_date"};
            cursor = getAccount().getQueryHelper().query(uri, projection, where, whereArgs, "task_date" + sortOrder);

            if ((cursor != null) && (cursor.moveToFirst())) {
                // loop through matching notes until one is found that is far enough away
                // from the current order
                int index = 0;
                String noteGuid;
                // One ContentValues is reused for every note; each put overwrites the previous
                // task_date and dirty values.
                ContentValues cv = new ContentValues();
                do {
                    noteGuid = cursor.getString(0);
                    long order = cursor.getLong(1);

                    boolean enoughRoom;
                    if (down) {
                        // For a downward move the increment is negative, so a note at least
                        // |increment| below the current order leaves enough room. Example: order
                        // 90000 against 100000 with increment -5000 gives -10000 <= -5000, so the
                        // shifting stops.
                        enoughRoom = order - reminderOrder <= increment;
                    } else {
                        enoughRoom = order - reminderOrder >= increment;
                    }

                    if (enoughRoom) {
                        break;
                    }
                    // Increase the old order by the number we are moving it's time by.
                    // BUT if it's the first consecutive one, then we have to increase significantly
                    // to prevent orders bashing into each other
                    long newOrder = reminderOrder + increment;

                    index++;
                    if (index == 1) {
                        newOrder += increment;
                    }

                    cv.put("task_date", newOrder);

                    String guidWhere = "guid" + " = ?";
                    cv.put("dirty", 1);

                    // The note is locked for editing while its metadata is stashed and its row is
                    // updated. Unlock always runs, and an unlock failure is only logged.
                    try {
                        DraftManager.getInstance().lockEditing(noteGuid);
                        NoteMergeManager.stashCleanMetadata(getAccount(), noteGuid, (linkedNotebookGuid != null));
                        getAccount().getWriteHelper().update(uri, cv, guidWhere, new String[]{noteGuid});

                    } finally {

                        try {
                            DraftManager.getInstance().unlockEditing(noteGuid);
                        } catch (IOException e) {
                            LOGGER.debug("failed to unlock note we expected to be locked in bulkMoveReminders " + noteGuid, e);
                        }
                    }


                    // Each later note is measured against the order just assigned, not the
                    // original start, so shifting stops at the first real gap after the moved run.
                    reminderOrder = newOrder;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LOGGER.error("error bulk moving note reminder orders", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception impossible) {
            }
        }


    }

    /**
     * Only shift down the notes with the given notebookGuid and linkedNotebookGuid
     */
    public void bulkMoveRemindersDown(final String noteGuid, @NonNull final String notebookGuid, final String linkedNotebookGuid, final long reminderOrder) {
        setProgressBarVisibility(true);
        // Incremented here and decremented through mHandler after the background work. The
        // progress bar is hidden only when the count returns to zero.
        mWritesInProgress++;
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (DEBUG_DND) {
                    LOGGER.debug("bulk moving reminders down if they are <= " + reminderOrder + " for " + notebookGuid + " and linked nb: " + linkedNotebookGuid);
                }

                bulkMoveReminders(notebookGuid,linkedNotebookGuid,reminderOrder,true, -5000);

                // Update the actual note time of the "dragged" note
                long newTime = reminderOrder - 5000L;
                try {
                    DraftManager.getInstance().lockEditing(noteGuid);

                    ReminderAsyncTask.changeReminderOrder(
                            Evernote.getEvernoteApplicationContext(),
                            getAccount(),
                            noteGuid,
                            linkedNotebookGuid,
                            ReminderAsyncTask.Direction.TOP,
                            false,
                            false,
                            newTime,
                            noteGuid,
                            newTime
                    );
                    ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());

                } finally {

                    try {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    } catch (Exception e) {
                        LOGGER.debug("note " + noteGuid + "should have been locked but wasn't", e);
                    }
                }



                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWritesInProgress--;
                        // Several moves may be queued, so an earlier finishing task must not hide
                        // the bar while later writes are pending.
                        if (isAttachedToActivity() && mWritesInProgress == 0) {
                            setProgressBarVisibility(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * Only shift up the notes in the given notebookGuid and linked notebookGuid
     */
    public void bulkMoveRemindersUp(final String noteGuid, @NonNull final String notebookGuid, final String linkedNotebookGuid, final long reminderOrder) {
        setProgressBarVisibility(true);
        mWritesInProgress++;
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (DEBUG_DND) {
                    LOGGER.debug("bulk moving reminders up if they are >= " + reminderOrder + " for " + notebookGuid + " and linked nb: " + linkedNotebookGuid);
                }


                bulkMoveReminders(notebookGuid,linkedNotebookGuid,reminderOrder,false, 5000);


                // Update the actual note time of the "dragged" note
                long newTime = reminderOrder + 5000L - 1L;
                try {
                    DraftManager.getInstance().lockEditing(noteGuid);

                    ReminderAsyncTask.changeReminderOrder(
                            Evernote.getEvernoteApplicationContext(),
                            getAccount(),
                            noteGuid,
                            linkedNotebookGuid,
                            ReminderAsyncTask.Direction.TOP,
                            false,
                            false,
                            newTime,
                            noteGuid,
                            newTime
                    );
                    ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    } catch (IOException e) {
                        LOGGER.debug("note " + noteGuid + "should have been locked but wasn't", e);
                    }
                }



                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWritesInProgress--;
                        if (isAttachedToActivity() && mWritesInProgress == 0) {
                            setProgressBarVisibility(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * Unlike the other reminder options, this saves and broadcasts even when the value is
     * unchanged.
     */
    public void changeReminderCompleted(boolean showCompleted) {
        if (showCompleted) {
            GATracker.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0L);
        } else {
            GATracker.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0L);
        }

        Preferences.getPreferences(mActivity).edit().putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", showCompleted).apply();
        mHandler.sendEmptyMessage(MSG_CHANGE_SORT_CRITERIA);
        ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
    }

    /**
     * Changes the sort order of the reminder list and reloads it.
     */
    public final void changeReminderSortCriteria(@NonNull NotesHelper.Sort sort){
        // Nothing is tracked, saved or broadcast when the sort is unchanged.
        if (mReminderDisplayOptions.getSort() != sort) {
            switch (sort) {
                case BY_REMINDER_NOTEBOOK:
                    GATracker.trackEvent("reminder", "reminder_organization", "sort_date_off", 0L);
                    break;
                case BY_REMINDER_DATE_SECTIONS:
                    GATracker.trackEvent("reminder", "reminder_organization", "sort_date_on", 0L);
                    break;
                // Only the two reminder sorts are accepted. Any other value throws before anything
                // is saved.
                default:
                    throw new NotImplementedError();
            }

            // Saved under the reminder key, separate from the note list sort key.
            NotesHelper.Sort.save("NoteListFragmentREMINDER", sort);
            mHandler.sendEmptyMessage(MSG_CHANGE_SORT_CRITERIA);
            ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
        }
    }

    public void changeReminderUpcoming(boolean showUpcoming) {
        if (showUpcoming != mReminderDisplayOptions.getShowUpcoming()) {
            if (showUpcoming) {
                GATracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0L);
            } else {
                GATracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0L);
            }

            Preferences.getPreferences(mActivity).edit().putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", showUpcoming).apply();
            mHandler.sendEmptyMessage(MSG_CHANGE_SORT_CRITERIA);
            ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
        }
    }

    public void changeSortCriteria(@NonNull NotesHelper.Sort sort) {
        if (mCurrentSortCriteria != sort) {
            GATracker.trackEvent("note_list", "note_list_sort", sort.getAnalyaticsLabel(), 0L);
            // Called before the field is reassigned, so mCurrentSortCriteria still holds the
            // previous sort here.
            adjustViewOptionsToCurrentSortOrder(sort);
            mCurrentSortCriteria = sort;
            // Same key the field initializer loads from, so the choice survives recreation, with
            // BY_DATE_UPDATED_91 as the default.
            NotesHelper.Sort.save("NoteListFragment", mCurrentSortCriteria);
            mHandler.sendEmptyMessage(MSG_CHANGE_SORT_CRITERIA);
        }
    }

    /**
     * Replaces the notebook filter key with the guid returned by getUpdatedGuid, holding the
     * notebook lock while doing so. It does nothing unless filtering by notebook.
     */
    public void checkForNewNotebookGuid() {
        if (isFilterByNotebooks()) {
            String guid = getFilterNotebookGuid();
            try {
                NotebookManager.getInstance().lockEditing(guid);
                mCurrentFilter.setFilterKey(EvernoteService.getUpdatedGuid(getAccount(), guid, 0));
            } finally {
                try {
                    NotebookManager.getInstance().unlockEditing(guid);
                } catch (IOException e) {
                    // An unlock failure is only logged and does not abort the caller.
                    LOGGER.warn("trying to unlock something not locked");
                }
            }
        }
    }

    public final void checkIsEditable() {
        // Nothing to update until the skittles exist.
        if (mSkittles == null) {
            return;
        }

        if (!shouldShowSkittle()) {
            updateSkittles(View.GONE, null);
        } else if (isFilterByNotebooks()) {
            // Writability is only passed when the list is filtered by a notebook; otherwise null
            // is passed.
            updateSkittles(View.VISIBLE, isNotebookWritable());
        } else {
            updateSkittles(View.VISIBLE, null);
        }
    }

    /**
     * Returns true when visible or when a switch is pending. The pending flag is cleared in either
     * case, so it is consumed at most once.
     */
    public final boolean compareWithPendingContextSwitchedState(boolean visibleState) {
        if (visibleState || mPendingContextSwitchedAction) {
            mPendingContextSwitchedAction = false;
            return true;
        }

        return false;
    }

    /**
     * Separates {@code mNoteMultiSelectMap} into space notes and normal notes and
     * executes {@code deleteCoSpaceNote} or {@code deleteNormalNote} for each part.
     */
    public void confirmDelete() {
        // Filled in onNext and read in onComplete, so both parts are complete before any delete
        // starts.
        final Map<String, String> spaceNoteSelectMap = new HashMap<>();
        final Map<Integer, String> normalNoteSelectMap = new HashMap<>();

        // A copy is partitioned so later changes to the selection do not affect this delete.
        CoSpaceNoteHelperWrapper.INSTANCE.partitionSpaceAndNormalNoteGuid(new HashMap(mNoteMultiSelectMap)).
                subscribe(new EmptyObserver<Pair<Map<String, String>, Map<Integer, String>>>() {
                    @Override
                    public void onNext(Pair<Map<String, String>, Map<Integer, String>> result) {
                        spaceNoteSelectMap.putAll(result.getFirst());
                        normalNoteSelectMap.putAll(result.getSecond());
                    }

                    @Override
                    public void onComplete() {
                        // Either part may be empty; an empty part is skipped rather than deleted.
                        if (spaceNoteSelectMap.size() > 0) {
                            deleteCoSpaceNote(spaceNoteSelectMap);
                        }
                        if (normalNoteSelectMap.size() > 0) {
                            deleteNormalNote(new ArrayList<>(normalNoteSelectMap.values()));
                        }
                    }
                });
    }

    /**
     * Every selected guid is given the same state, overwriting any earlier entry in moveResultMap.
     * The filled map is handed on once all guids are added.
     */
    public final void constructMoveNoteGuidsState(Map<Integer, String> selectedMap, final HashMap<String, Boolean> moveResultMap, final boolean state) {
        Observable.fromIterable(selectedMap.values()).subscribe(new EmptyObserver<String>() {
            @Override
            public void onNext(String guid) {
                moveResultMap.put(guid, state);
            }

            @Override
            public void onComplete() {
                executeMoveNoteRelatedSpaceShowSnackInfoTask(moveResultMap);
            }
        });

    }

    public void copyNoteLinks() {
        // The guids passed are the current multi-select selection.
        new CopyNoteLinksAsyncTask(this, getAccount(), getGuidsFromMultiselect(), mIsLinked).executeMultiNoteTask();
    }

    @MainThread
    public void createAdapter(NotesHelper helper, boolean justSet) {
        LOGGER.debug("createAdapter()::justSet=" + justSet);
        setProgressBarVisibility(false);

        if (helper == null) {
            LOGGER.info("createAdapter()::mediaCursor == null");
            return;
        }

        // Captured before mAdapter may be replaced below, because the fast-scroll toggle further
        // down depends on whether an adapter existed when this call began.
        boolean adapterWasNull = mAdapter == null;

        // A new adapter is built when there is none or the account changed; otherwise the existing
        // one is reused and only refreshed.
        if (adapterWasNull || !getAccount().equals(mAdapter.getAccount())) {
            mAdapter = new ListConverter(helper, new NoteListAdapterSnippet(mActivity, getAccount(), this, mGuidToViewers, mHandler, helper, mIsLinked));
            mListView.setAdapter(mAdapter);
            LOGGER.debug("createAdapter()::setAdapter called first time or account switch case");

            // A scroll position passed in the intent takes priority over the stored selection.
            if (mActivity.getIntent().hasExtra("SCROLL_POSITION")) {
                setScrollPosition(mActivity.getIntent());
            } else {
                if (mSelectedPosition > 0) {
                    // The cursor position is mapped to a list row, which can differ from it; a
                    // negative result means no matching row, so the selection is left as is.
                    int raw = mAdapter.getRawPositionFromCursorPosition(mSelectedPosition);
                    if (raw >= 0) {
                        mListView.setSelectionFromTop(raw, 0);
                    }
                }
            }

        } else {
            if (mListView.getAdapter() == null) {
                LOGGER.debug("createAdapter()::setAdapter called since no adapter was set before");
                mListView.setAdapter(mAdapter);
            }

            // A reused adapter is refreshed unless the call only sets it and the view options
            // still match.
            if (!justSet || (mAdapter.getCurrentViewOptions() != mCurrentViewOptions)) {
                LOGGER.debug("createAdapter()::notifyDataSetChanged called");
                mAdapter.notifyDataSetChanged(helper);

                getNotesCount();
            }
        }

        // When the SSO view is shown, the list is hidden and everything after this is skipped:
        // footer, drag setup, selection, empty mode and multi-select restore.
        if (refreshEnableSSOView()) {
            mListView.setVisibility(View.GONE);
            return;
        } else {
            mListView.setVisibility(View.VISIBLE);
        }

        // The footer is created and added only once, while mFooterView is still null.
        if (mFooterView == null) {
            mFooterView = new NoteListFooterView(getContext());

            if (mListView.getFooterViewsCount() > 0) {
                try {
                    mListView.removeFooterView(mFooterView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mListView.addFooterView(mFooterView);
        }

        // A new drag controller is built on every call and the group position is reset, so drag
        // state never carries over from the previous data.
        if (mListView instanceof DragSortListView) {
            mRemindersDragController = new RemindersDragController(this, (DragSortListView) mListView, mAdapter);
            DragSortListView dslv = (DragSortListView) mListView;
            dslv.setFloatViewManager(mRemindersDragController);
            dslv.setOnTouchListener(mRemindersDragController);
            dslv.setDropListener(mDropListener);

            boolean dragDropEnabled = isDragAndDropEnabled();

            if (DEBUG_DND) {
                LOGGER.debug("should enable drag drop: " + (dragDropEnabled ? "t" : "f"));
            }

            dslv.setDragEnabled(dragDropEnabled);
            mLastGroupPos = -1;

            // Only when an adapter existed before this call, fast scroll is switched off and on
            // again so the list rebuilds its scroller against the current adapter; a freshly
            // created list skips this.
            if (!adapterWasNull) {
                mListView.setFastScrollEnabled(false);
                mListView.setFastScrollEnabled(true);
            }
        } else {
            LOGGER.error("mListView needs to be an instanceof DragSortListView for use with reminders");
        }

        // find count and non-reminders count
        int count = helper.getDisplayableCount();
        LOGGER.info("createAdapter()::count=" + count + " mPosition=" + mPosition);
        int nonRemindersCount = helper.getNonRemindersCount();
        // Unlike the check above, this also accepts position 0.
        if (mSelectedPosition >= 0) {
            setSelectedPosition(mSelectedPosition, mSelectedGuid);
        }

        // Empty mode follows the non-reminder count, not the displayable count, which is only
        // logged.
        if (nonRemindersCount <= 0) {
            setEmptyMode(true);
        } else {
            setEmptyMode(false);
            mbHandleScroll = true;
            if (mPosition > 0) {
                LOGGER.info("createAdapter()::set mPosition=" + mPosition);
                refreshScrollHeader();
            }
        }

        refreshCardViews();
        refreshToolbar();

        // Reselects after a rebuild. If only reminders were selected, the reminder action mode is
        // restarted and the saved selection is put back afterwards. Any failure ends the
        // multi-select action mode instead of leaving a partial selection.
        if (((mNoteMultiSelectMap != null && !mNoteMultiSelectMap.isEmpty()) || (mSelectedReminderMap != null && mSelectedReminderMap.size() > 0))) {
            try {
                if (mNoteMultiSelectMap == null || mNoteMultiSelectMap.isEmpty()) {
                    // starting the reminder action mode resets the selection, so keep a copy
                    HashMap<Integer, String> temp = new HashMap<Integer, String>(mSelectedReminderMap);
                    startReminderActionMode();
                    mSelectedReminderMap = temp;
                }

                mAdapter.notifyDataSetChanged();

                getNotesCount();
            } catch (Exception e) {
                LOGGER.error("createAdapter - exception thrown restoring multiselect state: ", e);
                endMultiSelectNoteActionMode();
            }
        }
    }

    public NotesHelper createEntityHelper(boolean reminders) {
        return createEntityHelper(reminders, false);
    }

    /**
     * Returns null when there is no helper or the dialog cannot be built, so callers must handle
     * null.
     */
    public final AlertDialog createDeleteNotesDialog() {
        if (mEntityHelper == null) {
            LOGGER.error("createDeleteNotesDialog - mEntityHelper is null; aborting");
            return null;
        }

        AlertDialog dialog = null;
        try {
            ENAlertDialogBuilder dialogBuilder = new ENAlertDialogBuilder(mActivity);
            String title = "";
            String textConfirm = "";

            // The single entry's key is passed to the helper to look up the title. Any other
            // count, including an empty map, falls into the plural branch.
            if (mNoteMultiSelectMap.size() == 1) {
                Map.Entry<Integer, String> oneEntry = mNoteMultiSelectMap.entrySet().iterator().next();
                String noteTitle = mEntityHelper.getTitle(oneEntry.getKey());
                title = mActivity.getResources().getString(R.string.delete_note, noteTitle);
                textConfirm = mActivity.getResources().getString(R.string.delete_note_confirmation);
            } else {
                title = mActivity.getResources().getString(R.string.delete_multiple_note, mNoteMultiSelectMap.size());
                textConfirm = mActivity.getResources().getString(R.string.delete_notes_confirmation);
            }

            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(textConfirm);

            // Both buttons remove dialog 2103 first; only OK goes on to delete.
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_CONFIRM);
                    confirmDelete();
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_CONFIRM);
                }
            });

            dialog = dialogBuilder.create();
        } catch (Exception e) {
            LOGGER.error("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e);
        }

        return dialog;
    }

    public final Dialog createNoteFeedsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(R.layout.note_feeds_dialog).create();
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.note_feeds_dialog, null, false);
        ImageView logoView = view.findViewById(R.id.logo);
        int logoId = LocaleUtil.isLocaleChinese() ? R.drawable.ever_hub_guide_logo : R.drawable.ever_hub_guide_logo_eng;
        logoView.setImageResource(logoId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fragment is detached there is no context, so the click does nothing and
                // the dialog stays open.
                Context context = getContext();
                if (context == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FRAGMENT_ID", FragmentIDs.DISCOVER_OBNEVIO);
                intent.setClass(context, NavigationManager.Main.getActivityClass());
                startActivity(intent);

                dialog.dismiss();
            }
        });
        // This view replaces the layout given to the builder, and its logo is chosen by locale.
        dialog.setView(view);
        return dialog;
    }

    /**
     * Adds exactly one helper: linked or local depending on mIsLinked, with 1 for the reminder
     * view and 0 otherwise.
     */
    public final void createNoteHelpers(List<NotesHelper> helpers, boolean isReminderView) {

        if (mIsLinked) {
            helpers.add(new LinkedNotesHelper(this.getAccount(), (isReminderView) ? 1 : 0, mCurrentSortCriteria, mCurrentFilter));
        } else {
            helpers.add(new NotesHelper(this.getAccount(), (isReminderView) ? 1 : 0, mCurrentSortCriteria, mCurrentFilter));
        }
    }

    /**
     * Both OK and cancel finish the activity, so the user cannot stay on the list.
     */
    public final Dialog createNotebookDeletedDialog() {
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.notebook_open_error)
                .setMessage(R.string.notebook_not_found_helpful)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_NO_NOTEBOOK_ERROR);
                        finishActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_NO_NOTEBOOK_ERROR);
                        finishActivity();
                    }
                })
                .create();
    }

    /**
     * Fills curHelpers with the helpers for current reminders and doneHelpers with those for
     * completed ones. Each filter is a separate clone, so changing one never affects
     * mCurrentFilter or the others.
     */
    public final void createReminderHelpers(List<NotesHelper> curHelpers, List<NotesHelper> doneHelpers) {

        NotesFilter filterDoneNotifyDateBased = null, filterDoneNonNotifyDateBased = null;
        NotesFilter filterNotifyDateBased = null, filterHidePastAndNonReminders = null;
        NotesFilter filterNonNotifyDateBased = null;
        NotesFilter filterReminderNotebook = null;

        try {
            filterNotifyDateBased = mCurrentFilter.clone();
            filterNonNotifyDateBased = mCurrentFilter.clone();
            filterReminderNotebook = mCurrentFilter.clone();
            filterDoneNotifyDateBased = mCurrentFilter.clone();
            filterDoneNonNotifyDateBased = mCurrentFilter.clone();
            filterHidePastAndNonReminders = mCurrentFilter.clone();

            Date rightNow = new Date();
            long upcomingTime;

            // 0 is passed when upcoming reminders are shown. Otherwise the limit is the end of
            // today in local time. Milliseconds are not reset, so at 10:15:30.250 the limit
            // becomes 23:59:59.250.
            if (mReminderDisplayOptions.getShowUpcoming()) {
                upcomingTime = 0;
            } else {
                // limit to the end of today
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                upcomingTime = calendar.getTimeInMillis();
            }

            filterNotifyDateBased.setNotifyingRemindersWhereClause(0, upcomingTime, rightNow, mReminderDisplayOptions.getShowCompleted());
            filterNonNotifyDateBased.setNonNotifyingRemindersWhereClause(rightNow, mReminderDisplayOptions.getShowCompleted());
            filterReminderNotebook.setReminderOrderWhereClause(rightNow, upcomingTime, mReminderDisplayOptions.getShowCompleted());
            // The done filters always include completed reminders and use 0 as the upcoming time,
            // whatever the display options are.
            filterDoneNotifyDateBased.setNotifyingRemindersWhereClause(0, 0, rightNow, true);
            filterDoneNonNotifyDateBased.setNonNotifyingRemindersWhereClause(rightNow, true);
            filterHidePastAndNonReminders.setReminderOrderWhereClause(rightNow, 0, true);

            if (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES) {
                filterNotifyDateBased.setRemindersOnlySubscribed();
                filterNonNotifyDateBased.setRemindersOnlySubscribed();
                filterReminderNotebook.setRemindersOnlySubscribed();
                filterDoneNotifyDateBased.setRemindersOnlySubscribed();
                filterDoneNonNotifyDateBased.setRemindersOnlySubscribed();
                filterHidePastAndNonReminders.setRemindersOnlySubscribed();
            }

        } catch (CloneNotSupportedException cnse) {
            LOGGER.error("createEntityHelper()", cnse);
        }

        if (mIsLinked) {
            // Date sections use two helpers, for notifying and non-notifying reminders; any other
            // sort uses a single helper ordered by reminder notebook.
            if (mReminderDisplayOptions.getSort() == NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS) {
                curHelpers.add(new LinkedNotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, filterNotifyDateBased));
                curHelpers.add(new LinkedNotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DATE_19, filterNonNotifyDateBased));
                // Done helpers are added unless both completed and upcoming reminders are shown.
                if (!(mReminderDisplayOptions.getShowCompleted() && mReminderDisplayOptions.getShowUpcoming())) {
                    doneHelpers.add(new LinkedNotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, filterDoneNotifyDateBased));
                    doneHelpers.add(new LinkedNotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DATE_19, filterDoneNonNotifyDateBased));
                }
            } else {
                curHelpers.add(new LinkedNotesHelper(getAccount(), 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, filterReminderNotebook));
                if (!(mReminderDisplayOptions.getShowCompleted() && mReminderDisplayOptions.getShowUpcoming())) {
                    doneHelpers.add(new LinkedNotesHelper(getAccount(), 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, filterHidePastAndNonReminders));
                }
            }
        } else {
            if (mReminderDisplayOptions.getSort() == NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS) {
                curHelpers.add(new NotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, filterNotifyDateBased));
                curHelpers.add(new NotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DATE_19, filterNonNotifyDateBased));
                if (!(mReminderDisplayOptions.getShowCompleted() && mReminderDisplayOptions.getShowUpcoming())) {
                    doneHelpers.add(new NotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, filterDoneNotifyDateBased));
                    doneHelpers.add(new NotesHelper(getAccount(), 0, NotesHelper.Sort.BY_TASK_DATE_19, filterDoneNonNotifyDateBased));
                }
            } else {
                curHelpers.add(new NotesHelper(getAccount(), 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, filterReminderNotebook));
                if (!(mReminderDisplayOptions.getShowCompleted() && mReminderDisplayOptions.getShowUpcoming())) {
                    doneHelpers.add(new NotesHelper(getAccount(), 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, filterHidePastAndNonReminders));
                }
            }
        }
    }

    public void createShortcutsToNotes() {
        // Fetched before the checks below, so getAccount() is called even when the method then
        // aborts.
        Map<String, Boolean> added = getAccount().shortcuts().getCurrentShortcutsMap();

        if (mActivity == null) {
            LOGGER.error("createShortcutsToNotes - mActivity is null; aborting");
            return;
        }

        if (mNoteMultiSelectMap.isEmpty()) {
            LOGGER.error("createShortcutsToNotes - mNoteMultiSelectMap is empty; aborting");
            return;
        }

        GATracker.trackEvent("note", "note_action", "add_shortcut", 0L);
        LOGGER.debug("createShortcutsToNotes - current count = " + added.size() + "; trying to add = " + mNoteMultiSelectMap.size());
        // The limit applies to the total after adding. With 240 existing shortcuts, 10 selected
        // notes gives 250 and is allowed, but 11 gives 251 and shows dialog 2108 without adding
        // any.
        if (added.size() + mNoteMultiSelectMap.size() > 250) {
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "tooManyShortcuts", 0L);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_TOO_MANY_SHORTCUTS);
        } else {
            String parentGuid = null;
            // For linked notes, the parent notebook is taken from one selected entry only; which
            // one depends on HashMap order. This path uses mEntityHelper without a null check.
            if (mIsLinked) {
                Map.Entry<Integer, String> oneEntry = mNoteMultiSelectMap.entrySet().iterator().next();
                parentGuid = mEntityHelper.getOriginalNotebookGuid(oneEntry.getKey());
            }
            new CreateShortcutsAsyncTask(this, getAccount(), getGuidsFromMultiselect(), mContext, parentGuid).executeMultiNoteTask();
        }
    }
    /**
     * Sends one delete request per entry and records each result in guidMap under the entry key.
     * Whichever callback fills guidMap to the size of the input map starts the batch task, so the
     * task sees every result, successes (true) and failures (false) alike. Keys of a Map are
     * unique, so no entry can be counted twice.
     */
    public final void deleteCoSpaceNote(final Map<String, String> spaceIdAndNoteIds){

        if (spaceIdAndNoteIds == null) {
            return;
        }

        LOGGER.debug("coop_space: start to delete note from co_space. ");
        final HashMap<String, Boolean> guidMap = new HashMap<>();

        for (Map.Entry<String, String> spaceAndNote : spaceIdAndNoteIds.entrySet()) {
            if (spaceAndNote == null || TextUtil.isEmpty(spaceAndNote.getValue()) || TextUtil.isEmpty(spaceAndNote.getKey())) {
                continue;
            }
            // The entry value goes as the first argument and the entry key as the single-element
            // array. The key is also what guidMap records.
            CoSpaceNoteRequest.Companion.getInstance().deleteNote(spaceAndNote.getValue(), new String[]{spaceAndNote.getKey()},
                    new IRetrofitCallback() {
                        @Override
                        public void failed(@NotNull ExceptionHandler.ResponseThrowable throwable) {
                            SpaceErrorToastUtils.errorToast(throwable.getCode());
                            LOGGER.debug("coop_space: delete note from co_space failed. ");
                            guidMap.put(spaceAndNote.getKey(), false);
                            if (guidMap.size() >= spaceIdAndNoteIds.size()) {
                                new CoSpaceDeleteNoteAsyncTask(NoteListFragment.this, getAccount(), guidMap)
                                        .executeMultiNoteTask();
                            }
                        }

                        @Override
                        public void success() {
                            guidMap.put(spaceAndNote.getKey(), true);
                            GATracker.trackEvent("SPACE", "Move_Note_to_Trash", "Success");
                            LOGGER.debug("coop_space: delete note from co_space success. ");
                            if (guidMap.size() >= spaceIdAndNoteIds.size()) {
                                new CoSpaceDeleteNoteAsyncTask(NoteListFragment.this, getAccount(), guidMap)
                                        .executeMultiNoteTask();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes notes that are not in a space.
     *
     * @param guidList List<String>
     */
    public final void deleteNormalNote(List<String> guidList) {
        new DeleteNotesAsyncTask(NoteListFragment.this, getAccount(), guidList, mIsLinked).executeMultiNoteTask();
    }

    /**
     * Must run off the main thread because the restriction lookup blocks on blockingGet.
     */
    @WorkerThread
    public void duplicateNotesAfterPickingNotebook(Intent intent) {
        String nbGuid = intent.getStringExtra("EXTRA_NB_GUID");
        boolean isLinked = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);

        // Check that we can write to the notebook before duplication
        if (isLinked) {
            NotebookRestrictions restrictions = PermissionsHelper.getNotebookRestrictions(getAccount(),
                    nbGuid).blockingGet();
            if (!LinkedNotebookRestrictionsUtil.isNotebookWritable(restrictions)) {
                LOGGER.warn("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting");
                ToastUtils.showToast(R.string.no_write_permission_notebook);
                return;
            }
        }

        final String co_space_id = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        final String co_space_notebook_id = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        // The notes to copy are the current multi-select values.
        new DuplicateNotesAsyncTask(
                this,
                getAccount(),
                getGuidsFromMultiselect(),
                mIsLinked,
                nbGuid,
                isLinked,
                co_space_id,
                co_space_notebook_id
        ).executeMultiNoteTask();
    }

    public void emptyTrash(List<String> selectedNoteGuids) {
        NoteListDialogHelper.showEmptyTrashDialog(getAccount(), this, mIsLinked, selectedNoteGuids);
    }

    /**
     * Dismisses the action mode and turns pull-to-refresh back on when the container exists. It
     * also resets the skittle and action-mode styling.
     */
    public void endActionModeShared() {
        mActivity.dismissActionMode();
        SwipeRefreshLayout pullToRefreshContainer = mPullToRefreshContainer;
        if (pullToRefreshContainer != null) {
            pullToRefreshContainer.setEnabled(true);
        }
        refreshSkittleVisibility(0);
        setActionModeStyle(false, false);
    }

    public void endMultiSelectNoteActionMode() {
        endMultiSelectNoteActionMode(true);
    }

    public void endRemindersActionMode() {
        // The map is cleared first so the adapter receives an empty selection.
        mSelectedReminderMap.clear();
        if (mAdapter != null) {
            mAdapter.setSelectedReminders(mSelectedReminderMap.values());
            getNotesCount();
        }

        endActionModeShared();
    }

    public final void ensureSelectionVisibility() {
        // Requires mAdapter to be non-null whenever mListView is set. It scrolls, aligned to the
        // top, only when the selected row lies outside the visible range.
        if (mSelectedPosition >= 0 && mListView != null) {
            int nSel = mAdapter.getRawPositionFromCursorPosition(mSelectedPosition);
            if (nSel >= 0 && (mListView.getFirstVisiblePosition() > nSel || mListView.getLastVisiblePosition() < nSel)) {
                mListView.setSelectionFromTop(nSel, 0);
            }
        }
    }

    public final void executeMoveNoteRelatedSpaceShowSnackInfoTask(final HashMap<String, Boolean> spaceNoteMap) {
        // The move task is started and a sync is requested right away, without waiting for the
        // task.
        new CoSpaceMoveNoteAsyncTask(this, getAccount(), spaceNoteMap).executeMultiNoteTask();
        SyncService.startSync(new SyncService.SyncOptions(), "From move note to space.");
    }

    public void expungeNote() {
        NoteListDialogHelper.showExpungeNoteDialog(this, new ArrayList<>(mNoteMultiSelectMap.values()), mIsLinked);
    }

    public final void fillEmptyDeletedNoteListView() {
        // A ViewStub can be inflated only once, so the view is created and its empty state
        // resolved only on first use. Later calls just show it again.
        if (mEmptyView == null) {
            mEmptyViewStub.setLayoutResource(R.layout.empty_list_deleted_layout);
            mEmptyView = (ViewGroup) mEmptyViewStub.inflate();
            mEmptyListImageView = (ImageView) mEmptyView.findViewById(R.id.empty_trash_image);
            resolveEmptyState();
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The text view and the inflated empty view are never shown together.
     */
    public final void fillEmptyTextView(int stringId) {
        mEmptyTextView.setText(stringId);
        mEmptyTextView.setVisibility(View.VISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public final void fillEmptyView(String description, @StringRes int descriptionId, String linkText) {
        fillEmptyView(description, null, descriptionId, linkText);
    }

    /**
     * Searches outward from startPos, so the nearest match wins and a lower position wins a tie.
     * With 5 notes and startPos 2 the order checked is 2, 1, 3, 0, 4. Returns -1 when the list is
     * empty or the guid is absent. Needs mEntityHelper and guid to be non-null.
     */
    public int findPositionForGuid(int startPos, String guid) {
        final int notesCount = mEntityHelper.getCount();
        if (notesCount < 1) {
            return -1;
        }

        // Make sure only valid positions are being checked.
        int currentPosition = startPos;
        // Clamps startPos into [0, notesCount - 1]: -3 becomes 0, and 9 with 5 notes becomes 4.
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= notesCount) {
            currentPosition = notesCount - 1;
        }

        // Start from the provided or default position and navigate towards the start and end
        // of the list to find the desired GUID.
        int delta = 0;
        while ((currentPosition - delta) >= 0 || (currentPosition + delta) <= notesCount) {
            int checkPosition = currentPosition - delta;
            if (checkPosition >= 0 && guid.equals(mEntityHelper.getGuid(checkPosition))) {
                return checkPosition;
            }
            // At delta 0 the upward check would repeat the position just tested, so it is skipped.
            if (delta > 0) {
                checkPosition = currentPosition + delta;
                if (checkPosition < notesCount && guid.equals(mEntityHelper.getGuid(checkPosition))) {
                    return checkPosition;
                }
            }
            delta += 1;
        }
        return -1;
    }

    public int getActiveCardCount() {
        int count = 0;
        // Counts the children of all card containers. mCardContainers must be non-null.
        for (FrameLayout holder : mCardContainers) {
            count += holder.getChildCount();
        }

        return count;
    }

    /*
     * Translate the raw position of a touch event to a position in the adapter data
     */
    public final int getAdapterItemPosition(int rawPosition) {
        int position = -1;
        // check if position is within header range
        if (mListView != null && rawPosition >= mListView.getHeaderViewsCount() &&
                // check if position is within footer range
                rawPosition < mListView.getCount() - mListView.getFooterViewsCount()) {
            position = rawPosition - mListView.getHeaderViewsCount();
        }
        return position;
    }

    public Uri getBaseNoteUri() {
        if (mIsLinked) {
            return EvernoteContract.LinkedNotes.CONTENT_URI;
        } else {
            return EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        }
    }

    @Override
    public MessageManager.CardHolderId getCardHolderId() {
        // A missing filter is treated the same as filter value 0.
        if (mCurrentFilter == null) {
            return MessageManager.CardHolderId.ALL_NOTES;
        }

        switch (mCurrentFilter.getFilterBy()) {
            case NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES:
                return MessageManager.CardHolderId.ALL_NOTES;
            case NotesFilter.FILTER_BY_TAGS:
                return MessageManager.CardHolderId.TAG_NOTE_LIST;
            case NotesFilter.FILTER_BY_NOTEBOOKS:
                return MessageManager.CardHolderId.NOTEBOOK_NOTE_LIST;
            case NotesFilter.FILTER_BY_QUERY:
                return MessageManager.CardHolderId.SEARCH;
            case NotesFilter.FILTER_BY_NOTE:
                return MessageManager.CardHolderId.UNKNOWN;
            case NotesFilter.FILTER_BY_STACK:
                return MessageManager.CardHolderId.NOTEBOOK_NOTE_LIST;
            case NotesFilter.FILTER_BY_ALL_LINKED_NOTES:
                return MessageManager.CardHolderId.ALL_LINKED_NOTES;
            case NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES:
                return MessageManager.CardHolderId.ALL_BUSINESS_NOTES;
            case NotesFilter.FILTER_BY_CURRENT_ALL_NOTES:
                return MessageManager.CardHolderId.ALL_NOTES;
            case NotesFilter.FILTER_BY_QUERY_IN_BUSINESS:
                return MessageManager.CardHolderId.SEARCH;
            case NotesFilter.FILTER_BY_LINKED_TAGS:
                return MessageManager.CardHolderId.TAG_NOTE_LIST;
            case NotesFilter.FILTER_BY_RELATED_NOTES_BY_NOTE:
                return MessageManager.CardHolderId.UNKNOWN; // Disallow Card Display
            case NotesFilter.FILTER_BY_RELATED_NOTES_BY_KEYWORDS:
                return MessageManager.CardHolderId.UNKNOWN; // Disallow Card Display
            case NotesFilter.FILTER_BY_ALL_ACCOUNT_NOTES:
                return MessageManager.CardHolderId.ALL_NOTES;
            // Any filter value not listed maps to UNKNOWN.
            default:
                return MessageManager.CardHolderId.UNKNOWN;
        }
    }

    public NotesFilter getCurrentFilter() {
        return mCurrentFilter;
    }

    public final Drawable getDayNightDrawable(@DrawableRes int lightResId, @DrawableRes int darkResId) {
        Resources resources = mActivity.getResources();
        // The theme preference is read at each call, so the drawable follows the current setting.
        return resources.getDrawable(Pref.USE_DARK_THEME.getValue() ? darkResId : lightResId);
    }

    public String getFilterNotebookGuid() {
        return isFilterByNotebooks() ? mCurrentFilter.getFilterKey() : null;
    }

    public List<String> getGuidsFromMultiselect() {
        // Returns a new list, so callers cannot change the selection through it. Its order follows
        // the HashMap and is unspecified.
        return new ArrayList<>(mNoteMultiSelectMap.values());
    }

    public int getHiddenRemindersCount() {
        return mHiddenReminderCount;
    }

    @Override
    public View getListView() {
        return mListView;
    }

    public final Intent getMessageComposerIntent(String notebookGuid, boolean isNotebookShortcutEntry) {
        return new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                .setIsNewThread(true)
                .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                .setNotebookGuid(notebookGuid)
                .setIsLinked(mIsLinked)
                .setIsBusiness(mIsBusinessNotebook)
                .setAttachmentTitle(mNotebookTitle)
                .setForceDisableTabMode(isNotebookShortcutEntry)
                .setFragmentId(2100)
                .build();
    }

    public final NotebookQueryHelper.ItemInfo getNotebookItemInfo() {
        NotebookQueryHelper.ItemInfo info = new NotebookQueryHelper.ItemInfo();
        // The item counts as linked only when the list is linked and the notebook is shared.
        info.mIsLinked = mIsLinked && mIsNotebookShared;
        info.mNotebookName = mNotebookTitle;
        info.mStackName = mStackName;
        info.mNotebookGuid = mIsLinked ? mLinkedNotebookGuid : mNotebookGuid;

        // Falls back to the intent extra when no original guid has been stored.
        info.mOriginalNotebookGuid = mOriginalNotebookGuid == null
                ? mIntent.getStringExtra("ORIGINAL_NOTEBOOK_GUID")
                : mOriginalNotebookGuid;
        return info;
    }

    @VisibleForTesting
    public int getNotesCount() {
        return mEntityHelper != null ? mEntityHelper.getCount() : 0;
    }

    @Override
    public int getOptionMenuResId() {
        if (isFilterByInactiveNotes()) {
            // -1 gives no menu for an empty inactive-notes list.
            return mIsEmpty ? -1 : R.menu.notelist_inactive_activity;
        }

        // If filtered to a single notebook
        if (isFilterByNotebooks()) {
            return R.menu.notebook_notelist_activity;
        } else if (!isListViewScrollShowHeader && mActivity instanceof MainActivity) {
            return R.menu.notelist_activity_show_search;
        } else {
            return R.menu.notelist_activity;
        }
    }

    @Override
    public int getPullToRefreshEndPosition() {
        Resources resources = mActivity.getResources();
        int standardToolbarHeight =
                (int) resources.getDimension(R.dimen.standard_toolbar_height);
        final int topListVisibleHeaderHeight = getTopListVisibleHeaderHeight();
        if (!isFilterByNotebooks()) {
            // If we are not on the notebook filter, the header height is the toolbar and the callout (if displayed)
            return standardToolbarHeight + topListVisibleHeaderHeight;
        }
        // We are on a notebook filter
        // If user scrolled on the list, the header height is completely hidden plus the height of the callout
        // (smallest)
        if (mListView.getFirstVisiblePosition() > 0) {
            // When scrolled, the end is one and a half header heights. A 40px header gives 60.
            return topListVisibleHeaderHeight * 3 / 2;
        }
        // If we are not scrolling on the list, the header height is the cover view item plus the callout
        // (middle size)
        Rect rect = new Rect();
        mNotebookCoverView.getGlobalVisibleRect(rect);
        int coverHeight = rect.height();
        // With a 40px header and a 100px visible cover the end is 20 + 100 = 120.
        if (coverHeight > topListVisibleHeaderHeight) {
            // Normal case, completely displays the cover
            return topListVisibleHeaderHeight / 2 + coverHeight;
        } else {
            // If the cover is smaller than the usual header height, return the
            // default end position assuming we are scrolling
            return topListVisibleHeaderHeight * 3 / 2;
        }
    }

    public ReminderDisplayOptions getReminderDisplayOptions() {
        return mReminderDisplayOptions;
    }

    @Override
    public Boolean getReminderIntermediateState(String itemId) {
        return mReminderIntermediateStateMap.get(itemId);
    }

    /**
     * Get reminder preview title
     */
    public String getReminderPreviewTitle() {
        return mReminderPreviewTitle;
    }

    public int getRemindersCount() {
        return mReminderCount;
    }

    /**
     * Estimates the scroll offset by assuming every row is as tall as the first visible child. It
     * adds the cover height once that row is past position 0. For example, position 3, rows 50px,
     * top -20 and cover 200px give 20 + 150 + 200 = 370. Returns 0 when the list has no children.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mNotebookCoverView.getHeight();
        }

        return -top + c.getHeight() * firstVisiblePosition + headerHeight;
    }

    /**
     *  Get the shortcut type of the corresponding filter.
     *
     * @return the shortcut type got from the filter. Null means current filter is not supported.
     */
    @Nullable
    public final ShortcutType getShortcutTypeByFilter(final int value) {
        // Only the notebook case uses the argument. The other cases read mCurrentFilter, which
        // must then be non-null. Returns null for unsupported filters.
        if (value == 2) {
            return ShortcutType.NOTEBOOK;
        } else if (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS
                && getCurrentIntent() != null
                && !getCurrentIntent().hasExtra("TAG_LIST")) {
            // The TAG_LIST extra indicates tags come from the tag note list.
            return ShortcutType.TAG;
        } else if (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_STACK) {
            return ShortcutType.STACK;
        }
        return null;
    }

    public final String getStackName(AppAccount account, String notebookGuid) {
        // Errors are turned into an empty stream, so blockingFirst yields null instead of
        // throwing. This call blocks the calling thread.
        return account.notebooks()
                .getStackName(notebookGuid, mIsLinked)
                .onErrorResumeNext(Observable.empty())
                .blockingFirst(null);
    }

    /**
     * Prefers the visible part of the scroll header. Otherwise it uses the first list child with a
     * positive height that is not the notebook cover. If there is none, it returns 0.
     */
    public final int getTopListVisibleHeaderHeight() {
        if (mScrollHdr.getVisibility() == View.VISIBLE && mScrollHdr.getHeight() > 0) {
            // Immediate return when scroll header is present.
            return ViewUtil.getVisibleHeight(mScrollHdr);
        }
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            // Avoid using notebook cover view item which is part of the list plus avoid included hidden views.
            if (view != null && view.getHeight() > 0 && !isNotebookCover(view)) {
                return mListView.getChildAt(i).getHeight();
            }
        }
        // Last resort, if everything above failed, return 0 height.
        return 0;
    }

    @Override
    public int getViewOptions() {
        return mCurrentViewOptions;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);

        //restore prompt default notebook
        mDisablePromptForDefaultNotebook = false;

        // The context change is worked out before handleIntentInternal runs, from the flag stored
        // so far.
        boolean isBusinessContextUpdated = mIsUserInBusinessContext != getAccount().isBusinessContext();

        if (handleIntentInternal(intent)) {
            if (mListView != null) {
                // Notify the handler before the list is refreshed.
                if (mAdapter != null) {
                    // The handler message goes out only when an adapter exists, and before the
                    // refresh.
                    mHandler.sendEmptyMessage(MSG_CLEAR_CURSOR);
                }

                // Refresh from the start when the business context changed.
                if (isBusinessContextUpdated) {
                    // A changed business context refreshes from the start rather than keeping the
                    // current position.
                    refresh(0, 0L, true);
                } else {
                    refresh();
                }
            }
            return true;
        }

        // Set up the default business notebook if the business note list has none yet.
        if (mCurrentFilter != null && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES
                && TextUtils.isEmpty(mDefaultBusinessNotebook)) {
            setupDefaultBusinessNotebook(false);
        }

        return false;
    }

    public final boolean handleIntentInternal(Intent mIntent) {
        if (mIntent != null && this.mbInited && this.mActivity != null) {
            String title = this.mActivity.getString(R.string.all_notes);
            Bundle extras = mIntent.getExtras();
            NotebookRestrictions notebookRestrictions = null;
            this.mInfoScreen = null;
            this.mIsUserInBusinessContext = getAccount().isBusinessContext();
            NotesFilter notesFilter = new NotesFilter(getAccount());
            notesFilter.setFilterByAll(this.mIsUserInBusinessContext);
            String action = mIntent.getAction();
            this.mbIsSearch = false;
            if ("android.intent.action.CREATE_SHORTCUT".equals(action)) {
                this.mbIsCreateShortcut = true;
                title = this.mActivity.getString(R.string.create_shortcut);
            } else if ("com.obnevio.everconnection.action.SEARCH_NOTES".equals(action)) {
                this.mbIsSearch = true;
                String stringExtra = mIntent.getStringExtra("query");
                String searchQuery = TextUtils.isEmpty(stringExtra) ? "*" : stringExtra + "*";
                this.mSearchUserVisibleString = stringExtra;
                title = this.mActivity.getString(R.string.notes_search, stringExtra);
                notesFilter.setFilter(NotesFilter.FILTER_BY_QUERY, searchQuery, null);
            }
            if ("android.intent.action.SEARCH".equals(action)) {
                this.mbIsSearch = true;
                String queryExtra = mIntent.getStringExtra("query");
                String searchQuery = mIntent.getStringExtra("query") + "*";
                this.mSearchUserVisibleString = queryExtra;
                title = this.mActivity.getString(R.string.notes_search, queryExtra);
                notesFilter.setFilter(NotesFilter.FILTER_BY_QUERY, searchQuery, null);
            } else if ("com.obnevio.everconnection.intent.action.VIEW".equals(action)) {
                this.mbIsSearch = true;
                String dataString = mIntent.getDataString();
                if (dataString.endsWith("*")) {
                    // Show the query without its trailing wildcard
                    this.mSearchUserVisibleString = dataString.substring(0, dataString.length() - 1);
                }
                title = this.mActivity.getString(R.string.notes_search, this.mSearchUserVisibleString);
                notesFilter.setFilter(NotesFilter.FILTER_BY_QUERY, dataString, null);
            }
            String linkedNotebookGuid;
            boolean isLinked;
            boolean isBusinessNotebook;
            if (extras != null) {
                String key = extras.getString("KEY");
                String name = extras.getString("NAME");
                linkedNotebookGuid = extras.getString("LINKED_NB");
                isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
                int restrictionsValue = extras.getInt("LINKED_NB_RESTRICTIONS", -1);
                if (restrictionsValue != -1) {
                    notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(restrictionsValue);
                }
                isBusinessNotebook = extras.getBoolean("IS_BUSINESS_NB", false);
                this.mIsBusinessTags = extras.getBoolean("IS_BUSINESS_TAG", false);
                this.mIsBusinessNotebookPublished = extras.getBoolean("IS_BUSINESS_NB_PUBLISHED", false);
                List<ContentClass> listFromBundle = ContentClass.listFromBundle(extras);
                notesFilter.setContentClass(listFromBundle);
                notesFilter.setLocationWhereClause(extras.getString("LOCATION_FILTER"));
                if (extras.containsKey("LOCATION_FILTER")) {
                    if (!TextUtils.isEmpty(name)) {
                        title = this.mActivity.getString(R.string.notes_at, name);
                    } else {
                        title = this.mActivity.getString(R.string.notes_with_places);
                    }
                }
                if (extras.containsKey("TAG_LIST")) {
                    if (extras.containsKey("FILTER_BY") && extras.getInt("FILTER_BY") == 10) {
                        isLinked = true;
                    }
                    String tagList = extras.getString("TAG_LIST");
                    if (!TextUtils.isEmpty(tagList) && !tagList.contains(",") && key == null) {
                        key = tagList;
                    } else {
                        notesFilter.setOtherWhereClause(getAccount().notes().getMultiTagWhereClause(tagList, isLinked));
                    }
                    title = null;
                } else {
                    // The extra's name becomes the title; the title so far is kept as a fallback
                    String extraName = name;
                    name = title;
                    title = extraName;
                }
                if (!Evernote.isPublicBuild()) {
                    LOGGER.info("handleIntent()::action=" + mIntent.getAction() + "key=" + key + " name=" + title + " isLinked=" + isLinked + " linked NB guid=" + linkedNotebookGuid + "::mContentClass=" + listFromBundle);
                }
                boolean hasKey = !TextUtils.isEmpty(key);
                if (hasKey && !mIntent.hasExtra("EXTRA_ACCOUNT_ID") && extras.getInt("FILTER_BY", -1) == 2) {
                    if (isBusinessNotebook && !this.mIsUserInBusinessContext) {
                        this.mIsUserInBusinessContext = true;
                    } else if (!isBusinessNotebook && this.mIsUserInBusinessContext) {
                        this.mIsUserInBusinessContext = false;
                    }
                    notesFilter.setFilterByAll(this.mIsUserInBusinessContext);
                }
                if (hasKey || !TextUtils.isEmpty(title) || extras.containsKey("FILTER_BY")) {
                    int filterBy = extras.getInt("FILTER_BY");
                    int filterType;
                    if (isFilterByAllNotes(filterBy)) {
                        if (this.mIsUserInBusinessContext) {
                            filterType = 7;
                            isLinked = true;
                        } else {
                            filterType = 0;
                        }
                    } else {
                        filterType = filterBy;
                    }
                    if (filterBy == NotesFilter.FILTER_BY_ALL_USER_NOTES && this.mIsUserInBusinessContext) {
                        notesFilter.setOtherWhereClause(getAccount().notes().getUserLinkedNotesClause(getAccount().getUserId()));
                        name = this.mActivity.getString(R.string.my_notes);
                    } else if (filterType != 1) {
                        if (filterType == 10) {
                            if (!TextUtils.isEmpty(title)) {
                                name = title;
                            }
                            isLinked = true;
                        } else if (filterType == 2) {
                            refreshToolbar();
                            if (!TabletUtil.isTablet()) {
                                this.mNotebookCoverTopMargin = (int) this.mActivity.getResources().getDimension(R.dimen.notebook_cover_top_margin_phone);
                            } else {
                                this.mNotebookCoverTopMargin = (int) this.mActivity.getResources().getDimension(R.dimen.notebook_cover_top_margin_tablet);
                            }
                            name = "";
                        } else if (filterType == 3) {
                            this.mbIsSearch = true;
                            this.mbIsInternalSearch = true;
                            this.mSearchUserVisibleString = title;
                            name = this.mActivity.getString(R.string.notes_search, title);
                        } else if (filterType == 9) {
                            this.mbIsSearch = true;
                            this.mbIsInternalSearch = true;
                            this.mSearchUserVisibleString = title;
                            name = this.mActivity.getString(R.string.notes_search, title);
                            isLinked = true;
                        } else if (filterType == 5) {
                            this.mIsBusinessStack = extras.getBoolean("IS_BUSINESS_STACK");
                            isLinked |= this.mIsBusinessStack;
                            name = title;
                        } else if (filterType == 6) {
                            name = this.mActivity.getString(R.string.all_linked_notes);
                            isLinked = true;
                        } else if (filterType == 7) {
                            name = this.mActivity.getString(R.string.all_notes);
                            isBusinessNotebook = true;
                            isLinked = true;
                        } else if (filterType == 12) {
                            notesFilter.setSubKey(extras.getString("RELATED_EMPHASIZE"));
                        } else if (!isTrash(filterType)) {
                            if (!TextUtils.isEmpty(title)) {
                                if (!isFilterByAllNotes(filterType)) {
                                    name = title;
                                } else {
                                    name = this.mActivity.getString(R.string.all_notes);
                                }
                            }
                        } else {
                            boolean businessContext = Global.accountManager().getAccount().isBusinessContext();
                            name = this.mActivity.getString(businessContext ? R.string.business_trash : R.string.trash);
                            if (filterType == 15) {
                                isBusinessNotebook = true;
                                isLinked = true;
                            }
                        }
                    } else if (!TextUtils.isEmpty(title)) {
                        name = title;
                    }
                    if (notesFilter.hasContentClass(ContentClass.SAMSUNG_SNOTE)) {
                        title = this.mActivity.getString(R.string.s_notes);
                    } else if (notesFilter.hasContentClass(ContentClass.QMEMO)) {
                        title = this.mActivity.getString(R.string.qmemo_final);
                    } else {
                        title = name;
                    }
                    if (TextUtils.isEmpty(extras.getString("LINKED_NB"))) {
                        notesFilter.setFilter(filterType, key, isLinked);
                    } else {
                        notesFilter.setFilter(filterType, key, extras.getString("LINKED_NB"));
                    }
                } else if (extras.containsKey("INFO_SCREEN")) {
                    this.mInfoScreen = extras.getString("INFO_SCREEN");
                    notesFilter.setFilter(NotesFilter.FILTER_BY_NOTE, "none", null);
                    title = null;
                } else if (TextUtils.isEmpty(title) && notesFilter.hasContentClass(ContentClass.SKITCH)) {
                    if (extras.getBoolean("IS_PICKER_MODE", false)) {
                        title = this.mActivity.getString(R.string.skitch_select_title);
                    } else {
                        title = this.mActivity.getString(R.string.skitches);
                    }
                } else if (!TextUtils.isEmpty(title)) {
                    if (isFilterByAllNotes(extras.getInt("FILTER_BY"))) {
                        title = this.mActivity.getString(R.string.all_notes);
                    }
                } else {
                    title = name;
                }
                if (extras.getLong("ExtraThreadId", -1L) > 0L) {
                    showReturnToWorkChatToolTipIfNeeded();
                }
                if (extras.getBoolean("fd_share_notebook", false)) {
                    showShareNotebookHelp();
                }
            } else {
                isBusinessNotebook = false;
                linkedNotebookGuid = null;
                notebookRestrictions = null;
                isLinked = false;
            }
            this.mIsLinked = isLinked || isBusinessNotebook || this.mIsUserInBusinessContext;
            setBundle(extras);
            setLinked(this.mIsLinked);
            if (this.mCurrentFilter == null || !this.mCurrentFilter.equals(notesFilter)) {
                this.mIntent = mIntent;
                this.mCurrentFilter = notesFilter;
                this.mIsBusinessNotebook = isBusinessNotebook;
                this.mLinkedNotebookRestrictions = notebookRestrictions;
                this.mLinkedNotebookGuid = linkedNotebookGuid;
                this.mNotebookTitle = null;
                this.mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);
                if (this.mIsLinked && this.mCurrentSortCriteria == NotesHelper.Sort.BY_NOTE_SIZE) {
                    LOGGER.warn("handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated");
                    this.mCurrentSortCriteria = NotesHelper.Sort.BY_DATE_UPDATED_91;
                }
                if (isFilterByNotebooks() && this.mCurrentSortCriteria == NotesHelper.Sort.BY_NOTEBOOK_AZ) {
                    LOGGER.warn("handleIntentInternal - isFilterByNotebooks() true and sorting by Notebook; defauling to sorting by recently updated");
                    this.mCurrentSortCriteria = NotesHelper.Sort.BY_DATE_UPDATED_91;
                }
                this.mNotebookRowId = -1;
                this.mShouldRefreshPermissions = true;
                if (this.mIsLinked && this.mLinkedNotebookRestrictions == null) {
                    this.mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
                }
                getBaseNoteUri();
                this.mDisplayedReminderBanner = false;
                this.mToggleReminders = false;
                updateScreenTitle(title, this.mIsUserInBusinessContext);
                showShortcutInfoBar();
                if (shouldDefaultNotebookBeBusiness()) {
                    this.mDefaultBusinessNotebook = getAccount().info().getDefaultBusinessNotebook();
                    if (TextUtils.isEmpty(this.mDefaultBusinessNotebook)) {
                        setupDefaultBusinessNotebook(false);
                    }
                } else {
                    this.mDefaultBusinessNotebook = null;
                }
                checkIsEditable();
                this.mIntentHandled = true;
                return true;
            }
            return false;
        }
        if (mIntent != null) {
            this.mIntent = mIntent;
        }
        return false;
    }

    @Override
    public void handleNewNoteClick() {
        handleNewNoteClick(this.mActivity, null, false, NoteType.TEXT);
    }

    @Override
    public void handleNoteClick(int position, @Nullable View view) {
        handleNoteClick(position, view, false);
    }

    @Override
    public void handleReminderCompletedClick(View view, int position) {
        GATracker.trackEvent("reminder", "reminder_action", "mark_done", 0L);
        LOGGER.debug("handleReminderCompletedClick()::position=" + position);
        long taskCompleteDate = this.mEntityHelper.getTaskCompleteDate(position);
        final String guid = this.mEntityHelper.getGuid(position);
        final String notebookGuid = this.mIsLinked ? this.mEntityHelper.getNotebookGuid(position) : null;
        if (!TextUtils.isEmpty(guid)) {
            boolean isChecked = ((CheckBox) view).isChecked();
            Boolean bool = this.mReminderIntermediateStateMap.get(guid);
            // The check box disagrees with the pending state, so follow the check box
            if (bool != null && isChecked != bool.booleanValue()) {
                if (!isChecked) {
                    taskCompleteDate = 1L;
                } else {
                    taskCompleteDate = 0L;
                }
            }
            this.mReminderIntermediateStateMap.put(guid, Boolean.valueOf(isChecked));
        }
        try {
            setProgressBarVisibility(true);
            final long nTaskCompleteDate = taskCompleteDate;
            ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), getAccount(), guid, notebookGuid, new IAsyncTaskResult() {

                @Override
                public void result(Exception exc, Object obj) {
                    try {
                        if (!NoteListFragment.this.isAttachedToActivity()) {
                            return;
                        }
                        NoteListFragment.this.setProgressBarVisibility(false);
                        if (exc == null) {
                            NoteListFragment.LOGGER.debug("reminder complete/uncomplete nTaskCompleteDate = " + nTaskCompleteDate);
                            if (nTaskCompleteDate == 0L) {
                                ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG);
                            } else {
                                ToastUtils.showToast(R.string.reminder_undone, Toast.LENGTH_LONG);
                            }
                            ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext());
                            return;
                        }
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                        NoteListFragment.LOGGER.error("reminder: could not be marked complete/uncomplete nTaskCompleteDate = " + nTaskCompleteDate, exc);
                    } catch (Exception e) {
                        NoteListFragment.LOGGER.debug("reminder complete/uncomplete error nTaskCompleteDate = " + nTaskCompleteDate, e);
                        NoteListFragment.this.setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void cancelled() {
                    try {
                        NoteListFragment.LOGGER.error("reminder: could not be marked complete/uncomplete due to cancel");
                        NoteListFragment.this.mReminderIntermediateStateMap.remove(guid);
                        if (!NoteListFragment.this.isAttachedToActivity()) {
                            return;
                        }
                        NoteListFragment.this.setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        NoteListFragment.LOGGER.debug("reminder cancel error", e);
                        NoteListFragment.this.setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    }
                }
            });
            if (taskCompleteDate == 0L) {
                reminderAsyncTask.completeReminder(true, true);
                GATracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L);
            } else {
                reminderAsyncTask.undoReminderDone(true, true);
                GATracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L);
            }
        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reminder could not be marked complete:", e);
        }
    }

    @Override
    public void handleReminderDateChange(View view, int position) {
        LOGGER.debug("handleReminderDateChange()::position=" + position);
        Intent intent = new Intent(this.mActivity, DateTimePickerActivity.class);
        long taskDueDate = this.mEntityHelper.getTaskDueDate(position);
        intent.putExtra("EXTRA_DATE", taskDueDate);
        this.mReminderNoteGuid = this.mEntityHelper.getGuid(position);
        this.mReminderNBGuid = null;
        if (this.mIsLinked) {
            this.mReminderNBGuid = this.mEntityHelper.getNotebookGuid(position);
        }
        GATracker.trackEvent("reminder", "reminder_action", taskDueDate == 0L ? "set_date" : "change_date", 0L);
        handleFragmentAction(intent, 4);
    }

    @Override
    public void handleSearchClick() {
        final Intent searchIntent = new Intent();

        // Preserve the linked notebook
        searchIntent.putExtra("LINKED_NB", mIntent.getStringExtra("LINKED_NB"));
        // NB_GUID is added only when non-empty. LINKED_NB is copied as is, even when absent.
        if (!TextUtils.isEmpty(mNotebookGuid)) {
            searchIntent.putExtra("NB_GUID", mNotebookGuid);
        }
        if (mCurrentFilter != null) {
            // Only notebook and tag filters add a search context, both with NAME as the query.
            switch (mCurrentFilter.getFilterBy()) {
                case NotesFilter.FILTER_BY_NOTEBOOKS:
                    searchIntent.putExtra("SEARCH_CONTEXT", SearchActivity.Extra.SEARCH_CONTEXT_NOTEBOOKS);
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", mIntent.getStringExtra("NAME"));
                    break;
                case NotesFilter.FILTER_BY_TAGS:
                    searchIntent.putExtra("SEARCH_CONTEXT", SearchActivity.Extra.SEARCH_CONTEXT_TAGS);
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", mIntent.getStringExtra("NAME"));
                    break;
            }
        }
        // CLEAR_TOP brings back an existing SearchActivity in the task and finishes the activities
        // above it, instead of stacking another one.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.setClass(mActivity, SearchActivity.class);
        mActivity.startActivity(searchIntent);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        LOGGER.debug("handleSyncEvent()::start::mbExited=" + mbExited + " action=" + intent.getAction());
        // Once exited, or before an adapter exists, every event is ignored, including the title
        // update below.
        if (mbExited || mAdapter == null) {
            return false;
        }

        // The title is refreshed for every accepted event, before the action is dispatched.
        updateScreenTitle("", isBusiness());

        final String action = intent.getAction();

        if ("com.obnevio.everconnection.action.NOTEBOOK_UPDATED".equals(action)) {
            // Only a notebook-filtered list with a personal or linked notebook guid refreshes, but
            // the event is always consumed.
            if (isFilterByNotebooks()) {
                if (mNotebookGuid != null || mLinkedNotebookGuid != null) {
                    refresh();
                }
            }
            return true;
        }

        if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            // One-click accounts are prompted for a password when the helper count is exactly 4
            // and no tutorial is running. The request code is 1 when a name is set and 2
            // otherwise. The event then continues to the snippet handling below.
            if (getAccount().info().isOneClickAccount()) {
                final int count = mEntityHelper.getCount();
                if (count == 4) {
                    if (!TutorialManager.INSTANCE.isInTutorial()) {
                        final int requestCode = getAccount().info().isNameSet() ? 1 : 2;
                        mActivity.showDialogFragment(SetPasswordDialogFragment.create(requestCode));
                    }
                }
            }
        }

        boolean handledSnippetAction = false;
        if ("com.obnevio.everconnection.action.THUMBNAIL_DONE".equals(action) || "com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            final String guid = intent.getStringExtra("note_guid");
            if (!TextUtils.isEmpty(guid)) {

                // A note guid with an entry in mNewlyAddedReminders ends the event here, before
                // the adapter cache sees it.
                boolean justAddedReminderAndItemIsHere = mNewlyAddedReminders.get(guid) != null;
                if (justAddedReminderAndItemIsHere) {
                    return true;
                } else {
                    handledSnippetAction = mAdapter.handleCacheChanges(guid, intent);
                }
            } else {
                // A thumbnail or save event without a note guid cannot be matched to a cached row,
                // so the whole list refreshes.
                refresh();
                return true;
            }
        } else if ("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) {
            final String guid = intent.getStringExtra("guid");
            if (mActivity != null) {
                String defaultNotebook = getAccount().info().getDefaultPersonalNotebook();
                // Only a change to the default personal notebook matters here. Every
                // NOTEBOOK_LOCAL_UPDATED returns true, whether it matched or not.
                if (defaultNotebook != null && defaultNotebook.equals(guid)) {
                    // obtain the name of the default notebook in case a notebook gets renamed
                    mDefaultNotebookTitle  = intent.getStringExtra("name");
                    // The adapter is touched only on the UI thread. The attachment check covers a
                    // fragment that detached before the runnable ran.
                    mActivity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }

                                    mAdapter.notifyDataSetChanged();
                                    getNotesCount(); // Is the UI thread!
                                }
                            });
                }
            }
            return true;
        } else if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action)) {
            mShouldRefreshPermissions = true;
            if (shouldDefaultNotebookBeBusiness() && mActivity != null) {
                mDefaultBusinessNotebook = getAccount().info().getDefaultBusinessNotebook();
            }
            // refresh right away only while visible, otherwise mark the list dirty
            if (mVisibleState == 2) {
                refresh();
            } else {
                mbDirty = true;
            }
            return true;
        } else if ("com.obnevio.everconnection.action.CONTENT_DONE".equals(action) || "com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED".equals(action)) {
            final String guid = intent.getStringExtra("guid");
            handledSnippetAction = mAdapter.handleCacheChanges(guid, intent);
        } else if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            refresh();
            return true;
        } else if ("com.obnevio.everconnection.action.LOGOUT_DONE.V2".equals(action)) {
            mDefaultNotebookTitle = null;
            // After logout the title is cleared and the fragment re-handles a fresh intent with
            // FILTER_BY 8.
            final Intent freshIntent = new Intent();
            freshIntent.setClass(mActivity.getApplicationContext(), NoteListFragment.class);
            freshIntent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
            handleIntent(freshIntent);
            return true;
        } else if ("com.obnevio.everconnection.action.NOTEBOOK_UPLOADED".equals(action)) {
            LOGGER.info("tttttttt handleSyncEvent(): call onGuidUpdated");
            onGuidUpdated(
                    intent.getStringExtra("old_notebook_guid"),
                    intent.getStringExtra("notebook_guid"));
            return true;
        } else if ("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED".equals(action)) {
            if (isFilterByNotebooks()) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    ArrayList<String> notebookGuids = null;
                    // A notebook_guids list takes precedence over a single notebook_guid extra.
                    if (extras.containsKey("notebook_guids")) {
                        notebookGuids = extras.getStringArrayList("notebook_guids");
                    } else if (extras.containsKey("notebook_guid")) {
                        notebookGuids = new ArrayList<String>();
                        notebookGuids.add(extras.getString("notebook_guid"));
                    }
                    if (notebookGuids != null && notebookGuids.contains(mCurrentFilter.getFilterKey())) {
                        // currently opened notebook was deleted - send user to full note list
                        NotebookConstant.INSTANCE.setLatestSelectNotebookGuid("");//使得当前的笔记本无点击状态
                        HomeRxBusBean homeRxBusBean = new HomeRxBusBean();
                        homeRxBusBean.setIntent(NavigationManager.getLaunchAllNotesIntent(getContext()));
                        RxBus.getInstance().post(homeRxBusBean);
                        return true;
                    }
                }
            }
        } else if ("com.obnevio.everconnection.action.SHORTCUTS_UPDATED".equals(action)) {
            mHandler.sendEmptyMessage(MSG_REFRESH_ACTIONBAR_MENU);
            return true;
        } else if ("com.obnevio.everconnection.action.SUBSCRIPTIONS_UPDATED".equals(action)) {
            if (mLinkedNotebookGuid != null) {
                // Precedence is no_subscription_guids, then subscription_guids, then
                // email_subscription_guids. If no list holds the guid, the current setting is
                // kept. The card is hidden in every case.
                SubscriptionSettings updatedSubscriptionSetting = null;
                ArrayList<String> subscriptions = intent.getStringArrayListExtra("no_subscription_guids");
                if (subscriptions != null && subscriptions.contains(mLinkedNotebookGuid)) {
                    updatedSubscriptionSetting = SubscriptionSettings.NONE;
                } else {
                    subscriptions = intent.getStringArrayListExtra("subscription_guids");
                    if (subscriptions != null && subscriptions.contains(mLinkedNotebookGuid)) {
                        updatedSubscriptionSetting = SubscriptionSettings.NOTIFICATION;
                    } else {
                        subscriptions = intent.getStringArrayListExtra("email_subscription_guids");
                        if (subscriptions != null && subscriptions.contains(mLinkedNotebookGuid)) {
                            updatedSubscriptionSetting = SubscriptionSettings.EMAIL_AND_NOTIFICATION;
                        }
                    }
                }
                if (updatedSubscriptionSetting != null) {
                    mLinkedNotebookSubscriptionSetting = updatedSubscriptionSetting;
                }
                hideSubscriptionCard();
            }
        } else if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(action) || "com.obnevio.everconnection.action.THREAD_STATE_UPDATED".equals(action)) {
            if (mMessageNotificationBadge != null) {
                mMessageNotificationBadge.updateUnreadThreadCount();
            }
        } else if ("com.obnevio.everconnection.action.SYNC_DONE".equals(action)) {
            handlePullToRefreshSyncEvent(intent.getStringExtra("message"));
        } else if ("com.obnevio.everconnection.action.ACTION_TAG_RENAME_DONE".equals(action)) {
            if (mCurrentFilter != null && mCurrentFilter.matchTag(intent.getStringExtra("guid"))) {
                // The old title is read before updateScreenTitle runs, because handleTagRenamed
                // needs both the old and the new name.
                String existingTagName = mScreenTitle;
                String newTagName = intent.getStringExtra("EXTRA_TAG_NAME");
                updateScreenTitle(newTagName, mIsUserInBusinessContext);
                // Keeping NAME current means a later handleSearchClick passes the renamed tag as
                // SEARCH_CONTEXT_QUERY.
                mIntent.putExtra("NAME", newTagName);
                if (NoteListViewOptions.isShowTag(mCurrentViewOptions)) {
                    mAdapter.handleTagRenamed(existingTagName, newTagName);
                    getNotesCount();
                }
            }
        } else if ("com.obnevio.everconnection.action.TAG_DELETED".equals(action)) {
            if (mCurrentFilter.matchTag(intent.getStringExtra("guid"))) {
                finishActivity();
            }
        } else if ("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL".equals(action)) {
            String guid = intent.getStringExtra("guid");
            if (mAdapter != null) {
                handledSnippetAction = mAdapter.handleCacheChanges(guid, intent);
            }
        }

        if (isPullToRefreshSyncEvent(intent)) {
            if (intent.hasExtra("EXTRA_EMPTY_TRASH_COUNT")) {
                int expungedCount = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1);
                // The -1 default together with the positive check means the toast shows only when
                // at least one note was expunged.
                if (expungedCount > 0) {
                    ToastUtils.showToast(mPlurr.format(com.obnevio.everconnection.R.string.plural_notes_expunged, "N", Integer.toString(expungedCount)), Toast.LENGTH_SHORT);
                    // In the landscape trash view on a tablet, the open note pane is told to
                    // discard its note if that note was expunged.
                    if ((isTrash()) && (ContextKt.isLandscape(mActivity)) && TabletUtil.isTablet()) {
                        EvernoteFragment fragment = mActivity.getMainFragment();
                        if (fragment instanceof SingleNoteFragment) {
                            SingleNoteFragment categoryFragment = (SingleNoteFragment) fragment;
                            categoryFragment.discardIfNoteExpunged(null, true);
                        }
                    }
                }
            }

            if (intent.hasExtra("usn")) {
                int usn = intent.getIntExtra("usn", -1);
                // A usn of -1 always refreshes. Otherwise a refresh happens only when the usn
                // differs from the last one seen. The usn is stored after the compare, so
                // repeating the same value does not refresh again.
                if (usn == -1 || usn != mLastSyncUsn) {
                    refresh();
                }
                mLastSyncUsn = usn;
            } else {
                refresh();
            }

            handlePullToRefreshSyncEvent(intent.getStringExtra("message"));
        }
        // Empty-trash always refreshes and is consumed, even after a snippet change.
        if ("com.obnevio.everconnection.action.ACTION_EMPTY_TRASH".equals(action)) {
            refresh();
            return true;
        } else if (handledSnippetAction) {
            // refresh later if paused, otherwise schedule a delayed refresh
            if (mbPaused) {
                mbNeedsRefresh = true;
            } else {
                mbNeedsRefresh = false;
                // Dropping the pending message before re-posting merges a burst of snippet events
                // into one message, sent 500 ms after the last one.
                mHandler.removeMessages(100);
                mHandler.sendEmptyMessageDelayed(100, 500L);
            }

            // Snippet updates return false here, except SAVE_NOTE_DONE, which goes on to the
            // list-refresh check below.
            if (!"com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
                return false;
            }
        }

        boolean handledAction = false;
        boolean nbusnUpdated = "com.obnevio.everconnection.action.CHUNK_DONE".equals(action);
        if (nbusnUpdated) {
            String linked = null;
            String linkedLastChunk;
            if (mIntent != null) {
                linked = mIntent.getStringExtra("LINKED_NB");
            }

            linkedLastChunk = intent.getExtras().getString("linked_notebook_guid");

            nbusnUpdated = (linked == null && linkedLastChunk == null) || (linked != null && linked.equals(linkedLastChunk));
        }

        boolean searchResultsUpdated = "com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED".equals(action);
        if (searchResultsUpdated) {
            String query = intent.getStringExtra("SEARCH_QUERY");
            String key;
            if (mIntent != null) {
                key = mIntent.getStringExtra("KEY");
            } else {
                key = mActivity.getIntent().getStringExtra("KEY");
            }
            // A search result applies only when its query equals this list's KEY. Empty or
            // mismatched results end the method here with false.
            if (TextUtils.isEmpty(query) || TextUtils.isEmpty(key) || !query.equals(key)) {
                return handledAction;
            }
        }

        boolean shouldRefreshList = searchResultsUpdated
                || nbusnUpdated
                || "com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)
                || ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action) && intent.getIntExtra("note_type", 2) == 1);

        if (shouldRefreshList) {
            if (mbPaused) {
                mbDirty = true;
            } else {
                mbDirty = false;
                LOGGER.info("refresh()");
                // Any pending message 5 is dropped first so that only one delayed refresh stays
                // queued.
                mHandler.removeMessages(MSG_REFRESH_CURSOR);
                refresh(0, 500L);
            }
        }

        // Events that reach this point report false, even when a refresh was scheduled or marked
        // dirty.
        return false;
    }

    /**
     * Without a current filter, FILTER_BY from the intent is used. With neither, it falls back to
     * FILTER_BY_ALL_PERSONAL_NOTES. Only FILTER_BY_NOTEBOOKS has a header.
     */
    public boolean hasNotebookHeader() {

        int filterBy;
        NotesFilter filter = getCurrentFilter();

        // getCurrentFilter() is read again in the next branch instead of reusing filter.
        if (filter == null && mIntent != null) {
            filterBy = mIntent.getIntExtra("FILTER_BY", NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES);
        } else if (getCurrentFilter() != null) {
            filterBy = getCurrentFilter().getFilterBy();
        } else {
            filterBy = NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES;
        }

        return filterBy == NotesFilter.FILTER_BY_NOTEBOOKS;
    }

    /**
     * Each item is hidden only when it exists, so this is a no-op before the menu is created.
     */
    public void hideAddOrRemoveMenuItems() {
        if (mAddToShortcutsMenuItem != null) {
            mAddToShortcutsMenuItem.setVisible(false);
        }

        if (mRemoveFromShortcutsMenuItem != null) {
            mRemoveFromShortcutsMenuItem.setVisible(false);
        }
    }

    public final void hideNoteViewTabletPaneIfOpen() {
        // This applies only on tablets in TabletMainActivity whose main fragment is a note
        // fragment. The pane gets a default note intent with GUID -1.
        if (TabletUtil.isTablet() && mActivity instanceof TabletMainActivity) {
            TabletMainActivity ta = (TabletMainActivity) mActivity;
            if (ta.getTopContainerNum() >= 1 && ta.isMainFragmentNoteFragment()) {
                Intent launchNoteIntent = NavigationManager.getDefaultNoteIntent(mContext);
                launchNoteIntent.putExtra("GUID", -1);
                handleFragmentAction(mNoteViewFragment, launchNoteIntent, 0, null);
            }
        }
    }

    /**
     * This is a no-op while the subscription view has not been set.
     */
    public void hideSubscriptionCard() {
        if (mSubscriptionView != null) {
            mSubscriptionView.setVisibility(View.GONE);
        }
    }

    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean tablet) {

        LOGGER.info("init()");

        mbInited = true;
        mbIsTablet = tablet;

        mContainer = container;

        mRootLayout = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        mAppBarLayout = mRootLayout.findViewById(R.id.app_bar_layout);
        mCollapsingToolbar = mAppBarLayout.findViewById(R.id.collapsing_toolbar);

        if (mActivity instanceof VoiceMainActivity) {
            mActivity.getResources().getDimensionPixelSize(R.dimen.note_list_toolbar_title_margin_start);
        }

        mSwipeRefreshLayout = mRootLayout.findViewById(R.id.swipe_refresh_layout);
        initPullToRefresh(mSwipeRefreshLayout, this);
        // The view found under note_list_listview must be a DragSortListView, or this cast throws
        // ClassCastException.
        mListView = (DragSortListView) mRootLayout.findViewById(R.id.note_list_listview);

        if (getActivity() instanceof MainActivity) {
            if (mListView instanceof DragSortListView) {
                // The home header is added only inside MainActivity and only for a list tagged
                // "HomeNoteListView". It is added before initCardViews, so it sits above the card
                // containers.
                if (mListView.getTag() != null && mListView.getTag().toString().equals("HomeNoteListView")) {
                    mHomeHeaderSelectBarView = new HomeHeaderSelectBarView(getContext());
                    mListView.addHeaderView(mHomeHeaderSelectBarView);
                }
            }
        }

        registerForContextMenu(mListView);

        initViewOptionsAdapter();

        initCardViews();

        mActionModeOverlay = mRootLayout.findViewById(R.id.action_mode_overlay);
        mActionModeOverlay.setSoundEffectsEnabled(false);

        mEmptyViewStub = (ViewStub) mRootLayout.findViewById(R.id.empty_view_stub);

        mEnableSSOViewStub = (ViewStub) mRootLayout.findViewById(R.id.enable_sso_view);

        mEmptyTextView = (TextView) mRootLayout.findViewById(R.id.empty_picker_view);
        mShortcutsStub = (ViewStub) mRootLayout.findViewById(R.id.shortcuts_stub);

        //Load preferences for fragment
        SharedPreferences prefs = Preferences.getPreferences(mActivity);

        // Keeps the current reminder sort and replaces only the upcoming and completed visibility
        // flags from preferences. Both flags default to true when no value is stored.
        mReminderDisplayOptions = mReminderDisplayOptions.copy(mReminderDisplayOptions.getSort(),
                prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true));

        mMixedHideRemindersFlag = prefs.getBoolean("NoteListFragmentHIDE_REMINDERS", true);
        mCurrentViewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6);

        // Always reset to true on init, whatever the stored HIDE_REMINDERS value read just above.
        mHideReminders = true;
        mCalendar = Calendar.getInstance();

        String sortOrder = this.mCurrentSortCriteria.name();
        GATracker.trackEvent("internal_android_view_opts", "NoteListSortOrder", sortOrder, 0L);

        // Saved state is restored only from a non-empty bundle. Otherwise the field defaults
        // declared on the class remain.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mDisablePromptForDefaultNotebook = savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT");
            mHideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER");
            mShowGroupHeaders = savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true);
            mSelectedStateEnabled = savedInstanceState.getBoolean("SI_SHOW_SELECTION", false);
            mIntent = savedInstanceState.getParcelable("SI_INTENT");
            mSelectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0);
            mSelectedGuid = savedInstanceState.getString("SI_SELECTED_GUID");
            mContextMenuEnabled = savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true);
            // A missing key gives -1 here, not the field default of 0.
            mPosition = savedInstanceState.getInt("SI_LIST_POS", -1);
            mReminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID");
            mReminderNBGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID");

            HashMap<Integer, String> temp = (HashMap<Integer, String>) savedInstanceState.getSerializable("SI_MULTISELECT_NOTE_MAP");
            // A missing or empty saved map keeps the existing map, so mNoteMultiSelectMap is never
            // null after this block.
            if (temp != null && !temp.isEmpty()) {
                mNoteMultiSelectMap = temp;
            }
            // Unlike the note map, this is assigned as is, so a missing key leaves
            // mSelectedReminderMap null.
            mSelectedReminderMap = (HashMap<Integer, String>) savedInstanceState.getSerializable("SI_MULTISELECT_REMINDERS_MAP");
            mSkittleTutorialStepTracked = savedInstanceState.getBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", false);
            mReminderCreationInProgress = savedInstanceState.getBoolean("SI_REMINDER_CREATION_IN_PROGRESS", false);
            mIsNotebookOffline = savedInstanceState.getBoolean("SI_NOTEBOOK_OFFLINE", false);
        }

        // Needs mRootLayout from above and fills the cover fields that isNotebookCover relies on.
        initNotebookCoverView();
        mScrollHdr = (ViewGroup) mRootLayout.findViewById(R.id.scroll_hdr);
        mScrollHdrTitle = (TextView) mScrollHdr.findViewById(R.id.list_header_title);
        mScrollHdrTitle.setVisibility(View.GONE);

        mListView.setVisibility(View.VISIBLE);

        setListeners();
        return mRootLayout;
    }

    /**
     * Adds mMaxNumCards empty FrameLayouts, 1 by default, as list headers. They need
     * AbsListView.LayoutParams because they become children of the list. mListView must already be
     * set.
     */
    public void initCardViews() {
        mCardContainers = new ArrayList<FrameLayout>();
        for (int i = 0; i < mMaxNumCards; i++) {
            FrameLayout viewGroup = new FrameLayout(mActivity);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            viewGroup.setLayoutParams(layoutParams);
            mCardContainers.add(viewGroup);
            mListView.addHeaderView(viewGroup);
        }
    }

    /**
     * True only in a business context whose default business notebook is null or empty.
     */
    public void initDisabledPromptForDefaultNotebook() {
        mDisablePromptForDefaultNotebook = getAccount().isBusinessContext() && TextUtils
                .isEmpty(getAccount().info().getDefaultBusinessNotebook());
    }

    /**
     * The badge is created only when all of these hold: no notebook filter, a null filter or
     * filterBy of 0, 13, 8 or 7, a non-tablet layout, and SHOW_WORK_CHAT on. It is created at most
     * once and reused afterwards.
     */
    public final void initMessageNotificationBadge() {
        boolean hasFilter = isFilterByNotebooks();

        boolean shouldShowBadge = !hasFilter;
        shouldShowBadge = shouldShowBadge && (mCurrentFilter == null || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES || mCurrentFilter
                .getFilterBy() == NotesFilter.FILTER_BY_ALL_ACCOUNT_NOTES ||
                mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_CURRENT_ALL_NOTES || mCurrentFilter.getFilterBy() ==
                NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES);
        shouldShowBadge = shouldShowBadge && !mbIsTablet;
        shouldShowBadge = shouldShowBadge && Pref.SHOW_WORK_CHAT.getValue();

        if (!shouldShowBadge) {
            return;
        }

        if (mMessageNotificationBadge == null && mActivity != null) {
            mMessageNotificationBadge = new MessageNotificationBadge(mActivity);
            mMessageNotificationBadge.setOnClickListener(mMessageHomeClickListener);
        }
    }

    public final void initNotebookCoverView() {
        mNotebookCoverHolder = (RelativeLayout) mRootLayout.findViewById(R.id.notebook_cover_holder);
        mNotebookCoverView = mActivity.getLayoutInflater()
                .inflate(R.layout.notebook_cover_layout, mNotebookCoverHolder, false);
        mNotebookInfoTv = (TextView) mNotebookCoverView.findViewById(R.id.notebook_share_info);
        mAccountName = (TextView) mNotebookCoverView.findViewById(R.id.account_name);
        mNotebookShareIconView = (ImageView) mNotebookCoverView.findViewById(R.id.notebook_share_icon);
        mNotebookShareInfoHolder = mNotebookCoverView.findViewById(R.id.notebook_share_container);
        mOfflineNotebookSwitch = (SwitchCompatFix) mNotebookCoverView.findViewById(R.id.nb_cover_offline_switch);
        mOfflineNotebookText = (TextView) mNotebookCoverView.findViewById(R.id.nb_cover_offline_nb_mbs);
        // Builds the cover header and its offline switch. The cover is inflated without attaching
        // it, then added to the holder explicitly further down. The listener wired here runs on
        // every user toggle.
        mOfflineNbSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String notebookGuid = getFilterNotebookGuid();
                // If the account lacks the offline-notebook feature, turning the switch on is
                // undone and the upsell is shown instead. Turning it off in that state does
                // nothing.
                if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                    // Feature not available: revert the switch and show the upsell
                    if (isChecked) {
                        // Reverts the switch without calling this listener again, so the revert
                        // does not re-enter the upsell branch.
                        mOfflineNotebookSwitch.setCheckedDontNotify(false);
                        NotebookUtil notebookUtil = getAccount().notebooks();
                        notebookUtil.handleOfflineNotebookUpsell(mActivity, NoteListFragment.this, 2131, LOGGER,
                                notebookGuid);
                    }
                } else {
                    // The offline state and the toast both follow isChecked, so the message always
                    // matches what was just stored.
                    getAccount().notebooks().setNotebookOffline(notebookGuid, mIsLinked, isChecked);
                    ToastUtils.showToast(mActivity.getString(isChecked
                            ? R.string.notebook_available_offline
                            : R.string.notebook_unavailable_offline));
                }
            }
        };
        mOfflineNotebookSwitch.setOnCheckedChangeListener(mOfflineNbSwitchListener);
        mNotebookCoverHolder.addView(mNotebookCoverView);
        updateNotebookCoverVisibility();
        // The shadow is applied to the holder's parent, not to the holder itself.
        ViewUtil.setShadowOnView(mActivity, (View) mNotebookCoverHolder.getParent(), true);
    }

    public final void initSkittle(Bundle savedInstanceState) {
        // Does nothing when there is no owner or the owner has no skittle for this fragment. In
        // that case mSkittles keeps its previous value.
        if (mSkittlesOwner == null || mSkittlesOwner.getSkittle(this) == null) {
            return;
        }

        mSkittles = mSkittlesOwner.getSkittle(this);
        mSkittles.configureClickBehavior(mQuickNotesClickListener);
        mSkittles.onRestoreSavedInstanceState(savedInstanceState);
    }

    public Tutorial.StepImpl loadSkittleTutorialStep(Tutorial.StepRef stepRef) {
        if (stepRef == Tutorial.StepRef.SKITTLE_CLICK_REMINDER) {
            // On the second pass (RESTARTED) the step goes back instead of completing. Either way
            // it removes itself from the loaded steps, so the next load creates a fresh instance.
            return new Tutorial.StepImpl(stepRef) {
                @Override
                public void show() {
                    if (mState == Tutorial.StepImpl.State.RESTARTED) {
                        // This is the 2nd time around. Do nothing and quit.
                        markGoBack();
                    } else {
                        markComplete();
                    }
                    NoteListFragment.this.mLoadedTutorialSteps.remove(stepRef);
                }

            };
        } else {
            return new NoteListFragmentSkittleStep(this, stepRef, stepRef);
        }
    }

    /**
     * Returns null when the note type has no skittle button (-1), so callers must handle a null
     * step.
     */
    public Tutorial.StepImpl loadHighlightSkittleTutorialStep(
            Tutorial.StepRef stepRef, final NoteType noteType, final int dialogToShow) {
        int skittleButtonViewId = SkittlesController.getViewIdForNoteType(noteType);
        if (skittleButtonViewId == -1) {
            LOGGER.error("The skittle button for text note is not present");
            return null;
        }
        return new Tutorial.StepImpl(stepRef) {
            @Override
            public void show() {
                // Let the skittle layout be fully initialized before opening it
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        if (mSkittles != null) {
                            mSkittles.toggleOpenState(true);
                            betterShowDialog(dialogToShow);
                        }
                    }
                }, 400);
            }
        };
    }

    public void launchReminderDatePicker() {
        Intent intent = new Intent(mActivity, DateTimePickerActivity.class);
        GATracker.trackEvent("reminder", "reminder_action", "change_date", 0L);
        handleFragmentAction(intent, 4);
    }

    public boolean isFilterByNotebooks() {
        return (mCurrentFilter != null && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_NOTEBOOKS);
    }

    public boolean isFilterByInactiveNotes() {
        return mCurrentFilter != null && mCurrentFilter.isFilterByInactiveNotes();
    }

    public boolean isDeletedNoteListView() {
        return isFilterByInactiveNotes();
    }

    public boolean isCurrentFilterSetForNotebook() {
        // Requires a notebook filter as well as the notebook reminder sort.
        return isFilterByNotebooks() && mReminderDisplayOptions.getSort() == NotesHelper.Sort.BY_REMINDER_NOTEBOOK;
    }

    public boolean isContextSwitch() {
        boolean businessContext = getAccount().isBusinessContext();

        // True for a business account filtering by 0, or a personal account filtering by 7. Any
        // other pairing, or a null filter, gives false.
        return mCurrentFilter != null && ((businessContext && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES) ||
                (!businessContext && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES));
    }

    public final boolean isSSONeededForAllBusinessNotes() {
        // The SSO flag is consulted only when filtering by 7. Any other filter returns false
        // without querying the account.
        return ((mCurrentFilter != null) && (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES))
                ? getAccount().info().isBusinessSSONeeded() : false;
    }

    public boolean isDragAndDropEnabled() {
        // Dragging is turned off only for the date-sections reminder sort.
        return mReminderDisplayOptions.getSort() != NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS;
    }

    public final boolean isSearch() {
        // Once the intent has been handled, the cached mbIsSearch result wins. Before that, the
        // answer is derived from mIntent, falling back to the activity's intent.
        if (mIntentHandled) {
            return mbIsSearch;
        }

        Intent intent = mIntent != null ? mIntent :
                (mActivity != null ? mActivity.getIntent() : null);
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        int filterBy = -1;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing FILTER_BY leaves -1, which matches neither 3 nor 9.
            filterBy = extras.getInt("FILTER_BY", -1);
        }

        return "com.obnevio.everconnection.action.SEARCH_NOTES".equals(action) ||
                "android.intent.action.SEARCH".equals(action) ||
                "com.obnevio.everconnection.intent.action.VIEW".equals(action) ||
                filterBy == NotesFilter.FILTER_BY_QUERY ||
                filterBy == NotesFilter.FILTER_BY_QUERY_IN_BUSINESS;
    }

    public boolean isTrash() {
        return mCurrentFilter != null && isTrash(mCurrentFilter.getFilterBy());
    }

    public boolean isDragInProgress() {
        // The instanceof test also covers a null list.
        if (mListView == null || !(mListView instanceof DragSortListView)) {
            return false;
        }

        return ((DragSortListView) mListView).isDragInProgress();
    }

    public final boolean isInSkittleTutorial() {
        TutorialManager tm = TutorialManager.INSTANCE;
        Tutorial currentTutorial = tm.getCurrentTutorial();
        return tm.isInTutorial() && currentTutorial != null &&
                currentTutorial.getId() == TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE;
    }

    /**
     * True if the given view is a list row whose first child is the notebook cover.
     */
    public final boolean isNotebookCover(View view) {
        // Matches by comparing the first child's id with the cover view's id, so init must have
        // run first. An empty group is never a cover.
        boolean isCover = false;
        if (view != null && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() == 0) {
                return false;
            }
            if (group.getChildAt(0).getId() == mNotebookCoverView.getId()) {
                isCover = true;
            }
        }
        return isCover;
    }

    public final boolean isNotebookWritable() {
        // Notebooks that are not linked are always writable. For linked notebooks, the answer
        // comes from their restrictions.
        return !mIsLinked || LinkedNotebookRestrictionsUtil
                .isNotebookWritable(mLinkedNotebookRestrictions);
    }

    public final boolean isEmptyViewWithIconExists() {
        return mEmptyView != null && mEmptyListImageView != null;
    }

    @Override
    public Tutorial.StepImpl loadTutorialStep(Tutorial.StepRef step, Bundle extras) {
        // No step is loaded without an attached activity and a logged-in user, or while tutorials
        // are disabled.
        if (this.mActivity != null) {
            if (Global.accountManager().isLoggedIn()) {
                if (TutorialManager.INSTANCE.isTutorialDisabled()) {
                    if (TutorialManager.DEBUG) {
                        LOGGER.warn("loadTutorialStep - isTutorialDisabled() returned true; aborting");
                    }
                    return null;
                }
                // Steps are built once and cached at the end of this method. Later calls return
                // the same instance until it is removed.
                Tutorial.StepImpl impl = this.mLoadedTutorialSteps.get(step);
                if (impl != null) {
                    return impl;
                }
                switch (step) {
                    case SKITTLE_CLICK_TEXT_NOTE:
                    case SKITTLE_CLICK_CAMERA:
                    case SKITTLE_CLICK_REMINDER:
                    case SKITTLE_CLICK_HANDWRITING:
                        impl = loadSkittleTutorialStep(step);
                        break;
                    case SHOW_NEW_TEXT_NOTE:
                        // -1 means no skittle view exists for the type. The step is then not
                        // created and not cached.
                        if (SkittlesController.getViewIdForNoteType(NoteType.TEXT) != -1) {
                            impl = new Tutorial.StepImpl(step) {
                                public void show() {
                                    // The delayed runnable rechecks mbIsExited, because the
                                    // fragment may exit during the delay.
                                    NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (!NoteListFragment.this.mbIsExited) {
                                                if (NoteListFragment.this.mSkittles != null) {
                                                    NoteListFragment.this.betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_SKITTLES_SHOW_TEXT_NOTE);
                                                    // The step completes only if the dialog was shown.
                                                    // Without skittles it stays incomplete.
                                                    markComplete();
                                                }
                                            }
                                        }
                                    }, 400);
                                }
                            };
                            break;
                        }
                        LOGGER.error("The skittle button for text note is not present");
                        return null;
                    case SHOW_NEW_CAMERA_NOTE:
                        if (SkittlesController.getViewIdForNoteType(NoteType.CAMERA) != -1) {
                            impl = new Tutorial.StepImpl(step) {
                                public void show() {
                                    NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (!NoteListFragment.this.mbIsExited) {
                                                if (NoteListFragment.this.mSkittles != null) {
                                                    NoteListFragment.this.betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_SKITTLES_SHOW_CAMERA_NOTE);
                                                    markComplete();
                                                }
                                            }
                                        }
                                    }, 400);
                                }
                            };
                            break;
                        }
                        LOGGER.error("The skittle button for camera is not present");
                        return null;
                    case SHOW_SKITTLES_DIALOG:
                        impl = new Tutorial.StepImpl(step) {
                            public void show() {
                                if (NoteListFragment.this.mSkittles != null) {
                                    NoteListFragment.this.betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_SKITTLES_FLE);
                                    markComplete();
                                }
                            }
                        };
                        break;
                    case OPEN_SKITTLE:
                        impl = new Tutorial.StepImpl(step) {
                            public void show() {
                                NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!NoteListFragment.this.mbIsExited) {
                                            if (NoteListFragment.this.mSkittles != null) {
                                                // Flips the current open state. The step is marked
                                                // complete even when no skittle is available.
                                                NoteListFragment.this.mSkittles.toggleOpenState(!NoteListFragment.this.mSkittles.isOpen());
                                            } else {
                                                NoteListFragment.LOGGER.warn("loadTutorialStep couldn't get usable skittle");
                                            }
                                            markComplete();
                                        }
                                    }
                                }, 500);
                            }
                        };
                        break;
                    case CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE:
                        impl = loadHighlightSkittleTutorialStep(step, NoteType.TEXT, 2128);
                        break;
                    case REMINDER_STEP_1_HIGHLIGHT_SKITTLE:
                        impl = loadHighlightSkittleTutorialStep(step, NoteType.REMINDER, 2129);
                        break;
                    case SKITTLE_CLICK_PLUS:
                        impl = new Tutorial.StepImpl(step) {
                            public void show() {
                                // A restarted step uses a short fixed delay instead of the
                                // start-animation delay.
                                if (getState() == State.RESTARTED) {
                                    showInternal(150);
                                } else {
                                    showInternal(SkittleFleHelper.getStartAnimationDelay(true));
                                }
                            }

                            // A positive delay reschedules this call; zero shows the prompt right away.
                            public final void showInternal(long delayMillis) {
                                // While a delayed show is queued, mHasPendingTutorialTargetPrompt
                                // is true. The rescheduled call passes 0, which clears it.
                                if (delayMillis > 0) {
                                    NoteListFragment.this.mHasPendingTutorialTargetPrompt = true;
                                    NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            showInternal(0);
                                        }
                                    }, delayMillis);
                                    return;
                                }
                                NoteListFragment.this.mHasPendingTutorialTargetPrompt = false;

                                // The prompt is skipped if the fragment exited or skittles are
                                // gone. The pending flag is cleared either way.
                                if (NoteListFragment.this.mSkittles != null && !NoteListFragment.this.mbIsExited) {
                                    // Close the skittle before pointing the prompt at it.
                                    NoteListFragment.this.mSkittles.toggleOpenState(false);
                                    // One callback object serves as both target finder and hide
                                    // listener for the prompt.
                                    NoteListFragment.this.mTutorialTargetPromptCallback = new TutorialTargetPromptCallback(this);

                                    NoteListFragment.this.mTutorialTargetPrompt = new MaterialTapTargetPrompt.Builder(NoteListFragment.this.mActivity)
                                            .setTargetFinder(NoteListFragment.this.mTutorialTargetPromptCallback)
                                            .setBackgroundColourFromRes(com.obnevio.everconnection.R.color.new_evernote_green)
                                            .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                                            .setSecondaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                                            .setPrimaryText(com.obnevio.everconnection.R.string.skittle_tutorial_prompt_title_c)
                                            .setSecondaryText(com.obnevio.everconnection.R.string.skittle_tutorial_prompt_message)
                                            .setCaptureTouchEventOnFocal(true)
                                            .setOnHidePromptListener(NoteListFragment.this.mTutorialTargetPromptCallback)
                                            .show();

                                    trackSkittleFleEvent(SkittleFleHelper.GaEvent.SKITTLE_INTRODUCTION_SHOWN, false);
                                }
                            }
                        };
                        break;
                    case SKITTLE_SUCCESS:
                        Tutorial.StepImpl stepImpl = new Tutorial.StepImpl(step) {
                            public void show() {
                                if (NoteListFragment.this.mSkittles != null) {
                                    NoteListFragment.this.mSkittles.toggleOpenState(false);
                                }
                                // Recorded as completed before the follow-up cards, trial screen
                                // and snackbar are shown.
                                Pref.SKITTLE_FLE_COMPLETED.setValue(Boolean.TRUE);

                                InspirationalCards.showIntroCards(NoteListFragment.this.getAccount());

                                if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                                    NoteListFragment.this.showFreeTrialInterstitial();
                                }

                                SnackbarUtils.showSnackbar(NoteListFragment.this.mContainer, com.obnevio.everconnection.R.string.skittle_tutorial_description_success, 0);

                                markComplete();
                                // Dropped from the cache so any later load builds a fresh step.
                                NoteListFragment.this.mLoadedTutorialSteps.remove(step);
                                trackSkittleFleEvent(SkittleFleHelper.GaEvent.COMPLETED, true);
                                // Event tracking is reset only after the COMPLETED event is sent.
                                NoteListFragment.this.resetSkittleFleEventTracked();

                                // The empty view comes back only when no cards are active.
                                if (NoteListFragment.this.mEmptyViewHolder != null && NoteListFragment.this.getActiveCardCount() <= 0) {
                                    AnimatorCompat.visibility(NoteListFragment.this.mEmptyViewHolder, 0);
                                }
                            }
                        };
                        impl = stepImpl;
                        break;
                }
                // Steps not handled by the switch leave impl null. That null is cached and
                // returned.
                this.mLoadedTutorialSteps.put(step, impl);
                return impl;
            }
        }
        return null;
    }

    public final void maybeShowFreeTrialInterstitial() {
        // At most once per install and only for new users. The pref is set only when the
        // experiment chooses to show the trial before the tutorial.
        if (!Pref.FREE_TRIAL_INTERSTITIAL_SHOWN.getValue().booleanValue() && Evernote.isNewUser()) {
            // Posted to the root layout's queue, so the check and the show run after the current
            // work on the UI thread.
            this.mRootLayout.post(new Runnable() {
                public void run() {
                    if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
                        Pref.FREE_TRIAL_INTERSTITIAL_SHOWN.setValue(Boolean.TRUE);
                        NoteListFragment.this.showFreeTrialInterstitial();
                    }
                }
            });
        }
    }

    // A non-positive date removes the reminder.
    public final void modifyReminderDate(final long date, final String noteGuid, final String notebookGuid) {
        // Both branches post to mHandler, so the reminder change runs after the current message.
        if (date > 0) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    // Converts the epoch milliseconds into the Date that addReminder takes.
                    calendar.setTimeInMillis(date);
                    Date date = calendar.getTime();
                    NoteListFragment.this.addReminder(noteGuid, notebookGuid, false, date, false);
                }
            });
        } else {
            this.mHandler.post(new Runnable() {
                public void run() {
                    NoteListFragment.this.removeReminderDate(noteGuid, notebookGuid);
                }
            });
        }
    }

    public final void moveNotebookToNewWorkSpace(Intent data) {
        String workSpaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID");
        String stackName = data.getStringExtra("EXTRA_WORK_SPACE_NAME");
        NotebookQueryHelper.ItemInfo info = getNotebookItemInfo();
        Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_NOTEBOOK");
        Global.accountManager().putAccount(intent, getAccount());
        intent.putExtra("guid", info.mNotebookGuid);
        intent.putExtra("name", info.mNotebookName);
        // An empty workspace guid is sent as null. The snackbar below then reports a removal
        // instead of a move.
        intent.putExtra("workspace", TextUtil.isEmpty(workSpaceGuid) ? null : workSpaceGuid);
        intent.putExtra("stack", info.mStackName);
        intent.putExtra("is_linked", info.mIsLinked);
        intent.putExtra("is_business", info.mIsBusiness);
        // The save is queued to the service, and the snackbar is shown at once, not after the save
        // finishes.
        EvernoteService.enqueue(intent);

        String string ;
        if (TextUtil.isEmpty(workSpaceGuid)) {
            string = getString(com.obnevio.everconnection.R.string.notebook_removed_from, stackName);
        } else {
            string = getString(com.obnevio.everconnection.R.string.notebook_moved_to, stackName);
        }
        SnackbarUtils.showSnackbar(mRootLayout, string, 0);
    }

    public void moveNotesAfterPickingNotebook(Intent data) {
        String targetCoSpaceID = data.getStringExtra("EXTRA_CO_SPACE_ID");
        String targetNotebookID = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        data.getStringExtra("EXTRA_CO_SPACE_NAME");

        // Work on a snapshot of the selection, so later changes to mNoteMultiSelectMap while the
        // move or partition runs cannot change which notes are moved.
        final HashMap<Integer, String> noteMultiSelectMapCopy = new HashMap<>(mNoteMultiSelectMap);
        // The single-request co-space move applies only when every selected note is from the same
        // space and a target space id came back. Otherwise mixed selections are split below, and
        // plain selections go through the normal move.
        if (allNoteFromSameSpace && !TextUtils.isEmpty(targetCoSpaceID)/* from same space and target space is not null*/) {

            final HashMap<String, Boolean> moveResultMap = new HashMap<>();

            String[] moveNoteGuidArray = noteMultiSelectMapCopy.values().toArray(new String[0]);
            CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(
                    targetCoSpaceID,
                    moveNoteGuidArray,
                    targetNotebookID,
                    new IRetrofitCallback() {
                        @Override
                        public void success() {
                            // Success and failure both go to the same handler, with the flag
                            // telling them apart. The snapshot is passed, not the live selection.
                            constructMoveNoteGuidsState(noteMultiSelectMapCopy, moveResultMap, true);
                        }

                        @Override
                        public void failed(@NotNull ExceptionHandler.ResponseThrowable error) {
                            constructMoveNoteGuidsState(noteMultiSelectMapCopy, moveResultMap, false);
                        }
                    });
        } else if (existSpaceNote) {

            final HashMap<String, String> spaceNoteSelectMap = new HashMap<>();
            final HashMap<Integer, String> normalNoteSelectMap = new HashMap<>();

            // The partition fills both maps through onNext. The moves start only in onComplete, so
            // both maps are complete first.
            CoSpaceNoteHelperWrapper.INSTANCE.partitionSpaceAndNormalNoteGuid(noteMultiSelectMapCopy)
                    .subscribe(new EmptyObserver<Pair<Map<String, String>, Map<Integer, String>>>() {
                        @Override
                        public void onNext(Pair<Map<String, String>, Map<Integer, String>> pair) {
                            spaceNoteSelectMap.putAll(pair.getFirst());
                            normalNoteSelectMap.putAll(pair.getSecond());
                        }

                        @Override
                        public void onComplete() {
                            // Space notes are handed off before normal notes. Each call gets only
                            // its own part of the selection.
                            moveNotesOutSpace(data, spaceNoteSelectMap);
                            moveNotesNormally(data, normalNoteSelectMap);
                        }
                    });

        } else {
            moveNotesNormally(data, noteMultiSelectMapCopy);
        }
    }

    public final void moveNotesAsyncTask(final AppAccount srcAccount,
                                    final AppAccount dstAccount,
                                    final HashMap<Integer, String> noteMultiSelectMap,
                                    final boolean isSrcNotebookLinked,
                                    final String targetNotebookGuid,
                                    final String notebookName,
                                    final boolean isTargetLinked,
                                    final String fTargetContextName) {

        // Clear any deferred move so that a move queued in moveNotesNormally cannot start a second
        // time once this one runs.
        mMoveWhenEntityHelperIsReadyRunnable = null;

        final MoveNotesPreCheckAsyncTask task = new MoveNotesPreCheckAsyncTask(
                this, srcAccount, dstAccount, mEntityHelper, noteMultiSelectMap,
                isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, new IAsyncTaskResult() {
            @Override
            public void cancelled() {
                endMultiSelectNoteActionMode();
            }

            @Override
            public void result(Exception e, Object data) {
                // Moving needs a Result and an attached activity. Any other outcome ends
                // multi-select mode, so the list does not stay in selection mode.
                if (data instanceof MoveNotePreCheckAsyncTask.Result && mActivity != null) {
                    if (((MoveNotePreCheckAsyncTask.Result) data).needsToWarn) {

                        // The count comes from the map passed in for this move. For example, with
                        // 3 notes selected, "N" in each plural string is formatted as "3".
                        final int size = noteMultiSelectMap.size();
                        final ENAlertDialogBuilder dialog = new ENAlertDialogBuilder(mActivity);

                        dialog.setTitle(mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_warn_title, "N", Integer.toString(size)));
                        dialog.setMessage(mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_warn_message, "N", Integer.toString(size)));
                        dialog.setPositiveButton(mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_warn_btn_ok, "N", Integer.toString(size)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming runs the same path the no-warning branch
                                        // takes below.
                                        movesNotesAfterPreCheckingMoveOperation(srcAccount, dstAccount, noteMultiSelectMap, isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
                                    }
                                });
                        dialog.setNegativeButton(mActivity.getString(com.obnevio.everconnection.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling the warning also leaves multi-select mode.
                                        endMultiSelectNoteActionMode();
                                    }
                                });
                        dialog.create().show();
                    } else {
                        movesNotesAfterPreCheckingMoveOperation(srcAccount, dstAccount, noteMultiSelectMap, isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
                    }
                } else {
                    LOGGER.warn("moveNotesAfterPickingNotebook - result data is null or not an instance of MultiNoteTaskResult");
                    endMultiSelectNoteActionMode();
                }
            }
        });

        // Runs on the shared thread pool rather than the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final void moveNotesNormally(final Intent data, final Map<Integer, String> noteMultiSelectMap) {
        if (data == null) {
            return;
        }

        // Captured now, so a later change to mIsLinked does not affect a move that is deferred.
        final boolean isSrcNotebookLinked = mIsLinked;
        final String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
        final String notebookName = data.getStringExtra("EXTRA_NB_TITLE");
        final boolean isTargetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
        final boolean targetIsBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);

        final AppAccount srcAccount = this.getAccount();
        final AppAccount dstAccount = Global.accountManager().getAccount(data);
        // With no account in the result intent, the target is the source account.
        final AppAccount fDstAccount = (dstAccount == null) ? srcAccount : dstAccount;
        final AppAccountInfo dstAccountInfo = fDstAccount.info();

        // A business target is labelled with the business name, otherwise with the account name.
        final String fTargetContextName = targetIsBusiness ? dstAccountInfo.getBusinessName() : dstAccountInfo.getName();

        // Copied again so the deferred runnable holds its own map.
        final HashMap<Integer, String> noteMultiSelectMapCopy = new HashMap<>(noteMultiSelectMap);

        // Without an entity helper the move waits in mMoveWhenEntityHelperIsReadyRunnable. Only
        // the latest request is kept, because each call overwrites the field.
        if (mEntityHelper != null) {
            moveNotesAsyncTask(srcAccount, fDstAccount, noteMultiSelectMapCopy, isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
        } else {
            // Run move notes as async task after the entity helper is got started.
            mMoveWhenEntityHelperIsReadyRunnable = new Runnable() {
                public void run() {
                    moveNotesAsyncTask(srcAccount, fDstAccount, noteMultiSelectMapCopy,
                            isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
                }
            };
        }
    }

    /**
     * 空间到个人笔记本
     *
     * @param intent 包含目标笔记本信息的intent
     * @param selectedNoteGuidMap 移动空间数据map
     */
    public final void moveNotesOutSpace(Intent intent, HashMap<String, String> selectedNoteGuidMap) {
        if (intent == null) {
            return;
        }
        String nbGuid = intent.getStringExtra("EXTRA_NB_GUID");
        // The caller's map is copied, so the completion count below is measured against the
        // selection as it was when the move began.
        HashMap mutableSelectedNoteGuidMap = new HashMap(selectedNoteGuidMap);
        final HashMap hashMap = new HashMap();
        LOGGER.debug("coop_space: start to move note from co_space to personal notebook. ");

        Iterator it = mutableSelectedNoteGuidMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            Logger logger = LOGGER;
            StringBuilder message = new StringBuilder();
            message.append("coop_space: start to move note from co_space to personal notebook. noteId : ");
            String key = (String) entry.getKey();
            message.append(key);
            logger.debug(message.toString());
            // The map value is passed first, and the key, which the callbacks treat as the note
            // guid, is passed last.
            CoSpaceNoteRequest.Companion.getInstance().moveOutNote(String.valueOf(entry.getValue()), nbGuid, String.valueOf(entry.getKey()), new IRetrofitCallback() {

                @Override
                public void failed(@NotNull ExceptionHandler.ResponseThrowable throwable) {
                    String guid = (String) entry.getKey();

                    Boolean status = false;
                    hashMap.put(guid, status);
                    LOGGER.debug("coop_space: start to move note from co_space to personal notebook failed. ");
                    // Each callback records its note's outcome, and the summary runs only once
                    // every request has answered. With 3 selected notes, the summary fires on the
                    // third answer, whatever the mix of success and failure. An empty selection
                    // sends no request and shows no summary.
                    if (hashMap.size() >= mutableSelectedNoteGuidMap.size()) {
                        executeMoveNoteRelatedSpaceShowSnackInfoTask(hashMap);
                    }

                    // One error toast is shown per failed note, separately from the summary.
                    SpaceErrorToastUtils.errorToast(throwable.getCode());
                }

                @Override
                public void success() {
                    String guid = (String) entry.getKey();
                    Boolean status = true;
                    hashMap.put(guid, status);
                    LOGGER.debug("coop_space: start to move note from co_space to personal notebook successful. ");
                    if (hashMap.size() >= mutableSelectedNoteGuidMap.size()) {
                        executeMoveNoteRelatedSpaceShowSnackInfoTask(hashMap);
                    }

                }
            });
        }
    }

    /**
     * 个人笔记本到空间
     *
     * @param intent 包含目标空间信息的intent
     */
    public final void moveNotesToSpace(Intent intent) {
        // The intent must be non-null here.
        final String coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        final String coSpaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        final String coSpaceTitle = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
        // The selection map is snapshotted at call time. Its values are note guids, and its size
        // is the count every request must reach before the summary runs.
        final HashMap mutableSelectedNoteGuidMap = new HashMap(this.mNoteMultiSelectMap);
        LOGGER.debug("coop_space: start to move note from personal notebook to co_space. coSpaceId : " + coSpaceId);

        final HashMap guidState = new HashMap();
        Iterator iterator = mutableSelectedNoteGuidMap.values().iterator();

        while (iterator.hasNext()) {
            final String noteId = (String) iterator.next();
            // The move starts only after this note's space id lookup emits.
            Observable<String> spaceIdByNoteGuid = CoSpaceNoteHelperWrapper.INSTANCE.getSpaceIdByNoteGuid(noteId);
            Consumer consumer;
            consumer = new Consumer<String>() {
                @Override
                public void accept(String spaceId) throws Exception {
                    Logger logger = LOGGER;
                    StringBuilder message = new StringBuilder();
                    message.append("coop_space: start to move note from personal notebook to co_space. noteId : ");
                    message.append(noteId);
                    logger.debug(message.toString());
                    // The first argument is true when the note already belongs to the target
                    // space. TextUtils.equals also counts two nulls as equal.
                    CoSpaceNoteRequest.Companion.getInstance().moveNote(TextUtils.equals(spaceId, coSpaceId), coSpaceId, noteId, coSpaceNotebookId, new IRetrofitCallback() {
                        @Override
                        public void failed(@org.jetbrains.annotations.Nullable ExceptionHandler.ResponseThrowable throwable) {
                            String guid = noteId;
                            Boolean status = false;
                            guidState.put(guid, status);
                            LOGGER.debug("coop_space: move note from personal notebook to co_space failed. ");
                            if (guidState.size() >= mutableSelectedNoteGuidMap.size()) {
                                executeMoveNoteRelatedSpaceShowSnackInfoTask(guidState);
                            }

                            SpaceErrorToastUtils.errorToast(throwable.getCode());
                        }

                        @Override
                        public void success() {
                            String guid = noteId;
                            boolean status = true;
                            guidState.put(guid, status);
                            LOGGER.debug("coop_space: move note from personal notebook to co_space successful. ");
                            GATracker.trackEvent("SPACE", "move_note", "move_in_success");
                            // A toast and a tracking event are produced for every note moved, not
                            // once per batch.
                            ToastUtils.showToast(getString(com.obnevio.everconnection.R.string.co_space_move_notes_tip, coSpaceTitle));
                            if (guidState.size() >= mutableSelectedNoteGuidMap.size()) {
                                executeMoveNoteRelatedSpaceShowSnackInfoTask(guidState);
                            }

                        }
                    });
                }
            };

            spaceIdByNoteGuid.subscribe(consumer);
        }
    }

    public void moveReminder(String surroundingNoteGuid, String movedReminderGuid, final ReminderAsyncTask.Direction direction, final long movedReminderNewOrder, String referenceReminderGuid, final long referenceReminderOrder) {
        try {
            // Every path below hides the progress bar again: cancel, result, or the catch.
            setProgressBarVisibility(true);
            ReminderAsyncTask reminderMover = new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(),
                    getAccount(), surroundingNoteGuid, movedReminderGuid,
                    new IAsyncTaskResult() {
                        @Override
                        public void cancelled() {
                            // Callbacks can arrive after the fragment has detached. In that case
                            // views are not touched, and the progress bar is left as it was.
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            setProgressBarVisibility(false);
                            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void result(Exception exception, Object o) {
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            setProgressBarVisibility(false);
                            if (exception != null) {
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                                LOGGER.error("reminder: order could not be changed", exception);
                            } else {
                                LOGGER.debug("reminder order changed");
                            }
                        }
                    });
            reminderMover.changeReminderOrder(direction, true, true, movedReminderNewOrder, referenceReminderGuid, referenceReminderOrder);
        } catch (Exception exception) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reminder could not be moved:", exception);
        }
    }

    public void movesNotesAfterPreCheckingMoveOperation(AppAccount origAccount, AppAccount
            destAccount, HashMap<Integer, String> selectedIgtemsKeyValueMap, boolean isSameNotebook, String
                                                                origNb, String destNb,
                                                        boolean decryptAfterMove, String decryptPasscode) {
        // Only the note guids are passed, in the map's iteration order, and the positions are
        // dropped.
        new MoveNotesAsyncTask(this, origAccount, destAccount, new ArrayList<>(selectedIgtemsKeyValueMap.values()), isSameNotebook, origNb,
                destNb, decryptAfterMove,
                decryptPasscode).executeMultiNoteTask();
    }

    public void notifyViewOptionsChanged() {
        mHandler.sendEmptyMessage(MSG_CHANGE_VIEW_OPTIONS);
    }

    public void noteListUpdated(final NotesHelper helper, final int pos, final String guid) {
        // Captured before the worker thread starts, so the UI callback uses the mode that applied
        // when this update began, even if the action mode ends in between.
        final boolean inNoteMultiSelectMode = isActionModeStarted() && !mRemindersActionMode;
        // Read once into a local, so a later change to mNoteListListener does not affect the call
        // already under way.
        final NoteListListener noteListListener = mNoteListListener;
        if (noteListListener != null) {
            // The listener runs on a worker thread. A result of -1 means there is no new position,
            // and any other result is applied back on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    final int newpos = noteListListener.noteListUpdated(helper, pos, guid);
                    if (newpos != -1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inNoteMultiSelectMode) {
                                    // Moves the selection entry from the old position to the new
                                    // one, using the guid the helper now reports at newpos.
                                    mNoteMultiSelectMap.remove(pos);
                                    mNoteMultiSelectMap.put(newpos, helper.getGuid(newpos));
                                    refreshNoteMultiSelectState();
                                } else if (mSelectedReminderMap.size() > 0) {
                                    mSelectedReminderMap.remove(pos);
                                    mSelectedReminderMap.put(newpos, helper.getGuid(newpos));
                                } else {
                                    setSelectedPosition(newpos, mSelectedGuid);
                                }
                            }
                        });
                    }
                }
            }.start();
        }

        // Only a tracked selection is relocated, and a null guid skips this entirely.
        if ((mSelectedStateEnabled || mNoteMultiSelectMap.size() > 0) && guid != null) {
            int curpos = pos;
            // mEntityHelper is used here, so it must be non-null whenever a selection exists. When
            // the list is empty, the selection is cleared on the handler, and the return also
            // skips remindPaidUserAboutOfflineNb.
            if (mEntityHelper.getCount() < 1) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        LOGGER.debug("noteListUpdated" + " - mEntityHelper.getCount() is 0; calling finishActivity()");
                        mSelectedPosition = -1;
                        mSelectedGuid = null;
                        mNoteMultiSelectMap.clear();
                    }
                });
                return;
            } else {
                // A negative result means the guid is no longer in the list.
                curpos = findPositionForGuid(pos, guid);
                if (curpos < 0) {
                    if (inNoteMultiSelectMode) {
                        mNoteMultiSelectMap.remove(pos);
                        refreshNoteMultiSelectState();
                    } else {
                        // Clamps the old selection to the last row when the list has shrunk past
                        // it. For example, position 7 with 5 notes left gives 4, and position 2
                        // stays 2.
                        final int newPos = mSelectedPosition >= mEntityHelper.getCount() ? mEntityHelper.getCount() - 1 : mSelectedPosition;
                        mSelectedPosition = -1;
                        mSelectedGuid = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleNoteClick(newPos, null);
                                ensureSelectionVisibility();
                            }
                        });
                    }
                } else if (curpos != pos) {
                    if (inNoteMultiSelectMode) {
                        mNoteMultiSelectMap.remove(pos);
                        mNoteMultiSelectMap.put(curpos, guid);
                        refreshNoteMultiSelectState();
                    } else {
                        setSelectedPosition(curpos, guid);
                        ensureSelectionVisibility();
                    }
                }
            }
        }

        remindPaidUserAboutOfflineNb();
    }

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount newActiveAccount) {
        // For a logged-out account nothing is reloaded and the home header is not notified.
        if (!newActiveAccount.isLoggedIn()) {
            return;
        }
        initDisabledPromptForDefaultNotebook();

        final EvernoteFragmentActivity ca = mActivity;
        if (ca == null) {
            return;
        }

        LOGGER.debug("Context changed, reloading note list");
        Intent intent;
        // A switch between business and personal context starts from a blank intent. Otherwise the
        // stored intent or the activity's intent is reused.
        if (mIsUserInBusinessContext != newActiveAccount.isBusinessContext()) {
            // We have switched from biz to personal (or vice versa).
            // Start over with default filters etc.
            intent = new Intent();
        } else {
            // Otherwise keep the existing filters.
            intent = mIntent;
            if (intent == null) {
                intent = ca.getIntent();
            }
        }

        // The extra is written onto the reused intent itself, replacing any FILTER_BY it already
        // carried.
        intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
        handleIntent(intent);
        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.onAccountChanged(newActiveAccount);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken before the intent is handled, so the refresh below uses the value from that
        // moment.
        final boolean contextSwitch = isContextSwitch();

        // Handle the stored intent if there is one, otherwise the activity's intent.
        if (mIntent != null) {
            handleIntentInternal(mIntent);
        } else {
            handleIntentInternal(mActivity.getIntent());
        }

        // A refresh is issued only if the helper is open, the list is not dirty, and the
        // fragment's account is still the active one.
        if (mEntityHelper != null && !mEntityHelper.isClosed()) {
            if (!mbDirty) {
                AppAccount currentAcc = Global.accountManager()
                        .getAccount();
                if (currentAcc.equals(getAccount())) {
                    refresh(mergeRefreshCursorLevel(mPendingRefreshCursorLevel, 2), 0L, compareWithPendingContextSwitchedState(contextSwitch));
                }
            }
        }

        // Runs on every creation, whether or not the refresh above happened.
        asyncCheckUpdatedGuids();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch handles one request code and then falls through to super.onActivityResult
        // below, even when a branch stops early.
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_NOTEBOOK:
                LOGGER.debug("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A space move takes priority over a notebook move. A missing EXTRA_DID_CHANGE
                    // counts as changed, so the notes are moved unless the picker says the same
                    // notebook was chosen.
                    if (data.getBooleanExtra("EXTRA_MOVE_TO_SPACE", false)) {
                        moveNotesToSpace(data);
                    } else if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        moveNotesAfterPickingNotebook(data);
                    } else {
                        LOGGER.debug("onActivityResult - result OK, but user picked same notebook)");
                    }
                    // The selection ends on any OK result, including when the same notebook was
                    // picked.
                    endMultiSelectNoteActionMode();
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case REQUEST_CODE_DEFAULT_NB:
                // default business notebook picked
                if (resultCode == Activity.RESULT_OK) {
                    String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    // -1 marks a missing permissions extra; 0 is a valid value and is stored.
                    int permissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", -1);
                    if (!TextUtils.isEmpty(notebookGuid) && permissions > -1) {
                        mDefaultBusinessNotebook = notebookGuid;
                        mDefaultBusinessNotebookPermissions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(permissions);
                    }
                    // An OK result re-enables the default notebook prompt even if the extras were
                    // unusable. Cancelling disables it.
                    mDisablePromptForDefaultNotebook = false;
                } else {
                    mDisablePromptForDefaultNotebook = true;
                }
                break;
            case REQUEST_CODE_DUPLICATE_NOTE:
                LOGGER.debug("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    duplicateNotesAfterPickingNotebook(data);
                    endMultiSelectNoteActionMode();
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case REQUEST_CODE_CHOOSE_WORKSPACE:
                LOGGER.debug("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        // The linked notebook limit applies only when no workspace guid is
                        // returned and the notebook is linked, which is assumed when the extra is
                        // missing.
                        if (TextUtil.isEmpty(data.getStringExtra("EXTRA_WORK_SPACE_GUID"))) {
                            if (data.getBooleanExtra("EXTRA_IS_LINKED_NB", true)) {
                                // For example, 10 linked notebooks outside spaces with a maximum
                                // of 10 shows the dialog and skips the move.
                                if (getAccount().notebooks().getTotalOutOfSpacesLinkedNotebookCount() >=
                                        getAccount().info().getUserLinkedNotebookMax()) {
                                    LOGGER.debug("onActivityResult - result OK, exceeds number of allowed linked notebooks)");
                                    betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_MAX_NOTEBOOKS);
                                    // This leaves the whole switch, so no move happens, but super
                                    // is still called.
                                    break;
                                }
                            }
                        }
                        moveNotebookToNewWorkSpace(data);
                    } else {
                        LOGGER.debug("onActivityResult - result OK, but user picked same space)");
                    }
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case REQUEST_CODE_BEGIN_SHARE:
                LOGGER.debug("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    endMultiSelectNoteActionMode();
                }
                break;
            case REQUEST_CODE_ADD_TAG:
                LOGGER.debug("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode " + resultCode);
                // Result code 1001 keeps the multi-select mode open; any other result, including a
                // cancel, ends it.
                if (resultCode != 1001) {
                    endMultiSelectNoteActionMode();
                }
                break;
            case 10:
                // Cleared whatever the result, so a new reminder can be started.
                mReminderCreationInProgress = false;
                Tutorial.StepImpl tutStep = mLoadedTutorialSteps.get(Tutorial.StepRef.SKITTLE_CLICK_REMINDER);
                // An open tutorial step is completed instead of showing the confirmation dialog.
                // The dialog appears only when there is no step and the result is OK.
                if (tutStep != null) {
                    tutStep.markComplete();
                } else if (resultCode == Activity.RESULT_OK) {
                    betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_REMINDER_SUCCESS);
                }
                break;
            case REQUEST_CODE_SELECT_SORT:
                if (data != null && data.hasExtra("SELECT_INDEX_EXTRA")) {
                    // The index follows the order of the sort options, 0 to 4. Other values leave
                    // the sort unchanged, and the result code is not checked.
                    switch (data.getIntExtra("SELECT_INDEX_EXTRA", 0)) {
                        case 0:
                            changeSortCriteria(NotesHelper.Sort.BY_DATE_UPDATED_91);
                            break;
                        case 1:
                            changeSortCriteria(NotesHelper.Sort.BY_DATE_CREATED_91);
                            break;
                        case 2:
                            changeSortCriteria(NotesHelper.Sort.BY_TITLE_AZ);
                            break;
                        case 3:
                            changeSortCriteria(NotesHelper.Sort.BY_NOTEBOOK_AZ);
                            break;
                        case 4:
                            changeSortCriteria(NotesHelper.Sort.BY_NOTE_SIZE);
                            break;
                    }

                }
                break;
            case REQUEST_CODE_CHOOSE_CO_SPACE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //协作空间
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        String coSpaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                        String coSpaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME");

                        LOGGER.info("coop_space: 将guid为(" + getNotebookItemInfo().mNotebookGuid + ")的笔记移入到id : (" + coSpaceId + ") 名称 : ("
                                + coSpaceName + ")的空间");
                        //向协作空间移动空间外笔记本
                        CoSpaceNoteRequest.Companion.getInstance().moveInNoteBook(coSpaceId,
                                getNotebookItemInfo().mNotebookName, getNotebookItemInfo().mNotebookGuid, new IRetrofitCallback() {

                                    @Override
                                    public void success() {
                                        LOGGER.info("coop_space: 空间外笔记本移入空间成功");

                                        GATracker.trackEvent("SPACE", "Move_Notebook", "move_in_success");
                                        ToastUtils.showToast(R.string.move_notebook_successfully);
                                        if (mActivity != null) {
                                            // Inside VoiceMainActivity this clears the last
                                            // selected notebook and posts an all-notes intent on
                                            // RxBus instead of finishing the host activity.
                                            if (mActivity instanceof VoiceMainActivity) {
                                                NotebookConstant.INSTANCE.setLatestSelectNotebookGuid("");

                                                HomeRxBusBean homeRxBusBean = new HomeRxBusBean();
                                                homeRxBusBean.setIntent(NavigationManager.getLaunchAllNotesIntent(getContext()));
                                                RxBus.getInstance().post(homeRxBusBean);
                                            } else {
                                                finishActivity();
                                            }
                                        }
                                        // The sync runs whether or not an activity is still
                                        // attached.
                                        SyncService.startSync(getContext(), null, "update notebooks");

                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable throwable) {
                                        LOGGER.info("coop_space: 空间外笔记本移入空间失败 " + throwable.getMessage());

                                        // The generic failure toast is shown only when errorToast
                                        // returns false for this code.
                                        if (!SpaceErrorToastUtils.errorToast(throwable.getCode())) {
                                            ToastUtils.showToast(R.string.failed_to_move_notebook);
                                        }
                                    }

                                });
                    } else {
                        LOGGER.debug("onActivityResult - result OK, but user picked same space)");
                    }
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case 2:
                if (data != null && data.getBooleanExtra("create_taskify_result", false)) {
                    ToastUtils.showToast(R.string.add_to_task_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(R.string.add_to_task_failed, Toast.LENGTH_SHORT);
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    long reminderDate = data.getLongExtra("EXTRA_RESULT_DATE", 0L);
                    // A bulk reminder selection wins over the single note guid. A missing date
                    // extra becomes 0.
                    if(!mSelectedReminderMap.isEmpty()) {
                        bulkModifyReminderDate(mSelectedReminderMap, reminderDate);
                        endRemindersActionMode();
                    } else if (mReminderNoteGuid != null) {
                        modifyReminderDate(reminderDate, mReminderNoteGuid, mReminderNBGuid);
                    }
                }
                break;
            case FragmentIDs.FragmentRequestCodes.NOTE_LIST_VIEW_NOTE:
                // keep the result so the scroll position can be restored
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SCROLL_POSITION")) {
                    mScrollStateResult = data;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Hide the tablet note pane in portrait while an action mode is running
        if (ContextKt.isPortrait(mActivity) && TabletUtil.isTablet() && isActionModeStarted()) {
            hideNoteViewTabletPaneIfOpen();
        }

        // Skittles are not told about configuration changes in the deleted notes list.
        if (mSkittles != null && !isDeletedNoteListView()) {
            mSkittles.onConfigurationChanged(newConfig);
        }

        if (mNotebookCoverHolder != null && mActivity != null) {
            updateNotebookCoverVisibility();
        }

        // orientation has changed, notify the listener with the width to use
        if(mFragmentOrientationListener != null) {
            int screenWidth = getScreenWidth();
            // A positive cached width replaces the measured width. The initial -1 means no cached
            // width, so getScreenWidth() is used.
            if (mCachedWidth > 0) {
                screenWidth = mCachedWidth;
            }

            mFragmentOrientationListener.configurationChanged(newConfig, screenWidth);
        }

        // Adjust message to the new orientation
        resolveEmptyState();
    }

    @Override
    public void onContainerChanged(boolean isRightPaneShown) {

        // The notebook cover is shown only while the right pane is shown. The app bar is adjusted
        // afterwards because its layout depends on the cover.
        if (mNotebookCoverHolder != null) {
            if (!isRightPaneShown) {
                mNotebookCoverHolder.setVisibility(View.GONE);
            } else {
                mNotebookCoverHolder.setVisibility(View.VISIBLE);
            }
            adjustAppBarLayoutAsync();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        // Any failure here, such as menu info that is not an AdapterContextMenuInfo, consumes the
        // event without acting on it.
        try {
            position = getAdapterItemPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            if (position != -1) {
                mLastLongPressPosition = mAdapter.getCursorPosition(position);
            }
        } catch (Exception e) {
            return true;
        }

        // A negative value means no note position has been resolved, so the item is consumed and
        // nothing happens.
        if (mLastLongPressPosition < 0) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.clear_reminder:
                GATracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0L);
                // The notebook guid is passed only for linked notebook lists; otherwise it is
                // null.
                removeReminder(mEntityHelper.getGuid(mLastLongPressPosition),
                        mIsLinked ? mEntityHelper.getNotebookGuid(mLastLongPressPosition) : null);
                return true;
            case R.id.goto_source:
                GATracker.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L);
                try {
                    String sourceLink = mEntityHelper.getSourceLink(mLastLongPressPosition);

                    if (!sourceLink.startsWith("http")) {
                        sourceLink = "http://" + sourceLink;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceLink));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    LOGGER.error("Got to source error:=" + e, e);
                }
                return true;
            case R.id.create_task:
                GATracker.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L);
                try {
                    String notebookGuid = null;
                    if (mIsLinked) {
                        notebookGuid = mEntityHelper.getNotebookGuid(mLastLongPressPosition);
                    }
                    // Request code 2 routes the result to the taskify branch of onActivityResult,
                    // which shows the success or failure toast.
                    handleFragmentAction(Utils.getTaskifyIntent(getAccount(), mEntityHelper, mLastLongPressPosition, notebookGuid), 2);
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
                }
                return true;
        }

        // Other menu ids go to the superclass.
        return super.onContextItemSelected(item);
    }

    //region lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Components.INSTANCE.find(this, NoteListFragmentComponent.class).inject(this);
        super.onCreate(savedInstanceState);

        RxBus.getInstance().register(this);

        StateSaver.restoreInstanceState(this, savedInstanceState);

        if (mActivity instanceof SkittlesOwner) {
            mSkittlesOwner = (SkittlesOwner) mActivity;
        }

        NotesHelper.Sort sort = NotesHelper.Sort.load("NoteListFragmentREMINDER", NotesHelper.Sort.BY_REMINDER_NOTEBOOK);
        mReminderDisplayOptions = new ReminderDisplayOptions(sort, false, false);

        mNotebookRenameUtil = new NotebookRenameUtil(this, getAccount());

        // reset the filter to get it from preferences in asEntityCursor
        mCurrentFilter = null;

        Intent intent = mActivity.getIntent();
        Bundle extras = intent.getExtras();

        if (intent.hasExtra("NOTE_STOREURL")) {
            mNoteStoreUrl = intent.getStringExtra("NOTE_STOREURL");
        }

        mNotebookTitle = intent.getStringExtra("NAME");

        // True only for a non-null bundle with content; an empty bundle is treated like a fresh
        // start.
        boolean isPreRestore = savedInstanceState != null && !savedInstanceState.isEmpty() ;


        // Rebuilt on every onCreate. doWork always ends by calling schedule() again, so once
        // started, polling keeps repeating even after a failed round.
        mScheduler = new EvernoteThrottler<Void>(30_000L, true) {
            private final int POLL_GUID_LIMIT = 50;

            // Collects up to 50 guids, alternating above and below mPosition. With mPosition 5 and
            // count 8 the order is 5, 6, 4, 7, 3, 2, 1, 0. Returns null when no helper is attached
            // yet.
            public final List<String> getListOfSharedGuidsAroundViewingArea() {
                final NotesHelper entityHelper = mEntityHelper;
                if (entityHelper == null) {
                    return null;
                }

                final int centerPosition = mPosition;

                final List<String> guids = new ArrayList<>();

                // alternately walk up and down from the center position
                int[] position =  {
                        -1, -1
                };
                final int TOP_POS = 0;
                final int BTM_POS = 1;

                int numberOfGuids = 0;
                final int count = entityHelper.getCount();
                if (count > 0) {
                    int low = centerPosition;
                    // When mPosition is -1 (the restored default), low starts out of range, so the
                    // walk only goes down from row 0.
                    int high = low + 1;

                    while ((low >= 0 || high < count) && numberOfGuids < POLL_GUID_LIMIT) {
                        position[TOP_POS] = low >= 0 ? low : -1;
                        position[BTM_POS] = high < count ? high : -1;

                        for (int index = 0 ; index < position.length; index++) {
                            int i = position[index];

                            if (i == -1) {
                                continue;
                            }

                            guids.add(entityHelper.getGuid(i));
                            numberOfGuids++;
                            // Checked inside the pair loop too, so the total never exceeds 50 even
                            // when both directions are still open.
                            if (numberOfGuids >= POLL_GUID_LIMIT) {
                                break;
                            }
                        }


                        low--;
                        high++;
                    }
                }

                // For non-linked lists only the shared notes among the collected guids are kept.
                // Linked lists return every collected guid.
                if (!mIsLinked && !guids.isEmpty()) {
                    return getAccount().notes().filterSharedNotes(guids);
                }

                return guids;
            }

            @Override
            public void doWork(Void aVoid) {
                final List<String> guids = getListOfSharedGuidsAroundViewingArea();
                SyncConnection syncConnection = null;
                try {
                    // An empty or null guid list skips the network call, but the adapter refresh
                    // below is still posted.
                    if (guids != null && !guids.isEmpty() && getAccount().info() != null) {
                        final Context context = Evernote.getEvernoteApplicationContext();
                        EvernoteSession session = EvernoteService.getSession(context, getAccount().info());
                        BaseSession baseSession = session;

                        // Business notebooks are queried through the business session's connection
                        // and token, not the personal one.
                        if (mIsBusinessNotebook) {
                            baseSession = session.getBusinessSession(context);
                        }

                        syncConnection = baseSession.getSyncConnection();

                        final NoteStore.Client noteStore = (NoteStore.Client) syncConnection.getClient();

                        Map<String, NoteLockStatus> noteLock = noteStore.getViewersForNotes(baseSession.getAuthenticationToken(),
                                guids);
                        // Every polled guid is cleared first, so a note missing from the response,
                        // or whose viewers come back null, loses any stale entry.
                        for (String guid : guids) {
                            mGuidToViewers.remove(guid);
                        }
                        for (Map.Entry<String, NoteLockStatus> entry : noteLock.entrySet()) {
                            HashMap<Integer, Viewer> value = NoteLockManager.getViewersFromNoteLockStatus(entry.getValue(),
                                    getAccount());
                            if (value != null) {
                                mGuidToViewers.put(entry.getKey(), value);
                            }
                        }
                    }

                    // update the views with the new viewing information
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the handler rather than called here; the adapter may have
                            // been released in the meantime, hence the null check.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });


                } catch (Exception e) {
                    LOGGER.error("Polling has failed, attempting reschedule", e);

                } finally {
                    // Closed and rescheduled in finally, so an exception still frees the
                    // connection and the next poll still happens.
                    if (syncConnection != null) {
                        syncConnection.close();
                    }
                    schedule();
                }
            }
        };

        // Only a fresh launch from a notification clears the stored upload counters. The extra is
        // removed so the intent no longer carries it.
        if (savedInstanceState == null && extras != null && extras.containsKey("notification_id")) {
            extras.remove("notification_id");

            boolean edit = false;
            SharedPreferences prefs = Preferences.getPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.contains("upload_count")) {
                editor.remove("upload_count");
                edit = true;
            }
            if (prefs.contains("notification_inbox_lines")) {
                editor.remove("notification_inbox_lines");
                edit = true;
            }

            // apply() runs only when at least one key was actually removed.
            if (edit) {
                editor.apply();
            }

        } else if (isPreRestore) {
            // The current value is the fallback when the key is absent.
            mIsEmpty = savedInstanceState.getBoolean("SI_IS_EMPTY", mIsEmpty);

            mAskedToSetDefaultBusinessNotebook = savedInstanceState.getBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB");
            mDisablePromptForDefaultNotebook = savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT");
            mHideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER");
            mShowGroupHeaders = savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true);
            mSelectedStateEnabled = savedInstanceState.getBoolean("SI_SHOW_SELECTION", false);
            mIntent = savedInstanceState.getParcelable("SI_INTENT");



            if (mIntent != null) {
                // Need to be careful with fully qualified intents. GetExtras() access on the underlying bundle
                // must have the same ClassLoader as that originally used to create the bundle's parcels.
                ClassLoader loader = getClass().getClassLoader();
                mIntent.setExtrasClassLoader(loader);
            }

            mSelectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0);
            mSelectedGuid = savedInstanceState.getString("SI_SELECTED_GUID");
            mContextMenuEnabled = savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true);
            // Defaults to -1, unlike the field's initial 0, when the saved state has no list
            // position.
            mPosition = savedInstanceState.getInt("SI_LIST_POS", -1);
            mReminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID");
            mReminderNBGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID");


        }


        // The prompt state is initialised only on a fresh start; after recreation both flags come
        // from the saved bundle above.
        if (savedInstanceState == null) {
            initDisabledPromptForDefaultNotebook();
        }
        registerServiceLevelChangedListener();
        registerNoteBookNameChangeListener();

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each guard returns before the long-press positions are reset, so an aborted press leaves
        // the previous values in place.
        if (mbIsCreateShortcut) {
            LOGGER.warn("onCreateContextMenu - mbIsCreateShortcut is true; aborting");
            return;
        }

        if (mActivity == null) {
            LOGGER.warn("onCreateContextMenu - mActivity is null; aborting");
            return;
        }

        if (!getAccount().isValid()) {
            LOGGER.warn("onCreateContextMenu - invalid account; aborting");
            return;
        }

        if (mDoNotAllowMultiSelect) {
            LOGGER.warn("onCreateContextMenu - mDoNotAllowMultiSelect is true; aborting");
            return;
        }

        if (isActionModeStarted()) {
            LOGGER.warn("onCreateContextMenu - action mode is already started; aborting");
            return;
        }

        // Reset on every accepted long press, so a press that fails later leaves -1 rather than an
        // older row.
        mLastLongPressPosition = -1;
        mLastLongPressGroupStartPosition = -1;

        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The list position is converted to an adapter item position first; -1 means it maps
            // to no item.
            int position = getAdapterItemPosition(info.position);

            if (position == -1) {
                LOGGER.warn("onCreateContextMenu - position is -1; aborting");
                return;
            }

            int groupPosition = mAdapter.getGroupPosition(position);
            // Reminder rows get their own action mode and reminder selection and never reach the
            // note multi-select below.
            if (mAdapter.isReminderGroup(groupPosition)) {

                // The reminder action mode is started here only when drag and drop is off.
                if (!isDragAndDropEnabled()) {
                    startReminderActionMode();
                }
                if (mAdapter != null) {
                    int cursorPosition = mAdapter.getCursorPosition(position);
                    mSelectedReminderMap.put(cursorPosition, mEntityHelper.getGuid(cursorPosition));
                    mAdapter.setSelectedReminders(mSelectedReminderMap.values());
                    getNotesCount();
                }
                LOGGER.debug("onCreateContextMenu - isReminderGroup branch; returning");
                return;
            }

            // Converts the adapter position to a cursor row, which is the index
            // mEntityHelper.getGuid expects.
            mLastLongPressPosition = mAdapter.getCursorPosition(position);

            if (mLastLongPressPosition < 0) {
                LOGGER.warn("onCreateContextMenu - mLastLongPressPosition is negative; aborting");
                return;
            }

            // Selecting the single long-pressed guid starts note multi-select, and getNotesCount
            // refreshes the count shown for it.
            if (mAdapter != null) {
                mAdapter.setSelectedGuids(new HashSet<>(Collections.singletonList(
                        mEntityHelper.getGuid(mLastLongPressPosition))));
                getNotesCount();
            }

            LOGGER.debug("onCreateContextMenu - starting multi-select note mode");
        } else {
            LOGGER.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =" + menuInfo);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cards and listeners are set up after init has built the root view they attach to.
        View rootView = init(inflater, container, savedInstanceState, TabletUtil.isTablet());
        initCardViews();
        setListeners();
        maybeShowFreeTrialInterstitial();

        if (getCurrentIntent() != null && getCurrentIntent().hasExtra("FILTER_BY")) {
            getCurrentIntent().getIntExtra("FILTER_BY", NotesFilter.FILTER_BY_NOTE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            removeServiceLevelChangedListener();
            removeNotebookRenameListener();
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }

        synchronized (this.mLock) {

            // Pending list-update messages are dropped before the adapter and helper are released
            // below; onNextChunk posts message 100, which would otherwise reach a cleared adapter.
            mHandler.removeMessages(100);
            mHandler.removeMessages(MSG_REFRESH_CURSOR);
            // Clear all references
            mbExited = true;
            if (mAdapter != null) {
                mAdapter.clean();
                mAdapter = null;
            }
            if (mEntityHelper != null) {
                mEntityHelper.clean();
                setEntityHelper(null);
            }
            if (mListView != null) {
                mListView.setAdapter(null);
            }
            if (mBackgroundExecutor != null) {
                // shutdownNow interrupts the running task and drops queued ones without running
                // them, so those writes never finish and the count is reset here instead.
                mWritesInProgress = 0;
                mBackgroundExecutor.shutdownNow();
            }
            // The parent teardown runs while mLock is still held, after this fragment's references
            // are cleared.
            super.onDestroy();
        }

        // The scheduler and the CommEngine cleanup run outside the lock.
        if (mScheduler != null) {
            mScheduler.destroy();
            mScheduler = null;
        }
        CommEngine.getInstance().cleanUpAfterEmbeddedViewParentOnDestroy();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so view references and the pending move runnable are
        // dropped here, and scroll handling is turned off.
        mbHandleScroll = false;

        mEmptyView = null;
        mMoveWhenEntityHelperIsReadyRunnable = null;
        mHomeHeaderSelectBarView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The detach broadcast is only sent while an activity reference is still held.
        if (mActivity != null) {
            ContextKt.sendEvernoteBroadcast(mActivity, new Intent("NOTE_LIST_FRAGMENT_DETACHED"));
        }
    }

    public void onGuidUpdated(String oldGuid, String newGuid) {
        // Switches the notebook filter to the new guid when the notebook shown here got a new one
        if (mIntent == null || mCurrentFilter == null ||
            oldGuid == null || newGuid == null) {
            return;
        }
        // Only the notebook filter (2) reacts; the -1 default makes a missing FILTER_BY extra
        // return early.
        if (NotesFilter.FILTER_BY_NOTEBOOKS != mIntent.getIntExtra("FILTER_BY", -1)) {
            return;
        }
        final String id = mIntent.getStringExtra("KEY");
        final String LinkedNotebookGuid = mIntent.getStringExtra("LINKED_NB");
        LOGGER.info(String.format("onGuidUpdated(): Original(from intent):%s  Old= %s New=%s \nFiltered=%s mNotebookGuid=%s",
                id, oldGuid, newGuid, mCurrentFilter.getFilterKey(), "" + mNotebookGuid));

        // The new guid must not be the one the current filter already works with.
        if (id != null && id.equals(oldGuid) && !newGuid.equals(mCurrentFilter.getFilterKey())) {
            // The linked notebook guid moves to the new guid only when it equals the renamed one;
            // otherwise it is kept. Example: KEY "a", LINKED_NB "a", old "a", new "b" gives
            // setFilter(2, "b", "b"); with LINKED_NB "x" it gives setFilter(2, "b", "x").
            String linkedGuid = id.equals(LinkedNotebookGuid) ? newGuid : LinkedNotebookGuid;
            mCurrentFilter.setFilter(NotesFilter.FILTER_BY_NOTEBOOKS, newGuid, linkedGuid);
            if (mAdapter != null && mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        mAdapter.notifyDataSetChanged(null);
                        getNotesCount();
                        setScrollHeaderVisibility(View.GONE);
                    }
                });
            }
            // Permissions are refreshed on the next refresh because the notebook guid changed.
            mShouldRefreshPermissions = true;
            refresh();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Builds the dialog for each id this fragment owns; every other id goes to the parent.
        Dialog dialog;
        switch (id) {
            case FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_CONFIRM: {
                dialog = createDeleteNotesDialog();
                break;
            }
            case FragmentIDs.FragmentDialogs.NB_FD_SHARE: {
                SpotlightDialog dlg = new SpotlightDialog(this.mActivity);
                dlg.addSpotlight(new SpotlightView.Spotlight(this.mActivity, R.id.note_list_share));
                dlg.setDrawOutline(false);
                dlg.setTitle(R.string.fd_share_notebook_dlg_title);
               dlg.setMessage(R.string.fd_share_notebook_dlg_txt);
                dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    public void onDismiss(DialogInterface dialog) {
                        LOGGER.debug("onDismiss");
                        removeShareNBHelp();
                    }
                });
                dialog = dlg;
                break;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_TOO_MANY_SHORTCUTS: {
                dialog = DialogUtil.getAlertDialogBuilder(this.mActivity)
                        .setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_TOO_MANY_SHORTCUTS);
                                    }
                                }
                        ).create();
                break;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_NO_NOTEBOOK_ERROR: {
                dialog = createNotebookDeletedDialog();
            }
            break;
            case FragmentIDs.FragmentDialogs.NOTE_LIST_EXPLORE_EVERNOTE:
            case FragmentIDs.FragmentDialogs.NOTE_LIST_EXPLORE_EVERNOTE_WC: {
                // Id 2127 differs from 2117 only in the OK action: it also opens fragment 3750 and
                // does not show the next message dialog.
                boolean showWorkChat = (id == FragmentIDs.FragmentDialogs.NOTE_LIST_EXPLORE_EVERNOTE_WC);
                int rawResource = TabletUtil.isTablet() ? R.raw.explore_evernote_tablet : R.raw.explore_evernote_phone;

                final MessageCard card = new MessageCard(mActivity,
                        getAccount(),
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body,
                        rawResource, R.color.card_inspire_menu_bg);

                final MessageCardDialog dlg = new MessageCardDialog(mActivity, getAccount().info(), card);

                card.setDismissVisibility(false);
                final boolean launchWorkChat = showWorkChat;
                card.setActions(new CardUI.CardActions() {

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0: return mActivity.getString(R.string.ok);
                            default: return null;
                        }
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        switch (index) {
                            case 0:
                                if (launchWorkChat) {
                                    // Display the work chat fragment
                                    final Intent intent = new Intent();
                                    intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                                    intent.putExtra("FRAGMENT_ID", FragmentIDs.MESSAGE_THREAD_LIST);
                                    mActivity.startActivity(intent);
                                }
                                InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                                dlg.dismiss();
                                if (!launchWorkChat) {
                                    MessageManager.getInstance().showDialog(mActivity,getAccount(),
                                            DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                                }
                                break;
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                });
                // Cancelling always shows the next message dialog, even for 2127, where OK does
                // not.
                dlg.setOnCancelListener((di) -> {
                    InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                    dlg.dismiss();
                    MessageManager.getInstance().showDialog(mActivity, getAccount(),
                            DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                });
                dialog = dlg;
                break;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_EXPLORE_EVERNOTE_LATER: {
                int rawResource = TabletUtil.isTablet() ? R.raw.explore_evernote_tablet : R.raw.explore_evernote_phone;

                final MessageCard card = new MessageCard(mActivity,
                        getAccount(),
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body,
                        rawResource, R.color.card_inspire_menu_bg);

                final MessageCardDialog dlg = new MessageCardDialog(mActivity, getAccount().info(), card);

                card.setDismissVisibility(false);
                card.setActions(new CardUI.CardActions() {

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return mActivity.getString(R.string.ok);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        switch (index) {
                            case 0:
                                InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                                dlg.dismiss();
                                // The later variant also dismisses all pending InspirationalCards
                                // cards before showing the next dialog.
                                MessageManager.getInstance().dismissCardsForProducer(getAccount(), InspirationalCards.class);
                                MessageManager.getInstance().showDialog(mActivity,getAccount(),
                                        DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                                break;
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                });
                dlg.setOnCancelListener((di) -> {
                    InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                    dlg.dismiss();
                    MessageManager.getInstance().dismissCardsForProducer(getAccount(), InspirationalCards.class);
                    MessageManager.getInstance().showDialog(mActivity, getAccount(),
                            DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                });

                dialog = dlg;
                break;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_RENAME_NOTEBOOK:
                // mNotebookRenameUtil must be set before dialog 2134 is requested.
                dialog = mNotebookRenameUtil.createRenameNotebookDialog(false, getNotebookItemInfo(), null);
                break;
            case FragmentIDs.FragmentDialogs.NOTE_LIST_MAX_NOTEBOOKS:
                dialog = DialogUtil.getAlertDialogBuilder(mActivity)
                        .setTitle(R.string.max_notebooks_title)
                        .setMessage(R.string.max_notebooks_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_MAX_NOTEBOOKS);
                            }
                        })
                        .create();
                break;
            case 2133: {
                dialog = getAccount().notebooks().buildOfflineNbUpsellDialog(mActivity,
                        "rglr_notebook_dialog_after_creation",
                        offlineNotebookFreeTrialExperiment,
                        offlineNotebookHeadlineExperiment);
                break;
            }
            case 2132: {
                dialog = new ENAlertDialogBuilder(mActivity)
                        .setMessage(R.string.you_tried_to_access_this_download_next_time)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Download only ticks the offline switch when it exists; either
                                // button removes the dialog.
                                if (mOfflineNotebookSwitch != null) {
                                    mOfflineNotebookSwitch.setChecked(true);
                                }
                                betterRemoveDialog(2132);
                            }
                        }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(2132);
                            }
                        }).create();
                break;
            }
            case FragmentIDs.FragmentDialogs.NOTE_LIST_NOTE_FEEDS: {
                dialog = createNoteFeedsDialog();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one overlay per press: the tutorial target prompt first, then the skittle
        // prompt, and consumes the key. Only when neither is showing does it go to the skittles
        // and then the parent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mTutorialTargetPrompt != null) {
                if (mTutorialTargetPromptCallback != null) {
                    // The prompt callback is told of the hide before the prompt is dismissed.
                    mTutorialTargetPromptCallback.onHidePrompt(null, false);
                }
                mTutorialTargetPrompt.dismiss();
                return true;
            } else if (mSkittleTutorialPrompt != null) {
                mSkittleTutorialPrompt.dismiss(false, false);
                return true;
            }
        }

        // Short-circuit: the parent only sees the key when the skittles don't consume it.
        return (mSkittles != null && mSkittles.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    public void onListViewAdapterItemClick(View view, int position, long id) {
        LOGGER.debug("onAdapterItemClick - position = " + position + "; id = " + id);
        // The list position is converted to a cursor position before the note is opened, so the
        // two are not assumed equal.
        handleNoteClick(mAdapter.getCursorPosition(position), view, false);
    }

    @Override
    public void onNextChunk(EntityHelper helper) {
        LOGGER.debug("onNextChunk()");

        // Chunks that arrive after exit, before an adapter or helper exists, or while detached are
        // ignored.
        if (mbIsExited || mAdapter == null || mEntityHelper == null || helper == null || !isAttachedToActivity()) {
            return;
        }

        // Keeps the selection inside the loaded rows. Example: 5 rows and position 7 gives 4; 0
        // rows gives -1.
        if (mSelectedPosition >= 0 && mSelectedPosition >= mEntityHelper.getCount()) {
            setSelectedPosition(mEntityHelper.getCount() - 1, mSelectedGuid);
        }

        // Hidden reminders count too, so the header group is added even when every reminder is
        // hidden.
        if (mReminderCount + mHiddenReminderCount > 0) {
            mEntityHelper.addReminderHeaderGroup();
        }

        Message msg = mHandler.obtainMessage(100);
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case com.obnevio.everconnection.R.id.sync:
            onSyncOptionMenuSelected();
            return true;

        case com.obnevio.everconnection.R.id.note_list_share:
        case com.obnevio.everconnection.R.id.share_settings: {
            // Inside the anonymous callback, "this" is the listener, so the fragment is captured
            // here to reach its filter and composer intent.
            final NoteListFragment that = this;
            LoginUtils.isIdentityVerified(getActivity(), new LoginUtils.IIdentityVerified() {
                @Override
                public void verified() {
                    Intent intent = that.getMessageComposerIntent(that.mCurrentFilter.getFilterKey(), false);
                    startActivity(intent);
                }

                @Override
                public void unverified() {
                    // An empty notebook GUID means the list is not scoped to one notebook, so the
                    // general share prompt is shown instead of the notebook prompt.
                    if (TextUtils.isEmpty(mNotebookGuid)) {
                        LoginUtils.showUnbindMobileForShareDialog(mActivity);
                    } else {
                        LoginUtils.showUnbindMobileForShareNoteBookDialog(mActivity);
                    }
                }
            });
            return true;
        }

        case com.obnevio.everconnection.R.id.test_settings:
            intent = new Intent(mActivity, TestPreferenceActivity.class);
            startActivity(intent);
            return true;

        case com.obnevio.everconnection.R.id.split_test_settings:
            intent = new Intent(mActivity, SplitTestPreferenceActivity.class);
            startActivity(intent);
            return true;

        case com.obnevio.everconnection.R.id.show_all_notes:
            // Each filter switch sets the linked state before the base URI is recomputed, then
            // updates the title and refreshes. The intent extras record the same filter and name
            // as the live filter.
            mCurrentFilter.setFilter(NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES, null, null);
            mIntent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES);
            mIntent.putExtra("NAME", mActivity.getString(com.obnevio.everconnection.R.string.all_notes));
            mIsLinked = false;
            setLinked(false);

            getBaseNoteUri();               // Update base URI (personal)
            updateScreenTitle(mActivity.getString(com.obnevio.everconnection.R.string.all_notes), mIsUserInBusinessContext);
            refresh();
            return true;
        case com.obnevio.everconnection.R.id.show_all_account_notes:
            mCurrentFilter.setFilter(NotesFilter.FILTER_BY_ALL_ACCOUNT_NOTES, null, null);
            mIntent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_ALL_ACCOUNT_NOTES);
            mIntent.putExtra("NAME", mActivity.getString(com.obnevio.everconnection.R.string.show_all_account_notes));
            mIsLinked = true;
            setLinked(true);

            getBaseNoteUri();               // Update base URI (linked)
            updateScreenTitle(mActivity.getString(com.obnevio.everconnection.R.string.show_all_account_notes), mIsUserInBusinessContext);
            refresh();
            return true;
        case com.obnevio.everconnection.R.id.show_all_linked_notes:
            mCurrentFilter.setFilter(NotesFilter.FILTER_BY_ALL_LINKED_NOTES, null, null);
            mIsLinked = true;
            setLinked(true);

            getBaseNoteUri();               // Update base URI (linked)

            mIntent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_ALL_LINKED_NOTES);
            mIntent.putExtra("NAME", mActivity.getString(com.obnevio.everconnection.R.string.all_linked_notes));
            updateScreenTitle(mActivity.getString(com.obnevio.everconnection.R.string.all_linked_notes), mIsUserInBusinessContext);
            refresh();
            return true;

        case com.obnevio.everconnection.R.id.generate_mindmap: {
            MindmapGenerator.INSTANCE.noteBookDir(requireActivity(), getFilterNotebookGuid(), null,
                    "from_notebook_option");
            // Cases that break instead of returning still reach the final return true, so the item
            // counts as handled.
            break;
        }

        case com.obnevio.everconnection.R.id.empty_trash: {
            // Collects the GUID of every row currently in the list, from index 0 to count - 1. An
            // empty list passes an empty GUID list to emptyTrash.
            int cnt = mEntityHelper.getCount();
            List<String> guids = new ArrayList<String>();
            for (int i = 0; i < cnt; i++) {
                guids.add(mEntityHelper.getGuid(i));
            }
            emptyTrash(guids);
            return true;
        }

        case com.obnevio.everconnection.R.id.settings:
            intent = new Intent(mActivity, EvernotePreferenceActivity.class);
            startActivity(intent);
            break;

        case com.obnevio.everconnection.R.id.view_options: {
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "view_options", 0);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_VIEW_OPTIONS);
            return true;
        }

        case com.obnevio.everconnection.R.id.rename_tag: {
            GATracker.trackEvent("note_list", "NoteListFragment", "rename_tag", 0);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_RENAME_TAG);
            return true;
        }

        case com.obnevio.everconnection.R.id.delete_tag: {
            GATracker.trackEvent("note_list", "NoteListFragment", "delete_tag", 0);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_TAG);
            return true;
        }

        case com.obnevio.everconnection.R.id.move_to: {
            if (CooperationSpaceListFragment.isCoSpaceEnable()) {
                showCoSpacePicker();
            } else {
                showWorkspacePicker();
            }
            return true;
        }
        case com.obnevio.everconnection.R.id.rename_notebook: {
            GATracker.trackEvent("internal_android_context", "NoteListFragment", "renameNotebook", 0);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_RENAME_NOTEBOOK);
            return true;
        }

        case com.obnevio.everconnection.R.id.remove_shortcut: {
            // With no filter, or a filter that has no shortcut type, the item is consumed without
            // any action, and the progress bar is never shown.
            if (mCurrentFilter == null) {
                return true;
            }

            final ShortcutType type = getShortcutTypeByFilter(mCurrentFilter.getFilterBy());
            if (type == null) {
                return true;
            }

            // The progress bar is hidden only in the task callback, and only if the fragment is
            // still attached when the task finishes.
            setProgressBarVisibility(true);

            // Filter types 1 and 10 are reported under the tag event and notebook filters under
            // the notebook event. Other filter types send no warehouse event.
            if (null != mCurrentFilter
                    && (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_LINKED_TAGS)) {
                GATracker.trackDataWarehouseEvent("tag-shortcutted", "tags", "remove_from_shortcuts");
            } else if (isFilterByNotebooks()) {
                GATracker.trackDataWarehouseEvent("notebook-shortcutted", "notebook_overflow", "remove_from_shortcuts");
            }

            ShortcutDeletionTask task = new ShortcutDeletionTask(mActivity, getAccount(), type,
                    mCurrentFilter.getFilterKey(), mCurrentFilter.getLinkedNB(), mCurrentFilter.isLinked(), new ShortcutUtils.ShortcutModifiedListener() {
                @Override
                public void shortcutModificationComplete() {
                    if (isAttachedToActivity()) {
                        setProgressBarVisibility(false);
                    }
                }
            });
            task.execute();
            return true;
        }

        case com.obnevio.everconnection.R.id.nb_reminder_notifications: {
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "reminderSubscriptions", 0);
            // Acts as a toggle. From NONE it subscribes with NOTIFICATION. From any other setting
            // it goes back to NONE and records the reminder banner as dismissed for this linked
            // notebook. The card is hidden in both cases.
            SubscriptionSettings type = SubscriptionSettings.NONE;
            if (mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE) {
                type = SubscriptionSettings.NOTIFICATION;
            } else if (mActivity != null) {
                getAccount().info().setReminderSubscriptionBannerDismissedForNotebooks(mLinkedNotebookGuid);
            }
            updateReminderSubscription(type, true);
            hideSubscriptionCard();
            return true;
        }

        case com.obnevio.everconnection.R.id.select_notes:
            // Consumed with no action here, through the final return true.
            break;

        case com.obnevio.everconnection.R.id.search:
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "search", 0);
            handleSearchClick();
            return true;

        case com.obnevio.everconnection.R.id.shortcuts:
            // The intent targets HomeDrawerFragment and is filled in by setDesiredCreateShortcut
            // before the addition task uses it.
            Intent shortcutIntent = new Intent(Evernote.getEvernoteApplicationContext(), HomeDrawerFragment.class);
            setDesiredCreateShortcut(shortcutIntent);
            setProgressBarVisibility(true);

            if (null != mCurrentFilter
                    && (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_LINKED_TAGS)) {
                GATracker.trackDataWarehouseEvent("tag-shortcutted", "tags", "add_to_shortcuts");
            } else if (isFilterByNotebooks()) {
                GATracker.trackDataWarehouseEvent("notebook-shortcutted", "notebook_overflow", "add_to_shortcuts");
            }

            ShortcutAdditionTask task = new ShortcutAdditionTask(mActivity, getAccount(), shortcutIntent,
                    new ShortcutUtils.ShortcutModifiedListener() {
                        @Override
                        public void shortcutModificationComplete() {
                            if (isAttachedToActivity()) {
                                setProgressBarVisibility(false);
                            }
                        }
                    });
            task.execute();
            return true;
        case com.obnevio.everconnection.R.id.create_android_shortcut:
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "createShortcut", 0);
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_CREATE_SHORTCUT);
            return true;
        case com.obnevio.everconnection.R.id.note_list_sort_options:
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "sort", 0);
            showSortOptionsDialog(mCurrentSortCriteria, mIsLinked, isFilterByNotebooks());
            return true;

        case com.obnevio.everconnection.R.id.delete_notebook:
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_NOTEBOOK);
            return true;

        default:
            // Items not handled here are passed to the parent fragment.
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused, pauses the adapter if one exists, and clears the skittles
        // click behavior so it is not kept while paused.
        mbPaused = true;
        if (mAdapter != null)
            mAdapter.pause();
        if (mSkittles != null) {
            mSkittles.configureClickBehavior(null);
        }
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        prepareNotebookShareMenu(menu);
        initMessageNotificationBadge();
        {
            //generate mindmap
            MenuItem item = menu.findItem(R.id.generate_mindmap);
            if (item != null) {
                item.setVisible(AccountUtils.INSTANCE.getAccountType() == AccountUtils.AccountType.PERSIONAL
                        && getFilterNotebookGuid() != null);
            }
        }
        {
            // "Move to" only appears in notebook list view
            MenuItem item = menu.findItem(R.id.move_to);
            if (item != null) {
                boolean visible = isFilterByNotebooks() && (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, getAccount()) || CooperationSpaceListFragment.isCoSpaceEnable());
                // && binds tighter than ?:, so the whole conjunction is the condition. A shared
                // notebook that is linked, not in notebook view, or has no guid always hides the
                // item; otherwise the feature check above decides.
                visible = mIsNotebookShared && (mIsLinked || !isFilterByNotebooks() || mNotebookGuid == null) ? false : visible;
                item.setVisible(visible);

                // Enabled when co-space is on and this isn't the default notebook,
                // or when the notebook restrictions allow moving it
                boolean canMoveToContainer = mLinkedNotebookRestrictions != null && NotebookRestrictionsKt
                        .canMoveToContainer(mLinkedNotebookRestrictions);
                boolean isDefaultNotebook =
                        TextUtil.equals(mNotebookGuid, getAccount().info().getDefaultNotebook());
                // This reads as (co-space on and not default) or canMoveToContainer. Null
                // restrictions make canMoveToContainer false, leaving only the co-space path.
                item.setEnabled(CooperationSpaceListFragment.isCoSpaceEnable() && !isDefaultNotebook || canMoveToContainer);
            }
        }
        {
            // "Delete notebook" only appears in notebook list view
            MenuItem item = menu.findItem(R.id.delete_notebook);
            if (item != null) {
                if (!mIsLinked
                        && isFilterByNotebooks()
                        && mNotebookGuid != null) {
                    item.setVisible(true);
                    // Visible but disabled unless deleting is allowed by mShowDeleteNotebook.
                    item.setEnabled(false);
                    if (mShowDeleteNotebook) {
                        item.setEnabled(true);
                    }
                } else {
                    item.setVisible(false);
                }
            }
        }
        if (!Evernote.isPublicBuild()) {
            int[] mv = {R.id.test_settings, R.id.split_test_settings};
            for (int id : mv) {
                MenuItem item = menu.findItem(id);
                if (item != null) {
                    item.setVisible(true);
                }
            }
        }
        {
            // No shortcut can be created for a dirty linked notebook
            if (mIsLinked && mIsNotebookDirty) {
                MenuItem item = menu.findItem(R.id.create_android_shortcut);
                if (item != null) {
                    item.setEnabled(false);
                }
            }
        }
        {
            MenuItem item = menu.findItem(R.id.nb_reminder_notifications);
            if (item != null) {

                // Shown only for a linked notebook with a known guid whose restrictions allow
                // in-app reminder notifications. The title is set whether or not the item is
                // visible; NONE means not subscribed, so "enable" is offered.
                boolean visible = mIsLinked && mLinkedNotebookGuid != null && mLinkedNotebookRestrictions != null && !mLinkedNotebookRestrictions.isNoSetReminderNotifyInApp();
                item.setVisible(visible);
                if (mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE) {
                    item.setTitle(R.string.enable_reminder_notifications);
                } else {
                    item.setTitle(R.string.disable_reminder_notifications);
                }
            }
        }
        {
            MenuItem showAll = menu.findItem(R.id.show_all_notes);
            MenuItem showOnlyJoined = menu.findItem(R.id.show_all_linked_notes);
            MenuItem showOnlyAccountDefined = menu.findItem(R.id.show_all_account_notes);
            // The three items are hidden only when all three exist in this menu.
            if (showAll != null && showOnlyJoined != null && showOnlyAccountDefined != null) {
                showAll.setVisible(false);
                showOnlyJoined.setVisible(false);
                showOnlyAccountDefined.setVisible(false);
            }
        }
        {
            MenuItem addShortcut = menu.findItem(R.id.shortcuts);
            MenuItem removeShortcut = menu.findItem(R.id.remove_shortcut);
            if (addShortcut != null && removeShortcut != null) {
                // Shortcut keys take the form "<type value>_<filter key>", so a type value "T"
                // with filter key "k1" is looked up as "T_k1".
                Map mAccountPrefrence = getAccount().shortcuts().getCurrentShortcutsMap();

                final ShortcutType shortcutType = mCurrentFilter != null ? getShortcutTypeByFilter(mCurrentFilter.getFilterBy()) : null;

                if (shortcutType != null) {
                    // mCurrentFilter is non-null here, because shortcutType is only non-null when
                    // the filter exists.
                    boolean contains = mAccountPrefrence.containsKey(shortcutType.getValue() + "_" + mCurrentFilter.getFilterKey());
                    if (contains) {
                        addShortcut.setVisible(false);
                        removeShortcut.setVisible(true);
                    } else {
                        addShortcut.setVisible(true);
                        removeShortcut.setVisible(false);
                    }
                } else {
                    addShortcut.setVisible(false);
                    removeShortcut.setVisible(false);
                }
            }
        }
        {

            boolean visible = false;

            // filter 1 is the tag filter
            if ((mCurrentFilter == null ? -1 : mCurrentFilter.getFilterBy()) == 1) {
                if (!mIsLinked && mCurrentFilter.getFilterKey() != null) {
                    visible = true;
                }
            }

            MenuItem item = menu.findItem(R.id.rename_tag);

            if (item != null) {
                item.setVisible(visible);
            }
            item = menu.findItem(R.id.delete_tag);
            if (item != null) {
                item.setVisible(visible);
            }

        }
        {
            if(isDeletedNoteListView()){
                int[] mv = {R.id.create_android_shortcut, R.id.search};
                for (int id : mv) {
                    MenuItem item = menu.findItem(id);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                MenuItem item = menu.findItem(R.id.empty_trash);
                if (item != null) {
                    // Empty trash is hidden only for a linked notebook whose restrictions forbid
                    // expunging.
                    item.setVisible(!(mIsLinked && mLinkedNotebookRestrictions != null && mLinkedNotebookRestrictions.isNoExpungeNotes()));
                }
            }

        }
        {
            MenuItem selectNotes = menu.findItem(R.id.select_notes);
            if (selectNotes != null) {
                if (mDoNotAllowMultiSelect) {
                    selectNotes.setVisible(false);
                } else {
                    selectNotes.setVisible(true);
                    // Disabled when the list has no notes.
                    selectNotes.setEnabled(getNotesCount() > 0);
                }
            }
        }
        {
            MenuItem rename = menu.findItem(R.id.rename_notebook);
            if (rename != null) {
                // With no restrictions known, rename stays visible.
                if (mLinkedNotebookRestrictions != null && mLinkedNotebookRestrictions.isNoRenameNotebook()) {
                    rename.setVisible(false);
                } else {
                    rename.setVisible(true);
                }
            }
        }
        {
            final MenuItem searchItem = menu.findItem(R.id.search);
            // These early returns also skip the promotion block below, so when the search item or
            // its icon is missing, the promotion item keeps whatever state it already had.
            if (searchItem == null) return;
            final Drawable searchDrawable = searchItem.getIcon();
            if (searchDrawable == null) return;

            if (isFilterByNotebooks()) {
                boolean isNotebookSelected = !TextUtils.isEmpty(mNotebookGuid) || !TextUtils.isEmpty(mLinkedNotebookGuid);
                if (getActivity() instanceof MainActivity) {
                    if (!isListViewScrollShowHeader) {
                        // mutate() comes before setColorFilter so the tint does not spread to
                        // other views sharing the same drawable state. In the main activity, tint
                        // and visibility change only while the header is hidden; otherwise the
                        // item is left as it was.
                        searchDrawable.mutate();
                        searchDrawable.setColorFilter(mActivity.getResources().getColor(com.obnevio.album.R.color.icons_primary), PorterDuff.Mode.SRC_ATOP);
                        searchItem.setVisible(isNotebookSelected);
                    }
                } else {
                    searchDrawable.mutate();
                    searchDrawable.setColorFilter(mActivity.getResources().getColor(R.color.redesign_color_green),PorterDuff.Mode.SRC_ATOP);
                    searchItem.setVisible(isNotebookSelected);
                }
            } else if (!(mActivity instanceof MainActivity)) {
                searchDrawable.mutate();
                searchDrawable.setColorFilter(mActivity.getResources().getColor(R.color.redesign_color_green),PorterDuff.Mode.SRC_ATOP);
                searchItem.setVisible(true);
            }
        }
        {
            final MenuItem promotionItem = menu.findItem(R.id.promotion_activity);
            if (promotionItem != null) {
                if (PromotionConstants.isPromotionEnable() && PromotionPreferenceFragment.isPromotionTopUserEnable()) {
                    promotionItem.setEnabled(true);
                    // If the config is not valid JSON, icon_url stays null and the icon is hidden
                    // below. Missing keys give "" from optString, which TextUtils.isEmpty also
                    // rejects.
                    String promotion_entrance = ConfigurationManager.getInstance().getConfig("promotion_entrance", "");
                    String icon_url = null;
                    String deeplink = null;
                    try {
                        JSONObject jsonObject = new JSONObject(promotion_entrance);
                        icon_url = jsonObject.optString("icon");
                        deeplink = jsonObject.optString("deeplink");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The icon is shown only with a non-empty URL, a non-business user, a China
                    // profile, and the remote flag on (default false).
                    boolean isEnableIcon = !TextUtils.isEmpty(icon_url) && !getAccount().info().isUserBusiness() && getAccount().info().isChinaProfile() && ConfigurationManager
                            .getInstance().getConfig("promotion_entrance_enable", Boolean.FALSE).booleanValue();
                    if (isEnableIcon) {
                        promotionItem.setVisible(true);
                        //埋点
                        GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_1", "");
                        // deeplink is assigned inside the try, so it is not effectively final;
                        // this copy lets the anonymous classes capture it.
                        String finalDeeplink = deeplink;
                        // Glide loads asynchronously, so the icon and click handler are bound
                        // later, and only if the item has an action view.
                        Glide.with(getContext()).load(icon_url).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View promotionIcon = promotionItem.getActionView();
                                if(promotionIcon != null){
                                    ImageView icon = (ImageView) promotionIcon.findViewById(R.id.home_promotion_icon);
                                    icon.setImageDrawable(resource);
                                    promotionIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // An empty deeplink makes the click do nothing.
                                            // Supported deep links open in-app; anything else
                                            // opens in a web activity.
                                            if(!TextUtils.isEmpty(finalDeeplink)){
                                                Intent intent = null;
                                                if(EngineUrlHelper.isSupportedDeepLink(finalDeeplink)){
                                                    intent = EngineUrlHelper.getIntentForDeepLink(getAccount(), getContext(), finalDeeplink);
                                                }else{
                                                    intent = WebActivity.createWebActivityIntent(getContext(), Uri.parse(finalDeeplink), true, true);
                                                }
                                                startActivity(intent);
                                                GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_1", "");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }else{
                        promotionItem.setVisible(false);
                    }
                }else{
                    promotionItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        refreshPromoCard();
    }

    @Override
    public void onRefresh(EntityHelper source) {

        // The selected position may no longer be valid; clamp it to the last item.
        if (mSelectedPosition >= 0 && mSelectedPosition >= mEntityHelper.getCount()) {
            setSelectedPosition(mEntityHelper.getCount() - 1, mSelectedGuid);
        }

        // let the handler update the UI
        mHandler.sendEmptyMessage(100);
    }

    @Override
    public void onResult(Object result, boolean canceled) {
        // Only multi-note task results are handled; any other result is ignored.
        if (!(result instanceof MultiNoteAsyncTask.MultiNoteTaskResult)) {
            return;
        }
        if (isAttachedToActivity() && mActivity != null) {
            // A cancelled task only ends the action mode, with no snackbar and no refresh.
            if (canceled) {
                endMultiSelectNoteActionMode();
                return;
            }

            MultiNoteAsyncTask.MultiNoteTaskResult multiNoteTaskResult = (MultiNoteAsyncTask.MultiNoteTaskResult) result;
            switch (multiNoteTaskResult.getMode()) {
                case DELETE:
                case RESTORE:
                case DUPLICATE:
                case EXPUNGE:
                case COPY_NOTE_LINKS:
                case CREATE_SHORTCUTS:
                case REMOVE_SHORTCUTS:
                    showSnackbarForMultiResult(multiNoteTaskResult);
                    LOGGER.debug(multiNoteTaskResult.getMode() + " - result.successes = " + multiNoteTaskResult.getSuccesses() + "; result.attempts = " + multiNoteTaskResult.getAttempts());
                    if (multiNoteTaskResult.getMode() == MultiNoteAsyncTask.Mode.DUPLICATE) {
                        // Counts attempts, not successes: 3 attempts with 2 successes send 3
                        // events.
                        for (int i = 0; i < multiNoteTaskResult.getAttempts(); i++) {
                            GATracker.trackEvent("SPACE", "copy_note", "copy_note_success");
                        }
                    }
                    endMultiSelectNoteActionMode();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(mEntityHelper);
                        getNotesCount();
                    }
                    break;
                case MOVE:
                    showSnackbarForMultiResult(multiNoteTaskResult);
                    endMultiSelectNoteActionMode();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(mEntityHelper);
                        getNotesCount();
                    }
                    break;
                // Undo-move leaves the action mode open and shows no snackbar; it only rebinds the
                // list.
                case UNDO_MOVE:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(mEntityHelper);
                        getNotesCount();
                    }
                    break;
                case CREATE_HOME_SHORTCUTS:
                    LOGGER.debug(multiNoteTaskResult.getMode() + " - result.successes = " + multiNoteTaskResult.getSuccesses() + "; result.attempts = " + multiNoteTaskResult.getAttempts());
                    endMultiSelectNoteActionMode();
                    break;
                default:
                    break;
            }

            // On a landscape tablet the note pane may still show a note that was just expunged, so
            // the successes are passed on for it to discard.
            if (multiNoteTaskResult.getMode() == MultiNoteAsyncTask.Mode.EXPUNGE && ContextKt.isLandscape(mActivity) && TabletUtil.isTablet()) {
                EvernoteFragment mainFrag = mActivity.getMainFragment();
                if (mainFrag instanceof SingleNoteFragment) {
                    ((SingleNoteFragment) mainFrag).discardIfNoteExpunged(multiNoteTaskResult.getSuccesses(), false);
                }
            }

            // Runs for every mode, including ones the switch ignores.
            refresh();


        } else {
            // When detached, there is no snackbar and no refresh, but the action mode is still
            // ended and the adapter rebound.
            LOGGER.warn("onResult(), not attached to activity");
            endMultiSelectNoteActionMode();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged(mEntityHelper);
                getNotesCount();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNotebookRowId > -1) {
            NotebookPreferences.getInstance().areRemindersHidden(mNotebookRowId);
        } else {
            Preferences.getPreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true);
        }

        // True only when the preference was set and 24 hours (86,400,000 ms) have passed since.
        final boolean shouldReintroduceCards =
                Pref.REINTRODUCE_CARDS_DURATION.exists()
                        && Pref.REINTRODUCE_CARDS_DURATION.hasElapsed(TimeUtils.hoursToMillis(24));
        if (shouldReintroduceCards) {
            InspirationalCards.showIntroCards(getAccount());
        }

        // A fresh result intent on every resume, so extras from an earlier visit are not carried
        // over.
        mResultIntent = new Intent();

        HvaCards.showCardExistingUser(mActivity, getAccount(), NoteListFragment.this);
        if (mCurrentFilter != null) {
            if (isFilterByNotebooks()) {
                if (!TextUtils.isEmpty(mLinkedNotebookGuid)) {
                    if (mIsBusinessNotebook) {
                        GATracker.trackPageView("/businessNoteList");
                    } else {
                        GATracker.trackPageView("/joinedNoteList");
                    }
                } else {
                    setDeleteNotebookEnabled();
                    GATracker.trackPageView("/noteList");
                }
            } else if (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES) {
                trackAllNotesPageView(false);
            } else if (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES) {
                trackAllNotesPageView(true);
            }
        }
        // Page tracking above still runs while finishing; nothing below does.
        if (mActivity.isFinishing()) {
            return;
        }

        // A changed default business notebook marks the list dirty and forces a permission
        // refresh. The cached value is updated so the same change triggers only once.
        if (shouldDefaultNotebookBeBusiness()) {
            final String defaultBusinessNotebook = getAccount().info().getDefaultBusinessNotebook();
            if (defaultBusinessNotebook != null && !defaultBusinessNotebook.equals(mDefaultBusinessNotebook)) {
                mbDirty = true;
                mShouldRefreshPermissions = true;
                mDefaultBusinessNotebook = defaultBusinessNotebook;
            }
        }

        mbPaused = false;
        // Only one branch runs. No helper or a dirty list means a full refresh with a progress
        // bar. A pending refresh on an open helper only posts the UI message. Otherwise an
        // existing list is refreshed and rebound.
        if (mEntityHelper == null) {
            setProgressBarVisibility(true);
            refresh();
        } else if (mbDirty) {
            // Cleared before refresh so a refresh that marks the list dirty again is not lost.
            mbDirty = false;
            setProgressBarVisibility(true);
            refresh();
        } else if (mbNeedsRefresh && !mEntityHelper.isClosed()) {
            mbNeedsRefresh = false;
            mHandler.sendEmptyMessage(100);
        } else if (mListView != null) {
            refresh();
            mAdapter.notifyDataSetChanged();
            getNotesCount();
        }

        // Restored once, then cleared so a later resume does not jump back.
        if (mScrollStateResult != null) {
            setScrollPosition(mScrollStateResult);
            mScrollStateResult = null;
        }

        if (mSkittles != null) {
            mSkittles.configureClickBehavior(mQuickNotesClickListener);
        }
        refreshSkittleVisibility();

        final Pref.BooleanPref showOfflineNotebookUpsellPref = Pref.SHOW_OFFLINE_NOTEBOOK_UPSELL;
        // One-shot: the preference is cleared before the dialog is shown, so it appears at most
        // once.
        if (showOfflineNotebookUpsellPref.getValue()) {
            showOfflineNotebookUpsellPref.setValue(Boolean.FALSE);
            betterShowDialog(2133);
        }

        // The empty state for notebook and filter-5 views is rebuilt only when the list is empty
        // and its holder view exists.
        final boolean refreshEmptyStateForIntegration = mIsEmpty && mEmptyViewHolder != null;
        if (refreshEmptyStateForIntegration) {
            if (mCurrentFilter != null && (isFilterByNotebooks() || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_STACK)) {
                refreshEmptyStateForNotebookView();
            }
        }

        resolveEmptyState();

        updateScreenTitle(mScreenTitle, mIsUserInBusinessContext);
    }

    @Override
    public void onSSOStateUpdated() {
        refreshEnableSSOView();
        checkIsEditable();
        refresh();
    }

    @Override
    public final void refresh() {
        // Plain refresh passes zero for both arguments.
        refresh(0, 0L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mSkittles != null) {
            mSkittles.onSaveInstanceState(outState);
        }

        outState.putBoolean("SI_IS_EMPTY", this.mIsEmpty);
        outState.putBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB", mAskedToSetDefaultBusinessNotebook);
        outState.putBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT", mDisablePromptForDefaultNotebook);
        outState.putBoolean("SI_SHOW_GROUP_HEADERS", mShowGroupHeaders);
        outState.putBoolean("SI_HIDE_HEADER", mHideHeader);
        outState.putBoolean("SI_SHOW_SELECTION", mSelectedStateEnabled);
        outState.putBoolean("SI_NOTEBOOK_OFFLINE", mIsNotebookOffline);
        // A negative selected position is not written, so restore must allow the key to be absent.
        if (mSelectedPosition >= 0) {
            outState.putInt("SI_SELECTED_POSITION", mSelectedPosition);
        }
        outState.putString("SI_SELECTED_GUID", mSelectedGuid);
        // The intent is saved only when present.
        if (mIntent != null) {
            outState.putParcelable("SI_INTENT", mIntent);
        }
        outState.putBoolean("SI_CONTEXT_MENU_ENABLED", mContextMenuEnabled);
        outState.putInt("SI_LIST_POS", mPosition);
        outState.putString("SI_REMINDER_NOTE_GUID", mReminderNoteGuid);
        outState.putString("SI_REMINDER_NB_GUID", mReminderNBGuid);
        // Stores a copy, so later edits to the live selection map do not reach the saved bundle.
        outState.putSerializable("SI_MULTISELECT_NOTE_MAP", new HashMap<Integer, String>(mNoteMultiSelectMap));
        outState.putSerializable("SI_MULTISELECT_REMINDERS_MAP", mSelectedReminderMap);
        outState.putBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", mSkittleTutorialStepTracked);
        outState.putBoolean("SI_REMINDER_CREATION_IN_PROGRESS", mReminderCreationInProgress);
        // Own keys are written before the superclass and StateSaver add theirs to the same bundle.
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public boolean onSearchRequested() {
        handleSearchClick();
        // The search is handled here, but false is still returned to the caller.
        return false;
    }

    @Override
    public void onSharedPreferenceChangedEvent(SharedPreferences sharedPreferences, String key) {
        // Only the two sync status keys refresh the banner. The update is posted to mHandler
        // instead of run inside the listener call.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTopBanner();
                }
            });
        }
    }

    @Override
    public void onSkittleReady(@NonNull ISkittles skittles) {
        // The field is set before the tutorial reload and edit check run, since both may read
        // mSkittles.
        mSkittles = skittles;
        mSkittles.configureClickBehavior(mQuickNotesClickListener);
        checkIsEditable();
        reloadTutorialPromptIfNecessary();
    }

    //==============================================================================================
    // LIFECYCLE
    //==============================================================================================

    @Override
    public void onStart() {
        super.onStart();

        mFirebaseExperimentCoordinator.refresh().subscribe();

        MessageManager.getInstance().cardHolderVisibilityChanged(this, true);

        // The adapter is started only while attached; onStop stops it whenever it exists.
        if (isAttachedToActivity() && mAdapter != null) {
            mAdapter.starting();
        }

        // The scheduler is always re-enabled, but work is queued only once a helper exists to
        // refresh.
        if (mScheduler != null) {
            mScheduler.setEnabled(true);
            if (mEntityHelper != null) {
                mScheduler.schedule();
            }
        }

        // Engines are registered only when logged in and not filtering by notebooks. onStop uses
        // the same condition to deregister, so the two checks must stay identical.
        if (Global.accountManager().isLoggedIn() && !isFilterByNotebooks()) {
            OEMEngine.getInstance().registerInterfacer("NoteListFragment", mOEMInterfacer);
            OEMEngine.getInstance().refresh(mActivity, "NoteListFragment")
                    .subscribe();

            CommEngine.getInstance().addCommEngineCallbackInterface(
                    "NoteListFragment",
                    new CommEngineCallbackInterface() {

                        @Override
                        public boolean show(CommEnginePlacement placement,
                                            String messageJson,
                                            CommEnginePriority priority) {
                            // Any exception counts as not shown. Every call then reports
                            // visibility back to CommEngine, either as visible or as will not be
                            // visible.
                            boolean result = false;

                            try {
                                if (CommEnginePlacement.FULLSCREEN == placement) {
                                    result = mActivity.show(placement, messageJson,
                                            priority);
                                } else if (CommEnginePlacement.BANNER == placement) {
                                    result = showCommEngineBanner(messageJson);
                                } else if (CommEnginePlacement.CARD == placement) {
                                    result = showCommEngineCard(messageJson);
                                } else {
                                    LOGGER.warn(
                                            "onStart/show - unsupported placement passed = "
                                                    + placement.name());
                                }
                            } catch (Exception e) {
                                LOGGER.error("onStart/show - exception thrown: ", e);
                            }

                            if (result) {
                                CommEngine.getInstance().placementIsVisible(placement);

                                // A shown card takes the place of the empty view.
                                if (null != mEmptyView && CommEnginePlacement.CARD == placement) {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                CommEngine.getInstance().placementWillNotBeVisible(placement);
                            }

                            return result;
                        }

                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public boolean dismissMessage(final CommEnginePlacement placement) {
                            // A null banner view gives false. A null mCardContainers throws inside
                            // the try, is logged, and also gives false.
                            boolean result = false;
                            try {
                                if (CommEnginePlacement.FULLSCREEN == placement) {
                                    result = mActivity.dismissMessage(placement);
                                } else if (CommEnginePlacement.BANNER == placement) {
                                    if (null != mCommEngineMessageBannerView) {
                                        mCommEngineMessageBannerView.setVisibility(View.GONE);
                                        result = true;
                                    }
                                } else if (CommEnginePlacement.CARD == placement) {
                                    for (FrameLayout container : mCardContainers) {
                                        container.removeAllViews();
                                    }
                                    result = true;
                                }

                            } catch (Exception e) {
                                LOGGER.error("onStart/dismissMessage - exception thrown: ", e);
                            } finally {
                                // Runs even after a failed dismissal, so an empty list always gets
                                // its empty view back.
                                if (null != mEmptyView && mIsEmpty) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            }

                            return result;
                        }
                    }
            );

            // The set is copied into a HashSet because CARD and BANNER may be added to it.
            // FULLSCREEN is always requested.
            Set<CommEnginePlacement> placementTargets =
                    new HashSet<>(Collections.singletonList(CommEnginePlacement.FULLSCREEN));

            final boolean cardHolderEmpty = MessageManager.getInstance()
                    .isCardHolderEmpty(this);
            LOGGER.debug("onStart - cardHolderEmpty = " + cardHolderEmpty);
            if (cardHolderEmpty) {
                // A missing list view yields -1, which never equals 0, so no card or banner is
                // requested.
                final int firstVisibleElement = (mListView == null) ? -1 : mListView.getFirstVisiblePosition();
                LOGGER.debug("onStart - firstVisibleElement = " + firstVisibleElement);
                // cards and banners are only requested while the list is scrolled to the top
                if (0 == firstVisibleElement) {
                    if (!isInSkittleTutorial()) {
                        // not adding cards if in skittle tutorial
                        placementTargets.add(CommEnginePlacement.CARD);
                    }

                    LOGGER.debug("onStart - requesting a banner placement");
                    placementTargets.add(CommEnginePlacement.BANNER);
                }
            }

            CommEngine.getInstance().requestPlacement(placementTargets, mActivity);
        }

        // Runs whether or not the engines were registered above.
        initSkittle(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Global.accountManager().isLoggedIn() && !isFilterByNotebooks()) {
            OEMEngine.getInstance().deregisterInterfacer("NoteListFragment");
            CommEngine.getInstance().removeCommEngineCallbackInterface(
                    "NoteListFragment");
        }

        MessageManager.getInstance().cardHolderVisibilityChanged(this, false);

        if (mAdapter != null) {
            mAdapter.stopping();
        }

        // Pending callbacks are cancelled as well as disabled, so nothing queued before the stop
        // still runs.
        if (mScheduler != null) {
            mScheduler.setEnabled(false);
            mScheduler.cancelCallbacks();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failure in the loading moment is printed and ignored so view creation still finishes.
        try {
            NoteListFragmentUtils.INSTANCE.showLoadingMoment(NoteListFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //==============================================================================================
    // MENUS
    //==============================================================================================

    public final void processFeedsDialog(boolean needShow) {
        LOGGER.info("processFeedsDialog " + needShow);
        LOGGER.info("processFeedsDialog " + ConfigurationManager.getInstance().getConfig("discovery_note_author_dialog_enabled", false));

        // The preference file name includes the user id, so the shown flag is tracked per user.
        LOGGER.info("processFeedsDialog " + Preferences.getPreferences("feeds_Dialog" + getAccount().info().getUserId()).getBoolean("note_feeds_dialog_displayed", false));
        // All four conditions must hold: needShow, both config flags, and the dialog not yet
        // recorded as displayed. The flag is written after the dialog is requested, so it is shown
        // at most once per user.
        if (needShow && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false) && ConfigurationManager.getInstance().getConfig("discovery_note_author_dialog_enabled", false) && !Preferences.getPreferences("feeds_Dialog" + getAccount().info().getUserId()).getBoolean("note_feeds_dialog_displayed", false)) {
            this.betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_NOTE_FEEDS);
            Preferences.getPreferences("feeds_Dialog" + getAccount().info().getUserId()).edit().putBoolean("note_feeds_dialog_displayed", true).apply();
        }
    }

    @SuppressWarnings("deprecation")
    public final void prepareNotebookShareMenu(Menu menu) {
        // The share item starts visible but disabled. If account sharing is off it stays that way,
        // unless the share count below enables it.
        MenuItem shareItem = menu.findItem(com.obnevio.everconnection.R.id.note_list_share);
        if (shareItem != null) {
            shareItem.setVisible(true);
            shareItem.setEnabled(false);
            if (getAccount().info().isNotebookSharingEnabled()) {
                // A linked notebook with a guid and a notebook filter is shareable only when
                // neither note sharing nor shared notebook creation is restricted.
                if (mIsLinked && isFilterByNotebooks() && mLinkedNotebookGuid != null) {
                    if (!mLinkedNotebookRestrictions.isNoShareNotes() && !mLinkedNotebookRestrictions.isNoCreateSharedNotebooks()) {
                        shareItem.setEnabled(true);
                    }
                } else if (mIsLinked) {
                    shareItem.setVisible(false);
                } else if (isFilterByNotebooks()) {
                    shareItem.setEnabled(true);
                } else {
                    shareItem.setVisible(false);
                }
            }

            // This reads the enabled state before the share count block can enable the item. That
            // later enabling therefore never shows the permissions item.
            boolean isWhichSharing = shareItem.isEnabled();
            boolean allowEditPermissions = false;
            if (isWhichSharing) {
                // Once true, mIsNotebookShared is not reset here. A published business notebook
                // makes it stick.
                mIsNotebookShared = mIsNotebookShared || (mIsBusinessNotebook && mIsBusinessNotebookPublished);
                allowEditPermissions = mIsNotebookShared;
            }
            // A restriction on creating shared notebooks hides the permissions item even for a
            // shared notebook.
            if (mLinkedNotebookRestrictions != null && isWhichSharing && mLinkedNotebookRestrictions.isNoCreateSharedNotebooks()) {
                allowEditPermissions = false;
            }

            MenuItem sharePermissionsItem = menu.findItem(com.obnevio.everconnection.R.id.share_settings);
            if (sharePermissionsItem != null) {
                sharePermissionsItem.setVisible(allowEditPermissions);
            }

            // With two or more shares, the icon is replaced by a count view and the item is
            // enabled. Its visibility is left unchanged.
            if (mNotebookShareCount > 1) {
                // show the share count instead of the plain icon
                View sharedCountView = LayoutInflater.from(mActivity).inflate(com.obnevio.everconnection.R.layout.menu_share_count, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                sharedCountView.setLayoutParams(lp);
                TextView countDownView = (TextView) sharedCountView.findViewById(com.obnevio.everconnection.R.id.count);
                // For example, 5 shows "5", and 150 shows "99+".
                if (mNotebookShareCount > 99) {
                    countDownView.setText("99+");
                } else
                {
                    countDownView.setText(String.valueOf(mNotebookShareCount));
                }
                sharedCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Composing a share needs a verified identity. Unverified users get the
                        // notebook dialog when mNotebookGuid is set, and the general one
                        // otherwise.
                        LoginUtils.isIdentityVerified(getActivity(), new LoginUtils.IIdentityVerified() {
                            @Override
                            public void unverified() {
                                if (TextUtils.isEmpty(mNotebookGuid)) {
                                    LoginUtils.showUnbindMobileForShareDialog(mActivity);
                                } else {
                                    LoginUtils.showUnbindMobileForShareNoteBookDialog(mActivity);
                                }
                            }


                            @Override
                            public void verified() {
                                Intent picker = getMessageComposerIntent(mCurrentFilter.getFilterKey(), false);
                                startActivity(picker);
                            }
                        });
                    }
                });
                shareItem.setActionView(sharedCountView);
                shareItem.setEnabled(true);
            }

            Drawable drawable = shareItem.getIcon();
            // Without an icon there is nothing to tint.
            if (drawable == null) {
                return;
            }

            int colorResId = com.obnevio.everconnection.R.color.redesign_color_green;
            // Inside MainActivity the home bar color replaces the default green.
            if (mActivity instanceof MainActivity) {
                colorResId = com.obnevio.album.R.color.redesign_home_bar_icon;
            }

            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same icon resource.
            drawable.mutate();
            drawable.setColorFilter(mActivity.getResources().getColor(colorResId), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void refreshAddOrRemoveNoteShortcutsMenuItems(Collection<String> selectedNotes)
    {
        Set<String> shortcuts = getAccount().shortcuts().getCurrentShortcutsSet();

        // With no shortcut set, or with a selected note not on the server, both items are hidden
        // rather than offering a choice that cannot be applied.
        if (shortcuts == null)
        {
            LOGGER.warn("refreshAddOrRemoveNoteShortcutsMenuItems - getCurrentShortcutsSet returned null; aborting");
            hideAddOrRemoveMenuItems();
            return;
        }

        if (!allMultiSelectedNotesExistOnServer())
        {
            LOGGER.warn(
                    "refreshAddOrRemoveNoteShortcutsMenuItems - allMultiSelectedNotesExistOnServer returned false; aborting");
            hideAddOrRemoveMenuItems();
            return;
        }

        // Add is offered if at least one selected note is not yet a shortcut. Remove is offered
        // only when every selected note already is one. With an empty selection the loop never
        // runs, so Remove is shown.
        boolean shouldShowAddToShortcutsMenuItem = false;
        for (String selectedNote : selectedNotes)
        {
            // Shortcut set entries are keyed as the NOTE type value, an underscore, and the note
            // guid.
            String selectedNoteEntry = ShortcutType.NOTE.getValue() + "_" + selectedNote;
            if (!shortcuts.contains(selectedNoteEntry))
            {
                shouldShowAddToShortcutsMenuItem = true;
                break;
            }
        }

        if (shouldShowAddToShortcutsMenuItem)
        {
            if (mAddToShortcutsMenuItem != null)
            {
                mAddToShortcutsMenuItem.setVisible(true);
            }
            if (mRemoveFromShortcutsMenuItem != null)
            {
                mRemoveFromShortcutsMenuItem.setVisible(false);
            }
        }
        else
        {
            if (mAddToShortcutsMenuItem != null)
            {
                mAddToShortcutsMenuItem.setVisible(false);
            }
            if (mRemoveFromShortcutsMenuItem != null)
            {
                mRemoveFromShortcutsMenuItem.setVisible(true);
            }

        }
    }

    public final void refreshEmptyStateForNotebookView()
    {
        if (OfflineNotebooksTest.isShowOnEmptyState())
        {
            fillEmptyView(null, mActivity.getResources().getDrawable(R.drawable.emptystate_offlinenotebook),
                    R.string.make_this_notebook_offline, mActivity.getString(R.string.upgrade));
            styleEmptyViewForUpgrade();
        }
        else
        {
            // With no last-selected notebook guid, a title and a body text are shown. Otherwise
            // the body text is used as the title and the body is left empty.
            if (TextUtils.isEmpty(NotebookConstant.INSTANCE.getLatestSelectNotebookGuid()))
            {
                fillEmptyView(null, mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                        R.string.help_no_notes_notebook_title, mActivity.getString(R.string.help_no_notes_notebook_text));
            }
            else
            {
                fillEmptyView(null, mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                        R.string.help_no_notes_notebook_text, "");
            }
        }

        //Offline upgrade/empty state clickability
        if (mEmptyViewHolder != null)
        {
            if (OfflineNotebooksTest.isShowOnEmptyState())
            {
                mEmptyViewHolder.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mActivity != null)
                        {
                            mActivity.startActivity(createOfflineNotebookTierCarouselIntent(getAccount(),
                                            mActivity,
                                            "rglr_notebook_empty_state_DRDNOTE-24611"));
                        }
                    }
                });
            }
            else
            {
                // The listener is cleared so a tap handler set for the upgrade state does not
                // linger after the empty state changes.
                mEmptyViewHolder.setOnClickListener(null);
            }
        }
    }

    /*
     * return true if enable Enable-SSO view is visible
     */
    public final boolean refreshEnableSSOView()
    {
        if (isSSONeededForAllBusinessNotes())
        {
            // we need to show the "enable SSO" view
            if (null == mEnableSSOView)
            {
                // inflate the "enable SSO" view stub and add onclick listener
                mEnableSSOView = (ViewGroup) mEnableSSOViewStub.inflate();
                mEnableSSOView.findViewById(R.id.enable_sso_sign_in_button).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SSOLegacyWebActivity.startActivity(mActivity, "NoteListFragment");
                    }
                });
            }
            mEnableSSOView.setVisibility(View.VISIBLE);

            return true;
        }

        if (null != mEnableSSOView)
        {
            mEnableSSOView.setVisibility(View.GONE);
        }

        return false;
    }

    public void refreshNoteMultiSelectState()
    {
        mAdapter.setSelectedReminders(mSelectedReminderMap.values());
        mAdapter.setSelectedGuids(mNoteMultiSelectMap.values());

        getNotesCount();

        // Selected notes take priority over selected reminders for the title and menu items. When
        // nothing is selected, action mode is ended.
        if (mNoteMultiSelectMap.size() > 0)
        {
            mActivity.setActionModeTitle(getString(R.string.selected_n,
                            mNoteMultiSelectMap.size()));


            // sharing is only offered for a single selected note
            if (mShareNotesMenuItem != null)
            {
                if (mNoteMultiSelectMap.size() == 1)
                {
                    mShareNotesMenuItem.setVisible(true);
                }
                else
                {
                    mShareNotesMenuItem.setVisible(false);
                }
            }

            if (mMoveNotesMenuItem != null)
            {
                int count = mNoteMultiSelectMap != null ? mNoteMultiSelectMap.size() : 0;

                // "N" in the plural pattern is replaced with the count, so a count of 3
                // substitutes "3".
                String movePlural = mPlurr.format(R.string.plural_move_notes_title, "N", String.valueOf(count));
                mMoveNotesMenuItem.setTitle(movePlural);
            }

            refreshAddOrRemoveNoteShortcutsMenuItems(mNoteMultiSelectMap.values());
        }
        else if (mSelectedReminderMap.size() > 0)
        {
            mActivity.setActionModeTitle(getString(R.string.selected_n,
                            mSelectedReminderMap.size()));
        }
        else
        {
            endMultiSelectNoteActionMode();
        }
    }

    /**
     * Refresh the scroll header with the title of the group of the current item in view.
     */
    public void refreshScrollHeader()
    {

        try
        {
            // -1 means no adapter item at this position. Resetting mLastGroupPos forces the header
            // text to be rewritten once a group is in view again.
            int adpos = getAdapterItemPosition(mPosition);
            if (adpos == -1)
            {
                mLastGroupPos = -1;
                setScrollHeaderVisibility(View.GONE);
                return;
            }
            int groupPos = mAdapter.getGroupPosition(adpos);

            // Group 0 holds the reminders whenever any exist, hidden ones included. At the top of
            // the list the header is hidden instead of repeating that group.
            if ((groupPos == 0) && ((mReminderCount + mHiddenReminderCount) > 0))
            {
                mLastGroupPos = 0;
                // reminders are shown and the user is at the top of the list.
                // hide scroll header
                setScrollHeaderVisibility(View.GONE);
                return;
            }

            NotesHelper.GroupItem group = mAdapter.getGroupItem(groupPos);

            //For reminders group in notebooks, hide the header.
            if ((group != null) && group.isReminderGroup && isCurrentFilterSetForNotebook())
            {
                mLastGroupPos = groupPos;
                setScrollHeaderVisibility(View.GONE);
                return;
            }
            // The title is rewritten only when the group changes, not on every scroll callback.
            if ((mLastGroupPos != groupPos) && (groupPos != -1))
            {
                // A new group is here, update the scroll header
                setScrollHeaderVisibility(View.VISIBLE);

                String title = group.title == null ? "" : group.title;
                mScrollHdrTitle.setText(title.toUpperCase());
                // On tablets the header gets side margins, while its top and bottom margins are
                // kept.
                if (sIsTablet && mScrollHdrMargin != 0)
                {
                    ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) mScrollHdr.getLayoutParams();
                    params.setMargins(mScrollHdrMargin, params.topMargin, mScrollHdrMargin, params.bottomMargin);
                    mScrollHdr.requestLayout();
                }
                mLastGroupPos = groupPos;
            }
            else if (groupPos == -1)
            {
                setScrollHeaderVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            LOGGER.error("refreshScrollHeader(): ", ex);
        }
    }

    public final void refreshSkittleVisibility()
    {
        refreshSkittleVisibility(shouldShowSkittle() ? View.VISIBLE : View.GONE);
    }

    /**
     * Register NOTEBOOK_RENAMED broadcast receiver.
     * Listening notebook rename broadcast to update the title immediately.
     */
    public final void registerNoteBookNameChangeListener()
    {
        if (mActivity != null)
        {
            final IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.NOTEBOOK_RENAMED");
            mNoteBookRenameBroadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Broadcasts that arrive while the fragment is not resumed are ignored.
                    if (isResumed())
                    {
                        mNotebookTitle = intent.getStringExtra("notebook_new_name");
                        String notebookGuid = intent.getStringExtra("notebook_guid");
                        // TextUtils.equals treats two nulls as equal.
                        if (TextUtils.equals(notebookGuid, mNotebookGuid))
                        {
                            updateScreenTitle(mNotebookTitle, mIsUserInBusinessContext);
                        }
                    }
                }
            };
            mActivity.registerReceiver(mNoteBookRenameBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Register ACTION_SERVICE_LEVEL_CHANGED broadcast receiver.
     * Hides the free trials card once the user is premium.
     */
    public final void registerServiceLevelChangedListener()
    {
        if (mActivity != null)
        {
            final IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED");
            mServiceLevelChangedBroadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    final boolean isPremium = getAccount().info().isUserPremium();
                    if (isPremium)
                    {
                        InspirationalCards.hideFreeTrialsCard(getAccount());
                    }
                }
            };
            mActivity.registerReceiver(mServiceLevelChangedBroadcastReceiver, intentFilter);
        }
    }

    public void reloadTutorialPromptIfNecessary()
    {
        // Nothing to do if a prompt is already showing or pending, or if no tutorial is running.
        // This avoids stacking a second prompt.
        if (mTutorialTargetPrompt != null || !TutorialManager.INSTANCE.isInTutorial() || mHasPendingTutorialTargetPrompt)
        {
            return;
        }

        Tutorial.StepImpl mCurrentStepImpl = TutorialManager.INSTANCE.getCurrentTutorialStepImpl();

        // Only the skittle plus-button step is reloaded here.
        if (mCurrentStepImpl != null && mCurrentStepImpl.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_PLUS)
        {
            TutorialManager.INSTANCE.getCurrentTutorial().reloadStep(this);
        }
    }

    /**
     * If offline notebooks are available and the notebook marked for the upsell is open but not offline,
     * show the offline notebook upsell dialog once.
     */
    public final void remindPaidUserAboutOfflineNb()
    {
        final String currentNbGuid = getFilterNotebookGuid();
        // Without a notebook filter there is no notebook to match against the upsell target.
        if (currentNbGuid == null)
            return;

        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount()))
        {
            final boolean upsellAlreadyShown = Pref.OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN.getValue();

            // The upsell appears only for the marked notebook, and only while that notebook is not
            // offline and the network is reachable.
            if (!upsellAlreadyShown && currentNbGuid.equals(Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.getValue())
                    && !mIsNotebookOffline && !Utils.isNetworkUnreachable(mActivity))
            {
                betterShowDialog(2132);
                // Set right after showing, so later calls skip the dialog.
                Pref.OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN.setValue(true);
            }
        }
    }

    public final void removeNotebookRenameListener()
    {
        if (mActivity != null && mNoteBookRenameBroadcastReceiver != null)
        {
            mActivity.unregisterReceiver(mNoteBookRenameBroadcastReceiver);
            // Nulled so that a second removal call does nothing.
            mNoteBookRenameBroadcastReceiver = null;
        }
    }

    public void removeReminder(final String key, final String linkedNotebookGuid)
    {
        // false removes the whole reminder. removeReminderDate passes true to clear only its date.
        removeReminderHelper(key, linkedNotebookGuid, false, R.string.reminder_removed);
    }

    public void removeReminderDate(final String key, final String linkedNotebookGuid)
    {
        GATracker.trackEvent("reminder", "reminder_action", "remove_date", 0L);
        removeReminderHelper(key, linkedNotebookGuid, true, R.string.reminder_date_removed);
    }

    public void removeReminderHelper(final String key,
                                     final String linkedNotebookGuid,
                                     final boolean reminderTimeOnly,
                                     final int successToastId)
    {
        try
        {
            setProgressBarVisibility(true);
            ReminderAsyncTask reminder = new ReminderAsyncTask(
                    Evernote.getEvernoteApplicationContext(),
                    getAccount(),
                    key,
                    linkedNotebookGuid,
                    new IAsyncTaskResult()
                    {
                        @Override
                        public void cancelled()
                        {
                            // Results can arrive after the fragment has left its activity. In that
                            // case no UI is touched.
                            if (!isAttachedToActivity())
                            {
                                return;
                            }
                            setProgressBarVisibility(false);
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void result(final Exception exception, final Object data)
                        {
                            // Results can arrive after the fragment has left its activity. In that
                            // case no UI is touched.
                            if (!isAttachedToActivity())
                            {
                                return;
                            }
                            setProgressBarVisibility(false);
                            if (exception != null)
                            {
                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                LOGGER.error("reminder: could not be removed", exception);
                            }
                            else
                            {
                                LOGGER.debug("reminder removed");
                                ToastUtils.showToast(successToastId, Toast.LENGTH_LONG);
                                ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext());
                            }
                        }
                    });

            reminder.removeReminder(
                    true,
                    true,
                    reminderTimeOnly);  // reminderTimeOnly
        }
        catch (Exception e)
        {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reminder could not be removed:", e);
        }
    }

    @Override
    public void removeReminderIntermediateState(String key)
    {
        mReminderIntermediateStateMap.remove(key);
    }

    public final void removeServiceLevelChangedListener()
    {
        if (mActivity != null && mServiceLevelChangedBroadcastReceiver != null)
        {
            mActivity.unregisterReceiver(mServiceLevelChangedBroadcastReceiver);
            // Nulled so that a second removal call does nothing.
            mServiceLevelChangedBroadcastReceiver = null;
        }
    }

    public void removeShareNBHelp()
    {
        removeDialog(FragmentIDs.FragmentDialogs.NB_FD_SHARE);
    }

    public void removeShortcutsToNotes()
    {
        new RemoveShortcutsAsyncTask(this, getAccount(),
                getGuidsFromMultiselect(), mContext, mIsLinked,
                mLinkedNotebookGuid).executeMultiNoteTask();
    }

    /**
     * Moves a reminder in the background, with the progress bar shown while writes are pending.
     *
     * @param guid                 note of the reminder to move
     * @param linkedNBGuid         linked notebook of that note
     * @param direction            if the reminder is being moved up or down
     * @param currentReminderOrder order of the reminder before the move
     * @param swapNoteGuid         note of the adjacent reminder into whose position to move
     * @param swapReminderOrder    order of the adjacent reminder before the move
     */
    public void reorderReminder(final String guid, final String linkedNBGuid,
                                final ReminderAsyncTask.Direction direction, final long currentReminderOrder,
                                final String swapNoteGuid, final long swapReminderOrder)
    {
        setProgressBarVisibility(true);
        // Counts reorders that have been queued but not yet finished. It is raised here on the UI
        // thread and lowered in the posted runnable below, so the progress bar is hidden only when
        // the last pending move completes. For example, with three quick moves the bar stays up
        // until the count drops from 3 to 0.
        mWritesInProgress++;
        mBackgroundExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (DEBUG_DND)
                {
                    LOGGER.debug("moving note " + guid
                            + " from " + currentReminderOrder + " to " + swapReminderOrder);
                }

                try
                {
                    // The note is locked for editing while its reminder order is rewritten. The
                    // finally block below unlocks it even if changeReminderOrder throws.
                    DraftManager.getInstance().lockEditing(guid);
                    ReminderAsyncTask.changeReminderOrder(
                            Evernote.getEvernoteApplicationContext(),
                            getAccount(),
                            guid,
                            linkedNBGuid,
                            direction,
                            false,
                            false,
                            currentReminderOrder,
                            swapNoteGuid,
                            swapReminderOrder);
                    ReminderUtil.sendReminderViewOrderChangedBroadcast(
                            Evernote.getEvernoteApplicationContext());
                }
                finally
                {
                    try
                    {
                        DraftManager.getInstance().unlockEditing(guid);
                    }
                    catch (IOException e)
                    {
                        // The note was locked above, so this is not expected to happen.
                        LOGGER.error("note " + guid + " should have been locked, but actually wasn't...", e);
                    }
                }

                // The counter and the progress bar belong to the UI thread, so the decrement is
                // posted back through mHandler rather than done on the executor thread.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Pre-decrement so the bar hides only on the transition to zero. If the
                        // fragment has been detached by then, the view is left untouched.
                        if (--mWritesInProgress == 0 && isAttachedToActivity())
                        {
                            setProgressBarVisibility(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void resetPullToRefreshEndPosition()
    {
        // The end target depends on the notebook cover, which applies only when filtering by
        // notebook.
        if (!isFilterByNotebooks())
        {
            return;
        }
        // The spinner stops below the cover, plus half the top header's height. For example, 300 +
        // 120 / 2 = 360 px.
        int endY = mNotebookCoverView.getHeight() + getTopListVisibleHeaderHeight() / 2;
        mPullToRefreshContainer.setProgressViewEndTarget(true, endY);
    }

    public final void resetSkittleFleEventTracked()
    {
        mSkittleTutorialStepTracked = false;
    }





    /**
     * Shows the empty-list image only while the list is empty, and not on a phone in landscape.
     */
    public final void resolveEmptyState() {
        if (isEmptyViewWithIconExists()) {
            if (mIsEmpty && (!ContextKt.isLandscape(mActivity) || mbIsTablet)) {
                mEmptyListImageView.setVisibility(View.VISIBLE);
            } else {
                mEmptyListImageView.setVisibility(View.GONE);
            }
        }
    }

    public void restoreNotes() {
        final boolean isRestoreFromTrash = this.mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_INACTIVE_BUSINESS_NOTES;
        // Put the guids in an array list.
        ArrayList<String> noteGuids = new ArrayList<>();
        // HashMap values come in no defined order, so guids are not in selection order. Filter 15
        // tells the task the notes are restored from trash.
        noteGuids.addAll(mNoteMultiSelectMap.values());
        new RestoreNoteAsyncTask(this, getAccount(), noteGuids, isRestoreFromTrash).executeMultiNoteTask();

    }

    /**
     * Keeps the search item, toolbar shadow and floating scroll header in step with the list's
     * scroll position. Exceptions from the toolbar lookup are printed and do not stop the shadow
     * and header updates.
     */
    public void scroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            if (getToolbar() != null) {
                MenuItem menuItem = getToolbar().getMenu().findItem(R.id.search);
                // search不为null，并且当前页面是VoiceMainActivity
                if (menuItem != null && getActivity() instanceof VoiceMainActivity) {
                    // Any positive value shows the search item. Only a return to zero hides it and
                    // marks the header as shown again.
                    if (firstVisibleItem > 0) {
                        isListViewScrollShowHeader = false;
                        if (!menuItem.isVisible()) {
                            menuItem.setVisible(true);
                        }
                    } else {
                        if (menuItem.isVisible()) {
                            isListViewScrollShowHeader = true;
                            menuItem.setVisible(false);
                            isListViewScrollShowHeader = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The toolbar shadow is refreshed only when the position crosses zero in either direction,
        // e.g. 0 to 40 or 40 to 0, but not 40 to 80.
        if (mPosition == 0 && firstVisibleItem > mPosition) {
            ActionBarUtil.refreshToolbarShadow(mActivity, this);
        } else if (mPosition != 0 && firstVisibleItem == 0) {
            ActionBarUtil.refreshToolbarShadow(mActivity, this);
        }
        // An unchanged position with a known group position needs no header rebuild. mLastGroupPos
        // of -1 forces the rebuild even at the same position.
        if (mPosition == firstVisibleItem && mLastGroupPos != -1) {
            return;
        }
        if (!mbHandleScroll) {
            return;
        }
        if (mEntityHelper != null && !mEntityHelper.isClosed()) {
            mPosition = firstVisibleItem;
            refreshScrollHeader();
        } else {
            // A missing or closed helper resets both values to -1, so the next call with data
            // rebuilds the header rather than hitting the early return.
            mLastGroupPos = -1;
            mPosition = -1;
        }
    }

    public void scrollStateChanged(int state) {

        // Scroll state changes after exit or before an adapter exists are dropped, and
        // mScrollState keeps its last value.
        if (!mbExited && mAdapter != null) {
            mScrollState = state;
            mAdapter.setScrollState(mScrollState);
        }
    }

    // Toggles the selection of the reminder at the given position.
    public void selectReminder(int noteIndex, int position) {

        // Only trash filter will not allow the user to select a reminder.
        if (mCurrentFilter != null && isTrash(mCurrentFilter.getFilterBy())) {
            return;
        }

        // Selection is keyed by list position, so a second tap on the same position removes it.
        if (mSelectedReminderMap.containsKey(position)) {
            mSelectedReminderMap.remove(position);
        } else {
            mSelectedReminderMap.put(position, mEntityHelper.getGuid(position));
        }

        // Removing the last selection ends action mode instead of showing a zero count.
        if (mSelectedReminderMap.isEmpty()) {
            mActivity.dismissActionMode();
        } else {
            mActivity.setActionModeTitle(mActivity.getString(R.string.selected_n, mSelectedReminderMap.size()));
        }
        mAdapter.setSelectedReminders(mSelectedReminderMap.values());
        getNotesCount();
    }

    /**
     * Calls that ask for the state already in effect are logged and ignored, so the overlay and
     * reminder blocking change only on a real transition. The method is synchronized because it
     * checks and then sets mActionModeEnabled.
     */
    public synchronized void setActionModeStyle(boolean enabled, boolean remindersActionMode) {
        LOGGER.debug("setActionModeStyle - mActionModeEnabled = " + mActionModeEnabled + "; " +
                "enabled = " + enabled + "; " +
                "remindersActionMode = " + remindersActionMode);

        if (!mActionModeEnabled && !enabled) {
            LOGGER.warn("setActionModeStyle - action mode is not enabled and we're trying to not enable it again");
            return;
        }

        if (mActionModeEnabled && enabled) {
            LOGGER.warn("setActionModeStyle - action mode is already enabled and we're trying to enable it again");
            return;
        }

        // The reminders flag is stored even without an overlay view. mActionModeEnabled is set
        // last, so both early returns above compare against the previous state.
        mRemindersActionMode = remindersActionMode;
        if (mActionModeOverlay != null) {
            if (enabled) {
                mActionModeOverlay.setVisibility(View.VISIBLE);
                updateActionModeOverlayPosition(true);
            } else {
                mActionModeOverlay.setVisibility(View.GONE);
                blockReminderItemsSelection(false);
            }
        }

        this.mActionModeEnabled = enabled;
    }

    public final void setDeleteNotebookEnabled() {
        // The personal notebook count is read on a background thread. The delete option is only
        // enabled when more than one personal notebook exists, and this task never clears the
        // flag.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return getAccount().notebooks().getPersonalNotebookCount() > 1;
            }

            @Override
            public void onPostExecute(Boolean canDeleteNotebook) {
                if (canDeleteNotebook) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_ACTIONBAR_MENU);
                    mShowDeleteNotebook = true;
                }
            }
        };
        task.execute();
    }

    /**
     * Fills the intent with the extras of a launcher shortcut to this note list.
     */
    public void setDesiredCreateShortcut(Intent intent) {
        // The info bar is hidden before the null-filter check, so it goes away even when no extras
        // are added.
        if (mShortcutsInfoBar != null) {
            mShortcutsInfoBar.setVisibility(View.GONE);
        }

        if (mCurrentFilter == null) {
            return;
        }

        int type = mCurrentFilter.getFilterBy();
        if (isFilterByNotebooks()) {
            intent.putExtra("guid", mCurrentFilter.getFilterKey());
            intent.putExtra("linked_notebook_guid", mCurrentFilter.getLinkedNB());
            intent.putExtra("title", mIntent.getStringExtra("NAME"));
            intent.putExtra("TYPE", ShortcutType.NOTEBOOK.getValue());
        } else if (type == 1) {
            // Filter type 1 is handled as a tag. A null key adds nothing.
            String filterKey = mCurrentFilter.getFilterKey();
            // A "," separated tag guid is a multi-tag view, which gets no shortcut
            if (filterKey != null && !filterKey.contains(",")) {
                intent.putExtra("guid", filterKey);
                intent.putExtra("is_linked_flag", mIsLinked);
                intent.putExtra("title", mIntent.getStringExtra("NAME"));
                intent.putExtra("TYPE", ShortcutType.TAG.getValue());
            }
        } else if (type == 5) {
            intent.putExtra("TYPE", ShortcutType.STACK.getValue());
            intent.putExtra("stack_name", mCurrentFilter.getFilterKey());
            intent.putExtra("title", mIntent.getStringExtra("NAME"));
        }
    }

    @UiThread
    public void setEmptyMode(boolean isEmpty) {
        LOGGER.debug("setEmptyMode(): isEmpty:" + isEmpty);
        Context context = Evernote.getEvernoteApplicationContext();
        // The first-voice-note prompt shows at most once: the stored flag must be false, this must
        // not be the first call (count != 0) and the list must be empty. Once shown, the flag is
        // stored true, so this block and the counting stop for good.
        if (!SharedPrefGlobalUtils.getBoolean(context, "show_create_first_voice_note_prompt", false)) {
            if (count != 0 && isEmpty) {
                if (!GuidPageDialog.Companion.isLoadingShow()) {
                    GuidPageDialog.Companion.showGuidPageDialog(mActivity, R.layout.layout_create_first_voice_note_prompt);
                    SharedPrefGlobalUtils.putBoolean(Evernote.getEvernoteApplicationContext(), "show_create_first_voice_note_prompt", true);
                }
            }
            count++;
        }
        mIsEmpty = isEmpty;
        if (isEmpty) {
            setScrollHeaderVisibility(View.GONE);
            // The deleted-note view fills its own empty state and returns early, so the empty-view
            // layout below and the header select bar visibility are not updated on that path.
            if (isDeletedNoteListView()) {
                fillEmptyDeletedNoteListView();
                return;
            }
            boolean byTag = false;
            Bundle bundle = mIntent != null ? mIntent.getExtras() : null;
            // getInt returns 0 when FILTER_BY is absent, so only an explicit 1 selects the tag
            // message.
            if (bundle != null && bundle.getInt("FILTER_BY") == 1) {
                byTag = true;
            }
            // Order matters, and the first match wins: linked-notebook info screen, map mode,
            // search, tag bundle, Skitch content class, then filter type.
            if (mInfoScreen != null && mInfoScreen.equals("INFO_SCREEN_LINKEDNB")) {
                fillEmptyView(null, R.string.help_no_linked_notebook_selected_title, mActivity.getString(R.string.help_no_linked_notebook_selected_text));
            } else if (mMapMode) {
                fillEmptyView(null, R.string.help_no_notes_places_title, mActivity.getString(R.string.help_no_notes_places_text));
            } else if (mbIsSearch) {
                fillEmptyView("s", R.string.help_no_notes_search_title, mActivity.getString(R.string.help_no_notes_search_text));
            } else if (byTag) {
                String name = bundle.getString("NAME");
                String filterNameDescription = null;

                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(name)) {
                    // NAME holds tag names joined by ", ". For "a, b, c" the leading names become
                    // "a, b" and "c" is passed as the last format argument. One name uses the
                    // single-tag string. An empty name leaves the description null.
                    String[] tagNames = name.split(", ");
                    if (tagNames.length == 1) {
                        stringBuilder.append(tagNames[0]);
                        filterNameDescription = mActivity.getString(R.string.help_no_notes_tags_text_single, stringBuilder.toString());
                    } else if (tagNames.length > 1) {
                        for (int x = 0; x < tagNames.length - 1; x++) {
                            stringBuilder.append(tagNames[x]);
                            if (x < tagNames.length - 2) {
                                stringBuilder.append(", ");
                            }
                        }
                        filterNameDescription = mActivity.getString(R.string.help_no_notes_tags_text_multiple, stringBuilder.toString(),
                                tagNames[tagNames.length - 1]);
                    }
                }
                int icon = R.drawable.redesign_vd_empty_tags_image;
                fillEmptyView(null, getDayNightDrawable(icon, icon), R.string.help_no_notes_tags_title, filterNameDescription);
            } else if (mCurrentFilter.hasContentClass(ContentClass.SKITCH)) {
                fillEmptyTextView(R.string.skitch_no_notes);
            } else {
                int type = mCurrentFilter.getFilterBy();
                if (type == 1) {
                    String name = bundle.getString("NAME");
                    String filterNameDescription = !TextUtils.isEmpty(name)
                            ? mActivity.getString(R.string.help_no_notes_tags_text_single, name) : "";
                    int icon = R.drawable.redesign_vd_empty_tags_image;
                    fillEmptyView(null, getDayNightDrawable(icon, icon), R.string.help_no_notes_tags_title, filterNameDescription);

                } else if (type == 2 || type == 5) {
                    refreshEmptyStateForNotebookView();
                } else {
                    fillEmptyView(null, mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                            R.string.help_getting_started_title, mActivity.getString(R.string.help_getting_started_text));
                    // On the getting-started empty view, a tap either reloads a failed
                    // SKITTLE_CLICK_PLUS tutorial step or records the plus-button feature and
                    // shows the new-note tip.
                    if (mEmptyViewHolder != null) {
                        mEmptyViewHolder.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                TutorialManager tm = TutorialManager.INSTANCE;
                                Tutorial.StepImpl currentStep = tm.getCurrentTutorialStepImpl();
                                Tutorial tutorial = tm.getCurrentTutorial();
                                if (tutorial != null && currentStep != null
                                        && currentStep.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_PLUS
                                        && currentStep.getState() == Tutorial.StepImpl.State.FAILURE) {
                                    tutorial.reloadStep(NoteListFragment.this);

                                } else {
                                    TutorialCards.updateFeatureUsed(NoteListFragment.this.mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, false);
                                    showNewNoteTip(true, true);
                                }
                            }
                        });
                    }
                }
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
                // The cast requires mEmptyView to sit in a RelativeLayout. All margins are zeroed
                // so the empty view fills its parent.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                rlp.bottomMargin = rlp.topMargin = rlp.rightMargin = rlp.leftMargin = 0;
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
                mEmptyView.setOnClickListener(null);
            }
            mEmptyTextView.setVisibility(View.GONE);
        }

        // The select bar is the last step on every path except the deleted-note early return. It
        // is hidden while the list is empty.
        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * A non-null helper triggers the scheduler and runs any pending move. The runnable is not
     * cleared here, so every later non-null helper runs it again.
     */
    public void setEntityHelper(NotesHelper entityHelper) {
        this.mEntityHelper = entityHelper;
        if (null != this.mEntityHelper) {
            if (mScheduler != null) {
                mScheduler.schedule();
            }
        }
        if (mEntityHelper != null && mMoveWhenEntityHelperIsReadyRunnable != null) {
            mMoveWhenEntityHelperIsReadyRunnable.run();
        }
    }

    public void setFastScrollEnabled(boolean enable) {
        if (mListView != null) {
            mListView.setFastScrollEnabled(enable);
        }
    }

    public void setListeners() {
        mListView.setOnItemClickListener(new HeaderListClickListener(mListView) {
            @Override
            public void onAdapterItemClick(AdapterView<?> parent, View view,
                                              int position, long id) {
                GATracker.trackEvent("homepage", "audionote_click", "");
                onListViewAdapterItemClick(view, position, id);
            }

            @Override
            public void onFooterItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
            }

            @Override
            public void onHeaderItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
            }
        });

        // for list scroll up.
        mListView.setOnScrollListener(mOnScrollListener);

        // The context menu is registered only when enabled at the time listeners are set. Later
        // changes to the flag have no effect here.
        if (mContextMenuEnabled) {
            registerForContextMenu(mListView);
        }
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        Window window = mActivity.getWindow();
        if (null == window) {
            return;
        }

        ViewGroup rootView = (ViewGroup) window.getDecorView();
        if (null == rootView) {
            return;
        }

        // The mask is found by id on the decor view and created only once. Later calls just toggle
        // it, and it covers the whole window.
        View clickMask = rootView.findViewById(R.id.screen_turtle_mask);
        if (null == clickMask) {
            clickMask = new View(mActivity);
            clickMask.setId(R.id.screen_turtle_mask);
            ViewUtil.setBackground(clickMask, mActivity.getResources().getDrawable(R.drawable.fd_default_bg));
            rootView.addView(clickMask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        clickMask.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNoteListListener(NoteListListener noteListListener) {
        this.mNoteListListener = noteListListener;
    }

    public void setPopUpMode(boolean expandedMode) {
        mPopUp = expandedMode;
    }

    // Applies the display options to the note list and remembers them.
    public void setReminderDisplayOptions(ReminderDisplayOptions displayOptions) {
        changeReminderSortCriteria(displayOptions.getSort());
        changeReminderUpcoming(displayOptions.getShowUpcoming());
        changeReminderCompleted(displayOptions.getShowCompleted());

        this.mReminderDisplayOptions = displayOptions;
    }

    public void setScrollHeaderVisibility(int visibility) {
        mScrollHdr.setVisibility(visibility);

        // The floating header is handed to DragSortListView again after each visibility change.
        if (mListView instanceof DragSortListView) {
            ((DragSortListView) mListView).setFloatingHeader(mScrollHdr);
        }

        ActionBarUtil.refreshToolbarShadow(mActivity, this);
    }

    public final void setScrollPosition(Intent intent) {
        if (intent != null && intent.hasExtra("SCROLL_POSITION")) {
            // Nothing moves unless SCROLL_POSITION is present. A missing offset places the row at
            // the top edge.
            int pos = intent.getIntExtra("SCROLL_POSITION", 0);
            int top = intent.getIntExtra("SCROLL_OFFSET_TOP", 0);
            mListView.setSelectionFromTop(pos, top);
        }
    }

    public void setScrollStateResult() {
        // The scroll extras go into the result intent before setResult so the caller receives
        // them.
        addScrollStateExtras(mResultIntent);
        setResult(Activity.RESULT_OK, mResultIntent);
    }

  /**
   * Stores the selected position and guid and, when selection is enabled, highlights the guid in the adapter.
   */
  public void setSelectedPosition(int position, final String guid) {
    mSelectedPosition = position;
    mSelectedGuid = guid;

    // A negative position or a disabled selection state stores the values without highlighting;
    // the highlight is posted to the UI thread.
    if (mSelectedStateEnabled && position >= 0 && mListView != null) {
      Runnable r = new Runnable() {
        public void run() {
          if (mAdapter != null) {
            mAdapter.setSelectedItem(guid);

            getNotesCount();
          }
        }
      };
      mActivity.runOnUiThread(r);
    }
  }

  @Override
  public void setSelectedStateEnabled(boolean enabled) {
    mSelectedStateEnabled = enabled;

    if (mAdapter != null && mEntityHelper != null) {
      if (enabled) {
        // Re-enabling highlights the guid at the stored position.
        mAdapter.setSelectedItem(mEntityHelper.getGuid(mSelectedPosition));

        getNotesCount();
      } else {
        // Disabling selection resets the stored position to -1 and clears the highlight.
        mSelectedPosition = -1;

        mAdapter.setSelectedItem(null);

        getNotesCount();
      }
    }
  }

  public void setupDefaultBusinessNotebook(boolean force) {
    // Business-only accounts are never asked to pick a default business notebook.
    if (getAccount().info().isUserBusinessOnlyAccount()) {
      return;
    }
    // Only ask once unless explicitly forced
    if (mAskedToSetDefaultBusinessNotebook && !force) {
      return;
    }
    // The cached default notebook is cleared even when the prompt below is not shown.
    mDefaultBusinessNotebook = null;
    if (isAttachedToActivity() && getAccount().info().canAccessBusiness() && !mDisablePromptForDefaultNotebook
        && !getAccount().info().isBusinessSSONeeded()
        && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
      // The flag is set before launching so later unforced calls do not open the activity again.
      mAskedToSetDefaultBusinessNotebook = true;
      handleFragmentAction(new Intent(mActivity, DefaultBusinessNotebookActivity.class), 7);
    }
  }

  public final void setupUpgradeMenuItem() {
    if (mUpgradeMenuItemView == null) {
      mUpgradeMenuItemView = View.inflate(mActivity, R.layout.ab_upgrade_menu_item, null);
      mUpgradeIcon = (ImageView) mUpgradeMenuItemView.findViewById(R.id.upgrade_icon);
      mUpgradeMenuItemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          GATracker.trackEvent("internal_android_option", "NoteListFragment", "upgrade", 0L);
          startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), mActivity, null,
              "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"));
        }
      });
    }
    // The icon is set on every call, including when the view was already inflated.
    mUpgradeIcon.setImageResource(R.drawable.vd_upgrade_toolbar_icon);
  }

  public void shareNotes() {

    final ArrayList<String> noteGuids = new ArrayList<>();
    final ArrayList<String> noteTitles = new ArrayList<>();
    final ArrayList<String> noteNotebookGuids = new ArrayList<>();

    // HashMap key order is unspecified, but guids, titles and notebook guids are appended in the
    // same pass, so index k of each list refers to the same note.
    for (Integer i : mNoteMultiSelectMap.keySet()) {
      noteGuids.add(mEntityHelper.getGuid(i.intValue()));
      noteTitles.add(mEntityHelper.getTitle(i.intValue()));
      noteNotebookGuids.add(mEntityHelper.getNotebookGuid(i.intValue()));
    }

    LoginUtils.isMobileVerified(getActivity(), new LoginUtils.IIdentityVerified() {
      @Override
      public void verified() {
        // The empty-selection check runs only after mobile verification succeeds; an unverified
        // user gets the unbind dialog even with nothing selected.
        if (ArraysUtil.isEmpty(noteGuids) || ArraysUtil.isEmpty(noteTitles)) {
          LOGGER.error("shareNotes - noteGuids or noteTitles is empty; aborting");
          return;
        }

        final boolean isProfileSharingSupported = ProfileSharingUtil.isProfileSharingSupported(getAccount());

        final MessageComposerIntent.MessageComposerIntentBuilder intentBuilder = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
            .setIsNewThread(true)
            .setAttachmentType(MessageAttachmentType.NOTE.getValue())
            .setForceDisableTabMode(true)
            .setOpenNotesInFullScreen(true)
            .setIsLinked(mIsLinked)
            .setIsProfile(isProfileSharingSupported)
            .setFragmentId(2100);

        // Several notes go straight to the composer as lists; a single note first fetches its
        // sharing info, and the composer opens only from the success callback, so a failed lookup
        // opens nothing.
        if (noteGuids.size() > 1) {
          LOGGER.debug("shareNotes - createIntentForSharingMultipleNotes branch");

          intentBuilder.setNoteGuidList(noteGuids);
          intentBuilder.setAttachmentTitleList(noteTitles);

          if (isFilterByNotebooks()) {
            intentBuilder.setNotebookGuid(getFilterNotebookGuid());
          }

          handleFragmentAction(intentBuilder.build(), 11);
        } else {
          LOGGER.debug("shareNotes - createIntentForSharingMultipleNotes single selection branch");

          final ProfileSharingPresenter presenter = new ProfileSharingPresenter(null, getAccount(), noteGuids.get(0), noteTitles.get(0));

          final IRetrofitAnyCallback callback = new IRetrofitAnyCallback() {
            @Override
            public void success(@NotNull Object... data) {
              // data[0] is expected to be a Pair of Booleans: the first becomes the space-note
              // flag, the second the shared flag.
              Pair<Boolean, Boolean> mData = (Pair<Boolean, Boolean>) data[0];
              intentBuilder.setNoteGuid(noteGuids.get(0));
              intentBuilder.setAttachmentTitle(noteTitles.get(0));
              intentBuilder.setNotebookGuid(noteNotebookGuids.get(0));
              intentBuilder.setIsSpaceNote(mData.component1());
              intentBuilder.setIsShared(mData.component2());
              handleFragmentAction(intentBuilder.build(), 11);
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable throwable) {
            }
          };

          presenter.getNoteSharingInfoByGuid(callback);
        }
      }

      @Override
      public void unverified() {
        LoginUtils.showUnbindMobileForShareDialog(mActivity);
      }
    });
  }

  @Override
  public void shortcutModificationComplete() {
    if (isAttachedToActivity()) {
      setProgressBarVisibility(false);
      mHandler.sendEmptyMessage(MSG_REFRESH_ACTIONBAR_MENU);
    }
  }

  @Override
  public boolean shouldAnimateReminderEntry(String noteGuid) {
    boolean show = false;
    // The map may hold no entry or a false value for the guid; a true entry is removed once
    // reported, so the animation plays at most once per note.
    final Boolean shouldAnimate = mNewlyAddedReminders.get(noteGuid);
    if (shouldAnimate != null && shouldAnimate) {
      show = true;
      mNewlyAddedReminders.remove(noteGuid);
    }

    return show;
  }

  public final boolean shouldDefaultNotebookBeBusiness() {
    // Business default notebook only applies to business users
    if (!getAccount().info().canAccessBusiness()) {
      return false;
    }

    // Some filters, and business tags or stacks, point at business content
    return mCurrentFilter != null && (
        mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES
            || (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS && mIsBusinessTags)
            || (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_STACK && mIsBusinessStack)
            || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_QUERY_IN_BUSINESS
        );
  }

  @Override
  public boolean shouldShowTopBanner() {
    // The top banner appears only with no filter or filter type 0.
    return mCurrentFilter == null || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES;
  }

  @Override
  @Deprecated
  public boolean shouldToolbarCastShadow() {
    // A showing comm-engine banner suppresses the shadow before the parent fragment is asked.
    if (CommEngine.getInstance().isShowingPlacement(CommEnginePlacement.BANNER)) {
      return false;
    }

    Fragment parent = getParentFragment();
    if (parent instanceof EvernoteFragment) {
      return ((EvernoteFragment) parent).shouldToolbarCastShadow();
    }

    // The shadow shows when there is no visible notebook cover or the list is scrolled past the
    // top (mPosition > 0). mNotebookCoverHolder is read only when the cover view exists and is not
    // GONE.
    return mNotebookCoverView == null || mNotebookCoverView.getVisibility() == View.GONE
        || mNotebookCoverHolder.getVisibility() == View.GONE
        || mPosition > 0;
  }

  public final void showCoSpacePicker() {
    Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
    intent.putExtra("EXTRA_MOVE_NOTEBOOK", true);

    intent.putExtra("EXTRA_SELECTED_WORKSPACE", mWorkspaceGuidContainingNotebook);
    intent.putExtra("notebookGuid", mNotebookGuid);
    // Co-spaces are not offered when the notebook is the default notebook
    if (TextUtil.equals(mNotebookGuid, getAccount().info().getDefaultNotebook())) {
      intent.putExtra("EXTRA_SHOW_CO_SPACE", false);
    } else {
      intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
    }

    // Restrictions are passed only for a linked notebook that has them.
    if (null != mLinkedNotebookRestrictions) {
      intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
          LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(mLinkedNotebookRestrictions));
    }

    // Account switching is turned off in the picker.
    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);

    handleFragmentAction(intent, 13);
  }

  public final boolean showCommEngineBanner(@NonNull String messageId) {

    if (mCommEngineMessageBannerView == null) {
      View view = getView();
      if (view == null) {
        LOGGER.warn("showCommEngineBanner - getView() is null; aborting");
        return false;
      }

      view = view.findViewById(R.id.comm_engine_banner);
      if (view == null) {
        LOGGER.warn("showCommEngineBanner - findViewById is null; aborting");
        return false;
      }

      // The stub is inflated only on the first call; later calls reuse the cached banner view.
      mCommEngineMessageBannerView = (CommEngineEmbeddedView) ((ViewStub) view.findViewById(R.id.comm_engine_banner)).inflate();
    }


    boolean showing = mCommEngineMessageBannerView.loadHtml(mActivity, CommEnginePlacement.BANNER, messageId);
    // A failed load hides the banner instead of leaving stale content visible.
    mCommEngineMessageBannerView.setVisibility((showing) ? View.VISIBLE : View.GONE);

    return showing;
  }

  public final boolean showCommEngineCard(@NonNull String messageId) {
    if (mCardContainers == null || mCardContainers.size() == 0) {
      LOGGER.warn("showCommEngineCard - mCardContainer is null or empty; returning false");
      return false;
    }

    FrameLayout currentCardContainer = mCardContainers.get(0);
    // Only the first container is used, and it holds at most one card at a time.
    if (currentCardContainer.getChildCount() > 0) {
      LOGGER.warn("showCommEngineCard - cardContainer has a child in it already; returning false");
      return false;
    }

    CommEngineEmbeddedView view = (CommEngineEmbeddedView) SystemService.layoutInflater(mActivity)
        .inflate(R.layout.comm_engine_message_banner_view, currentCardContainer, false);

    if (view.loadHtml(mActivity, CommEnginePlacement.CARD, messageId)) {
      currentCardContainer.addView(view);
    }

    // true means the first container was free and an inflate was attempted, not that the card
    // loaded; the view is added only when loadHtml succeeds.
    return true;
  }

  public final void showContextSwitchedSnackbar(boolean isUserInBusinessContext) {
    if (isUserInBusinessContext) {
      // The list starts one full height lower and transparent, then slides up and fades in over
      // 400 ms. The context snackbar follows after 1500 ms.
      final int height = mListView.getHeight();
      mListView.setTranslationY(height);
      mListView.setAlpha(0);
      mListView.animate()
          .translationY(0)
          .alpha(1)
          .setDuration(400);

      SnackbarUtils.showContextSnackbarDelayed(mActivity, getAccount(), mContainer, 1500);
    }
  }

  public final void showFreeTrialInterstitial() {
    Intent intent = InterstitialActivity.intent(
        mActivity,
        FreeTrialInterstitialActivity.class,
        "ctxt_free_trial_modal",
        null,
        null);

    mActivity.startActivity(intent);
  }

  public final void showJustJoinedSnackbar(@NonNull final String notebookTitle) {
    if (mIntent != null && mIntent.getBooleanExtra("EXTRA_JUST_JOINED", false) && isFilterByNotebooks()) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The fragment may detach during the 1000 ms delay.
          if (!isAttachedToActivity()) {
            return;
          }

          SnackbarUtils.showSnackbar(mContainer, mActivity.getString(R.string.joined_notebook_x, notebookTitle),
              0);
        }
      }, 1000);

      // Removing the extra means later calls with the same intent do not show the snackbar again.
      mIntent.removeExtra("EXTRA_JUST_JOINED");
    }
  }

  public final void showNewNoteTip(boolean shouldShow, boolean immediate) {
    // &= lets these conditions only suppress the tip; a caller's false is never turned into true.
    shouldShow &= !mIsUserInBusinessContext
        && (mCurrentFilter == null || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES)
        && !TutorialManager.INSTANCE.isTutorialDisabled()
        && !TutorialManager.INSTANCE.isInTutorial()
        && getActiveCardCount() <= 0;

    if (mSkittles != null) {
      mSkittles.setTipVisibility(shouldShow, immediate);
    }
  }

  /**
   * Shows the return-to-work-chat dialog once for users registered through messaging, except on tablets in
   * landscape.
   */
  public final void showReturnToWorkChatToolTipIfNeeded() {
    if (!getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue()) {
      return;
    }
    int orientation = mActivity.getResources().getConfiguration().orientation;
    if (!Preferences.getBooleanValue("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", false) &&
        !(mActivity.mIsTablet && orientation == Configuration.ORIENTATION_LANDSCAPE)) {

      // The flag is written before the dialog is shown, so the dialog appears at most once even if
      // dismissed at once. It is stored in global Preferences, not per account.
      Preferences.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", true);
      betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_BACK_TO_WORK_CHAT);
    }
  }

  /**
   * Shows the share notebook help dialog after a short delay.
   */
  public void showShareNotebookHelp() {
    int delay = 300;
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        GATracker.trackEvent("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        showDialog(FragmentIDs.FragmentDialogs.NB_FD_SHARE);
      }
    }, delay);
  }

  public void showShortcutInfoBar() {
    if (!isAttachedToActivity() || mHideHeader || Global.features().isFeatureAvailable(FeatureUtil.FeatureList.NEW_DRAWER, getAccount())) {
      return;
    }

    boolean userSawShortcuts = false;
    if (mActivity != null) {
      // Without an activity the user is treated as not having seen shortcuts.
      userSawShortcuts = getAccount().info().didUserSeeShortcuts();
    }
    // Only notebook, stack (5) or tag (1) filters with a key can become a shortcut.
    boolean shortcutPossible = mCurrentFilter != null && mCurrentFilter.getFilterKey() != null &&
        (isFilterByNotebooks() || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_STACK
            || mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS);

    // A filter key holding several entries cannot become a single shortcut
    if (shortcutPossible && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS &&
        mCurrentFilter.getFilterKey() != null && mCurrentFilter.getFilterKey().contains(",")) {
      shortcutPossible = false;
    }
    int numNotes = 0;
    // Stays -1 when there is no activity, which keeps the banner hidden.
    long lastSyncTime = -1;
    if (mActivity != null) {
      numNotes = getAccount().info().getNumberOfNotes();
      lastSyncTime = getAccount().info().getUserPreferencesLastUpdatedTime();
    }
    // All must hold: the user has not seen shortcuts, the current filter can become a shortcut,
    // the account has more than 50 notes (exactly 50 is not enough), and the update time is known
    // (-1 means unknown).
    if (!userSawShortcuts && shortcutPossible && numNotes > 50 && lastSyncTime > -1) {
      int titleResId;
      int summaryResId;

      // Accounts that already have shortcuts, for example from sync, get the synced wording.
      if (getAccount().shortcuts().getCurrentShortcutsMap().size() > 0) {
        titleResId = R.string.shortcut_first_launch_synced_title;
        summaryResId = R.string.shortcut_first_launch_synced_summary;
      } else {
        titleResId = R.string.shortcut_first_launch_title;
        summaryResId = R.string.shortcut_first_launch_summary;
      }

      if (mShortcutsInfoBar == null) {
        // The stub can be inflated only once; later calls reuse the banner.
        mShortcutsInfoBar = (EvernoteBanner) mShortcutsStub.inflate();
      }

      mShortcutsInfoBar.setTitle(mActivity.getString(titleResId));
      mShortcutsInfoBar.setDescription(mActivity.getString(summaryResId));
      mShortcutsInfoBar.setVisibility(View.VISIBLE);
    } else {
      if (mShortcutsInfoBar != null) {
        mShortcutsInfoBar.setVisibility(View.GONE);
      }
    }
  }

  public void showSnackbarForMultiResult(MultiNoteAsyncTask.MultiNoteTaskResult result) {
    addSnackbarCallbacks(result.getAndShowSnackbarForResult(mActivity, mRootLayout));
    // The next slide-in runs immediately after a multi-note result snackbar.
    mSlideInImmediate = true;
  }

    public final void showWorkspacePicker() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_MOVE_NOTEBOOK", true);
        intent.putExtra("EXTRA_SELECTED_WORKSPACE", mWorkspaceGuidContainingNotebook);
        intent.putExtra("notebookGuid", mNotebookGuid);

        // Restrictions are passed only when the notebook has linked restrictions.
        if(mLinkedNotebookRestrictions != null) {
            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue( mLinkedNotebookRestrictions));

        }
        // Account switching is turned off so the notebook moves within the current account.
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);

        handleFragmentAction(intent, 12);
    }

    public void startMultiSelectNoteActionMode(boolean allLinked, boolean allBusiness) {

        // Starting twice would stack a second action mode over the first.
        if(isActionModeStarted()) {
            // the action mode is already started, nothing to do
            LOGGER.warn("startMultiSelectNoteActionMode - action mode is already started; aborting");
            return;
        }

        ViewGroup toolbar = getToolbar();
        // The toolbar is checked before any state changes, so an abort leaves pull-to-refresh
        // enabled.
        if (toolbar == null) {
            LOGGER.warn("startMultiSelectNoteActionMode - getToolbar() returned null; aborting");
            return;
        }
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(false);
        }

        startMultiSelectionActionModeShared();

        // The selection is cleared before the mode starts, so its callbacks begin with nothing
        // selected.
        mNoteMultiSelectMap.clear();

        toolbar.startActionMode( new NoteListActionMode(allLinked, allBusiness));

        setActionModeStyle(true, false);

        if(mAdapter != null) {
            mAdapter.setMultiSelectMode(true);
            mAdapter.notifyDataSetChanged();

            getNotesCount();
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).hideHomeFragmentHeader();
            }
        }
    }


    /**
     * There is code that is shared with creating action modes for both multi selection and edit actions  that we want to group together here separately.
     */
    public void startMultiSelectionActionModeShared() {
        if(mSkittles != null) {
            mSkittles.slideOut();
        }
    }

    public void startNotebookPickerActivityToDuplicateNotes() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        // Co-spaces and manager spaces are offered as destinations, but account switching is not.
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
        handleFragmentAction(intent, 8);
    }

    public void startNotebookPickerActivityToMoveNotes() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);

        boolean hasMoreThanOneNotebook = false;

        String notebookGuid = null;
        int restrictions = -1;
        // Only the first notebook guid and its restrictions are kept. Iteration stops at the first
        // note from a different notebook, since a preselection is then not made.
        for (int pos : mNoteMultiSelectMap.keySet()) {
            String currNotebookGuid = mEntityHelper.getNotebookGuid(pos);
            if (notebookGuid == null) {
                notebookGuid = currNotebookGuid;
                restrictions = mEntityHelper.getNotebookRestrictions(pos);
            }
            else if (!notebookGuid.equals(currNotebookGuid)) {
                hasMoreThanOneNotebook = true;
                break;
            }
        }

        if (!hasMoreThanOneNotebook && notebookGuid != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
            // A value of -1 means no restrictions were read, so the extra is left out.
            if (restrictions != -1)
                intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", restrictions);
        }

        if( mNoteMultiSelectMap != null ) {
            intent.putExtra("EXTRA_NOTES_MOVE_COUNT", mNoteMultiSelectMap.size());
        }
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);

        if(mNoteMultiSelectMap != null){
            // check whether the selected notes belong to a co-space
            CoSpaceNoteHelperWrapper.INSTANCE.allNoteGuidsFromSameSpace(new ArrayList<String>(mNoteMultiSelectMap.values())).zipWith(
                CoSpaceNoteHelperWrapper.INSTANCE.guidsContainsInCoSpaceNote(new ArrayList<>(mNoteMultiSelectMap.values())),
                new BiFunction<Pair<Boolean, String>, Boolean, Pair<Boolean, String>>() {
                    @Override public Pair<Boolean, String> apply(final Pair<Boolean, String> booleanStringPair, final Boolean containSpace) throws Exception {
                        existSpaceNote = containSpace == null ? false : containSpace;
                        return booleanStringPair;
                    }
                }).subscribe(new EmptyObserver<Pair<Boolean, String>>() {
                @Override public void onNext(final Pair<Boolean, String> pair) {
                    if(pair == null||pair.getFirst()==null){
                        allNoteFromSameSpace = false;
                    }else {
                        allNoteFromSameSpace = pair.getFirst();
                        if(allNoteFromSameSpace){
                            //在用户选择笔记的共享空间
                            intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID",pair.getSecond());
                        }
                    }
                    if(allNoteFromSameSpace){
                        intent.putExtra("EXTRA_SPACE_DISABLE", !allNoteFromSameSpace);
                        intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE",  true);
                    }else{
                        boolean disable = false;
                        // When the notes do not share a space, spaces are disabled for more than
                        // one note, or for one note that is linked. If the linked check throws,
                        // disable stays false.
                        if (mNoteMultiSelectMap != null&&mNoteMultiSelectMap.size()!=0){
                            if (mNoteMultiSelectMap.size()>1)
                                disable = true;
                            else {
                                for (String guid: mNoteMultiSelectMap.values()) {
                                    try {
                                        disable = getAccount().notes().isLinkedNote(guid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        intent.putExtra("EXTRA_SPACE_DISABLE", disable);
                    }
                    // Switching account is offered only when none of the selected notes is a
                    // co-space note.
                    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", !existSpaceNote);
                }
                @Override public void onComplete() {
                    // The picker opens on completion, so every extra set in onNext is already on
                    // the intent.
                    handleFragmentAction(intent, 6);
                }
            });
        }else{
            allNoteFromSameSpace = false;
            handleFragmentAction(intent, 6);
        }
    }

    public void startReminderActionMode() {
        // Reminders cannot be selected in trash, and a second action mode is never stacked.
        if ((mCurrentFilter != null && (isTrash(mCurrentFilter.getFilterBy()))) || (isActionModeStarted())) {
            return;
        }

        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(false);
        }

        startMultiSelectionActionModeShared();

        ActionMode.Callback callbacks = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == com.obnevio.everconnection.R.id.clear_reminder) {
                    bulkClearReminders(mSelectedReminderMap);
                    endRemindersActionMode();
                    return true;
                } else if (itemId == com.obnevio.everconnection.R.id.set_date) {
                    launchReminderDatePicker();
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActivity.setActionMode(mode);

                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(com.obnevio.everconnection.R.menu.reminder_action, menu);
                // The title starts at one, because entering this mode selects a reminder.
                mode.setTitle(mActivity.getString(com.obnevio.everconnection.R.string.selected_n, 1));
                tintMenuItemIconToPrimaryColor(menu, com.obnevio.everconnection.R.id.set_date,
                        com.obnevio.everconnection.R.id.clear_reminder);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                endRemindersActionMode();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu inflated in onCreateActionMode is never rebuilt.
                return false;
            }
        };

        // The reminder selection is cleared before the mode starts.
        mSelectedReminderMap.clear();

        getToolbar().startActionMode(callbacks);

        setActionModeStyle(true, true);
    }

    public void startTagEditActivity() {
        Intent i = TagEditActivity.generateIntentForMultiNoteTagEditing(mActivity, mEntityHelper, mNoteMultiSelectMap.keySet(), mIsLinked);
        handleFragmentAction(i, 1);
    }


    /*
     * Returns the string with the given drawable shown as an image span at position start.
     */
    public final SpannableString strAddDrawble(Context context, int start, String text,
                                          int drawableId) {
        // The image replaces the single character at start, so start must lie within text. The icon
        // is drawn as a 22dp square.
        SpannableString spannableString = new SpannableString(text);
        Drawable icon = context.getResources().getDrawable(drawableId);
        int size = mActivity.getResources().getDimensionPixelSize(com.obnevio.everconnection.R.dimen.ui_22_dp);
        icon.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(icon);
        spannableString.setSpan(span, start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public final void styleEmptyViewForUpgrade() {
        // Nothing is styled unless both empty-state views exist.
        if (mEmptyListTitle != null && mEmptyListText != null) {
            mEmptyListText.setAllCaps(true);
        }
    }

    public final void styleEmptyViewNoNotes() {
        if (mEmptyListTitle != null && mEmptyListText != null) {
            mEmptyListTitle.setTextColor(mActivity.getResources().getColor(com.obnevio.everconnection.R.color.empty_state_color));
            mEmptyListText.setTextColor(mActivity.getResources().getColor(com.obnevio.everconnection.R.color.empty_state_color));
            mEmptyListText.setAllCaps(false);
        }
    }

    /**
     * Keep stops code shrinking from removing or renaming this method, which has no direct caller
     * here.
     */
    @RxBusSubscribe
    @Keep
    public void switchAccount(MainRxBean bean) {
        // Only in VoiceMainActivity does this event scroll the list back to the top.
        if (bean.getCode() == 2) {
            if(mActivity instanceof VoiceMainActivity) {
                mListView.setSelection(0);
            }
        }
    }

    public final ArrayList<String> tagListFromString(String label) {
        // Blank items are dropped, so "a, ,b," gives [a, b] and an empty label gives an empty
        // list.
        List<String> tagNames = Arrays.asList(label.split(","));
        ArrayList<String> result = new ArrayList<String>();
        for (String tagName : tagNames) {
            tagName = tagName.trim();
            if(!tagName.isEmpty()) {
                result.add(tagName);
            }
        }
        return result;
    }

    public final void tintMenuItemIcon(@NonNull MenuItem item, @ColorInt int tintColor) {
        // The icon is wrapped so the tint also applies on older platform versions. The item must
        // have an icon.
        Drawable wrapped = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(wrapped, tintColor);
        item.setIcon(wrapped);
    }

    public final void tintMenuItemIconToPrimaryColor(Menu menu, int... ids) {
        int color = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.iconsPrimary);
        for (int id : ids) {
            // Ids with no item in this menu are skipped.
            MenuItem item = menu.findItem(id);
            if (item != null) {
                tintMenuItemIcon(item, color);
            }
        }
    }

    public boolean toggleEntityHelperReminders() {
        boolean changeMade = false;
        boolean expand = !mHideReminders;

        // The in-place toggle happens only after toggleReminders set the flag. If the helper is
        // null or the toggle fails, false is returned and nothing is rebuilt here.
        if (mEntityHelper != null && mToggleReminders) {
            LOGGER.debug("only toggling reminders, not re-making entity helpers");
            if (expand) {
                if (mEntityHelper.disableRemindersHelpers()) {
                    GATracker.trackEvent("reminder", "reminder_organization", "collapse_header", 0L);
                    changeMade = true;
                }
            } else {
                if (mEntityHelper.enableRemindersHelpers()) {
                    changeMade = true;
                }
            }

            if (changeMade) {
                mEntityHelper.createGroups();
                // Hidden reminders count toward the header. For example, 2 shown and 3 hidden
                // gives a header, and 5 is reported on expand.
                int reminders = mReminderCount + mHiddenReminderCount;

                if (reminders > 0) {
                    mEntityHelper.addReminderHeaderGroup();
                }

                if (!expand) {
                    GATracker.trackEvent("reminder", "reminder_organization", "expand_header", reminders);
                }
            } else {
                LOGGER.debug("unable to toggle reminders, re-making entity helper...");
            }
        }

        // After any toggle the stored state is reset to hidden.
        mHideReminders = true;

        // Save the setting per notebook if we're not in the All Notes or All Linked Notes
        if (mNotebookRowId > -1) {
            NotebookPreferences.getInstance().setRemindersHidden(mNotebookRowId, mHideReminders);
        } else {
            mMixedHideRemindersFlag = true;
            Preferences.getPreferences(mActivity).edit().putBoolean("NoteListFragmentHIDE_REMINDERS", mHideReminders).apply();
        }

        return changeMade;
    }

    public void toggleReminders() {
        // The flag is set before the message is posted, so the handler's refresh attempts the
        // in-place toggle.
        mToggleReminders = true;
        mHandler.sendEmptyMessage(MSG_TOGGLE_REMINDERS);
    }

    public final void trackAllNotesPageView(final boolean isBusiness) {
        if (isBusiness) {
            GATracker.trackPageView("/allBusinessNotes");
        } else {
            GATracker.trackPageView("/allNotes");
        }
    }

    public void trackMultiSelectAction(String action) {
        GATracker.trackEvent("internal_android_multiselect_action", action, null);
    }

    public final void trackSkittleFleEvent(final SkittleFleHelper.GaEvent event, final boolean force) {
        // An event is tracked once until the flag is reset, unless force is set.
        if (!mSkittleTutorialStepTracked || force) {
            SkittleFleHelper.trackEvent(event);
            mSkittleTutorialStepTracked = true;
        }
    }

    /**
     * Tracks the started or cancelled/skipped event for the given step, then resets the skittle GA tracking flag.
     * @param step current cancelled Tutorial Step
     * @param tutorialStarted was the tutorial started before getting to this step
     */
    public final void trackSkittleFleEventCancel(final Tutorial.StepRef step, final boolean tutorialStarted) {
        // Events are forced so each cancel or start is sent even when an earlier step was tracked.
        // Other steps send nothing but still reset the flag.
        switch (step) {
            case SKITTLE_CLICK_TEXT_NOTE:
                trackSkittleFleEvent(
                        tutorialStarted ? SkittleFleHelper.GaEvent.TUTORIAL_1_STARTED : SkittleFleHelper.GaEvent.TUTORIAL_1_CANCELED,
                        true
                );
                break;
            case SKITTLE_CLICK_CAMERA:
                trackSkittleFleEvent(
                        tutorialStarted ? SkittleFleHelper.GaEvent.TUTORIAL_2_STARTED : SkittleFleHelper.GaEvent.TUTORIAL_2_SKIPPED,
                        true
                );
                break;

            case SKITTLE_CLICK_REMINDER:
            case SKITTLE_CLICK_HANDWRITING:
                trackSkittleFleEvent(
                        tutorialStarted ? SkittleFleHelper.GaEvent.TUTORIAL_3_STARTED : SkittleFleHelper.GaEvent.TUTORIAL_3_SKIPPED,
                        true
                );
                break;
        }

        // Resetting lets the next tutorial step be tracked.
        resetSkittleFleEventTracked();
    }

    /**
     * updates position of the reminder action mode overlay based on list scroll and
     * animates overlay visibility. Call with 'false' to skip animation.
     *
     * @param animate whether to fade the overlay in
     */
    public void updateActionModeOverlayPosition(boolean animate) {

        if (!isActionModeStarted()) {
            return;
        }

        if (mActionModeOverlay == null) {
            return;
        }

        // i walks the adapter positions of the visible rows, because the header views are
        // subtracted. For example, with firstVisible=5, one header and 4 children, i runs from 4
        // to 7, and each one maps back to child index i-4, which gives 0 to 3.
        int i = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int largestVisibleRemindersSectionIdx = -1;

        while (i < mListView.getChildCount() + (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount())) {

            // still possible to get negative position w/o additional check...
            if (i >= 0) {
                int groupPosition = mAdapter.getGroupPosition(i);
                if (mAdapter.isReminderGroup(groupPosition) || mAdapter.isReminderHeader(groupPosition)) {
                    // The result is a child index within the ListView, not an adapter position, so
                    // it can be passed to getChildAt. It ends up as the last visible reminder row.
                    largestVisibleRemindersSectionIdx = i - mListView.getFirstVisiblePosition() + mListView.getHeaderViewsCount();
                }
            }

            i++;
        }
        // If no reminder row is visible, this is 0, so the first visible child is treated as the
        // first row after the reminders.
        int viewAfterRemindersIdx = largestVisibleRemindersSectionIdx + 1;

        // check if we even have a view after reminders
        if (viewAfterRemindersIdx < mListView.getChildCount()) {
            View viewAfterReminders = mListView.getChildAt(viewAfterRemindersIdx);

            // In reminder action mode the full-size overlay is pushed down to start below the
            // reminders, which covers the notes. Math.max keeps it from moving above the list top
            // when that row is partly scrolled off.
            if (mRemindersActionMode) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                mActionModeOverlay.setLayoutParams(layoutParams);
                mActionModeOverlay.setTranslationY(Math.max(0, viewAfterReminders.getY()));
            } else {
                // Otherwise the overlay is sized to the height above the first non-reminder row.
                // That covers only the reminders, and taps on them are blocked while it shows.
                if (viewAfterReminders != null && viewAfterReminders.getY() >= 0) {// overlay covers the reminders above the first note
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            (int) viewAfterReminders.getY());
                    mActionModeOverlay.setLayoutParams(layoutParams);
                    mActionModeOverlay.setTranslationY(0);
                    mActionModeOverlay.setVisibility(View.VISIBLE);
                    blockReminderItemsSelection(true);
                } else {
                    // no reminders visible above the notes: hide the overlay
                    mActionModeOverlay.setVisibility(View.GONE);
                    blockReminderItemsSelection(false);
                    // The early return keeps a hidden overlay from being faded in by the animation
                    // below.
                    return;
                }
            }
        } else if (mRemindersActionMode) {
            // no reminders below: slide space overlay below list, fading it out isn't necessary
            mActionModeOverlay.setTranslationY(mListView.getHeight());
        }

        if (animate) {
            try {
                AlphaAnimation scaleAnim = new AlphaAnimation(0.0f, 1.0f);
                scaleAnim.setDuration(200);
                mActionModeOverlay.startAnimation(scaleAnim);
            } catch (Exception e) {
                LOGGER.error("updateActionModeOverlayPosition - exception thrown in animation block");
            }
        }
    }

    /**
     * Updates the list for the selected notes or reminders, or for the single selected note,
     * ending multi-select mode if the update fails.
     */
    public void updateNoteList() {
        try {
            // Multi-selected notes take precedence over selected reminders. With neither, only the
            // single selected note is updated.
            if (mNoteMultiSelectMap.size() > 0) {
                // This iterates over a copy because noteListUpdated may change the selection map.
                // The containsKey check skips positions removed earlier in the same loop.
                for (Map.Entry<Integer, String> entry : new HashMap<>(mNoteMultiSelectMap).entrySet()) {
                    if (!mNoteMultiSelectMap.containsKey(entry.getKey())) {
                        LOGGER.warn("updateNoteList - skipping because updated contains position = " + entry.getKey());
                    }
                    else {
                        noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                    }
                }
            } else if (mSelectedReminderMap.size() > 0) {
                for (Map.Entry<Integer, String> entry : new HashMap<>(mSelectedReminderMap).entrySet()) {
                    if (!mSelectedReminderMap.containsKey(entry.getKey())) {
                        LOGGER.warn("updateNoteList - skipping because updated contains position = " + entry.getKey());
                    }
                    else {
                        noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                    }
                }
            } else {
                noteListUpdated(mEntityHelper, mSelectedPosition, mSelectedGuid);
            }
        }
        catch (Exception exception) {
            LOGGER.error("updateNoteList - exception thrown updating while in multiselect mode: ", exception);
            // Any failure ends multi-select mode, so the list is not left holding a stale
            // selection.
            endMultiSelectNoteActionMode();
        }
    }

    public void updateNotebookCover(){
        if (!mIsNotebookShared) {
            mNotebookShareCount = 0;
            updateNotebookCoverInternal();
        } else {
            // The share count is read on an io thread and delivered on the main thread only while
            // the activity is visible. On error the previous count is kept, but the cover is still
            // redrawn.
            this.getAccount().notebooks().emitNumberOfNotebookShareRecipients(getNotebookItemInfo().mNotebookGuid, mIsLinked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(Transformers.bindSingleWhileVisible(mActivity))
                    .subscribe(new BiConsumer<Integer, Throwable>() {
                        @Override
                        public void accept(Integer count, Throwable throwable) throws Exception {
                            if (throwable == null) {
                                mNotebookShareCount = count;
                            } else {
                                LOGGER.error(throwable);
                            }
                            updateNotebookCoverInternal();
                        }
                    });
        }
    }

    @UiThread
    public final void updateNotebookCoverInternal(){
        // A non-business notebook, or one without an original guid, gets a cover with no
        // workspace.
        if(!mIsBusinessNotebook || getNotebookItemInfo().mOriginalNotebookGuid == null){
            updateNotebookCoverInternal(null);
            return;
        }

        // Get the workspace this notebook is a part of, initialize the cover image view
        getAccount().workspaceDao()
                .getWorkspaceContainingNotebook(getNotebookItemInfo().mOriginalNotebookGuid)
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends WorkspaceDataObject>>() {
                    @Override
                    public SingleSource<? extends WorkspaceDataObject> apply(Throwable throwable) throws Exception {
                        // Fall back to the notebook's updated guid and look up its workspace instead
                        return NotebookManager.getInstance()
                                .getUpdateGuidObservable(getAccount(), getNotebookItemInfo().mOriginalNotebookGuid)
                                .filter(new Predicate<String>() {
                                    @Override
                                    public boolean test(String s) throws Exception {
                                        return !s.equals(getNotebookItemInfo().mOriginalNotebookGuid);
                                    }
                                })
                                .flatMapSingle(new Function<String, SingleSource<? extends WorkspaceDataObject>>() {
                                    @Override
                                    public SingleSource<? extends WorkspaceDataObject> apply(String guid) throws Exception {
                                        // Stores the updated guid on the fragment before looking
                                        // up its workspace.
                                        mOriginalNotebookGuid = guid;
                                        return getAccount().workspaceDao().getWorkspaceContainingNotebook(guid);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<WorkspaceDataObject, Throwable>() {
                    @Override
                    public void accept(WorkspaceDataObject workspaceDataObject, Throwable throwable) throws Exception {
                        // If both lookups fail, the throwable is set and the workspace is null, so
                        // the cover is drawn without a workspace.
                        if (workspaceDataObject != null) {
                            updateNotebookCoverInternal(workspaceDataObject);
                        } else {
                            LOGGER.info("No workspace was found for notebook. " + throwable);
                            updateNotebookCoverInternal(null);
                        }
                    }
                });
    }

    public final void updateNotebookCoverVisibility(){
        // Visibility follows the latest selected notebook guid held in NotebookConstant, not this
        // fragment's own guid.
        mNotebookCoverHolder.setVisibility(!TextUtils.isEmpty(NotebookConstant.INSTANCE.getLatestSelectNotebookGuid()) ? View.VISIBLE : View.GONE);
        adjustAppBarLayoutAsync();
    }

    public void updateReminderSubscription(@NonNull SubscriptionSettings subscriptionSettings,
            final boolean showToast) {
        // The guid is captured before the thread starts. The result is applied only if the
        // fragment still shows that notebook when the post runs.
        final String guid = mLinkedNotebookGuid;
        final SubscriptionSettings reminderType = subscriptionSettings;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // Marks the settings dirty along with the new value. The selection skips rows that
                // already hold the requested setting.
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", reminderType.getValue());

                try {
                    getAccount().getWriteHelper().update(
                            EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            values,
                            "guid= ? AND subscription_settings != ?",
                            new String[]{guid, "" + reminderType});
                    // The field update and toast must run on the handler thread. By then the
                    // fragment may have been detached.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            if (mLinkedNotebookGuid != null
                                    && mLinkedNotebookGuid.equals(guid)) {
                                mLinkedNotebookSubscriptionSetting = reminderType;
                                if (showToast) {
                                    int toastMessage = (mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE ? R.string.unsubscribed_to_reminders_in
                                            : R.string.subscribed_to_reminders_in);
                                    if (!TextUtils.isEmpty(mNotebookTitle)
                                            && mActivity != null) {
                                        ToastUtils.showToast(String.format(
                                                mActivity.getString(toastMessage),
                                                mNotebookTitle),
                                                Toast.LENGTH_SHORT);
                                    }
                                }
                                refreshToolbar();
                            }
                        }
                    });
                } catch (Exception exception) {
                    // On failure nothing is posted, and the in-memory setting keeps its old value.
                    LOGGER.error("unable to update reminder subscription: ", exception);
                }
            }
        });
        t.start();
    }

    public final void updateScreenTitle(String name, boolean saveInPrefs) {
        LOGGER.debug("%%%%%%% updateScreenTitle(): set Toolbar title to:" + name);

        // All titles are cleared first, so an empty name leaves them blank. A non-empty name is
        // shown only in the home header select bar.
        setScreenTitle("");

        if(mToolbar != null) {
            mToolbar.setTitle("");
        }

        if (mCollapsingToolbar != null) {
            mCollapsingToolbar.setTitle("");
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.setNoteBookName(name);
        }

    }

    /**
     * A null argument leaves that property unchanged. Posting lets callers use this from any
     * thread.
     */
    public final void updateSkittles(final Integer visibility, final Boolean enabled) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isAttachedToActivity() && mSkittles != null) {
                    if (visibility != null) {
                        mSkittles.setVisibility(visibility);
                    }
                    if (enabled != null) {
                        mSkittles.setEnabled(enabled);
                    }
                }
            }
        });
    }

    @Override
    public void updateTopBanner() {
        // Migration status takes priority over sync status. When neither applies, the banner is
        // hidden.
        if (!shouldShowTopBanner()) {
            hideTopBanner();
            return;
        }
        if (updateTopBannerWithMigrationStatus()) {
            return;
        }

        if (updateTopBannerWithSyncStatus()) {
            return;
        }

        hideTopBanner();
    }

    public NotesHelper createEntityHelper(boolean chunkMode, boolean queueReminders) {
        LOGGER.debug("createEntityHelper()::mIsLinked=" + mIsLinked + "::mPosition=" + mPosition
                + "::chunkMode=" + chunkMode);
        if (DEBUG_DND) {
            LOGGER.debug("createEntityHelper(): " + (queueReminders ? "reminders only" : "both cursors"));
        }

        if (mCurrentFilter == null) {
            mCurrentFilter = new NotesFilter(getAccount());
        }

        checkForNewNotebookGuid();

        int limit = 0;
        if (chunkMode) {
            // Chunk mode loads at least 1000 items, or more if the saved position lies further
            // down. An adapter position of 250 gives 1000, and 1500 gives 1500.
            limit = getAdapterItemPosition(mPosition);

            /*
             * In chunk mode, load at least 1000 items
             */
            if (limit <= 1000) {
                limit = 1000;
            }
        }

        ArrayList<NotesHelper> chunkables = new ArrayList<>();
        ArrayList<NotesHelper> placables = new ArrayList<>();

        if (!queueReminders) {
            // When only reminders are queued, no note helpers are added. The list stays empty, so
            // the index passed below is -1.
            createNoteHelpers(chunkables, chunkMode);
        }

        NotesHelper notesHelper;
        if (mIsLinked) {
            notesHelper = new LinkedNotesHelper(
                    getAccount(), chunkables,
                    chunkables.size() - 1);
        } else {
            notesHelper = new NotesHelper(getAccount(),
                    chunkables,
                    chunkables.size() - 1);
        }

        // Builds the chunked list with the limit worked out above. Outside chunk mode the limit
        // stays 0.
        boolean created = notesHelper.createChunkedList(limit);

        // On failure the helper is still returned, but without groups or a refresh listener.
        if (!created) {
            LOGGER.error("createEntityHelper()::Some problem in DB creation");
            return notesHelper;
        }

        // The reminder-only build stops here and skips notebook metadata, grouping, the listener
        // and chunk scheduling.
        if (queueReminders) {
            return notesHelper;
        }

        // Notebook metadata, default-notebook checks and the subscription banner are refreshed
        // only while this flag is set. It is cleared at the end of the block, so later chunk
        // rebuilds skip these lookups.
        if (mShouldRefreshPermissions) {
            if (isFilterByNotebooks()) {

                String notebookGuid = getFilterNotebookGuid();

                if (!TextUtils.isEmpty(notebookGuid)) {
                    if (mIsLinked) {
                        NotebookUtil.LinkedNotebookInfo linkedNotebookInfo = this.getAccount().notebooks().getNotebookInfo(notebookGuid);

                        if (linkedNotebookInfo != null) {
                            mLinkedNotebookRestrictions = linkedNotebookInfo.mNotebookRestrictions;
                            mLinkedNotebookSubscriptionSetting = linkedNotebookInfo.mSubscriptionSettings;
                            mIsNotebookDirty = linkedNotebookInfo.mDirty;
                            mNotebookTitle = linkedNotebookInfo.mTitle;
                            mNotebookRowId = linkedNotebookInfo.mRowId;
                            mNotebookOwner = linkedNotebookInfo.mUser;
                            mLinkedNotebookGuid = linkedNotebookInfo.mGuid;
                            mOriginalNotebookGuid = linkedNotebookInfo.mOriginalGuid;

                            mStackName = getStackName(getAccount(), mLinkedNotebookGuid);
                            checkIsEditable();
                        }
                    } else {
                        NotebookUtil.NotebookMetaInfo localNotebookInfo = this.getAccount().notebooks().getNotebookMetaInfo(notebookGuid);

                        if (localNotebookInfo != null) {
                            mIsNotebookDirty = localNotebookInfo.mIsDirty;
                            mNotebookRowId = localNotebookInfo.mRowId;
                            mNotebookTitle = localNotebookInfo.mNotebookName;
                            mNotebookGuid = localNotebookInfo.mNotebookGuid;
                            mNotebookOwner = getAccount().info().getDisplayUsername();

                            mStackName = getStackName(getAccount(), mNotebookGuid);
                        }
                    }
                    // Rebuilds the options menu so its items match the notebook data just loaded.
                    mActivity.invalidateOptionsMenu();
                }
            } else if (isFilterByInactiveNotes()) {
                // Trash is titled differently for a business context than for a personal one.
                boolean isBusiness = Global.accountManager().getAccount().isBusinessContext();
                mNotebookTitle = mActivity.getString(isBusiness ? R.string.business_trash : R.string.trash);
            }

            if (mDefaultBusinessNotebook != null) {
                NotebookUtil.LinkedNotebookInfo ninfo = this.getAccount().notebooks().getNotebookInfo(mDefaultBusinessNotebook);

                if (ninfo != null) {
                    mDefaultBusinessNotebookPermissions = ninfo.mNotebookRestrictions;
                }
                // The default business notebook is dropped if it is unknown, has sync mode NEVER
                // or NONE, or is not writable. It is then reset on the handler thread.
                if (ninfo == null
                        || ninfo.mSyncState == SyncMode.NEVER
                        || ninfo.mSyncState == SyncMode.NONE
                        || !LinkedNotebookRestrictionsUtil.isNotebookWritable(mDefaultBusinessNotebookPermissions)) {
                    mDefaultBusinessNotebookPermissions = null;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setupDefaultBusinessNotebook(false);
                        }
                    });
                }
            }

            // The default personal notebook title is looked up only while it is not yet cached. It
            // is needed only when the current notebook has no title, or is linked and not
            // writable.
            if (TextUtils.isEmpty(mDefaultNotebookTitle) &&
                    (TextUtils.isEmpty(mNotebookTitle) ||
                            (mIsLinked && !LinkedNotebookRestrictionsUtil.isNotebookWritable(mLinkedNotebookRestrictions)))) {
                String notebookGuid = this.getAccount().info().getDefaultPersonalNotebook();
                if (!TextUtils.isEmpty(notebookGuid)) {
                    NotebookUtil.NotebookMetaInfo localNotebookInfo = this.getAccount().notebooks().getNotebookMetaInfo(notebookGuid);
                    if (localNotebookInfo != null) {
                        mDefaultNotebookTitle = localNotebookInfo.mNotebookName;
                    }
                }
            }
        }

        mHideReminders = true;

        mReminderPreviewTitle = notesHelper.getReminderPreviewTitle();
        mReminderCount = notesHelper.getReminderCount();

        if (mHideReminders) {
            notesHelper.disableRemindersHelpers();
        }

        notesHelper.createGroups();
        notesHelper.setRefreshListener(this);

        mHiddenReminderCount = 0;

        if (placables.size() > 0) {
            NotesHelper rHelper = new NotesHelper(getAccount(), placables, 0);
            if (rHelper.createChunkedList(0)) {
                mHiddenReminderCount = rHelper.getReminderCount() - mReminderCount;
            }
        }

        // The reminder header is added when any reminders are counted, visible or hidden.
        if (mReminderCount + mHiddenReminderCount > 0) {
            notesHelper.addReminderHeaderGroup();
        }

        if (mShouldRefreshPermissions) {
            boolean hideReminderSubscriptionWarning = true;
            // The banner needs all of these: a linked notebook filter, no earlier dismissal for
            // this notebook, at least one reminder, no current subscription, and restrictions that
            // allow in-app reminder notifications. Any other case hides the subscription card.
            if (mActivity != null && mIsLinked && isFilterByNotebooks() && !getAccount().info().isReminderSubscriptionBannerDismissedForNotebook(mLinkedNotebookGuid) && mReminderCount > 0
                    && mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE) {

                if (mLinkedNotebookRestrictions != null && !mLinkedNotebookRestrictions.isNoSetReminderNotifyInApp()) {

                    hideReminderSubscriptionWarning = false;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mDisplayedReminderBanner = true;
                        }
                    });
                }
            }
            if (hideReminderSubscriptionWarning) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAttachedToActivity()) {
                            hideSubscriptionCard();
                        }
                    }
                });
            }

            // Cleared so the block above runs once per permission refresh rather than once per
            // chunk.
            mShouldRefreshPermissions = false;
        }

        // While more chunks remain, the helper is passed to the handler as message 101 after 100
        // ms. The shortcuts cache is started only once the last chunk is in.
        if (notesHelper.hasNextChunk()) {
            // Load the next chunk shortly afterwards
            Message msg = mHandler.obtainMessage(101);
            msg.obj = notesHelper;
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            if (mActivity != null) {
                getAccount().shortcuts().initShortcutsCache(false);
            }
        }
        if (isFilterByNotebooks()) {
            final String notebookGuid = getFilterNotebookGuid();
            // The notebook's order time is set only on the first build for this fragment, when no
            // helper exists yet.
            if (mEntityHelper == null) {
                getAccount().notebooks().setNotebookOrder(notebookGuid, mIsLinked,
                        System.currentTimeMillis());
            }
            if (mIsLinked) {
                // A linked notebook always counts as shared. A personal one counts as shared only
                // when its status is SHARED or WORLD.
                mIsNotebookShared = true;
                if (mIsBusinessNotebook) {
                    mIsBusinessNotebookPublished = getAccount().notebooks().isNotebookPublished(
                            notebookGuid);
                }
                mIsNotebookOffline = getAccount().notebooks().isNotebookOffline(notebookGuid,
                        true);
            } else {
                mIsNotebookShared = getAccount().notebooks().getNotebookSharedStatus(notebookGuid) == NotebookUtil.NotebookSharedStatus.SHARED ||
                        getAccount().notebooks().getNotebookSharedStatus(notebookGuid) == NotebookUtil.NotebookSharedStatus.WORLD;

                mIsNotebookOffline = getAccount().notebooks().isNotebookOffline(notebookGuid,
                        false);
            }
            // Replaces the -1 default once a notebook filter is active.
            mNotebookSizeInBytes = getAccount().notebooks().getNotebookSize(notebookGuid, mIsLinked);
        }

        return notesHelper;
    }

    public void endMultiSelectNoteActionMode(boolean callbackOnMainThread) {
        // When a main-thread callback is requested from another thread, the call re-posts itself
        // with false. This keeps it from posting again.
        if (callbackOnMainThread && !Utils.isMainThread()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    endMultiSelectNoteActionMode(false);
                }
            });
            return;
        }
        // Runs when there are selections or an action mode is active. Otherwise the call does
        // nothing.
        if ((mNoteMultiSelectMap != null && mNoteMultiSelectMap.size() != 0) ||
                isActionModeStarted()) {
            LOGGER.debug("endMultiSelectNoteActionMode - called");
            mNoteMultiSelectMap.clear();
            mShareNotesMenuItem = null;
            mMoveNotesMenuItem = null;
            if (mAdapter != null) {
                mAdapter.setMultiSelectMode(false);
                // Passes the now-empty selection so the adapter clears its selected notes.
                mAdapter.setSelectedGuids(mNoteMultiSelectMap.values());
                getNotesCount();
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).showHomeFragmentHeader();
                }
            }
            endActionModeShared();
            if(getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideCustomBottomView();
            }
        }
    }

    /**
     * Inflates the stub on the first call only and keeps the found views for later calls. The icon
     * text wins over the drawable, and the holder is always made visible at the end.
     */
    public final void fillEmptyView(final String icon, final Drawable imageDraw, final @StringRes int titleId, final String text) {
        if (mEmptyView == null) {
            mEmptyView = (ViewGroup) mEmptyViewStub.inflate();
            mEmptyViewHolder = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_view_holder);
            mEmptyListIcon = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_icon);
            mEmptyListImageView = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_image_view);
            mEmptyListTitle = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_title);
            mEmptyListText = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_text);
            NoteListFragmentUtils.INSTANCE.emptyListTouchEvent(getContext(), this, mEmptyViewHolder);
        }
        mEmptyListTitle.setText(titleId);
        mEmptyListTitle.setTextColor(mActivity.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_note_list_empty_title));

        mEmptyListText.setVisibility(View.VISIBLE);
        // The drawable goes right after the first left double quotation mark. For "Tap “x”" the
        // quote is at index 4, so the position is 5. A text without such a mark, an empty one
        // included, is shown as it is. text must be non-null.
        int quote = text.indexOf("\u201c");
        SpannableString ss = quote < 0 ? new SpannableString(text) : strAddDrawble(mContext, quote + 1, text, com.obnevio.everconnection.R.mipmap.ic_create_voice_note);
        mEmptyListText.setText(ss);
        mEmptyListText.setTextColor(mActivity.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_note_list_empty_content));


        int padding = Utils.convertToPx(120.0F);
        mEmptyViewHolder.setPadding(0, 0, 0, padding);

        // Hide both first so at most one of icon or image shows, and neither when both arguments
        // are null.
        mEmptyListIcon.setVisibility(View.GONE);
        mEmptyListImageView.setVisibility(View.GONE);
        if (icon != null) {
            mEmptyListIcon.setVisibility(View.VISIBLE);
            mEmptyListIcon.setText(icon);
        } else if (imageDraw != null) {
            mEmptyListImageView.setImageDrawable(imageDraw);
            // On phones in landscape the drawable is set but stays hidden, leaving room for the
            // text.
            if (mbIsTablet || !ContextKt.isLandscape(mActivity)) {
                mEmptyListImageView.setVisibility(View.VISIBLE);
            }
        }

        mEmptyViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Handle a click on the new note icon.
     *
     * @param context  The Activity that starts the new note screen.
     * @param anchorTo This optional view will provide a transition animation if
     *                 present.
     * @param noteType The type of note to be created.
     */
    public void handleNewNoteClick(Activity context, View anchorTo, boolean createShortcut, NoteType noteType) {

        LOGGER.info("handleNewNoteClick() - " + noteType);

        if (noteType == null || context == null) return;

        final Intent intent = new Intent();

        // While this flag is set, the click only starts default business notebook setup and clears
        // the flag, so no note is created until the next click.
        if (mDisablePromptForDefaultNotebook) {
            GATracker.trackEvent("internal_android_click", "NoteListFragment", "addBusinessNoteDefaultNoteSetup", 0);
            mDisablePromptForDefaultNotebook = false;
            setupDefaultBusinessNotebook(true);
            return;
        }

        // Filter 1 is the tag view (see the tag check below). Business tags are excluded, so they
        // still follow the linked notebook path.
        boolean shouldStartInDefaultNotebook =
                mCurrentFilter != null && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS && !mIsBusinessTags;

        if (mIsLinked && !shouldStartInDefaultNotebook) {

            // we will create a new note in the current linked notebook
            boolean success = false;
            String notebookGuid = null;
            boolean isDefaultNotebook = true;

            // A set business default notebook takes priority. If it is not writable the note goes
            // to the personal default notebook, even when the linked notebook itself is writable.
            if (mDefaultBusinessNotebook != null) {
                // we will try to create a note in business default notebook first
                if (LinkedNotebookRestrictionsUtil.isNotebookWritable(mDefaultBusinessNotebookPermissions)) {
                    notebookGuid = mDefaultBusinessNotebook;
                    success = true;
                }
            } else {
                if (LinkedNotebookRestrictionsUtil.isNotebookWritable(mLinkedNotebookRestrictions)) {
                    // A writable linked notebook without a notebook filter puts a null
                    // LINKED_NOTEBOOK_GUID, and EXTRA_IS_DEFAULT_NOTEBOOK stays true.
                    if (isFilterByNotebooks()) {
                        notebookGuid = getFilterNotebookGuid();
                        isDefaultNotebook = false;
                    }
                    success = true;
                }
            }
            if (success) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            } else {
                // The toast explaining the fallback appears only under filter 2; the fallback
                // itself happens for any filter.
                if (mCurrentFilter != null && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_NOTEBOOKS) {
                    ToastUtils.showToast(mActivity.getResources().getString(com.obnevio.everconnection.R.string.create_note_in_default_notebook_msg), Toast.LENGTH_LONG);
                }
                intent.putExtra("NOTEBOOK_GUID", getAccount().info().getDefaultPersonalNotebook());
            }
            intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", isDefaultNotebook);
        } else if (isFilterByNotebooks()) {

            // we will create a new note in the current regular notebook
            intent.putExtra("NOTEBOOK_GUID", getFilterNotebookGuid());
            intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", false);
        }

        if (!TextUtils.isEmpty(mNoteStoreUrl)) {
            intent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
        }
        if (mVisibleState != 0) {
            // check if we are in tag view.
            if (mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_TAGS) {
                // get the tag names and add it to the intent as an extra.
                if (mIntent != null) {
                    Bundle b = mIntent.getExtras();
                    if (b != null && b.containsKey("NAME")) {
                        intent.putStringArrayListExtra("TAG_NAME_LIST", tagListFromString(b.getString("NAME")));
                    }
                }
            }
        }

        Intent returnedIntent = SkittlesController.getNewNoteIntent(mActivity, intent, noteType, createShortcut, mIsUserInBusinessContext);

        Global.accountManager().putAccount(returnedIntent, getAccount());

        if (returnedIntent == null) {
            return;
        }

        // The for-result flag is one-shot: cleared after launch with request code 10, so later
        // reminders use the animated launch.
        if (noteType == NoteType.REMINDER && mStartReminderForResult) {
            mReminderCreationInProgress = true;
            startActivityForResult(returnedIntent, 10);
            mStartReminderForResult = false;
        } else {
            ActivityUtil.startActivityWithExpandFromViewAnimation(context, returnedIntent, anchorTo);
        }
    }

    public void handleNoteClick(int position, @Nullable View anchorTo, boolean allowSkitch) {
        if (DEBUG_DND) {
            LOGGER.info("handleNoteClick - position = " + position
                    + "; isActionModeStarted = " + isActionModeStarted()
                    + "; mRemindersActionMode = " + mRemindersActionMode);
        }
        // Negative positions never reach the adapter or helper.
        if (position < 0) {
            LOGGER.warn("handleNoteClick - position is negative; returning now");
            return;
        }
        // In action mode a click changes selection instead of opening. Reminder rows respond only
        // in reminders action mode, note rows only outside it, and a mismatched click is ignored.
        if (isActionModeStarted()) {
            // selection.
            final int groupPosition = mAdapter.getGroupPositionFromCursorPosition(position);
            final boolean isItemReminderGroup = mAdapter.isReminderGroup(groupPosition);

            if (isItemReminderGroup && mRemindersActionMode) {
                int currentItemPosition = mAdapter.getRawPositionFromCursorPosition(position);
                selectReminder(currentItemPosition, position);
                return;
            }

            if (!isItemReminderGroup && !mRemindersActionMode) {
                addMultiSelectPosition(position, anchorTo);
            }
            return;
        }

        setSelectedPosition(position, mEntityHelper.getGuid(position));

        try {
            // In shortcut-creation mode the note is not opened. A pin-shortcut result is returned
            // to the caller and the activity finishes.
            if (mbIsCreateShortcut) {
                Intent shortcutIntent = new Intent();
                shortcutIntent.setAction("com.obnevio.everconnection.action.VIEW_NOTE");
                shortcutIntent.putExtra("GUID", mEntityHelper.getGuid(position));
                shortcutIntent.putExtra("NAME", mEntityHelper.getTitle(position));

                shortcutIntent.putExtra("NOTE_RESTRICTIONS", mEntityHelper.getNoteRestrictionsInt(position));
                if (mIsLinked) {
                    shortcutIntent.putExtra("LINKED_NB", mEntityHelper.getNotebookGuid(position));
                    shortcutIntent.putExtra("LINKED_NB_RESTRICTIONS", mEntityHelper.getNotebookRestrictions(position));
                    shortcutIntent.putExtra("IS_BUSINESS_NB", mIsBusinessNotebook);
                }
                if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                    shortcutIntent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
                }

                Global.accountManager().putAccount(shortcutIntent, getAccount());

                // A 48x48 note thumbnail is used when one exists, otherwise the launcher shortcut
                // drawable.
                Bitmap bitmap = SnippetHelper.getSnippetThumbnail(mActivity, mEntityHelper, position, mIsLinked, 48, 48, getAccount());
                IconCompat iconCompat;
                if (bitmap != null) {
                    iconCompat = IconCompat.createWithBitmap(bitmap);
                } else {
                    iconCompat = IconCompat.createWithResource(mActivity, com.obnevio.everconnection.R.drawable.vd_ic_launcher_shortcut);
                }

                String shortcutName = mEntityHelper.getTitle(position);
                // The title is also the shortcut id, so two notes with the same title produce the
                // same id.
                ShortcutInfoCompat pinShortcutInfo =
                        new ShortcutInfoCompat.Builder(mContext, shortcutName)
                                .setIntent(shortcutIntent)
                                .setIcon(iconCompat)
                                .build();

                Intent result = ShortcutManagerCompat.createShortcutResultIntent(mContext, pinShortcutInfo);

                setResult(Activity.RESULT_OK, result);
                finishActivity();

                GATracker.trackEvent("internal_android_click", "NoteListFragment", "createShortcut", 0);

            } else {
                ContentClass contentClass = mEntityHelper.getContentClassObject(position);

                // An empty content class falls back to the one derived from the note's source app.
                if (contentClass.isEmpty()) {
                    contentClass = ContentClass.ofSourceApp(mEntityHelper.getSourceApp(position));
                }
                // The note goes to its helper app only if one exists or an upsell intent is
                // offered. Skitch also needs allowSkitch, and personal-only classes need a
                // personal note.
                if ((contentClass.hasAppHelper() || contentClass.getUpsellIntent(mActivity) != null) &&
                        (!ContentClass.SKITCH.equals(contentClass) || allowSkitch) &&
                        (!contentClass.onlyAllowsPersonal() || mEntityHelper.isPersonalNote(position))) {
                    String guid = mEntityHelper.getGuid(position);
                    String notebookGuid = mEntityHelper.getNotebookGuid(position);

                    Intent i = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
                    i.putExtra("NOTE_GUID", guid);
                    if (mIsLinked) {
                        i.putExtra("LINKEDNB_GUID", notebookGuid);
                    }
                    contentClass.saveIn(i);

                    handleFragmentAction(i);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("note_guid", mEntityHelper.getGuid(position));
                intent.putExtra("NOTE_TYPE", 4);
                intent.putExtra("NAME", mEntityHelper.getTitle(position));
                intent.putExtra("NOTE_RESTRICTIONS", mEntityHelper.getNoteRestrictionsInt(position));

                if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                    intent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
                }

                // Only filter 15 counts here, although isTrash also accepts 14.
                boolean showingTrash = mCurrentFilter != null && mCurrentFilter.getFilterBy() == NotesFilter.FILTER_BY_INACTIVE_BUSINESS_NOTES;
                int actionCause = 0;
                if (mCurrentFilter != null) {
                    // Filters 1 and 10 give cause 7. Any other filter gives 5 only when sorted by
                    // date updated, else 0. No filter at all gives 0.
                    switch (mCurrentFilter.getFilterBy()) {
                        case NotesFilter.FILTER_BY_TAGS:
                        case NotesFilter.FILTER_BY_LINKED_TAGS:
                            actionCause = 7;
                            break;
                        default:
                            if (mCurrentSortCriteria == NotesHelper.Sort.BY_DATE_UPDATED_91) {
                                actionCause = 5;
                            }
                            break;
                    }
                }
                intent.putExtra("ACTION_CAUSE", actionCause);

                if (mIsLinked || showingTrash) {
                    // For linked notebooks and deleted notes, pass the notebook
                    // the note belongs to, so the note can be modified wherever it is.

                    intent.putExtra("LINKED_NB", mEntityHelper.getNotebookGuid(position));
                    intent.putExtra("LINKED_NB_RESTRICTIONS", mEntityHelper.getNotebookRestrictions(position));
                    // Notes opened from trash are always flagged as business here, regardless of
                    // mIsBusinessNotebook.
                    if (mIsBusinessNotebook || showingTrash) {
                        intent.putExtra("IS_BUSINESS_NB", true);
                        GATracker.trackEvent("internal_android_show", "/businessNoteView", "", 0);
                    }
                }

                // pass the search key along if we are currently on search view
                if (mbIsSearch) {
                    String searchKeyStr = mIntent.getStringExtra("KEY");
                    intent.putExtra("EXTRA_KEY", searchKeyStr);
                }

                // A copy of the list intent is passed, so later changes to mIntent do not reach
                // the note view.
                intent.putExtra("NOTE_LIST_INFO", new Intent(mIntent));
                intent.putExtra("POSITION", position);

                if (isDeletedNoteListView()) {
                    intent.putExtra("DELETED_NOTE", true);
                }

                addScrollStateExtras(intent);
                contentClass.saveIn(intent);
                intent.putExtra("SOURCE", mEntityHelper.getSource(position));

                if (mPopUp) {
                    intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getAloneActivityClass());
                } else {
                    intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getActivityClass());
                }
                // Both paths use request code NOTE_LIST_VIEW_NOTE. An anchor view only adds the expand animation.
                if (anchorTo != null) {
                    handleFragmentAction(this, intent, FragmentIDs.FragmentRequestCodes.NOTE_LIST_VIEW_NOTE, ActivityUtil.makeExpandFromViewAnimation(anchorTo));
                } else {
                    handleFragmentAction(intent, FragmentIDs.FragmentRequestCodes.NOTE_LIST_VIEW_NOTE);
                }

                // A non-empty filter key is tracked as a search click.
                if (mCurrentFilter != null && !TextUtils.isEmpty(mCurrentFilter.getFilterKey())) {
                    GATracker.trackEvent("internal_android_click", mActivity.getClass().getSimpleName(), "note_search", 0);
                } else {
                    GATracker.trackEvent("internal_android_click", mActivity.getClass().getSimpleName(), "note", 0);
                }
            }

        } catch (Exception e) {
            // Any failure while building or launching is logged and the click does nothing.
            LOGGER.error("handleNoteClick()::" + "error=", e);
        }
    }

    /**
     * Filters 0, 7, 8 and 18 all count as the all-notes list.
     */
    public final boolean isFilterByAllNotes(int filterBy) {
        return filterBy == NotesFilter.FILTER_BY_CURRENT_ALL_NOTES || filterBy == NotesFilter.FILTER_BY_ALL_USER_NOTES || filterBy == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES || filterBy == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES;
    }

    public boolean isTrash(int filterBy) {
        return filterBy == NotesFilter.FILTER_BY_INACTIVE_BUSINESS_NOTES || filterBy == NotesFilter.FILTER_BY_INACTIVE_PERSONAL_NOTES;
    }


    /**
     * Same as the three-argument form with force off.
     */
    public final void refresh(int why, long delayMillis) {
        refresh(why, delayMillis, false);
    }

    public final void refreshSkittleVisibility(final int why) {
        if (mSkittles == null) {
            LOGGER.warn("refreshSkittleVisibility - mSkittles is null; aborting");
            return;
        }

        // The button shows only for reason 0 when shouldShowSkittle agrees. Every other reason
        // hides it. Writability is passed only under a notebook filter, else null.
        if (why == 0 && shouldShowSkittle()) {
            LOGGER.debug("refreshSkittleVisibility - setting VISIBLE and sliding in");
            updateSkittles(View.VISIBLE, isFilterByNotebooks() ? isNotebookWritable() : null);
            // Immediate slide-in is one-shot and the flag is cleared after use.
            if (mSlideInImmediate) {
                mSkittles.slideInImmediate();
                mSlideInImmediate = false;
            } else {
                mSkittles.slideIn();
            }

        } else {
            LOGGER.debug("refreshSkittleVisibility - setting GONE and sliding out");
            updateSkittles(View.GONE, null);
            mSkittles.slideOut();
        }
    }

    /**
     * Posts message 5 with arg1 = why and arg2 = 1 when forced, else 0. Without a handler the
     * request is dropped.
     */
    public final void refresh(int why, long delayMillis, boolean force) {

        if (mHandler != null) {
            LOGGER.debug("refresh called -- "
                    + why + " delayMillis = " + delayMillis + " " + SystemUtils.getCurrentStackTraceAsString(5));
            Message m = mHandler.obtainMessage(MSG_REFRESH_CURSOR);
            m.arg1 = why;
            m.arg2 = force ? 1 : 0;
            mHandler.sendMessageDelayed(m, delayMillis);
        }
    }

    public int getLayoutId() {
        return com.obnevio.everconnection.R.layout.note_list_layout;
    }

    @Override
    public String getFragmentName() {
        return "NoteListFragment";
    }

    @Override
    public String getGAName() {
        return "NoteListFragment";
    }

    @Override
    public boolean canHaveThirdColumnForTablet() {
        return true;
    }

    @Override
    public int getDialogId() {
        return 2100;
    }


    @UiThread
    public final void updateNotebookCoverInternal(@Nullable final WorkspaceDataObject notebookDO) {
        {
            /* update info about shared notebook */
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, mNotebookCoverTopMargin, 0, 0);

            mNotebookShareIconView.setVisibility(View.INVISIBLE);
            mNotebookInfoTv.setText("");

            refreshToolbar();

            mNotebookShareInfoHolder.setVisibility(View.GONE);


            // The filter key is read at click time, not when the listener is set.
            mNotebookShareInfoHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = getMessageComposerIntent(mCurrentFilter.getFilterKey(), false);
                    startActivity(i);
                }
            });
        }

        {
            /* update info about notebook availability in offline */
            StringBuilder sb = new StringBuilder();

            if (mIsNotebookOffline) {
                sb.append(mActivity.getString(com.obnevio.everconnection.R.string.available_offline_nb_header));
                // The switch changes only when it disagrees with mIsNotebookOffline, and without
                // notifying, so syncing the UI does not re-trigger the offline toggle.
                if (!mOfflineNotebookSwitch.isChecked()) {
                    // update the switch without firing its listener
                    mOfflineNotebookSwitch.setCheckedDontNotify(true);
                }
            } else {
                sb.append(mActivity.getString(com.obnevio.everconnection.R.string.not_available_offline));
                if (mOfflineNotebookSwitch.isChecked()) {
                    // update the switch without firing its listener
                    mOfflineNotebookSwitch.setCheckedDontNotify(false);
                }
            }

            // A negative size (initially -1) means unknown and is left out of the text.
            if (mNotebookSizeInBytes >= 0) {
                sb.append(" ");
                sb.append(MemoryStatus.formatSizeWithMinimum1KB(mNotebookSizeInBytes));
            }

            mOfflineNotebookText.setText(sb);
        }

        // The cover is hidden on tablets and shown on phones.
        mNotebookCoverView.setVisibility(
                TabletUtil.isTablet()
                        ? View.GONE
                        : View.VISIBLE);

        updateNotebookCoverVisibility();
        ActionBarUtil.refreshToolbarShadow(mActivity, this);

    }

    public final void adjustAppBarLayoutAsync() {
    }

    public void createAndroidShortcutsToNotes() {
    }

    @Override
    public void onLocalCheckedResult(boolean showLock) {
    }

    @Override
    public void onServerCheckedResult(boolean showLock) {
    }

	/**
	 * With SOURCE retention this annotation has no effect at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface RefreshCursorLevel {}

    public class TutorialTargetPromptCallback implements MaterialTapTargetPrompt.OnHidePromptListener,
            MaterialTapTargetPrompt.ViewFinder {

        @NonNull
        public final Tutorial.StepImpl mStepImpl;
        public boolean mOnHidePromptCalled;
        public boolean mSuccess;
        public boolean mComplete;

        private TutorialTargetPromptCallback(@NonNull Tutorial.StepImpl step) {
            mStepImpl = step;
        }

        @Override
        public View findView() {
            // Returning null here means no target view was found for the prompt.
            if (mActivity == null) {
                LOGGER.error("mActivity is null");
                return null;
            }
            EvernoteFragmentActivity activity = mActivity;
            final View skittle = activity.findViewById(R.id.skittle_0);
            if (skittle == null) {
                LOGGER.error("Click skittle target is null");
                return null;
            }
            final View target = skittle.findViewById(R.id.msl_icon);
            if (target == null) {
                LOGGER.error("Click skittle target is null");
                return null;
            }
            final int[] locationOnScreen = ViewUtil.getLocationOnScreen(target);
            // A zero coordinate only logs a warning; the target is still returned.
            if (locationOnScreen[0] == 0 || locationOnScreen[1] == 0) {
                LOGGER.warn("Click skittle target location is 0");
            }
            return target;
        }

        @Override
        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
            // Only records the tap result here; the step is updated once the hide finishes.
            mSuccess = tappedTarget;
            mOnHidePromptCalled = true;
        }

        @Override
        public void onHidePromptComplete() {
            // Completion can be reported more than once, so only the first call updates the step,
            // the shared fields and the loaded-step set.
            if (mComplete) {
                LOGGER.error("Prompt already complete");
                return;
            }
            mComplete = true;

            // Cleared only when it still points at this callback, so a newer prompt's callback is
            // never dropped.
            if (mTutorialTargetPromptCallback == this) {
                mTutorialTargetPromptCallback = null;
            }

            // Without a hide event there is no tap result, so the step is neither marked complete
            // nor failed and stays loaded.
            if (!mOnHidePromptCalled) {
                return;
            }

            resetSkittleFleEventTracked();

            // A tap on the target opens the skittles before the step is marked complete.
            if (mSuccess) {
                mSkittles.toggleOpenState(true);

                if (mStepImpl.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_PLUS) {
                    GATracker.trackEvent("nau", "FLE", "fab_tap");
                }

                mStepImpl.markComplete();
            } else {
                mStepImpl.markFailure();
                // On failure the empty view is shown again if one is attached.
                if (mEmptyViewHolder != null) {
                    AnimatorCompat.visibility(mEmptyViewHolder, View.VISIBLE);
                }
            }

            mLoadedTutorialSteps.remove(mStepImpl.getStepRef());
            mTutorialTargetPrompt = null;
        }
    }

    @Override
    public boolean shouldShowSkittle() {
        return true;
    }

    @Override
    public boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    @Override
    public void refreshCardViews() {}

    public void startMultiSelectNoteActionMode() {

    }

    @Override
    public void onServerCheckerFail() {}

    public void refreshPromoCard() {}

    /**
     * Throws the given throwable without declaring it as a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write "throw rethrow$(e)".
        throw (T) thrown;
    }

    /**
     * Action mode of the note multi-select. Its bar is a HomeNoteListSelectMenuView put at the
     * bottom of MainActivity: delete, move, tag and a "more" menu (share, copy, copy links,
     * shortcuts, home screen). Ending the mode ends the multi-select.
     */
    public class NoteListActionMode implements ActionMode.Callback {
        // What the selection was made of when the mode started.
        public final boolean allLinked;
        public final boolean allBusiness;

        public NoteListActionMode(boolean allLinked, boolean allBusiness) {
            this.allLinked = allLinked;
            this.allBusiness = allBusiness;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActivity.setActionMode(mode);
            // Nothing is selected yet: the selection is cleared before the mode starts.
            mode.setTitle(mActivity.getString(R.string.selected_n, 0));

            final HomeNoteListSelectMenuView menuView = new HomeNoteListSelectMenuView(mActivity);
            menuView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuView.setMenuInterface(new SelectMenuInterface(this));
            menuView.setNoteQuickClickListener(new AddShortcutsClickListener(this, menuView));
            menuView.setRemoveShortCutClickListener(new RemoveShortcutsClickListener(this, menuView));
            menuView.setNoteAddToLauncherClickListener(new AddToHomeScreenClickListener(this, menuView));
            menuView.setNoteCopyClickListener(new DuplicateNotesClickListener(this));
            menuView.setNoteCopyLinkClickListener(new CopyNoteLinksClickListener(this, menuView));
            menuView.setDeleteOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackMultiSelectAction("delete_notes");
                    if (noSelectedNote()) {
                        return;
                    }
                    betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_CONFIRM);
                }
            });
            menuView.setMoveOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackMultiSelectAction("move_notes");
                    if (noSelectedNote()) {
                        return;
                    }
                    startNotebookPickerActivityToMoveNotes();
                }
            });
            menuView.setNoteTagOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackMultiSelectAction("tag_notes");
                    if (noSelectedNote()) {
                        return;
                    }
                    startTagEditActivity();
                }
            });
            menuView.setNoteShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackMultiSelectAction("share_notes");
                    if (noSelectedNote()) {
                        return;
                    }
                    shareNotes();
                    menuView.dismissMenuDialog();
                }
            });
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showCustomBottomView(menuView);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            endMultiSelectNoteActionMode();
        }

        // Same check as the "more" menu items: an empty selection only shows a toast.
        public final boolean noSelectedNote() {
            if (mNoteMultiSelectMap != null && mNoteMultiSelectMap.size() == 0) {
                ToastUtils.cancelAllToasts();
                ToastUtils.showToast(R.string.select_at_least_one_note);
                return true;
            }
            return false;
        }

        public class AddShortcutsClickListener implements View.OnClickListener {
            public final NoteListActionMode outer;
            public final HomeNoteListSelectMenuView menuView;

            public AddShortcutsClickListener(NoteListActionMode outer, HomeNoteListSelectMenuView menuView) {
                this.outer = outer;
                this.menuView = menuView;
            }

            @Override
            public void onClick(View v) {
                // The action is tracked before the selection check, so taps with nothing selected are
                // counted too.
                NoteListFragment.this.trackMultiSelectAction("add_note_shortcuts");

                // Only a non-null empty map shows the toast, and the menu stays open; a null map reaches
                // the else branch.
                if(NoteListFragment.this.mNoteMultiSelectMap != null && NoteListFragment.this.mNoteMultiSelectMap.size() == 0){
                    ToastUtils.cancelAllToasts();
                    ToastUtils.showToast(R.string.select_at_least_one_note);
                }else {
                    NoteListFragment.this.createShortcutsToNotes();
                    menuView.dismissMenuDialog();
                }
            }
        }

        public class RemoveShortcutsClickListener implements View.OnClickListener {
            public final NoteListActionMode outer;
            public final HomeNoteListSelectMenuView menuView;

            public RemoveShortcutsClickListener(NoteListActionMode outer, HomeNoteListSelectMenuView menuView) {
                this.outer = outer;
                this.menuView = menuView;
            }

            @Override
            public void onClick(View v) {
                // Tracked before the check, so removal taps with nothing selected are counted as well.
                NoteListFragment.this.trackMultiSelectAction("remove_note_shortcuts");

                // Only a non-null empty map shows the toast and keeps the menu open; a null map goes on to
                // removal.
                if(NoteListFragment.this.mNoteMultiSelectMap != null && NoteListFragment.this.mNoteMultiSelectMap.size() == 0){
                    ToastUtils.cancelAllToasts();
                    ToastUtils.showToast(R.string.select_at_least_one_note);
                }else {
                    NoteListFragment.this.removeShortcutsToNotes();
                    menuView.dismissMenuDialog();
                }
            }
        }

        public class AddToHomeScreenClickListener implements View.OnClickListener {

            public final NoteListActionMode outer;
            public final HomeNoteListSelectMenuView menuView;

            public AddToHomeScreenClickListener(NoteListActionMode outer, HomeNoteListSelectMenuView menuView) {
                this.outer = outer;
                this.menuView = menuView;
            }

            @Override
            public void onClick(View v) {
                // Tracked before the check, so home screen taps with nothing selected are counted too.
                NoteListFragment.this.trackMultiSelectAction("add_android_homescreen");

                // Only a non-null empty map shows the toast and keeps the menu open; a null map goes on to
                // create shortcuts.
                if(NoteListFragment.this.mNoteMultiSelectMap != null && NoteListFragment.this.mNoteMultiSelectMap.size() == 0){
                    ToastUtils.cancelAllToasts();
                    ToastUtils.showToast(R.string.select_at_least_one_note);
                }else {
                    NoteListFragment.this.createAndroidShortcutsToNotes();
                    menuView.dismissMenuDialog();
                }
            }
        }

        public class DuplicateNotesClickListener implements View.OnClickListener {
            public final NoteListActionMode outer;

            public DuplicateNotesClickListener(NoteListActionMode outer) {
                this.outer = outer;
            }

            @Override
            public void onClick(View v) {
                // Tracked before the check, so taps with an empty selection are counted.
                NoteListFragment.this.trackMultiSelectAction("duplicate_notes");

                // A null map reaches the picker. Unlike the other menu actions, no menu is dismissed here.
                if(NoteListFragment.this.mNoteMultiSelectMap != null && NoteListFragment.this.mNoteMultiSelectMap.size() == 0){
                    ToastUtils.cancelAllToasts();
                    ToastUtils.showToast(R.string.select_at_least_one_note);
                }else {
                    NoteListFragment.this.startNotebookPickerActivityToDuplicateNotes();
                }
            }
        }

        public class CopyNoteLinksClickListener implements View.OnClickListener {
            public final NoteListActionMode outer;
            public final HomeNoteListSelectMenuView menuView;

            public CopyNoteLinksClickListener(NoteListActionMode outer, HomeNoteListSelectMenuView menuView) {
                this.outer = outer;
                this.menuView = menuView;
            }

            @Override
            public void onClick(View v) {
                // Tracked before the check, so taps with nothing selected are counted too.
                NoteListFragment.this.trackMultiSelectAction("copy_note_links");

                // Only a non-null empty map shows the toast and keeps the menu open; a null map goes on to
                // copy links.
                if(NoteListFragment.this.mNoteMultiSelectMap != null && NoteListFragment.this.mNoteMultiSelectMap.size() == 0){
                    ToastUtils.cancelAllToasts();
                    ToastUtils.showToast(R.string.select_at_least_one_note);
                }else {
                    NoteListFragment.this.copyNoteLinks();
                    menuView.dismissMenuDialog();
                }
            }
        }

        /**
         * Menu callbacks for the multi-select bar; they read the fragment's current selection each time
         * they are called.
         */
        public class SelectMenuInterface implements HomeNoteListSelectMenuView.InnerInterface {

            @Override
            public boolean isAnyRteNoteSelected() {
                try {
                    // Returns true at the first selected note whose content class starts with the RTE
                    // super note value; an empty selection gives false.
                    for(String guid : NoteListFragment.this.mNoteMultiSelectMap.values()){
                        String contentClass  = NoteListFragment.this.getAccount().notes().getContentClass(guid,NoteListFragment.this.getAccount().notes().isLinkedNote(guid));
                        if(!TextUtils.isEmpty(contentClass) && contentClass.startsWith(ContentClass.RTE_SUPER_NOTE.value()))
                            return true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // treat the selection as containing an RTE note when the lookup fails
                    return true;
                }
                return false;
            }

            @Override
            public boolean isShowShare() {
                // Share is offered only when exactly one note is selected.
                return NoteListFragment.this.mNoteMultiSelectMap.size()==1;
            }

            // 0: no shortcut info, 1: no selected note is a shortcut, 2: a selected note already is a shortcut
            @Override
            public int shortCutType() {
                Set<String> shortCuts = NoteListFragment.this.getAccount().shortcuts().getCurrentShortcutsSet();
                // A null shortcut set, or any selected note not yet on the server, gives 0.
                boolean exist = shortCuts != null && NoteListFragment.this.allMultiSelectedNotesExistOnServer();
                if (exist) {
                    for (Map.Entry<Integer, String> entry : NoteListFragment.this.mNoteMultiSelectMap.entrySet()) {
                        String nsuid = ShortcutType.NOTE.getValue() + "_" + entry.getValue();
                        if (shortCuts != null && shortCuts.contains(nsuid)) {
                            return 2;
                        }
                    }
                    return 1;
                }
                return 0;
            }

            public final NoteListActionMode outer;
            public SelectMenuInterface(NoteListActionMode outer){
                this.outer = outer;
            }
        }
    }

}
