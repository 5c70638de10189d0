/*
 * Reply that wraps one BalanceInfo, the wallet balance, in its balanceInfo field.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceInfo;

public class GetBalanceReply {

    public BalanceInfo balanceInfo;

}
