/*
 * Enum with a single member, carried as the integer 1; findByValue maps 1 back to that member and
 * any other integer to null.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum Provider implements TEnum {
    TENCENT(1);
    
    private final int value;

    private Provider(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static Provider findByValue(int value) {
        switch (value) {
            case 1:
                return TENCENT;
            default:
                return null;
        }
    }
}
