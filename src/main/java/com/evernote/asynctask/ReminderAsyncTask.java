/*
 * Edits the reminder columns of one note row and then, if asked, starts a sync and sends a
 * save-done broadcast. Each asynchronous instance method wraps its work in an AsyncTask. The
 * database writes run in doInBackground, any exception is stored in a field, and onPostExecute
 * passes it to the callback; a cancellation goes to the callback's cancelled method instead. A
 * non-null linked notebook guid sends every note write to the linked notes table rather than the
 * active notes table. Each note write is preceded by NoteMergeManager.stashCleanMetadata for that
 * guid and sets dirty to 1, and updateSync runs after the writes.
 */
package com.evernote.asynctask;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.util.Calendar;
import java.util.Date;

public class ReminderAsyncTask {

    /**
     * UP and DOWN swap the reminder order with a second note, while TOP and BOTTOM only write a
     * new order to this note; the static changeReminderOrder below does the work.
     */
    public enum Direction {
        TOP, UP, DOWN, BOTTOM
    }

    public static final Logger LOGGER = Logger.getLogger(ReminderAsyncTask.class);
    public Context mContext;
    public AppAccount mAccount;
    public IAsyncTaskResult mCallback;
    public String mNoteGuid = null;
    /**
     * Null selects the active notes table. Any other value selects the linked notes table and, in
     * addReminder, the linked notebook whose subscription settings may be changed.
     */
    public String mLinkedNBGuid = null;
    /**
     * Counts the linked notebook rows whose subscription settings addReminder switched to
     * notifications. It is written on the background thread and read in onPostExecute to decide
     * whether to show a toast; it starts at 0 and only addReminder sets it.
     */
    public int mSyncUpdatedCount;

    public ReminderAsyncTask(Context context, AppAccount account, String guid, String linkedNBGuid, IAsyncTaskResult callback) {
        // The linked notebook guid is the only argument that may be null.
        if (callback == null || context == null || account == null || guid == null) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        mAccount = account;
        mNoteGuid = guid;
        mLinkedNBGuid = linkedNBGuid;
        mCallback = callback;
        mSyncUpdatedCount = 0;
    }

