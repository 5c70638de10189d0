/*
 * String constants for note sharing: paths appended to the account service URL to start and stop
 * public sharing, package names used for installed-app checks, and JSON keys read from the share
 * response.
 */
package com.obnevio.share.constant;

public class ShareConstants {

    public static final String EMPTY = "";

    public static final String CONTENT = "content";
    /**
     * Appended to the account's service URL by initShareForPublicData.
     */
    public static final String SHARE_FOR_PUBLIC  = "/third/share/note/v1/shareForPublic";

    /**
     * Appended to the account's service URL by stopPublicSharing.
     */
    public static final String WECHAT_V1_STOPSHARE = "/third/share/note/stopSharing";

    public static final String WECHAT_PKG_NAME   = "com.tencent.mm";
    public static final String QQ_PKG_NAME       = "com.tencent.mobileqq";
    public static final String WEWORK_PKG_NAME   = "com.tencent.wework";

    //契约
    public static final String TITLE     = "title";
    public static final String CODE      = "code";
    public static final String SUMMARY   = "summary";
    public static final String TARGETURL = "targetUrl";
    public static final String ICON      = "icon";
    public static final String MESSAGE   = "message";

}
