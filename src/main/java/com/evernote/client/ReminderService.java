/*
 * Receives reminder intents and keeps one exact-time job chain that raises reminder notifications.
 * onHandleWork drops all work for a logged-out account. It then tries the intent as an external
 * action (change date, remove, mark done or undone) or as a notification-button flag. Anything
 * else schedules ReminderJob five seconds out; intents carrying REMINDER_RUN_IF_FIRST_TIME are
 * dropped once sRanOnce is set in this process. Each job run notifies the reminders packed into
 * its extras, scans every account for reminders in a window ending at a whole hour up to three
 * hours ahead, and reschedules itself for the earliest found time or the window end. The nested
 * receiver only unwraps an intent and enqueues it here.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.tracker.GATracker;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Work arrives through the base class's enqueue and is processed one intent at a time in
 * onHandleWork; nothing here keeps per-intent state beyond the static run-once flag.
 */
public class ReminderService extends EvernoteJobIntentService {

    /**
     * Serves both as the log tag and as the JobManager tag, so cancelJob removes every job
     * scheduled under this same string.
     */
    public static final String TAG = "ReminderService";

    public static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Per-reminder type codes written into EXTRA_REMINDER_TYPE_FLAGS by scheduleJob (1 for a task
     * reminder, 0 otherwise) and compared in fireAlarmNotifications, where only NOTE_REMINDER_TYPE
     * entries get a reminder lookup.
     */
    public static final int NOTE_REMINDER_TYPE = 0;
    public static final int TASK_REMINDER_TYPE = 1;
    /**
     * Hours added before rounding down to the hour for the scan window end; at 10:25:40 the window
     * is 10:25:00 to 13:00:00, so the window is always between two and three hours long.
     */
    public static final int REMINDER_INTERVAL_BOUNDARY = 3;

    /**
     * Boolean intent extras checked by handleSingleActions in the order cleared, done, show note,
     * delay; the first one set to true decides the handling and the rest are ignored.
     */
    public static final String REMINDER_USER_CLEARED_NOTIFICATION = "REMINDER_USER_CLEARED_NOTIFICATION";
    public static final String REMINDER_USER_CLICKED_DONE = "REMINDER_USER_CLICKED_DONE";
    public static final String REMINDER_USER_SHOW_NOTE = "REMINDER_USER_SHOW_NOTE";
    public static final String REMINDER_USER_DELAY_ONE_HOUR = "REMINDER_USER_DELAY_ONE_HOUR";
    /**
     * Key inside the job's extras rather than in a service intent; its presence tells onRunJob to
     * fire the packed reminders before scanning.
     */
    public static final String REMINDER_ALARM_NOTIFICATION = "REMINDER_ALARM_NOTIFICATION";
    /**
     * Marks a start request that should do nothing if this process has already scheduled the job
     * once.
     */
    public static final String REMINDER_RUN_IF_FIRST_TIME = "REMINDER_RUN_IF_FIRST_TIME";

    /**
     * Intent extra keys read by the action handlers; the note guid is required by every external
     * action, while the linked notebook guid may be absent and is passed on as null.
     */
    public static final String EXTRA_REMINDER_NOTE_LINKEDNB_GUID = "EXTRA_REMINDER_NOTE_LINKEDNB_GUID";
    public static final String EXTRA_REMINDER_NOTE_GUID = "EXTRA_REMINDER_NOTE_GUID";
    public static final String EXTRA_REMINDER_NEW_DUE_DATE = "EXTRA_REMINDER_NEW_DUE_DATE";
    /**
     * Bundle forwarded unchanged to the NotificationUtil cancel calls along with the note and
     * notebook guids.
     */
    public static final String EXTRA_REMINDER_PENDING_INTENT_IDS = "EXTRA_REMINDER_PENDING_INTENT_IDS";
    public static final String EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID = "EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID";
    public static final String EXTRA_REMINDER_DONE_PENDING_INTENT_ID = "EXTRA_REMINDER_DONE_PENDING_INTENT_ID";
    public static final String EXTRA_REMINDER_SHOW_PENDING_INTENT_ID = "EXTRA_REMINDER_SHOW_PENDING_INTENT_ID";
    public static final String EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID = "EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID";
    public static final String EXTRA_REMINDER_TYPE_FLAG = "EXTRA_REMINDER_TYPE_FLAG";
    public static final String EXTRA_IS_FLE_FIRST_REMINDER = "EXTRA_IS_FLE_FIRST_REMINDER";

