package com.evernote.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.asynctask.RemoveShortcutsAsyncTask;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.notebook.constant.NotebookConstant;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler,
        NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback,
        ActionBarInterface, FreshmanChecker.OnFreshCheckedListener
{

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    public String mNotebookGuid;

    public String mNotebookTitle;

    public boolean mIsUserInBusinessContext;

    public String mLinkedNotebookGuid;

    public BroadcastReceiver mNoteBookRenameBroadcastReceiver;

    public BroadcastReceiver mServiceLevelChangedBroadcastReceiver;

    /**
     * Entries are keyed by reminder key and dropped through removeReminderIntermediateState.
     */
    public HashMap<String, Boolean> mReminderIntermediateStateMap = new HashMap<>();

    public boolean mIsNotebookOffline = false;

    public ListConverter mAdapter = null;

    public boolean mIsLinked = false;

    public int mPosition = 0;

    public MenuItem mRemoveFromShortcutsMenuItem;

    public MenuItem mAddToShortcutsMenuItem;

    public MenuItem mShareNotesMenuItem;

    public MenuItem mMoveNotesMenuItem;

    @Inject
    public Plurr mPlurr;

    /**
     * -1 means no group header has been shown yet.
     */
    public int mLastGroupPos = -1;

    public View mNotebookCoverView;

    public ViewGroup mEmptyViewHolder;

    public ViewGroup mEnableSSOView;

    public ViewStub mEnableSSOViewStub;

    public ViewGroup mScrollHdr;

    public int mScrollHdrMargin;

    public TextView mScrollHdrTitle;

    public int mReminderCount = 0;

    public int mHiddenReminderCount = 0;

    /**
     * Changed only on the UI thread, by reorderReminder and its posted runnable.
     */
    public int mWritesInProgress = 0;

    public boolean mHasPendingTutorialTargetPrompt;

    public MaterialTapTargetPrompt mTutorialTargetPrompt;

    public boolean mSkittleTutorialStepTracked;

    public static boolean sIsTablet;

    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();

    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<>();

    /**
     * A single thread runs the queued reorders one at a time, in the order they were submitted.
     * Each move therefore sees the order values written by the move before it.
     */
    public volatile ExecutorService mBackgroundExecutor = Executors.newSingleThreadExecutor();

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
            ((EvernoteFragmentActivity) mActivity).registerReceiver(mNoteBookRenameBroadcastReceiver, intentFilter);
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
            ((EvernoteFragmentActivity) mActivity).registerReceiver(mServiceLevelChangedBroadcastReceiver, intentFilter);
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
            ((EvernoteFragmentActivity) mActivity).unregisterReceiver(mNoteBookRenameBroadcastReceiver);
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
            ((EvernoteFragmentActivity) mActivity).unregisterReceiver(mServiceLevelChangedBroadcastReceiver);
            // Nulled so that a second removal call does nothing.
            mServiceLevelChangedBroadcastReceiver = null;
        }
    }

    public void removeShareNBHelp()
    {
        removeDialog(2114);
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

}
