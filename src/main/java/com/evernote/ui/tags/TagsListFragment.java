/*
 * Shows the account's tags as a list that can browse into child tags, filter by typed text, select
 * several tags at once and open the notes for them. loadData runs a background query chosen by
 * mFilteringMode, mIsMultiselectMode, mFilterText and mCurrentSortCriteria, then hands the
 * QueryResult to TagsListAdapter and closes the result it replaces. Browsing into a tag pushes a
 * TagPosition onto mTagStack and sets the result's parent; back, the breadcrumbs and the
 * top-of-tree button pop entries and scroll back to the saved position. Multiselect keeps cloned
 * ItemInfo entries keyed by tag guid and shows them in a toolbar action mode or, on tablets in
 * landscape, directly in the note list. Content observers, sync broadcasts and the saved-instance
 * bundle keep the list current across data changes and recreation.
 */
package com.evernote.ui.tags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Gravity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.tracker.GATracker;
import com.evernote.messaging.MessageNotificationBadge;
import com.evernote.messaging.MessagesHomeActivity;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.FloatingSearchManager;
import com.evernote.ui.PullToRefreshSupport;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.animation.FragmentTransitionManager;
import com.evernote.ui.helper.TagsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.tags.TagsListAdapter.ItemInfo;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.ui.widget.EvernoteHorizontalScrollView;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * The fragment is its own action-mode callback, scroll listener and global-layout listener, so the
 * overrides further down are reached both from the framework and from this class's own
 * startActionMode and onCreateView registrations.
 */
