/*
 * Constant order matters: reordering changes the stored ordinals and their match with PRIVILEGE.
 */
package com.obnevio.profile.bean

/**
 * Edit privilege of a shared link. Callers store and compare ordinal(), which lines up with
 * EditPrivilegeFragment.PRIVILEGE (PUBLIC, REQUEST, PRIVATE).
 */
enum class EditPrivilege {
    EDIT_INVITATION,
    EDIT_ONLY,
    EDIT_DISABLE
}
