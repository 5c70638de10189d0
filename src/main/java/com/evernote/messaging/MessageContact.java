/*
 * Wraps a Contact with messaging fields that callers set after construction. equals and hashCode
 * read only the contact's type and id, so userId, identityId and the two flags never affect
 * equality. Two contacts whose ids differ only in case hash alike, because hashCode lowercases the
 * id with Locale.US.
 */
package com.evernote.messaging;

import com.evernote.edam.type.Contact;

import java.util.Locale;

/**
 * A participant of a message thread: the contact record (type, id, name, photo) plus what the
 * messaging service knows about that person. Two message contacts are equal when their contacts
 * have the same type and the same id (ignoring case), so a set holds each address once.
 */
public class MessageContact {

    public final Contact contact;
    public int userId;
    public long identityId;
    public boolean deactivated;
    public boolean sameBusiness;

    public MessageContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageContact)) {
            return false;
        }
        Contact other = ((MessageContact) o).contact;
        // Two wrappers around null contacts are equal; a null and a non-null contact never are.
        if (contact == null || other == null) {
            return contact == other;
        }
        if (contact.getType() != other.getType()) {
            return false;
        }
        String id = contact.getId();
        String otherId = other.getId();
        // Two null ids match; a null and a non-null id do not.
        return id == null ? otherId == null : id.equalsIgnoreCase(otherId);
    }

    @Override
    public int hashCode() {
        if (contact == null) {
            return 0;
        }
        int result = contact.getType() == null ? 0 : contact.getType().hashCode();
        String id = contact.getId();
        return 31 * result + (id == null ? 0 : id.toLowerCase(Locale.US).hashCode());
    }
}
