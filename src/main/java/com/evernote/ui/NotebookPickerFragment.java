/*
 * Shows a searchable list of notebooks, business workspaces and cooperation spaces, and returns
 * the user's pick to the hosting activity as a result intent. onCreateView copies the launch
 * options from the intent into fields. onStart subscribes a debounced pipeline that builds headers
 * and expandable items on an I/O thread and installs them in a NotebookPickerAdapter on the main
 * thread. Each loadData call pushes into that pipeline's subject, so onStart must run before the
 * first loadData. A pick flows through removeNote to one of three result senders, sometimes only
 * after NotebooksUploader uploads the notebook and calls onUploadRequestClosed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.android.rx.Transformers;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.WorkspaceRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.space.Workspace;
import com.evernote.edam.space.WorkspaceRestrictions;
import com.evernote.model.NotebookModel;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NotebooksUploader;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.notebook.NotebookRenameUtil;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemService;
import com.evernote.util.TextUtil;
import com.evernote.util.ThreadUtil;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper;
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper;
import com.obnevio.cospace.module.CoSpace;
import com.obnevio.cospace.module.CoSpaceNotebook;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.text.StringsKt;

/**
 * Implements NotebooksUploaderClient so resultSelected can hand this fragment to the uploader. The
 * uploader then reports back through onUploadRequestClosed when the upload request closes.
 */
public class NotebookPickerFragment extends EvernoteFragment implements NotebooksUploader.NotebooksUploaderClient {

    public static final String GA_NAME = "NotebookPickerActivity";

    public static final String EXTRA_MOVE_NOTEBOOK = "EXTRA_MOVE_NOTEBOOK";

    public static final String EXTRA_ALLOW_SELECT_OF_READ_ONLY = "EXTRA_ALLOW_SELECT_OF_READ_ONLY";

    public static final String EXTRA_SELECTED_NB_GUID = "EXTRA_SELECTED_NB_GUID";

    public static final String EXTRA_FORCE_ITEM_SELECTION = "EXTRA_FORCE_ITEM_SELECTION";

    public static final String EXTRA_NOTEBOOK_GUID = "notebookGuid";

    /**
     * The notebook restrictions of the initially selected notebook.
     */
    public static final String EXTRA_SELECTED_NB_RESTRICTIONS = "EXTRA_SELECTED_NB_RESTRICTIONS";

    /**
     * Flag to indicate whether switching to another account is offered.
     */
    public static final String EXTRA_SWITCH_ACCOUNT_ENABLED = "EXTRA_SWITCH_ACCOUNT_ENABLED";

    /**
     * Set to true if the upload of the selected notebook is needed and should be waited for.
     */
    public static final String EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK = "EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK";

    /**
     * The maximum time (in ms) to wait for the upload.
     */
    public static final String EXTRA_MAX_UPLOAD_WAIT_MS = "EXTRA_MAX_UPLOAD_WAIT_MS";

    /**
     * Whether adding a new notebook is allowed. Defaults to true
     */
    public static final String EXTRA_CAN_CREATE_NOTEBOOK = "EXTRA_CAN_CREATE_NOTEBOOK";

    /**
     * Whether this nb picker is being used to pick the default business notebook
     */
    public static final String EXTRA_PICK_DEFAULT_BIZ_NB = "EXTRA_PICK_DEFAULT_BIZ_NB";

    /**
     * When picking a notebook for bulk move scenario, the title shown on the picker will
     * reflect the intent extra value.
     */
    public static final String EXTRA_NOTES_MOVE_COUNT = "EXTRA_NOTES_MOVE_COUNT";

    /**
     * Set to true if the selected notebook differs from the initially selected one
     */
    public static final String EXTRA_DID_CHANGE = "EXTRA_DID_CHANGE";

    /**
     * Notebook title to return
     */
    public static final String EXTRA_NB_TITLE = "EXTRA_NB_TITLE";

    /**
     * Notebook guid
     */
    public static final String EXTRA_NB_GUID = "EXTRA_NB_GUID";

    /**
     * Learn whether the notebook picked is a linked notebook
     */
    public static final String EXTRA_IS_LINKED_NB = "EXTRA_IS_LINKED_NB";
    public static final String EXTRA_IS_BUSINESS_NB = "EXTRA_IS_BUSINESS_NB";

    /**
     * Notebook permissions (valid if EXTRA_IS_LINKED_NB is set)
     */
    public static final String EXTRA_NB_PERMISSIONS = "EXTRA_NB_PERMISSIONS";

    /**
     * Exclude joined notebooks from the picker
     */
    public static final String EXTRA_EXCLUDE_JOINED_NB = "EXTRA_EXCLUDE_JOINED_NB";

    public static final String EXTRA_SHOW_CO_SPACE = "EXTRA_SHOW_CO_SPACE";

    public static final String EXTRA_SHOW_CO_SPACE_ONLY = "EXTRA_SHOW_CO_SPACE_ONLY";

    public static final String EXTRA_CO_SPACE_ID = "EXTRA_CO_SPACE_ID";

    public static final String EXTRA_CO_SPACE_NAME = "EXTRA_CO_SPACE_NAME";

    public static final String EXTRA_CO_SPACE_NOTEBOOK_ID = "EXTRA_CO_SPACE_NOTEBOOK_ID";

    public static final String EXTRA_MOVE_TO_SPACE = "EXTRA_MOVE_TO_SPACE";

    public static final String EXTRA_ONLY_SHOW_CURRENT_CO_SPACE = "EXTRA_ONLY_SHOW_CURRENT_CO_SPACE";

    public static final String EXTRA_CURRENT_CO_SPACE_ID = "EXTRA_CURRENT_CO_SPACE_ID";

    public static final String EXTRA_SPACE_DISABLE = "EXTRA_SPACE_DISABLE";

    public static final String EXTRA_SHOW_MANAGER_SPACE = "EXTRA_SHOW_MANAGER_SPACE";

    /**
     * Used to signal that the activity was launched from the widget
     */
    public static final String EXTRA_LAUNCHED_FROM_WIDGET = "EXTRA_LAUNCHED_FROM_WIDGET";

    public static final String EXTRA_WORK_SPACE_GUID = "EXTRA_WORK_SPACE_GUID";

    public static final String EXTRA_WORK_SPACE_NAME = "EXTRA_WORK_SPACE_NAME";

    public static final String EXTRA_SELECTED_WORKSPACE = "EXTRA_SELECTED_WORKSPACE";

    public static final Logger LOGGER = Logger.getLogger(NotebookPickerActivity.class);

    public RecyclerView mListView;

    public RecyclerView.LayoutManager mLayoutManager;

    public TextView mActionButton;

    public ProgressBar mProgressBar;

    /**
     * View to handle the empty or error state of the list
     */
    public View mEmptyLayout;

    // switch account
    public TextView mSwitchAccountBtn;

    public View mSwitchAccountContainer;

    /**
     * onCreateView overwrites this from EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK, using false as the
     * default. When it is true, resultSelected checks the notebook's USN before returning it.
     */
    public boolean mWaitUploadSelectedNotebook = true;
    /**
     * Upper wait passed to NotebooksUploader.requestNotebookUpload. onCreateView reads it as an
     * int extra with 3000 as the default and widens it to long.
     */
    public long mMaxUploadWaitMsec = 3000;
    public boolean mCanCreateNoteBook = true;

    public boolean mIsPickingDefaultBizNotebook = false;

    public Plurr mPlurr;
    /**
     * Count of notes being moved. Any value above zero switches the picker into move-notes mode
     * (mMoveNotes) and feeds the plural title; for example, 4 is passed as the text "4".
     */
    public int mNotesToMoveCount;

    public String mNotebookGuid;

    /**
     * When true, every cooperation space and its notebooks are listed as DISABLED, because
     * processCooperationSpaceObject starts isCurrent from !spaceDisable.
     */
    public boolean spaceDisable;

    public boolean showCoSpace;

    public boolean showCoSpaceOnly;

    /**
     * With this set, only the co-space whose guid equals currentCoSpaceId can be enabled. The
     * other spaces still appear, but as DISABLED.
     */
    public boolean onlyShowCurrentCoSpace;

    /**
     * A non-empty value also removes the new-notebook menu item and, for business users, hides the
     * switch-account bar.
     */
    public String currentCoSpaceId;

    /**
     * Lets the MANAGER and MANAGER_CONTENT roles enable a co-space; without it, only OWNER does.
     */
    public boolean showManagerSpace;

