/*
 * Runs in-app premium purchases through the WeChat and Alipay SDKs: a request method creates an
 * order on the account's service, dispatches on the returned order type to open the matching
 * payment UI, and later queries the order status to report success, cancellation or an error to
 * one PaymentResultListener. There are two ways to create an order. paymentStartByObservable
 * form-posts on an RxJava io thread and delivers the response on the main thread, while
 * newPaymentStart posts a JSON body through HttpRequest. The singleton keeps the last order id,
 * the Alipay recurring query channel, the WeChat API handle and the listener between the create
 * and query steps, so a query depends on an earlier create response having set that state. Alipay
 * one-time results come back through a Handler on the constructing thread's looper, and that
 * Handler starts the query directly.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.properties.ReleaseProperties;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ActionTracker;
import com.evernote.util.JSONUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.everconnection.wxapi.WechatUtil;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as a process-wide singleton through getInstance so the state written by a create-order
 * response is still there when a separate query call runs; the public constructor can also make
 * other instances, and those do not share that state.
 */
public class PaymentRequest {
    public static final Logger LOGGER  = Logger.getLogger(PaymentRequest.class.getSimpleName());
    /**
     * Message.what value for Alipay SDK results; paymentAliPayResp sends the literal 1, which
     * matches it.
     */
    public final int ALI_SDK_PAYMENT_FLAG = 1;
    /**
     * Error codes passed to PaymentResultListener.onPayError as the first argument; for Alipay
     * one-time failures the SDK's own resultStatus string is passed instead, so listeners can
     * receive codes outside this set.
     */
    public static final String PAYMENT_ERROR_CODE = "1000";
    public static final String PAYMENT_ERROR_CODE_WECHAT_NOINSTALL = "1001";
    public static final String PAYMENT_ERROR_CODE_ALI_NOINSTALL = "1005";
    public static final String PAYMENT_ERROR_CODE_JSONERROR = "1002";
    public static final String PAYMENT_ERROR_CODE_IO = "1003";
    public static final String PAYMENT_ERROR_CODE_NET_PAYMENT = "1006";
    public static final String PAYMENT_ERROR_CODE_NET_QUERY_ORDER = "1007";
    public static final String PAYMENT_ERROR_CODE_CANCELLED = "6001";

