/*
 * Holds the content of one share (title, summary, target link, thumbnail bytes, image and icon
 * strings, mini-program details, a Weibo text and a Uri) as public fields that Gson can fill from
 * JSON. It also keeps a private Extra object for the message kind, the screen the share started
 * from, a bitmap, QR code bytes and article details. Extra is reachable only through the wrapper
 * methods here, so msgType only ever holds one of the three MSG_TYPE values and fromParam one of
 * the FROM_PARAM values. Callers set the kind and origin with the setMsgTypeTo* and setFrom*
 * methods and later branch on the matching is* queries. clone gives a copy with its own Extra, so
 * changing one copy's settings does not change the other.
 */
package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分享内容
 */
@Keep
public class ShareInfo implements Serializable {

    /**
     * 标题
     */
    @SerializedName(value = "title")
    public String title;

    /**
     * 摘要
     */
    @SerializedName(value = "summary", alternate = {"description", "content"})
    public String summary;

    /**
     * On input Gson accepts "targetUrl", "url" or "sharedUrl" for this field, and on output it
     * always writes "targetUrl"; summary above works the same way with "description" and
     * "content".
     */
    @SerializedName(value = "targetUrl", alternate = {"url", "sharedUrl"})
    public String targetUrl;

    /**
     * Raw thumbnail bytes; clone shares this array, so writing into it changes every copy.
     */
    @SerializedName(value = "thumbData")
    public byte[] thumbData;

    @SerializedName(value = "senderName")
    public String senderName;

    public String image;

    public String icon;

    /**
     * 关于小程序的各种信息
     */
    public String wxMiniAppId;
    public String wxMiniAppImage;
    public int wxMiniAppType;
    public String wxMiniAppIcon;
    public String wxMiniAppPath;

    /**
     * 对接口给的 iconUrl 字段的兼容
     */
    @SerializedName(value = "iconUrl")
    public String promotionShareIcon;

    /**
     * 新浪微博分享描述
     */
    public String weiboDescription;

    /**
     * clone copies this reference, so a copy points at the same Uri.
     */
    public Uri uri;

    /**
     * Created in the field initializer so that every constructor has it; the accessors below use
     * it with no null check, and clone swaps in a fresh instance.
     */
    private Extra mExtra = new Extra();

    /**
     * A non-static inner class with a private constructor, so only ShareInfo can create one and
     * outside code reads or changes it only through the wrapper methods.
     */
    @Keep
    public class Extra implements Serializable {

        /**
         * Message kinds; exactly one of isMsgTypeCommon, isMsgTypeImg and isMsgTypeFile is true at
         * any time.
         */
        public static final int MSG_TYPE_COMMON = 0;
        public static final int MSG_TYPE_IMG = 1;
        public static final int MSG_TYPE_FILE = 2;

        /**
         * Screens a share can come from; 0 is the default until a setFrom* method is called.
         */
        public static final int FROM_PARAM_UNKNOWN = 0;
        public static final int FROM_PARAM_USER_HOME_PAGE = 1;
        public static final int FROM_PARAM_SHARE_IMG = 2;
        public static final int FROM_PARAM_PUBLIC_NOTE_DETAIL = 3;
        public static final int FROM_PARAM_EVERHUB_NOTE_DETAIL = 4;
        public static final int FROM_PARAM_CATEGORY_AGGREGATION = 5;
        public static final int FROM_PARAM_TOPIC_LIST = 6;
        public static final int FROM_PARAM_TAG_TOPIC_LIST = 7;
        public static final int FROM_PARAM_FOLLOW_LIST_NO_FANS = 8;
        public static final int FROM_PARAM_EVER_CONN_CODE = 9;

        public int msgType;

        public int fromParam;

        public Bitmap bitmap;

        public byte[] wxQrCode;

        public boolean isClipper;

        public boolean displayMiniAppOnWxMsg;

        /**
         * The article fields have no separate setters; setArticleInfo writes all three at once and
         * the getters read them back.
         */
        private String articleImg;
        private String articleAuthor;
        private String articleAuthorAvatar;
        public long publishTime;
        private int shareType;

