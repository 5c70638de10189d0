/*
 * Holds a single constant, GCM, which JobConfig.setApiEnabled adds to or removes from its disabled
 * set.
 */
package com.evernote.android.job;

/**
 * Scheduling back ends that JobConfig can switch off. JobManager schedules through the platform's
 * JobScheduler (PlatformJobService) and, for exact requests, AlarmManager (PlatformAlarmReceiver);
 * the Play Services scheduler (GCM) is not part of this build, so switching it off keeps the
 * behaviour as it is.
 */
public enum JobApi {
    GCM
}
