/*
 * Lists the payment channels an order may use, each with an integer code that equals its ordinal.
 */
package com.obnevio.wallet;

public enum PayType {
    ALIPAY_WEB(0),
    ALIPAY_APP(1),
    ALIPAY_H5(2),
    WXPAY_WEB(3),
    WXPAY_APP(4),
    WXPAY_H5(5),
    WXPAY_OFF(6),
    BALANCE_NON_ITUNES(7),
    BALANCE_ITUNES(8),
    ALIPAY(9),
    WXPAY(10),
    ITUNES_PAY(11),
    WXPAY_VOICE_NOTE(12),
    ALIPAY_VOICE_NOTE(13);

    private final int payType;
    PayType(int payType){
        this.payType=payType;
    }

    public int payType(){
        return this.payType;
    }
}
