/*
 * Checks the flat row index over message groups, where each group adds a header row followed by
 * its messages. It also checks the checks for whether neighbouring rows come from the same sender.
 */
package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evernote.edam.messagestore.Message;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Groups are shown flat: a header row per group, then one row per message. */
public class MessageGroupTest {

    private static MessageItem item(long id, int sender) {
        Message message = new Message();
        message.setId(id);
        message.setSenderId(sender);
        return new MessageItem(message);
    }

    @Test
    public void mapsFlatRowsToHeadersAndItems() {
        MessageGroup first = new MessageGroup(100L);
        MessageItem a = item(1, 7);
        MessageItem b = item(2, 7);
        first.getMessageItems().addAll(Arrays.asList(a, b));
        MessageGroup second = new MessageGroup(200L);
        MessageItem c = item(3, 7);
        second.getMessageItems().add(c);
        List<MessageGroup> groups = Arrays.asList(first, second);

        // Two headers plus three messages give 5 rows: 0 header, 1 a, 2 b, 3 header, 4 c.
        assertEquals(5, MessageGroup.getSize(groups));
        // A header row holds no message, so the item lookup gives null.
        assertNull(MessageGroup.getMessageItem(groups, 0));
        assertSame(a, MessageGroup.getMessageItem(groups, 1));
        assertSame(b, MessageGroup.getMessageItem(groups, 2));
        assertNull(MessageGroup.getMessageItem(groups, 3));
        // Row 3 is the second group's header, so the group lookup returns that group.
        assertSame(second, MessageGroup.getMessageGroup(groups, 3));
        assertSame(c, MessageGroup.getMessageItem(groups, 4));
        // Row 5 is one past the end and gives null rather than throwing.
        assertNull(MessageGroup.getMessageItem(groups, 5));

        // Rows 1 and 2 are both from sender 7 inside one group, so each sees the other as the same
        // contact.
        assertTrue(MessageGroup.isNextSameContact(groups, 1));
        assertTrue(MessageGroup.isPrevSameContact(groups, 2));
        // the header between b and c breaks the run
        assertFalse(MessageGroup.isNextSameContact(groups, 2));
        assertFalse(MessageGroup.isPrevSameContact(groups, 4));
    }

    @Test
    public void differentSendersAreNotARun() {
        MessageGroup group = new MessageGroup(1L);
        group.getMessageItems().addAll(Arrays.asList(item(1, 7), item(2, 8)));
        List<MessageGroup> groups = Arrays.asList(group);
        // Senders 7 and 8 differ, so row 1 has no same-contact row after it.
        assertFalse(MessageGroup.isNextSameContact(groups, 1));
        // A null group list counts as zero rows.
        assertEquals(0, MessageGroup.getSize(null));
    }
}
