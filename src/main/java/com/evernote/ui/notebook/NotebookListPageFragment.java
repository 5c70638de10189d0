/*
 * Shows one page of the notebook list inside a parent NotebookFragment: business notebooks when
 * the type argument is 1, personal notebooks when it is 2, or only one stack when a display stack
 * is given. loadData runs a notebook query on a background task and binds the resulting cursor to
 * a NotebookListAdapter, creating the adapter on the first load. Typing in the parent's search
 * field, or in the phone-only floating search, turns on filtering mode, hides the trash footer and
 * reloads with a filter query. Taps and context-menu choices work on mLastItemInfo, a clone of the
 * chosen row that the parent also holds as mCurrentItemInfo, to open notebooks or stacks, edit
 * shortcuts, move stacks and switch offline sync.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.FloatingSearchManager;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.everconnection.R;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.login.LoginUtils;
import com.obnevio.mindmap.generate.MindmapGenerator;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.notebookstack.NotebookStackActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.trash.TrashUtil;
import com.obnevio.utils.AccountUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class NotebookListPageFragment extends EvernotePageFragment implements ShortcutUtils.ShortcutModifiedListener, Tutorial.TutorialHandler, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Keys under which onSaveInstanceState stores the page state and onCreate reads it back; when
     * saved state exists, these values replace the ones taken from the fragment arguments.
     */
    public static final String SI_FRAG_TYPE = "s1";
    public static final String SI_SORT_ORDER = "s2";
    public static final String SI_FILTER_MODE = "s4";
    public static final String SI_FILTER_TEXT = "s6";

    public static final String SI_DISPLAY_STACK = "s7";
    public static final String SI_BIZ_ENABLED = "s8";
    public static final String SI_SHOW_RECENT = "s9";
    public static final String SI_LAST_ITEM = "s5";
    public static final Logger LOGGER = Logger.getLogger("NotebookListPageFragment");

    /**
     * Last root width seen by onGlobalLayout on tablets; when a new layout pass reports a
     * different width, the footer pad is re-applied and the rows are redrawn.
     */
    public int mRootLayoutWidth;

    public boolean mIsTablet;

    /**
     * Passed to the business and personal queries and saved with the page state; it is true when
     * there is no saved state or the saved bundle lacks the key.
     */
    public boolean mShowRecentNotebooks;

    /**
     * True while the list shows filter matches. It selects the filter queries in loadData, makes
     * updateFooterPad add the half-window footer, and is the precondition for the empty-state
     * view.
     */
    public boolean mFilteringMode;

    /**
     * Read from argument key "1": 1 is the business page and 2 the personal page, and -1 (key
     * missing) aborts onCreate. findNotebook, getNotebookGuid and the filter type in loadData also
     * branch on it, and type 3 pages keep their filter header untouched after a load.
     */
    public int mFragmentType;

    /**
     * Cleared at the start of every loadData and set only after a successful result has been bound
     * to the adapter, so isLoaded is false while a query is in flight or after a failure.
     */
    public boolean mListLoaded;

    /**
     * Set for type 1 pages or restored from saved state; it only selects the analytics label sent
     * when the inline filter gains focus.
     */
    public boolean mBizEnabled;

    /**
     * When non-null, loadData queries only the notebooks of this stack and ignores filter mode,
     * the account type and the page type.
     */
    public String mDisplayStack;

    /**
     * Sort order passed to every query and to the adapter. Values 2, 3 and 5 make
     * configureStackItems hide all stack menu items.
     */
    public int mSortOrder;

    /**
     * Tablet sizing: the cap on list width read from resources, with the decor view's shorter and
     * longer sides captured in onCreateView; setPadding picks the side that matches the
     * orientation.
     */
    public int mMaxViewPagerWidth;

    public int mSmallerDimension;

    public int mLargerDimension;

    /**
     * Footer row with the deleted-note count that opens trash on tap. It is only created when the
     * host is not a NotebookStackActivity, so hideTrash and showTrash check it for null.
     */
    public View mFootViewTrash;

    /**
     * Latest successful query result. findNotebook and setSelection scan its cursor,
     * refreshEmptyState reads its count, and onDestroy closes the cursor. It stays null until the
     * first load completes.
     */
    public NotebookQueryHelper.QueryResult mQueryResult;

    public NotebookListAdapter mListViewAdapter;

    /**
     * Clone of the row last tapped or long-pressed. The context menu and all of its actions read
     * it, and it survives recreation through SI_LAST_ITEM.
     */
    public NotebookQueryHelper.ItemInfo mLastItemInfo;

    public EditText mInlineSearchText;

    /**
     * Shared by the parent's search field and the floating search manager, so both entry points
     * run the same filtering logic and reload on every text change.
     */
    public TextWatcher mFindNotebookWatcher;

    public String mFilterText;

    /**
     * Share count per notebook guid, replaced on each background load. In the business context
     * menu, configure sharing appears when the guid has an entry or the notebook is published.
     */
    public Map<String, Integer> mNotebookShareCountMap = new HashMap<String, Integer>();

    /**
     * Registered in onCreate for NOTE_LIST_FRAGMENT_DETACHED and unregistered in onDestroy; each
     * broadcast refreshes the adapter and re-applies the footer pad.
     */
    public BroadcastReceiver mNoteListDetachedReceiver;

    /**
     * Phone-only header inflated in onCreateView. When it exists, it replaces the inline container
     * as mSearchHeader, so setFilterNotebookVisibility toggles its first child.
     */
    public ViewGroup mSearchHeaderThatFloats;

    public EditTextContainerView mSearchLayoutInList;

    /**
     * Created only on phones, so it is null on tablets; handleBack, the watcher and
     * setFilterNotebookVisibility check for null before asking whether search is active.
     */
    public FloatingSearchManager mSearchManager;
    /**
     * Blank footer view added while filtering, half the window height tall, so a short list of
     * matches can still scroll. It is removed and set to null when filtering stops.
     */
    public View mFilterFooter;

    /**
     * Window height seen during the last layout pass in filtering mode; onGlobalLayout resizes the
     * filter footer only when the height differs from this value.
     */
    public int mLastDisplayHeight;
    public NotebookFragment mNotebookFragment;
    public EditText mEdtSearch;
    public int mPadding;
    public Context mAppContext;
    public ViewStub mEmptyStateViewStub;
    public View mEmptyStateView;
    /**
     * Cache of built tutorial steps keyed by step reference. A CREATE_NOTEBOOKS step removes
     * itself on completion, so a later request builds a fresh one.
     */
    public Map<Tutorial.StepRef, Tutorial.StepImpl> mLoadedTutorialSteps = new HashMap<Tutorial.StepRef, Tutorial.StepImpl>(2);
    public View mSearchButton;
    public View mRootLayout;


    public NotebookListPageFragment() {

        mFindNotebookWatcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering is forced on first, then the text decides the state. Empty text with
                // no active floating search leaves filtering mode, hides the cancel button and
                // shows trash. Empty text during an active search, or any non-empty text, keeps
                // filtering on, shows cancel and hides trash. Either way loadData runs with the
                // new mFilterText, and any failure is only logged.
                try {
                    setFilteringMode(true);
                    mFilterText = editable.toString();
                    if (TextUtils.isEmpty(mFilterText)) {
                        if (mSearchManager == null || !mSearchManager.isSearchActive()) {
                            setFilteringMode(false);
                            mNotebookFragment.getEdtSearchCancel().setVisibility(View.GONE);
                            showTrash();
                        } else {
                            setFilteringMode(true);
                            mNotebookFragment.getEdtSearchCancel().setVisibility(View.VISIBLE);
                            hideTrash();
                        }
                    } else {
                        setFilteringMode(true);
                        mNotebookFragment.getEdtSearchCancel().setVisibility(View.VISIBLE);
                        hideTrash();
                    }
                    loadData();
                } catch (Throwable t) {
                    LOGGER.error("", t);
                }
            }
        };
    }

    @Override
    public boolean isAttachedToActivity() {
        // Counts as attached only when the fragment is not being removed, has not exited, and its
        // activity exists and is not finishing.
        return !(isRemoving() || mbIsExited || mActivity == null || mActivity.isFinishing());
    }

    @Override
    public void refresh() {
        // Shows the parent's progress bar before reloading; the result callback in loadData hides
        // it again once a result is bound.
        mNotebookFragment.setProgressBarVisibility(true);
        loadData();
    }

    public void loadData() {
        loadData(null);
    }

    /**
     * Builds an ItemInfo that carries only a name; with no guid, findNotebook compares the name
     * column and applies its page-kind check to the flags this fresh ItemInfo carries.
     */
    public boolean findNotebookWithName(String nbName, boolean selectNotebook) {
        NotebookQueryHelper.ItemInfo itemInfo = new NotebookQueryHelper.ItemInfo();
        itemInfo.mNotebookName = nbName;
        return findNotebook(itemInfo, selectNotebook);
    }

    /**
     * Scans the current cursor for the row whose guid equals itemInfo's guid, or whose name equals
     * its name when the guid is empty, then fills itemInfo from that row. With selectNotebook it
     * also scrolls to the row and opens it. Returns false when there is no cursor, no key to
     * match, a kind mismatch, or no matching row.
     */
    public boolean findNotebook(NotebookQueryHelper.ItemInfo itemInfo, boolean selectNotebook) {
        String guid = itemInfo.mNotebookGuid;
        boolean hasGuid = !TextUtils.isEmpty(guid);
        if (mQueryResult == null || mQueryResult.mCursor == null || (!hasGuid && TextUtils.isEmpty(itemInfo.mNotebookName))) {
            return false;
        }
        // A name-only search proceeds only when the item's kind matches the page: business items
        // on a type 1 page, or items that are neither business nor linked on any other page.
        if (!hasGuid) {
            if (!(mFragmentType == 1 && itemInfo.mIsBusiness) &&
                    !(mFragmentType != 1 && (!itemInfo.mIsBusiness && !itemInfo.mIsLinked))) {
                return false;
            }
        }
        int pos = 0;
        Cursor cursor = mQueryResult.mCursor;
        // pos is the position just before the first row to compare, because moveToNext advances
        // before each check. With recent notebooks the scan starts after position 2, so row 3 is
        // compared first and idx becomes 3; without them pos is -1 and the scan begins at row 0.
        if (mQueryResult.mHasRecentNotebooks) {
            pos = -1 + 3; // skip the recent notebooks rows at the top of the cursor
        } else {
            pos--;
        }
        int idx = pos;
        cursor.moveToPosition(pos);

        while (cursor.moveToNext()) {
            idx++;
            String strToCompare = hasGuid ? getNotebookGuid(cursor) : getNotebookName(cursor);
            String strToMatch = hasGuid ? guid : itemInfo.mNotebookName;

            if (strToMatch.equals(strToCompare)) {
                break;
            }
        }

        // A break leaves the cursor on the matching row; if the loop ran to the end, the cursor is
        // after the last row and no item is filled.
        if (!cursor.isAfterLast()) {
            if (mFragmentType == 1) {
                fillBusinessNotebookItem(cursor, idx, itemInfo);
            } else {
                fillPersonalNotebookItem(cursor, idx, itemInfo);
            }
            // The row is selected by its cursor position idx, then handleClick opens it with the
            // freshly filled itemInfo.
            if (selectNotebook) {
                asyncSelect(idx);
                handleClick(itemInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the current cursor row into itemInfo using fixed column indexes shared with
     * fillPersonalNotebookItem. Sync mode and subscription values that are not recognised fall
     * back to NONE. position only feeds the recent-notebook check, and published is true only when
     * column 12 equals 1.
     */
    public final void fillBusinessNotebookItem(Cursor cursor, int position, NotebookQueryHelper.ItemInfo itemInfo) {
        itemInfo.mIsBusiness = true;
        itemInfo.mIsItemInRecents = mQueryResult.isRecentNotebook(position);
        itemInfo.mPublished = cursor.getInt(12) == 1;
        itemInfo.mNotebookGuid = cursor.getString(2);
        itemInfo.mOffline = cursor.getInt(11) > 0;
        itemInfo.mSize = cursor.getLong(23);
        itemInfo.mDownloaded = cursor.getInt(25) > 0;
        SyncMode syncMode = SyncMode.Companion.findByValue(cursor.getInt(5));
        itemInfo.mSyncMode = syncMode == null ? SyncMode.NONE : syncMode;
        itemInfo.mOriginalNotebookGuid = cursor.getString(8);
        itemInfo.mNotebookName = cursor.getString(1);
        itemInfo.mStackName = cursor.getString(10);
        itemInfo.mNotebookRestrictions = cursor.getInt(6);
        SubscriptionSettings subscriptionSettings = SubscriptionSettings.Companion.findByValue(cursor.getInt(16));
        itemInfo.mSubscriptionSettings = subscriptionSettings == null ? SubscriptionSettings.NONE : subscriptionSettings;
        itemInfo.mLastNoteChangedDate = cursor.getLong(22);
        itemInfo.mDirty = cursor.getInt(9) > 0;
    }

    /**
     * Reads the same columns as the business variant plus the business id from column 14, and sets
     * mIsPersonal. Published is true when column 12 or, failing that, column 13 is positive.
     */
    public final void fillPersonalNotebookItem(Cursor cursor, int position, NotebookQueryHelper.ItemInfo itemInfo) {
        String notebookName = cursor.getString(1);
        itemInfo.mIsPersonal = true;
        itemInfo.mIsItemInRecents = mQueryResult.isRecentNotebook(position);
        itemInfo.mNotebookName = notebookName;
        itemInfo.mStackName = cursor.getString(10);
        itemInfo.mNotebookGuid = cursor.getString(2);
        SubscriptionSettings subscriptionSettings = SubscriptionSettings.Companion.findByValue(cursor.getInt(16));
        itemInfo.mSubscriptionSettings = subscriptionSettings == null ? SubscriptionSettings.NONE : subscriptionSettings;
        itemInfo.mOffline = cursor.getInt(11) > 0;
        itemInfo.mSize = cursor.getLong(23);
        itemInfo.mDownloaded = cursor.getInt(25) > 0;
        SyncMode syncMode = SyncMode.Companion.findByValue(cursor.getInt(5));
        itemInfo.mSyncMode = syncMode == null ? SyncMode.NONE : syncMode;
        itemInfo.mPublished = cursor.getInt(12) > 0;
        // fall back to the second published column when the first one isn't set
        if (!itemInfo.mPublished) {
            itemInfo.mPublished = cursor.getInt(13) > 0;
        }
        itemInfo.mBusinessId = cursor.getInt(14);
        itemInfo.mOriginalNotebookGuid = cursor.getString(8);
        itemInfo.mDirty = cursor.getInt(9) > 0;
        itemInfo.mNotebookRestrictions = cursor.getInt(6);
        itemInfo.mLastNoteChangedDate = cursor.getLong(22);
    }

    /**
     * Business pages compare column 8, the value read into mOriginalNotebookGuid; other pages
     * compare column 2, the value read into mNotebookGuid.
     */
    public final String getNotebookGuid(Cursor cursor) {
        if (mFragmentType == 1) {
            return cursor.getString(8);
        }
        return cursor.getString(2);
    }

    public final String getNotebookName(Cursor cursor) {
        if (mFragmentType == 1) {
            return cursor.getString(1);
        }
        return cursor.getString(1);
    }

    /**
     * Posts to the list's message queue so the selection happens after the work currently running,
     * such as a cursor scan right after a load, has finished.
     */
    public final void asyncSelect(final int position) {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(position);
            }
        });
    }

    /**
     * Same positional scan as findNotebook, but guid only and with no kind check; with recent
     * notebooks the first compared row is 3. Returns true after scheduling the scroll to the
     * match, and false when there is no result or no match.
     */
    public boolean setSelection(String guid) {
        if (mQueryResult != null) {
            int idx = mQueryResult.mHasRecentNotebooks ? 2 : -1;
            mQueryResult.mCursor.moveToPosition(idx);
            while (mQueryResult.mCursor.moveToNext()) {
                idx++;
                if (guid.equals(getNotebookGuid(mQueryResult.mCursor))) {
                    asyncSelect(idx);
                    return true;
                }
            }
        }
        return false;
    }

    public Dialog buildAllViewersDialog() {
        return mListViewAdapter.buildAllViewersDialog();
    }

    public boolean isTabletLandscape() {
        return TabletUtil.isTablet() &&
                mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setShowRecentNotebooks(boolean showRecentNotebooks) {
        mShowRecentNotebooks = showRecentNotebooks;
    }

    /**
     * Opens the tapped item. Trash rows open the inactive-note list. Business and linked notebooks
     * check sync mode first, and personal rows open either a stack or a notebook. Inside
     * NotebookStackActivity the intent goes to the parent fragment. Elsewhere a HomeRxBusBean
     * carrying the intent is posted on RxBus and the activity finishes. Any exception is logged.
     */
    public void handleClick(final NotebookQueryHelper.ItemInfo itemInfo) {
        try {
            LOGGER.debug("handleClick()");
            // The clone is stored and shared with the parent before any branch runs, so dialogs
            // opened below and the parent's own handling act on this item.
            mLastItemInfo = itemInfo.clone();

            mNotebookFragment.mCurrentItemInfo = mLastItemInfo;

            if (itemInfo.mDeleted) {
                LOGGER.debug("handleClick(): Opening trash of type business:" + (itemInfo.mIsBusiness));
                mNotebookFragment.handleClick(itemInfo);
                final Intent trashIntent = getAccount().notebooks().getViewInactiveNoteListIntent(itemInfo.mIsBusiness);
                mNotebookFragment.handleFragmentAction(trashIntent);

                return;

            } else if (itemInfo.mIsBusiness) {
                // A revoked notebook shows dialog 88, and sync mode NONE or NEVER shows dialog 87;
                // in both cases nothing opens, and the code falls through to the parent's
                // handleClick.
                if (itemInfo.mSyncMode == SyncMode.REVOKED) {
                    mActivity.showDialog(88);
                } else if (itemInfo.mSyncMode == SyncMode.NONE
                        || itemInfo.mSyncMode == SyncMode.NEVER) {
                    mActivity.showDialog(87);
                } else {
                    final Intent itemIntent = getAccount().notebooks().getViewBusinessNotebookIntent(itemInfo.mNotebookGuid, itemInfo.mNotebookName,
                            itemInfo.mNotebookRestrictions, itemInfo.mPublished);
                    itemIntent.putExtra("ORIGINAL_NOTEBOOK_GUID", itemInfo.mOriginalNotebookGuid);
                    mNotebookFragment.mbDirty = true;
                    if (mActivity instanceof NotebookStackActivity) {
                        mNotebookFragment.handleFragmentAction(itemIntent);
                        GATracker.trackEvent("business", "notebook_click", "", 0);
                        return;
                    } else {
                        // Outside the stack activity the intent is not started here. It is posted
                        // as a type 0 bean with the notebook guid, and this activity finishes.
                        HomeRxBusBean bean = new HomeRxBusBean();
                        bean.setType(0);
                        bean.setNotebookGuid(itemInfo.mNotebookGuid);
                        bean.setIntent(itemIntent);
                        RxBus.getInstance().post(bean);
                        getActivity().finish();
                        GATracker.trackEvent("business", "notebook_click", "", 0);
                    }
                }
            } else if (itemInfo.mIsLinked) {
                if (itemInfo.mSyncMode == SyncMode.REVOKED) {
                    mActivity.showDialog(88);
                } else if (itemInfo.mSyncMode == SyncMode.NONE
                        || itemInfo.mSyncMode == SyncMode.NEVER) {
                    mActivity.showDialog(87);
                } else {
                    final Intent itemIntent = getAccount().notebooks().getViewLinkedNotebookIntent(itemInfo.mNotebookGuid,
                            itemInfo.mNotebookName, itemInfo.mNotebookRestrictions);
                    mNotebookFragment.mbDirty = true;
                    if (mActivity instanceof NotebookStackActivity) {
                        mNotebookFragment.handleFragmentAction(itemIntent);
                        return;
                    } else {
                        HomeRxBusBean bean = new HomeRxBusBean();
                        bean.setType(0);
                        bean.setNotebookGuid(itemInfo.mNotebookGuid);
                        bean.setIntent(itemIntent);
                        RxBus.getInstance().post(bean);
                        getActivity().finish();
                    }
                }
            } else { //personal notebook

                Intent itemIntent;
                // A stack header row opens the stack view without marking the parent dirty; every
                // other personal row marks it dirty and opens the notebook by guid and name.
                if (itemInfo.mIsStack && itemInfo.mIsStackHeader) {
                    itemIntent = getAccount().notebooks().getViewStackIntent(itemInfo.mStackName,
                            itemInfo.mIsBusiness);
                } else {
                    mNotebookFragment.mbDirty = true;
                    itemIntent = getAccount().notebooks().getViewPersonalNotebookIntent(itemInfo.mNotebookGuid, itemInfo.mNotebookName);
                }

                if (mActivity instanceof NotebookStackActivity) {
                    mNotebookFragment.handleFragmentAction(itemIntent);
                    mNotebookFragment.handleClick(itemInfo);
                    return;
                } else {
                    HomeRxBusBean bean = new HomeRxBusBean();
                    bean.setType(0);
                    bean.setNotebookGuid(itemInfo.mNotebookGuid);
                    bean.setIntent(itemIntent);
                    RxBus.getInstance().post(bean);
                    getActivity().finish();
                }
            }
            // Reached after the dialog cases and after the RxBus posts. The branches that hand the
            // intent to the parent fragment return earlier; the personal one calls the parent's
            // handleClick itself before returning.
            mNotebookFragment.handleClick(itemInfo);
        } catch (Exception e) {
            LOGGER.error("Exception when handling click!", e);
        }
    }

    /**
     * Records the item the same way handleClick does, then opens the list's context menu, which
     * onCreateContextMenu builds from mLastItemInfo.
     */
    public void launchContextMenu(NotebookQueryHelper.ItemInfo itemInfo) {
        mLastItemInfo = itemInfo.clone();
        mNotebookFragment.mCurrentItemInfo = mLastItemInfo;
        mListView.showContextMenu();
    }

    /**
     * Reads the page type from argument key "1", the sort order from "2" and the display stack
     * from "3"; a missing type throws. The parent fragment must be a NotebookFragment because it
     * is cast directly. Saved state, when present, overrides the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = Evernote.getEvernoteApplicationContext();
        mNotebookFragment = (NotebookFragment) getParentFragment();
        Bundle args = getArguments();
        mFragmentType = args.getInt("1", -1);
        if (mFragmentType == -1) {
            throw new RuntimeException("invalid type");
        } else if (mFragmentType == 1) {
            mBizEnabled = true;
        }
        mSortOrder = args.getInt("2", -1);
        mDisplayStack = args.getString("3");
        if (mFragmentType == -1) {
            throw new RuntimeException("invalid type");
        }
        if (savedInstanceState != null) {

            // mBizEnabled keeps its argument-derived value if the saved bundle lacks the key, and
            // recent notebooks default to shown when the flag was not saved.
            Bundle bundle = savedInstanceState.getBundle(SI_LAST_ITEM);
            if (bundle != null) {
                mLastItemInfo = NotebookQueryHelper.ItemInfo.read(bundle);
            }

            mFragmentType = savedInstanceState.getInt(SI_FRAG_TYPE);
            mSortOrder = savedInstanceState.getInt(SI_SORT_ORDER);
            mFilteringMode = savedInstanceState.getBoolean(SI_FILTER_MODE);
            mFilterText = savedInstanceState.getString(SI_FILTER_TEXT);
            mDisplayStack = savedInstanceState.getString(SI_DISPLAY_STACK);
            if (savedInstanceState.containsKey(SI_BIZ_ENABLED)) {
                mBizEnabled = savedInstanceState.getBoolean(SI_BIZ_ENABLED);
            }
            mShowRecentNotebooks = savedInstanceState.getBoolean(SI_SHOW_RECENT, true);
        } else {
            mShowRecentNotebooks = true; // show recent notebooks by default
        }

        // The receiver is registered on the activity, so onDestroy unregisters it from that same
        // activity.
        mNoteListDetachedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotebookListPageFragment.this.notifyDataSetChanged();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTE_LIST_FRAGMENT_DETACHED");

        mActivity.registerReceiver(mNoteListDetachedReceiver, intentFilter);
    }

    /**
     * Also re-applies the footer pad for the current filter mode, so a detach broadcast can resize
     * or remove the filter footer as well as refresh rows.
     */
    public void notifyDataSetChanged() {
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
        updateFooterPad(mFilteringMode);
    }

    /**
     * Queries notebooks on a background task and binds the result when it completes. The filter
     * flag and text are captured before the launch, so edits made during the query only take
     * effect on the next load. When the business SSO view is shown, it returns without querying,
     * leaving mListLoaded false.
     */
    public void loadData(final IAsyncTaskResult<Boolean> callback) {
        mListLoaded = false;

        if (showNeedSSOView()) {
            return;
        }

        final boolean filterMode = mFilteringMode;
        final String filterText = mFilterText;

        final GenericAsyncTask<NotebookQueryHelper.QueryResult> task;
        task = new GenericAsyncTask<NotebookQueryHelper.QueryResult>(new IGenericAsyncTaskCallback<NotebookQueryHelper.QueryResult>() {
            // Runs on the background task. It refreshes share counts and the shortcut cache and
            // restores the parent's collapsed stacks, then picks one query. The display stack
            // comes first; business-only accounts get a filter or business query; in filter mode a
            // filter query runs with type 7 on business pages and 6 otherwise; else a business
            // query for type 1 or a personal one for type 2. Any other type throws, and the
            // exception reaches result.
            @Override
            public NotebookQueryHelper.QueryResult doInBackground() throws Exception {
                long start;
                long end;

                mNotebookShareCountMap = getAccount().notebooks().getAllNotebookShareCount();
                getAccount().shortcuts().initShortcutsCache(false);
                mNotebookFragment.restoreCollapsedStacks();
                NotebookQueryHelper.QueryResult queryResult = null;
                if (mDisplayStack != null) {
                    // Just query for stack if it is specified
                    start = System.currentTimeMillis();
                    queryResult = getAccount().notebooks().getStackNotebooks(mSortOrder, mDisplayStack, filterText);
                    end = System.currentTimeMillis();
                    LOGGER.debug("query-stack-tags: time = " + (end - start) + " count = " + queryResult.getTotalCount());
                } else {
                    final boolean isBusinessOnly = getAccount().info().isUserBusinessOnlyAccount();
                    if (isBusinessOnly) {
                        if (filterMode) {
                            start = System.currentTimeMillis();
                            queryResult = getAccount().notebooks().getFilterNotebooks(filterText, 6, true);
                            end = System.currentTimeMillis();
                        } else {
                            start = System.currentTimeMillis();
                            queryResult = getAccount().notebooks().getBusinessNotebooks(mSortOrder, mShowRecentNotebooks, true, true);
                            end = System.currentTimeMillis();
                        }
                        if (queryResult != null) {
                            LOGGER.debug(String.format("BoB: query-filter-tags: time = %d count = %d", (int) (end - start), queryResult.getTotalCount()));
                        }
                    } else if (filterMode) {
                        //If this is in a filter mode, only show the resulting matches of the filter

                        final boolean isBusiness = (mFragmentType == 1 && getAccount().info().canAccessBusiness());
                        // A business page without business access still uses filter type 7, but
                        // through getFilterNotebooks rather than the business filter query.
                        final int filterType;
                        if (mFragmentType == 1) {
                            filterType = 7;
                        } else {
                            filterType = 6;
                        }

                        start = System.currentTimeMillis();
                        if (isBusiness) {
                            queryResult = getAccount().notebooks().getFilterBusinessNotebooks(filterText, filterType);
                        } else {
                            queryResult = getAccount().notebooks().getFilterNotebooks(filterText, filterType, false);
                        }
                        end = System.currentTimeMillis();
                        if (queryResult != null) {
                            LOGGER.debug("query-filter-tags: time = " + (end - start) + " count = " + queryResult.getTotalCount());
                        }
                    } else if (mFragmentType == 1) { // business
                        start = System.currentTimeMillis();
                        queryResult = getAccount().notebooks().getBusinessNotebooks(mSortOrder, mShowRecentNotebooks, true, false);
                        end = System.currentTimeMillis();
                        LOGGER.debug("query-biz-nb: time = " + (end - start) + " count = " + queryResult.getTotalCount());
                    } else if (mFragmentType == 2) { // personal
                        start = System.currentTimeMillis();
                        queryResult = getAccount().notebooks().getPersonalNotebooks(mSortOrder, mShowRecentNotebooks, true, false);
                        end = System.currentTimeMillis();
                        LOGGER.debug("query-pers-nb time = :" + (end - start) + " count = " + queryResult.getTotalCount());
                    } else {
                        throw new RuntimeException("invalid type");
                    }
                }

                return queryResult;
            }

            // Ignored once the parent has left its activity. An exception hides the filter header
            // except on type 3 pages, reports failure to the callback, and is rethrown into the
            // catch below, where it is logged and a failure toast is shown.
            @Override
            public void result(Exception e, NotebookQueryHelper.QueryResult queryResult) {
                try {
                    if (!mNotebookFragment.isAttachedToActivity()) {
                        return;
                    }
                    if (e != null) {
                        if (mFragmentType != 3) {
                            setFilterNotebookVisibility(false);
                        }
                        if (callback != null) {
                            callback.result(e, false);
                        }
                        throw e;
                    }
                    // The first successful load creates the adapter and makes the list visible;
                    // later loads pass the new result, sort order and filter flag to the existing
                    // adapter.
                    mQueryResult = queryResult;

                    // This should only be called when the listViewAdapter hasn't yet been created
                    if (mListViewAdapter == null) {
                        mNotebookFragment.setProgressBarVisibility(false);
                        mListView.setVisibility(View.VISIBLE);
                        mListViewAdapter = new NotebookListAdapter(mActivity, mNotebookFragment, NotebookListPageFragment.this,
                                mQueryResult, mFragmentType, mSortOrder, mFilteringMode);
                        mListView.setAdapter(mListViewAdapter);
                    } else {
                        mNotebookFragment.setProgressBarVisibility(false);
                        mListViewAdapter.notifyDataSetChanged(mQueryResult, mSortOrder, mFilteringMode);
                    }

                    if (mFragmentType != 3) {
                        setFilterNotebookVisibility(true);
                    }
                    refreshEmptyState();
                    mListLoaded = true;

                    mNotebookFragment.refreshToolbar();

                    // If the fragment gets the item in the note list view then scroll to that notebook
                    if (mNotebookFragment.shouldScrollToPosition()) {
                        // When the parent holds an item from the note list, the list scrolls to
                        // that item's notebook; afterwards any postponed notebook request is
                        // retried, now that rows exist.
                        String nbGuid = mNotebookFragment.getItemInNoteList().mNotebookGuid;
                        mNotebookFragment.setSelection(nbGuid);
                    }

                    if (mNotebookFragment.hasEnabledPostponedNotebookRequest()) {
                        mNotebookFragment.tryPostponedNotebookRequest();
                    }

                    if (callback != null) {
                        callback.result(null, true);
                    }
                    // On a tablet with nothing selected in the note list, a TabletMainActivity
                    // that can show its third pane gets the first row auto-clicked: the adapter
                    // builds row 0's view, and performClick is called on it.
                    if (TabletUtil.isTablet() && mListViewAdapter != null && mNotebookFragment.getItemInNoteList() == null) {
                        if (mActivity instanceof TabletMainActivity) {
                            TabletMainActivity tabletMainActivity = (TabletMainActivity) mActivity;
                            if (tabletMainActivity.canShowThirdPaneForTablet()) {
                                View firstView = mListViewAdapter.getView(0, null, null);
                                firstView.performClick();
                            }
                        }
                    }
                } catch (Throwable t) {
                    LOGGER.error("", t);
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    if (callback != null) {
                        callback.result(new Exception("Error processing loadData result", t), false);
                    }
                }
            }

            // Cancellation is only forwarded; mListLoaded stays false and the previous result
            // remains bound.
            @Override
            public void cancelled() {
                if (callback != null) {
                    callback.cancelled();
                }
            }
        });

        task.launch();
    }

    public boolean isFilterMode() {
        return mFilteringMode;
    }

    public void setFilteringMode(boolean val) {
        setFilteringMode(val, false);
    }

    /**
     * Does nothing when the value is unchanged, unless forceUpdate is set. The search-dismissed
     * path uses forceUpdate so updateFooterPad runs and removes the filter footer even if the flag
     * was already false.
     */
    public void setFilteringMode(boolean val, boolean forceUpdate) {
        if (mFilteringMode == val && !forceUpdate) {
            return;
        }
        mFilteringMode = val;

        updateFooterPad(mFilteringMode);
    }

    /**
     * Toggles only the first child of mSearchHeader; while the floating search is active, that
     * child stays hidden whatever show says.
     */
    public void setFilterNotebookVisibility(boolean show) {
        configureSearchHeaderByState();
        //Don't show search bar if search is active
        if (mSearchManager != null && mSearchManager.isSearchActive()) {
            mSearchHeader.getChildAt(0).setVisibility(View.GONE);
        } else {
            mSearchHeader.getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void configureSearchHeaderByState() {
    }

    public boolean isLoaded() {
        return mListLoaded;
    }

    /**
     * Builds the menu for mLastItemInfo from one of four layouts, for a stack header, business,
     * linked or personal row, then hides the items that do not apply. Nothing is built while
     * action mode is on or when no row was recorded. For any exit inside the try, including early
     * returns, the finally block wires every item to mMenuItemClickListener.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        if (mNotebookFragment.isActionModeStarted()) {
            return;
        }

        if (mLastItemInfo == null) {
            return;
        }

        try {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle(R.string.notebook_options);

            final String enGuid;

            // enGuid holds the stack name for stack headers and the notebook guid otherwise; it
            // forms the shortcut lookup key after the branches.
            if (mLastItemInfo.mIsStack && mLastItemInfo.mIsStackHeader) {
                mActivity.getMenuInflater().inflate(R.menu.cm_stack_header_notebook_list, menu);
                enGuid = mLastItemInfo.mStackName;
            } else if (mLastItemInfo.mIsBusiness) {
                mActivity.getMenuInflater().inflate(R.menu.cm_business_notebook_list, menu);

                menu.findItem(R.id.leave_notebook).setVisible(false);

                if (mLastItemInfo.mSyncMode == SyncMode.REVOKED) {
                    // nothing can be configured on a revoked notebook
                    menu.findItem(R.id.rename_notebook).setVisible(false);
                    menu.findItem(R.id.configure_sharing).setVisible(false);
                    menu.findItem(R.id.share_nb).setVisible(false);
                    menu.findItem(R.id.sync_preferences).setVisible(false);
                    menu.findItem(R.id.create_shortcut).setVisible(false);
                    menu.findItem(R.id.remove_shortcut).setVisible(false);
                    menu.findItem(R.id.rename_notebook).setVisible(false);
                    menu.findItem(R.id.move_stack).setVisible(false);
                    menu.findItem(R.id.new_stack).setVisible(false);
                    menu.findItem(R.id.remove_stack).setVisible(false);
                    // Returning here skips the shortcut lookup, but the finally block still wires
                    // click listeners to the items that remain visible.
                    return;
                }

                enGuid = mLastItemInfo.mNotebookGuid;

                configureRename(menu);

                configureStackItems(menu);
                // Restrictions load on an io thread, and the menu is edited on the main thread
                // when they arrive, possibly after it is already shown. If sharing is restricted,
                // both sharing items are hidden and disabled. Otherwise share is enabled, and
                // configure sharing appears for notebooks with a share-count entry or a published
                // flag. Leave notebook shows unless set-in-my-list is restricted.
                PermissionsHelper.getNotebookRestrictions(getAccount(), mLastItemInfo.mNotebookGuid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BiConsumer<NotebookRestrictions, Throwable>() {
                            @Override
                            public void accept(NotebookRestrictions restrictions, Throwable throwable) throws Exception {
                                if (restrictions != null) {
                                    if (restrictions.isNoCreateSharedNotebooks()) {
                                        menu.findItem(R.id.configure_sharing).setVisible(false);
                                        menu.findItem(R.id.share_nb).setVisible(false);
                                        menu.findItem(R.id.configure_sharing).setEnabled(false);
                                        menu.findItem(R.id.share_nb).setEnabled(false);
                                    } else {
                                        Integer countObj = mNotebookShareCountMap.get(mLastItemInfo.mNotebookGuid);
                                        if (countObj != null || mLastItemInfo.mPublished) {
                                            menu.findItem(R.id.configure_sharing).setVisible(true);
                                            menu.findItem(R.id.configure_sharing).setEnabled(true);
                                        }
                                        menu.findItem(R.id.share_nb).setEnabled(true);
                                        menu.findItem(R.id.share_nb).setVisible(true);
                                    }
                                    menu.findItem(R.id.leave_notebook).setVisible(!restrictions.isNoSetInMyList());
                                } else {
                                    //no other option if restrictions were not found
                                    LOGGER.info("No restriction was found for notebook!!! " + throwable);
                                }

                            }
                        });

            } else if (mLastItemInfo.mIsLinked) {
                mActivity.getMenuInflater().inflate(R.menu.cm_linked_notebook_list, menu);
                if (mLastItemInfo.mSyncMode == SyncMode.REVOKED) {
                    menu.findItem(R.id.configure_sharing).setVisible(false);
                    menu.findItem(R.id.share_nb).setVisible(false);
                    menu.findItem(R.id.sync_preferences).setVisible(false);
                    menu.findItem(R.id.create_shortcut).setVisible(false);
                    menu.findItem(R.id.remove_shortcut).setVisible(false);
                    menu.findItem(R.id.rename_notebook).setVisible(false);
                    return;
                }

                enGuid = mLastItemInfo.mNotebookGuid;

                menu.findItem(R.id.configure_sharing).setVisible(true);
                menu.findItem(R.id.share_nb).setVisible(true);

                // Linked-notebook restrictions are decoded synchronously from the stored int, so
                // both sharing items stay visible and are only enabled or disabled.
                NotebookRestrictions notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(mLastItemInfo.mNotebookRestrictions);

                if (notebookRestrictions.isNoCreateSharedNotebooks()) {
                    menu.findItem(R.id.configure_sharing).setEnabled(false);
                    menu.findItem(R.id.share_nb).setEnabled(false);
                } else {
                    menu.findItem(R.id.configure_sharing).setEnabled(true);
                    menu.findItem(R.id.share_nb).setEnabled(true);
                }
                menu.findItem(R.id.leave_notebook).setVisible(!notebookRestrictions.isNoSetInMyList());

                configureRename(menu);

                configureStackItems(menu);
            } else {
                mActivity.getMenuInflater().inflate(R.menu.cm_notebook_list, menu);

                // enGuid is null for rows that are not personal; such rows lose rename, stack,
                // sharing and shortcut items here, and the offline items below.
                boolean bOffline = false;
                enGuid = mLastItemInfo.mIsPersonal ? mLastItemInfo.mNotebookGuid : null;

                if (mLastItemInfo.mIsPersonal) {
                    bOffline = mLastItemInfo.mOffline;
                    // Options to rename and create new notebooks should show if the notebook is pers (not BiO)
                    menu.findItem(R.id.rename_notebook).setVisible(true);
                    menu.findItem(R.id.new_stack).setVisible(true);

                    menu.findItem(R.id.configure_sharing).setVisible(mLastItemInfo.mPublished);

                    MenuItem generateMindMap = menu.findItem(R.id.generate_mindmap);
                    if (generateMindMap != null) {
                        // Mind-map generation is offered only when the account type is the
                        // personal one; the item may be absent from the layout, hence the null
                        // check.
                        generateMindMap.setVisible(AccountUtils.INSTANCE.getAccountType() == AccountUtils.AccountType.PERSIONAL);
                    }

                    configureStackItems(menu);
                    MenuItem delete = menu.findItem(R.id.delete_notebook);
                    if (delete != null) {
                        delete.setVisible(true);
                        // Delete stays visible but is disabled and greyed when this is the only
                        // personal notebook and no stack is displayed; for example, a count of 1
                        // with mDisplayStack null disables it, while the same count inside a stack
                        // view leaves it enabled.
                        if (getAccount().notebooks().getPersonalNotebookCount() <= 1 && mDisplayStack == null) {
                            delete.setEnabled(false);
                            SpannableString s = new SpannableString(getResources().getString(R.string.delete));
                            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.disabled_menu_text)), 0, s.length(), 0);
                            delete.setTitle(s);
                        } else {
                            delete.setEnabled(true);
                        }
                    }

                    menu.findItem(R.id.share_nb).setVisible(getAccount().info().isNotebookSharingEnabled());

                } else {
                    menu.findItem(R.id.rename_notebook).setVisible(false);
                    hideAllStackOptions(menu);
                    menu.findItem(R.id.configure_sharing).setVisible(false);
                    menu.findItem(R.id.share_nb).setVisible(false);
                    menu.findItem(R.id.create_shortcut).setVisible(false);
                    menu.findItem(R.id.remove_shortcut).setVisible(false);
                }

                // A personal notebook shows exactly one of enable or disable offline sync, chosen
                // by its offline flag; without a guid, both are hidden.
                if (enGuid != null) {
                    if (bOffline) {
                        menu.findItem(R.id.enable_offline_sync).setVisible(false);
                        menu.findItem(R.id.disable_offline_sync).setVisible(true);
                    } else {
                        menu.findItem(R.id.enable_offline_sync).setVisible(true);
                        menu.findItem(R.id.disable_offline_sync).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.enable_offline_sync).setVisible(false);
                    menu.findItem(R.id.disable_offline_sync).setVisible(false);
                }
            }

            // Shortcut keys are the shortcut type value, an underscore and enGuid, so a stack and
            // a notebook with the same string never share a key. An existing key shows remove
            // instead of create.
            Map map = getAccount().shortcuts().getCurrentShortcutsMap();
            String key = mLastItemInfo.mIsStack && mLastItemInfo.mIsStackHeader
                    ? ShortcutType.STACK.getValue() + "_" + enGuid
                    : ShortcutType.NOTEBOOK.getValue() + "_" + enGuid;
            if (map.containsKey(key)) {
                menu.findItem(R.id.create_shortcut).setVisible(false);
                menu.findItem(R.id.remove_shortcut).setVisible(true);
            } else {
                menu.findItem(R.id.create_shortcut).setVisible(true);
                menu.findItem(R.id.remove_shortcut).setVisible(false);
            }

        } finally {
            // Set the menu item listeners after the visibility has been configured
            final int nMenuItems = menu.size();
            for (int nMenuItem = 0; nMenuItem < nMenuItems; ++nMenuItem) {
                menu.getItem(nMenuItem).setOnMenuItemClickListener(mMenuItemClickListener);
            }
        }
    }

    public final void hideAllStackOptions(ContextMenu menu) {
        menu.findItem(R.id.remove_stack).setVisible(false);
        menu.findItem(R.id.move_stack).setVisible(false);
        menu.findItem(R.id.new_stack).setVisible(false);
    }

    /**
     * All stack items are hidden for sort orders 2, 3 and 5, or when the restrictions forbid
     * setting the recipient stack. Otherwise remove stack appears only when the item has a stack,
     * and move stack only when the loaded result has another stack to move to. A map holding just
     * the item's own stack hides it; two stacks show it.
     */
    public final void configureStackItems(ContextMenu menu) {

        if (mSortOrder == 2
                || mSortOrder == 3
                || mSortOrder == 5
                || LinkedNotebookRestrictionsUtil.getNotebookRestrictions(mLastItemInfo.mNotebookRestrictions).isNoSetRecipientSettingsStack()) {
            hideAllStackOptions(menu);
            return;
        }

        if (TextUtils.isEmpty(mLastItemInfo.mStackName)) {
            menu.findItem(R.id.remove_stack).setVisible(false);
        } else {
            menu.findItem(R.id.remove_stack).setVisible(true);
        }

        if (mQueryResult == null || mQueryResult.mStackMap == null || mQueryResult.mStackMap.size() <= 0) {
            menu.findItem(R.id.move_stack).setVisible(false);
        } else {
            if (mQueryResult.mStackMap.containsKey(mLastItemInfo.mStackName) && mQueryResult.mStackMap.size() == 1) {
                menu.findItem(R.id.move_stack).setVisible(false);
            } else {
                menu.findItem(R.id.move_stack).setVisible(true);
            }
        }
    }

    public final void configureRename(ContextMenu menu) {
        boolean showRename = LinkedNotebookRestrictionsUtil.canRename(mLastItemInfo.mNotebookRestrictions);
        menu.findItem(R.id.rename_notebook).setVisible(showRename);
    }

    /**
     * Resolves the shortcut target first. Stack headers use the stack name with type STACK, linked
     * and business notebooks use the original guid, and personal notebooks use their guid. Each
     * recognised item acts and returns true, except delete, which shows its dialog and then
     * returns the superclass result. Exceptions are logged and return false.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (mLastItemInfo == null) {
            return false;
        }

        try {
            final String enGuid;
            final ShortcutType shortcutType;

            if (mLastItemInfo.mIsStack && mLastItemInfo.mIsStackHeader) {
                shortcutType = ShortcutType.STACK;
                enGuid = mLastItemInfo.mStackName;
            } else if (mLastItemInfo.mIsLinked || mLastItemInfo.mIsBusiness) {
                shortcutType = ShortcutType.NOTEBOOK;
                enGuid = mLastItemInfo.mOriginalNotebookGuid;
            } else {
                shortcutType = ShortcutType.NOTEBOOK;
                enGuid = mLastItemInfo.mNotebookGuid;
            }
            Map currentShortcutsMap = getAccount().shortcuts().getCurrentShortcutsMap();
            final int itemId = item.getItemId();

            switch (itemId) {
                // Any failure from the generator is swallowed, and the item still counts as
                // handled.
                case R.id.generate_mindmap: {
                    try {
                        MindmapGenerator.INSTANCE.noteBookDir(getActivity(), mLastItemInfo.mNotebookGuid, null, "");
                    } catch (Exception e) {
                    }
                    return true;
                }
                case R.id.disable_offline_sync:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "disableOffline" /* action */, 0);
                    // The offline flag is written on a new plain thread, which then reloads the
                    // list; the toast appears at once, before the write finishes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAccount().notebooks().setNotebookOffline(mLastItemInfo.mNotebookGuid,
                                    (mLastItemInfo.mIsBusiness || mLastItemInfo.mIsLinked), false);
                            loadData();
                        }
                    }).start();
                    ToastUtils.showToast(mActivity.getString(R.string.notebook_unavailable_offline));
                    return true;

                case R.id.enable_offline_sync:
                    // Without the offline feature, the upsell flow runs with 103 and the notebook
                    // guid, and no offline change is made.
                    if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                        getAccount().notebooks().handleOfflineNotebookUpsell(mActivity, mNotebookFragment, 103, LOGGER, mLastItemInfo.mNotebookGuid);
                        return true;
                    }

                    GATracker.trackEvent("notebook", "set_offline", "notebook_option_personal");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAccount().notebooks().setNotebookOffline(mLastItemInfo.mNotebookGuid,
                                    (mLastItemInfo.mIsBusiness || mLastItemInfo.mIsLinked), true);
                            loadData();
                        }
                    }).start();
                    ToastUtils.showToast(mActivity.getString(R.string.notebook_available_offline));
                    return true;
                case R.id.sync_preferences:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "syncPrefs" /* action */, 0);
                    mActivity.showDialog(87);
                    return true;

                case R.id.new_stack:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "newStack" /* action */, 0);
                    mActivity.showDialog(82);
                    return true;

                case R.id.rename_stack:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "renameStack" /* action */, 0);
                    mActivity.showDialog(79);
                    return true;

                case R.id.move_stack:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "moveStack" /* action */, 0);
                    mActivity.showDialog(83);
                    return true;

                case R.id.remove_stack:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "removeStack" /* action */, 0);
                    submitMoveToStack(null);
                    return true;

                case R.id.share_nb:
                case R.id.configure_sharing:
                    // Sharing requires a verified identity. Unverified users get a dialog, the
                    // notebook-specific one when a guid exists. Verified users open a new message
                    // thread with this notebook attached, marked linked for business or linked
                    // notebooks and business only for business ones.
                    LoginUtils.isIdentityVerified(getActivity(), new LoginUtils.IIdentityVerified() {
                        @Override
                        public void unverified() {
                            if (TextUtils.isEmpty(mLastItemInfo.mNotebookGuid)) {
                                LoginUtils.showUnbindMobileForShareDialog(mActivity);
                            } else {
                                LoginUtils.showUnbindMobileForShareNoteBookDialog(mActivity);
                            }
                        }

                        @Override
                        public void verified() {
                            GATracker.trackEvent("notebook", item.getItemId() == R.id.share_nb ? "share_notebook" : "modify_sharing", "notebooks_list_overflow", 0);
                            MessageComposerIntent.MessageComposerIntentBuilder builder = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                            .setIsNewThread(true)
                                            .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                                            .setNotebookGuid(mLastItemInfo.mNotebookGuid)
                                            .setAttachmentTitle(mLastItemInfo.mNotebookName);

                            MessageComposerIntent intent = builder
                                    .setIsLinked(mLastItemInfo.mIsBusiness | mLastItemInfo.mIsLinked)
                                    .setIsBusiness(mLastItemInfo.mIsBusiness)
                                    .setForceDisableTabMode(true)
                                    .setFragmentId(2100).build();
                            mActivity.startActivity(intent);
                        }
                    });
                    return true;

                case R.id.rename_notebook:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "renameNotebook" /* action */, 0);
                    mActivity.betterShowDialog(78);
                    return true;

                case R.id.create_shortcut:
                    LOGGER.debug("attempting to add shortcut...");
                    // first, make sure we don't have too many shortcuts already
                    if (currentShortcutsMap.size() >= 250) {
                        // The limit check uses the same shortcut map as the key lookup: a map of
                        // 249 entries still allows one more shortcut, while at 250 dialog 95 is
                        // shown and no task starts.
                        GATracker.trackEvent("internal_android_option", "NotebookFragment", "tooManyShortcuts" /* action */, 0);
                        mActivity.showDialog(95);
                        return true;
                    }
                    LOGGER.debug("current shortcuts: " + currentShortcutsMap.size());

                    // Addition and deletion tasks receive this fragment as their listener, and its
                    // shortcutModificationComplete has no body, so the list is not reloaded from
                    // here.
                    GATracker.trackDataWarehouseEvent("notebook-shortcutted",
                            "notebook_list", "add_to_shortcuts");
                    GATracker.trackEvent("internal_android_option", "NotebookFragment",
                            "addShortcut" + shortcutType, 0);
                    (new ShortcutAdditionTask(mAppContext, getAccount(), shortcutType, enGuid, null, false, this)).execute();
                    return true;
                case R.id.remove_shortcut:
                    GATracker.trackDataWarehouseEvent("notebook-shortcutted",
                            "notebook_list", "remove_from_shortcuts");
                    GATracker.trackEvent("internal_android_option", "NotebookFragment",
                            "removeShortcut" + shortcutType, 0);
                    (new ShortcutDeletionTask(mAppContext, getAccount(), shortcutType, enGuid, null, false, this)).execute();
                    return true;

                case R.id.delete_notebook:
                    GATracker.trackEvent("notebook", "NotebookFragment", "initiate_delete_notebook", 0);
                    mActivity.showDialog(99);
                    return super.onContextItemSelected(item);

                case R.id.leave_notebook:
                    GATracker.trackEvent("internal_android_context", "NotebookFragment", "leave_notebook", 0);
                    mActivity.showDialog(93);
                    return true;

                default:
                    break;
            }

        } catch (Exception e) {
            LOGGER.error("onContextItemSelected", e);
            return false;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Reports every click as handled, whatever onContextItemSelected returned, so the menu
     * framework treats the item as consumed by this listener.
     */
    public MenuItem.OnMenuItemClickListener mMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            NotebookListPageFragment.this.onContextItemSelected(item);
            return true;
        }

    };

    /**
     * Queues a save-notebook service request carrying the account, guid, name, linked and business
     * flags, and workspace. remove_stack passes null, so the notebook leaves its stack. Nothing is
     * queued when no row was recorded.
     */
    public final void submitMoveToStack(String stackName) {

        if (mLastItemInfo != null) {

            Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_NOTEBOOK");
            Global.accountManager().putAccount(intent, getAccount());
            intent.putExtra("guid", mLastItemInfo.mNotebookGuid);
            intent.putExtra("name", mLastItemInfo.mNotebookName);

            // Special case for removing a stack. Ensure null name.
            intent.putExtra("stack", TextUtils.isEmpty(stackName) ? null : stackName);

            intent.putExtra("is_linked", mLastItemInfo.mIsLinked);
            intent.putExtra("is_business", mLastItemInfo.mIsBusiness);
            intent.putExtra("workspace", mLastItemInfo.mWorkspaceGuid);

            EvernoteService.enqueue(intent);
        }
    }

    /**
     * Builds the list, connects the parent's search field and cancel button to the shared watcher,
     * sets up the floating search on phones and the trash footer, then starts the first load. The
     * parent's progress bar stays visible until that load binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.notebook_list_layout_frag, container, false);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setFooterDividersEnabled(false);

        Context context = Evernote.getEvernoteApplicationContext();

        mIsTablet = TabletUtil.isTablet();
        if (mIsTablet) {
            // Tablet dimensions come from the decor view's size at this moment, which is 0 until
            // the window has been laid out.
            View rootView = mActivity.getWindow().getDecorView();
            final int firstDimension = rootView.getWidth();
            final int secondDimension = rootView.getHeight();

            if (secondDimension < firstDimension) {
                mSmallerDimension = secondDimension;
                mLargerDimension = firstDimension;
            } else {
                mLargerDimension = secondDimension;
                mSmallerDimension = firstDimension;
            }

            mMaxViewPagerWidth = (int) context.getResources().getDimension(R.dimen.max_general_list_width);
        }
        mPadding = (int) context.getResources().getDimension(R.dimen.notebook_tag_view_pager_padding);

        // Set up notebook filter
        LOGGER.debug("Notebook filterbar being inflated..");

        // Text typed into the parent's search field drives filtering through mFindNotebookWatcher;
        // focusing that field inside a NotebookActivity expands its search header.
        mNotebookFragment.getEdtSearch().addTextChangedListener(mFindNotebookWatcher);
        mNotebookFragment.getEdtSearch().setHint(getSearchBarHint());
        mNotebookFragment.getEdtSearch().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mActivity instanceof NotebookActivity) {
                        ((NotebookActivity) mActivity).expandedSearchHeader();
                    }
                }
            }
        });

        // Clearing the text fires the watcher, which leaves filtering mode unless the floating
        // search is active; focus is then dropped and the soft keyboard hidden.
        mNotebookFragment.getEdtSearchCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotebookFragment.getEdtSearch().setText("");
                mNotebookFragment.getEdtSearch().clearFocus();
                InputMethodManager imm = (InputMethodManager) mNotebookFragment.getEdtSearch().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mNotebookFragment.getEdtSearch().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // The inline container becomes mSearchHeader and is prefilled with any restored filter
        // text; on phones, the floating header replaces it below.
        mSearchLayoutInList = EditTextContainerView.newInstance(inflater, null, false);
        mSearchHeader = mSearchLayoutInList;
        mSearchLayoutInList.prepopulateEditTextWithText(mFilterText);
        mInlineSearchText = mSearchLayoutInList.getEditText();

        mInlineSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mBizEnabled) {
                        GATracker.trackEvent("notebook", "filter_notebooks", "filter_business", 0);
                    } else {
                        GATracker.trackEvent("notebook", "filter_notebooks", "filter_personal", 0);
                    }
                }
            }
        });

        // The floating search exists only on phones and reuses the same watcher, search hint and
        // list.
        if (!TabletUtil.isTablet()) {
            mSearchHeaderThatFloats = (ViewGroup) inflater.inflate(R.layout.list_search_layout, null, false);
            mSearchHeader = mSearchHeaderThatFloats;

            mSearchButton = mSearchHeaderThatFloats.findViewById(com.radaee.R.id.search_button);

            TextView searchHint = (TextView) mSearchHeaderThatFloats.findViewById(R.id.search_hint);
            searchHint.setEllipsize(TextUtils.TruncateAt.END);
            searchHint.setSingleLine(true);
            searchHint.setText(getSearchBarHint());

            mSearchManager = new FloatingSearchManager(mActivity, mNotebookFragment, getSearchBarHint(), mFindNotebookWatcher, mSearchHeaderThatFloats, mSearchButton, mListView);
            if (getAccount().info().canAccessBusiness()) {
                // With business access, the search screen uses adjusted top padding for the start
                // and end of the search animation.
                mSearchManager.setSearchScreen(new FloatingSearchManager.FloatingSearchScreen() {

                    @Override
                    public int getExtraTopPadStart() {
                        return -Utils.convertToPx(60);
                    }

                    @Override
                    public int getExtraTopPadEnd() {
                        return Utils.convertToPx(25);
                    }
                });
            }

            // When the search animation starts, the adapter switches to its filtering display.
            // After it ends, a check is posted to the parent's handler, and if search is still
            // active, filtering mode is turned on and the inline header hidden.
            mSearchManager.setStartAnimationRunnable(new Runnable() {

                @Override
                public void run() {
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setFiltering(true);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
            });

            mSearchManager.setEndAnimationRunnable(new Runnable() {
                @Override
                public void run() {
                    mNotebookFragment.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchManager.isSearchActive()) {
                                setFilteringMode(true);
                                setFilterNotebookVisibility(false);
                            }
                        }
                    });
                }
            });

            // Forces filtering off even if it is already off, shows the header, clears adapter
            // filtering and reloads the full list, then scrolls to the top. It is skipped entirely
            // while action mode is on.
            mSearchManager.setOnSearchDismissed(new Runnable() {

                @Override
                public void run() {
                    // Do not process searches when in action mode
                    if (mNotebookFragment.isActionModeStarted()) {
                        return;
                    }

                    setFilteringMode(false, true);
                    setFilterNotebookVisibility(true);
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setFiltering(false);
                        loadData();
                    }

                    if (mListView != null) {
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(0);
                            }
                        });
                    }
                }
            });

            // Creating the action mode records it in the parent and the activity and enters
            // filtering mode; destroying it clears both records and tells the parent the mode has
            // ended.
            mSearchManager.setActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mNotebookFragment.mActionMode = null;
                    mNotebookFragment.mActivity.setActionMode(null);
                    mNotebookFragment.onActionModeStarted(false);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mNotebookFragment.mActionMode = mode;
                    mNotebookFragment.mActivity.setActionMode(mode);
                    mNotebookFragment.onActionModeStarted(true);
                    setFilteringMode(true);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });

            mSearchButton.setOnClickListener(mSearchManager);

            // A restored filtering state reopens the floating search with the saved text once the
            // button has been laid out, and hides the button's parent; this does not happen during
            // action mode.
            if (mFilteringMode && !mNotebookFragment.isActionModeStarted()) {
                mSearchManager.setSearchActive(true);
                mSearchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchManager.startSearch(mFilterText);
                        ((View) mSearchButton.getParent()).setVisibility(View.GONE);
                    }
                });
            }

        }

        addGlobalLayoutListenerToSearchHeader(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mNotebookFragment.resetPullToRefreshEndPosition();
            }
        });

        // Outside NotebookStackActivity, the trash footer is reused across view recreation. It
        // shows the deleted-note count for the current business or personal context and opens
        // trash on tap.
        if (!(mActivity instanceof NotebookStackActivity)) {
            if (null == mFootViewTrash) {
                mFootViewTrash = inflater.inflate(R.layout.listview_padding_footer, null, false);
            }
            boolean isBusiness = Global.accountManager().getAccount().isBusinessContext();
            TextView count = (TextView) mFootViewTrash.findViewById(R.id.item_notebook_trash_count);
            count.setText(String.valueOf(Global.defaultAccount().notes().getDeletedNoteCount(isBusiness)));
            TextView title = (TextView) mFootViewTrash.findViewById(R.id.item_notebook_trash_title);
            title.setText((isBusiness) ? R.string.business_trash : R.string.trash);
            LinearLayout trash = (LinearLayout) mFootViewTrash.findViewById(R.id.item_notebook_trash);
            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrashUtil.INSTANCE.startTrashActivity(getContext());
                }
            });

            // When the list already has footers, the trash footer is removed first and only then
            // added, so the list ends up with a single copy; any failure in removal is only
            // printed.
            if (mListView.getFooterViewsCount() > 0) {
                try {
                    mListView.removeFooterView(mFootViewTrash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mListView.addFooterView(mFootViewTrash, null, false);
        }

        registerForContextMenu(mListView);

        mNotebookFragment.setProgressBarVisibility(true);

        // The stub must be found before loadData, because showNeedSSOView inflates it
        // synchronously on business pages that need SSO.
        mEmptyStateViewStub = (ViewStub) view.findViewById(R.id.empty_state_memory_view_layout_stub);

        loadData();

        mRootLayout = view;

        // The fragment listens to every layout pass of its root view, and onDestroyView removes
        // that listener.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return view;
    }

    /**
     * Returns a string to be used as the hint in the search bar.  Strings differ based on account type.
     *
     * @return the search bar hint
     */
    public final String getSearchBarHint() {
        // Without a business parent or a business name, it falls through to the personal hint, so
        // the hint is never empty.
        if (mNotebookFragment != null && mNotebookFragment.isBusiness()) {
            final String businessName = getAccount().info().getBusinessName();
            if (!TextUtils.isEmpty(businessName)) {
                return mAppContext.getString(R.string.find_an_business_notebook, businessName);
            }
        }

        // We couldn't grab a business name, so just return string for personal
        return mAppContext.getString(R.string.find_nb);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The deleted-note count is refreshed on every resume, because notes may have been
            // trashed elsewhere; errors here are only printed.
            if (mFootViewTrash != null) {
                boolean isBusiness = Global.accountManager().getAccount().isBusinessContext();
                TextView count = (TextView) mFootViewTrash.findViewById(R.id.item_notebook_trash_count);
                count.setText(String.valueOf(Global.defaultAccount().notes().getDeletedNoteCount(isBusiness)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mLastItemInfo != null) {
            Bundle bundle = new Bundle();
            mLastItemInfo.savetoBundle(bundle);
            outState.putBundle(SI_LAST_ITEM, bundle);
        }
        outState.putInt(SI_FRAG_TYPE, mFragmentType);
        outState.putInt(SI_SORT_ORDER, mSortOrder);
        outState.putBoolean(SI_FILTER_MODE, mFilteringMode);
        outState.putString(SI_FILTER_TEXT, mFilterText);
        // The display stack is saved only when non-empty; a missing key restores as null, so an
        // empty stack comes back as the full list.
        if (!TextUtils.isEmpty(mDisplayStack)) {
            outState.putString(SI_DISPLAY_STACK, mDisplayStack);
        }
        outState.putBoolean(SI_BIZ_ENABLED, mBizEnabled);
        outState.putBoolean(SI_SHOW_RECENT, mShowRecentNotebooks);
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the receiver, gives the adapter a null result, then closes the cursor. Failures
     * during the cleanup are logged and not rethrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mActivity != null && mNoteListDetachedReceiver != null) {
            mActivity.unregisterReceiver(mNoteListDetachedReceiver);
        }

        try {
            if (mListViewAdapter != null) {
                mListViewAdapter.notifyDataSetChanged(null, 0, mFilteringMode);
            }
            if (mQueryResult != null && mQueryResult.mCursor != null) {
                try {
                    mQueryResult.mCursor.close();
                } catch (Throwable t) {
                    LOGGER.error("", t);
                }
            }
        } catch (Throwable t) {
            LOGGER.error("", t);
        }
    }

    /**
     * Removes the root layout listener and the inline field's watcher and focus listener; errors
     * are logged so super.onDestroyView always runs.
     */
    @Override
    public void onDestroyView() {
        try {
            ViewUtil.removeOnGlobalLayoutListener(mRootLayout.getViewTreeObserver(), this);

            if (mInlineSearchText != null) {
                mInlineSearchText.removeTextChangedListener(mFindNotebookWatcher);
                mInlineSearchText.setOnFocusChangeListener(null);
            }

        } catch (Exception e) {
            LOGGER.error("Couldn't remove listeners", e);
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (TabletUtil.isTablet()) {
            refreshEmptyState();
        }

        if (mListViewAdapter != null) {
            mListViewAdapter.onConfigurationChanged(newConfig);
        }
    }

    /**
     * On tablets, the list is centred by padding each side with half of the amount the
     * orientation's screen side exceeds the maximum width. For example, a 2560 longer side with a
     * 1600 cap pads 480 on each side in landscape. Screens at or below the cap, and all phones,
     * use mPadding.
     */
    public void setPadding(Configuration newConfig) {
        if (mListView == null) {
            return;
        }
        final int top = mListView.getPaddingTop();
        final int bottom = mListView.getPaddingBottom();
        if (mIsTablet) {
            // based on orientation, find the bigger dimension
            int desiredMaxWidth = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? mLargerDimension : mSmallerDimension;
            if (desiredMaxWidth <= mMaxViewPagerWidth) {
                mListView.setPadding(mPadding, top, mPadding, bottom);
            } else {
                // subtract the max width from the desired width, then divide by two for each side
                int difference = (desiredMaxWidth - (mMaxViewPagerWidth)) / 2;
                mListView.setPadding(difference, top, difference, bottom);
            }
        } else {
            mListView.setPadding(mPadding, top, mPadding, bottom);
        }
    }

    /**
     * Each layout pass does two checks. In filtering mode, a change in window height resizes the
     * filter footer. On tablets, a change in root width re-applies the footer pad and redraws
     * rows. Comparing against the last seen values makes unchanged passes cost nothing.
     */
    @Override
    public void onGlobalLayout() {
        if (mListView == null || mRootLayout == null) {
            return;
        }

        if (mFilteringMode) {
            int displayHeight = 0;
            View rootView = mActivity.getWindow().getDecorView();
            if (rootView != null) {
                displayHeight = rootView.getHeight();
            }

            if (displayHeight != mLastDisplayHeight) {
                mLastDisplayHeight = displayHeight;
                updateFooterPad(true);
            }
        }

        if (!mIsTablet) {
            return;
        }

        int newRootLayoutWidth = mRootLayout.getWidth();

        if (newRootLayoutWidth == mRootLayoutWidth) {
            return;
        }

        mRootLayoutWidth = newRootLayoutWidth;

        updateFooterPad(mFilteringMode);
        mListView.invalidateViews();
    }

    /**
     * Adds or resizes the blank filter footer when showEmptyFooterPad is set, and removes it
     * otherwise; the list is redrawn in both cases and ignored when there is no list yet.
     */
    public void updateFooterPad(boolean showEmptyFooterPad) {

        if (mListView == null) {
            return;
        }

        if (showEmptyFooterPad) {
            // The footer height is half the decor view height; a 1920-pixel window gives 960. The
            // footer is created and added once, and later calls only resize it. Once it has layout
            // params, their height is set too, with a relayout request.
            int barHeight = 0;
            View rootView = mActivity.getWindow().getDecorView();
            if (rootView != null) {
                barHeight = rootView.getHeight() / 2;
            }

            if (mFilterFooter == null) {
                mFilterFooter = new View(mActivity);
                mFilterFooter.setMinimumHeight(barHeight);
                mListView.addFooterView(mFilterFooter, null, false);
            } else {
                mFilterFooter.setMinimumHeight(barHeight);
            }
            ViewGroup.LayoutParams lp = mFilterFooter.getLayoutParams();
            if (lp != null) {
                lp.height = barHeight;
                mFilterFooter.invalidate();
                mFilterFooter.requestLayout();
            }

        } else {
            if (mFilterFooter != null) {
                mListView.removeFooterView(mFilterFooter);
                mFilterFooter = null;
            }
        }
        mListView.invalidateViews();
    }

    /**
     * Only the floating search can consume back; on tablets, where it is null, back is never
     * handled here.
     */
    public boolean handleBack() {
        boolean handledBack = false;
        if (mSearchManager != null) {
            handledBack = mSearchManager.backPressed();
        }
        return handledBack;
    }

    /**
     * Component level Tutorial step management
     *
     * @param tutorial the step ref for the tutorial step that we are requesting
     * @param args     arbitrary arguments
     * @return The step impl
     */
    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.StepRef tutorial, final Bundle args) {
        // Steps are cached per reference. Only CREATE_NOTEBOOKS builds a step; any other reference
        // caches and returns null. The built step shows dialog 98 through the parent from a
        // runnable posted to the list, and forwards mask visibility to this fragment, where it has
        // no effect.
        if (mActivity == null) {
            LOGGER.warn("loadTutorialStep mActivity is null!");
            return null;
        }

        Tutorial.StepImpl step = mLoadedTutorialSteps.get(tutorial);
        if (null != step) {
            return step;
        }
        switch (tutorial) {
            case CREATE_NOTEBOOKS:
                step = new Tutorial.StepImpl(tutorial, mActivity.getString(R.string.tutorial_create_notebooks_title),
                        mActivity.getString(R.string.tutorial_create_notebooks_msg)) {
                    @Override
                    public void show() {
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                GATracker.trackPageView("/onboardingNotebooks");
                                mNotebookFragment.betterShowDialog(98);
                            }
                        });
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(tutorial);
                    }

                    @Override
                    public void setMaskVisibility(boolean visibility) {
                        NotebookListPageFragment.this.setMaskVisibility(visibility);
                    }

                };
                break;
            default:
                break;
        }
        mLoadedTutorialSteps.put(tutorial, step);
        return step;
    }

    @Override
    public void shortcutModificationComplete() {
    }

    @Override
    public void setMaskVisibility(boolean visibility) {
    }

    @Override
    public int getDialogId() {
        return 4800;
    }

    @Override
    public String getFragmentName() {
        return "NotebookListPageFragment";
    }

    /**
     * Acts only in filter mode. The stub is inflated once, on first use, with the no-notebook
     * title and text; if showNeedSSOView inflated it first, that view is shown again unchanged.
     */
    public final void showEmptyStateView() {
        if (isFilterMode()) {
            if (mEmptyStateView == null) {
                mEmptyStateView = mEmptyStateViewStub.inflate();

                TextView fileTypeTextView = (TextView) mEmptyStateView.findViewById(R.id.utility_empty_state_file_type_textview);
                TextView topMessageTextView = (TextView) mEmptyStateView.findViewById(R.id.utility_empty_state_message_top_textview);
                TextView bottomTextView = (TextView) mEmptyStateView.findViewById(R.id.utility_empty_state_message_textview);

                String fileType = "b";
                fileTypeTextView.setText(fileType);
                topMessageTextView.setText(R.string.help_no_notebook_title);
                bottomTextView.setText(R.string.help_no_notebook_text);
            }

            mEmptyStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies only to type 1 pages whose account needs business SSO. The stub switches to the SSO
     * layout and is inflated once, with its sign-in button opening the legacy SSO web activity.
     * Returning true makes loadData skip the query.
     */
    public final boolean showNeedSSOView() {
        //display only in Business
        boolean isOnlyBusiness = mFragmentType == 1;
        if (isOnlyBusiness && getAccount().info().isBusinessSSONeeded()) {
            if (mEmptyStateView == null) {
                mEmptyStateViewStub.setLayoutResource(R.layout.empty_list_enable_sso);
                mEmptyStateView = mEmptyStateViewStub.inflate();
                mEmptyStateView.findViewById(R.id.enable_sso_sign_in_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SSOLegacyWebActivity.startActivity(mActivity, "NotebookListPageFragment");
                            }
                        }
                );
            }

            mEmptyStateView.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    public final void hideEmptyStateView() {
        if (mEmptyStateView != null) {
            mEmptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty state only when filtering returned zero rows and the device is not a tablet
     * in landscape; in every other case any inflated empty view is hidden. mQueryResult must be
     * set while filtering.
     */
    public void refreshEmptyState() {
        if (isFilterMode() && mQueryResult.getTotalCount() == 0 && !isTabletLandscape()) {
            showEmptyStateView();
        } else {
            hideEmptyStateView();
        }
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * hideTrash and showTrash only toggle visibility and do nothing when no trash footer was
     * created, as in NotebookStackActivity.
     */
    public void hideTrash() {
        if (mFootViewTrash != null) {
            mFootViewTrash.setVisibility(View.GONE);
        }
    }

    public void showTrash() {
        if (mFootViewTrash != null) {
            mFootViewTrash.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the new order, shows the progress bar, clears any inline filter text, and reloads;
     * the new order is used by the query and passed to the adapter with the result.
     */
    public void changesSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
        mNotebookFragment.setProgressBarVisibility(true);
        if (mInlineSearchText != null) {
            if (!TextUtils.isEmpty(mInlineSearchText.getText())) {
                mInlineSearchText.setText(null);
            }
        }
        loadData();
    }
}
