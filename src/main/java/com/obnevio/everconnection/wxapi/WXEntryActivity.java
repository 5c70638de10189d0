/*
 * Receives WeChat SDK callbacks for this app: mini program returns, mini program and chat shares,
 * and login authorisation. onCreate and onNewIntent hand each incoming intent to the shared
 * IWXAPI, which reports through onReq for messages from WeChat and through onResp for results.
 * onResp first checks the response type, then the transaction string, and otherwise treats the
 * result as login. Outcomes leave through RxBus posts, toasts or a broadcast carrying the auth
 * code, and the activity then closes without animation.
 */
package com.obnevio.everconnection.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.payment.PaymentRequest;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.quicknote.event.QuickNoteBusBean;
import com.obnevio.rxbus.RxBus;
import com.obnevio.share.bean.ShareBusBean;

import ext.android.content.ContextKt;

/**
 * @Description : 微信的返回，包含分享等
 */
@Keep
public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    public static final Logger LOGGER = Logger.getLogger(WXEntryActivity.class);

    public interface InnerInterface {
        public static final int SUCCESS = 0;
        public static final int FAILED = -1;
        public static final int CANCEL = -2;
    }

    /**
     * Compared with resp.getType() in the login branch of onResp, so these values must match the
     * SDK's command codes for auth and send-message responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    /**
     * Taken from WechatUtil.getWXAPI, so this is the same instance the rest of the app registers
     * and sends through.
     */
    private IWXAPI mWXAPI; // For share and auth.

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 发送微信验证成功广播给到前台，获取微信code为空时code传空串
     *
     * @param code
     */
    private void sendBroadcastAfterWechatVerify(String code) {
        // The action string and the WECHAT_CODE key form the contract with the receiver; the
        // callers shown pass an empty string on cancel, denial or error.
        Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE");
        intent.putExtra("WECHAT_CODE", code);
        ContextKt.sendEvernoteBroadcast(this, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXAPI = WechatUtil.getWXAPI();
        // handleIntent parses the intent and reports back through this activity's onReq or onResp.
        mWXAPI.handleIntent(getIntent(), this);
        // 用户选择了无需页面交互的微信支付升级时直接关闭
        if(PaymentRequest.getInstance(getAccount().info()).isUserChooseWechatNoNeedPayUpgrade()){
            finish();
            // Passing no_anim for both enter and exit hides the close; the same pair follows the
            // finish calls in onResp.
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }

    @Override
    @Keep
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and then the same SDK dispatch as in
        // onCreate runs for it.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }


    @Keep
    @Override
    public void onReq(BaseReq baseReq) {
        // Only a show-message request from WeChat is acted on; the type check and the instanceof
        // test guard the cast below.
        if (baseReq != null && baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            if (showReq.message != null && !TextUtils.isEmpty(showReq.message.messageExt)) {
                String deeplink = showReq.message.messageExt;
                // Null messages, empty messageExt values and unsupported links fall through with
                // no action taken.
                if (EngineUrlHelper.isSupportedDeepLink(deeplink)) {
                    Intent intent = EngineUrlHelper.getIntentForDeepLink(getAccount(), this, deeplink);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Keep
    @Override
    public void onResp(BaseResp resp) {
        // resp is dereferenced without a null check, so the SDK must pass a non-null response.
        int type = resp.getType();
        // 微信小程序回传
        if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast is valid because the type was just checked; extMsg may be null and is
            // forwarded unchanged.
            WXLaunchMiniProgram.Resp miniResp = (WXLaunchMiniProgram.Resp) resp;
            //extMsg参数由小程序传过来
            String extMsg = miniResp.extMsg;

                QuickNoteBusBean quickNoteBusBean = new QuickNoteBusBean();
                quickNoteBusBean.result = extMsg;
                RxBus.getInstance().post(quickNoteBusBean);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                // Returning here skips the share-result post below, so a mini program return
                // produces only the QuickNoteBusBean.
                return;

        }
        // isEmpty guards against null before equals, and the transaction must exactly equal the
        // string set when the share was started.
        if (!TextUtil.isEmpty(resp.transaction) &&
                resp.transaction.equals("yxbj_wechat_mini_program_share_transaction")) {/*微信小程序分享*/
            // Example: ERR_USER_CANCEL shows the cancel text, ERR_OK shows the success text, and
            // any other code shows the failed text.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(Evernote.getEvernoteApplicationContext(),
                            R.string.share_wechat_miniprogram_cancel,
                            Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(Evernote.getEvernoteApplicationContext(),
                            R.string.share_wechat_miniprogram_success,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(Evernote.getEvernoteApplicationContext(),
                            R.string.share_wechat_miniprogram_failed,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (!TextUtil.isEmpty(resp.transaction) && resp.transaction.equals("yxbj_wechat_share_transaction")) {
            //微信好友、朋友圈分享
            int tipTextId = R.string.share_failed;

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    tipTextId = R.string.share_success;
                    // The two analytics events are recorded only on success.
                    GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Wechat_Share_Success");
                    GATracker.trackEvent("SPACE", "Member_from_Wechat", "");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    tipTextId = R.string.share_cancel;
                    break;
            }

            ToastUtils.showToast(tipTextId);

        } else {
            // Any response without a matching transaction is handled as a login result, and every
            // non-OK code sends the empty-code broadcast.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    sendBroadcastAfterWechatVerify("");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    switch (type) {
                        case RETURN_MSG_TYPE_LOGIN:
                            // The cast relies on the type being the auth command; r.code is the
                            // authorisation code handed on to the receiver.
                            SendAuth.Resp r = (SendAuth.Resp) resp;
                            sendBroadcastAfterWechatVerify(r.code);
                            break;
                        case RETURN_MSG_TYPE_SHARE:
                            // A successful send-message result sends no broadcast and only closes.
                            finish();
                            break;
                    }
                    break;
                default:
                    sendBroadcastAfterWechatVerify("");
                    break;
            }
        }

        // Every response other than a mini program return reaches this point, so a ShareBusBean
        // marked successful is posted whatever branch or errCode came before.
        ShareBusBean shareBusBean = new ShareBusBean();     //分享
        shareBusBean.isShareSuccess = true;
        RxBus.getInstance().post(shareBusBean);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
