/*
 * Models a notebook that Gson maps by its serialized names and that a database row maps through
 * snake_case columns: fromCursor reads a row and toContentValues writes one. The ISpace overrides
 * use the guid as the unique key, the owner-check id and the notebook id for cascade deletion,
 * while spaceId names the parent space. The secondary constructors fill unused fields with null
 * and fix isTombstone.
 */
package com.obnevio.cospace.module

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import ext.kotlin.toBoolean
import ext.kotlin.toInt

/**
 * Notebook of a space
 * @guid Notebook guid
 * @name name
 * @spaceId space guid
 * @createUserId create user
 * @updateUserId last user update
 * @createTime timestamp
 * @updateTIme timestamp
 * @hasOuter has outer access
 * @isActive active mark
 * @isTombstone tombstone mark
 *
 */
data class CoSpaceNotebook constructor(
        @SerializedName("guid") var guid: String?,
        @SerializedName("name") var name: String?,
        @SerializedName("spaceId") var spaceId: String?,
        @SerializedName("createUserId") var createUserId: String?,
        @SerializedName("updateUserId") var updateUserId: String?,
        @SerializedName("createTime") var createTime: Long?,
        @SerializedName("updateTIme") var updateTIme: Long?,
        @SerializedName("hasOuter") var hasOuter: Boolean? = false,
        @SerializedName("isActive") override var isActive: Boolean? = true,
        @SerializedName("isTombstone") override var isTombstone: Boolean? = false
) : ISpace(isTombstone) {

    /**
     * Leaves hasOuter null rather than false, so toContentValues skips has_outer. Forces
     * isTombstone to false.
     */
    constructor(guid: String?,
                name: String?,
                spaceId: String?,
                isActive: Boolean?
    ) : this(guid, name, spaceId, null, null, null, null, null, isActive, false)

    /**
     * Tombstone form: every field but guid is null, so toContentValues yields at most the guid
     * column. isTombstone defaults to true.
     */
    constructor(guid: String?, isTombstone: Boolean? = true) : this(guid, null, null, null, null, null, null, null, null, isTombstone)

    // Not tombstoned
    constructor(guid: String?,
                name: String?,
                spaceId: String?,
                createUserId: String?,
                updateUserId: String?,
                createTime: Long?,
                updateTIme: Long?,
                hasOuter: Boolean? = false,
                isActive: Boolean? = true
    ) : this(guid, name, spaceId, createUserId, updateUserId, createTime, updateTIme, hasOuter, isActive, false)

    /**
     * Gives the parent space's id, not this notebook's.
     */
    override fun getCascadeDeletionSpaceId(): String? {
        return spaceId
    }

    override fun getCascadeDeletionNotebookId(): String? {
        return guid
    }

    override fun getCheckSpaceOwnerGuid(): String? {
        return guid
    }

    /**
     * Has one element, so the matching where clause must hold exactly one placeholder, bound to
     * guid.
     */
    override fun getUniqueWhereArgs(): Array<String?>? {
        return arrayOf(guid)
    }

    companion object {
        /**
         * A null cursor gives null. Otherwise this reads the cursor's current row, so the caller
         * must position the cursor first. The nine-argument constructor sets isTombstone to false,
         * because no tombstone column is read.
         */
        fun fromCursor(cursor: Cursor?): CoSpaceNotebook? {
            if (cursor == null) return null
            return CoSpaceNotebook(
                    cursor.getString(cursor.getColumnIndex("guid")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("space_id")),
                    cursor.getString(cursor.getColumnIndex("create_user_id")),
                    cursor.getString(cursor.getColumnIndex("update_user_id")),
                    cursor.getLong(cursor.getColumnIndex("create_time")),
                    cursor.getLong(cursor.getColumnIndex("update_time")),
                    cursor.getInt(cursor.getColumnIndex("has_outer")).toBoolean(),
                    cursor.getInt(cursor.getColumnIndex("is_active")).toBoolean()
            )
        }
    }

    /**
     * Null fields are left out instead of being written as NULL, so a partial object only touches
     * the columns it sets. isTombstone is never written, and booleans are stored as ints through
     * toInt.
     */
    override fun toContentValues(): ContentValues = ContentValues().apply {
        guid?.let { put("guid", it) }
        name?.let { put("name", it) }
        spaceId?.let { put("space_id", it) }
        createUserId?.let { put("create_user_id", it) }
        updateUserId?.let { put("update_user_id", it) }
        createTime?.let { put("create_time", it) }
        updateTIme?.let { put("update_time", it) }
        hasOuter?.let { put("has_outer", it.toInt()) }
        isActive?.let { put("is_active", it.toInt()) }
    }
}
