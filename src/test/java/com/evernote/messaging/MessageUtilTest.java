/*
 * Drives MessageUtil's helpers with hand-made messages and inputs: grouping by sent time, the
 * five-minute group threshold, texts taken from message bodies, attachment lists, participant
 * changes and renames, and equality of outbound messages. Robolectric supplies the application
 * that is passed wherever a context is asked for.
 */
package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.MessageThreadChangeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of MessageUtil that need no database: grouping, texts and outbound message identity. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

    private final MessageUtil util = MessageUtil.create(null);

    /**
     * A Message with only its sent time set, in milliseconds, since that is the value the grouping
     * tests vary.
     */
    private static MessageItem sentAt(long time) {
        Message message = new Message();
        message.setSentAt(time);
        return new MessageItem(message);
    }

    @Test
    public void groupsMessagesSentCloseTogether() {
        // Sent times are 0, 60000, 360001 and 360002. The first gap is one minute, the second is
        // 300001 ms (one past five minutes) and the third is 1 ms, so the split falls after the
        // second message and gives two groups of two.
        ArrayList<MessageItem> items = new ArrayList<>(Arrays.asList(
                sentAt(0), sentAt(60_000), sentAt(60_000 + 5 * 60_000 + 1), sentAt(60_000 + 5 * 60_000 + 2)));

        List<MessageGroup> groups = util.computeTimeGroups(items);

        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).getMessageItems().size());
        // A group's time stamp is that of its first message, 360001, not the later 360002.
        assertEquals(60_000 + 5 * 60_000 + 1, groups.get(1).getTimeStamp());
    }

    @Test
    public void exactlyFiveMinutesStaysInTheGroup() {
        // A gap of exactly 300000 ms stays in the group; only a longer gap exceeds the threshold.
        assertFalse(util.exceedsGroupThreshold(sentAt(0), sentAt(5 * 60_000)));
        assertTrue(util.exceedsGroupThreshold(sentAt(0), sentAt(5 * 60_000 + 1)));
    }

    @Test
    public void bodyTextDropsTheMessageElementAndEntities() {
        // The msg element is dropped and &lt; is decoded; a null body gives empty text, not null.
        assertEquals("a < b", util.getMessageTextFromBody("<msg>a &lt; b</msg>").toString());
        assertEquals("", util.getMessageTextFromBody(null).toString());
    }

    @Test
    public void attachmentOnlyBodyCountsNotesAndNotebooks() {
        String body = util.buildMessageBodyFromAttachments(RuntimeEnvironment.getApplication(), Arrays.asList(
                MessageAttachmentType.NOTE.getValue(), MessageAttachmentType.NOTE.getValue(),
                MessageAttachmentType.NOTEBOOK.getValue()));

        // Only the counts and the comma between them are checked, notes first, so the label
        // wording may change; the body doubles as the failure message.
        assertTrue(body, body.startsWith("2 "));
        assertTrue(body, body.contains(", 1 "));
        assertEquals("", util.buildMessageBodyFromAttachments(RuntimeEnvironment.getApplication(), new ArrayList<>()));
    }

    @Test
    public void participantChangeNamesWhoChangedWhom() {
        // The two booleans say whether the target or the actor is the reader, who then becomes
        // "you" or "You" and needs no name; a trailing true gives the longer text ending in "to
        // the chat".
        assertEquals("Ann added Bob", util.getMessageTextFromParticipantChange(null,
                MessageThreadChangeType.PARTICIPANT_ADDED, false, false, "Ann", "Bob"));
        assertEquals("You added Bob to the chat", util.getMessageTextFromParticipantChange(null,
                MessageThreadChangeType.PARTICIPANT_ADDED, false, true, null, "Bob", true));
        assertEquals("Ann added you", util.getMessageTextFromParticipantChange(null,
                MessageThreadChangeType.PARTICIPANT_ADDED, true, false, "Ann", null));
    }

    @Test
    public void renameNamesTheOldNameOnlyInFullText() {
        // The old name A shows only when the trailing true asks for the full text; an empty new
        // name gives the removal text instead.
        assertEquals("You renamed the chat to B", util.getMessageTextFromThreadRename(null, "A", true, null, "B"));
        assertEquals("Ann renamed the chat from A to B", util.getMessageTextFromThreadRename(null, "A", false, "Ann", "B", true));
        assertEquals("Ann removed the chat name", util.getMessageTextFromThreadRename(null, "A", false, "Ann", ""));
    }

    @Test
    public void outboundMessagesAreTheSameByRowId() {
        // a and b share row id 7 but differ in sentAt. Because removeAll compares with equals, an
        // emptied list shows that equals ignores sentAt when the ids match.
        MessageUtil.OutboundMessage a = new MessageUtil.OutboundMessage();
        a.id = 7;
        a.sentAt = 1;
        MessageUtil.OutboundMessage b = new MessageUtil.OutboundMessage();
        b.id = 7;
        b.sentAt = 2;
        List<MessageUtil.OutboundMessage> cached = new ArrayList<>(Arrays.asList(a));
        cached.removeAll(Arrays.asList(b));

        assertTrue(cached.isEmpty());
    }
}
