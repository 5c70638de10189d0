/*
 * Keeps a process-wide registry that creates one TimeTracker lazily for each integer id and
 * returns the same instance on every later call.
 */
package com.evernote.android.multishotcamera.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evernote.android.camera.util.TimeTracker;

/**
 * One shared {@link TimeTracker} per measured operation, so averages survive screens. The ids used are 1 (capture),
 * 3 (document processing), 4 (yuv conversion), 5 (frame analysis), 6 (photo compression) and 7 (pdf creation).
 */
public final class PerformanceTracker {

    /**
     * SparseArray isn't synchronized, so all access goes through the synchronized get method.
     */
    private static final SparseArray<TimeTracker> TRACKERS = new SparseArray<>();

    private PerformanceTracker() {
        // no instances
    }

    @NonNull
    public static synchronized TimeTracker get(int id) {
        // First use of an id creates its tracker; later calls return the same instance, so timings
        // add up.
        TimeTracker tracker = TRACKERS.get(id);
        if (tracker == null) {
            tracker = new TimeTracker();
            TRACKERS.put(id, tracker);
        }
        return tracker;
    }
}
