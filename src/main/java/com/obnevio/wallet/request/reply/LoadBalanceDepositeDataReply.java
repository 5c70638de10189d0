/*
 * Reply listing the BalanceDeposite recharge products on offer, together with a redemptionCode
 * string.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceDeposite;

import java.util.List;

public class LoadBalanceDepositeDataReply {

    public List<BalanceDeposite> balanceDeposites;
    public String redemptionCode;

}
