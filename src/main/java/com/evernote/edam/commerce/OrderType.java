/*
 * Lists the order types with their wire numbers; findByValue maps 1, 101, 102 and 103 back to a
 * type and returns null for anything else, such as 2.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum OrderType
    implements TEnum
{

    PHYSICAL_ITEM_ORDER(1), RETURN_ORDER(101), REPLACEMENT_ORDER(102), REFUND_ORDER(103);

    private OrderType(int value)
    {
        this.value = value;
    }

    public static OrderType findByValue(int value)
    {
        switch (value)
        {
        default:
            return null;

        case 1:
            return PHYSICAL_ITEM_ORDER;

        case 101:
            return RETURN_ORDER;

        case 102:
            return REPLACEMENT_ORDER;

        case 103:
            return REFUND_ORDER;
        }
    }

    public int getValue()
    {
        return value;
    }

    private final int value;
}
