/*
 * Shares to QQ through the Tencent SDK and also receives the SDK's callbacks as its IUiListener.
 * init creates the Tencent instance that both the install check and realShare need, and
 * dataPrepare fills a Bundle with either a local image path or a link card. Once onResultIntent
 * hands the result intent to the SDK, the outcome arrives through onComplete, onError or onCancel.
 * The same class covers QZone when it is built with shareToQzone true.
 */
package com.evernote.share.channels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.FileUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obnevio.rxbus.RxBus;
import com.obnevio.share.bean.ShareBusBean;

import java.io.File;

public class QQShareUtil extends BaseShare implements IUiListener {
    public Bundle shareParams;
    public boolean shareToQzone = false;
    public Tencent tencent;

    public QQShareUtil(boolean shareToQzone) {
        this.shareToQzone = shareToQzone;
    }

    @Override
    public boolean isChannelInstalled() {
        // False when init left tencent null, so startShare stops with its not-installed toast.
        return null != tencent && tencent.isQQInstalled(activity);
    }

    @Override
    public void init() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.obnevio.everconnection");
    }

    @Override
    public void realShare() {
        if (null != tencent) {
            tencent.shareToQQ(activity, shareParams, this);
        }
    }

    @Override
    public void dataPrepare(ShareInfo data) {
        shareParams = new Bundle();
        // When saving returns null the Bundle gets no request type and no image, and only the
        // optional cflag can be added.
        if (data.isMsgTypeImg()) {
            File saveFile = FileUtils.saveBitmapAsFile(true, Evernote.getEvernoteApplicationContext(), "share_card", data.getBmp());
            if (saveFile != null) {
                shareParams.putInt("req_type", 5);
                shareParams.putString("imageLocalUrl", saveFile.getAbsolutePath());
            }
        } else {
            shareParams.putInt("req_type", 1);
            shareParams.putString("title", data.title);
            shareParams.putString("summary", data.summary);
            shareParams.putString("targetUrl", data.targetUrl);
            // A remote icon URL takes priority; only without one is a local thumbnail file
            // written, using the drawable thumbnail when no thumbData is given.
            if (!TextUtils.isEmpty(data.wxMiniAppIcon)){
                shareParams.putString("imageUrl", data.wxMiniAppIcon);
            } else {
                File thumbFile = null;
                if (null == data.thumbData) {
                    thumbFile = getLocalImageFile(getLauncherBitmapByteArray());
                } else {
                    thumbFile = getLocalImageFile(data.thumbData);
                }
                if (null != thumbFile) {
                    shareParams.putString("imageLocalUrl", thumbFile.getAbsolutePath());
                }
            }
        }
        // Added after either branch, so QZone shares carry the same payload as QQ ones.
        if (shareToQzone) {
            shareParams.putInt("cflag", 1);
        }
    }

    @Override
    public void onComplete(Object o) {
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = true;
        RxBus.getInstance().post(shareBusBean);
        showShareSuccessToast();
        // Only a ProfileSharingActivity host is told about the success; other hosts get just the
        // bus event and the toast.
        if (activity instanceof ProfileSharingActivity) {
            ((ProfileSharingActivity) activity).onShareSuccessBack(ShareChannels.QQ);
        }
    }

    @Override
    public void onError(UiError uiError) {
        showShareFailedToast();
    }

    @Override
    public void onCancel() {
        showShareCancelToast();
    }

    @Override
    public void onWarning(int i) {
        LOGGER.warn(Integer.valueOf(i));
    }

    @Override
    public void onResultIntent(Intent data) {
        Tencent.handleResultData(data, this);
    }

    @Override
    public void onGATrackerEvent() {
    }
}
