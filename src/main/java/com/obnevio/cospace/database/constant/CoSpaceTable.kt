/*
 * Names the table and columns for spaces themselves, matching the CREATE TABLE in
 * CoSpaceTableUpgrade, where guid is the non-null primary key. The counts and flags are stored as
 * INTEGER columns. SHARE_ID maps to a column spelled shardId rather than in snake_case, so raw SQL
 * must use that exact spelling or go through the constant.
 */
package com.obnevio.cospace.database.constant

object CoSpaceTable {

    /**
     * Both owner_user_id and update_user_id indexes in CoSpaceTableUpgrade name co_space directly,
     * so a rename must also be made there.
     */
    const val TABLE_NAME = "co_space"

    /**
     * space对应的全局唯一id
     */
    const val GUID = "guid"

    /**
     * 空间名字
     */
    const val NAME = "name"

    /**
     * 创建者的id
     */
    const val OWNER_USER_ID = "owner_user_id"

    /**
     * 创建者的用户名
     */
    const val OWNER_USER_NAME = "owner_user_name"

    /**
     * space最新的更新者id
     */
    const val UPDATE_USER_ID = "update_user_id"

    /**
     * space最新的更新者的用户名
     */
    const val UPDATE_USER_NAME = "update_user_name"

    /**
     * space的创建时间
     */
    const val CREATE_TIME = "create_time"

    /**
     * space的更新时间
     */
    const val UPDATE_TIME = "update_time"

    /**
     * 是否分享出去的空间
     */
    const val IS_SHARING = "is_sharing"

    /**
     * space笔记的数量
     */
    const val NOTE_COUNT = "note_count"

    /**
     * space笔记本的数量
     */
    const val NOTEBOOK_COUNT = "notebook_count"

    /**
     * space成员的数量
     */
    const val MEMBER_COUNT = "member_count"

    /**
     * space如果是分享出去的空间，记录对应的ShardId
     */
    const val SHARE_ID = "shardId"

    /**
     * space是否有效
     */
    const val IS_ACTIVE = "is_active"

    /**
     * space的加入权限
     */
    const val JOIN_PERMISSION = "join_permission"
}
