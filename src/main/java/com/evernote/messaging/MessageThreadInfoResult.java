/*
 * Carries one thread's info from the background task to the UI: the thread id, the outbound flag,
 * and four lists of contacts and attachments. The fields are final, but the lists are stored
 * exactly as passed, without copying.
 */
package com.evernote.messaging;

import java.util.List;

public class MessageThreadInfoResult {
    public final long threadId;
    public final boolean isOutbound;

    public final List<MessageContact> businessUsers;
    public final List<MessageContact> externalPeople;
    public final List<MessageThreadInfoListAdapter.AttachmentItem> notes;
    public final List<MessageThreadInfoListAdapter.AttachmentItem> notebooks;


    /**
     * The parameter order differs from the field order: notebooks comes before notes, and
     * participants is stored as externalPeople.
     */
    public MessageThreadInfoResult(long threadId, boolean isOutbound,
                                   List<MessageContact> businessUsers,
                                   List<MessageContact> participants,
                                   List<MessageThreadInfoListAdapter.AttachmentItem> notebooks,
                                   List<MessageThreadInfoListAdapter.AttachmentItem> notes) {

        this.businessUsers = businessUsers;
        this.externalPeople = participants;
        this.notebooks = notebooks;
        this.notes = notes;
        this.threadId = threadId;
        this.isOutbound = isOutbound;
    }
}
