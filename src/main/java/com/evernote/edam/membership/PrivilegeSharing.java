/*
 * Maps the single sharing privilege MANAGE to wire number 1 and back. findByValue returns null for
 * any other number.
 */
package com.evernote.edam.membership;

import com.evernote.thrift.TEnum;

public enum PrivilegeSharing implements TEnum {
    MANAGE(1);
    
    private final int value;

    private PrivilegeSharing(int value) {
        this.value = value;
    }

    @Override // com.evernote.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    public static PrivilegeSharing findByValue(int value) {
        if (value != 1) {
            return null;
        }
        return MANAGE;
    }
}
