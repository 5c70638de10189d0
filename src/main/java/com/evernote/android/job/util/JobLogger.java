package com.evernote.android.job.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the job library's log messages; added through JobConfig.addLogger.
 */
public interface JobLogger {

    /**
     * @param priority an android.util.Log priority, e.g. Log.INFO
     */
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t);
}