    /**
     * Channel numbers sent in the create-order request as the "channel" field via String.valueOf;
     * for example 0x5 becomes "5", which paymentQueryWechatNoNeedPayOrder also reuses as a query
     * channel.
     */
    public final int CREATE_ORDER_CHANNEL_WECHATPAYMENT = 0x0;
    public final int CREATE_ORDER_CHANNEL_ALIPAYMENT = 0x1;
    public final int CREATE_ORDER_CHANNEL_ALIPAYMENT_RECURRING = 0x2;
    public final int CREATE_ORDER_CHANNEL_WXPAYMENT_RECURRING = 0x4;
    public final int CREATE_ORDER_CHANNEL_WXPAYMENT = 0x5;
    /**
     * Values of the "type" field in a create-order response; the response handlers compare them as
     * strings to choose WeChat pay, Alipay SDK pay, an immediate balance success, the Alipay
     * recurring URI or, in newPaymentStart only, the WeChat contract request.
     */
    public final String CREATE_ORDER_TYPE_WECHATPAYMENT = "0";
    public final String CREATE_ORDER_TYPE_WECHATPAYMENT_BALANCE = "1";
    public final String CREATE_ORDER_TYPE_ALIPAYMENT = "2";
    public final String CREATE_ORDER_TYPE_ALIPAYMENT_BALANCE = "3";
    public final String CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING = "4";
    public final String CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING_CREDIT = "5";
    public final String CREATE_ORDER_TYPE_WXPAYMENT_ZERO_RECURRING = "9";
    public final String CREATE_ORDER_TYPE_WXPAYMENT_RECURRING = "8";
    /**
     * Query channel strings sent with a status query; the JSON-body branch of paymentQueryOrder
     * runs Integer.parseInt on them, so they must stay decimal strings.
     */
    public final String QUERY_ORDER_CHANNEL_WECHATPAYMENT = "0";
    public final String QUERY_ORDER_CHANNEL_ALIPAYMENT = "1";
    public final String QUERY_ORDER_CHANNEL_ALIPAYMENT_RECURRING = "2";
    public final String QUERY_ORDER_CHANNEL_ALIPAYMENT_RECURRING_CREDIT = "3";
    public final String QUERY_ORDER_CHANNEL_WXPAYMENT_RECURRING = "8";
    /**
     * Request code passed to startActivityForResult for the Alipay recurring launch, so the host
     * activity's onActivityResult sees this value when the user returns.
     */
    public static final int PAYMENT_RESULT_CODE_ALIRECURRING = 1006;
    /**
     * Form field names for the auth token and the optional offer code in both form-posted
     * requests, creation and query.
     */
    public static final String PARAM_AUTH = "auth";
    public static final String PARAM_OFFER = "offer";
    /**
     * Path appended to the account's service URL for the form-posted create and query requests;
     * the JSON-body requests use their own paths.
     */
    public static final String ANDROID_PAYMENT = "/thirdpartypay/AndroidPayment.action";
    /**
     * Order id from the last create-order response that stored one; paymentQueryOrder falls back
     * to it when given an empty id, as the WeChat and Alipay recurring queries do.
     */
    public String mEverNoteOrderId;
    /**
     * Becomes true only when newPaymentStart handles a type "9" response; the other handled types
     * of that path reset it to false, while balance responses and paymentStartByObservable leave
     * it as it was.
     */
    public boolean mIsWechatNoNeedPayUpgradeChose;
    /**
     * Account whose service URL and tokens build every request; getInstance replaces it when it is
     * given a non-null account.
     */
    public AppAccountInfo mAccountInfo;
    /**
     * App id from the last WeChat pay or contract response, set before the WeChat install check.
     */
    public String mWechatPayAppId;
    /**
     * Query channel chosen by an Alipay recurring create response: type "4" gives "2" and type "5"
     * gives "3". It stays null until such a response arrives, so paymentQueryAliRecurringOrder
     * needs a prior recurring order.
     */
    public String mAliRecurringChannel;
    /**
     * One listener for all results; each request entry method replaces it, and callbacks read the
     * field when they fire, so results of an earlier request still in flight reach the newest
     * listener.
     */
    public PaymentResultListener mPaymentResultListener;
    /**
     * WeChat API handle shared by the pay and contract responses; the WeChat entry points reset it
     * with a null app id before the order is created.
     */
    public IWXAPI iWxapi;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built instance.
     */
    public static volatile PaymentRequest instance;
    /**
     * Built in the constructor on the calling thread's looper, so Alipay SDK results are handled
     * on that thread; the constructing thread needs a looper.
     */
    public Handler mHandler;
    /**
     * Handles Alipay SDK results posted by paymentAliPayResp. Status "9000" leads to parsing the
     * result JSON for out_trade_no and querying that order on channel "1"; any other status goes
     * to the listener as the error code, with the raw result text as the message. Returning false
     * lets the Handler's own handleMessage run afterwards.
     */
    public Handler.Callback mAliPayHandlerCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == ALI_SDK_PAYMENT_FLAG) {
                // msg.obj is the map returned by payV2, set in paymentAliPayResp.
                PaymentAliPayResult result = new PaymentAliPayResult((Map) msg.obj);
                String jsonResult = result.getResult();
                String resultStatus = result.getResultStatus();
                if (TextUtil.equals(resultStatus, "9000")) {
                    try {
                        JSONObject jsonResultObject = new JSONObject(jsonResult);
                        // Example: {"alipay_trade_app_pay_response":{"out_trade_no":"A1"}} yields
                        // orderId "A1". It is passed to the query explicitly, so this path does
                        // not rely on mEverNoteOrderId, which paymentStartByObservable does not
                        // set for type "2".
                        JSONObject jsonAliResultObect = jsonResultObject.optJSONObject("alipay_trade_app_pay_response");
                        String orderId = jsonAliResultObect.optString("out_trade_no");
                        paymentQueryOrder(QUERY_ORDER_CHANNEL_ALIPAYMENT, orderId);
                    } catch (JSONException e) {
                        paymentRespError(PAYMENT_ERROR_CODE, e.toString());
                        e.printStackTrace();
                    }
                } else {
                    paymentRespError(resultStatus, jsonResult);
                }
            }
            return false;
        }
    };

    /**
     * Creates the API with appId only when no handle exists. The WeChat entry points have already
     * assigned one with a null id, so later callers get that instance and rely on registerApp for
     * the id.
     */
    public final IWXAPI getIWxapi(Context c, String appId) {
        if (iWxapi == null) {
            iWxapi = WXAPIFactory.createWXAPI(c, appId);
        }
        return iWxapi;
    }

    /**
     * Double-checked locking on the class creates the singleton once. On later calls a non-null
     * account replaces the stored one and null keeps it, so the first call's account stays in use
     * until a later call passes another.
     */
    public static PaymentRequest getInstance(AppAccountInfo account) {
        if (instance == null) {
            synchronized (PaymentRequest.class) {
                if (instance == null) {
                    instance = new PaymentRequest(account);

                }
            }

        } else {
            if (null != account) {
                instance.mAccountInfo = account;
            }
        }
        return instance;

    }

    /**
     * Field initializers run before this body, so mAliPayHandlerCallback already exists when the
     * Handler is bound to Looper.myLooper() of the calling thread.
     */
    public PaymentRequest(AppAccountInfo account) {
        mHandler = new Handler(Looper.myLooper(), mAliPayHandlerCallback);
        mIsWechatNoNeedPayUpgradeChose = false;
        mAccountInfo = account;
    }

    /**
     * WeChat one-time purchase through paymentStartByObservable: resets the WeChat handle without
     * an app id, then creates an order on channel 0; the app id arrives later in orderInfo.
     */
    public void paymentWechatOnceReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        iWxapi = WXAPIFactory.createWXAPI(act, null);
        paymentStartByObservable(act, CREATE_ORDER_CHANNEL_WECHATPAYMENT, sku, proratedPay);
    }

    /**
     * Same as paymentWechatOnceReq, but the order is created through newPaymentStart.
     */
    public void newPaymentWechatOnceReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        iWxapi = WXAPIFactory.createWXAPI(act, null);
        newPaymentStart(act, CREATE_ORDER_CHANNEL_WECHATPAYMENT, sku, proratedPay);
    }

    /**
     * WeChat recurring purchase through paymentStartByObservable on channel 4 whatever proratedPay
     * is; proratedPay is only forwarded as a form field.
     */
    public void paymentWechatRecurringReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        iWxapi = WXAPIFactory.createWXAPI(act, null);
        paymentStartByObservable(act, CREATE_ORDER_CHANNEL_WXPAYMENT_RECURRING, sku, proratedPay);
    }

    public void newPaymentWechatRecurringReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        iWxapi = WXAPIFactory.createWXAPI(act, null);
        // Prorated recurring purchases use channel 5 and others channel 4; for example proratedPay
        // true sends channel "5" and proratedPay "true".
        newPaymentStart(act, proratedPay ? CREATE_ORDER_CHANNEL_WXPAYMENT : CREATE_ORDER_CHANNEL_WXPAYMENT_RECURRING, sku, proratedPay);
    }

    /**
     * Queries on channel "0" with an empty id, so paymentQueryOrder uses mEverNoteOrderId; call it
     * after a WeChat create response has stored the id.
     */
    public void paymentQueryWechatOnceOrder() {
        paymentQueryOrder(QUERY_ORDER_CHANNEL_WECHATPAYMENT, "");
    }

    /**
     * Alipay one-time purchase; no WeChat handle is needed, and the SDK result later starts its
     * own query.
     */
    public void paymentAliOnceReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        paymentStartByObservable(act, CREATE_ORDER_CHANNEL_ALIPAYMENT, sku, proratedPay);
    }

    public void newPaymentAliOnceReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        newPaymentStart(act, CREATE_ORDER_CHANNEL_ALIPAYMENT, sku, proratedPay);
    }

    /**
     * Queries channel "5" with the stored order id, for the contract flow started by a type "9"
     * response in newPaymentStart.
     */
    public void paymentQueryWechatNoNeedPayOrder() {
        paymentQueryOrder(String.valueOf(CREATE_ORDER_CHANNEL_WXPAYMENT), "");
    }

    /**
     * Alipay recurring purchase through paymentStartByObservable on channel 2; the response type
     * decides the query channel stored in mAliRecurringChannel.
     */
    public void paymentAliRecurringReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        paymentStartByObservable(act, CREATE_ORDER_CHANNEL_ALIPAYMENT_RECURRING, sku, proratedPay);
    }

    /**
     * Same as paymentAliRecurringReq, but the order is created through newPaymentStart.
     */
    public void newPaymentAliRecurringReq(final Activity act, final String sku, final boolean proratedPay, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        newPaymentStart(act, CREATE_ORDER_CHANNEL_ALIPAYMENT_RECURRING, sku, proratedPay);
    }

    /**
     * Uses the query channel recorded by the last Alipay recurring create response together with
     * the stored order id.
     */
    public void paymentQueryAliRecurringOrder() {
        paymentQueryOrder(mAliRecurringChannel, "");
    }

    /**
     * Creates an Alipay order on the one-time channel with proratedPay forced to true.
     */
    public void paymentDeductReq(final Activity act, final String sku, PaymentResultListener mPaymentResultListener) {
        this.mPaymentResultListener = mPaymentResultListener;
        paymentStartByObservable(act, CREATE_ORDER_CHANNEL_ALIPAYMENT, sku, true);

    }

    /**
     * Creates an order with a form POST. The Observable sends it synchronously on an io thread,
     * and the observer dispatches the response on the main thread by its "type". Types "0" and "8"
     * store the order id and open WeChat pay, "2" runs the Alipay SDK, "1" and "3" report success
     * at once from the returned checkout data, and "4" and "5" store the id and open the Alipay
     * recurring URI. Other types, including "9", are not handled here.
     */
    public final void paymentStartByObservable(final Activity act, final int channel, final String sku, final boolean proratedPay) {
        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JSONObject jsonPayment) {
                // An "error" flag set to true, or a non-empty errorCode, stops dispatch and
                // reports the generic code; the errorCode value goes into the message, for example
                // errorCode "2" gives "errorCode=2".
                if (jsonPayment.has("error") && jsonPayment.optBoolean("error")) {
                    paymentRespError(PAYMENT_ERROR_CODE, "jsonPayment is FAILED");
                } else {
                    if (jsonPayment.has("errorCode") && !TextUtil.isEmpty(jsonPayment.optString("errorCode"))) {
                        paymentRespError(PAYMENT_ERROR_CODE, "errorCode=" + jsonPayment.optString("errorCode"));
                        return;
                    }
                    String resultPaymentType = jsonPayment.optString("type");
                    JSONObject jsonObjectValue = jsonPayment.optJSONObject("value");
                    if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WECHATPAYMENT) ||
                            TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WXPAYMENT_RECURRING)
                    ) {
                        mEverNoteOrderId = jsonObjectValue.optString("orderId");
                        paymentWechatPayResp(act, jsonObjectValue);

                    } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT)) {
                        paymentAliPayResp(act, jsonObjectValue);

                    } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WECHATPAYMENT_BALANCE) || TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_BALANCE)) {
                        // Balance types finish the purchase without a payment UI: the bean is
                        // filled from "value" and success is reported, which also starts a sync. A
                        // missing "value" still reports success with an empty bean.
                        PaymentCheckoutInfoBean bean = new PaymentCheckoutInfoBean();
                        if (jsonPayment.has("value")) {

                            JSONObject jsonValue = jsonPayment.optJSONObject("value");
                            bean.setPeriod(jsonValue.optString("period"));
                            bean.setOrderId(jsonValue.optString("orderId"));
                            bean.setOrderTotal(jsonValue.optString("orderTotal"));
                            bean.setOrderDebit(jsonValue.optString("orderDebit"));
                            // name holds cn and en strings; without it setName is skipped.
                            JSONObject nameBean = jsonValue.optJSONObject("name");
                            if (nameBean != null) {
                                bean.setName(nameBean.optString("cn"),nameBean.optString("en"));
                            }
                            bean.setIsRecurring(jsonValue.optBoolean("isRecurring"));
                            bean.setSaved(jsonValue.optString("saved"));
                        } else {
                            LOGGER.error("Data.CheckoutStatus.CheckoutInfo bean is NULL");
                        }
                        paymentRespSuccess(bean);
                        LOGGER.debug("payement success, resultPaymentType is " + resultPaymentType);

                    } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING) ||
                            TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING_CREDIT)) {
                        mEverNoteOrderId = jsonObjectValue.optString("orderId");
                        // Records the channel the later recurring query must use: type "4" gives
                        // "2", type "5" gives "3".
                        mAliRecurringChannel = TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING) ? QUERY_ORDER_CHANNEL_ALIPAYMENT_RECURRING : QUERY_ORDER_CHANNEL_ALIPAYMENT_RECURRING_CREDIT;
                        paymentAliPayRecurringResp(act, jsonObjectValue, resultPaymentType);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                paymentRespError(PAYMENT_ERROR_CODE, String.valueOf(e));
            }

            @Override
            public void onComplete() {

            }
        };
        Observable<JSONObject> creatOrderObservable = Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                // The request is built inside subscribe, so the auth token lookup, package lookup
                // and network call all run on the io thread chosen by subscribeOn.
                Request.Builder urlBuilder = JSONUtil.initRequest(mAccountInfo.getServiceUrl() + ANDROID_PAYMENT);
                FormBody.Builder formBuilder = new FormBody.Builder();

                // If the token lookup throws, the request still goes out with an empty auth field
                // and no Cookie header.
                String auth = "";
                try {
                    auth = mAccountInfo.getAuthToken();
                    urlBuilder.addHeader("Cookie", "auth=" + auth);
                } catch (Exception e1) {
                    LOGGER.error("Got Exception in doPost while building request", e1);
                }
                formBuilder.add(PARAM_AUTH, auth);
                // Offer code from the tracked upgrade entry point; when it is null the offer field
                // is left out.
                String offerCode = ActionTracker.getEntryPoint(act, "action.tracker.upgrade_to_premium");
                if (offerCode != null) {
                    formBuilder.add(PARAM_OFFER, offerCode);
                }
                formBuilder.add("placeOrder", "true");
                formBuilder.add("channel", String.valueOf(channel));
                formBuilder.add("sku", sku);
                formBuilder.add("proratedPay", String.valueOf(proratedPay));
                formBuilder.add("yxApp", "1");
                // versionCode of the installed app; if the package lookup throws
                // NameNotFoundException, the version field is left out.
                try {
                    formBuilder.add("version", String.valueOf(Evernote.getEvernoteApplicationContext().getPackageManager()
                            .getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(), 0).versionCode));
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                }
                // Referral code from the release properties, sent as the store field.
                formBuilder.add("store", ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getReferralCode());
                urlBuilder.post(formBuilder.build());
                try {
                    JSONObject jsonObject = JSONUtil.requestForJSON(urlBuilder.build());
                    // Transport, IO and JSON failures below are posted to the listener on the
                    // main thread. Nothing is emitted, so the observer's onError never runs
                    // for them. Any other exception escapes subscribe and reaches onError on the
                    // main thread as PAYMENT_ERROR_CODE.
                    e.onNext(jsonObject);
                    e.onComplete();
                } catch (TTransportException e21) {
                    postRespError(PAYMENT_ERROR_CODE_NET_PAYMENT, "Payment Create-Order TTransportException JSONException " + e21);
                    e21.printStackTrace();

                } catch (IOException e21) {
                    postRespError(PAYMENT_ERROR_CODE_IO, "Payment Create-Order IOException JSONException " + e21);
                    e21.printStackTrace();
                } catch (JSONException e21) {
                    postRespError(PAYMENT_ERROR_CODE_JSONERROR, "Payment Create-Order PaymentAction JSONException " + e21);
                    e21.printStackTrace();
                }
            }
        });
        // subscribeOn puts subscribe on an io thread and observeOn delivers onNext and onError on
        // the main thread, so the observer's listener calls run there.
        creatOrderObservable. //被观察者
                observeOn(AndroidSchedulers.mainThread())    //观察者所在的线程
                .subscribeOn(Schedulers.io())   //被观察者所在的线程
                .subscribe(observer);
    }

    /**
     * Creates an order like paymentStartByObservable, but puts the same order fields in a
     * PlaceOrderRequestParams, serializes it with Gson and posts it as a JSON body. The response's
     * "result" field is itself a JSON string, which is parsed again to read "type" and "value".
     * Dispatch covers the same types plus type "9", which opens the WeChat contract request.
     * onFailure and JSON errors are logged without a listener call, and handlers run on the thread
     * HttpRequest calls back on.
     */
    public void newPaymentStart(final Activity act, final int channel, final String sku, final boolean proratedPay) {

        PlaceOrderRequestParams params = new PlaceOrderRequestParams();
        // If the token lookup throws, mAuth keeps its default and the order is still posted.
        try {
            params.mAuth = mAccountInfo.getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        params.channel = channel;
        params.sku = sku;
        String offerCode = ActionTracker.getEntryPoint(act, "action.tracker.upgrade_to_premium");
        if (offerCode != null) {
            params.offer = offerCode;
        }
        try {
            params.version = String.valueOf(Evernote.getEvernoteApplicationContext().getPackageManager()
                    .getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        params.store = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getReferralCode();
        // Sent as the string "true" or "false".
        params.proratedPay = String.valueOf(proratedPay);
        String req = new Gson().toJson(params, PlaceOrderRequestParams.class);
        HttpRequest.getInstance().post().url(mAccountInfo.getServiceUrl() + "/third/payment/PlaceAndroidOrder")
                .isBody(true)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .body(req)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String msg) {
                        LOGGER.error(msg);
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        try {
                            // Example:
                            // {"resultCode":0,"result":"{\"type\":\"2\",\"value\":{\"orderStr\":\"s\"}}"}
                            // is parsed twice, first the outer object and then the "result"
                            // string, giving type "2" and the value object handed to the Alipay
                            // SDK.
                            JSONObject result = new JSONObject(response);
                            int resultCode = result.optInt("resultCode");
                            String resultTip = result.optString("resultMessage");
                            String str = result.optString("result");
                            JSONObject data = new JSONObject(str);
                            JSONObject resultdata = data.optJSONObject("value");
                            // The order id is stored before branching, for every response type
                            // that carries a value. Empty-id queries then target the latest order.
                            if (resultdata != null) {
                                mEverNoteOrderId = resultdata.optString("orderId");
                            }
                            String resultPaymentType = data.optString("type");
                            if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WECHATPAYMENT) ||
                                    TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WXPAYMENT_RECURRING)
                            ) {
                                paymentWechatPayResp(act, resultdata);
                                // Reset after launching, so isUserChooseWechatNoNeedPayUpgrade
                                // reports false for a normal WeChat payment.
                                mIsWechatNoNeedPayUpgradeChose = false;

                            } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT)) {
                                paymentAliPayResp(act, resultdata);
                                mIsWechatNoNeedPayUpgradeChose = false;

                            } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WECHATPAYMENT_BALANCE) || TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_BALANCE)) {
                                PaymentCheckoutInfoBean bean = new PaymentCheckoutInfoBean();
                                if (data.has("value")) {

                                    JSONObject jsonValue = data.optJSONObject("value");
                                    bean.setPeriod(jsonValue.optString("period"));
                                    bean.setOrderId(jsonValue.optString("orderId"));
                                    bean.setOrderTotal(jsonValue.optString("orderTotal"));
                                    bean.setOrderDebit(jsonValue.optString("orderDebit"));
                                    JSONObject nameBean = jsonValue.optJSONObject("name");
                                    if (nameBean != null) {
                                        bean.setName(nameBean.optString("cn"),nameBean.optString("en"));
                                    }
                                    bean.setIsRecurring(jsonValue.optBoolean("isRecurring"));
                                    bean.setSaved(jsonValue.optString("saved"));
                                } else {
                                    LOGGER.error("Data.CheckoutStatus.CheckoutInfo bean is NULL");
                                }
                                paymentRespSuccess(bean);
                                LOGGER.debug("payement success, resultPaymentType is " + resultPaymentType);

                            } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING) ||
                                    TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING_CREDIT)) {
                                mAliRecurringChannel = TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_ALIPAYMENT_RECURRING) ? QUERY_ORDER_CHANNEL_ALIPAYMENT_RECURRING : QUERY_ORDER_CHANNEL_ALIPAYMENT_RECURRING_CREDIT;
                                paymentAliPayRecurringResp(act, resultdata, resultPaymentType);
                                mIsWechatNoNeedPayUpgradeChose = false;
                            } else if (TextUtil.equals(resultPaymentType, CREATE_ORDER_TYPE_WXPAYMENT_ZERO_RECURRING)) {
                                paymentWechatNoNeedPayUpgradeResp(act, resultdata);
                                // The only place that sets the flag to true, marking that the
                                // current order went through the contract request and not a paid
                                // order.
                                mIsWechatNoNeedPayUpgradeChose = true;
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Turns the orderInfo object of a WeChat create response into a PayReq and hands it to the
     * WeChat app. A missing orderInfo or a missing WeChat install is reported to the listener, and
     * then nothing is sent. The payment outcome does not come back through this method; the stored
     * order can be checked with paymentQueryWechatOnceOrder.
     */
    public final void paymentWechatPayResp(Activity activity, JSONObject jsonObjectValue) {
        if (!jsonObjectValue.has("orderInfo")) {
            paymentRespError(PAYMENT_ERROR_CODE_JSONERROR, "Reap JsonResult orderInfo is NULL");
            return;
        }
        JSONObject orderInfo = jsonObjectValue.optJSONObject("orderInfo");
        String appId = orderInfo.optString("appid");
        // The app id comes from the server's orderInfo and is registered before the install check,
        // which uses the same handle.
        setWechatPayAppId(appId);
        iWxapi = getIWxapi(activity, appId);
        iWxapi.registerApp(appId);
        if (!WechatUtil.checkWechatInstallation(iWxapi, activity)) {
            paymentRespError(PAYMENT_ERROR_CODE_WECHAT_NOINSTALL, "WeChat is no installed");
            return;
        }
        // orderInfo keys map one to one onto PayReq fields and are copied unchanged; a missing key
        // becomes an empty string through optString.
        String partnerId = orderInfo.optString("partnerid");
        String prepayId = orderInfo.optString("prepayid");
        String packageString = orderInfo.optString("package");
        String nonceStr = orderInfo.optString("noncestr");
        String timeStamp = orderInfo.optString("timestamp");
        String sign = orderInfo.optString("sign");
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageString;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        iWxapi.sendReq(request);

    }

    /**
     * payV2 is a blocking call, so it runs on a new thread. Its result map is posted to mHandler
     * with what set to 1, and mAliPayHandlerCallback handles it on the looper thread of the
     * constructor.
     */
    public final void paymentAliPayResp(final Activity act, final JSONObject jsonObjectValue) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(act);
                // orderStr is the order string from the create response, passed to the SDK as it
                // is.
                Map<String, String> result = alipay.payV2(jsonObjectValue.optString("orderStr"), false);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread paynpayThread = new Thread(payRunnable);
        paynpayThread.start();
    }

    /**
     * Opens the Alipay app through an alipays URI that carries the URL-encoded qrCodeSrc, with
     * request code 1006 so the activity's onActivityResult receives the return. If the package is
     * missing, or starting the activity throws, the listener gets
     * PAYMENT_ERROR_CODE_ALI_NOINSTALL.
     */
    public final void paymentAliPayRecurringResp(Activity act, JSONObject jsonObjectValue, String RecurringChannel) {
        if (Utils.isAppInstalled(act, ALI_PAY_PKG_NAME)) {
            try {
                // Uri.encode keeps the whole qrCodeSrc, including its own ? and & characters,
                // inside the url parameter instead of splitting the outer query.
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(jsonObjectValue.optString("qrCodeSrc")));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivityForResult(intent, PAYMENT_RESULT_CODE_ALIRECURRING);
            } catch (Exception e) {
                LOGGER.error(e);
                paymentRespError(PAYMENT_ERROR_CODE_ALI_NOINSTALL, "Start Ali-Zhifubao is Error " + e);
            }
        } else {
            paymentRespError(PAYMENT_ERROR_CODE_ALI_NOINSTALL, "Ali-Zhifubao is no install");
        }
    }

    /**
     * Package name checked with Utils.isAppInstalled before the recurring URI is launched.
     */
    public static String ALI_PAY_PKG_NAME = "com.eg.android.AlipayGphone";

    /**
     * Asks the service for the order's checkout status and reports the result. The request is
     * built on an io thread and the observer runs on the main thread. When
     * HighestServiceLevelProxy gives PRO as the highest level for the user's region, a JSON body
     * goes to QueryAndroidOrderStatus; otherwise a form post goes to ANDROID_PAYMENT. Both
     * branches give the observer an object holding "data" with "checkoutStatus": "0" reports
     * success and any other value reports cancellation.
     */
    public final void paymentQueryOrder(final String channel, String orderId) {
        // The id is fixed at call time; an empty argument takes the stored mEverNoteOrderId, so
        // paymentQueryOrder("0", "") queries the last stored WeChat order.
        String finalOrderId = TextUtil.isEmpty(orderId) ? mEverNoteOrderId : orderId;
        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null && data.has("checkoutStatus")) {
                        if (TextUtil.equals(data.getString("checkoutStatus"), "0")) {
                            PaymentCheckoutInfoBean bean = new PaymentCheckoutInfoBean();
                            if (data.has("checkoutInfo")) {
                                JSONObject checkoutInfo = data.optJSONObject("checkoutInfo");
                                bean.setPeriod(checkoutInfo.optString("period"));
                                bean.setOrderId(checkoutInfo.optString("orderId"));
                                bean.setOrderTotal(checkoutInfo.optString("orderTotal"));
                                bean.setOrderDebit(checkoutInfo.optString("orderDebit"));
                                JSONObject nameBean = checkoutInfo.optJSONObject("name");
                                if (nameBean != null) {
                                    bean.setName(nameBean.optString("cn"),nameBean.optString("en"));
                                }
                                bean.setIsRecurring(checkoutInfo.optBoolean("isRecurring"));
                                bean.setSaved(checkoutInfo.optString("saved"));
                            } else {
                                LOGGER.error("Data.CheckoutStatus.CheckoutInfo bean is NULL");
                            }
                            paymentRespSuccess(bean);
                        } else {
                            paymentRespCancal();
                        }
                    } else {
                        // Without checkoutStatus, errorCode "3" gives the generic code and
                        // anything else gives the JSON error code, both with the same message.
                        if (jsonObject.has("errorCode") && TextUtil.equals(jsonObject.optString("errorCode"), "3")) {
                            paymentRespError(PAYMENT_ERROR_CODE, "checkoutStatus is NULL");
                        } else {
                            paymentRespError(PAYMENT_ERROR_CODE_JSONERROR, "checkoutStatus is NULL");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LOGGER.error("Query-Order Result JSONException", e);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached from the JSON-body branch, which passes HTTP failures and parse errors
                // to the emitter's onError, and from exceptions that escape subscribe.
                paymentRespError(PAYMENT_ERROR_CODE, String.valueOf(e));
            }

            @Override
            public void onComplete() {

            }
        };
        Observable<JSONObject> queryOrderObservable = Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                // The branch is chosen on every query, on the io thread.
                if (HighestServiceLevelProxy.getHighestServiceLevelByUserRegion() == ServiceLevel.PRO) {
                    PaymentQueryParam param = new PaymentQueryParam();
                    try {
                        // The token comes from the account's session, not from getAuthToken as in
                        // order creation; if the lookup throws, mAuth stays unset and the query is
                        // still sent.
                        param.mAuth = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccountInfo).getAuthenticationToken();
                    } catch (Exception e1) {
                        LOGGER.error("Got Exception in doPost while building request", e1);
                    }
                    String offerCode = ActionTracker.getEntryPoint(Evernote.getEvernoteApplicationContext(),
                            "action.tracker.upgrade_to_premium");
                    // Unlike the form branch, an empty offer code is left out as well as a null
                    // one.
                    if (!TextUtils.isEmpty(offerCode)) {
                        param.mOffer = offerCode;
                    }

                    // A decimal channel string converts directly, for example "8" gives 8; a null
                    // or non-numeric channel throws NumberFormatException, which escapes subscribe
                    // and reaches the observer's onError.
                    param.mChannel = Integer.parseInt(channel);
                    param.mOrderNumber = finalOrderId;
                    String paoReq = new Gson().toJson(param, PaymentQueryParam.class);
                    // enqueue returns at once, so subscribe ends before the response; the emitter
                    // is completed later from the HttpRequest callback, and observeOn still moves
                    // delivery to the main thread.
                    HttpRequest.getInstance().post()
                            .url(mAccountInfo.getServiceUrl() + "/third/payment/QueryAndroidOrderStatus")
                            .isBody(true)
                            .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                            .body(paoReq)
                            .enqueue(new HttpRequestResponse() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    LOGGER.error(code + " " + msg);
                                    e.onError(new IOException(code + " " + msg));
                                }

                                @Override
                                public void onSuccess(int code, String response) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        // As in order creation, "result" holds a JSON string; the
                                        // observer reads "data" from the object parsed out of it.
                                        String str = result.optString("result");
                                        JSONObject data = new JSONObject(str);
                                        e.onNext(data);
                                        e.onComplete();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        e.onError(e1);
                                    }
                                }
                            });
                } else {
                    // Form branch: it calls the service synchronously like
                    // paymentStartByObservable, but sends queryOrder=true and the order id in
                    // place of the purchase fields. Transport, IO and JSON errors are posted to
                    // the listener on the main thread and do not go through the emitter.
                    Request.Builder urlBuilder = JSONUtil.initRequest(mAccountInfo.getServiceUrl() + ANDROID_PAYMENT);
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    String auth = "";
                    try {
                        auth = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccountInfo).getAuthenticationToken();
                        urlBuilder.addHeader("Cookie", "auth=" + auth);
                    } catch (Exception e1) {
                        LOGGER.error("Got Exception in doPost while building request", e1);
                    }

                    formBuilder.add(PARAM_AUTH, auth);
                    String offerCode = ActionTracker.getEntryPoint(Evernote.getEvernoteApplicationContext(),
                            "action.tracker.upgrade_to_premium");
                    if (offerCode != null) {
                        formBuilder.add(PARAM_OFFER, offerCode);
                    }
                    formBuilder.add("queryOrder", "true");
                    formBuilder.add("channel", String.valueOf(channel));
                    formBuilder.add("orderId", finalOrderId);
                    urlBuilder.post(formBuilder.build());
                    try {
                        JSONObject jsonObject = JSONUtil.requestForJSON(urlBuilder.build());
                        e.onNext(jsonObject);
                        e.onComplete();
                    } catch (TTransportException e21) {
                        postRespError(PAYMENT_ERROR_CODE_NET_QUERY_ORDER, "Payment Query-Order TTransportException " + e21);
                        e21.printStackTrace();

                    } catch (IOException e21) {
                        postRespError(PAYMENT_ERROR_CODE_IO, "Payment Query-Order IOException " + e21);
                        e21.printStackTrace();
                    } catch (JSONException e21) {
                        postRespError(PAYMENT_ERROR_CODE_JSONERROR, "Payment Query-Order JSONException " + e21);
                        e21.printStackTrace();
                    }
                }
            }
        });
        queryOrderObservable. //被观察者
                observeOn(AndroidSchedulers.mainThread())    //观察者所在的线程
                .subscribeOn(Schedulers.io())   //被观察者所在的线程
                .subscribe(observer);
    }

    /**
     * Runs the listener on the caller's thread, so code on background threads goes through
     * postRespError; with no listener set, the error is dropped.
     */
    public void paymentRespError(String errorCode, String errorMessage) {
        if (mPaymentResultListener != null) {
            mPaymentResultListener.onPayError(errorCode, errorMessage);
        }
    }

    /**
     * Moves the listener call to the main thread for errors caught inside subscribe on an io
     * thread, where the emitter is not used.
     */
    private void postRespError(final String errorCode, final String errorMessage) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                paymentRespError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Called when the query returns a checkoutStatus other than "0"; with no listener set, nothing
     * happens.
     */
    public void paymentRespCancal() {
        if (mPaymentResultListener != null) {
            mPaymentResultListener.onPayCancal();
        }
    }


    /**
     * Starts an app-initiated sync and then tells the listener; the sync starts even when no
     * listener is set.
     */
    public final void paymentRespSuccess(PaymentCheckoutInfoBean bean) {
        SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "Upgrade to premium(2)," + this.getClass().getName());
        if (mPaymentResultListener != null) {
            mPaymentResultListener.onPaySuccess(bean);
        }
    }

    public String getWechatPayAppId() {
        return mWechatPayAppId;
    }

    public final void setWechatPayAppId(String wechatPayAppId) {
        mWechatPayAppId = wechatPayAppId;
    }

    /**
     * 微信无需支付，支持周期性扣费
     */
    public final void paymentWechatNoNeedPayUpgradeResp(Activity activity, JSONObject jsonObjectValue) {
        // The contract fields are read straight from "value", not from a nested orderInfo as in
        // paymentWechatPayResp.
        String appId = jsonObjectValue.optString("appid");
        String contract_display_account = jsonObjectValue.optString("contract_display_account");
        String request_serial = jsonObjectValue.optString("request_serial");
        String contract_code = jsonObjectValue.optString("contract_code");
        String sign = jsonObjectValue.optString("sign");
        String return_app = jsonObjectValue.optString("return_app");
        String mch_id = jsonObjectValue.optString("mch_id");
        String notify_url = jsonObjectValue.optString("notify_url");
        String version = jsonObjectValue.optString("version");
        String plan_id = jsonObjectValue.optString("plan_id");
        String timestamp = jsonObjectValue.optString("timestamp");

        // Same app id registration and install check as the pay path, reported with the same error
        // code.
        setWechatPayAppId(appId);
        iWxapi = getIWxapi(activity, appId);
        iWxapi.registerApp(appId);
        if (!WechatUtil.checkWechatInstallation(iWxapi, activity)) {
            paymentRespError(PAYMENT_ERROR_CODE_WECHAT_NOINSTALL, "WeChat is no installed");
            return;
        }
        // The queryInfo map built below is attached to a WXOpenBusinessWebview request and sent
        // through the registered handle; of its values, only notify_url is URL-encoded.
        final WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("appid", appId);
            map.put("contract_code",contract_code);map.put("contract_display_account",contract_display_account);
            map.put("mch_id",mch_id);
            // If encoding throws, the puts after this one in the block are skipped, but sign is
            // still added below because it sits outside the try.
            map.put("notify_url",URLEncoder.encode(notify_url,"UTF8"));
            map.put("plan_id",plan_id);map.put("request_serial",request_serial);
            map.put("return_app",return_app);
            map.put("timestamp",timestamp);
            map.put("version",version);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LOGGER.debug("==============, "+e);
        }

        map.put("sign", sign);
        req.queryInfo = map;

        iWxapi.sendReq(req);
    }

    /**
     * Reports whether the last new-path order handled was the WeChat contract type;
     * paymentQueryWechatNoNeedPayOrder queries such an order on channel "5".
     */
    public boolean isUserChooseWechatNoNeedPayUpgrade() {
        return mIsWechatNoNeedPayUpgradeChose;
    }
}
