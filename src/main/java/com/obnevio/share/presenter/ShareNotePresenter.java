/*
 * Carries out the share dialog's actions against the account's service. initShareForPublicData
 * posts the note's identifiers to make it public, then initShareForPublicDataResp parses the reply
 * and either copies the link or hands title, summary and link to the chosen channel.
 * stopPublicSharing posts a hashed request to end public sharing and reports the result by toast.
 * The loading indicator is shown before each request and dismissed on every outcome; for the
 * public share request its visibility also decides whether a late reply is still handled.
 */
package com.obnevio.share.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.wechatminiprogram.IWeChatMiniProgramBindingPhone;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramPresenter;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.share.constant.ShareConstants;
import com.obnevio.share.dialog.IShareNoteDialog;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.share.utils.ShareUtils;
import com.obnevio.share.weibo.WBEntryActivity;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareNotePresenter extends ShareBasePresenter implements IShareNotePresenter {

    /**
     * Used without null checks throughout, so it must be set for the presenter's lifetime.
     */
    public IShareNoteDialog iView;

    public ShareNotePresenter(Activity activity, IShareNoteDialog iView) {
        mActivity = activity;
        this.iView = iView;
    }

    /**
     * Failures here are only logged; the copied-link toast is shown only after the clip was set.
     */
    public final void copyToClipboard(String targetUrl) {
        try {
            ((ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", targetUrl));
            ToastUtils.showToast(R.string.copy_url);
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    @Override
    public WeChatMiniProgramPresenter createWeChatMiniProgramPresenter() {
        return new WeChatMiniProgramPresenter(this.mActivity,
                iView.getNoteGuid(), iView.isBusiness(), iView.getNoteStoreUrl());
    }

    @Override
    public void initShareForPublicData(final ShareChannels shareChannel){

        iView.loadingShow();
        // Built from the current account's service URL, so each account posts to its own service.
        final String url = Global.accountManager().getAccount().info().getServiceUrl() + ShareConstants.SHARE_FOR_PUBLIC;

        HttpRequestResponse shareForPublicHttpRequestResponse = new HttpRequestResponse() {
            @Override
            public void onFailure(int i, String msg) {
                // If the loading indicator is already hidden, the failure is dropped without a
                // toast.
                if (!iView.isLoadingShow()) {
                    return;
                }

                iView.loadingDismiss();

                // Order matters: a timeout message wins for any non-200 code, while an
                // unknown-host message is only matched when the code is 0; the raw message goes in
                // as status and is only logged.
                if (i != 200 && !TextUtil.isEmpty(msg) && msg.contains(SocketTimeoutException.class.getName())) {

                    showFailedToast(msg, mActivity.getResources().getString(R.string.processing_loading));

                } else if (i == 0 && !TextUtil.isEmpty(msg) && msg.contains(UnknownHostException.class.getName())) {

                    showFailedToast(msg, mActivity.getResources().getString(R.string.net_error));

                } else {
                    // An empty message makes showFailedToast fall back to the default failure
                    // string.
                    showFailedToast(msg, "");
                }
            }

            @Override
            public void onSuccess(int i, String msg) {
                // Same rule as onFailure: a reply arriving after the indicator was hidden is
                // ignored.
                if (!iView.isLoadingShow()) {
                    return;
                }

                initShareForPublicDataResp(shareChannel, i, msg);
            }
        };

        HttpRequest.getInstance().post()
                .tag(ShareNoteDialog.class)
                .url(url)
                .param("noteGuid", iView.getNoteGuid())
                .param("authToken",  getAuthToken())
                .param("deviceId", Utils.getDeviceId())
                .param("businessNoteFlag", iView.isBusiness() ? "1" : "0")
                .param("noteStoreUrl", iView.getNoteStoreUrl())
                .param("userAgent", UserAgentInterceptor.getUserAgentString())
                .enqueue(shareForPublicHttpRequestResponse);

    }

    /**
     * Expects JSON like
     * {"code":"200","content":{"status":"1","title":...,"summary":...,"targetUrl":...}}; any other
     * HTTP status code only gets the generic failure toast.
     */
    public final void initShareForPublicDataResp(ShareChannels shareChannel, int statusCode, String msg) {
        if (statusCode != 200) {
            iView.loadingDismiss();
            showFailedToast("", "");
            return;
        }
        try {

            JSONObject root = new JSONObject(msg);
            JSONObject content = root.optJSONObject(ShareConstants.CONTENT);
            String status = root.optString(ShareConstants.CODE);

            // optString turns a numeric code into text as well, so both 200 and "200" match.
            if (status.equals(String.valueOf(200))) {

                if (content.has("status") && content.optString("status").equals("1")) {

                    String title = content.optString(ShareConstants.TITLE);
                    String summary = content.optString(ShareConstants.SUMMARY);
                    String targetUrl = content.optString(ShareConstants.TARGETURL);

                    // A null channel means the caller only wants the link copied.
                    if (shareChannel == null) {
                        copyToClipboard(targetUrl);
                        iView.loadingDismiss();
                        return;
                    }

                    //支持微博跳转中间页面
                    if(shareChannel == ShareChannels.WEIBO){

                        WBEntryActivity.invoke(mActivity, new ShareInfo(title, summary, targetUrl));

                    }else{
                        ShareUtils.getInstance().shareDiversion(mActivity, shareChannel, new ShareInfo(title, summary, targetUrl));
                    }

                } else {
                    // A message inside content is preferred over the top-level one; if both are
                    // empty, no toast is shown at all.
                    if(content.has("message") && !TextUtils.isEmpty(content.optString("message"))){
                        showFailedToast("", content.optString("message"));
                    }else{
                        if(!TextUtils.isEmpty(root.optString("message"))){
                            showFailedToast("", root.optString("message"));
                        }
                    }
                }

                // Returning here skips the generic failure toast at the end for every code-200
                // reply.
                iView.loadingDismiss();
                return;

            } else {
                // After this toast the code still falls through to the dismissal and generic toast
                // below.
                if(!TextUtils.isEmpty(root.optString("message"))){
                    showFailedToast("", root.optString("message"));
                }
            }
        } catch (JSONException e) {
            LOGGER.error(e);
        }

        // Reached for a non-200 code inside the body or a body that is not valid JSON.
        iView.loadingDismiss();
        showFailedToast("", "");
    }

    @Override
    public boolean isInstallQQ() {
        // Shows the not-installed toast itself, so callers only act on the returned boolean.
        boolean result = Utils.isAppInstalled(mActivity, ShareConstants.QQ_PKG_NAME);
        if (!result) {
            ToastUtils.showToast(R.string.qq_not_installed);
        }
        return result;
    }

    @Override
    public boolean isInstallWeChat() {
        // The SDK check is tried first, then the package name; the toast appears only when both
        // fail.
        boolean result = getWxApi().isWXAppInstalled();
        if (!result) {
            result = Utils.isAppInstalled(mActivity, ShareConstants.WECHAT_PKG_NAME);
        }
        if (!result) {
            ToastUtils.showToast(R.string.yx_payment_wechat_not_installed);
        }
        return result;
    }

    @Override
    public void shareToWeChat() {
        // A bound mobile number starts sharing at once; otherwise the mini program presenter
        // checks binding and starts sharing only from bind, while unbind does nothing.
        String mobile = Global.accountManager().getAccount().info().getUserMobile();
        if (!TextUtil.isEmpty(mobile)) {
            getWeChatMiniAppPresenter().startShare();
        } else {
            getWeChatMiniAppPresenter().isBindingMobile(new IWeChatMiniProgramBindingPhone() {
                @Override
                public void bind() {
                    getWeChatMiniAppPresenter().startShare();
                }

                @Override
                public void unbind() {
                }
            });
        }
    }

    /**
     * status is only written to the log and msg is what the user sees; an empty msg shows the
     * default failure string, and no toast appears once the activity is null or destroyed.
     */
    public final void showFailedToast(String status, String msg) {

        try {
            LOGGER.error("FAILED: StatusCode is  " + status);
        } catch (Exception e) {
            LOGGER.error(e);
        }

        if(mActivity != null && !mActivity.isDestroyed()) {
            ToastUtils.showToast(TextUtil.isEmpty(msg) ? mActivity.getResources().getString(R.string.share_wechat_miniprogram_failed) : msg);
        }
    }


    @Override
    public void stopPublicSharing() {

        // Without a guid nothing is shown or sent; the error is only logged.
        if (TextUtil.isEmpty(iView.getNoteGuid())) {
            LOGGER.error("FAILED: NoteGuid is null");
            return;
        }

        iView.loadingShow();

        String timeStamp = String.valueOf(System.currentTimeMillis());
        // Hashes guid, timestamp and the suffix "ST" joined as text, e.g. guid "g1" and timeStamp
        // "123" give md5("g1123ST"); the same timeStamp is sent beside it.
        String token = md5(iView.getNoteGuid() + timeStamp + "ST");

        HttpRequestResponse stopPublicSharingHttpRequestResponse = new HttpRequestResponse() {
            @Override
            public void onFailure(int i, String msg) {
                // Unlike the public share request, this failure is handled even if the indicator
                // was already hidden.
                iView.loadingDismiss();

                LOGGER.error(msg);

                ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
            }

            @Override
            public void onSuccess(int i, String msg) {
                stopPublicSharingSuccess(i, msg);
            }
        };

        HttpRequest.getInstance().post()
                .url(Global.accountManager().getAccount().info().getServiceUrl() + ShareConstants.WECHAT_V1_STOPSHARE)
                .param("guid", iView.getNoteGuid())
                .param("timeStamp", timeStamp)
                .param("token", token)
                .param("userAgent", UserAgentInterceptor.getUserAgentString())
                .tag(ShareNoteDialog.class)
                .enqueue(stopPublicSharingHttpRequestResponse);
    }

    /**
     *关闭分享成功
     */
    public final void stopPublicSharingSuccess(int statusCode, String msg){

        // Dismissed before any check so every outcome hides the indicator.
        iView.loadingDismiss();

        if (statusCode != 200) {
            ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
            return;
        }

        try {
            JSONObject root = new JSONObject(msg);
            // Success needs a "code" field equal to "200"; a missing code, another value or
            // unparsable JSON all end in the failure toast.
            if (root.has(ShareConstants.CODE) && String.valueOf(200).equals(root.optString(ShareConstants.CODE))) {
                ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_success);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);

    }

}