    /**
     * Stores the launch intent directly on the fragment. onCreateView falls back to the activity's
     * intent when this factory was not used.
     */
    public static NotebookPickerFragment newInstance(Intent intent) {
        NotebookPickerFragment fragment = new NotebookPickerFragment();
        fragment.mIntent = intent;
        return fragment;
    }

    /**
     * Picker flavor: move the selected notebook. If false, the picker is used to pick a "current notebook"
     */
    public boolean mMoveNotebook;

    /**
     * Picker flavor: move notes to the selected notebook
     */
    public boolean mMoveNotes;

    /**
     * Allow users to select notebooks with no WRITE permissions
     */
    public boolean mAllowUserToSelectReadOnlyNbs;

    /**
     * Exclude joined notebooks from the picker
     */
    public boolean mExcludeJoinedNotebooks;

    /**
     * Read from the intent with a default of true. Switching is offered only when this is set and
     * more than one account exists (see canSwitchAccount).
     */
    public boolean mSwitchAccountEnabled;

    /**
     * The Guid of the pre-selected notebook
     */
    public String mInitiallySelectedGuid;

    /**
     * If true, then the item supplied by mInitiallySelectedGuid will be automatically selected
     */
    public boolean mForceItemSelection;

    /**
     * The notebook restrictions of the pre-selected notebook
     */
    public int mInitiallySelectedNotebookRestrictions;

    /**
     * Adapter index of the notebook chosen by forced selection. It is written on the I/O thread
     * while the list is built and read on the main thread to preselect and scroll. Since it is
     * only assigned while still -1, the first match across loads is the one that stays.
     */
    public int mSelectedNotebookPosition = NOT_DEFINED_POSITION;

    /**
     * Index of the preselected workspace within the DAO's workspace list. It is passed to the
     * adapter together with the notebook position and is also used as a scroll target.
     */
    public int mSelectedWorkspacePosition = NOT_DEFINED_POSITION;

    public View mFilterEmptyView;
    /**
     * Stub for the no-search-results view. showFilterEmptyLayout inflates it on first use and
     * caches the result in mFilterEmptyView.
     */
    public ViewStub mFilterEmptyViewStub;

    public SearchView mSearchView;

    // These save/restore user state

    /**
     * Whether the user has entered the search mode
     */
    @State
    public boolean mFilteringMode = false;

    /**
     * The search filter as entered by the user
     */
    @State
    public String mFilterText = null;

    /**
     * Saved with StateSaver. It is true while the list shows the account picked by switchAccounts,
     * which also changes the title and makes the home icon switch back instead of leaving.
     */
    @State
    public boolean mAccountViewSwitched = false;

    /**
     * Created with the fragment, so posted runnables run on that thread's looper. resultSelected
     * clears its whole queue before posting, which also drops any other pending posts.
     */
    public final Handler mHandler = new Handler();

    public Context mAppContext;

    public static final int NOT_DEFINED_POSITION = -1;

