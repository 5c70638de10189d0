/*
 * Three optional public string codes; a new instance has all three null.
 */
package com.obnevio.wallet.request.orders;

/**
 * Body of the order creation request; codes left null are not sent.
 */
public class CreateOrderRequest {

    public String productCode;
    public String redemptionCode;
    public String offerCode;

}
