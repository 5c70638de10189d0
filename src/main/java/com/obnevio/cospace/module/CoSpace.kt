/*
 * CoSpace holds a space record both as Gson-mapped JSON and as a local database row.
 * toContentValues writes each non-null field under a snake_case column name, apart from shardId,
 * which keeps its own name, and fromCursor reads the same columns back from the cursor's current
 * row, so the two must stay in step. The secondary constructors fill the primary one positionally,
 * and each passes isTombstone and shardId explicitly. The ISpace overrides hand the guid out as
 * the key for unique lookups, cascade deletion and owner checks.
 */
package com.obnevio.cospace.module

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import ext.kotlin.toBoolean
import ext.kotlin.toInt

data class CoSpace(
    @SerializedName("guid") var guid: String?,

    @SerializedName("name") var name: String?,

    @SerializedName("joinPermission")
    var joinPermission: Int?,

    @SerializedName("ownerUserId") var ownerUserId: String?,

    @SerializedName("ownerUserName") var ownerUserName: String?,

    @SerializedName("updateUserId") var updateUserId: String?,

    @SerializedName("updateUserName") var updateUserName: String?,

    @SerializedName("createTime")
    var createTime: Long? = System.currentTimeMillis(),

    @SerializedName("updateTime") var updateTime: Long?,

    @SerializedName("isSharing") var isSharing: Boolean? = false,

    @SerializedName("noteCount") var noteCount: Int?,

    @SerializedName("isActive") override var isActive: Boolean? = true,

    @SerializedName("isTombstone") override var isTombstone: Boolean? = false,

    @SerializedName("shardId") var shardId: String?
) : ISpace(isTombstone) {

    /**
     * Passes explicit nulls, so createTime stays null rather than taking the current-time default,
     * and isActive is null while isTombstone is false.
     */
    constructor(guid: String?, name: String?, ownerUserId: String?) : this(
        guid,
        name,
        null,
        ownerUserId,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        false,
        null
    )

    /**
     * With the default flag, CoSpace(guid) yields a tombstone whose other fields are all null, so
     * toContentValues for it holds only the guid column.
     */
    constructor(guid: String?, isTombstone: Boolean? = true) : this(
        guid,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        isTombstone,
        null
    )

    /**
     * Covers rows without a shard, fixing isTombstone to false and shardId to null.
     */
    constructor(
        guid: String?,
        name: String?,
        joinPermission: Int?,
        ownerUserId: String?,
        ownerUserName: String?,
        updateUserId: String?,
        updateUserName: String?,
        createTime: Long? = System.currentTimeMillis(),
        updateTime: Long?,
        isSharing: Boolean? = false,
        noteCount: Int?,
        isActive: Boolean? = true
    ) : this(
        guid,
        name,
        joinPermission,
        ownerUserId,
        ownerUserName,
        updateUserId,
        updateUserName,
        createTime,
        updateTime,
        isSharing,
        noteCount,
        isActive,
        false,
        null
    )

    /**
     * Same as the previous constructor but carries shardId; fromCursor uses this one, so rows read
     * back are never tombstones.
     */
    constructor(
        guid: String?,
        name: String?,
        joinPermission: Int?,
        ownerUserId: String?,
        ownerUserName: String?,
        updateUserId: String?,
        updateUserName: String?,
        createTime: Long? = System.currentTimeMillis(),
        updateTime: Long?,
        isSharing: Boolean? = false,
        noteCount: Int?,
        isActive: Boolean? = true,
        shardId: String?
    ) : this(
        guid,
        name,
        joinPermission,
        ownerUserId,
        ownerUserName,
        updateUserId,
        updateUserName,
        createTime,
        updateTime,
        isSharing,
        noteCount,
        isActive,
        false,
        shardId
    )

    override fun getCascadeDeletionSpaceId(): String? = guid

    override fun getCheckSpaceOwnerGuid(): String? = guid

    override fun getCascadeDeletionNotebookId(): String? = ""

    /**
     * One-element array holding the guid, for matching this space's row by its guid.
     */
    override fun getUniqueWhereArgs(): Array<String?>? = arrayOf(guid)

    /**
     * Omitting null fields means an update built from this leaves those columns unchanged instead
     * of clearing them, and isTombstone is not among the columns written.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        guid?.apply { contentValues.put("guid", guid) }
        name?.apply { contentValues.put("name", name) }
        joinPermission?.apply {
            contentValues.put(
                "join_permission",
                toInt()
            )
        }
        ownerUserId?.apply { contentValues.put("owner_user_id", ownerUserId) }
        ownerUserName?.apply {
            contentValues.put(
                "owner_user_name",
                ownerUserName
            )
        }
        updateUserId?.apply { contentValues.put("update_user_id", updateUserId) }
        updateUserName?.apply {
            contentValues.put(
                "update_user_name",
                updateUserName
            )
        }
        createTime?.apply { contentValues.put("create_time", createTime) }
        updateTime?.apply { contentValues.put("update_time", updateTime) }
        isSharing?.apply { contentValues.put("is_sharing", toInt()) }
        noteCount?.apply { contentValues.put("note_count", noteCount) }
        isActive?.apply { contentValues.put("is_active", toInt()) }
        shardId?.apply { contentValues.put("shardId", shardId) }
        return contentValues
    }

    companion object {
        /**
         * Returns null only for a null cursor; the caller must have moved the cursor to a row
         * first.
         */
        fun fromCursor(cursor: Cursor?): CoSpace? {
            return cursor?.run {
                // The numeric getters return primitives, so joinPermission, the two times, the
                // flags and noteCount are never null in the result.
                CoSpace(
                    getString(getColumnIndex("guid")),
                    getString(getColumnIndex("name")),
                    getInt(getColumnIndex("join_permission")),
                    getString(getColumnIndex("owner_user_id")),
                    getString(getColumnIndex("owner_user_name")),
                    getString(getColumnIndex("update_user_id")),
                    getString(getColumnIndex("update_user_name")),
                    getLong(getColumnIndex("create_time")),
                    getLong(getColumnIndex("update_time")),
                    getInt(getColumnIndex("is_sharing")).toBoolean(),
                    getInt(getColumnIndex("note_count")),
                    getInt(getColumnIndex("is_active")).toBoolean(),
                    getString(getColumnIndex("shardId"))
                )
            }
        }
    }
}
