/*
 * Gson model of the third-party binding status reply; VerifyUserInfoPresenter uses nickName only
 * when code is 200 and content holds a non-empty nickname.
 */
package com.evernote.ui.expungeuser.model;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyStatusResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("content")
    public Content content;

    public static final class Content {
        @SerializedName("nickname")
        public String nickName;
    }
}
