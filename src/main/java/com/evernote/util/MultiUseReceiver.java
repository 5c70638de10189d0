/*
 * Listens for several broadcast actions, resolves the account from the intent and dispatches on
 * the action string. Chat-message notifications are shown or refreshed, pending and failed message
 * caches are refreshed on a background thread, and upload-notification entries are cleared from
 * preferences. Cache refreshes from overlapping broadcasts are serialized through one static lock.
 * Notification errors are logged instead of thrown, so the receiver and the refresh thread keep
 * going.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messaging.FailedMessageCache;
import com.evernote.messaging.PendingMessageCache;

/**
 * Handles miscellaneous broadcasts in a single receiver.
 */
public class MultiUseReceiver extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger(MultiUseReceiver.class);

    /**
     * Shared monitor that makes the cache refresh threads run one at a time, so two broadcasts
     * arriving together cannot refresh the pending and failed caches concurrently.
     */
    public static final Object messageRefreshLock = new Object();

    /**
     * Starts a new thread on each call and returns at once; the refresh itself waits for
     * messageRefreshLock before touching either cache.
     */
    public final void handlePendingAndFailedMessages(final AppAccount account) {
        // refresh all failed and pending cache in another thread
        new Thread() {
            @Override
            public void run() {
                synchronized (messageRefreshLock) {
                    // A cache that is not yet initialised is refreshed with no notification check.
                    // Only refreshes of an initialised cache can raise MESSAGE_SEND_PENDING, and
                    // only when the refresh set hasChanged.
                    if (PendingMessageCache.isInitialised) {
                        PendingMessageCache.refresh(account);
                        if (PendingMessageCache.hasChanged) {
                            try {
                                MessageManager.getInstance().showNotification(account, Messages.Notification.MESSAGE_SEND_PENDING);
                            } catch (Exception ex) {
                                // The failure is logged and swallowed so the failed-message cache
                                // below is still refreshed.
                                LOGGER.debug("Failed to show notification:" + Messages.Notification.MESSAGE_SEND_PENDING.name() + "-" + ex.toString());
                            }
                        }
                    } else {
                        PendingMessageCache.refresh(account);
                    }

                    // Same pattern for failed sends, except the notification is gated on
                    // sHasNewMessages instead of a change flag.
                    if (FailedMessageCache.sIsInitialised) {
                        FailedMessageCache.refresh(account);
                        if (FailedMessageCache.sHasNewMessages) {
                            try {
                                MessageManager.getInstance().showNotification(account, Messages.Notification.MESSAGE_SEND_FAIL);
                            } catch (Exception ex) {
                                LOGGER.debug("Failed to show notification:" + Messages.Notification.MESSAGE_SEND_FAIL.name() + "-" + ex.toString());
                            }
                        }
                    } else {
                        FailedMessageCache.refresh(account);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        String action = intent.getAction();

        LOGGER.debug("onReceive() action=" + action);

        // Resolved before the switch, so this runs for every action, including the dismiss action
        // that never uses the account.
        final AppAccount account = Global.accountManager().getAccountOrActive(intent);
        // A broadcast without an action is only logged.
        if (action != null) {
            switch (action) {

                case "com.obnevio.everconnection.action.THREAD_STATE_UPDATED":
                    // if a message notification is showing, update it with the latest messages
                    if (MessageManager.getInstance().getState(Messages.Notification.NEW_CHAT_MESSAGE) == Messages.State.SHOWN) {
                        // Re-showing only a notification already in SHOWN state updates its
                        // content; a thread update never creates a notification when none is
                        // visible.
                        try {
                            MessageManager.getInstance().showNotification(account, Messages.Notification.NEW_CHAT_MESSAGE);
                        } catch (Exception ex) {
                            LOGGER.debug("Failed to show notification:" + Messages.Notification.NEW_CHAT_MESSAGE.name() + "-" + ex.toString());
                        }
                    }
                    break;
                case "com.obnevio.everconnection.action.MESSAGE_SYNC_DONE": {
                    // show a message notification when a message has been received

                    long[] notificationThreadIds = intent.getLongArrayExtra("EXTRA_MESSAGE_IDS");
                    // A null or empty id array means no notification is shown. Either way this
                    // block has no break, so control falls through into the next case and the
                    // message caches are refreshed as well.
                    if (notificationThreadIds != null && notificationThreadIds.length > 0) {
                        try {
                            MessageManager.getInstance().showNotification(account, Messages.Notification.NEW_CHAT_MESSAGE);
                        } catch (Exception ex) {
                            LOGGER.debug("Failed to show notification:" + Messages.Notification.NEW_CHAT_MESSAGE.name() + "-" + ex.toString());
                        }
                    }
                }
                case "com.obnevio.everconnection.action.MESSAGE_SENDING_FAILED": {
                    // update pending and failed message caches after a sync
                    handlePendingAndFailedMessages(account);
                    break;
                }
                case "com.obnevio.everconnection.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS":
                    // Dismiss new upload notification
                    SharedPreferences prefs = Preferences.getPreferences(ctx);
                    // Both keys are removed in one edit, applied asynchronously; the receiver does
                    // not wait for the write.
                    prefs.edit().remove("upload_count").remove("notification_inbox_lines").apply();
                    break;
            }
        }
    }

}