    /**
     * Registered in onCreateView for the notebook-updated action and unregistered in onDestroy.
     * Each broadcast triggers a full reload with the progress bar shown.
     */
    public final BroadcastReceiver mNotebooksUpdatedOnSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mNotebooksUpdatedOnSyncReceiver/onReceive - called");
            // the notebook list might have been updated due to a sync. We should update our notebook list if needed.
            loadData();
        }
    };

    /**
     * Created lazily by getSearchObservable in onStart. loadData emits into it, so onStart must
     * have run before any reload.
     */
    public PublishSubject<Boolean> mSearchTextObservable;

    /**
     * Debounce window for the search pipeline: emissions less than 300 ms apart collapse into one
     * query. For example, typing "work" quickly runs a single rebuild after the last key.
     */
    public static final long USER_TYPING_DELAY = 300L;

    public List<ExpandableNotebookItem> mExpandableNotebooks;

    public ViewGroup mRootView;

    public String mTitle;

    public NotebookPickerAdapter mAdapter;

    public AtomicBoolean mRefreshNotebookListInProgress = new AtomicBoolean(false);

    @Override
    public String getFragmentName() {
        return "NotebookPickerFragment";
    }

    @Override
    public int getDialogId() {
        return 5700;
    }

    @Override
    public int getOptionMenuResId() {
        return com.obnevio.everconnection.R.menu.notebook_picker_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
        mAppContext = Evernote.getEvernoteApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mRootView.requestLayout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Wires up the search action view. It uses the activity's searchable info when the search
        // service is available, swaps the collapse icon, stays expanded and takes the full toolbar
        // width.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = SystemService.searchManager(mActivity);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        }

        ImageView searchIcon = (ImageView) mSearchView.findViewById(com.radaee.R.id.search_button);
        searchIcon.setImageResource(com.obnevio.everconnection.R.drawable.ic_back_green);

        mSearchView.setIconifiedByDefault(false);
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        final MenuItem addNewItem = menu.findItem(R.id.action_new_notebook);

        // Expanding search enters filter mode and hides both the add-notebook item and the
        // switch-account bar. The hint mentions notebooks only when notes are being moved.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mFilteringMode = true;
                if (mCanCreateNoteBook) {
                    if (addNewItem != null) {
                        addNewItem.setVisible(false);
                    }
                }
                mSearchView.setQueryHint(getString(mMoveNotes ? com.obnevio.everconnection.R.string.find_a_space_or_nb : com.obnevio.everconnection.R.string.find_a_space));
                showSwitchAccountView(false);
                return true;
            }

            // Collapsing leaves filter mode and brings back the add item only when no notebook is
            // being moved. The switch-account bar returns only with business access.
            // invalidateOptionsMenu rebuilds the menu, so onCreateOptionsMenu applies its removals
            // again.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mFilteringMode = false;
                if (!mMoveNotebook && mCanCreateNoteBook) {
                    if (addNewItem != null) {
                        addNewItem.setVisible(true);
                    }
                }
                showSwitchAccountView(mSwitchAccountEnabled && getAccount().info().canAccessBusiness());
                mActivity.invalidateOptionsMenu();
                return true;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mSearchView.setIconified(true);
                    KeyboardUtil.hideKeyboardWithView(mActivity, mSearchView);
                }
            }
        });

        // Each keystroke stores the text and calls loadData(false), which hides the progress bar.
        // The debounce in onStart decides when the query actually runs.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                mFilterText = newText;
                loadData(false);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView's default behaviour, since
                // filtering already happens on each text change.
                return false;
            }
        });

        // The add item is removed when creating is disallowed or a notebook is being moved. It is
        // also removed whenever a current co-space id is given.
        if (!mCanCreateNoteBook || mMoveNotebook) {
            menu.removeItem(R.id.action_new_notebook);
        }

        if (!TextUtils.isEmpty(currentCoSpaceId)) {
            menu.removeItem(R.id.action_new_notebook);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to the activity's intent when newInstance supplied none. Every option below
        // is read from this intent each time the view is created.
        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }

        final Intent intent = mIntent;

        mExcludeJoinedNotebooks = intent.getBooleanExtra(EXTRA_EXCLUDE_JOINED_NB, false);

        mMoveNotebook = intent.getBooleanExtra(EXTRA_MOVE_NOTEBOOK, false);

        mAllowUserToSelectReadOnlyNbs = intent.getBooleanExtra(EXTRA_ALLOW_SELECT_OF_READ_ONLY, false);

        // When a notebook is being moved, the preselected id comes from EXTRA_SELECTED_WORKSPACE;
        // otherwise it comes from EXTRA_SELECTED_NB_GUID. The same field later drives
        // EXTRA_DID_CHANGE and the remove-from-space footer.
        mInitiallySelectedGuid = intent.getStringExtra(
                mMoveNotebook ? EXTRA_SELECTED_WORKSPACE : EXTRA_SELECTED_NB_GUID);

        mForceItemSelection = intent.getBooleanExtra(EXTRA_FORCE_ITEM_SELECTION, false);

        mInitiallySelectedNotebookRestrictions = intent.getIntExtra(EXTRA_SELECTED_NB_RESTRICTIONS, 0);

        mSwitchAccountEnabled = intent.getBooleanExtra(EXTRA_SWITCH_ACCOUNT_ENABLED, true);

        mWaitUploadSelectedNotebook = intent.getBooleanExtra(EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK, false);

        mMaxUploadWaitMsec = intent.getIntExtra(EXTRA_MAX_UPLOAD_WAIT_MS, 3000);

        mCanCreateNoteBook = intent.getBooleanExtra(EXTRA_CAN_CREATE_NOTEBOOK, true);

        mIsPickingDefaultBizNotebook = intent.getBooleanExtra(EXTRA_PICK_DEFAULT_BIZ_NB, false);

        mNotesToMoveCount = intent.getIntExtra(EXTRA_NOTES_MOVE_COUNT, 0);

        mNotebookGuid = intent.getStringExtra(EXTRA_NOTEBOOK_GUID);

        spaceDisable = intent.getBooleanExtra(EXTRA_SPACE_DISABLE, false);

        showCoSpace = intent.getBooleanExtra(EXTRA_SHOW_CO_SPACE, false);

        showCoSpaceOnly = intent.getBooleanExtra(EXTRA_SHOW_CO_SPACE_ONLY, false);

        onlyShowCurrentCoSpace = intent.getBooleanExtra(EXTRA_ONLY_SHOW_CURRENT_CO_SPACE, false);

        currentCoSpaceId = intent.getStringExtra(EXTRA_CURRENT_CO_SPACE_ID);

        showManagerSpace = intent.getBooleanExtra(EXTRA_SHOW_MANAGER_SPACE, false);

        // Move-notes mode is inferred from a positive count rather than from a flag. With both
        // move modes off, the picker simply chooses a notebook and the button reads "choose".
        mMoveNotes = mNotesToMoveCount > 0;

        final boolean isMovingNoteOrNoteBook = mMoveNotes || mMoveNotebook;

        // Runs before the views exist, so showSwitchAccountView skips the null container and only
        // mTitle is set. mTitle is overwritten with getScreenTitle a few lines below.
        refreshScreenTitle();
        // Inflate the layout
        mRootView = (ViewGroup) inflater.inflate(com.obnevio.everconnection.R.layout.notebook_picker, container,
                false);

        mSwitchAccountBtn = (TextView) mRootView.findViewById(com.obnevio.everconnection.R.id.change_account_button);

        mToolbar = (Toolbar) mRootView.findViewById(com.obnevio.album.R.id.toolbar);

        mToolbar.setNavigationIcon(com.obnevio.everconnection.R.drawable.ic_back_green);

        mToolbar.setOverflowIcon(mActivity.getResources().getDrawable(com.obnevio.album.R.drawable.ic_more_green));

        mListView = mRootView.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mListView.setLayoutManager(mLayoutManager);

        mProgressBar = mRootView.findViewById(R.id.progress_bar);

        mEmptyLayout = mRootView.findViewById(com.obnevio.everconnection.R.id.empty_layout);
        mSwitchAccountContainer = mRootView.findViewById(com.obnevio.everconnection.R.id.change_account);

        mFilterEmptyViewStub = mRootView.findViewById(R.id.layout_empty);

        // The screen title
        mTitle = getScreenTitle();

        mActionButton = (TextView) mRootView.findViewById(com.obnevio.everconnection.R.id.action_btn);
        // The label depends on the mode: "move" when moving notes or a notebook, "choose"
        // otherwise. Clicking the button submits the adapter's current selection via removeNote.
        mActionButton.setText(isMovingNoteOrNoteBook ? R.string.move : R.string.choose);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNote();
            }
        });

        // If the activity was launched from the widget, tell PinLockActivity about it
        if (intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_WIDGET, false)) {
            PinLockActivity.setLaunchedFromWidgetFlag();
        }

        // Paired with unregisterReceiver in onDestroy. Sync updates to the notebook list reload
        // the picker through mNotebooksUpdatedOnSyncReceiver.
        final IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.NOTEBOOK_UPDATED");
        mActivity.registerReceiver(mNotebooksUpdatedOnSyncReceiver, intentFilter);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mActivity.unregisterReceiver(mNotebooksUpdatedOnSyncReceiver);
    }

    public void refreshScreenTitle() {
        // Shows the switch-account bar when switching is possible, then picks the title: the
        // account name while switched, the mode title otherwise.
        showSwitchAccountView(canSwitchAccount());
        mTitle = mAccountViewSwitched ? getSwitchedScreenTitle() : getScreenTitle();
    }

    public String getScreenTitle() {
        // Mode priority: moving a notebook wins over moving notes, and moving notes wins over
        // plain choosing.
        if (mMoveNotebook) {
            return getString(com.obnevio.everconnection.R.string.move_notebook);
        } else if (mMoveNotes) {
            // The plural string's N placeholder receives the note count as text; a count of 12 is
            // passed as "12".
            return mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_title, "N", String.valueOf(
                    mNotesToMoveCount));
        } else {
            return getString(com.obnevio.everconnection.R.string.choose_notebook);
        }
    }

    public final String getSwitchedScreenTitle() {
        // Title while switched: the business name in a business context, the user's name
        // otherwise.
        return getAccount().isBusinessContext() ? getAccount().info().getBusinessName() :
                getAccount().info().getName();
    }

    @Override
    public String getTitleText() {
        return mTitle;
    }

    @Override
    public void onHomeIconClicked() {
        // Back from the toolbar first collapses an open search. While switched, it toggles back to
        // the original account instead of leaving the screen.
        if (!mSearchView.isIconified()) {
            mSearchView.setIconified(true);
        }
        if (mAccountViewSwitched) {
            switchAccounts();
        }else {
            super.onHomeIconClicked();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_notebook:
                addNewNotebook();
                return true;

            default:
                // unrecognized
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/notebookPicker");
        // Records a page view, then reloads with the progress bar visible so the list reflects
        // changes made while paused.
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the @State fields so filter mode, filter text and the switched-account flag
        // survive recreation.
        StateSaver.saveInstanceState(this, outState);
    }

    /**
     * Builds the whole list in one pass per debounced emission: recent notebooks, business
     * workspaces, cooperation spaces, then the remaining notebooks. The build runs on
     * Schedulers.io and the adapter update on the main thread. The workspace and co-space headers
     * are inserted only when their section gained items.
     */
    @Override
    public void onStart() {
        super.onStart();

        // search logic
        getSearchObservable()
                .compose(Transformers.bindObservableWhileVisible(this))
                .debounce(USER_TYPING_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io()).map(new Function<Boolean, List<ExpandableNotebookItem>>() {
            @Override
            public List<ExpandableNotebookItem> apply(Boolean updateShortcuts) throws Exception {

                // Copies the filter fields once so a single pass uses one consistent filter, even
                // if typing changes them while the query runs.
                final boolean filtering = mFilteringMode;
                final String spaceIdFilter = mFilterText;
                getAccount().shortcuts().initShortcutsCache(false);
                List<ExpandableNotebookItem> expandableNotebookItems = new ArrayList<>();
                final boolean isMoveBuisnessNotebook = mMoveNotebook;

                NotebookQueryHelper.QueryResult queryResult = null;

                try {
                    // Asks for the notebook cursor with the read-only and shortcut options off. In
                    // filter mode the cursor is already narrowed by the text.
                    queryResult = getResult(spaceIdFilter, filtering, false, false);
                    Cursor cursor = queryResult != null ? queryResult.mCursor : null;

                    // Recent notebooks (at most three)
                    int cursorPos = 0;
                    // When the query reports recent notebooks, the first cursor rows (at most
                    // three) are those. cursorPos counts how many were consumed so the main
                    // section starts after them; two recent rows leave cursorPos at 2.
                    if (queryResult != null && queryResult.mHasRecentNotebooks && cursor != null && cursor.getCount() > 0) {
                        final String recentSpace = mAppContext.getString(R.string.recent_notebooks);
                        expandableNotebookItems.add(new ExpandableHeader(recentSpace));

                        for (int i = 0; i < 3; i++) {
                            if (!cursor.moveToPosition(i)) {
                                break;
                            }
                            ++cursorPos;
                            final NotebookQueryHelper.ItemInfo notebookItemOrNull = getNotebookItemInfo(cursor);

                            // The note count treats linked or business notebooks as remote
                            // notebooks.
                            final int noteCount = getAccount().notebooks().getNoteCount(notebookItemOrNull.mNotebookGuid, notebookItemOrNull.mIsLinked || notebookItemOrNull.mIsBusiness, true);

                            // The enabled state depends on the picker mode. A non-personal
                            // notebook with a null sync mode throws from isNotebookWritable,
                            // unless read-only picks are allowed.
                            NotebookItemSelectionType selectionType =
                                    canNoteBeMovedToNotebook(!notebookItemOrNull.mIsPersonal, notebookItemOrNull.mSyncMode, notebookItemOrNull.mNotebookRestrictions) ?
                                            NotebookItemSelectionType.ENABLED : NotebookItemSelectionType.DISABLED;

                            final NotebookItem notebookItem = new NotebookItem(notebookItemOrNull, false, noteCount, selectionType);
                            expandableNotebookItems.add(new ExpandableNotebooks(notebookItem.getName() != null ? notebookItem.getName() : "", notebookItem, Collections.<NotebookItem>emptyList()));
                        }
                    }

                    //workspace support
                    Set<String> remoteGuids = new HashSet<>();
                    boolean isWorkspacesFound = false;
                    List<WorkspaceDataObject> workspaceObjects = null;

                    // Workspaces are looked up only in a business context. An empty DAO result
                    // leaves isWorkspacesFound false and skips both the section and its footer.
                    if (getAccount().isBusinessContext()) {
                        workspaceObjects = getAccount().workspaceDao().getWorkspaces().toList().blockingGet();

                        if (!ArraysUtil.isEmpty(workspaceObjects)) {
                            isWorkspacesFound = true;
                        }
                    }

                    if (isWorkspacesFound) {
                        int workspaceIndex = expandableNotebookItems.size();
                        // Fetches the workspace that holds the preselected id so it can start
                        // expanded. onErrorComplete turns a lookup error into null, meaning no
                        // preselection.
                        WorkspaceDataObject preSelectedWorkspace = mInitiallySelectedGuid != null
                                ? getAccount().workspaceDao().getWorkspaceContainingNotebook(mInitiallySelectedGuid).toMaybe().onErrorComplete().blockingGet()
                                : null;

                        // processWorkspaceObject appends at most one expandable entry per
                        // workspace. It also records every listed notebook's remote guid in
                        // remoteGuids so the main section can skip them later.
                        for (WorkspaceDataObject wdo : workspaceObjects) {
                            processWorkspaceObject(wdo, spaceIdFilter, expandableNotebookItems, remoteGuids, preSelectedWorkspace);

                            Workspace workspace = wdo.getWorkspace();
                            if (preSelectedWorkspace != null
                                    && workspace.getGuid().equals(preSelectedWorkspace.getWorkspace().getGuid())) {
                                mSelectedWorkspacePosition = workspaceObjects.indexOf(wdo);
                            }
                        }

                        // The Spaces header is inserted at the index where the section began, and
                        // only if some workspace was added. A recent header plus three recent rows
                        // gives workspaceIndex 4.
                        if (expandableNotebookItems.size() != workspaceIndex) {
                            final String spaces = mAppContext.getString(R.string.spaces);
                            expandableNotebookItems.add(workspaceIndex, new ExpandableHeader(spaces));
                        }

                        // remove from space option
                        if (TextUtil.isEmpty(mFilterText) && isMoveBuisnessNotebook && mInitiallySelectedGuid != null
                                && LinkedNotebookRestrictionsUtil.canMoveToContainer(mInitiallySelectedNotebookRestrictions)) {
                            // The remove-from-space footer appears only when moving a notebook
                            // with no filter, and only if the initial restrictions permit moving
                            // to a container. Its click returns a null workspace guid together
                            // with the current workspace's name, or "" if no workspace is found.
                            final WorkspaceDataObject workspaceObject
                                    = getAccount().workspaceDao().getWorkspace(mInitiallySelectedGuid).blockingGet();

                            final String selectedWorkspaceName = workspaceObject != null
                                    ? workspaceObject.getWorkspace().getName() : "";

                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendResultForSelectedWorkspaceForNotebook(null, selectedWorkspaceName);
                                }
                            };

                            final RemoveFromSpaceFooter footer = new RemoveFromSpaceFooter(onClickListener);

                            expandableNotebookItems.add(footer);
                        }
                    }

                    // Co-space-only mode discards everything gathered so far, including recent
                    // notebooks and workspaces, before the cooperation section is added.
                    if (showCoSpaceOnly) {
                        expandableNotebookItems.clear();
                    }
                    // Cooperation spaces are added only outside a business context. Their header
                    // goes in front of the section when at least one space was listed.
                    if ((showCoSpace || showCoSpaceOnly) && !getAccount().isBusinessContext()) {
                        final int index = expandableNotebookItems.size();

                        boolean isCoSpaceAdded = processCooperationSpaceObject(expandableNotebookItems, spaceIdFilter, filtering);

                        if (isCoSpaceAdded) {
                            final String spaces = getString(com.obnevio.everconnection.R.string.cooperation_space);
                            expandableNotebookItems.add(index, new ExpandableHeader(spaces));
                        }
                    }

                    // The main notebook section is skipped in co-space-only mode and when moving a
                    // notebook. moveToPosition(cursorPos) fails when the cursor held only recent
                    // rows, so no header is added in that case.
                    if (!showCoSpaceOnly && !isMoveBuisnessNotebook && cursor != null && cursor.moveToPosition(cursorPos)) {
                        String headerTitle = mAppContext.getString(
                                isWorkspacesFound ? R.string.other_notebooks : R.string.notebooks);
                        final ExpandableHeader header = new ExpandableHeader(headerTitle);
                        expandableNotebookItems.add(header);
                        do {
                            final NotebookQueryHelper.ItemInfo nbItem = getNotebookItemInfo(cursor);
                            // skip the item if it has also been listed in the spaces section.
                            if (remoteGuids.contains(nbItem.mNotebookGuid)) {
                                // Inside the do-while, continue jumps to the cursor.moveToNext()
                                // condition. A notebook already listed under a workspace is
                                // therefore skipped without ending the loop.
                                continue;
                            }
                            final int noteCount = getAccount().notebooks().getNoteCount(nbItem.mNotebookGuid, nbItem.mIsLinked || nbItem.mIsBusiness, true);

                            NotebookItemSelectionType selectionType =
                                    canNoteBeMovedToNotebook(!nbItem.mIsPersonal, nbItem.mSyncMode, nbItem.mNotebookRestrictions) ?
                                            NotebookItemSelectionType.ENABLED : NotebookItemSelectionType.DISABLED;

                            final NotebookItem notebookItem = new NotebookItem(nbItem, false, noteCount, selectionType);

                            ExpandableNotebooks expandableNotebooks = new ExpandableNotebooks(notebookItem.getName() != null ? notebookItem.getName() : "", notebookItem, Collections.<NotebookItem>emptyList());
                            expandableNotebookItems.add(expandableNotebooks);

                            // Forced selection takes the first row whose local or remote guid
                            // matches the preselected id, ignoring case. It stores that row's
                            // index in the item list so the adapter can highlight it.
                            if (mForceItemSelection && mSelectedNotebookPosition == NOT_DEFINED_POSITION &&
                                    mInitiallySelectedGuid != null &&
                                    (mInitiallySelectedGuid.equalsIgnoreCase(notebookItem.getGuid()) ||
                                            mInitiallySelectedGuid.equalsIgnoreCase(notebookItem.getRemoteGuid()))) {
                                mSelectedNotebookPosition = expandableNotebookItems.indexOf(expandableNotebooks);
                            }
                        } while (cursor.moveToNext());
                    }

                } finally {
                    // The query result is always cleaned up through the account's notebook helper,
                    // even when building the list throws.
                    if (queryResult != null) {
                        getAccount().notebooks().cleanupQueryResult(queryResult, "loadData");
                    }
                }

                return expandableNotebookItems;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ExpandableNotebookItem>>() {
            @Override
            public void accept(List<ExpandableNotebookItem> expandableNotebookItems) throws Exception {
                // Runs on the main thread. The spinner and the no-match view are hidden before the
                // new list or the empty state is shown.
                mProgressBar.setVisibility(View.GONE);

                showFilterEmptyLayout(false);

                if (expandableNotebookItems.size() >= 1) {
                    // A fresh adapter is built on every load. The callback passed to its
                    // constructor does nothing; the listener set below submits the pick at once
                    // and hides the action button.
                    mAdapter = new NotebookPickerAdapter(mActivity, getAccount(), mListView, guid -> { }, getLayoutInflater(), expandableNotebookItems);
                    mAdapter.setSelectedPosition(mSelectedNotebookPosition, mSelectedWorkspacePosition);
                    mAdapter.setOnItemClickListener(new NotebookPickerOnClickListener() {
                        @Override
                        public void onClick(@Nullable String guid) {
                            removeNote();
                            mActionButton.setVisibility(View.GONE);
                        }
                    });
                    mListView.setAdapter(mAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);

                    mActionButton.setVisibility(View.VISIBLE);
                    // After a load outside search mode, a leftover query text and mFilterText are cleared.
                    if (!mFilteringMode && !TextUtil.isEmpty(mFilterText)) {
                        mSearchView.setQuery("", false);
                        mFilterText = null;
                    }

                    // Both scrolls can run. The workspace position is applied last, so it decides
                    // the final scroll when both are set.
                    if (mSelectedNotebookPosition != NOT_DEFINED_POSITION) {
                        mListView.scrollToPosition(mSelectedNotebookPosition);
                    }

                    if (mSelectedWorkspacePosition != NOT_DEFINED_POSITION) {
                        mListView.scrollToPosition(mSelectedWorkspacePosition);
                    }

                } else {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    // With no items, the empty layout shows. The search-specific empty view is
                    // added only when filter text is present.
                    if (!TextUtil.isEmpty(mFilterText)) {
                        showFilterEmptyLayout(true);
                    }

                    mActionButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public final Observable<Boolean> getSearchObservable() {
        // Creates the subject on the first call; later calls return the same instance, so loadData
        // and the pipeline share it.
        if (mSearchTextObservable == null) {
            mSearchTextObservable = PublishSubject.create();
        }

        return mSearchTextObservable;
    }

    /**
     * Appends one expandable entry for a workspace and returns whether it did. When choosing for
     * notes, the workspace's backing notebook is the parent item and its other notebooks are
     * children. When moving a notebook, the workspace itself is the only, childless item. Remote
     * guids of every listed notebook go into remoteGuids.
     */
    @WorkerThread
    public boolean processWorkspaceObject(
            @NonNull final WorkspaceDataObject workspaceDataObject,
            final String spaceIdFilter,
            @NonNull final List<ExpandableNotebookItem> expandableNotebookItems,
            @NonNull final Set<String> remoteGuids,
            @Nullable WorkspaceDataObject preSelectedWorkspace) throws Exception {

        NotebookItem workspaceNotebookItem = null;
        List<NotebookItem> workspaceNotebooksItems = new ArrayList<>();
        final Workspace workspace = workspaceDataObject.getWorkspace();
        if (!mMoveNotebook) {
            List<NotebookModel> notebookModels = getAccount().workspaceDao().getNotebooks(workspace.getGuid(), false)
                    .filter(new Predicate<NotebookModel>() {
                        @Override
                        public boolean test(NotebookModel notebookModel) throws Exception {
                            String notebookName = notebookModel.getName();

                            // A notebook passes when there is no filter, when it is the backing
                            // notebook (kept so the workspace keeps its parent), or when its name
                            // contains the filter ignoring case; "plan" matches "Planning".
                            return android.text.TextUtils.isEmpty(spaceIdFilter)
                                    || TextUtil.equals(notebookModel.getGuid(), workspace.getBackingNotebookGuid())
                                    || (notebookName != null && StringsKt.contains(notebookName, spaceIdFilter, true));
                        }
                    })
                    .toList()
                    .blockingGet();

            for (NotebookModel workspaceNotebook : notebookModels) {
                // Workspace notebooks pass isRemote() as the business flag. A non-remote notebook
                // is therefore treated as personal and skips the writability check.
                NotebookItemSelectionType selectionType =
                        canNoteBeMovedToNotebook(workspaceNotebook.isRemote(),
                                SyncMode.Companion.findByValue(workspaceNotebook.getSyncMode()),
                                workspaceNotebook.getPermissions()) ?
                                NotebookItemSelectionType.ENABLED : NotebookItemSelectionType.DISABLED;

                if (TextUtils.equals(workspaceNotebook.getGuid(), workspace.getBackingNotebookGuid())) {
                    workspaceNotebookItem = new NotebookItem(workspaceNotebook, true, true, selectionType);

                    remoteGuids.add(workspaceNotebookItem.getRemoteGuid());
                } else {
                    NotebookItem item = new NotebookItem(workspaceNotebook, true, false, selectionType);
                    workspaceNotebooksItems.add(item);

                    remoteGuids.add(item.getRemoteGuid());
                }
            }
        } else {
            // A workspace with no stored restrictions falls back to an empty
            // WorkspaceRestrictions. It is enabled when the initial notebook may move to a
            // container and the workspace does not forbid moving notebooks in.
            WorkspaceRestrictions workspaceRestrictions = getAccount().workspaceDao()
                    .getRestrictions(workspace.getGuid())
                    .blockingGet(new WorkspaceRestrictions());

            NotebookItemSelectionType selectionType =
                    canNotebookBeMovedToWorkspace(workspaceRestrictions) ?
                            NotebookItemSelectionType.ENABLED : NotebookItemSelectionType.DISABLED;

            workspaceNotebookItem = new NotebookItem(workspace.getGuid(), workspace.getName(),
                    WorkspaceRestrictionsUtil.getDbValue(workspaceRestrictions), selectionType);
        }

        // Nothing is added without a parent item, for example when no backing notebook is among
        // the results. With a filter, the workspace is kept when any child matched or its own name
        // contains the text. For example, filter "plan" keeps workspace "Design" if it has a child
        // "Planning".
        if (workspaceNotebookItem != null &&
                (!workspaceNotebooksItems.isEmpty() ||
                        android.text.TextUtils.isEmpty(spaceIdFilter) ||
                        StringsKt.contains(workspaceDataObject.getWorkspace().getName(), spaceIdFilter, true))) {
            ExpandableNotebooks expandableNotebooks = new ExpandableNotebooks(
                    workspaceDataObject.getWorkspace().getName(), workspaceNotebookItem, workspaceNotebooksItems);

            // The workspace containing the preselected id starts expanded.
            if (preSelectedWorkspace != null &&
                    workspace.getGuid().equals(preSelectedWorkspace.getWorkspace().getGuid())) {
                expandableNotebooks.setIsExpandedByDefault(true);
            }

            expandableNotebookItems.add(expandableNotebooks);
            return true;
        } else {
            LOGGER.error("Unable to create ExpandableNotebook for workspace " + workspace.getGuid() +
                    "/" + workspace.getName());
        }
        return false;
    }

    /**
     * Switching is offered only when the intent enables it and the account manager holds more than
     * one account.
     */
    public final boolean canSwitchAccount() {
        return mSwitchAccountEnabled && Global.accountManager().hasMultipleAccounts();
    }

    /**
     * Rules are checked in order. When picking the default business notebook, the target must
     * qualify. When moving notes, both the source and target restrictions must allow moving notes.
     * Finally, the target must be writable unless read-only picks are allowed. So moving notes out
     * of a notebook whose restrictions forbid it disables every target.
     */
    public final boolean canNoteBeMovedToNotebook(@Nullable Boolean isBusiness, @Nullable SyncMode syncMode, @Nullable Integer notebookRestrictions) throws Exception {
        // Only an explicit false counts as personal; a null flag is handled as non-personal.
        // Missing restrictions fall back to the default notebook restrictions value.
        boolean isPersonal = isBusiness != null && !isBusiness;
        int restrictions = notebookRestrictions != null
                ? notebookRestrictions : LinkedNotebookRestrictionsUtil.getDefaultNotebookRestrictionsDBValue();
        if (mIsPickingDefaultBizNotebook
                && !canSetDefaultBusinessNotebook(isPersonal, restrictions)) {
            return false;
        }

        // the user wants to move notes from the selected notebook, respect permissions
        if (mMoveNotes && (!LinkedNotebookRestrictionsUtil.canMoveNote(mInitiallySelectedNotebookRestrictions)
                || !LinkedNotebookRestrictionsUtil.canMoveNote(restrictions))) {
            return false;
        }

        LOGGER.debug("canNoteBeMovedToNotebook(): syncMode:" + syncMode + " notebookRestrictions:" + notebookRestrictions);

        // The || short-circuits, so when read-only picks are allowed, isNotebookWritable is not
        // called and a null sync mode cannot throw here.
        if (!(mAllowUserToSelectReadOnlyNbs || isNotebookWritable(isPersonal, syncMode, restrictions))) {
            return false;
        }

        return true;
    }

    /**
     * Both conditions must hold: the initially selected notebook's restrictions permit moving to a
     * container, and the target workspace's restrictions do not set noCanMoveNotebook.
     */
    public final boolean canNotebookBeMovedToWorkspace(@NonNull WorkspaceRestrictions restrictions) {
        boolean canBeMove = LinkedNotebookRestrictionsUtil.canMoveToContainer(mInitiallySelectedNotebookRestrictions);

        boolean blockedByRestrictions = restrictions.isNoCanMoveNotebook();

        return canBeMove && !blockedByRestrictions;
    }

    /**
     * Personal notebooks always qualify. Otherwise, legacy business accounts need the create-notes
     * permission and other accounts need the set-default-notebook permission.
     */
    public boolean canSetDefaultBusinessNotebook(boolean isPersonal, int notebookRestrictions) {
        if (isPersonal) {
            return true;
        }

        if (getAccount().info().isUserLegacyBusinessAccount()) {
            return LinkedNotebookRestrictionsUtil.canCreateNotes(notebookRestrictions);
        } else {
            return LinkedNotebookRestrictionsUtil.canSetDefaultNotebook(notebookRestrictions);
        }
    }

    /**
     * Personal notebooks are always writable. For other notebooks, a null sync mode throws, and
     * the remaining decision is made by the restriction and sync-mode check below.
     */
    public boolean isNotebookWritable(boolean isPersonal, @Nullable SyncMode syncMode, int notebookRestrictions) throws Exception {
        if (isPersonal) {
            return true;
        }

        if (syncMode == null) {
            throw new Exception("Sync mode is null");
        }

        // notes must be movable into the notebook and its sync mode must be ALL or META
        return LinkedNotebookRestrictionsUtil.canMoveNote(notebookRestrictions)
                && (syncMode == SyncMode.ALL || syncMode == SyncMode.META);
    }

    /**
     * Inflates the stub only on the first show and sets its title and text once. Hiding before any
     * show does nothing.
     */
    public void showFilterEmptyLayout(boolean isShow) {

        if (isShow) {
            if (mFilterEmptyView == null) {
                mFilterEmptyView = mFilterEmptyViewStub.inflate();
                TextView emptyTitle = (TextView) mFilterEmptyView.findViewById(R.id.empty_title);
                TextView emptyText = (TextView) mFilterEmptyView.findViewById(R.id.empty_text);

                emptyTitle.setText(R.string.empty_space_search_title);
                emptyText.setText(R.string.empty_space_search_text);
            }
            mFilterEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (mFilterEmptyView != null) {
                mFilterEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one expandable entry per valid, named cooperation space that passes the filter, with
     * the space as parent and its notebooks as children. Returns whether any space was added. The
     * co-space helper calls block this worker thread, and an empty stream yields an empty list.
     */
    @WorkerThread
    public final boolean processCooperationSpaceObject(@NonNull final List<ExpandableNotebookItem> expandableNotebookItems,
                                                  String spaceIdFilter, boolean filtering) {
        List<NotebookItem> cooperationSpaceItems = new ArrayList<>();
        List<CoSpace> validCoSpaces = new CoSpaceHelper().listValidSpaces().blockingSingle(Collections.<CoSpace>emptyList());

        if (validCoSpaces != null && validCoSpaces.size() > 0) {
            for (CoSpace coSpace : validCoSpaces) {
                // Filtering applies only in filter mode with non-empty text, using case-sensitive
                // String.contains on the space name. "Team" matches "Team A", but "team" does not.
                if (coSpace != null && !TextUtil.isEmpty(coSpace.getName()) &&
                        (!filtering || TextUtil.isEmpty(spaceIdFilter) || coSpace.getName().contains(spaceIdFilter))) {

                    // A space is enabled only when spaces are not disabled and, with
                    // onlyShowCurrentCoSpace, only if it is the current space. The user's role
                    // must then be OWNER, or MANAGER/MANAGER_CONTENT when showManagerSpace is set.
                    boolean isCurrent = !spaceDisable && (!onlyShowCurrentCoSpace || TextUtils.equals(coSpace.getGuid(), currentCoSpaceId));

                    if (isCurrent) {
                        // The role lookup yields -1 when the stream emits nothing, and that int is
                        // then converted by RoleEnum.valueOf.
                        int role = new CoSpaceMemberHelper().getRoleBySpaceIdAndUserId(coSpace.getGuid()).blockingSingle(-1);
                        RoleEnum roleEnum = RoleEnum.valueOf(role);
                        if (TextUtil.isEmpty(currentCoSpaceId)) {
                            isCurrent = roleEnum == RoleEnum.OWNER || (showManagerSpace
                                    && (roleEnum == RoleEnum.MANAGER || roleEnum == RoleEnum.MANAGER_CONTENT));
                        } else {
                            isCurrent = (showManagerSpace
                                    && (roleEnum == RoleEnum.MANAGER || roleEnum == RoleEnum.MANAGER_CONTENT))
                                    || roleEnum == RoleEnum.OWNER;
                        }
                    }
                    NotebookItem cooperationSpace = new NotebookItem(coSpace, true,
                            isCurrent ? NotebookItemSelectionType.ENABLED : NotebookItemSelectionType.DISABLED);

                    cooperationSpaceItems.add(cooperationSpace);

                    List<NotebookItem> cooperationNotebookItems = new ArrayList<>();

                    // When a notebook is being moved, only the spaces themselves are listed,
                    // without child notebooks.
                    if (!mMoveNotebook) {
                        List<CoSpaceNotebook> coSpaceNotebooks = new CoSpaceNotebookHelper()
                                .listValidSpaceNotebook(coSpace.getGuid())
                                .blockingSingle(Collections.<CoSpaceNotebook>emptyList());

                        if (coSpaceNotebooks != null && coSpaceNotebooks.size() > 0) {
                            for (CoSpaceNotebook coSpaceNotebook : coSpaceNotebooks) {
                                // A child notebook passes outside filter mode, with empty filter
                                // text, when it has no name, or when its name contains the text
                                // (case-sensitive). Children share the space's enabled state.
                                if (!filtering || TextUtil.isEmpty(spaceIdFilter) || TextUtil.isEmpty(coSpaceNotebook.getName())
                                        || coSpaceNotebook.getName().contains(spaceIdFilter)) {
                                    cooperationNotebookItems.add(new NotebookItem(coSpaceNotebook, true,
                                            isCurrent ? NotebookItemSelectionType.ENABLED : NotebookItemSelectionType.DISABLED));
                                }
                            }
                        }
                    }

                    expandableNotebookItems.add(new ExpandableNotebooks(coSpace.getName(),
                            cooperationSpace, cooperationNotebookItems));
                }
            }
        }

        return cooperationSpaceItems.size() > 0;
    }

    /**
     * Builds the dialogs for adding a new notebook and for reaching the notebook limit
     */
    @Override
    public Dialog buildDialog(int dialogId) {
        // The new-notebook dialog checks name uniqueness only outside a business context and
        // creates the notebook in submitNotebook. The max-notebooks dialog has a single OK button
        // that dismisses it.
        switch (dialogId) {

            case FragmentIDs.FragmentDialogs.NOTEBOOK_PICKER_NEW_NOTEBOOK:

                return new NewNotebookDialogBuilder(mActivity, getAccount(),
                        NewNotebookDialogBuilder.NewNotebookDialogCreator.NOTEBOOK_PICKER_ACTIVITY)
                        .setUserContext(getAccount().isBusinessContext())
                        .setCheckForNameUniqueness(!getAccount().isBusinessContext())
                        .build(new NewNotebookDialogBuilder.CreateRenameNotebookHandler() {
                            @Override
                            public boolean checkIfMaxNotebooksReached(boolean checkPersonal, boolean checkBiz) {
                                return NotebookPickerFragment.this.checkMaxNotebooksReached(checkPersonal, checkBiz);
                            }

                            @Override
                            public void removeNotebookDialog(boolean newNotebook) {
                                NotebookPickerFragment.this.betterRemoveDialog(FragmentIDs.FragmentDialogs.NOTEBOOK_PICKER_NEW_NOTEBOOK);
                            }

                            @Override
                            public void submitNotebook(final NotebookQueryHelper.ItemInfo selectedNotebook,
                                                       final String selectedWorkspace,
                                                       final String newName,
                                                       final boolean createNew,
                                                       boolean setDefault, final boolean isBusiness, final boolean isLinked, boolean isPersonal) {

                                // Creation reports failure through result.error rather than an
                                // exception. On success, the new notebook is linked to the chosen
                                // workspace if one was given, blocking until that finishes.
                                final NotebookUtil.NewNotebookResult result = getAccount().notebooks().createNotebook(newName, isBusiness);
                                if (result.error == null) {
                                    if (selectedWorkspace != null) {
                                        getAccount().notebooks()
                                                .updateWorkspaceAssociation(result.guid, selectedWorkspace, true)
                                                .blockingAwait();
                                    }

                                    // UI steps run through mHandler. The new notebook is returned
                                    // like a picked one: the linked flag is also set for business
                                    // notebooks, and permissions are the owner default
                                    // restrictions for business or -1 otherwise. The creation
                                    // broadcast is then sent as an ordered broadcast.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int permissions = isBusiness
                                                    ? LinkedNotebookRestrictionsUtil.getOwnerDefaultNotebookRestrictionsDBValue()
                                                    : NOT_DEFINED_POSITION;

                                            toggleProgress(false);
                                            removeNotebookDialog(createNew);
                                            resultSelected(result.guid, isLinked || isBusiness, isBusiness, newName, permissions);
                                            ContextKt.sendOrderedEvernoteBroadcast(mActivity, result.broadcastIntent);
                                        }
                                    });
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Maps the error to the code passed to
                                            // showNBErrorDialog: NAME_EMPTY gives 0, NAME_LONG
                                            // gives 1, NAME_EXISTS keeps 3, and anything else
                                            // gives 2.
                                            int error = 3;
                                            switch (result.error) {
                                                case NAME_EMPTY:
                                                    error = 0;
                                                    break;
                                                case NAME_EXISTS:
                                                    error = 3;
                                                    break;
                                                case NAME_LONG:
                                                    error = 1;
                                                    break;
                                                default:
                                                    error = 2;
                                                    break;
                                            }

                                            toggleProgress(false);
                                            removeNotebookDialog(createNew);
                                            showNBErrorDialog(0, error);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void toggleProgress(boolean inProgress) {
                            }
                        });
            case FragmentIDs.FragmentDialogs.NOTEBOOK_PICKER_MAX_NOTEBOOKS:
                return new AlertDialog.Builder(mActivity).setTitle(com.obnevio.everconnection.R.string.max_notebooks_title)
                        .setMessage(com.obnevio.everconnection.R.string.max_notebooks_msg)
                        .setPositiveButton(com.obnevio.everconnection.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        }

        return super.buildDialog(dialogId);
    }

    public void showNBErrorDialog(int dialogId, int errorStringId) {
        Dialog dialog = NotebookRenameUtil.makeNBErrorDialog(mActivity, dialogId, errorStringId);
        dialog.show();
    }

    /**
     * Returns false while the relevant count is below its limit: personal notebooks against the
     * user's notebook maximum, and business notebooks against 10000 when business access exists.
     * Otherwise it schedules the max-notebooks dialog on the main thread and returns true. Any
     * exception returns false.
     */
    public boolean checkMaxNotebooksReached(boolean isPersonal, boolean isBusiness) {
        try {
            if (isPersonal &&
                    (getAccount().notebooks().getPersonalNotebooksCount(mExcludeJoinedNotebooks)
                            < getAccount().info().getUserNotebookMax())) {
                return false;
            }

            if (getAccount().info().canAccessBusiness() &&
                    isBusiness &&
                    getAccount().notebooks().getBusinessNotebooksCount() < 10000) {
                return false;
            }

            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    betterShowDialog(FragmentIDs.FragmentDialogs.NOTEBOOK_PICKER_MAX_NOTEBOOKS);
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records whether the add button was used in a business or personal context, then opens the
     * new-notebook dialog.
     */
    public final void addNewNotebook() {
        if (getAccount().isBusinessContext()) {
            GATracker.trackEvent("internal_android_click", GA_NAME, "addNewBusinessNotebookButtonPressed", 0);
        } else {
            GATracker.trackEvent("internal_android_click", GA_NAME, "addNewNotebookButtonPressed", 0);
        }
        betterShowDialog(FragmentIDs.FragmentDialogs.NOTEBOOK_PICKER_NEW_NOTEBOOK);
    }

    /**
     * Submits the adapter's current selection and does nothing when nothing is selected. Moving a
     * notebook into a co-space asks for confirmation first, while moving it anywhere else returns
     * a workspace result. Outside notebook moves, a co-space pick returns a co-space result with
     * moveToSpace true, and a plain notebook goes through resultSelected.
     */
    public void removeNote() {
        final String guid = mAdapter.getSelectedGuid();
        if (guid != null) {
            final NotebookItem notebookItem = mAdapter.getNotebookItemFromGuid(guid);
            if (mMoveNotebook) {
                if (mAdapter.getCooperationSpace() != null && mAdapter.getCooperationSpace()) {
                    LOGGER.debug("========, is co space notebook.");
                    if (notebookItem != null) {
                        new ENAlertDialogBuilder(getContext())
                                .setTitle(com.obnevio.everconnection.R.string.move_notebook_to_spaces_dialog_title)
                                .setMessage(com.obnevio.everconnection.R.string.move_notebook_to_spaces_dialog_content)
                                .setPositiveButton(com.obnevio.everconnection.R.string.move, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmed move returns the space's guid and name, an
                                        // empty notebook id and moveToSpace false, via the
                                        // three-argument overload.
                                        setResultForSelectedCoSpace(notebookItem.getGuid(), notebookItem.getName(), "");
                                    }
                                })
                                .setNegativeButton(com.obnevio.everconnection.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                } else {
                    if (notebookItem != null) {
                        sendResultForSelectedWorkspaceForNotebook(notebookItem.getGuid(), notebookItem.getName());
                    }
                    LOGGER.debug("========, not co space notebook.");
                }
            } else {
                if (mAdapter.getCooperationSpace() != null && mAdapter.getCooperationSpace()) {
                    LOGGER.debug("========, is co space note.");
                    if (notebookItem != null) {
                        // When the item has a remote guid, that guid is sent as the space id and
                        // the item's own guid as the notebook id. Otherwise the item guid is the
                        // space id and the notebook id is empty.
                        if (!TextUtil.isEmpty(notebookItem.getRemoteGuid())) {
                            setResultForSelectedCoSpace(notebookItem.getRemoteGuid(), notebookItem.getName(), notebookItem.getGuid(), true);
                        } else {
                            setResultForSelectedCoSpace(notebookItem.getGuid(), notebookItem.getName(), "", true);
                        }
                    }
                } else {
                    if (notebookItem != null) {
                        // Linked or business notebooks are returned by remote guid, with
                        // restrictions converted to their database value. Personal notebooks use
                        // the local guid and -1.
                        boolean isRemote = notebookItem.isRemote() || notebookItem.isBusiness();
                        int notebookRestrictions = NOT_DEFINED_POSITION;
                        if (isRemote) {
                            notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(
                                    LinkedNotebookRestrictionsUtil.getNotebookRestrictions(notebookItem.getNotebookRestrictions()));
                        }
                        resultSelected(isRemote ? notebookItem.getRemoteGuid() : notebookItem.getGuid(),
                                isRemote, notebookItem.isBusiness(), notebookItem.getName(), notebookRestrictions);
                    }

                    LOGGER.debug("========, not co space note.");
                }

            }
        }
    }

    /**
     * Returns the picked notebook, first making sure it has been uploaded when
     * mWaitUploadSelectedNotebook is set. The USN lookup runs on a new thread. A USN at or below
     * zero requests an upload, and the result is sent later from onUploadRequestClosed; otherwise
     * the result is sent at once.
     */
    public void resultSelected(
            final String guid,
            final boolean isLinked,
            final boolean isBusiness,
            final String title,
            final int permissions) {

        if (mWaitUploadSelectedNotebook) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean bWaitForUpload = getAccount().notebooks().getUsn(guid, isLinked) <= 0;

                    // remove all previously added callbacks and messages from message queue
                    mHandler.removeCallbacksAndMessages(null);
                    // The decision is posted back through mHandler because it touches the progress
                    // bar and may finish the activity.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bWaitForUpload) {
                                // Upload. The uploader will call us back when done.
                                mProgressBar.setVisibility(View.VISIBLE);
                                // The uploader receives every result field plus the wait limit, so
                                // onUploadRequestClosed can rebuild the result from the request.
                                NotebooksUploader.getInstance().requestNotebookUpload(getAccount(), guid, isLinked, isBusiness, title, permissions, mMaxUploadWaitMsec, NotebookPickerFragment.this);
                            } else {
                                // no upload is necessary - we can send the result back right away
                                sendResultForSelected(guid, isLinked, isBusiness, title, permissions);
                            }
                        }
                    });
                }
            })).start();
        } else {
            sendResultForSelected(guid, isLinked, isBusiness, title, permissions);
        }
    }

    /**
     * Finishes the picker with RESULT_OK. The notebook's order is bumped to the current time on a
     * separate thread that is not waited for, so the activity may finish first. Permissions are
     * included only for linked notebooks.
     */
    public void sendResultForSelected(final String guid, final boolean isLinked, final boolean isBusiness, final String title, final int permissions) {
        Thread t = new Thread() {
            @Override
            public void run() {
                getAccount().notebooks().setNotebookOrder(guid, isLinked, System.currentTimeMillis());
            }
        };
        t.start();

        final Intent intent = new Intent();
        Global.accountManager().putAccount(intent, getAccount());

        intent.putExtra(EXTRA_NB_GUID, guid);
        intent.putExtra(EXTRA_IS_LINKED_NB, isLinked);
        intent.putExtra(EXTRA_IS_BUSINESS_NB, isBusiness);
        if (isLinked) {
            intent.putExtra(EXTRA_NB_PERMISSIONS, permissions);
        }
        // EXTRA_DID_CHANGE is true when there was no preselected id or the picked guid differs
        // from it. This comparison is case-sensitive, unlike forced selection.
        intent.putExtra(EXTRA_DID_CHANGE, mInitiallySelectedGuid == null || !mInitiallySelectedGuid.equals(guid));
        intent.putExtra(EXTRA_NB_TITLE, title);

        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }


    /**
     * Result for moving a notebook to a workspace. The remove-from-space footer passes a null
     * guid, for which EXTRA_DID_CHANGE always comes out true.
     */
    public void sendResultForSelectedWorkspaceForNotebook(String workspaceGuid, String workspaceName) {

        final Intent intent = new Intent();
        Global.accountManager().putAccount(intent, getAccount());

        intent.putExtra(EXTRA_WORK_SPACE_GUID, workspaceGuid);
        intent.putExtra(EXTRA_WORK_SPACE_NAME, workspaceName);
        intent.putExtra(EXTRA_DID_CHANGE, mInitiallySelectedGuid == null || !mInitiallySelectedGuid.equals(workspaceGuid));

        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    public void setResultForSelectedCoSpace(String spaceGuid, String spaceName, String notebookGuid) {
        setResultForSelectedCoSpace(spaceGuid, spaceName, notebookGuid, false);
    }

    /**
     * Co-space results carry no account, unlike the notebook and workspace results. moveToSpace is
     * true when notes are moved into a space and false for the confirmed notebook move.
     */
    public void setResultForSelectedCoSpace(String spaceGuid, String spaceName, String notebookGuid, boolean moveToSpace) {
        Intent intent = new Intent();

        intent.putExtra(EXTRA_CO_SPACE_ID, spaceGuid);
        intent.putExtra(EXTRA_CO_SPACE_NAME, spaceName);
        intent.putExtra(EXTRA_CO_SPACE_NOTEBOOK_ID, notebookGuid);
        intent.putExtra(EXTRA_MOVE_TO_SPACE, moveToSpace);

        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    /**
     * Acts only for a logged-in account: it labels the button in upper case, makes it switch
     * accounts, then refreshes the title and the bar's visibility.
     */
    public void initSwitchAccountView() {
        if (getAccount().isLoggedIn()) {
            mSwitchAccountBtn.setText(getString(com.obnevio.everconnection.R.string.move_to_other_Account).toUpperCase());
            mSwitchAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchAccounts();
                }
            });

            refreshScreenTitle();
        }
    }

    /**
     * Hides the move/choose button after an account switch; the next non-empty load shows it
     * again.
     */
    public void hideMoveBarOnAccountSwitch() {
        if (mActionButton != null && mActionButton.getVisibility() == View.VISIBLE) {
            mActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the container is still null, before onCreateView. The bar is always
     * hidden for business users when a current co-space id is set. Otherwise it shows only when
     * not already switched and switching is allowed.
     */
    public void showSwitchAccountView(boolean canSwitchAccount) {
        if (mSwitchAccountContainer != null) {
            if (!TextUtils.isEmpty(currentCoSpaceId)
                    && Global.accountManager().getAccount().info().isUserBusiness()) {
                mSwitchAccountContainer.setVisibility(View.GONE);
            } else {
                mSwitchAccountContainer.setVisibility(!mAccountViewSwitched && canSwitchAccount ?
                        View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Toggles the switched flag and moves the activity to the account manager's next account. It
     * then updates the title, hides the action button and reloads the list for that account.
     */
    public void switchAccounts() {
        mAccountViewSwitched = !mAccountViewSwitched;
        mActivity.setAccount(Global.accountManager().getNextAccount(getAccount()), false);
        refreshScreenTitle();
        hideMoveBarOnAccountSwitch();
        loadData();
    }

    /**
     * The work is posted to mHandler so views are touched on its thread. The result is sent
     * whatever the request state; the state and error reason are only logged. The guid is passed
     * through NotebookManager.getUpdatedGuid before it is returned.
     */
    @Override
    public void onUploadRequestClosed(final NotebooksUploader.UploadRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                final Enum<?> state = request.getState();
                LOGGER.debug(String.format("onUploadRequestClosed(): state=%s reason=" + request.getErrorReason(), state.toString()));

                final String guid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), request.mNotebookGuid);
                sendResultForSelected(guid, request.mIsLinked, request.mIsBusiness, request.mNotebookTitle, request.mPermissions);
            }
        });
    }

    public void loadData() {
        loadData(true);
    }

    /**
     * true shows the progress bar (resume, sync, account switch), while false, used during typing,
     * hides it. Either way, one emission enters the debounced pipeline built in onStart.
     */
    public final void loadData(boolean updateShortcuts) {
        mProgressBar.setVisibility(updateShortcuts ? View.VISIBLE : View.GONE);
        mSearchTextObservable.onNext(true);
    }

    /**
     * Return the query results (may contain both personal and business notebooks)
     */
    @WorkerThread
    public NotebookQueryHelper.QueryResult getResult(String filter, boolean inFilterMode, boolean isRo, boolean showShortcuts) throws Exception {
        final AppAccount account = getAccount();

        NotebookQueryHelper.QueryResult result;
        // Picks the notebook query by context and flags. In a business context, picking the
        // default business notebook, excluding joined notebooks or having a legacy business
        // account limits results to business notebooks; otherwise a combined query is used.
        // Outside it, filter mode uses the personal-only filter when joined notebooks are
        // excluded.
        if (account.isBusinessContext()) {
            if (mIsPickingDefaultBizNotebook || mExcludeJoinedNotebooks || getAccount().info().isUserLegacyBusinessAccount()) {
                result = inFilterMode ? account.notebooks().getFilterBusinessNotebooks(filter, 1) :
                        account.notebooks().getBusinessNotebooks(1, isRo);
            } else {
                result = inFilterMode ? account.notebooks().getFilterNotebooks(filter, 1, true) :
                        account.notebooks().getBusinessNotebooks(1, isRo, showShortcuts, true);
            }

        } else {
            if (inFilterMode) {
                result = mExcludeJoinedNotebooks ? account.notebooks().getFilterPersonalOnlyNotebooks(filter, 1) :
                        account.notebooks().getFilterNotebooks(filter, 1, false);

            } else {
                result = account.notebooks().getPersonalNotebooks(1, isRo, showShortcuts, mExcludeJoinedNotebooks);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty cursor, and the cursor must already be positioned on the
     * row. Column 0 holds a type number: 1 or 2 is read as a personal notebook item, and any other
     * value as a business one.
     */
    public final NotebookQueryHelper.ItemInfo getNotebookItemInfo(Cursor cursor) {
        NotebookQueryHelper.ItemInfo notebookItem = null;

        if (cursor != null && cursor.getCount() > 0) {
            int currentNotebookTypeNumber = cursor.getInt(0);

            if (currentNotebookTypeNumber == 1 ||
                    currentNotebookTypeNumber == 2) {

                notebookItem = getAccount().notebooks().getPersonalNotebookItem(cursor, null, false);

            } else {
                notebookItem = getAccount().notebooks().getBusinessNotebookItem(cursor, null, false);
            }
        }

        return notebookItem;
    }

}
