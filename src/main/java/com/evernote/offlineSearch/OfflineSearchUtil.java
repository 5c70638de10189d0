package com.evernote.offlineSearch;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.note.RecognitionType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncServiceState;
import com.evernote.client.recognitionIndex.RecoIndexUtilities;
import com.evernote.edam.limits.Constants;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.QueryHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.SearchUtil;
import com.evernote.util.function.Lazy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * offline search Util
 */
public class OfflineSearchUtil {
    public static final Logger LOGGER = Logger.getLogger(OfflineSearchUtil.class);
    /**
     * Evaluated on the first get, then reused.
     */
    public static final Lazy<Boolean> DEBUG = new Lazy<Boolean>() {
        @Override
        public Boolean compute() {
            return Global.features().isDevBuild();
        }
    };

    public static final List<String> RELATIVE_DATE_ARGUMENTS = Collections.unmodifiableList(Arrays.asList("day", "month", "week", "year"));
    public static final String ANY_TOKEN = "any:";
    public static final String TAG_TOKEN = "tag:";
    public static final String TAG_TOKEN_BEFORE_PREFIX = "-tag:";
    /**
     * Selection args order is the note guid, then the content id ("meta" or "enml").
     */
    public static final String updateSearchIndexWhere = "note_guid =? AND content_id =?";
    /**
     * Guards removeOutdatedSearches.
     */
    public static final Object sSearchLock = new Object();
    /**
     * 1048576 bytes, compared with a note's content_length when reading its ENML runs out of
     * memory.
     */
    public static final int MAX_FILE_SIZE_TO_INDEX = 1024 * 1024; // 1MB

    /**
     * Builds SQL condition to get offline business notes search result.
     *
     * @param input Search Input query string
     * @return Condition to put in business notes query "where" clause
     */
    public static String buildGetOfflineBusinessNotesCondition(@NonNull String input) {
        StringBuilder sb = new StringBuilder();
        StringBuilder search_sb = new StringBuilder();
        StringBuilder select_sb = new StringBuilder();

        // Build subquery on linked notes
        buildOfflineSQLQuery(input, search_sb, select_sb, true);

        // Restricts to active, unrestricted notes in linked notebooks with a positive business_id,
        // then applies the search condition.
        sb.append("linked_notes")
                .append(".")
                .append("guid")
                .append(" IN (select ")
                .append("linked_notes")
                .append(".")
                .append("guid")
                .append(" from ")
                .append("linked_notes")
                .append(" left join ")
                .append("remote_notebooks")
                .append(" on ")
                .append("linked_notes")
                .append(".")
                .append("linked_notebook_guid")
                .append(" = ")
                .append("remote_notebooks")
                .append(".")
                .append("guid")
                .append(" where ")
                .append("remote_notebooks")
                .append(".")
                .append("business_id")
                .append(" > 0")
                .append(" AND ")
                .append("linked_notes")
                .append(".")
                .append("note_restrictions")
                .append(" = 0")
                .append(" AND ")
                .append("linked_notes")
                .append(".")
                .append("is_active")
                .append(" = 1")
                .append(search_sb.length() > 0 ? " AND (" + search_sb.toString() + ")" : "")
                .append(")");

        return sb.toString();
    }

    /**
     * Builds SQL condition for offline search in personal notes
     *
     * @param input Search input from user: Content to search for
     * @param mOfflineSearch condition in query in SQL format
     * @param mSearchedWords keywords from search
     */
    public static void buildOfflineSQLQuery(@NonNull String input, @NonNull StringBuilder mOfflineSearch, @NonNull StringBuilder mSearchedWords) {
        buildOfflineSQLQuery(input, mOfflineSearch, mSearchedWords, false);
    }

