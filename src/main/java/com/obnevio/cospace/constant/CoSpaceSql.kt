/*
 * Holds the SQL text for reading shared-space data from the co_space, co_space_member,
 * co_space_notebook and co_space_note tables, joined with notes, snippets_table and resources.
 * Alias constants name the result columns, and callers read cursors by those same names. Templates
 * with %s slots are filled once by String.format when the object initialises, which produces
 * ready-to-run variants. Every ? is a positional argument, so callers must bind values in the
 * order the placeholders appear in the finished string. Only the four functions build literal SQL
 * from an argument.
 */
package com.obnevio.cospace.constant

/**
 * These are compile-time constants, so the queries can interpolate the alias names declared
 * first.
 */
object CoSpaceSql {

    /**
     * These values become the result column names through AS in the queries below. Cursor lookups
     * by these names must use the same strings.
     */
    const val SPACE_SHARE_NOTE_ID = "space_share_note_id"
    /**
     * LIST_SHARED_NOTE_GUIDS reads this together with SPACE_SHARE_NOTE_ID and NOTE_ID; NOTE_ID
     * comes from the LEFT JOINed notes table, so it is null when no local note row matches.
     */
    const val SPACE_SHARE_NOTE_SPACE_ID = "space_share_note_space_id"
    const val NOTE_ID = "note_id"
    const val OWNER_USER_NAME = "owner_user_name"
    const val UPDATE_USER_NAME = "update_user_name"
    /**
     * These two hold the same text as the co_space_member self-join aliases written literally in
     * LIST_COOPERATION_SPACE_SQL_BAK, so changing one does not change the other.
     */
    const val MEMBER_TABLE_UPDATE_USER = "update_user"
    const val MEMBER_TABLE_OWNER = "owner_user"
    /**
     * CURRENT_USER_SHARED_CO_SPACE_COUNT groups by co_space.guid, so it returns one row per active
     * owned space, and each row holds that space's active member count under this alias.
     */
    const val SHARED_SPACE_COUNT = "shared_space_count"
    const val SPACE_USER_COUNT = "space_user_count"
    const val SPACE_USER_COUNT_BY_SPACE_ID = "space_user_count_by_space_id"
    const val NOTE_COUNT = "note_count"
    const val NOTEBOOK_COUNT = "notebook_count"
    const val NOTEBOOK_NOTE_COUNT = "notebook_note_count"
    const val SPACE_USER_COUNT_BY_NOTEBOOK_ID =
        "space_user_count_by_notebook_id"
    const val HAS_OUTER_USER = "has_outer_user"
    /**
     * Holds outer_user_count plus the number of joined member rows; LIST_SPACE_NOTE and
     * LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL both return it.
     */
    const val TOTAL_USER_COUNT = "total_user_count"

    const val NOTEBOOK_GUID = "notebook_guid"
    const val NOTE_GUID = "note_guid"
    const val NOTE_SPACE_GUID = "note_space_guid"
    const val NOTEBOOK_SPACE_ID = "notebook_space_id"
    const val NOTE_SPACE_NAME = "note_space_name"
    const val NOTEBOOK_NAME = "notebook_name"
    const val NOTEBOOK_UPDATE_TIME = "notebook_update_time"
    const val NOTEBOOK_UPDATE_USER_NAME = "notebook_update_user_name"
    const val NOTEBOOK_CREATE_TIME = "notebook_create_time"
    const val NOTE_CREATE_TIME = "note_create_time"
    const val NOTEBOOK_HAS_OUTER = "notebook_has_outer"
    const val NOTEBOOK_MEMBER_COUNT = "notebook_member_count"
    const val NOTE_TITLE = "note_title"
    const val NOTE_UPDATE_TIME = "note_update_time"
    const val NOTE_STATUS = "note_status"
    const val NOTE_STATUS_MASK = "note_status_mask"
    /**
     * Unlike their neighbours, the three reminder aliases have no note_ prefix, so cursor lookups
     * must use exactly these strings.
     */
    const val NOTE_REMINDER_DUE_DATE = "reminder_due_date"
    const val NOTE_REMINDER_COMPLETE_DATE = "reminder_complete_date"
    const val NOTE_REMINDER_ORDER = "reminder_order"
    const val NOTE_MIME_TYPE = "note_mime_type"
    const val NOTE_SNIPPET = "note_snippet"
    const val NOTE_RESOURCE_ID = "note_resource_id"
    /**
     * This alias and NOTE_RESOURCE_ID come from a LEFT JOIN on resources, so both are null for a
     * note without a matching resource row.
     */
    const val NOTE_RESOURCE_USN = "note_resource_usn"

