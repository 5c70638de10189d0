/*
 * Holds static settings for the whole process. Messages sent through log go to every logger
 * registered with addLogger, and with none added they go nowhere. The API switch and the API 14
 * flag are only stored.
 */
package com.evernote.android.job;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.util.JobLogger;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Global settings of the job library; set before JobManager.create.
 */
public final class JobConfig {

    private static final String TAG = "JobManager";

    /**
     * Copy-on-write so log can iterate without locking while another thread adds a logger.
     */
    private static final List<JobLogger> LOGGERS = new CopyOnWriteArrayList<>();
    private static final EnumSet<JobApi> DISABLED_APIS = EnumSet.noneOf(JobApi.class);
    private static volatile boolean sForceAllowApi14;

    private JobConfig() {
    }

    public static void addLogger(@NonNull JobLogger logger) {
        LOGGERS.add(logger);
    }

    /**
     * Recorded only: the platform back ends used here work on every supported API level.
     */
    public static void setForceAllowApi14(boolean forceAllowApi14) {
        sForceAllowApi14 = forceAllowApi14;
    }

    /**
     * synchronized because EnumSet is not safe for concurrent changes.
     */
    public static synchronized void setApiEnabled(@NonNull JobApi api, boolean enabled) {
        if (enabled) {
            DISABLED_APIS.remove(api);
        } else {
            DISABLED_APIS.add(api);
        }
    }

    /**
     * Each logger receives the fixed tag JobManager with the priority and throwable passed in.
     */
    static void log(int priority, @NonNull String message, @Nullable Throwable t) {
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, TAG, message, t);
        }
    }

    static void log(@NonNull String message) {
        log(Log.DEBUG, message, null);
    }
}
