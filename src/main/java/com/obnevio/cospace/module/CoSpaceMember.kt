/*
 * Holds one user's membership record for a space and moves it between three forms: JSON fields
 * named by the @SerializedName keys, a ContentValues row for writing, and a Cursor row for
 * reading. Writes go through toContentValues and reads through fromCursor. The ISpace overrides
 * hand out the user and space ids that key the row. The active flag travels through all three
 * forms, while the tombstone flag is passed to ISpace and never written to the row.
 */
package com.obnevio.cospace.module

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import ext.kotlin.toBoolean
import ext.kotlin.toInt

data class CoSpaceMember(
    @SerializedName("userId")
    var userId: String?,
    @SerializedName("spaceId")
    var spaceId: String?,
    @SerializedName("avatarUrl")
    var avatarUrl: String?,
    @SerializedName("userName")
    var userName: String?,
    @SerializedName("role")
    var role: Int?,
    @SerializedName("joinTime")
    var joinTime: Long?,
    @SerializedName("isActive")
    override var isActive: Boolean? = true,
    @SerializedName("isTombstone")
    override var isTombstone: Boolean? = false
) : ISpace(isTombstone) {
    /**
     * Builds a key-only record in which every other field, isActive included, is null, so
     * toContentValues for it holds just user_id and space_id.
     */
    constructor(userId: String?, spaceId: String?, isTombstone: Boolean? = true) :
            this(userId, spaceId, null, null, null, null, null, isTombstone)

    /**
     * Full-field form used by fromCursor; it always sets isTombstone to false.
     */
    constructor(
        userId: String?, spaceId: String?, avatarUrl: String?, userName: String?, role: Int?,
        joinTime: Long?, isActive: Boolean? = true
    ) : this(userId, spaceId, avatarUrl, userName, role, joinTime, isActive, false)

    override fun getCascadeDeletionNotebookId(): String? {
        return ""
    }

    override fun getCascadeDeletionSpaceId(): String? {
        return spaceId
    }

    override fun getCheckSpaceOwnerGuid(): String? {
        return userId
    }

    /**
     * Selection values bind positionally, so userId must stay first and spaceId second to match
     * the clause they are used with.
     */
    override fun getUniqueWhereArgs(): Array<String?>? {
        return arrayOf(this.userId, this.spaceId)
    }

    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            userId?.let {
                put("user_id", userId)
            }
            spaceId?.let {
                put("space_id", spaceId)
            }
            avatarUrl?.let {
                put("avatar_url", avatarUrl)
            }
            userName?.let {
                put("user_name", userName)
            }
            role?.let {
                put("role", role)
            }
            joinTime?.let {
                put("join_time", joinTime)
            }
            isActive?.let {
                put("is_active", it.toInt())
            }
        }
    }

    companion object {
        fun fromCursor(cursor: Cursor?): CoSpaceMember? {
            return cursor?.let {
                CoSpaceMember(
                    it.getString(it.getColumnIndex("user_id")),
                    it.getString(it.getColumnIndex("space_id")),
                    it.getString(it.getColumnIndex("avatar_url")),
                    it.getString(it.getColumnIndex("user_name")),
                    it.getInt(it.getColumnIndex("role")),
                    it.getLong(it.getColumnIndex("join_time")),
                    it.getInt(it.getColumnIndex("is_active")).toBoolean()
                )
            }
        }
    }
}
