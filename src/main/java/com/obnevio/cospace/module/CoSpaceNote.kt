/*
 * Holds a note's placement in a space, with its space notebook, outer-user flag and count, and
 * converts it between JSON fields, a ContentValues row and a Cursor row. toContentValues writes
 * only non-null fields, and fromCursor rebuilds an entry from the cursor's current row. The ISpace
 * overrides expose the note guid, notebook guid and space id used as keys. The tombstone flag goes
 * to ISpace but is not written to the row.
 */
package com.obnevio.cospace.module

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import ext.kotlin.toBoolean
import ext.kotlin.toInt

data class CoSpaceNote(
    @SerializedName("guid")
    var guid: String?,
    @SerializedName("spaceNotebookGuid")
    var spaceNotebookGuid: String?,
    @SerializedName("spaceId")
    var spaceId: String?,
    @SerializedName("hasOuterUser")
    var hasOuterUser: Boolean?,
    @SerializedName("outerUserCount")
    var outerUserCount: Int?,
    @SerializedName("isActive")
    override var isActive: Boolean? = true,
    @SerializedName("isTombstone")
    override var isTombstone: Boolean? = false,
) : ISpace(isTombstone) {
    /**
     * Key-only form in which the notebook, outer-user fields and isActive are null, so
     * toContentValues writes only guid and space_id; unlike the member's key-only constructor,
     * isTombstone defaults to false.
     */
    constructor(
        guid: String?, spaceId: String?, isTombstone: Boolean? = false
    ) : this(guid, null, spaceId, null, null, null, isTombstone)

    constructor(
        guid: String?, spaceNotebookGuid: String?, spaceId: String?,
        hasOuterUser: Boolean?, outerUserCount: Int?, isActive: Boolean? = true
    ) : this(guid, spaceNotebookGuid, spaceId, hasOuterUser, outerUserCount, isActive, false)

    override fun getCascadeDeletionNotebookId(): String? {
        return spaceNotebookGuid
    }

    override fun getCascadeDeletionSpaceId(): String? {
        return spaceId
    }

    override fun getCheckSpaceOwnerGuid(): String? {
        return guid
    }

    override fun getUniqueWhereArgs(): Array<String?>? {
        return arrayOf(guid, spaceId)
    }

    /**
     * Booleans are stored through toInt and read back through toBoolean in fromCursor; a null
     * field is skipped, so an update leaves that column as it was.
     */
    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            guid?.let {
                put("guid", guid)
            }
            spaceNotebookGuid?.let {
                put("space_notebook_guid", spaceNotebookGuid)
            }
            spaceId?.let {
                put("space_id", spaceId)
            }
            hasOuterUser?.let {
                put("has_outer_user", it.toInt())
            }
            outerUserCount?.let {
                put("outer_user_count", outerUserCount)
            }
            isActive?.let {
                put("is_active", it.toInt())
            }
        }
    }

    companion object {
        fun fromCursor(cursor: Cursor?): CoSpaceNote? {
            return cursor?.let {
                CoSpaceNote(
                    it.getString(it.getColumnIndex("guid")),
                    it.getString(it.getColumnIndex("space_notebook_guid")),
                    it.getString(it.getColumnIndex("space_id")),
                    it.getInt(it.getColumnIndex("has_outer_user"))
                        .toBoolean(),
                    it.getInt(it.getColumnIndex("outer_user_count")),
                    it.getInt(it.getColumnIndex("is_active")).toBoolean()
                )
            }
        }
    }
}
