/*
 * Pairs an order number with the encrypted current trade passcode.
 */
package com.obnevio.wallet.request.param.account;

public class VerifyTradePasscodeRequest {

    public String orderNo;
    public String encryptedCurrentTradePasscode;

}