public class TagsListFragment extends EvernoteFragment implements ShortcutUtils.ShortcutModifiedListener, ActionMode.Callback, PullToRefreshSupport, AbsListView.OnScrollListener, FragmentTransitionManager.ExtendedToolbarIface, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("TagsListFragment");

    /**
     * Only set in onCreateView: the three size fields are filled on tablets only, from the decor
     * view and a dimension resource, while mPadding is set on every device.
     */
    public int mMaxViewPagerWidth;
    public int mPadding;
    public int mSmallerDimension;
    public int mLargerDimension;
    /**
     * Set first thing in onDestroy; once true, handleBack, moveToTopOfTree, the breadcrumb
     * listener and pending async results stop touching the list.
     */
    public boolean mbIsExited;

    /**
     * Gates the extra debug logging in the breadcrumb click listener.
     */
    public static final boolean DEBUG = true;
    public static final String GA_NAME = "TagsFragment";
    /**
     * Preference key for the persisted sort criteria; changeSort writes it and getSortPreference
     * reads it with 3 as the default.
     */
    public static final String PREF_SORT_BY = "TAG_SORT_BY_NEW";
    /**
     * The SI_ keys name the entries written by onSaveInstanceState and read back by onCreate;
     * their values must stay stable for restoring to work.
     */
    public static final String SI_DIRTY = "SI_DIRTY";
    public static final String SI_SELECTED_STATE_ENABLED = "SI_SELECTED_STATE_ENABLED";
    public static final String SI_ITEM_IN_NOTELIST = "SI_ITEM_IN_NOTELIST";
    public static final String SI_SELECTED_ITEMS = "SI_SELECTED_ITEMS";
    public static final String SI_SORT_ORDER = "SI_SORT_ORDER";
    public static final String SI_FILTER_MODE = "SI_FILTER_MODE";
    public static final String SI_FILTER_TEXT = "SI_FILTER_TEXT";
    public static final String SI_PARENT_GUID = "SI_PARENT_GUID";
    public static final String SI_LIST_POSITION = "SI_LIST_POSITION";
    public static final String SI_IS_MULTISELECT_MODE = "SI_IS_MULTISELECT_MODE";
    public static final String TAG = "TagsListFragment";
    /**
     * Tag put on an action mode before finishing it; onDestroyActionMode sees it and keeps the
     * multiselect state instead of exiting multiselect.
     */
    public static final String ACTION_MSG_FINISH_ONLY = "ACTION_MSG_FINISH_ONLY";


    /**
     * Set by the tag content observer while mVisibleState is 0; onResume consumes it with a single
     * refresh, and it is also saved across recreation.
     */
    public boolean mbDirty;
    public boolean mIsTablet;
    /**
     * Last decor view height seen by onGlobalLayout, so the filter footer is recomputed only when
     * the window height really changes.
     */
    public int mLastDisplayHeight;
    /**
     * Becomes true after the default business notebook activity is launched, which stops
     * setupDefaultBusinessNotebook from launching it again; the next new-note click clears it and
     * re-runs that check instead of creating a note.
     */
    public boolean mDisablePromptForDefaultNotebook;
    /**
     * True while filtered results are shown; setFilteringMode keeps it in step with the extra
     * footer, and loadData snapshots it when a query starts.
     */
    public boolean mFilteringMode;
    public ImageView mEmptyListImageView;
    public TextView mEmptyStateTitle;
    public TextView mEmptyStateContent;

    public MessageNotificationBadge mMessageNotificationBadge;
    public ViewStub mEmptyStateViewStub;
    public View mEmptyStateView;
    /**
     * Result the adapter currently reads; every replacement in loadData closes the previous one,
     * and onDestroy closes the last one.
     */
    public QueryResult mQueryResult;
    /**
     * Used to post selection and restore steps so they run after the current layout pass; created
     * with the fragment, so it posts to that thread's looper.
     */
    public Handler mHandler = new Handler();
    public TagsListAdapter mListViewAdapter;
    public ISkittles mSkittles;
    public EditTextContainerView mSearchLayout;
    public View mFilterFooter;
    public ViewGroup mSearchHeader;
    /**
     * While false, getItemInNoteList returns null even when mItemInNoteList is set.
     */
    public boolean mSelectedStateEnabled;
    /**
     * Clone of the tag whose notes were last opened alone, or the last tag left when a multiselect
     * is reduced to nothing.
     */
    public TagsListAdapter.ItemInfo mItemInNoteList = null;
    /**
     * Selected tags keyed by tag guid, holding clones of the adapter's items; created in onCreate,
     * so it is null before then.
     */
    public Map<String, TagsListAdapter.ItemInfo> mSelectedItems;



    public boolean mIsMultiselectMode;
    public String mFilterText;
    /**
     * Both restore fields are consumed once, by the first load that creates the adapter; -1 means
     * no list position to restore.
     */
    public String mRestoreParentGuid;
    public int mRestoreSelectedItem = -1;
    /**
     * Path from the root to the tag whose children are shown: the bottom entry is the outermost
     * ancestor, the top entry the current parent, and each entry keeps the first visible list
     * position at the time of descending. An empty stack means the root level.
     */
    public Stack<TagPosition> mTagStack = new Stack<TagPosition>();
    public ViewGroup mTopView;
    public ViewGroup mListFrameLayout;
    public FrameLayout mBreadcrumbContainer;
    public EvernoteHorizontalScrollView mTagTreeHeaderScrollView = null;
    public LinearLayout mTagTreeCrumbLayout = null;
    public View mTopOfTreeButton = null;
    public View mSearchButton;
    public EditText mSearchText;
    public ListView mListView;
    /**
     * Sort criteria 1, 2 or 3 as chosen in the sort dialog; with 3, filtering and leaving
     * filtering work on the existing result in place instead of running a new query.
     */
    public int mCurrentSortCriteria;
    /**
     * Set by onCreateActionMode for the selection action mode and by the floating search's own
     * callback, so it may belong to either.
     */
    public ActionMode mActionMode;
    /**
     * Created only on non-tablet devices; its presence alone decides whether empty search text
     * still counts as filtering and which back and header rules apply.
     */
    public FloatingSearchManager mSearchManager;
    public ContentObserver mTagObserver;

    /**
     * Reacts to every edit of the search text, whether it comes from the tablet's inline field or
     * from the floating search manager that receives this watcher.
     */
    public TextWatcher mFindTagWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Typing is ignored during multiselect so the selection query in loadData is not
            // replaced by a filter query.
            if (mIsMultiselectMode) {
                mFilterText = null;
                return;
            }
            try {
                mFilterText = s.toString();
                // With a floating search manager present, filtering stays on even for empty text,
                // because only dismissing the search ends it; on tablets clearing the text ends
                // filtering.
                if (TextUtils.isEmpty(mFilterText) && mSearchManager == null) {
                    setFilteringMode(false);
                } else {
                    setFilteringMode(true);
                }

                // With sort order 3 the current result is filtered in place, so leaving
                // filtering mode only clears its filter instead of reloading.
                if (!mFilteringMode && mCurrentSortCriteria == 3 && mQueryResult != null) {
                    mQueryResult.clearFilter();
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setFiltering(false);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Every other case reloads; loadData snapshots the mode and text just set, so
                    // it must come after setFilteringMode.
                    loadData();
                }
            } catch (Throwable t) {
                // Any failure is only logged, so it never propagates back into the text field's
                // change callback.
                LOGGER.error("", t);
            }
        }
    };

    public View.OnClickListener mMessageHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the messages home screen without a transition, passing the FRAGMENT_ID extra
            // 3750 as it stands.
            Intent intent = new Intent(mActivity, MessagesHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("FRAGMENT_ID", 3750);
            startActivity(intent);
        }
    };

    /**
     * initSkittles installs this only in business context; the main button opens the create-note
     * dialog and an item click creates a note of that type through handleNewNoteClick.
     */
    public ISkittles.SkittlesListener mQuickNotesClickListener = new ISkittles.SkittlesAdapter() {
        @Override
        public void onMainButtonClick() {
            mSkittles.showCreateNoteDialog(null);
        }

        @Override
        public void onItemClick(@NonNull View item, @NonNull NoteType noteType) {
            handleNewNoteClick(mActivity, item, true, noteType);
        }
    };

    /**
     * Only tablets ask the base class for keyboard events, which route to onKeyDown and so to the
     * skittles and back handling.
     */
    public TagsListFragment() {
        mInterestedInKeyboardEvents = TabletUtil.isTablet();
    }

    /**
     * One level of the tag tree: the parent tag shown at that level and the first visible list
     * position to return to when leaving it.
     */
    public static class TagPosition {
        public TagsHelper.TagItem item;

        public int position;

        public TagPosition(TagsHelper.TagItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    @Override
    public void addSyncIntentFilter(@NonNull final IntentFilter iFilter) {
        // These four actions are exactly those matched by handleSyncEvent; pull-to-refresh actions
        // are added by the base helper.
        iFilter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        iFilter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        iFilter.addAction("com.obnevio.everconnection.action.TAG_DELETED");
        iFilter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        addPullToRefreshSyncIntentFilter(iFilter);
    }

    /**
     * A criteria equal to the current one does nothing; otherwise the choice is saved, the list
     * rebound and reloaded, and the tree reset to its root.
     */
    public void changeSort(final int criteria) {
        if (criteria != mCurrentSortCriteria) {
            mCurrentSortCriteria = criteria;
            Preferences.getPreferences(mActivity).edit().putInt(PREF_SORT_BY, mCurrentSortCriteria).apply();
            setProgressBarVisibility(true);
            // Setting the same adapter again rebinds the list, so it redraws from the first row
            // while the new query runs.
            mListView.setAdapter(mListViewAdapter);
            if (mSearchLayout != null) {
                // On tablets clearing the text fires mFindTagWatcher, which may itself start a
                // load before the one below.
                mSearchLayout.clearEditText();
            }
            loadData();
            // The stack is unwound against the current result while the new query is still
            // running, so browsing always restarts at the top for a new sort.
            moveToTopOfTree();
        }
    }

    /**
     * Called on both create and prepare, so the title count and menu state are refreshed each time
     * the action mode is invalidated.
     */
    public final void configureActionModeMenu(ActionMode mode, Menu menu) {
        MenuItem viewNotes = menu.findItem(R.id.view_notes);
        int color = mActivity.getResources().getColor(R.color.redesign_color_green);
        String contextTitle = viewNotes.getTitle().toString();
        SpannableStringBuilder greenText = new SpannableStringBuilder(contextTitle);
        // The span covers the whole title, from index 0 to its length, so the entire label is
        // drawn in the green colour resource.
        greenText.setSpan(new ForegroundColorSpan(color), 0, contextTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewNotes.setTitle(greenText);

        MenuItem createShortcut = menu.findItem(R.id.create_shortcut);
        MenuItem removeShortcut = menu.findItem(R.id.remove_shortcut);
        // Both shortcut items are hidden every time the menu is configured, regardless of how many
        // tags are selected.
        createShortcut.setVisible(false);
        removeShortcut.setVisible(false);

        // Title shows the number of selected tags, e.g. 3 after three tags were picked.
        mode.setTitle(mActivity.getString(R.string.selected_n, mSelectedItems.size()));
    }

    /**
     * Adds a tag shortcut in the background unless the account already has 250 or more shortcuts;
     * completion comes back through shortcutModificationComplete because this fragment is passed
     * as the listener.
     */
    public void createShortcut(ItemInfo item) {
        // Business and shared tags both count as linked; only for those is the tag's notebook guid
        // passed to the task.
        boolean needsBusiness = item.mIsBusiness | item.mIsShared;

        final Map<String, Boolean> currentShortcutHash = getAccount().shortcuts().getCurrentShortcutsMap();
        final int activeShortcutCount = currentShortcutHash.size();
        // The limit compares the size of the current shortcuts map: 249 existing shortcuts still
        // allow one more, 250 shows dialog 228 and stops.
        if (activeShortcutCount >= 250) {
            GATracker.trackEvent("internal_android_option", GA_NAME, "tooManyShortcuts", 0);
            mActivity.showDialog(228);
            return;
        }
        LOGGER.debug("current shortcuts: " + activeShortcutCount);

        ShortcutType type = ShortcutType.TAG;
        GATracker.trackEvent("internal_android_option", GA_NAME, "addShortcut" + type.getValue(), 0);

        // The progress bar stays visible until shortcutModificationComplete hides it.
        setProgressBarVisibility(true);

        ShortcutAdditionTask task = new ShortcutAdditionTask(mActivity.getApplicationContext(), getAccount(), type, item.mTagGuid, needsBusiness ? item.mNotebookGuid : null, needsBusiness, this);
        task.execute();
    }

    /**
     * Calling it again while already in multiselect does nothing.
     */
    public final void enterMultiselectMode() {
        if (mIsMultiselectMode) {
            return;
        }
        mIsMultiselectMode = true;
        // In tablet landscape the selection is shown in the note list instead of an action mode
        if (!isTabletLandscape()) {
            // An active floating search is stopped first, since both it and the selection use the
            // toolbar action mode.
            if (mSearchManager != null && mSearchManager.isSearchActive()) {
                mSearchManager.stopSearch();
            }
            startActionMode();
        }
        // Selection always starts from the root level and hides the find-tags row.
        moveToTopOfTree();
        updateNavMultiselect();
    }

    /**
     * Returns false when not in multiselect, which lets handleBack fall through to level
     * navigation.
     */
    public boolean exitMultiselectMode() {
        if (!mIsMultiselectMode) {
            return false;
        }

        // Finishing an untagged action mode reaches onDestroyActionMode, which clears mActionMode
        // and calls back here, now taking the else branch.
        if (mActionMode != null) {
            // Action mode finish will reset state
            mActionMode.finish();
            // (the rest of this block will be handled in onDestroyActionMode)
        } else {
            // Filtering is also turned off and the full list reloaded, since the selection query
            // replaced the normal one.
            mIsMultiselectMode = false;
            mSelectedItems.clear();
            mFilteringMode = false;
            loadData();
            updateNavMultiselect();
        }
        return true;
    }

    @Override
    public int getExtendedToolbarId() {
        // Only business context reports the top view as an extended toolbar; 0 means none.
        return isBusiness() ? R.id.top_view : 0;
    }

    public ItemInfo getItemInNoteList() {
        return mSelectedStateEnabled ? mItemInNoteList : null;
    }

    @Override
    public int getPullToRefreshEndPosition() {
        // While the list is scrolled past its first row, or before it exists, the spinner stops at
        // the default offset.
        if (mListView == null || mListView.getFirstVisiblePosition() > 0) {
            return CustomSwipeRefreshLayout.DEFAULT_OFFSET;
        }
        // Otherwise it stops at five thirds of the visible search header height, at least the
        // default: a 60 px visible header gives 100 px.
        int endPosition = ViewUtil.getVisibleHeight(mSearchHeader) * 5 / 3;
        if (endPosition < CustomSwipeRefreshLayout.DEFAULT_OFFSET) {
            endPosition = CustomSwipeRefreshLayout.DEFAULT_OFFSET;
        }
        return endPosition;
    }

    /**
     * In business context with a known business name the hint includes that name; in every other
     * case the plain find-tag hint is used.
     */
    public final String getSearchHintText() {
        String supportTierText = getAccount().info().getBusinessName();
        if (isBusiness() && supportTierText != null) {
            return mActivity.getString(R.string.find_tag_business, supportTierText);
        } else {
            return mActivity.getString(R.string.find_tag);
        }
    }

    public Map<String, ItemInfo> getSelectedItems() {
        return mSelectedItems;
    }

    public ISkittles getSkittles() {
        return mSkittles;
    }

    public int getSortPreference() {
        // Falls back to criteria 3 when nothing has been saved yet.
        return Preferences.getPreferences(mActivity).getInt(PREF_SORT_BY, 3);
    }

    public LinearLayout getTagTreeCrumbLayout() {
        return mTagTreeCrumbLayout;
    }

    public HorizontalScrollView getTagTreeHeaderScrollView() {
        return mTagTreeHeaderScrollView;
    }

    @Override
    public String getTitleText() {
        return mActivity.getString(R.string.tags);
    }

    /**
     * Back is consumed by the first step that applies: the floating search, the inline filter
     * text, multiselect, then one tree level; it returns false at the root or when the fragment is
     * gone or not loaded.
     */
    public boolean handleBack() {
        if (mbIsExited || mListViewAdapter == null || mQueryResult == null) {
            return false;
        }

        // If the floating search was active, we should just let it hide.
        // This check must come first to prevent us from leaving filtering mode.
        if (mSearchManager != null) {
            if (mSearchManager.backPressed()) {
                return true;
            }
        } else if (mSearchText != null && mFilteringMode) {
            mSearchText.setText(null);
            return true;
        }

        if (exitMultiselectMode()) {
            return true;
        }

        if (isRootLevel()) {
            return false;
        }

        // The saved position of the level being left is read before popping: leaving child level
        // B, the list scrolls back to where it was when B was entered.
        int position = mTagStack.peek().position;
        upOneLevel();
        // Filtering is shown only once back at the root, since lower levels show one parent's
        // children.
        mListViewAdapter.setFiltering(mFilteringMode && mTagStack.isEmpty());
        mListViewAdapter.notifyDataSetChanged();
        LOGGER.debug("Trying to set position: " + position);
        // Selection is posted so it applies after the adapter change has been laid out.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(position);
            }
        });
        updateNav();

        return true;
    }

    /**
     * Outside multiselect a tap opens the note list for that single tag and redraws the list,
     * which can show the tapped tag as the one in the note list.
     */
    public void handleClick(ItemInfo item) {
        if (mIsMultiselectMode) {
            handleMultiselectClick(item);
        } else {
            ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
            list.add(item);
            openNoteList(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles a tag in the selection by its guid and reloads, since the multiselect query in
     * loadData depends on the selected set.
     */
    public final void handleMultiselectClick(ItemInfo item) {
        if (item == null) {
            return;
        }
        if (mSelectedItems.containsKey(item.mTagGuid)) {
            // The user has deselected the tag
            if (mSelectedItems.size() == 1) {
                setItemInNoteList(mSelectedItems.values().iterator().next());
            }
            mSelectedItems.remove(item.mTagGuid);
            // Deselecting the last tag leaves multiselect entirely.
            if (mSelectedItems.isEmpty()) {
                exitMultiselectMode();
            } else {
                // In tablet landscape the note list is reopened with the remaining tags; otherwise
                // the action mode is invalidated so its title count updates.
                if (isTabletLandscape()) {
                    openNoteList(mSelectedItems.values());
                } else {
                    if (mActionMode != null) {
                        mActionMode.invalidate();
                    }
                }
            }

        } else {
            // User selected the tag
            mSelectedItems.put(item.mTagGuid, item.clone());
            // A newly selected tag is stored as a clone; invalidating the action mode updates the
            // count in its title.
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
            // In tablet landscape the note list follows every change of the selection.
            if (isTabletLandscape()) {
                openNoteList(mSelectedItems.values());
            }

        }
        loadData();
    }

    /**
     * Returns without action for a null note type or activity; otherwise either runs the default
     * notebook prompt or starts the new-note activity expanding from the source view.
     */
    public void handleNewNoteClick(Activity activity, final View source, final boolean bFAB, NoteType noteType) {
        LOGGER.info("handleNewNoteClick() - " + noteType);
        if (noteType == null || activity == null) {
            return;
        }
        // After the default notebook prompt has run once, the next click clears the flag and
        // repeats the check instead of creating a note.
        if (mDisablePromptForDefaultNotebook) {
            // prompt user to select a default business notebook
            GATracker.trackEvent("internal_android_click", GA_NAME, "addBusinessNoteDefaultNoteSetup", 0);
            mDisablePromptForDefaultNotebook = false;
            setupDefaultBusinessNotebook();
        } else {
            Intent intent = new Intent();
            // The intent comes from SkittlesController with the business flag of the current
            // context, and the current account is attached to it.
            intent = SkittlesController.getNewNoteIntent(mActivity, intent, noteType, bFAB, isBusiness());
            Global.accountManager().putAccount(intent, getAccount());

            if (intent == null) {
                return;
            }

            ActivityUtil.startActivityWithExpandFromViewAnimation(activity, intent, source);
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Events the base class handles are not seen here; everything else is reported as handled,
        // matched or not.
        if (super.handleSyncEvent(context, intent)) {
            return true;
        }
        String action = intent.getAction();
        if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(action)
                || "com.obnevio.everconnection.action.THREAD_STATE_UPDATED".equals(action)) {
            if (mMessageNotificationBadge != null) {
                mMessageNotificationBadge.updateUnreadThreadCount();
            }
        } else if ("com.obnevio.everconnection.action.TAG_DELETED".equals(action)) {
            // Tag deletion broadcasts refresh the list only in personal context.
            if (!isBusiness()) {
                refresh();
            }
        } else if (isPullToRefreshSyncEvent(intent)) {
            // The pull-to-refresh check comes before the save-note action, so a pull-to-refresh
            // event reports its message and refreshes.
            handlePullToRefreshSyncEvent(intent.getStringExtra("message"));
            refresh();
        } else if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            refresh();
        }
        return true;
    }

    /**
     * A restorable selection needs tags, a toolbar to start the action mode on, and a device that
     * isn't a tablet in landscape, where no action mode is used.
     */
    public final boolean hasSelectedTags() {
        return mSelectedItems != null && !mSelectedItems.isEmpty() && !isTabletLandscape() && getToolbar() != null;
    }

    /**
     * Restores the search header hidden by showEmptyUI along with hiding the empty view.
     */
    public void hideEmptyStateView() {
        if (mEmptyStateView != null) {
            mEmptyStateView.setVisibility(View.GONE);
        }
        if (mSearchHeader != null) {
            mSearchHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the activity owns skittles and has one for this fragment; business
     * context gets this fragment's click listener, personal context passes null.
     */
    public final void initSkittles(Bundle savedInstanceState) {
        if (mActivity instanceof SkittlesOwner && ((SkittlesOwner) mActivity).getSkittle(this) != null) {
            mSkittles = ((SkittlesOwner) mActivity).getSkittle(this);
            mSkittles.onRestoreSavedInstanceState(savedInstanceState);
            if (isBusiness()) {
                mSkittles.setIsBusiness(true);
                mSkittles.configureClickBehavior(mQuickNotesClickListener);
            } else {
                mSkittles.setIsBusiness(false);
                mSkittles.configureClickBehavior(null);
            }
        }
    }

    @Override
    @SuppressLint("com.evernote.DangerousFragmentMethods")
    public boolean isAttachedToActivity() {
        // The fragment counts as attached only while it is not being removed, has not run
        // onDestroy, and its activity exists and is not finishing.
        return !isRemoving() && !mbIsExited && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public boolean isBusiness() {
        return getAccount().isBusinessContext();
    }

    public boolean isInMultiselectMode() {
        return mIsMultiselectMode;
    }

    public boolean isRootLevel() {
        return mTagStack.isEmpty();
    }

    public boolean isSelectedStateEnabled() {
        return mSelectedStateEnabled;
    }

    public final boolean isTabletLandscape() {
        // Only tablets count here; a phone in landscape returns false.
        return TabletUtil.isTablet() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public final boolean isTabletPortrait() {
        return TabletUtil.isTablet() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Starts multiselect with this tag as the first selection; ignored while already selecting.
     */
    public void launchContextMenu(ItemInfo item) {
        if (mIsMultiselectMode) {
            return;
        }
        mSelectedItems.put(item.mTagGuid, item.clone());
        enterMultiselectMode();
        if (isTabletLandscape()) {
            openNoteList(mSelectedItems.values());
        }
        loadData();
    }

    /**
     * Runs one tag query in the background and applies the result on completion. The mode flags
     * and filter text are snapshotted now, while the sort criteria, the selection map and the
     * previous result are read when the task runs.
     */
    public void loadData() {
        // These snapshots keep the query consistent with the state at launch even if the user
        // keeps typing.
        final boolean filterMode = mFilteringMode;
        final String filterText = mFilterText;
        final boolean multiSelectMode = mIsMultiselectMode;
        new GenericAsyncTask<>(new IGenericAsyncTaskCallback<QueryResult>() {

            @Override
            public void cancelled() {
            }

            @Override
            public void result(Exception e, QueryResult retval) {
                try {
                    // A result arriving after the fragment is gone, or without account info, is
                    // dropped.
                    if (!isAttachedToActivity() || getAccount().info() == null) {
                        LOGGER.debug("activity gone");
                        return;
                    }

                    // Rethrowing sends the error to the catch below, which logs it and shows the
                    // operation-failed toast; the find-tags row has already been hidden.
                    if (e != null) {
                        setFindTagsVisibility(false);
                        throw e;
                    }

                    if (retval != null) {
                        if (mQueryResult != null) {
                            // With sort order 3, the parent currently shown is carried over to the
                            // new result, so a reload keeps the tree level.
                            if (mCurrentSortCriteria == 3) {
                                TagsHelper.TagItem item = mQueryResult.getTagItem(mQueryResult.getParentGuid());
                                if (item != null) {
                                    retval.setParent(item);
                                }
                            }
                            // The old result is closed only after its parent has been read from
                            // it.
                            mQueryResult.close();
                        }
                        mQueryResult = retval;
                        // The first result creates the adapter; later results are pushed into the
                        // existing one.
                        if (mListViewAdapter == null) {
                            setProgressBarVisibility(false);
                            mListView.setVisibility(View.VISIBLE);
                            mListViewAdapter = new TagsListAdapter(mActivity, mActivity.getAccount(), TagsListFragment.this, mQueryResult, mCurrentSortCriteria, mFilteringMode);
                            mListView.setAdapter(mListViewAdapter);

                            // A parent saved before recreation is reopened once, posted so the
                            // adapter is attached first; showChildTags rebuilds the whole ancestor
                            // path from that guid.
                            if (mRestoreParentGuid != null) {
                                final String guid = mRestoreParentGuid;
                                mRestoreParentGuid = null;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showChildTags(guid);
                                    }
                                });
                            }

                            // The restored first visible position is applied once and then reset
                            // to -1.
                            if (mRestoreSelectedItem >= 0) {
                                final int selectedPos = mRestoreSelectedItem;
                                mRestoreSelectedItem = -1;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListView != null) {
                                            mListView.setSelection(selectedPos);
                                        }
                                    }
                                });
                            }
                            LOGGER.debug("adapter set");
                        } else {
                            setProgressBarVisibility(false);
                            mListViewAdapter.notifyDataSetChanged(mQueryResult, mCurrentSortCriteria, mFilteringMode);
                        }

                        // An empty filtered result shows the no-match view; an empty unfiltered
                        // result leaves multiselect, if active, and shows the empty-tags UI that
                        // also hides the search header.
                        if (mFilteringMode && mQueryResult.getCount() == 0) {
                            showEmptyStateView();
                        } else if (mQueryResult.getCount() == 0) {
                            LOGGER.debug("loadData/result - multiselect mode with result of 0 tags; exiting multiselect mode");
                            exitMultiselectMode();
                            showEmptyUI();
                        } else {
                            hideEmptyStateView();
                        }

                    } else {
                        // A null result means the filter was loaded into the existing result in
                        // place, so only the filter is enabled and the adapter redrawn.
                        if (mQueryResult != null) {
                            mQueryResult.enableFilter();
                        }
                        setProgressBarVisibility(false);
                        mListViewAdapter.setFiltering(mFilteringMode);
                        mListViewAdapter.notifyDataSetChanged();
                        hideEmptyStateView();
                    }
                    // Uses the snapshot: a query started in multiselect keeps the find-tags row
                    // hidden.
                    if (!multiSelectMode) {
                        setFindTagsVisibility(true);
                    }

                    // On tablets that can show a third pane, open the first tag.
                    if (mListViewAdapter != null && TabletUtil.isTablet() && mActivity instanceof TabletMainActivity) {
                        // When the tablet activity can show a third pane and there are tags, a
                        // fresh view for the first row is created and clicked, which opens that
                        // tag.
                        if (((TabletMainActivity) mActivity).canShowThirdPaneForTablet() && mListViewAdapter.getCount() > 0) {
                            mListViewAdapter.getView(0, null, null).performClick();
                        }
                    }
                } catch (Throwable t) {
                    LOGGER.error("", t);
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                }
            }

            // Runs off the main thread; it chooses among four queries in order: selection, filter,
            // business, personal.
            @Override
            public QueryResult doInBackground() throws Exception {
                // The shortcuts cache is initialised first, on the background thread, before any
                // tag query.
                ShortcutUtils shortcuts = getAccount().shortcuts();
                // Initialize the shortcuts cache
                shortcuts.initShortcutsCache(false);
                QueryResult ret;

                // The selection query applies only when the task started in multiselect with at
                // least one selected tag.
                if (multiSelectMode && mSelectedItems != null && mSelectedItems.size() > 0) {
                    long start = System.currentTimeMillis();

                    Collection<ItemInfo> itemList = mSelectedItems.values();
                    boolean isPersonal = false;
                    boolean isLinked = false;

                    ArrayList<String> collapsedTags = new ArrayList<String>(itemList.size());
                    // Each pass overwrites both flags, so the query branch is chosen by the last
                    // tag the map yields; all guids are collected.
                    for (ItemInfo it : itemList) {
                        isPersonal = it.mIsPersonal;
                        isLinked = it.mIsBusiness || it.mIsShared;
                        collapsedTags.add(it.mTagGuid);
                    }
                    if (isPersonal) {
                        ret = getAccount().tags().getMultiselectPersonalTags(collapsedTags, mCurrentSortCriteria);
                    } else if (isLinked) {
                        ret = getAccount().tags().getMultiselectLinkedTags(collapsedTags, mCurrentSortCriteria);
                    } else {
                        throw new IllegalStateException("tags must be either linked or personal");
                    }

                    long end = System.currentTimeMillis();
                    if (ret != null) {
                        LOGGER.debug("query-biz-tags: time = " + (end - start)
                                + " count = " + ret.getCount());
                    }
                } else if (filterMode) {
                    long start = System.currentTimeMillis();
                    // Business results are used only in business context when the account can also
                    // access business.
                    boolean isBusiness = isBusiness() && getAccount().info().canAccessBusiness();

                    // special handling for sort order 3
                    if (mCurrentSortCriteria == 3) {
                        // Filter the result we already have instead of loading a new one
                        if (mQueryResult != null) {
                            // The existing result is filtered in place on this thread and null is
                            // returned, which the result callback treats as filter-only.
                            mQueryResult.loadFilter(getAccount(), filterText, isBusiness);
                            ret = null;
                        } else {
                            // With no result yet, a full list for the context is loaded and then
                            // filtered and enabled, so the first filtered load still returns a
                            // result.
                            ret = isBusiness
                                    ? getAccount().tags().getBusinessTags(mCurrentSortCriteria)
                                    : getAccount().tags().getPersonalTags(mCurrentSortCriteria);
                            if (ret != null) {
                                ret.loadFilter(getAccount(), filterText, isBusiness);
                                ret.enableFilter();
                            }
                        }
                    } else {
                        // Other sort orders run a dedicated filter query for the text snapshot.
                        ret = getAccount().tags()
                                .getFilterTags(filterText, mCurrentSortCriteria, isBusiness);
                    }

                    long end = System.currentTimeMillis();
                    if (ret != null) {
                        LOGGER.debug("query-filter-tags: time = " + (end - start)
                                + " count = " + ret.getCount());
                    }
                } else if (isBusiness()) {
                    // Outside selection and filtering, the context alone decides between business
                    // and personal tags.
                    long start = System.currentTimeMillis();
                    ret = getAccount().tags().getBusinessTags(mCurrentSortCriteria);
                    long end = System.currentTimeMillis();
                    if (ret != null) {
                        LOGGER.debug("query-biz-tags: time = " + (end - start)
                                + " count = " + ret.getCount());
                    }
                } else {
                    long start = System.currentTimeMillis();
                    ret = getAccount().tags().getPersonalTags(mCurrentSortCriteria);
                    long end = System.currentTimeMillis();
                    if (ret != null) {
                        LOGGER.debug("query-pers-tags time = :" + (end - start)
                                + " count = " + ret.getCount());
                    }
                }
                return ret;
            }
        }).launch();
    }

    /**
     * Returns straight to the root and scrolls to the position saved with the current top entry;
     * does nothing at the root.
     */
    public void moveToTopOfTree() {
        if (mTagStack.isEmpty()) {
            return;
        }
        // The saved position of the deepest entry is read before all entries are popped.
        int position = mTagStack.peek().position;
        upLevels(mTagStack.size());
        // The stack is already cleared when the fragment is gone or not loaded, but the list is
        // left untouched.
        if (mbIsExited || mListViewAdapter == null || mQueryResult == null) {
            return;
        }
        mListViewAdapter.setFiltering(mFilteringMode);
        mListViewAdapter.notifyDataSetChanged();
        final int iPos = position;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(iPos);
            }
        });
        updateNav();
    }

    public void notifyDataSetChanged() {
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the selection action mode menu; with an empty selection the click is swallowed
     * without action.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if (mSelectedItems == null || mSelectedItems.isEmpty()) {
            // :/ invalid state
            return true;
        }

        if (item.getItemId() == R.id.view_notes) {
            openNoteList(mSelectedItems.values());
            // In tablet portrait the action mode is finished with the finish-only tag, so the
            // selection survives while the note list opens.
            if (mActionMode != null && isTabletPortrait()) {
                // Finishing with this tag keeps the multiselect state
                mActionMode.setTag(ACTION_MSG_FINISH_ONLY);
                mActionMode.finish();
            }
            return true;
        }

        // Shortcut actions apply only with exactly one selected tag; with more, the click is
        // consumed without action.
        if (mSelectedItems.size() == 1) {
            ItemInfo tag = mSelectedItems.values().iterator().next();
            switch (item.getItemId()) {
                case R.id.remove_shortcut:
                    removeShortcut(tag);
                    return true;
                case R.id.create_shortcut:
                    createShortcut(tag);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The find-tags row visibility is set from any restored multiselect flag.
        updateNavMultiselect();

        // A selection restored from saved state gets its action mode back once the activity
        // exists.
        if (hasSelectedTags()) {
            startActionMode();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TabletUtil.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mActionMode != null && mIsMultiselectMode && mSelectedItems.size() > 0) {
            // Posted so it runs after the configuration change is handled; the finish-only tag
            // keeps multiselect and the selection.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActionMode.setTag(ACTION_MSG_FINISH_ONLY);
                    openNoteList(mSelectedItems.values());
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            });
        }
        // The skittles are told about every configuration change.
        if (mSkittles != null) {
            mSkittles.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onContainerChanged(boolean isContainer) {
        onMainFragmentStatusChanged(isContainer);
    }

    /**
     * The selection map is created here on every start, before any restore, so the rest of the
     * class can rely on it after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedItems = new HashMap<>();
        if (savedInstanceState != null) {
            mbDirty = savedInstanceState.getBoolean(SI_DIRTY);
            mSelectedStateEnabled = savedInstanceState.getBoolean(SI_SELECTED_STATE_ENABLED, false);
            Bundle itemBundle = savedInstanceState.getBundle(SI_ITEM_IN_NOTELIST);
            if (itemBundle != null) {
                mItemInNoteList = ItemInfo.read(itemBundle);
            }

            Parcelable[] itemArray = savedInstanceState.getParcelableArray(SI_SELECTED_ITEMS);
            if (itemArray != null) {
                int length = itemArray.length;
                for (int i = 0; i < length; i++) {
                    // Entries that fail to read are skipped; the selection is rebuilt under each
                    // tag's guid.
                    ItemInfo item = ItemInfo.read((Bundle) itemArray[i]);
                    if (item != null) {
                        mSelectedItems.put(item.mTagGuid, item);
                    }
                }
            }

            mIsMultiselectMode = savedInstanceState.getBoolean(SI_IS_MULTISELECT_MODE);
            mCurrentSortCriteria = savedInstanceState.getInt(SI_SORT_ORDER);
            mFilteringMode = savedInstanceState.getBoolean(SI_FILTER_MODE);
            mFilterText = savedInstanceState.getString(SI_FILTER_TEXT);
            mRestoreParentGuid = savedInstanceState.getString(SI_PARENT_GUID);
            // getInt yields 0 when the key is absent, so a restored fragment without a saved list
            // still scrolls to position 0 on its first load.
            mRestoreSelectedItem = savedInstanceState.getInt(SI_LIST_POSITION);
        }
    }

    /**
     * Registers the mode with the activity and records it before checking the selection; returning
     * false with an empty selection stops the mode from starting.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

        if (mActivity != null) {
            mActivity.setActionMode(actionMode);
        }
        onActionModeStarted(true);

        mActionMode = actionMode;

        if (mSelectedItems == null || mSelectedItems.isEmpty()) {
            return false;
        }

        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.cm_tag_list, menu);
        configureActionModeMenu(actionMode, menu);
        return true;
    }

    /**
     * Builds the sort dialog (227) and the too-many-shortcuts dialog (228); other ids go to the
     * base class.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 227: {
                int currentOption = 0;
                // Current criteria 3 checks option 2, criteria 2 checks option 1, and anything
                // else option 0.
                switch (mCurrentSortCriteria) {
                    case 3:
                        currentOption = 2;
                        break;
                    case 2:
                        currentOption = 1;
                        break;
                }
                return new AlertDialog.Builder(mActivity).setTitle(R.string.sort_tags_by)
                        .setSingleChoiceItems(R.array.tags_sort_by, currentOption,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        int sort = -1;
                                        // The chosen option maps back the other way: option 2
                                        // gives criteria 3, option 1 gives 2 and option 0 gives 1.
                                        switch (item) {
                                            case 2:
                                                sort = 3;
                                                break;
                                            case 1:
                                                sort = 2;
                                                break;
                                            case 0:
                                                sort = 1;
                                                break;
                                        }

                                        changeSort(sort);
                                        // The dialog is removed after the choice so the next
                                        // showDialog builds it again with the new option checked.
                                        removeDialog(227);
                                    }
                                })
                        .create();
            }

            case 228:
                return new AlertDialog.Builder(mActivity).setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(95);
                            }
                        })
                        .create();
        }

        return super.onCreateDialog(id);
    }

    @Override
    public View onCreateView(LayoutInflater swappedInflater, ViewGroup container, Bundle savedInstanceState) {
        // The passed inflater is replaced by one from the fragment's theme wrapper.
        LayoutInflater inflater = SystemService.layoutInflater(getContextThemeWrapper());
        ViewGroup rootLayout;
        rootLayout = (ViewGroup) inflater.inflate(R.layout.tags_list_layout,
                container, false);

        SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.list_container);
        initPullToRefresh(pullToRefreshLayout, this);
        // Without an activity only the bare layout with pull-to-refresh is returned, and no other
        // view field is set.
        if (mActivity == null) {
            return rootLayout;
        }
        mListFrameLayout = (ViewGroup) rootLayout.findViewById(R.id.tags_list_frame);
        mTopView = (ViewGroup) rootLayout.findViewById(R.id.top_view);
        setToolbar((Toolbar) rootLayout.findViewById(com.obnevio.album.R.id.toolbar));
        // The top view acts as one group in transitions and gets a shadow only on non-tablet
        // devices.
        mTopView.setTransitionGroup(true);
        ViewUtil.setShadowOnView(mActivity, mTopView, !TabletUtil.isTablet());
        mBreadcrumbContainer = (FrameLayout) mTopView.findViewById(R.id.tag_breadcrumbs);
        mTagTreeHeaderScrollView = (EvernoteHorizontalScrollView) mBreadcrumbContainer.findViewById(R.id.tag_tree_header_scroll_view);
        mTagTreeCrumbLayout = (LinearLayout) rootLayout.findViewById(R.id.tag_tree_crumb_layout);
        mTopOfTreeButton = rootLayout.findViewById(R.id.top_of_tree_button);
        mTopOfTreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToTopOfTree();
            }
        });
        // The sort criteria always comes from preferences here, overriding any value restored in
        // onCreate.
        mCurrentSortCriteria = getSortPreference();
        mListView = (ListView) mListFrameLayout.findViewById(R.id.list);
        // The refresh gesture starts only when neither the child nor the list can scroll further
        // up.
        pullToRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return (child != null && child.canScrollVertically(-1)) || mListView.canScrollVertically(-1);
            }
        });
        Context appContext = Evernote.getEvernoteApplicationContext();

        mIsTablet = TabletUtil.isTablet();
        // On tablets the smaller and larger window sides are taken from the decor view, e.g. 1600
        // by 2560 gives 1600 and 2560 whatever the orientation.
        if (mIsTablet) {
            View rootView = mActivity.getWindow().getDecorView();
            int rootViewWidth = rootView.getWidth();
            int rootViewHeight = rootView.getHeight();
            if (rootViewHeight < rootViewWidth) {
                mSmallerDimension = rootViewHeight;
                mLargerDimension = rootViewWidth;
            } else {
                mLargerDimension = rootViewHeight;
                mSmallerDimension = rootViewWidth;
            }
            mMaxViewPagerWidth = (int) appContext.getResources().getDimension(R.dimen.max_general_list_width);
        }
        Resources resources = appContext.getResources();
        mPadding = (int) resources.getDimension(R.dimen.notebook_tag_view_pager_padding);
        mListView.setFooterDividersEnabled(false);

        // Tablets get an inline search field as the list header, prefilled with any restored
        // filter text and wired to mFindTagWatcher.
        if (TabletUtil.isTablet()) {
            mSearchLayout = EditTextContainerView.newInstance(inflater, null, false);
            mSearchLayout.setBackgroundColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffffff));
            mSearchHeader = mSearchLayout;
            mSearchLayout.prepopulateEditTextWithText(mFilterText);
            mSearchText = mSearchLayout.getEditText();
            mSearchText.setHint(getSearchHintText());
            mSearchText.addTextChangedListener(mFindTagWatcher);
        } else {
            // Otherwise we are using FloatingSearchManager, which needs the header
            mSearchHeader = (ViewGroup) inflater.inflate(R.layout.list_search_layout_tags, mListView, false);
            // Non-tablet devices use a tappable header whose button hands search to
            // FloatingSearchManager, which receives the same text watcher.
            mSearchButton = mSearchHeader.findViewById(com.radaee.R.id.search_button);
            TextView searchHint = (TextView) mSearchHeader.findViewById(R.id.search_hint);
            searchHint.setText(getSearchHintText());
            mSearchManager = new FloatingSearchManager(mActivity, this, getSearchHintText(), mFindTagWatcher, mSearchHeader, mSearchButton, mListView);
            // Accounts with business access shift the floating search's top padding, by 24 at the
            // end and minus 44 at the start, converted to pixels.
            if (getAccount().info().canAccessBusiness()) {
                mSearchManager.setSearchScreen(new FloatingSearchManager.FloatingSearchScreen() {
                    @Override
                    public int getExtraTopPadEnd() {
                        return Utils.convertToPx(24.0f);
                    }

                    @Override
                    public int getExtraTopPadStart() {
                        return -Utils.convertToPx(44.0f);
                    }
                });
            }

            // When the search opens, the adapter switches to its filtering display right away.
            mSearchManager.setStartAnimationRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setFiltering(true);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
            });

            // After the opening animation, and only if the search is still active, filtering mode
            // is set and the find-tags row hidden.
            mSearchManager.setEndAnimationRunnable(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchManager.isSearchActive()) {
                                setFilteringMode(true);
                                setFindTagsVisibility(false);
                            }
                        }
                    });
                }
            });

            // Dismissing the search outside multiselect forces filtering off, so the footer is
            // removed even if the flag was already false, reloads the full list and scrolls to the
            // top.
            mSearchManager.setOnSearchDismissed(new Runnable() {
                @Override
                public void run() {
                    if (mIsMultiselectMode) {
                        return;
                    }
                    setFilteringMode(false, true);
                    setFindTagsVisibility(true);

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

            // The search's own action mode shares mActionMode and the activity registration but
            // has no menu; it turns filtering on when it starts.
            mSearchManager.setActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mActionMode = mode;
                    mActivity.setActionMode(mActionMode);
                    onActionModeStarted(true);
                    setFilteringMode(true);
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
                    mActionMode = null;
                    mActivity.setActionMode(null);
                    onActionModeStarted(false);
                }
            });

            mSearchButton.setOnClickListener(mSearchManager);
            // A search that was active before recreation is reopened with its saved text once the
            // button is laid out, and the button's parent is hidden.
            if (mFilteringMode && !mIsMultiselectMode) {
                mSearchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchManager.startSearch(mFilterText);
                        View stub = (View) mSearchButton.getParent();
                        stub.setVisibility(View.GONE);
                    }
                });
            }
        }
        // Header layout changes move the pull-to-refresh stop point, which depends on the header's
        // visible height.
        ViewUtil.addOnGlobalLayoutListener(mSearchHeader, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resetPullToRefreshEndPosition();
            }
        });

        // The header is added before loadData can attach the adapter.
        mListView.addHeaderView(mSearchHeader);
        mEmptyStateViewStub = (ViewStub) mListFrameLayout.findViewById(R.id.empty_list_viewstub);
        setProgressBarVisibility(true);
        loadData();
        // This fragment's own onGlobalLayout watches the frame to resize the filter footer when
        // the window height changes.
        mListFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Runs after loadData has started, so a business account without a default notebook is
        // sent to choose one while tags load.
        setupDefaultBusinessNotebook();
        setListeners();
        return rootLayout;
    }

    /**
     * Marks the fragment exited first so pending results and handlers stop, then detaches the
     * result from the adapter before closing it.
     */
    @Override
    public void onDestroy() {
        mbIsExited = true;
        try {
            if (mListViewAdapter != null) {
                // The adapter is given a null result, so it no longer reads the result closed just
                // below.
                mListViewAdapter.notifyDataSetChanged(null, 0, mFilteringMode);
            }
            if (mQueryResult != null && mQueryResult.isValid()) {
                try {
                    mQueryResult.close();
                } catch (Throwable t) {
                    LOGGER.error("", t);
                }
            }
        } catch (Throwable t) {
            LOGGER.error("", t);
        }
        super.onDestroy();
        // Observers are removed after the base class has finished destroying.
        removeListeners();
    }

    /**
     * Clears the activity's action mode and the started state every time; the selection is cleared
     * only for untagged modes while still attached.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mActivity != null) {
            mActivity.setActionMode(null);
        }

        onActionModeStarted(false);

        // A null mode stops here, before mActionMode is touched.
        if (mode == null) {
            return;
        }

        // mActionMode is cleared before exitMultiselectMode so that call takes the direct reset
        // branch instead of finishing again.
        mActionMode = null;
        if (isAttachedToActivity()) {
            // Action modes finished with ACTION_MSG_FINISH_ONLY keep the multiselect state
            if (mode.getTag() == null || !mode.getTag().equals(ACTION_MSG_FINISH_ONLY)) {
                exitMultiselectMode();
            }
        }
    }

    /**
     * Drops the header and text listeners, then finishes any action mode with the finish-only tag
     * so the selection survives the view being rebuilt.
     */
    @Override
    public void onDestroyView() {
        if (mSearchHeader != null) {
            ViewUtil.removeOnGlobalLayoutListener(mSearchHeader);
        }
        try {
            if (mSearchText != null) {
                mSearchText.removeTextChangedListener(mFindTagWatcher);
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't remove removeTextChangedListener", e);
        }

        super.onDestroyView();

        if (mActionMode != null) {
            mActionMode.setTag(ACTION_MSG_FINISH_ONLY);
            mActionMode.finish();
        }
    }

    /**
     * Only a change of the decor view height, such as the keyboard opening, resizes the filter
     * footer.
     */
    @Override
    public void onGlobalLayout() {
        if (mListView == null) {
            return;
        }
        int displayHeight = 0;
        View root = mActivity.getWindow().getDecorView();
        if (root != null) {
            displayHeight = root.getHeight();
        }
        if (displayHeight == mLastDisplayHeight) {
            return;
        }
        mLastDisplayHeight = displayHeight;
        updateFooterPad(mFilteringMode);
    }

    /**
     * The skittles see keys first; back is handled by handleBack before the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        LOGGER.debug("onKeyDown() keyCode: " + keyCode + " keyEvent: " + keyEvent);
        if (mSkittles != null && mSkittles.onKeyDown(keyCode, keyEvent)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * When the fragment becomes main: outside tablet landscape a selection gets its action mode
     * back, and in tablet landscape multiselect is left.
     */
    public void onMainFragmentStatusChanged(boolean mainFragmentStatus) {
        if (!isTabletLandscape() && mainFragmentStatus) {
            if (mSelectedItems != null && !mSelectedItems.isEmpty() && mIsMultiselectMode) {
                startActionMode();
            }
        } else if (isTabletLandscape() && mainFragmentStatus) {
            exitMultiselectMode();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_options:
                GATracker.trackEvent("internal_android_option", GA_NAME, "sort", 0);
                // Opens sort dialog 227, built in onCreateDialog.
                showDialog(227);
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sync:
                onSyncOptionMenuSelected();
                GATracker.trackEvent("internal_android_click", GA_NAME, "sync", 0);
                return true;
            case R.id.search:
                handleSearchClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        configureActionModeMenu(mode, menu);
        return true;
    }

    /**
     * The tablet main activity hides the search menu item here.
     */
    @Override
    public void onPrepareOptionsMenuInternal(final Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);

        if (mActivity instanceof TabletMainActivity) {
            MenuItem menuItem = menu.findItem(R.id.search);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * A change seen by the observer while not visible is applied now, once.
     */
    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/tags");

        if (mbDirty) {
            mbDirty = false;
            refresh();
        }
    }

    /**
     * Saves the selection, modes, filter text, the current parent's guid and the first visible
     * row; only the top of the stack is saved, since showChildTags rebuilds the ancestors from it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SI_DIRTY, mbDirty);
        outState.putBoolean(SI_SELECTED_STATE_ENABLED, mSelectedStateEnabled);
        if (mItemInNoteList != null) {
            Bundle itemBundle = new Bundle();

            mItemInNoteList.savetoBundle(itemBundle);
            outState.putBundle(SI_ITEM_IN_NOTELIST, itemBundle);
        }
        if (mSelectedItems != null) {
            Collection<ItemInfo> itemValues = mSelectedItems.values();
            // Each selected tag becomes its own bundle in an array, read back entry by entry in
            // onCreate.
            Bundle items[] = new Bundle[itemValues.size()];
            int index = 0;
            for (ItemInfo item : itemValues) {
                items[index++] = item.savetoBundle(new Bundle());
            }
            outState.putParcelableArray(SI_SELECTED_ITEMS, items);
        }
        outState.putInt(SI_SORT_ORDER, mCurrentSortCriteria);
        outState.putBoolean(SI_FILTER_MODE, mFilteringMode);
        outState.putString(SI_FILTER_TEXT, mFilterText);
        if (!mTagStack.isEmpty()) {
            outState.putString(SI_PARENT_GUID, mTagStack.peek().item.guid);
        }

        if (mListView != null) {
            outState.putInt(SI_LIST_POSITION, mListView.getFirstVisiblePosition());
        }

        outState.putBoolean(SI_IS_MULTISELECT_MODE, mIsMultiselectMode);

        super.onSaveInstanceState(outState);
    }

    /**
     * Scrolling changes which row is first, which switches the pull-to-refresh stop between the
     * default and the header-based offset.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        resetPullToRefreshEndPosition();
    }

    /**
     * Starts the search activity, clearing activities above it, and returns false.
     */
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity, SearchActivity.class);
        startActivity(intent);
        return false;
    }

    /**
     * The skittles' slide state is synced with the keyboard as soon as they are ready.
     */
    @Override
    public void onSkittleReady(@NonNull ISkittles skittles) {
        mSkittles = skittles;
        onSoftKeyboardStateChanged(mActivity.isSoftKeyboardVisible());
    }

    /**
     * On tablets the skittles slide out while the soft keyboard shows and back in when it hides.
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean showing) {
        super.onSoftKeyboardStateChanged(showing);
        if (TabletUtil.isTablet() && mSkittles != null) {
            if (showing) {
                mSkittles.slideOut();
            } else {
                mSkittles.slideIn();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The skittles are set up on every start, without restore state.
     */
    @Override
    public void onStart() {
        super.onStart();
        initSkittles(null);
    }

    /**
     * Opens the note list for one or more tags through handleFragmentAction; null or empty input
     * does nothing and failures are only logged.
     */
    public void openNoteList(Collection<ItemInfo> lstTags) {
        if (lstTags == null || lstTags.isEmpty()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(mActivity, NavigationManager.NoteList.getActivityClass());
            intent.putExtra("FILTER_BY", 1);

            // For several tags, FILTER_BY becomes 10 if the first tag is business or shared,
            // otherwise stays 1.
            if (lstTags.size() > 1) {
                StringBuilder tagNames = new StringBuilder();
                StringBuilder guidList = new StringBuilder();

                Iterator<ItemInfo> iterator = lstTags.iterator();
                ItemInfo item = iterator.next();
                if (item.mIsBusiness || item.mIsShared) {
                    intent.putExtra("FILTER_BY", 10);
                }
                // IS_BUSINESS_TAG is true only if every tag is business: tags A (business) and B
                // (personal) give guids "gA,gB", names "A, B" and false.
                boolean allBusiness = item.mIsBusiness;
                guidList.append(item.mTagGuid);
                tagNames.append(item.mTagName);
                while (iterator.hasNext()) {
                    item = iterator.next();
                    guidList.append(",");
                    guidList.append(item.mTagGuid);
                    tagNames.append(", ");
                    tagNames.append(item.mTagName);
                    allBusiness = allBusiness & item.mIsBusiness;
                }
                intent.putExtra("IS_BUSINESS_TAG", allBusiness);
                intent.putExtra("NAME", tagNames.toString());
                intent.putExtra("TAG_LIST", guidList.toString());
            } else {
                // A single tag is recorded as the item in the note list and passed by guid, with
                // its notebook guid when it is business or shared.
                ItemInfo item = lstTags.iterator().next();
                setItemInNoteList(item);
                intent.putExtra("NAME", item.mTagName);
                intent.putExtra("KEY", item.mTagGuid);
                if (item.mIsBusiness || item.mIsShared) {
                    intent.putExtra("FILTER_BY", 10);
                    intent.putExtra("LINKED_NB", item.mNotebookGuid);
                }
                intent.putExtra("IS_BUSINESS_TAG", item.mIsBusiness);
            }

            handleFragmentAction(intent);
        } catch (Exception e) {
            LOGGER.error("Exception when opening note list!", e);
        }
    }

    @Override
    public void refresh() {
        setProgressBarVisibility(true);
        loadData();
    }

    /**
     * Any earlier observer is removed first so the same fragment never holds two registrations.
     */
    public void registerTagObserver() {
        removeListeners();
        // Setup the observer so when the underlying tag data changes we update
        // our data set
        mTagObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // While mVisibleState is 0 a change only marks the list dirty for onResume;
                // otherwise it refreshes at once.
                if (mVisibleState == 0) {
                    mbDirty = true;
                } else {
                    refresh();
                }
            }
        };
        // One observer watches the personal and linked tag tables and their note links, including
        // descendant URIs.
        mActivity.getContentResolver().registerContentObserver(
                EvernoteContract.Tags.CONTENT_URI, true, mTagObserver);
        mActivity.getContentResolver().registerContentObserver(EvernoteContract.NoteTags.CONTENT_URI,
                true, mTagObserver);
        mActivity.getContentResolver().registerContentObserver(
                EvernoteContract.LinkedTags.CONTENT_URI, true, mTagObserver);
        mActivity.getContentResolver().registerContentObserver(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                true, mTagObserver);
    }

    public void removeListeners() {
        if (mTagObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mTagObserver);
            mTagObserver = null;
        }
    }

    /**
     * Mirrors createShortcut without the count limit: linked tags pass their notebook guid and
     * completion arrives in shortcutModificationComplete.
     */
    public void removeShortcut(ItemInfo item) {
        boolean needsBusiness = item.mIsBusiness | item.mIsShared;

        ShortcutType type = ShortcutType.TAG;
        GATracker.trackEvent("internal_android_option", GA_NAME, "removeShortcut" + type.getValue(), 0);

        setProgressBarVisibility(true);

        ShortcutDeletionTask task = new ShortcutDeletionTask(mActivity.getApplicationContext(), getAccount(), type, item.mTagGuid, needsBusiness ? item.mNotebookGuid : null, needsBusiness, this);
        task.execute();
    }

    /**
     * Applies the current end position from getPullToRefreshEndPosition to the refresh spinner, if
     * pull-to-refresh is set up.
     */
    @Override
    public void resetPullToRefreshEndPosition() {
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
        }
    }

    public void setBreadcrumbVisibility(boolean visible) {
        mBreadcrumbContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFilteringMode(boolean filtering) {
        setFilteringMode(filtering, false);
    }

    /**
     * The footer is updated only when the mode changes, unless force asks for it anyway.
     */
    public void setFilteringMode(boolean filtering, boolean force) {
        if (mFilteringMode != filtering || force) {
            mFilteringMode = filtering;
            updateFooterPad(mFilteringMode);
        }
    }

    /**
     * The find-tags row is the header's first child; while a floating search is active it stays
     * hidden and the skittles slide out whatever is requested.
     */
    public void setFindTagsVisibility(boolean visible) {
        if (mSearchManager != null && mSearchManager.isSearchActive()) {
            mSearchHeader.getChildAt(0).setVisibility(View.GONE);
            if (mSkittles != null) {
                mSkittles.slideOut();
            }
        } else {
            mSearchHeader.getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
            if (mSkittles != null) {
                mSkittles.slideIn();
            }
        }
    }

    /**
     * Tags without a guid are ignored; the stored copy is a clone, and the list redraws only when
     * the selected state is shown.
     */
    public void setItemInNoteList(ItemInfo item) {
        if (item.mTagGuid == null) {
            return;
        }
        mItemInNoteList = item.clone();
        if (mSelectedStateEnabled) {
            notifyDataSetChanged();
        }
    }

    public void setListeners() {
        registerTagObserver();
    }

    @Override
    public void setSelectedStateEnabled(boolean selectedStateEnabled) {
        mSelectedStateEnabled = selectedStateEnabled;
        notifyDataSetChanged();
    }

    /**
     * Does nothing once the prompt has run, when detached, or in personal context; otherwise it
     * launches the default business notebook activity when none is set, business is accessible and
     * the test preference doesn't suppress it.
     */
    public final void setupDefaultBusinessNotebook() {
        // set up default business notebook
        if (mDisablePromptForDefaultNotebook || !isAttachedToActivity() || getAccount().isPersonalContext()) {
            return;
        }

        if (getAccount().info().getDefaultBusinessNotebook() == null
                && getAccount().info().canAccessBusiness()
                && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
            Intent intent = new Intent(mActivity, DefaultBusinessNotebookActivity.class);
            handleFragmentAction(intent);
            // Set only after the activity was launched, so handleNewNoteClick repeats the check on
            // the next click.
            mDisablePromptForDefaultNotebook = true;
        }
    }

    /**
     * Called back by the shortcut tasks; the action mode is invalidated to refresh its menu.
     */
    @Override
    public void shortcutModificationComplete() {
        setProgressBarVisibility(false);
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    /**
     * Resolves the guid against the current result and shows its children; before any result
     * exists nothing happens.
     */
    public void showChildTags(String tagGuid) {
        if (mQueryResult != null) {
            showChildTags(mQueryResult.getTagItem(tagGuid));
            mListViewAdapter.setFiltering(false);
            mListViewAdapter.notifyDataSetChanged();
            updateNav();
        }
    }

    /**
     * Only in filtering mode; the view is inflated once from the stub and filled with the
     * no-matching-tags image and texts for the current theme.
     */
    public void showEmptyStateView() {
        if (mFilteringMode) {
            if (mEmptyStateView == null) {
                mEmptyStateView = mEmptyStateViewStub.inflate();
                mEmptyListImageView = (ImageView) mEmptyStateView.findViewById(R.id.empty_list_image_view);
                mEmptyStateTitle = (TextView) mEmptyStateView.findViewById(R.id.empty_list_title);
                mEmptyStateContent = (TextView) mEmptyStateView.findViewById(R.id.empty_list_content);
                mEmptyListImageView.setImageDrawable(mActivity.getResources()
                        .getDrawable(Pref.USE_DARK_THEME.getValue() ? R.drawable.vd_empty_tags_image_dark : R.drawable.vd_empty_tags_image_light));
                mEmptyStateTitle.setText(R.string.help_no_filter_tags_title);
                mEmptyStateContent.setText(R.string.help_no_filter_tags_text);
            }
            mEmptyStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the no-tags state, inflating the shared stub if needed: image and title visible,
     * content and shortcut image hidden.
     */
    public final void showEmptyUI() {
        if (mEmptyStateView == null) {
            mEmptyStateView = mEmptyStateViewStub.inflate();
        }
        mEmptyListImageView = (ImageView) mEmptyStateView.findViewById(R.id.empty_list_image_view);
        mEmptyStateTitle = (TextView) mEmptyStateView.findViewById(R.id.empty_list_title);
        mEmptyStateContent = (TextView) mEmptyStateView.findViewById(R.id.empty_list_content);

        mEmptyStateView.setVisibility(View.VISIBLE);
        mEmptyStateView.findViewById(R.id.empty_shortcut_image_view).setVisibility(View.GONE);
        mEmptyListImageView.setVisibility(View.VISIBLE);
        mEmptyStateTitle.setVisibility(View.VISIBLE);
        mEmptyStateContent.setVisibility(View.GONE);

        mEmptyListImageView.setImageResource(R.drawable.ic_tag_list_empty);
        mEmptyStateTitle.setText(R.string.redesign_empty_tags);

        // The search header is hidden until hideEmptyStateView shows it again.
        if (mSearchHeader != null) {
            mSearchHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Descends into the tag at an adapter position and scrolls the child list to its top; a
     * missing item is logged and ignored.
     */
    public void showSubTags(int position) {
        LOGGER.debug("showSubTags()::pos=" + position);
        TagsHelper.TagItem selectedTag = mListViewAdapter.getItem(position);
        if (selectedTag == null) {
            LOGGER.error("Couldn't load tag item");
            return;
        }
        mQueryResult.printFullTagInfo(selectedTag.guid);

        showChildTags(selectedTag);

        mListViewAdapter.setFiltering(false);
        mListViewAdapter.notifyDataSetChanged();
        // Selection is posted so it runs after the adapter change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(0);
            }
        });
        updateNav();
        LOGGER.debug("Show tags under tag: " + selectedTag.title +
                " guid=" + selectedTag.guid);
    }

    /**
     * The action mode is started from the toolbar with this fragment as callback, so getToolbar
     * must not be null here.
     */
    public final void startActionMode() {
        getToolbar().startActionMode(TagsListFragment.this);
    }

    /**
     * Pops up to levels entries and returns the position saved by the last one popped, then sets
     * the parent to the new top or to none at the root; with [A, B, C], upLevels(2) leaves [A] and
     * returns B's position.
     */
    public int upLevels(int levels) {
        int position = 0;
        for (int i = 0; i < levels; i++) {
            if (!mTagStack.isEmpty()) {
                position = mTagStack.pop().position;
            }
        }
        // The new top is popped only to read it and is pushed back, leaving the stack at the new
        // depth.
        if (mTagStack.isEmpty()) {
            mQueryResult.setParent(null);
        } else {
            TagPosition tagPos = mTagStack.pop();
            TagsHelper.TagItem tagParent = tagPos.item;

            if (mTagStack.isEmpty()) {
                mQueryResult.setParent(tagParent);
            } else {
                mQueryResult.setParent(tagParent);
            }
            mTagStack.push(tagPos);
        }
        return position;
    }

    /**
     * Drops the current level and makes the next entry, or the root, the shown parent.
     */
    public void upOneLevel() {
        if (!mTagStack.isEmpty()) {
            mTagStack.pop();
        }
        if (mTagStack.isEmpty()) {
            mQueryResult.setParent(null);
        } else {
            TagPosition tagPos = mTagStack.pop();
            TagsHelper.TagItem tagParent = tagPos.item;

            if (mTagStack.isEmpty()) {
                mQueryResult.setParent(tagParent);
            } else {
                mQueryResult.setParent(tagParent);
            }
            mTagStack.push(tagPos);
        }
    }

    /**
     * While filtering, a footer half the window height is kept under the list, e.g. 960 px for a
     * 1920 px window; outside filtering it is removed.
     */
    public void updateFooterPad(boolean filtering) {
        if (mListView == null) {
            return;
        }
        if (filtering) {
            View rootView = mActivity.getWindow().getDecorView();
            int footerHeight = 0;
            if (rootView != null) {
                footerHeight = rootView.getHeight() / 2;
            }

            if (mFilterFooter == null) {
                mFilterFooter = new View(mActivity);
                mFilterFooter.setMinimumHeight(footerHeight);
                // The footer is added once, not selectable, and reused afterwards with a new
                // height.
                mListView.addFooterView(mFilterFooter, null, false);
            } else {
                mFilterFooter.setMinimumHeight(footerHeight);
            }

            // Layout params exist only after the footer has been attached, so a fresh footer
            // relies on its minimum height until then.
            ViewGroup.LayoutParams params = mFilterFooter.getLayoutParams();
            if (params != null) {
                params.height = footerHeight;
                mFilterFooter.invalidate();
                mFilterFooter.requestLayout();
            }
        } else if (mFilterFooter != null) {
            // The footer reference is cleared so the next filtering pass creates and adds a new
            // one.
            mListView.removeFooterView(mFilterFooter);
            mFilterFooter = null;
        }
        mListView.invalidateViews();
    }

    /**
     * At the root the breadcrumbs are hidden and the find-tags row shown; below the root the
     * crumbs are rebuilt from the stack and the find-tags row hidden.
     */
    public void updateNav() {
        if (mTagStack.isEmpty()) {
            setFindTagsVisibility(true);
            if (getTagTreeCrumbLayout() != null) {
                setBreadcrumbVisibility(false);
                getTagTreeCrumbLayout().removeAllViews();
            } else {
                setBreadcrumbVisibility(false);
            }
        } else {
            setFindTagsVisibility(false);
            setBreadcrumbVisibility(true);
            getTagTreeCrumbLayout().removeAllViews();
            // Iteration runs from bottom to top, so with [A, B, C] the crumbs get levels 2, 1 and
            // 0, each the number of entries to pop to reach it.
            int level = mTagStack.size() - 1;
            for (TagPosition tagPos : mTagStack) {
                Button button = new Button(mActivity);
                TagsHelper.TagItem tagParent = tagPos.item;
                button.setText(tagParent.title);
                button.setTextAppearance(mActivity, R.style.breadcrumb_text);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                getTagTreeCrumbLayout().addView(button, lp);

                // Every crumb but the last is clickable and followed by a ">" divider; the current
                // parent gets no background.
                if (level != 0) {
                    button.setBackgroundResource(R.drawable.background_selector);
                    button.setOnClickListener(new TagTreeBreadCrumbListener(level));

                    TextView text = new TextView(mActivity);
                    text.setTypeface(EvernoteFont.PUCK.getTypeface(getContext()));
                    text.setText(">");
                    text.setTextAppearance(mActivity, R.style.breadcrumb_divider);
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    getTagTreeCrumbLayout().addView(text, lp);
                } else {
                    ViewUtil.setBackground(button, null);
                }
                level--;
            }

            // After a short delay the crumb bar scrolls to its right end so the deepest crumb is
            // visible.
            getTagTreeHeaderScrollView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTagTreeHeaderScrollView().fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 50);
        }
    }

    /**
     * Multiselect hides the find-tags row, any other state shows it.
     */
    public final void updateNavMultiselect() {
        if (mIsMultiselectMode) {
            setFindTagsVisibility(false);
        } else {
            setFindTagsVisibility(true);
        }
    }

    /**
     * Makes a tag the shown parent and records it on the stack; a null tag or empty guid is
     * ignored, and the tag already on top is not pushed twice.
     */
    public void showChildTags(TagsHelper.TagItem tagParent) {
        if (tagParent == null) {
            LOGGER.error("Couldn't load tag item");
            return;
        }
        String tagGuid = tagParent.guid;

        if (TextUtils.isEmpty(tagGuid)) {
            return;
        }

        if (mTagStack.isEmpty() || !tagGuid.equals(mTagStack.peek().item.guid)) {
            mQueryResult.setParent(tagParent);
            // We want to add all parents of the current item to the stack as well
            if (mTagStack.isEmpty() && tagParent.parentGuid != null) {
                // From an empty stack, the tag and each ancestor found through parentGuid are
                // inserted at the bottom: C under B under A gives [A, B, C], all with the current
                // first visible position.
                do {
                    mTagStack.add(0, new TagPosition(tagParent, mListView.getFirstVisiblePosition()));
                    tagParent = mQueryResult.getTagItem(tagParent.parentGuid);
                } while (tagParent != null);
            } else {
                // A tag without a parent, or one chosen below the root, is simply pushed.
                mTagStack.push(new TagPosition(tagParent, mListView.getFirstVisiblePosition()));
            }
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * Click handler for one breadcrumb; mLevel is how many stack entries to pop to reach that
     * crumb's tag.
     */
    public class TagTreeBreadCrumbListener implements View.OnClickListener {
        public int mLevel = 0;

        public TagTreeBreadCrumbListener(int level) {
            mLevel = level;
        }

        @Override
        public void onClick(View v) {
            if (DEBUG) {
                LOGGER.debug("onClick levels=" + mLevel);
            }
            if (!mTagStack.isEmpty()) {
                // Like moveToTopOfTree, it scrolls to the position saved by the deepest entry,
                // read before popping.
                int position = mTagStack.peek().position;
                upLevels(mLevel);
                if (mbIsExited || mListViewAdapter == null || mQueryResult == null) {
                    return;
                }
                mListView.setSelection(position);
                // Filtering display returns only when the click leads back to the root.
                mListViewAdapter.setFiltering(mFilteringMode && mTagStack.isEmpty());
                mListViewAdapter.notifyDataSetChanged();
                updateNav();
            }
        }
    }

    @Deprecated
    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public boolean shouldShowSkittle() {
        return true;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.tag_activity;
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public int getDialogId() {
        return 225;
    }

    @Override
    public boolean canHaveThirdColumnForTablet() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
