/*
 * Receives WeChat Pay results. The SDK api is created with the payment app id from PaymentRequest
 * for the current account, and each intent is passed to it. onResp maps the pay result's error
 * code to a follow-up: success asks OrderStatusNotifier to query the order, while cancel and other
 * errors are reported to PaymentRequest. The activity finishes without animation whatever the
 * response type.
 */
package com.obnevio.everconnection.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.GATracker;
import com.evernote.payment.PaymentRequest;
import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付完成回调接收类
 *
 */
public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    public IWXAPI iWxapi;
    public Map<String, String> templateIdMap = new HashMap<>();

    public WXPayEntryActivity() {
        templateIdMap.put("", "");
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXPayEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the payment app id rather than WechatUtil.APP_ID, so this instance is separate from
        // the shared one.
        iWxapi = WXAPIFactory.createWXAPI(this, PaymentRequest.getInstance(getAccount().info()).getWechatPayAppId());
        iWxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Same dispatch as in onCreate, run after setIntent so that getIntent reflects the
        // redelivered intent.
        iWxapi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
        String openId = req.openId;
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type skip all handling and only close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = resp.errCode;
            String errStr = resp.errStr;
            // 0 means success and -2 means user cancel; for example, errCode -1 goes to
            // paymentRespError as "-1" together with the SDK's errStr.
            if (errCode == 0) {
                // 支付成功
                OrderStatusNotifier.getInstance().notifyQueryOrderStatus();
            } else if (errCode == -2) {
                // 取消,并向客户端发送取消通知
                PaymentRequest.getInstance(getAccount().info()).paymentRespCancal();
                GATracker.trackEvent("payment", "pay_fail_canceltopay", "android");
            } else {
                // 错误
                PaymentRequest.getInstance(getAccount().info()).paymentRespError(String.valueOf(errCode), errStr);
            }
        }
        finish();
        // Zero resource ids turn off both transition animations.
        overridePendingTransition(0, 0);
    }
}
