package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.common.views.NoteListFooterView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public NoteListFooterView mFooterView;
    public int mCurrentViewOptions;

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    /**
     * This is read once at class load, so it does not follow later feature changes.
     */
    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    public ListConverter mAdapter = null;

    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;
    @Nullable
    public NotesHelper mEntityHelper;

    public static boolean sIsTablet;
    public static int sMaxListWidth;
    public static int sDefaultPadding;
    public static int sDefaultScrollHdrMargin;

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

    public boolean mIsLinked = false;

    public ViewOptionsHelper.Adapter mViewOptionsAdapter;

    public boolean mRemindersActionMode;

    public boolean mStartReminderForResult;
    public SkittleTutorialPrompt mSkittleTutorialPrompt;
    public MaterialTapTargetPrompt mTutorialTargetPrompt;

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
                intent.putExtra("FRAGMENT_ID", 3750);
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
            mHandler.removeMessages(10);
            // Sync is cancelled before the cache is edited. The new orders are held locally until
            // message 10 fires.
            SyncService.cancelSync();
            mHandler.sendEmptyMessageDelayed(10, 10000);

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

        // This holds the first visible index that onScroll reports, not the last.
        public int lastVisibleItemPosition;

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
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            adjustPullToRefreshOffset();
            updateActionModeOverlayPosition(false);
            lastVisibleItemPosition = i;
            NoteListFragment.this.scroll(i, i1, i2);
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
        int filterBy = intent.getIntExtra("FILTER_BY", 8);
        return filterBy == 8 || filterBy == 7 || filterBy == 0;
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
}
