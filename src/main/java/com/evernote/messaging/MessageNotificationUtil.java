/*
 * Builds the chat-message notification for an account and implements the notification-producer
 * callbacks, of which only buildNotification does real work. buildNotification reads unread
 * messages through getNewMessages, which advances the stored last-notified id and sets
 * mHasNewMessages. It then drops messages from blocked senders and dismisses an already shown chat
 * notification when none remain. Next it gathers thread participants and attachment types, returns
 * null for some attachment-only or marked messages, and builds either a single-message
 * notification or an inbox-style one of up to five lines formatted by getMessageNotificationLine.
 * initCounts fills the thread and sender counts, which decide whether an avatar is shown and
 * whether a tap opens one thread with a wearable reply action or the message home screen.
 */
package com.evernote.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.NotificationProducer;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;
import com.obnevio.rxbus.RxBus;
import com.obnevio.utils.CompatUtils;
import com.obnevio.websocket.bean.WebSocketBadgeBean;
import com.obnevio.websocket.service.WebSocketService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds and Updates the Message notifications
 */

public class MessageNotificationUtil implements NotificationProducer {

    public final static Logger LOGGER = Logger.getLogger(MessageNotificationUtil.class);
    private static final boolean DEBUG = false;
    /**
     * Thread id of the first message in the last built list; -1 until buildNotification runs, then
     * used for the tap target and the reply action.
     */
    public long mThreadId = -1;
    /**
     * Distinct thread and sender counts set by initCounts from the filtered list; a thread count
     * of 1 opens that thread, and a sender count of 1 allows the avatar.
     */
    public int mThreadCount = 0;
    public int mSenderCount = 0;
    /**
     * Set by getNewMessages and true only when the received maximum id moved past the stored
     * last-notified id; it gates the ticker, vibration and sound.
     */
    public boolean mHasNewMessages = true;
    private Plurr mPlurr;
    /**
     * Cap on inbox-style lines; for example 8 messages show 5 lines plus a summary built from an
     * overflow of 3.
     */
    private static final int MAX_NOTIFICATION_LINES = 5;

    // Adds a wearable reply action for the given thread
    private void addReplyAction(Context context, AppAccount appAccount, NotificationCompat.WearableExtender wearableExtender, long threadId) {
        // The broadcast carries the thread id and account, so the sync service receiver can route
        // the typed reply to the right thread.
        Intent replyReceivedIntent = new Intent();
        replyReceivedIntent.setAction("com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION");
        replyReceivedIntent.putExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", threadId);
        Global.accountManager().putAccount(replyReceivedIntent, appAccount);

        // Each call stamps the intent with the current time, here as an extra and on the next line
        // in the data URI.
        replyReceivedIntent.putExtra("com.evernote.client.MessageStoreSyncService.RANDOM_EXTRA", System.currentTimeMillis());
        replyReceivedIntent.setData(Uri.parse("timestamp" + System.currentTimeMillis())); // The intent is the same without this
        // One-shot plus cancel-current keeps each reply pending intent usable once and replaces
        // any earlier one; the flags go through compatMutableFlag with true.
        PendingIntent replyIntent =
                PendingIntent.getBroadcast(context, 0,
                        MessageSyncService.StartMessageSyncServiceReceiver.createIntent(replyReceivedIntent),
                        CompatUtils.compatMutableFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT, true));

