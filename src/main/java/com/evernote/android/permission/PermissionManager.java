package com.evernote.android.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evernote.android.arch.log.compat.Logger;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Request permission to access specific resources on the device.
 */
@SuppressWarnings("unused")
public final class PermissionManager {

    @SuppressWarnings("WeakerAccess")
    public static final int REQUEST_CODE_PERMISSION = 29;

    public static final String TAG = "PermissionManager";

    @SuppressLint("StaticFieldLeak")
    public static volatile PermissionManager instance;

    /**
     * The first non-null Application wins. Later calls ignore their argument and return the
     * existing instance, and null throws only while no instance exists.
     */
    public static PermissionManager create(Application application) {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    if (application == null) {
                        throw new IllegalArgumentException();
                    } else {
                        instance = new PermissionManager(application);
                    }
                }
            }
        }
        return instance;
    }

    public static PermissionManager instance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    throw new IllegalStateException("you must call create() first");
                }
            }
        }
        return instance;
    }

    public enum GrantResult {
        GRANTED, // permission is granted
        DENIED, // permission is NOT granted and no rationale needs to be shown
        EXPLAIN, // permission is NOT granted and a rationale should be shown
        NOT_REQUESTED; // permission is not asked for so far

        /**
         * Needs create() to have run. EXPLAIN depends on the last visible activity, so with none
         * visible a refusal is always DENIED.
         */
        public static GrantResult fromBoolean(Permission permission, boolean granted) {
            if (granted) {
                return GRANTED;
            } else if (PermissionManager.instance().shouldExplain(permission)) {
                return EXPLAIN;
            } else {
                return DENIED;
            }
        }
    }

    public interface StateListener {
        void onPermissionStateChange(final Permission permission, final GrantResult result);

        void onAskForPermission(final Permission permission);
    }

    public final SharedPreferences mPreferences;

    public final Context mContext;

    public final Map<AsyncCallbackKey, CountDownLatch> mAsyncLatches;
    /**
     * One pending result per permission, whatever activity asked for it.
     */
    public final Map<Permission, GrantResult> mAsyncResults;
    public final ExecutorService mExecutorService;

    public final Handler mHandler;

    public final List<StateListener> mStateListeners;
    public final List<Permission> mBatchPermissions;

    public volatile ScopedDirectoryAccessManager mScopedDirectoryAccessManager;

    public final ActivityVisibilityTracker mVisibilityTracker;

    public PermissionManager(Application application) {
        // The application context is kept so the singleton holds no activity.
        mContext = application.getApplicationContext();
        // A cached pool grows on demand, so AskForPermissionRunnable can still run while other
        // pool threads are blocked in askForPermission via askForPermissionAsync.
        mExecutorService = Executors.newCachedThreadPool();
        mHandler = new Handler(Looper.getMainLooper());
        mPreferences = mContext.getSharedPreferences("permission_manager", Context.MODE_PRIVATE);

        mVisibilityTracker = new ActivityVisibilityTracker(this);
        application.registerActivityLifecycleCallbacks(mVisibilityTracker);

        mAsyncLatches = new HashMap<>();
        mAsyncResults = new EnumMap<>(Permission.class);

        mStateListeners = new ArrayList<>();
        // Sized for every Permission, since the batch holds each at most once.
        mBatchPermissions = new ArrayList<>(Permission.values().length);
    }

    public void addStateListener(StateListener listener) {
        synchronized (mStateListeners) {
            mStateListeners.add(listener);
        }
    }

    /**
     * Accesses a permission and returns the result. The calling thread gets blocked until
     * there's a result.
     *
     * @param permission The permission to ask for.
     * @return The grant result.
     */
    @WorkerThread
    public GrantResult askForPermission(@NonNull final Permission permission) {
        return askForPermission(permission, null);
    }

    /**
     * Accesses a permission and returns the result. The calling thread gets blocked until
     * there's a result.
     *
     * @param permission The permission to ask for.
     * @param activity The calling activity. May be {@code null}.
     * @return The grant result.
     */
    @WorkerThread
    public GrantResult askForPermission(@NonNull final Permission permission, @Nullable final Activity activity) {
        // Results arrive through onRequestPermissionsResult on the main thread, so blocking that
        // thread on the latch below would never be released.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This is a blocking method, do not call on the main thread");
        }

        // Only when the caller gave no activity may the runnable switch the request to a newer
        // visible activity.
        final boolean updateActivity = activity == null;
        Activity useActivity = activity;
        if (updateActivity) {
            useActivity = mVisibilityTracker.getLastActivity();
            if (useActivity == null) {
                // maybe we are too fast and the activity was not set yet, sleep for 50ms
                SystemClock.sleep(50);
                useActivity = mVisibilityTracker.getLastActivity();
            }
        }

        // No activity can show the dialog, so the current state is returned and the asked flag
        // stays untouched.
        if (useActivity == null) {
            Logger.v("No visible activity");
            return GrantResult.fromBoolean(permission, hasPermission(permission));
        }

        // One latch per (permission, activity) key. A second caller for the same key shares the
        // existing latch and waits for the same answer instead of issuing another system request;
        // only the first caller sets the asked flag, notifies listeners and queues the batch.
        final AsyncCallbackKey key = AsyncCallbackKey.obtain(permission, useActivity);
        boolean askInProgress;
        CountDownLatch latch;
        synchronized (mAsyncLatches) {
            latch = mAsyncLatches.get(key);
            askInProgress = latch != null;
            if (!askInProgress) {
                latch = new CountDownLatch(1);
                mAsyncLatches.put(key, latch);
            }
        }

        if (!askInProgress) {
            // Set before the request and cleared again once the permission is seen granted, so it
            // means asked and not granted.
            mPreferences.edit().putBoolean(getAskedPermissionKey(permission), true).apply();

            synchronized (mStateListeners) {
                if (!mStateListeners.isEmpty()) {
                    List<StateListener> listeners = new ArrayList<>(mStateListeners);
                    for (StateListener listener : listeners) {
                        listener.onAskForPermission(permission);
                    }
                }
            }

            mVisibilityTracker.setPermissionActivity(useActivity);

            // postpone request a bit to have some other permissions in the queue
            synchronized (mBatchPermissions) {
                // Only the caller that finds the batch empty schedules a runnable. That runnable
                // sleeps 150 ms and then requests everything queued so far in one system dialog.
                // For example, A at 0 ms and B at 100 ms go out together, while C after the batch
                // is cleared schedules a new runnable.
                if (mBatchPermissions.isEmpty()) {
                    // ask
                    mExecutorService.execute(new AskForPermissionRunnable(useActivity, updateActivity));
                }

                if (!mBatchPermissions.contains(permission)) {
                    mBatchPermissions.add(permission);
                }
            }
        }

        // wait for the result
        try {
            // On interruption the wait ends early and the fallback below reports the current
            // state.
            latch.await();
        } catch (InterruptedException e) {
            Logger.v(e, "Thread interrupted while waiting for permission result callback");
        }

        // Results are keyed by permission only and removed on read. A waiter that finds none,
        // because it was interrupted or another waiter on the same permission took it, falls back
        // to the current grant state.
        synchronized (mAsyncResults) {
            GrantResult grantResult = mAsyncResults.remove(permission);
            if (grantResult == null) {
                grantResult = GrantResult.fromBoolean(permission, hasPermission(permission));
            }

            // clear the key, has another reference in mAsyncLatches
            key.release();
            return grantResult;
        }
    }

    /**
     * Accesses a permission asynchronously.
     *
     * @param permission The permission to ask for.
     */
    public void askForPermissionAsync(@NonNull final Permission permission) {
        askForPermissionAsync(permission, null);
    }

    /**
     * Accesses a permission asynchronously.
     *
     * @param permission The permission to ask for.
     * @param activity The calling activity. May be {@code null}.
     */
    public void askForPermissionAsync(@NonNull final Permission permission, @Nullable final Activity activity) {
        // Runs the blocking variant on the pool and drops the return value; the outcome reaches
        // state listeners only.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                askForPermission(permission, activity);
            }
        });
    }

    /**
     * @param activity can be {@code null} to check whether {@code anyActivity} is asking for this permission
     * @return {@code true} if any activity is asking for this permission
     */
    public boolean isAskingForPermission(@NonNull Permission permission, Activity activity) {
        synchronized (mAsyncLatches) {
            // A null activity matches a pending request for this permission from any activity.
            if (activity == null) {
                for (AsyncCallbackKey key : mAsyncLatches.keySet()) {
                    if (key.getPermission() == permission) {
                        return true;
                    }
                }

                return false;
            } else {
                AsyncCallbackKey key = AsyncCallbackKey.obtain(permission, activity);
                boolean contains = mAsyncLatches.containsKey(key);
                key.release();

                return contains;
            }
        }
    }

    /**
     * @return {@code true} if the last visible activity (or any activity, if there is none) is asking
     * for this permission
     */
    public boolean isAskingForPermission(Permission permission) {
        // With no last activity this checks all activities.
        return isAskingForPermission(permission, mVisibilityTracker.getLastActivity());
    }

    /**
     * Evaluates the given request results for a permission.
     *
     * @return The grant result if the permission is part of the list, all of its entries being granted
     * or one not being granted. In case the permission was not requested so far, it returns
     * {@code GrantResult.NOT_REQUESTED}.
     */
    public GrantResult permissionGranted(@NonNull Permission permission, @NonNull String[] permissionList, @NonNull int[] grantResults) {
        boolean contains = false;

        // Only the strings of this permission are looked at. Any one denied gives DENIED or
        // EXPLAIN; none present gives NOT_REQUESTED. grantResults must be at least as long as
        // permissionList.
        for (String requestedPermission : permission.getPermission(mContext)) {
            for (int i = 0; i < permissionList.length; i++) {
                if (requestedPermission.equals(permissionList[i])) {
                    contains = true;
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return GrantResult.fromBoolean(permission, false);
                    }
                }
            }
        }

        return contains ? GrantResult.fromBoolean(permission, true) : GrantResult.NOT_REQUESTED;
    }

    /**
     * Check whether a permission is granted.
     *
     * @param permission The type of the permission which shall be checked.
     * @return {@code true} if all permissions from a permission group is granted. Otherwise, {@code false}.
     */
    public boolean hasPermission(Permission permission) {
        // A null or empty string array yields false; otherwise every string must be granted.
        boolean granted = false;

        String[] permissions = permission.getPermission(mContext);
        if (permissions != null) {
            for (String perm : permissions) {
                granted = ContextCompat.checkSelfPermission(mContext, perm) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    break;
                }
            }
        }

        // Checking has a side effect: a granted permission clears its persisted asked flag.
        if (granted && hasAskedForPermission(permission)) {
            // granted in the meantime, reset the asked flag
            resetPermissionAsked(permission);
        }

        return granted;
    }

    /**
     * Check whether the permission was asked for before. The flag gets reset as soon as the
     * permission is found to be granted.
     *
     * @param permission The permission to check
     * @return {@code true} if the permission was asked for before
     */
    public boolean hasAskedForPermission(Permission permission) {
        return mPreferences.getBoolean(getAskedPermissionKey(permission), false);
    }

    /**
     * Check whether to provide an additional rationale to the user in order to understand why the
     * permission is important. Returns {@code true} if a permission was previously denied. Android
     * will return {@code false} if the user has selected the <em>Never ask again</em>, disabled
     * all permission requests, or if a device policy prohibits the permission.
     *
     * @param permission The permission to check.
     * @return {@code true} if you should show an explanation, {@code false} otherwise.
     */
    public boolean shouldExplain(Permission permission) {
        Activity activity = mVisibilityTracker.getLastActivity();
        // Without a visible activity no rationale can be checked, so this returns false.
        for (String perm : permission.getPermission(mContext)) {
            // return true if at least one permission requires a rationale
            if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Remove a previously added state listener.
     */
    public void removeStateListener(StateListener listener) {
        synchronized (mStateListeners) {
            mStateListeners.remove(listener);
        }
    }

    /**
     * Check whether explicit permission is granted.
     *
     * @param manifestPermission The requested permission.
     * @return {@code true} if the permission is granted (explicitly), otherwise {@code false}.
     */
    public boolean hasExplicitPermission(String manifestPermission) {
        return ContextCompat.checkSelfPermission(mContext, manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @hide
     */
    public void onRequestPermissionsResult(@NonNull final Activity activity, final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Other request codes are ignored, so callers may forward every result here.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            mVisibilityTracker.removePermissionActivity(activity);
            mVisibilityTracker.setFragmentNotification(activity, permissions, grantResults);

            // group the results by permission and notify for each of them
            Map<Permission, Boolean> results = groupPermissionStrings(permissions, grantResults);
            for (Permission permission : results.keySet()) {
                onPermissionResult(activity, permission, results.get(permission));
            }
        }
    }

    /**
     * Answers all pending requests with the current grant state, so that no thread keeps waiting.
     */
    public void clearWaitingThreads(Activity activity) {
        // Builds a result from the current grant state for every pending key and routes it through
        // the normal result path. The lock is taken again inside onPermissionResult, which Java
        // monitors allow.
        synchronized (mAsyncLatches) {
            List<String> permissions = new ArrayList<>();
            for (AsyncCallbackKey key : mAsyncLatches.keySet()) {
                for (String permissionString : key.getPermission().getPermission(mContext)) {
                    permissions.add(permissionString);
                }
            }

            int[] grantResults = new int[permissions.size()];
            int i = 0;
            for (String permissionString : permissions) {
                grantResults[i++] = hasExplicitPermission(permissionString)
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }

            onRequestPermissionsResult(activity, REQUEST_CODE_PERMISSION,
                    permissions.toArray(new String[permissions.size()]), grantResults);
        }
    }

    /**
     * @return The (real!) application context
     */
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * @return The lazily created object which can be used to ask the user for access to a
     *         scoped directory.
     */
    public ScopedDirectoryAccessManager getScopedDirectoryAccessManager() {
        if (mScopedDirectoryAccessManager == null) {
            synchronized (this) {
                if (mScopedDirectoryAccessManager == null) {
                    mScopedDirectoryAccessManager = new ScopedDirectoryAccessManager(this, mContext, mPreferences);
                }
            }
        }

        return mScopedDirectoryAccessManager;
    }

    /**
     * In case the activity was changed while permission was asked, give that activity the callback.
     *
     * @hide
     */
    public void updateAsyncKey(final Activity activity, final int activityHash, @Nullable final List<Permission> permissions) {
        // Keys are taken out before update() and put back after, since a key changed while inside
        // a HashMap may no longer be found; the loop runs over a copy because the map is modified.
        // A null list retargets every key of the old activity hash.
        synchronized (mAsyncLatches) {
            HashSet<AsyncCallbackKey> keys = new HashSet<>(mAsyncLatches.keySet());
            for (AsyncCallbackKey key : keys) {
                if (key.getActivityHash() == activityHash) {
                    if (permissions == null || permissions.contains(key.getPermission())) {
                        CountDownLatch latch = mAsyncLatches.remove(key);
                        key.update(key.getPermission(), activity.hashCode());
                        mAsyncLatches.put(key, latch);
                    }
                }
            }
        }

        // update the visibility tracker
        mVisibilityTracker.removePermissionActivity(activityHash);
        mVisibilityTracker.setPermissionActivity(activity);
    }

    public final void onPermissionResult(@NonNull final Activity activity, @Nullable final Permission permission,
                                         final boolean grant) {
        if (permission != null && grant && hasAskedForPermission(permission)) {
            // granted in the meantime, reset the asked flag
            resetPermissionAsked(permission);
        }

        if (permission != null) {
            GrantResult grantResult = GrantResult.fromBoolean(permission, grant);
            AsyncCallbackKey key = AsyncCallbackKey.obtain(permission, activity);
            CountDownLatch latch;
            // The result is stored before the latch is counted down, so the woken thread finds it
            // at once.
            synchronized (mAsyncResults) {
                mAsyncResults.put(permission, grantResult);
            }

            synchronized (mAsyncLatches) {
                if (!mAsyncLatches.isEmpty()) {
                    // Only the latch whose key matches this activity is released; waiters keyed to
                    // other activities keep waiting.
                    latch = mAsyncLatches.remove(key);

                    if (latch != null) {
                        latch.countDown();
                    } else {
                        Logger.v("CountDownLatch was null, could not count down");
                    }
                }
            }

            synchronized (mStateListeners) {
                if (!mStateListeners.isEmpty()) {
                    // Listeners are called on a copy, so a listener may add or remove listeners
                    // during the callback without breaking the iteration.
                    List<StateListener> listeners = new ArrayList<>(mStateListeners);
                    for (StateListener listener : listeners) {
                        listener.onPermissionStateChange(permission, grantResult);
                    }
                }
            }

            // release the key
            key.release();
        }
    }

    /**
     * Keyed by permission group, so all Permission values sharing a group share one asked flag.
     */
    public final String getAskedPermissionKey(Permission permission) {
        return permission.getPermissionGroup() + "_asked";
    }

    public final void resetPermissionAsked(Permission permission) {
        mPreferences.edit().putBoolean(getAskedPermissionKey(permission), false).apply();
    }

    public final Map<Permission, Boolean> groupPermissionStrings(@NonNull String[] permissionList,
                                                                @NonNull int[] grantResults) {
        Map<Permission, Boolean> results = new HashMap<>();
        // Strings mapping to the same Permission are ANDed, e.g. [A granted, B denied] for one
        // Permission gives false.
        for (int i = 0; i < permissionList.length; i++) {
            Permission permission = Permission.fromPermissionString(permissionList[i]);
            boolean currentResult = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (results.containsKey(permission)) {
                currentResult = results.get(permission) && currentResult;
            }
            results.put(permission, currentResult);
        }

        return results;
    }

    /**
     * Task to ask for a permission.
     */
    public final class AskForPermissionRunnable implements Runnable {
        public final Activity mActivity;
        public final boolean mUpdateActivity;

        private AskForPermissionRunnable(Activity activity, boolean updateActivity) {
            mActivity = activity;
            mUpdateActivity = updateActivity;
        }

        @Override
        public void run() {
            // give other permissions a chance to get in the queue
            SystemClock.sleep(150);

            // The lock is held until the request is sent and the batch cleared, so no permission
            // is added between reading the batch and clearing it.
            synchronized (mBatchPermissions) {
                // ask
                List<String> permissions = new ArrayList<>();
                for (Permission perm : mBatchPermissions) {
                    for (String permissionString : perm.getPermission(mContext)) {
                        permissions.add(permissionString);
                    }
                }

                Activity activity = mActivity;
                // Uses the flag of the caller that scheduled this runnable for the whole batch. If
                // another activity is now visible, the request goes there and the latches are
                // retargeted so the result's activity matches their keys.
                if (mUpdateActivity) {
                    Activity lastActivity = mVisibilityTracker.getLastActivity();
                    if (lastActivity != null && lastActivity != activity) {
                        Logger.v("Change context, old " + activity + " new " + lastActivity);

                        // update the activity which will be notified when getting a result
                        updateAsyncKey(lastActivity, activity.hashCode(), mBatchPermissions);
                        activity = lastActivity;
                    }
                }

                if (!permissions.isEmpty()) {
                    ActivityCompat.requestPermissions(
                            activity,
                            permissions.toArray(new String[permissions.size()]),
                            REQUEST_CODE_PERMISSION
                    );
                }

                mBatchPermissions.clear();
            }
        }
    }
}