    /**
     * 获取共享空间总数
     */
    const val CURRENT_USER_SHARED_CO_SPACE_COUNT = "SELECT COUNT(co_space.guid) AS $SHARED_SPACE_COUNT FROM co_space JOIN co_space_member ON co_space.guid=co_space_member.space_id AND co_space_member.is_active=1 WHERE co_space.owner_user_id=? AND co_space.is_active=1 GROUP BY co_space.guid;"

    /**
     * 列表展示共享空间相关数据
     */
    const val LIST_COOPERATION_SPACE_SQL = "SELECT co_space.guid, co_space.name, co_space.join_permission, co_space.create_time, co_space.update_time, co_space.owner_user_id, co_space.update_user_id, co_space.owner_user_name AS $OWNER_USER_NAME, co_space.update_user_name AS $UPDATE_USER_NAME, co_space.notebook_count AS $NOTEBOOK_COUNT, co_space.member_count AS $SPACE_USER_COUNT, COUNT(DISTINCT co_space_note.guid) AS $NOTE_COUNT FROM co_space LEFT JOIN (co_space_note JOIN notes ON co_space_note.guid=notes.guid) ON co_space.guid=co_space_note.space_id AND co_space_note.is_active=1 WHERE co_space.is_active=1 GROUP BY co_space.guid;"

    /**
     * 列表展示共享空间相关数据
     */
    const val LIST_COOPERATION_SPACE_SQL_BAK = "SELECT co_space.guid, co_space.name, co_space.join_permission, co_space.create_time, co_space.update_time, co_space.owner_user_id, owner_user.user_name AS $OWNER_USER_NAME, update_user.user_name AS $UPDATE_USER_NAME, COUNT(DISTINCT co_space_member.user_id) AS $SPACE_USER_COUNT, COUNT(DISTINCT co_space_notebook.guid) AS $NOTEBOOK_COUNT, COUNT(DISTINCT co_space_note.guid) AS $NOTE_COUNT FROM co_space LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id AND co_space_member.is_active=1 LEFT JOIN co_space_member AS owner_user ON co_space.owner_user_id=owner_user.user_id AND co_space_member.is_active=1 LEFT JOIN co_space_member AS update_user ON co_space.update_user_id=update_user.user_id AND co_space_member.is_active=1 LEFT JOIN co_space_notebook ON co_space.guid=co_space_notebook.space_id AND co_space_notebook.is_active=1 LEFT JOIN (co_space_note JOIN notes ON co_space_note.guid=notes.guid) ON co_space.guid=co_space_note.space_id AND co_space_note.is_active=1 WHERE co_space.is_active=1 GROUP BY co_space.guid;"

    /**
     * 列表展示已删除的共享空间相关数据
     */
    const val LIST_IN_TRASH_COOPERATION_SPACE_SQL = "SELECT co_space.guid, co_space.name, co_space.owner_user_id, co_space.update_time, co_space.create_time, COUNT(DISTINCT co_space_notebook.guid) AS $NOTEBOOK_COUNT FROM co_space LEFT JOIN co_space_notebook ON co_space.guid=co_space_notebook.space_id WHERE co_space.is_active=0 GROUP BY co_space.guid;"

    /**
     * Counts distinct notes per space with no is_active filter; the inner join with notes drops
     * co_space_note rows that have no local notes row.
     */
    const val LIST_COOPERATION_SPACE_NOTE_COUNT_SQL = "SELECT co_space_note.space_id, COUNT(DISTINCT co_space_note.guid) AS $NOTE_COUNT FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid GROUP BY co_space_note.space_id;"

    /**
     * The %s takes a note-activity fragment (see the variants that follow). With HAS_NOTE_ACTIVE
     * inserted, bind space_id first and then is_active. Notes whose notebook guid is null or empty
     * are never counted.
     */
    const val LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL = "SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS $NOTEBOOK_NOTE_COUNT FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;"

