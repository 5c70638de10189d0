package com.evernote.ui;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.login.LoginUtils;
import com.obnevio.mindmap.generate.MindmapGenerator;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists notes for the current NotesFilter and handles the note list's options menu:
 * filter switches, sharing, shortcuts, trash, tag and notebook actions, and reminder
 * subscriptions.
 */
public class NoteListFragment extends EvernoteFragment
        implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler,
    NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener
{
    public String mLinkedNotebookGuid;

    public String mNotebookGuid;

    public NotesFilter mCurrentFilter;
    public boolean mIsUserInBusinessContext;
    @Nullable
    public NotesHelper mEntityHelper;

    /**
     * Never null. The reminder toggle below treats NONE as not subscribed, so this must start as
     * NONE rather than null.
     */
    @NonNull
    public SubscriptionSettings mLinkedNotebookSubscriptionSetting = SubscriptionSettings.NONE;

    /**
     * Stays null until an adapter is assigned, so onPause checks it before pausing.
     */
    public ListConverter mAdapter = null;

    public boolean mIsLinked = false;

    /**
     * The initial sort is loaded under the "NoteListFragment" key, with BY_DATE_UPDATED_91 passed
     * as the fallback.
     */
    public NotesHelper.Sort mCurrentSortCriteria =  NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);

    public ISkittles mSkittles;

    public int count = 0;
    public boolean mbPaused = false;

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
            mCurrentFilter.setFilter(0, null, null);
            mIntent.putExtra("FILTER_BY", 0);
            mIntent.putExtra("NAME", mActivity.getString(com.obnevio.everconnection.R.string.all_notes));
            mIsLinked = false;
            setLinked(false);

            getBaseNoteUri();               // Update base URI (personal)
            updateScreenTitle(mActivity.getString(com.obnevio.everconnection.R.string.all_notes), mIsUserInBusinessContext);
            refresh();
            return true;
        case com.obnevio.everconnection.R.id.show_all_account_notes:
            mCurrentFilter.setFilter(13, null, null);
            mIntent.putExtra("FILTER_BY", 13);
            mIntent.putExtra("NAME", mActivity.getString(com.obnevio.everconnection.R.string.show_all_account_notes));
            mIsLinked = true;
            setLinked(true);

            getBaseNoteUri();               // Update base URI (linked)
            updateScreenTitle(mActivity.getString(com.obnevio.everconnection.R.string.show_all_account_notes), mIsUserInBusinessContext);
            refresh();
            return true;
        case com.obnevio.everconnection.R.id.show_all_linked_notes:
            mCurrentFilter.setFilter(6, null, null);
            mIsLinked = true;
            setLinked(true);

            getBaseNoteUri();               // Update base URI (linked)

            mIntent.putExtra("FILTER_BY", 6);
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
            betterShowDialog(2115);
            return true;
        }

        case com.obnevio.everconnection.R.id.rename_tag: {
            GATracker.trackEvent("note_list", "NoteListFragment", "rename_tag", 0);
            betterShowDialog(2121);
            return true;
        }

        case com.obnevio.everconnection.R.id.delete_tag: {
            GATracker.trackEvent("note_list", "NoteListFragment", "delete_tag", 0);
            betterShowDialog(2122);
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
            betterShowDialog(2134);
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
                    && (mCurrentFilter.getFilterBy() == 1 || mCurrentFilter.getFilterBy() == 10)) {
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
                    && (mCurrentFilter.getFilterBy() == 1 || mCurrentFilter.getFilterBy() == 10)) {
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
            betterShowDialog(2105);
            return true;
        case com.obnevio.everconnection.R.id.note_list_sort_options:
            GATracker.trackEvent("internal_android_option", "NoteListFragment", "sort", 0);
            showSortOptionsDialog(mCurrentSortCriteria, mIsLinked, isFilterByNotebooks());
            return true;

        case com.obnevio.everconnection.R.id.delete_notebook:
            betterShowDialog(2113);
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
}
