/*
 * Holds exactly one of a Message or a MessageThreadChange, with the other field null. A null
 * argument leaves both fields null, so the derived getters need a non-null argument at
 * construction.
 */
package com.evernote.messaging;

import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageThreadChange;

/**
 * One row of a message thread: either a message (sent or still pending) or a thread change
 * (participant added or removed, thread renamed). Id, time and sender come from whichever it holds.
 */
public class MessageItem {

    private final Message mMessage;
    private final MessageThreadChange mMessageThreadChange;

    public MessageItem(Message message) {
        mMessage = message;
        mMessageThreadChange = null;
    }

    public MessageItem(MessageThreadChange messageThreadChange) {
        mMessage = null;
        mMessageThreadChange = messageThreadChange;
    }

    public Message getMessage() {
        return mMessage;
    }

    public MessageThreadChange getMessageThreadChange() {
        return mMessageThreadChange;
    }

    public long getId() {
        return mMessage != null ? mMessage.getId() : mMessageThreadChange.getId();
    }

    /**
     * For a change this is when it was made, so change rows sort and group by time alongside
     * messages.
     */
    public long getSentAt() {
        return mMessage != null ? mMessage.getSentAt() : mMessageThreadChange.getChangedAt();
    }

    /**
     * The user who sent the message, or who made the thread change.
     */
    public int getSenderId() {
        return mMessage != null ? mMessage.getSenderId() : mMessageThreadChange.getChangedByUserId();
    }
}