    /**
     * Bind is_active, then space_id. The member join has no is_active filter. Example:
     * outer_user_count 2 and three member rows give 5. With no members, the LEFT JOIN yields one
     * null user_id, which COUNT skips, so the total equals outer_user_count.
     */
    const val LIST_SPACE_NOTE = "SELECT *, co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS $TOTAL_USER_COUNT FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id WHERE co_space_note.is_active=? AND co_space_note.space_id=? GROUP BY co_space_note.guid;"

    /**
     * 未删除的共享空间中有效成员的个数
     */
    const val CURRENT_SPACE_SHARED_BY_SPACE_ID_SQL = "SELECT COUNT(co_space_member.user_id) AS $SPACE_USER_COUNT_BY_SPACE_ID FROM co_space JOIN co_space_member ON co_space.guid=co_space_member.space_id AND co_space_member.is_active=1 WHERE co_space.guid=? AND co_space.is_active=1 GROUP BY co_space.guid;"

    /**
     * 未删除的共享笔记本所在空间中有效成员的个数
     */
    const val CURRENT_SPACE_SHARED_BY_NOTEBOOK_ID_SQL = "SELECT COUNT(DISTINCT co_space_member.user_id) AS $SPACE_USER_COUNT_BY_NOTEBOOK_ID FROM co_space_notebook JOIN co_space ON co_space_notebook.space_id=co_space.guid AND co_space.is_active=1 JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id AND co_space_member.is_active=1 WHERE co_space_notebook.guid=? AND co_space_notebook.is_active=1 GROUP BY co_space.guid;"

    /**
     * 获取space_id为XX的笔记本列表，%s 为笔记本状态条件
     */
    const val LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL = "SELECT co_space_notebook.guid AS $NOTEBOOK_GUID, co_space_notebook.space_id AS $NOTEBOOK_SPACE_ID, co_space_notebook.name AS $NOTEBOOK_NAME, co_space_notebook.update_time AS $NOTEBOOK_UPDATE_TIME, co_space_notebook.create_time AS $NOTEBOOK_CREATE_TIME, co_space_notebook.has_outer AS $NOTEBOOK_HAS_OUTER, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS $NOTE_SPACE_NAME, COUNT(DISTINCT co_space_member.user_id) AS $NOTEBOOK_MEMBER_COUNT FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;"

    /**
     * 按空间或笔记本获取笔记列表，依次填入查询列、笔记状态条件和额外条件
     */
    const val LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL = "SELECT co_space_note.guid AS $NOTE_GUID, co_space_note.space_id AS $NOTE_SPACE_GUID, co_space_note.has_outer_user AS $HAS_OUTER_USER, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS $TOTAL_USER_COUNT, co_space.name AS $NOTE_SPACE_NAME, notes.title AS $NOTE_TITLE,notes.created AS $NOTE_CREATE_TIME, notes.updated AS $NOTE_UPDATE_TIME, notes.dirty AS $NOTE_STATUS, notes.state_mask AS $NOTE_STATUS_MASK, notes.task_due_date AS $NOTE_REMINDER_DUE_DATE, notes.task_complete_date AS $NOTE_REMINDER_COMPLETE_DATE, notes.task_date AS $NOTE_REMINDER_ORDER, snippets_table.mime_type AS $NOTE_MIME_TYPE, snippets_table.snippet AS $NOTE_SNIPPET, resources.guid AS $NOTE_RESOURCE_ID, resources.usn AS $NOTE_RESOURCE_USN FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=$NOTE_MIME_TYPE WHERE %s=? %s %s GROUP BY co_space_note.guid;"

    /**
     * 获取space_id为XX的空间下，用户列表
     */
    const val LIST_USER_INFO_BY_SPACE_ID = "SELECT co_space_member.user_id, co_space_member.user_name FROM co_space_member WHERE co_space_member.space_id=?;"

    /**
     * 获取他人空间中共享笔记的note_id，usn用于判断note是否存在
     */
    const val LIST_SHARED_NOTE_GUIDS = "SELECT co_space_note.guid AS $SPACE_SHARE_NOTE_ID , co_space_note.space_id AS $SPACE_SHARE_NOTE_SPACE_ID , notes.guid AS $NOTE_ID, notes.usn FROM co_space_note LEFT JOIN notes ON co_space_note.guid=notes.guid JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space.owner_user_id!=?;"


