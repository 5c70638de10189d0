/*
 * Maps each order promotion status to its wire integer, NONE to 0 and PAID to 1; findByValue
 * reverses this and returns null for any other integer.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum OrderPromotionStatus implements TEnum {
    NONE(0),
    PAID(1);
    
    private final int value;

    private OrderPromotionStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static OrderPromotionStatus findByValue(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return PAID;
            default:
                return null;
        }
    }
}
