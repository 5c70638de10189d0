/*
 * Builds a WeChat SDK SendMessageToWX request from ShareInfo and sends it through IWXAPI. init
 * fetches and registers the API object, which both the install check and realShare depend on.
 * dataPrepare builds a mini program or web page card for common messages, image bytes or a path
 * for image messages, or a local file path for file messages. The scene stored in the request
 * decides where the message goes; the int constructor sets it, and with the boolean constructor it
 * stays at the session default.
 */
package com.evernote.share.channels;

import android.net.Uri;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.everconnection.wxapi.WechatUtil;

import java.io.File;

public class WechatShare extends BaseShare {

    public boolean shareToTimeline = false; //是否分享到朋友圈
    public static final String WECHAT_SHARE_TRANSACTION = "yxbj_wechat_share_transaction";
    public SendMessageToWX.Req shareRequest;
    public IWXAPI wxapi;
    /**
     * Starts as the chat session scene; only the int constructor changes it.
     */
    public int scence = SendMessageToWX.Req.WXSceneSession;

    public WechatShare(int scence) {
        this.scence = scence;
    }

    public WechatShare(boolean shareToTimeline) {
        this.shareToTimeline = shareToTimeline;
    }

    @Override
    public boolean isChannelInstalled() {
        return null != wxapi && null != activity && WechatUtil.checkWechatInstallation(wxapi, activity);
    }

    @Override
    public void init() {
        wxapi = WechatUtil.getWXAPI();
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void realShare() {
        if (null != wxapi) {
            wxapi.sendReq(shareRequest);
        }
    }

    @Override
    public void dataPrepare(ShareInfo data) {
        WXMediaMessage mediaMsg = null;
        shareRequest = new SendMessageToWX.Req();
        // Only the first matching type check runs, in the order common, image, file.
        if (data.isMsgTypeCommon()) {
            // Timeline posts never get the mini program card, even when ShareInfo asks for one,
            // and fall back to a web page object.
            if (scence != SendMessageToWX.Req.WXSceneTimeline && data.isDisplayMiniAppOnWxMsg()) {
                // 小程序分享
                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                // 兼容低版本的网页链接
                miniProgramObject.webpageUrl = (data.targetUrl);
                // 是否使用正式版，0-正式版；1-开发版；2-体验版
                miniProgramObject.miniprogramType = (data.wxMiniAppType);
                // 正式版原始 ID
                miniProgramObject.userName = (data.wxMiniAppId);
                // 小程序页面路径
                miniProgramObject.path = (data.wxMiniAppPath);
                // 小程序对象
                mediaMsg = new WXMediaMessage(miniProgramObject);
                shareRequest.transaction = String.valueOf("yxbj_wechat_mini_program_share_transaction");
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = data.targetUrl;
                mediaMsg = new WXMediaMessage(webpage);
                shareRequest.transaction = String.valueOf(WECHAT_SHARE_TRANSACTION);
            }
            mediaMsg.title = data.title;
            mediaMsg.description = data.summary;
            // 未提供缩略图时使用默认缩略图
            if (null == data.thumbData) {
                mediaMsg.thumbData = getLauncherBitmapByteArray();
            } else {
                mediaMsg.thumbData = data.thumbData;
            }
        } else if (data.isMsgTypeImg()) {
            mediaMsg = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();
            // Raw bytes win over a path; if neither thumbData nor image is set, the image object
            // is sent empty.
            if (null != data.thumbData) {
                imgObj.imageData = data.thumbData;
            } else if (!TextUtils.isEmpty(data.image)) {
                imgObj.imagePath = data.image;
            }
            mediaMsg.mediaObject = imgObj;
            shareRequest.transaction = String.valueOf(WECHAT_SHARE_TRANSACTION);
        } else if (data.isMsgTypeFile()) {
            mediaMsg = new WXMediaMessage();
            WXFileObject fileObject = new WXFileObject();
            Uri uri = data.uri;
            // With a null uri the file object has no path and the message has no title.
            if (null != uri) {
                fileObject.filePath = uri.getPath();
                mediaMsg.title = new File(uri.getPath()).getName();
            }
            mediaMsg.mediaObject = fileObject;
            shareRequest.transaction = String.valueOf(WECHAT_SHARE_TRANSACTION);
        }

        // If none of the three type checks matched, mediaMsg is still null here and the request
        // carries no message.
        shareRequest.message = mediaMsg;
        shareRequest.scene = scence;
    }

    @Override
    public void onGATrackerEvent() {
    }
}
