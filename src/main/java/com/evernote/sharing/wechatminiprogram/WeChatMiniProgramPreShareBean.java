package com.evernote.sharing.wechatminiprogram;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Defaults of -1 for code and status and empty strings mean fields missing from a response stay
 * non-null.
 */
@Keep
public class WeChatMiniProgramPreShareBean implements Serializable {

    @Keep
    public int code = -1;
    @Keep
    public String message = "";
    @Keep
    public Content content = new Content();

    /**
     * Explicit no-arg constructor, kept so the class can be created reflectively.
     */
    @Keep
    public WeChatMiniProgramPreShareBean() {}

    /**
     * Content is a static nested class, so it can be created without an enclosing bean and its
     * field initializers run when it is created reflectively.
     */
    @Keep
    public static class Content implements Serializable {

        @Keep
        public int status = -1;
        @Keep
        public String sharePath = "";
        @Keep
        public String message = "";
        @Keep
        public String enMessage = "";
        @Keep
        public String sharePic = "";
        @Keep
        public String shareIcon = "";
        @Keep
        public String webPageUrl = "";
        @Keep
        public String miniAppId = "";
        @Keep
        public String description = "";
        @Keep
        public String title = "";
        @Keep
        public int miniProgramType = 0;
    }


}
