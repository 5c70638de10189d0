/*
 * Holds one integer price per payment channel, keyed by field name.
 */
package com.obnevio.wallet.request.reply.model;

public class RealPrice {

    public int wxpay;
    public int alipay;

}
