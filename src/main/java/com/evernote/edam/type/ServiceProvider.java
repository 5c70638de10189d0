/*
 * Maps the two service providers to the integer codes 0 and 1 used on the wire.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum ServiceProvider implements TEnum {

    GOOGLE(0),
    FACEBOOK(1);
    private final int value;

    private ServiceProvider(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code other than 0 or 1, so callers must handle null.
     */
    public static ServiceProvider findByValue(int value) {
        switch (value) {
            case 0:
                return GOOGLE;
            case 1:
                return FACEBOOK;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
