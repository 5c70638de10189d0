/*
 * Lists a user's notebooks by building SQLite queries that put every kind of notebook into one
 * 26-column row layout. The kinds are local notebooks, notebooks shared from other accounts, and
 * business notebooks. The queries run on the account database, and the result comes back as a
 * QueryResult holding the open cursor and per-type counts. The list methods get counts from a
 * count query or by scanning rows, bind them with argument arrays that match the row query, and
 * may put a short recents cursor in front through a MergeCursor. The ItemInfo readers then map a
 * row to a view model by fixed column index, so the SELECT column order and the PERSONAL_* and
 * BUSINESS_* indexes must change together. Separate counters cover stacks, offline and
 * reminder-subscribed notebooks, notebook sizes and recent note editors.
 */
package com.evernote.ui.notebook;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.properties.ReleaseProperties;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.Viewer;
import com.evernote.util.EscapeUtil;
import com.evernote.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Bound to one account for its lifetime. Every query method reads that account's database helper
 * and business id at call time, so a changed business id is used on the next call.
 */
public class NotebookQueryHelper {

    public static final Logger LOGGER = Logger.getLogger("NotebookQueryHelper");

    /**
     * Personal NB Type(0)
     */
    public final static int PERSONAL_NB_TYPE = 0;

    /**
     * Personal NB Name(1)
     */
    public final static int PERSONAL_NB_NAME = 1;

    /**
     * Shared NB Types(2)
     */
    public final static int SHARED_NOTEBOOK = 2;

    /**
     * Personal notebook type (1)
     */
    public final static int PERSONAL_NOTEBOOK = 1;

    /**
     * Business notebook type (3)
     */
    public final static int BUSINESS_NOTEBOOK = 3;

    /**
     * Number of recent notebooks shown (3)
     */
    public final static int RECENT_NOTEBOOK_COUNT = 3;

    /**
     * Recent notebook limit (7)
     */
    public final static int RECENT_NOTEBOOK_LIMIT = 7;

    /**
     * Sort filter type for note count(2)
     */
    public final static int SORT_NOTE_COUNT = 2;

    /**
     * Sort filter type for owner(3)
     */
    public final static int SORT_OWNER = 3;

    /**
     * Sort filter type for last edit (4)
     */
    public final static int SORT_BY_LAST_EDIT = 4;

    /**
     * Sort filter type for offline notebooks (5)
     */
    public final static int SORT_BY_OFFLINE = 5;

    /**
     * Sort personal notebooks before shared notebooks (6)
     */
    public final static int SORT_PERSONAL_FIRST = 6;

    /**
     * Sort business notebooks before personal notebooks (7)
     */
    public final static int SORT_BUSINESS_FIRST = 7;

    /**
     * Notebook title sort(1)
     */
    public final static int SORT_TITLE = 1;

    /**
     * Sort last note change date query str
     */
    public final static String SORT_BY_LAST_EDIT_STR = "last_note_change_date DESC";

    /**
     * Sort notebook title query str
     */
    public final static String SORT_TITLE_STR = "strgrp" +
            " COLLATE LOCALIZED ASC, " +
            "namenumval" + " ASC, " +
            "UPPER (" + "nbname" + ") COLLATE LOCALIZED ASC";


    /**
     * Personal-only rows carry NULL in uname, and SQLite places NULL before any text in ascending
     * order. Under this sort, local notebooks therefore come ahead of rows that have an owner
     * name.
     */
    public final static String SORT_OWNER_STR = "uname" + " COLLATE LOCALIZED ASC";

    /**
     * Sort note count query str
     */
    public final static String SORT_NOTE_COUNT_STR = "ncount" + " DESC";

    /**
     * Sort personal notebooks before shared notebooks query str
     */
    public final static String SORT_BY_PERSONAL_FIRST_STR =
            "nb_type" + " ASC , " +
                    "nbname" + " ASC ";

    /**
     * Sort business notebooks before personal notebooks query str
     */
    public final static String SORT_BY_BUSINESS_FIRST_STR =
            "nb_type" + " DESC , " +
                    "nbname" + " ASC ";

    /**
     * Sort offline notebooks first query str
     */
    public final static String SORT_BY_OFFLINE_STR = "offline" + " DESC";

    /**
     * The column name of notebook type. 1:personal, 2: shared, 3: business
     */
    public final static String NB_TYPE_COLUMN_NAME = "nb_type";

    /**
     * Sort by stack, then by notebook title query str
     */
    public final static String SORT_STACK = "stackstringgroup" + " COLLATE LOCALIZED ASC, " +
            "stacknumval" + " COLLATE LOCALIZED ASC, " +
            "UPPER (" + "stacksort" + ") COLLATE LOCALIZED ASC, " +
            "strgrp" + " COLLATE LOCALIZED ASC, " +
            "namenumval" + " ASC, " +
            "UPPER (" + "nbname" + ") COLLATE LOCALIZED ASC";

    /**
     * Computed once when the class loads, from the application context, which must exist by then.
     * It is true on development or continuous-integration builds and is only used to enable the
     * extra debug lines in the filter methods.
     */
    public static final boolean sInternalBuild = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isDevelopmentBuild()
            || ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isContinuousIntegrationBuild();
    public AppAccount mAccount;

    // 2
    public static final int PERSONAL_GUID = 2;
    // 3
    public static final int PERSONAL_NOTE_COUNT = 3;
    // 4
    public static final int PERSONAL_USER_NAME = 4;
    // 5
    public static final int PERSONAL_SYNC_MODE = 5;
    // 6
    public static final int PERSONAL_PERMISSIONS = 6;
    // 7
    public static final int PERSONAL_USN = 7;
    // 8
    public static final int PERSONAL_NOTEBOOK_GUID = 8;
    // 9
    public static final int PERSONAL_DIRTY = 9;
    // 10
    public static final int PERSONAL_STACK = 10;
    // 11
    public static final int PERSONAL_OFFLINE = 11;
    // 12
    public static final int PERSONAL_PUBLISHED = 12;
    // 13
    public static final int PERSONAL_SHARED_NOTEBOOK_IDS = 13;
    // 14
    public static final int PERSONAL_BUSINESS_ID = 14;
    // 15
    public static final int PERSONAL_NB_ORDER = 15;
    // 16
    public static final int PERSONAL_SUBSCRIPTION_SETTINGS = 16;
    // 17
    public static final int PERSONAL_STRING_GROUP = 17;
    // 18
    public static final int PERSONAL_NAME_NUM_VAL = 18;
    // 19
    public static final int PERSONAL_STACK_SORT_COL = 19;
    // 20
    public static final int PERSONAL_STACK_STRING_GROUP = 20;
    // 21
    public static final int PERSONAL_STACK_NUM_VAL = 21;
    // 22
    public static final int PERSONAL_LAST_NOTE_CHANGE_DATE_COL = 22;
    // 23
    public static final int PERSONAL_NOTEBOOK_SIZE = 23;
    // 24
    public static final int PERSONAL_WORKSPACE_GUID = 24;
    // 25
    public static final int PERSONAL_DOWNLOADED = 25;

    // 0
    public static final int BUSINESS_NB_TYPE = 0;
    // 1
    public static final int BUSINESS_SHARE_NAME = 1;
    // 2
    public static final int BUSINESS_GUID = 2;
    // 3
    public static final int BUSINESS_NOTE_COUNT = 3;
    // 4
    public static final int BUSINESS_USER_NAME = 4;
    // 5
    public static final int BUSINESS_SYNC_MODE = 5;
    // 6
    public static final int BUSINESS_PERMISSIONS = 6;
    // 7
    public static final int BUSINESS_USN = 7;
    // 8
    public static final int BUSINESS_NOTEBOOK_GUID = 8;
    // 9
    public static final int BUSINESS_DIRTY = 9;
    // 10
    public static final int BUSINESS_STACK = 10;
    // 11
    public static final int BUSINESS_OFFLINE = 11;
    // 12
    public static final int BUSINESS_PUBLISHED = 12;
    // 13
    public static final int BUSINESS_SHARED_NOTEBOOK_IDS = 13;
    // 14
    public static final int BUSINESS_BUSINESS_ID = 14;
    // 15
    public static final int BUSINESS_NB_ORDER = 15;
    // 16
    public static final int BUSINESS_SUBSCRIPTION_SETTINGS = 16;
    // 17
    public static final int BUSINESS_STRING_GROUP = 17;
    // 18
    public static final int BUSINESS_NAME_NUM_VAL = 18;
    // 19
    public static final int BUSINESS_STACK_SORT_COL = 19;
    // 20
    public static final int BUSINESS_STACK_STRING_GROUP = 20;
    // 21
    public static final int BUSINESS_STACK_NUM_VAL = 21;
    // 22
    public static final int BUSINESS_LAST_NOTE_CHANGE_DATE_COL = 22;
    // 23
    public static final int BUSINESS_NOTEBOOK_SIZE = 23;
    // 24
    public static final int BUSINESS_WORKSPACE_GUID = 24;
    // 25
    public static final int BUSINESS_DOWNLOADED = 25;


    /**
     * Masks a notebook's permission bits with the notebook_restrictions of its workspace. When
     * there is no workspace mapping or workspace row, the subquery yields NULL and IFNULL
     * substitutes -1, whose bits are all set, so the permissions pass through unchanged: 6 & -1 =
     * 6. With restrictions 2 the result is 6 & 2 = 2. %NAME% is a placeholder for a table alias,
     * filled in by getResolvedNotebookPermissionsQuery.
     */
    public static final String sNotebookPermissionsQueryStrBase =
            "(%NAME%.permissions & IFNULL(" +
                    "(SELECT notebook_restrictions FROM " +
                    "(SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = %NAME%.guid) wtn " +
                    "LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1)" +
                    ")";
    /**
     * Unqualified form of the same permission expression, spliced into the SELECT lists over
     * remote_notebooks aliased lnb. It has no placeholder, so it adds nothing to the bound
     * argument arrays.
     */
    public static final String sNotebookPermissionsQueryStr =
            "(permissions & IFNULL(" +
                    "(SELECT notebook_restrictions FROM " +
                    "(SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn " +
                    "LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1)" +
                    ")";

    /**
     * Scalar subquery giving the workspace a notebook belongs to. SQLite yields NULL when no
     * mapping row exists and the first row when several do, so workspace_guid is NULL for
     * notebooks outside any workspace.
     */
    public static final String sBusinessWorkspaceQueryStr =
            " (SELECT " + "workspace_guid" + " FROM " + "workspaces_to_notebook" +
                    " WHERE " + "notebook_guid" + " = lnb." + "notebook_guid" + ")";

    /**
     * Adds three derived sort columns: stacksort, stackstringgroup and stacknumval. An unstacked
     * notebook falls back to its own share_name and name keys, so under SORT_STACK it sorts among
     * the stacks. Example: stack NULL with share_name Recipes gives stacksort Recipes, and stack
     * Work gives Work. The trailing comma means another column must follow it in the SELECT.
     */
    public static final String sLinkedStackSortColumns = " CASE when stack IS NULL THEN " +
            "share_name" +
            " ELSE stack END as stacksort, CASE when stack IS NULL THEN " +
            "name_string_group" +
            " ELSE stack_string_group END as stackstringgroup, CASE when stack IS NULL THEN " +
            "name_num_val" +
            " ELSE stack_num_val END as stacknumval,";

    /**
     * Same three stack sort columns for local notebooks, falling back to the notebook's name
     * instead of share_name. For example, an unstacked notebook named Home gets stacksort Home.
     */
    public static final String sPersonalStackSortColumns = " CASE when stack IS NULL THEN " +
            "name" +
            " ELSE stack END as stacksort, CASE when stack IS NULL THEN " +
            "name_string_group" +
            " ELSE stack_string_group END as stackstringgroup, CASE when stack IS NULL THEN " +
            "name_num_val" +
            " ELSE stack_num_val END as stacknumval,";

