package com.evernote.config.constants;

/**
 * @Description: Configuration of Wechat Mini Program.
 *
 **/
public class WechatMiniProgramConstants {

    /**
     * Is user able to share to Wechat ?
     */
    public static final String WECHAT_SHARE_ENABLE = "wechatShareEnabled";
}