    /**
     * Bind the note guid, then the user id; the result has one row per membership of that user in
     * the space holding the note.
     */
    const val FETCH_ROLE_IN_SPACE_BY_NOTE_ID =
        "SELECT co_space_member.role, co_space_member.space_id FROM co_space_member JOIN co_space ON co_space_member.space_id=co_space.guid JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space_member.user_id=?;"

    const val SHARD_ID_BY_NOTE_ID = "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;"
    /**
     * Same lookup as SHARD_ID_BY_NOTE_ID, but the second argument excludes spaces owned by that
     * user, so a note in the caller's own space returns no row.
     */
    const val COOPERATION_SPACE_SHARED_NOTE_SHARD_ID = "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;"

    const val NOTEBOOK_OWNER_ID_SQL = "SELECT co_space.owner_user_id FROM co_space_notebook JOIN co_space ON co_space_notebook.space_id=co_space.guid WHERE co_space_notebook.guid=?;"
    /**
     * Goes through co_space_note to reach the space owner; NOTEBOOK_OWNER_ID_SQL does the same
     * through co_space_notebook.
     */
    const val NOTE_OWNER_ID_SQL = "SELECT co_space.owner_user_id FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?;"

    const val UPDATE_USER_INFO_TABLE = "update_user_info_table"

    /**
     * Doubling each single quote keeps the guid inside the string literal. For example, a'b
     * becomes 'a''b'. The query returns the number of distinct active members of the space.
     */
    fun LIST_COOPERATION_SPACE_SQL_MEMBER(spaceGuid: String): String {
        return "SELECT COUNT(DISTINCT user_id) FROM co_space_member WHERE space_id='${spaceGuid.replace("'", "''")}' AND is_active=1;"
    }

    /**
     * The id is written inside quotes, so 42 gives user_id='42'. There is no space filter, so a
     * user who belongs to several spaces yields one user_name row per membership.
     */
    fun LIST_COOPERATION_SPACE_SQL_MEMBER_OWNER_NAME(ownerUserID: Int): String {
        return "SELECT user_name FROM co_space_member WHERE user_id='$ownerUserID';"
    }

    fun LIST_COOPERATION_SPACE_SQL_MEMBER_UPDATE_NAME(updateUserId: Int): String {
        return "SELECT user_name FROM co_space_member WHERE user_id='$updateUserId';"
    }

    /**
     * Uses the same quote doubling as LIST_COOPERATION_SPACE_SQL_MEMBER and counts distinct active
     * notebooks in the space.
     */
    fun LIST_COOPERATION_SPACE_SQL_NOTEBOOK(spaceGuid: String): String {
        return "SELECT COUNT(DISTINCT guid) FROM co_space_notebook WHERE space_id='${spaceGuid.replace("'", "''")}' AND is_active=1;"
    }

    /**
     * Each HAS_* fragment adds one ? and each NO_* fragment adds none, so the number of arguments
     * a caller binds depends on which variant it runs.
     */
    private const val HAS_NOTE_ACTIVE = "AND co_space_note.is_active=?"
    private const val NO_NOTE_ACTIVE = ""
    /**
     * A correlated subquery that keeps a note when it has no notebook guid or when its notebook is
     * not one whose is_active equals the bound value. It adds one more ? after any note-activity
     * argument.
     */
    private const val NOTE_INVITE_COUNT_EXCLUDE_ROOT = "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))"
    private const val HAS_NOTEBOOK_ACTIVE = "AND co_space_notebook.is_active=?"
    private const val NO_NOTEBOOK_ACTIVE = ""

    /**
     * These two column names fill the first %s of LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL, so
     * the leading WHERE filters either by notebook or by space.
     */
    private const val NOTE_NOTEBOOK_ID = "co_space_note.space_notebook_guid"
    private const val NOTE_SPACE_ID = "co_space_note.space_id"

    /**
     * 搜索笔记列表
     */
    const val SEARCH_NOTE_GUID_AND_TITLE_BY_SPACE_ID="SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_id=?;"

