/*
 * Serializable holder of five public string fields; @Keep on the class and on each field stops
 * code shrinking from removing or renaming them.
 */
package com.evernote.sharing.wechatminiprogram;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class WeChatMiniProgramPostBean implements Serializable {

    @Keep
    public String userAgent;

    @Keep
    public String authToken;

    @Keep
    public String deviceId;

    @Keep
    public String noteGuid;

    @Keep
    public String businessNoteFlag;
}
