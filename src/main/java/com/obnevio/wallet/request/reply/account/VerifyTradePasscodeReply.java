/*
 * Reply with one boolean result for the trade passcode verification request.
 */
package com.obnevio.wallet.request.reply.account;

public class VerifyTradePasscodeReply {

    public boolean result;

}
