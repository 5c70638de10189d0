/*
 * Gates activities behind a pin lock screen. Each activity forwards its start and stop here by
 * name. A static list of visible activities and a static unlocked flag are shared by all handler
 * instances. When the lock is enabled and either no activity is visible or the flag is false,
 * onStart blacks out the window and launches the lock activity; onActivityResult then finishes the
 * activity on cancel or removes the blackout otherwise. onStop clears the flag once the list
 * empties, either at once or after the grace period. onCreate must run first, since it creates the
 * hider and registers the failed-passcode receiver that finishes the activity.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PinLockHandler extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger(PinLockHandler.class);
    /**
     * logd output appears only in non-public builds.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Sent over the local broadcast manager; each handler registered in onCreate finishes its
     * activity when it receives this.
     */
    public static final String ACTION_USER_FAILED_PASSCODE = "com.obnevio.everconnection.action.USER_FAILED_PASSCODE";

    public Activity mActivity;
    public LockedActivityHider mLockedActivityHider;
    
    /**
     * Holds activity names and allows duplicates, so two starts of the same name need two stops to
     * empty it.
     */
    private static List<String> sActiveActivitiesList = new ArrayList<String>();
    private static boolean sCurrentActivityListIsUnlocked = false;
    /**
     * Pending grace-period timer. onStart disposes it, which leaves the flag at whatever value it
     * had.
     */
    private static Disposable sCurrentActivityListIsUnlockedDisposable;

    public static void hideKeyboardOnPause(Activity activity) {
        if (PinLockHelper.isEnabled("PinLockHandler/onPause", false, false)) {
            try {
                KeyboardUtil.hideKeyboardWithToken(activity, activity.getWindow().getDecorView().getWindowToken(), 2);
            } catch (Exception ex) {
                LOGGER.error("hideKeyboard - exception thrown: ", ex);
            }
        }
    }

    private static void logd(String message) {
        if (DEBUG) {
            LOGGER.debug(message);
        }
    }

    /**
     * Until the list empties, onStart now just records names instead of relaunching the lock.
     */
    public static void unlockCurrentActivityList() {
        sCurrentActivityListIsUnlocked = true;
        logd("unlockCurrentActivityList - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
    }

    /**
     * Returns true only for the pin lock request code, telling the caller the result was consumed;
     * other results are left to the activity.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        logd("onActivityResult:" + requestCode + ", " + resultCode + " " + data);
        
        if (requestCode != PinLockActivity.PIN_LOCK_ACTIVITY_REQUEST_CODE) {
            return false;
        }

        logd("onActivityResult requestCode is PIN_LOCK_ACTIVITY_REQUEST_CODE");
        // Cancelling the lock screen closes the locked activity instead of revealing it; any other
        // result code removes the blackout.
        if (resultCode == Activity.RESULT_CANCELED) {
            logd("onActivityResult resultCode is RESULT_CANCELED");
            mActivity.finish();
        } else {
            logd("onActivityResult resultCode is NOT RESULT_CANCELED -- mLockedActivityHider = " + mLockedActivityHider);
            if (mLockedActivityHider != null) {
                mLockedActivityHider.removeBlackoutView();
            }
        }

        return true;
    }

    public void onCreate(
            Activity activity) {
        mActivity = activity;
        // onStart skips the blackout while the hider is null, so this must run before onStart.
        mLockedActivityHider = new LockedActivityHider(mActivity);
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION_USER_FAILED_PASSCODE));
    }

    public void onDestroy(Activity activity) {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        } catch (Throwable e) {
            LOGGER.error(e);
        }
        // Clearing the activity makes a late failed-passcode broadcast a no-op.
        mActivity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_USER_FAILED_PASSCODE.equals(intent.getAction())) {
            return;
        }

        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void onStart(Activity activity) {
        // getLocalClassName is the list key, so two instances of one activity class add the same
        // name twice.
        onStart(activity, activity.getLocalClassName(), false);
    }

    public void onStop(Activity activity) {
        onStop(activity.getLocalClassName(), false);
    }

    public void onStart(Context context, String activityName, boolean isCameraProcess) {
        logd("onStart - sActiveActivitiesList size before adding " + activityName + " = " + sActiveActivitiesList.size() + ", cameraProcess = " + isCameraProcess);
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.listToString(sActiveActivitiesList, ", "));
        logd("onStart - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked + ", disposable is " + sCurrentActivityListIsUnlockedDisposable);
        
        if (sCurrentActivityListIsUnlockedDisposable != null) {
            sCurrentActivityListIsUnlockedDisposable.dispose();
            sCurrentActivityListIsUnlockedDisposable = null;
        }

        if (PinLockHelper.isEnabled("PinLockHandler/onStart")) {
            // Example: with the flag true and "A" visible, starting "B" appends B and returns
            // without the lock. With an empty list the lock launches even if the flag is true.
            // When the lock is disabled, both branches are skipped and the name is still appended
            // below.
            if (sActiveActivitiesList.isEmpty() || !sCurrentActivityListIsUnlocked) {
                if (mLockedActivityHider != null) {
                    logd("about to launch pin lock, so adding black out view");
                    mLockedActivityHider.addBlackoutView();
                }
                PinLockActivity.launch(context, activityName, isCameraProcess);
            } else {
                logd("onStart() - sActiveActivitiesList is not empty; adding current activity to set and aborting");
                sActiveActivitiesList.add(activityName);
                logd("onStart - sActiveActivitiesList size after abort flow = " + sActiveActivitiesList.size());
                logd("onStart - sActiveActivitiesList contains: " + StringUtils.listToString(sActiveActivitiesList, ", "));
                return;
            }
        }

        // Reached after a launch or when the lock is disabled; the name is recorded either way so
        // the matching onStop balances it.
        sActiveActivitiesList.add(activityName);
        logd("onStart - sActiveActivitiesList size after doing things = " + sActiveActivitiesList.size());
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.listToString(sActiveActivitiesList, ", "));
    }

    public void onStop(String activityName, boolean isCameraProcess) {
        logd("onStop - activity name = " + activityName + ", cameraProcess = " + isCameraProcess);
        // Removes one occurrence; a name that was never added is ignored.
        sActiveActivitiesList.remove(activityName);

        logd("onStop - sActiveActivitiesList size = " + sActiveActivitiesList.size());
        logd("onStop - sActiveActivitiesList now contains: " + StringUtils.listToString(sActiveActivitiesList, ", "));

        long period = PinLockHelper.getGracePeriod();
        logd("onStop - grace period is: " + period);

        // Example: with a period of 30000 and the last activity stopping, the flag drops to false
        // 30000 ms later unless an onStart disposes the timer first. A period of 0 or less drops
        // it immediately.
        if (sActiveActivitiesList.isEmpty()) {
            if (period <= 0) {
                sCurrentActivityListIsUnlocked = false;
            } else {
                // Observable.timer fires on a background scheduler; observeOn moves the flag write
                // onto the main thread, where the other reads and writes happen.
                sCurrentActivityListIsUnlockedDisposable = Observable.timer(period, TimeUnit.MILLISECONDS)
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                sCurrentActivityListIsUnlocked = false;
                                sCurrentActivityListIsUnlockedDisposable = null;
                            }
                        });
            }
        }
        
        logd("onStop - sCurrentActivityListIsUnlocked is: " + sCurrentActivityListIsUnlocked);
        logd("onStop - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
        if (mLockedActivityHider != null) {
            // Every stop takes the overlay off, whichever branch ran above.
            mLockedActivityHider.removeBlackoutView();
        }
    }

}
