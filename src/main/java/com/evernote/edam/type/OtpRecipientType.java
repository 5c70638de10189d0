/*
 * Enum with a single member, PHONE_NUMBER, sent as the integer 1; findByValue returns it for 1 and
 * null for every other integer.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum OtpRecipientType implements TEnum {
    PHONE_NUMBER(1);
    
    private final int value;

    private OtpRecipientType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static OtpRecipientType findByValue(int value) {
        switch (value) {
            case 1:
                return PHONE_NUMBER;
            default:
                return null;
        }
    }
}
