/*
 * Schedules and builds welcome notifications for newly registered accounts; the enum has one
 * entry, CAMERA, with id 23. Each NotificationInfo constant registers itself in sNotificationMap
 * by id when the enum loads, and the static block forces that load so that lookups by notification
 * id in buildNotification and contentTapped find it. wantToShow allows the camera notification
 * only for a valid, non-existing account with no interaction today, on a device with a camera, on
 * day seven since registration. getNextNotificationTime returns the next mid-day time while any
 * account is still within 35 days of creation.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.util.EDAMUsage;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static methods to check if showing welcome notifications are wanted.
 * Welcome notifications are notifications to be shown on specific day since registration
 * Contains a list of welcome notifications info that should be shown for new users.
 *
 */

public class WelcomeNotificationsUtil implements NotificationProducer {
    public static final Logger LOGGER = Logger.getLogger(WelcomeNotificationsUtil.class);

    /**
     * Days after account creation during which welcome notifications stay active; checked by
     * isWelcomeNotificationsActive.
     */
    private static final int MAX_NOTIFICATION_DAY = 35;
    /**
     * The camera notification is due on this day since registration.
     */
    private static final int CAMERA_NOTIFY_DAY=7;


    /**
     * Welcome notifications; each one registers itself in sNotificationMap under its notification id.
     */
    public enum NotificationInfo {
        /**
         * Id 23 is the value wantToShow compares against; tapping this notification shows the
         * WELCOME_CAMERA card.
         */
        CAMERA(23, R.string.welcome_camera_notification_title, R.string.welcome_camera_notification_msg, "camera",
        Messages.Card.WELCOME_CAMERA);

        private Messages.Card card;
        /**
         * A negative resource id makes the matching getter return null.
         */
        private int titleResId = -1;
        private int msgResId = -1;
        private String gaTrackerAction;

        /**
         * Registers the constant under notificationId; ids are map keys, so a repeated id replaces
         * the earlier entry.
         */
        NotificationInfo(int notificationId, int titleResId, int msgResId, String gaTrackerAction) {
            this.titleResId = titleResId;
            this.msgResId = msgResId;
            this.gaTrackerAction = gaTrackerAction;
            sNotificationMap.put(notificationId, this);
        }

        NotificationInfo(int notificationId, int titleResId, int msgResId, String gaTrackerAction, Messages.Card card) {
            this(notificationId, titleResId, msgResId, gaTrackerAction);
            this.card = card;
            sNotificationMap.put(notificationId, this);
        }

        public Messages.Card getCard() {
            return this.card;
        }

        public String getGATrackerAction(){
            // For CAMERA this yields welcome_camera, the action used for both the shown and opened
            // events.
            return "welcome_"+gaTrackerAction;
        }

        /**
         * Returns null for a null context or a negative resource id.
         */
        public String getNotificationMsg(Context context) {
            String notificationMsg = null;
            if (context != null && msgResId >= 0) {
                notificationMsg = context.getString(msgResId);
            }
            return notificationMsg;
        }

        public String getNotificationTitle(Context context) {
            String notificationTitle = null;
            if (context != null && titleResId >= 0) {
                notificationTitle = context.getString(titleResId);
            }
            return notificationTitle;
        }
    }

    /**
     * Filled by the enum constructors; maps the numeric notification id to its info.
     */
    public static Map<Integer, NotificationInfo> sNotificationMap = new HashMap<Integer, NotificationInfo>();

    static {
        // Loads the enum so its constants register themselves in sNotificationMap
        NotificationInfo.values();
    }
    
    /**
     * Check if today is the given day since the account was registered.
     *
     * @param appAccount account to check
     * @param day day since registration
     * @return true if the current time falls on that day
     */
    private static boolean onDaySinceRegistration(@NonNull AppAccount appAccount, int day) {
        long accountCreationDate = appAccount.info().getAccountCreatedDate();
        long now = System.currentTimeMillis();
        boolean onWelcomeMessageDay = false;
        // The window is (creation + (day-1) days, creation + day days]; for day 7 it opens just
        // after six full days and closes at exactly seven days.
        if (now <= accountCreationDate + TimeUnit.DAYS.toMillis(day) && now > accountCreationDate + TimeUnit.DAYS.toMillis(day - 1)) {
            onWelcomeMessageDay = true;
        }
        if (!onWelcomeMessageDay) {
            LogUtil.logDebug(LOGGER, "User is NOT on day " + day + " from registration date " + new Date(accountCreationDate));
        }
        return onWelcomeMessageDay;
    }

    /**
     * Check if welcomeNotification should be shown for current existing user.
     *
     * @return next time to show any welcome notification given any logged in user.
     */
    
