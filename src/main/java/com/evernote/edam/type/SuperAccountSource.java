/*
 * Lists the source kinds a record can carry, each tied to the integer written on the wire;
 * findByValue maps 1 back to its constant and returns null otherwise.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum SuperAccountSource implements TEnum {
    TENCENT_SYNC(1);
    
    private final int value;

    private SuperAccountSource(int value) {
        this.value = value;
    }

    public static SuperAccountSource findByValue(int value) {
        switch (value) {
            case 1:
                return TENCENT_SYNC;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
