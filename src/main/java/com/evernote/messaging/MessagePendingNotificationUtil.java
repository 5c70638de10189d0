/*
 * Builds the notification that reports outgoing chat messages still waiting to be sent for one
 * account. It returns null unless PendingMessageCache is flagged as changed. When the account has
 * no pending messages, it also dismisses a pending-send notification that is currently shown.
 * Otherwise the title counts the messages, a resend action broadcasts a sync request, and a tap
 * opens either the single affected thread or the messages home screen. The remaining
 * NotificationProducer callbacks do nothing, and wantToShow always accepts.
 */
package com.evernote.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.NotificationProducer;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagePendingNotificationUtil implements NotificationProducer {

    /**
     * Resolved from the component graph on each build that has pending messages.
     */
    private Plurr mPlurr;

    @Override
    public Notification buildNotification(Context context, @NonNull AppAccount account, Messages.Notification notificationType) {

        if (!PendingMessageCache.hasChanged) {
            return null;
        } else {
            // Pending messages are grouped per user id. A missing list and an empty list are
            // handled the same way.
            List<MessageUtil.OutboundMessage> outboundMessages = PendingMessageCache.sMessages.get(account.getUserId());
            if (outboundMessages == null || outboundMessages.isEmpty()) {
                MessageManager messageManager = MessageManager.getInstance();
                Messages.Notification notification = Messages.Notification.MESSAGE_SEND_PENDING;
                if (messageManager.getState(notification) == Messages.State.SHOWN) {
                    messageManager.dismissMessage(account, notification);
                }

                return null;
            }

            mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
            // Distinct thread ids decide where a tap leads. For example, three messages in threads
            // 5, 5 and 9 give a title count of 3 but numberOfThreads 2, so the home screen opens.
            Set<Long> threadIds = new HashSet<>();

            for (MessageUtil.OutboundMessage outboundMessage: outboundMessages) {
                threadIds.add(outboundMessage.threadId);
            }

            int numberOfThreads = threadIds.size();
            String title = mPlurr.format(R.string.plural_chat_pending, "N", Integer.toString(outboundMessages.size()));
            String message = context.getResources().getString(R.string.chat_pending_message);
            // Element 0 supplies both the notification time and the thread that a single-thread
            // tap opens.
            MessageUtil.OutboundMessage latestPendingMessage = outboundMessages.get(0);

            NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                    .setToMessagesChannel(account)
                    .setWhen(latestPendingMessage.sentAt)
                    .setContentTitle(title)
                    .setContentText(message);

            // The ticker text is set only when the cache reports new messages, so a rebuild for
            // unchanged content shows no ticker.
            if (PendingMessageCache.hasNewMessages) {
                builder.setTicker(title);
            }

            Intent startSyncServiceIntent = new Intent("com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
            Global.accountManager().putAccount(startSyncServiceIntent, account);
            // A data URI containing the current time makes the intent distinct under
            // Intent.filterEquals. Because of that, this PendingIntent is not matched with an
            // earlier one that uses the same request code 0.
            startSyncServiceIntent.setData(Uri.parse("timestamp" + System.currentTimeMillis()));

            builder.addAction(
                    R.drawable.ic_stat_notify_pending,
                    context.getResources().getString(R.string.resend),
                    PendingIntent.getBroadcast(
                    context, 0,
                    MessageSyncService.StartMessageSyncServiceReceiver.createIntent(startSyncServiceIntent),
                    CompatUtils.compatMutableFlag(0, true)));


            Notification notification = builder.build();
            // Vibration and sound defaults are added on top of whatever the builder set.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.accountManager().putAccount(intent, account);

            if (numberOfThreads == 1) {
                intent.setClass(context, NavigationManager.MessageThread.getActivityClass());
                intent.putExtra("FRAGMENT_ID", 3750);
                intent.setAction("com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD");

                // The same threadId value goes under a different extra key, depending on whether
                // the message already has a destination thread.
                if (latestPendingMessage.hasDestinationThreadId) {
                    intent.putExtra("ExtraThreadId", latestPendingMessage.threadId);
                } else {
                    intent.putExtra("ExtraOutboundThreadId", latestPendingMessage.threadId);
                }
            } else {
                intent.setClass(context, MessagesHomeActivity.class);
            }

            // Gets a unique timestamp data URI for the same reason as the sync intent, so each tap
            // intent is distinct.
            intent.setData(Uri.parse("timestamp" + System.currentTimeMillis()));
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, CompatUtils.compatMutableFlag(0, true));
            return notification;
        }
    }

    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification notification) {}

    @Override
    public void updateStatus(MessageManager manager, AppAccount account, Messages.Message message, Context context) {}

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Notification notification) {
        return true;
    }
}
