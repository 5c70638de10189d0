package com.evernote.util;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;

public class SharedIdGenerator {
    public static final Object OUTBOUND_MESSAGE_ID_LOCK = new Object();
    public static long outboundMessageId = -1;

    public static long getHighestIdFromOutboundMessageThreadChangesTable(AppAccount appAccount) {
        return getHighestIdFromTable(appAccount, EvernoteContract.OutboundMessageThreadChanges.CONTENT_URI, "id");
    }

    public static long getHighestIdFromOutboundMessagesTable(AppAccount appAccount) {
        return getHighestIdFromTable(appAccount, EvernoteContract.OutboundMessages.CONTENT_URI, "id");
    }

    /**
     * Returns MAX(idColumn) over the whole table, or -1 when the cursor is null or has no row. The
     * cursor is always closed.
     */
    public static long getHighestIdFromTable(AppAccount appAccount, Uri contentUri, String idColumn) {
        Cursor outboundMessagesCursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            outboundMessagesCursor = appAccount.getQueryHelper().query(contentUri,
                    new String[]{"MAX(" + idColumn + ")"},
                    selection,
                    selectionArgs,
                    null);

            if (outboundMessagesCursor != null && outboundMessagesCursor.moveToFirst()) {
                return outboundMessagesCursor.getLong(0);
            }
        } finally {
            if (outboundMessagesCursor != null) {
                outboundMessagesCursor.close();
            }
        }
        return -1;
    }

    /**
     * The next nextOutboundMsgId() call will read the maxima from the tables again.
     */
    public static void invalidateInMemoryOutboundMsgId() {
        outboundMessageId = -1;
    }

    /**
     * The cached id is loaded from the tables only when it is unset (-1), and afterwards just
     * incremented under the lock. Example: table maxima of 41 and 57 give 58, then 59, and so on.
     */
    public static long nextOutboundMsgId(AppAccount appAccount) {
        synchronized (OUTBOUND_MESSAGE_ID_LOCK) {
            if (outboundMessageId == -1) {
                // Use the greatest id in the outbound messages table and outbound message thread changes table to stay unique
                long maxId = 0;
                long highestIdFromOutboundMessagesTable = getHighestIdFromOutboundMessagesTable(appAccount);
                maxId = Math.max(maxId, highestIdFromOutboundMessagesTable);
                long highestIdFromOutboundMessageThreadChangesTable = getHighestIdFromOutboundMessageThreadChangesTable(appAccount);
                maxId = Math.max(maxId, highestIdFromOutboundMessageThreadChangesTable);
                outboundMessageId = maxId + 1;
            } else {
                outboundMessageId++;
            }
            return outboundMessageId;
        }
    }
}