    public static long getNextNotificationTime() {
        // Stays -1 when no account is still within its welcome period; -1 is also returned when
        // nobody is logged in.
        long nextNotificationTime = -1;
        long now = System.currentTimeMillis();
        if (!Global.accountManager().isLoggedIn()) {
            LogUtil.logDebug(LOGGER, "getNextNotificationTime(): User not logged in, ");
            return -1;
        }
        Iterator<AppAccount> allAccounts = Global.accountManager().getAccounts().iterator();
        while (allAccounts.hasNext()) {
            AppAccount account = allAccounts.next();
            if (!isWelcomeNotificationsActive(account)) {
                LogUtil.logDebug(LOGGER, "getNextNotificationTime(): Max notification day has passed, stop checking for notifications");
                continue;
            }
            // The candidate does not depend on the account: it is TimeUtils.getMidDay(0), or
            // getMidDay(1) once now is past it, so every active account yields the same value.
            long nextPossibleNotificationTime = TimeUtils.getMidDay(0);
            if (now > nextPossibleNotificationTime){
                nextPossibleNotificationTime = TimeUtils.getMidDay(1);
            }
            if (nextNotificationTime == -1 || nextPossibleNotificationTime < nextNotificationTime) {
                nextNotificationTime = nextPossibleNotificationTime;
            }
        }
        return nextNotificationTime;
    }


    /**
     * Builds the notification that opens the camera for a new note.
     */
    
    @Override
    public Notification buildNotification(@NonNull Context context, @NonNull AppAccount appAccount, @NonNull Messages.Notification notification) {
        // Ids not registered in the map yield null instead of a notification.
        NotificationInfo notificationInfo = sNotificationMap.get(notification.getNotificationId());
        if (notificationInfo != null) {
            // Tapping opens the camera straight into a new note, asking for location permission
            // only when the location pref is enabled.
            Intent intent = new MagicIntent.Builder()
                    .setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue())
                    .setForceStartNewNoteIntent(true)
                    .build()
                    .createIntent(context);

            // Needed to start an activity from a notification, which has no activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Global.accountManager().putAccount(intent, appAccount);

            // track notification shown
            GATracker.trackEvent("notification", notificationInfo.getGATrackerAction(),
                    "shown");

            ENNotificationsBuilder builder = new ENNotificationsBuilder(context);

            builder.setWhen(System.currentTimeMillis()).setContentTitle(notificationInfo.getNotificationTitle(context)).setContentText(notificationInfo.getNotificationMsg(context));
            Notification notificationObj = builder.build();
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending
            // intent, and FLAG_ONE_SHOT lets it fire once.
            notificationObj.contentIntent = PendingIntent.getActivity(context, 0, intent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT, true));
            return notificationObj;
        } else {
            LOGGER.debug("buildNotification return null, notification not found:" + notification.getId());
            return null;
        }
    }

     /**
     * user has "viewed" or tapped on the notification
     */
    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification notification) {
        // Ids not registered in the map are ignored, with no tracking.
        NotificationInfo notificationInfo = sNotificationMap.get(notification.getNotificationId());

        if (notificationInfo != null) {
            Messages.Card card = notificationInfo.getCard();
            if (card != null) {
                MessageManager manager = MessageManager.getInstance();
                manager.showCard(card, account);
            }
            // track notification taped
            GATracker.trackEvent("notification", notificationInfo.getGATrackerAction(),
                    "opened");
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {

    }

     /**
     * Wanna show notification?
     *
     */

    @Override
    public boolean wantToShow(Context context, AppAccount appAccount, Messages.Notification notification) {
        // Checks run in a fixed order: valid account, no interaction today, not an existing user,
        // then the per-id rule; any failure returns false.
        if (appAccount == null || !appAccount.isValid()) {
            return false;
        }

        // if user has already opened the app, skip notification
        if (EDAMUsage.getInstance().hasUserInteractionToday()) {
            LogUtil.logDebug(LOGGER, "User has opened the app today, skip notifications");
            return false;
        }

        if (appAccount.info().isExistingUser()) {
            LogUtil.logDebug(LOGGER, "User is an existing user, skip notifications");
            return false;
        }


        LogUtil.logDebug(LOGGER, "Checking if it's the day to show notification " + notification);
            // Only id 23 (CAMERA) has a rule; any other id is never shown.
            if (notification.getNotificationId() == 23){
                //camera
                if (!Global.features().hasCamera(Evernote.getEvernoteApplicationContext())) {
                    return false;
                }
                return onDaySinceRegistration(appAccount, CAMERA_NOTIFY_DAY);
            }
        return false;
    }

    public static boolean isWelcomeNotificationsActive(AppAccount appAccount) {
        long now = System.currentTimeMillis();
        long accountCreationDate = appAccount.info().getAccountCreatedDate();
        // Example: an account created at time T stays active through T + 35 days and becomes
        // inactive one millisecond later.
        long notificationEndTime = accountCreationDate + TimeUnit.DAYS.toMillis(MAX_NOTIFICATION_DAY);
        if (now > notificationEndTime) {
            LogUtil.logDebug(LOGGER, "isWelcomeNotificationsActive(): Max notification day has passed, stop checking for notifications");
            return false;
        }
        return true;
    }

}
