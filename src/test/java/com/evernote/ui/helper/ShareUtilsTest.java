/*
 * Calls the contact-type chooser with pairs of types and checks which of the two it returns.
 */
package com.evernote.ui.helper;

import static org.junit.Assert.assertEquals;

import com.evernote.edam.type.ContactType;

import org.junit.Test;

/** Of two contacts of one person, the in-app contact wins over email, email over SMS; ties keep the first. */
public class ShareUtilsTest {

    @Test
    public void preferredContactTypeFollowsThePriority() {
        ShareUtils shareUtils = new ShareUtils();
        assertEquals(ContactType.EVERNOTE, shareUtils.getPreferredContactType(ContactType.EMAIL, ContactType.EVERNOTE));
        assertEquals(ContactType.EMAIL, shareUtils.getPreferredContactType(ContactType.EMAIL, ContactType.SMS));
        // A null first type gives back the second one.
        assertEquals(ContactType.SMS, shareUtils.getPreferredContactType(null, ContactType.SMS));
        assertEquals(ContactType.SMS, shareUtils.getPreferredContactType(ContactType.SMS, ContactType.SMS));
    }
}
