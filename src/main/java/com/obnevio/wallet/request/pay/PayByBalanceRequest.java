/*
 * Names the order to pay from the balance and the client type.
 */
package com.obnevio.wallet.request.pay;

public class PayByBalanceRequest {

    public String orderNumber;
    public int clientType;

}
