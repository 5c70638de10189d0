/*
 * Lists the order states with the fixed numbers they carry on the wire, and maps a number back to
 * its state. getValue gives the number and findByValue reverses it, returning null for any number
 * outside the listed set, such as 0, 17 or 100.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum OrderStatus
    implements TEnum
{

    /**
     * Declaration order differs from numeric order, so ordinal() is not the wire value: UNSHIPPED
     * has ordinal 6 but value 3.
     */
    NEW(1), ACCEPTED(2), PENDING_PAYMENT(12), PENDING_DUPLICATE_CHECK(13), PENDING_FRAUD_CHECK(14), PROCESSING(15), UNSHIPPED(3), SHIPPING(4), SHIPPED(5), 
    COMPLETED(6), HELD(7), CANCELED(8), PREORDER_ACCEPTED(9), PREORDER_UNSHIPPED(10), REJECTED(11), USER_CANCELED(16), ADMIN_CANCELED(101), ADMIN_CLOSED(102), 
    ADMIN_PRIORITIZED_UNSHIPPED(103);

    private OrderStatus(int value)
    {
        this.value = value;
    }

    /**
     * For example, 12 returns PENDING_PAYMENT and 101 returns ADMIN_CANCELED; the cases follow
     * declaration order, not numeric order.
     */
    public static OrderStatus findByValue(int value)
    {
        switch (value)
        {
        default:
            return null;

        case 1:
            return NEW;

        case 2:
            return ACCEPTED;

        case 12:
            return PENDING_PAYMENT;

        case 13:
            return PENDING_DUPLICATE_CHECK;

        case 14:
            return PENDING_FRAUD_CHECK;

        case 15:
            return PROCESSING;

        case 3:
            return UNSHIPPED;

        case 4:
            return SHIPPING;

        case 5:
            return SHIPPED;

        case 6:
            return COMPLETED;

        case 7:
            return HELD;

        case 8:
            return CANCELED;

        case 9:
            return PREORDER_ACCEPTED;

        case 10:
            return PREORDER_UNSHIPPED;

        case 11:
            return REJECTED;

        case 16:
            return USER_CANCELED;

        case 101:
            return ADMIN_CANCELED;

        case 102:
            return ADMIN_CLOSED;

        case 103:
            return ADMIN_PRIORITIZED_UNSHIPPED;
        }
    }

    public int getValue()
    {
        return value;
    }

    private final int value;
}
