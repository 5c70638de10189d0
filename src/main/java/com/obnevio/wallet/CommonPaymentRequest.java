/*
 * Drives wallet payments against the account's service: it creates orders, fetches third-party
 * payment info, pays from the wallet balance, launches Alipay or WeChat payment, and polls order
 * status. One shared instance holds the state that links these steps: the status callback, the
 * last order number and offer code, and a cached WeChat API. Callers set the status callback
 * first. They then create an order, request pay info or pay by balance, and call queryOrderStatus
 * again whenever reTry is signalled. Alipay SDK payment runs on a worker thread and reports back
 * through a Handler, which then asks the server for the final order status.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.payment.PaymentAliPayResult;
import com.evernote.payment.PaymentRequest;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.everconnection.wxapi.WechatUtil;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.orders.CreateFeatureOrderRequest;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.pay.PayByBalanceRequest;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.PayInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPaymentRequest {

    public static final Logger LOGGER = Logger.getLogger(CommonPaymentRequest.class.getSimpleName());

    /**
     * Receives the outcome of every payment path; setOnOrderStatusCallBack replaces it and it may
     * be null, so each use checks it first.
     */
    public OnOrderStatusCallBack onOrderStatusCallBack;
    /**
     * Set by placeThirdPartyOrder and payByBalance, and read by the queryOrderStatus overloads
     * that take no order number.
     */
    public String orderNumber;
    /**
     * Created on the first WeChat payment from that request's appid and reused afterwards.
     */
    public IWXAPI iWxapi;
    /**
     * Message what value that marks Alipay SDK results posted to mHandler.
     */
    public final int ALI_SDK_PAYMENT_FLAG = 1;
    public final int MAX_QUERY_TIMES = 10;
    /**
     * Stored by createOrder and placeThirdPartyOrder, and sent with the status query made after a
     * successful Alipay SDK payment.
     */
    public String offerCode;

    /**
     * The JVM creates the single instance when getInstance first touches this holder class.
     */
    public static class SingleTonHolder {
        public static CommonPaymentRequest commonPaymentRequest = new CommonPaymentRequest();
    }

    public static CommonPaymentRequest getInstance() {
        return CommonPaymentRequest.SingleTonHolder.commonPaymentRequest;
    }

    /**
     * Binds mHandler to the looper of the thread that first calls getInstance, so Alipay results
     * are handled on that thread. mAliPayHandlerCallback is already set here because field
     * initializers run before the constructor body.
     */
    private CommonPaymentRequest() {
        mHandler = new Handler(Looper.myLooper(), mAliPayHandlerCallback);
    }

    /**
     * Creates an order with no offer or redemption code; the six-argument overload does the work.
     */
    public void createOrder(String productCode,
                            String productSkuCode,
                            String featureInfo,
                            OnOrderInfoCallBack onOrderInfoCallBack) {

       createOrder(productCode,"","",productSkuCode,featureInfo,onOrderInfoCallBack);
    }

    public void createOrder(String productCode,
                            String offerCode,
                            String productSkuCode,
                            String featureInfo,
                            OnOrderInfoCallBack onOrderInfoCallBack) {

       createOrder(productCode,offerCode,"",productSkuCode,featureInfo,onOrderInfoCallBack);
    }

    /**
     * Posts the order as JSON to the create endpoint and gives the parsed OrderResult, or a
     * failure, to the given callback.
     */
    public void createOrder(String productCode,
                            String offerCode,
                            String redemptionCode,
                            String productSkuCode,
                            String featureInfo,
                            OnOrderInfoCallBack onOrderInfoCallBack) {

        // Stored before the null-callback check, so the offer code is kept even when no request is
        // sent.
        this.offerCode = offerCode;

        if (onOrderInfoCallBack == null)
            return;

        // A missing account or token falls back to an empty auth-token header instead of aborting.
        String auth = "";
        try{
            auth = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e){
            LOGGER.error("Got Exception in doPost while building request", e);
            auth = "";
        }

        final OnOrderInfoCallBack callBack = onOrderInfoCallBack;

        CreateOrderRequest request=new CreateOrderRequest();
        request.productCode = productCode;

        // Empty codes are not copied, so the request keeps its default values for them.
        if(!TextUtils.isEmpty(redemptionCode)){
            request.redemptionCode = redemptionCode;
        }

        if(!TextUtils.isEmpty(offerCode)){
            request.offerCode = offerCode;
        }
        String json ;


        // Without a SKU the plain request is sent; with one, it is wrapped together with the SKU
        // and featureInfo.
        if(TextUtil.isEmpty(productSkuCode)){
            json =   new Gson().toJson(request, CreateOrderRequest.class);
        }else {
              CreateFeatureOrderRequest createFeatureOrderRequest = new CreateFeatureOrderRequest(productSkuCode,featureInfo,request);
            json = new Gson().toJson(createFeatureOrderRequest);
        }

        HttpRequest.getInstance()
                .post()
                .header("auth-token", auth)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(Global.defaultAccount().info().getServiceUrl()+"/third/wallet/orders/v1/create")
                .isBody(true)
                .body(json)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String message) {
                        callBack.onOrderCreatedFailed();
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        // Gson yields null for an empty body, and that counts as a failure.
                        OrderResult orderResult = new Gson().fromJson(message,OrderResult.class);
                        if(orderResult==null){
                            callBack.onOrderCreatedFailed();
                            return;
                        }

                        callBack.onOrderCreatedSuccess(orderResult);
                    }
                });
    }

    /**
     * Overload that sends an empty offer code.
     */
    public void placeThirdPartyOrder(String orderNumber,int payType,OnPayInfoCallBack onPayInfoCallBack){

        placeThirdPartyOrder(orderNumber,"",payType,onPayInfoCallBack);
    }

    /**
     * Requests payment info for an existing order and hands the parsed OrderWithPayInfo to the
     * callback; the order number is saved for later status queries.
     */
    public void placeThirdPartyOrder(String orderNumber,
                                     String offerCode,
                                     int payType,
                                     OnPayInfoCallBack onPayInfoCallBack){

        this.offerCode = offerCode;

        if (onPayInfoCallBack == null)
            return;

        String auth = "";
        try{
            auth = Global.accountManager().getAccount().info().getAuthToken();
        }catch (Exception e){}

        this.orderNumber = orderNumber;

        final OnPayInfoCallBack callBack = onPayInfoCallBack;

        // Order number and pay type go out as request parameters, not a JSON body as in
        // createOrder.
        HttpRequest.getInstance()
                .post()
                .header("auth-token", auth)
                .param("orderNumber",orderNumber)
                .param("payType",String.valueOf(payType))
                .url(Global.accountManager().getAccount().info().getServiceUrl()+"/third/wallet/orders/v1/third_party")
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String message) {
                        callBack.onPayInfoFailed();
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        // The result is passed on even if parsing gives null.
                        OrderWithPayInfo orderResult = new Gson().fromJson(message,OrderWithPayInfo.class);
                        callBack.onPayInfoSuccess(orderResult);
                    }
                });
    }

    /**
     * Polls the order saved by the last placeThirdPartyOrder or payByBalance call.
     */
    public void queryOrderStatus(){

        queryOrderStatus(orderNumber,"");
    }

    public void queryOrderStatus(String offerCode){

        queryOrderStatus(orderNumber,offerCode);
    }

    /**
     * Fetches the order by number and maps its status to the callback: PAID to onPayed, FAILED to
     * onFailed with "1000", UNPAID to reTry. Any other status, a null result or a null order fires
     * nothing. No request is sent when no status callback is set.
     */
    public void queryOrderStatus(String orderNumber,String offerCode) {

        if (onOrderStatusCallBack == null)
            return;

         String auth = "";
         try {
              auth = Global.accountManager().getAccount().info().getAuthToken();
         } catch (Exception e) {
        }


         HttpRequest.getInstance()
         .get()
         .header("auth-token", auth)
         .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/wallet/orders/v1/"+orderNumber)
         .param("offerCode",offerCode)
         .enqueue(new HttpRequestResponse() {
                @Override
                public void onFailure(int code, String message) {

                    LOGGER.error("onFailure : " + message);

                    // The callback is read again here because it may have been replaced or cleared
                    // while the request was in flight.
                    if (onOrderStatusCallBack != null)
                        onOrderStatusCallBack.onFailed("1000");

                }

                @Override
                public void onSuccess(int code, String message) {

                    LOGGER.info("onSuccess : "+ message);
                    Gson gson = new Gson();
                    OrderResult orderResult = gson.fromJson(message, OrderResult.class);
                    if (orderResult!= null && orderResult.order != null){
                        if (onOrderStatusCallBack != null) {
                            if (orderResult.order.status == OrderStatus.PAID) {
                                onOrderStatusCallBack.onPayed(orderResult.order);
                            } else if (orderResult.order.status == OrderStatus.FAILED) {
                                onOrderStatusCallBack.onFailed("1000");
                            } else if (orderResult.order.status == OrderStatus.UNPAID) {
                                // Retrying is left to the callback, which can call
                                // queryOrderStatus again.
                                onOrderStatusCallBack.reTry();
                            }
                        }
                    }
                }
         });
    }

    /**
     * Runs the Alipay SDK with the orderStr from the given JSON; a missing key gives an empty
     * string. If the Alipay app is not installed, onFailed gets "1005" and nothing runs.
     */
    public void payByAli(final Activity act, final JSONObject jsonObjectValue){

        if (Utils.isAppInstalled(act, PaymentRequest.ALI_PAY_PKG_NAME)) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the user finishes, so it runs on its own thread and posts
                    // the result map to mHandler for mAliPayHandlerCallback.
                    PayTask alipay = new PayTask(act);
                    Map<String, String> result = alipay.payV2(jsonObjectValue.optString("orderStr"), false);

                    Message msg = new Message();
                    msg.what = ALI_SDK_PAYMENT_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }else {
            if (onOrderStatusCallBack != null)
                onOrderStatusCallBack.onFailed("1005");
        }
    }


    /**
     * Opens the Alipay app through a deep link carrying the URL-encoded qrCodeSrc, started for
     * result with request code 1006, so the outcome returns to that activity and not to this
     * class. A missing app or any launch error reports "1005".
     */
    public void paymentAliPayRecurringResp(Activity act,  JSONObject jo) {
        if (!Utils.isAppInstalled(act, PaymentRequest.ALI_PAY_PKG_NAME)) {
            if (onOrderStatusCallBack != null)
                onOrderStatusCallBack.onFailed("1005");
            return;
        }
        try {
            String code = jo.optString("qrCodeSrc");
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(code));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            act.startActivityForResult(intent, 1006);
        } catch (Exception e) {
            LOGGER.error(e);
            if (onOrderStatusCallBack != null)
                onOrderStatusCallBack.onFailed("1005");
        }
    }

    /**
     * Sends a WeChat pay request built from the server's PayInfo; the only failure reported here
     * is a missing app, with "1001", and no callback fires when the request is sent.
     */
    public void payByWeChat(Activity payActivity,PayInfo wechatJson){

        // Created once with the first appid; later calls reuse it.
        if(iWxapi == null) {
            iWxapi = WXAPIFactory.createWXAPI(payActivity, wechatJson.appid);
        }

        if (!WechatUtil.checkWechatInstallation(iWxapi, payActivity)) {
            if (onOrderStatusCallBack != null)
                onOrderStatusCallBack.onFailed("1001");
            return;
        }

        // registerApp runs on every payment, before sendReq.
        iWxapi.registerApp(wechatJson.appid);

        PayReq payRequest = new PayReq();
        payRequest.appId = wechatJson.appid;
        payRequest.partnerId = wechatJson.partnerid;
        payRequest.prepayId = wechatJson.prepayid;
        payRequest.packageValue = wechatJson.pkg;
        payRequest.nonceStr = wechatJson.noncestr;
        payRequest.timeStamp = wechatJson.timestamp;
        payRequest.sign = wechatJson.sign;
        iWxapi.sendReq(payRequest);

    }

    /**
     * Pays an order from the wallet balance, then maps the reply as queryOrderStatus does. A
     * "PAY_FAILED" code fails with "1000" before the order is read; a null reply or null order
     * fires nothing.
     */
    public void payByBalance(String orderNumber) {

        String auth = "";
        try {
            auth = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
        }

        this.orderNumber = orderNumber;

        PayByBalanceRequest request = new PayByBalanceRequest();
        request.orderNumber = orderNumber;
        // ordinal() ties the sent value to the declaration order of ClientType.
        request.clientType = ClientType.ANDROID.ordinal();

        String json = new Gson().toJson(request, PayByBalanceRequest.class);

        HttpRequest.getInstance()
                .post()
                .header("auth-token", auth)
                .body(json)
                .isBody(true)
                .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/wallet/balances/v1/pay")
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String message) {

                        if (onOrderStatusCallBack != null)
                            onOrderStatusCallBack.onFailed("1000");
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        OrderResult orderResult = new Gson().fromJson(message, OrderResult.class);
                        if (orderResult == null) {
                            return;
                        }
                        if (onOrderStatusCallBack != null) {
                            if (TextUtils.equals(orderResult.code, "PAY_FAILED")) {
                                onOrderStatusCallBack.onFailed("1000");
                                return;
                            }

                            if (orderResult.order == null) {
                                return;
                            }

                            if (orderResult.order.status == OrderStatus.PAID) {
                                onOrderStatusCallBack.onPayed(orderResult.order);
                            } else if (orderResult.order.status == OrderStatus.FAILED) {
                                onOrderStatusCallBack.onFailed("1000");
                            } else if (orderResult.order.status == OrderStatus.UNPAID) {
                                onOrderStatusCallBack.reTry();
                            }
                        }
                    }
                });
    }

    public void setOnOrderStatusCallBack(OnOrderStatusCallBack onOrderStatusCallBack){

        this.onOrderStatusCallBack = onOrderStatusCallBack;
    }

    public Handler mHandler;



    /**
     * Handles Alipay SDK results on mHandler's thread. Status "9000" with a non-empty result reads
     * out_trade_no from alipay_trade_app_pay_response and queries that order with the saved
     * offerCode. "6001" calls onCancel, any other status goes to onFailed unchanged, and a JSON
     * parse error fails with "1000".
     */
    public Handler.Callback mAliPayHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAYMENT_FLAG:{
                    PaymentAliPayResult payResult = new PaymentAliPayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtil.equals(resultStatus, "9000") && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String outTradeNo = jsonObject.optJSONObject("alipay_trade_app_pay_response").optString("out_trade_no");
                            queryOrderStatus(outTradeNo,offerCode);
                        } catch (JSONException e) {
                            if(onOrderStatusCallBack!= null)
                                onOrderStatusCallBack.onFailed("1000");
                            e.printStackTrace();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if (onOrderStatusCallBack != null) {
                                onOrderStatusCallBack.onCancel();
                            }
                        } else {
                            if (onOrderStatusCallBack != null) {
                                onOrderStatusCallBack.onFailed(resultStatus);
                            }
                        }
                    }
                       break;
                }
            }
            // Returning false lets the Handler run its own handleMessage, which does nothing for a
            // plain Handler.
            return false;
        }
    };

    /**
     * Payment outcome listener. onFailed gets "1000" for server failures, "1001" when WeChat is
     * missing, "1005" when Alipay is missing or cannot open, or otherwise the raw Alipay status.
     * reTry means the order is still unpaid.
     */
    public interface OnOrderStatusCallBack{

        void onPayed(Order order);

        void onCancel();

        void onFailed(String code);

        void reTry();
    }

    /**
     * Receives the result of createOrder.
     */
    public interface OnOrderInfoCallBack{

        void onOrderCreatedSuccess(OrderResult orderResult);

        void onOrderCreatedFailed();
    }

    /**
     * Receives the result of placeThirdPartyOrder.
     */
    public interface OnPayInfoCallBack{

        void onPayInfoSuccess(OrderWithPayInfo orderWithPayInfo);

        void onPayInfoFailed();
    }

}
