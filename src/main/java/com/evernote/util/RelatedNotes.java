/*
 * Finds notes related to a piece of text and caches the matching note GUIDs in the local
 * search_definitions and search_results tables. getRelatedNotes looks for a stored related-notes
 * definition with the same text. If that definition's stored usn is at least the account's current
 * update count, it reuses the cached results. Otherwise getOnlineRelatedNotes fetches notes from
 * the server through networkCall, rewrites the definition and its results, and may start a sync.
 * Both paths yield a SQL fragment limiting notes.guid to the cached results, which getRelatedNotes
 * combines with the caller's selection to query the local notes table.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.search.SearchDefinitionType;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.SyncServiceState;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.provider.QueryHelper;

import java.util.List;
import java.util.TimeZone;

/**
 * Retrieves either locally or online related notes
 */
public class RelatedNotes {

    public static final Logger LOGGER = Logger.getLogger("RelatedNotes");

    /**
     * Returns a WHERE fragment matching notes stored as results for searchStr, or null when the
     * account's update count cannot be read or the network call fails. An empty server list still
     * returns a fragment, which then matches no rows.
     */
    public static String getOnlineRelatedNotes(Context context, @NonNull final AppAccount account, final String searchStr, String emphasized, SQLiteDatabase database) {
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("getOnlineRelatedNotes()::searchStr=" + searchStr);
        } else {
            LOGGER.debug("getOnlineRelatedNotes()");
        }

        int lastUpdateCount;
        try {
            // The count is read before the network call and saved as the definition's usn;
            // getRelatedNotes reuses the cache only while the account count stays at or below this
            // value.
            lastUpdateCount = SyncServiceState.getUsn(account);
        } catch (Exception ex) {
            return null;
        }

        List<Note> notes = networkCall(context, account, searchStr, emphasized);
        if (notes == null) {
            LOGGER.debug("getOnlineRelatedNotes()::No matches returned");
            return null;
        }
        ContentValues values = new ContentValues();

        int totalNotes = notes.size();
        LOGGER.info("TotalNotes=" + totalNotes);

        // grammar and type together identify the cached definition, and the lookup below and
        // getRelatedNotes both match on exactly this pair.
        values.put("grammar", searchStr);
        values.put("type", SearchDefinitionType.RELATED_NOTES.getValue());
        values.put("words", searchStr);
        values.put("usn", lastUpdateCount);

        // update or insert related query
        Cursor c = null;
        long resultsId = -1;
        try {
            c = database.query("search_definitions", new String[]{"_id"}, "grammar =? AND type=?", new String[]{searchStr, String.valueOf(SearchDefinitionType.RELATED_NOTES.getValue())}, null, null, null);
            if (c != null && c.moveToFirst()) {
                resultsId = c.getLong(0);
                // An existing definition keeps its id, but its old result rows are deleted so the
                // new list replaces them instead of adding to them.
                database.update("search_definitions", values, "grammar =? AND type=?", new String[]{searchStr, String.valueOf(SearchDefinitionType.RELATED_NOTES.getValue())});
                database.delete("search_results", "search_def_id=?", new String[]{String.valueOf(resultsId)});
            } else {
                resultsId = database.insert("search_definitions", null, values);
            }
        } catch (Exception ex) {
            // a failed update keeps the existing id; a failed lookup or insert leaves -1
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // insert related notes results
        int maxId = 0;
        if (!notes.isEmpty()) {
            // All result rows go in one transaction; if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back,
            // leaving the definition with no results.
            database.beginTransaction();
            try {
                for (Note note : notes) {
                    // Tracks the highest note usn seen: with a stored count of 500 and a returned
                    // note at usn 512, the server holds changes not yet synced here, so the check
                    // after the loop starts a sync.
                    int usn = note.getUpdateSequenceNum();
                    if (usn > maxId) {
                        maxId = usn;
                    }
                    values.clear();
                    // If the lookup or insert above failed, resultsId is still -1 and the rows are
                    // stored under that id.
                    values.put("search_def_id", resultsId);
                    values.put("guid", note.getGuid());
                    database.insert("search_results", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                LOGGER.error(ex.toString(), ex);
            }
            database.endTransaction();
        }

        LOGGER.info("Retrieved " + totalNotes + " results.::searchId=" + resultsId);

        if (maxId > lastUpdateCount) {
            LOGGER.info("Search has notes that are not up to date.  Starting sync");
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "search notes are not upto date," + RelatedNotes.class.getName());
        }
        // resultsId is a long, so the quoted value is always digits and the subquery compares it
        // with search_def_id.
        return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + resultsId + "')";
    }

    /**
     * Retrieves related notes, from the local cache when it is up to date, otherwise from the Evernote server.
     *
     * @param context     Context used for the server session
     * @param searchText  Content used to match related notes
     * @param emphasized  Content used to emphasize related notes
     * @param projection  Information desired to return from the cursor
     * @param selection   Selection string
     * @param selectionArgs Arguments for the selection string
     * @param sortOrder   Sort order of the returned notes
     * @param database From {@link android.database.sqlite.SQLiteOpenHelper}
     * @param account     Account to use
     * @return Notes that match the related search string
     */
    public static Cursor getRelatedNotes(Context context, String searchText, String emphasized, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database, @NonNull final AppAccount account) {
        LOGGER.debug("getRelatedNotes() for: " + searchText);
        Cursor cursor = null;

        // -1 in both marks that no cached definition was found.
        long searchDefId = -1;
        int lastSync = -1;
        // see if this search has already been stored locally
        cursor = database.query("search_definitions", new String[]{"_id", "usn"},
                "grammar=? AND type =?", new String[]{searchText, String.valueOf(SearchDefinitionType.RELATED_NOTES.getValue())}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    searchDefId = cursor.getLong(cursor.getColumnIndex("_id"));
                    lastSync = cursor.getInt(cursor.getColumnIndex("usn"));
                }
            } finally {
                cursor.close();
            }
        }

