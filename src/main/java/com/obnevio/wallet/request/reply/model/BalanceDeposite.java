/*
 * One product entry of LoadBalanceDepositeDataReply, with display strings for coins and promotion
 * and a defaultSelected flag for preselection.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * One recharge product. productValue and unitPrice are in hundredths (cents).
 */
public class BalanceDeposite {
    public String productCode;
    public int productValue;                 //充值得到的金额
    public int unitPrice;                    //售价
    public String everCoinDisplay;
    public String promotionName;
    public boolean defaultSelected;
}