    /**
     * The two steps are independent. doSync starts a sync through the application context rather
     * than the given one, and sendUpdateBroadcast sends a save-done broadcast for noteGuid on
     * behalf of account, flagged as a reminder change.
     */
    public static void updateSync(Context context, AppAccount account, boolean doSync, boolean sendUpdateBroadcast, String noteGuid) {
        if (doSync) {
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "updateSync," + ReminderAsyncTask.class.getName());
        }
        if (sendUpdateBroadcast) {
            ContextKt.sendEvernoteBroadcast(context, new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                    .user(account)
                    .guid(noteGuid)
                    .noteType(2)
                    .isReminderChanged(true)
                    .build());
        }
    }

    /**
     * Sets a reminder on the note. With dateOnly, the due date is cleared and task_date is set to
     * the time of this call; otherwise the due date becomes reminderOrder truncated to the minute.
     * In both cases the completion date is cleared, so a finished reminder becomes open again.
     */
    @SuppressLint ("StaticFieldLeak")
    public void addReminder(long reminderOrder, final boolean doSync, final boolean sendUpdateBroadcast, final boolean dateOnly) {
        try {
            //Set milliseconds and seconds to zero
            Calendar calendar = Calendar.getInstance();
            // Truncates to whole minutes, so a time of 09:15:42.318 is stored as 09:15:00.000.
            calendar.setTimeInMillis(reminderOrder);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final long calendarTime = calendar.getTimeInMillis();
            // Captured here on the calling thread, so the dateOnly task_date records when
            // addReminder was called, not when the background work ran.
            final Date currentDate = new Date();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public Exception exception;

                // Reports the cancellation instead of a result, because AsyncTask skips
                // onPostExecute for a cancelled task.
                @Override
                public void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                public Void doInBackground(Void... params) {
                    // A failure in the writes, the sync or the broadcast is stored rather than
                    // thrown, so that onPostExecute can hand it to the callback on the main
                    // thread.
                    try {
                        ContentValues cvNote = new ContentValues();
                        if (mLinkedNBGuid != null) {
                            if (dateOnly) {
                                cvNote.put("task_due_date", (Integer) null);
                                cvNote.put("task_date", currentDate.getTime());
                            } else {
                                cvNote.put("task_due_date", calendarTime);
                            }
                            cvNote.put("task_complete_date", (Integer) null);
                            cvNote.put("dirty", String.valueOf(1));
                        } else {
                            if (dateOnly) {
                                cvNote.put("task_due_date", (Integer) null);
                                cvNote.put("task_date", currentDate.getTime());
                            } else {
                                cvNote.put("task_due_date", calendarTime);
                            }
                            cvNote.put("task_complete_date", (Integer) null);
                            cvNote.put("dirty", String.valueOf(1));
                        }

                        // Called before the note row is changed; the boolean tells it whether the
                        // note lives in a linked notebook.
                        NoteMergeManager.stashCleanMetadata(mAccount, mNoteGuid, mLinkedNBGuid != null);

                        if (mLinkedNBGuid != null) {
                            if (mAccount != null) {
                                mAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, // NOPMD
                                        cvNote, "guid=?", new String[]{mNoteGuid});
                            }
                            //we update all the subscription setting for this linked notebook to notifications
                            cvNote.clear();
                            // Only rows of this linked notebook whose settings are still NONE are
                            // switched to NOTIFICATION and marked dirty. Notebooks with any other
                            // setting are left unchanged, and the number of matched rows decides
                            // whether the toast appears.
                            cvNote.put("subscription_settings", SubscriptionSettings.NOTIFICATION.getValue());
                            cvNote.put("are_subscription_settings_dirty", 1);
                            mSyncUpdatedCount = mAccount.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, //NOPMD
                                    cvNote, "guid=? AND subscription_settings=" + SubscriptionSettings.NONE.getValue(),
                                    new String[]{mLinkedNBGuid}); //NOPMD
                        } else {
                            mAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, // NOPMD
                                    cvNote, "guid=?", new String[]{mNoteGuid});
                        }
                        // Reached only if none of the updates above threw.
                        updateSync(mContext, mAccount, doSync, sendUpdateBroadcast, mNoteGuid);
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    if (mSyncUpdatedCount > 0) {
                        try {
                            // Shown only when at least one notebook's subscription was switched. A
                            // failure to show the toast is swallowed so that the callback below
                            // still runs.
                            ToastUtils.showToast(R.string.reminder_settings_updated, 0);
                        } catch (Exception e) {
                        }
                    }
                    // exception stays null when the background work succeeded.
                    mCallback.result(exception, null);
                }
            };
            // If creating or starting the task throws, the outer catch reports that exception to
            // the callback straight away on the calling thread.
            task.execute();
        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }

    /**
     * Runs the static changeReminderOrder off the main thread for this instance's note guid and
     * linked notebook guid; the other arguments have the same meaning there.
     */
    public void changeReminderOrder(Direction direction, boolean doSync, boolean sendUpdateBroadcast, long reminderOrder, String swapGuid, long swapReminderOrder) {
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public Exception exception;

                @Override
                public void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        changeReminderOrder(mContext, mAccount, mNoteGuid, mLinkedNBGuid, direction, doSync, sendUpdateBroadcast, reminderOrder, swapGuid, swapReminderOrder);
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    mCallback.result(exception, null);
                }
            };
            task.execute();
        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }

    /**
     * Marks the reminder done in the background through the static completeReminder, which stores
     * the current time as the completion date.
     */
    public void completeReminder(final boolean doSync, final boolean sendUpdateBroadcast) {
        LOGGER.debug("completeReminder()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast);
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public Exception exception;

                @Override
                public void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        completeReminder(mContext, mAccount, mNoteGuid, mLinkedNBGuid, doSync, sendUpdateBroadcast);
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    mCallback.result(exception, null);
                }
            };
            task.execute();
        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }

    /**
     * Passes dateOnly as false, so all three reminder columns are cleared, task_date included.
     */
    public void removeReminder(final boolean doSync, final boolean sendUpdateBroadcast) {
        removeReminder(doSync, sendUpdateBroadcast, false);
    }

    /**
     * Reopens a completed reminder by clearing only task_complete_date; the due date and task_date
     * keep their values.
     */
    public void undoReminderDone(boolean doSync, boolean sendUpdateBroadcast) {
        LOGGER.debug("undoReminderDone()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast);
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public Exception exception;

                @Override
                public void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        ContentValues cvNote = new ContentValues();
                        if (mLinkedNBGuid != null) {
                            cvNote.put("task_complete_date", (Integer) null);
                            cvNote.put("dirty", String.valueOf(1));
                        } else {
                            cvNote.put("task_complete_date", (Integer) null);
                            cvNote.put("dirty", String.valueOf(1));
                        }

                        NoteMergeManager.stashCleanMetadata(mAccount, mNoteGuid, mLinkedNBGuid != null);

                        if (mLinkedNBGuid != null) {
                            mAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, cvNote, "guid=?", new String[]{mNoteGuid});

                        } else {
                            mAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cvNote, "guid=?", new String[]{mNoteGuid});

                        }
                        updateSync(mContext, mAccount, doSync, sendUpdateBroadcast, mNoteGuid);

                        // Cancels any notification for this note's reminder once the row is
                        // updated and the sync or broadcast has been requested.
                        NotificationUtil.cancelReminderNotification(mAccount, mNoteGuid, mLinkedNBGuid, null);

                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    mCallback.result(exception, null);
                }
            };
            task.execute();
        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }

    /**
     * With dateOnly, only the due date and the completion date are cleared and task_date keeps its
     * value. Without it, all three reminder columns become null.
     */
    @SuppressLint ("StaticFieldLeak")
    public void removeReminder(final boolean doSync, final boolean sendUpdateBroadcast, final boolean dateOnly) {
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public Exception exception;

                @Override
                public void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        ContentValues cvNote = new ContentValues();
                        if (mLinkedNBGuid != null) {
                            if (dateOnly) {
                                cvNote.putNull("task_due_date");
                                cvNote.putNull("task_complete_date");
                            } else {
                                cvNote.put("task_due_date", (Integer) null);
                                cvNote.put("task_date", (Integer) null);
                                cvNote.put("task_complete_date", (Integer) null);// NOPMD
                            }
                            cvNote.put("dirty", String.valueOf(1));
                        } else {
                            if (dateOnly) {
                                cvNote.putNull("task_due_date");
                                cvNote.putNull("task_complete_date");
                            } else {
                                cvNote.put("task_due_date", (Integer) null);
                                cvNote.put("task_date", (Integer) null);
                                cvNote.put("task_complete_date", (Integer) null);
                            }
                            cvNote.put("dirty", String.valueOf(1));
                        }

                        NoteMergeManager.stashCleanMetadata(mAccount, mNoteGuid, mLinkedNBGuid != null);

                        if (mLinkedNBGuid != null) {
                            mAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, cvNote, "guid=?", new String[]{mNoteGuid}); //NOPMD
                        } else {
                            mAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cvNote, "guid=?", new String[]{mNoteGuid}); //NOPMD
                        }
                        updateSync(mContext, mAccount, doSync, sendUpdateBroadcast, mNoteGuid);

                        NotificationUtil.cancelReminderNotification(mAccount, mNoteGuid, mLinkedNBGuid, null);

                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    mCallback.result(exception, null);
                }
            };
            task.execute();
        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }

    /**
     * Rewrites task_date, which holds the reminder order, for one or two notes in the table chosen
     * by linkedNBGuid, then calls updateSync for noteGuid only. A null direction matches neither
     * branch, so nothing is written, but updateSync still runs.
     */
    public static void changeReminderOrder(Context context, @NonNull AppAccount account, String noteGuid, String linkedNBGuid,
            Direction direction, boolean doSync, boolean sendUpdateBroadcast,
            long reminderOrder, String swapGuid, long swapReminderOrder) {

        if (direction == Direction.UP || direction == Direction.DOWN) {
            // Only the swap directions need a second note; TOP and BOTTOM ignore swapGuid.
            if (TextUtils.isEmpty(swapGuid)) {
                throw new IllegalArgumentException("swapNoteGuid is null or empty");
            }
            ContentValues cvNote = new ContentValues();
            // Pass 0 gives noteGuid the swap order and pass 1 gives swapGuid the original order.
            // For example, with A at 100 and B at 200, reminderOrder 100 and swapReminderOrder
            // 200, the result is A at 200 and B at 100.
            for (int i = 0; i < 2; i++) {
                Long order = i == 0 ? swapReminderOrder : reminderOrder;
                String guid = i == 0 ? noteGuid : swapGuid;
                NoteMergeManager.stashCleanMetadata(account, guid, linkedNBGuid != null);
                if (linkedNBGuid != null) {
                    //reminder order is called task_date in the linked notes
                    cvNote.put("task_date", order);
                    // Set note dirty
                    cvNote.put("dirty", String.valueOf(1));
                    account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, cvNote, "guid=?", new String[]{guid});
                } else {
                    //reminder order is called task_date in the notes
                    cvNote.put("task_date", order);
                    // Set note dirty
                    cvNote.put("dirty", String.valueOf(1));
                    account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cvNote, "guid=?", new String[]{guid});
                }
                // Empties the values so the second pass starts from a fresh set.
                cvNote.clear();
            }
        } else if (direction == Direction.BOTTOM || direction == Direction.TOP) {
            ContentValues cvNote = new ContentValues();

            // For TOP and BOTTOM the caller supplies the target order in swapReminderOrder, and
            // only noteGuid is written.
            NoteMergeManager.stashCleanMetadata(account, noteGuid, linkedNBGuid != null);
            if (linkedNBGuid != null) {
                //reminder order is called task_date in the linked notes
                cvNote.put("task_date", swapReminderOrder);
                // Set note dirty
                cvNote.put("dirty", String.valueOf(1));
                account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, cvNote, "guid=?", new String[]{noteGuid});
            } else {
                //reminder order is called task_date in the notes
                cvNote.put("task_date", swapReminderOrder);
                // Set note dirty
                cvNote.put("dirty", String.valueOf(1));
                account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cvNote, "guid=?", new String[]{noteGuid});
            }

        }
        updateSync(context, account, doSync, sendUpdateBroadcast, noteGuid);
    }

    /**
     * Sets task_complete_date to the current time and marks the row dirty. It then requests the
     * sync or broadcast and cancels the reminder notification. Exceptions propagate to the caller,
     * and the instance method catches them and passes them to the callback.
     */
    public static void completeReminder(Context context, AppAccount account, String noteGuid, String linkedNBGuid, boolean doSync, boolean sendUpdateBroadcast) {
        ContentValues cvNote = new ContentValues();
        Date taskCompleteDate = new Date();

        NoteMergeManager.stashCleanMetadata(account, noteGuid, linkedNBGuid != null);

        if (linkedNBGuid != null) {
            cvNote.put("task_complete_date", taskCompleteDate.getTime());
            cvNote.put("dirty", String.valueOf(1));
        } else {
            cvNote.put("task_complete_date", taskCompleteDate.getTime());
            cvNote.put("dirty", String.valueOf(1));
        }

        if (linkedNBGuid != null) {
            account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, cvNote, "guid=?", new String[]{noteGuid});
        } else {
            account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cvNote, "guid=?", new String[]{noteGuid});
        }
        updateSync(context, account, doSync, sendUpdateBroadcast, noteGuid);

        NotificationUtil.cancelReminderNotification(account, noteGuid, linkedNBGuid, null);
    }
}
