/*
 * Manages the notebook list screen: a view pager of notebook list pages plus two multi-select
 * action modes, one for choosing which notebooks are kept offline and one for reminder
 * subscriptions. Intents and saved state decide whether the pager shows a stack, a business list
 * or a personal list; init rebuilds the NotebookPagerAdapter, and sync broadcasts, preference
 * changes and dialogs trigger refreshes of its pages. During a multi-select session, loadInfo
 * fills guid-keyed Bundles from the page cursors, and user toggles update those Bundles and their
 * counters. exitMultiSelectMode then hands the pending changes to background threads that write
 * them through the account's write helper and restart sync. Dialogs are created by numeric id in
 * onCreateDialog or buildDialog, filled in onPrepareDialog, and driven by mCurrentItemInfo, the
 * notebook or stack the user last acted on.
 */
package com.evernote.ui.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.asynctask.EmailDigestTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.evernote.messaging.MessageNotificationBadge;
import com.evernote.messaging.MessagesHomeActivity;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.ui.ActionBarInterface;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebookFragmentComponent;
import com.evernote.ui.PullToRefreshSupport;
import com.evernote.ui.animation.FragmentTransitionManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.ActivityUtil;
import com.evernote.util.BitmapUtil;
import com.evernote.util.DialogUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.notebook.activity.NotebookActivity;

import ext.android.content.ContextKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Besides being the notebook screen, the fragment serves as the list scroll listener, so each
 * scroll recomputes the pull-to-refresh end position, and as the tutorial handler that builds the
 * spotlight step shown by dialog 98.
 */
