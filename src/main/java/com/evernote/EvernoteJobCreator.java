/*
 * Maps job tags to new Job objects for the job library, and routes that library's log output to
 * Timber. Each call to create builds a fresh job, and a tag that is not listed is logged at info
 * level and gives null.
 */
package com.evernote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.util.JobLogger;
import com.evernote.billing.BillingHelper;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.MessagePollSyncJob;
import com.evernote.client.MessageSyncJob;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.NotificationUtil;
import com.evernote.util.UpsellUtil;

import timber.log.Timber;

/**
 * Here you can specify which job should be created for the given tag.
 */
public class EvernoteJobCreator implements JobCreator {

    public static final Logger LOGGER = Logger.getLogger(EvernoteJobCreator.class);

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // Tags must match these strings exactly; the matching is case sensitive.
        switch (tag) {
            case "DelayedSyncJob":
                return new SyncService.DelayedSyncJob();
            case "ReminderService":
                return new ReminderService.ReminderJob();
            // Both tags create the same job class.
            case "BackgroundTaskService_LOCAL":
            case "BackgroundTaskService_ALL":
                return new BackgroundTaskService();
            case "BillingAlarmJob":
                return new BillingHelper.BillingAlarmJob();
            case "RevokedAuthTokenJob":
                return new RevokedAuthTokenJob();
            case "MessageSyncJob":
                return new MessageSyncJob();
            case "StorageMigrationJob":
                return new StorageMigrationJob();
            case "MessagePollSyncJob":
                return new MessagePollSyncJob();
            case "ENOperationJob":
                return new ENOperationService.ENOperationJob();
            case "NotificationUtil.NotificationJob":
                return new NotificationUtil.NotificationJob();
            case "DesktopEducationCardFollowupJob":
                return new UpsellUtil.DesktopEducationCardFollowupJob();
            default:
                // The message ends with a space because the helper appends the tag directly.
                JobCreatorLogHelper.logInfo("Couldn't create job for tag ", tag, LOGGER);
                return null;
        }
    }

    /**
     * Passes each log entry to Timber, moving the throwable ahead of the message to fit Timber's
     * argument order.
     */
    public static class JobLibraryLogger implements JobLogger {
        @Override
        public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t) {
            Timber.INSTANCE.log(priority, tag, t, message);
        }
    }
}
