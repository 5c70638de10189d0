/*
 * Names the table and columns for space membership rows; every column constant matches a column in
 * the CREATE TABLE of CoSpaceMemberTableUpgrade, where user_id and space_id together form the
 * primary key.
 */
package com.obnevio.cospace.database.constant

object CoSpaceMemberTable {

    /**
     * The upgrade code's index statements spell out co_space_member literally, so changing this
     * value alone leaves those indexes on the old table name.
     */
    const val TABLE_NAME = "co_space_member"

    /**
     * 用户id
     */
    const val USER_ID = "user_id"

    /**
     * 空间id
     */
    const val SPACE_ID = "space_id"

    /**
     * 用户头像
     */
    const val AVATAR_URL = "avatar_url"

    /**
     * 用户名
     */
    const val USER_NAME = "user_name"

    /**
     * 角色
     */
    const val ROLE = "role"

    /**
     * 加入时间
     */
    const val JOIN_TIME = "join_time"

    /**
     * 是否已经加入Space
     */
    const val IS_ACTIVE = "is_active"
}
