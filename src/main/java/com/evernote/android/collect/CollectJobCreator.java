/*
 * Maps job tags to new job instances for the job library; a null tag throws NullPointerException.
 */
package com.evernote.android.collect;

import androidx.annotation.NonNull;

import com.evernote.android.collect.notification.NotificationActionJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import java.util.Objects;

public class CollectJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        Objects.requireNonNull(tag);
        switch (tag) {
            case "CollectCleanUpJob":
                return new CollectCleanUpJob();
            case "CollectImagesJob":
                return new CollectImagesJob();
            case "UnblockCollectJob":
                return new UnblockCollectJob();
            case "CollectNotificationActionJob":
                return new NotificationActionJob();
            default:
                // An unknown tag yields null instead of a job.
                return null;
        }
    }
}
