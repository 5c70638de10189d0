/*
 * Shares a note to WeChat as a mini-program card and checks or stops that share on the server.
 * startShare first makes sure WeChat is present, then requestPreShare resets the polling clock and
 * loopPreShare posts to the preShare endpoint. onSuccessPreShare then does one of three things: it
 * polls again every five seconds while the server answers status 6, it gives up after sixty
 * seconds, or it builds a thumbnail and hands a SendMessageToWX request to WeChat.
 * checkNoteIsSharing and stopPublicSharing sign their requests with an MD5 token and report
 * through a callback or a toast. A shared progress dialog gates the preShare callbacks, and
 * isBindingMobile separately asks the login service whether the account has a phone identity.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.userstore.LoginIdentityType;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatMiniProgramPresenter {

    public static final String WECHAT_MINI_PROGRAM_SHARE_TRANSACTION = "yxbj_wechat_mini_program_share_transaction";
    public static final int WECHAT_MINI_PROGRAM_RESULT_CODE = 22021;
    /**
     * Compared both with HTTP status codes and, as the string "200", with the "code" field inside
     * JSON response bodies.
     */
    public static final int HTTP_SUCCESS = 200;

    /**
     * These paths are appended to the account's service URL, not to mNoteStoreUrl; the note store
     * URL travels only as a request parameter.
     */
    public static final String WECHAT_V1_NOTECHECK = "/third/share/note/check";
    public static final String WECHAT_V1_PRESHARE = "/third/share/note/v1/preShare";
    public static final String WECHAT_V1_STOPSHARE = "/third/share/note/stopSharing";

    /**
     * Fully qualified exception class names. loopPreShare searches failure bodies for them to pick
     * a more specific toast.
     */
    public static final String SOCKET_TIMEOUT_EXCEPTION = SocketTimeoutException.class.getName();
    public static final String SOCKET_UNKONW_HOST_EXCEPTION = UnknownHostException.class.getName();

    public static final String ADD_PHONE_NUMBER = "add_phone_number";

    /**
     * Values of content.status in a preShare reply. 1 sends the share to WeChat and 6 schedules
     * another poll; any other value shows the server's message as an error.
     */
    public static final int RESULT_STATUS_SUCCESS = 1;
    public static final int RESULT_STATUS_LOOPER = 6;

    public static final Logger LOGGER = Logger.getLogger(WeChatMiniProgramPresenter.class.getSimpleName());

    /**
     * Created lazily by showLoading and then reused. Whether it is showing also acts as the flag
     * that the preShare callbacks check before doing anything.
     */
    public ProgressDialog progDialog;
    public Context mContext;
    public String mNoteGuid;
    public String mNoteStoreUrl;
    public boolean mIsBusiness = false;
    /**
     * Created lazily by getWxApi and used only for the installed check; reqToWeChatMiniProgram
     * creates its own instance for each send.
     */
    public IWXAPI mWxMiniProgramApi;

    /**
     * Created on the first status-6 reply and kept until removeLoopHandlerFromCatch drops it
     * together with its queued polls.
     */
    public WeChatMiniProgramPresenter.PreShareLooperHandler mPreShareLooperHandler;

    // 第一次请求后台预分享接口的时间
    public long startLooperPreShareTime = 0;
    // 轮询请求后台preShare的间隔时间
    public final long PRE_SHARE_LOOP_DELAY_MILLIS = 5000;
    // 轮询请求后台preShare的超时时间
    public final long PRE_SHARE_LOOP_ALL_MILLIS = 60 * 1000;


    /**
     * The context must be an Activity, because showLoading, onFailured and onSuccessPreShare cast
     * it. An empty noteStoreUrl falls back to the current account's note store URL.
     */
    public WeChatMiniProgramPresenter(Context context, String guid, boolean isBusiness, String noteStoreUrl) {
        mContext = context;
        mNoteGuid = guid;
        mIsBusiness = isBusiness;
        //如果传入的 noteStoreUrl 为空，则采用当前账号默认的
        mNoteStoreUrl = TextUtils.isEmpty(noteStoreUrl) ? Global.accountManager().getAccount().info().getNotestoreUrl() : noteStoreUrl;
    }

    /**
     * Needs both a China-profile account and the remote config flag wechatShareEnabled, which
     * counts as false when it is absent.
     */
    public static boolean isEnableShareToWeChat() {
        return Global.accountManager().getAccount().info().isChinaProfile() && ConfigurationManager.getInstance()
                .getConfig("wechatShareEnabled", false).booleanValue();
    }

    /**
     * WeChat counts as installed if either the SDK reports it or the package is found on the
     * device. The analytics event fires whether or not sharing starts.
     */
    public void startShare() {
        if ((getWxApi().isWXAppInstalled() || Utils.isAppInstalled(mContext, "com.tencent.mm"))) {
            requestPreShare();
        } else {
            ToastUtils.showToast(R.string.yx_payment_wechat_not_installed);
        }
        GATracker.trackEvent("note_share", "click_note_share_wechat", "");
    }

    /**
     * Calls exactly one of shared or unshare on the callback. shared is called only when the body
     * parses, code is "200", content is an object and content.exist is true. An empty guid, an
     * HTTP failure, malformed JSON or any other body all report unshare.
     */
    public void checkNoteIsSharing(final IWeChatMiniProgramNoteSharing callback) {
        if (TextUtil.isEmpty(mNoteGuid)) {
            LOGGER.error("FAILED: NoteGuid is null");
            callback.unshare();
            return;
        }
        // The token is the hex MD5 of guid, millisecond time and SC. For example, guid g1 at time
        // 1000 hashes "g11000SC", and the same time string is sent as timeStamp.
        String time = String.valueOf(System.currentTimeMillis());
        String newToken = mNoteGuid + time + SC;
        newToken = md5(newToken);

        // Tagged with this instance, so removeLoopHandlerFromCatch cancels it. The dialog's cancel
        // listener uses the class tag instead and leaves it running.
        HttpRequest.getInstance().post()
                .url(Global.accountManager().getAccount().info().getServiceUrl() + WECHAT_V1_NOTECHECK)
                .param("guid", mNoteGuid)
                .param("timeStamp", time)
                .param("token", newToken)
                .param("userAgent", UserAgentInterceptor.getUserAgentString())
                .tag(this)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int statusCode, String responseBody) {
                        LOGGER.error(responseBody);
                        callback.unshare();
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseStr) {
                        // If parsing fails, resultJson stays null and the response falls through
                        // to unshare.
                        JSONObject resultJson = null;
                        try {
                            resultJson = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (resultJson != null &&
                                resultJson.has("code") &&
                                String.valueOf(HTTP_SUCCESS).equals(resultJson.optString("code")) &&
                                resultJson.has("content") &&
                                resultJson.optJSONObject("content") != null
                        ) {
                            JSONObject contentJson = resultJson.optJSONObject("content");
                            if (contentJson.has("exist") && contentJson.optBoolean("exist")) {
                                callback.shared();
                                return;
                            }
                        }
                        callback.unshare();
                    }
                });
    }

    /**
     * 停止分享
     */
    public void stopPublicSharing() {
        // With an empty guid, no dialog is shown and the user sees nothing.
        if (TextUtil.isEmpty(mNoteGuid)) {
            LOGGER.error("FAILED: NoteGuid is null");
            return;
        }
        // The dialog goes up before the request, and both callbacks dismiss it before reporting.
        showLoading();
        String time = String.valueOf(System.currentTimeMillis());
        // Same token scheme as checkNoteIsSharing, but with the ST suffix.
        String newToken = mNoteGuid + time + ST;
        newToken = md5(newToken);

        HttpRequest.getInstance().post()
                .url(Global.accountManager().getAccount().info().getServiceUrl() + WECHAT_V1_STOPSHARE)
                .param("guid", mNoteGuid)
                .param("timeStamp", time)
                .param("token", newToken)
                .param("userAgent", UserAgentInterceptor.getUserAgentString())
                .tag(this)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int statusCode, String responseBody) {
                        dismissLoading();
                        LOGGER.error(responseBody);
                        ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseStr) {
                        dismissLoading();
                        JSONObject resultJson = null;
                        try {
                            resultJson = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success needs only code "200"; the content object is not looked at.
                        if (resultJson != null &&
                                resultJson.has("code") &&
                                String.valueOf(HTTP_SUCCESS).equals(resultJson.optString("code"))) {
                            ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_success);
                        } else {
                            ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
                        }
                    }
                });
    }

    /**
     * Returns quietly when there is no context or its Activity is destroyed. Cancelling the dialog
     * cancels every request tagged with the presenter class, which are the preShare requests.
     */
    public final void showLoading() {
        if (mContext == null || ((Activity) mContext).isDestroyed()) {
            return;
        }
        try {
            if (progDialog == null) {
                progDialog = new ProgressDialog(mContext);
                progDialog.setMessage(mContext.getString(R.string.processing));
                progDialog.setIndeterminate(true);
                progDialog.setCanceledOnTouchOutside(false);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HttpRequest.getInstance().cancel(WeChatMiniProgramPresenter.class);
                    }
                });
            }
            // This check lets each poll call showLoading again without re-showing a dialog that is
            // already up.
            if (!progDialog.isShowing()) {
                progDialog.show();
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    public final void finishActivity() {
        try {
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    public final void dismissLoading() {
        try {
            // Does nothing off the main thread, so a call from a background thread leaves the
            // dialog showing.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.dismiss();
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    public final void onFailured(String statusCode) {
        onFailured(statusCode, "");
    }

    /**
     * statusCode is a free-form reason that is only logged. The toast shows msg, or the generic
     * share-failed text when msg is empty, and is skipped when the Activity is destroyed.
     */
    public final void onFailured(String statusCode, String msg) {
        try {
            dismissLoading();
            LOGGER.error("FAILED: StatusCode is  " + statusCode);
        } catch (Exception e) {
            LOGGER.error(e);
        }

        if (mContext != null && !((Activity) mContext).isDestroyed()) {
            ToastUtils.showToast(TextUtil.isEmpty(msg) ? mContext.getResources().getString(R.string.share_wechat_miniprogram_failed) : msg);
        }
    }

    /**
     * Handles one preShare reply: it polls again, reports an error, or turns the reply into a
     * WeChat share, and the dialog is dismissed on every ending path.
     */
    public final void onSuccessPreShare(WeChatMiniProgramPreShareBean response) {
        if (mContext == null || ((Activity) mContext).isDestroyed()) {
            return;
        }
        if (response == null || response.content == null) {
            onFailured("response is null");
            return;
        }

        if (response.content.status == RESULT_STATUS_LOOPER) {
            // The clock starts at the first status-6 reply, not at the first request, and
            // requestPreShare resets it to 0 for each new share.
            if (startLooperPreShareTime == 0) {
                startLooperPreShareTime = System.currentTimeMillis();
            }
            // Example: the first 6 arrives at 0 ms and polls follow about every 5000 ms. A 6 seen
            // once more than 60000 ms have passed stops polling, while one at exactly 60000 ms
            // still polls again.
            if (System.currentTimeMillis() - startLooperPreShareTime > PRE_SHARE_LOOP_ALL_MILLIS) {
                // preShare 接口轮询 6状态超时
                showErrorMessageToast(response, "");
                dismissLoading();
                return;
            }
            if (mPreShareLooperHandler == null) {
                mPreShareLooperHandler = new PreShareLooperHandler((Activity) mContext);
            }
            // The delayed task runs only while the weakly held Activity is alive.
            // removeLoopHandlerFromCatch removes any task still waiting.
            mPreShareLooperHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = mPreShareLooperHandler.getActivityReference().get();
                    if (activity != null && !activity.isDestroyed()) {
                        loopPreShare();
                    }
                }
            }, PRE_SHARE_LOOP_DELAY_MILLIS);
            return;
        }
        // Any status other than 1 or 6 shows the server's localized message, or the generic
        // failure text when that message is empty.
        if (response.content.status != RESULT_STATUS_SUCCESS) {
            showErrorMessageToast(response);
            dismissLoading();
            return;
        }
        // Without a share picture, the bundled default image is sent straight away.
        if (TextUtil.isEmpty(response.content.sharePic)) {
            dismissLoading();
            byte[] bytes = getDefaultBitmapByte();
            reqToWeChatMiniProgram(response, bytes);
            return;
        }
        // Glide loads the picture asynchronously. Both outcomes dismiss the dialog and still send
        // the share, and a failed load falls back to the default image.
        Glide.with(mContext)
                .load(response.content.sharePic)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        try {
                            dismissLoading();
                            if (mContext == null || ((Activity) mContext).isDestroyed()) {
                                return;
                            }
                            byte[] bytes = getDefaultBitmapByte();
                            reqToWeChatMiniProgram(response, bytes);
                        } catch (Exception e) {
                            onFailured(e.toString());
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        try {
                            dismissLoading();
                            if (mContext == null || ((Activity) mContext).isDestroyed()) {
                                return;
                            }
                            // The cast assumes a BitmapDrawable; any other drawable throws, and
                            // the catch reports it through onFailured.
                            BitmapDrawable drawDrawable = (BitmapDrawable) resource;
                            Bitmap bitmap = drawDrawable.getBitmap();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless and ignores the quality value, so the byte size
                            // depends only on the bitmap.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                            // The limit is 128 * 1024 = 131072 bytes, so an image of exactly that
                            // size is still sent as is.
                            byte[] imageByteArray = baos.toByteArray();
                            int imgLength = imageByteArray.length;

                            //图片超过128k时改用默认图
                            if (imgLength > 128 * 1024) {
                                byte[] bytes = getDefaultBitmapByte();
                                reqToWeChatMiniProgram(response, bytes);
                            } else {
                                reqToWeChatMiniProgram(response, baos.toByteArray());
                            }
                        } catch (Exception e) {
                            onFailured(e.toString());
                        }
                    }
                });
    }

    /**
     * Decodes the bundled default drawable and encodes it as PNG. Its size is not checked against
     * the 128 KB limit.
     */
    public final byte[] getDefaultBitmapByte() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_wechatminiprogram_default);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Copies the preShare content into a mini-program object, with miniAppId going to userName,
     * then wraps it in a message with the thumbnail. sendReq hands it to WeChat and returns
     * without waiting for any result.
     */
    public final void reqToWeChatMiniProgram(WeChatMiniProgramPreShareBean response, byte[] bytes) {
        if (response == null) {
            ToastUtils.showToast(mContext.getResources().getString(R.string.share_wechat_miniprogram_failed));
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = response.content.webPageUrl;
        miniProgramObj.miniprogramType = response.content.miniProgramType;
        miniProgramObj.userName = response.content.miniAppId;
        miniProgramObj.path = response.content.sharePath;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = response.content.title;
        msg.description = response.content.description;
        msg.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WECHAT_MINI_PROGRAM_SHARE_TRANSACTION;
        req.message = msg;
        // 目前支持会话
        req.scene = 0;

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * Entry point for a new share; resetting the start time gives each share its own sixty-second
     * polling window.
     */
    public final void requestPreShare() {
        startLooperPreShareTime = 0;
        loopPreShare();
    }

    /**
     * Sends one preShare request. requestPreShare calls it once, and then the delayed handler task
     * calls it after each status-6 reply.
     */
    public final void loopPreShare() {
        if (TextUtil.isEmpty(mNoteGuid)) {
            onFailured("FAILED: NoteGuid is null", mContext.getResources().getString(R.string.net_error));
            return;
        }
        showLoading();
        String authToken = "";

        // A failure to get the session token is swallowed, and the request goes out with an empty
        // authToken.
        try {
            authToken = EvernoteService.getSession(mContext, Global.accountManager().getAccount().info()).getAuthenticationToken();
        } catch (Exception e) {
        }

        // Tagged with the class object, which is the tag the dialog's cancel listener cancels.
        HttpRequest.getInstance().post()
                .url(Global.accountManager().getAccount().info().getServiceUrl() + WECHAT_V1_PRESHARE)
                .param("authToken", authToken)
                .param("noteGuid", mNoteGuid)
                .param("userAgent", UserAgentInterceptor.getUserAgentString())
                .param("deviceId", Utils.getDeviceId())
                .param("businessNoteFlag", mIsBusiness ? "1" : "0")
                .param("noteStoreUrl", mNoteStoreUrl)
                .tag(WeChatMiniProgramPresenter.class)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int statusCode, String responseBody) {
                        // If the dialog is no longer showing, the reply is ignored. This is how
                        // cancelling the dialog ends the flow.
                        if (!(progDialog != null && progDialog.isShowing())) {
                            return;
                        }
                        // A timeout name in the body gives the processing message. An unknown-host
                        // name with status 0 gives the network-error message, and everything else
                        // gives the generic failure.
                        if (statusCode != HTTP_SUCCESS
                                && !TextUtil.isEmpty(responseBody)
                                && responseBody.contains(SOCKET_TIMEOUT_EXCEPTION)) {
                            onFailured(responseBody, mContext.getResources().getString(R.string.processing_loading));
                        } else if (statusCode == 0
                                && !TextUtil.isEmpty(responseBody)
                                && responseBody.contains(SOCKET_UNKONW_HOST_EXCEPTION)) {
                            onFailured(responseBody, mContext.getResources().getString(R.string.net_error));
                        } else {
                            onFailured(responseBody);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseStr) {
                        if (!(progDialog != null && progDialog.isShowing())) {
                            return;
                        }
                        // A body that Gson maps to null, such as an empty string, reaches
                        // onSuccessPreShare as null and is reported as a failure.
                        onSuccessPreShare(WeChatMiniProgramJsonParser.parseJson(responseStr, WeChatMiniProgramPreShareBean.class));
                    }
                });
    }

    /**
     * Holds the Activity only weakly, so that queued polls do not keep a finished screen from
     * being collected.
     */
    public static class PreShareLooperHandler extends Handler {
        public WeakReference<Activity> mActivityReference;

        public PreShareLooperHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        public WeakReference<Activity> getActivityReference() {
            return mActivityReference;
        }
    }

    /**
     * Cancels requests tagged with this instance and clears every pending poll task. The next
     * status-6 reply would create a fresh handler.
     */
    public void removeLoopHandlerFromCatch() {
        HttpRequest.getInstance().cancel(this);
        if (mPreShareLooperHandler != null) {
            mPreShareLooperHandler.removeCallbacksAndMessages(null);
            mPreShareLooperHandler = null;
        }
    }

    public final void showErrorMessageToast(WeChatMiniProgramPreShareBean response) {
        showErrorMessageToast(response, "");
    }

    /**
     * Uses message for a China locale and enMessage otherwise. When the chosen text is missing it
     * falls back to onFailured with errorMsg, which falls back to the generic text when errorMsg
     * is empty.
     */
    public final void showErrorMessageToast(WeChatMiniProgramPreShareBean response, String errorMsg) {
        if (ChinaUtils.isChinaLocale(mContext.getResources().getConfiguration().locale)) {
            if (response == null || response.content == null || TextUtil.isEmpty(response.content.message)) {
                onFailured("response.content.message is null", errorMsg);
            } else {
                ToastUtils.showToast(response.content.message);
            }
        } else {
            if (response == null || response.content == null || TextUtil.isEmpty(response.content.enMessage)) {
                onFailured("response.content.enMessage is null", errorMsg);
            } else {
                ToastUtils.showToast(response.content.enMessage);
            }
        }
    }

    public final IWXAPI getWxApi() {
        if (mWxMiniProgramApi == null) {
            mWxMiniProgramApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        }
        return mWxMiniProgramApi;
    }

    // 生成 token 时追加的后缀：SC 用于查询分享状态，ST 用于停止分享
    private static final String SC = "SC";
    private static final String ST = "ST";

    /**
     * 计算字符串的 MD5 值（十六进制），空字符串返回 ""
     */
    public final String md5(final String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(key.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte digest : messageDigest) {
                String hex = Integer.toHexString(0xFF & digest);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void isBindingMobile(IWeChatMiniProgramBindingPhone callback) {

        Single<BootstrapSession.BootstrapInfoWrapper> single;

        // Reuses the bootstrap info cached by Login when there is any. Otherwise it fetches it on
        // an io thread and turns a missing wrapper into a NullPointerException error.
        final BootstrapSession.BootstrapInfoWrapper lastBootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        if (lastBootstrapInfoWrapper != null) {
            single = Single.just(lastBootstrapInfoWrapper);
        } else {
            single = EvernoteService.getBootstrapInfo(Evernote.getEvernoteApplicationContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(new Function<Pair<BootstrapSession.BootstrapInfoWrapper, Intent>, SingleSource<? extends BootstrapSession.BootstrapInfoWrapper>>() {
                        @Override
                        public SingleSource<? extends BootstrapSession.BootstrapInfoWrapper> apply(Pair<BootstrapSession.BootstrapInfoWrapper, Intent> bootstrapInfoWrapperIntentPair) throws Exception {
                            BootstrapSession.BootstrapInfoWrapper wrapper = bootstrapInfoWrapperIntentPair.getFirst();
                            if (wrapper != null) {
                                return Single.just(wrapper);
                            } else {
                                return Single.error(new NullPointerException());
                            }
                        }
                    });
        }

        // Looks up login info by username first and falls back to the account email.
        single.flatMap(new Function<BootstrapSession.BootstrapInfoWrapper, SingleSource<LoginInfo>>() {
            @Override
            public SingleSource<LoginInfo> apply(BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper) throws Exception {
                String username = Global.accountManager().getAccount().info().getUsername();
                if (!TextUtils.isEmpty(username)) {
                    return bootstrapInfoWrapper.checkEmailExists(username);
                }

                String userEmail = Global.accountManager().getAccount().info().getUserEmail();
                if (!TextUtils.isEmpty(userEmail)) {
                    return bootstrapInfoWrapper.checkEmailExists(userEmail);
                }
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(@Nullable LoginInfo loginInfo) throws Exception {
                        // bind fires if any identity has type PHONE_NUMBER and unbind fires
                        // otherwise. When there is no login info or the identity list is empty,
                        // neither is called.
                        boolean hasPhone = false;
                        if (loginInfo != null && loginInfo.getIdentityInfo() != null
                                && loginInfo.getIdentityInfo().getIdentities() != null && loginInfo.getIdentityInfo().getIdentities().size() > 0) {
                            for (int i = 0; i < loginInfo.getIdentityInfo().getIdentities().size(); i++) {
                                if (loginInfo.getIdentityInfo().getIdentities().get(i).getType() == LoginIdentityType.PHONE_NUMBER) {
                                    hasPhone = true;
                                }
                            }
                            if (hasPhone) {
                                callback.bind();
                            } else {
                                callback.unbind();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors, including missing bootstrap info, are only logged and the callback
                    // is not called.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error(throwable);
                    }
                });
    }
}
