/*
 * Contract for a screen that shows a WeChat login QR code, using request code 3001 and result
 * codes 4001 for bound and 4002 for unbound.
 */
package com.obnevio.everconnection.wxapi;

public interface WechatLoginBasicUI {

    public static final int REQUEST_SHOW_WECHAT_QRCODE = 3000 + 1;

    public static final int RESULT_WECHAT_BINDED = 4000 + 1;

    public static final int RESULT_WECHAT_NOT_BINDED = 4000 + 2;

    void showQrcodeError();

    WechatCommonActivity getTheActivity();

    void startQrcodeActivityForResult(String qrcodeUrl);
}
