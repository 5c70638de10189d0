/*
 * Turns content-provider URIs into SQLite reads over one account's local database and returns
 * cursors for them. create() picks QueryHelperImpl for a valid account and the shared NO_OP helper
 * for any other. query() strips the user id from the URI and matches it. Each branch then either
 * returns at once (a raw SQL cursor, a search-helper cursor or an in-memory BaseCursor) or sets up
 * one shared SQLiteQueryBuilder and some flags. After the switch, the common tail rewrites the
 * projection through prepareNotesQuery or prepareNotebookQuery. It then builds the final SQL from
 * selection, groupby, sortOrder, limit and offset. The static helpers return WHERE fragments and
 * FROM clauses that query() and getAllAccountNotes combine.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.DatabaseTables;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.RelatedNotes;
import com.evernote.util.ThumbnailUtils;
import com.obnevio.mindmap.MindmapHelper;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Abstract entry point with two implementations: QueryHelperImpl, which talks to the account
 * database, and the NO_OP instance, which returns null or echoes its input. Callers must therefore
 * handle null cursors and null notebooks from any instance they get from create().
 */
public abstract class QueryHelper {
    public static final Logger LOGGER = Logger.getLogger(QueryHelper.class);
    /**
     * Names of the URI query parameters that query() reads. limit and offset go into the final SQL
     * or raw queries, groupby goes to the builder and the search helper, and sort_criteria is only
     * forwarded to the text search.
     */
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_OFFSET = "offset";
    public static final String PARAM_GROUPBY = "groupby";
    public static final String PARAM_SORT_CRITERIA = "sort_criteria";
    /**
     * Alias given to the permission subselect from getPermissionsSubTable(), and the column alias
     * the join condition uses. Both must match the literal text inside that subselect, or the
     * "ct.notebook_restrictions" references in the rewritten projections cannot resolve.
     */
    public static final String PERMISSIONS_SUB_TABLE_NAME = "ct";
    public static final String PERMISSIONS_SUB_TABLE_NOTEBOOK_GUID = "notebook_restrictions_notebook_guid";
    /**
     * Cap on the number of rows that getLastViewedNotes and getLastViewedBusinessNotes return. It
     * is a mutable static, so changing it affects every helper instance; in getLastViewedNotes a
     * value of zero or less drops the LIMIT clause entirely.
     */
    public static int LAST_VIEW_NUM_ENTRIES = 10;
    /**
     * buildSnippetCursor binds one note guid to this statement and reads column 0 as the mime type
     * and column 2 as the resource count, so the order of the selected columns must stay as
     * written.
     */
    public static String SNIPPET_SQL = "SELECT mime_type, usn,res_count FROM snippets_table WHERE note_guid=? LIMIT 1";
    /**
     * Templates whose %s is replaced by a comma-joined projection through String.format. They
     * already end in a WHERE clause restricted to active, non-dirty notes, so callers add a
     * caller-supplied selection with a leading " AND ".
     */
    public static String SNIPPET_RESOURCE_SUMMARY_SQL = "SELECT %s  FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid WHERE notes.is_active=1 AND notes.dirty=0";
    public static String SNIPPET_RESOURCE_SQL = "SELECT %s  FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid LEFT JOIN resources ON notes.guid=resources.note_guid WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Linked counterparts of the two templates above. They read linked_notes and linked_resources
     * but share snippets_table, joined on the same note_guid column.
     */
    public static String LINKED_SNIPPET_RESOURCE_SUMMARY_SQL = "SELECT %s  FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    public static String LINKED_SNIPPET_RESOURCE_SQL = "SELECT %s  FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";

    // Co-space notes that are in trash, whose co-space is in trash, or that are not owned by the given user id
    public static String NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL =
            "notes.guid NOT IN (SELECT co_space_note.guid FROM co_space_note LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.is_active=0 OR co_space.is_active=0 OR co_space.owner_user_id!='%d')";

    // Co-space notes that are in trash or whose co-space is in trash, to be excluded
    public static String NOTE_GUID_NOT_IN_CO_SPACE_TRASH_SQL =
            "notes.guid NOT IN (SELECT co_space_note.guid FROM co_space_note LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.is_active=0 OR co_space.is_active=0)";

    // All the cospace Notes in the database
    public static String CO_SPACE_NOTES_SQL = "notes.guid IN (SELECT co_space_note.guid FROM co_space_note)";

    /**
     * An account that fails isValid() gets the single shared NO_OP instance instead of a
     * database-backed helper, so no database helper is touched for it.
     */
    public static QueryHelper create(@NonNull AppAccount account) {
        return account.isValid() ? new QueryHelperImpl(account, new DBUtils()) : NO_OP;
    }

    /**
     * Resolves a guid that was replaced during sync to its current value. The Single emits the
     * input unchanged when no mapping exists.
     */
    @NonNull
    public abstract Single<String> getUpdatedGuid(@NonNull final String guid);

    /**
     * Returns null when no linked notebook row has this guid.
     */
    public abstract LinkedNotebook loadLinkedNotebookByGuid(String guid);

    /**
     * Looks up the linked notebook that owns the given linked note, or returns null.
     */
    public abstract LinkedNotebook loadLinkedNotebookByNoteGuid(final String noteguid);

