/*
 * Plain data holder with no behaviour of its own. It pairs a thread id with a primary contact,
 * other contacts, and primary and secondary display text, with the secondary text also kept as
 * HTML.
 */
package com.evernote.messaging.recipient;

import com.evernote.messaging.MessageContact;

import java.util.List;

public class ThreadRecipientItem {

    public CharSequence primaryText;
    public MessageContact primaryContact;
    public CharSequence secondaryText;
    public long threadId;
    public List<MessageContact> otherContacts;
    public String htmlSecondaryText;
}
