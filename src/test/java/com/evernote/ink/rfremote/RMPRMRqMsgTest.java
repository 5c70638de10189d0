/*
 * Checks that SetBCC accepts a value and GetBCC returns it unchanged.
 */
package com.evernote.ink.rfremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RMPRMRqMsgTest {

    @Test
    public void bccIsStoredAndReadBack() {
        RMPRMRqMsg message = new RMPRMRqMsg();

        assertTrue(message.SetBCC("bcc"));
        assertEquals("bcc", message.GetBCC());
    }
}
