/*
 * Maps each login status constant to a fixed integer code through getValue, and findByValue turns
 * a received integer back into its constant, giving null for any code outside 0 to 7.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TEnum;

public enum LoginStatus implements TEnum {
    UNKNOWN(0),
    INVALID_FORMAT(1),
    NOT_FOUND(2),
    INVITE_PENDING(3),
    PASSWORD_RESET(4),
    PASSWORD(5),
    SSO(6),
    UNSUPPORT_NOT_ET(7);

    private final int value;

    LoginStatus(int value) {
        this.value = value;
    }

    @Override // com.evernote.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Callers must handle a null result, because a code such as 8 or -1 falls through to the
     * default branch.
     */
    public static LoginStatus findByValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return INVALID_FORMAT;
            case 2:
                return NOT_FOUND;
            case 3:
                return INVITE_PENDING;
            case 4:
                return PASSWORD_RESET;
            case 5:
                return PASSWORD;
            case 6:
                return SSO;
            case 7:
                return UNSUPPORT_NOT_ET;
            default:
                return null;
        }
    }
}
