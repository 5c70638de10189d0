package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

/**
 * Notifies a user who has neither registered nor logged in, once two days have passed since the
 * recorded landing launch time.
 */
public class NeverRegisteredNotificationProducer implements NotificationProducer {
    public static final Logger LOGGER = Logger.getLogger(NeverRegisteredNotificationProducer.class);
    
    /**
     * Despite the name, this holds milliseconds: two days is 172,800,000 ms.
     */
    public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(2);

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Notification notification) {

        SharedPreferences sharedPreferences = Preferences.getPreferences(context);
        boolean userRegistered = sharedPreferences.getBoolean("USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN", false);
        if (!userRegistered) {

            //If we don't know for sure that the user is a real one, see if we need to look harder
            boolean isValidUser = ((account != null) && account.isValid());

            //We think we have a potentially registered user now - let's set the preference then
            if (isValidUser) {
                userRegistered = true;
                WidgetFleActivity.setUserRegisteredPreference(context, true);
            }
        }

        //User has never logged in/registered. If at least DAYS_AFTER_REGISTRATION have passed
        //since the recorded landing launch time, alert them.
        boolean receivedNonRegisterUserNotification = false;
        // When no launch time is stored, timeStart is -1, so the elapsed check always passes and
        // only registration decides the result. For example, launch at T gives false at T plus one
        // day and true at T plus two days.
        long timeStart = sharedPreferences.getLong("USER_NEW_LANDING_LAUNCH_TIME", -1);
        long now = System.currentTimeMillis();
        receivedNonRegisterUserNotification = (now - timeStart) >= DAYS_AFTER_REGISTRATION;
        return (!userRegistered && receivedNonRegisterUserNotification);
    }

    /**
     * Building also sets the registered preference, so wantToShow returns false afterwards. This
     * makes the notification a one-off.
     */
    @Override
    public Notification buildNotification(Context context, AppAccount account, Messages.Notification notification) {
        Intent intentNotification = new Intent(context, HomeActivity.class);
        String title = context.getResources().getString(R.string.landing_notification_title);
        String body = context.getResources().getString(R.string.landing_notification_body);

        //Now we have touched the user - let's set the new user registration preference so it is consistent
        WidgetFleActivity.setUserRegisteredPreference(context, true);
        GATracker.trackDataWarehouseEvent("notification", "registration_day2_join", "shown");

        return new ENNotificationsBuilder(context)
                .setActivity(intentNotification)
                .setContentTitle(title)
                .setContentText(body)
                .build();
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {

    }

    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification notification) {
        // Tracked as "opened", pairing with the "shown" event recorded when the notification is
        // built.
        GATracker.trackDataWarehouseEvent("notification", "registration_day2_join", "opened");
    }
}
