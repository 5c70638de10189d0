package com.evernote.config.constants;

/**
 * @Description: Configuration of Wechat Login V2.
 *
 **/
public class WechatLoginV2Constants {

    /**
     * Is user able to skip binding phone number when registering from Wechat entrance?
     */
    public static final String SKIP_BIND_PHONE_NUMBER_ENABLE = "skipBindPhoneNumberEnabled";
}
