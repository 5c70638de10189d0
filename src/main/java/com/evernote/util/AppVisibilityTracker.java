/*
 * Tracks whether the app is in the foreground by listening to every activity's lifecycle once
 * registered with the Application. It counts activities that are started but not yet stopped. The
 * first start runs foreground work: storage migration and a sync of the current account. The last
 * stop runs background work: storage migration and flushing pending widget updates. Resume and
 * pause keep track of the activity on screen, and a flag makes the message refresh run at most
 * once per foreground period.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.android.arch.common.globals.VisibilityTracker;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.StorageMigrationJob;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.messages.MessageManager;
import com.evernote.ui.winback.WinbackOfferController;
import com.evernote.widget.EvernoteWidgetListService;

public class AppVisibilityTracker implements VisibilityTracker, Application.ActivityLifecycleCallbacks {

    public static final Logger LOGGER = Logger.getLogger("AppVisibilityTracker");

    /**
     * Number of activities started but not yet stopped; isApplicationVisible reports true while
     * this is above zero.
     */
    public int visible;
    public Activity currentActivity;
    /**
     * True once a message refresh has been attempted in the current foreground period; reset when
     * visible drops back to zero so the next foreground period refreshes again.
     */
    public boolean messageRefreshed;

    public AppVisibilityTracker(Application application) {
        // Only lifecycle events that happen after this registration are seen, so activities
        // already running are not counted.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    @Nullable
    public synchronized Activity getActivityOnScreen() {
        return currentActivity;
    }

    @Override
    public boolean isApplicationVisible() {
        return visible > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityUtil.onCreate(activity);
        BreadcrumbLogger.logOnCreate(ActivityUtil.getReadableActivityName(activity), savedInstanceState);
        FocusLogger.attachOnOnCreate(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityUtil.onDestroy(activity);
        BreadcrumbLogger.logOnDestroy(ActivityUtil.getReadableActivityName(activity));
        FocusLogger.attachOnOnDestroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause so getActivityOnScreen returns null between one activity pausing and
        // the next resuming.
        currentActivity = null;
        BreadcrumbLogger.logOnPause(ActivityUtil.getReadableActivityName(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        WinbackOfferController.INSTANCE.checkIfAlertWinbackOffer(activity);
        BreadcrumbLogger.logOnResume(ActivityUtil.getReadableActivityName(activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BreadcrumbLogger.logOnSavedInstanceState(ActivityUtil.getReadableActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BreadcrumbLogger.logOnStart(ActivityUtil.getReadableActivityName(activity));
        StorageMigrationJob.onActivityStarted(activity);
        // Only the 0→1 transition counts as entering the foreground; for example, starting a
        // second activity while the first is still visible gives 2 and skips this block.
        if (++visible == 1) {
            StorageMigrationJob.onAppForeground();
            Global.foregroundSync().startSync(Global.accountManager().getAccount());
        }
        if (!messageRefreshed) {
            // If the process is forked or the intent's account is not logged in, the flag stays
            // false and the next activity start tries again.
            if (!SystemUtils.getProcess().getForked() &&
                    Global.accountManager().getAccountOrActive(activity.getIntent()).isLoggedIn()) {
                // Set before the call, so a refresh that throws is not retried until the app has
                // gone to the background and back.
                messageRefreshed = true;
                try {
                    LOGGER.debug("Refreshing TSDProducer on ActivityLifeCycle");
                    MessageManager.getInstance().refreshFromOutsideEvent(true);
                } catch (Exception exception) {
                    LOGGER.error("Failure while refreshing messages", exception);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BreadcrumbLogger.logOnStop(ActivityUtil.getReadableActivityName(activity));
        // The guard keeps the count from going negative when a stop arrives with no matching start
        // seen, such as for an activity started before registration.
        if (visible > 0) {
            --visible;
            // The last visible activity has stopped, so the app is now treated as backgrounded.
            if (visible == 0) {
                messageRefreshed = false;
                StorageMigrationJob.onAppBackground();
                EvernoteWidgetListService.sendPendingNotifyAppWidgetEvents();
            }
        }
    }
}
