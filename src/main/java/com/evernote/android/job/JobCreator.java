package com.evernote.android.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Makes the Job that runs requests of a tag. JobManager asks its creators in the order they were
 * added and uses the first Job returned.
 */
public interface JobCreator {

    /**
     * @return a new Job for the tag, or null when this creator does not know the tag
     */
    @Nullable
    Job create(@NonNull String tag);
}
