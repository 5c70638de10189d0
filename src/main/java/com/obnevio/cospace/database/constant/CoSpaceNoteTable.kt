/*
 * Names the table and columns for notes held in a space; each constant matches a column created by
 * CoSpaceNoteTableUpgrade, where guid is the non-null primary key and the flag and count columns
 * are stored as INTEGER.
 */
package com.obnevio.cospace.database.constant

object CoSpaceNoteTable {
    const val TABLE_NAME = "co_space_note"

    /**
     * cospacenote对应的全局唯一id
     */
    const val GUID = "guid"

    /**
     * cospacenote对应的notebookguid
     */
    const val SPACE_NOTEBOOK_GUID = "space_notebook_guid"

    /**
     * cospacenote所属于的spaceid
     */
    const val SPACE_ID = "space_id"

    /**
     * cospacenote是否有外部用户
     */
    const val HAS_OUTER_USER = "has_outer_user"

    /**
     * cospacenote外部用户的数量
     */
    const val OUTER_USER_COUNT = "outer_user_count"

    /**
     * cospacenote是否有效
     */
    const val IS_ACTIVE = "is_active"
}
