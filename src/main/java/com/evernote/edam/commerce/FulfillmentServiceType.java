/*
 * A closed set of seven fulfillment services, each tied to a fixed integer code from 1 to 7 for
 * serialization. getValue gives the code to write, and findByValue restores the constant when
 * reading.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum FulfillmentServiceType implements TEnum {
    SHIPWIRE(1),
    NET_LOGISTICS(2),
    INGRAM_MICRO(3),
    BORDER_JUMP(4),
    SHIPWIRE_GB(5),
    INGRAM_MICRO_DE(6),
    KERRY_CN(7);
    
    private final int value;

    private FulfillmentServiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps codes 1 to 7 to their constants. Any other code, such as 0 or 8, returns null, which a
     * reading struct treats as an unset field.
     */
    public static FulfillmentServiceType findByValue(int value) {
        switch (value) {
            case 1:
                return SHIPWIRE;
            case 2:
                return NET_LOGISTICS;
            case 3:
                return INGRAM_MICRO;
            case 4:
                return BORDER_JUMP;
            case 5:
                return SHIPWIRE_GB;
            case 6:
                return INGRAM_MICRO_DE;
            case 7:
                return KERRY_CN;
            default:
                return null;
        }
    }
}