    /**
     * Bind the LIKE pattern, then is_active, then the notebook guid; the caller supplies any %
     * wildcards in the pattern.
     */
    const val SEARCH_NOTE_GUID_AND_TITLE_BY_NOTEBOOK_ID="SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_notebook_guid=?;"

    /**
     * Returns nothing when the note's space_notebook_guid matches no co_space_notebook row, for
     * example when it is null.
     */
    const val SPACE_NOTEBOOK_INFO_BY_NOTE_GUID_SQL="SELECT co_space_notebook.guid, co_space_notebook.name FROM co_space_notebook JOIN co_space_note ON co_space_notebook.guid=co_space_note.space_notebook_guid WHERE co_space_note.guid=?;"

    const val SPACE_INFO_BY_NOTE_GUID_SQL="SELECT co_space.guid, co_space.name FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?"

    /**
     * Notes and co_space are inner joins, so a note with no local notes row or no space returns no
     * row.
     */
    const val SHARE_NOTE_INFO_BY_NOTE_ID="SELECT co_space.shardId, co_space.owner_user_id, notes.title AS $NOTE_TITLE, notes.guid AS $NOTE_GUID FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.guid=?;"

    /**
     * Bind space_id, then is_active; one row per note holding its state_mask.
     */
    const val LIST_ALL_SPACE_NOTE_STATUS="SELECT co_space_note.guid, notes.state_mask FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? AND co_space_note.is_active=?;"

    /**
     * Uses the same sum as LIST_SPACE_NOTE but for one note guid; its alias text matches
     * TOTAL_USER_COUNT.
     */
    const val NOTE_TOTAL_USER_COUNT="SELECT co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id WHERE co_space_note.guid=? GROUP BY co_space_note.guid;"

    /**
     * Built when the object initialises. The INCLUDE form binds space_id then is_active, and the
     * EXCLUDE form binds only space_id.
     */
    var LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL_INCLUDE_NOTE_ACTIVE = String.format(LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL, HAS_NOTE_ACTIVE)
    var LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL_EXCLUDE_NOTE_ACTIVE = String.format(LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL, NO_NOTE_ACTIVE)

    /**
     * Filters by space_notebook_guid; the third slot is empty, so the INCLUDE form binds the
     * notebook guid then is_active, and the EXCLUDE form binds only the notebook guid.
     */
    var LIST_NOTE_DETAIL_BY_NOTEBOOK_ID_SQL_INCLUDE_NOTE_ACTIVE = String.format(LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL, NOTE_NOTEBOOK_ID, HAS_NOTE_ACTIVE, "")
    var LIST_NOTE_DETAIL_BY_NOTEBOOK_ID_SQL_EXCLUDE_NOTE_ACTIVE = String.format(LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL, NOTE_NOTEBOOK_ID, NO_NOTE_ACTIVE,"")

    /**
     * Bind space_id, then the notebook is_active value for the INCLUDE form; the EXCLUDE form
     * takes only space_id. Member counts include inactive members because the member join has no
     * is_active filter.
     */
    val LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL_INCLUDE_NOTEBOOK_ACTIVE =
            String.format(LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL, HAS_NOTEBOOK_ACTIVE)
    val LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL_EXCLUDE_NOTEBOOK_ACTIVE =
            String.format(
                    LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL, NO_NOTEBOOK_ACTIVE)
    /**
     * Filters by space_id and appends NOTE_INVITE_COUNT_EXCLUDE_ROOT. The INCLUDE form binds
     * space_id, note is_active, then notebook is_active (three values), and the EXCLUDE form drops
     * the middle one (two values).
     */
    val LIST_NOTE_DETAIL_BY_SPACE_ID_SQL_INCLUDE_NOTE_ACTIVE = String.format(LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL, NOTE_SPACE_ID, HAS_NOTE_ACTIVE, NOTE_INVITE_COUNT_EXCLUDE_ROOT)
    val LIST_NOTE_DETAIL_BY_SPACE_ID_SQL_EXCLUDE_NOTE_ACTIVE = String.format(LIST_NOTE_DETAIL_BY_SPACE_OR_NOTEBOOK_ID_SQL, NOTE_SPACE_ID, NO_NOTE_ACTIVE, NOTE_INVITE_COUNT_EXCLUDE_ROOT)

}