    /**
     * Action strings recognised by handleExternalActions; they are compared with equals, so the
     * match must be exact.
     */
    public static final String REMINDER_ACTION_CHANGE_DATE
            = "com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE";
    public static final String REMINDER_ACTION_REMOVE
            = "com.evernote.client.ReminderService.action.REMOVE_REMINDER";
    public static final String REMINDER_ACTION_MARK_DONE
            = "com.evernote.client.ReminderService.action.MARK_DONE";
    public static final String REMINDER_ACTION_MARK_UNDONE
            = "com.evernote.client.ReminderService.action.MARK_UNDONE";

    /**
     * Static and volatile, so it lasts for the process lifetime and is seen across worker threads;
     * it starts false again after a process restart.
     */
    public static volatile boolean sRanOnce = false;

    /**
     * Hands the intent to the base class's enqueue with this class as the target service.
     */
    public static void enqueue(Intent intent) {
        EvernoteJobIntentService.enqueue(ReminderService.class, intent);
    }

    /**
     * Enqueues an intent with no action and only the run-once flag, so it passes through
     * handleSingleActions unhandled and reaches the scheduling path; it is skipped entirely when
     * no account is logged in.
     */
    public static void startServiceIfNeeded() {
        if (Global.accountManager().isLoggedIn()) {
            LOGGER.debug("OnBoot:Launching reminder service");
            Intent intent = new Intent();
            intent.putExtra(REMINDER_RUN_IF_FIRST_TIME, true);
            enqueue(intent);
            LOGGER.debug("OnBoot:Launched reminder service");
        }
    }

    /**
     * Returns true whenever the action is one of the four reminder actions, including when input
     * is invalid or something throws, so the caller stops; any other action returns false. Each
     * branch starts a ReminderAsyncTask whose callback logs failures and, on success, calls
     * ReminderUtil.startReminderService; the remove, done and undone branches make that call only
     * when the note had a non-zero due date before the change.
     */
    public boolean handleExternalActions(Intent intent) {
        final String action = intent.getAction();
        // Resolved once up front from the intent, falling back to the active account, and shared
        // by all four branches.
        final AppAccount account = Global.accountManager().getAccountOrActive(intent);

        if (REMINDER_ACTION_CHANGE_DATE.equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_GUID);
                final String linkedNbGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_LINKEDNB_GUID);
                // A missing extra yields the -1 default, which is rejected below; a real due date
                // of exactly -1 would be rejected the same way.
                final long newDueDate = intent.getLongExtra(EXTRA_REMINDER_NEW_DUE_DATE, -1);

                // Returning true even for bad input keeps a recognised action from being treated
                // as a scheduling request by the caller.
                if (TextUtils.isEmpty(noteGuid) || newDueDate == -1) {
                    LOGGER.error("ReminderService: external date change, guid or date invalid");
                    return true;
                }
                LOGGER.debug("ReminderService: external date change for guid = " + noteGuid + " time = " + newDueDate);

