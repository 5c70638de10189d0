/*
 * Plain holder of the bindCellPhone, bindTradePasscode, bindWechat and enable2Step flags, with the
 * cellPhone and wechatNickName strings.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Security state of the wallet account, as the accounts endpoint returns it.
 */
public class AccountInfo {
    public boolean bindCellPhone;
    public String cellPhone;
    public boolean bindTradePasscode;
    public boolean bindWechat;
    public String wechatNickName;
    public boolean enable2Step;
}
