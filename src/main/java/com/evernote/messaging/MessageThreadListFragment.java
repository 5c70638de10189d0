/*
 * Shows the account's message threads as one list with suggested, all and blocked sections, a
 * search header and a note presence row, and sends taps to a composer screen. refreshThreadList
 * reads the lists on a new thread, then on the handler gives them to showThreads, which adds,
 * refreshes or removes each tagged section of a single MergeAdapter, and then updates the empty
 * view and the selection. Search text is kept in mFilterText, which the loader and the empty-state
 * check both read, and it is saved across recreation. Selection state (mSelectedIndex, the stored
 * thread identity and flags) is shared by updateSelectedState, updateListSelection and the
 * adapter's getView, which highlights the row. Resume, account changes and the three message sync
 * broadcasts each trigger a reload.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import java.util.Map;
import android.os.AsyncTask;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.messaging.ui.SuggestionAdapter;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.FloatingSearchManager;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.ArraysUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.profile.db.ProfileDbUtil;
import com.obnevio.websocket.service.WebSocketService;

import ext.android.content.ContextExtensionsKt;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself on its root view to track width changes on tablets, and on the list to move the
 * pull-to-refresh indicator while scrolling.
 */
public class MessageThreadListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener {

    public static final Logger LOGGER = Logger.getLogger(MessageThreadListFragment.class.getSimpleName());

    public static final String GA_NAME = "MessageThreadList";
    /**
     * Bundle keys that onSaveInstanceState writes for an active search and its text, read back in
     * onCreateView.
     */
    public final String SI_SEARCHING = "MLSavedSearching";
    public final String SI_SEARCH_STRING = "MLSavedSearchString";

    /**
     * Insertion positions passed to MergeAdapter.addAdapter, paired with the tag strings that
     * showThreads uses to find or remove a section and isSelectionUnblocked compares against.
     */
    public static final int SUGGESTED_THREADS_POS = 0;
    public static final int ALL_THREADS_POS = 1;
    public static final int SUGGESTED_PEOPLE_POS = 2;
    public static final int BLOCKED_THREADS_POS = 3;
    public static final String SUGGESTED_THREADS_ADAPTER = "SUGGESTED_THREADS_ADAPTER";
    public static final String ALL_THREADS_ADAPTER = "ALL_THREADS_ADAPTER";
    public static final String SUGGESTED_PEOPLE_ADAPTER = "SUGGESTED_PEOPLE_ADAPTER";
    public static final String BLOCKED_THREADS_ADAPTER = "BLOCKED_THREADS_ADAPTER";
    public static final String EXTRA_CONTEXT_TYPE = "EXTRA_CONTEXT_TYPE";
    public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";
    public static final String EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";
    public static final String EXTRA_IS_BUSINESS = "EXTRA_IS_BUSINESS";
    public static final String EXTRA_AUTO_SELECT_THREAD_ID = "EXTRA_AUTO_SELECT_THREAD_ID";

    /**
     * SuggestedPeopleAdapter shows at most this many people, plus one header row.
     */
    public static final int SUGGESTED_PEOPLE_MAX_COUNT = 5;

    public View mRoot;
    public View mListViewHeader;
    public View mSearchHeader;
    public View mSearchButton;
    public EditText mSearchText;
    public ListView mListView;
    public MergeAdapter mListAdapter;
    public LabeledViewPresenceLayout mViewPresenceLayout;
    public MessageThreadListAdapter mSuggestedThreadsAdapter;
    public MessageThreadListAdapter mAllThreadsAdapter;
    public MessageThreadListAdapter mBlockedThreadsAdapter;
    public List<MessageThread> mSuggestedThreads;
    public List<MessageThread> mAllThreads;
    public List<MessageThread> mBlockedThreads;
    public SuggestedPeopleAdapter mSuggestedPeopleAdapter;
    public Object mCurrentItem;
    public EditTextContainerView mSearchLayout;
    /**
     * mSelectedIndex is a ListView position that counts header views, with -1 meaning no
     * selection; mLastSelectedIndex keeps the last requested index even after mSelectedIndex is
     * reset, so setSelectedStateEnabled can reapply it.
     */
    public int mSelectedIndex = -1;
    public int mLastSelectedIndex = -1;
    /**
     * Identity of the selected thread, kept so that after a reload updateListSelection can find
     * the same thread at a new position.
     */
    public long mSelectedThreadId = -1;
    public boolean mSelectedThreadHasDestinationThreadId = false;
    public boolean mSelectedThreadIsUnblocked = false;
    /**
     * When true the list uses single choice and highlights the selected row; it also forces the
     * vertical header layout.
     */
    public boolean mSelectedStateEnabled;

    public FloatingSearchManager mSearchManager;
    public boolean mHasContext = false;
    public View mNewThreadBtn;
    /**
     * Trimmed search text. Empty means no filter, which is also the only case in which blocked and
     * suggested threads are loaded.
     */
    public String mFilterText = "";
    public ViewStub mEmptyStateViewStub;
    public View mEmptyStateView;
    public View mNewThreadBtnEmpty;
    /**
     * Thread chosen by the long-press listener; read by the thread info action and the delete
     * dialog.
     */
    public long mCurrentThreadId;
    public boolean mCurrentThreadIdIsOutbound;
    public LinearLayout mCombinedHeader;
    /**
     * Last seen root width; onGlobalLayout only redoes the header layout when the width differs
     * from this value.
     */
    public int mRootLayoutWidth;
    /**
     * Attachment type from the intent, -1 when absent; the NOTE and NOTEBOOK values set
     * mHasContext and pick which guid is used for suggestions and tracking.
     */
    public int mContextType;
    public String mNoteGuid;
    public String mNotebookGuid;
    public String mTitle;
    public boolean mIsLinked;
    public boolean mIsBusiness;
    public View mNoMessagesContainer;
    public ViewGroup mEmptyCardContainer;
    public ActionMode mActionMode;

