/*
 * Names the table and columns for notebooks inside a space; each constant matches a column created
 * by CoSpaceNotebookTableUpgrade, where guid is the non-null primary key, the times are INTEGER
 * and the flags are INTEGER.
 */
package com.obnevio.cospace.database.constant

object CoSpaceNotebookTable {
    /**
     * The space_id index statement in CoSpaceNotebookTableUpgrade spells this name out literally,
     * so a rename must change both places.
     */
    const val TABLE_NAME = "co_space_notebook"

    /**
     * notebook对应的全局唯一id
     */
    const val GUID = "guid"

    /**
     * 空间notebook的名字
     */
    const val NAME = "name"

    /**
     * 空间id
     */
    const val SPACE_ID = "space_id"

    /**
     * 创建者的id
     */
    const val CREATE_USER_ID = "create_user_id"

    /**
     * 更新者的id
     */
    const val UPDATE_USER_ID = "update_user_id"

    /**
     * notebook的创建时间
     */
    const val CREATE_TIME = "create_time"

    /**
     * notebook的更新时间
     */
    const val UPDATE_TIME = "update_time"

    /**
     * notebook是否分享给了外部用户
     */
    const val HAS_OUTER = "has_outer"

    /**
     * notebook是否有效
     */
    const val IS_ACTIVE = "is_active"
}
