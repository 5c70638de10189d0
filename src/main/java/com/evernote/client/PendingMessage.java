/*
 * Outbound message waiting to be sent, built by copying a Message's fields and adding a local
 * outbound id, an attempt count and a failure type. isPending and isPermFailed classify it by
 * elapsed time and by failure type or attempt count, and toString renders it with its attachments.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PendingMessage extends Message {
    /**
     * Local outbound id, distinct from the message id returned by getId; toString shows both.
     */
    public long id;
    public int sendAttemptCount;
    private OutboundMessageFailType failType;

    public PendingMessage(Message message, long id, int sendAttemptCount) {
        // Starts with no failure type.
        this(message, id, sendAttemptCount, OutboundMessageFailType.NONE);
    }

    public PendingMessage(Message message, long id, int sendAttemptCount, @NonNull OutboundMessageFailType failType) {
        this.setId(message.getId());

        this.setSentAt(message.getSentAt());
        this.setAttachments(message.getAttachments());
        this.setBody(message.getBody());
        this.setMessageThreadId(message.getMessageThreadId());
        this.setSenderId(message.getSenderId());
        this.setReshareMessage(message.isReshareMessage());

        this.id = id;
        this.sendAttemptCount = sendAttemptCount;
        this.failType = failType;
    }

    public boolean isPending() {
        // True once the time since getSentAt, in milliseconds from currentTimeMillis, reaches
        // TIME_UNTIL_PENDING.
        return (System.currentTimeMillis() - this.getSentAt()) >= MessageSyncService.TIME_UNTIL_PENDING;

    }

    public boolean isPermFailed() {
        // Any failure type other than NONE fails permanently; otherwise 19 attempts still counts
        // as retryable and 20 does not.
        return failType != OutboundMessageFailType.NONE || sendAttemptCount >= 20;
    }

    @NotNull
    @Override
    public String toString() {
        List<MessageAttachment> attachments = getAttachments();
        // Shows null rather than a count when the attachment list is absent.
        StringBuilder builder = new StringBuilder(
                "PendingMessage " +
                "outboundId=" + id + " {" +
                "\n  messageId " + getId() +
                "  failType " + failType.name() +
                " body: " + getBody() +
                "\n  attachments: " + (attachments == null ? null : attachments.size()));

        // Each attachment adds its title, guid, snippet and shard id; the loop is skipped for a
        // null or empty list.
        if (attachments != null && attachments.size() > 0) {
            for (MessageAttachment attachment : attachments) {
                builder.append("    Attachment title: ").append(attachment.getTitle())
                        .append(" guid: ").append(attachment.getGuid()).append("\n")
                        .append(" snippet: ").append(attachment.getSnippet())
                        .append(" shardId: ").append(attachment.getShardId());
            }
        }
        return builder.toString();
    }
}