    /**
     * Single-row count of remote notebooks in the business. It binds one value, the business id.
     */
    public static final String sBusinessQueryCount =
            "SELECT COUNT(*) FROM " + "remote_notebooks" + " WHERE " +
                    "business_id" + "=? AND " + "business_id" + " IS NOT NULL";
    /**
     * Filtered variant that binds the business id, then a LIKE pattern. Backslash is declared as
     * the escape character, so an escaped % or _ in the pattern matches literally.
     */
    public static final String sBusinessQueryFilterCount =
            "SELECT COUNT(*) FROM " + "remote_notebooks" + " WHERE (" +
                    "business_id" + "=? AND " + "business_id" + " IS NOT NULL) " +
                    " AND " + "share_name" + " LIKE ? ESCAPE '\\'";

    /**
     * Business notebook rows in the 26-column layout read by getBusinessNotebookItem: 0 nb_type
     * (always 3), 1 nbname, 2 guid, 3 ncount, 4 uname, 5 sync_mode, 6 permissions, 7
     * linked_update_count, 8 notebook_guid, 9 dirty, 10 stack, 11 offline, 12
     * published_to_business, 13-14 constant 0, 15 nb_order, 16 subscription_settings, 17-21 name
     * and stack sort keys, 22 last_note_change_date, 23 size (always -1), 24 workspace_guid, 25
     * downloaded. offline is 1 only when sync_mode equals SyncMode.ALL. Notebooks that back a
     * workspace are excluded. One placeholder: the business id.
     */
    public static final String sBusinessQueryStrBase =
            "SELECT " + Integer.toString(BUSINESS_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + "," +
                    "share_name" + " AS  " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "contact" + " AS uname," +
                    "sync_mode" + "," +
                    sNotebookPermissionsQueryStr + " AS " + "permissions" + "," +
                    "linked_update_count" + "," +
                    "notebook_guid" + "," +
                    "dirty" + "," +
                    "stack" + ", CASE WHEN " +
                    "sync_mode" + "=" + SyncMode.ALL.getValue() +
                    " THEN 1 ELSE 0 END AS offline," +
                    "published_to_business" + ", 0 as share_nb_ids, 0 as business_id," +
                    "nb_order" + "," +
                    "subscription_settings" + "," +
                    "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    sLinkedStackSortColumns +
                    " (SELECT MAX(" + "updated" + ")  FROM " + "linked_notes" +
                    " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" +
                    ") AS last_note_change_date, " +
                    " -1 AS size," +
                    sBusinessWorkspaceQueryStr + " AS " + "workspace_guid" + ", " +
                    "downloaded" +
                    " FROM " + "remote_notebooks" + " lnb WHERE " +
                    "business_id" + "=? AND " +
                    "business_id" + " IS NOT NULL AND " +
                    "notebook_guid" + " NOT IN (SELECT " +
                    "backing_notebook_guid" + " FROM " + "workspaces" + ")";
    /**
     * Ends in ORDER BY so a caller appends a sort clause directly, as getBusinessNotebooks does
     * with getSortOrder or SORT_STACK.
     */
    public static final String sBusinessQueryStr =
            sBusinessQueryStrBase +
                    " ORDER BY ";

    /**
     * Same columns as sBusinessQueryStrBase with a share_name LIKE test added. The bound values
     * are the business id, then the pattern, in that order.
     */
    public static final String sBusinessQueryFilterBase =
            "SELECT " + Integer.toString(BUSINESS_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + "," +
                    "share_name" + " AS  " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "contact" + " AS uname," +
                    "sync_mode" + "," +
                    sNotebookPermissionsQueryStr + " AS " + "permissions" + "," +
                    "linked_update_count" + "," +
                    "notebook_guid" + "," +
                    "dirty" + "," +
                    "stack" + ", CASE WHEN " +
                    "sync_mode" + "=" + SyncMode.ALL.getValue() +
                    " THEN 1 ELSE 0 END AS offline," +
                    "published_to_business" +
                    ", 0 as share_nb_ids, 0 as business_id," +
                    "nb_order" + "," +
                    "subscription_settings" + "," +
                    "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    sLinkedStackSortColumns +
                    " (SELECT MAX(" + "updated" + ")  FROM " + "linked_notes" +
                    " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" +
                    ") AS last_note_change_date," +
                    " -1 AS size," +
                    sBusinessWorkspaceQueryStr + " AS " + "workspace_guid" + ", " +
                    "downloaded" +
                    " FROM " + "remote_notebooks" + " lnb WHERE (" +
                    "business_id" + "=? AND " +
                    "business_id" + " IS NOT NULL ) AND " +
                    "share_name" + " LIKE ? " +
                    " ESCAPE '" + '\\' + "' AND " +
                    "notebook_guid" + " NOT IN (SELECT " +
                    "backing_notebook_guid" + " FROM " + "workspaces" + ")";
    /**
     * The leading ) closes the SELECT * from ( subquery opened by sPersonalQueryFilter, so this
     * string is only valid appended after that one and a UNION ALL. The ORDER BY then sorts
     * personal, shared and business rows together, e.g. SELECT * from ( personal UNION ALL shared
     * UNION ALL business ) ORDER BY ncount DESC.
     */
    public static final String sBusinessQueryFilter =
            sBusinessQueryFilterBase +
                    " ) ORDER BY ";
    /**
     * The three business notebooks with the highest nb_order, used as the recents block. It binds
     * the business id; the limit RECENT_NOTEBOOK_COUNT is fixed into the text at class load.
     */
    public final static String sBusinessQueryRecentNotebook =
            sBusinessQueryStrBase +
                    " ORDER BY " + "nb_order" + " DESC LIMIT " +
                    Integer.toString(RECENT_NOTEBOOK_COUNT);


    /**
     * Personal notebooks only
     */
    public final static String sPersonalOnlyQueryStr =
            "SELECT " + Integer.toString(PERSONAL_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + "," +
                    "name" + " as " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "NULL as " + "uname" + "," +
                    "0 AS sync_mode," +
                    "0 AS permissions," +
                    "0 AS usn," +
                    "NULL AS notebook_guid," +
                    "dirty" + "," +
                    "stack" + "," +
                    "offline" + "," +
                    "published" + "," +
                    "shared_notebook_ids" + "," +
                    "0 AS business_id " + "," +
                    "nb_order" + " AS nb_order," +
                    "0 AS subscription_settings," +
                    "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    sPersonalStackSortColumns +
                    " (SELECT MAX(" + "updated" + ") FROM " + "notes" +
                    " WHERE " + "notebook_guid" + "= nb." + "guid" +
                    ") AS last_note_change_date, " + "size" +
                    ", NULL as " + "workspace_guid" + "," + "downloaded" +
                    " FROM " + "notebooks" + " nb " + " WHERE " +
                    "deleted" + "= 0 AND " +
                    "is_cooperation_space" + "= " + 0;


    /**
     * Shared notebooks that are not in the user's business
     */
    public final static String sSharedQueryStr =
            "SELECT " + Integer.toString(SHARED_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + "," +
                    "share_name" + " as " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "CASE WHEN " + "contact" + " IS NOT NULL THEN " +
                    "contact" +
                    " ELSE " + "user_name" + " END AS uname, " +
                    "sync_mode" + "," +
                    sNotebookPermissionsQueryStr + " AS " + "permissions" + "," +
                    "linked_update_count" + "," +
                    "notebook_guid" + "," +
                    "dirty" + "," +
                    "stack" + ", CASE WHEN " +
                    "sync_mode" + "=" + SyncMode.ALL.getValue() +
                    " THEN 1 ELSE 0 END AS offline," +
                    "0 AS published," +
                    "NULL AS shared_notebook_ids," +
                    "business_id" + "," +
                    "nb_order" + " AS nb_order, " +
                    "subscription_settings" + "," +
                    "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    sLinkedStackSortColumns +
                    " (SELECT MAX(" + "updated" + ") FROM " + "linked_notes" +
                    " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" +
                    ") AS last_note_change_date," +
                    " -1 AS size, " +
                    sBusinessWorkspaceQueryStr + " AS " + "workspace_guid" + ", " +
                    "downloaded" +
                    " FROM " + "remote_notebooks" + " lnb WHERE " +
                    "business_id" + " IS NULL OR " +
                    "business_id" + "!= ?";

    /**
     * Wraps the local and shared SELECTs in a subquery so one appended ORDER BY sorts both kinds
     * together. Column names come from the first SELECT, so the shared rows' linked_update_count
     * appears under usn. The shared part tests business_id IS NULL explicitly because NULL != ?
     * evaluates to NULL, which WHERE treats as false. One placeholder: the business id.
     */
    public final static String sPersonalQueryStr =
            "SELECT * from (" + sPersonalOnlyQueryStr + " UNION ALL " + sSharedQueryStr + ")";
    /**
     * Single-row count of undeleted local notebooks that are not cooperation spaces; no
     * placeholders.
     */
    public final static String sPersonalOnlyQueryCount =
            "SELECT count(*) " +
                    " FROM " + "notebooks" + " WHERE " +
                    "deleted" + "= 0 AND " + "is_cooperation_space" + "= " + 0;
    /**
     * Returns two rows: the local count, then the count of remote notebooks outside the business.
     * getPersonalNotebooks reads the first as personal and the second as shared. UNION ALL keeps
     * both rows even when they are equal: with 4 local and 4 shared, UNION would collapse them
     * into a single row of 4. One placeholder, the business id.
     */
    public final static String sPersonalQueryCount =
            sPersonalOnlyQueryCount +
                    " UNION ALL " +
                    "SELECT count(*) " +
                    " FROM " + "remote_notebooks" + " WHERE " +
                    "business_id" + " IS NULL OR " +
                    "business_id" + "!= ?";
    /**
     * Filtered local count; one placeholder, the LIKE pattern.
     */
    public final static String sPersonalOnlyQueryFilterCount =
            "SELECT count(*) " +
                    " FROM " + "notebooks" + " WHERE " +
                    "deleted" + "= 0" + " AND " +
                    "name" + " LIKE ? ESCAPE '" + '\\' + "'" + " AND " +
                    "is_cooperation_space" + "= " + 0;
    /**
     * Two rows like sPersonalQueryCount, each filtered by name. The bound values are pattern,
     * business id, pattern.
     */
    public final static String sPersonalQueryFilterCount =
            sPersonalOnlyQueryFilterCount +
                    " UNION ALL " +
                    "SELECT count(*) " +
                    " FROM " + "remote_notebooks" + " WHERE (" +
                    "business_id" + " IS NULL OR " +
                    "business_id" + "!= ?) AND " +
                    "share_name" + " LIKE ?" +
                    " ESCAPE '" + '\\' + "'";
    /**
     * Local rows in the personal layout, restricted by name; one placeholder, the pattern.
     */
    public final static String sPersonalOnlyQueryFilter =
            "SELECT " + Integer.toString(PERSONAL_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + ","
                    + "name" + " as " + "nbname" + ","
                    + "guid" + ","
                    + "note_count" + " AS ncount, "
                    + "NULL as " + "uname" + ","
                    + "0 AS sync_mode,"
                    + "0 AS permissions,"
                    + "0 AS usn,"
                    + "NULL AS notebook_guid,"
                    + "dirty" + ","
                    + "stack" + ","
                    + "offline" + ","
                    + "published" + ","
                    + "shared_notebook_ids" + ","
                    + "0 AS business_id " + ","
                    + "nb_order" + " AS nb_order,"
                    + "0 AS subscription_settings,"
                    + "name_string_group" + " as " + "strgrp" + ","
                    + "name_num_val" + " as " + "namenumval" + ","
                    + sPersonalStackSortColumns
                    + " (SELECT MAX(" + "updated" + ") FROM " + "notes"
                    + " WHERE " + "notebook_guid" + "= nb." + "guid"
                    + ") AS last_note_change_date, "
                    + "size" + ", "
                    + "NULL as " + "workspace_guid" + ","
                    + "downloaded"
                    + " FROM " + "notebooks" + " nb " + " WHERE "
                    + "deleted" + "= 0 AND "
                    + "name" + " LIKE ? ESCAPE '" + '\\' + "'" + " AND "
                    + "is_cooperation_space" + "= " + 0;

    // The subquery opened here is closed by the clause appended when the query is built
    public final static String sPersonalQueryFilter =
            "SELECT * from ( " + sPersonalOnlyQueryFilter + " UNION ALL " +
                    "SELECT " + Integer.toString(SHARED_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + "," +
                    "share_name" + " as " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "CASE WHEN " + "contact" + " IS NOT NULL THEN " +
                    "contact" + " ELSE " + "user_name" + " END AS uname, " +
                    "sync_mode" + "," +
                    sNotebookPermissionsQueryStr + " AS " + "permissions" + "," +
                    "linked_update_count" + "," +
                    "notebook_guid" + "," +
                    "dirty" + "," +
                    "stack" + ",0 AS offline,0 AS published,NULL AS shared_notebook_ids," +
                    "business_id" + "," + "nb_order" + " AS nb_order, " +
                    "subscription_settings" + "," +
                    "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    sLinkedStackSortColumns +
                    " (SELECT MAX(" + "updated" + ") FROM " + "linked_notes" +
                    " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" +
                    ") AS last_note_change_date,  -1 AS size, " +
                    sBusinessWorkspaceQueryStr + " AS " + "workspace_guid" + ", " +
                    "downloaded" +
                    " FROM " + "remote_notebooks" + " lnb WHERE " +
                    "share_name" + " LIKE ? ESCAPE '" + '\\' + "' AND (" +
                    "business_id" + " IS NULL OR " +
                    "business_id" + "!= ?) ";
    /**
     * The three local notebooks with the highest nb_order; no placeholders.
     */
    public final static String sPersonalOnlyQueryRecentNotebook =
            sPersonalOnlyQueryStr +
                    " ORDER BY " + "nb_order" + " DESC LIMIT " +
                    Integer.toString(RECENT_NOTEBOOK_COUNT);
    /**
     * ORDER BY and LIMIT follow the closing parenthesis, so they rank local and shared rows
     * together. One placeholder, the business id.
     */
    public final static String sPersonalQueryRecentNotebook =
            sPersonalQueryStr +
                    " ORDER BY " + "nb_order" + " DESC LIMIT " +
                    Integer.toString(RECENT_NOTEBOOK_COUNT);
    /**
     * returns a <count, stack> row for each non-null stack
     */
    public final static String sBobStackInfoQuery =
            "SELECT count(*) AS total, stack " +
                    "FROM remote_notebooks " +
                    "WHERE stack IS NOT NULL " +
                    "GROUP BY stack";
    /**
     * Per-stack notebook counts limited to one business; it binds the business id.
     * fillStackInfoInternal reads the count from column 0 and the stack name from column 1.
     */
    public final static String sBizStackInfoQuery =
            "SELECT count(*) AS total, stack " +
                    "FROM remote_notebooks " +
                    "WHERE stack IS NOT NULL " +
                    "AND business_id=?" +
                    "GROUP BY stack";
    /**
     * Adds up per-stack counts from local and remote notebooks, so a stack name used in both
     * tables comes back as one row: Work with 2 local and 1 remote notebook gives 3. No
     * placeholders. The outer sum keeps the count in column 0 and the stack in column 1, the
     * positions fillStackInfoInternal reads.
     */
    public final static String sNonBizStackInfoQuery =
            "SELECT sum(total), stack " +
                    "FROM (SELECT count(*) AS total, stack " +
                    "FROM notebooks " +
                    "WHERE stack IS NOT NULL " +
                    "GROUP BY stack " +
                    "UNION ALL " +
                    "SELECT count(*) AS total, stack " +
                    "FROM remote_notebooks " +
                    "WHERE stack IS NOT NULL " +
                    "GROUP BY stack) " +
                    "GROUP BY stack";
    /**
     * Notebooks of one stack whose name matches a pattern, local and remote together; the caller
     * appends a WHERE on nb_type and an ORDER BY. Remote rows are typed 3 when their business_id
     * equals the bound business id and 2 otherwise. Here columns 17-19 hold the stack sort keys
     * (NULL for local rows) and 20-21 the name keys, unlike the other layouts; the item readers do
     * not read columns 17-21. Bound values, in order: stack, pattern, business id, stack, pattern.
     */
    public final static String sStackNotebookQueryStr =
            "SELECT * " +
                    "FROM (SELECT " + Integer.toString(PERSONAL_NOTEBOOK) + " as " + NB_TYPE_COLUMN_NAME + "," +
                    "name" + " as " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "NULL as " + "uname" + "," +
                    "0 AS sync_mode," +
                    "0 AS permissions," +
                    "0 AS usn," +
                    "NULL AS notebook_guid," +
                    "dirty" + "," + "stack" + "," +
                    "offline" + "," +
                    "published" + "," +
                    "shared_notebook_ids" + "," +
                    "0 AS business_id " + "," + "nb_order" + " AS nb_order," +
                    "0 AS subscription_settings," +
                    "NULL AS stacksort" + "," +
                    "NULL AS stackstringgroup" + "," +
                    "NULL AS stacknumval" +
                    "," + "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    " (SELECT MAX(" + "updated" + ") FROM " + "notes" +
                    " WHERE " + "notebook_guid" + "= nb." + "guid" +
                    ") AS last_note_change_date," +
                    " size" + ", " +
                    "NULL as " + "workspace_guid" + "," +
                    "downloaded" +
                    " FROM " + "notebooks" + " nb " + " WHERE " +
                    "deleted" + "= 0 AND " +
                    "stack" + "=? " + " AND " + "name" + " LIKE ? ESCAPE '" + '\\' + "'" + "  AND " +
                    "is_cooperation_space" + "= " + 0 +
                    " UNION ALL SELECT" +
                    " CASE WHEN " + "business_id" + " =? THEN " + Integer.toString(BUSINESS_NOTEBOOK) +
                    " ELSE " + Integer.toString(SHARED_NOTEBOOK) + " END as " + NB_TYPE_COLUMN_NAME + "," +
                    "share_name" + " as " + "nbname" + "," +
                    "guid" + "," +
                    "note_count" + " AS ncount, " +
                    "CASE WHEN " + "contact" + " IS NOT NULL THEN " +
                    "contact" + " ELSE " + "user_name" + " END AS uname, " +
                    "sync_mode" + "," +
                    sNotebookPermissionsQueryStr + " AS " + "permissions" + "," +
                    "linked_update_count" + "," +
                    "notebook_guid" + "," +
                    "dirty" + "," +
                    "stack" + ",0 AS offline,0 AS published,NULL AS shared_notebook_ids," + "business_id" + "," +
                    "nb_order" + " AS nb_order, " + "subscription_settings" + "," +
                    sLinkedStackSortColumns +
                    "name_string_group" + " as " + "strgrp" + "," +
                    "name_num_val" + " as " + "namenumval" + "," +
                    " (SELECT MAX(" + "updated" + ")  FROM " + "linked_notes" +
                    " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" +
                    ") AS last_note_change_date, " +
                    " -1 AS size, " +
                    sBusinessWorkspaceQueryStr + " AS " + "workspace_guid" + ", " +
                    "downloaded" +
                    " FROM " + "remote_notebooks" + " lnb " +
                    " WHERE " + "stack" + "=? " + " AND " + "share_name" + " LIKE ? " + " ESCAPE '" + '\\' + "'" + " )";


    /**
     * Business notebooks whose subscription setting differs from the first bound value; the second
     * bound value is the business id.
     */
    public final static String sReminderSubscriptionBizStr =
            "SELECT count(*) from remote_notebooks WHERE " + "subscription_settings" +
                    "!=? " + " AND " + "business_id" + "=? AND " + "business_id" + " IS NOT NULL";

    /**
     * Non-business counterpart, with the same two bound values in the same order.
     */
    public final static String sReminderSubscriptionPersStr =
            "SELECT count(*) from remote_notebooks WHERE " + "subscription_settings" +
                    "!=? " + " AND (" + "business_id" + " IS NULL OR " +
                    "business_id" + "!= ?)";

    /**
     * Business notebooks whose sync_mode equals the first bound value; the second bound value is
     * the business id.
     */
    public final static String sOfflineCountBizStr =
            "SELECT count(*) from remote_notebooks WHERE " + "sync_mode" +
                    "=?" + " AND " + "business_id" + "=? AND " + "business_id" + " IS NOT NULL";

    /**
     * One count over two row sources. The first is remote notebooks outside the business whose
     * sync_mode equals the first value. The second is undeleted, non-cooperation-space local
     * notebooks whose offline flag equals the third value. The constant ab columns only give each
     * SELECT a column, and UNION ALL keeps every row, so 2 remote plus 3 local count as 5.
     */
    public final static String sOfflineCountPersStr =
            "SELECT count(*) " +
                    "FROM (SELECT 1 as ab FROM remote_notebooks WHERE " +
                    "sync_mode" +
                    "=?" + " AND (" + "business_id" + "!=? OR " + "business_id" + " IS NULL) UNION ALL  " +
                    "SELECT 2 as ab FROM notebooks WHERE " +
                    "offline" +
                    "=? AND " + "deleted" + "= 0 AND " +
                    "is_cooperation_space" + "= " + 0 +
                    ")";

    /**
     * Total and cached bytes of a local notebook: note content lengths plus the lengths of
     * resources joined to its notes, each split into a total and a cached-only sum, then added
     * across the two partial rows. With 1000 content bytes (400 cached) and 5000 resource bytes
     * (all cached), total_size is 6000 and size is 5400. A notebook without active notes yields no
     * row. The notebook guid is bound twice.
     */
    public final static String sNotebookSizeStr =
            "SELECT " +
                    "sum(total_size) AS total_size, " + //0
                    "sum(size) AS size, " + //1
                    "notebook_guid AS guid " + //2
                    "FROM (" +
                    "SELECT " +
                    "sum(content_length) AS total_size, " +
                    "sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, " +
                    "notebook_guid " +
                    "FROM notes " +
                    "WHERE is_active=1 AND notebook_guid=? " +
                    "GROUP BY notebook_guid " +
                    "UNION ALL " +
                    "SELECT " +
                    "sum(length) AS total_size, " +
                    "sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, " +
                    "notebook_guid " +
                    "FROM notes " +
                    "INNER JOIN resources ON resources.note_guid=notes.guid " +
                    "WHERE notes.is_active=1 AND notebook_guid=? " +
                    "GROUP BY notebook_guid" +
                    ") a1 " +
                    "GROUP BY notebook_guid";
    /**
     * Linked-notebook counterpart of sNotebookSizeStr. Resources are joined on both note guid and
     * linked notebook guid, so a resource only counts toward a note of its own linked notebook.
     * The linked notebook guid is bound twice.
     */
    public final static String sLinkedNotedbookSizeStr =
            "SELECT " +
                    "sum(total_size) AS total_size, " + //0
                    "sum(size) AS size, " + //1
                    "linked_notebook_guid AS guid " + //2
                    "FROM (" +
                    "SELECT " +
                    "sum(content_length) AS total_size, " +
                    "sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, " +
                    "linked_notebook_guid " +
                    "FROM linked_notes " +
                    "WHERE is_active=1 AND linked_notebook_guid=? " +
                    "GROUP BY linked_notebook_guid " +
                    "UNION ALL " +
                    "SELECT " +
                    "sum(length) AS total_size, " +
                    "sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, " +
                    "linked_notes.linked_notebook_guid " +
                    "FROM linked_notes " +
                    "INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid " +
                    "WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? " +
                    "GROUP BY linked_notes.linked_notebook_guid" +
                    ") a1 " +
                    "GROUP BY linked_notebook_guid";

    /**
     * Distinct (editor id, update time) pairs from linked and local notes of one notebook updated
     * after a horizon, editor ids above 0 only. UNION drops exact duplicates across the two
     * tables, ORDER BY 2 sorts newest update first, and at most 10 rows come back. One editor can
     * fill several rows; addViewersFromCursorToMap collapses them by id. Bound values: guid,
     * horizon, guid, horizon.
     */
    public final static String sNotebookRecentNotesUpdatersLastEditorStr =
            "SELECT distinct " + "last_editor_id" +
                    "," + "updated" + " FROM " +
                    "linked_notes" + " WHERE " +
                    "linked_notebook_guid" + "=? AND " +
                    "updated" + "> ?  AND " +
                    "last_editor_id" + "> 0 " +
                    " UNION  SELECT distinct " + "last_editor_id" +
                    "," + "updated" +
                    " FROM " + "notes" + " WHERE " +
                    "notebook_guid" + "=? AND " +
                    "updated" + "> ?  AND " +
                    "last_editor_id" + "> 0 " +
                    " ORDER BY 2 DESC LIMIT 10";

    /**
     * Selects user ids associated with all of the recently updated notes
     * in a LinkedNotebook (ie belonging to another user account)
     * by querying across the linked_notes and remote_notebooks tables.
     */
    public final static String sNotebookRecentNotesUpdatersFromLinkedNotebooksStr =
            "SELECT DISTINCT " + "remote_notebooks" + "." + "user_id" +
                    " FROM " + "linked_notes" + "," + "remote_notebooks" +
                    " WHERE " + "linked_notes" + "." + "linked_notebook_guid" + " = " +
                    "remote_notebooks" + "." + "guid"
                    + " AND (" + "linked_notes" + "." + "creator_id" + " = 0 OR " +
                    "linked_notes" + "." + "last_editor_id" + " = 0)" +
                    " AND " + "linked_notes" + "." + "updated" + "> ?" +
                    " AND " + "remote_notebooks" + "." + "guid" + "= ?"
                    + " ORDER BY " + "linked_notes" + "." + "updated" + " LIMIT 10";

    /**
     * Recents across every kind: business rows unioned with the personal-and-shared subquery, with
     * ORDER BY and LIMIT 3 applying to the whole compound. Two placeholders, both the business id:
     * one in the business part and one in the shared part.
     */
    public final static String sQueryAllRecentNotebook =
            sBusinessQueryStrBase
                    + " UNION ALL " +
                    sPersonalQueryStr
                    + " ORDER BY " + "nb_order" + " DESC LIMIT " + Integer.toString(RECENT_NOTEBOOK_COUNT);


    /**
     * Business rows plus shared rows from outside the business in one subquery, ending in ORDER BY
     * for the caller's sort clause. It binds the business id twice, hence
     * mBusinessQueryDoubleArray.
     */
    public final static String sBusinessWithSharedQueryStr =
            "SELECT * from (" + sBusinessQueryStrBase + " UNION ALL " + sSharedQueryStr + ")  ORDER BY ";


    /**
     * These builders and arrays belong to the helper instance. Each use first clears
     * them with setLength(0) or overwrites them. The methods that use them are synchronized on the
     * helper instance.
     */
    public final StringBuilder mBusinessQuery = new StringBuilder();
    /**
     * Single bound value for business queries; getBusinessNotebooks writes the business id into
     * slot 0 on every call before use.
     */
    public final String[] mBusinessQueryArray = new String[1];
    /**
     * Two-value form for sBusinessWithSharedQueryStr; both slots are set to the business id when
     * shared notebooks are requested.
     */
    public final String[] mBusinessQueryDoubleArray = new String[2];

    /**
     * Count query text shared by getFilterPersonalOnlyNotebooks and getFilterNotebooks.
     */
    public final StringBuilder mFilterQueryCount = new StringBuilder();
    /**
     * Row query text shared by the same two methods; its final form ends in a sort clause from
     * getSortOrder.
     */
    public final StringBuilder mFilterQuery = new StringBuilder();

    /**
     * Count and row query text used only by getFilterBusinessNotebooks.
     */
    public final StringBuilder mBusinessFilterQueryCountSb = new StringBuilder();
    public final StringBuilder mBusinessFilterQuerySb = new StringBuilder();

    /**
     * Row query text for getPersonalNotebooks.
     */
    public final StringBuilder mPersonalQuery = new StringBuilder();
    public final String[] mStackNamesQueryArray = new String[1];
    /**
     * Business id bound into the shared part of the personal union queries. The personal-only
     * variants bind nothing and pass null instead.
     */
    public final String[] mPersonalQueryArray = new String[1];
    /**
     * Row query text for getStackNotebooks.
     */
    public final StringBuilder mStackNotebookQuery = new StringBuilder();

    /**
     * Recency window used when {@link Pref.Test#INCREASE_NOTEBOOK_PRESENCE_WINDOW} is off;
     * see {@link NotebookQueryHelper#getNoteUpdateRecencyMillis()}.
     */
    public static final long NOTE_UPDATE_RECENCY_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * Recency window used when {@link Pref.Test#INCREASE_NOTEBOOK_PRESENCE_WINDOW} is on;
     * see {@link NotebookQueryHelper#getNoteUpdateRecencyMillis()}.
     */
    public static final long NOTE_UPDATE_RECENCY_TEST_MILLIS = TimeUnit.HOURS.toMillis(48);

    /**
     * Reads a test preference on every call: 1 hour (3,600,000 ms) normally, 48 hours when
     * INCREASE_NOTEBOOK_PRESENCE_WINDOW is on. getRecentNoteEditors subtracts the result from the
     * current time.
     */
    public static long getNoteUpdateRecencyMillis() {
        if (Pref.Test.INCREASE_NOTEBOOK_PRESENCE_WINDOW.getValue()) {
            return NOTE_UPDATE_RECENCY_TEST_MILLIS;
        } else {
            return NOTE_UPDATE_RECENCY_MILLIS;
        }

    }

    /**
     * Replaces every %NAME% with the alias, so the permissions and guid columns are read from the
     * named table. For example, nb gives (nb.permissions & IFNULL(... WHERE notebook_guid =
     * nb.guid) ...), -1)).
     */
    public static String getResolvedNotebookPermissionsQuery(@NonNull String notebookTableName) {
        return sNotebookPermissionsQueryStrBase.replace("%NAME%", notebookTableName);
    }

    /**
     * Not thrown here. An instance carrying the business id is passed to
     * SystemUtils.reportException when the business row query returns a null cursor.
     */
    public static class NullBusinessNotebookCursor extends Exception {
        public NullBusinessNotebookCursor(String msg) {
            super(msg);
        }
    }

    /**
     * Likewise only reported, with the computed total count as its message, when the personal row
     * query returns a null cursor.
     */
    public static class NullPersonalNotebookCursor extends Exception {
        public NullPersonalNotebookCursor(String msg) {
            super(msg);
        }
    }

    /**
     * Result of one list query. Counts are per notebook type; mTotalCount is the number of list
     * positions, which grows when a recents cursor is merged in front and when add-on items are
     * set.
     */
    public static class QueryResult {
        public int mPersonalNBCount;
        public int mSharedNBCount;
        public int mBusinessNBCount;
        /**
         * Open cursor handed to the caller, who must close it; null when nothing matched. It may
         * be a MergeCursor whose first rows are the recents.
         */
        public Cursor mCursor;
        public int mTotalCount;
        /**
         * True only after a recents cursor has been merged in front of the main rows.
         */
        public boolean mHasRecentNotebooks;
        public int mStackCount;
        public int mAddOnItemCount;
        public int mNotebooksOnStackCount;
        /**
         * Stack name to notebook count. It stays null unless stack info was filled and at least
         * one stacked notebook exists.
         */
        public HashMap<String, Integer> mStackMap;

        public int getTotalCount() {
            return mTotalCount;
        }

        /**
         * Position of the last notebook row, excluding the add-on items that follow the notebooks.
         * With mTotalCount 12 and mAddOnItemCount 2, position 9 is last.
         */
        public boolean isLastNotebook(final int position) {
            return position == (mTotalCount - mAddOnItemCount - 1);
        }

        /**
         * Positions 0 to RECENT_NOTEBOOK_COUNT - 1 (0, 1 and 2) count as recents only while a
         * recents cursor is merged in front.
         */
        public boolean isRecentNotebook(final int index) {
            return mHasRecentNotebooks && index >= 0 && index < RECENT_NOTEBOOK_COUNT;
        }

        /**
         * Adds count on top of the current total instead of replacing an earlier add-on count. A
         * total of 10 with count 2 becomes 12; a second call with 2 gives 14, while
         * mAddOnItemCount stays 2.
         */
        public void setAddOnItemCount(int count) {
            int tmpTotalCount = getTotalCount();
            mAddOnItemCount = count;
            mTotalCount = tmpTotalCount + count;
        }
    }


    /**
     * Mutable view model for one list row. It is filled from a cursor by getPersonalNotebookItem
     * or getBusinessNotebookItem, reusable after reset, and saved to and restored from a Bundle
     * under the keys S1 to S26.
     */
    public static class ItemInfo {
        public int mViewType;
        public String mNotebookName;
        public String mNotebookGuid;
        public String mOriginalNotebookGuid;
        public boolean mIsStack;
        public String mStackName;
        public int mStackCount;
        public boolean mIsPersonal;
        public boolean mIsLinked;
        public boolean mIsBusiness;
        public boolean mOffline;
        public boolean mPublished;
        public boolean mDeleted;
        public int mBusinessId;
        public boolean mBusinessLibrary;
        /**
         * Never null: each place in this class that decodes it from an int falls back to NONE when
         * the value matches no SyncMode.
         */
        @NonNull
        public SyncMode mSyncMode = SyncMode.NONE;
        public int mNotebookRestrictions;
        public boolean mDirty;
        public boolean mIsStackHeader;
        @NonNull
        public SubscriptionSettings mSubscriptionSettings = SubscriptionSettings.NONE;
        public int mViewWidth;
        public boolean mIsItemInRecents;
        public long mLastNoteChangedDate;
        /**
         * -1 means the size was not computed; the linked and business queries return -1 and reset
         * sets it.
         */
        public long mSize;
        public boolean mDownloaded;
        /**
         * Subscription for a running download's progress. reset disposes it, while savetoBundle
         * and clone leave it out.
         */
        public Disposable mDownloadProgressDisposable;
        public String mOwnerName;
        public String mWorkspaceGuid;

        /**
         * Bundle keys numbered in save order: S1 view type, S2 to S19 the notebook fields, S20
         * view width, S21 recents flag, S22 last change date, S23 to S26 size, downloaded flag,
         * owner name and workspace guid.
         */
        public static final String S1 = "1";
        public static final String S2 = "2";
        public static final String S3 = "3";
        public static final String S4 = "4";
        public static final String S5 = "5";
        public static final String S6 = "6";
        public static final String S7 = "7";
        public static final String S8 = "8";
        public static final String S9 = "9";
        public static final String S10 = "10";
        public static final String S11 = "11";
        public static final String S12 = "12";
        public static final String S13 = "13";
        public static final String S14 = "14";
        public static final String S15 = "15";
        public static final String S16 = "16";
        public static final String S17 = "17";
        public static final String S18 = "18";
        public static final String S19 = "19";
        public static final String S20 = "20";
        public static final String S21 = "21";
        public static final String S22 = "22";
        public static final String S23 = "23";
        public static final String S24 = "24";
        public static final String S25 = "25";
        public static final String S26 = "26";

        /**
         * Rebuilds an ItemInfo written by savetoBundle. It returns null when the view type under
         * S1 is 0 or absent, which also covers a Bundle never written by savetoBundle. Unknown
         * sync-mode or subscription values fall back to NONE. mDeleted and the download disposable
         * are not stored, so they come back as false and null.
         */
        public static ItemInfo read(Bundle savedInstanceState) {
            ItemInfo itemInfo = new ItemInfo();
            int n = savedInstanceState.getInt(S1, 0);
            if (n == 0) {
                return null;
            }

            itemInfo.mViewType = n;
            itemInfo.mNotebookName = savedInstanceState.getString(S2);
            itemInfo.mNotebookGuid = savedInstanceState.getString(S3);
            itemInfo.mOriginalNotebookGuid = savedInstanceState.getString(S4);
            itemInfo.mIsStack = savedInstanceState.getBoolean(S5);
            itemInfo.mStackName = savedInstanceState.getString(S6);
            itemInfo.mStackCount = savedInstanceState.getInt(S7);
            itemInfo.mIsPersonal = savedInstanceState.getBoolean(S8);
            itemInfo.mIsLinked = savedInstanceState.getBoolean(S9);
            itemInfo.mIsBusiness = savedInstanceState.getBoolean(S10);
            itemInfo.mOffline = savedInstanceState.getBoolean(S11);
            itemInfo.mPublished = savedInstanceState.getBoolean(S12);
            itemInfo.mBusinessId = savedInstanceState.getInt(S13);
            itemInfo.mBusinessLibrary = savedInstanceState.getBoolean(S14);
            SyncMode syncMode = SyncMode.Companion.findByValue(savedInstanceState.getInt(S15));
            itemInfo.mSyncMode = syncMode == null ? SyncMode.NONE : syncMode;
            itemInfo.mNotebookRestrictions = savedInstanceState.getInt(S16);
            itemInfo.mDirty = savedInstanceState.getBoolean(S17);
            itemInfo.mIsStackHeader = savedInstanceState.getBoolean(S18);
            SubscriptionSettings subscriptionSettings =
                    SubscriptionSettings.Companion.findByValue(savedInstanceState.getInt(S19));
            itemInfo.mSubscriptionSettings = subscriptionSettings == null ? SubscriptionSettings.NONE : subscriptionSettings;
            // Read before the view-width check, but discarded along with the rest when that check
            // returns null.
            itemInfo.mLastNoteChangedDate = savedInstanceState.getLong(S22);

            // A view width of 0 or a missing S20 also yields null, even though every earlier field
            // was restored.
            n = savedInstanceState.getInt(S20, 0);
            if (n == 0) {
                return null;
            }
            itemInfo.mViewWidth = n;
            itemInfo.mIsItemInRecents = savedInstanceState.getBoolean(S21);
            itemInfo.mSize = savedInstanceState.getLong(S23);
            itemInfo.mDownloaded = savedInstanceState.getBoolean(S24);
            itemInfo.mOwnerName = savedInstanceState.getString(S25);
            itemInfo.mWorkspaceGuid = savedInstanceState.getString(S26);
            return itemInfo;
        }

        /**
         * Clears the notebook fields for reuse; mViewType, mStackCount and mViewWidth keep their
         * values. mSize goes to -1, the not-computed marker.
         */
        public void reset() {
            mNotebookName = null;
            mNotebookGuid = null;
            mOriginalNotebookGuid = null;
            mIsStack = false;
            mStackName = null;
            mIsPersonal = false;
            mIsLinked = false;
            mIsBusiness = false;
            mOffline = false;
            mPublished = false;
            mDeleted = false;
            mBusinessId = 0;
            mBusinessLibrary = false;
            mSyncMode = SyncMode.NONE;
            mNotebookRestrictions = 0;
            mDirty = false;
            mIsStackHeader = false;
            mSubscriptionSettings = SubscriptionSettings.NONE;
            mIsItemInRecents = false;
            mLastNoteChangedDate = 0L;
            mSize = -1;
            mDownloaded = false;
            // Stops a running download progress subscription. The reference itself is kept, so a
            // later reset finds it disposed and skips it.
            if (mDownloadProgressDisposable != null && !mDownloadProgressDisposable.isDisposed()) {
                mDownloadProgressDisposable.dispose();
            }
            mOwnerName = null;
            mWorkspaceGuid = null;
        }

        /**
         * Writes every field except mDeleted and the download disposable. Enums are stored by
         * their int value, which read turns back into enums through findByValue.
         */
        public void savetoBundle(Bundle savedInstanceState) {
            savedInstanceState.putInt(S1, mViewType);
            savedInstanceState.putString(S2, mNotebookName);
            savedInstanceState.putString(S3, mNotebookGuid);
            savedInstanceState.putString(S4, mOriginalNotebookGuid);
            savedInstanceState.putBoolean(S5, mIsStack);
            savedInstanceState.putString(S6, mStackName);
            savedInstanceState.putInt(S7, mStackCount);
            savedInstanceState.putBoolean(S8, mIsPersonal);
            savedInstanceState.putBoolean(S9, mIsLinked);
            savedInstanceState.putBoolean(S10, mIsBusiness);
            savedInstanceState.putBoolean(S11, mOffline);
            savedInstanceState.putBoolean(S12, mPublished);
            savedInstanceState.putInt(S13, mBusinessId);
            savedInstanceState.putBoolean(S14, mBusinessLibrary);
            savedInstanceState.putInt(S15, mSyncMode.getValue());
            savedInstanceState.putInt(S16, mNotebookRestrictions);
            savedInstanceState.putBoolean(S17, mDirty);
            savedInstanceState.putBoolean(S18, mIsStackHeader);
            savedInstanceState.putInt(S19, mSubscriptionSettings.getValue());
            savedInstanceState.putInt(S20, mViewWidth);
            savedInstanceState.putBoolean(S21, mIsItemInRecents);
            savedInstanceState.putLong(S22, mLastNoteChangedDate);
            savedInstanceState.putLong(S23, mSize);
            savedInstanceState.putBoolean(S24, mDownloaded);
            savedInstanceState.putString(S25, mOwnerName);
            savedInstanceState.putString(S26, mWorkspaceGuid);
        }

        /**
         * Builds a fresh ItemInfo field by field instead of calling Object.clone. The download
         * disposable is not copied, so only the original can dispose it.
         */
        @Override
        public ItemInfo clone() {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.mViewType = mViewType;
            itemInfo.mNotebookName = mNotebookName;
            itemInfo.mNotebookGuid = mNotebookGuid;
            itemInfo.mOriginalNotebookGuid = mOriginalNotebookGuid;
            itemInfo.mIsStack = mIsStack;
            itemInfo.mStackName = mStackName;
            itemInfo.mStackCount = mStackCount;
            itemInfo.mIsPersonal = mIsPersonal;
            itemInfo.mIsLinked = mIsLinked;
            itemInfo.mIsBusiness = mIsBusiness;
            itemInfo.mOffline = mOffline;
            itemInfo.mPublished = mPublished;
            itemInfo.mBusinessId = mBusinessId;
            itemInfo.mBusinessLibrary = mBusinessLibrary;
            itemInfo.mSyncMode = mSyncMode;
            itemInfo.mNotebookRestrictions = mNotebookRestrictions;
            itemInfo.mDirty = mDirty;
            itemInfo.mIsStackHeader = mIsStackHeader;
            itemInfo.mSubscriptionSettings = mSubscriptionSettings;
            itemInfo.mViewWidth = mViewWidth;
            itemInfo.mIsItemInRecents = mIsItemInRecents;
            itemInfo.mLastNoteChangedDate = mLastNoteChangedDate;
            itemInfo.mDeleted = mDeleted;
            itemInfo.mSize = mSize;
            itemInfo.mDownloaded = mDownloaded;
            itemInfo.mOwnerName = mOwnerName;
            itemInfo.mWorkspaceGuid = mWorkspaceGuid;
            return itemInfo;
        }
    }

    /**
     * Maps a sort constant to the ORDER BY text the list methods append; any other value,
     * including 0, throws RuntimeException. SORT_STACK is never returned here; callers choose it
     * themselves when sorting by title with stacks.
     */
    public static String getSortOrder(int sortFilterType) {
        switch (sortFilterType) {
            case SORT_TITLE: {
                return SORT_TITLE_STR;
            }

            case SORT_NOTE_COUNT: {
                return SORT_NOTE_COUNT_STR;
            }

            case SORT_OWNER: {
                return SORT_OWNER_STR;
            }

            case SORT_BY_LAST_EDIT: {
                return SORT_BY_LAST_EDIT_STR;
            }

            case SORT_BY_OFFLINE: {
                return SORT_BY_OFFLINE_STR;
            }

            case SORT_PERSONAL_FIRST: {
                return SORT_BY_PERSONAL_FIRST_STR;
            }

            case SORT_BUSINESS_FIRST: {
                return SORT_BY_BUSINESS_FIRST_STR;
            }

            default: {
                throw new RuntimeException("invalid sort filter");
            }
        }
    }

    public NotebookQueryHelper(@NonNull AppAccount account) {
        mAccount = account;
    }

    public final void fillBusinessStackInfo(@NonNull QueryResult out, @NonNull SQLiteDatabase db) throws Exception {
        fillStackInfoInternal(out, db, true);
    }

    public final void fillNonBusinessStackInfo(@NonNull QueryResult out, @NonNull SQLiteDatabase db) throws Exception {
        fillStackInfoInternal(out, db, false);
    }

    /**
     * Adds stack totals into out: each row raises mStackCount by one and mNotebooksOnStackCount by
     * its count, and mStackMap maps stack name to count. For example, rows (3, Work) and (2, Home)
     * give 2 stacks and 5 notebooks. Counts add to whatever out already holds. mStackMap is
     * replaced only when rows exist and otherwise keeps its prior value. Null arguments only log
     * and return.
     */
    public final void fillStackInfoInternal(@NonNull QueryResult out, @NonNull SQLiteDatabase db, boolean isBusiness) throws Exception {
        if (out == null || db == null) {
            LOGGER.debug("null arguments, returning");
            return;
        }
        Cursor c = null;

        try {
            if (isBusiness) {
                // A business-only account counts stacks across all remote notebooks, with no
                // business id filter.
                if (mAccount.info().isUserBusinessOnlyAccount()) {
                    c = db.rawQuery(sBobStackInfoQuery, null);
                } else {
                    c = db.rawQuery(sBizStackInfoQuery,
                            new String[]{String.valueOf(mAccount.info().getBusinessId())});
                }
            } else {
                // Non-business stacks come from local and remote notebooks combined.
                c = db.rawQuery(sNonBizStackInfoQuery, null);
            }

            // A null cursor is treated as an error; the finally block then has nothing to close.
            if (c == null) {
                throw new RuntimeException("could not get count");
            }
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    out.mStackMap = new HashMap<String, Integer>();
                    do {
                        out.mStackCount++;
                        int count = c.getInt(0);
                        out.mNotebooksOnStackCount += count;
                        out.mStackMap.put(c.getString(1), count);
                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns notebooks in one stack whose names contain the filter, sorted by sortFilterType. In
     * a business context only business notebooks are kept; otherwise all the others are. Counts
     * come from scanning every row's nb_type, not from a count query. A null filter means no
     * filtering.
     */
    @NonNull
    public synchronized QueryResult getStackNotebooks(int sortFilterType, String stackName, String filter) throws Exception {
        if (filter == null) {
            filter = ("");
        }

        QueryResult result = new QueryResult();

        Cursor c = null;
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
        try {
            // Escaped, trimmed, then wrapped for a contains match: Work becomes %Work%, and an
            // empty filter becomes %%, which matches every non-NULL name. SQLite LIKE ignores case
            // for ASCII letters.
            filter = "%" + EscapeUtil.escapeLikeClause(filter).trim() + "%";

            mStackNotebookQuery.setLength(0);
            mStackNotebookQuery.append(sStackNotebookQueryStr);

            // Appended after the closing parenthesis of the union, so the test applies to the
            // combined rows' nb_type values: 1 local, 2 shared, 3 business.
            if (mAccount.isBusinessContext()) {
                mStackNotebookQuery.append(" WHERE nb_type=" + Integer.toString(BUSINESS_NOTEBOOK));
            } else {
                mStackNotebookQuery.append(" WHERE nb_type!=" + Integer.toString(BUSINESS_NOTEBOOK));
            }

            mStackNotebookQuery.append(" ORDER BY ").append(getSortOrder(sortFilterType));

            // The order matches the placeholders: stack and pattern for local rows, business id
            // for the nb_type CASE, then stack and pattern for remote rows.
            c = db.rawQuery(mStackNotebookQuery.toString(),
                    new String[]{stackName, filter, String.valueOf(mAccount.info().getBusinessId()), stackName, filter}
            );


            if (c != null) {
                if (c.moveToFirst()) {
                    result.mTotalCount = c.getCount();
                    result.mCursor = c;
                    result.mHasRecentNotebooks = false;
                    // Each row is visited once to tally nb_type; values other than 1, 2 or 3 are
                    // not counted.
                    for (int i = 0; i < result.mTotalCount; i++) {
                        c.moveToPosition(i);
                        int nbType = c.getInt(c.getColumnIndex(NB_TYPE_COLUMN_NAME));
                        switch (nbType) {
                            case PERSONAL_NOTEBOOK: {
                                result.mPersonalNBCount++;
                                break;
                            }

                            case SHARED_NOTEBOOK: {
                                result.mSharedNBCount++;
                                break;
                            }

                            case BUSINESS_NOTEBOOK: {
                                result.mBusinessNBCount++;
                                break;
                            }
                        }
                    }
                    // leave the returned cursor on its first row
                    c.moveToFirst();

                    LOGGER.debug("getStack total count =" + result.mTotalCount);

                    // From here the open cursor belongs to the caller through result.mCursor.
                    return result;
                }
            }
            // No rows: the cursor is closed and an empty result with a null cursor is returned.
            if (c != null) {
                c.close();
            }

        } catch (Exception ex) {
            // On failure the cursor is closed before the exception is rethrown, so the caller
            // never receives a half-built result.
            if (c != null) {
                c.close();
            }
            throw ex;
        }

        return result;
    }

    /**
     * Returns local notebooks whose name contains the filter. The count query runs first, and the
     * row query runs only when the count query yields a row. A result with a cursor is returned
     * only when the row query has at least one row; otherwise the counts stay 0 and mCursor stays
     * null. No transaction is opened here.
     */
    public synchronized QueryResult getFilterPersonalOnlyNotebooks(String filter, int sortType) throws Exception {
        filter = EscapeUtil.escapeLikeClause(filter).trim();
        String filterTemp = "%" + filter + "%";
        String[] args1 = new String[1];
        args1[0] = filterTemp;
        String[] args2 = new String[1];
        args2[0] = filterTemp;

        QueryResult result = new QueryResult();
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

        mFilterQueryCount.setLength(0);
        mFilterQueryCount.append(sPersonalOnlyQueryFilterCount);
        mFilterQuery.setLength(0);
        mFilterQuery.append(sPersonalOnlyQueryFilter)
                .append(" ORDER BY ").append(getSortOrder(sortType));

        Cursor c1 = null;
        Cursor c2 = null;
        try {
            c1 = db.rawQuery(mFilterQueryCount.toString(), args1);
            if (c1 != null) {

                if (c1.moveToFirst()) {
                    int pers = 0;
                    int total = 0;

                    // The count query has one row, so this loop adds a single value.
                    do {
                        pers += c1.getInt(0);
                    } while (c1.moveToNext());

                    total += pers;

                    c2 = db.rawQuery(mFilterQuery.toString(), args2);

                    if (c2 != null) {
                        if (c2.moveToFirst()) {
                            result.mPersonalNBCount = pers;
                            result.mTotalCount = total;
                            result.mCursor = c2;

                            if (sInternalBuild) {
                                LOGGER.debug("getFilterPersonalOnlyNotebooks text =" + filter);
                                LOGGER.debug("getFilterPersonalOnlyNotebooks pers =" + pers);
                                LOGGER.debug("getFilterPersonalOnlyNotebooks total count =" + total);
                                LOGGER.debug("cursor total count =" + result.mCursor.getCount());
                            }

                            return result;
                        }
                    }
                    // The row query had no rows, so it is closed here; the finally closes the
                    // count cursor on every path.
                    if (c2 != null) {
                        c2.close();
                    }
                }
            }

        } catch (Exception ex) {
            if (c2 != null) {
                c2.close();
            }
            throw ex;
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return result;
    }

    public synchronized QueryResult getFilterBusinessNotebooks(String filter, int sortType) throws Exception {
        return getFilterBusinessNotebooks(filter, sortType, false);
    }

    /**
     * Business notebooks whose share name matches the filter, counted and then listed with the
     * same two bound values. With exactMatch the pattern has no wildcards, so Plans matches plans
     * but not Old plans.
     */
    public synchronized QueryResult getFilterBusinessNotebooks(String filter, int sortType, boolean exactMatch) throws Exception {
        filter = EscapeUtil.escapeLikeClause(filter).trim();

        String filterTemp = exactMatch ? filter : "%" + filter + "%";
        String[] args1 = new String[2];
        args1[0] = String.valueOf(mAccount.info().getBusinessId());
        args1[1] = filterTemp;

        String[] args2 = new String[2];
        args2[0] = String.valueOf(mAccount.info().getBusinessId());
        args2[1] = filterTemp;

        QueryResult result = new QueryResult();
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

        mBusinessFilterQueryCountSb.setLength(0);
        mBusinessFilterQueryCountSb.append(sBusinessQueryFilterCount);
        mBusinessFilterQuerySb.setLength(0);
        mBusinessFilterQuerySb.append(sBusinessQueryFilterBase)
                .append(" ORDER BY ").append(getSortOrder(sortType));

        Cursor c1 = null;
        Cursor c2 = null;
        try {
            // Both queries run inside one transaction, ended in finally without
            // setTransactionSuccessful. Since only reads happen, the resulting rollback discards
            // nothing.
            db.beginTransaction();

            c1 = db.rawQuery(mBusinessFilterQueryCountSb.toString(), args1);
            if (c1 != null) {

                if (c1.moveToFirst()) {
                    int pers = 0;
                    int total = 0;

                    do {
                        // There is one count row, so pers ends up equal to total and both hold the
                        // business count.
                        pers += c1.getInt(0);
                    } while (c1.moveToNext());

                    total += pers;

                    c2 = db.rawQuery(mBusinessFilterQuerySb.toString(), args2);

                    if (c2 != null) {
                        if (c2.moveToFirst()) {
                            result.mBusinessNBCount = pers;
                            result.mTotalCount = total;
                            result.mCursor = c2;

                            if (sInternalBuild) {
                                LOGGER.debug("getFilterBusinessNotebooks text =" + filter);
                                LOGGER.debug("getFilterBusinessNotebooks biz =" + pers);
                                LOGGER.debug("getFilterBusinessNotebooks total count =" + total);
                                LOGGER.debug("getFilterBusinessNotebooks cursor total count =" + result.mCursor.getCount());
                            }
                            return result;
                        }
                    }
                    if (c2 != null) {
                        c2.close();
                    }
                }
            }

        } catch (Exception ex) {
            if (c2 != null) {
                c2.close();
            }
            throw ex;
        } finally {
            db.endTransaction();
            if (c1 != null) {
                c1.close();
            }
        }

        return result;
    }


    /**
     * Binds the business id only for the union form. getNotebookCountByType reads just the first
     * row, so with the two-row union the value returned is the local count.
     */
    public synchronized int getPersonalNotebooksCount(boolean personalOnly) throws Exception {
        String query = personalOnly ? sPersonalOnlyQueryCount : sPersonalQueryCount;
        String[] args = new String[1];
        args[0] = String.valueOf(mAccount.info().getBusinessId());
        // the personal-only count query has no placeholder to bind
        return getNotebookCountByType(query, personalOnly ? null : args);
    }

    /**
     * Users outside a business get 0 without touching the database.
     */
    public synchronized int getBusinessNotebooksCount() throws Exception {
        if (!mAccount.info().isUserBusiness()) {
            return 0;
        }

        String[] args = new String[1];
        args[0] = String.valueOf(mAccount.info().getBusinessId());

        return getNotebookCountByType(sBusinessQueryCount, args);
    }

    /**
     * Returns column 0 of the first row, or 0 when the query returns no row. The cursor is always
     * closed, and exceptions reach the caller.
     */
    public synchronized int getNotebookCountByType(String queryStr, String[] args) throws Exception {
        Cursor c = null;
        int count = 0;
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

        try {
            c = db.rawQuery(queryStr, args);
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Shorthand without stack ordering and without shared notebooks.
     */
    public synchronized QueryResult getBusinessNotebooks(int sortFilterType, boolean showRecentNotebooks) throws Exception {
        return getBusinessNotebooks(sortFilterType, showRecentNotebooks, false, false);
    }

    /**
     * Local notebooks, plus shared ones unless personalOnly, sorted as requested. With sort on and
     * SORT_TITLE, rows are ordered by stack first and stack info is filled into the result. A
     * count query supplies the personal and shared counts and the row query supplies the cursor.
     * When at least RECENT_NOTEBOOK_LIMIT notebooks exist, a recents block may be merged in front.
     */
    public synchronized QueryResult getPersonalNotebooks(int sortFilterType, boolean showRecentNotebooks, boolean sort, boolean personalOnly) throws Exception {
        // Written before any query runs; the same array serves the count, row and recents queries.
        mPersonalQueryArray[0] = String.valueOf(mAccount.info().getBusinessId());
        QueryResult result = new QueryResult();
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

        mPersonalQuery.setLength(0);
        mPersonalQuery.append(personalOnly ? sPersonalOnlyQueryStr : sPersonalQueryStr);
        mPersonalQuery.append(" ORDER BY ");
        if (sort && sortFilterType == SORT_TITLE) {
            mPersonalQuery.append(SORT_STACK);
        } else {
            mPersonalQuery.append(getSortOrder(sortFilterType));
        }

        Cursor c1 = null;
        Cursor c2 = null;
        try {
            db.beginTransaction();

            // Stack totals are gathered inside the same transaction as the lists.
            if (sort && sortFilterType == SORT_TITLE) {
                fillNonBusinessStackInfo(result, db);
            }

            long start = System.currentTimeMillis();
            // personalOnly uses the single-row count, so mSharedNBCount stays 0.
            c1 = db.rawQuery(personalOnly ? sPersonalOnlyQueryCount : sPersonalQueryCount,
                    personalOnly ? null : mPersonalQueryArray);

            // A missing or empty count is an error; the finally still ends the transaction.
            if (c1 == null || !c1.moveToFirst()) {
                throw new RuntimeException("could not get count");
            }

            // first row counts personal notebooks, the second one shared notebooks
            int total = 0;
            boolean first = true;
            do {
                total += c1.getInt(0);
                if (first) {
                    result.mPersonalNBCount = c1.getInt(0);
                    first = false;
                } else {
                    result.mSharedNBCount = c1.getInt(0);
                }
            } while (c1.moveToNext());

            LOGGER.debug("mPersonalNBCount = " + result.mPersonalNBCount + " mSharedNBCount = "
                    + result.mSharedNBCount);
            LOGGER.debug("query-pers count =" + total + " time ="
                    + (System.currentTimeMillis() - start));

            // Row query, bound the same way as the count query.
            c2 = db.rawQuery(mPersonalQuery.toString(), personalOnly ? null : mPersonalQueryArray);

            if (c2 != null && c2.moveToFirst()) {
                result.mTotalCount = total;
                result.mCursor = c2;
                result.mHasRecentNotebooks = false;

                // Recents are only added to long lists. With 5 local and 4 shared notebooks the
                // total is 9, at least 7, so the top three by nb_order are fetched.
                if (showRecentNotebooks && total >= RECENT_NOTEBOOK_LIMIT) {
                    Cursor c0 = null;
                    try {
                        c0 = db.rawQuery(personalOnly ? sPersonalOnlyQueryRecentNotebook : sPersonalQueryRecentNotebook,
                                personalOnly ? null : mPersonalQueryArray);

                        // A recents block needs at least two rows. If 3 come back, the total rises
                        // from 9 to 12 and positions 0 to 2 show the recents before the full list.
                        if (c0 != null && c0.moveToFirst() && c0.getCount() > 1) {
                            MergeCursor mc = new MergeCursor(new Cursor[]{c0, result.mCursor});
                            result.mCursor = mc;
                            result.mTotalCount += c0.getCount();
                            result.mHasRecentNotebooks = true;
                        } else if (c0 != null) {
                            c0.close();
                        }

                    } catch (Throwable t) {
                        LOGGER.error("", t);

                        if (c0 != null) {
                            c0.close();
                        }
                    }
                }
            } else if (c2 != null) {
                // The row query returned no rows. The result keeps the personal and shared counts,
                // but mTotalCount stays 0 and there is no cursor.
                c2.close();
            } else {
                // A null row cursor is reported instead of thrown, and the result goes back
                // without a cursor.
                SystemUtils.reportException(new NullPersonalNotebookCursor(Integer.toString(total)));
            }

        } catch (Exception ex) {
            if (c2 != null) {
                c2.close();
            }
            throw ex;
        } finally {
            db.endTransaction();
            if (c1 != null) {
                c1.close();
            }
        }

        return result;
    }

    public synchronized QueryResult getFilterNotebooks(String filter, int sortType, boolean includeBusiness) throws Exception {
        return getFilterNotebooks(filter, sortType, includeBusiness, false);
    }


    /**
     * Returns notebooks whose names match the filter across local and shared notebooks, plus
     * business ones when includeBusiness is set. Count arguments follow the count query's
     * placeholders: pattern, business id, pattern, then business id and pattern for the business
     * part. Row arguments follow the row query: pattern, pattern, business id, then business id
     * and pattern.
     */
    public synchronized QueryResult getFilterNotebooks(String filter, int sortType, boolean includeBusiness, boolean exactMatch) throws Exception {
        String[] args1;
        String[] args2;
        if (includeBusiness) {
            args1 = new String[5];
            args2 = new String[5];
        } else {
            args1 = new String[3];
            args2 = new String[3];
        }
        filter = EscapeUtil.escapeLikeClause(filter).trim();
        // With exactMatch the escaped filter is used without wildcards, so only whole names match.
        String filterTemp = exactMatch ? filter : "%" + filter + "%";

        args1[0] = filterTemp;
        args1[1] = String.valueOf(mAccount.info().getBusinessId());
        args1[2] = filterTemp;

        args2[0] = filterTemp;
        // The shared part's pattern, equal to the local one.
        args2[1] = args2[0];
        args2[2] = String.valueOf(mAccount.info().getBusinessId());

        if (includeBusiness) {
            args1[3] = String.valueOf(mAccount.info().getBusinessId());
            args1[4] = filterTemp;

            args2[3] = String.valueOf(mAccount.info().getBusinessId());
            args2[4] = filterTemp;
        }

        QueryResult result = new QueryResult();
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

        mFilterQueryCount.setLength(0);
        mFilterQueryCount.append(sPersonalQueryFilterCount);
        if (includeBusiness) {
            // The appended count adds a third row, read as the business count.
            mFilterQueryCount.append(" UNION ALL ");
            mFilterQueryCount.append(sBusinessQueryFilterCount);
        }

        mFilterQuery.setLength(0);
        mFilterQuery.append(sPersonalQueryFilter);
        if (includeBusiness) {
            // sBusinessQueryFilter supplies the ) that closes the subquery and the ORDER BY, so
            // getSortOrder is appended directly.
            mFilterQuery.append(" UNION ALL ").append(sBusinessQueryFilter)
                    .append(getSortOrder(sortType));
        } else {
            // Without business rows, this closes the subquery itself before sorting.
            mFilterQuery.append(" ) ORDER BY ").append(getSortOrder(sortType));
        }

        Cursor c1 = null;
        Cursor c2 = null;
        try {
            db.beginTransaction();

            c1 = db.rawQuery(mFilterQueryCount.toString(), args1);
            if (c1 != null) {

                if (c1.moveToFirst()) {
                    int pers = 0;
                    int shared = 0;
                    int biz = 0;
                    int total = 0;
                    int index = 0;

                    // Count rows are read in order: local, shared, business. Rows of 2, 3 and 4
                    // give pers 2, shared 3, biz 4 and total 9.
                    do {
                        total += c1.getInt(0);

                        if (index == 0) {
                            pers = c1.getInt(0);
                        } else if (index == 1) {
                            shared = c1.getInt(0);
                        } else {
                            biz = c1.getInt(0);
                        }

                        index++;
                    } while (c1.moveToNext());

                    c2 = db.rawQuery(mFilterQuery.toString(), args2);
                    if (c2 != null) {
                        if (c2.moveToFirst()) {
                            result.mPersonalNBCount = pers;
                            result.mSharedNBCount = shared;
                            result.mBusinessNBCount = biz;
                            result.mTotalCount = total;
                            result.mCursor = c2;

                            if (sInternalBuild) {
                                LOGGER.debug("getFilter text =" + filter);
                                LOGGER.debug("getFilter pers =" + pers);
                                LOGGER.debug("getFilter shared =" + shared);
                                LOGGER.debug("getFilter biz =" + biz);
                                LOGGER.debug("getFilter total count =" + total);
                                LOGGER.debug("cursor total count =" + result.mCursor.getCount());
                            }

                            return result;
                        }
                    }
                    if (c2 != null) {
                        c2.close();
                    }
                }
            }

        } catch (Exception ex) {
            if (c2 != null) {
                c2.close();
            }
            throw ex;
        } finally {
            // Ends the read-only transaction on every path and closes the count cursor. The row
            // cursor stays open only when it is returned.
            db.endTransaction();
            if (c1 != null) {
                c1.close();
            }
        }

        return result;
    }


    /**
     * Adds a Viewer for each user id in column 0 of the cursor, starting from its first row. Ids
     * already in the map are skipped before any lookup. A viewer is added only when it has a photo
     * URL and, with ignoreCurrentUser, its id differs from userId; it is keyed by the viewer's own
     * mUserId. The caller closes the cursor.
     */
    public final void addViewersFromCursorToMap(@Nullable Cursor cursor, @Nullable HashMap<Integer, Viewer> map, boolean ignoreCurrentUser, int userId) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        if (map == null) {
            LOGGER.error("addViewersFromCursorToMap - result map is null; aborting!");
            return;
        }
        do {
            final int id = cursor.getInt(0);
            if (!map.containsKey(id)) {
                Viewer viewer = Viewer.getEvernoteViewer(mAccount, id);
                if (viewer.mPhotoUrl != null && !(ignoreCurrentUser && viewer.mUserId > 0 && viewer.mUserId == userId)) {
                    map.put(viewer.mUserId, viewer);
                }
            }
        } while (cursor.moveToNext());
    }

    /**
     * Returns the viewers who recently changed notes in the notebook: the last editors of notes updated
     * within {@link #getNoteUpdateRecencyMillis()}, and the owners of linked notebooks whose recently
     * updated notes have a creator or last editor id of 0.
     */
    public HashMap<Integer, Viewer> getRecentNoteEditors(Context context, String notebookGuid, final boolean ignoreCurrentUser) {
        // When the test preference is on, the database is skipped and a generated map is returned.
        if (Pref.Test.FAKE_VIEW_PRESENCE.getValue()) {
            return TestPreferenceActivity.FakeViewPresenceGenerator.getFakeViewingIdsMap();
        }
        HashMap<Integer, Viewer> result = new HashMap<Integer, Viewer>();

        Cursor cursor1 = null;
        Cursor cursor2 = null;
        // Only notes updated after this instant count: at 10,000,000 ms with the 1-hour window,
        // the horizon is 6,400,000 ms.
        final long horizon = System.currentTimeMillis() - NotebookQueryHelper.getNoteUpdateRecencyMillis();
        final int userId = mAccount.info().getUserId();

        try {

            SQLiteDatabase db = mAccount.getDatabaseHelper().getReadableDatabase();
            cursor1 = db.rawQuery(
                    sNotebookRecentNotesUpdatersLastEditorStr,
                    new String[]{notebookGuid,
                            Long.toString(horizon),
                            notebookGuid,
                            Long.toString(horizon)});

            // Editors of recently changed notes are added first; the linked-notebook owners found
            // below only fill ids not yet present.
            addViewersFromCursorToMap(cursor1, result, ignoreCurrentUser, userId);

            cursor2 = db.rawQuery(
                    sNotebookRecentNotesUpdatersFromLinkedNotebooksStr,
                    new String[]{Long.toString(horizon),
                            notebookGuid});

            addViewersFromCursorToMap(cursor2, result, ignoreCurrentUser, userId);

        } catch (Exception ex) {
            // Any query failure surfaces as an unchecked RuntimeException; the finally still
            // closes both cursors.
            throw new RuntimeException(ex);

        } finally {
            if (cursor1 != null) {
                cursor1.close();

            }
            if (cursor2 != null) {
                cursor2.close();

            }
        }

        return result;
    }

    /**
     * Counts remote notebooks whose subscription setting is anything other than NONE, either
     * within the business or outside it. Both queries take the NONE value, then the business id. A
     * query failure is swallowed and the method returns 0.
     */
    public synchronized int getReminderSubscriptionCount(boolean business) {
        Cursor c = null;
        int count = 0;

        int businessId = mAccount.info().getBusinessId();

        String[] args = new String[2];
        args[0] = String.valueOf(SubscriptionSettings.NONE.getValue());
        args[1] = String.valueOf(businessId);

        try {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

            if (business) {
                c = db.rawQuery(sReminderSubscriptionBizStr, args);
            } else {
                c = db.rawQuery(sReminderSubscriptionPersStr, args);
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            }

        } catch (Exception ex) {
            // count stays 0 on failure
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }


    /**
     * Offline notebook count. In business mode it counts business remote notebooks syncing
     * everything. Otherwise it counts remote notebooks outside the business syncing everything
     * plus local notebooks whose offline flag is 1. Errors yield 0.
     */
    public synchronized int getOfflineCount(boolean business) {
        Cursor c = null;
        int count = 0;

        int businessId = mAccount.info().getBusinessId();

        try {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

            if (business) {
                String[] args = new String[2];
                args[0] = String.valueOf(SyncMode.ALL.getValue());
                args[1] = String.valueOf(businessId);
                c = db.rawQuery(sOfflineCountBizStr, args);
            } else {
                String[] args = new String[3];
                args[0] = String.valueOf(SyncMode.ALL.getValue());
                args[1] = String.valueOf(businessId);
                args[2] = String.valueOf(1);
                c = db.rawQuery(sOfflineCountPersStr, args);
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            }

        } catch (Exception ex) {
            // count stays 0 on failure
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Returns the total size of the notes and resources in the notebook, or 0 on failure.
     */
    public synchronized long getNotebookSize(String notebookGuid, boolean linked) {
        long size = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            String[] args = new String[2];
            args[0] = notebookGuid;
            args[1] = notebookGuid;
            if (linked) {
                c = db.rawQuery(sLinkedNotedbookSizeStr, args);
            } else {
                c = db.rawQuery(sNotebookSizeStr, args);
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    // Column 0 is total_size, all bytes whether cached or not; the cached-only sum
                    // in column 1 is not read. No row means 0.
                    size = c.getLong(0);
                }
            }

        } catch (Exception ex) {
            // size stays 0 on failure
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return size;
    }

    /**
     * Business notebooks, optionally with shared notebooks from outside the business, sorted as
     * requested. With sort on and SORT_TITLE, rows are ordered by stack and stack info is filled.
     * Counts come from the row cursor itself, plus a separate business count when shared rows are
     * included.
     */
    public synchronized QueryResult getBusinessNotebooks(int sortFilterType, boolean showRecentNotebooks, boolean sort, boolean showShared) throws Exception {
        String[] args = mBusinessQueryArray;
        // args is the instance array mBusinessQueryArray, so its slot 0 is overwritten on each
        // call.
        args[0] = String.valueOf(mAccount.info().getBusinessId());
        if (showShared) {
            mBusinessQueryDoubleArray[0] = args[0];
            mBusinessQueryDoubleArray[1] = args[0];
        }

        Cursor c = null;
        QueryResult result = new QueryResult();
        SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
        mBusinessQuery.setLength(0);
        if (showShared) {
            mBusinessQuery.append(sBusinessWithSharedQueryStr);
        } else {
            mBusinessQuery.append(sBusinessQueryStr);
        }
        if (sort && sortFilterType == SORT_TITLE) {
            mBusinessQuery.append(SORT_STACK);
        } else {
            mBusinessQuery.append(getSortOrder(sortFilterType));
        }

        try {
            db.beginTransaction();

            if (sort && sortFilterType == SORT_TITLE) {
                fillBusinessStackInfo(result, db);
            }

            c = db.rawQuery(mBusinessQuery.toString(), showShared ? mBusinessQueryDoubleArray : args);

            // A null cursor is reported, with the business id as the message.
            if (c == null) {
                SystemUtils.reportException(new NullBusinessNotebookCursor(String.valueOf(mAccount.info().getBusinessId())));
            }

            // No rows: the cursor is closed and an empty result is returned; the finally still
            // ends the transaction.
            if (!c.moveToFirst()) {
                c.close();
                return result;
            }

            result.mTotalCount = c.getCount();

            int count;
            if (showShared) {
                // Shared notebooks are whatever the union returned beyond the business count: 10
                // rows with 7 business gives mSharedNBCount 3. Without shared rows every row
                // counts as business and the shared count is 0.
                count = getNotebookCountByType(sBusinessQueryCount, args);
            } else {
                count = result.mTotalCount;
            }

            result.mBusinessNBCount = count;
            result.mSharedNBCount = result.mTotalCount - count;
            result.mCursor = c;
            result.mHasRecentNotebooks = false;

            // Recents come only from business notebooks, even when shared rows are listed, and at
            // least two rows are needed for a merge.
            if (showRecentNotebooks && result.mTotalCount >= RECENT_NOTEBOOK_LIMIT) {
                Cursor c0 = null;
                try {
                    c0 = db.rawQuery(sBusinessQueryRecentNotebook, args);

                    if (c0 != null && c0.moveToFirst() && c0.getCount() > 1) {
                        int count0 = c0.getCount();
                        MergeCursor mc = new MergeCursor(new Cursor[]{c0, result.mCursor});
                        result.mCursor = mc;
                        result.mTotalCount += count0;
                        result.mHasRecentNotebooks = true;
                    } else if (c0 != null) {
                        c0.close();
                    }

                } catch (Throwable t) {
                    LOGGER.error("", t);

                    if (c0 != null) {
                        c0.close();
                    }
                }
            }

        } catch (Exception ex) {
            // On failure the row cursor is closed and the exception rethrown.
            if (c != null) {
                c.close();
            }
            throw ex;
        } finally {
            db.endTransaction();
        }

        return result;
    }


    /**
     * Every notebook: getFilterNotebooks with an empty filter and business included, so the
     * pattern %% matches any non-NULL name. With at least seven rows, a recents block of up to
     * three is merged in front. Unlike the other list methods, a single recents row is enough.
     */
    public synchronized QueryResult getAllNotebooks(int sortFilterType, boolean showRecentNotebooks) throws Exception {
        QueryResult temp = getFilterNotebooks("", sortFilterType, true);
        if (showRecentNotebooks && temp.mCursor != null && temp.mTotalCount >= RECENT_NOTEBOOK_LIMIT) {
            Cursor recentsCursor = null;
            try {
                SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
                // Both placeholders take the business id, one for the business part and one for
                // the shared part.
                recentsCursor = db.rawQuery(sQueryAllRecentNotebook,
                        new String[]{String.valueOf(mAccount.info().getBusinessId()),
                                String.valueOf(mAccount.info().getBusinessId())});

                if (recentsCursor != null && recentsCursor.moveToFirst()) {
                    MergeCursor mc = new MergeCursor(new Cursor[]{recentsCursor, temp.mCursor});
                    temp.mCursor = mc;
                    temp.mTotalCount += recentsCursor.getCount();
                    temp.mHasRecentNotebooks = true;
                } else if (recentsCursor != null) {
                    recentsCursor.close();
                }
            } catch (Throwable t) {
                // Recents errors are logged, and the unmerged result is still returned.
                LOGGER.error("error getting all the recent notebooks", t);
                if (recentsCursor != null) {
                    recentsCursor.close();
                }
            }
        }
        return temp;
    }

    /**
     * Maps the current row of a personal-layout cursor to an ItemInfo, reusing rl when given. Only
     * one of mIsPersonal and mIsLinked is set to true and neither is cleared. A reused item should
     * therefore be reset first, or it may keep a flag from its previous row.
     */
    public ItemInfo getPersonalNotebookItem(Cursor c, @Nullable ItemInfo rl, boolean isItemInRecents) {
        ItemInfo info;
        if (rl == null) {
            info = new ItemInfo();
        } else {
            info = rl;
        }
        info.mIsItemInRecents = isItemInRecents;
        info.mNotebookName = c.getString(PERSONAL_NB_NAME);
        info.mStackName = c.getString(PERSONAL_STACK);

        // nb_type 1 is a local notebook; 2 or any other value is treated as linked.
        if (c.getInt(PERSONAL_NB_TYPE) == PERSONAL_NOTEBOOK) {
            info.mIsPersonal = true;
        } else {
            info.mIsLinked = true;
        }

        info.mNotebookGuid = c.getString(PERSONAL_GUID);

        SubscriptionSettings subscriptionSettings =
                SubscriptionSettings.Companion.findByValue(c.getInt(PERSONAL_SUBSCRIPTION_SETTINGS));
        info.mSubscriptionSettings = subscriptionSettings == null ? SubscriptionSettings.NONE : subscriptionSettings;

        // For shared rows offline was derived from sync_mode in the query; for local rows it is
        // the stored flag.
        info.mOffline = c.getInt(PERSONAL_OFFLINE) > 0;
        SyncMode syncMode = SyncMode.Companion.findByValue(c.getInt(PERSONAL_SYNC_MODE));
        info.mSyncMode = syncMode == null ? SyncMode.NONE : syncMode;
        info.mDownloaded = c.getInt(PERSONAL_DOWNLOADED) > 0;
        info.mSize = c.getLong(PERSONAL_NOTEBOOK_SIZE);
        info.mPublished = c.getInt(PERSONAL_PUBLISHED) > 0;

        // A notebook also counts as published when shared_notebook_ids reads above 0. For shared
        // rows that column is NULL, which reads as 0.
        if (!info.mPublished) {
            info.mPublished = c.getInt(PERSONAL_SHARED_NOTEBOOK_IDS) > 0;
        }
        info.mBusinessId = c.getInt(PERSONAL_BUSINESS_ID);
        info.mOriginalNotebookGuid = c.getString(PERSONAL_NOTEBOOK_GUID);
        info.mDirty = c.getInt(PERSONAL_DIRTY) > 0;
        info.mNotebookRestrictions = c.getInt(PERSONAL_PERMISSIONS);
        info.mLastNoteChangedDate = c.getLong(PERSONAL_LAST_NOTE_CHANGE_DATE_COL);
        info.mOwnerName = c.getString(PERSONAL_USER_NAME);
        info.mWorkspaceGuid = c.getString(PERSONAL_WORKSPACE_GUID);

        return info;
    }

    /**
     * Maps the current row of a business-layout cursor to an ItemInfo, reusing rl when given. It
     * sets mIsBusiness to true and leaves mBusinessId as it was.
     */
    public ItemInfo getBusinessNotebookItem(Cursor c, @Nullable ItemInfo rl, boolean isItemInRecents) {
        ItemInfo info;
        if (rl == null) {
            info = new ItemInfo();
        } else {
            info = rl;
        }

        info.mIsBusiness = true;

        // Published only when the flag is exactly 1.
        info.mPublished = (c.getInt(BUSINESS_PUBLISHED) == 1);
        info.mNotebookGuid = c.getString(BUSINESS_GUID);
        info.mOffline = c.getInt(BUSINESS_OFFLINE) > 0;
        SyncMode syncMode = SyncMode.Companion.findByValue(c.getInt(BUSINESS_SYNC_MODE));
        info.mSyncMode = syncMode == null ? SyncMode.NONE : syncMode;
        info.mDownloaded = c.getInt(BUSINESS_DOWNLOADED) > 0;
        info.mSize = c.getLong(BUSINESS_NOTEBOOK_SIZE);
        info.mOriginalNotebookGuid = c.getString(BUSINESS_NOTEBOOK_GUID);
        info.mNotebookName = c.getString(BUSINESS_SHARE_NAME);
        info.mStackName = c.getString(BUSINESS_STACK);
        info.mNotebookRestrictions = c.getInt(BUSINESS_PERMISSIONS);
        SubscriptionSettings subscriptionSettings =
                SubscriptionSettings.Companion.findByValue(c.getInt(BUSINESS_SUBSCRIPTION_SETTINGS));
        info.mSubscriptionSettings = subscriptionSettings == null ? SubscriptionSettings.NONE : subscriptionSettings;

        info.mLastNoteChangedDate = c.getLong(BUSINESS_LAST_NOTE_CHANGE_DATE_COL);
        info.mDirty = c.getInt(BUSINESS_DIRTY) > 0;
        info.mOwnerName = c.getString(BUSINESS_USER_NAME);
        info.mWorkspaceGuid = c.getString(BUSINESS_WORKSPACE_GUID);
        info.mIsItemInRecents = isItemInRecents;
        return info;
    }

    /**
     * Cold Observable: each subscription queries the notebooks content URI for rows with
     * is_cooperation_space 1 and emits the requested column of the first such row, then completes.
     * When there is no row or an exception occurs, an empty string is emitted instead; the
     * exception is logged and not passed to onError. The query runs on the subscribing thread,
     * since no scheduler is set here.
     */
    public Observable<String> getCooperationSpaceNotebookInfo(String column) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Cursor cursor = null;
                String result = "";
                try {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI, new String[]{column},
                            "is_cooperation_space" + "=?", new String[]{String.valueOf(1)}, null);

                    if (cursor != null && cursor.moveToNext()) {
                        result = cursor.getString(cursor.getColumnIndex(column));
                    }
                } catch (Exception e) {
                    LOGGER.debug("getCooperationSpaceNotebookGuid():: get an exception " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }
}
