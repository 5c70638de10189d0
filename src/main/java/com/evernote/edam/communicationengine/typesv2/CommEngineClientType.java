/*
 * Lists the client platforms, each with the fixed integer it carries on the wire; getValue gives
 * the integer to write.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TEnum;

public enum CommEngineClientType implements TEnum {
    MAC(0),
    WINDOWS(1),
    IOS(2),
    ANDROID(3),
    WEB(4),
    CLIPPER(5),
    ION(6),
    UNKNOWN_CLIENT_TYPE(7),
    ANDROID_NEW(8);
    
    private final int value;

    /**
     * Matches codes explicitly rather than by ordinal. Any value outside 0 to 8, such as 9, yields
     * null, which callers must handle.
     */
    public static CommEngineClientType findByValue(int value) {
        switch (value) {
            case 0:
                return MAC;
            case 1:
                return WINDOWS;
            case 2:
                return IOS;
            case 3:
                return ANDROID;
            case 4:
                return WEB;
            case 5:
                return CLIPPER;
            case 6:
                return ION;
            case 7:
                return UNKNOWN_CLIENT_TYPE;
            case 8:
                return ANDROID_NEW;
            default:
                return null;
        }
    }

    private CommEngineClientType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
