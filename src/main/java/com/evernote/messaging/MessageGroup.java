/*
 * Groups are filled in place through the list getMessageItems returns. The static row helpers walk
 * the group list from its start on every call, so each lookup reflects the current contents.
 */
package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages shown under one timestamp header. A list of groups is shown flat: each group takes
 * one row for its header, followed by one row per message item. The static helpers map a flat
 * row position to the group and the item.
 */
public class MessageGroup {

    private final long mTimeStamp;
    private final List<MessageItem> mMessageItems = new ArrayList<>();

    public MessageGroup(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public List<MessageItem> getMessageItems() {
        return mMessageItems;
    }

    /**
     * @return the number of rows: one header per group plus its items
     */
    public static int getSize(List<MessageGroup> groups) {
        if (groups == null) {
            return 0;
        }
        int size = 0;
        for (MessageGroup group : groups) {
            // An empty group still counts its header row. Example: groups of 2 and 3 items give
            // (1+2) + (1+3) = 7 rows.
            size += 1 + group.mMessageItems.size();
        }
        return size;
    }

    /**
     * @return the group whose header or items take the row, or null if the row is out of range
     */
    public static MessageGroup getMessageGroup(List<MessageGroup> groups, int position) {
        if (groups == null || position < 0) {
            return null;
        }
        // start is the row of the current group's header and end the first row after its items.
        // Example with groups A (2 items) and B (3 items): A spans rows 0 to 2 and B rows 3 to 6,
        // so position 4 returns B and position 7 returns null.
        int start = 0;
        for (MessageGroup group : groups) {
            int end = start + 1 + group.mMessageItems.size();
            if (position < end) {
                return group;
            }
            start = end;
        }
        return null;
    }

    /**
     * @return the item shown in the row, or null for a header row or a row out of range
     */
    public static MessageItem getMessageItem(List<MessageGroup> groups, int position) {
        if (groups == null || position < 0) {
            return null;
        }
        int start = 0;
        for (MessageGroup group : groups) {
            int end = start + 1 + group.mMessageItems.size();
            if (position < end) {
                // Subtracting the header row gives the item index. Example with the groups above:
                // position 5 lies in B, which starts at 3, so the item is at 5 - 3 - 1 = 1;
                // position 3 is B's header and gives null.
                return position == start ? null : group.mMessageItems.get(position - start - 1);
            }
            start = end;
        }
        return null;
    }

    public static boolean isMessageItem(List<MessageGroup> groups, int position) {
        return getMessageItem(groups, position) != null;
    }

    /**
     * @return true if the row before this one is a message item from the same sender (a header
     * row in between breaks the run)
     */
    public static boolean isPrevSameContact(List<MessageGroup> groups, int position) {
        // At position 0 the row before is -1, which getMessageItem maps to null, so the answer is
        // false.
        return isSameSender(getMessageItem(groups, position), getMessageItem(groups, position - 1));
    }

    /**
     * @return true if the row after this one is a message item from the same sender
     */
    public static boolean isNextSameContact(List<MessageGroup> groups, int position) {
        return isSameSender(getMessageItem(groups, position), getMessageItem(groups, position + 1));
    }

    private static boolean isSameSender(MessageItem item, MessageItem other) {
        // Thread changes count too, as their sender id is the user who made the change.
        return item != null && other != null && item.getSenderId() == other.getSenderId();
    }
}
