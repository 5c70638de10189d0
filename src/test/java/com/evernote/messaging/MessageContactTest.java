/*
 * Checks that MessageContact equality ignores the case of the id but not the contact type.
 */
package com.evernote.messaging;

import static org.junit.Assert.assertEquals;

import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** A set of message contacts holds each address (type and id, any case) once. */
public class MessageContactTest {

    private static MessageContact contact(ContactType type, String id) {
        Contact c = new Contact();
        c.setType(type);
        c.setId(id);
        return new MessageContact(c);
    }

    @Test
    public void sameAddressIsOneEntry() {
        Set<MessageContact> set = new HashSet<>();
        set.add(contact(ContactType.EMAIL, "A@example.com"));
        set.add(contact(ContactType.EMAIL, "a@example.com"));
        set.add(contact(ContactType.EVERNOTE, "a@example.com"));
        // The two EMAIL ids that differ only in case count once, and the EVERNOTE entry with the
        // same id stays separate, giving 2.
        assertEquals(2, set.size());
    }
}
