/*
 * Reply with a boxed Boolean enableTradePasscode, so it stays null when the field is never set.
 */
package com.obnevio.wallet.request.reply.account;

public class GetTradePasscodeSettingReply {

    public Boolean enableTradePasscode;

}
