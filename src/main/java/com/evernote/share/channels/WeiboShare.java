/*
 * Shares to Weibo through the Weibo SDK's WbShareHandler and receives the outcome as its
 * WbShareCallback. init installs the SDK with the app key and redirect URL and creates the handler
 * on the current activity. dataPrepare turns ShareInfo into a WeiboMultiMessage, and realShare
 * sends it. The result comes back when onResultIntent passes the intent to the handler, which then
 * calls the success, cancel or fail method.
 */
package com.evernote.share.channels;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare extends BaseShare implements WbShareCallback {
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "https://weibo.example/wb/authCallback.action";

    public WeiboMultiMessage weiboMessage;
    public WbShareHandler shareHandler;

    @Override
    public boolean isChannelInstalled() {
        // Unlike the QQ and WeChat checks, this one needs only the activity, not anything created
        // in init.
        return null != activity && WbSdk.isWbInstall(activity);
    }

    @Override
    public void realShare() {
        if (null != shareHandler) {
            // 发送请求消息到微博，唤起微博分享界面
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    @Override
    public void init() {
        WbSdk.install(Evernote.getEvernoteApplicationContext(),
                new AuthInfo(Evernote.getEvernoteApplicationContext(),
                        APP_KEY, REDIRECT_URL, ""));
        // The handler is bound to the activity given to startShare; each startShare calls init
        // again, so a new handler is made for the new activity.
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    @Override
    public void dataPrepare(ShareInfo data) {
        weiboMessage = new WeiboMultiMessage();
        // Raw bytes are used first, then the bitmap; with neither, the image object is attached
        // empty.
        if (data.isMsgTypeImg()) {
            ImageObject imageObject = new ImageObject();
            if (null != data.thumbData) {
                imageObject.imageData = data.thumbData;
            } else if (null != data.getBmp()) {
                imageObject.setImageObject(data.getBmp());
            }
            weiboMessage.imageObject = imageObject;
        } else if (data.isFromEverconnCode()) {
            TextObject textObject = new TextObject();
            // 需要分享的链接
            textObject.actionUrl = data.targetUrl;
            // 分享的文本
            textObject.text = data.weiboDescription;
            weiboMessage.textObject = textObject;
        } else {
            WebpageObject webpageObject = new WebpageObject();
            // A new GUID is generated for every web page object.
            webpageObject.identify = (Utility.generateGUID());
            webpageObject.title = (data.title);
            webpageObject.description = (data.summary);
            webpageObject.actionUrl = (data.targetUrl);

            // 未提供缩略图时使用默认缩略图
            if (data.thumbData == null) {
                webpageObject.thumbData = getLauncherBitmapByteArray();
            } else {
                webpageObject.thumbData = data.thumbData;
            }
            weiboMessage.mediaObject = webpageObject;
        }
    }

    @Override
    public void onResultIntent(Intent data) {
        // Before init runs the handler is null and the result intent is ignored.
        if (null != shareHandler) {
            shareHandler.doResultIntent(data, this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        showShareSuccessToast();
        if (activity instanceof ProfileSharingActivity) {
            ((ProfileSharingActivity) activity).onShareSuccessBack(ShareChannels.WEIBO);
        }
    }

    @Override
    public void onWbShareCancel() {
        showShareCancelToast();
    }

    @Override
    public void onWbShareFail() {
        showShareFailedToast();
    }

    @Override
    public void onGATrackerEvent() {
    }
}