        // Result key under which the wearable returns the typed reply text.
        RemoteInput remoteInput = new RemoteInput.Builder("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY")
                .setLabel(context.getString(R.string.reply))
                .build();
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.ic_action_message,
                        context.getString(R.string.reply), replyIntent)
                        .addRemoteInput(remoteInput)
                        .build();

        // The action is added only to the wearable extender, so the reply appears on wearables and
        // not on the phone notification.
        wearableExtender.addAction(action);
    }

    /**
     * Formats one line as a bold first name, then " : ", then the body with <msg> tags removed,
     * parsed as HTML; an empty senderName falls back to senderEmail, and body must be non-null
     * because replace is called on it.
     */
    public static CharSequence getMessageNotificationLine(String senderName, String senderEmail, String body) {
        return Html.fromHtml("<b>"
                + IdentityUtil.formatName(TextUtils.isEmpty(senderName) ? senderEmail : senderName, IdentityUtil.NameType.FIRST) +
                "</b> : " + body.replace("<msg>", "").replace("</msg>", ""));
    }

    /**
     * Returns unread messages since FIRST_NOTIFIED_MSG_ID, or null when there are none, and as a
     * side effect moves LAST_NOTIFIED_MSG_ID to the newest received id.
     */
    private List<MessageUtil.MessageAndSender> getNewMessages(AppAccount account) {
        long lastNotifiedMsgId = account.pref().LAST_NOTIFIED_MSG_ID.getValue();
        long maxReceivedMsgId = account.messages().getMaxReceivedMsgId();
        // A stored zero means no baseline yet, so both ids are seeded with the current maximum;
        // the first call then reports no new messages and lists only unread messages from that id
        // onward.
        if (lastNotifiedMsgId == 0) {
            account.pref().LAST_NOTIFIED_MSG_ID.setValue(maxReceivedMsgId);
            lastNotifiedMsgId = maxReceivedMsgId;
        }
        long firstNotifiedMsgId = account.pref().FIRST_NOTIFIED_MSG_ID.getValue();
        if (firstNotifiedMsgId == 0) {
            account.pref().FIRST_NOTIFIED_MSG_ID.setValue(maxReceivedMsgId);
            firstNotifiedMsgId = maxReceivedMsgId;
        }
        // Example: a stored last id of 40 and a maximum of 42 give true; a second call with no new
        // arrivals compares 42 < 42 and gives false.
        mHasNewMessages = lastNotifiedMsgId < maxReceivedMsgId;
        // Stored before the query, so the next call compares against this maximum even when the
        // list turns out empty.
        account.pref().LAST_NOTIFIED_MSG_ID.setValue(maxReceivedMsgId);
        List<MessageUtil.MessageAndSender> messages = account.messages().getUnreadMessagesSince(firstNotifiedMsgId);
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        return messages;
    }

    /**
     * Counts distinct values with sets; for example messages in threads 7, 7, 9 from senders 1, 2,
     * 1 give mThreadCount 2 and mSenderCount 2.
     */
    private void initCounts(List<MessageUtil.MessageAndSender> messages) {
        Set<Long> threads = new HashSet<>();
        Set<Long> senders = new HashSet<>();
        for (MessageUtil.MessageAndSender msg : messages) {
            threads.add(msg.threadId);
            senders.add(msg.senderId);
        }
        mThreadCount = threads.size();
        mSenderCount = senders.size();
    }

    @Override
    public boolean wantToShow(
            Context context,
            @NonNull AppAccount account,
            Messages.Notification notification) {
        // No condition is checked; this producer always agrees to show.
        return true;
    }

    /**
     * Empty body: this producer keeps no per-message status.
     */
    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
    }

    /**
     * Returns null when nothing should be shown; otherwise the notification carries its content
     * intent and, when there are new arrivals, vibration and sound defaults taken from
     * preferences.
     */
    @Override
    public Notification buildNotification(Context context, @NonNull AppAccount account,
                                          Messages.Notification notification) {

        // Called first because it updates the stored ids and mHasNewMessages that later steps
        // read.
        List<MessageUtil.MessageAndSender> messages = getNewMessages(account);

        // Filter out the blocked messages
        account.identityUtil().initBlockedCache();
        // Blocked senders are removed in place through the iterator, which allows removal while
        // looping over the list getNewMessages returned.
        if (messages != null) {
            Iterator<MessageUtil.MessageAndSender> iter = messages.iterator();
            while (iter.hasNext()) {
                MessageUtil.MessageAndSender messageAndSender = iter.next();
                if (account.identityUtil().isRecipientBlocked(((int) messageAndSender.senderId))) {
                    iter.remove();
                }
            }
        }

        // After filtering, an empty list means there is nothing to show, and a chat notification
        // that is already shown is dismissed.
        if (messages == null || messages.isEmpty()) {
            // No new messages
            MessageManager manager = MessageManager.getInstance();
            if (manager.getState(Messages.Notification.NEW_CHAT_MESSAGE) == Messages.State.SHOWN) {
                MessageManager.getInstance().dismissMessage(account, Messages.Notification.NEW_CHAT_MESSAGE);
            }
            return null;
        }

        mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
        final NotificationCompat.Builder builder;
        final NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();
        // Index 0 is treated as the newest message throughout: its thread, sender, time and body
        // drive the title, text, ticker and tap target.
        MessageUtil.MessageAndSender newestMessage = messages.get(0);
        mThreadId = newestMessage.threadId;
        Set<Long> threads = new HashSet<>();
        List<Long> emptyMessageIds = new ArrayList<>();
        // One pass collects the distinct threads for the participant lookup and the ids of
        // messages with empty text, which are the only ones whose attachment types are fetched.
        for (MessageUtil.MessageAndSender msg : messages) {
            threads.add(msg.threadId);
            // Collect all the empty message ids.
            if (TextUtils.isEmpty(account.messages().getMessageTextFromBody(msg.body))) {
                emptyMessageIds.add(msg.messageId);
            }
        }
        Map<Long, List<MessageThreadParticipant>> participantMap = account.messages().getAllThreadParticipants(new ArrayList<>(threads));
        Map<Long, List<Integer>> attachmentTypes = account.messages().getMessageAttachmentTypes(emptyMessageIds);
        // Either map may be null, and each lookup checks for that.
        List<MessageThreadParticipant> participants = participantMap == null ? null : participantMap.get(newestMessage.threadId);

        // Counts come from the full filtered list, before any cut to five lines.
        initCounts(messages);

        Resources resources = context.getResources();

        // A newest body containing this fixed text suppresses the notification entirely.
        if (!TextUtils.isEmpty(newestMessage.body) && newestMessage.body.contains("当前版本不支持此功能")) return null;

        //附件处理
        if (TextUtils.isEmpty(account.messages().getMessageTextFromBody(newestMessage.body)) && attachmentTypes != null) {
            final List<Integer> types = attachmentTypes.get(newestMessage.messageId);
            //单独对于笔记和笔记本的分享，拦截系统通知消息提醒
            if (types != null && !types.isEmpty()) {
                // Counts note and notebook attachments; any of either returns null below, so
                // shared notes and notebooks raise no chat notification.
                int noteCount = 0;
                int notebookCount = 0;
                for (Integer type : types) {
                    if (type == MessageAttachmentType.NOTE.getValue()) {
                        noteCount += 1;
                    } else if (type == MessageAttachmentType.NOTEBOOK.getValue()) {
                        notebookCount += 1;
                    }
                }
                //有单个或多个笔记或笔记本， 则不再展示message的通知
                if (noteCount > 0 || notebookCount > 0) {
                    return null;
                } else {
                    // 消息提醒遵循单条规则
                    int badgeCount = WebSocketService.Companion.getMMessageNotificationBadgeCount();
                    // For other attachment types a badge update is posted on the bus, holding the
                    // message badge count plus one plus the socket badge count; for example 2 and
                    // 3 give 6.
                    WebSocketBadgeBean badgeBean = new WebSocketBadgeBean();
                    badgeBean.setBadgeCount(badgeCount + 1 + WebSocketService.Companion.getMWebSocketBadgeCount());
                    RxBus.getInstance().post(badgeBean);
                }
            }
            // The empty newest body is replaced in the message object by a description built from
            // its attachment types, but only when that description is non-empty.
            if(types != null && !types.isEmpty()){
                String msgBody = account.messages().buildMessageBodyFromAttachments(context, types);
                if (!TextUtils.isEmpty(msgBody)) {
                    // override the body
                    newestMessage.body = msgBody;
                }
            }
        }

        // Exactly one message: the title is the sender name or contact id, and the text is the
        // extracted message text.
        if (messages.size() == 1) {
            builder = new ENNotificationsBuilder(context)
                    .setToMessagesChannel(account)
                    .setWhen(newestMessage.sentAt)
                    .setContentTitle(!TextUtils.isEmpty(newestMessage.senderName) ? newestMessage.senderName : newestMessage.senderContactId)
                    .setContentText(account.messages().getMessageTextFromBody(newestMessage.body));
            // For group threads a plural "others" count is appended to the title; for example 4
            // participants format N as 3.
            if (participants != null && participants.size() > 1) {
                builder.setContentTitle((!TextUtils.isEmpty(newestMessage.senderName) ? newestMessage.senderName : newestMessage.senderContactId) + " +"
                        + mPlurr.format(R.string.plural_others, "N", Integer.toString(participants.size() - 1)));
            }
        } else {
            // Several messages: the title is the plural count of all filtered messages, for
            // example N=7, even though at most five lines are listed.
            final String bigTitle = mPlurr.format(R.string.plural_n_new_messages, "N", Integer.toString(messages.size()));
            builder = new ENNotificationsBuilder(context)
                    .setToMessagesChannel(account)
                    .setWhen(newestMessage.sentAt)
                    .setContentTitle(bigTitle)
                    .setContentText(MessageNotificationUtil.getMessageNotificationLine(
                            newestMessage.senderName, newestMessage.senderContactId,
                            newestMessage.body));
            // For a group thread the collapsed text switches to the participant-count line format.
            if (participants != null && participants.size() > 1) {
                builder.setContentText(MessageNotificationUtil.getMessageNotificationLine(
                        newestMessage.senderName, newestMessage.senderContactId,
                        newestMessage.body, participants.size(), context));
            }

            // Only display up to 5 lines of text only for MultiMessage notifications
            final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(bigTitle);

            // Example: 8 messages give an overflow of 3, so only the first 5 are listed and the
            // summary formats plus_n_more with 3; with 5 or fewer, overflow is not positive and
            // nothing is cut.
            final int overflow = messages.size() - MAX_NOTIFICATION_LINES;
            if (overflow > 0) {
                messages = messages.subList(0, MAX_NOTIFICATION_LINES);
                style.setSummaryText(String.format(resources.getString(R.string.plus_n_more), overflow));
            }
            for (MessageUtil.MessageAndSender message : messages) {
                // Each line looks up its own thread's participants, so group and one-to-one
                // threads can mix in one notification.
                List<MessageThreadParticipant> threadParticipants = participantMap == null ? null : participantMap.get(message.threadId);
                // remap the messages that are empty
                if (TextUtils.isEmpty(account.messages().getMessageTextFromBody(message.body))) {
                    // The same empty-body substitution done for the newest message, applied here
                    // to every listed message.
                    if (attachmentTypes != null) {
                        List<Integer> types = attachmentTypes.get(message.messageId);
                        if (types != null && !types.isEmpty()) {
                            String messageBody = account.messages().buildMessageBodyFromAttachments(context, types);
                            // override the empty value
                            if (!TextUtils.isEmpty(messageBody)) {
                                message.body = messageBody;
                            }
                        }
                    }
                }


                if (threadParticipants != null && threadParticipants.size() > 1) {
                    style.addLine(MessageNotificationUtil.getMessageNotificationLine(
                            message.senderName, message.senderContactId, message.body, threadParticipants.size(), context));
                } else {
                    style.addLine(MessageNotificationUtil.getMessageNotificationLine(
                            message.senderName, message.senderContactId, message.body));
                }
            }

            builder.setStyle(style);
        }

        // The avatar is fetched only when all messages share one sender; the fetch is synchronous,
        // and any exception is only logged, leaving the icon unset.
        if (mSenderCount == 1 && newestMessage.senderPhotoUrl != null) {
            try {
                Bitmap avatar = account.avatars().getBitmapSync(Uri.parse(newestMessage.senderPhotoUrl), AvatarSize.XLARGE);
                if (avatar != null) {
                    builder.setLargeIcon(avatar);
                    wearableExtender.setBackground(avatar);
                }
            } catch (Exception e) {
                LOGGER.e("Unable to fetch profile pic:" + e);
            }
        }

        // Ticker text is set only when there are new arrivals, so rebuilds without new messages
        // stay quiet.
        if (mHasNewMessages) {
            if (participants != null && participants.size() > 1) {
                builder.setTicker(MessageNotificationUtil.getMessageNotificationLine(
                        newestMessage.senderName, newestMessage.senderContactId,
                        newestMessage.body, participants.size(), context));
            } else {
                builder.setTicker(MessageNotificationUtil.getMessageNotificationLine(
                        newestMessage.senderName, newestMessage.senderContactId,
                        newestMessage.body));
            }
        }

        // NEW_TASK is needed because the activity is launched from a notification, outside any
        // existing activity task.
        final Intent contentIntent = new Intent();
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tap action is the same for single and multiple message notifications. View the latest message thread
        if (mThreadCount == 1) {
            contentIntent.setAction("com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD");
            contentIntent.putExtra("FRAGMENT_ID", 3750);
            contentIntent.setClass(context, MessageThreadActivity.class);
            contentIntent.putExtra("ExtraThreadId", mThreadId);
            contentIntent.putExtra("view_new_message", "from_notification");

            // Add a reply action only if there is one thread
            addReplyAction(context, account, wearableExtender, mThreadId);
        } else {
            // View the Inbox
            contentIntent.setClass(context, MessagesHomeActivity.class);
        }
        // The account is attached for both the thread and the home target.
        Global.accountManager().putAccount(contentIntent, account);
        // A timestamped data URI makes this intent differ from earlier ones; otherwise an equal
        // intent could be matched to an existing PendingIntent that still holds older extras.
        contentIntent.setData(Uri.parse("timestamp" + System.currentTimeMillis()));
        // The wearable extender, with any reply action and avatar background, must be applied
        // before build.
        Notification n = builder.extend(wearableExtender).build();
        // Vibration and sound are added only for new arrivals, and each defaults to on when its
        // preference is unset.
        if (mHasNewMessages) {
            SharedPreferences prefs = Preferences.getPreferences(context);
            if (prefs.getBoolean("CHAT_NOTIFICATION_VIBRATE", true)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (prefs.getBoolean("CHAT_NOTIFICATION_SOUND", true)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        // The content intent is assigned on the built Notification object rather than through the
        // builder.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, CompatUtils.compatMutableFlag(0, true));
        n.contentIntent = pendingIntent;
        return n;
    }

    /**
     * Group-thread variant: between the name and the body it inserts plus_n formatted with
     * numParticipants minus one; for example 3 participants give 2.
     */
    public static CharSequence getMessageNotificationLine(String senderName, String senderEmail, String body, int numParticipants, Context context) {
        final StringBuilder lineBuilder = new StringBuilder()
                .append("<b>")
                .append(IdentityUtil.formatName(TextUtils.isEmpty(senderName) ? senderEmail : senderName, IdentityUtil.NameType.FIRST))
                .append("</b>")
                .append(" ")
                .append(String.format(context.getResources().getString(R.string.plus_n), numParticipants - 1))
                .append(" : ")
                .append(body.replace("<msg>", "").replace("</msg>", ""));
        return Html.fromHtml(lineBuilder.toString());
    }

    /**
     * Empty body; taps are handled by the content intent set in buildNotification.
     */
    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification notification) {
    }
}
