package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.AppAccount;

/**
 * A source of system notifications. wantToShow decides whether one is wanted, and
 * buildNotification creates it, which may have side effects of its own. MessageReceiver calls
 * contentTapped when a content-scheme intent arrives for a notification it can find.
 */
public interface NotificationProducer {
    boolean wantToShow(Context context, AppAccount account, Messages.Notification notification);

    Notification buildNotification(Context context, AppAccount account, Messages.Notification notification);

    /**
     * update the status of the given message
     *
     * @param messageManager message manager
     * @param account   account
     * @param message   current message
     * @param context   The context (application, activity, etc.)
     */
    void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context);


    /**
     * the user tapped the notification or its content intent
     */
    void contentTapped(Context context, AppAccount account, Messages.Notification notification);
}
