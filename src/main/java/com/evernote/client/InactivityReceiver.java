/*
 * Decides whether to show a one-time notification to a user who has not launched the app recently,
 * and posts it. shouldSendInactiveNotification runs a series of checks: account type, a feature
 * skip, registration version, the sent flag, time since last launch, and a weekday morning window.
 * Any failing check or exception gives false. sendInactiveNotification posts the notification and
 * sets the sent flag that later checks read. Dev and CI builds can force the notification with a
 * marker file or shorten the inactivity threshold to one hour.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class InactivityReceiver {

    // logger
    public static final Logger LOGGER = Logger.getLogger(InactivityReceiver.class);

    /**
     * checks if DEV build flagged for inactivity notification testing
     *
     * @return true if inactivity testing enabled for dev/ci buid
     */
    public static boolean isInactiveTestingEnabled() {
        // Release builds skip the marker-file lookup and always return false.
        boolean shouldTest = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isDevelopmentBuild() || ReleaseProperties
                .getInstance(Evernote.getEvernoteApplicationContext()).isContinuousIntegrationBuild();
        if (shouldTest) {
            try {
                // Only the file's presence matters; its content is never read.
                File f = new File(Global.file().getEvernoteExternalPath() + "/testInactive");
                if (f.exists()) {
                    return true;
                }
            } catch (Exception e) {
                // A failure here is logged, and testing is treated as disabled.
                LOGGER.error("InactivityReceiver:error in reading devbuild time", e);
            }
        }

        return false;
    }

    public static void sendInactiveNotification(Context context, AppAccount account) {
        NotificationUtil.notifyUserInactive(context, account);
        // The flag makes every later call of shouldSendInactiveNotification return false at the
        // sent check.
        Pref.USER_INACTIVE_NOTIFICATION_SENT.setValue(true);
        LOGGER.info("InactivityReceiver:sendInactiveNotificationIfNeeded notification sent");
    }

    /**
     * main method that checks to see if the user hasn't been using the app for past two days and should be sent a notification prompting him to do
     * so. the notification is only sent once; after that the flag is set and no notification is generated.
     *
     * @return true if the inactivity notification should be sent now
     */
    public static boolean shouldSendInactiveNotification(Context context, AppAccount account) {
        // Any exception in the checks is logged, and the method returns false.
        try {
            AppAccountInfo info = account.info();
            if (info.isUserBusinessOnlyAccount()) {
                LOGGER.debug("User is BoB, skipping inactive notification");
                return false;
            }

            if(Global.features().canSkipFirstWeekNotification(account)){
                LOGGER.debug("Skipping inactive notification");
                return false;
            }

            if (isInactiveTestingEnabled()) {
                LOGGER.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing generating notification for user");
                // In test mode the notification is posted right away and the sent flag is set,
                // then the checks below still run.
                NotificationUtil.notifyUserInactive(context, account);
                Pref.USER_INACTIVE_NOTIFICATION_SENT.setValue(true);
                LOGGER.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing notification sent");

            }

            // Only users with a stored registration app version can qualify.
            if (TextUtils.isEmpty(Pref.REGISTRATION_APP_VERSION.getValue())) {
                LOGGER.debug("not a new user, no registration app version");
                return false;
            }

            if (Pref.USER_INACTIVE_NOTIFICATION_SENT.getValue()) {
                //notification is sent only once
                LOGGER.debug("notification already sent");
                return false;
            }

            long now = System.currentTimeMillis();
            // A launch time is stored first so the read below always has a value to subtract.
            if (!Pref.LAST_LAUNCH_TIME.exists()) {
                Evernote.updateLaunchTime(context);
            }
            long lastLaunch = Pref.LAST_LAUNCH_TIME.getValue();
            long inactivity = now - lastLaunch;
            //notification 2 days
            long threshold = TimeUtils.daysToMillis(2);

            //for testing
            if (Pref.Test.SYNC_INACTIVITY_THRESHOLD.getValue() && (ReleaseProperties.getInstance(context).isContinuousIntegrationBuild()
                    || ReleaseProperties.getInstance(context).isDevelopmentBuild())) {
                // The one-hour threshold applies only when the test preference is on and the build
                // is dev or CI.
                LOGGER.debug("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++");
                threshold = TimeUtils.hoursToMillis(1);
            }

            // With the two-day threshold, a last launch 50 hours ago passes (50 ≥ 48) and goes on
            // to the day and hour checks.
            if (inactivity >= threshold) {
                Calendar time = Calendar.getInstance();
                time.setTime(new Date());
                // Calendar.getInstance uses the device's default time zone, so the window follows
                // local time.
                int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
                //during week days between 7am - 11am
                if ((dayOfWeek != Calendar.SUNDAY) && (dayOfWeek != Calendar.SATURDAY)) {
                    int hour = time.get(Calendar.HOUR_OF_DAY);
                    // Hours 7 through 11 pass, so 11:59 qualifies and 12:00 does not.
                    if (hour < 7 || hour > 11) {
                        LOGGER.debug("InactivityReceiver:sendInactiveNotificationIfNeeded " + "inactivity occured on the wrong hour " + time
                                .getTime());
                        return false;
                    } else {
                        LOGGER.info("InactivityReceiver:sendInactiveNotificationIfNeeded generating notification for user");
                        return true;
                    }
                } else {
                    // Weekends fall through to the final false.
                    LOGGER.debug("InactivityReceiver:sendInactiveNotificationIfNeeded " + "inactivity occured on a weekend " + time.getTime());
                }
            } else {
                // This branch runs when inactivity is below the threshold, and the method then
                // returns false.
                LOGGER.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity is NOT less than 2 days");
            }
        } catch (Exception e) {
            LOGGER.error("Error in InactivityReceiver:", e);
        }
        return false;
    }
}
