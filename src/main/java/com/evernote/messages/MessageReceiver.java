/*
 * Handles the broadcast fired by message notifications. For the notification action, it reads the
 * notification id from the scheme-specific part of the intent data. For content-scheme data, it
 * first lets the notification's producer record the tap, then sends the content PendingIntent
 * carried as an extra. Whatever the scheme, it next reports that notification as dismissed to
 * MessageManager, or marks all notifications dismissed when the id is missing or unknown. Finally
 * it records the notifications as tapped for the account.
 */
package com.evernote.messages;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

/**
 * Receiver class for notification intents. Used to track dismissed actions.
 */
public class MessageReceiver extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger(MessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.info("intent received");

        String action = intent.getAction();
        // Intents without an action are ignored entirely.
        if (action == null) {
            return;
        }

        if (action.equals("com.obnevio.everconnection.action.NOTIFICATION_ACTION")) {
            Messages.Notification notification = null;
            Uri data = intent.getData();

            AppAccount account = Global.accountManager().getAccountOrActive(intent);

            // Stays 0 when there is no data or parsing fails. For example, data "content:42"
            // yields 42, while a non-numeric part throws NumberFormatException, which is logged
            // and leaves 0.
            int notificationId = 0;
            if (data != null) {
                try {
                    notificationId = Integer.parseInt(data.getSchemeSpecificPart());
                    if (notificationId > 0) {
                        LOGGER.info("Notification id=" + notificationId + " action");
                        notification = Messages.Notification.getNotificationById(notificationId);
                    }
                } catch (Exception ex) {
                    LOGGER.error("Couldn't parse notification id from dismiss intent data " + data, ex);
                }

                // Only content-scheme data counts as a tap. A producer failure is logged and does
                // not stop the pending intent from being sent.
                if ("content".equals(data.getScheme())) {
                    if (notification != null) {
                        try {
                            notification.getNotificationProducer().contentTapped(context, account, notification);
                        } catch (Exception ex) {
                            LOGGER.error("Couldn't notify producer of action", ex);
                        }
                    }
                    if (intent.hasExtra("CONTENT_TAP")) {
                        PendingIntent pendingIntent = (PendingIntent) intent.getParcelableExtra("CONTENT_TAP");

                        try {
                            if (pendingIntent != null) {
                                pendingIntent.send();
                            }
                            LOGGER.info("Sent content intent");
                        } catch (PendingIntent.CanceledException ex) {
                            LOGGER.info("Failed to send content intent due to CanceledException");
                        }
                    }
                }
            }

            MessageManager messageManager = MessageManager.getInstance();
            if (notificationId > 0) {
                LOGGER.info("Notification id=" + notificationId + " dismissed");
                notification = Messages.Notification.getNotificationById(notificationId);
            } else {
                LOGGER.info("Unknown notification dismissed");
            }

            if (notification != null) {
                messageManager.notificationDismissed(notification);
            } else {
                // Set all to old.
                messageManager.markAllNotificationsDismissed();
            }

            Evernote.setNotificationsTapped(account);
        }
    }
}
