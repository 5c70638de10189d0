/*
 * Tracks live activities in two registries, hands out unique view ids, and wraps platform calls
 * for orientation, multi-window checks, launch animations and intent resolution. Activities are
 * expected to call onCreate and onDestroy in pairs. Both calls change the per-class map and the
 * global set while holding the class lock. The getters return read-only views over those same
 * sets. queryAccessibleIntentActivities resolves an intent and drops results from other apps that
 * this app cannot start.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.BetterFragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityUtil {
    public static final Logger LOGGER = Logger.getLogger(ActivityUtil.class);
    /**
     * Keyed by the exact runtime class, so a query for a superclass does not return instances of
     * its subclasses.
     */
    public static final Map<Class, Set<Activity>> sActiveActivities = new HashMap<>();
    public static final Set<Activity> sAllActiveActivities = new HashSet<>();
    public static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Compare-and-set loop: if another thread changes the counter between get and compareAndSet,
     * it rereads and retries, so two callers never get the same id in one cycle. Example: with the
     * counter at 16777215 (the largest 24-bit value), the counter wraps to 1 and 16777215 is
     * returned.
     */
    public static int generateViewId() {
        AtomicInteger atomicInteger;
        int current;
        int next;
        do {
            atomicInteger = sNextGeneratedId;
            current = atomicInteger.get();
            next = current + 1;
            if (next > 16777215) {
                next = 1;
            }
        } while (!atomicInteger.compareAndSet(current, next));
        return current;
    }

    public static synchronized Set<Activity> getActivities(Class<? extends Activity> cls) {
        // The view is backed by the live set, so later onCreate and onDestroy calls show through
        // it.
        return Collections.unmodifiableSet(getActivitiesInternal(cls));
    }

    /**
     * Creates and stores an empty set on a miss, so even a lookup adds a map entry for that class.
     */
    public static synchronized Set<Activity> getActivitiesInternal(Class<? extends Activity> cls) {
        Set<Activity> set = sActiveActivities.get(cls);
        if (set == null) {
            set = new HashSet<>();
            sActiveActivities.put(cls, set);
        }
        return set;
    }

    public static synchronized Set<Activity> getAllActiveActivities() {
        return Collections.unmodifiableSet(sAllActiveActivities);
    }

    public static String getReadableActivityName(Activity activity) {
        if (activity instanceof BetterFragmentActivity) {
            return ((BetterFragmentActivity) activity).getGAName();
        }
        // A null activity yields the text "null" instead of throwing.
        return activity != null ? activity.getLocalClassName() : "null";
    }

    @TargetApi(24)
    public static boolean isInMultiWindowMode(Activity activity) {
        // The version check comes first, so isInMultiWindowMode is only called on API 24 and
        // later.
        return SystemUtils.isNougatOrGreater() && activity.isInMultiWindowMode();
    }

    public static boolean isLandscape(Context context) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation == 2;
    }

    @TargetApi(23)
    @Nullable
    public static Bundle makeExpandFromViewAnimation(@Nullable View view) {
        if (view == null) {
            return null;
        }
        // Both animations grow from the view's whole bounds, starting at its top-left corner. Clip
        // reveal needs API 23, so older versions get a scale-up.
        return SystemUtils.isMarshmallowOrGreater() ? ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle() : ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
    }

    /**
     * Must be matched by onDestroy for the same instance; otherwise the activity stays referenced
     * from both sets.
     */
    public static synchronized void onCreate(Activity activity) {
        getActivitiesInternal(activity.getClass()).add(activity);
        sAllActiveActivities.add(activity);
    }

    public static synchronized void onDestroy(Activity activity) {
        getActivitiesInternal(activity.getClass()).remove(activity);
        sAllActiveActivities.remove(activity);
    }

    @NonNull
    public static List<ResolveInfo> queryAccessibleIntentActivities(Intent intent) {
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, which limits results to activities that
        // accept the default category.
        return queryAccessibleIntentActivities(intent, 65536);
    }

    public static void setOrientationPhonePortraitTabletLandscape(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (TabletUtil.isTablet()) {
                // 0 requests landscape and 1 below requests portrait. Null or finishing activities
                // are left unchanged.
                activity.setRequestedOrientation(0);
            } else {
                activity.setRequestedOrientation(1);
            }
        }
    }

    public static void startActivityWithExpandFromViewAnimation(Context context, Intent intent, @Nullable View view) {
        if (view != null) {
            context.startActivity(intent, makeExpandFromViewAnimation(view));
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Drops activities of other apps that are not exported or need a permission this app doesn't hold.
     */
    @NonNull
    public static List<ResolveInfo> queryAccessibleIntentActivities(Intent intent, int flags) {
        // The application context's package is the one whose permissions are checked below.
        Context evernoteApplicationContext = Evernote.getEvernoteApplicationContext();
        PackageManager packageManager = evernoteApplicationContext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, flags);
        try {
            // Walks backward so that removing an entry does not shift entries not yet visited.
            for (int index = activities.size() - 1; index >= 0; index--) {
                ResolveInfo resolveInfo = activities.get(index);
                // Entries without activityInfo are kept.
                if (resolveInfo.activityInfo != null) {
                    if (resolveInfo.activityInfo.applicationInfo != null) {
                        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                        // Activities in this app's own package are always kept.
                        if (packageName != null && packageName.equals(evernoteApplicationContext.getPackageName())) {
                            continue;
                        }
                    }
                    if (!resolveInfo.activityInfo.exported) {
                        activities.remove(resolveInfo);
                    } else {
                        String permission = resolveInfo.activityInfo.permission;
                        if (permission == null || permission.isEmpty()) {
                            // An activity with no permission of its own inherits the
                            // application-level permission.
                            permission = resolveInfo.activityInfo.applicationInfo.permission;
                        }
                        // Any result other than PERMISSION_GRANTED drops the entry.
                        if (permission != null && !permission.isEmpty() && packageManager.checkPermission(permission, evernoteApplicationContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                            activities.remove(resolveInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to filter resolve infos -- falling back to non-filtered result", e);
            SystemUtils.reportException(new Exception(e));
            // Any exception while filtering discards the partial removals: the intent is queried
            // again and the unfiltered list is returned.
            activities = packageManager.queryIntentActivities(intent, flags);
        }
        return activities;
    }
}
