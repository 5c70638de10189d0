/*
 * Gathers the operation names for the profile service as string constants. They cover contacts,
 * shared privileges, joining, quitting and stopping sharing, public links, shared-user counts and
 * notifications. Being `const val` inside an object, each name is reached as
 * `ProfileServiceConstants.NAME` without an instance.
 */
package com.obnevio.profile.constants

object ProfileServiceConstants {
    /**
     * Changing a value changes the string that every user of that constant passes. Renaming a
     * constant only touches source.
     */
    const val FETCH_CONTACTED_USER_LIST = "fetchContactedUserList" //获取联系人列表
    const val SEARCH_CONTACTED_USER_LIST = "searchContactedUserList" //查找联系人列表
    const val SAVE_CONTACTED_USER = "saveContactedUser" //保存联系人到通讯录
    const val SAVE_SHARED_PRIVILEGE = "saveSharedPrivilege" //保存共享权限
    const val JOIN_SHARED_NOTE = "joinSharedNote" //加入共享笔记本
    const val SEND_PUBLIC_LINK_INVITATION_EMAIL = "sendPublicLinkInvitationEmail" //通过邮件发送邀请
    const val GET_PUBLIC_LINK = "getPublicLink" //获取共享链接
    const val SAVE_PUBLIC_LINK_PRIVILEGE = "savePublicLinkPrivilege" //共享链接下添加联系人或目录权限
    const val FETCH_CONTANTED_USER_BY_ID_LIST = "fetchContactedUserByIdList"
    const val FETCH_SHARED_PUBLIC_LINK_PRIVILEGE = "fetchSharedPublicLinkPrivilege" //共享链接下联系人或者目录范围变更
    const val QUIT_SHARING = "quitSharing" //退出共享笔记本
    const val STOP_SHARING = "stopSharing" //停止共享
    const val FETCH_SHARED_PRIVILEGE_BY_USER_ID = "fetchSharedPrivilegeByUserId" //获取共享用户的权限
    const val FETCH_VALID_SHARED_PRIVILEGE_LIST = "fetchValidSharedPrivilegeList" //显示共享的目录列表
    const val DELETE_SHARED_PRIVILEGE = "deleteSharedPrivilege" //删除共享目录
    const val UPDATE_PUBLIC_LINK_PRIVILEGE = "updatePublicLinkPrivilege" //关闭链接分享
    const val FETCH_VALID_SHARED_USER_COUNT = "fetchValidSharedUserCount" //共享目录/摘录/笔记的人数
    const val SEND_NOTIFICATION = "sendNotification"//发送共享提醒
}
