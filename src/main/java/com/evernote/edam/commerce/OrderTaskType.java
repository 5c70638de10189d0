/*
 * Lists the kinds of order task with the numbers they carry on the wire; getValue gives the number
 * and findByValue maps it back. Values run 1 to 12 and then 101 to 103, so a number in the gap,
 * such as 50, has no task.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum OrderTaskType
    implements TEnum
{

    /**
     * Declaration order matches numeric order here, but ordinal() still differs from the value
     * after the jump: CHECK_REFUND_PAYMENT_STATUS has ordinal 12 and value 101.
     */
    CHECK_AUTHORIZE_PAYMENT_STATUS(1), SUBMIT_SHIPPING_ORDER(2), CHECK_SHIPPING_ORDER_PROCESSING_STATUS(3), CHECK_SHIPPING_STATUS(4), CAPTURE_SHIPMENT_PAYMENT(5), CHECK_CAPTURE_PAYMENT_STATUS(6), PROCESS_PENDING_PREORDER(7), CHECK_PREORDER_AUTHORIZE_PAYMENT_STATUS(8), DECREMENT_STOCK_COUNT(9), CHECK_EXTERNAL_PENDING_PAYMENT_STATUS(10), DETECT_DUPLICATE_ORDER(11), DETECT_PAYMENT_FRAUD(12), CHECK_REFUND_PAYMENT_STATUS(101), CHANGE_ORDER_STATUS(102), SEND_ORDER_CONFIRMATION_EMAIL(103);

    private OrderTaskType(int value)
    {
        this.value = value;
    }

    /**
     * Returns null for any number not listed, including 0 and 13, so a caller must handle null
     * before calling getValue on the result.
     */
    public static OrderTaskType findByValue(int value)
    {
        switch (value)
        {
        default:
            return null;

        case 1:
            return CHECK_AUTHORIZE_PAYMENT_STATUS;

        case 2:
            return SUBMIT_SHIPPING_ORDER;

        case 3:
            return CHECK_SHIPPING_ORDER_PROCESSING_STATUS;

        case 4:
            return CHECK_SHIPPING_STATUS;

        case 5:
            return CAPTURE_SHIPMENT_PAYMENT;

        case 6:
            return CHECK_CAPTURE_PAYMENT_STATUS;

        case 7:
            return PROCESS_PENDING_PREORDER;

        case 8:
            return CHECK_PREORDER_AUTHORIZE_PAYMENT_STATUS;

        case 9:
            return DECREMENT_STOCK_COUNT;

        case 10:
            return CHECK_EXTERNAL_PENDING_PAYMENT_STATUS;

        case 11:
            return DETECT_DUPLICATE_ORDER;

        case 12:
            return DETECT_PAYMENT_FRAUD;

        case 101:
            return CHECK_REFUND_PAYMENT_STATUS;

        case 102:
            return CHANGE_ORDER_STATUS;

        case 103:
            return SEND_ORDER_CONFIRMATION_EMAIL;
        }
    }

    public int getValue()
    {
        return value;
    }

    private final int value;
}