public class NotebookFragment extends EvernoteFragment implements ShortcutUtils.ShortcutModifiedListener,
        Tutorial.TutorialHandler, PullToRefreshSupport, AbsListView.OnScrollListener,
        FragmentTransitionManager.ExtendedToolbarIface, ActionBarInterface
{
    public static final Logger LOGGER = Logger.getLogger("NotebookFragment");

    // name for NotebookFragment
    public static final String GA_NAME = "NotebookFragment";

    // pref file
    public static final String NOTEBOOK_PREF_FILE = "nb_pref";
    // pref name for sorting, sort by title by default
    public static final String PREF_SORT_BY = "NB_SORT_BY";
    /**
     * Stored in the same preference file as PREF_SORT_BY; loadDataForActionMode writes it on every
     * call, and onCreateView reads it with the current sort criteria as the fallback.
     */
    public static final String PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY = "PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY";

    /**
     * When this extra is present, isBaseIntent returns false and handleIntent copies it into
     * mStackToDisplay, so init builds a single stack page instead of the business or personal
     * list.
     */
    public static final String EXTRA_STACK_TO_DISPLAY = "ex1";
    public static final String AUTO_OPEN_NOTEBOOK_NAME = "AUTO_OPEN_NOTEBOOK_NAME";
    public static final String AUTO_OPEN_NOTEBOOK_WITH_SKITTLE = "AUTO_OPEN_NOTEBOOK_WITH_SKITTLE";
    /**
     * Checked by exitMultiSelectMode; when true, the current account is put back on the intent,
     * the extra is removed so it acts only once, and init runs again after the selection is
     * cleared.
     */
    public static final String EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT =
            "EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT";
    /**
     * Only the presence of this extra is checked: handleIntent then posts
     * startMultiSelectMode(true, 102), and the value itself is never read here.
     */
    public static final String EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME = "EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME";
    /**
     * Together with a data URI, handleIntent starts getLinkedNotebookInfo; the dialogs later call
     * clearIntentAction so a reused intent does not start the link flow again.
     */
    public static final String ACTION_LINK_NOTEBOOK = "ACTION_LINK_NOTEBOOK";

    /**
     * Saved-state keys: onSaveInstanceState writes each value, mostly only when it is non-empty or
     * non-zero, and onCreate reads them back, so a missing key restores as an empty Bundle, 0 or
     * false.
     */
    public static final String SI_ITEM_IN_NOTELIST = "s23";
    public static final String SI_SELECTED_STATE_ENABLED = "s24";
    public static final String SI_DISABLE_DEFAULT_BIZ_NB_PROMPT = "s25";
    public static final String SI_IS_DIRTY = "s21";
    public static final String SI_MULTI_SELECT_MODE = "s9";
    public static final String SI_SELECTED_ITEM = "s3";
    public static final String SI_LINK_NB_INTENT = "s5";
    public static final String SI_NB_SIZE = "s17";
    public static final String SI_STACK_NAME = "s6";
    public static final String SI_OFFLINE_LINKED = "s7";
    public static final String SI_OFFLINE = "s8";
    public static final String SI_OFFLINE_CHANGE_SET = "s18";
    public static final String SI_LINKED_OFFLINE_CHANGE_SET = "s19";
    public static final String SI_LINKED_OFFLINE_MODE = "s20";
    public static final String SI_OFFLINE_REMOVED = "s12";
    public static final String SI_OFFLINE_LINKED_REMOVED = "s11";
    public static final String SI_OFFLINE_COUNT = "s14";
    public static final String SI_SELECT_ALL_LOADED = "s16";

    /**
     * Subscription counterparts of the offline keys above; the bundles map notebook guid to a
     * SubscriptionSettings int value.
     */
    public static final String SI_SUBSCRIPTION_COUNT = "s15";
    public static final String SI_SUBSCRIPTION_BUNDLE = "s10";
    public static final String SI_SUBSCRIPTION_BUNDLE_REMOVED = "s13";

    public static final String SI_FILTER_TEXT = "s4";
    public static final String SI_TABS_SHOWING = "s26";
    public static final String SI_OFFLINE_NOTEBOOK_FRAGMENT_DIALOG_ID = "s27";
    public static final String SI_OFFLINE_NOTEBOOK_SORT_BY = "s28";

    /**
     * Cached result of the account's email digest setting; isEmailDigestEnabled, refreshFragments
     * and the preference listener refresh it, and the cached value is returned when there is no
     * activity.
     */
    public boolean mEmailDigestEnabled;

    /**
     * Bound to the thread that builds the fragment; it posts page reloads, the delayed refresh
     * after sync events, and the UI refresh queued from flushSubscriptions' worker thread.
     */
    public Handler mHandler = new Handler();

    /**
     * Handles to the running action mode and its menu items; onCreateActionMode and
     * onPrepareActionMode fill them in, and dismissActionMode nulls them once the mode ends.
     */
    public ActionMode mActionMode;
    public Menu mActionModeMenu;
    public MenuItem mSelectAllMenuItem;
    public MenuItem mClearAllItem;
    /**
     * Names of collapsed stacks; restoreCollapsedStacks fills the set once, guarded by
     * mCollapsedRestored, and saveCollapsedStacks writes it back from onDestroy.
     */
    public HashSet<String> mCollapsedStacks = new HashSet<String>();
    public boolean mCollapsedRestored;

    public static final int NB_NAME = 0;
    public static final int NB_STACK = 1;

    /**
     * Set true in onCreateActionMode; dismissActionMode saves the pending selection through
     * exitMultiSelectMode only while this is true, and getOptionMenuResId uses it to pick the
     * action menu.
     */
    public boolean mShouldSaveInActionMode = false;
    // indicate whether we are registered for edit mode
    public boolean mSelectedStateEnabled = false;
    // Indicate whether the tabs should be shown in the notebook lists
    public boolean mTabsShowing = true;
    // Indicate whether we are in the actionMode for offline notebooks(True) or reminder subscriptions(False)
    public boolean mIsOfflineNotebooks;

    // indicate whether we should scroll to position when loading notebook cursors
    public boolean mShouldScrollToPosition = false;
    /**
     * Set when handleIntent opens offline multi-select from the launch extra, and cleared by the
     * worker thread in downloadOfflineNotebooks.
     */
    public boolean mLaunchedOfflineNotebooksFromSetting = false;
    // indicate whether we are in multi-select mode
    // multi select 0: none
    // multi select 1: taking notebooks offline
    // multi select 2: reminders
    public static class MultiSelectMode {
        /**
         * These int values are kept in mMultiselectMode and saved as a plain int, so any other int
         * restored from state is handled like REMINDERS in onActivityCreated.
         */
        public static final int NONE = 0;
        public static final int OFFLINE = 1;
        public static final int REMINDERS = 2;
    }
    /**
     * Error codes passed as the second argument to showNBErrorDialog by submitNewStack and
     * startRenameStackTask when a stack name fails validation.
     */
    public static final int ERR_EMPTY = 0;
    public static final int ERR_SIZE = 1;
    public static final int ERR_INVALID = 2;
    public static final int ERR_EXISTS = 3;
    /**
     * isActionModeStarted is derived only from this field, so setting it to NONE ends multi-select
     * as far as the rest of the fragment is concerned.
     */
    public int mMultiselectMode = MultiSelectMode.NONE;
    /**
     * Replaced on every init call and then handed to mViewPager; code that reads it must tolerate
     * null before the first init.
     */
    public NotebookPagerAdapter mViewPagerAdapter;
    /**
     * Filled by getLinkedNotebookInfo when a share link resolves; dialog 90 needs it to build and
     * fill the join prompt.
     */
    public LinkedNotebookLinkInfo mLinkInfoToLink = null;
    // error msg for linking shared notebook
    public String mErrorMsg = "";

    /**
     * Only 1, 2 and 3 come from the sort dialog; changeSortCriteria persists the value under
     * PREF_SORT_BY and pushes it to every page.
     */
    public int mCurrentSortCriteria;
    /**
     * The notebook or stack the last context action targeted; the rename, move, sync preference,
     * unlink, delete and email digest paths all read it.
     */
    public NotebookQueryHelper.ItemInfo mCurrentItemInfo;
    /**
     * Holds the id that showSmartDialog could not show because the fragment was not in visible
     * state 2.
     */
    public int mLastDialogId = -1;
    public boolean mIsNBSharingEnabled = false;
    public String mLinkedContact;
    public String mFilterText;
    public String mNewStack;

    /**
     * Offline selection model: mOffline and mLinkedOffline hold guids to keep offline, the
     * *Removed bundles hold guids to take offline copies away from, the changesets hold guids the
     * user actually toggled, mLinkedOfflineMode keeps each linked notebook's original sync mode,
     * and mNBSize caches sizes.
     */
    public Bundle mLinkedOffline = new Bundle();
    public Bundle mOffline = new Bundle();
    public Bundle mOfflineChangeset = new Bundle();
    public Bundle mLinkedOfflineRemoved = new Bundle();
    public Bundle mLinkedOfflineMode = new Bundle();
    public Bundle mLinkedOfflineChangeset = new Bundle();
    public Bundle mOfflineRemoved = new Bundle();
    public Bundle mNBSize = new Bundle();
    /**
     * Number of notebooks currently selected in the offline or reminder session, shown in the
     * action mode title by getTitleText.
     */
    public int mOfflineCount;
    public int mSubscriptionCount;
    /**
     * Set by loadInfo after the bundles are filled from the cursors; while true,
     * startMultiSelectMode skips reloading and only refreshes the toolbar.
     */
    public boolean mSelectAllLoaded;

    /**
     * Maps notebook guid to the SubscriptionSettings int value chosen in reminder mode; the
     * removed bundle holds guids whose subscription is turned off.
     */
    public Bundle mSubscriptionBundle = new Bundle();
    public Bundle mSubscriptionBundleRemoved = new Bundle();
    /**
     * Set when a relevant sync event arrives while the fragment is not visible; onResume clears it
     * and refreshes the pages.
     */
    public boolean mbDirty = false;
    /**
     * Kept across recreation so onCreate can fetch the shared notebook info again from its data
     * URI.
     */
    public Intent mLinkNBIntent = null;
    /**
     * Dialog 89, the fetch progress dialog, is created only while this is true.
     */
    public boolean mFetchingLinkedNBInfo = false;
    /**
     * Dialog id used to resume offline multi-select after recreation and passed on to the offline
     * upsell when the feature is unavailable.
     */
    public int mFragmentDialogId = 101;
    /**
     * Page index read by onKeyDown and autoOpenNotebookWithName; getCurrentNotebookListLayout uses
     * the pager's own current item instead.
     */
    public int mCurrentItem;

    public AsyncTask<Uri, Void, LinkedNotebookLinkInfo> mGetNotebookInfoTask;
    public AsyncTask<LinkedNotebookLinkInfo, Void, LinkedNotebook> mLinkNotebookTask;
    public AsyncTask<String, Void, Integer> mUnlinkNotebookTask;
    /**
     * Shared by subscribeToBusinessEmails and loadInfo, created lazily, and dismissed in
     * onDestroy.
     */
    public ProgressDialog mProgressDialog;

    public TextView mCustomView = null;
    /**
     * A non-null value puts the fragment in stack mode: init builds page type 3 with this name,
     * and getTitleText shows it as the title.
     */
    public String mStackToDisplay;
    public Toolbar mToolbar;
    public CustomViewPager mViewPager;
    public View mCustomTitleLeftView = null;

    // members for quick notes
    public ISkittles mSkittles;
    public SkittlesOwner mSkittlesOwner;
    /**
     * Application context used for the notebook preference file so those reads and writes do not
     * depend on the activity.
     */
    public Context mAppContext;
    public MessageNotificationBadge mMessageNotificationBadge;

    /**
     * Notebook highlighted as open in the note list; setItemInNoteList filters what may be stored,
     * and getItemInNoteList exposes it only while the selected state is enabled.
     */
    public NotebookQueryHelper.ItemInfo mItemInNoteList = null;
    public PostponedNotebookRequest mPostponedNotebookRequest = new PostponedNotebookRequest();
    /**
     * Set after the default business notebook prompt has been started, so
     * setupDefaultBusinessNotebook does not launch it twice; the next new-note click clears it and
     * checks again.
     */
    public boolean mDisablePromptForDefaultNotebook;

    public EditText mEdtSearch;
    public ImageView mEdtSearchCancel;

    public MenuItem offline;
    public MenuItem mOfflineSortOff;
    public MenuItem mOfflineSortOn;
    /**
     * Sort criteria used in offline multi-select; 5 is the value the sort-on item sets, and the
     * sort toggle items are shown from it.
     */
    public int mOfflineNbActionModeSortCriteria;

    /**
     * Injected experiments that are passed on to the account's offline notebook upsell dialog
     * builder.
     */
    @Inject
    public OfflineNotebookFreeTrialExperiment offlineNotebookFreeTrialExperiment;

    @Inject
    public OfflineNotebookHeadlineExperiment offlineNotebookHeadlineExperiment;

    @Inject
    public Plurr mPlurr;

    public NotebookRenameUtil mNotebookRenameUtil;

    public EmailDigestAsyncTask mEmailDigestAsyncTask;

    /**
     * Keyboard events are requested only on tablets, where onSoftKeyboardStateChanged slides the
     * skittles out and in.
     */
    public NotebookFragment() {
        mInterestedInKeyboardEvents = TabletUtil.isTablet();
    }

    /**
     * Returns false only when the extras carry a stack to display; every other intent, including a
     * link notebook intent, counts as a base intent.
     */
    public static boolean isBaseIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString(EXTRA_STACK_TO_DISPLAY) != null) {
            return false;
        }

        ACTION_LINK_NOTEBOOK.equals(intent.getAction());

        return true;
    }

    @Override
    public int getDialogId() {
        return 75;
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    /**
     * Given to the skittles only in a business context; updateSkittles passes null otherwise, and
     * the main button press does nothing here.
     */
    public ISkittles.SkittlesListener mQuickNotesClickListener = new ISkittles.SkittlesAdapter() {
        @Override
        public void onItemClick(@NonNull View v, @NonNull NoteType type) {
            handleNewNoteClick(mActivity, v, true, type);
        }

        @Override
        public void onMainButtonClick() {
        }
    };

    /**
     * Opens the messages home screen with the no-animation flag.
     */
    public View.OnClickListener mMessageHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent messageHome = new Intent(mActivity, MessagesHomeActivity.class);
            messageHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(messageHome);
        }
    };

    /**
     * These actions, plus the pull-to-refresh ones, are the broadcasts that reach handleSyncEvent;
     * it refreshes on the notebook and note actions among them.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPLOADED");
        filter.addAction("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.everconnection.action.NOTE_DELETED");
        filter.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
        filter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        addPullToRefreshSyncIntentFilter(filter);
        super.setSyncIntentFilter(filter);
    }

    /**
     * Shows the skittles only when shouldShowSkittle allows it, which rules out multi-select and
     * business SSO pending; the business flag and click behaviour are refreshed each time.
     */
    public void updateSkittles() {
        if (mSkittles != null) {
            if (shouldShowSkittle()) {
                final boolean isBusiness = isBusiness();
                mSkittles.setVisibility(View.VISIBLE);
                mSkittles.setIsBusiness(isBusiness);
                mSkittles.configureClickBehavior(isBusiness ? mQuickNotesClickListener : null);
            }
            else {
                mSkittles.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new account needs new pages, so init rebuilds the adapter; any exception is logged instead
     * of crashing the account switch.
     */
    @Override
    public void onActiveAccountChanged(@NonNull final AppAccount account) {
        try {
            init();
        } catch (Exception e) {
            LOGGER.error("onViewCreated/call - exception thrown calling init: ", e);
        }
    }

    /**
     * Outside action mode the normal notebook menu is used; inside it, mIsOfflineNotebooks picks
     * the offline action menu over the reminder action menu.
     */
    @Override
    public int getOptionMenuResId() {
        return mShouldSaveInActionMode ?
                mIsOfflineNotebooks ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action :
                R.menu.notebook_activity;
    }

    /**
     * do something in subclass when a specific action mode started
     */
    @Override
    public void onActionModeStarted(boolean multiSelect) {
        super.onActionModeStarted(multiSelect);

        // The owner may hold skittles for another fragment, so visibility is changed only when the
        // owner's current skittle is this fragment's own.
        if (mSkittles != null) {
            final ISkittles currentSkittle = mSkittlesOwner.getSkittle(this);
            if (currentSkittle == mSkittles) {
                mSkittles.setVisibility(multiSelect ? View.GONE : View.VISIBLE);
            }
        }
    }

    public ISkittles getSkittles() {
        return mSkittles;
    }

    /**
     * Returns null while the selected state is off, so callers never highlight a stale notebook.
     */
    public NotebookQueryHelper.ItemInfo getItemInNoteList() {
        return mSelectedStateEnabled ? mItemInNoteList : null;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public EditText getEdtSearch() {
        return mEdtSearch;
    }

    public ImageView getEdtSearchCancel() {
        return mEdtSearchCancel;
    }

    /**
     * Deferred "open this notebook" request: the rename dialog records a notebook name, and the
     * request fires once a guid is known and a page finds the notebook. The guid can arrive
     * through a NOTEBOOK_LOCAL_UPDATED sync event or the async guid check; the public methods are
     * synchronized on this object.
     */
    public class PostponedNotebookRequest {
        /**
         * The only request type; executeInternal ignores any other value of mRequest.
         */
        public static final int NB_REQUEST_OPEN = 1;

        /**
         * Holds the pending notebook's name, guid and business flag; the request counts as enabled
         * once the guid is non-null.
         */
        public NotebookQueryHelper.ItemInfo mItemInfo = new NotebookQueryHelper.ItemInfo();
        public int mRequest;

        public synchronized boolean isEnabled() {
            return mItemInfo.mNotebookGuid != null;
        }

        // can be async
        public final void doAsyncCheckForUpdatedGuid(final String name, final String guid) {
            // Asks NotebookManager for a replacement guid and handles the answer on the main
            // thread; an empty answer or one equal to the current guid is ignored.
            NotebookManager.getInstance().getUpdateGuidObservable(getAccount(), guid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String update) throws Exception {
                            // A different guid is applied only if the stored name still matches,
                            // then one more search runs with the async check off so a miss cannot
                            // start another lookup.
                            if (!TextUtils.isEmpty(update) && !update.equals(guid)) {
                                synchronized (PostponedNotebookRequest.this) {
                                    if (updateGuidIfNameMatched(name, update)) {
                                        executeInternal(false);
                                    }
                                }
                            }
                        }
                    });
        }

        /**
         * Clears the stored item info, so isEnabled returns false and the request stops firing.
         */
        public synchronized void dismiss() {
            mItemInfo.reset();
        }

        /**
         * Only non-business requests may fall back to the async guid lookup when the search
         * misses.
         */
        public synchronized void execute() {
            executeInternal(!isBusiness());
        }

        /**
         * Runs the request at once when a guid is already present; otherwise it waits for a sync
         * event or the async check to supply one.
         */
        public final void onRequestSet() {
            if (isEnabled()) {
                execute();
            }
        }

        /**
         * Searches every pager page with findNotebook; on the first hit it switches the pager to
         * that page, marks the notebook as open, clears the request and returns true. For example,
         * with three pages and a hit on page 2, the pager moves to index 2 and pages 0 and 1 stay
         * untouched.
         */
        public final synchronized boolean executeInternal(boolean asyncCheckForUpdatedGuid) {
            if (!isEnabled() || mRequest != NB_REQUEST_OPEN) {
                return false;
            }

            final int pageCount = mViewPagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                final NotebookListPageFragment f = mViewPagerAdapter.getFragment(i);
                if (f != null && f.findNotebook(mItemInfo, true)) {
                    mViewPager.setCurrentItem(i);
                    setItemInNoteList(mItemInfo.clone());
                    dismiss();
                    return true;
                }
            }

            // On a miss the request stays pending; only callers that pass true start the guid
            // lookup, which may retry once.
            if (asyncCheckForUpdatedGuid) {
                doAsyncCheckForUpdatedGuid(mItemInfo.mNotebookName, mItemInfo.mNotebookGuid);
            }
            return false;
        }

        /**
         * True when a name was recorded but no guid has been matched yet; handleSyncEvent checks
         * this before reading a new notebook's guid from the broadcast.
         */
        public synchronized boolean isWaitingForNotebookGuid() {
            return !isEnabled() && mItemInfo.mNotebookName != null;
        }

        /**
         * Requires an exact name match, so a sync event for a different new notebook leaves the
         * request waiting.
         */
        public synchronized boolean updateGuidIfNameMatched(String nbName, String guid) {
            if (mItemInfo.mNotebookName != null && mItemInfo.mNotebookName.equals(nbName)) {
                mItemInfo.mNotebookGuid = guid;
                return true;
            }
            return false;
        }

        /**
         * Replaces any previous request, then attempts it straight away through onRequestSet.
         */
        public synchronized void setRequest(int request, String nbName, boolean isBusiness) {
            mItemInfo.reset();
            mRequest = request;
            mItemInfo.mNotebookName = nbName;
            mItemInfo.mIsBusiness = isBusiness;
            onRequestSet();
        }
    }

    /**
     * Called from handleSyncEvent with the name and guid of a newly created notebook; true means
     * the pending request now has its guid.
     */
    public boolean enablePostponedNotebookRequest(final String nbName, final String guid) {
        return mPostponedNotebookRequest.updateGuidIfNameMatched(nbName, guid);
    }

    public boolean hasEnabledPostponedNotebookRequest() {
        return mPostponedNotebookRequest.isEnabled();
    }

    public boolean isPostponedNotebookRequestWaitingForGuid() {
        return mPostponedNotebookRequest.isWaitingForNotebookGuid();
    }

    public void tryPostponedNotebookRequest() {
        mPostponedNotebookRequest.execute();
    }

    /**
     * Inflates the layout and sets up the toolbar and pull-to-refresh before the activity check,
     * so a detached fragment still returns a view. mViewPager is assigned before init or
     * handleIntent runs, because handleIntent stops early while the pager is null. With saved
     * state the pages are rebuilt by init; otherwise the launch intent drives the setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup v = getLayout(SystemService.layoutInflater(mActivity), container);

        mToolbar = v.findViewById(R.id.toolbar_notebook);
        setToolbar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ff333333_2));
        getToolbar().setOverflowIcon(getResources().getDrawable(com.obnevio.album.R.drawable.ic_more_green));
        initPullToRefresh((SwipeRefreshLayout) v.findViewById(R.id.pullToRefreshLayout),
                this);

        if (mActivity == null) {
            return v;
        }

        mViewPager = v.findViewById(R.id.notebook_view_pager);

        // Both sort values are read before any page exists, so the adapter created in init starts
        // with the persisted order.
        mCurrentSortCriteria = getSortPreference();
        mOfflineNbActionModeSortCriteria = getOfflineNotebookSortPreference(mCurrentSortCriteria);

        // The owner's skittle is adopted only when one is already available; onSkittleReady covers
        // the later case.
        if (mSkittlesOwner != null && mSkittlesOwner.getSkittle(this) != null) {
            mSkittles = mSkittlesOwner.getSkittle(this);
            mSkittles.onRestoreSavedInstanceState(savedInstanceState);
        }

        if (savedInstanceState != null) {
            init();
        } else {
            if (mIntent != null) {
                handleIntent(mIntent);
            }
        }

        // May launch the default business notebook activity and set
        // mDisablePromptForDefaultNotebook.
        setupDefaultBusinessNotebook();

        mEdtSearch = v.findViewById(R.id.notebook_list_search);
        mEdtSearchCancel = v.findViewById(R.id.notebook_list_search_cancel);

        // move auto focus to the hidden edit text box.
        final EditText edtSearchFix = v.findViewById(R.id.notebook_list_search_fix);
        // Focusing the hidden edit text keeps the visible search box from taking focus when the
        // view appears.
        edtSearchFix.requestFocus();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate so the injected experiments and mPlurr exist for
        // anything the base class triggers.
        Components.INSTANCE.find(this, NotebookFragmentComponent.class).inject(this);
        mAppContext = Evernote.getEvernoteApplicationContext();
        super.onCreate(savedInstanceState);

        if (mActivity instanceof SkittlesOwner) {
            mSkittlesOwner = (SkittlesOwner) mActivity;
        }

        // The rename helper captures the account current at creation; the rename, create and
        // max-notebook checks go through it.
        mNotebookRenameUtil = new NotebookRenameUtil(this, getAccount());

        // Restores the pending selection so multi-select can resume in onActivityCreated with the
        // same choices and counts.
        if (savedInstanceState != null) {
            // Extract the Bundle representation of the ItemInfo first.
            final Bundle bundledContents = savedInstanceState.getBundle(SI_ITEM_IN_NOTELIST);
            if (bundledContents != null) {
                mItemInNoteList = NotebookQueryHelper.ItemInfo.read(bundledContents);
            }

            mbDirty = savedInstanceState.getBoolean(SI_IS_DIRTY, false);
            mMultiselectMode = savedInstanceState.getInt(SI_MULTI_SELECT_MODE, 0);
            mStackToDisplay = savedInstanceState.getString(SI_STACK_NAME);
            mLinkNBIntent = savedInstanceState.getParcelable(SI_LINK_NB_INTENT);

            // A link flow interrupted by recreation is restarted by fetching the notebook info
            // again from the saved URI.
            if ((mLinkNBIntent != null) && (mLinkNBIntent.getData() != null)) {
                getLinkedNotebookInfo(mLinkNBIntent.getData());
            }

            // Extract the item info, if saved.
            final Bundle bundledItemInfo = savedInstanceState.getBundle(SI_SELECTED_ITEM);
            if (bundledItemInfo != null) {
                mCurrentItemInfo = NotebookQueryHelper.ItemInfo.read(bundledItemInfo);
            }

            mFilterText = savedInstanceState.getString(SI_FILTER_TEXT);

            // Restore offline bundles and other required variables.
            mOffline = safeReadBundle(savedInstanceState, SI_OFFLINE);
            // safeReadBundle keeps these fields non-null even when onSaveInstanceState skipped an
            // empty bundle.
            mLinkedOffline = safeReadBundle(savedInstanceState, SI_OFFLINE_LINKED);
            mOfflineRemoved = safeReadBundle(savedInstanceState, SI_OFFLINE_REMOVED);
            mLinkedOfflineRemoved = safeReadBundle(savedInstanceState, SI_OFFLINE_LINKED_REMOVED);
            mSubscriptionBundle = safeReadBundle(savedInstanceState, SI_SUBSCRIPTION_BUNDLE);
            mSubscriptionBundleRemoved = safeReadBundle(savedInstanceState, SI_SUBSCRIPTION_BUNDLE_REMOVED);
            mOfflineChangeset = safeReadBundle(savedInstanceState, SI_OFFLINE_CHANGE_SET);
            mLinkedOfflineChangeset = safeReadBundle(savedInstanceState, SI_LINKED_OFFLINE_CHANGE_SET);
            mLinkedOfflineMode = safeReadBundle(savedInstanceState, SI_LINKED_OFFLINE_MODE);
            mNBSize = safeReadBundle(savedInstanceState, SI_NB_SIZE);

            mOfflineCount = savedInstanceState.getInt(SI_OFFLINE_COUNT);
            mSubscriptionCount = savedInstanceState.getInt(SI_SUBSCRIPTION_COUNT);
            mSelectAllLoaded = savedInstanceState.getBoolean(SI_SELECT_ALL_LOADED);

            mSelectedStateEnabled = savedInstanceState.getBoolean(SI_SELECTED_STATE_ENABLED, false);

            mDisablePromptForDefaultNotebook = savedInstanceState.getBoolean(
                    SI_DISABLE_DEFAULT_BIZ_NB_PROMPT, false);

            // onSaveInstanceState always writes this flag, so the false default only applies to
            // state saved without it.
            mTabsShowing = savedInstanceState.getBoolean(SI_TABS_SHOWING);
            mFragmentDialogId = savedInstanceState.getInt(SI_OFFLINE_NOTEBOOK_FRAGMENT_DIALOG_ID);
        }
    }

    /**
     * Returns a new empty Bundle when the key is missing, so callers can call clear, keySet and
     * size without null checks.
     */
    public final Bundle safeReadBundle(Bundle bundle, String key) {
        final Bundle ret = bundle.getBundle(key);

        if (ret == null) {
            return new Bundle();
        } else {
            return ret;
        }
    }

    /**
     * Completes an email digest request for mCurrentItemInfo, then toggles that notebook's
     * subscription in the reminder selection.
     */
    @SuppressLint("StaticFieldLeak")
    public class EmailDigestAsyncTask extends EmailDigestTask {

        public EmailDigestAsyncTask(Context context, AppAccountInfo info) {
            super(context, info);
        }

        @Override
        public void onPostExecute(Boolean success) {
            // A result that arrives after the fragment detaches is dropped, and the task reference
            // stays set.
            if (!isAttachedToActivity()) {
                return;
            }

            // A notebook already at EMAIL_AND_NOTIFICATION is unsubscribed; any other state,
            // including none, is raised to EMAIL_AND_NOTIFICATION, after which the first page is
            // redrawn.
            if (success != null && success) {
                if (mCurrentItemInfo != null) {
                    if (mCurrentItemInfo.mSubscriptionSettings == SubscriptionSettings.EMAIL_AND_NOTIFICATION) {
                        removeSubscription(mCurrentItemInfo.mNotebookGuid);
                    } else {
                        setSubscription(mCurrentItemInfo.mNotebookGuid, SubscriptionSettings.EMAIL_AND_NOTIFICATION);
                    }

                    sendNotifyDataChanged();
                }
            } else {
                ToastUtils.showToast(R.string.enable_email_digest_failed, Toast.LENGTH_SHORT);
            }

            //release
            mCurrentItemInfo = null;
            // Releases the target, the progress bar and the task reference on both outcomes, so
            // handleEmailDigest can start a new request.
            setProgressBarVisibility(false);
            mEmailDigestAsyncTask = null;
        }
    }

    /**
     * Allows one digest request at a time; the item is cloned so later changes to the caller's
     * object do not affect the toggle.
     */
    public void handleEmailDigest(NotebookQueryHelper.ItemInfo info) {
        if (mEmailDigestAsyncTask == null) {
            mCurrentItemInfo = info.clone();
            mEmailDigestAsyncTask = new EmailDigestAsyncTask(Evernote.getEvernoteApplicationContext(),
                    getAccount().info());
            mEmailDigestAsyncTask.execute(Boolean.TRUE);
        }
    }

    /**
     * Refreshes the cached flag from the account while attached, and otherwise returns the last
     * cached value.
     */
    public boolean isEmailDigestEnabled() {
        if (mActivity != null) {
            mEmailDigestEnabled = getAccount().info().areEmailDigestsEnabled();
        }
        return mEmailDigestEnabled;
    }

    /**
     * lifecycle method call
     */
    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy() - start : " + hashCode());

        // Multi-select disables sync temporarily, so teardown re-enables it; collapsed stacks are
        // saved only while an account is logged in.
        if (Global.accountManager().isLoggedIn()) {
            SyncService.disableSyncTemporarily(false);
            saveCollapsedStacks();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag first means that if ending the activity's action mode reaches this
        // fragment's dismissActionMode, the pending selection is dropped instead of written.
        mShouldSaveInActionMode = false;
        mActivity.dismissActionMode();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adjusts item visibility from the current mode; stack mode returns early, so the reminder
     * count check and the sort toggles below apply only to full lists.
     */
    @Override
    @SuppressLint("AlwaysShowAction")
    public void onPrepareOptionsMenuInternal(final Menu menu) {
        if (menu == null) {
            return;
        }

        // On tablets several fragments share the screen, so search is shown only for the focused
        // one.
        if (TabletUtil.isTablet()) {
            final MenuItem searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                final EvernoteFragment focusedFragment = mActivity.getFocusedEvernoteFragment();
                searchItem.setVisible(focusedFragment == this);
            }
        }

        final boolean isInStackMode = isInStackMode();

        offline = menu.findItem(R.id.nb_multiselect);
        if (offline != null) {
            offline.setVisible(!isInStackMode);
            // The offline multi-select item stays visible but is disabled while that mode is
            // active.
            offline.setEnabled(mMultiselectMode != MultiSelectMode.OFFLINE);
        }

        MenuItem item = menu.findItem(R.id.nb_reminder_notifications);
        if (item != null) {
            item.setVisible(!isInStackMode);
        }

        if (isInStackMode) {
            return;
        }

        // The reminder subscription item is shown only when some page holds business or shared
        // notebooks. For example, 0 business plus 2 shared gives 2, and the item is shown.
        final int nonPersonalCount = getNonPersonalNotebookCount();
        boolean hasNonPersonalNotebooks = nonPersonalCount > 0;

        if (item != null) {
            item.setVisible(hasNonPersonalNotebooks);
        }

        // At most one of the two sort toggles is visible: sort-off when the offline criteria is 5,
        // sort-on otherwise, and neither outside offline mode.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem mi = menu.getItem(i);

            switch (mi.getItemId()) {
                case R.id.offline_sort_off:
                    mi.setVisible(mMultiselectMode == MultiSelectMode.OFFLINE &&
                            mOfflineNbActionModeSortCriteria == 5);
                    break;
                case R.id.offline_sort_on:
                    mi.setVisible(mMultiselectMode == MultiSelectMode.OFFLINE &&
                            mOfflineNbActionModeSortCriteria != 5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sums business and shared counts over every loaded page; pages without a fragment or query
     * result add nothing, and the result is 0 before init.
     */
    public final int getNonPersonalNotebookCount() {
        int totalCount = 0;

        if (mViewPagerAdapter != null && mViewPager != null) {
            int pageCount = mViewPagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                NotebookListPageFragment layout = mViewPagerAdapter.getFragment(i);

                if (layout != null) {
                    NotebookQueryHelper.QueryResult qr = layout.mQueryResult;

                    if (qr != null) {
                        totalCount += qr.mBusinessNBCount + qr.mSharedNBCount;
                    }
                }
            }
        }

        return totalCount;
    }

    /**
     * Falls back to the caller's value, which onCreateView passes as the current sort criteria,
     * when nothing was stored yet.
     */
    public final int getOfflineNotebookSortPreference(final int defaultCriteria) {
        return mAppContext.getSharedPreferences(NOTEBOOK_PREF_FILE, Context.MODE_PRIVATE)
                .getInt(PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY, defaultCriteria);
    }

    /**
     * Criteria 1 is the default when no sort order was saved.
     */
    public final int getSortPreference() {
        return mAppContext.getSharedPreferences(NOTEBOOK_PREF_FILE, Context.MODE_PRIVATE)
                .getInt(PREF_SORT_BY, 1);
    }

    /**
     * Ends multi-select. When a save is pending, exitMultiSelectMode writes it and sets the mode
     * to NONE, so the started check below returns early. The rest runs only when the mode ends
     * without saving: it reloads the pages, drops the selection and restores the toolbar and
     * skittles.
     */
    public void dismissActionMode() {
        if (mShouldSaveInActionMode) {
            exitMultiSelectMode();
        }
        mShouldSaveInActionMode = false;
        mIsOfflineNotebooks = false;

        if (!isActionModeStarted()) {
            return;
        }

        loadDataForActionMode(false);

        // Captured before the mode is reset; a reminder session always sends a notebook update
        // event, and any other session shows the no-changes toast while the activity is started.
        boolean noChanges = mMultiselectMode != MultiSelectMode.REMINDERS;

        mMultiselectMode = MultiSelectMode.NONE;
        clearNotebookSize();
        mSelectAllLoaded = false;
        mSubscriptionCount = 0;
        mOfflineCount = 0;
        mOffline.clear();
        mOfflineRemoved.clear();
        mLinkedOffline.clear();
        mLinkedOfflineRemoved.clear();
        mSubscriptionBundle.clear();
        mSubscriptionBundleRemoved.clear();

        // Sync was paused when the session started, so it is re-enabled and restarted here.
        SyncService.disableSyncTemporarily(false);
        SyncService.startSync(mActivity.getApplicationContext(), null, "dismissActionMode," + this.getClass().getName());

        sendNotifyDataChanged();

        refreshToolbar();
        if (!mActivity.isActivityStarted() || !noChanges) {
            SyncService.sendSyncEvent(new SyncEvent.NotebookUpdated(getAccount()), true);
        } else {
            ToastUtils.showToast(R.string.no_changes_made, Toast.LENGTH_SHORT);
        }

        // Clears the menu handles so later setOffline and setSubscription calls skip the menu
        // updates.
        mActionMode = null;
        mOfflineSortOff = null;
        mOfflineSortOn = null;
        mClearAllItem = null;
        mSelectAllMenuItem = null;
        mOfflineChangeset.clear();
        mLinkedOfflineChangeset.clear();
        mActionModeMenu = null;
        mActivity.setActionMode(null);
        refreshToolbar();
        onActionModeStarted(false);

        // Hide the keyboard on dismiss.
        KeyboardUtil.hideKeyboardWithContentView(mActivity);
    }

    /**
     * handles the multi-select mode where all notebooks are set checked/unchecked.
     *
     * @param checked value to set items in multi-select mode to checked or unchecked
     */
    public final void doMultiSelect(boolean checked) {
        // Updates the selection bundles, redraws the first page, then refreshes the toolbar so the
        // title count matches.
        processList(checked);
        sendNotifyDataChanged();

        refreshToolbar();
    }

    /**
     * Moves every guid between the selected and removed bundles in one direction, keeping the
     * counters in step. For example, with 2 offline and 3 not offline, checking all moves the 3
     * across and raises mOfflineCount from 2 to 5. Each moved guid is also written to the matching
     * changeset.
     */
    public final void processList(boolean checked) {
        if (checked) {
            // Select all in reminder mode subscribes each unsubscribed notebook at NOTIFICATION,
            // not at email level.
            if (mMultiselectMode == MultiSelectMode.REMINDERS) {
                for(final Iterator<String> it = mSubscriptionBundleRemoved.keySet().iterator(); it.hasNext(); ) {
                    final String guid = it.next();
                    mSubscriptionBundle.putInt(guid, SubscriptionSettings.NOTIFICATION.getValue());
                    mSubscriptionCount++;
                    it.remove();
                }
            } else {
                // Each guid keeps the boolean stored with it, so downloadOfflineNotebooks later
                // acts on the same value recorded in the changeset.
                GATracker.trackEvent("notebook", "set_offline", "switch_all_to_offline");
                for (Iterator<String> it = mOfflineRemoved.keySet().iterator(); it.hasNext(); ) {
                    String guid = it.next();
                    boolean changesetValue = mOfflineRemoved.getBoolean(guid);
                    mOffline.putBoolean(guid, changesetValue);
                    mOfflineChangeset.putBoolean(guid, changesetValue);
                    // iterator.remove() removes the last item returned by iterator.next() on the current 'it'
                    mOfflineCount++;
                    it.remove();
                }

                for (Iterator<String> it = mLinkedOfflineRemoved.keySet().iterator(); it.hasNext(); ) {
                    String guid = it.next();
                    boolean changesetValue = mLinkedOfflineRemoved.getBoolean(guid);
                    mLinkedOffline.putBoolean(guid, changesetValue);
                    mLinkedOfflineChangeset.putBoolean(guid, changesetValue);
                    // iterator.remove() removes the last item returned by iterator.next() on the current 'it'
                    mOfflineCount++;
                    it.remove();
                }
            }
        }
        else {
            // Clear all in reminder mode records each guid as NONE in the removed bundle and
            // lowers the count once per guid.
            if (mMultiselectMode == MultiSelectMode.REMINDERS) {
                for(final Iterator<String> it = mSubscriptionBundle.keySet().iterator(); it.hasNext(); ) {
                    final String guid = it.next();
                    mSubscriptionBundleRemoved.putInt(guid, SubscriptionSettings.NONE.getValue());
                    it.remove();
                    mSubscriptionCount--;
                }
            } else {
                for (Iterator<String> it = mOffline.keySet().iterator(); it.hasNext(); ) {
                    String guid = it.next();
                    boolean changesetValue = mOffline.getBoolean(guid);
                    mOfflineRemoved.putBoolean(guid, changesetValue);
                    mOfflineChangeset.putBoolean(guid, changesetValue);
                    // iterator.remove() removes the last item returned by iterator.next() on the current 'it'
                    it.remove();
                    mOfflineCount--;
                }

                for (Iterator<String> it = mLinkedOffline.keySet().iterator(); it.hasNext(); ) {
                    String guid = it.next();
                    boolean changesetValue = mLinkedOffline.getBoolean(guid);
                    mLinkedOfflineRemoved.putBoolean(guid, changesetValue);
                    mLinkedOfflineChangeset.putBoolean(guid, changesetValue);
                    // iterator.remove() removes the last item returned by iterator.next() on the current 'it'
                    it.remove();
                    mOfflineCount--;
                }
            }
        }

        // The title is recomputed after each bulk change because it shows the updated count.
        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * In a session the title is a plural count formatted through mPlurr with the N placeholder,
     * for example 3 offline notebooks; otherwise it is the stack name, or the generic notebooks
     * string when no stack is shown.
     */
    @Override
    public String getTitleText() {
        if (isActionModeStarted()) {
            if (mMultiselectMode == MultiSelectMode.REMINDERS) {
                return mPlurr.format(R.string.plural_reminder_subscriptions, "N", Integer.toString(mSubscriptionCount));
            } else {
                return mPlurr.format(R.string.plural_number_offline_notebooks,
                        "N", Integer.toString(mOfflineCount));
            }
        } else {
            return mStackToDisplay == null ? mActivity.getString(R.string.notebooks) : mStackToDisplay;
        }
    }

    /**
     * Call to check if there were changes made in multi-select mode, and intent to display stack was used
     * and returns values back to User context
     */
    public void exitMultiSelectMode() {
        // Writes the pending offline or subscription changes, then resets the session state. The
        // writes read the bundles before they are cleared: downloadOfflineNotebooks copies its
        // bundles first, and flushSubscriptions reads them before starting its thread.
        boolean value = false;
        // An intent that asked for it gets the current account put back on it, and the extra is
        // removed so this happens once.
        if (mIntent != null && mIntent.getBooleanExtra(EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT, false)) {
            Global.accountManager().putAccount(mIntent, Global.accountManager().getAccount());
            mIntent.removeExtra(EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT);
            value = true;
        }

        refreshToolbar();

        // Reloading with on set to false puts the pages back on the normal sort order and brings
        // back recent notebooks.
        loadDataForActionMode(false);
        // Any mode other than REMINDERS counts as an offline session here.
        if (mMultiselectMode != MultiSelectMode.REMINDERS) {
            downloadOfflineNotebooks();
        } else {
            flushSubscriptions(true);
        }

        mMultiselectMode = MultiSelectMode.NONE;
        clearNotebookSize();
        mSelectAllLoaded = false;
        mSubscriptionCount = 0;
        mOfflineCount = 0;
        mOffline.clear();
        mOfflineRemoved.clear();
        mLinkedOffline.clear();
        mLinkedOfflineRemoved.clear();
        mSubscriptionBundle.clear();
        mSubscriptionBundleRemoved.clear();

        // Rebuilds the pager only when the account was reset on the intent.
        if (value) {
            init();
        }
    }

    /**
     * Groups the subscription choices by level, writes them to the linked notebooks table on a
     * worker thread, broadcasts SUBSCRIPTIONS_UPDATED, and restarts sync and the reminder service.
     * With nothing pending it can refresh the pages and returns without any write.
     */
    public final void flushSubscriptions(final boolean refreshIfEmpty) {
        LOGGER.debug("flushing subscriptions...");

        if (mSubscriptionBundle.size() == 0 && mSubscriptionBundleRemoved.size() == 0) {
            if (refreshIfEmpty) {
                refreshFragments();
            }

            return;
        }

        final ArrayList<String> noneItems = new ArrayList<String>();
        final ArrayList<String> notifyItems = new ArrayList<String>();
        final ArrayList<String> emailItems = new ArrayList<String>();

        // A stored value that findByValue does not know is treated as NONE and lands in neither
        // list, so it is written nowhere.
        for(String guid: mSubscriptionBundle.keySet()) {
            SubscriptionSettings settings = SubscriptionSettings.Companion.findByValue(mSubscriptionBundle.getInt(guid));
            if (settings == null) {
                settings = SubscriptionSettings.NONE;
            }

            switch(settings) {
                case NOTIFICATION:
                    notifyItems.add(guid);
                    break;
                case EMAIL_AND_NOTIFICATION:
                    emailItems.add(guid);
                    break;
                default:
                    break;
            }
        }

        // Every guid in the removed bundle is written as NONE, whatever value it carries.
        noneItems.addAll(mSubscriptionBundleRemoved.keySet());

        // Only the selected bundle is cleared here; exitMultiSelectMode clears the removed bundle
        // after this returns.
        mSubscriptionBundle.clear();

        // Unsubscribed notebooks get their reminder subscription banner marked as dismissed, on
        // the calling thread.
        if (noneItems.size() > 0) {
            getAccount().info().setReminderSubscriptionBannerDismissedForNotebooks(noneItems.toArray(new String[0]));
        }

        final Context context = Evernote.getEvernoteApplicationContext();

        // The provider writes run off the main thread; the lists are final locals, so the thread
        // does not depend on the fields that later get cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Intent updateEvent = new Intent("com.obnevio.everconnection.action.SUBSCRIPTIONS_UPDATED");
                    final AppAccount account = getAccount();

                    // Each level is one update whose selection lists the guids inline. For
                    // example, guids a and b give guid IN ("a","b"); rows are flagged dirty so
                    // sync uploads the new setting.
                    if (noneItems.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("are_subscription_settings_dirty", 1);
                        values.put("subscription_settings", SubscriptionSettings.NONE.getValue());

                        if (account != null) {
                            account.getWriteHelper().update(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                values,
                                "guid IN (\"" + TextUtils.join("\",\"", noneItems) + "\")",
                                    null);
                        }

                        updateEvent.putStringArrayListExtra("no_subscription_guids", noneItems);
                    }

                    if (notifyItems.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("are_subscription_settings_dirty", 1);
                        values.put("subscription_settings", SubscriptionSettings.NOTIFICATION.getValue());

                        if (account != null) {
                            account.getWriteHelper().update(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                values,
                                "guid IN (\"" + TextUtils.join("\",\"", notifyItems) + "\")",
                                    null);
                        }

                        updateEvent.putStringArrayListExtra("subscription_guids", notifyItems);
                    }

                    if (emailItems.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("are_subscription_settings_dirty", 1);
                        values.put("subscription_settings", SubscriptionSettings.EMAIL_AND_NOTIFICATION.getValue());

                        if (account != null) {
                            account.getWriteHelper().update(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                values,
                                "guid IN (\"" + TextUtils.join("\",\"", emailItems) + "\")",
                                    null);
                        }

                        updateEvent.putStringArrayListExtra("email_subscription_guids", emailItems);
                    }

                    // One broadcast carries whichever of the three guid lists were non-empty.
                    ContextKt.sendEvernoteBroadcast(context, updateEvent);

                    // The none list is reused to hold every subscribed guid, notification and
                    // email alike.
                    noneItems.clear();
                    noneItems.addAll(notifyItems);
                    noneItems.addAll(emailItems);

                    // Subscribed notebooks whose sync mode is NONE or NEVER are raised to META;
                    // notebooks already at META or ALL keep their mode.
                    if (noneItems.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("sync_mode", SyncMode.META.getValue());

                        if (account != null) {
                            String selection = "(sync_mode=? OR sync_mode=?) AND guid IN (\""
                                    + TextUtils.join("\",\"", noneItems) + "\")";

                            String[] selectionArgs = new String[]{
                                "" + SyncMode.NONE.getValue(),
                                "" + SyncMode.NEVER.getValue()};
                            account.getWriteHelper().update(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                values,
                                selection,
                                selectionArgs);
                        }
                    }

                    // The UI refresh is posted back to the handler's thread and skipped if the
                    // fragment detached meanwhile.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttachedToActivity()) {
                                    refreshFragments();
                                    refreshToolbar();
                                }
                            }
                        });
                    }
                }
                catch (Exception exception) {
                    LOGGER.error("error writing new subscription values", exception);
                }

                // Sync is re-enabled and restarted even when a write failed, so the pause from the
                // session never outlives it.
                SyncService.disableSyncTemporarily(false);
                SyncService.startSync(context, null, "flushSubscriptions," + this.getClass().getName());
                ReminderUtil.startReminderService(context);
            }
        }).start();
    }

    /**
     * Applies the offline choices on a worker thread. The bundles are copied to locals and the
     * fields replaced with fresh ones, so the thread works on a fixed snapshot while the fragment
     * resets its own state.
     */
    public final void downloadOfflineNotebooks() {
        final EvernoteFragmentActivity activity = mActivity;
        final Bundle offlineGuids = mOffline;
        final Bundle offlineRemovedGuids = mOfflineRemoved;
        final Bundle offlineLinkedGuids = mLinkedOffline;
        final Bundle offlineLinkedRemovedGuids = mLinkedOfflineRemoved;
        final Bundle changeset = mOfflineChangeset;
        final Bundle linkedChangeset = mLinkedOfflineChangeset;
        final Bundle mode = mLinkedOfflineMode;

        mOffline = new Bundle();
        mOfflineRemoved = new Bundle();
        mLinkedOffline = new Bundle();
        mLinkedOfflineRemoved = new Bundle();
        mOfflineChangeset = new Bundle();
        mLinkedOfflineChangeset = new Bundle();
        mLinkedOfflineMode = new Bundle();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> guids = new ArrayList<String>();
                ArrayList<String> removedGuids = new ArrayList<String>();
                ArrayList<String> linkedGuids = new ArrayList<String>();
                ArrayList<String> linkedRemovedGuids = new ArrayList<String>();
                // true if something changed
                boolean changed = false;

                // Only guids also present as true in the changeset are written. For example, a
                // notebook toggled on and then off again was removed from the changeset by
                // addOrRemove, so getBoolean returns false and no write happens.
                for (String guid : offlineGuids.keySet()) {
                    int changesetValue = changeset.getBoolean(guid) ? 1 : 0;

                    if (changesetValue == 1) {
                        guids.add(guid);
                    }
                }

                // Removals use the same changeset test, so a notebook listed as not offline but
                // never touched is left alone.
                for (String guid : offlineRemovedGuids.keySet()) {
                    int changesetValue = changeset.getBoolean(guid) ? 1 : 0;

                    if (changesetValue == 1) {
                        removedGuids.add(guid);
                    }
                }

                for (String guid : offlineLinkedGuids.keySet()) {
                    if (linkedChangeset.getBoolean(guid)) {
                        linkedGuids.add(guid);
                    }
                }

                // A linked removal is written only if the notebook's original mode, recorded by
                // loadInfo in mLinkedOfflineMode, was not NONE.
                for (String guid : offlineLinkedRemovedGuids.keySet()) {
                    if (linkedChangeset.getBoolean(guid) == true &&
                            SyncMode.Companion.findByValue(mode.getInt(guid)) != SyncMode.NONE) {
                        linkedRemovedGuids.add(guid);
                    }
                }

                Context appContext = Evernote.getEvernoteApplicationContext();
                ContentValues values = new ContentValues();

                // Personal notebooks are changed through the offline column; each write is in its
                // own try, so one failure does not block the others.
                if (guids.size() > 0) {
                    values.put("offline", true);
                    try {
                        getAccount().getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI,
                                values, "guid IN (\"" +
                                        TextUtils.join("\",\"", guids) + "\")", null);
                        changed = true;
                        trackGaEventForNotebookDownload(guids);
                    } catch (Exception exception) {
                        LOGGER.error("downloadOfflineNotebooks()", exception);
                    }
                }

                if (removedGuids.size() > 0) {
                    values = new ContentValues();
                    values.put("offline", false);
                    try {
                        getAccount().getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI,
                                values, "guid IN (\"" +
                                        TextUtils.join("\",\"", removedGuids) + "\")", null);
                        // Taking a notebook out of offline also clears its cached content through
                        // ProviderUtils.
                        ProviderUtils.clearCachedNotebook(appContext, activity.getAccount(), removedGuids);
                        changed = true;
                    } catch (Exception exception) {
                        LOGGER.error("downloadOfflineNotebooks()", exception);
                    }
                }

                // Linked notebooks go offline by switching sync_mode to ALL and back to META on
                // removal.
                if (linkedGuids.size() > 0) {
                    values = new ContentValues();
                    values.put("sync_mode", SyncMode.ALL.getValue());
                    try {
                        getAccount().getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                values, "guid IN (\"" +
                                        TextUtils.join("\",\"", linkedGuids) + "\")", null);
                        changed = true;
                        trackGaEventForNotebookDownload(linkedGuids);
                    } catch (Exception exception) {
                        LOGGER.error("downloadOfflineNotebooks()", exception);
                    }
                }

                if (linkedRemovedGuids.size() > 0) {
                    values = new ContentValues();
                    values.put("sync_mode", SyncMode.META.getValue());
                    try {
                        getAccount().getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                values, "guid IN (\"" +
                                        TextUtils.join("\",\"", linkedRemovedGuids) + "\")", null);
                        ProviderUtils.clearCachedLinkedNotebook(appContext, activity.getAccount(), linkedRemovedGuids);
                        changed = true;
                    } catch (Exception exception) {
                        LOGGER.error("downloadOfflineNotebooks()", exception);
                    }
                }

                // Sync is re-enabled and restarted whether or not anything was written.
                mLaunchedOfflineNotebooksFromSetting = false;
                SyncService.disableSyncTemporarily(false);
                SyncService.startSync(appContext, null, "downloadOfflineNotebooks,"
                        + this.getClass().getName());

                // A notebook update event is sent only when at least one write succeeded;
                // otherwise the user sees the no-changes toast.
                if (changed) {
                    ToastUtils.showToast(R.string.making_notebooks_offline, Toast.LENGTH_SHORT);
                    SyncService.sendSyncEvent(new SyncEvent.NotebookUpdated(getAccount()), true);
                } else {
                    ToastUtils.showToast(R.string.no_changes_made, Toast.LENGTH_SHORT);
                }

                // Page refresh touches fragments, so it is posted to the UI thread of the activity
                // captured at the start.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshFragments();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends one identical download event per non-null guid, so three notebooks produce three
     * events.
     */
    public final void trackGaEventForNotebookDownload(final List<String> guids) {
        for (String guid : guids) {
            if (guid != null) {
                Global.tracker().track("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
        }
    }

    /**
     * Builds the create or rename stack dialog; create mode starts empty, rename mode starts from
     * mCurrentItemInfo's stack name and returns null without a current item. Input is cut at 100
     * characters, and Enter or OK submits the trimmed text.
     */
    public final Dialog createRenameStackDialog(boolean createNew) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final View content = mActivity.getLayoutInflater().inflate(R.layout.new_stack_dialog, null);
        builder.setView(content);

        final EditText stackEdit = content.findViewById(R.id.edit_stack);

        if (createNew) {
            builder.setTitle(R.string.new_stack_title);
            stackEdit.setHint(R.string.new_stack);
        }
        else {
            if (mCurrentItemInfo == null) {
                return null;
            }

            builder.setTitle(R.string.rename_stack_title);
            stackEdit.setHint(R.string.rename_stack);
            stackEdit.setText(mCurrentItemInfo.mStackName);
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        final boolean isNew = createNew;

        // The 100-character filter matches the length check in submitNewStack and
        // startRenameStackTask, so typing alone cannot exceed it.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(100);
        stackEdit.setFilters(filterArray);
        stackEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key-down half of Enter, so one press submits once.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_ENTER == keyCode)) {

                    if (isNew) {
                        submitNewStack(mCurrentItemInfo, stackEdit.getText().toString().trim());
                        removeDialog(82);
                    }
                    else {
                        // On Enter a rename runs only for a stack item, while the OK button below
                        // renames without that check; both paths validate the name in
                        // startRenameStackTask.
                        if (mCurrentItemInfo.mIsStack) {
                            startRenameStackTask(mCurrentItemInfo, stackEdit.getText().toString().trim());
                        }

                        removeDialog(79);
                    }

                    return true;
                }

                return false;
            }
        });
        // Cancel removes dialog 79 even when this dialog is the create-stack one, 82.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                removeDialog(79);
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isNew) {
                    submitNewStack(mCurrentItemInfo, stackEdit.getText().toString().trim());
                }
                else {
                    startRenameStackTask(mCurrentItemInfo, stackEdit.getText().toString().trim());
                }

                dialog.dismiss();
            }
        });

        // Focus failures are ignored because the dialog works without keyboard focus.
        try {
            Utils.setKeyboardFocus(stackEdit);
        } catch (Exception e) {
            // Just in case
        }

        return builder.create();
    }

    /**
     * Lists stacks the current notebook can move into; a tap enqueues a SAVE_NOTEBOOK request with
     * the chosen stack. Returns null when there is no current item or no stack to offer.
     */
    public final Dialog createMoveToStackDialog() {
        // Check for currentItemInfo, and then get a dialog
        if (mCurrentItemInfo == null) {
            return null;
        }

        final ENAlertDialogBuilder dialog = DialogUtil.getENAlertDialogBuilder(mActivity);
        dialog.setTitle(R.string.select_stack);

        try {
            final List<String> stackNames;

            /* Get the array of stacks from the appropriate location */

            if (mCurrentItemInfo.mIsBusiness) {
                // Business notebooks only offer business stacks, and personal notebooks only offer
                // personal ones.
                stackNames = getAccount().notebooks().getBusinessStackNames();
            }
            else {
                stackNames = NotebookQueryHelperKt.getStackNames();
            }

            // Returning null here means onCreateDialog shows nothing instead of an empty list.
            if ((stackNames == null) || stackNames.isEmpty()) {
                return null;
            }

            // Remove the stack name of the notebook from the list if it is a stack

            if (mCurrentItemInfo.mIsStack) {
                // When the item is a stack, its own name is removed so it cannot be moved into
                // itself.
                stackNames.remove(mCurrentItemInfo.mStackName);
            }

            final String[] stackNameArray = stackNames.toArray(new String[stackNames.size()]);

            // The array is captured by the listener, so the index the user taps maps to the same
            // name the dialog shows.
            dialog.setItems(stackNameArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitMoveToStack(mCurrentItemInfo, stackNameArray[which]);
                }
            });
        } catch (final Exception exception) {
            // That's ok
        }

        // Any exception while loading names leaves a dialog with only its title, and dismissing it
        // removes dialog 83 so the next open rebuilds the list.
        final Dialog ret = dialog.create();
        ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeDialog(83);
            }
        });
        return ret;
    }

    /**
     * Runs on the rename task's worker thread, so each dialog change is posted to the UI thread.
     * An unchanged name just closes the dialog, and an existing target name stores it in mNewStack
     * and shows merge dialog 80. Otherwise a SAVE_STACK request is queued for the service, with
     * null as the new stack when the name is empty.
     */
    public void submitRenameStack(NotebookQueryHelper.ItemInfo currentItemInfo, String newStack) {
        final String prevStack = currentItemInfo.mStackName;
        // For example, renaming Work to Work closes the dialog with no request, while renaming
        // Work to Home, when Home already exists, asks for a merge first.
        if (TextUtils.isEmpty(prevStack) && TextUtils.isEmpty(newStack)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(79);
                }
            });
            return;
        } else if (newStack.equals(prevStack)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(79);
                }
            });
            return;
        } else if (getAccount().notebooks().stackNameExists(newStack, isBusiness())) {
            // Dialog 80 reads mNewStack when the merge is confirmed, so it must be set before the
            // dialog is shown.
            mNewStack = newStack;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(80);
                }
            });
            return;
        }

        // The account is put on the intent because the service works on the account given with
        // each request.
        Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_STACK");
        Global.accountManager().putAccount(intent, getAccount());
        intent.putExtra("old_stack", prevStack);
        intent.putExtra("new_stack", TextUtils.isEmpty(newStack) ? null : newStack);
        EvernoteService.enqueue(intent);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialog(79);
            }
        });
    }

    /**
     * Queues a SAVE_NOTEBOOK request with the notebook's identity and new stack; an empty stack
     * name is sent as null, and a null item sends nothing.
     */
    public void submitMoveToStack(NotebookQueryHelper.ItemInfo nbItemInfo, String newStack) {
        if (nbItemInfo != null) {
            Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_NOTEBOOK");
            intent.putExtra("is_business", nbItemInfo.mIsBusiness);
            intent.putExtra("guid", nbItemInfo.mNotebookGuid);
            intent.putExtra("name", nbItemInfo.mNotebookName);
            intent.putExtra("stack", TextUtils.isEmpty(newStack) ? null : newStack);
            intent.putExtra("is_linked", nbItemInfo.mIsLinked);
            intent.putExtra("workspace", nbItemInfo.mWorkspaceGuid);

            Global.accountManager().putAccount(intent, getAccount());
            EvernoteService.enqueue(intent);
        }
    }

    /**
     * Puts the current notebook into a new stack after validation; each failure shows the matching
     * error and keeps the dialog open, and an unchanged name just closes it.
     */
    public void submitNewStack(NotebookQueryHelper.ItemInfo currentItemInfo, String newStack) {
        if (currentItemInfo == null) {
            return;
        }

        final String previous = currentItemInfo.mStackName;

        if (TextUtils.isEmpty(newStack)) {
            mNotebookRenameUtil.showNBErrorDialog(1, ERR_EMPTY);
            return;
        }

        if (newStack.length() > 100) {
            mNotebookRenameUtil.showNBErrorDialog(1, ERR_SIZE);
            return;
        }

        // The first and last characters may not be control or separator characters, and the up to
        // 98 characters between them may include spaces but not control, line or paragraph
        // separators. For example, "My Work" matches, " Work" fails on its leading space, and a
        // single "A" matches because the middle group is optional.
        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(newStack).matches()) {
            mNotebookRenameUtil.showNBErrorDialog(1, ERR_INVALID);
            return;
        }

        // The empty case was rejected above, so in practice only an unchanged name reaches this
        // return.
        if ((TextUtils.isEmpty(previous) && TextUtils.isEmpty(newStack)) || newStack.equals(previous)) {
            removeDialog(82);
            return;
        }

        Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_NOTEBOOK");
        intent.putExtra("is_business", currentItemInfo.mIsBusiness);
        intent.putExtra("guid", currentItemInfo.mNotebookGuid);
        intent.putExtra("name", currentItemInfo.mNotebookName);
        intent.putExtra("stack", TextUtils.isEmpty(newStack) ? null : newStack);
        intent.putExtra("is_linked", currentItemInfo.mIsLinked);
        intent.putExtra("workspace", currentItemInfo.mWorkspaceGuid);

        Global.accountManager().putAccount(intent, getAccount());
        EvernoteService.enqueue(intent);

        removeDialog(82);
    }

    /**
     * Fills dialogs each time they are shown: 90 with the inviting user and notebook name, 92 with
     * the current error text, and 93 with the confirmation text for mCurrentItemInfo.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            return;
        }

        switch (id) {
            // The share name is wrapped in closing and reopening font tags, so Html.fromHtml
            // renders it bold in a different colour inside the grey sentence.
            case 90:
                GATracker.trackPageView("/joinSharedNotebook");

                final LinkedNotebookLinkInfo linkInfo = mLinkInfoToLink;
                LinkedNotebook notebook = linkInfo.linkedNotebook;

                if (notebook != null) {
                    TextView nbusername = dialog.findViewById(R.id.join_nb_username);
                    // The contact resolved while fetching the info wins over the link's username,
                    // with a generic user string when both are empty.
                    String fromUser = mLinkedContact != null ? mLinkedContact : notebook.getUsername();

                    if (TextUtils.isEmpty(fromUser)) {
                        fromUser = mActivity.getResources().getString(R.string.evernote_user);
                    }

                    String notebookMsg = mActivity.getResources().getString(R.string.join_notebook_body);
                    notebookMsg = String.format(notebookMsg, fromUser, "</font><font color=#656565><b>" + notebook.getShareName()
                            + "</b></font><font color=#898e90>");

                    nbusername.setText(Html.fromHtml("<font color=#898e90>" + notebookMsg + "</font>"));
                }

                dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GATracker.trackEvent("shared_notebook", "recipient", " add_to list", 0L);
                        clearIntentAction(ACTION_LINK_NOTEBOOK);

                        // When offline notebooks are available, a second dialog asks whether to
                        // keep the new notebook offline; the check picks ALL and leaving it or
                        // cancelling picks META.
                        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                            GATracker.trackPageView("/setOfflineSharedNotebook");
                            final View offlineNotebookDialogContent = mActivity.getLayoutInflater().inflate(R.layout.offline_notebook_dialog, null);
                            final Dialog offlineNotebookDialog = new Dialog(mActivity);
                            offlineNotebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            offlineNotebookDialog.setContentView(offlineNotebookDialogContent);
                            final CheckBox offlineCb = offlineNotebookDialogContent.findViewById(R.id.checkbox);
                            final Button doneBtn = offlineNotebookDialogContent.findViewById(R.id.done);
                            doneBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    final SyncMode syncMode;
                                    if (offlineCb.isChecked()) {
                                        GATracker.trackEvent("shared_notebook", "recipient", "set_offline", 0L);
                                        syncMode = SyncMode.ALL;
                                    } else {
                                        syncMode = SyncMode.META;
                                        GATracker.trackEvent("shared_notebook", "recipient", "ignore_offline", 0L);
                                    }

                                    linkNotebook(linkInfo, syncMode);
                                    offlineNotebookDialog.dismiss();
                                }
                            });

                            // Cancelling the offline question still links the notebook, only at
                            // META.
                            offlineNotebookDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    linkNotebook(linkInfo, SyncMode.META);
                                    dialog.dismiss();
                                }
                            });

                            offlineNotebookDialog.show();
                        } else {
                            linkNotebook(linkInfo, SyncMode.META);
                        }

                        // The join dialog is removed right after OK, while the offline question
                        // may still be showing.
                        removeDialog(90);
                        mLinkNBIntent = null;
                    }
                });

                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clearIntentAction(ACTION_LINK_NOTEBOOK);
                        GATracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        mLinkNBIntent = null;
                        removeDialog(90);
                    }
                });

                // Backing out of the join prompt finishes the activity, unlike the cancel button,
                // which only closes the dialog.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        GATracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        mLinkNBIntent = null;
                        finishActivity();
                    }
                });
                break;
            // Reaching the error dialog ends the link flow, so the saved link intent is dropped.
            case 92:
                mLinkNBIntent = null;
                TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                if (msg != null) {
                    msg.setText(mErrorMsg);
                }
                break;
            // The message is rewritten on every show because the dialog may be reused for a
            // different notebook.
            case 93:
                if ((mCurrentItemInfo != null) && (mCurrentItemInfo.mIsLinked || mCurrentItemInfo.mIsBusiness)) {
                    msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setText(String.format(mActivity.getString(R.string.unlink_notebook_confirmation), mCurrentItemInfo.mNotebookName));
                }
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * Blanks the intent's action when it matches, so the same link intent does not start another
     * fetch.
     */
    public void clearIntentAction(String action) {
        if (action.equals(mIntent.getAction())) {
            mIntent.setAction("");
        }
    }

    /**
     * Handles toolbar and action mode items; onActionItemClicked routes here too. select_all and
     * deselect_all change the selection and flip the enabled state of both items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.search:
                handleSearchClick();
                return true;
            case R.id.new_notebook:
                createNewNotebook();
                return true;
            case R.id.nb_multiselect:
                startMultiSelectMode(true, 102);
                return true;
            // The sort-on item sets criteria 5 and the sort-off item returns to the normal
            // criteria, then the pages reload with recents hidden.
            case R.id.offline_sort_off:
            case R.id.offline_sort_on:
                boolean isSortByOffline = itemId == R.id.offline_sort_on;
                mOfflineNbActionModeSortCriteria = isSortByOffline ? 5 : mCurrentSortCriteria;
                loadDataForActionMode(isSortByOffline, false, null);
                return true;
            case R.id.select_all:
                // In reminder mode with only business notebooks, select all becomes a prompt,
                // dialog 96, to subscribe to business emails.
                if (mMultiselectMode == MultiSelectMode.REMINDERS && onlyHaveBusinessNotebooks()) {
                    showDialog(96);
                } else {
                    item.setEnabled(false);
                    doMultiSelect(true);
                    if (mSelectAllMenuItem != null) {
                        mSelectAllMenuItem.setEnabled(false);
                    }

                    if (mClearAllItem != null) {
                        mClearAllItem.setEnabled(true);
                    }
                }
                return true;
            case R.id.deselect_all:
                if (mSelectAllMenuItem != null) {
                    mSelectAllMenuItem.setEnabled(true);
                }

                if (mClearAllItem != null) {
                    mClearAllItem.setEnabled(false);
                }

                doMultiSelect(false);
                return true;
            case R.id.sync:
                onSyncOptionMenuSelected();
                GATracker.trackEvent("internal_android_click", "NotebookFragment", "sync", 0L);
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sort_options:
                GATracker.trackEvent("internal_android_option", "NotebookFragment", "sort", 0L);
                showDialog(77);
                return true;
            case R.id.nb_reminder_notifications:
                GATracker.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0L);
                startMultiSelectMode(false, 0);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * lifecycle methods - called once a fragment is alive and in memory
     */
    @Override
    public void onResume() {
        LOGGER.debug("onResume() " + hashCode());
        super.onResume();

        mIsNBSharingEnabled = getAccount().info().isNotebookSharingEnabled();
        LOGGER.debug("onResume()mIsNBSharingEnabled=" + mIsNBSharingEnabled);

        refreshToolbar();

        // Applies a refresh deferred by handleSyncEvent while the fragment was hidden.
        if (mbDirty) {
            mbDirty = false;
            refreshFragments();
        }

        // A one-shot preference from elsewhere triggers the upsell dialog 84; it is cleared and
        // the upsell marked as seen so it shows once.
        if (Pref.OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB.getValue()) {
            LOGGER.debug("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook");
            betterShowDialog(84);
            Pref.OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB.setValue(false);
            Pref.OFFLINE_NOTEBOOKS_UPSELL_SEEN.setValue(true);
        }
        
        // If the create notebook dialog is open and the user has since become a paying user, its
        // upgrade notice is hidden.
        if (isDialogShowing(81)) {
            try {
                Dialog dialog = getDialogById(81);
                if (getAccount().info().isPayingUser()) {
                    dialog.findViewById(R.id.upgrade_required_view).setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                LOGGER.error("onResume - exception thrown when updating notebook dialog views: ", e);
            }
        }
    }

    @Override
    public void onSSOStateUpdated() {
        final NotebookListPageFragment nblp = getCurrentNotebookListLayout();
        if (nblp != null) {
            nblp.refresh();
        }
    }

    /**
     * Uses the pager's own position, so it can differ from mCurrentItem; a negative index yields
     * null.
     */
    public NotebookListPageFragment getCurrentNotebookListLayout() {
        int index = mViewPager.getCurrentItem();

        if (index >= 0) {
            return mViewPagerAdapter.getFragment(index);
        } else {
            return null;
        }
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isShown) {
        super.onSoftKeyboardStateChanged(isShown);

        // On tablets the skittles slide out while the soft keyboard is shown and back in when it
        // hides.
        if (TabletUtil.isTablet()) {
            if (mSkittles != null) {
                if (isShown) {
                    mSkittles.slideOut();
                } else {
                    mSkittles.slideIn();
                }
            }
        }
    }

    /**
     * lifecycle method - called when the parent activity is stopped
     */
    @Override
    public void onStop() {
        LOGGER.debug("onStop() : " + hashCode());

        // Paired with the registration in onStart, so preference callbacks arrive only while the
        // fragment is started.
        getAccount().info().unregisterOnSharedPreferenceChangeListener(mSyncPreferenceListener);

        super.onStop();
    }

    /**
     * Reacts to account preference changes: notebook and note count keys refresh the pages, and
     * the email digest key updates the cached flag and redraws the list during reminder selection.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mSyncPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (!isAttachedToActivity()) {
                return;
            }

            prefs.getInt("SYNC_STATUSE", 2);
            // Keys for sync status produce no UI change here.
            if ("SYNC_STATUS_PROGRESS".equals(key)
                    || "SYNC_STATUS_MSG".equals(key)
                    || "SYNC_STATUSE".equals(key)
                    || "SYNC_STATUS_NOTEBOOK".equals(key)) {

                prefs.getString("SYNC_STATUS_MSG", "");
                TextUtils.isEmpty(prefs.getString("SYNC_STATUS_NOTEBOOK", null));
            }
            else if ("NUMBER_OF_NOTES".equals(key)
                    || "NUMBER_OF_LINKED_NOTEBOOKS".equals(key)
                    || "NUMBER_OF_NOTEBOOKS".equals(key)) {
                refreshFragments();
            }
            else if ("reminder_email_digests".equals(key) && mActivity != null) {
                mEmailDigestEnabled = getAccount().info().areEmailDigestsEnabled();
                if (mMultiselectMode == MultiSelectMode.REMINDERS) {
                    sendNotifyDataChanged();
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mSkittles != null) {
            // Notify the skittles about the configuration change.
            mSkittles.onConfigurationChanged(newConfig);
        }

        // Redraws the first page so list rows pick up the new configuration.
        sendNotifyDataChanged();
    }

    /**
     * The skittles get the key first, then the current page gets a back press; only unhandled keys
     * reach the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSkittles != null && mSkittles.onKeyDown(keyCode, event)) {
            return true;
        }

        if (mViewPagerAdapter != null) {
            NotebookListPageFragment layout = mViewPagerAdapter.getFragment(mCurrentItem);

            if (layout != null && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (layout.handleBack()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Links a shared notebook on a background task with the chosen sync mode. A null link info
     * shows error dialog 92 at once; otherwise the task shows progress 91, links, registers the
     * notebook and starts sync.
     */
    @SuppressLint("StaticFieldLeak")
    public void linkNotebook(final LinkedNotebookLinkInfo linkInfo, final SyncMode syncMode) {
        if (linkInfo == null) {
            mErrorMsg = mActivity.getString(R.string.linking_notebook_error);
            showSmartDialog(92);
            return;
        }

        mLinkNotebookTask = new AsyncTask<LinkedNotebookLinkInfo, Void, LinkedNotebook>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress dialog is skipped if the fragment has already exited.
                if (!mbIsExited) {
                    showSmartDialog(91);
                }
            }

            @Override
            protected LinkedNotebook doInBackground(LinkedNotebookLinkInfo... params) {
                LinkedNotebook linkedNotebook;

                if ((params == null) || (params.length < 1)) {
                    return null;
                }

                LinkedNotebookLinkInfo linkInfo = params[0];

                if ((linkInfo == null) || ((linkedNotebook = linkInfo.linkedNotebook) == null)) {
                    return null;
                }

                try {
                    EvernoteSession es = EvernoteService.getSession(mActivity, getAccount().info());

                    linkedNotebook = es.linkSharedNotebook(linkedNotebook);

                    if (linkedNotebook != null) {
                        // A notebook from the user's own business is added as a business notebook
                        // from the owner notebook; any other is added as a linked notebook at the
                        // chosen mode.
                        if (linkedNotebook.getBusinessId() == getAccount().info().getBusinessId()) {
                            SyncService.addBusinessNotebook(getAccount(), linkInfo.ownerNotebook, es, true);
                        } else {
                            SyncService.addLinkedNotebook(getAccount(), linkedNotebook, es, syncMode);
                        }

                        // Giving the new notebook an order entry stamped with the current time
                        // places it among the most recently used.
                        getAccount().notebooks().setNotebookOrder(linkedNotebook.getGuid(), true, System.currentTimeMillis());

                        SyncService.startSync(mActivity.getApplicationContext(), null, "linkNotebook(1)," + this.getClass().getName());
                    }
                } catch (EDAMUserException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    return null;
                } catch (EDAMNotFoundException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    return null;
                } catch (TException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    return null;
                } catch (EDAMSystemException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    return null;
                } catch (Exception ex) {
                    // Any other exception is logged and a sync started, and the value from
                    // linkSharedNotebook is still returned, so the UI reports success if that call
                    // succeeded.
                    LOGGER.error("Couldn't add Linked Notebook to DB", ex);
                    SyncService.startSync(mActivity.getApplicationContext(), null, "linkNotebook(2)," + this.getClass().getName());
                }

                return linkedNotebook;
            }

            @Override
            protected void onPostExecute(LinkedNotebook result) {
                if (!isAttachedToActivity()) {
                    return;
                }

                // The progress dialog is removed before the toast or error dialog is shown.
                removeDialog(91);

                if (result != null) {
                    ToastUtils.showToast(R.string.linking_notebook_success, Toast.LENGTH_LONG);
                } else {
                    if (Utils.isNetworkUnreachable(mActivity)) {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_error_no_network);
                    } else {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_error);
                    }

                    showSmartDialog(92);
                }
            }
        };

        mLinkNotebookTask.execute(linkInfo);
    }

    /**
     * Resolves a share URI into notebook info on a background task, recording why it failed, then
     * either shows join dialog 90 or error dialog 92.
     */
    @SuppressLint("StaticFieldLeak")
    public void getLinkedNotebookInfo(Uri data) {
        mGetNotebookInfoTask = new AsyncTask<Uri, Void, LinkedNotebookLinkInfo>() {
            // Reasons for failure, mapped to specific messages in onPostExecute; ERR_NONE falls
            // through to the network check.
            private static final int ERR_NONE = 0;
            private static final int ERR_LINKED = 1;
            private static final int ERR_OWNER = 2;
            private static final int ERR_LINKED_BY_SOME_OTHER_USER_ID = 3;
            private static final int ERR_INVALID_AUTH_TRY_AGAIN = 4;
            private int mNotebookError = ERR_NONE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dialog 89 is created only while mFetchingLinkedNBInfo is true, so a restored
                // fetch started from onCreate shows no progress dialog.
                showDialog(89);
            }

            @Override
            protected LinkedNotebookLinkInfo doInBackground(Uri... params) {
                Cursor cursor = null;
                LinkedNotebook linkedNotebook = null;
                LinkedNotebookLinkInfo linkInfo = null;

                try {
                    EvernoteSession es = EvernoteService.getSession(mActivity, getAccount().info());
                    Uri data = params[0];
                    if (data == null) {
                        return null;
                    }

                    // The second path segment is the notebook guid and the fourth is the share key.
                    String path = data.getPath();
                    // The first four path segments are matched: the second is the guid and the
                    // fourth the share key. For example, the path /a/G/c/K gives guid G and key K,
                    // while a path with three segments does not match and returns null.
                    Pattern pattern = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)");
                    Matcher matcher = pattern.matcher(path);

                    // If the url pattern does not match, just return now, rather than generate and error.

                    if (!matcher.find()) {
                        return linkInfo;
                    }

                    String notebookGuid = matcher.group(2);
                    String shareKey = matcher.group(4);

                    if ((TextUtils.isEmpty(notebookGuid)) || TextUtils.isEmpty(shareKey)) {
                        return linkInfo;
                    }

                    linkInfo = es.getLinkedNotebookInfo(notebookGuid, shareKey);

                    linkedNotebook = linkInfo.linkedNotebook;

                    //set contact name
                    Notebook nb = linkInfo.ownerNotebook;
                    // The contact name is taken only when the owner notebook carries contact data.
                    if ((nb != null) && (nb.getContact() != null)) {
                        mLinkedContact = SyncService.getContact(linkInfo.ownerNotebook, linkedNotebook.getUsername());
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    if ((linkedNotebook == null)) {
                        return null;
                    }

                    // A notebook the user already linked is reported as ERR_LINKED instead of
                    // being linked twice.
                    if (es.isNotebookLinked(linkedNotebook)) {
                        mNotebookError = ERR_LINKED;
                        return null;
                    }

                    // make sure the user doesn't already own the notebook
                    try {
                        // A local notebook with the same guid means the user owns it, reported as
                        // ERR_OWNER; a failed lookup also ends with null.
                        AppAccount account = getAccount();

                        if (account == null) {
                            cursor = null;
                        } else {
                            cursor = account.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI, null, "guid=?",
                                    new String[]{linkedNotebook.getGuid()}, null);
                        }

                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            mNotebookError = ERR_OWNER;
                            return null;
                        }
                    } catch (Exception ex) {
                        LOGGER.error("Exception querying for linked notebook", ex);
                        return null;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // The guid is cleared on the returned LinkedNotebook once the ownership check
                    // has used it.
                    linkedNotebook.setGuid(null);

                } catch (EDAMUserException e) {
                    // A permission error on the SharedNotebook.username parameter means the share
                    // belongs to another user id.
                    if (EDAMErrorCode.PERMISSION_DENIED == e.getErrorCode()) {
                        if ("SharedNotebook.username".equals(e.getParameter())) {
                            mNotebookError = ERR_LINKED_BY_SOME_OTHER_USER_ID;
                        }
                    } else if (EDAMErrorCode.INVALID_AUTH == e.getErrorCode()) {
                        mNotebookError = ERR_INVALID_AUTH_TRY_AGAIN;
                    }

                    LOGGER.error("Can't Link Notebook", e);
                } catch (Exception exception) {
                    LOGGER.error("Can't Link Notebook", exception);
                }

                return linkInfo;
            }

            @Override
            protected void onPostExecute(LinkedNotebookLinkInfo result) {
                if (!isAttachedToActivity()) {
                    return;
                }

                // Clears the fetching flag before deciding, so dialog 89 is not recreated.
                removeDialog(89);
                mFetchingLinkedNBInfo = false;

                // Success requires a LinkedNotebook inside the result; a result without one counts
                // as failure.
                if ((result != null) && (result.linkedNotebook != null)) {
                    mLinkInfoToLink = result;
                    showDialog(90);
                } else {
                    // Specific reasons come first, then the network state decides between the
                    // no-network and the general message.
                    if (mNotebookError == ERR_LINKED) {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_already_linked);
                    } else if (mNotebookError == ERR_OWNER) {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_owner_error);
                    } else if (mNotebookError == ERR_LINKED_BY_SOME_OTHER_USER_ID) {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_other_user_error);
                    } else if (mNotebookError == ERR_INVALID_AUTH_TRY_AGAIN) {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                    } else if (Utils.isNetworkUnreachable(mActivity)) {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                    } else {
                        mErrorMsg = mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
                    }

                    // The intent action is cleared on failure so the failed link is not retried
                    // from the same intent.
                    clearIntentAction(ACTION_LINK_NOTEBOOK);
                    showDialog(92);
                }
            }
        };

        mGetNotebookInfoTask.execute(data);

    }

    /**
     * Validates the new stack name like submitNewStack, then runs submitRenameStack on a
     * background task with the progress bar shown. An exception becomes an error string that
     * onPostExecute shows as a toast.
     */
    public void startRenameStackTask(NotebookQueryHelper.ItemInfo info,
                                     String newStackStack) {
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {

            @Override
            protected void onCancelled() {
                setProgressBarVisibility(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarVisibility(true);
            }

            @Override
            protected String doInBackground(Object... params) {
                try {
                    NotebookQueryHelper.ItemInfo info = (NotebookQueryHelper.ItemInfo) params[0];
                    String newStackName = (String) params[1];
                    submitRenameStack(info, newStackName);

                    return null;
                } catch (Exception ex) {
                    LOGGER.error(ex.toString(), ex);
                    // The returned text is the generic error string joined to the exception text.
                    return mActivity.getResources().getString(R.string.error) + ", " + ex.toString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAttachedToActivity()) {
                    return;
                }
                
                setProgressBarVisibility(false);
                if (result != null) {
                    ToastUtils.showToast(result, Toast.LENGTH_SHORT);
                }
            }
        };

        // Invalid names show the matching error dialog and never start the task.
        if (TextUtils.isEmpty(newStackStack)) {
            mNotebookRenameUtil.showNBErrorDialog(1, ERR_EMPTY);
        } else if (newStackStack.length() > 100) {
            mNotebookRenameUtil.showNBErrorDialog(1, ERR_SIZE);
        } else if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(newStackStack).matches()) {
            mNotebookRenameUtil.showNBErrorDialog(1, ERR_INVALID);
        } else {
            task.execute(info, newStackStack);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing really
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll because the floating search header's visible height changes
        // as the list moves.
        resetPullToRefreshEndPosition();
    }

    @Override
    public void resetPullToRefreshEndPosition() {
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
        }
    }

    /**
     * At the top of the list, the end position is five thirds of the visible search header height,
     * using integer maths, but never below the default offset. For example, a 60-pixel header
     * gives 100; a 30-pixel header gives 50, which is raised to DEFAULT_OFFSET if that is larger.
     */
    @Override
    public int getPullToRefreshEndPosition() {
        int position = CustomSwipeRefreshLayout.DEFAULT_OFFSET;
        EvernotePageFragment notebookListPageFragment = mViewPagerAdapter.getFragment(mViewPager.getCurrentItem());
        if (notebookListPageFragment != null) {
            // if we are at the top, take the position of the floating header into account
            if (notebookListPageFragment.getFirstVisiblePosition() <= 0) {
                position = notebookListPageFragment.getSearchHeaderViewVisibleHeight() * 5/3;
                if (position < CustomSwipeRefreshLayout.DEFAULT_OFFSET) {
                    position = CustomSwipeRefreshLayout.DEFAULT_OFFSET;
                }
            }
        }
        return position;
    }

    /**
     * Creates a new page adapter from the current state and attaches it to the pager; without an
     * activity it does nothing.
     */
    public void init() {
        if (mActivity == null) {
            LOGGER.warn("init - mActivity or mAccountInfo is null; aborting");
            return;
        }

        // Page type 3 shows one stack, 1 the business list titled with the business tab string,
        // and 2 the personal list; the sort criteria is passed so pages start in the persisted
        // order.
        boolean business = isBusiness();

        // page types: 1) business 2) personal 3) stack
        if (mStackToDisplay != null) {
            mViewPagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this,
                    3, mStackToDisplay, mCurrentSortCriteria);
        } else {
            if (business) {
                String businessWorkspaceName = mActivity.getString(R.string.business_tab);
                mViewPagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this,
                        1, businessWorkspaceName, mCurrentSortCriteria);
            } else {
                mViewPagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this,
                        2, null, mCurrentSortCriteria);
            }

            if (business) {
                GATracker.trackPageView("/businessNotebooks");
            } else {
                GATracker.trackPageView("/notebooks");
            }

            // The skittles are refreshed only for full lists; in stack mode they keep their
            // previous state.
            updateSkittles();
        }

        // Setting the adapter replaces the existing pages, so selection and scroll state on the
        // old pages are not carried over.
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    public final void initMessageNotificationBadge() {
        if (this.mMessageNotificationBadge == null) {
            this.mMessageNotificationBadge = new MessageNotificationBadge(this.mActivity);
            this.mMessageNotificationBadge.setOnClickListener(this.mMessageHomeClickListener);
        }
    }

    /**
     * Stores the intent and, once views exist, rebuilds the pages and acts on it. Returns false
     * without an activity or a logged-in account.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (mActivity == null) {
            return false;
        }

        if (!Global.accountManager().isLoggedIn()) {
            return false;
        }

        // The intent is kept even when the pager is missing, so onCreateView can act on it later.
        mIntent = intent;

        if (mIntent == null) {
            return false;
        }

        final String action = mIntent.getAction();
        final Uri data = mIntent.getData();
        final Bundle extras = mIntent.getExtras();

        // An intent without the stack extra sets mStackToDisplay to null, switching back to the
        // full list.
        if (extras != null) {
            mStackToDisplay = extras.getString(EXTRA_STACK_TO_DISPLAY);
        }

        // Before onCreateView the pager does not exist; onCreateView calls handleIntent again with
        // the stored intent.
        if (mViewPager == null) {
            // Changes to the views will be processed in onCreateView().
            return true;
        }

        init();

        // Multi-select is posted instead of started at once, so it begins after the new pages are
        // attached.
        if (intent.hasExtra(EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME)
                && mViewPagerAdapter != null) {
            mLaunchedOfflineNotebooksFromSetting = true;
            mHandler.post(new java.lang.Runnable() {
                public void run() {
                    startMultiSelectMode(true, 102);
                }
            });
        }

        // A link intent without data is ignored; with data it starts the info fetch and marks
        // fetching so the progress dialog can be built.
        if (ACTION_LINK_NOTEBOOK.equals(action) && (data != null)) {
            LOGGER.debug("ACTION_LINK_NOTEBOOK()");
            mLinkNBIntent = intent;
            mFetchingLinkedNBInfo = true;
            getLinkedNotebookInfo(data);
        }

        return true;
    }

    @Override
    public void handleNewNoteClick() {
        handleNewNoteClick(mActivity, null, false, NoteType.TEXT);
    }

    /**
     * Sync broadcast handler: returns true when the event was consumed. The base class handles
     * events first, and nothing is refreshed during multi-select so reloads do not disturb the
     * selection.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (mbIsExited || mViewPagerAdapter == null) {
            return false;
        }

        if (super.handleSyncEvent(context, intent)) {
            return true;
        }

        if (isActionModeStarted()) {
            return false;
        }

        final String action = intent.getAction();

        // A new notebook's guid arriving while a postponed request waits for it enables that
        // request; it fires from a later executeInternal call.
        if ("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED".equals(action)
                && intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false)
                && isPostponedNotebookRequestWaitingForGuid()) {
            String nbName = intent.getStringExtra("name");
            String guid = intent.getStringExtra("guid");
            if (nbName != null && guid != null) {
                enablePostponedNotebookRequest(nbName, guid);
            }
        }

        // Events outside these notebook and note actions only matter as pull-to-refresh events;
        // anything else is left unhandled.
        if (!"com.obnevio.everconnection.action.CHUNK_DONE".equals(action)
                && !"com.obnevio.everconnection.action.NOTE_DELETED".equals(action)
                && !"com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)
                && !"com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED".equals(action)
                && !"com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED".equals(action)
                && !"com.obnevio.everconnection.action.NOTEBOOK_UPDATED".equals(action)
                && !"com.obnevio.everconnection.action.NOTEBOOK_UPLOADED".equals(action)) {
            if (isPullToRefreshSyncEvent(intent)) {
                handlePullToRefreshSyncEvent(intent.getStringExtra("message"));
                return true;
            }
            return false;
        }

        // When visible, the refresh waits 250 ms before running; when hidden, mbDirty defers it to
        // onResume.
        if (mVisibleState >= 2 && isVisible()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupDefaultBusinessNotebook();
                    refreshFragments();
                }
            }, 250L);
        } else {
            mbDirty = true;
        }

        return true;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    @Override
    public void setMaskVisibility(boolean showMask) {
    }

    /**
     * method sets the custom header shown while an action mode is started.
     */
    @Override
    @Deprecated
    public View getCustomView() {
        // The header view is created once on first use in action mode and reused afterwards;
        // outside action mode there is no custom header.
        if (isActionModeStarted()) {
            if (mCustomView == null) {
                mCustomView = new TextView(mActivity);
                mCustomView.setId(R.id.hdr_text);
                mCustomView.setBackgroundResource(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mCustomView.setLayoutParams(params);
            }

            return mCustomView;
        } else {
            return null;
        }
    }

    public ViewGroup getLayout(LayoutInflater inflater, ViewGroup container) {
        return (ViewGroup) inflater.inflate(R.layout.notebook_list_layout_v6, container, false);
    }

    /**
     * The getter defers reading mSkittles until the base class needs it, so a skittle set later
     * through onSkittleReady is still seen.
     */
    public void autoOpenSkittle() {
        super.autoOpenSkittle(new EvernoteFragment.SkittleGetter() {
            @Override
            public ISkittles getSkittles() {
                return mSkittles;
            }
        });
    }

    /**
     * Builds dialogs not covered by onCreateDialog: 98 is the create notebook spotlight, 100 the
     * viewers dialog of the current page, and 84 and 101 to 104 offline upsells; other ids go to
     * the base class.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (id != 84) {
            if (id == 98) {
                SpotlightDialog nbSpotLight = new SpotlightDialog(mActivity, this,
                        mLoadedTutorialSteps.get(Tutorial.StepRef.CREATE_NOTEBOOKS));
                nbSpotLight.setPhoneLayoutPrefs(
                        SpotlightDialog.LayoutPrefs.generateNearBottomRightPrefs());
                nbSpotLight.setTabletLayoutPrefs(
                        SpotlightDialog.LayoutPrefs.generateNearTopRightPrefs());

                nbSpotLight.addSpotlight(new RectSpotlightView.RectSpotlight(mActivity, R.id.new_notebook));

                // Both a button click and a dismiss mark the tutorial step complete and remove the
                // dialog, so the spotlight does not return either way.
                nbSpotLight.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    public final void done() {
                        Tutorial.StepImpl step = mLoadedTutorialSteps.get(Tutorial.StepRef.CREATE_NOTEBOOKS);
                        if (step != null) {
                            step.markComplete();
                        }
                        betterRemoveDialog(98);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GATracker.trackEvent("tour", "Milestone", "NewNotebookTapped", 0L);
                        done();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        done();
                    }

                });
                return nbSpotLight;
            }

            switch (id) {
                case 100: {
                    NotebookListPageFragment notebookListPageFragment = getCurrentNotebookListLayout();
                    return notebookListPageFragment == null ? null : notebookListPageFragment.buildAllViewersDialog();
                }
                // These ids fall through to the upsell builder below.
                case 101:
                case 102:
                case 103:
                case 104:
                    break;
                default:
                    return super.buildDialog(id);
            }
        }

        // offline notebook upsells
        String upsellId;
        // Each entry point gets its own upsell id string; 101 matches none of them and takes the
        // last branch, which reports an exception and uses the default entry id.
        if (id == 103) {
            upsellId = "perm_offline_longpress_notebook";
        } else if (id == 104) {
            upsellId = "perm_offline_syncpref_notebook";
        } else if (id == 102) {
            upsellId = "perm_offline_overflow_notebook";
        } else if (id == 84) {
            upsellId = "ctxt_offline_dialog_3rdNotebook";
        } else {
            SystemUtils.reportException(new Throwable("Unexpected code pathway entered, logging."));
            upsellId = "perm_offline_defaultentry_notebook";
        }

        return getAccount().notebooks().buildOfflineNbUpsellDialog(mActivity, upsellId,
                offlineNotebookFreeTrialExperiment, offlineNotebookHeadlineExperiment);
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Creating a notebook may finish before its guid is known, so the rename helper is
            // given a callback that records a postponed open request by name.
            case 81:
                return mNotebookRenameUtil.createRenameNotebookDialog(true, mCurrentItemInfo, new NotebookRenameUtil.PostponeNetworkRequestCallback() {
                    @Override
                    public void postponeNetworkRequest(String nbName, boolean isBusiness) {
                            mPostponedNotebookRequest.setRequest(PostponedNotebookRequest.NB_REQUEST_OPEN, nbName, isBusiness);
                    }
                });
            case 78:
                return mNotebookRenameUtil.createRenameNotebookDialog(false, mCurrentItemInfo, null);
            case 83:
                return createMoveToStackDialog();
            case 85:
                return DialogUtil.getAlertDialogBuilder(mActivity).setTitle(R.string.max_notebooks_title)
                        .setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            // Sync preference dialog for a linked or business notebook; the radio group starts on
            // the notebook's current mode, and OK writes a changed mode.
            case 87: {
                if (mCurrentItemInfo == null) {
                    return null;
                }

                String title = mActivity.getString(R.string.sync_preference_title);
                String notebookName = mCurrentItemInfo.mNotebookName;
                final ENAlertDialogBuilder syncPrefDialog = DialogUtil.getENAlertDialogBuilder(mActivity);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View v = inflater.inflate(R.layout.sync_preferences_dialog, null);
                final RadioButton offline = v.findViewById(R.id.offline);

                // The offline option is always visible and the don't-sync option hidden, yet a
                // NONE or NEVER mode still checks the hidden button.
                offline.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dont_sync).setVisibility(View.GONE);

                switch (mCurrentItemInfo.mSyncMode) {
                    case NONE: // default
                    case NEVER:
                        ((RadioButton) v.findViewById(R.id.dont_sync)).setChecked(true);
                        break;
                    case ALL:
                        offline.setChecked(true);
                        break;
                    case META:
                        ((RadioButton) v.findViewById(R.id.sync)).setChecked(true);
                        break;
                    default:
                        break;
                }

                final RadioGroup grp = (RadioGroup) v.findViewById(R.id.selection_group);
                // The starting selection lets OK skip all writes when the choice did not change.
                final int startingSelection = grp.getCheckedRadioButtonId();

                syncPrefDialog.setTitle(String.format(title, notebookName));
                syncPrefDialog.setView(v);
                syncPrefDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedId = grp.getCheckedRadioButtonId();

                        if (startingSelection != selectedId) {
                            SyncMode mode = SyncMode.NONE;

                            switch (selectedId) {
                                case R.id.sync:
                                    LOGGER.info("Sync Chosen");
                                    mode = SyncMode.META;
                                    break;
                                case R.id.dont_sync:
                                    LOGGER.info("Don't Sync Chosen");
                                    mode = SyncMode.NEVER;
                                    break;
                                case R.id.offline:
                                    LOGGER.info("Offline Chosen");

                                    // Without the offline feature, choosing offline closes this
                                    // dialog and opens upsell 104 instead of writing anything.
                                    if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                                        GATracker.trackEvent("notebook", "set_offline", "notebook_option_business");
                                        mode = SyncMode.ALL;
                                    } else {
                                        removeDialog(87);
                                        NotebookUtil nu = getAccount().notebooks();
                                        nu.handleOfflineNotebookUpsell(mActivity, NotebookFragment.this,
                                                104, LOGGER, mCurrentItemInfo.mNotebookGuid);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // The old mode is kept so the in-memory item can be restored if a
                            // write throws.
                            SyncMode old = mCurrentItemInfo.mSyncMode;

                            mCurrentItemInfo.mSyncMode = mode;
                            GATracker.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", mode.getValue());

                            try {
                                // Both the offline flag and the linked notebook's sync_mode row
                                // are updated for the chosen mode.
                                boolean isOffline = mode == SyncMode.ALL;
                                getAccount().notebooks().setNotebookOffline(mCurrentItemInfo.mNotebookGuid, true, isOffline);
                                ContentValues values = new ContentValues();
                                values.put("sync_mode", mode.getValue());
                                getAccount().getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, values,
                                        "guid=?",
                                        new String[] {mCurrentItemInfo.mNotebookGuid});

                                refreshFragments();

                            } catch (Exception ex) {
                                mCurrentItemInfo.mSyncMode = old;
                                LOGGER.error("error when updating linked notebook: " + ex);
                            }
                        }

                        removeDialog(87);
                    }
                });

                syncPrefDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(87);
                    }
                });

                syncPrefDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(87);
                    }
                });

                return syncPrefDialog.create();
            }
            case 88:
                return DialogUtil.getENAlertDialogBuilder(mActivity).setTitle(R.string.access_revoked_title)
                        .setMessage(R.string.access_revoked_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(88);
                            }
                        }).create();
            // Without an active fetch no dialog is created, which covers a rebuild after the fetch
            // finished.
            case 89:
                if (!mFetchingLinkedNBInfo) {
                    return null;
                }

                dialog = new ProgressDialog(mActivity);
                ((ProgressDialog) dialog).setMessage(mActivity.getString(R.string.linking_notebook_get_info_progress));
                ((ProgressDialog) dialog).setIndeterminate(true);
                return dialog;
            // Maps criteria 1, 2 and 3 to list indexes 0, 1 and 2, defaulting to 0; a tap maps
            // back the other way and the dialog is removed so its checked item is rebuilt next
            // time.
            case 77: {
                int checked;
                switch (mCurrentSortCriteria) {
                    case 1:
                        checked = 0;
                        break;
                    case 2:
                        checked = 1;
                        break;
                    case 3:
                        checked = 2;
                        break;
                    default:
                        checked = 0;
                        break;
                }

                return DialogUtil.getENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.sort_notebooks_by)
                        .setSingleChoiceItems(R.array.linked_notebooks_sort_by, checked, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An index outside 0 to 2 leaves criteria at -1, which still goes
                                // to changeSortCriteria.
                                int criteria = -1;
                                switch (which) {
                                    case 0:
                                        criteria = 1;
                                        break;
                                    case 1:
                                        criteria = 2;
                                        break;
                                    case 2:
                                        criteria = 3;
                                        break;
                                    default:
                                        break;
                                }

                                changeSortCriteria(criteria);
                                removeDialog(77);
                            }
                        })
                        .create();
            }
            case 79:
                return createRenameStackDialog(false);
            // Merge confirmation for a stack rename onto an existing name; the item is captured
            // when the dialog is built, and OK queues SAVE_STACK with mNewStack as the target.
            case 80: {
                final NotebookQueryHelper.ItemInfo stackItem = mCurrentItemInfo;
                return
                        DialogUtil.getAlertDialogBuilder(mActivity).setMessage(R.string.merge_stack_msg).setTitle(R.string.merge_stack_title)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_STACK");
                                        Global.accountManager().putAccount(intent, getAccount());
                                        intent.putExtra("old_stack", stackItem.mStackName);
                                        intent.putExtra("new_stack", mNewStack);
                                        EvernoteService.enqueue(intent);
                                        removeDialog(79);
                                    }
                                })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
                                ).create();
            }
            // The join dialog's view is built here, while its texts and buttons are attached in
            // onPrepareDialog each time it shows.
            case 90: {
                if (mLinkInfoToLink == null) {
                    return null;
                }

                View joinView = mActivity.getLayoutInflater().inflate(R.layout.join_notebook_dialog, null);
                ImageView iconView = joinView.findViewById(R.id.join_nb_icon);
                BitmapUtil.setSvgImage(iconView, R.raw.nb_invitation, mActivity);

                Dialog joinDlg = new Dialog(mActivity);
                joinDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                joinDlg.setContentView(joinView);

                return joinDlg;
            }
            case 82:
                return createRenameStackDialog(true);
            case 91:
                dialog = new ProgressDialog(mActivity);
                ((ProgressDialog) dialog).setMessage(mActivity.getString(R.string.linking_notebook_progress));
                ((ProgressDialog) dialog).setIndeterminate(true);
                return dialog;
            // Returns null when there is no message, so an error dialog without text is never
            // shown.
            case 92:
                mLinkNBIntent = null;
                if (TextUtils.isEmpty(mErrorMsg)) {
                    return null;
                }

                return DialogUtil.getAlertDialogBuilder(mActivity).setTitle(R.string.error).setMessage(mErrorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(92);
                    }
                }).create();
            // Only linked or business notebooks can be removed this way; the click handler checks
            // the item again because it may change while the dialog is open.
            case 93:
                if ((mCurrentItemInfo == null) || !(mCurrentItemInfo.mIsLinked || mCurrentItemInfo.mIsBusiness)) {
                    return null;
                }

                return DialogUtil.getENAlertDialogBuilder(mActivity).setTitle(R.string.unlink_notebook_title).setMessage(String.format(mActivity.getString(R.string.unlink_notebook_confirmation), mCurrentItemInfo.mNotebookName))
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ((mCurrentItemInfo != null) && (mCurrentItemInfo.mIsLinked || mCurrentItemInfo.mIsBusiness)) {
                                    unlinkNotebook(mCurrentItemInfo.mNotebookGuid);
                                }

                                removeDialog(93);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(93);
                    }
                }).create();
            // Yes subscribes every non-revoked business notebook at email level through
            // subscribeToBusinessEmails.
            case 96:
                return DialogUtil.getAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_reminders).setMessage(R.string.business_reminders_desc)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                subscribeToBusinessEmails();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            case 95:
                return DialogUtil.getAlertDialogBuilder(mActivity)
                        .setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(95);
                            }
                        }).create();
            // Without a current item, onCreateDialog falls back to the base class for id 99.
            case 99:
                if (mCurrentItemInfo != null) {
                    return getAccount().notebooks().createDeleteDialog(mCurrentItemInfo.mNotebookGuid, mCurrentItemInfo.mNotebookName, this, mActivity);
                }

                break;
            default:
                break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Restores a multi-select session saved in onSaveInstanceState, using the saved dialog id for
     * the offline variant.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mMultiselectMode != MultiSelectMode.NONE) {
            if (mMultiselectMode == MultiSelectMode.OFFLINE) {
                startMultiSelectMode(true, mFragmentDialogId);
            } else {
                startMultiSelectMode(false, 0);
            }
        }
    }

    /**
     * Starts the new note flow for the given type; a pending default business notebook prompt is
     * handled first and may replace the note creation.
     */
    public void handleNewNoteClick(Activity activity, View view, boolean isQuickNote, @NonNull NoteType type) {
        LOGGER.info("handleNewNoteClick() - " + type);
        if (activity == null) {
            return;
        }

        // A click is the chance to check again: the flag is cleared, and if the prompt launches,
        // no note is created this time.
        if (mDisablePromptForDefaultNotebook) {
            GATracker.trackEvent("internal_android_click", "NotebookFragment", "addBusinessNoteDefaultNoteSetup", 0L);
            mDisablePromptForDefaultNotebook = false;
            if (setupDefaultBusinessNotebook()) {
                return;
            }
        }

        // SkittlesController builds the intent from the note type, quick-note flag and business
        // context; the account is then attached to it.
        Intent intent = new Intent();
        intent = SkittlesController.getNewNoteIntent(mActivity, intent, type, isQuickNote, isBusiness());

        Global.accountManager().putAccount(intent, getAccount());

        if (intent == null) {
            return;
        }

        ActivityUtil.startActivityWithExpandFromViewAnimation(activity, intent, view);
    }

    public void refreshFragments() {
        LOGGER.debug("refreshFragments()");
        if (mActivity == null) {
            return;
        }

        mEmailDigestEnabled = getAccount().info().areEmailDigestsEnabled();
        NotebookListPageFragment npf;

        // Only the first page is refreshed, and the email digest flag is updated first so rows can
        // use it.
        if (mViewPager != null && mViewPagerAdapter != null && mViewPagerAdapter.getCount() > 0) {
            npf = mViewPagerAdapter.getFragment(0);
            if (npf != null) {
                npf.refresh();
            }
        }
    }

    @Override
    public void refresh() {
        LOGGER.debug("refresh()");
        super.refresh();

        if (mActivity != null) {
            mIsNBSharingEnabled = getAccount().info().isNotebookSharingEnabled();
            LOGGER.debug("refresh()mIsNBSharingEnabled=" + mIsNBSharingEnabled);
        }
    }

    /**
     * When the maximum is reached, checkIfMaxNotebooksReached handles the upsell and the create
     * dialog 81 is not shown.
     */
    public void createNewNotebook() {
        GATracker.trackEvent("internal_android_option", "NotebookFragment", "newNotebook", 0L);
        if (checkIfMaxNotebooksReached(true, true)) {
            return;
        }

        showDialog(81);
    }

    /**
     * Without an adapter the limit check is skipped and creation is allowed.
     */
    public boolean checkIfMaxNotebooksReached(final boolean showUpsell, final boolean isNewDialog) {
        if (mViewPagerAdapter != null && mViewPagerAdapter != null) {
            return mNotebookRenameUtil.checkIfMaxNotebooksReached(showUpsell, isNewDialog);
        }

        return false;
    }

    /**
     * Entering action mode hides recent notebooks, and leaving it shows them again.
     */
    public final void loadDataForActionMode(final boolean on) {
        loadDataForActionMode(on, !on, null);
    }

    /**
     * Reloads every page with the offline sort criteria when on is true during offline selection,
     * and the normal criteria otherwise; the optional result is given to each page's load.
     */
    public final void loadDataForActionMode(final boolean on, final boolean showRecent, final IAsyncTaskResult<Boolean> result) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                int count = mViewPagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    NotebookListPageFragment fragment = mViewPagerAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.setShowRecentNotebooks(showRecent);
                        fragment.changesSortOrder(mMultiselectMode == MultiSelectMode.OFFLINE && on ?
                                mOfflineNbActionModeSortCriteria : mCurrentSortCriteria);

                        fragment.loadData(result);
                    }
                }
            }
        };

        // The reload is posted to the handler so pages change after the current menu or action
        // mode callback returns.
        mHandler.post(r);

        // The offline sort criteria is saved on every call, including calls made to switch the
        // mode off.
        SharedPreferences.Editor editor = mAppContext.getSharedPreferences(NOTEBOOK_PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY, mOfflineNbActionModeSortCriteria);
        editor.apply();
    }

    /**
     * Applies a new sort order: persists it, tracks it, and pushes it to the current page first
     * and then to the others; the same value does nothing.
     */
    public void changeSortCriteria(int sortBy) {
        if (sortBy != mCurrentSortCriteria) {
            String sortName = "";
            if (sortBy == 1) {
                sortName = "sort_title";
            } else if (sortBy == 2) {
                sortName = "sort_count";
            } else if (sortBy == 3) {
                sortName = "sort_user";
            }

            GATracker.trackEvent("notebook", "sort_notebook", sortName, 0L);

            mCurrentSortCriteria = sortBy;
            SharedPreferences.Editor editor = mAppContext.getSharedPreferences(NOTEBOOK_PREF_FILE, Context.MODE_PRIVATE).edit();
            editor.putInt(PREF_SORT_BY, mCurrentSortCriteria);

            editor.apply();

            final int count = mViewPagerAdapter.getCount();
            final int currentIndex = mViewPager.getCurrentItem();

            if (currentIndex >= 0) {
                NotebookListPageFragment fragment;

                fragment = mViewPagerAdapter.getFragment(currentIndex);
                if (fragment != null) {
                    fragment.changesSortOrder(mCurrentSortCriteria);
                }
            }

            for (int i = 0; i < count; i++) {
                if (i != currentIndex) {
                    NotebookListPageFragment fragment = mViewPagerAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.changesSortOrder(mCurrentSortCriteria);
                    }
                }
            }
        }
    }

    /**
     * Marks a notebook by guid as open and switches to the first page that can select it; if no
     * page finds it, mShouldScrollToPosition asks the pages to scroll there when they next load.
     */
    public void setSelection(String guid) {
        if (mSelectedStateEnabled) {
            NotebookQueryHelper.ItemInfo itemInfo = new NotebookQueryHelper.ItemInfo();
            itemInfo.mNotebookGuid = guid;
            itemInfo.mIsItemInRecents = false;

            setItemInNoteList(itemInfo);

            final int count = mViewPagerAdapter.getCount();

            for (int i = 0; i < count; i++) {
                NotebookListPageFragment f = mViewPagerAdapter.getFragment(i);
                if (f != null && f.setSelection(guid)) {
                    mViewPager.setCurrentItem(i);
                    mShouldScrollToPosition = false;
                    return;
                }
            }

            mShouldScrollToPosition = true;
        }
    }

    /**
     * Records the notebook shown in the note list and redraws every page while the selected state
     * is on.
     */
    public void setItemInNoteList(NotebookQueryHelper.ItemInfo nbInfo) {
        // A null guid is only accepted for a deleted notebook.
        if (nbInfo.mNotebookGuid == null && !nbInfo.mDeleted) {
            return;
        }

        // Business or linked notebooks that are revoked or not synced are not recorded as open,
        // unless deleted.
        if ((nbInfo.mIsBusiness || nbInfo.mIsLinked) && !nbInfo.mDeleted) {
            if (nbInfo.mSyncMode == SyncMode.REVOKED ||
                    nbInfo.mSyncMode == SyncMode.NONE ||
                    nbInfo.mSyncMode == SyncMode.NEVER) {
                return;
            }
        }

        // A clone is stored so later changes to the caller's object do not alter the highlight.
        mItemInNoteList = nbInfo.clone();

        if (mSelectedStateEnabled) {
            int count = mViewPagerAdapter.getCount();

            for (int i = 0; i < count; i++) {
                NotebookListPageFragment f = mViewPagerAdapter.getFragment(i);
                if (f != null) {
                    f.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void setSelectedStateEnabled(boolean enabled) {
        mSelectedStateEnabled = enabled;
        refresh();
    }

    /**
     * Toggles a guid's presence: a first toggle adds it as true, and a second removes it, so an
     * even number of toggles leaves no change recorded.
     */
    public final void addOrRemove(Bundle bundle, String guid) {
        if (bundle.containsKey(guid)) {
            bundle.remove(guid);
        } else {
            bundle.putBoolean(guid, true);
        }
    }

    /**
     * Three-state answer for row checkboxes: TRUE for a guid selected offline, FALSE for one
     * marked not offline, and null when loadInfo has not seen it.
     */
    public Boolean getOffline(String guid, boolean linked) {
        if (linked) {
            if (mLinkedOffline.containsKey(guid)) {
                return Boolean.TRUE;
            } else if (mLinkedOfflineRemoved.containsKey(guid)) {
                return Boolean.FALSE;
            }
        } else {
            if (mOffline.containsKey(guid)) {
                return Boolean.TRUE;
            } else if (mOfflineRemoved.containsKey(guid)) {
                return Boolean.FALSE;
            }
        }

        return null;
    }

    /**
     * Records one row's offline toggle in the session bundles and refreshes the enabled state of
     * the menu items and the title. The changeset is toggled on every call, so on then off for the
     * same notebook cancels out.
     */
    public void setOffline(String guid, boolean linked, boolean offline) {
        if (offline) {
            GATracker.trackEvent("notebook", "set_offline", "offline_notebook_list");
        }

        if (linked) {
            addOrRemove(mLinkedOfflineChangeset, guid);

            if (offline) {
                boolean exists = mLinkedOffline.containsKey(guid);

                mLinkedOffline.putBoolean(guid, true);
                mLinkedOfflineRemoved.remove(guid);

                // Adding only counts a guid not already selected, while removing always lowers the
                // count by one; for example, 3 selected and one turned off gives 2.
                if (!exists) {
                    mOfflineCount++;
                }
            } else {
                mLinkedOfflineRemoved.putBoolean(guid, true);
                mLinkedOffline.remove(guid);

                mOfflineCount--;
            }
        } else {
            addOrRemove(mOfflineChangeset, guid);

            if (offline) {
                boolean exists = mOffline.containsKey(guid);

                mOffline.putBoolean(guid, true);
                mOfflineRemoved.remove(guid);

                if (!exists) {
                    mOfflineCount++;
                }
            } else {
                mOfflineRemoved.putBoolean(guid, true);
                mOffline.remove(guid);

                mOfflineCount--;
            }
        }

        // Select all stays enabled while anything remains unselected, and clear all while anything
        // is selected.
        if (mSelectAllMenuItem != null) {
            mSelectAllMenuItem.setEnabled(!(mLinkedOfflineRemoved.isEmpty() && mOfflineRemoved.isEmpty()));
        }

        if (mClearAllItem != null) {
            mClearAllItem.setEnabled(!(mLinkedOffline.isEmpty() && mOffline.isEmpty()));
        }

        // Both sort toggles are disabled once any change is pending and enabled again when the
        // changesets are empty.
        boolean changed = !mLinkedOfflineChangeset.isEmpty() ||
                !mOfflineChangeset.isEmpty();

        if (mOfflineSortOff != null) {
            mOfflineSortOff.setEnabled(!changed);
        }

        if (mOfflineSortOn != null) {
            mOfflineSortOn.setEnabled(!changed);
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Subscribes every non-revoked business notebook at EMAIL_AND_NOTIFICATION: the query runs in
     * the background, and the selection is updated behind a progress dialog.
     */
    public void subscribeToBusinessEmails() {
        GenericAsyncTask task = new GenericAsyncTask<List<String>>(new IGenericAsyncTaskCallback<List<String>>() {
            @Override
            public List<String> doInBackground() throws Exception {
                List<String> guids = new ArrayList<String>();
                // The cursor is closed in finally after reading guid column 2 and sync mode column
                // 5.
                NotebookQueryHelper.QueryResult qr = getAccount().notebooks()
                        .getBusinessNotebooks(1, false);

                if (qr != null) {
                    try {
                        do {
                            SyncMode nbSyncMode = SyncMode.Companion.findByValue(qr.mCursor.getInt(5));

                            if (nbSyncMode != SyncMode.REVOKED) {
                                String guid = qr.mCursor.getString(2);
                                guids.add(guid);
                            }
                        } while (qr.mCursor.moveToNext());
                    } finally {
                        if (qr.mCursor != null) {
                            qr.mCursor.close();
                        }
                    }
                }

                return guids;
            }

            // Subscriptions are applied even if the fragment detached; only the UI refresh and
            // dialog dismissal need it attached.
            @Override
            public void result(Exception e, List<String> result) {
                if (e != null) {
                    LOGGER.error("", e);
                }

                if (result != null) {
                    for (String guid: result) {
                        setSubscription(guid, SubscriptionSettings.EMAIL_AND_NOTIFICATION);
                    }
                }

                if (!isAttachedToActivity()) {
                    return;
                }

                try {
                    sendNotifyDataChanged();
                    refreshToolbar();
                } finally {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void cancelled() {

            }
        });

        // The progress dialog is reused if one exists.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }

        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
        mProgressDialog.show();
        task.launch();
    }

    /**
     * Adds or updates a guid's subscription level and removes it from the removed bundle; only a
     * guid not already subscribed raises the count, so changing a level keeps the count.
     */
    public void setSubscription(final String guid, @NonNull final SubscriptionSettings subscriptionSettings) {
        final boolean exists = mSubscriptionBundle.containsKey(guid);

        mSubscriptionBundle.putInt(guid, subscriptionSettings.getValue());
        mSubscriptionBundleRemoved.remove(guid);

        if (!exists) {
            mSubscriptionCount++;
        }

        if (mSelectAllMenuItem != null) {
            mSelectAllMenuItem.setEnabled(!mSubscriptionBundleRemoved.isEmpty());
        }

        if (mClearAllItem != null) {
            mClearAllItem.setEnabled(true);
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Moves a guid to the removed bundle with its previous level, or NONE if it had none, and
     * lowers the count once per call.
     */
    public void removeSubscription(final String guid) {
        final int subscriptionType = mSubscriptionBundle.getInt(guid,
                SubscriptionSettings.NONE.getValue());

        mSubscriptionBundle.remove(guid);
        mSubscriptionBundleRemoved.putInt(guid, subscriptionType);
        mSubscriptionCount--;

        if (mSelectAllMenuItem != null) {
            mSelectAllMenuItem.setEnabled(true);
        }

        if (mClearAllItem != null) {
            mClearAllItem.setEnabled(!mSubscriptionBundle.isEmpty());
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Three-state lookup for reminder rows: the stored level, NONE for a removed guid, or null
     * when the guid is in neither bundle.
     */
    @Nullable
    public SubscriptionSettings getSubscriptionType(final String guid) {
        if (mSubscriptionBundle.containsKey(guid)) {
            return SubscriptionSettings.Companion.findByValue(mSubscriptionBundle.getInt(guid));
        } else if (mSubscriptionBundleRemoved.containsKey(guid)) {
            return SubscriptionSettings.NONE;
        } else {
            return null;
        }
    }

    /**
     * The click path clones the item before storing it.
     */
    public void handleClick(NotebookQueryHelper.ItemInfo itemInfo) {
        setItemInNoteList(itemInfo.clone());
    }

    /**
     * saves the instance state of an object for later recreation of the objects state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty bundles and zero counters are not written; onCreate treats their absence as empty
        // or zero, so the round trip restores the same state.
        if (mItemInNoteList != null) {
            final Bundle bundledContents = new Bundle();
            mItemInNoteList.savetoBundle(bundledContents);
            outState.putBundle(SI_ITEM_IN_NOTELIST, bundledContents);
        }

        if (mStackToDisplay != null) {
            outState.putString(SI_STACK_NAME, mStackToDisplay);
        }

        if (mLinkNBIntent != null) {
            outState.putParcelable(SI_LINK_NB_INTENT, mLinkNBIntent);
        }

        outState.putBoolean(SI_IS_DIRTY, mbDirty);

        if (mCurrentItemInfo != null) {
            final Bundle bundledItemInfo = new Bundle();
            mCurrentItemInfo.savetoBundle(bundledItemInfo);
            outState.putBundle(SI_SELECTED_ITEM, bundledItemInfo);
        }

        if (mOffline.size() > 0) {
            outState.putBundle(SI_OFFLINE, mOffline);
        }

        if (mLinkedOffline.size() > 0) {
            outState.putBundle(SI_OFFLINE_LINKED, mLinkedOffline);
        }

        if (mOfflineRemoved.size() > 0) {
            outState.putBundle(SI_OFFLINE_REMOVED, mOfflineRemoved);
        }

        if (mLinkedOfflineRemoved.size() > 0) {
            outState.putBundle(SI_OFFLINE_LINKED_REMOVED, mLinkedOfflineRemoved);
        }

        if (mOfflineChangeset.size() > 0) {
            outState.putBundle(SI_OFFLINE_CHANGE_SET, mOfflineChangeset);
        }

        if (mLinkedOfflineChangeset.size() > 0) {
            outState.putBundle(SI_LINKED_OFFLINE_CHANGE_SET, mLinkedOfflineChangeset);
        }

        if (mLinkedOfflineMode.size() > 0) {
            outState.putBundle(SI_LINKED_OFFLINE_MODE, mLinkedOfflineMode);
        }

        if (mMultiselectMode != MultiSelectMode.NONE) {
            outState.putInt(SI_MULTI_SELECT_MODE, mMultiselectMode);
        }

        if (mSubscriptionBundle.size() > 0) {
            outState.putBundle(SI_SUBSCRIPTION_BUNDLE, mSubscriptionBundle);
        }

        if (mSubscriptionBundleRemoved.size() > 0) {
            outState.putBundle(SI_SUBSCRIPTION_BUNDLE_REMOVED, mSubscriptionBundleRemoved);
        }

        if (mOfflineCount > 0) {
            outState.putInt(SI_OFFLINE_COUNT, mOfflineCount);
        }

        if (mSubscriptionCount > 0) {
            outState.putInt(SI_SUBSCRIPTION_COUNT, mSubscriptionCount);
        }

        if (mSelectAllLoaded) {
            outState.putBoolean(SI_SELECT_ALL_LOADED, mSelectAllLoaded);
        }

        if (mNBSize.size() > 0) {
            outState.putBundle(SI_NB_SIZE, mNBSize);
        }

        outState.putBoolean(SI_SELECTED_STATE_ENABLED, mSelectedStateEnabled);

        outState.putBoolean(SI_DISABLE_DEFAULT_BIZ_NB_PROMPT, mDisablePromptForDefaultNotebook);

        // Tabs, selected state, default prompt flag and the offline dialog id are always written.
        outState.putBoolean(SI_TABS_SHOWING, mTabsShowing);

        outState.putInt(SI_OFFLINE_NOTEBOOK_FRAGMENT_DIALOG_ID, mFragmentDialogId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentName() {
        return "NotebookFragment";
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sync preference listener is registered here and removed in onStop.
        getAccount().info().registerOnSharedPreferenceChangeListener(mSyncPreferenceListener);
    }

    /**
     * Adopts the skittle handed over once it is ready and applies the current visibility rules.
     */
    @Override
    public void onSkittleReady(@NonNull ISkittles skittles) {
        mSkittles = skittles;
        updateSkittles();
    }

    /**
     * Hides the progress bar after a shortcut change, but only while attached.
     */
    @Override
    public void shortcutModificationComplete() {
        if (isAttachedToActivity()) {
            setProgressBarVisibility(false);
        }
    }

    /**
     * Leaves a linked notebook on a background task; an empty guid shows error dialog 92 at once.
     * The task returns 0 on success and -1 on any failure.
     */
    @SuppressLint("StaticFieldLeak")
    public void unlinkNotebook(final String linkedNotebook) {
        LOGGER.debug("unlinkNotebook linkedNotebook=" + linkedNotebook + " from NotebookFragment " + hashCode());
        if (TextUtils.isEmpty(linkedNotebook)) {
            mErrorMsg = mActivity.getString(R.string.unlinking_notebook_error);
            showSmartDialog(92);
            return;
        }

        mUnlinkNotebookTask = new AsyncTask<String, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params) {
                int ok = -1;

                if ((params == null) || (params.length < 1)) {
                    return ok;
                }

                final String linkedNotebook = params[0];

                try {
                    EvernoteSession session = EvernoteService.getSession(mActivity, getAccount().info());
                    // leaveLinkedNotebook needs the session, the account and an application
                    // context; sync is started only after it succeeds.
                    ProviderUtils.leaveLinkedNotebook(getAccount(), session, mActivity.getApplicationContext(), linkedNotebook);

                    ok = 0;

                    LOGGER.debug("unlinked shared notebook: " + ok);

                    SyncService.startSync(mActivity.getApplicationContext(), null, "unlinkNotebook," + this.getClass().getName());
                } catch (EDAMUserException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    ok = -1;
                } catch (TException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    ok = -1;
                } catch (EDAMSystemException e) {
                    LOGGER.error("Can't Link Notebook", e);
                    ok = -1;
                } catch (Exception e) {
                    LOGGER.error("Can't Link Notebook", e);
                    ok = -1;
                }

                return ok;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (!isAttachedToActivity()) {
                    return;
                }

                // A failure picks the no-network or the general unlink message, then shows it
                // through showSmartDialog.
                if (result < 0) {
                    if (Utils.isNetworkUnreachable(mActivity)) {
                        mErrorMsg = mActivity.getString(R.string.unlinking_notebook_error_no_network);
                    } else {
                        mErrorMsg = mActivity.getString(R.string.unlinking_notebook_error);
                    }

                    showSmartDialog(92);
                } else {
                    ToastUtils.showToast(R.string.unlinking_notebook_success, Toast.LENGTH_LONG);
                }
            }
        };

        mUnlinkNotebookTask.execute(linkedNotebook);
    }

    /**
     * Shows the dialog only in visible state 2; otherwise it keeps the id in mLastDialogId and
     * returns false.
     */
    public boolean showSmartDialog(int dialogId) {
        if (mVisibleState == 2) {
            showDialog(dialogId);
            return true;
        }

        mLastDialogId = dialogId;
        return false;
    }

    /**
     * Redraws only the first page's list, which is enough when the adapter has a single page.
     */
    public void sendNotifyDataChanged() {
        if (mViewPager != null && mViewPagerAdapter != null && mViewPagerAdapter.getCount() > 0) {
            NotebookListPageFragment layout = mViewPagerAdapter.getFragment(0);

            if (layout != null) {
                layout.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sizes are read and written under a lock on the bundle because other threads may call these
     * methods.
     */
    public void setNotebookSize(String guid, long size) {
        synchronized (mNBSize) {
            mNBSize.putLong(guid, size);
        }
    }

    /**
     * Returns -1 for a notebook whose size was not set.
     */
    public long getNotebookSize(String guid) {
        synchronized (mNBSize) {
            return mNBSize.getLong(guid, -1);
        }
    }

    public void clearNotebookSize() {
        synchronized (mNBSize) {
            mNBSize.clear();
        }
    }

    /**
     * Runs once per fragment; later calls keep the in-memory set.
     */
    public void restoreCollapsedStacks() {
        if (mCollapsedRestored) {
            return;
        }

        String collapsedStacks = getAccount().info().getCollapsedStacks();
        if (!TextUtils.isEmpty(collapsedStacks)) {
            // The stored string is split on ",;,", and String.split drops trailing empty parts.
            // For example, "A,;,B,;," restores the set {A, B}.
            Collections.addAll(mCollapsedStacks, collapsedStacks.split(",;,"));
        }

        mCollapsedRestored = true;
    }

    public void saveCollapsedStacks() {
        Iterator<String> it = mCollapsedStacks.iterator();
        StringBuilder builder = new StringBuilder();

        while (it.hasNext()) {
            builder.append(it.next());
            builder.append(",;,");
        }

        // Each name is followed by the separator, and trim only removes whitespace, so the string
        // keeps its trailing separator.
        getAccount().info().setCollapsedStacks(builder.toString().trim());
    }

    /**
     * Starts the offline or reminder selection session: checks the offline feature, sets the mode,
     * opens the toolbar action mode, loads the pages and selection once, and pauses sync until the
     * session ends.
     */
    public void startMultiSelectMode(final boolean offlineNotebooks, final int dialogId) {
        mIsOfflineNotebooks = offlineNotebooks;
        // When a session is already running, for example after recreation, setup is skipped and
        // only the action mode is opened again.
        final boolean started = mMultiselectMode != MultiSelectMode.NONE;

        if (!started) {
            // Without the offline feature, the upsell for the given dialog id is shown and no
            // session starts.
            if (offlineNotebooks
                    && !Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                getAccount().notebooks().handleOfflineNotebookUpsell(mActivity, this, dialogId, LOGGER, null);
                return;
            }

            mMultiselectMode = offlineNotebooks ? MultiSelectMode.OFFLINE : MultiSelectMode.REMINDERS;

            if (offline != null) {
                offline.setEnabled(!offlineNotebooks);
            }

            if (mMultiselectMode == MultiSelectMode.OFFLINE) {
                GATracker.trackPageView("/offlineNotebooks");
            } else  {
                // Starting a reminder session broadcasts SUBSCRIPTIONS_UPDATED.
                if (mActivity != null) {
                    Intent updateEvent = new Intent("com.obnevio.everconnection.action.SUBSCRIPTIONS_UPDATED");
                    ContextKt.sendEvernoteBroadcast(mActivity, updateEvent);
                }
            }
        }

        refreshToolbar();

        // Action items are routed through onOptionsItemSelected, and ending the mode runs
        // dismissActionMode.
        getToolbar().startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return NotebookFragment.this.onOptionsItemSelected(menuItem);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The mode is recorded and mShouldSaveInActionMode set before the menu is
                // inflated, so ending the mode from now on saves the selection.
                mActionMode = mode;
                mActionModeMenu = menu;
                mShouldSaveInActionMode = true;
                mActivity.setActionMode(mode);

                // Inside NotebookActivity the callback returns false, which aborts the toolbar
                // action mode after the activity was given the mode and the menu inflated.
                final boolean inNotebookActivity = mActivity instanceof NotebookActivity;
                if (!inNotebookActivity) {
                    onActionModeStarted(true);
                }

                mode.getMenuInflater().inflate(offlineNotebooks ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);

                if (inNotebookActivity) {
                    return false;
                }

                mode.setTitle(getTitleText());
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                dismissActionMode();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Menu handles are read from the stored menu so later toggles can enable or
                // disable them without a menu reference.
                mSelectAllMenuItem = mActionModeMenu.findItem(R.id.select_all);
                mClearAllItem = mActionModeMenu.findItem(R.id.deselect_all);
                mOfflineSortOn = mActionModeMenu.findItem(R.id.offline_sort_on);
                mOfflineSortOff = mActionModeMenu.findItem(R.id.offline_sort_off);

                if (mSelectAllMenuItem != null) {
                    if (mMultiselectMode == MultiSelectMode.OFFLINE) {
                        mSelectAllMenuItem.setEnabled(!(mLinkedOfflineRemoved.isEmpty() && mOfflineRemoved.isEmpty()));
                    } else {
                        mSelectAllMenuItem.setEnabled(!mSubscriptionBundleRemoved.isEmpty());
                    }
                }

                if (mClearAllItem != null) {
                    if (mMultiselectMode == MultiSelectMode.OFFLINE) {
                        mClearAllItem.setEnabled(!(mLinkedOffline.isEmpty() && mOffline.isEmpty()));
                    } else {
                        mClearAllItem.setEnabled(!mSubscriptionBundle.isEmpty());
                    }
                }

                for (int i = 0; i < menu.size(); i++) {
                    final MenuItem mi = menu.getItem(i);

                    switch (mi.getItemId()) {
                        case R.id.offline_sort_off:
                            mi.setVisible(mMultiselectMode == MultiSelectMode.OFFLINE &&
                                    mOfflineNbActionModeSortCriteria == 5);
                            break;
                        case R.id.offline_sort_on:
                            mi.setVisible(mMultiselectMode == MultiSelectMode.OFFLINE &&
                                    mOfflineNbActionModeSortCriteria != 5);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // The first session loads the pages and then, if the load succeeds, fills the selection
        // from the cursors through loadInfo; an already loaded selection only refreshes the
        // toolbar.
        if (!mSelectAllLoaded) {
            loadDataForActionMode(true, false, new IAsyncTaskResult<Boolean>() {
                @Override
                public void result(Exception e, Boolean result) {
                    if (e == null && result == Boolean.TRUE) {
                        loadInfo();
                    }
                }

                @Override
                public void cancelled() {

                }
            });
        } else {
            refreshToolbar();
        }

        // Sync stays paused for the whole session; dismissActionMode, the flush and download
        // threads, and onDestroy re-enable it.
        SyncService.disableSyncTemporarily(true);

    }

    /**
     * True only in a business context when the pages hold at least one business notebook and no
     * shared one.
     */
    public final boolean onlyHaveBusinessNotebooks() {
        boolean onlyBusiness = false;

        if (mViewPagerAdapter != null && mViewPager != null && isBusiness()) {
            int businessTotal = 0;
            int delegateTotal = 0;
            int count = mViewPagerAdapter.getCount();

            for (int i = 0; i < count; i++) {
                NotebookListPageFragment npf = mViewPagerAdapter.getFragment(i);

                if (npf != null) {
                    NotebookQueryHelper.QueryResult qr = npf.mQueryResult;

                    if (qr != null) {
                        businessTotal += qr.mBusinessNBCount;
                        delegateTotal += qr.mSharedNBCount;
                    }
                }
            }

            onlyBusiness = businessTotal > 0 && delegateTotal == 0;
        }

        return onlyBusiness;
    }

    //load the counts and item info for all notebooks
    public void loadInfo() {
        // Fills the selection from the cursors only once per session; exitMultiSelectMode and
        // dismissActionMode reset the flag.
        if (mSelectAllLoaded) {
            return;
        }

        GenericAsyncTask task = new GenericAsyncTask<Void>(new IGenericAsyncTaskCallback<Void>() {

            @Override
            public Void doInBackground() throws Exception {
                // The background step only reads the first page cursor's count; all row reading
                // happens in result on the main thread.
                if (mViewPager != null && mViewPagerAdapter != null && mViewPagerAdapter.getCount() > 0) {
                    NotebookListPageFragment npf = mViewPagerAdapter.getFragment(0);

                    if (npf != null) {
                        NotebookQueryHelper.QueryResult qr = npf.mQueryResult;

                        if (qr != null && qr.mCursor != null) {
                            qr.mCursor.getCount();
                        }
                    }
                }
                return null;
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void result(Exception e, Void result) {
                if (e != null) {
                    LOGGER.error("", e);
                }

                if (mViewPagerAdapter != null && mViewPager != null) {
                    int count = mViewPagerAdapter.getCount();
                    // Counters start from zero because they are rebuilt from every row below.
                    mOfflineCount = 0;
                    mSubscriptionCount = 0;

                    for (int currentIndex = 0; currentIndex < count; currentIndex++) {
                        NotebookListPageFragment fragment = mViewPagerAdapter.getFragment(currentIndex);

                        if (fragment != null) {
                            NotebookQueryHelper.QueryResult queryResult = fragment.mQueryResult;

                            // A cursor that cannot move to its first row is skipped.
                            if ((queryResult != null) &&
                                    (queryResult.mCursor != null) &&
                                    queryResult.mCursor.moveToPosition(0)) {
                                // skip the recent notebooks shown at the top of the list
                                boolean skipped = true;

                                // With recent notebooks the loop starts three rows further on, at
                                // position 3. If the cursor ends first, skipped turns false and
                                // the page adds nothing.
                                if (queryResult.mHasRecentNotebooks) {
                                    for (int i = 0; i < 3; i++) {
                                        if (!queryResult.mCursor.moveToNext()) {
                                            skipped = false;
                                            break;
                                        }
                                    }
                                }

                                // Columns read per row: 0 type, 11 the offline flag for type 1
                                // rows, 5 sync mode, 2 guid and 16 subscription level; unknown
                                // enum values become NONE.
                                if (skipped) {
                                    do {
                                        int type = queryResult.mCursor.getInt(0);
                                        int linked = queryResult.mCursor.getInt(11) > 0 ? 1 : 0;

                                        SyncMode syncMode = SyncMode.Companion.findByValue(queryResult.mCursor.getInt(5));
                                        if (syncMode == null) {
                                            syncMode = SyncMode.NONE;
                                        }

                                        String notebookGuid = queryResult.mCursor.getString(2);

                                        SubscriptionSettings subscriptionSettings = SubscriptionSettings.Companion.findByValue(
                                                queryResult.mCursor.getInt(16));

                                        if (subscriptionSettings == null) {
                                            subscriptionSettings = SubscriptionSettings.NONE;
                                        }

                                        // Offline mode: type 1 rows go to the personal bundles by
                                        // the column 11 flag, and other rows, unless revoked, go
                                        // to the linked bundles by whether their mode is ALL.
                                        if (mMultiselectMode == MultiSelectMode.OFFLINE) {
                                            if (type == 1) {
                                                if (linked == 1) {
                                                    mOffline.putBoolean(notebookGuid, true);
                                                    mOfflineRemoved.remove(notebookGuid);
                                                    mOfflineCount++;
                                                } else {
                                                    mOfflineRemoved.putBoolean(notebookGuid, true);
                                                    mOffline.remove(notebookGuid);
                                                }
                                            } else if (syncMode != SyncMode.REVOKED) {
                                                // LINKED SYNCED Notebook
                                                if (syncMode == SyncMode.ALL) {
                                                    // Only selected rows raise mOfflineCount, so the
                                                    // title starts at the number of notebooks already
                                                    // offline.
                                                    mLinkedOffline.putBoolean(notebookGuid, true);
                                                    mLinkedOfflineRemoved.remove(notebookGuid);
                                                    mOfflineCount++;
                                                } else {
                                                    mLinkedOfflineRemoved.putBoolean(notebookGuid, true);
                                                    mLinkedOffline.remove(notebookGuid);
                                                }

                                                // The original mode is kept so
                                                // downloadOfflineNotebooks can skip removals for
                                                // linked notebooks that were at NONE.
                                                mLinkedOfflineMode.putInt(notebookGuid, syncMode.getValue());
                                            }
                                        } else if (type != 1) {
                                            // Reminder mode skips type 1 rows; a NONE level goes
                                            // to the removed bundle and any other level counts as
                                            // subscribed.
                                            if (subscriptionSettings == SubscriptionSettings.NONE) {
                                                mSubscriptionBundleRemoved.putInt(notebookGuid, subscriptionSettings.getValue());
                                                mSubscriptionBundle.remove(notebookGuid);
                                            } else {
                                                mSubscriptionBundle.putInt(notebookGuid, subscriptionSettings.getValue());
                                                mSubscriptionBundleRemoved.remove(notebookGuid);
                                                mSubscriptionCount++;
                                            }
                                        }
                                    }
                                    while (queryResult.mCursor.moveToNext());
                                }
                            }
                        }
                    }

                    // Marked as loaded before the attachment check, so a detached fragment does
                    // not reload on the next start.
                    mSelectAllLoaded = true;

                    // The progress dialog stays up if the fragment detached before the result
                    // arrived.
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    try {
                        sendNotifyDataChanged();
                        refreshToolbar();
                    } finally {
                        mProgressDialog.dismiss();
                    }

                    mActivity.setActionModeTitle(getTitleText());
                }
            }
        });

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }

        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
        mProgressDialog.show();
        task.launch();
    }

    /**
     * Derived from mMultiselectMode, so the mode field alone tells whether a selection session is
     * running.
     */
    @Override
    public boolean isActionModeStarted() {
        return mMultiselectMode != MultiSelectMode.NONE;
    }

    @Override
    public boolean isBusiness() {
        return getAccount().isBusinessContext();
    }

    public boolean isSelectedStateEnabled() {
        return mSelectedStateEnabled;
    }

    public boolean shouldScrollToPosition() {
        return mShouldScrollToPosition;
    }

    @Override
    public boolean canHaveThirdColumnForTablet() {
        return true;
    }

    @Override
    public int getExtendedToolbarId() {
        return 0;
    }

    /**
     * Hidden during multi-select; in a business context it is also hidden while business SSO is
     * still needed, unless there is no activity.
     */
    @Override
    public boolean shouldShowSkittle() {
        return !isActionModeStarted() && (!isBusiness() || mActivity == null || !getAccount().info().isBusinessSSONeeded());
    }

    /**
     * Launches the default business notebook activity for a business account that can access
     * business, has no default notebook, does not need SSO and has not disabled the prompt;
     * returns true only when it launched.
     */
    public boolean setupDefaultBusinessNotebook() {
        if (!mDisablePromptForDefaultNotebook && isAttachedToActivity()) {

            // We only want to show the prompt for business users.
            if (!isBusiness()) {
                return false;
            }

            if (getAccount().info().isBusinessSSONeeded()) {
                return false;
            }

            // If you have a default notebook or have said you never want to know, don't show it.
            if (getAccount().info().getDefaultBusinessNotebook() != null ||
                    Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
                return false;
            } else if (!getAccount().info().canAccessBusiness()) {
                return false;
            }

            final Intent defnt = new Intent(mActivity, DefaultBusinessNotebookActivity.class);
            handleFragmentAction(defnt);
            // Set after launching so sync-driven calls in handleSyncEvent do not launch the
            // activity again.
            mDisablePromptForDefaultNotebook = true;
            return true;
        }
        return false;
    }

    /**
     * Starts the retry chain at attempt 0.
     */
    public void autoOpenNotebookWithName(String nbName, @Nullable Runnable callback) {
        autoOpenNotebookWithName(nbName, 0, callback);
    }

    /**
     * Looks for the notebook by name on the page at mCurrentItem and opens it; a miss retries
     * every 500 ms. Attempts 0 to 3 give four tries over about 1.5 seconds, and the callback runs
     * once, on success or after the last failure.
     */
    public void autoOpenNotebookWithName(final String nbName, final int attempt, @Nullable final Runnable callback) {
        boolean open = false;

        if (mViewPagerAdapter != null) {
            NotebookListPageFragment layout = mViewPagerAdapter.getFragment(mCurrentItem);

            if (layout != null) {
                open = layout.findNotebookWithName(nbName, true);

                if (open) {
                    LOGGER.debug("autoOpenNotebookWithName - success auto-opening notebook");
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        }

        if (!open) {
            if (attempt < 3) {
                final int newAttemptCount = attempt + 1;
                ThreadUtil.runAfterDelay(500L, true, new java.lang.Runnable() {
                    public void run() {
                        autoOpenNotebookWithName(nbName, newAttemptCount, callback);
                    }
                });
            } else {
                LOGGER.warn("autoOpenNotebookWithName - failed to open notebook after multiple attempts");
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * True once the first page has a query result, meaning its notebooks were loaded at least
     * once.
     */
    public final boolean isFragmentsLoaded() {
        if (mViewPager == null || mViewPagerAdapter == null || mViewPagerAdapter.getCount() <= 0) {
            return false;
        } else {
            final NotebookListPageFragment npf = mViewPagerAdapter.getFragment(0);
            return npf != null && npf.mQueryResult != null;
        }
    }

    /**
     * Stack mode is read from the first page's type, 3, not from mStackToDisplay, so it is false
     * before the pages exist.
     */
    public final boolean isInStackMode() {
        if (mViewPager == null || mViewPagerAdapter == null || mViewPagerAdapter.getCount() <= 0) {
            return false;
        } else {
            final NotebookListPageFragment npf = mViewPagerAdapter.getFragment(0);
            return npf != null && npf.mFragmentType == 3;
        }
    }

    /**
     * Builds each tutorial step once and caches it in mLoadedTutorialSteps; only CREATE_NOTEBOOKS
     * has an implementation, and other steps are cached as null.
     */
    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.StepRef step, Bundle bundle) {
        if (mActivity == null) {
            LOGGER.warn("loadTutorialStep mActivity is null!");
            return null;
        }

        Tutorial.StepImpl ret = mLoadedTutorialSteps.get(step);
        if (ret != null) {
            return ret;
        }

        switch (step) {
            case CREATE_NOTEBOOKS:
                ret = new Tutorial.StepImpl(step,
                        mActivity.getString(R.string.tutorial_create_notebooks_title),
                        mActivity.getString(R.string.tutorial_create_notebooks_msg)) {

                    // Completing the step drops it from the cache, so a later load builds a new
                    // one.
                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NotebookFragment.this.setMaskVisibility(visible);
                    }

                    @Override
                    public void show() {

                    }

                 };
                break;
            default:
                break;
        }

        // Null results are cached too, and the ret != null check above lets a later call try to
        // build the step again.
        mLoadedTutorialSteps.put(step, ret);
        return ret;
    }
}
