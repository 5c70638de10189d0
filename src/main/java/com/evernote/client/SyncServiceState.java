/*
 * Reads and writes sync counters kept in the account's sync-state table: the business USN, the
 * account USN and the highest message event id. Each getter queries a one-column projection
 * through the account's query helper and falls back to 0. Each setter writes through the write
 * helper and then stamps the account's USN-changed time.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.publicinterface.EvernoteContract;

/**
 * Reads and writes the sync state (USNs) stored on the device
 */
public class SyncServiceState {

    public static final Logger LOGGER = Logger.getLogger(SyncServiceState.class);

    /**
     * Reads the first row's business_usn; a null cursor or an empty table both yield 0, so callers
     * cannot tell a stored 0 from a missing row.
     */
    public static int getBizUsn(@NonNull AppAccount account) {
        Cursor c = null;
        try {
            c = account.getQueryHelper().query(EvernoteContract.SyncState.CONTENT_URI, new String[]{"business_usn"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } finally {
            // Closing in finally releases the cursor on both return paths and also when getInt
            // throws.
            if (c != null) {
                c.close();
            }
        }
    }

    public static void setBizUsn(@NonNull AppAccount account, int bizUsn) throws Exception {
        LOGGER.debug("SETTING THE BUSINESS USN IN DB TO: " + bizUsn);
        ContentValues cv = new ContentValues();
        cv.put("business_usn", bizUsn);
        // A null selection updates every row of the sync-state table; if update throws, the
        // changed-time stamp below is skipped.
        account.getWriteHelper().update(EvernoteContract.SyncState.CONTENT_URI, cv, null, null);

        // Save the time that the usn changed
        account.info().setUsnChangedTime(System.currentTimeMillis());
    }

    public static int getUsn(@NonNull AppAccount account) {
        Cursor c = null;
        try {
            c = account.getQueryHelper().query(EvernoteContract.SyncState.CONTENT_URI, new String[]{"usn"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static long getUserMaxMessageEventId(@NonNull AppAccount account) {
        Cursor c = null;
        try {
            c = account.getQueryHelper().query(EvernoteContract.SyncState.CONTENT_URI, new String[]{
                    "msg_max_event_id"
            }, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Read as a long, unlike the two USN columns, which are read as int.
                return c.getLong(0);
            } else {
                return 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static void setUsn(@NonNull AppAccount account, int usn) throws Exception {

        LOGGER.debug("SETTING THE USN IN DB TO: " + usn);

        ContentValues cv = new ContentValues();
        cv.put("usn", usn);
        account.getWriteHelper().update(EvernoteContract.SyncState.CONTENT_URI, cv, null, null);

        // Save the time that the usn changed
        account.info().setUsnChangedTime(System.currentTimeMillis());
    }


    public static void setUserMaxMessageEventId(@NonNull AppAccount account, long maxEventId) throws Exception {

        LOGGER.debug("Setting max message event id to " + maxEventId);

        ContentValues cv = new ContentValues();
        cv.put("msg_max_event_id", maxEventId);
        // The USN-changed time is stamped here too, so a change to the message event id alone also
        // counts as a USN change.
        account.getWriteHelper().update(EvernoteContract.SyncState.CONTENT_URI, cv, null, null);

        // Save the time that the usn changed
        account.info().setUsnChangedTime(System.currentTimeMillis());
    }
}
