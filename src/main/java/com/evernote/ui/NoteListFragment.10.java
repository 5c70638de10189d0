package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageNotificationBadge;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.common.views.NoteListFooterView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.notebook.constant.NotebookConstant;
import com.obnevio.rxbus.RxBus;
import ext.android.content.ContextKt;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public boolean mIsUserInBusinessContext;

    @Nullable
    public NotesHelper mEntityHelper;

    public NotesFilter mCurrentFilter;

    public int mCurrentViewOptions;

    public int mLastSyncUsn;

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public String mDefaultNotebookTitle;

    public boolean mbExited = false;
    public boolean mbDirty = false;
    public boolean mbPaused = false;
    public boolean mbNeedsRefresh = false;

    public MessageNotificationBadge mMessageNotificationBadge;

    public NoteViewFragment mNoteViewFragment;

    public NoteListFooterView mFooterView;

    public String mNotebookGuid;

    public MenuItem mAddToShortcutsMenuItem;

    public MenuItem mRemoveFromShortcutsMenuItem;

    public View mSubscriptionView;

    public String mLinkedNotebookGuid;

    public volatile String mDefaultBusinessNotebook;

    /**
     * Keyed by note guid. Any non-null value makes handleSyncEvent skip cache handling for that
     * note.
     */
    public Map<String, Boolean> mNewlyAddedReminders = new HashMap<>();

    @NonNull
    public SubscriptionSettings mLinkedNotebookSubscriptionSetting = SubscriptionSettings.NONE;

    public boolean mShouldRefreshPermissions = true;

    public ListConverter mAdapter = null;

    @Inject
    public Plurr mPlurr;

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
            // Only filterBy 2 and 1 add a search context: 2 maps to context 1 and 1 maps to
            // context 2, both with NAME as the query.
            switch (mCurrentFilter.getFilterBy()) {
                case 2:
                    searchIntent.putExtra("SEARCH_CONTEXT", 1);
                    searchIntent.putExtra("SEARCH_CONTEXT_QUERY", mIntent.getStringExtra("NAME"));
                    break;
                case 1:
                    searchIntent.putExtra("SEARCH_CONTEXT", 2);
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
            final Intent intent1 = new Intent();
            intent1.setClass(mActivity.getApplicationContext(), NoteListFragment.class);
            intent1.putExtra("FILTER_BY", 8);
            handleIntent(intent1);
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
            mHandler.sendEmptyMessage(7);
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
                mHandler.removeMessages(5);
                refresh(0, 500L);
            }
        }

        // Events that reach this point report false, even when a refresh was scheduled or marked
        // dirty.
        return false;
    }

    /**
     * Without a current filter, FILTER_BY from the intent is used. With neither, it falls back to
     * 0. Only filterBy 2 has a header.
     */
    public boolean hasNotebookHeader() {

        int filterBy;
        NotesFilter filter = getCurrentFilter();

        // getCurrentFilter() is read again in the next branch instead of reusing filter.
        if (filter == null && mIntent != null) {
            filterBy = mIntent.getIntExtra("FILTER_BY", 0);
        } else if (getCurrentFilter() != null) {
            filterBy = getCurrentFilter().getFilterBy();
        } else {
            filterBy = 0;
        }

        return filterBy == 2;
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

}