    /**
     * The given toolbar is set before any view exists; onCreateView replaces it with the layout's
     * own toolbar when profile sharing is not supported.
     */
    public static MessageThreadListFragment getInstance(Toolbar toolbar) {
        MessageThreadListFragment fragment = new MessageThreadListFragment();
        fragment.mToolbar = toolbar;
        return fragment;
    }

    public static MessageThreadListFragment newInstance() {
        return new MessageThreadListFragment();
    }

    /**
     * This is required by the parent to notify us that the current account has changed.
     *
     * @param newAccount the new active account to be used by the app.
     */
    @Override
    public void onActiveAccountChanged(@NonNull AppAccount newAccount) {
        // Reloads with the clear-cache flag and drops the selection, so no row from the previous
        // account stays selected.
        refreshThreadList(true);
        updateSelectedState(-1);
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public String getFragmentName() {
        return MessageThreadListFragment.class.getSimpleName();
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.messages_home_activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ProfileSharingUtil.isProfileSharingSupported(getAccount())) {
            updateScreenTitle(mActivity.getString(R.string.profile_my_message));
        } else {
            updateScreenTitle(mActivity.getString(R.string.work_chat));
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return TabletUtil.isTablet();
    }

    @Override
    public boolean handleSyncEvent(Context appContext, Intent intent) {
        // Returns true for any non-null intent while the fragment has not exited, even for other
        // actions; only the three message actions reload the list and pass the intent's message
        // extra to the pull-to-refresh handling.
        if (intent != null && !mbIsExited) {
            String action = intent.getAction();
            if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(action) ||
                    "com.obnevio.everconnection.action.MESSAGE_SEND_STARTED".equals(action) ||
                    "com.obnevio.everconnection.action.THREAD_STATE_UPDATED".equals(action)) {
                refreshThreadList(true);
                handlePullToRefreshSyncEvent(intent.getStringExtra("message"));
            }
            return true;
        }
        return false;
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        // These must match the actions checked in handleSyncEvent, otherwise those broadcasts
        // never reach it.
        filter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.everconnection.action.MESSAGE_SEND_STARTED");
        filter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
    }

    @Override
    public int getDialogId() {
        return 3750;
    }

