/*
 * Tracks which activity was most recently created, started or resumed and whether it is still
 * visible, and watches activities that are waiting on a permission request. An activity marked
 * through setPermissionActivity is stored by hash code with false, and pausing flips its entry to
 * true. Two cases are reported as a leak: resuming an activity still flagged paused, or stopping
 * or destroying a marked activity that is finishing. A leak clears every mark and asks
 * PermissionManager to clear waiting threads for that activity. A FragmentNotification set for an
 * activity is delivered on its next resume, posted to the main looper, to every added fragment in
 * its tree. A marked activity's hash is saved in its instance state, and the recreated activity
 * hands it to PermissionManager.updateAsyncKey.
 */
package com.evernote.android.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.log.compat.Logger;

import java.util.List;

public final class ActivityVisibilityTracker implements Application.ActivityLifecycleCallbacks {
    public static final String KEY_PERMISSION_ACTIVITY = "KEY_PERMISSION_ACTIVITY";
    public FragmentNotification mFragmentNotification;
    public final Handler mHandler;
    public Activity mLastActivity;
    /**
     * Keyed by activity hash. False means marked and not paused since, true means paused since
     * being marked, and no entry means not a permission activity.
     */
    public final SparseBooleanArray mPermissionActivities;
    public final PermissionManager mPermissionManager;
    /**
     * Set true on create, start and resume. Cleared only when the activity that stops is the last
     * one recorded.
     */
    public boolean mVisible;

    /**
     * A permission result waiting to be sent to the fragments of the activity whose hash is
     * mActivityHash.
     */
    public static final class FragmentNotification {
        public final int mActivityHash;
        public final int[] mGrantResults;
        public final String[] mPermissions;

        private FragmentNotification(int activityHash, String[] permissions, int[] grantResults) {
            this.mActivityHash = activityHash;
            this.mPermissions = permissions;
            this.mGrantResults = grantResults;
        }
    }

    public ActivityVisibilityTracker(PermissionManager permissionManager) {
        this.mPermissionManager = permissionManager;
        // Uses the main looper so posted work runs on the thread that delivers the lifecycle
        // callbacks.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mPermissionActivities = new SparseBooleanArray();
    }

    /**
     * Runs on both stop and destroy. A marked activity that is finishing cannot receive its
     * result, so it counts as a leak.
     */
    public final void checkFinishLeak(Activity activity) {
        if (isPermissionActivity(activity) && activity.isFinishing()) {
            onLeakDetected(activity, "ensure that that you don't finish a activity which is waiting for a permission");
        }
    }

    /**
     * Identity is the hash code, so two distinct activities with equal hash codes would share one
     * entry.
     */
    public final int key(Activity activity) {
        return activity.hashCode();
    }

    /**
     * Depth-first: each added fragment's child fragments are notified before the fragment itself.
     * A null manager or an empty fragment list does nothing.
     */
    public final void notifyFragments(FragmentManager fragmentManager, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<Fragment> fragments;
        if (fragmentManager != null && (fragments = fragmentManager.getFragments()) != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    notifyFragments(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public Activity getLastActivity() {
        return this.mLastActivity;
    }

    public final boolean isPermissionActivity(Activity activity) {
        return this.mPermissionActivities.indexOfKey(key(activity)) >= 0;
    }

    /**
     * Returns false both for unmarked activities and for marked ones that have not paused yet.
     */
    public final boolean isPermissionActivityPaused(Activity activity) {
        return this.mPermissionActivities.get(key(activity), false);
    }

    public boolean isVisible() {
        return this.mVisible;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.mLastActivity = activity;
        this.mVisible = true;
        if (bundle != null) {
            int savedKey = bundle.getInt(KEY_PERMISSION_ACTIVITY, -1);
            // The default is -1, and only positive keys are passed on, so a saved hash that is
            // zero or negative is ignored.
            if (savedKey > 0) {
                this.mPermissionManager.updateAsyncKey(activity, savedKey, null);
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        // Forgets the last activity only when it is the one being destroyed. mVisible is left
        // unchanged here.
        if (activity == this.mLastActivity) {
            this.mLastActivity = null;
        }
        checkFinishLeak(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        // Only activities already marked flip to true. Others are not added.
        if (isPermissionActivity(activity)) {
            this.mPermissionActivities.put(key(activity), true);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(final Activity activity) {
        this.mLastActivity = activity;
        this.mVisible = true;
        // A marked activity that is still flagged paused has gone through a pause and resume
        // without its mark being removed.
        if (isPermissionActivityPaused(activity)) {
            onLeakDetected(activity, "ensure that you call PermissionManager#onRequestPermissionsResult()");
        }
        FragmentNotification fragmentNotification = this.mFragmentNotification;
        // Compares with activity.hashCode(), the same value key() uses.
        if (fragmentNotification != null && fragmentNotification.mActivityHash == activity.hashCode()) {
            // The call is posted so the fragments get the result after resume returns. The request
            // code is always REQUEST_CODE_PERMISSION. The field is read when the runnable runs and
            // is cleared afterwards.
            this.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // For an activity that is not a FragmentActivity, the notification is simply
                    // dropped.
                    if (activity instanceof FragmentActivity) {
                        ActivityVisibilityTracker.this.notifyFragments(((FragmentActivity) activity).getSupportFragmentManager(), PermissionManager.REQUEST_CODE_PERMISSION, ActivityVisibilityTracker.this.mFragmentNotification.mPermissions, ActivityVisibilityTracker.this.mFragmentNotification.mGrantResults);
                    }
                    ActivityVisibilityTracker.this.mFragmentNotification = null;
                }
            });
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (isPermissionActivity(activity)) {
            // Stores this instance's hash so onActivityCreated of the recreated instance can pass
            // it on.
            bundle.putInt(KEY_PERMISSION_ACTIVITY, key(activity));
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        this.mLastActivity = activity;
        this.mVisible = true;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        // Stopping an older activity leaves visibility alone. For example, when A stops after B
        // has started, mLastActivity is B, so mVisible stays true.
        if (activity == this.mLastActivity) {
            this.mVisible = false;
        }
        checkFinishLeak(activity);
    }

    public final void onLeakDetected(Activity activity, String message) {
        Logger.v("Leak detected " + activity.getClass().getName() + ", " + message);
        // Removes every activity's mark, not just this activity's.
        this.mPermissionActivities.clear();
        this.mPermissionManager.clearWaitingThreads(activity);
    }

    public void removePermissionActivity(@NonNull Activity activity) {
        removePermissionActivity(key(activity));
    }

    public void removePermissionActivity(int activityKey) {
        this.mPermissionActivities.delete(activityKey);
    }

    /**
     * Replaces any pending notification. For an activity that is not a FragmentActivity, the call
     * is ignored and the previous notification stays.
     */
    public void setFragmentNotification(Activity activity, String[] permissions, int[] grantResults) {
        if (activity instanceof FragmentActivity) {
            this.mFragmentNotification = new FragmentNotification(activity.hashCode(), permissions, grantResults);
        }
    }

    /**
     * False marks the activity as waiting and not yet paused.
     */
    public void setPermissionActivity(@NonNull Activity activity) {
        this.mPermissionActivities.put(key(activity), false);
    }
}
