/*
 * Carries the encrypted new trade passcode together with the sign from the SMS check.
 */
package com.obnevio.wallet.request.param.account;

public class CreateTradePasscodeRequest {

    /**
     * RSA-encrypted MD5 of the new passcode; sign is the one returned by the SMS code check.
     */
    public String encryptedNewTradePasscode;
    public String sign;

}
