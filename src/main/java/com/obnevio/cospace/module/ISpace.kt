/*
 * Base contract for space entities: it holds active and tombstone flags and asks subclasses for
 * the ids used in cascade deletion, owner checks and unique row lookup, plus their ContentValues.
 */
package com.obnevio.cospace.module

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

abstract class ISpace(
        @SerializedName("isActive") open var isActive: Boolean? = true,
        @SerializedName("isTombstone") open var isTombstone: Boolean? = false) {

    fun tombstone() = isTombstone

    abstract fun getCascadeDeletionSpaceId(): String?
    abstract fun getCascadeDeletionNotebookId(): String?
    abstract fun getCheckSpaceOwnerGuid(): String?
    abstract fun getUniqueWhereArgs(): Array<String?>?
    abstract fun toContentValues(): ContentValues
}
