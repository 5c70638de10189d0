/*
 * Holds only the SMS confirmation code string.
 */
package com.obnevio.wallet.request.param.account;

public class VerifySmsConfirmationCodeRequest {

    public String code;

}
