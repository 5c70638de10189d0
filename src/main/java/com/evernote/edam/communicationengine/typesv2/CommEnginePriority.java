/*
 * Maps two priorities to wire integers, IMMEDIATE as 0 and SUITABLE as 1; findByValue returns null
 * for any other value, such as 2.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TEnum;

public enum CommEnginePriority implements TEnum {
    IMMEDIATE(0),
    SUITABLE(1);
    
    private final int value;

    public static CommEnginePriority findByValue(int value) {
        switch (value) {
            case 0:
                return IMMEDIATE;
            case 1:
                return SUITABLE;
            default:
                return null;
        }
    }

    private CommEnginePriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