    /**
     * Returns null in the no-op case and whenever a branch cannot produce a cursor.
     */
    @Nullable
    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Builds a WHERE fragment for tags_table-shaped tables: rows whose guid appears in
     * linked_note_tag for this note. The guid goes through String.valueOf before sqlEscapeString,
     * so a null guid becomes the quoted text 'null' rather than SQL NULL.
     */
    public static String getLinkedNoteTagsQuery(final String linkedNoteGuid) {
        StringBuilder sb = new StringBuilder()
                .append("guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(linkedNoteGuid)))
                .append(" )");

        return sb.toString();
    }

    /**
     * The outer column is qualified as linked_notes.guid because the tables this fragment is
     * applied to may be joined with others that also have a guid column.
     */
    public static String getLinkedTagNotesQuery(final String linkedTagGuid) {
        StringBuilder sb = new StringBuilder()
                .append("linked_notes.guid IN (SELECT note_guid AS guid FROM linked_note_tag WHERE tag_guid=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(linkedTagGuid)))
                .append(" )");

        return sb.toString();
    }

    /**
     * Personal version of the note-to-tags fragment, reading note_tag. query() uses it with
     * tags_table as the only table.
     */
    public static String getNoteTagsQuery(String noteguid) {
        StringBuilder sb = new StringBuilder()
                .append("guid IN (SELECT tag_guid AS guid FROM note_tag WHERE note_guid=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(noteguid)))
                .append(" )");

        return sb.toString();
    }

    /**
     * Returns "notes.guid IN (SELECT note_guid AS guid FROM note_tag WHERE tag_guid='<escaped>' )"
     * for use with a notes table that may later gain joins from prepareNotesQuery.
     */
    public static String getTagNotesQuery(String tagguid) {
        StringBuilder sb = new StringBuilder()
                .append("notes.guid")
                .append(" IN (")
                .append("SELECT ")
                .append("note_guid")
                .append(" AS ")
                .append("guid") // Rename as guid so the sub select works
                .append(" FROM ")
                .append("note_tag")
                .append(" WHERE ")
                .append("tag_guid")
                .append("=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(tagguid)))
                .append(" )");

        return sb.toString();
    }

    /**
     * Qualifies every plain column name with the notebook table and, for linked notebooks, swaps a
     * bare permissions column for a masked expression plus a join. For example,
     * {"name","permissions"} with isLinked gives {"remote_notebooks.name",
     * "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions"}. The
     * tables become "remote_notebooks left join (...) ct on
     * remote_notebooks.notebook_guid=ct.notebook_restrictions_notebook_guid".
     */
    public static String[] prepareNotebookQuery(SQLiteQueryBuilder qb, String[] projection, boolean isLinked) {
        // A null projection yields an empty array rather than null; query() only calls this with a
        // non-null projection.
        int count = 0;
        if (projection != null) {
            count = projection.length;
        }

        String[] newProjection = new String[count];
        String tbl = (isLinked == true) ? "remote_notebooks" : "notebooks";

        boolean needPermissionTbl = false;
        for (int i = 0; i < count; i++) {
            // IFNULL(...,-1) matters when a notebook has no workspace restriction row: -1 has
            // every bit set, so permissions & -1 leaves the permissions value unchanged. For a
            // personal query the column just becomes notebooks.permissions through the branch
            // below.
            if (projection[i].equals("permissions") && isLinked == true) {
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                needPermissionTbl = true;
            } else {
                // Entries containing a dot, a space or "*" are taken to be already qualified,
                // aliased, an expression or a wildcard, and are copied unchanged so that prefixing
                // does not produce invalid SQL such as "notebooks.COUNT(*) AS c".
                if (!projection[i].contains(".") && !projection[i].contains(" ") && !projection[i].contains("*")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(tbl).append(".").append(projection[i]);
                    newProjection[i] = sb.toString();
                } else {
                    newProjection[i] = projection[i];
                }
            }
        }

        // The permission subselect is joined only when the projection asked for permissions, so
        // other notebook reads keep a single-table FROM clause.
        if (isLinked && needPermissionTbl) {
            tbl += (" left join " +
                    getPermissionsSubTable() +
                    " on " +
                    tbl + "." + "notebook_guid" +
                    "=" + PERMISSIONS_SUB_TABLE_NAME + "." +
                    PERMISSIONS_SUB_TABLE_NOTEBOOK_GUID);
        }

        // A null builder is allowed: the caller then only gets the rewritten projection and must
        // build the FROM clause itself.
        if (qb != null) {
            qb.setTables(tbl);
        }

        return newProjection;
    }

    /**
     * Qualifies the projection columns and joins the notebook, permission and snippet tables
     * only when the requested columns need them.
     */
    public static NotesQueryData prepareNotesQuery(SQLiteQueryBuilder qb, String[] projection, boolean isLinked) {
        // Same rewriting with no sort order.
        return prepareNotesQuery(qb, projection, isLinked, null);
    }

    /**
     * Maps the NoteResourcesSummary pseudo-columns to snippets_table columns, the notebook display
     * columns to the personal or remote notebook table, and qualifies everything else with the
     * note table. Needed joins are then appended to the FROM clause. Example, personal:
     * {"guid","notebook_name","resource_count"} becomes {"notes.guid","notebooks.name AS
     * notebook_name","res_count"}. The tables become "notes left join notebooks on
     * notes.notebook_guid=notebooks.guid left join snippets_table on
     * snippets_table.note_guid=notes.guid".
     */
    public static NotesQueryData prepareNotesQuery(SQLiteQueryBuilder qb, String[] projection, boolean isLinked, String sortOrder) {
        int count = 0;

        if (projection != null) {
            count = projection.length;
        }

        String[] newProjection = new String[count];
        String noteTable = (isLinked == true) ? "linked_notes" : "notes";

        boolean needsNotebooks = false;

        boolean needsResourceSnippetOrderTables = false;
        boolean needPermissionTbl = false;

        // The checks are order-sensitive: the pseudo-columns are tested before the generic
        // prefixing in the final else, so a requested "snippet" reads snippets_table.snippet and
        // never notes.snippet.
        for (int i = 0; i < count; i++) {
            if (projection[i].equals(NoteResourcesSummary.RESOURCE_COUNT)) {
                needsResourceSnippetOrderTables = true;
                newProjection[i] = "res_count";
            }
            else if (projection[i].equals(NoteResourcesSummary.THUMBNAIL_MIME)) {
                needsResourceSnippetOrderTables = true;
                newProjection[i] = "mime_type";
            }
            else if (projection[i].equals(NoteResourcesSummary.SNIPPET)) {
                needsResourceSnippetOrderTables = true;
                newProjection[i] = "snippet";
            }
            else if (projection[i].equals(NoteResourcesSummary.HAS_MULTIPLE_MIME_TYPES)) {
                needsResourceSnippetOrderTables = true;
                newProjection[i] = "has_multiple_mime_types";
            }
            else if (projection[i].equals(NoteResourcesSummary.RESOURCE_GUID)) {
                needsResourceSnippetOrderTables = true;
                newProjection[i] = "res_guid";
            }
            else if (projection[i].equals(NoteResourcesSummary.BITMASK)) {
                needsResourceSnippetOrderTables = true;
                newProjection[i] = "bit_mask";
            }
            else if (projection[i].equals(NoteResourcesSummary.THUMBNAIL_USN)) {
                newProjection[i] = "snippets_table.usn";
            }
            else if (projection[i].equals("notebook_name") && !isLinked) {
                needsNotebooks = true;
                newProjection[i] = "notebooks.name AS notebook_name";
            }
            else if (projection[i].equals("notebook_str_grp") && !isLinked) {
                needsNotebooks = true;
                newProjection[i] = "notebooks.name_string_group AS notebook_str_grp";
            }
            else if (projection[i].equals("linked_notebook_guid") && !isLinked) {
                // Personal notes have no linked notebook, so a NULL literal keeps the column
                // present. The personal and linked halves of getAllAccountNotes then line up
                // column for column under UNION ALL.
                newProjection[i] = " null as linked_notebook_guid";
            }
            else if (projection[i].equals("notebook_name") && isLinked) {
                needsNotebooks = true;
                newProjection[i] = "remote_notebooks.share_name AS notebook_name";
            }
            else if (projection[i].equals("notebook_str_grp") && isLinked) {
                needsNotebooks = true;
                newProjection[i] = "remote_notebooks.name_string_group AS notebook_str_grp";
            }
            else if (projection[i].equals("permissions") && isLinked == true) {
                needsNotebooks = true;
                needPermissionTbl = true;
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
            }
            else {
                // Unlike the notebook version this does not exempt "*", so a bare "*" becomes
                // "notes.*", which SQLite accepts.
                if (!projection[i].contains(".") && !projection[i].contains(" ")) {
                    StringBuilder sb = new StringBuilder()
                            .append(noteTable).append(".").append(projection[i]);
                    newProjection[i] = sb.toString();
                }
                else {
                    newProjection[i] = projection[i];
                }
            }
        }

        String tbl = noteTable;
        // Joins are appended in a fixed order: notebooks (or remote_notebooks and then ct) first,
        // snippets_table last. The permissions expression needs remote_notebooks to be joined
        // before ct is referenced.
        if (needsNotebooks) {
            if (isLinked) {
                tbl += (" left join remote_notebooks on " +
                        noteTable + "." + "linked_notebook_guid" +
                        "=" + "remote_notebooks" + "." + "guid");

                if (needPermissionTbl) {
                    tbl += (" left join " +
                            getPermissionsSubTable() +
                            " on " +
                            noteTable + "." + "notebook_guid" +
                            "=" + PERMISSIONS_SUB_TABLE_NAME + "." +
                            PERMISSIONS_SUB_TABLE_NOTEBOOK_GUID);
                }
            }
            else {
                tbl += (" left join notebooks on " +
                        noteTable + "." + "notebook_guid" +
                        "=" + "notebooks" + "." + "guid");
            }
        }

        if (needsResourceSnippetOrderTables) {
            tbl += " left join snippets_table on snippets_table.note_guid=" + noteTable + "." + "guid";
        }

        // setTables here replaces whatever tables the caller had set on the builder, so the
        // caller's table must be the plain note table this method starts from.
        if (qb != null) {
            qb.setTables(tbl);
        }

        // Returns both parts so callers that assemble SQL by hand, not through the builder, can
        // reuse the joined FROM clause.
        NotesQueryData retval = new NotesQueryData();
        retval.tables = tbl;
        retval.projection = newProjection;

        return retval;
    }

    /**
     * Subselect that pairs each notebook guid with the notebook_restrictions of its workspace
     * through workspaces_to_notebook. The guid is renamed so it cannot clash with the
     * notebook_guid columns of the outer tables it is joined to.
     */
    @NonNull
    public static String getPermissionsSubTable() {
        return "(select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct";
    }

    /**
     * Database-backed helper bound to one account. Its account, account info and database
     * utilities are fixed at construction; mSearchHelper comes from the account and serves every
     * search-related URI.
     */
    public static final class QueryHelperImpl extends QueryHelper {

        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;
        public final DBUtils mDbUtils;
        public SearchHelper mSearchHelper;

        /**
         * Private, so create() is the only way to obtain an instance, and only after the account
         * has passed isValid().
         */
        private QueryHelperImpl(@NonNull AppAccount account, @NonNull DBUtils dbUtils) {
            mAccount = account;
            mDbUtils = dbUtils;
            mAccountInfo = account.info();
            mSearchHelper = account.getSearchHelper();
        }

        /**
         * Reads new_guid from the guid_updates row whose old_guid matches. first(guid) makes the
         * Single emit the original guid when the stream completes without a row, so callers always
         * receive a usable guid.
         */
        @Override
        @NonNull
        public Single<String> getUpdatedGuid(@NonNull final String guid) {
            return ((ENQueryBuilder.ENDB) ENQueryBuilder
                    .db("guid_updates")
                    .projection("new_guid")
                    .select("old_guid", guid))
                    .fetchStream(mAccount, Converter.STRING)
                    .first(guid);
        }

        /**
         * Goes through the provider's linked-notebooks URI with the projection the sync service
         * expects. The first row is converted with the sync service's converter, and orNull()
         * yields null when nothing matches.
         */
        @Override
        public LinkedNotebook loadLinkedNotebookByGuid(String guid) {
            return (LinkedNotebook) ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection(SyncService.LNB_PROJECTION)
                    .select("guid", guid)
                    .fetch(mAccount)
                    .toValue(SyncService.LINKED_NOTEBOOK)
                    .orNull();
        }

        /**
         * The scalar subselect turns the linked note guid into its linked_notebook_guid. For an
         * unknown note it yields NULL, "guid=NULL" matches no row, and the method returns null.
         */
        @Override
        public LinkedNotebook loadLinkedNotebookByNoteGuid(final String noteGuid) {
            return (LinkedNotebook) ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection(SyncService.LNB_PROJECTION)
                    .selection("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                    .selectionArgs(noteGuid)
                    .fetch(mAccount)
                    .toValue(SyncService.LINKED_NOTEBOOK)
                    .orNull();
        }

        /**
         * Method used by the content provider to compose the query.
         */
        @Override
        @Nullable
        public Cursor query(Uri uri, String[] projection,
                            String selection, String[] selectionArgs, String sortOrder) {

            // The application context is needed by the preference, search, related-notes and
            // thumbnail branches.
            final Context context = Evernote.getEvernoteApplicationContext();

            // The matcher patterns do not include the user id; the account is always taken from
            // mAccount, not from the URI.
            Uri strippedUri = EvernoteContract.stripUserIdFromUri(uri);

            SQLiteOpenHelper databaseHelper;
            // A failure to get the database helper is logged and turned into a null cursor rather
            // than an exception for the provider's caller.
            try {
                databaseHelper = mAccount.getDatabaseHelper();
            }
            catch (Exception e) {
                LOGGER.error("query couldn't get DB helper", e);
                return null;
            }
            // A writable handle is used because the text-search branches insert or replace search
            // history rows before they query.
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            int match = Uris.URI_MATCHER.match(strippedUri);

            // Branches read ids and names by fixed path-segment index, for example the guid at
            // index 1 or a stack name at index 2. A URI with fewer segments makes get() throw
            // IndexOutOfBoundsException.
            final List<String> pathSegments = strippedUri.getPathSegments();

            String limit = strippedUri.getQueryParameter(PARAM_LIMIT);
            String offset = strippedUri.getQueryParameter(PARAM_OFFSET);
            String groupBy = strippedUri.getQueryParameter(PARAM_GROUPBY);
            String sortCriteria = strippedUri.getQueryParameter(PARAM_SORT_CRITERIA);

            // How the projection is prepared before the generic query is built
            boolean isLinked = false;
            // notesQuery and notebookQuery choose which projection rewriter runs after the switch.
            // isLinked tells that rewriter to use linked_notes or remote_notebooks instead of the
            // personal tables.
            boolean notesQuery = false;
            boolean notebookQuery = false;

            switch (match) {
                case Uris.PREFERENCE: {
                    // Path segment 1 is the preference key; keys not in the public set give a null
                    // cursor.
                    return getPreference(context, mAccountInfo, pathSegments.get(1));
                }

                case Uris.RECENTLY_VIEWED_NOTES: {
                    // Returns an in-memory cursor of (linked notebook guid, note guid) pairs,
                    // newest first, across personal and linked notes.
                    return getRecentlyViewedNotes();
                }

                // These three cases list every active note: the recently viewed ones first, in
                // viewing order, then all others by update time. The business variant reads linked
                // notes of the account's business, and the exclude variant also drops co-space
                // notes not owned by the current user.
                case Uris.RECENTLY_VIEWED_PERSONAL_NOTES:
                case Uris.RECENTLY_VIEWED_BUSINESS_NOTES:
                case Uris.RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOT_OWNED_COSPACE_NOTES: {
                    boolean includeBusiness = match == Uris.RECENTLY_VIEWED_BUSINESS_NOTES;
                    boolean excludeNotOwnedCospaceNotes = match == Uris.RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOT_OWNED_COSPACE_NOTES;
                    // Only selection and selectionArgs are checked here; the WHERE and ORDER BY
                    // clauses are produced entirely by this branch.
                    if (selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }

                    List<String> personalRecent;
                    // The personal list keeps only the second element of each pair, the note guid;
                    // the first element would be the linked notebook guid, which the personal
                    // query does not need.
                    if (includeBusiness) {
                        personalRecent = getLastViewedBusinessNotes(mAccountInfo);
                    }
                    else {
                        List<Pair<String, String>> pairs = getLastViewedNotes(mAccount, true, excludeNotOwnedCospaceNotes);
                        ArrayList<String> guids = new ArrayList<>();
                        if (pairs != null) {
                            for (Pair<String, String> pair : pairs) {
                                guids.add(pair.second);
                            }
                        }
                        personalRecent = guids;
                    }

                    // count decides between a plain ordered list (no recent notes) and the
                    // two-part UNION ALL query that puts recent notes first.
                    int count = personalRecent.size();

                    StringBuilder fields = new StringBuilder();
                    StringBuilder fieldsLinked = new StringBuilder();
                    // fieldsLinked is filled only for the business case, with a "linked_notes."
                    // prefix, because the joined remote_notebooks table also has columns such as
                    // guid and would make bare names ambiguous.
                    if (projection == null) {
                        fields.append("*");
                        fieldsLinked.append("*");
                    } else {
                        for (int i = 0; i < projection.length; i++) {
                            if (includeBusiness) {
                                fieldsLinked.append("linked_notes.").append(projection[i]);
                            }
                            fields.append(projection[i]);
                            if (i < projection.length - 1) {
                                fields.append(",");
                                if (includeBusiness) {
                                    fieldsLinked.append(",");
                                }
                            }
                        }
                    }

                    String table = includeBusiness
                            ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                            : "notes";
                    // Restricts business rows to the account's business id; it is added only where
                    // the business join is present.
                    String additionalWhere = DatabaseTables.RemoteNotebooksTable.businessId() + "=" + mAccountInfo.getBusinessId();

                    String fieldsStr = fields.toString();
                    StringBuilder sqlQueryStringBuilder = new StringBuilder();
                    // With no recent notes, the result is simply every active note by update time,
                    // newest first. LIMIT is honored here only in the exclude-not-owned variant.
                    if (count == 0) {
                        sqlQueryStringBuilder.append("SELECT ")
                                .append(includeBusiness ? fieldsLinked : fieldsStr)
                                .append(" FROM ").append(table)
                                .append(" WHERE ").append("is_active").append("=1");

                        if (includeBusiness) {
                            sqlQueryStringBuilder.append(" AND ").append(additionalWhere);
                        }

                        if (excludeNotOwnedCospaceNotes) {
                            // %d in the template receives the user id from
                            // Global.accountManager().getAccount(), not from mAccount.
                            sqlQueryStringBuilder.append(" AND ").append(String.format(NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(Global.accountManager().getAccount().getUserId())));
                        }

                        sqlQueryStringBuilder.append(" ORDER BY ").append("updated").append(" DESC");

                        // A limit that is not a number makes parseInt throw; the exception is
                        // logged and the query runs without a LIMIT.
                        if (excludeNotOwnedCospaceNotes) {
                            try {
                                if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                    sqlQueryStringBuilder.append(" LIMIT ").append(limit);
                                }
                            }
                            catch (Exception e) {
                                LOGGER.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown excludeNotOwnedCospaceNotes : ", e);
                            }
                        }
                    }
                    else {
                        // Adds a rank column so the recent half keeps the viewing order. For
                        // recent guids [g1, g2] this appends ", CASE WHEN (guid='g1') THEN 1 WHEN
                        // (guid='g2') THEN 2 END AS notesOrder".
                        fields.append(", CASE ");
                        for (int i = 0; i < count; i++) {
                            fields.append("WHEN (")
                                    .append("guid").append("='").append(personalRecent.get(i)).append("') THEN ").append(i + 1).append(" ");
                        }
                        fields.append("END AS notesOrder");
                        String fieldsStr2 = fields.toString();

                        // create guid id's string comma separated
                        StringBuilder notesBuilder = new StringBuilder();
                        for (int i = 0; i < count; i++) {
                            notesBuilder.append("'").append(personalRecent.get(i)).append("'");
                            if (i < count - 1) {
                                notesBuilder.append(",");
                            }
                        }
                        String notesStr = notesBuilder.toString();

                        // Each half is a subquery with its own ORDER BY, by notesOrder or by
                        // updated. The outer SELECT of each half lists only fieldsStr, so the
                        // helper columns notesOrder and somecol are dropped and both halves return
                        // the same columns. The first half is not filtered by business id because
                        // its guids already came from the business-filtered list.
                        sqlQueryStringBuilder.append("SELECT ").append(fieldsStr)
                                .append(" FROM ( SELECT ").append(fieldsStr2)
                                .append(" FROM ").append(includeBusiness ? "linked_notes" : table)
                                .append(" WHERE ").append("guid").append(" IN (").append(notesStr).append(")")
                                .append(" AND ").append("is_active").append("=1")
                                .append(" ORDER BY notesOrder)")
                                .append(" UNION ALL ")
                                .append("SELECT ").append(fieldsStr)
                                .append(" FROM ( SELECT ").append(includeBusiness ? fieldsLinked : fieldsStr).append(",updated AS somecol FROM ")
                                .append(table)
                                .append(" WHERE ").append(includeBusiness ? DatabaseTables.LinkedNotesTable.guid() : "guid").append(" NOT IN (").append(notesStr).append(") AND ")
                                .append("is_active").append("=1");
                        // The business and co-space filters are applied only to the second half;
                        // the first half is already limited to the chosen recent guids.
                        if (includeBusiness) {
                            sqlQueryStringBuilder.append(" AND ").append(additionalWhere);
                        }
                        if (excludeNotOwnedCospaceNotes) {
                            sqlQueryStringBuilder.append(" AND ").append(String.format(NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(Global.accountManager().getAccount().getUserId())));
                        }
                        sqlQueryStringBuilder.append(" ORDER BY ").append("updated").append(" DESC)");
                        // The LIMIT follows the whole UNION ALL, so it caps the combined list,
                        // with recent notes counted first.
                        try {
                            if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                sqlQueryStringBuilder.append(" LIMIT ").append(limit);
                            }
                        }
                        catch (Exception e) {
                            LOGGER.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown: ", e);
                        }
                    }

                    return db.rawQuery(sqlQueryStringBuilder.toString(), null);
                }

                case Uris.NOTES: {
                    // appendWhere concatenates fragments with no separators, which is why each
                    // later fragment starts with its own " AND ".
                    qb.appendWhere("notes.is_active=1");
                    qb.appendWhere(" AND " + NOTE_GUID_NOT_IN_CO_SPACE_TRASH_SQL);
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.NOTES_ID: {
                    // The trailing " AND " here is completed by the next appendWhere call;
                    // reordering or removing either call leaves a broken WHERE clause.
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)) + " AND ");
                    qb.appendWhere("notes.is_active=1");
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.NOTES_ID_TAGS: {
                    // Returns tags_table rows attached to the note in segment 1; notesQuery stays
                    // false, so the projection is used as given.
                    String subCondition = getNoteTagsQuery(pathSegments.get(1));
                    qb.appendWhere(subCondition);
                    qb.setTables("tags_table");
                    break;
                }

                case Uris.NOTES_ID_THUMBNAIL_DATA:
                case Uris.RESOURCES_ID_THUMBNAIL_DATA: {
                    // Personal note and personal resource thumbnails share the non-linked path; a
                    // null cursor comes back when no thumbnail bitmap exists.
                    return getThumbnailCursor(context, pathSegments.get(1), false, mAccount);
                }

                case Uris.NOTES_ID_RESOURCES: {
                    qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("resources");
                    break;
                }

                case Uris.NOTES_ID_RESOURCES_HASH: {
                    // Rewrites the openable-column names _display_name and _size in the caller's
                    // projection array in place before the builder sees it.
                    fillOpenColumnsForResources(projection, false);
                    if (pathSegments != null && pathSegments.size() > 2) {
                        // The note guid is at segment 1 and the hash at segment 3.
                        // lower(hex(hash)) turns the stored blob into lowercase hexadecimal text,
                        // so the segment must be lowercase hex to match.
                        qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1))
                                + " AND lower(hex(hash)) = " + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    }
                    qb.setTables("resources");
                    break;
                }

                case Uris.ALL_NOTES: {
                    // No is_active filter and notesQuery stays false, so inactive notes are
                    // included and the projection is not qualified.
                    qb.setTables("notes");
                    break;
                }

                case Uris.ALL_NOTES_ID: {
                    // Like NOTES_ID but without the is_active condition, so a note in trash is
                    // still found; notesQuery causes its projection to be qualified.
                    qb.setTables("notes");
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    notesQuery = true;
                    break;
                }

                case Uris.NOTES_ID_SNIPPET: {
                    // Builds a one-row cursor with the text snippet, mime type and resource count
                    // of a personal note.
                    return buildSnippetCursor(db, strippedUri, projection, selection, selectionArgs, sortOrder, false);
                }

                case Uris.NOTES_SNIPPET_RESOURCES: {
                    String fields;
                    // The projection is joined with ", " into the template's %s; an empty or null
                    // projection selects "*".
                    if (projection != null && projection.length > 0) {
                        StringBuilder queryStringBuilder = new StringBuilder();
                        boolean firstTime = true;
                        for (String field : projection) {
                            if (!firstTime) {
                                queryStringBuilder.append(", ");
                            } else {
                                firstTime = false;
                            }
                            queryStringBuilder.append(field);
                        }
                        fields = queryStringBuilder.toString();
                    } else {
                        fields = "*";
                    }
                    String sqlQueryString;
                    if (selection != null) {
                        sqlQueryString = String.format(SNIPPET_RESOURCE_SQL, fields) + " AND " + selection;
                    } else {
                        sqlQueryString = String.format(SNIPPET_RESOURCE_SQL, fields);
                    }
                    if (limit != null) {
                        sqlQueryString += " LIMIT " + DatabaseUtils.sqlEscapeString(limit);
                    }
                    if (offset != null) {
                        sqlQueryString += " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
                    }
                    // selectionArgs are bound to any placeholders in the appended selection; the
                    // template itself has none.
                    return db.rawQuery(sqlQueryString, selectionArgs);
                }

                case Uris.NOTES_INACTIVE: {
                    qb.setTables("notes");
                    // Only inactive notes, with the projection qualified as notes.* columns.
                    qb.appendWhere("is_active=0");
                    notesQuery = true;
                    break;
                }

                case Uris.NOTES_ATTRIBUTES_KEYS: {
                    qb.setTables("note_attribs_map_data");
                    break;
                }

                case Uris.NOTES_PLACES: {
                    // Lists distinct places for which mDbUtils accepts city or country. This query
                    // has no is_active filter.
                    return db.rawQuery("SELECT DISTINCT city, state, country FROM notes WHERE (("
                            + mDbUtils.getSqlNullCheckString("city") + ") OR ("
                            + mDbUtils.getSqlNullCheckString("country") + "))", null);
                }

                case Uris.NOTES_PLACES_ONLY: {
                    // Returns one row per place with a note count, and a correlated subquery
                    // counting all active notes in the same country compared case-insensitively.
                    // The sortOrder text is appended directly after ORDER BY, so the caller must
                    // supply it.
                    String queryString = "SELECT city, state, country,  COUNT(*) AS \"note_count\", "
                            + "(SELECT COUNT(*) FROM notes AS nt_sub WHERE nt_root.country = nt_sub.country COLLATE NOCASE AND nt_sub.is_active='1')"
                            + " AS \"country_note_count\" FROM notes AS nt_root WHERE (("
                            + mDbUtils.getSqlNullCheckString("city") + ") AND ("
                            + mDbUtils.getSqlNullCheckString("country") + ") AND (is_active='1')) GROUP BY country, state, city ORDER BY "
                            + sortOrder;
                    return db.rawQuery(queryString, null);
                }

                case Uris.NOTES_PLACES_NON_NULL_COUNT: {
                    // Counts distinct places of notes that are active, not deleted, and have both
                    // city and country.
                    return db.rawQuery("SELECT COUNT(1) as \"place_count\" FROM (SELECT DISTINCT city, state, country FROM notes AS nt_root WHERE ((deleted = 0) AND (is_active = 1) AND("
                            + mDbUtils.getSqlNullCheckString("city") + ") AND ("
                            + mDbUtils.getSqlNullCheckString("country") + ")))", null);
                }

                case Uris.NOTES_COUNT: {
                    // rawQuery gets null arguments, so any selection appended here must contain
                    // literal values and not placeholders.
                    return db.rawQuery(!TextUtils.isEmpty(selection) ?
                            "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1" + " AND " + selection
                            : "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1", null);
                }

                case Uris.NOTES_ID_SNIPPET_ONLY: {
                    // Snippet text only, without the snippets_table lookup used by
                    // NOTES_ID_SNIPPET.
                    return buildSnippetOnlyCursor(strippedUri, projection, selection, selectionArgs, sortOrder, false);
                }

                case Uris.RELATED_NOTES_GUID: {
                    String noteGuid = pathSegments.get(1);
                    // The note guid from segment 1 is passed both as the source note and as the
                    // second argument.
                    return RelatedNotes.getRelatedNotes(context, noteGuid, noteGuid, projection, selection, selectionArgs, sortOrder, db, mAccount);
                }

                case Uris.RELATED_NOTES_KEYWORD: {
                    // Segments 1 and 2 go to RelatedNotes unchanged, with the same selection, sort
                    // and database as the guid case.
                    return RelatedNotes.getRelatedNotes(context, pathSegments.get(1), pathSegments.get(2), projection, selection, selectionArgs, sortOrder, db, mAccount);
                }

                case Uris.ALL_ACCOUNT_NOTES: {
                    // Personal and linked active notes combined through UNION ALL, see
                    // getAllAccountNotes.
                    return getAllAccountNotes(db, projection, selection, selectionArgs, sortOrder, limit, offset);
                }

                case Uris.ALL_ACCOUNT_NOTES_CONTENT_CLASS: {
                    // Content class at segment 2, combined with any caller selection through AND.
                    // A class that onlyAllowsPersonal() re-enters query() with the contract's
                    // personal notes URI instead of taking the union.
                    String contentClass = pathSegments.get(2);
                    String classSelection = "content_class=" + DatabaseUtils.sqlEscapeString(contentClass);
                    String totalSelection;
                    if (selection != null) {
                        totalSelection = selection + " AND " + classSelection;
                    } else {
                        totalSelection = classSelection;
                    }
                    if (ContentClass.of(contentClass).onlyAllowsPersonal()) {
                        return query(EvernoteContract.Notes.CONTENT_URI_PERSONAL, projection, totalSelection, selectionArgs, sortOrder);
                    }
                    return getAllAccountNotes(db, projection, totalSelection, selectionArgs, sortOrder, limit, offset);
                }

                case Uris.NOTE_LOCATIONS: {
                    // distinct=true removes duplicate rows for the given projection; selection,
                    // args, sort and limit are used as given.
                    return db.query(true, "notes", projection, selection, selectionArgs, null, null, sortOrder, limit);
                }

                case Uris.LINKED_NOTE_LOCATIONS: {
                    // Same distinct read over linked notes joined to their remote notebooks, so
                    // the selection can refer to notebook columns.
                    String query = SQLiteQueryBuilder.buildQueryString(true,
                            "linked_notes left join remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid",
                            projection, selection, null, null, sortOrder, limit);
                    return db.rawQuery(query, selectionArgs);
                }

                case Uris.PERSONAL_NOTES: {
                    // Personal notes list: active, unrestricted, not in a trashed co-space, and
                    // with source_app starting with the prefix given in the LIKE pattern.
                    qb.appendWhere("notes.is_active=1 AND ");
                    qb.appendWhere("notes.note_restrictions=0 ");
                    qb.appendWhere(" AND " + NOTE_GUID_NOT_IN_CO_SPACE_TRASH_SQL);
                    qb.appendWhere(" AND notes.source_app LIKE 'obnevio.connection.%' ");
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.NOTES_ID_INACTIVE: {
                    // The guid is taken from segment 2, not segment 1. The "(" opened in the next
                    // fragment is closed after the co-space condition, so a note matches if it is
                    // inactive or belongs to any co-space.
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(2)) + " AND ");
                    qb.appendWhere("(notes.is_active=0");
                    qb.appendWhere(" OR " + CO_SPACE_NOTES_SQL + ")");
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.NOTEBOOKS: {
                    qb.setTables("notebooks");
                    break;
                }

                case Uris.NOTEBOOKS_ID: {
                    // Matches the notebook guid from segment 1; the projection is not rewritten
                    // because notebookQuery stays false for personal notebooks.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("notebooks");
                    break;
                }

                case Uris.NOTEBOOKS_NOTE_COUNT: {
                    // The column list and grouping are fixed, so a caller projection or selection
                    // is refused; sortOrder is still appended and must be given.
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // LEFT JOIN keeps notebooks that have no notes: the single joined row has a
                    // NULL is_active, CASE yields 0, and note_count is 0. A notebook with three
                    // notes, one of them inactive, reports 2.
                    return db.rawQuery("SELECT notebooks.name AS \"name\", notebooks.guid AS \"guid\",  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", notebooks.stack AS \"stack\", notebooks.offline AS \"offline\", notebooks.published AS \"published\", notebooks.shared_notebook_ids AS \"shared_notebook_ids\",notebooks.dirty AS \"dirty\",notebooks.deleted AS \"deleted\" FROM notebooks LEFT JOIN notes ON notebooks.guid = notes.notebook_guid WHERE notebooks.deleted = 0 GROUP BY notebooks.guid ORDER BY "
                            + sortOrder, null);
                }

                case Uris.NOTEBOOKS_ID_NOTES: {
                    // Only active, unrestricted notes of the notebook in segment 1.
                    qb.appendWhere("notes.notebook_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    qb.appendWhere(" AND notes.note_restrictions=0");
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.NOTEBOOKS_SIZE: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Each inner SELECT produces per-notebook totals, one for note content and one
                    // for resources; the outer query sums the two rows. total_size counts
                    // everything, size only cached bytes. Content of 1000 bytes cached plus a
                    // 5000-byte uncached resource gives total_size 6000 and size 1000.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            null);
                }

                case Uris.NOTEBOOKS_COUNT: {
                    // Counts notebooks not marked deleted.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM notebooks WHERE deleted= 0", null);
                }

                case Uris.RECENT_NOTEBOOKS: {
                    // Returns the three notebooks whose notes were updated most recently, with no
                    // is_active filter.
                    return db.rawQuery("SELECT notebook_guid, MAX(updated) FROM notes GROUP BY notebook_guid ORDER BY updated DESC LIMIT 3", null);
                }

                case Uris.RECENT_LINKED_NOTEBOOKS: {
                    // When the account can use a business, the current business's notebooks are
                    // left out so this list covers shared notebooks only; otherwise any notebook
                    // without a business id qualifies.
                    String businessCondition = mAccountInfo.canAccessBusiness()
                            ? "business_id IS NULL" + " OR business_id != " + mAccountInfo.getBusinessId()
                            : "business_id IS NULL";
                    // The user id is bound as a string argument, so only linked notes last edited
                    // by this user count.
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND ("
                                    + businessCondition + ") GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3",
                            new String[]{"" + mAccountInfo.getUserId()});
                }

                case Uris.RECENT_BUSINESS_NOTEBOOKS: {
                    // Same shape as RECENT_LINKED_NOTEBOOKS, limited to the account's business id.
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND business_id= ? GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3",
                            new String[]{"" + mAccountInfo.getUserId(), "" + mAccountInfo.getBusinessId()});
                }

                case Uris.TAGS: {
                    qb.setTables("tags_table");
                    break;
                }

                case Uris.TAGS_ID: {
                    // Single tag by guid from segment 1.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("tags_table");
                    break;
                }

                case Uris.TAGS_NOTE_COUNT: {
                    // selectionArgs are refused because rawQuery below gets null arguments; any
                    // selection must carry literal values.
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }

                    // A null or empty selection leaves out the WHERE keyword entirely.
                    String selectionClause = (selection != null && !TextUtils.isEmpty(selection)) ? (" WHERE " + selection) : "";
                    // LEFT JOINs through note_tag keep tags with no notes, and they report
                    // note_count 0 through the CASE. sortOrder is appended after ORDER BY and must
                    // be given.
                    String queryString =
                            "SELECT name, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\"  FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid" +
                                    selectionClause +
                                    " GROUP BY " +
                                    "tags_table.guid" +
                                    " ORDER BY " +
                                    sortOrder;

                    return db.rawQuery(queryString, null);
                }

                // Query my tags
                case Uris.TAGS_ID_NOTES: {
                    // Adds the co-space ownership filter on top of the tag subselect. The user id
                    // comes from the global account manager rather than mAccount.
                    String subCondition = getTagNotesQuery(pathSegments.get(1));
                    qb.appendWhere(subCondition);
                    qb.appendWhere(" AND notes.is_active='1'");
                    qb.appendWhere(" AND " + String.format(NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(Global.accountManager().getAccount().getUserId())));
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.MULTI_TAG_NOTES: {
                    // Only the active filter is added here; any tag condition must come through
                    // the caller's selection.
                    qb.appendWhere("is_active='1'");
                    qb.setTables("notes");
                    notesQuery = true;
                    break;
                }

                case Uris.TAGS_COUNT: {
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM tags_table", null);
                }

                case Uris.MULTI_LINKED_TAG_NOTES: {
                    // Linked version of MULTI_TAG_NOTES; isLinked makes the projection qualify
                    // with linked_notes.
                    qb.appendWhere("is_active='1'");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.SMART_TAGS: {
                    // Plain smart-tag table read; the projection is used as given.
                    qb.setTables("smart_tags_table");
                    break;
                }

                // Notes with reminders, personal or business
                case Uris.REMINDER_NOTES:
                // The two cases share everything except the tables and columns picked through
                // isBusiness.
                case Uris.BUSINESS_REMINDER_NOTES: {
                    if (sortOrder != null && selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    boolean isBusiness = match == Uris.BUSINESS_REMINDER_NOTES;
                    // Sort mode and the show-upcoming and show-completed flags are read from the
                    // note list's stored preferences; both flags default to true when never set.
                    SharedPreferences prefs = Preferences.getPreferences(context);
                    NotesHelper.Sort defaultSort = NotesHelper.Sort.BY_REMINDER_NOTEBOOK;
                    NotesHelper.Sort sort = NotesHelper.Sort.load("NoteListFragmentREMINDER", defaultSort);
                    boolean showUpcoming = prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true);
                    boolean showCompleted = prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true);
                    // startOfToday is local midnight of the current day. endOfToday, 23:59:59 of
                    // the same day, is computed only when upcoming reminders are hidden, because
                    // only that filter uses it.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long startOfToday = calendar.getTimeInMillis();
                    long endOfToday = 0L;
                    if (!showUpcoming) {
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        endOfToday = calendar.getTimeInMillis();
                    }
                    // Column names come from the DatabaseTables helpers for either linked_notes or
                    // notes, and remote_notebooks or notebooks, so one SQL builder serves both
                    // variants.
                    String isActiveColumn = isBusiness ? DatabaseTables.LinkedNotesTable.isActive() : DatabaseTables.NotesTable.isActive();
                    String doneTimeColumn = isBusiness ? DatabaseTables.LinkedNotesTable.reminderDoneTime() : DatabaseTables.NotesTable.reminderDoneTime();
                    String orderColumn = isBusiness ? DatabaseTables.LinkedNotesTable.reminderOrder() : DatabaseTables.NotesTable.reminderOrder();
                    String restrictionsColumn = isBusiness ? DatabaseTables.LinkedNotesTable.noteRestrictions() : DatabaseTables.NotesTable.noteRestrictions();
                    String reminderTimeColumn = isBusiness ? DatabaseTables.LinkedNotesTable.reminderTime() : DatabaseTables.NotesTable.reminderTime();
                    String titleColumn = isBusiness ? DatabaseTables.LinkedNotesTable.title() : DatabaseTables.NotesTable.title();
                    String guidColumn = isBusiness ? DatabaseTables.LinkedNotesTable.guid() : DatabaseTables.NotesTable.guid();
                    String notebookNameColumn = isBusiness ? DatabaseTables.RemoteNotebooksTable.shareName() : DatabaseTables.NotebooksTable.name();
                    // Prefixes unqualified columns of the caller's projection array in place, so
                    // the joined queries below have no ambiguous names.
                    appendTableNameToColumns(projection, !isBusiness ? "notes" : "linked_notes");
                    ArrayList<String> args = new ArrayList<>();
                    // The default sort runs one grouped raw query ordered by notebook name; any
                    // other sort runs two provider queries, dated reminders and undated ones, and
                    // merges them.
                    if (sort == defaultSort) {
                        StringBuilder sb = new StringBuilder();
                        String tables = isBusiness
                                ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                                : "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";
                        StringBuilder fields = new StringBuilder();
                        if (projection == null) {
                            fields.append("*");
                        } else {
                            for (int i = 0; i < projection.length; i++) {
                                fields.append(projection[i]);
                                if (i < projection.length - 1) {
                                    fields.append(",");
                                }
                            }
                        }
                        sb.append("SELECT ").append(fields.toString()).append(" FROM ").append(tables)
                                .append(" WHERE ").append(isActiveColumn).append("=1 AND ");
                        // With completed reminders shown, a reminder done at any time since local
                        // midnight still appears. One finished this morning is kept; one finished
                        // yesterday is not.
                        if (!showCompleted) {
                            sb.append("((").append(doneTimeColumn).append(" IS NULL");
                        } else {
                            sb.append("((").append(doneTimeColumn).append(" IS NULL OR ").append(doneTimeColumn).append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        // The outer "((" is opened before the done-time test; this ")" closes the
                        // inner group. The closing of the outer group is done further down, either
                        // by " ))" or by ")".
                        sb.append(") AND ").append(orderColumn).append(" IS NOT NULL");
                        // Personal reminders must be unrestricted; business reminders are limited
                        // to the account's business instead. Each condition adds its value to args
                        // in the same order as its placeholder.
                        if (!isBusiness) {
                            sb.append(" AND ").append(restrictionsColumn).append("=?");
                            args.add(String.valueOf(0));
                        }
                        if (isBusiness) {
                            sb.append(" AND ").append(DatabaseTables.RemoteNotebooksTable.businessId()).append("=?");
                            args.add(String.valueOf(mAccountInfo.getBusinessId()));
                        }
                        // Hiding upcoming reminders keeps those with no time or a time up to the
                        // end of today; the trailing "))" closes both this group and the outer
                        // one.
                        if (!showUpcoming) {
                            sb.append(" AND (").append(reminderTimeColumn).append(" IS NULL OR ").append(reminderTimeColumn).append(" <= ? ))");
                            args.add(String.valueOf(endOfToday));
                        } else {
                            sb.append(")");
                        }
                        // GROUP BY guid collapses duplicate rows that the notebook join could
                        // produce. COLLATE LOCALIZED is Android's locale-aware collation for the
                        // name and title ordering.
                        sb.append(" GROUP BY ").append(guidColumn).append(" ORDER BY UPPER(").append(notebookNameColumn)
                                .append(") COLLATE LOCALIZED ASC,").append(orderColumn).append(" DESC , UPPER (").append(titleColumn)
                                .append(") COLLATE LOCALIZED ASC");
                        String[] argsArray = new String[args.size()];
                        args.toArray(argsArray);
                        return db.rawQuery(sb.toString(), argsArray);
                    }

                    // These URIs re-enter query() through their own branches, so the active filter
                    // and the projection rewriting of those branches still apply to both halves.
                    Uri notesUri = !isBusiness
                            ? EvernoteContract.Notes.CONTENT_URI_ACTIVE
                            : EvernoteContract.LinkedNotes.CONTENT_URI_ALL_ACTIVE_BUSINESS_NOTES;
                    StringBuilder sb = new StringBuilder();
                    // For personal, with both flags off, this yields "<time> IS NOT NULL AND
                    // (<done> IS NULL AND <restrictions>=?)" with args {"0"}. With completed
                    // shown, " OR <done> >= ? )" replaces the ")" and startOfToday is added.
                    sb.append(reminderTimeColumn).append(" IS NOT NULL AND (").append(doneTimeColumn).append(" IS NULL");
                    if (!isBusiness) {
                        sb.append(" AND ").append(restrictionsColumn).append("=?");
                        args.add(String.valueOf(0));
                    }
                    if (!showCompleted) {
                        sb.append(")");
                    } else {
                        sb.append(" OR ").append(doneTimeColumn).append(" >= ? )");
                        args.add(String.valueOf(startOfToday));
                    }
                    if (!showUpcoming) {
                        sb.append(" AND ").append(reminderTimeColumn).append(" <= ? ");
                        args.add(String.valueOf(endOfToday));
                    }
                    String datedSelection = sb.toString();
                    String[] datedArgs = new String[args.size()];
                    args.toArray(datedArgs);

                    // Both cursors are tracked so that if the second query fails the first is
                    // closed before the error is rethrown as a RuntimeException.
                    Cursor withReminderTime = null;
                    Cursor withoutReminderTime = null;
                    try {
                        withReminderTime = query(notesUri, projection, datedSelection, datedArgs,
                                reminderTimeColumn + " ASC , " + orderColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");

                        // The builder and the argument list are reused, so both must be cleared
                        // before the undated selection is built.
                        sb.setLength(0);
                        args.clear();
                        sb.append(reminderTimeColumn).append(" IS NULL AND ").append("(").append(doneTimeColumn).append(" IS NULL ");
                        if (!showCompleted) {
                            sb.append("");
                        } else {
                            sb.append("OR ").append(doneTimeColumn).append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        // Undated reminders need a non-null order column, matching the order
                        // condition of the default-sort query.
                        String undatedSelection = sb.append(") AND ").append(orderColumn).append(" IS NOT NULL ").toString();
                        String[] undatedArgs = new String[args.size()];
                        args.toArray(undatedArgs);
                        withoutReminderTime = query(notesUri, projection, undatedSelection, undatedArgs,
                                orderColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        // MergeCursor shows every dated row first (by reminder time, then order,
                        // then title), followed by the undated ones; closing it closes both inner
                        // cursors.
                        return new MergeCursor(new Cursor[]{withReminderTime, withoutReminderTime});
                    } catch (Throwable e) {
                        if (withReminderTime != null) {
                            withReminderTime.close();
                        }
                        if (withoutReminderTime != null) {
                            withoutReminderTime.close();
                        }
                        throw new RuntimeException(e);
                    }
                }

                case Uris.SAVED_SEARCHES: {
                    qb.setTables("saved_searches");
                    break;
                }

                case Uris.SAVED_SEARCHES_ID: {
                    // Single saved search by guid from segment 1.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("saved_searches");
                    break;
                }

                case Uris.RESOURCES: {
                    // Maps the openable _display_name and _size names onto resource columns before
                    // the table is set.
                    fillOpenColumnsForResources(projection, false);
                    qb.setTables("resources");
                    break;
                }

                case Uris.RESOURCES_ID:
                case Uris.RESOURCES_ID_INK: {
                    // The guid passes through the service's getUpdatedGuid first, so a resource
                    // requested by a guid that sync replaced still finds its row.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(EvernoteService.getUpdatedGuid(mAccount, pathSegments.get(1), 0))));
                    fillOpenColumnsForResources(projection, false);
                    qb.setTables("resources");
                    break;
                }

                case Uris.RESOURCES_ID_DATA:
                case Uris.LINKED_NOTES_ID_THUMBNAIL_DATA:
                case Uris.LINKED_RESOURCES_ID_DATA:
                case Uris.LINKED_RESOURCES_ID_THUMBNAIL_DATA: {
                    // All four URIs go to the linked thumbnail path with linked=true, including
                    // RESOURCES_ID_DATA.
                    return getThumbnailCursor(context, pathSegments.get(1), true, mAccount);
                }

                case Uris.RESOURCES_APP_DATA: {
                    qb.setTables("resource_app_data");
                    break;
                }

                case Uris.ERROR_LOGS: {
                    qb.setTables("error_log_table");
                    break;
                }

                case Uris.TEXT_SEARCH: {
                    // The trimmed query is saved to search_history with is_business 0 and the
                    // current time before the search runs; insert adds a new row on every search.
                    String searchQuery = pathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(0));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, values);
                    // The search helper does the actual query; limit, groupby and sort_criteria
                    // come from the URI's parameters.
                    return mSearchHelper.search(context, searchQuery, projection, selection, selectionArgs, sortOrder,
                            limit, db, groupBy, sortCriteria);
                }

                case Uris.TEXT_SEARCH_ALL: {
                    // Same history write as TEXT_SEARCH, then searchAll, which also receives
                    // offset.
                    String searchQuery = pathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(0));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, values);
                    return mSearchHelper.searchAll(context, searchQuery, projection, selection, selectionArgs, sortOrder,
                            groupBy, limit, db, offset);
                }

                case Uris.SNIPPETS: {
                    // Raw snippets table; the projection is used as given.
                    qb.setTables("snippets_table");
                    break;
                }

                case Uris.NOTE_SNIPPET_RESOURCES_SUMMARY: {
                    String fields;
                    // Comma-joins the projection into the personal summary template, which reads
                    // active, non-dirty notes left-joined to their snippet rows.
                    if (projection != null && projection.length > 0) {
                        StringBuilder queryStringBuilder = new StringBuilder();
                        boolean firstTime = true;
                        for (String field : projection) {
                            if (!firstTime) {
                                queryStringBuilder.append(", ");
                            } else {
                                firstTime = false;
                            }
                            queryStringBuilder.append(field);
                        }
                        fields = queryStringBuilder.toString();
                    } else {
                        fields = "*";
                    }
                    String sqlQueryString;
                    if (selection != null) {
                        sqlQueryString = String.format(SNIPPET_RESOURCE_SUMMARY_SQL, fields) + " AND " + selection;
                    } else {
                        sqlQueryString = String.format(SNIPPET_RESOURCE_SUMMARY_SQL, fields);
                    }
                    if (limit != null) {
                        sqlQueryString += " LIMIT " + DatabaseUtils.sqlEscapeString(limit);
                    }
                    if (offset != null) {
                        sqlQueryString += " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
                    }
                    return db.rawQuery(sqlQueryString, selectionArgs);
                }

                case Uris.LINKED_NOTE_SNIPPET_RESOURCES_SUMMARY: {
                    String fields;
                    // Linked summary: same steps with the linked template, so only linked_notes
                    // and snippets_table are read.
                    if (projection != null && projection.length > 0) {
                        StringBuilder queryStringBuilder = new StringBuilder();
                        boolean firstTime = true;
                        for (String field : projection) {
                            if (!firstTime) {
                                queryStringBuilder.append(", ");
                            } else {
                                firstTime = false;
                            }
                            queryStringBuilder.append(field);
                        }
                        fields = queryStringBuilder.toString();
                    } else {
                        fields = "*";
                    }
                    String sqlQueryString;
                    if (selection != null) {
                        sqlQueryString = String.format(LINKED_SNIPPET_RESOURCE_SUMMARY_SQL, fields) + " AND " + selection;
                    } else {
                        sqlQueryString = String.format(LINKED_SNIPPET_RESOURCE_SUMMARY_SQL, fields);
                    }
                    if (limit != null) {
                        sqlQueryString += " LIMIT " + DatabaseUtils.sqlEscapeString(limit);
                    }
                    if (offset != null) {
                        sqlQueryString += " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
                    }
                    return db.rawQuery(sqlQueryString, selectionArgs);
                }

                case Uris.NOTE_TAGS: {
                    // Raw note-to-tag link table.
                    qb.setTables("note_tag");
                    break;
                }

                case Uris.SEARCH_SUGGESTIONS:
                    LOGGER.debug("Inside SEARCH_SUGGESTIONS..");

                    // With four or more segments, segments 2 and 3 are the notebook and tag names.
                    // A segment equal to "XYZ" ignoring case stands for "none" and becomes null.
                    if (pathSegments.size() > 3) {
                        String notebookName = pathSegments.get(2);
                        notebookName = (notebookName.equalsIgnoreCase("XYZ")) ? (null) : (notebookName);
                        String tagName = pathSegments.get(3);
                        tagName = (tagName.equalsIgnoreCase("XYZ")) ? (null) : (tagName);

                        return mSearchHelper.querySearchSuggestions(pathSegments.get(1), notebookName, tagName, false, db);
                    }

                    else if (pathSegments.size() > 1) {
                        // With only the query text, notebook and tag are null; with no segment
                        // after the first, all three arguments are null.
                        return mSearchHelper.querySearchSuggestions(pathSegments.get(1), null, null, false, db);
                    } else {
                        return mSearchHelper.querySearchSuggestions(null, null, null, false, db);
                    }

                case Uris.SEARCH_HISTORY: {
                    qb.setTables("search_history");
                    break;
                }

                case Uris.SEARCH_DEFINITION: {
                    qb.setTables("search_definitions");
                    break;
                }

                case Uris.SEARCH_RESULT: {
                    qb.setTables("search_results");
                    break;
                }

                case Uris.SEARCH_SUGGESTIONS_LINKED:
                    // Linked suggestions take the text at segment 1 and an optional second value
                    // at segment 2.
                    if (pathSegments.size() > 2) {
                        return mSearchHelper.querySearchSuggestionsLinked(pathSegments.get(1), pathSegments.get(2), db);
                    } else {
                        return mSearchHelper.querySearchSuggestionsLinked(pathSegments.get(1), null, db);
                    }

                case Uris.FETCH_RECENT_SEARCH_RESULTS: {
                    // false selects personal results; FETCH_BUSINESS_RECENT_SEARCH_RESULTS calls
                    // the same method with true.
                    return mSearchHelper.queryRecentResults(db, false);
                }

                case Uris.FETCH_SAVED_SEARCH_RESULTS: {
                    return mSearchHelper.querySavedSearches(db, selection, selectionArgs);
                }

                case Uris.SEARCH_CONTEXT_NOTEBOOK: {
                    // Both context searches need two values after the first segment and return
                    // null otherwise.
                    if (pathSegments.size() > 2) {
                        return mSearchHelper.queryContextSearchNotebook(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return null;
                }

                case Uris.SEARCH_CONTEXT_TAG: {
                    return pathSegments.size() > 2
                            ? mSearchHelper.queryContextSearchTag(pathSegments.get(1), pathSegments.get(2), db) : null;
                }

                case Uris.SEARCH_SUGGESTIONS_BUSINESS:
                    // Business suggestions follow the same "XYZ" rule; the tag name is also
                    // trimmed, and the query text is trimmed in the two-segment form.
                    if (pathSegments.size() > 3) {
                        String notebookName = pathSegments.get(2);
                        notebookName = (notebookName.equalsIgnoreCase("XYZ")) ? (null) : (notebookName);
                        String tagName = pathSegments.get(3);
                        tagName = (tagName.equalsIgnoreCase("XYZ")) ? (null) : (tagName.trim());

                        return mSearchHelper.querySearchSuggestionsBusiness(pathSegments.get(1), notebookName, tagName, db);
                    } else if (pathSegments.size() > 1) {
                        return mSearchHelper.querySearchSuggestionsBusiness(pathSegments.get(1).trim(), null, null, db);
                    } else {
                        return mSearchHelper.querySearchSuggestionsBusiness(null, null, null, db);
                    }

                case Uris.BUSINESS_SEARCH_CONTEXT_NOTEBOOK: {
                    return pathSegments.size() > 2
                            ? mSearchHelper.queryContextSearchBusinessNotebook(pathSegments.get(1), pathSegments.get(2), db) : null;
                }

                case Uris.BUSINESS_SEARCH_CONTEXT_TAG: {
                    return pathSegments.size() > 2
                            ? mSearchHelper.queryContextSearchBusinessTag(pathSegments.get(1), pathSegments.get(2), db) : null;
                }

                case Uris.SEARCH_SUGGESTIONS_ALL:
                    // Only the form with four or more segments passes the query text; any shorter
                    // URI calls the helper with three nulls.
                    if (pathSegments.size() > 3) {
                        String currPathSeg1 = pathSegments.get(1).trim();
                        String pathSegment2 = pathSegments.get(2);
                        String pathSegment3 = pathSegments.get(3);
                        String pathSeg2 = (pathSegment2.equalsIgnoreCase("XYZ")) ? (null) : (pathSegment2);
                        String pathSeg3 = (pathSegment3.equalsIgnoreCase("XYZ")) ? (null) : (pathSegment3.trim());

                        return mSearchHelper.querySearchSuggestionsAll(currPathSeg1, pathSeg2, pathSeg3, db);
                    } else {
                        return mSearchHelper.querySearchSuggestionsAll(null, null, null, db);
                    }

                case Uris.FETCH_PERSONAL_SAVED_SEARCH_RESULTS: {
                    return mSearchHelper.queryPersonalSavedSearches(db);
                }

                case Uris.FETCH_BUSINESS_RECENT_SEARCH_RESULTS: {
                    return mSearchHelper.queryRecentResults(db, true);
                }

                case Uris.GUID_UPDATES: {
                    // Raw old-to-new guid mapping table, the same one getUpdatedGuid reads.
                    qb.setTables("guid_updates");
                    break;
                }

                case Uris.NOTES_STACK: {
                    // Stack name at segment 2; matches active notes whose notebook is in that
                    // stack and not deleted.
                    String stack = pathSegments.get(2);
                    String where = "is_active=1 AND notebook_guid IN (SELECT notebooks.guid FROM notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(stack) + " AND " + "deleted" + " = 0)";
                    qb.setTables("notes");
                    qb.appendWhere(where);
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_NOTEBOOKS: {
                    // notebookQuery routes the projection through prepareNotebookQuery, which
                    // qualifies columns with remote_notebooks and can add the permission join.
                    qb.setTables("remote_notebooks");
                    isLinked = true;
                    notebookQuery = true;
                    break;
                }

                case Uris.LINKED_NOTEBOOKS_SIZE:
                case Uris.LINKED_NOTEBOOKS_SIZE_BUSINESS: {
                    // The business variant builds its filter from getBusinessWhereClause;
                    // Boolean.valueOf on the last segment is true only for "true", in any case.
                    String where = match == Uris.LINKED_NOTEBOOKS_SIZE_BUSINESS
                            ? mDbUtils.getBusinessWhereClause(mAccountInfo, Boolean.valueOf(strippedUri.getLastPathSegment()))
                            : "";
                    // The column list is fixed, so caller projection, selection and arguments are
                    // refused.
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Same two-part size sum as NOTEBOOKS_SIZE for linked notes. Resources join on
                    // both note guid and linked notebook guid, and the sums are grouped per remote
                    // notebook and filtered through its business columns.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.linked_notebook_guid) a1  LEFT JOIN remote_notebooks ON a1.linked_notebook_guid=remote_notebooks.guid WHERE "
                            + where + " GROUP BY " + "linked_notebook_guid", null);
                }

                case Uris.LINKED_NOTEBOOKS_ID: {
                    // Single linked notebook by guid from segment 1.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("remote_notebooks");
                    isLinked = true;
                    notebookQuery = true;
                    break;
                }

                case Uris.LINKED_NOTEBOOKS_ID_NOTES: {
                    // Active notes of the linked notebook in segment 1, qualified through
                    // prepareNotesQuery with isLinked.
                    qb.appendWhere("linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_NOTEBOOKS_NOTE_COUNT:
                case Uris.LINKED_NOTEBOOKS_NOTE_COUNT_BUSINESS: {
                    // The business where clause is used only for the business variant, with the
                    // same "true" parsing of the last segment.
                    String where = match == Uris.LINKED_NOTEBOOKS_NOTE_COUNT_BUSINESS
                            ? " WHERE " + mDbUtils.getBusinessWhereClause(mAccountInfo, Boolean.valueOf(strippedUri.getLastPathSegment()).booleanValue())
                            : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // One note_count row per remote notebook. LEFT JOIN plus the CASE gives 0 for
                    // notebooks without active notes; the notebook guid itself is not returned.
                    return db.rawQuery("SELECT SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\" FROM remote_notebooks LEFT JOIN linked_notes ON remote_notebooks.guid = linked_notes.linked_notebook_guid"
                            + where + " GROUP BY " + "remote_notebooks" + "." + "guid", null);
                }

                case Uris.LINKED_NOTES: {
                    // Active linked notes of every notebook, with the projection qualified as
                    // linked_notes.
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_NOTES_ID: {
                    // The trailing " AND " is completed by the next fragment, as in NOTES_ID.
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)) + " AND ");
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.ALL_LINKED_NOTES: {
                    // No active filter and no flags, so the projection is used unqualified against
                    // linked_notes.
                    qb.setTables("linked_notes");
                    break;
                }

                case Uris.ALL_LINKED_NOTES_ID: {
                    // No active filter, but isLinked and notesQuery make the projection qualify
                    // with linked_notes.
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_NOTES_ID_RESOURCES: {
                    // Linked resources of the note in segment 1.
                    qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("linked_resources");
                    break;
                }

                case Uris.LINKED_NOTES_ID_RESOURCES_HASH: {
                    // Same layout as NOTES_ID_RESOURCES_HASH: note guid at segment 1, lowercase
                    // hex hash at segment 3, over linked_resources.
                    fillOpenColumnsForResources(projection, true);
                    if (pathSegments != null && pathSegments.size() > 2) {
                        qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1))
                                + " AND lower(hex(hash)) = " + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    }
                    qb.setTables("linked_resources");
                    break;
                }

                case Uris.LINKED_TAGS: {
                    qb.setTables("linked_tags_table");
                    break;
                }

                case Uris.LINKED_TAGS_ID: {
                    // Single linked tag by guid from segment 1.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("linked_tags_table");
                    break;
                }

                case Uris.LINKED_NOTES_INACTIVE: {
                    qb.setTables("linked_notes");
                    // Inactive linked notes, with the projection qualified as linked_notes.
                    qb.appendWhere("is_active=0");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_NOTES_ID_SNIPPET: {
                    // Linked snippet cursor; true makes the snippet read come from the business or
                    // linked note content.
                    return buildSnippetCursor(db, strippedUri, projection, selection, selectionArgs, sortOrder, true);
                }

                case Uris.LINKED_NOTES_SNIPPET_RESOURCES: {
                    String fields;
                    // Linked resource template, filled and extended the same way as the personal
                    // NOTES_SNIPPET_RESOURCES branch.
                    if (projection != null && projection.length > 0) {
                        StringBuilder queryStringBuilder = new StringBuilder();
                        boolean firstTime = true;
                        for (String field : projection) {
                            if (!firstTime) {
                                queryStringBuilder.append(", ");
                            } else {
                                firstTime = false;
                            }
                            queryStringBuilder.append(field);
                        }
                        fields = queryStringBuilder.toString();
                    } else {
                        fields = "*";
                    }
                    String sqlQueryString;
                    if (selection != null) {
                        sqlQueryString = String.format(LINKED_SNIPPET_RESOURCE_SQL, fields) + " AND " + selection;
                    } else {
                        sqlQueryString = String.format(LINKED_SNIPPET_RESOURCE_SQL, fields);
                    }
                    if (limit != null) {
                        sqlQueryString += " LIMIT " + DatabaseUtils.sqlEscapeString(limit);
                    }
                    if (offset != null) {
                        sqlQueryString += " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
                    }
                    return db.rawQuery(sqlQueryString, selectionArgs);
                }

                case Uris.LINKED_NOTES_ATTRIBUTES_KEYS: {
                    // Raw attribute-key table for linked notes.
                    qb.setTables("linked_note_attribs_map_data");
                    break;
                }

                case Uris.LINKED_NOTEBOOKS_COUNT: {
                    // Counts every remote notebook row with no filter.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks", null);
                }

                case Uris.LINKED_NOTES_ID_SNIPPET_ONLY: {
                    // Snippet text only for a linked note.
                    return buildSnippetOnlyCursor(strippedUri, projection, selection, selectionArgs, sortOrder, true);
                }

                case Uris.LINKED_NOTES_COUNT: {
                    // The implicit join counts only active linked notes whose remote notebook row
                    // exists; selection is appended with literal values since no arguments are
                    // bound.
                    return db.rawQuery(!TextUtils.isEmpty(selection) ?
                            "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1" + " AND " + selection
                            : "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1", null);
                }

                case Uris.LINKED_NOTEBOOKS_BUSINESS: {
                    // The business clause is combined with any caller selection through
                    // mDbUtils.concatWhere before the builder sees it.
                    selection = mDbUtils.concatWhere(mDbUtils.getBusinessWhereClause(mAccountInfo,
                            Boolean.valueOf(strippedUri.getLastPathSegment())), selection);
                    qb.setTables("remote_notebooks");
                    isLinked = true;
                    notebookQuery = true;
                    break;
                }

                case Uris.BUSINESS_NOTES: {
                    // Active linked notes, with the projection qualified as linked_notes.
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.ALL_ACTIVE_BUSINESS_NOTES:
                    // The fragment ends with " AND " and is completed by the business id condition
                    // appended in the case below; without that fall-through the WHERE would be
                    // left unfinished.
                    qb.appendWhere(DatabaseTables.LinkedNotesTable.isActive() + "=1 AND ");
                    // fall through
                case Uris.ALL_BUSINESS_NOTES: {
                    // Linked notes joined to their notebook, limited to the account's business id.
                    // No flags are set, so the projection must already be unambiguous across both
                    // tables.
                    qb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    qb.appendWhere("remote_notebooks.business_id=" + mAccountInfo.getBusinessId());
                    break;
                }

                case Uris.LINKED_TAGS_NOTE_COUNT: {
                    // selectionArgs are refused because rawQuery below gets null arguments.
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    // The WHERE always ends with "t.guid IS NOT NULL", so a selection is placed in
                    // front with " AND ": selection "x" gives " WHERE x AND t.guid IS NOT NULL".
                    String whereClause = (selection != null && !TextUtils.isEmpty(selection)) ? " WHERE " + selection + " AND " : " WHERE ";
                    // Subquery t keeps one row per tag guid, and the note count is grouped per
                    // linked_note_tag.tag_guid. Link rows whose tag is missing from
                    // linked_tags_table are dropped by the NOT NULL test.
                    return db.rawQuery("SELECT t.name,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                            + whereClause + "t.guid IS NOT NULL" + " GROUP BY " + "linked_note_tag" + "." + "tag_guid"
                            + " ORDER BY " + sortOrder, null);
                }

                case Uris.BUSINESS_TAGS: {
                    qb.setTables("linked_tags_table");
                    // Business tags are the rows whose linked_notebook_guid holds the business id
                    // and whose id_type is 1, the same pairing IS_BIZ_ACCOUNT_EMPTY uses.
                    qb.appendWhere("linked_notebook_guid='" + mAccountInfo.getBusinessId() + "'");
                    qb.appendWhere(" AND id_type=1");
                    break;
                }

                case Uris.LINKED_TAGS_NOTEBOOK_INFO: {
                    // For each linked tag, returns its notebook_guid and business_id through
                    // remote_notebooks; the selection can refer to either table and is bound to
                    // selectionArgs.
                    return db.rawQuery("SELECT linked_tags_table.guid, remote_notebooks.notebook_guid, remote_notebooks.business_id FROM linked_tags_table LEFT JOIN remote_notebooks ON linked_tags_table.linked_notebook_guid=remote_notebooks.guid "
                            + (!TextUtils.isEmpty(selection) ? " WHERE " + selection : ""), selectionArgs);
                }

                case Uris.LINKED_NOTES_WITH_NOTEBOOKS: {
                    // Comma join of the two tables, with the join condition given as the first
                    // WHERE fragment.
                    qb.setTables("linked_notes,remote_notebooks");
                    qb.appendWhere("linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    break;
                }

                case Uris.LINKED_NOTEBOOKS_COUNT_BUSINESS: {
                    // Counts remote notebooks matching the business clause built from the last
                    // path segment.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks where "
                            + mDbUtils.getBusinessWhereClause(mAccountInfo, Boolean.valueOf(strippedUri.getLastPathSegment()).booleanValue()), null);
                }

                case Uris.LINKED_TAGS_COUNT: {
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM linked_tags_table", null);
                }

                case Uris.LINKED_NOTES_STACK: {
                    String stack = pathSegments.get(2);
                    // Active linked notes whose remote notebook is in the stack at segment 2.
                    String where = "is_active=1 AND linked_notebook_guid IN (SELECT remote_notebooks.guid FROM remote_notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(stack) + ")";
                    qb.setTables("linked_notes");
                    qb.appendWhere(where);
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_RESOURCES: {
                    // Maps the openable columns onto linked resource columns in place.
                    fillOpenColumnsForResources(projection, true);
                    qb.setTables("linked_resources");
                    break;
                }

                case Uris.LINKED_RESOURCES_ID:
                case Uris.LINKED_RESOURCES_ID_INK: {
                    // Like RESOURCES_ID, the guid is first mapped through the service's
                    // getUpdatedGuid.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(EvernoteService.getUpdatedGuid(mAccount, pathSegments.get(1), 0))));
                    fillOpenColumnsForResources(projection, true);
                    qb.setTables("linked_resources");
                    break;
                }

                case Uris.LINKED_RESOURCES_APP_DATA_KEYS: {
                    qb.setTables("linked_resource_app_data");
                    break;
                }

                case Uris.LINKED_NOTE_TAGS: {
                    qb.setTables("linked_note_tag");
                    break;
                }

                case Uris.LINKED_NOTES_ID_TAGS: {
                    // Tags of the linked note in segment 1, from linked_tags_table.
                    qb.appendWhere(getLinkedNoteTagsQuery(pathSegments.get(1)));
                    qb.setTables("linked_tags_table");
                    break;
                }

                case Uris.LINKED_TAGS_ID_NOTES: {
                    // Active linked notes carrying the linked tag in segment 1.
                    qb.appendWhere(getLinkedTagNotesQuery(pathSegments.get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.LINKED_TEXT_SEARCH: {
                    // Linked notebook guid at segment 1 and the search text at segment 2. History
                    // goes to linked_search_history with replace rather than insert.
                    String linkedNotebookGuid = pathSegments.get(1);
                    String searchQuery = pathSegments.get(2).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    values.put("linked_notebook_guid", linkedNotebookGuid);
                    db.replace("linked_search_history", null, values);
                    // blockingGet blocks the calling thread until the linked search Single
                    // produces its cursor or fails.
                    return (Cursor) mSearchHelper.searchInLinkedNotebook(context, searchQuery, projection, selection,
                            selectionArgs, sortOrder, groupBy, limit, linkedNotebookGuid, db).blockingGet();
                }

                case Uris.NOTEBOOKS_SIZE_ID: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String notebookGuid = pathSegments.get(2);
                    // Same size query as NOTEBOOKS_SIZE for one notebook; the guid is bound twice
                    // because each half of the union has its own placeholder.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            new String[]{notebookGuid, notebookGuid});
                }

                case Uris.LINKED_NOTEBOOKS_SIZE_ID: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String linkedNotebookGuid = pathSegments.get(2);
                    // Linked equivalent for one remote notebook, again with one argument per half.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid",
                            new String[]{linkedNotebookGuid, linkedNotebookGuid});
                }

                case Uris.BUSINESS_TEXT_SEARCH: {
                    String searchQuery = pathSegments.get(1).trim();
                    ContentValues values = new ContentValues();
                    values.put("query", searchQuery);
                    values.put("is_business", Integer.valueOf(1));
                    values.put("updated", Long.valueOf(System.currentTimeMillis()));
                    // Business searches are recorded with is_business 1 and replace, then
                    // delegated with offset as well as limit.
                    db.replace("search_history", null, values);
                    return mSearchHelper.searchInBusiness(context, searchQuery, projection, selection, selectionArgs,
                            sortOrder, groupBy, limit, offset, db);
                }

                case Uris.LINKED_NOTES_ID_INACTIVE: {
                    // Guid at segment 2, as in NOTES_ID_INACTIVE, but only inactive linked notes
                    // match.
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(2)) + " AND ");
                    qb.appendWhere("linked_notes.is_active=0");
                    qb.setTables("linked_notes");
                    isLinked = true;
                    notesQuery = true;
                    break;
                }

                case Uris.IS_ACCOUNT_EMPTY: {
                    // UNION removes duplicates, so the cursor has at most one row: zero rows means
                    // every listed table is empty, one row means at least one holds data.
                    String query = "SELECT 1 FROM notes" +
                            " UNION SELECT 1 FROM resources" +
                            " UNION SELECT 1 FROM tags_table" +
                            " UNION SELECT 1 FROM saved_searches" +
                            " UNION SELECT 1 FROM notebooks" +
                            " UNION SELECT 1 FROM remote_notebooks";

                    return db.rawQuery(query, null);
                }

                case Uris.IS_LINKED_NOTEBOOK_EMPTY: {
                    String linkedNotebookGuid = pathSegments.get(1);
                    // Same at-most-one-row test for one linked notebook; the guid fills all three
                    // placeholders.
                    String query = "SELECT 1 FROM linked_notes WHERE notebook_guid=?" +
                            " UNION SELECT 1 FROM linked_resources WHERE linked_notebook_guid=?" +
                            " UNION SELECT 1 FROM linked_tags_table WHERE linked_notebook_guid=?";

                    return db.rawQuery(query, new String[]{linkedNotebookGuid, linkedNotebookGuid, linkedNotebookGuid});
                }

                case Uris.IS_BIZ_ACCOUNT_EMPTY: {
                    String businessId = String.valueOf(mAccountInfo.getBusinessId());
                    // Arguments follow placeholder order: business id for linked notes, business
                    // id for linked resources, id_type 1, and business id again for the tags.
                    String query = "SELECT 1 FROM linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?" +
                            " UNION " +
                            "SELECT 1 FROM linked_resources JOIN remote_notebooks ON linked_resources.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?" +
                            " UNION " +
                            "SELECT 1 FROM linked_tags_table WHERE id_type=? AND linked_notebook_guid=?";

                    return db.rawQuery(query, new String[]{businessId, businessId, String.valueOf(1), businessId});
                }

                case Uris.SYNC_STATE: {
                    // Raw sync state table.
                    qb.setTables("usn_state");
                    break;
                }

                case Uris.SYNC_ERRORS: {
                    qb.setTables("sync_errors");
                    break;
                }

                case Uris.SEARCH_INDEX: {
                    qb.setTables("search_index");
                    break;
                }

                case Uris.SHORTCUTS: {
                    qb.setTables("shortcuts");
                    break;
                }

                case Uris.SHORTCUTS_LOG: {
                    qb.setTables("shortcuts_log");
                    break;
                }

                case Uris.SHORTCUTS_UNLINKED_NBS: {
                    // Lists remote notebooks with sync_mode 0 that a shortcut refers to directly,
                    // through a shortcut's linked notebook guid, or through a stack shortcut.
                    return db.rawQuery("SELECT notebook_guid,sync_mode FROM remote_notebooks WHERE (notebook_guid IN (SELECT identifier FROM shortcuts WHERE shortcut_type='Notebook') OR notebook_guid IN (SELECT distinct(linked_notebook_guid) FROM shortcuts) OR stack IN (SELECT identifier FROM shortcuts WHERE shortcut_type='"
                            + ShortcutType.STACK.getValue() + "')) AND " + "sync_mode" + "=0", null);
                }

                // Personal shortcuts united with linked/business shortcuts
                case Uris.SHORTCUTS_DETAILS: {
                    // Personal half (shortcuts with no linked_notebook_guid) and linked half are
                    // joined with UNION, so both must keep the same 15 columns in the same order.
                    // Those are order, type, identifier, notebook guid, title, sync mode,
                    // permissions, business id, a 0/1 linked flag, share name, notebook guid,
                    // saved search query, usn, note restrictions and source. A title that resolves
                    // to NULL means the target row was not found, and that shortcut is dropped.
                    ShortcutType noteType = ShortcutType.NOTE;
                    ShortcutType notebookType = ShortcutType.NOTEBOOK;
                    ShortcutType stackType = ShortcutType.STACK;
                    ShortcutType tagType = ShortcutType.TAG;
                    ShortcutType savedSearchType = ShortcutType.SAVED_SEARCH;
                    StringBuilder sb = new StringBuilder("SELECT shortcut_order,shortcut_type, shortcuts.identifier, notebooks.guid, CASE WHEN (shortcut_type='")
                            .append(noteType.getValue())
                            .append("') THEN notes.title WHEN (shortcut_type='")
                            .append(notebookType.getValue())
                            .append("' OR shortcut_type='")
                            .append(stackType.getValue())
                            .append("') THEN notebooks.name WHEN shortcut_type='")
                            .append(tagType.getValue())
                            .append("' THEN tags_table.name WHEN shortcut_type='")
                            .append(savedSearchType.getValue())
                            .append("' THEN saved_searches.name ELSE shortcuts.shortcut_type END AS shortcut_title, -1, -1, CASE WHEN (shortcut_type='")
                            .append(savedSearchType.getValue())
                            .append("') THEN ")
                            .append(String.valueOf(mAccount.isBusinessContext() ? mAccount.info().getBusinessId() : -1))
                            .append(" ELSE -1 END AS business_id, 0, null, null, saved_searches.query, CASE WHEN (shortcut_type='")
                            .append(noteType.getValue())
                            .append("') THEN notes.usn WHEN (shortcut_type='")
                            .append(notebookType.getValue())
                            .append("' OR shortcut_type='")
                            .append(stackType.getValue())
                            .append("') THEN notebooks.usn WHEN shortcut_type='")
                            .append(tagType.getValue())
                            .append("' THEN tags_table.usn WHEN shortcut_type='")
                            .append(savedSearchType.getValue())
                            .append("' THEN saved_searches.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='")
                            .append(noteType.getValue())
                            .append("') THEN notes.note_restrictions ELSE 0 END AS permissions, notes.source FROM shortcuts LEFT JOIN notes ON (shortcuts.shortcut_type='")
                            .append(noteType.getValue())
                            .append("' AND shortcuts.identifier=notes.guid) LEFT JOIN notebooks ON ((notebooks.deleted= 0 AND shortcuts.shortcut_type='")
                            .append(notebookType.getValue())
                            .append("' AND shortcuts.identifier=notebooks.guid) OR (notebooks.deleted= 0 AND shortcuts.shortcut_type='")
                            .append(stackType.getValue())
                            .append("' AND shortcuts.identifier=notebooks.stack)) LEFT JOIN tags_table ON (shortcuts.shortcut_type='")
                            .append(tagType.getValue())
                            .append("' AND shortcuts.identifier=tags_table.guid) LEFT JOIN saved_searches ON (shortcuts.shortcut_type='")
                            .append(savedSearchType.getValue())
                            .append("' AND shortcuts.identifier=saved_searches.guid) WHERE shortcuts.linked_notebook_guid IS NULL AND shortcut_title IS NOT NULL")
                            .append(" UNION SELECT shortcut_order,shortcut_type, shortcuts.identifier, remote_notebooks.guid, CASE WHEN (shortcut_type='")
                            .append(noteType.getValue())
                            .append("') THEN linked_notes.title WHEN (shortcut_type='")
                            .append(notebookType.getValue())
                            .append("' OR shortcut_type='")
                            .append(stackType.getValue())
                            .append("') THEN remote_notebooks.share_name WHEN shortcut_type='")
                            .append(tagType.getValue())
                            .append("' THEN linked_tags_table.name ELSE shortcuts.shortcut_type END AS shortcut_title, remote_notebooks.sync_mode,")
                            .append(NotebookQueryHelper.getResolvedNotebookPermissionsQuery("remote_notebooks"))
                            .append(" AS permissions,CASE WHEN (shortcut_type='")
                            .append(tagType.getValue())
                            .append("') THEN linked_tags_table.linked_notebook_guid ELSE remote_notebooks.business_id END AS business_id , 1, remote_notebooks.share_name, remote_notebooks.notebook_guid, null, CASE WHEN (shortcut_type='")
                            .append(noteType.getValue())
                            .append("') THEN linked_notes.usn WHEN (shortcut_type='")
                            .append(notebookType.getValue())
                            .append("' OR shortcut_type='")
                            .append(stackType.getValue())
                            .append("') THEN remote_notebooks.linked_update_count WHEN shortcut_type='")
                            .append(tagType.getValue())
                            .append("' THEN linked_tags_table.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='")
                            .append(noteType.getValue())
                            .append("') THEN linked_notes.note_restrictions ELSE 0 END AS permissions, linked_notes.source FROM shortcuts LEFT JOIN linked_notes ON (shortcuts.shortcut_type='")
                            .append(noteType.getValue())
                            .append("' AND shortcuts.identifier=linked_notes.guid) LEFT JOIN remote_notebooks ON ((shortcuts.shortcut_type='")
                            .append(notebookType.getValue())
                            .append("' AND shortcuts.identifier=remote_notebooks.notebook_guid) OR (shortcuts.shortcut_type='")
                            .append(stackType.getValue())
                            .append("' AND shortcuts.identifier = remote_notebooks.stack) OR (shortcuts.shortcut_type='")
                            .append(noteType.getValue())
                            .append("' AND linked_notes.linked_notebook_guid = remote_notebooks.guid) OR (shortcuts.linked_notebook_guid = remote_notebooks.notebook_guid))  LEFT JOIN (SELECT * FROM linked_tags_table GROUP BY linked_tags_table.guid HAVING COUNT(*) >=1) linked_tags_table ON shortcuts.identifier = linked_tags_table.guid WHERE shortcut_title IS NOT NULL AND shortcuts.shortcut_type not in ('")
                            .append(savedSearchType.getValue())
                            .append("','")
                            .append(ShortcutType.TRASH.getValue())
                            .append("','")
                            .append(ShortcutType.BUSINESS_TRASH.getValue())
                            .append("')");
                    // No arguments are bound; every value in the SQL is a shortcut type string or
                    // the business id, written as literals.
                    return db.rawQuery(sb.toString(), null);
                }

                case Uris.SHORTCUTS_CACHE: {
                    // For notebook shortcuts, returns the matching remote_notebooks guid; it is
                    // NULL when the notebook is not linked.
                    return db.rawQuery("SELECT shortcuts.shortcut_type,shortcuts.identifier,remote_notebooks.guid FROM shortcuts LEFT JOIN remote_notebooks ON (shortcuts.shortcut_type='Notebook' AND shortcuts.identifier=remote_notebooks.notebook_guid)", null);
                }

                case Uris.SHORTCUTS_COUNT: {
                    // Counts all shortcut rows.
                    return db.rawQuery("SELECT COUNT(1) as \"count\" FROM shortcuts", null);
                }

                case Uris.MESSAGE_THREADS: {
                    qb.setTables("message_threads");
                    // An optional thread id at segment 1 narrows the result; the sort order is
                    // always replaced, whatever the caller gave.
                    if (pathSegments.size() > 1) {
                        qb.appendWhere("message_threads.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    }
                    sortOrder = "message_thread_id";
                    break;
                }

                case Uris.MESSAGES: {
                    qb.setTables("messages");
                    break;
                }

                case Uris.MESSAGE_ATTACHMENTS: {
                    // Thread id at segment 1 and, with four or more segments, the message id at
                    // segment 3; results are always ordered by ordering.
                    qb.appendWhere("message_attachments.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    if (pathSegments.size() > 3) {
                        qb.appendWhere(" and message_attachments.message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    }
                    qb.setTables("message_attachments");
                    sortOrder = "ordering";
                    break;
                }

                case Uris.MESSAGE_THREAD_PARTICIPANTS:
                case Uris.MESSAGE_THREAD_PARTICIPANT:
                case Uris.MESSAGE_THREAD_INCLUDE_REMOVED_PARTICIPANTS: {
                    // The SQL and its arguments come from the messages helper, so every
                    // caller-side query part is refused.
                    if (projection != null && projection.length != 0) {
                        throw new IllegalArgumentException("Don't specify projection");
                    }
                    if (selection != null) {
                        throw new IllegalArgumentException("Don't specify selection");
                    }
                    if (selectionArgs != null && selectionArgs.length != 0) {
                        throw new IllegalArgumentException("Don't selectionArgs");
                    }
                    if (sortOrder != null) {
                        throw new IllegalArgumentException("Don't sortOrder");
                    }
                    String threadId = pathSegments.get(1);
                    String userId = null;
                    // Exactly four segments means a user id at segment 3 is given, and the query
                    // is further limited to that identity.
                    if (pathSegments.size() == 4) {
                        // user id was supplied
                        userId = pathSegments.get(3);
                    }
                    String queryString = mAccount.messages().getMessageThreadParticipantsQueryStr(false);
                    if (match == Uris.MESSAGE_THREAD_INCLUDE_REMOVED_PARTICIPANTS) {
                        // The removed-participant query is appended with UNION ALL; each part has
                        // its own thread-id placeholder, so without a user id the thread id is
                        // bound twice, e.g. {"t","t"}.
                        queryString = queryString + " UNION ALL " + mAccount.messages().getMessageThreadParticipantsQueryStr(true);
                    }
                    String[] args;
                    if (userId != null) {
                        queryString += " and identities.user_id=?";
                        args = new String[]{threadId, userId};
                    } else {
                        if (match == Uris.MESSAGE_THREAD_INCLUDE_REMOVED_PARTICIPANTS) {
                            args = new String[]{threadId, threadId};
                        } else {
                            args = new String[]{threadId};
                        }
                    }
                    return db.rawQuery(queryString, args);
                }

                case Uris.IDENTITIES: {
                    qb.setTables("identities");
                    if (pathSegments.size() > 1) {
                        // Optional identity id at segment 1; results are always sorted by name.
                        qb.appendWhere("identities.identity_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    }
                    sortOrder = "name";
                    break;
                }

                case Uris.MESSAGE_THREAD_MESSAGES: {
                    // All messages of the thread in segment 1, ordered by message_id.
                    qb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("messages");
                    sortOrder = "message_id";
                    break;
                }

                case Uris.OUTBOUND_MESSAGES: {
                    qb.setTables("outbound_messages");
                    // Here the caller's sort order is kept and sent_at is used only as a default.
                    if (sortOrder == null) {
                        sortOrder = "sent_at";
                    }
                    break;
                }

                case Uris.OUTBOUND_MESSAGE_ATTACHMENTS: {
                    qb.setTables("outbound_message_attachments");
                    // Attachments of the outbound message in segment 1, ordered by ordering.
                    qb.appendWhere("outbound_message_attachments.outbound_message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sortOrder = "ordering";
                    break;
                }

                case Uris.OUTBOUND_THREAD_CONTACTS: {
                    qb.setTables("outbound_thread_contacts");
                    qb.appendWhere("outbound_thread_contacts.outbound_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    break;
                }

                case Uris.MESSAGE_THREAD_MESSAGE: {
                    // Message id at segment 3, so the URI needs at least four segments.
                    qb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1))
                            + " and messages.message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    qb.setTables("messages");
                    sortOrder = "message_id";
                    break;
                }

                case Uris.OUTBOUND_THREAD_MESSAGES: {
                    // Outbound messages of the thread in segment 1, ordered by id.
                    qb.appendWhere("outbound_messages.outbound_message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("outbound_messages");
                    sortOrder = "id";
                    break;
                }

                case Uris.OUTBOUND_THREADS: {
                    qb.setTables("outbound_message_threads");
                    break;
                }

                case Uris.USER_PROFILES: {
                    qb.setTables("user_profile");
                    break;
                }

                case Uris.SHARED_NOTES: {
                    qb.setTables("shared_notes");
                    break;
                }

                case Uris.MESSAGE_THREAD_MESSAGE_THREAD_CHANGES: {
                    qb.appendWhere("message_thread_changes.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    // Each thread change row is joined to its identity, so identity columns can be
                    // projected next to the change.
                    qb.setTables("message_thread_changes LEFT JOIN identities ON message_thread_changes.identity_id=identities.identity_id");
                    sortOrder = "id";
                    break;
                }

                case Uris.MESSAGE_THREAD_CHANGES: {
                    qb.setTables("message_thread_changes");
                    break;
                }

                case Uris.OUTBOUND_MESSAGE_THREAD_CHANGES: {
                    qb.setTables("outbound_message_thread_changes");
                    break;
                }

                case Uris.CO_SPACE: {
                    // Raw co-space table; the related co-space tables below are read the same way.
                    qb.setTables("co_space");
                    break;
                }

                case Uris.CO_SPACE_NOTEBOOK: {
                    qb.setTables("co_space_notebook");
                    break;
                }

                case Uris.CO_SPACE_NOTE: {
                    qb.setTables("co_space_note");
                    break;
                }

                case Uris.CO_SPACE_MEMBER: {
                    qb.setTables("co_space_member");
                    break;
                }

                case Uris.SEARCH_SUGGESTIONS_EXTERNAL: {
                    // The last path segment is lowercased before it reaches the external
                    // suggestions query.
                    return mSearchHelper.querySearchSuggestionsExternal(strippedUri.getLastPathSegment().toLowerCase(), db);
                }

                case Uris.OUTBOUND_MESSAGE: {
                    qb.setTables("outbound_messages");
                    // One outbound message by id from segment 1.
                    qb.appendWhere("outbound_messages.id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    break;
                }

                default:
                    // Any URI the matcher does not know is rejected here rather than returning
                    // null.
                    throw new IllegalArgumentException("Unknown URI: " + strippedUri);
            }

            // Common tail for every branch that broke out of the switch. A null projection keeps
            // every column of the builder's tables and skips the rewriting.
            String[] columns = projection;
            if (projection != null) {
                if (notesQuery) {
                    // prepareNotesQuery calls setTables again, replacing the branch's table with
                    // that table plus any joins. That is why every branch that sets notesQuery
                    // uses just notes or linked_notes.
                    columns = prepareNotesQuery(qb, projection, isLinked, sortOrder).projection;
                } else if (notebookQuery) {
                    columns = prepareNotebookQuery(qb, projection, isLinked);
                }
            }
            // The builder puts the appendWhere fragments and the caller's selection into the WHERE
            // clause; selectionArgs bind only placeholders in the selection.
            String sql = qb.buildQuery(columns, selection, groupBy, null, sortOrder, limit);
            // OFFSET is appended after the built SQL because buildQuery here takes a limit but no
            // offset.
            return db.rawQuery(offset != null ? sql + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : sql, selectionArgs);
        }

        @SuppressWarnings("SpellCheckingInspection")
        public final void appendTableNameToColumns(String[] projection, final String tableName) {
            if (projection != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    if (!col.contains(".")) {
                        sb.setLength(0); // clear buffer
                        sb.append(tableName).append(".").append(col);
                        projection[i] = sb.toString();
                    }
                }
            }
        }

        /**
         * Returns a one-row cursor built in memory; column 0 is the snippet read from the note's
         * content file, and every other column reads as null. The note guid is at segment 1, and
         * the content file is read on the calling thread.
         */
        public final Cursor buildSnippetOnlyCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                                   final boolean isBusinessNote) {
            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }

            // Path segment 1 holds the note guid for both the personal and linked snippet URIs.
            final String noteGuid = uri.getPathSegments().get(1);

            final String theSnippet = readSnippetFromEnml(noteGuid, isBusinessNote);

            return new BaseCursor() {
                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public String[] getColumnNames() {
                    return EvernoteContract.NoteSnippet.PROJECTION;
                }

                @Override
                public String getString(int i) {
                    switch (i) {
                        case 0:
                            return theSnippet;
                        default:
                            return null;
                    }
                }
            };
        }

        /**
         * Builds the snippet row from the content file plus the first snippets_table row for the
         * note, giving mime type and resource count. All three columns are held in final locals,
         * so the returned cursor does no further database work.
         */
        public final Cursor buildSnippetCursor(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                               final boolean isBusinessNote) {
            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }

            final String noteGuid = uri.getPathSegments().get(1);

            final String theSnippet = readSnippetFromEnml(noteGuid, isBusinessNote);

            Cursor c = null;
            int resCount = 0;
            String mimeType = null;
            try {
                // The finally block closes the lookup cursor even if reading a column throws; when
                // there is no row the mime type stays null and the count stays 0.
                c = db.rawQuery(SNIPPET_SQL, new String[]{noteGuid});
                if (c != null && c.moveToFirst()) {
                    mimeType = c.getString(0);
                    resCount = c.getInt(2);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // The resource count is reported only for an image or video note with no text snippet.
            // "image/png" with 3 resources and an empty snippet reports 3; the same note with
            // snippet "Hello" reports 0. isEmpty also covers the null snippet returned for mindmap
            // notes.
            final int finalResCount = (mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("video")) && TextUtils.isEmpty(theSnippet)) ? resCount : 0;
            final String finalMimeType = mimeType;

            return new BaseCursor() {
                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public String[] getColumnNames() {
                    return EvernoteContract.NoteSnippet.PROJECTION;
                }

                @Override
                public String getString(int i) {
                    switch (i) {
                        case 0:
                            return theSnippet;
                        case 1:
                            return finalMimeType;
                        default:
                            return null;
                    }
                }

                @Override
                public int getInt(int i) {
                    // Only column 2 carries an int; columns 0 and 1 are strings from getString.
                    switch (i) {
                        case 2:
                            return finalResCount;
                        default:
                            return 0;
                    }
                }
            };
        }

        /**
         * Runs one SQL text: active, unrestricted personal notes UNION ALL active linked notes.
         * Each half gets the same selection, and ORDER BY, LIMIT and OFFSET apply to the combined
         * result.
         */
        public final Cursor getAllAccountNotes(SQLiteDatabase db, String[] projection, String selection,
                                               String[] selectionArgs, String sortOrder, String limit, String offset) {

            LOGGER.debug("getAllAccountNotes()::");
            SQLiteQueryBuilder usersNotes = new SQLiteQueryBuilder();

            String[] projectionPersonal = null;
            if (null != projection) {
                projectionPersonal = new String[projection.length];
                System.arraycopy(projection, 0, projectionPersonal, 0, projection.length);
            }
            if (projection != null) {
                // prepareNotesQuery sets the tables and any joins on usersNotes; without a
                // projection the tables stay empty and fall back to plain notes below.
                NotesQueryData dataOne = prepareNotesQuery(usersNotes, projection, false);
                projectionPersonal = dataOne.projection;
            }
            if (TextUtils.isEmpty(usersNotes.getTables())) {
                usersNotes.setTables("notes");
            }
            usersNotes.appendWhere("notes.is_active=1 AND ");
            usersNotes.appendWhere("notes.note_restrictions=0");
            // Sort and limit are left out here because in a compound SELECT they can only follow
            // the last part.
            String query = usersNotes.buildQuery(projectionPersonal, selection, null, null, null, null);

            SQLiteQueryBuilder linkedNotes = new SQLiteQueryBuilder();
            String[] projectionLinked = null;
            if (null != projection) {
                projectionLinked = new String[projection.length];
                System.arraycopy(projection, 0, projectionLinked, 0, projection.length);
            }
            if (projection != null) {
                NotesQueryData data = prepareNotesQuery(linkedNotes, projection, true);
                projectionLinked = data.projection;
            }
            if (TextUtils.isEmpty(linkedNotes.getTables())) {
                linkedNotes.setTables("linked_notes");
            }
            // The linked half is filtered only by active state, not by note restrictions.
            linkedNotes.appendWhere("linked_notes.is_active=1");
            String query2 = linkedNotes.buildQuery(projectionLinked, selection, null, null, null, null);

            query += " UNION ALL " + query2;
            // For a UNION ALL, SQLite resolves ORDER BY terms against the result columns, so
            // sortOrder must name output columns, not table-qualified ones.
            if (sortOrder != null) {
                query += " ORDER BY " + sortOrder;
            }
            if (limit != null) {
                query += " LIMIT " + DatabaseUtils.sqlEscapeString(limit);
            }
            if (offset != null) {
                query += " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
            }

            String[] selArgs = null;
            // The selection appears once in each half, so its arguments are bound twice in the
            // same order: {"a","b"} becomes {"a","b","a","b"}. With an empty selection no
            // arguments are bound.
            if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
                selArgs = new String[selectionArgs.length * 2];
                for (int i = 0; i < selectionArgs.length; i++) {
                    selArgs[i] = selectionArgs[i];
                    selArgs[selectionArgs.length + i] = selectionArgs[i];
                }
            }
            LOGGER.debug("getAllAccountNotes()::" + "sql=" + query);

            Cursor notes = db.rawQuery(query, selArgs);

            return notes;
        }

        /**
         * Returns up to LAST_VIEW_NUM_ENTRIES (linked notebook guid, note guid) pairs, newest
         * viewed first. Personal notes carry a null first element. Failures are logged and end in
         * an empty, immutable list rather than an exception.
         */
        public final List<Pair<String, String>> getLastViewedNotes(AppAccount account, boolean personalOnly, final boolean excludeNotOwnedCospaceNotes) {
            if (account == null) {
                return Collections.emptyList();
            }

            Cursor cursor = null;
            try {
                SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                int limit = LAST_VIEW_NUM_ENTRIES;

                String query = "SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0";

                if (excludeNotOwnedCospaceNotes) {
                    // The co-space filter uses this account's user id and applies only to the
                    // personal part, before any linked union is added.
                    query = "SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0 AND "
                            + String.format(NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(account.getUserId()));
                }

                if (!personalOnly) {
                    query += " UNION ALL SELECT guid, linked_notebook_guid, last_viewed FROM linked_notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                }

                // ORDER BY and LIMIT follow the optional UNION ALL, so the cap counts personal and
                // linked notes together.
                query += " ORDER BY last_viewed DESC ";
                query += (limit <= 0) ? "" : " LIMIT " + limit;

                cursor = db.rawQuery(query, null);

                // An empty result returns the shared empty list; the finally block still closes
                // the cursor.
                if (cursor == null || !cursor.moveToFirst()) {
                    return Collections.emptyList();
                }
                List<Pair<String, String>> lastViewedNotes = new ArrayList<Pair<String, String>>();
                do {
                    final String guid = cursor.getString(0);
                    // Column 1 is NULL for personal rows, so the pair's first element stays null
                    // and RecentlyViewed cursors can tell personal notes from linked ones.
                    lastViewedNotes.add(Pair.create(cursor.isNull(1) ? null : cursor.getString(1), guid));
                }
                while (cursor.moveToNext());
                return lastViewedNotes;
            } catch (Throwable e) {
                LOGGER.error("Failed get query last viewed notes", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            return Collections.emptyList();
        }

        /**
         * Returns the guids of the account's most recently viewed business notes, at most
         * LAST_VIEW_NUM_ENTRIES, newest first; a null account info gives an empty list.
         */
        public final List<String> getLastViewedBusinessNotes(AppAccountInfo accountInfo) {
            if (accountInfo == null) {
                return Collections.emptyList();
            }

            return ENQueryBuilder.db(
                    "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
            ).projection(
                    DatabaseTables.LinkedNotesTable.guid()
            ).selection(
                    DatabaseTables.LinkedNotesTable.lastViewed() + " NOT NULL" +
                            " AND " + DatabaseTables.LinkedNotesTable.lastViewed() + " > ?" +
                            " AND " + DatabaseTables.RemoteNotebooksTable.businessId() + "=?"
            ).selectionArgs(
                    String.valueOf(0),
                    String.valueOf(accountInfo.getBusinessId())
            ).sortOrder(
                    DatabaseTables.LinkedNotesTable.lastViewed() + " DESC"
            ).limit(
                    LAST_VIEW_NUM_ENTRIES
            ).fetch(
                    mAccount
            ).toList(
                    Converter.STRING
            );
        }

        /**
         * Loads the thumbnail bitmap and serves it as a one-row cursor: width in column 0, height
         * in 1, raw pixel bytes in 2, and the config ordinal in 3, or -1 when the config is null.
         * A missing bitmap gives a null cursor.
         */
        public final Cursor getThumbnailCursor(final Context context, final String guid, final boolean linked, AppAccount account) {
            final Bitmap bmp = ThumbnailUtils.getThumbnail(context, guid, linked, true, account);

            if (null == bmp) {
                return null;
            }

            final int width = bmp.getWidth();
            final int height = bmp.getHeight();
            Bitmap.Config config = bmp.getConfig();
            final int configInt = (config != null) ? config.ordinal() : -1;

            // The buffer holds every row including padding: a 100x50 ARGB_8888 bitmap has 400 row
            // bytes, giving 20000 bytes, which copyPixelsToBuffer fills.
            final byte[] bytes = new byte[bmp.getRowBytes() * height];
            bmp.copyPixelsToBuffer(ByteBuffer.wrap(bytes));

            return new BaseCursor() {
                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public String[] getColumnNames() {
                    return EvernoteContract.ThumbnailData.PROJECTION;
                }

                @Override
                public int getInt(int i) {
                    switch (i) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configInt;
                        default:
                            return 0;
                    }
                }

                @Override
                public byte[] getBlob(int i) {
                    switch (i) {
                        case 2:
                            return bytes;
                        default:
                            return null;
                    }
                }

                @Override
                public void fillWindow(int position, @NonNull CursorWindow window) {
                    int oldpos;
                    int numColumns;

                    if (position < 0 || position >= getCount()) {
                        return;
                    }
                    window.acquireReference();
                    try {
                        // The position is saved and set to one before the requested row, so
                        // moveToNext lands on it; the original position is restored after filling.
                        oldpos = mPos;
                        mPos = position - 1;
                        window.clear();
                        window.setStartPosition(position);
                        numColumns = getColumnCount();
                        window.setNumColumns(numColumns);
                        while (moveToNext() && window.allocRow()) {
                            for (int i = 0; i < numColumns; i++) {
                                if (i == 0 || i == 1 || i == 3) {
                                    // A put that fails, for example because the window is full,
                                    // frees the partly written row and stops writing columns for
                                    // it.
                                    if (!window.putLong(getInt(i), mPos, i)) {
                                        window.freeLastRow();
                                        break;
                                    }
                                }
                                else {
                                    if (!window.putBlob(getBlob(i), mPos, i)) {
                                        window.freeLastRow();
                                        break;
                                    }
                                }
                            }
                        }
                        mPos = oldpos;
                    } catch (IllegalStateException e) {
                        // simply ignore it
                    } finally {
                        window.releaseReference();
                    }
                }

                // Mirrors getInt so integer columns read the same through either getter.
                @Override
                public long getLong(int column) {
                    switch (column) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configInt;
                        default:
                            return 0;
                    }
                }
            };
        }

        /**
         * Only keys listed in PUBLIC_PREFS are served; any other key gives a null cursor. A few
         * keys are computed live from the account manager, the feature check or the account info.
         * The rest are read from stored preferences by type code: 1 boolean as 1 or 0, 2 int, 3
         * long, 4 string.
         */
        public final Cursor getPreference(Context context, AppAccountInfo accountInfo, final String key) {
            if (!Preferences.PUBLIC_PREFS.containsKey(key)) {
                return null;
            }

            // The type code is passed to ProviderUtils.getValueCursor along with all three value
            // slots, so the cursor knows which slot holds the answer.
            final int type = Preferences.PUBLIC_PREFS.get(key).intValue();
            final SharedPreferences prefs = Preferences.getPreferences(context);

            // booleans are reported as 1 or 0
            int intValue = 0;
            long longValue = 0L;
            String stringValue = null;

            if (key.equals("is_logged_in_v2")) {
                // Login state comes from the global account manager, not from the stored
                // preference of the same name.
                intValue = Global.accountManager().isLoggedIn() ? 1 : 0;
            }
            else if (key.equals("VIDEO_CAPTURE_ENABLED")) {
                intValue = Global.features().isFeatureAvailable(context, FeatureUtil.FeatureList.VIDEO_CAPTURE, accountInfo.getAccount()) ? 1 : 0;
            }
            else if ((accountInfo != null) && key.equals("username")) {
                stringValue = accountInfo.getUsername();
            }
            else if ((accountInfo != null) && key.equals("userid")) {
                intValue = accountInfo.getUserId();
            }
            else if ((accountInfo != null) && key.equals("shardid")) {
                stringValue = accountInfo.getShardId();
            }
            else if ((accountInfo != null) && key.equals("SERVICE_LEVEL")) {
                intValue = accountInfo.getServiceLevel().getValue();
            }
            else if (1 == type) {
                intValue = prefs.getBoolean(key, false) ? 1 : 0;
            }
            else if (2 == type) {
                intValue = prefs.getInt(key, 0);
            }
            else if (3 == type) {
                longValue = prefs.getLong(key, 0L);
            }
            else if (4 == type) {
                stringValue = prefs.getString(key, null);
            }

            return ProviderUtils.getValueCursor(type, intValue, longValue, stringValue);
        }

        public final Cursor getRecentlyViewedNotes() {
            // The pairs are read once, when the cursor is created, so later viewing changes do not
            // show up in it.
            final List<Pair<String, String>> notes = getLastViewedNotes(mAccount, false, false);

            return new BaseCursor() {
                @Override
                public String[] getColumnNames() {
                    return EvernoteContract.RecentlyViewedNotes.PROJECTION;
                }

                @Override
                public int getCount() {
                    return notes == null ? 0 : notes.size();
                }

                @Override
                public String getString(int i) {
                    switch (i) {
                        case 0:
                            // Column 0 is the linked notebook guid, null for personal notes, and
                            // column 1 is the note guid, both read at the cursor's current
                            // position.
                            return notes.get(mPos).first;
                        case 1:
                            return notes.get(mPos).second;
                        default:
                            return null;
                    }
                }

                @Override
                public boolean isNull(int i) {
                    // Overridden so a null linked notebook guid reports as SQL-null, as it would
                    // from a database cursor.
                    switch (i) {
                        case 0:
                            return notes.get(mPos).first == null;
                        case 1:
                            return notes.get(mPos).second == null;
                        default:
                            return false;
                    }
                }
            };
        }

        /**
         * Rewrites the openable-column names _display_name and _size in the caller's array to
         * aliases of filename and length. Other columns and a null array are left unchanged.
         */
        public final void fillOpenColumnsForResources(String[] projection, final boolean isBusinessResource) {
            if (null != projection) {
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    if ("_display_name".equals(column)) {
                        projection[i] = isBusinessResource ? "filename AS _display_name" : "filename AS _display_name";
                    }
                    else if ("_size".equals(column)) {
                        projection[i] = isBusinessResource ? "length AS _size" : "length AS _size";
                    }
                }
            }
        }

        /**
         * Returns the trimmed text snippet of the note's content file, or null for a mindmap note,
         * an unknown path, a missing or empty file, or a read error. Errors are logged, not
         * thrown.
         */
        public final String readSnippetFromEnml(final String sourceGuid, final boolean isBusinessNotebook) {
            // If this is a mindmap note
            if (MindmapHelper.INSTANCE.isMindmap(mAccount, sourceGuid, isBusinessNotebook)) {
                return null;
            }

            String enmlPath = null;
            try {
                // A failure to resolve the content path is logged and leaves enmlPath null, so the
                // method returns null without touching the file system.
                enmlPath = mAccount.getFileHelper().getNoteContentPath(sourceGuid, isBusinessNotebook, false, false);
            } catch (Exception e) {
                LOGGER.error("readSnippetFromEnml", e);
            }

            String snippet = null;
            BufferedReader in = null;
            if (enmlPath != null) {
                File enmlFile = new File(enmlPath);
                try {
                    // The draft editing lock for this guid is held while the file is read; the
                    // outer finally always releases it, even when reading fails.
                    DraftManager.getInstance().lockEditing(sourceGuid);

                    // Empty or missing files are skipped, so their snippet stays null rather than
                    // becoming an empty string.
                    if (enmlFile.exists() && enmlFile.length() > 0) {
                        try {
                            ENMLInfo fileInfo = new ENMLInfo();
                            in = new BufferedReader(new InputStreamReader(new FileInputStream(enmlFile)), 1024);
                            snippet = fileInfo.snippet(in, 200);
                        } catch (Exception e) {
                            LOGGER.error("Error creating snippet", e);
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(sourceGuid);
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
            // Trimming only a non-null result keeps null distinct from an empty snippet, which
            // buildSnippetCursor treats the same way through isEmpty.
            if (snippet != null) {
                return snippet.trim();
            }
            else {
                return snippet;
            }
        }
    }

    /**
     * Result of prepareNotesQuery: the rewritten projection plus the FROM clause with any joins,
     * for callers that assemble SQL themselves.
     */
    public static class NotesQueryData {
        public String[] projection;
        public String tables;
    }

    /**
     * Pseudo-column names callers may put in a notes projection. prepareNotesQuery maps them to
     * snippets_table columns and, except for THUMBNAIL_USN, adds the snippets_table join.
     */
    public static final class NoteResourcesSummary {
        public static final String RESOURCE_COUNT = "resource_count";
        public static final String THUMBNAIL_MIME = "thumbnail_mime";
        public static final String SNIPPET = "snippet";
        public static final String HAS_MULTIPLE_MIME_TYPES = "has_multiple_mime_types";
        public static final String RESOURCE_GUID = "res_guid";
        public static final String BITMASK = "bit_mask";
        public static final String THUMBNAIL_USN = "thumbnail_usn";

    }

    public static final QueryHelper NO_OP = new QueryHelper() {
        @NonNull
        @Override
        public Single<String> getUpdatedGuid(@NonNull final String guid) {
            return Single.just(guid);
        }

        @Override
        public LinkedNotebook loadLinkedNotebookByGuid(String guid) {
            LOGGER.warn("Called on no-op query helper");
            return null;
        }

        @Override
        public LinkedNotebook loadLinkedNotebookByNoteGuid(String noteguid) {
            LOGGER.warn("Called on no-op query helper");
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            LOGGER.warn("Called on no-op query helper");
            return null;
        }
    };
}
