/*
 * Reply with a single boolean result for the create-trade-passcode request.
 */
package com.obnevio.wallet.request.reply.account;

public class CreateTradePasscodeReply {

    public boolean result;

}
