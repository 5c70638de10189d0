/*
 * Defines the work JobManager runs for a stored request. JobManager.runJob gets a fresh subclass
 * from a JobCreator, wraps the live request in Params and calls runJob, which records the context
 * and then calls onRunJob. The Result it returns decides whether the request is removed, kept or
 * run again after a back-off; a thrown exception counts as FAILURE.
 */
package com.evernote.android.job;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * Work that runs for a JobRequest. JobManager gets a new instance from its JobCreators for each
 * run and calls {@link #onRunJob} on a background thread.
 */
public abstract class Job {

    public enum Result {
        /** Done. A one-off request is removed; a periodic one runs again next period. */
        SUCCESS,
        /** Failed, not to be retried. A one-off request is removed. */
        FAILURE,
        /** Failed, to be retried: a one-off request runs again after a back-off that doubles. */
        RESCHEDULE
    }

    /**
     * Null until runJob sets it, so getContext is only meaningful from onRunJob onward.
     */
    private Context mContext;

    @NonNull
    protected abstract Result onRunJob(@NonNull Params params);

    /**
     * The application context; set before {@link #onRunJob} is called.
     */
    public final Context getContext() {
        return mContext;
    }

    /**
     * Called by JobManager.runJob on the thread that runs the job; the context is stored first so
     * onRunJob can already use getContext.
     */
    final Result runJob(@NonNull Context context, @NonNull Params params) {
        mContext = context;
        return onRunJob(params);
    }

    /**
     * What a run knows about its request.
     */
    public static final class Params {

        /**
         * The live stored request, not a snapshot: getFailureCount reads the count that
         * JobManager's finish raises on each RESCHEDULE.
         */
        private final JobRequest mRequest;

        Params(@NonNull JobRequest request) {
            mRequest = request;
        }

        public int getId() {
            return mRequest.getJobId();
        }

        /**
         * The persisted extras; empty when none were set.
         */
        @NonNull
        public PersistableBundleCompat getExtras() {
            return mRequest.getExtras();
        }

        /**
         * Extras kept in memory only: empty when the app was restarted since scheduling.
         */
        @NonNull
        public Bundle getTransientExtras() {
            return mRequest.getTransientExtras();
        }

        /**
         * How many runs of this request ended with RESCHEDULE so far.
         */
        public int getFailureCount() {
            return mRequest.getFailureCount();
        }

        JobRequest getRequest() {
            return mRequest;
        }
    }
}
