package com.evernote.ui.cooperation;

/**
 * 空间角色
 */
public enum RoleEnum {
    ROLE_NONE(0),
    OWNER(1),
    MANAGER(2),
    MANAGER_CONTENT(3),
    MEMBER_READ_AND_WRITE(4),
    MEMBER_READ(5);

    private final int mRole;

    RoleEnum(int role) {
        this.mRole = role;
    }

    public int getRole() {
        // Each role reports its own value, so MANAGER (2) and MEMBER_READ_AND_WRITE (4) stay
        // distinct from MANAGER_CONTENT and MEMBER_READ.
        return mRole;
    }

    /**
     * 获取对应的角色
     */
    public static RoleEnum valueOf(int role) {
        for (RoleEnum value: RoleEnum.values()) {
            if (value.mRole == role) {
                // Input 2 yields MANAGER_CONTENT and 4 yields MEMBER_READ, and unknown values give
                // ROLE_NONE.
                if (value == MANAGER) {
                    return MANAGER_CONTENT;
                }
                if (value == MEMBER_READ_AND_WRITE) {
                    return MEMBER_READ;
                }
                return value;
            }
        }
        return ROLE_NONE;
    }
}
