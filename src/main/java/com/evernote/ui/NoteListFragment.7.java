package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.CreateShortcutsAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NoteListAdapterSnippet;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.RemindersDragController;
import com.evernote.util.ShortcutUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.common.views.NoteListFooterView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public NoteListFooterView mFooterView = null;

    public ListView mListView = null;

    public int mCurrentViewOptions;

    public boolean mbHandleScroll;

    /**
     * Shared with the adapter snippet and kept in a ConcurrentHashMap.
     */
    public Map<String, HashMap<Integer, Viewer>> mGuidToViewers = new ConcurrentHashMap<String, HashMap<Integer, Viewer>>();

    public int mLastGroupPos = -1;

    public ListConverter mAdapter = null;

    public RemindersDragController mRemindersDragController = null;

    @Nullable
    public NotesHelper mEntityHelper;

    /**
     * display options exercised to perform filtering and sorting of reminders.
     */
    public ReminderDisplayOptions mReminderDisplayOptions;

    public boolean mIsLinked = false;

    public NotesFilter mCurrentFilter;

    public int mSelectedPosition = 0;

    public String mSelectedGuid;

    public int mPosition = 0;

    /**
     * Loaded under the key "NoteListFragment", with date updated as the default.
     */
    public NotesHelper.Sort mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);

    /**
     * Keys are passed to the helper as positions; values are note guids.
     */
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();

    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();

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
                    betterRemoveDialog(2103);
                    confirmDelete();
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(2103);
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
                intent.putExtra("FRAGMENT_ID", 6375);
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
                        betterRemoveDialog(2135);
                        finishActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        betterRemoveDialog(2135);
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

            if (mCurrentFilter.getFilterBy() == 7) {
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
            betterShowDialog(2108);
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

}