    /**
     * Cleans Search Index in database
     * and marks the account as not search indexed
     */
    public static void cleanSearchDB(AppAccount account) {
        long startTime = System.currentTimeMillis();
        try {
            // The indexed flag is cleared only after the delete succeeds. Any exception leaves it
            // unchanged.
            deleteSearchIndex(account, null);
            account.info().setIsSearchIndexed(false);
        } catch (Exception e) {
        }
        LOGGER.debug("cleanSearchDB()::took" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Asks the EvernoteService to clear the search cache
     *
     * @param account   AppAccount instance
     */
    public static void clearSearchIndex(@NonNull AppAccount account) {
        Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_CLEAR_SEARCH_CACHE");
        Global.accountManager().putAccount(intent, account);
        EvernoteService.enqueue(intent);
    }

    /**
     * Converts a relative date or a date of the form yyyyMMdd['T'HHmmss['Z']] to milliseconds
     *
     * @param date String date to convert
     * @return String with appropriate return
     */
    public static String convertFromDateTime(String date) {
        // Relative keywords are found by substring before any absolute parsing, so "week-1" takes
        // the relative path.
        for (String sRelative : RELATIVE_DATE_ARGUMENTS) {
            if (date.contains(sRelative)) {
                return convertFromRelativeTime(sRelative, date);
            }
        }
        boolean isZuluTime = false;
        String formatStr = "yyyyMMdd";
        // Uppercased because callers pass lowercased values, while the T and Z markers are matched
        // in upper case.
        date = date.toUpperCase();
        if (date.contains("T")) {
            formatStr += "'T'";
            //clock information
            String sClockInfo = date.substring(date.indexOf("T"));
            if (sClockInfo.length() > 0) {
                formatStr += "HHmmss";
                if (date.contains("Z")) {
                    formatStr += "'Z'";
                    isZuluTime = true;
                }
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        // Without Z the value is parsed in the default time zone.
        if (isZuluTime) {//set TimeZone for GMT
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        try {
            // The result is epoch milliseconds as a decimal string, which is placed unquoted in
            // SQL. A parse failure yields an empty string instead.
            date = String.valueOf(sdf.parse(date).getTime());
        } catch (Exception e) {
            LOGGER.info("cant parse dateTime: " + date);
            date = "";
        }

        return date;
    }

    /**
     * Converts a relative date (day, week, month or year with an optional offset) to milliseconds
     *
     * @param key Relative date unit
     * @param token Relative time value
     */
    @NonNull
    public static String convertFromRelativeTime(String key, @NonNull String token) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // token must start with key, and the rest is a signed offset: "day-1" gives -1 and
        // "week+2" gives 2. A non-numeric rest throws NumberFormatException.
        String rest_token = token.substring(key.length());
        int difference = 0;
        if (rest_token.length() > 0) {
            // a leading "-" gives a negative offset
            difference = Integer.parseInt(rest_token.replace("+", ""));
        }

        // Every unit starts from local midnight of the current day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        switch (key) {
            case "day":
                if (difference != 0) {
                    cal.add(Calendar.DATE, difference);
                }
                break;
            case "month":
                // Moves to the first day of the current month before applying the offset, so
                // "month-1" is the first day of last month.
                cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));

                if (difference != 0) {
                    cal.add(Calendar.MONTH, difference);
                }
                break;
            case "year":
                // Start of the current year, then shifted by whole years.
                cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
                cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));

                if (difference != 0) {
                    cal.add(Calendar.YEAR, difference);
                }
                break;
            case "week":
                // Moves to the calendar's first day of the week for the default locale, within the
                // same week.
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

                cal.add(Calendar.DATE, difference * 7);
                break;
            default:
                break;
        }

        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Inserts meta info and ENML content of a note into search index of Android DB
     *
     * @param account The current account
     * @param guid GUID of the note
     */
    public static void createNoteSearchIndex(@NonNull AppAccount account, String guid) {
        if (!SearchUtil.isOfflineSearchActivated()) {
            return;
        }
        Cursor cursor = null;
        try {
            QueryHelper queryHelper = account.getQueryHelper();
            // Only active notes with cached content are indexed, always with ENML and as a
            // personal note.
            cursor = queryHelper.query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                    new String[]{"title"},
                    "guid =? AND cached = 1",
                    new String[]{guid},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                createNoteSearchIndex(account, cursor.getString(0), guid, true, false);
            }
        } catch (Exception | Error e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the search index of a note
     *
     * @param account current Account
     * @param noteGuid Guid of Note to be removed
     */
    public static void deleteNote(@NonNull AppAccount account, String noteGuid) {
        // Should remove from AppIndex always, no matter whether offline search is activated or not
        long startTime = System.currentTimeMillis();
        AppIndexUtil.getAppIndexer().remove(account, noteGuid);
        if (!SearchUtil.isOfflineSearchActivated()) {
            return;
        }
        try {
            // deleteSearchIndex removes the AppIndex entry again only when rows were deleted.
            deleteSearchIndex(account, noteGuid);
            LOGGER.debug("deleteNote()::" + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
        }
    }

    /**
     * Removes the search index rows of a resource
     *
     * @param account current Account
     * @param contentId ID of content to delete from database
     */
    public static void deleteNoteRes(@NonNull AppAccount account, String contentId) {
        long startTime = System.currentTimeMillis();
        if (!SearchUtil.isOfflineSearchActivated()) {
            return;
        }
        try {
            // The guid lookup and the delete both match content_id, so every note referencing this
            // resource gets its AppIndex refreshed.
            deleteSearchId(account, contentId, "content_id" + "=?", new String[] {contentId});
            LOGGER.debug("deleteNoteRes()::" + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
        }

    }

    /**
     * Deletes search index rows and updates the AppIndex of the notes they belonged to
     *
     * @param account current Account
     * @param contentId ID of Content whose notes get updated
     * @param selection Selection of the rows to delete
     * @param selectionArgs Arguments of the selection
     */
    public static void deleteSearchId(@NonNull AppAccount account, String contentId, String selection, String[] selectionArgs) {
        // Note guids are collected before the delete, since the rows naming them are gone
        // afterwards. This lookup always matches content_id, whatever selection is passed.
        Cursor cursor = account.getQueryHelper().query(EvernoteContract.SearchIndex.CONTENT_URI, new String[] {"note_guid"}, "content_id" + "=?",
                new String[]{contentId}, null);
        Set<String> noteGuidSet = new HashSet<String>();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String noteGuid = cursor.getString(0);
                    if (!TextUtils.isEmpty(noteGuid)) {
                        noteGuidSet.add(noteGuid);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        int noteRecoCount = account.getDeleteHelper().delete(EvernoteContract.SearchIndex.CONTENT_URI, selection, selectionArgs);
        // AppIndex entries are refreshed only when a row was actually removed. The set keeps each
        // note from being refreshed twice.
        if (noteRecoCount > 0) {
            for (String guid : noteGuidSet) {
                AppIndexUtil.getAppIndexer().update(account, guid);
            }
        }
    }

    /**
     * Deletes Search index
     *
     * @param account App account instance
     * @param noteGuid Guid of note to delete search index for, or null to delete all search indexes
     */
    public static void deleteSearchIndex(@NonNull AppAccount account, @Nullable String noteGuid) {
        if (noteGuid != null) {
            int deletedRows = account.getDeleteHelper().delete(EvernoteContract.SearchIndex.CONTENT_URI,
                    "note_guid" + "=?", new String[]{noteGuid});
            if (deletedRows > 0) {
                AppIndexUtil.getAppIndexer().remove(account, noteGuid);
            }
        } else {
            // null deletes every row and all private AppIndex entries.
            account.getDeleteHelper().delete(EvernoteContract.SearchIndex.CONTENT_URI, null, null);
            AppIndexUtil.getAppIndexer().removeAllPrivateIndex();
        }
    }

    /**
     * Starts a forced search indexing run
     *
     * @param account AppAccount instance
     */
    public static void forceSearchIndexing(@NonNull AppAccount account) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.everconnection.action.START_SEARCH_INDEXING").putExtra("EXTRA_FORCED_RUN", true);
        Global.accountManager().putAccount(intent, account);
        EvernoteService.enqueue(intent);
    }

    /**
     * returns search string for AppIndex / offline Search
     *
     * @param account  AppAccount instance
     * @param noteGuid search for all keywords for this note
     * @return AppIndex / offline search keywords
     */
    public static String getAllKeywords(@NonNull AppAccount account, @NonNull String noteGuid) {
        StringBuilder sb = new StringBuilder();
        boolean firstItem = true;
        QueryHelper queryHelper = account.getQueryHelper();
        Cursor cursor = queryHelper.query(EvernoteContract.SearchIndex.CONTENT_URI, new String[]{"keywords"}, "note_guid" + "=?", new String[]{noteGuid}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String keyword = cursor.getString(0);
                    // Empty keyword rows are skipped so the rows join with single spaces only.
                    if (!keyword.isEmpty()) {
                        if (firstItem) {
                            firstItem = false;
                        } else {
                            sb.append(" ");
                        }

                        sb.append(keyword);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        //show all the search keywords in the log
        if (DEBUG.get() && Global.features().isDevBuild()) {
            LOGGER.debug("^^^ APPINDEX: " + noteGuid + " { " + sb + " }");
        }

        return sb.toString();
    }

    /**
     * gets the indexable resource MIME types as an escaped, comma separated SQL list.
     *
     * @return escaped MIME types
     */
    public static String getDocumentSearchableMimeType() {
        final StringBuilder list = new StringBuilder("");
        boolean first = true;
        for (String mime : Constants.EDAM_INDEXABLE_RESOURCE_MIME_TYPES) {
            if (first) {
                first = false;
            }
            else {
                list.append(" , ");
            }
            // Each type becomes an escaped SQL literal joined with " , ", ready for an IN list,
            // for example 'a/b' , 'c/d'. isSearchableDoc also accepts application/pdf, which this
            // list does not include.
            list.append(DatabaseUtils.sqlEscapeString(mime));
        }
        return list.toString();
    }

    //Extract the searchable text from the ENML of a note while holding the DraftEditing lock
    public static StringBuilder getKeywordsFromENML(@NonNull AppAccount account, String noteGuid, boolean isLinkedNote) throws OutOfMemoryError, IOException {
        StringBuilder keywords = new StringBuilder("");
        InputStream is = null;
        BufferedReader reader = null;
        try {
            // Locking inside try lets the finally release the lock on every path, including a
            // failed read.
            DraftManager.getInstance().lockEditing(noteGuid);
            is = account.getFileHelper().readNoteEnml(noteGuid, isLinkedNote);
            reader = null;
            reader = new BufferedReader(new InputStreamReader(is), 2048);
            keywords = new ENMLInfo().getSearchableContent(reader);
            //normalize the keywords for three languages: Chinese, Japanese, Korean
            keywords = SearchUtil.getCJKNormalisedKeywords(keywords);
            keywords = toLowerCaseForSearch(keywords, 0, keywords.length());
        } catch (OutOfMemoryError e) {
            LOGGER.error("getKeywordsFromENML()::noteGuid=" + noteGuid + "::error=" + e.toString(), e);
            //compare the content length with the threshold 1mb.
            Cursor cursor = null;
            try {
                cursor = isLinkedNote ?
                        account.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, new String[] {"content_length"}, "guid =? ", new String[]{noteGuid}, null)
                        : account.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, new String[] {"content_length"}, "guid =? ", new String[]{noteGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int length = cursor.getInt(0);
                    // Below MAX_FILE_SIZE_TO_INDEX the error is rethrown as a new
                    // OutOfMemoryError. At or above it, the note gets empty ENML keywords. With no
                    // matching row, keywords keeps whatever value it held when the error occurred.
                    if (length < MAX_FILE_SIZE_TO_INDEX) {
                        throw new OutOfMemoryError();
                    }
                    keywords = new StringBuilder("");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            // Close errors are ignored so that the unlock below always runs.
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
            DraftManager.getInstance().unlockEditing(noteGuid);
        }
        return keywords;
    }

    /**
     * get keywords from Title, tags, titleName
     * Expand the keywords for three languages: Chinese, Japanese, Korean
     * information not in ENML e.g. title, tags for AppIndex
     *
     * @param account current Account
     * @param titleName Name of Title
     * @param noteGuid Guid of Note
     * @param isLinkedNote flag if this is a linked note
     * @return normalised, lower cased keywords
     */
    public static StringBuilder getKeywordsFromMeta(@NonNull AppAccount account, @Nullable String titleName, String noteGuid, boolean isLinkedNote) {
        // Tags come first and the title follows after one space.
        StringBuilder keywords = account.notes().getTags(noteGuid, isLinkedNote);
        if (!TextUtils.isEmpty(titleName)) {
            if (keywords != null && keywords.length() > 0) {
                keywords.append(" ");
            }
            keywords.append(titleName);
        }
        //normalize keywords
        keywords = SearchUtil.getCJKNormalisedKeywords(keywords);
        keywords = toLowerCaseForSearch(keywords, 0, keywords.length());
        return keywords;
    }

    //gets the keywords from the recognition data of a resource of a personal or linked note
    public static StringBuilder getKeywordsFromResource(@NonNull AppAccount account, String resGuid) throws Exception {
        Cursor cursor = null;
        try {
            // Personal resources are tried first. The linked table is only queried when no
            // personal row matches.
            cursor = account.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[] {"has_recognition", "note_guid", "hash", "length"}, "guid" + " =?", new String[] {resGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                RecognitionType type = RecognitionType.Companion.findByValue(cursor.getInt(0));
                // An unknown recognition value falls back to NONE, which yields empty keywords.
                if (type == null) {
                    type = RecognitionType.NONE;
                }
                String hash = EDAMUtil.bytesToHex(cursor.getBlob(2));
                // May return null when the recognition data cannot be obtained.
                return getKeywordsFromResource(account, cursor.getString(1), false, hash, type);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // resource from linked note
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[] {"has_recognition", "note_guid", "hash", "length"}, "guid" + " =?", new String[] {resGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                RecognitionType type = RecognitionType.Companion.findByValue(cursor.getInt(0));
                if (type == null) {
                    type = RecognitionType.NONE;
                }
                String hash = EDAMUtil.bytesToHex(cursor.getBlob(2));
                return getKeywordsFromResource(account, cursor.getString(1), true, hash, type);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // resource not found
        return new StringBuilder("");
    }

    /**
     * Gets offline SQL search query to be used for offline search
     *
     * @param input Content which the user has input
     * @return SQL search query for use in query, or null if the search index is not ready
     */
    public static String getOfflineSearchQuery(Context context, String input, AppAccountInfo acctInfo) {
        if (!Evernote.isPublicBuild()) {
            LOGGER.info("getOfflineSearchQuery()::searchInput=" + input);
        } else {
            LOGGER.info("getOfflineSearchQuery()");
        }
        // null tells the caller the index is not ready. Missing account info counts as not ready.
        if (acctInfo != null && acctInfo.isSearchIndexed()) {
            StringBuilder offlineSearchQuery = new StringBuilder("");
            StringBuilder searchedWords = new StringBuilder("");
            buildOfflineSQLQuery(input, offlineSearchQuery, searchedWords);
            return offlineSearchQuery.toString();
        }
        LOGGER.info("offlineSearch()::Search Index not ready+++++++++++++++++++++++++++++++++++++++++++++++++++");
        return null;
    }

    //operation is column name, or empty if the modifier has no column
    public static String getOperationFromSearchModifier(String token) {
        String operation;
        // Checks use contains, so their order matters: "resource:" contains "source:" and must be
        // tested before it. A leading "-" on the token still matches.
        if (token.contains("intitle:")) {
            operation = "lower(notes.title)";
        }
        else if (token.contains("author:")) {
            operation = "lower(notes.author)";
        }
        else if (token.contains("placename:")) {
            operation = "lower(notes.place_name)";
        }
        else if (token.contains("latitude:")) {
            operation = "notes.latitude";
        }
        else if (token.contains("longitude:")) {
            operation = "notes.longitude";
        }
        else if (token.contains("altitude:")) {
            operation = "notes.altitude";
        }
        else if (token.contains("updated:")) {
            operation = "notes.updated";
        }
        else if (token.contains("created:")) {
            operation = "notes.created";
        }
        else if (token.contains("resource:")) {
            operation = "resources.mime";
        }
        else if (token.contains("source:")) {
            operation = "notes.source";
        }
        else if (token.contains("subjectdate:")) {
            operation = "notes.subject_date";
        }
        else if (token.contains("sourceapplication:")) {
            operation = "notes.source_app";
        }
        else if (token.contains("contentclass:")) {
            operation = "notes.content_class";
        }
        else if (token.contains("applicationdata:")) {
            operation = "note_attribs_map_data.key";
        }
        else if (token.contains("reminderorder:")) {
            operation = "notes.task_date";
        }
        else if (token.contains("remindertime:")) {
            operation = "notes.task_due_date";
        }
        else if (token.contains("reminderdonetime:")) {
            operation = "notes.task_complete_date";
        }
        else if (token.contains("todo:")) {
            operation = "";
        }
        else if (token.contains("encryption:")) {
            operation = "";
        }
        else {
            operation = "";
        }

        return operation;
    }

    /**
     * Builds the condition part of the SQL query for a search modifier
     */
    public static String getQueryForSQLInEachOps(String operation, String token, String input) {
        String queryForInput;
        boolean needLikeHandling = false;
        //take care of the star case
        if (input.endsWith("*")) {
            needLikeHandling = true;
            input = input.substring(0, input.length() - 1);
        }

        if (token.contains("intitle:")) {
            String formatWithSymbol = "";

            if (token.startsWith("-")) {
                formatWithSymbol = input.length() > 0 ? " not like " : " is null";
            }
            // case intitle handling
            else {
                formatWithSymbol = input.length() > 0 ? " like " : " is not null";
            }
            if (input.length() > 0) {
                formatWithSymbol += DatabaseUtils.sqlEscapeString("%" + input + "%");
            }
            queryForInput = formatWithSymbol;
        }
        else if ((token.contains("created:") || token.contains("updated:") || token.contains("latitude:")
                || token.contains("longitude:") || token.contains("altitude:"))) {
            String formatWithSymbol = token.startsWith("-") ? " < " : " >= ";
            // An empty value is replaced by 1 so the comparison always has an operand.
            if (input.length() < 1) {
                input = "1";
            }

            // Dates become unquoted millisecond numbers, while coordinate values are quoted as
            // string literals.
            if(token.contains("created:") || token.contains("updated:")){
                String converted = convertFromDateTime(input);
                input = converted.isEmpty() ? DatabaseUtils.sqlEscapeString(input) : converted;
            } else {
                input = DatabaseUtils.sqlEscapeString(input);
            }

            queryForInput = formatWithSymbol + input;
        }
        else if (token.contains("author:") || token.contains("placename:") || token.contains("resource:") || token.contains("source:") || token.contains("contentclass:") || token.contains("applicationdata:")
                || token.contains("sourceapplication:") || token.contains("reminderorder:") || token.contains("resource:") || token.contains("applicationdata:")) {
            String symbol = "";
            if (token.startsWith("-")) {
                // The operation is repeated because the SQL prefix ends with it. -author:bob
                // yields lower(notes.author) is null or lower(notes.author) not like 'bob'.
                // Without *, like has no wildcard and compares the whole value.
                symbol = input.length() > 0 ? " is null" + " or " + operation + " not like " : " is null";
            } else {
                symbol = input.length() < 1 ? " is not null" : " like ";
            }
            if (input.length() > 0) {
                if (needLikeHandling) {
                    input = input + "%";
                }
                symbol += DatabaseUtils.sqlEscapeString(input);
            }
            queryForInput = symbol;
        }
        else if (token.contains("subjectdate:") || token.contains("remindertime:") || token.contains("reminderdonetime:")) {
            String symbol;
            if (token.startsWith("-")) {
                symbol = input.length() > 0 ? " < " : " is null";
            } else {
                symbol = input.length() > 0 ? " >= " : " is not null";
            }
            // convertFromDateTime returns an empty string for empty input, so the null checks get
            // no operand appended.
            String converted = convertFromDateTime(input);
            queryForInput = symbol + (converted.isEmpty() && input.length() > 0 ? DatabaseUtils.sqlEscapeString(input) : converted);
        }
        else {
            String symbol = token.startsWith("-") ? " != " : " = ";
            queryForInput = symbol + DatabaseUtils.sqlEscapeString(input);
        }
        return queryForInput;
    }

    /**
     * Get common SQL query statement for each modifier case
     */
    public static String getSQLQueryFromOperation(String token, String operation, boolean isBusinessSearch) {
        String queryBasicPart = "";
        // A business search reads the linked tables under the personal names the operation uses.
        //get the selected column name as required by different modifiers
        if (token.contains("resource:")) {
            // resource: and applicationdata: read from their own tables and return that table's
            // note guid. All other modifiers select from notes.
            queryBasicPart = "SELECT resources.note_guid FROM " + (isBusinessSearch ? "linked_resources AS " : "") + "resources WHERE " + operation;
        }
        else if (token.contains("applicationdata:")) {
            queryBasicPart = "SELECT note_attribs_map_data.guid FROM " + (isBusinessSearch ? "linked_note_attribs_map_data AS " : "") + "note_attribs_map_data WHERE " + operation;
        }
        else {
            queryBasicPart = "SELECT notes.guid FROM " + (isBusinessSearch ? "linked_notes AS " : "") + "notes WHERE " + operation;
        }

        return queryBasicPart;
    }

    /**
     * Handles search modifiers and merges them into the search query
     *
     * @param token token to handle; search modifier and value
     * @param offlineSearch string builder to add search queries to
     * @param isAnyMode Whether this is an any query or not
     * @param isBusinessSearch Whether this is Business Search or not
     * @return True if the token was handled OK, or False if not
     */
    public static boolean handleSearchModifier(@NonNull String token, @NonNull StringBuilder offlineSearch, boolean isAnyMode, boolean isBusinessSearch) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // The modifier keeps its colon and any leading "-", for example "-author:". Both parts are
        // lowercased to match the lower() columns in the generated SQL. The value's quotes, doubled
        // for the keyword match literal, are undone: each branch escapes the value itself.
        String modifier = token.substring(0, token.indexOf(":") + 1).toLowerCase();
        String value = token.substring(modifier.length(), token.length()).toLowerCase().replace("''", "'");

        // A quoted value is unwrapped. A bare pair of quotes is accepted but adds nothing.
        if (value.startsWith("\"") && value.endsWith("\"")) {
            if (value.length() <= 2) {
                return true;
            } else {
                value = value.substring(1, value.length() - 1);
            }
        }

        // Returning true ignores this modifier without aborting the query.
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        // Returning false here makes buildOfflineSQLQuery abandon the whole query.
        if (isAnyMode && modifier.equals("notebook:")) {
            // "any:" is not handled for notebook queries
            return false;
        }

        String unions = isAnyMode ? " UNION " : " INTERSECT ";

        if ("notebook:".equals(modifier)) {
            if (offlineSearch.length() != 0) {
                offlineSearch.append(unions);
            }

            // A business note's notebook is the linked notebook it is shared through, named by its
            // share name.
            offlineSearch.append("select notes.guid").append(isBusinessSearch ? " from linked_notes AS notes, remote_notebooks AS notebooks" : " from notes, notebooks")
                    .append(isBusinessSearch ? " where notes.linked_notebook_guid = notebooks.guid AND lower(notebooks.share_name)" : " where notes.notebook_guid = notebooks.guid AND lower(notebooks.name)")
                    .append(" = ").append(DatabaseUtils.sqlEscapeString(value));
        }
        //tag: and -tag:
        else if (TAG_TOKEN.equals(modifier) || TAG_TOKEN_BEFORE_PREFIX.equals(modifier)) {
            if (offlineSearch.length() != 0) {
                offlineSearch.append(unions);
            }

            StringBuilder sb = new StringBuilder();
            // A business search reads the linked tables under the personal names.
            String tagTables = isBusinessSearch ? "linked_tags_table AS tags_table, linked_note_tag AS note_tag LEFT JOIN linked_notes AS notes"
                    : "tags_table, note_tag LEFT JOIN notes";
            if (value.endsWith("*")) { // prefix match for value
                if (TAG_TOKEN_BEFORE_PREFIX.equals(modifier)) {
                    sb.append("SELECT note_tag.note_guid FROM " + tagTables + " ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) not like ");
                } else {
                    sb.append("SELECT note_tag.note_guid FROM " + tagTables + " ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) like ");
                }
                // The trailing * becomes a SQL % wildcard, so tag:proj* gives like 'proj%'.
                sb.append(DatabaseUtils.sqlEscapeString(value.substring(0, value.length() - 1) + "%"));
            } else {
                if (TAG_TOKEN_BEFORE_PREFIX.equals(modifier)) {
                    sb.append("SELECT note_tag.note_guid FROM " + tagTables + " ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) != ");
                } else {
                    // full value match
                    sb.append("SELECT note_tag.note_guid FROM " + tagTables + " ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) = ");
                }
                sb.append(DatabaseUtils.sqlEscapeString(value));
            }
            sb.append(" AND " + "tags_table.guid = note_tag.tag_guid");
            offlineSearch.append(sb.toString());
        }
        else if (SearchUtil.isSearchModifier(modifier)) {
            // The join keyword is appended before the operation check. On a false return the
            // caller discards the builder, so the dangling keyword is never used.
            if (offlineSearch.length() != 0) {
                offlineSearch.append(unions);
            }
            String operation = getOperationFromSearchModifier(modifier);
            if (operation.isEmpty()) {
                return false;
            }
            String queryInputInWhere = getSQLQueryFromOperation(modifier, operation, isBusinessSearch);
            offlineSearch.append(queryInputInWhere).append(getQueryForSQLInEachOps(operation, modifier, value));
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the list of key word entities contains only negations
     *
     * @param keywordSearchEntities List of entities
     * @return True if the entities only contain negations, or False otherwise
     */
    public static boolean hasAllNegation(List<KeywordSearchEntity> keywordSearchEntities) {
        // An empty list counts as all negated.
        for (KeywordSearchEntity keywordSearchEntity : keywordSearchEntities) {
            if (!keywordSearchEntity.isNegated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether the list of key word entities contains quoted negations
     *
     * @param keywordSearchEntities List of entities
     * @return True if any entity is a quoted negation, or False otherwise
     */
    public static boolean hasAnyQuotedNegation(List<KeywordSearchEntity> keywordSearchEntities) {
        for (KeywordSearchEntity keywordSearchEntity : keywordSearchEntities) {
            if (keywordSearchEntity.isNegated() && keywordSearchEntity.isQuoted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts a search index row
     *
     * @param account AppAccount instance
     * @param noteGuid GUID of note to be inserted
     * @param values Content values to insert
     */
    public static void insertSearchIndex(@NonNull AppAccount account, @NonNull String noteGuid, @NonNull ContentValues values) {
        account.getWriteHelper().insert(EvernoteContract.SearchIndex.CONTENT_URI, values);
        // Runs after the insert so the new row exists when the note's AppIndex entry is updated.
        AppIndexUtil.getAppIndexer().update(account, noteGuid);
    }

    /**
     * Determines if a MIME type is a searchable Document
     *
     * @param mimeType MIME type to check for validity
     * @return True if valid, or False if not
     */
    public static boolean isSearchableDoc(String mimeType) {
        return Constants.EDAM_INDEXABLE_RESOURCE_MIME_TYPES.contains(mimeType)
                || "application/pdf".equals(mimeType);
    }

    /**
     * marks the search index for a note content as being "Dirty"
     *
     * @param account AppAccount instance
     * @param noteGuid GUID of note
     * @param contentID ID of content to set as dirty
     * @param searchIndex Keywords of the row to mark, or null for any
     */
    public static void markDirty(@NonNull AppAccount account, @Nullable String noteGuid, String contentID, @Nullable String searchIndex) {
        long startTime = System.currentTimeMillis();
        if (!SearchUtil.isOfflineSearchActivated()) {
            return;
        }
        try {
            ContentValues values = new ContentValues(1);
            values.put("dirty", 1);
            // Values are escaped inline, so no selection args are passed. An empty noteGuid or
            // searchIndex drops that filter, marking every row with this content id.
            String where = "content_id" + " = " + DatabaseUtils.sqlEscapeString(contentID);
            if (!TextUtils.isEmpty(noteGuid)) {
                where += " AND " + "note_guid" + " = " + DatabaseUtils.sqlEscapeString(noteGuid);
            }
            if (!TextUtils.isEmpty(searchIndex)) {
                where += " AND " + "keywords" + " = " + DatabaseUtils.sqlEscapeString(searchIndex);
            }
            updateSearchIndex(account, noteGuid, values, where, null);
            LOGGER.debug("markDirty()::" + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
        }
    }

    // moves the negated entities behind the others; returns whether any entity is negated
    public static boolean orderList(List<KeywordSearchEntity> keywordSearchEntityList) {
        boolean isNegativePresent = false;
        List<KeywordSearchEntity> orderList = new ArrayList<>(keywordSearchEntityList.size());
        for (KeywordSearchEntity entity : keywordSearchEntityList) {
            if (!entity.isNegated()) {
                // Positives are inserted at index 0, so their order is reversed, while negated
                // entities keep their order at the end. For example [a, -b, c] becomes [c, a, -b].
                // buildOfflineSQLQuery relies on every positive preceding every negation.
                orderList.add(0, entity);
            } else {
                orderList.add(entity);
                isNegativePresent = true;
            }
        }

        keywordSearchEntityList.clear();
        keywordSearchEntityList.addAll(orderList);
        return isNegativePresent;
    }

    /**
     * Removes outdated search results and search definitions
     *
     * @param account   the account for which search results are deleted
     * @param clean     the way to clean search data {@link Clean}
     * @param linkedNotebookGuid   the guid of the linked notebook, used with {@link Clean#LINKEDNB}
     */
    public static void removeOutdatedSearches(@NonNull AppAccount account, Clean clean, String linkedNotebookGuid) {
        // All cleanups are serialised on sSearchLock.
        synchronized (sSearchLock) {
            Cursor cursor = null;
            int countDeleted = 0;

            if (clean.equals(Clean.ALL)) {
                //just clear all the searches
                try {
                    countDeleted = account.getDeleteHelper().delete(EvernoteContract.SearchResults.CONTENT_URI, null, null);
                    account.getDeleteHelper().delete(EvernoteContract.SearchDefinitions.CONTENT_URI, null, null);
                } catch (Exception e) {
                    LOGGER.error("removeOutdatedSearches()::", e);
                }
                LOGGER.debug("removeOutdatedSearches()::deletedCount=" + countDeleted);
                return;
            }

            int usn = 0;
            if (clean.equals(Clean.PERSONALNB)) {
                try {
                    // Without a current usn nothing is deleted.
                    usn = SyncServiceState.getUsn(account);
                } catch (Exception e) {
                    return;
                }
            }

            //clean personal notes search result
            if (clean.equals(Clean.PERSONALNB)) {
                // Personal definitions older than the current usn and not tied to a linked
                // notebook count as outdated.
                cursor = account.getQueryHelper().query(
                        EvernoteContract.SearchDefinitions.CONTENT_URI,
                        new String[]{"_id"},
                        "usn" + "<? AND " +
                                "linked_notebook_guid" + " IS NULL ",
                        new String[]{String.valueOf(usn)},
                        null);

            }
            //clean business notes search result
            else if (clean.equals(Clean.BUSINESS)) {
                // Business definitions are stored under the fixed linked_notebook_guid value
                // LINKED_NOTEBOOK_GUID_BUSINESS.
                cursor = account.getQueryHelper().query(EvernoteContract.SearchDefinitions.CONTENT_URI,
                        new String[]{"_id"},
                        "linked_notebook_guid" + "=?",
                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"},
                        null);

            }
            // remove one specific linked notebook search result
            else if (clean.equals(Clean.LINKEDNB)) {
                cursor = account.getQueryHelper().query(
                        EvernoteContract.SearchDefinitions.CONTENT_URI,
                        new String[]{"_id"},
                        "linked_notebook_guid" + "=?",
                        new String[]{linkedNotebookGuid},
                        null);

            }

            // Results are deleted per definition id before the definitions themselves, because the
            // ids are read from the definitions.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            //remove the search results of the definition
                            long searchDefId = cursor.getLong(0);
                            account.getDeleteHelper().delete(
                                    EvernoteContract.SearchResults.CONTENT_URI,
                                    "search_def_id" + "=?",
                                    new String[]{String.valueOf(searchDefId)});
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            //personal notes
            if (clean.equals(Clean.PERSONALNB)) {
                countDeleted = account.getDeleteHelper().delete(
                        EvernoteContract.SearchDefinitions.CONTENT_URI,
                        "usn" + "<? AND " + "linked_notebook_guid" + " IS NULL ",
                        new String[]{String.valueOf(usn)});
            }
            //business notes
            else if (clean.equals(Clean.BUSINESS)) {
                countDeleted = account.getDeleteHelper().delete(
                        EvernoteContract.SearchDefinitions.CONTENT_URI,
                        "linked_notebook_guid" + "=?",
                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"});
            }
            // linked notes
            else if (clean.equals(Clean.LINKEDNB)) {
                countDeleted = account.getDeleteHelper().delete(
                        EvernoteContract.SearchDefinitions.CONTENT_URI,
                        "linked_notebook_guid" + "=?",
                        new String[]{linkedNotebookGuid});
            }

            LOGGER.debug("removeOutdatedSearches()::deletedCount=" + countDeleted);
        }
    }

    /**
     * Converts a range of a StringBuilder to lower case in place
     *
     * @param str The String to convert
     * @param start The start position to convert
     * @param end The end position to convert
     * @return the same builder, lowercased
     */
    @SuppressLint("Assert")
    public static StringBuilder toLowerCaseForSearch(StringBuilder str, int start, int end) {
        if (str == null) {
            return str;
        }

        DEBUG.get();
        // Each char is lowercased with Character.toLowerCase(char), which ignores the locale and
        // never changes the builder's length. start and end must lie within the builder.
        for (int i = start; i < end; i++) {
            str.setCharAt(i, Character.toLowerCase(str.charAt(i)));
        }
        return str;
    }

    /**
     * Moves the search index rows of a note from its local guid to its new guid
     *
     * @param account   The account object
     * @param localGuid the local guid
     * @param newGuid   the new guid
     */
    public static void updateNoteGuid(@NonNull AppAccount account, String localGuid, String newGuid) {
        if (!SearchUtil.isOfflineSearchActivated()) {
            return;
        }
        try {
            ContentValues values = new ContentValues(1);
            values.put("note_guid", newGuid);
            // The AppIndex entry of the old guid is removed first. updateSearchIndex then indexes
            // the new guid if any row moved.
            AppIndexUtil.getAppIndexer().remove(account, localGuid);
            updateSearchIndex(account, newGuid, values, "note_guid" + "=?", new String[]{localGuid});
        } catch (Exception e) {
        }
    }

    /**
     * Updates the meta and ENML search index rows of a cached note
     *
     * @param account The account object
     * @param noteGuid The Note GUID to update Search Index of
     */
    public static void updateNoteSearchIndex(@NonNull AppAccount account, String noteGuid) {
        if (!SearchUtil.isOfflineSearchActivated()) {
            return;
        }
        Cursor cursor = null;
        //prepare all data needed
        try {
            QueryHelper queryHelper = account.getQueryHelper();
            // Only cached notes are considered, as in createNoteSearchIndex.
            cursor = queryHelper.query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                    new String[]{"title"},
                    "guid =? AND cached =?",
                    new String[]{noteGuid, "1"},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                String titleName = cursor.getString(0);

                StringBuilder keywords = getKeywordsFromMeta(account, titleName, noteGuid, false);
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                values.put("keywords", keywords.toString());
                // Only existing rows are updated; no meta or enml row is inserted here.
                updateSearchIndex(account, noteGuid, values, updateSearchIndexWhere, new String[] {noteGuid, "meta"});
                //enml
                ContentValues valuesENML = new ContentValues();
                valuesENML.put("dirty", 0);
                // All exceptions and errors, OutOfMemoryError included, are swallowed. A failure
                // in this step leaves the meta row already updated.
                valuesENML.put("keywords", getKeywordsFromENML(account, noteGuid, false).toString());
                updateSearchIndex(account, noteGuid, valuesENML, updateSearchIndexWhere, new String[] {noteGuid, "enml"});
            }
        } catch (Exception | Error e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * update search index rows and the AppIndex of the note if any row changed
     *
     * @param account The account object to update the search index table for
     * @param noteGuid Guid of Note
     * @param values Content Values to update with
     * @param where where clause for Content Resolver update
     * @param selectionArgs As per Content Resolver update
     */
    public static void updateSearchIndex(@NonNull AppAccount account, @NonNull String noteGuid, @NonNull ContentValues values, @Nullable String where, @Nullable String[] selectionArgs) {
        int updatedRow = account.getWriteHelper().update(EvernoteContract.SearchIndex.CONTENT_URI, values, where, selectionArgs);
        // The AppIndex is refreshed only when a row changed.
        if (updatedRow > 0) {
            AppIndexUtil.getAppIndexer().update(account, noteGuid);
        }
    }

    /**
     * Build Offline Search query for search string
     *
     * @param input Search input string
     * @param mOfflineSearch User StringBuilder instance to hold results
     * @param mSearchedWords Found words
     * @param isBusinessSearch Whether this is Business Search or not
     */
    public static void buildOfflineSQLQuery(@NonNull String input, @NonNull StringBuilder mOfflineSearch, @NonNull StringBuilder mSearchedWords, boolean isBusinessSearch) {
        String tableName = isBusinessSearch ? "linked_notes" : "notes";
        // Single quotes are doubled before tokenizing because keyword terms are written inside the
        // single-quoted match literal built below. The input is also lowercased here.
        List<String> searchTerms = SearchUtil.tokenize(input.replace("'", "''").toLowerCase());
        List<KeywordSearchEntity> keywordSearchEntityList = new ArrayList<>(searchTerms.size());

        StringBuilder sbSearchModifier = new StringBuilder("");
        StringBuilder testOfflineSearchResult = new StringBuilder("");
        StringBuilder testOfflineSearchWithModifier = new StringBuilder("");
        boolean anyMode = false;
        for (String term : searchTerms) {
            // Parse out any modifiers in the tokens
            if (TextUtils.isEmpty(term) || SearchUtil.isSearchModifier(term)) {
                // "any:" moves only the modifiers that follow it into the union builder. Modifiers
                // seen before it stay in the intersect builder.
                if (term.contains(ANY_TOKEN)) {
                    anyMode = true;
                    continue;
                }

                if (anyMode) {
                    // If any query is specified, collect the modifiers separately
                    if (!handleSearchModifier(term, testOfflineSearchResult, anyMode, isBusinessSearch)) {
                        // A rejected modifier abandons the query. Nothing has been appended to
                        // mOfflineSearch yet, so callers get an empty condition.
                        return;
                    }
                } else {
                    if (!handleSearchModifier(term, testOfflineSearchWithModifier, anyMode, isBusinessSearch)) {
                        return;
                    }
                }
            } else {
                //is not modifier
                if (SearchUtil.STOPWORDS_LIST.contains(term)) {
                    continue;
                }
                keywordSearchEntityList.add(new KeywordSearchEntity(term));
            }
        }

        if (testOfflineSearchResult.length() > 0 && testOfflineSearchWithModifier.length() > 0) {
            // If we have both an any query and normal query, then intersect them
            sbSearchModifier.append(testOfflineSearchResult);
            sbSearchModifier.append(" INTERSECT ");
            sbSearchModifier.append(testOfflineSearchWithModifier);
        } else if (testOfflineSearchResult.length() > 0) {
            // If we just have an any query then add that
            sbSearchModifier.append(testOfflineSearchResult);
        } else {
            // default case is just a normal query
            sbSearchModifier.append(testOfflineSearchWithModifier);
        }
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("Modifier query (advanced search filters):" + sbSearchModifier.toString());
        }

        // With no keywords only the modifier filter is emitted. If there is no modifier either,
        // mOfflineSearch stays empty.
        if (keywordSearchEntityList.size() == 0) {
            LOGGER.info("buildOfflineSQLQuery()::no keyword to search offline");
            if (sbSearchModifier.length() > 0) {
                mOfflineSearch.append(tableName).append(".").append("guid").append(" IN (");
                mOfflineSearch.append(sbSearchModifier);
                mOfflineSearch.append(")");
            }
            return;
        }

        // combine the keyword search with the modifier search
        mOfflineSearch.append(tableName).append(".").append("guid").append(" IN (");  //link to keywords or modifier search

        boolean isAnyModeWithNegation = orderList(keywordSearchEntityList);
        // True only when every entity is negated. The list is non-empty here, so this means there
        // is no positive term to match on.
        boolean anyNagation = hasAllNegation(keywordSearchEntityList);
        // Only evaluated when at least one entity is positive.
        boolean anyQuotedNegation = anyNagation ? false : hasAnyQuotedNegation(keywordSearchEntityList);

        // A single FTS match is used unless negations have to be handled by separate sub-queries
        if ((anyMode && !isAnyModeWithNegation) || (!anyMode && !anyNagation && !anyQuotedNegation)) {
            mOfflineSearch.append(" SELECT ").append("note_guid").append(" from ").append("search_index");
            // Rows still marked dirty are excluded by intersecting with the rows whose dirty
            // column matches '0'.
            mOfflineSearch.append(" where ").append("dirty").append(" match ").append(DatabaseUtils.sqlEscapeString(String.valueOf(0)));
            mOfflineSearch.append(" INTERSECT ");
            mOfflineSearch.append(" select ").append("note_guid").append(" from ").append("search_index");
            mOfflineSearch.append(" where ");

            if (sbSearchModifier.length() > 0) {
                mOfflineSearch.append("note_guid").append(" IN (");
                mOfflineSearch.append(sbSearchModifier);
                mOfflineSearch.append(") AND ");
            }

            mOfflineSearch.append("keywords").append(" match '");

            int i = 0;
            for (KeywordSearchEntity tag : keywordSearchEntityList) {
                if (i++ != 0) {
                    if (anyMode) {
                        mOfflineSearch.append(" OR ");
                    } else {
                        mOfflineSearch.append(" ");
                    }
                    // A newline separator is added for every entity after the first, negated ones
                    // included, although negated words are never recorded.
                    mSearchedWords.append("\n");
                }
                mOfflineSearch.append(tag.getSQLQuery(true));
                if (!tag.isNegated()) {
                    mSearchedWords.append(tag.getSearchedWord());
                }
            }

            // Closes both the match literal and the IN parenthesis opened above.
            mOfflineSearch.append("')");

        }
        else {
            //merge keywordlist search with modifier search if any
            StringBuilder newFTSSearch = new StringBuilder(" SELECT DISTINCT ");
            newFTSSearch.append("note_guid").append(" from ").append("search_index").append(" where (");
            newFTSSearch.append("dirty").append(" = 0 AND ").append("keywords").append(" match '");

            int size = keywordSearchEntityList.size();
            int index = 0;
            boolean hasPositiveResults = false;
            //prepare query in column keywords from searchindex
            while (index < size) {
                KeywordSearchEntity tag = keywordSearchEntityList.get(index);
                if (tag.isNegated()) {
                    break;
                }
                newFTSSearch.append(tag.getSQLQuery(true));
                mSearchedWords.append(tag.getSearchedWord());
                if (++index < size && !keywordSearchEntityList.get(index).isNegated()) {
                    if (anyMode) {
                        newFTSSearch.append(" OR ");
                    } else {
                        newFTSSearch.append(" ");
                    }
                    mSearchedWords.append("\n");
                }
                else {
                    // Reached after the last positive entity. It closes the match literal and the
                    // parenthesis opened after "where".
                    newFTSSearch.append("')");
                }
                hasPositiveResults = true;
            }
            if (mSearchedWords.length() > 1) {
                mSearchedWords.append("\n");
            }

            // the negated entities follow the positive ones
            StringBuilder sbNegativeSubQuery = new StringBuilder();
            boolean hasNegativeResults = false;
            // Each negated entity yields its own sub-query through getSQLQuery(false). They are
            // joined with UNION in any mode and INTERSECT otherwise.
            while (index < keywordSearchEntityList.size()) {
                KeywordSearchEntity tag = keywordSearchEntityList.get(index);
                sbNegativeSubQuery.append(tag.getSQLQuery(false));
                if (++index < size) {
                    if (anyMode) {
                        sbNegativeSubQuery.append(" UNION ");
                    } else {
                        sbNegativeSubQuery.append(" INTERSECT ");
                    }
                }
                hasNegativeResults = true;
            }
            boolean isModifierOrQueryAppended = false;
            // The modifier query fills the IN opened before orderList, and each later part opens a
            // new guid IN. For example: notes.guid IN (mod) AND notes.guid IN (fts) AND notes.guid
            // IN (neg). In any mode the negative part joins with OR instead.
            if (sbSearchModifier.length() > 0) {
                mOfflineSearch.append(sbSearchModifier);
                mOfflineSearch.append(")");
                isModifierOrQueryAppended = true;
            }
            if (hasPositiveResults) {
                if (isModifierOrQueryAppended) {
                    mOfflineSearch.append(" AND ").append(tableName).append(".").append("guid").append(" IN (");
                }
                mOfflineSearch.append(newFTSSearch);
                mOfflineSearch.append(")");
                isModifierOrQueryAppended = true;
            }

            if (hasNegativeResults) {
                if (isModifierOrQueryAppended) {
                    if (anyMode) {
                        mOfflineSearch.append(" OR ");
                    } else {
                        mOfflineSearch.append(" AND ");
                    }
                    mOfflineSearch.append(tableName).append(".").append("guid").append(" IN (");
                }
                mOfflineSearch.append(sbNegativeSubQuery);
                mOfflineSearch.append(")");
            }
        }

        if (!Evernote.isPublicBuild()) {
            LOGGER.info("buildOfflineSQLQuery()::" + "=" + mOfflineSearch.toString() + "::::searchedWords=" + mSearchedWords.toString());
        } else {
            LOGGER.info("buildOfflineSQLQuery()");
        }
    }

    /**
     * Inserts meta info and ENML content of a note into the search index table in Android DB
     *
     * @param account   AppAccount instance
     * @param titleName Title of note
     * @param noteGuid  GUID of note
     * @param enml      Whether to include ENML in search or not
     * @param isLinkedNote  true if linked note
     */
    public static void createNoteSearchIndex(@NonNull AppAccount account, String titleName, String noteGuid, boolean enml, boolean isLinkedNote) {
        try {
            // Each note gets up to two rows, with content_id "meta" and "enml". The steps are
            // separate, so a failed ENML step still leaves the meta row. OutOfMemoryError is
            // swallowed without logging.
            String keywords = getKeywordsFromMeta(account, titleName, noteGuid, isLinkedNote).toString();
            ContentValues values = new ContentValues();
            values.put("note_guid", noteGuid);
            values.put("content_id", "meta");
            values.put("dirty", 0);
            values.put("keywords", keywords);
            insertSearchIndex(account, noteGuid, values);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            LOGGER.error("dirtySearchInd", e);
        }

        if (enml) {
            try {
                String keywords = getKeywordsFromENML(account, noteGuid, isLinkedNote).toString();
                ContentValues values = new ContentValues();
                values.put("note_guid", noteGuid);
                values.put("content_id", "enml");
                values.put("dirty", 0);
                values.put("keywords", keywords);
                insertSearchIndex(account, noteGuid, values);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                LOGGER.error("dirtySearchInd", e);
            }
        }
    }

    /**
     * get Meta Keywords
     *
     * @param account  AppAccount instance
     * @param noteGuid GUID of note
     * @param isLinkedNote  true if linked note
     * @return String builder of keywords
     */
    public static StringBuilder getKeywordsFromMeta(@NonNull AppAccount account, String noteGuid, boolean isLinkedNote) {
        Cursor cursor = null;
        String titleName = null;
        try {
            QueryHelper queryHelper = account.getQueryHelper();
            cursor = queryHelper.query(isLinkedNote ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                    new String[]{"title"},
                    "guid =?",
                    new String[]{noteGuid},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                titleName = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getKeywordsFromMeta(account, titleName, noteGuid, isLinkedNote);
    }

    /**
     * Reads the keywords from the recognition data of a resource, downloading the data when missing
     *
     * @param account   AppAccount instance
     * @param noteGuid  GUID of note
     * @param isLinkedNote  true if linked note
     * @param hash Hash string of data to search for
     * @param recoType  type of recognition to search on
     * @return keywords from resource, or null if the recognition data is not available
     */
    public static StringBuilder getKeywordsFromResource(@NonNull AppAccount account, String noteGuid, boolean isLinkedNote, String hash, @NonNull RecognitionType recoType) throws Exception {
        LOGGER.debug("getKeywordsFromResource()::noteGuid=" + noteGuid + "::recoType=" + recoType);
        StringBuilder keywords = new StringBuilder("");
        String noteFolder = account.getFileHelper().getNoteFolder(noteGuid, isLinkedNote, false);
        String recoDataName = account.getFileHelper().getRecoFileName(hash);
        File recoFile = new File(noteFolder, recoDataName);
        // A missing or zero-length file triggers a download. Personal and linked notes use
        // different download calls.
        if (!recoFile.exists() || recoFile.length() <= 0) {
            //download reco
            if (!isLinkedNote) {
                account.getFileHelper().downloadRecoData(Evernote.getEvernoteApplicationContext(), noteGuid, hash, recoFile);
            }
            else {
                account.getFileHelper().downloadLinkedRecoData(noteGuid, hash, recoFile.getPath());
            }

            if (!recoFile.exists() || recoFile.length() <= 0) {
                LOGGER.debug("getKeywordsFromResource()::Reco not found from server");
                // null, not an empty builder, signals that no recognition data is available.
                return null;
            }
        }

        BufferedReader reader = null;
        try {
            // Image data is converted to indexable text, while alternate data and document search
            // strings are read as they are. Any other type leaves keywords empty.
            if (recoType == RecognitionType.IMAGE) {
                Reader fileReader = new InputStreamReader(new FileInputStream(recoFile));
                reader = new BufferedReader(fileReader, 2048);
                keywords = RecoIndexUtilities.recoToIndexableText(reader);
            }
            else if (recoType == RecognitionType.ALTERNATE_DATA || recoType == RecognitionType.DOCUMENT_SEARCH_STRING) {
                keywords = FileUtils.readFromFile(recoFile);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        keywords = SearchUtil.getCJKNormalisedKeywords(keywords);
        return keywords;
    }

    public enum Clean {
        PERSONALNB,
        BUSINESS,
        LINKEDNB,
        ALL;

        private Clean() {
        }
    }
}