        String notesCriteria = null;
        int uSN;
        try {
            uSN = SyncServiceState.getUsn(account);
        } catch (Exception ex) {
            return null;
        }

        StringBuilder guidFilter = new StringBuilder();
        // Example: a definition saved with usn 500 is reused while the account count is 500; once
        // a sync raises the count to 501, the results are fetched again.
        if (searchDefId != -1 && uSN <= lastSync) {
            LOGGER.debug("Using cached related results.");
            guidFilter.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchDefId + "' )");
        } else { // get the results from the network
            String onlineFilter = getOnlineRelatedNotes(context, account, searchText, emphasized, database);
            if (onlineFilter != null) {
                guidFilter.append(onlineFilter);
            }
        }

        // The builder stays empty only when the online lookup returned null.
        if (TextUtils.isEmpty(guidFilter.toString())) {
            LOGGER.info("No results found.");
            return null;
        }
        // The caller's selection is placed before the generated conditions; selectionArgs can only
        // bind placeholders in that selection, because the generated parts contain none.
        if (selection != null) {
            notesCriteria = selection + " AND ";
        } else {
            notesCriteria = "";
        }

        // Only active notes are returned, whichever path produced the guid filter.
        notesCriteria += "notes.is_active =1 AND " + guidFilter.toString();
        String tables = "notes";
        if (projection != null) {
            // QueryHelper rewrites the projection and may supply a joined table list; with a null
            // projection the query reads all columns of the notes table alone.
            QueryHelper.NotesQueryData queryData = QueryHelper.prepareNotesQuery(null, projection, false);
            projection = queryData.projection;
            if (queryData.tables != null) {
                tables = queryData.tables;
            }
        }
        long start = System.currentTimeMillis();
        // The query returns at most 200 rows, in the caller's sort order.
        cursor = database.query(tables, projection, notesCriteria, selectionArgs, null, null, sortOrder, String.valueOf(200));
        LOGGER.debug("RelatedNotes query took " + (System.currentTimeMillis() - start) + "ms");
        if (cursor != null) {
            LOGGER.info("Found " + cursor.getCount() + " local results.");
        }
        return cursor;
    }

    /**
     * Asks the server for notes related to searchStr and returns its list, or null if any step
     * throws; the sync connection is closed in finally whether the call succeeds or fails.
     */
    public static List<Note> networkCall(Context context, AppAccount account, final String searchStr, String emphasized) {
        LOGGER.debug("networkCall");
        EvernoteSession session = null;
        SyncConnection conn = null;
        try {
            session = EvernoteService.getSession(context, account.info());
            conn = session.getSyncConnection();
            NoteStore.Client client = (NoteStore.Client) conn.getClient();
            NoteFilter filter = new NoteFilter();
            // The filter uses the device's default time zone and excludes inactive notes;
            // emphasized text is set only when non-empty.
            filter.setTimeZone(TimeZone.getDefault().getID());
            filter.setInactive(false);
            if (!TextUtils.isEmpty(emphasized)) {
                filter.setEmphasized(emphasized);
            }
            RelatedQuery query = new RelatedQuery();
            query.setPlainText(searchStr);
            query.setFilter(filter);
            RelatedResultSpec spec = new RelatedResultSpec();
            // Math.max(1, 1) is 1, so the request asks for at most 3 notes.
            spec.setMaxNotes(Math.max(1, 1) * 3);
            return client.findRelated(session.getAuthenticationToken(), query, spec).getNotes();
        } catch (Exception ex) {
            LOGGER.error("networkCall()::error=", ex);
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
}
