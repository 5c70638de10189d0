/*
 * Mutable summary record for one message thread. Outbound entries default to having a destination
 * thread id, and isLastMessageThreadChange is true whenever a change type is set.
 */
package com.evernote.messaging;

import com.evernote.edam.messagestore.MessageThreadChangeType;

public class MessageThread {

    public String name;
    public long identityId;
    public long lastSentAt;
    public String snippet;
    public long lastSenderId;
    public boolean hasUnread;
    public long threadId;
    public long maxMsgId;
    public MessageThreadChangeType changeType;

    public int numMatchingSearchTerms;

    public boolean isOutbound = false;
    public boolean hasDestinationThreadId = true;
    public int order = 0;
    public boolean failed;
    public int sendAttemptCount = 0;
    public String stringValue;

    public boolean isLastMessageThreadChange() {
        return changeType != null;
    }
}