                // The callback gets either result, with a non-null exception on failure, or
                // cancelled, which does nothing here.
                ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(),
                        account, noteGuid, linkedNbGuid, new IAsyncTaskResult() {
                    @Override
                    public void result(Exception exception, Object result) {
                        if (exception != null) {
                            LOGGER.debug("ReminderService: external date change", exception);
                        } else {
                            // Only a successful change leads to this call; a failed change is
                            // logged at debug level and no other step follows it.
                            ReminderUtil.startReminderService(getApplicationContext());
                            LOGGER.debug("ReminderService: external date change successful");
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                });
                reminderAsyncTask.addReminder(newDueDate, true, true, false);
            } catch (Exception e) {
                LOGGER.debug("ReminderService: external date change", e);
            }
            return true;
        } else if (REMINDER_ACTION_REMOVE.equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_GUID);
                final String linkedNbGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_LINKEDNB_GUID);
                if (TextUtils.isEmpty(noteGuid)) {
                    LOGGER.error("ReminderService: external remove reminder, guid invalid");
                    return true;
                }

                // Read before removeReminder starts, so hasDueDate reflects the reminder as it was
                // before removal; a null info counts the same as a zero due date.
                final ReminderUtil.ReminderInfo reminderInfo =
                        ReminderUtil.getNoteReminderInfo(account, noteGuid, linkedNbGuid, false);
                // Declared final so the anonymous callback can capture it.
                final boolean hasDueDate = reminderInfo != null && reminderInfo.getTaskDueDate() != 0;
                LOGGER.debug("ReminderService: external remove reminder for guid = " + noteGuid);

                ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(),
                        account, noteGuid, linkedNbGuid, new IAsyncTaskResult() {
                    @Override
                    public void result(Exception exception, Object result) {
                        if (exception != null) {
                            LOGGER.debug("ReminderService: external remove reminder", exception);
                        } else {
                            if (hasDueDate) {
                                ReminderUtil.startReminderService(getApplicationContext());
                            }
                            LOGGER.debug("ReminderService: external remove reminder successful");
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                });
                reminderAsyncTask.removeReminder(true, true);
            } catch (Exception e) {
                LOGGER.debug("ReminderService: external remove reminder", e);
            }
            return true;
        } else if (REMINDER_ACTION_MARK_DONE.equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_GUID);
                final String linkedNbGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_LINKEDNB_GUID);
                if (TextUtils.isEmpty(noteGuid)) {
                    LOGGER.error("ReminderService: external mark done reminder, guid invalid");
                    return true;
                }
                LOGGER.debug("ReminderService: external mark done reminder for guid = " + noteGuid);
                // Same pre-change due-date check as the remove branch; a reminder without a due
                // date completes without the follow-up call.
                final ReminderUtil.ReminderInfo reminderInfo =
                        ReminderUtil.getNoteReminderInfo(account, noteGuid, linkedNbGuid, false);
                final boolean hasDueDate = reminderInfo != null && reminderInfo.getTaskDueDate() != 0;

                ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(),
                        account, noteGuid, linkedNbGuid, new IAsyncTaskResult() {
                    @Override
                    public void result(Exception exception, Object result) {
                        if (exception != null) {
                            LOGGER.debug("ReminderService: external mark done reminder", exception);
                        } else {
                            if (hasDueDate) {
                                ReminderUtil.startReminderService(getApplicationContext());
                            }
                            LOGGER.debug("ReminderService: external mark done reminder successful");
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                });
                reminderAsyncTask.completeReminder(true, true);
            } catch (Exception e) {
                LOGGER.debug("ReminderService: external mark done reminder", e);
            }
            return true;
        } else if (REMINDER_ACTION_MARK_UNDONE.equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_GUID);
                final String linkedNbGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_LINKEDNB_GUID);
                if (TextUtils.isEmpty(noteGuid)) {
                    LOGGER.error("ReminderService: external mark undone reminder, guid invalid");
                    return true;
                }

                LOGGER.debug("ReminderService: external mark undone reminder for guid = " + noteGuid);
                // Same pre-change due-date check as the remove branch, taken before the reminder
                // is marked undone.
                final ReminderUtil.ReminderInfo reminderInfo =
                        ReminderUtil.getNoteReminderInfo(account, noteGuid, linkedNbGuid, false);
                final boolean hasDueDate = reminderInfo != null && reminderInfo.getTaskDueDate() != 0;

                ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(),
                        account, noteGuid, linkedNbGuid, new IAsyncTaskResult() {
                    @Override
                    public void result(Exception exception, Object result) {
                        if (exception != null) {
                            LOGGER.debug("ReminderService: external mark undone reminder", exception);
                        } else {
                            if (hasDueDate) {
                                ReminderUtil.startReminderService(getApplicationContext());
                            }
                            LOGGER.debug("ReminderService: external mark undone reminder successful");
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                });
                reminderAsyncTask.undoReminderDone(true, true);
            } catch (Exception e) {
                LOGGER.debug("ReminderService: external mark undone reminder", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the intent was consumed either as an external action or through one of the
     * notification flags, and false when nothing applied, which lets onHandleWork go on to
     * scheduling. Analytics events are sent after each try block, so they are recorded even if the
     * handling threw; the delay branch sends none.
     */
    public final boolean handleSingleActions(Intent intent) {
        final String action = intent.getAction();
        String noteGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_GUID);
        String linkedNotebookGuid = intent.getStringExtra(EXTRA_REMINDER_NOTE_LINKEDNB_GUID);
        Bundle reminderPendingIntentIds = intent.getBundleExtra(EXTRA_REMINDER_PENDING_INTENT_IDS);
        // Application context is used for startActivity, which is why the view intent below
        // carries FLAG_ACTIVITY_NEW_TASK, as Android requires outside an activity.
        Context context = Evernote.getEvernoteApplicationContext();

        // An action that is not one of the four reminder actions falls through to the flag checks
        // below instead of being rejected.
        if (!TextUtils.isEmpty(action) && handleExternalActions(intent)) {
            return true;
        }

        // False by default, so an intent without the flag is handled as a note reminder.
        final boolean isTaskReminder = intent.getBooleanExtra(EXTRA_REMINDER_TYPE_FLAG, false);
        final boolean isFleFirstReminder = intent.getBooleanExtra(EXTRA_IS_FLE_FIRST_REMINDER, false);
        final AppAccount account = Global.accountManager().getAccountOrActive(intent);

        if (intent.getBooleanExtra(REMINDER_USER_CLEARED_NOTIFICATION, false)) {
            try {
                LOGGER.info("ReminderService: user cleared notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNotebookGuid);
                // noteGuid.hashCode() is the id, matching the notification_id put on the view
                // intent below; a null guid throws here, and that is caught and logged.
                NotificationUtil.cancelPendingIntent(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), reminderPendingIntentIds);
            } catch (Exception e) {
                LOGGER.error("ReminderService: error during handling cleared notification", e);
            }
            if (isFleFirstReminder) {
                GATracker.trackDataWarehouseEvent(
                        "split_test_action", "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_dismissed");
            } else {
                GATracker.trackDataWarehouseEvent("notification",
                        "reminder", "dismissed");
            }
        } else if (intent.getBooleanExtra(REMINDER_USER_CLICKED_DONE, false)) {
            try {
                LOGGER.info("ReminderService: user clicked done on notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNotebookGuid);
                NotificationUtil.cancelReminderNotification(account, noteGuid, linkedNotebookGuid, reminderPendingIntentIds);

                // Task reminders only have their notification cancelled; note reminders are also
                // marked complete.
                if (!isTaskReminder) {
                    //mark the note reminder as done
                    ReminderAsyncTask.completeReminder(context, account, noteGuid, linkedNotebookGuid, true, true);
                }
                LOGGER.info("ReminderService: user clicked on done handled,returning");
            } catch (Exception e) {
                LOGGER.error("ReminderService: error during handling click done", e);
            }
            if (isFleFirstReminder) {
                GATracker.trackDataWarehouseEvent(
                        "split_test_action", "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_mark_done");
            } else {
                GATracker.trackDataWarehouseEvent("notification", "reminder", "mark_done");
            }
        } else if (intent.getBooleanExtra(REMINDER_USER_SHOW_NOTE, false)) {
            try {
                LOGGER.info("ReminderService: user clicked on notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNotebookGuid);
                NotificationUtil.cancelPendingIntent(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), reminderPendingIntentIds);

                if (!isTaskReminder) {  //is a note reminder
                    // Builds a view intent for the note-linking URI with the account attached, and
                    // the URI is registered through addToWhitelistUri before the activity is
                    // started.
                    Intent intentToShow = new Intent(Intent.ACTION_VIEW);
                    Global.accountManager().putAccount(intentToShow, account);
                    intentToShow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uriToShow = NoteLinkHelper.getEvernoteNoteLinkingUri(account, noteGuid, linkedNotebookGuid);
                    EvernoteProvider.addToWhitelistUri(uriToShow);
                    intentToShow.setData(uriToShow);
                    intentToShow.putExtra("notification_id", noteGuid.hashCode());
                    context.startActivity(intentToShow);
                }

                LOGGER.info("ReminderService: user clicked on notification handled,returning");
            } catch (Exception e) {
                LOGGER.error("ReminderService: error during handling click notification", e);
            }
            if (isFleFirstReminder) {
                GATracker.trackDataWarehouseEvent(
                        "split_test_action", "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_opened");
            } else {
                GATracker.trackDataWarehouseEvent("notification", "reminder", "opened");
            }
        } else if (intent.getBooleanExtra(REMINDER_USER_DELAY_ONE_HOUR, false)) {
            // Only cancels the delayed-task notification; no new due date is set here.
            try {
                LOGGER.info("ReminderService: user clicked done on notification task guid = " + noteGuid);
                NotificationUtil.cancelDelayTaskNotification(account, noteGuid, linkedNotebookGuid, reminderPendingIntentIds);
            } catch (Exception e) {
                LOGGER.error("ReminderService: error during handling click notification", e);
            }
        } else {
            // No flag matched, so the caller treats the intent as a scheduling request.
            return false;
        }
        return true;
    }


    /**
     * Timing uses nanoTime and the finally block logs elapsed milliseconds on every exit,
     * including the early returns. All exceptions are logged and swallowed, so a failure never
     * reaches the job framework.
     */
    @Override
    public void onHandleWork(@NonNull final Intent intent) {

        long ts = System.nanoTime();

        try {
            AppAccount account = Global.accountManager().getAccountOrActive(intent);
            // A logged-out account stops everything, including notification button presses.
            if (!account.isLoggedIn()) {
                LOGGER.debug("ReminderService: user not logged in");
                return;
            }

            if (handleSingleActions(intent)) {
                return;
            }

            // sRanOnce is set by every run that reaches this point, not only run-once ones. For
            // example, after an ordinary scheduling request, a later boot-time request in the same
            // process returns here without rescheduling.
            boolean runOnce = intent.getBooleanExtra(REMINDER_RUN_IF_FIRST_TIME, false);
            if (runOnce && sRanOnce) {
                LOGGER.info("ReminderService: Service has already run once, returning");
                return;
            }

            sRanOnce = true;

            //run the job shortly
            ReminderJob.scheduleJob(System.currentTimeMillis() + 5 * 1000);

        } catch (Exception e) {
            LOGGER.error("ReminderService:error", e);
        } finally {
            long endTs = System.nanoTime();
            LOGGER.debug("ReminderService: total time to run = " + ((endTs - ts) / 1000000) + " millis");
        }
    }

    /**
     * Runs under TAG and keeps itself going: each run may fire the reminders packed into its
     * extras, then scans and schedules the next run, which replaces any pending one.
     */
    public static final class ReminderJob extends Job {

        /**
         * Four parallel arrays written by scheduleJob; index i in each array describes the same
         * reminder, and fireAlarmNotifications rejects them unless all four lengths match.
         */
        public static final String EXTRA_REMINDER_TYPE_FLAGS = "EXTRA_REMINDER_TYPE_FLAGS";
        public static final String EXTRA_REMINDER_ACCOUNT_IDS = "EXTRA_REMINDER_ACCOUNT_IDS";
        public static final String EXTRA_REMINDER_NOTE_GUIDS = "EXTRA_REMINDER_NOTE_GUIDS";
        public static final String EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS = "EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS";

        /**
         * Fires any packed notifications before scanning, so the next schedule is computed after
         * the current batch is handled. The method returns SUCCESS on every path.
         */
        @Override
        @NonNull
        public Result onRunJob(Params params) {

            Context context = getContext();
            if (params != null) {
                PersistableBundleCompat extras = params.getExtras();

                boolean isAlarmNotification = extras.getBoolean(REMINDER_ALARM_NOTIFICATION, false);
                if (isAlarmNotification) {
                    fireAlarmNotifications(extras);
                }
            }

            // Computed once per run and used for both the scan and the fallback reschedule time.
            Pair<Date, Date> rangeDate = getReminderWindowsStartAndEnd();

            //we found a reminder invalidate flag
            if (Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.exists() && hasReminders()) {
                Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.clear();
                LOGGER.info("ReminderService.scheduleJob: lets invalidate first reminder experiment since number of reminders is non-zero");
            }

            TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> alarmMap = getUpcomingAlarms(rangeDate);

            // With nothing due in the window, at most one account gets an inactivity notification,
            // because the loop breaks after the first send. The job then reschedules itself for
            // the window end; at 10:25 that next run is at 13:00.
            if (alarmMap.isEmpty()) {
                Iterator<AppAccount> accountIterator = Global.accountManager().getAccounts().iterator();
                while (accountIterator.hasNext()) {
                    AppAccount iteratedAccount = accountIterator.next();
                    if (InactivityReceiver.shouldSendInactiveNotification(context, iteratedAccount)) {
                        InactivityReceiver.sendInactiveNotification(context, iteratedAccount);
                        //only send for one account
                        break;
                    }
                }

                scheduleJob(rangeDate.second.getTime());
                LOGGER.info("ReminderService: no reminders found for period between " + rangeDate.first + " and " + rangeDate.second + " alarm set for next interval!");
                return Result.SUCCESS;
            }

            LOGGER.info("ReminderService: [" + alarmMap.size() + "] reminder found for period between " + rangeDate.first + " and " + rangeDate.second);

            // Reschedules at the earliest key, packing only the reminders stored under that exact
            // key.
            scheduleJob(alarmMap);

            return Result.SUCCESS;
        }

        /**
         * The map must be non-empty, since TreeMap.firstKey throws NoSuchElementException on an
         * empty map.
         */
        public static void scheduleJob(@NonNull TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> alarmMap) {
            scheduleJob(alarmMap.firstKey(), alarmMap);
        }

        /**
         * Removes every job under TAG; the log line appears only when at least one job was
         * actually cancelled.
         */
        public static void cancelJob() {
            int cancelled = JobManager.instance().cancelAllForTag(TAG);
            if (cancelled > 0) {
                LOGGER.info("ReminderService:cancelJob");
            }
        }

        /**
         * Schedules a scan-only run with no packed reminders, so that run will not fire
         * notifications before it scans.
         */
        public static void scheduleJob(long millis) {
            scheduleJob(millis, null);
        }

        /**
         * Cancels pending jobs first so the new request replaces them. With a map, the passed time
         * is overwritten by the earliest key, and only that key's reminders are packed; later keys
         * are found again by the next run's scan. The delay is clamped to at least one second, so
         * a time already 30 seconds in the past runs after 1000 ms.
         */
        public static void scheduleJob(long millis, @Nullable TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> alarmMap) {

            cancelJob(); //cancel any existing jobs

            //schedule next run
            int personReminders = 0;
            // These counters, like taskReminders, feed only the log line and the guard below.
            int linkedReminders = 0;

            PersistableBundleCompat extrasBundle = new PersistableBundleCompat();

            if (alarmMap != null) {
                extrasBundle.putBoolean(REMINDER_ALARM_NOTIFICATION, true);
                //just get the first time out
                millis = alarmMap.firstKey();

                List<Integer> allAccountIds = new ArrayList<>();
                List<String> allReminders = new ArrayList<>();
                List<String> allLinkedNBGuids = new ArrayList<>();
                List<Integer> allTypeFlags = new ArrayList<>();

                int taskReminders = 0;

                for (ReminderUtil.ReminderInfo reminder : alarmMap.get(alarmMap.firstKey())) {
                    allAccountIds.add(reminder.getAccountId());
                    allReminders.add(reminder.getGuid());
                    allLinkedNBGuids.add(reminder.getNBGuid());
                    // Written as 1 for TASK_REMINDER_TYPE and 0 for NOTE_REMINDER_TYPE; a non-task
                    // reminder with a null notebook guid counts as personal, otherwise it counts
                    // as linked.
                    allTypeFlags.add(reminder.isTaskReminder ? 1 : 0);

                    if (reminder.isTaskReminder) {
                        taskReminders++;
                    } else if (reminder.getNBGuid() == null) {
                        personReminders++;
                    } else {
                        linkedReminders++;
                    }
                }


                // If the first key's list is empty, the alarm flag is still set but no arrays are
                // written. fireAlarmNotifications then finds the keys missing, logs, and returns.
                if (taskReminders > 0 || personReminders > 0 || linkedReminders > 0) {

                    int[] accountIds = copyFromList(allAccountIds);
                    extrasBundle.putIntArray(EXTRA_REMINDER_TYPE_FLAGS, copyFromList(allTypeFlags));
                    extrasBundle.putIntArray(EXTRA_REMINDER_ACCOUNT_IDS, accountIds);
                    extrasBundle.putStringArray(EXTRA_REMINDER_NOTE_GUIDS, allReminders.toArray(new String[0]));
                    extrasBundle.putStringArray(EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS, allLinkedNBGuids.toArray(new String[0]));
                }
            }

            new JobRequest.Builder(TAG)
                    .setExact(Math.max(1000, millis - System.currentTimeMillis()))
                    .setExtras(extrasBundle)
                    .build()
                    .scheduleAsync();

            LOGGER.info("personal reminders = " + personReminders + " linked_reminders = " + linkedReminders + " alarm set for:" + new Date(millis));
            LOGGER.info("scheduleJob time = " + new Date(millis).toString());
        }

        /**
         * Checks the packed arrays for presence and equal length before touching any of them, and
         * bails out with a log otherwise. Each reminder is handled on its own: unknown accounts
         * are skipped, and one reminder's exception is logged without stopping the rest.
         */
        public final void fireAlarmNotifications(PersistableBundleCompat extras) {


            int[] accountIds = null;
            if (extras.containsKey(EXTRA_REMINDER_ACCOUNT_IDS)) {
                accountIds = extras.getIntArray(EXTRA_REMINDER_ACCOUNT_IDS);
            }

            int[] typeFlags = null;
            if (extras.containsKey(EXTRA_REMINDER_TYPE_FLAGS)) {
                typeFlags = extras.getIntArray(EXTRA_REMINDER_TYPE_FLAGS);
            }

            List<String> noteGuid = null;
            if (extras.containsKey(EXTRA_REMINDER_NOTE_GUIDS)) {
                String[] guids = extras.getStringArray(EXTRA_REMINDER_NOTE_GUIDS);
                noteGuid = Arrays.asList(guids);
            }

            List<String> linkedNbGuid = null;
            if (extras.containsKey(EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS)) {
                String[] linkedGuids = extras.getStringArray(EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS);
                linkedNbGuid = Arrays.asList(linkedGuids);
            }

            LOGGER.debug("ReminderService::alarm_notification:  accountIds = " + (accountIds == null ? "null" : accountIds.length)
                    + " guid = " + (noteGuid == null ? "null" : noteGuid.size()) +
                    " linkedNBGuid = " + (linkedNbGuid == null ? "null" : linkedNbGuid.size()));
            if (noteGuid == null || linkedNbGuid == null || accountIds == null || typeFlags == null) {
                LOGGER.error("ReminderService::alarm_notification: no guids present");
                return;
            }

            if ((accountIds.length != noteGuid.size()) || (noteGuid.size() != linkedNbGuid.size())
                    || (noteGuid.size() != typeFlags.length)) {
                LOGGER.error("ReminderService::alarm_notification: arg lists are different lengths");
                return;
            }

            // Only the first notification that actually fires makes a sound. With three reminders,
            // the first sounds and the next two are silent; if the first returns false, the second
            // still sounds.
            boolean shouldBeep = true;

            for (int i = 0; i < noteGuid.size(); i++) {
                // Account ids that no longer resolve, for example after sign-out, are skipped
                // without logging.
                AppAccount account = Global.accountManager().getAccount(accountIds[i]);
                if (account == null) {
                    continue;
                }

                ReminderUtil.ReminderInfo reminderInfo = null;
                String noteGuidToUse = noteGuid.get(i);

                if (typeFlags[i] == NOTE_REMINDER_TYPE) {
                    // The guid is replaced by EvernoteService.getUpdatedGuid before lookup, and
                    // the replaced value is the one used for the notification and the logs.
                    noteGuidToUse = EvernoteService.getUpdatedGuid(account, noteGuid.get(i), 0);
                    reminderInfo = ReminderUtil.getNoteReminderInfo(account, noteGuidToUse, linkedNbGuid.get(i));
                }

                // Entries whose type flag is not NOTE_REMINDER_TYPE keep a null info and take the
                // not-found branch.
                if (reminderInfo != null) {
                    try {
                        boolean reminderFired =
                                NotificationUtil.notifyReminders(account, noteGuidToUse, linkedNbGuid.get(i),
                                        new Date(reminderInfo.getTaskDueDate()), shouldBeep, false, typeFlags[i] == TASK_REMINDER_TYPE);
                        if (reminderFired) {
                            shouldBeep = false;
                            LOGGER.debug("ReminderService::alarm_notification: notification sent for guid = " + noteGuidToUse + " linkedNB = " + linkedNbGuid.get(i));
                        } else {
                            LOGGER.debug("ReminderService::alarm_notification: notification NOT sent for guid = " + noteGuidToUse + " linkedNB = " + linkedNbGuid.get(i));
                        }
                    } catch (Exception e) {
                        LOGGER.error("ReminderService::ERROR alarm_notification: notification NOT sent for guid = " + noteGuidToUse + " linkedNB = " + linkedNbGuid.get(i), e);

                    }
                } else {
                    LOGGER.error("ReminderService::ERROR (reminder not found)notification NOT sent for guid = " + noteGuidToUse + " linkedNB = " + linkedNbGuid.get(i));
                }
            }
        }

        /**
         * Merges personal (true) and linked (false) reminders from every account into one TreeMap,
         * where ascending keys put the earliest first. Each query is wrapped separately, so one
         * account's failure only drops that part and the other results are kept.
         */
        public final TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> getUpcomingAlarms(Pair<Date, Date> rangeDate) {
            TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> alarmMap = new TreeMap<>();
            Iterator<AppAccount> accountIterator = Global.accountManager().getAccounts().iterator();
            while (accountIterator.hasNext()) {
                AppAccount account = accountIterator.next();

                try {
                    ReminderUtil.getReminders(account, true, alarmMap, rangeDate.first, rangeDate.second);  //get the personal reminders
                } catch (Exception e) {
                    LOGGER.error("ReminderService: could not get personal reminders", e);
                }

                try {
                    ReminderUtil.getReminders(account, false, alarmMap, rangeDate.first, rangeDate.second);  //get the linked notebook reminders
                } catch (Exception e) {
                    LOGGER.error("ReminderService: could not get linked reminders", e);
                }
            }
            return alarmMap;
        }

        /**
         * Only seconds and then minutes are cleared; milliseconds carry over from the current time
         * into both ends of the window.
         */
        public final Pair<Date, Date> getReminderWindowsStartAndEnd() {
            Date dNow = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dNow);
            calendar.set(Calendar.SECOND, 0);
            Date startDate = calendar.getTime();

            calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.HOUR, REMINDER_INTERVAL_BOUNDARY);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date endDate = calendar.getTime();
            return new Pair<>(startDate, endDate);
        }

        /**
         * Returns on the first account with any personal or linked reminder; a failing query is
         * logged and counted as no reminders for that query.
         */
        public final boolean hasReminders() {
            Iterator<AppAccount> accountIterator = Global.accountManager().getAccounts().iterator();
            while (accountIterator.hasNext()) {
                AppAccount account = accountIterator.next();

                try {
                    int personalReminders = ReminderUtil.getNumberOfReminders(account, true, false);
                    if (personalReminders > 0) {
                        LOGGER.debug("hasReminders(): ReminderService: has personal reminders");
                        return true;
                    }
                } catch (Exception e) {
                    LOGGER.error("hasReminders(): ReminderService: could not get personal reminders", e);
                }

                try {
                    int linkedReminders = ReminderUtil.getNumberOfReminders(account, false, false);
                    if (linkedReminders > 0) {
                        LOGGER.debug("hasReminders(): ReminderService: has linked reminders");
                        return true;
                    }
                } catch (Exception e) {
                    LOGGER.error("hasReminders(): ReminderService: could not get linked reminders", e);
                }
            }
            return false;
        }

        /**
         * Unboxes into a new array in list order; a null or empty list gives an empty array rather
         * than null.
         */
        public static int[] copyFromList(List<Integer> list) {
            if (list == null || list.size() == 0) {
                return new int[0];
            }
            int[] ret = new int[list.size()];

            int i = 0;
            for (Integer e : list) {
                ret[i++] = e;
            }
            return ret;
        }
    }

    /**
     * A helper BroadcastReceiver that hands the wrapped intent over to {@link ReminderService}.
     */
    public final static class StartReminderServiceReceiver extends BroadcastReceiver {

        /**
         * Key for the wrapped service intent, stored as a Parcelable extra on the broadcast.
         */
        public static final String EXTRA_INTENT = "EXTRA_INTENT";

        /**
         * @param intent the intent to pass to the service. It is passed to
         *               {@link ReminderService#enqueue(Intent)} when the broadcast is received
         */
        public static Intent createIntent(Intent intent) {
            // Explicitly targets this receiver class through the application context, so the
            // broadcast is delivered only here.
            return new Intent(Evernote.getEvernoteApplicationContext(), StartReminderServiceReceiver.class)
                    .putExtra(EXTRA_INTENT, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null broadcast or a broadcast without the wrapped intent is dropped; only a
            // present wrapped intent is enqueued, unchanged.
            if (intent == null) return;

            Intent serviceIntent = intent.getParcelableExtra(EXTRA_INTENT);
            if (serviceIntent == null) {
                LOGGER.error("Intent didn't contain the service intent");
                return;
            }

            ReminderService.enqueue(serviceIntent);
        }
    }

}
