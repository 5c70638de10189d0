/*
 * Reply to a confirmation code check, holding the sign string the server returns.
 */
package com.obnevio.wallet.request.reply.account;

/**
 * sign is empty when the code was wrong.
 */
public class VerifySmsConfirmationCodeReply {

    public String sign;

}