    @Override
    public Dialog buildDialog(int id) {
        // Only id 3751, the delete confirmation opened from the context menu, is built; any other
        // id returns null.
        switch (id) {
            case 3751:
                // The participant count chooses between group and one-to-one wording; with no
                // adapter it falls back to 1 and the one-to-one text. Example: a thread with 3
                // participants shows the group message filled with "3".
                int recipientCount = mAllThreadsAdapter == null ? 1 :
                        mAllThreadsAdapter.getParticipantCountForThread(mCurrentThreadId);
                String body = recipientCount > 1 ?
                        mActivity.getResources().getString(R.string.message_thread_delete_group_chat_message,
                                Integer.toString(recipientCount)) :
                        mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
                return new AlertDialog.Builder(mActivity)
                        .setMessage(body)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            betterRemoveDialog(3751);
                            // Deletes on the shared thread pool, using the id and outbound flag
                            // that the long-press listener stored.
                            new MessageUtil.DeleteThreadTask(mActivity, getAccount(), mCurrentThreadId,
                                    mCurrentThreadIdIsOutbound).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3751);
                            }
                        })
                        .create();
        }
        return null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated only when the long-pressed row was a thread; mCurrentItem is set by
        // mThreadLongClickListener before it calls showContextMenu.
        if (mCurrentItem instanceof MessageThread) {
            mActivity.showingContextMenu(this);
            MenuInflater inflater = mActivity.getMenuInflater();
            inflater.inflate(R.menu.message_thread_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.thread_info:
                // Opens the existing thread with the last argument true, which launchComposer
                // passes on as jump-to-summary.
                launchComposer(false, mCurrentThreadId, false, null, true);
                return true;
            case R.id.delete_chat_thread:
                betterShowDialog(3751);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToolbar();
        refreshThreadList(true);
        // Off the UI thread, reads the newest received message id, stores it as both the first and
        // the last notified id, then dismisses the new-chat notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long msgId = getAccount().messages().getMaxReceivedMsgId();
                getAccount().pref().LAST_NOTIFIED_MSG_ID.setValue(msgId);
                getAccount().pref().FIRST_NOTIFIED_MSG_ID.setValue(msgId);
                MessageManager.getInstance().dismissMessage(getAccount(), Messages.Notification.NEW_CHAT_MESSAGE);
            }
        }).start();
    }

    public final void trackPageView() {
        // Chooses the page path by context type; any other value, including -1 when the intent had
        // no type, counts as the plain page.
        if (mContextType == MessageAttachmentType.NOTE.getValue()) {
            GATracker.trackPageView("/workChat_note");
        } else if (mContextType == MessageAttachmentType.NOTEBOOK.getValue()) {
            GATracker.trackPageView("/workChat_notebook");
        } else {
            GATracker.trackPageView("/workChat");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing the mode runs the callback's onDestroyActionMode, which clears mActionMode and
        // the activity's copy.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        // A failure here is logged instead of thrown, so the remaining teardown steps still run.
        try {
            ViewUtil.removeOnGlobalLayoutListener(mRoot.getViewTreeObserver(), this);
        } catch (Exception e) {
            LOGGER.error("Couldn't remove global layout listener", e);
        }
        ViewUtil.removeOnGlobalLayoutListener(mListViewHeader.getViewTreeObserver(),
                (ViewTreeObserver.OnGlobalLayoutListener) mListViewHeader
                        .getTag(R.id.tag_view_tree_observer_on_global_layout_listener));
        if (mSearchText != null) {
            // Detaching the watcher keeps text changes after teardown from starting reloads.
            mSearchText.removeTextChangedListener(mTextWatcher);
        }
    }

    public final void updateCombinedHeaderLayout() {
        if (mCombinedHeader == null) {
            return;
        }

        // Stacks the header vertically when rows are selectable or the root is narrower than
        // Utils.convertToPx(450) pixels; otherwise it lays out horizontally with an 8 instead of
        // 12 left margin. The search header stays at full width in both cases.
        if (mSelectedStateEnabled || mRootLayoutWidth < Utils.convertToPx(450)) {
            mCombinedHeader.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout.LayoutParams) mSearchHeader.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) mSearchHeader.getLayoutParams()).leftMargin = Utils.convertToPx(12);
            ((LinearLayout.LayoutParams) mSearchHeader.getLayoutParams()).rightMargin = Utils.convertToPx(12);
        } else {
            mCombinedHeader.setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout.LayoutParams) mSearchHeader.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) mSearchHeader.getLayoutParams()).leftMargin = Utils.convertToPx(8);
            ((LinearLayout.LayoutParams) mSearchHeader.getLayoutParams()).rightMargin = Utils.convertToPx(12);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only tablets react. The width comparison below keeps the header from being re-laid out
        // on every layout pass when nothing changed.
        if (!TabletUtil.isTablet()) {
            return;
        }
        if (mListView == null || mRoot == null) {
            return;
        }
        // We're looking for a change in layout dimensions
        int root_width = mRoot.getWidth();
        if (root_width == mRootLayoutWidth) {
            return;
        }

        mRootLayoutWidth = root_width;
        updateCombinedHeaderLayout();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to the activity's intent; the context extras below and the auto-select extra
        // in updateListSelection are all read from mIntent.
        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }

        boolean searching = false;
        String filterText = null;

        if (mIntent != null) {
            mContextType = mIntent.getIntExtra(EXTRA_CONTEXT_TYPE, -1);
            mNoteGuid = mIntent.getStringExtra(EXTRA_NOTE_GUID);
            mNotebookGuid = mIntent.getStringExtra(EXTRA_NOTEBOOK_GUID);
            mTitle = mIntent.getStringExtra(EXTRA_TITLE);
            mIsLinked = mIntent.getBooleanExtra(EXTRA_IS_LINKED, false);
            mIsBusiness = mIntent.getBooleanExtra(EXTRA_IS_BUSINESS, false);
        }


        mRoot = inflater.inflate(R.layout.message_thread_list_layout,
                container, false);


        // Without profile sharing the layout's toolbar is shown and used and the profile database
        // is updated for the message list; with it the toolbar is hidden.
        if (!ProfileSharingUtil.isProfileSharingSupported(getAccount())) {
            mRoot.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            setToolbar((androidx.appcompat.widget.Toolbar) mRoot.findViewById(R.id.toolbar));
            ProfileDbUtil.INSTANCE.dataBaseUpdateForMessageList();
        } else {
            mRoot.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        initPullToRefresh((SwipeRefreshLayout) mRoot.findViewById(R.id.ptr_container), this);

        mListView = mRoot.findViewById(R.id.thread_list_list_view);
        mListView.setOnScrollListener(this);

        mEmptyStateViewStub = mRoot.findViewById(R.id.msg_thread_list_empty_state_view_stub);

        // Persist the search state across screen rotations
        if (savedInstanceState != null) {
            searching = savedInstanceState.getBoolean(SI_SEARCHING, false);
            filterText = savedInstanceState.getString(SI_SEARCH_STRING);
            mFilterText = filterText;
        }

        // Inflated without a parent because it is added to the list as a header view further down.
        mSearchHeader = inflater.inflate(R.layout.messaging_search_button_layout,
                null, false);
        TextView hint = (TextView) mSearchHeader.findViewById(R.id.search_hint);
        hint.setText(R.string.message_search_hint);

        mSearchButton = mSearchHeader.findViewById(R.id.search_button);

        mNewThreadBtn = mSearchHeader.findViewById(R.id.new_thread_button);

        // The manager opens floating search from the search button and passes typed text to
        // mTextWatcher.
        mSearchManager = new FloatingSearchManager(mActivity, this,
                mActivity.getString(R.string.message_search_hint), mTextWatcher,
                mSearchHeader, mSearchButton, mListView
        );

        // Reports 0 extra top padding at the start and 25 converted to pixels at the end.
        mSearchManager.setSearchScreen(new FloatingSearchManager.FloatingSearchScreen() {
            @Override
            public int getExtraTopPadStart() {
                return 0;
            }

            @Override
            public int getExtraTopPadEnd() {
                return Utils.convertToPx(25);
            }
        });

        // After the search is dismissed the list scrolls back to the top; the post defers the
        // scroll to a later pass of the UI queue.
        mSearchManager.setOnSearchDismissed(new Runnable() {
            @Override
            public void run() {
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

        // Keeps the action mode in mActionMode so onDestroyView can finish it, and tells the
        // activity and onActionModeStarted when it starts and ends.
        mSearchManager.setActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                mActionMode = actionMode;
                mActivity.setActionMode(actionMode);
                onActionModeStarted(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false reports that the menu was not changed; no item clicks are
                // handled, so the mode adds no actions of its own.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                mActionMode = null;
                mActivity.setActionMode(null);
                onActionModeStarted(false);
            }
        });

        mSearchButton.setOnClickListener(mSearchManager);

        // Restores an active search after recreation. The work is posted to the button so it runs
        // after the view is set up, and the button's parent is hidden while searching.
        if (searching) {
            mSearchButton.post(new Runnable() {
                @Override
                public void run() {
                    mSearchManager.startSearch(mFilterText);

                    // hide the container of the search button while searching
                    View parent = (View) mSearchButton.getParent();
                    parent.setVisibility(View.GONE);
                }
            });
        }

        // Each layout of the search header recomputes the pull-to-refresh end position, which
        // depends on the header's visible height.
        ViewUtil.addOnGlobalLayoutListener(mSearchHeader, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resetPullToRefreshEndPosition();
            }
        });

        // mListViewHeader is the same view as the search header, so it is ListView position 0;
        // getPullToRefreshEndPosition measures it and updateSelectedState skips it.
        mListViewHeader = mSearchHeader;
        mListView.addHeaderView(mListViewHeader);

        // Only a note or notebook context enables the suggested-threads section.
        mHasContext = mContextType == MessageAttachmentType.NOTE.getValue() ||
                mContextType == MessageAttachmentType.NOTEBOOK.getValue();

        // The presence row starts hidden inside a FrameLayout header; mNoteLockStatusCallback
        // later fills it with the note's viewers.
        mViewPresenceLayout = new LabeledViewPresenceLayout(this.mActivity, getAccount());
        mViewPresenceLayout.setVisibility(View.GONE);
        AbsListView.LayoutParams adapterViewParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        FrameLayout holder = new FrameLayout(this.mActivity);
        holder.setLayoutParams(adapterViewParams);
        holder.addView(mViewPresenceLayout);
        mListView.addHeaderView(holder);

        // Adapter positions exclude header views while mSelectedIndex includes them, so the header
        // count is subtracted. Example: with 2 headers and mSelectedIndex 5, adapter row 3 is
        // marked selected.
        mListAdapter = new MergeAdapter(mActivity) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View ret = super.getView(pos, convertView, parent);
                View itemLayout = ret.findViewById(R.id.item_layout);
                if (itemLayout != null) {
                    itemLayout.setSelected(pos == mSelectedIndex - mListView.getHeaderViewsCount());
                }
                return ret;
            }
        };

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mThreadClickListener);
        mListView.setOnItemLongClickListener(mThreadLongClickListener);
        // Registering lets the long-press listener's showContextMenu reach onCreateContextMenu.
        registerForContextMenu(mListView);
        // Lock status, with the current viewers, is requested only in note context.
        if (mContextType == MessageAttachmentType.NOTE.getValue()) {
            getAccount().getNoteLockManager()
                    .getNotelockStatus(mNoteGuid, mIsLinked, mIsBusiness, mNoteLockStatusCallback);
        }

        mNewThreadBtn.setOnClickListener(mNewThreadClickListener);

        // Removed again in onDestroyView.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The first load clears caches and starts with no selection.
        refreshThreadList(true);
        updateSelectedState(-1);

        trackPageView();

        //Clear unread notification count on Android Badge
        WebSocketService.Companion.setMMessageNotificationBadgeCount(0);
        return mRoot;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync:
                onSyncOptionMenuSelected();
                GATracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0L);
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.shared_notes: {
                // Opens the shared-notes overview through the host, with fragment id 4050 and no
                // animation.
                IntentHelper helper = IntentHelper.forActivity(NavigationManager.MessageNotesOverview.getActivityClass())
                        .withFlag(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                helper.withExtra("FRAGMENT_ID", 4050);
                handleFragmentAction(helper.get());
                return true;
            }
            case R.id.create_android_shortcut:
                GATracker.trackEvent("internal_android_option", GA_NAME, "createShortcut", 0L);
                AndroidShortcuts.addHomeScreenShortcut(getAccount(),
                        mActivity.getString(R.string.work_chat),
                        new Intent("com.obnevio.everconnection.action.VIEW_MESSAGE_HOME").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        R.drawable.ic_launcher_work_chat_shortcut);
                return true;
        }
        return false;
    }

    @Override
    public void onOptionsSync() {
        MessageSyncService.startSync(getAccount());
    }

    @Override
    public void onPullSync() {
        MessageSyncService.startSync(getAccount());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the search manager handles it; returning false lets the host
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSearchManager != null && mSearchManager.backPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On tablets a rotation can change isTabletLandscape, which decides whether the empty view
        // may show.
        if (TabletUtil.isTablet()) {
            refreshEmptyState();
        }
    }

    @Override
    public boolean canHaveThirdColumnForTablet(){
        return true;
    }

    @Override
    public void onHomeIconClicked() {
        super.onHomeIconClicked();
    }

    public boolean isTabletLandscape() {
        return (TabletUtil.isTablet() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Search counts as active when the manager reports it, or, before the manager exists, when
        // a filter is set; otherwise nothing is stored and a restore starts without search.
        if ((mSearchManager != null && mSearchManager.isSearchActive())
                || (mSearchManager == null && !TextUtils.isEmpty(mFilterText))) {
            outState.putBoolean(SI_SEARCHING, true);
            outState.putString(SI_SEARCH_STRING, mFilterText);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * reloadPagers is passed to every adapter's updateThreadList as its clear-cache flag. Each
     * call starts a new thread; blocked threads load only without a filter, and suggested threads
     * also need a note or notebook context, otherwise they are null and showThreads removes those
     * sections.
     */
    public void refreshThreadList(boolean reloadPagers) {
        // load the thread lists off the UI thread
        new Thread(() -> {
            final MessageUtil messages = getAccount().messages();
            final List<MessageThread> all = messages.getMessageThreads(mFilterText);
            final List<MessageThread> blocked = TextUtils.isEmpty(mFilterText) ? messages.getBlockedMessageThreads() : null;
            final List<MessageThread> suggested = mHasContext && TextUtils.isEmpty(mFilterText) ? messages.getSuggestedMessageThreads(
                    mContextType, mContextType == MessageAttachmentType.NOTE.getValue() ? mNoteGuid : mNotebookGuid) : null;
            // One lock for the map the adapters share, since each adapter wraps it in its own.
            final Map<Long, List<MessageThreadParticipant>> participants = Collections.synchronizedMap(messages.getAllThreadParticipants());
            // Fields and adapters are changed only inside this posted block, and only after
            // checking that the fragment is still attached and the merge adapter exists.
            mHandler.post(() -> {
                if (!isAttachedToActivity() || mListAdapter == null) {
                    return;
                }
                mAllThreads = all;
                mBlockedThreads = blocked;
                mSuggestedThreads = suggested;
                // Filters mAllThreads in place before the all-threads section is built; suggested
                // and blocked lists are left as loaded.
                cleanMessageForBusiness();
                // Each call returns the adapter to keep, or null when its section was removed, so
                // a later reload builds a fresh one.
                mSuggestedThreadsAdapter = showThreads(mSuggestedThreadsAdapter, SUGGESTED_THREADS_POS, SUGGESTED_THREADS_ADAPTER, suggested, participants, reloadPagers);
                mAllThreadsAdapter = showThreads(mAllThreadsAdapter, ALL_THREADS_POS, ALL_THREADS_ADAPTER, mAllThreads, participants, reloadPagers);
                mBlockedThreadsAdapter = showThreads(mBlockedThreadsAdapter, BLOCKED_THREADS_POS, BLOCKED_THREADS_ADAPTER, blocked, participants, reloadPagers);
                // Both steps read the new lists and list positions, so they run after all sections
                // are updated.
                refreshEmptyState();
                updateListSelection(true);
            });
        }).start();
    }

    /** Shows threads in the list section with this tag, or removes the section when there are none. */
    private MessageThreadListAdapter showThreads(MessageThreadListAdapter adapter, int pos, String tag,
            List<MessageThread> threads, Map<Long, List<MessageThreadParticipant>> participants, boolean clearCache) {
        // A null or empty list removes the tag's section and returns null. A new adapter is built
        // and inserted at pos only when none is held; an existing one is updated in place, with
        // clearCache passed to updateThreadList.
        if (threads == null || threads.isEmpty()) {
            mListAdapter.removeAdapter(tag);
            return null;
        }
        if (adapter == null) {
            adapter = new MessageThreadListAdapter(mActivity, getAccount(), threads, null);
            mListAdapter.addAdapter(pos, tag, adapter);
        }
        adapter.setThreadParticipantsMap(participants);
        adapter.updateThreadList(threads, clearCache);
        return adapter;
    }

    public boolean shouldShowEmptyState() {
        // The empty view belongs to searches only: true when a filter is set and both the all and
        // blocked lists are null or empty. An account with no threads and no filter gets no empty
        // view here.
        return !TextUtils.isEmpty(mFilterText) &&
                (mAllThreads == null || mAllThreads.isEmpty()) &&
                (mBlockedThreads == null || mBlockedThreads.isEmpty());
    }


    /**
     * Replaces the %s placeholder, which the string must contain, with an icon 1.25 times the text
     * size. A space is inserted after it first, so the earlier index stays valid, then one before
     * it. Example: text size 40 gives a 50 pixel icon; "Tap %s now" with %s at 4 becomes "Tap  %s
     * now" and the span covers indices 5 to 7.
     */
    public final void setEmptyCardBody(TextView view) {
        String txt = mActivity.getString(R.string.empty_thread_list_fle_body);
        final int headerSize = (int) view.getTextSize();
        Drawable d = mActivity.getResources().getDrawable(R.drawable.ic_tablet_newchat_skittle);
        final int size = headerSize + headerSize / 4;
        d.setBounds(0, 0, size, size);

        int headerIdx = txt.indexOf("%s");
        SpannableStringBuilder sp = new SpannableStringBuilder(txt);
        sp.insert(headerIdx + 2, " ");
        sp.insert(headerIdx, " ");
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        sp.setSpan(span, headerIdx + 1, headerIdx + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(sp);
    }

    /**
     * Only in a business context, removes from mAllThreads each thread whose snippet contains the
     * fixed text below; null threads and empty snippets are kept. The removal is in place, so
     * mAllThreads must be modifiable.
     */
    public final void cleanMessageForBusiness() {
        if (!ArraysUtil.isEmpty(mAllThreads)) {
            if (getAccount().isBusinessContext()) {
                Iterator<MessageThread> iterator = mAllThreads.iterator();
                while (iterator.hasNext()) {
                    MessageThread thread = iterator.next();
                    if (thread != null && !TextUtils.isEmpty(thread.snippet)) {
                        if (thread.snippet.contains("当前版本不支持此功能")) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the placeholder image at full width to mEmptyCardContainer, which must already be set.
     */
    public void inflateEmptyCardBody() {
        // empty thread placeholder image
        ImageView image = new ImageView(getContext());

        image.setImageResource(R.drawable.my_message_empty);
        mEmptyCardContainer.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Puts a header row before the related-people suggestions and caps them at
     * SUGGESTED_PEOPLE_MAX_COUNT; every other position is shifted down by one into the base
     * adapter.
     */
    public static class SuggestedPeopleAdapter extends SuggestionAdapter {

        public Activity mActivity;

        public SuggestedPeopleAdapter(Activity activity) {
            super(activity, RecipientProviderType.RelatedPeople);
            this.mActivity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row 0 is always a newly inflated header and does not reuse convertView.
            if (position == 0) {
                View v = mActivity.getLayoutInflater().inflate(R.layout.message_thread_list_header_item, parent, false);
                TextView textView = (TextView) v.findViewById(R.id.title);
                textView.setText(R.string.suggested_people);
                v.setBackgroundResource(R.drawable.bg_header_snippet);
                return v;
            }

            // Other rows map to base position minus one and get the theme's primary background.
            View sugView = super.getView(position - 1, convertView, parent);
            sugView.setBackgroundResource(
                    ContextExtensionsKt.resolveResourceId(
                            mContext, R.attr.bgPrimaryDrawable
                    )
            );
            return sugView;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row can't be clicked.
            return position != 0;
        }

        @Override
        public int getCount() {
            // Returns 0 when there are no suggestions, so no header shows alone; otherwise the
            // capped count plus the header. Example: 8 suggestions give min(8, 5) + 1 = 6 rows.
            int count = super.getCount();
            if (count == 0) {
                return 0;
            } else {
                int limitedCount = Math.min(count, SUGGESTED_PEOPLE_MAX_COUNT);
                return limitedCount + 1; // header
            }
        }

        @Override
        public Object getItem(int position) {
            // Both the header (0) and position 1 return the base adapter's first item.
            int adjPosition = position == 0 ? 0 : position - 1;
            return super.getItem(adjPosition);
        }
    }

    public TextWatcher mTextWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Reloads only when the trimmed text changes, so added trailing spaces don't reload;
            // false keeps adapter caches while typing.
            String filterText = s.toString().trim();
            if (!filterText.equals(mFilterText)) {
                mFilterText = filterText;
                refreshThreadList(false);
            }
        }
    };


    public AdapterView.OnItemClickListener mThreadClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts header views, which is what launchThreadByPosition expects.
            launchThreadByPosition(position);
        }
    };

    public View.OnClickListener mViewersOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts a new thread with the tapped viewer as its only recipient; the view's tag
            // must hold the Viewer.
            if (view != null && view.getTag() instanceof Viewer) {
                Viewer viewer = (Viewer) view.getTag();
                launchComposer(true, 0, false, viewer, false);
            }
        }
    };

    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {
        @Override
        public void result(final NoteLockResult lockResult) {
            // Attachment is checked before posting and again inside the runnable, since the
            // fragment can detach in between; the viewers are set through runOnUiThread.
            if (!isAttachedToActivity()) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        mViewPresenceLayout.setViewers(lockResult.viewers, mViewersOnClickListener);
                    }
                }
            });
        }
    };

    public AdapterView.OnItemLongClickListener mThreadLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Stores the pressed item and, for threads, its id plus an outbound flag that is true
            // only for outbound threads without a destination thread id; these feed the context
            // menu and delete dialog. Other rows return false, leaving the press unconsumed.
            Object item = mListView.getItemAtPosition(position);
            boolean result = false;
            mCurrentItem = item;
            if (item instanceof MessageThread) {
                MessageThread messageThread = (MessageThread) item;
                mCurrentThreadId = messageThread.threadId;
                mCurrentThreadIdIsOutbound = messageThread.isOutbound && !messageThread.hasDestinationThreadId;
                mListView.showContextMenu();
                result = true;
            }

            return result;
        }
    };

    public final boolean isSelectionUnblocked(int selectedIndex) {
        // Converts the ListView position to a merge adapter position and reports whether that row
        // belongs to the all-threads section; rows of the suggested or blocked sections give
        // false.
        int headerCount = mListView.getHeaderViewsCount();
        int pos = selectedIndex - headerCount;
        Object tag = mListAdapter.getAdapterTag(pos);
        return ALL_THREADS_ADAPTER.equals(tag);
    }

    public void updateSelectedState(int selectedIndex) {
        // Records the index. With selection enabled it switches to single choice and, for a thread
        // row after the search header, stores that thread's identity and redraws. With selection
        // disabled it clears choices, redraws, resets mSelectedIndex to -1 and turns choice mode
        // off on a later pass.
        mLastSelectedIndex = selectedIndex;
        mSelectedIndex = selectedIndex;
        if (mListView != null) {
            if (mSelectedStateEnabled)  {
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                Object item = null;
                if (mSelectedIndex > 0 && mSelectedIndex < mListView.getCount()) {
                    item = mListView.getItemAtPosition(mSelectedIndex);
                }

                if (item instanceof MessageThread) {
                    MessageThread thread = (MessageThread) item;
                    mSelectedThreadId = thread.threadId;
                    mSelectedThreadHasDestinationThreadId = thread.hasDestinationThreadId;
                    mSelectedThreadIsUnblocked = isSelectionUnblocked(mSelectedIndex);
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                mListView.clearChoices();
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    }
                });
                mListAdapter.notifyDataSetChanged();
                mSelectedIndex = -1;
            }
        }
    }

    /**
     * With selection disabled and no tablet third pane, it only handles a pending
     * EXTRA_AUTO_SELECT_THREAD_ID, opening that thread once. Otherwise it looks for the stored
     * thread after a reload; bSoft true stops there, while false falls back to the same or the
     * previous position, then to the first thread, or to a new composer when there are no threads.
     */
    public void updateListSelection(boolean bSoft) {
        boolean needsAutoSelect = mListAdapter != null &&
                TabletUtil.isTablet() &&
                mActivity instanceof TabletMainActivity &&
                ((TabletMainActivity) mActivity).canShowThirdPaneForTablet();
        if (!mSelectedStateEnabled && !needsAutoSelect) {
            // When selected state is disabled, we should respond to the extra
            // that indicates that we should load the conversation
            if (mIntent.hasExtra(EXTRA_AUTO_SELECT_THREAD_ID)) {
                final long threadId = mIntent.getExtras().getLong(EXTRA_AUTO_SELECT_THREAD_ID);
                LOGGER.debug("updateListSelection - EXTRA_AUTO_SELECT_THREAD_ID exists = " + threadId);
                int position = findPositionOfThreadId(threadId);
                if (position == -1) {
                    LOGGER.warn("updateListSelection - unable to find position of thread in ListView");
                } else {
                    LOGGER.debug("updateListSelection - position in ListView of thread to be auto-selected = " + position);
                    launchThreadByPosition(position);
                }

                // Clear the intent so we don't load the conversation later
                mIntent.removeExtra(EXTRA_AUTO_SELECT_THREAD_ID);
            }
            return;
        }

        //------------------------  Selected state is enabled or auto-selection is needed  ----------
        Object item = null;
        if (mSelectedIndex >= 0 && mSelectedIndex < mListView.getCount()) {
            item = mListView.getItemAtPosition(mSelectedIndex);
        }

        // A new search is needed only when a selection existed; it is cancelled below when the row
        // at that index still matches the stored thread.
        boolean changeSelection = false;
        if (mSelectedIndex != -1) {
            changeSelection = true;
        }

        if (item instanceof MessageThread) {
            MessageThread selectedThread = (MessageThread) item;
            if (selectedThread.isOutbound == mSelectedThreadHasDestinationThreadId &&
                    selectedThread.threadId == mSelectedThreadId) {
                changeSelection = false;
            }
        }

        if (changeSelection || needsAutoSelect) {
            int newIndex = -1;
            int firstAvailableThread = -1;
            // try to get from highest 'level' to lowest 'level'
            for (int i = 0; i < mListView.getCount(); i++) {
                // Scans every row, remembering the first thread row as a fallback and stopping at
                // the row whose id and destination flag match the stored selection.
                Object rowItem = mListView.getItemAtPosition(i);
                if (rowItem != null) {
                    if (rowItem instanceof MessageThread) {
                        if (firstAvailableThread == -1) {
                            firstAvailableThread = i;
                        }

                        MessageThread testMt = (MessageThread) rowItem;
                        if ((testMt.hasDestinationThreadId == mSelectedThreadHasDestinationThreadId) &&
                                testMt.threadId == mSelectedThreadId) {
                            newIndex = i;
                            break;
                        }
                    }
                }
            }

            if (newIndex != -1) {
                // Moves only the highlight; the thread is not reopened.
                updateSelectedState(newIndex);
            } // look for second best fit
            else if (!bSoft) {
                boolean selected = false;

                // Tries the old index first, then the one above it, so when the selected thread is
                // gone the row that took its place, or the one before, is opened. A candidate must
                // be a thread in the same blocked or unblocked section state as before.
                int[] tryIndexes = new int[]{mSelectedIndex, mSelectedIndex - 1};
                for (int testIndex : tryIndexes) {
                    if (testIndex >= 0 && testIndex < mListView.getCount()) {
                        Object tryItem = mListView.getItemAtPosition(testIndex);
                        if (tryItem instanceof MessageThread &&
                                mSelectedThreadIsUnblocked == isSelectionUnblocked(testIndex)) { // make sure we're unchanged if blocked state
                            launchThreadByPosition(testIndex);
                            selected = true;
                            break;
                        }
                    }
                }

                if (!selected) {
                    // No threads at all: start a new one
                    if (mAllThreads.isEmpty()) {
                        launchComposer(true, 0, false, null, false);
                    } // If there's at least a thread, let's select the first one
                    else {
                        launchThreadByPosition(firstAvailableThread);
                    }
                }
            }
        }
    }

    public void launchThreadByThreadId(long threadId, boolean isOutboundThread) {
        // Resolves the id to a ListView position and opens whatever row is there.
        int position = findPositionOfThreadId(threadId);

        launchThreadByPosition(position);
    }

    public void launchThreadByPosition(int position) {
        // Selects the position first so the highlight updates, then opens the composer only if the
        // row holds a thread; the outbound flag matches the one set by the long-press listener.
        Object threadSelectedItem = mListView.getItemAtPosition(position);
        updateSelectedState(position);
        if (threadSelectedItem instanceof MessageThread) {
            MessageThread messageThread = (MessageThread) threadSelectedItem;
            launchComposer(false, messageThread.threadId,
                    messageThread.isOutbound && !messageThread.hasDestinationThreadId, null, false);
        }
    }


    public View.OnClickListener mNewThreadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GATracker.trackEvent("share_note", "new_chat", "");
            // New chats need a verified identity: verified users get a cleared selection and a
            // blank composer, others get the prompt from showUnbindMobileForWorkChat.
            LoginUtils.isIdentityVerified(getActivity(), new LoginUtils.IIdentityVerified() {
                @Override
                public void verified() {
                    updateSelectedState(-1);
                    launchComposer(true, 0, false, null, false);
                }

                @Override
                public void unverified() {
                    LoginUtils.showUnbindMobileForWorkChat(MessageThreadListFragment.this.getActivity());
                }
            });
        }
    };

    /**
     * Computes the position from the cached lists instead of the ListView: it starts after the
     * header views, adds one row before each non-empty list, then one per thread until the id
     * matches. Example: 2 headers, no suggestions, all threads [A, B], looking for B gives 2, then
     * 3, then 4 after A, so B is at 4. Blocked threads are not searched; -1 means not found.
     */
    public final int findPositionOfThreadId(long threadId) {
        int position = mListView.getHeaderViewsCount();
        boolean found = false;

        if (!ArraysUtil.isEmpty(mSuggestedThreads)) {
            position++;
            for (MessageThread messageThread : mSuggestedThreads) {
                if (messageThread.threadId == threadId) {
                    found = true;
                    break;
                }
                position++;
            }
        }

        if (!found && !ArraysUtil.isEmpty(mAllThreads)) {
            position++;
            for (MessageThread messageThread : mAllThreads) {
                if (messageThread.threadId == threadId) {
                    found = true;
                    break;
                }
                position++;
            }
        }

        if (found) {
            return position;
        }

        return -1;
    }


    public void launchComposer(boolean isNewThread, long threadId,
                               boolean isOutbound, Viewer viewer, boolean isInputEnabled) {

        // A viewer becomes the single recipient; otherwise recipients stay null.
        RecipientItem[] recipients = null;
        if (viewer != null) {
            recipients = new RecipientItem[]{new RecipientItem(viewer)};
        }
        // Combines the call arguments with the context fields read in onCreateView; isInputEnabled
        // becomes jump-to-summary and the fragment id is 3825.
        Intent intent = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                .setIsNewThread(isNewThread)
                .setThreadId(threadId)
                .setIsOutboundThread(isOutbound)
                .setAttachmentType(mContextType)
                .setNoteGuid(mNoteGuid)
                .setNotebookGuid(mNotebookGuid)
                .setIsLinked(mIsLinked)
                .setIsBusiness(mIsBusiness)
                .setAttachmentTitle(mTitle)
                .setJumpToSummary(isInputEnabled)
                .setRecipients(recipients)
                .setFragmentId(3825)
                .build();

        if (isNewThread) {
            trackNewChatEvent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The host performs the navigation, without animation.
        handleFragmentAction(intent);
    }

    @Override
    public void setSelectedStateEnabled(boolean selectedStateEnabled) {
        // Reapplies the last requested index under the new mode, and redoes the header layout
        // because the vertical layout also depends on this flag.
        this.mSelectedStateEnabled = selectedStateEnabled;
        updateSelectedState(mLastSelectedIndex);
        updateCombinedHeaderLayout();
    }

    public final void hideEmptyResultsView() {
        if (mEmptyStateView != null) {
            mEmptyStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end position depends on whether the first row is visible, so every scroll recomputes
        // it.
        resetPullToRefreshEndPosition();
    }

    @Override
    public void resetPullToRefreshEndPosition() {
        if (mPullToRefreshContainer != null) {
            // adjust the offset below the search box when it's visible
            // restore default offset otherwise
            int endPosition = getPullToRefreshEndPosition();
            mPullToRefreshContainer.setProgressViewEndTarget(true, endPosition);
        }
    }

    @Override
    public int getPullToRefreshEndPosition() {

        // At the top of the list the end target is 1.5 times the header's visible height, but
        // never below DEFAULT_OFFSET; otherwise it is DEFAULT_OFFSET. Example: a visible height of
        // 101 gives 151 after integer division, unless DEFAULT_OFFSET is larger.
        if (mListView != null && mListView.getFirstVisiblePosition() == 0) {
            // adjust the offset below the search box when it's visible
            // restore default offset otherwise
            int heightDIP = ViewUtil.getVisibleHeight(mListViewHeader);

            int endPosition = heightDIP * 3 / 2;
            int minOffset = CustomSwipeRefreshLayout.DEFAULT_OFFSET;
            if (endPosition < minOffset) {
                endPosition = minOffset;
            }
            return endPosition;
        } else {
            return CustomSwipeRefreshLayout.DEFAULT_OFFSET;
        }
    }

    public final void trackNewChatEvent() {
        // Labels the new-chat event by context type, as trackPageView does.
        if (mContextType == MessageAttachmentType.NOTE.getValue()) {
            GATracker.trackEvent("workChat", "new_chat", "share_note ", 0L);
        } else if (mContextType == MessageAttachmentType.NOTEBOOK.getValue()) {
            GATracker.trackEvent("workChat", "new_chat", "share_notebook ", 0L);
        } else {
            GATracker.trackEvent("workChat", "new_chat", "no_content ", 0L);
        }
    }

    public void refreshEmptyState() {
        // The empty view never shows in tablet landscape, even for a search with no results.
        if (shouldShowEmptyState() && !isTabletLandscape()) {
            showEmptyResultsView();
        } else {
            hideEmptyResultsView();
        }
    }

    public final void showEmptyResultsView() {
        // The stub is inflated and its texts set once; later calls only make the view visible
        // again. This needs the stub found in onCreateView.
        if (mEmptyStateView == null) {
            mEmptyStateView = mEmptyStateViewStub.inflate();
            TextView emptyTitle = mEmptyStateView.findViewById(R.id.empty_list_title);
            emptyTitle.setText(R.string.puck_search);
            emptyTitle = mEmptyStateView.findViewById(R.id.empty_state_title_1);
            emptyTitle.setText(R.string.help_no_chat_title);
            TextView emptyText = mEmptyStateView.findViewById(R.id.empty_state_text);
            emptyText.setText(R.string.help_no_chat_text);
        }
        mEmptyStateView.setVisibility(View.VISIBLE);
    }
}