        /**
         * Both defaults are 0, the same as Java's field defaults, but setting them here ties the
         * starting state to the named constants.
         */
        private Extra() {
            msgType = MSG_TYPE_COMMON;
            fromParam = FROM_PARAM_UNKNOWN;
        }
    }

    /**
     * Leaves every public field null or 0, with Extra at its defaults; clone uses this constructor
     * before copying fields in.
     */
    public ShareInfo() {
    }

    /**
     * false until setIsClipper(true) is called.
     */
    public boolean isClipper() {
        return mExtra.isClipper;
    }

    public ShareInfo(String title, String summary, String targetUrl) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    /**
     * Like the three-argument constructor, but also sets image and senderName; icon and the
     * mini-program fields stay null.
     */
    public ShareInfo(String title, String summary, String targetUrl, String image, String senderName) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.image = image;
        this.senderName = senderName;
    }

    public void setIsClipper(boolean isClipper) {
        mExtra.isClipper = isClipper;
    }

    public Bitmap getBmp() {
        return mExtra.bitmap;
    }

    public long getPublishTime() {
        return mExtra.publishTime;
    }

    public int getShareType() {
        return mExtra.shareType;
    }

    public void setBmp(Bitmap bmp) {
        mExtra.bitmap = bmp;
    }

    public void setWxQrCode(byte[] wxQrCode) {
        mExtra.wxQrCode = wxQrCode;
    }

    public byte[] getWxQrCode() {
        return mExtra.wxQrCode;
    }

    public boolean isMsgTypeCommon() {
        return mExtra.msgType == Extra.MSG_TYPE_COMMON;
    }

    public boolean isMsgTypeImg() {
        return mExtra.msgType == Extra.MSG_TYPE_IMG;
    }

    public boolean isMsgTypeFile() {
        return mExtra.msgType == Extra.MSG_TYPE_FILE;
    }

    public void setMsgTypeToCommon() {
        mExtra.msgType = Extra.MSG_TYPE_COMMON;
    }

    public void setMsgTypeToImg() {
        mExtra.msgType = Extra.MSG_TYPE_IMG;
    }

    public void setMsgTypeToFile() {
        mExtra.msgType = Extra.MSG_TYPE_FILE;
    }

    public void enableDisplayMiniAppOnWxMsg() {
        mExtra.displayMiniAppOnWxMsg = true;
    }

    public void disableDisplayMiniAppOnWxMsg() {
        mExtra.displayMiniAppOnWxMsg = false;
    }

    public boolean isDisplayMiniAppOnWxMsg() {
        return mExtra.displayMiniAppOnWxMsg;
    }

    /**
     * Each setFrom* overwrites fromParam, so the last call wins.
     */
    public void setFromUserHomePage() {
        mExtra.fromParam = Extra.FROM_PARAM_USER_HOME_PAGE;
    }

    public void setFromShareImg() {
        mExtra.fromParam = Extra.FROM_PARAM_SHARE_IMG;
    }

    public void setFromPublicNoteDetail() {
        mExtra.fromParam = Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
    }

    public void setFromEverHubNoteDetail() {
        mExtra.fromParam = Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
    }

    public void setPublishTime(long publishTime) {
        mExtra.publishTime = publishTime;
    }

    public void setShareType(int shareType) {
        mExtra.shareType = shareType;
    }

    /**
     * No is* query here tests this value, so after this call every isFrom* method returns false,
     * isFromTypeUnkown included.
     */
    public void setFromCategoryAggregation() {
        mExtra.fromParam = Extra.FROM_PARAM_CATEGORY_AGGREGATION;
    }

    public void setFromTopicList() {
        mExtra.fromParam = Extra.FROM_PARAM_TOPIC_LIST;
    }

    public void setFromEverconnCode() {
        mExtra.fromParam = Extra.FROM_PARAM_EVER_CONN_CODE;
    }

    public void setFromTagTopicList() {
        mExtra.fromParam = Extra.FROM_PARAM_TAG_TOPIC_LIST;
    }

    public void setFromFollowListNoFans() {
        mExtra.fromParam = Extra.FROM_PARAM_FOLLOW_LIST_NO_FANS;
    }


    public String getArticleAuthorAvatar() {
        return mExtra.articleAuthorAvatar;
    }

    public String getArticleAuthor() {
        return mExtra.articleAuthor;
    }

    public String getArticleImg() {
        return mExtra.articleImg;
    }

    /**
     * True only until any setFrom* is called, since no setter puts fromParam back to 0.
     */
    public boolean isFromTypeUnkown() {
        return mExtra.fromParam == Extra.FROM_PARAM_UNKNOWN;
    }

    public boolean isFromUserHomePage() {
        return mExtra.fromParam == Extra.FROM_PARAM_USER_HOME_PAGE;
    }

    public boolean isFromShareImg() {
        return mExtra.fromParam == Extra.FROM_PARAM_SHARE_IMG;
    }

    public boolean isFromPublicNoteDetail() {
        return mExtra.fromParam == Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
    }

    public boolean isFromEverHubNoteDetail() {
        return mExtra.fromParam == Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
    }

    public boolean isFromTopicList() {
        return mExtra.fromParam == Extra.FROM_PARAM_TOPIC_LIST;
    }

    public boolean isFromTagTopicList() {
        return mExtra.fromParam == Extra.FROM_PARAM_TAG_TOPIC_LIST;
    }

    public boolean isFromFollowListNoFans() {
        return mExtra.fromParam == Extra.FROM_PARAM_FOLLOW_LIST_NO_FANS;
    }

    public boolean isFromEverconnCode() {
        return mExtra.fromParam == Extra.FROM_PARAM_EVER_CONN_CODE;
    }

    /**
     * The argument order (image, author, avatar) differs from the order of assignment; only the
     * argument order matters to callers.
     */
    public void setArticleInfo(String articleImg, String articleAuthor, String articleAuthorAvatar) {
        mExtra.articleAuthor = articleAuthor;
        mExtra.articleImg = articleImg;
        mExtra.articleAuthorAvatar = articleAuthorAvatar;
    }

    @NonNull
    @Override
    public ShareInfo clone() {
        // Strings are immutable, so sharing them is harmless; thumbData, the Uri and, below, the
        // bitmap and QR code bytes are shared by reference, not duplicated.
        ShareInfo copy = new ShareInfo();
        copy.title = title;
        copy.summary = summary;
        copy.targetUrl = targetUrl;
        copy.thumbData = thumbData;
        copy.senderName = senderName;
        copy.image = image;
        copy.icon = icon;
        copy.wxMiniAppId = wxMiniAppId;
        copy.wxMiniAppImage = wxMiniAppImage;
        copy.wxMiniAppIcon = wxMiniAppIcon;
        copy.promotionShareIcon = promotionShareIcon;
        copy.weiboDescription = weiboDescription;
        copy.wxMiniAppType = wxMiniAppType;
        copy.wxMiniAppPath = wxMiniAppPath;
        copy.uri = uri;

        // A new Extra keeps later setMsgTypeTo*, setFrom* and setArticleInfo calls on the copy
        // from reaching the original.
        Extra extraCopy = new Extra();
        extraCopy.isClipper = mExtra.isClipper;
        extraCopy.displayMiniAppOnWxMsg = mExtra.displayMiniAppOnWxMsg;
        extraCopy.bitmap = mExtra.bitmap;
        extraCopy.wxQrCode = mExtra.wxQrCode;
        extraCopy.publishTime = mExtra.publishTime;
        extraCopy.fromParam = mExtra.fromParam;
        extraCopy.msgType = mExtra.msgType;
        extraCopy.articleAuthor = mExtra.articleAuthor;
        extraCopy.articleImg = mExtra.articleImg;
        extraCopy.articleAuthorAvatar = mExtra.articleAuthorAvatar;
        extraCopy.shareType = mExtra.shareType;

        copy.mExtra = extraCopy;
        return copy;
    }
}
