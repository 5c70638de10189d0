package com.evernote.ui;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.asynctask.CopyNoteLinksAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.EmptyObserver;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ShortcutUtils;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.NotImplementedError;
import kotlin.Pair;

/**
 * A fragment that presents a list of notes.
 */
public class NoteListFragment extends EvernoteFragment
        implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder,
        Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider,
        ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    /**
     * Gates the drag-and-drop debug logging to internal builds.
     */
    public static final boolean DEBUG_DND = Global.features().isInternalBuild();


    public boolean mIsLinked = false;

    public NotesHelper.Sort mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);

    public NotesFilter mCurrentFilter;

    public ISkittles mSkittles;

    public ReminderDisplayOptions mReminderDisplayOptions;

    /**
     * Number of submitted reminder moves that have not finished.
     */
    public int mWritesInProgress = 0;

    public boolean mPendingContextSwitchedAction = false;

    // Notes selected in multi-select mode
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();


    /**
     * Single-threaded, so reminder moves run one at a time in the order they were submitted.
     */
    public volatile ExecutorService mBackgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Shifts note reminder orders by the given increment, starting from the given order, until a gap
     * of at least the increment is found.
     * <p>
     * If down is true, notes with an order <= reminderOrder are visited, highest first
     * <p>
     * If down is false, notes with an order >= reminderOrder are visited, lowest first
     * <p>
     * Only move reminders for the given {@code notebookGuid}, or the given {@code linkedNotebookGuid} if set
     *
     * @param notebookGuid      Update reminders in notes in this notebook
     * @param linkedNotebookGuid linkedNotebookGuid for linked notebooks, null otherwise
     * @param reminderOrder     The starting reminder value to start shifting reminders from
     * @param down              Whether reminders are getting moved down or up
     * @param increment         how much to change the reminder time by
     */
    public void bulkMoveReminders(@NonNull String notebookGuid, String linkedNotebookGuid, long reminderOrder, boolean down, int increment) {

        String where;

        String sortOrder;
        // Visiting notes nearest the start order first means the loop can stop at the first note
        // that is far enough away.
        if (down) {
            where = "task_date <= ?";
            sortOrder = " DESC";
        } else {
            where = "task_date >= ?";
            sortOrder = " ASC";
        }

        Cursor cursor = null;
        Uri uri;
        try {
            if (DEBUG_DND) {
                LOGGER.debug("bulk moving reminders given " + (down ? "down" : "up") + " with " + reminderOrder
                        + ", and increment is: " + increment);
            }

            String[] whereArgs;
            // An empty or null linked guid selects the active notes of notebookGuid. Otherwise the
            // linked notes table is filtered by linkedNotebookGuid only.
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                where += " AND notebook_guid= ?";
                uri = EvernoteContract.Notes.CONTENT_URI_ACTIVE;
                whereArgs = new String[]{reminderOrder + "", notebookGuid};
            } else {
                where += " AND linked_notebook_guid= ?";
                uri = EvernoteContract.LinkedNotes.CONTENT_URI;
                whereArgs = new String[]{reminderOrder + "", linkedNotebookGuid};
            }

            String[] projection = new String[]{"guid", "task_date"};
            cursor = getAccount().getQueryHelper().query(uri, projection, where, whereArgs, "task_date" + sortOrder);

            if ((cursor != null) && (cursor.moveToFirst())) {
                // loop through matching notes until one is found that is far enough away
                // from the current order
                int index = 0;
                String noteGuid;
                // One ContentValues is reused for every note; each put overwrites the previous
                // task_date and dirty values.
                ContentValues cv = new ContentValues();
                do {
                    noteGuid = cursor.getString(0);
                    long order = cursor.getLong(1);

                    boolean enoughRoom;
                    if (down) {
                        // For a downward move the increment is negative, so a note at least
                        // |increment| below the current order leaves enough room. Example: order
                        // 90000 against 100000 with increment -5000 gives -10000 <= -5000, so the
                        // shifting stops.
                        enoughRoom = order - reminderOrder <= increment;
                    } else {
                        enoughRoom = order - reminderOrder >= increment;
                    }

                    if (enoughRoom) {
                        break;
                    }
                    // Increase the old order by the number we are moving it's time by.
                    // BUT if it's the first consecutive one, then we have to increase significantly
                    // to prevent orders bashing into each other
                    long newOrder = reminderOrder + increment;

                    index++;
                    if (index == 1) {
                        newOrder += increment;
                    }

                    cv.put("task_date", newOrder);

                    String where1 = "guid" + " = ?";
                    cv.put("dirty", 1);

                    // The note is locked for editing while its metadata is stashed and its row is
                    // updated. Unlock always runs, and an unlock failure is only logged.
                    try {
                        DraftManager.getInstance().lockEditing(noteGuid);
                        NoteMergeManager.stashCleanMetadata(getAccount(), noteGuid, (linkedNotebookGuid != null));
                        getAccount().getWriteHelper().update(uri, cv, where1, new String[]{noteGuid});

                    } finally {

                        try {
                            DraftManager.getInstance().unlockEditing(noteGuid);
                        } catch (IOException e) {
                            LOGGER.debug("failed to unlock note we expected to be locked in bulkMoveReminders " + noteGuid, e);
                        }
                    }


                    // Each later note is measured against the order just assigned, not the
                    // original start, so shifting stops at the first real gap after the moved run.
                    reminderOrder = newOrder;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LOGGER.error("error bulk moving note reminder orders", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception impossible) {
            }
        }


    }

    /**
     * Only shift down the notes with the given notebookGuid and linkedNotebookGuid
     */
    public void bulkMoveRemindersDown(final String noteGuid, @NonNull final String notebookGuid, final String linkedNotebookGuid, final long reminderOrder) {
        setProgressBarVisibility(true);
        // Incremented here and decremented through mHandler after the background work. The
        // progress bar is hidden only when the count returns to zero.
        mWritesInProgress++;
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (DEBUG_DND) {
                    LOGGER.debug("bulk moving reminders down if they are <= " + reminderOrder + " for " + notebookGuid + " and linked nb: " + linkedNotebookGuid);
                }

                bulkMoveReminders(notebookGuid,linkedNotebookGuid,reminderOrder,true, -5000);

                // Update the actual note time of the "dragged" note
                long newTime = reminderOrder - 5000L;
                try {
                    DraftManager.getInstance().lockEditing(noteGuid);

                    ReminderAsyncTask.changeReminderOrder(
                            Evernote.getEvernoteApplicationContext(),
                            getAccount(),
                            noteGuid,
                            linkedNotebookGuid,
                            ReminderAsyncTask.Direction.TOP,
                            false,
                            false,
                            newTime,
                            noteGuid,
                            newTime
                    );
                    ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());

                } finally {

                    try {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    } catch (Exception e) {
                        LOGGER.debug("note " + noteGuid + "should have been locked but wasn't", e);
                    }
                }



                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWritesInProgress--;
                        // Several moves may be queued, so an earlier finishing task must not hide
                        // the bar while later writes are pending.
                        if (isAttachedToActivity() && mWritesInProgress == 0) {
                            setProgressBarVisibility(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * Only shift up the notes in the given notebookGuid and linked notebookGuid
     */
    public void bulkMoveRemindersUp(final String noteGuid, @NonNull final String notebookGuid, final String linkedNotebookGuid, final long reminderOrder) {
        setProgressBarVisibility(true);
        mWritesInProgress++;
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (DEBUG_DND) {
                    LOGGER.debug("bulk moving reminders up if they are >= " + reminderOrder + " for " + notebookGuid + " and linked nb: " + linkedNotebookGuid);
                }


                bulkMoveReminders(notebookGuid,linkedNotebookGuid,reminderOrder,false, 5000);


                // Update the actual note time of the "dragged" note
                long newTime = reminderOrder + 5000L - 1L;
                try {
                    DraftManager.getInstance().lockEditing(noteGuid);

                    ReminderAsyncTask.changeReminderOrder(
                            Evernote.getEvernoteApplicationContext(),
                            getAccount(),
                            noteGuid,
                            linkedNotebookGuid,
                            ReminderAsyncTask.Direction.TOP,
                            false,
                            false,
                            newTime,
                            noteGuid,
                            newTime
                    );
                    ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    } catch (IOException e) {
                        LOGGER.debug("note " + noteGuid + "should have been locked but wasn't", e);
                    }
                }



                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWritesInProgress--;
                        if (isAttachedToActivity() && mWritesInProgress == 0) {
                            setProgressBarVisibility(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * Unlike the other reminder options, this saves and broadcasts even when the value is
     * unchanged.
     */
    public void changeReminderCompleted(boolean showCompleted) {
        if (showCompleted) {
            GATracker.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0L);
        } else {
            GATracker.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0L);
        }

        Preferences.getPreferences(mActivity).edit().putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", showCompleted).apply();
        mHandler.sendEmptyMessage(2);
        ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
    }

    /**
     * Changes the sort order of the reminder list and reloads it.
     */
    public final void changeReminderSortCriteria(@NonNull NotesHelper.Sort sort){
        // Nothing is tracked, saved or broadcast when the sort is unchanged.
        if (mReminderDisplayOptions.getSort() != sort) {
            switch (sort) {
                case BY_REMINDER_NOTEBOOK:
                    GATracker.trackEvent("reminder", "reminder_organization", "sort_date_off", 0L);
                    break;
                case BY_REMINDER_DATE_SECTIONS:
                    GATracker.trackEvent("reminder", "reminder_organization", "sort_date_on", 0L);
                    break;
                // Only the two reminder sorts are accepted. Any other value throws before anything
                // is saved.
                default:
                    throw new NotImplementedError();
            }

            // Saved under the reminder key, separate from the note list sort key.
            NotesHelper.Sort.save("NoteListFragmentREMINDER", sort);
            mHandler.sendEmptyMessage(2);
            ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
        }
    }

    public void changeReminderUpcoming(boolean showUpcoming) {
        if (showUpcoming != mReminderDisplayOptions.getShowUpcoming()) {
            if (showUpcoming) {
                GATracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0L);
            } else {
                GATracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0L);
            }

            Preferences.getPreferences(mActivity).edit().putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", showUpcoming).apply();
            mHandler.sendEmptyMessage(2);
            ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext());
        }
    }

    public void changeSortCriteria(@NonNull NotesHelper.Sort sort) {
        if (mCurrentSortCriteria != sort) {
            GATracker.trackEvent("note_list", "note_list_sort", sort.getAnalyaticsLabel(), 0L);
            // Called before the field is reassigned, so mCurrentSortCriteria still holds the
            // previous sort here.
            adjustViewOptionsToCurrentSortOrder(sort);
            mCurrentSortCriteria = sort;
            // Same key the field initializer loads from, so the choice survives recreation, with
            // BY_DATE_UPDATED_91 as the default.
            NotesHelper.Sort.save("NoteListFragment", mCurrentSortCriteria);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Replaces the notebook filter key with the guid returned by getUpdatedGuid, holding the
     * notebook lock while doing so. It does nothing unless filtering by notebook.
     */
    public void checkForNewNotebookGuid() {
        if (isFilterByNotebooks()) {
            String guid = getFilterNotebookGuid();
            try {
                NotebookManager.getInstance().lockEditing(guid);
                mCurrentFilter.setFilterKey(EvernoteService.getUpdatedGuid(getAccount(), guid, 0));
            } finally {
                try {
                    NotebookManager.getInstance().unlockEditing(guid);
                } catch (IOException e) {
                    // An unlock failure is only logged and does not abort the caller.
                    LOGGER.warn("trying to unlock something not locked");
                }
            }
        }
    }

    public final void checkIsEditable() {
        // Nothing to update until the skittles exist.
        if (mSkittles == null) {
            return;
        }

        if (!shouldShowSkittle()) {
            updateSkittles(View.GONE, null);
        } else if (isFilterByNotebooks()) {
            // Writability is only passed when the list is filtered by a notebook; otherwise null
            // is passed.
            updateSkittles(View.VISIBLE, isNotebookWritable());
        } else {
            updateSkittles(View.VISIBLE, null);
        }
    }

    /**
     * Returns true when visible or when a switch is pending. The pending flag is cleared in either
     * case, so it is consumed at most once.
     */
    public final boolean compareWithPendingContextSwitchedState(boolean visibleState) {
        if (visibleState || mPendingContextSwitchedAction) {
            mPendingContextSwitchedAction = false;
            return true;
        }

        return false;
    }

    /**
     * Separates {@code mNoteMultiSelectMap} into space notes and normal notes and
     * executes {@code deleteCoSpaceNote} or {@code deleteNormalNote} for each part.
     */
    public void confirmDelete() {
        // Filled in onNext and read in onComplete, so both parts are complete before any delete
        // starts.
        final Map<String, String> spaceNoteSelectMap = new HashMap<>();
        final Map<Integer, String> normalNoteSelectMap = new HashMap<>();

        // A copy is partitioned so later changes to the selection do not affect this delete.
        CoSpaceNoteHelperWrapper.INSTANCE.partitionSpaceAndNormalNoteGuid(new HashMap(mNoteMultiSelectMap)).
                subscribe(new EmptyObserver<Pair<Map<String, String>, Map<Integer, String>>>() {
                    @Override
                    public void onNext(Pair<Map<String, String>, Map<Integer, String>> result) {
                        spaceNoteSelectMap.putAll(result.getFirst());
                        normalNoteSelectMap.putAll(result.getSecond());
                    }

                    @Override
                    public void onComplete() {
                        // Either part may be empty; an empty part is skipped rather than deleted.
                        if (spaceNoteSelectMap.size() > 0) {
                            deleteCoSpaceNote(spaceNoteSelectMap);
                        }
                        if (normalNoteSelectMap.size() > 0) {
                            deleteNormalNote(new ArrayList<>(normalNoteSelectMap.values()));
                        }
                    }
                });
    }

    /**
     * Every selected guid is given the same state, overwriting any earlier entry in moveResultMap.
     * The filled map is handed on once all guids are added.
     */
    public final void constructMoveNoteGuidsState(Map<Integer, String> selectedMap, final HashMap<String, Boolean> moveResultMap, final boolean state) {
        Observable.fromIterable(selectedMap.values()).subscribe(new EmptyObserver<String>() {
            @Override
            public void onNext(String guid) {
                moveResultMap.put(guid, state);
            }

            @Override
            public void onComplete() {
                executeMoveNoteRelatedSpaceShowSnackInfoTask(moveResultMap);
            }
        });

    }

    public void copyNoteLinks() {
        // The guids passed are the current multi-select selection.
        new CopyNoteLinksAsyncTask(this, getAccount(), getGuidsFromMultiselect(), mIsLinked).executeMultiNoteTask();
    }
}
