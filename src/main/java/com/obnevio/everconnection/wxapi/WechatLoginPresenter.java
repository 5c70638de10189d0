/*
 * Drives WeChat sign-in, account binding and WeChat-based registration for the login screens. Each
 * server call builds a JSON POST to a third-party auth path on the current service host and signs
 * it through appendReqAuth. The call is wrapped as a lazy RxJava Single, run on the io scheduler
 * and observed on the main thread, where replies go to UI listeners. A session id from QR
 * generation or WeChat code verification is held in the static mSessionId and read by later
 * status, bind and account-creation calls, so those must follow a call that set it. Network
 * failures are logged and returned as an empty JSONObject, whose optInt("code") is 0.
 */
package com.obnevio.everconnection.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.edam.userstore.LoginStatus;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.BobLandingFragment;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.ui.landing.presenter.AccountInputVerifyCallback;
import com.evernote.ui.landing.presenter.AccountVerifyPresenter;
import com.evernote.ui.landing.presenter.MobileCreatePresenter;
import com.evernote.util.Base64Util;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.MobileRegistrationUtil;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginWechatCreateAccountActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter owned by the WeChat mobile-registration fragment; the static fields below are shared
 * by every instance.
 */
public class WechatLoginPresenter extends MobileCreatePresenter {
    /**
     * Sent as channelId by the QR generation and session-status requests; verifyWechatCode sends
     * its own separate literal instead.
     */
    public static final String WECHAT_CHANNEL_ID = "YOUR_WECHAT_APP_ID";
    public static final String LOGIN_GET_USER_WECHAT_INFO = "/third/auth/v1/getUserWechatInfo";
    public static final String LOGIN_APPROVE_LOGIN = "/third/auth/v1/approveLogin";
    public static final String LOGIN_CREATE_USER = "/v1/createUser";

    public static final int CREATE_MOBILE_TO_BIND = 1;
    public static final int CREATE_EMAIL_TO_BIND = 2;
    public static final int LOGIN_TO_BIND = 3;

    /**
     * Compared with the "code" field of server replies in beginQueryScanResult;
     * beginVerifyWechatCode and showWechatQrcode test 200 and 202 as literals, and alreadyBinded
     * compares 200 with a "status" field.
     */
    public static final int WECHAT_CODE_AUTHORIZED = 200;
    public static final int WECHAT_CODE_AUTHORIZED_NOTAPPROVE = 201;
    public static final int WECHAT_ALREADY_BIND = 425;
    public static final int WECHAT_CODE_NOT_BINDED = 202;
    public static final int WECHAT_SESSION_EXPIRED = 404;
    public static final int WECHAT_QRCODE_UNAUTHORIZED = 401;
    public static final int WECHAT_CANNOT_BE_VERIFIED = 505;
    public static final int WECHAT_BIND_TO_ANOTHER = 423;
    /**
     * Set through setActivity; while non-null, a new QR URL is reloaded into it instead of
     * starting another activity, and an expired session asks it to refresh the QR code.
     */
    public WechatQrcodeActivity mActivity;

    public static int wechatBindSource;

    /**
     * Static, so one WeChat session id is shared across all presenter instances; written by
     * showWechatQrcode and beginVerifyWechatCode, read by getWechatSessionStatus, bindAccount and
     * createUserByWeChat.
     */
    public static String mSessionId;

    public WechatCreateWithMobileFragment mFragment;

    /**
     * Static scratch buffer for the signing string: appendReqAuth replaces it before each
     * signature and getSig and appendKey append to it, so those two need appendReqAuth to have
     * created it first.
     */
    public static StringBuffer sigBuf;

    /**
     * Source of the per-request nonce in appendReqAuth.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public AccountVerifyPresenter mAccountVerifyPresenter;

    /**
     * Status values returned by getMobileStatus and switched on in verifyPhoneNumber; they share
     * numbers with the bind constants above, so the two sets must not be mixed.
     */
    public static final int INVALID_MOBILE = 2;
    public static final int AVAILABLE_MOBILE = 1;
    public static final int REGISTERED_MOBILE = 3;
    public static final int REGISTERED_EMAIL = 4;
    public static final int TWO_FACTOR_MOBILE = 5;
    public static final int USERNAME_SAME_WITH_MOBILE = 6;
    public static final int REGISTERED_USERNAME = 7;



    /**
     * Keeps the fragment for OTP and error display and creates its own AccountVerifyPresenter,
     * which verifyPhoneNumber uses.
     */
    public WechatLoginPresenter(WechatCreateWithMobileFragment fragment) {
        super(fragment);
        this.mFragment = fragment;
        mAccountVerifyPresenter = new AccountVerifyPresenter();
    }


    /**
     * Sends the code returned by WeChat SDK authorization to verifyWechatAuth; nothing is sent
     * until the Single is subscribed, and the work runs on the subscriber's scheduler.
     */
    public static Single<JSONObject> verifyWechatCode(final String code) throws Exception {
        return Single.fromCallable(new Callable<JSONObject>() {

            @Override
            @RequiresApi(api = 26)
            public JSONObject call() throws Exception {
                // Building the body sits outside the try, so a JSONException from put or
                // appendReqAuth reaches the subscriber as an error instead of an empty reply.
                Request.Builder builder = JSONUtil.initRequest(getCurrentHost() + "/third/auth/v1/verifyWechatAuth");
                JSONObject param = new JSONObject();
                param.put("verificationCode", code);
                param.put("channelId", "YOUR_WECHAT_MOBILE_APP_ID");
                // Must be the last change to param: the signature covers the body as it is at this
                // moment, so fields added later would not be signed.
                appendReqAuth(param);

                RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
                builder.post(formBody);

                try {
                    Request request = builder.build();
                    return JSONUtil.requestForJSON(request);
                } catch (Exception e) {
                    LOGGER.error("verify wechat code get exception:" + e.getMessage());
                    // An empty object makes callers read code 0, which matches none of the known
                    // reply codes.
                    return new JSONObject();
                }
            }
        });
    }

    public static String getCurrentHost() {
        // When the current account is not logged in, the bootstrap host chosen at login is used;
        // otherwise the host of the current account's service is used.
        if (!Global.accountManager().getAccount().isLoggedIn()) {
            // The result is the scheme prefix from getServiceHttp() joined directly to a bare host
            // name, with nothing between them.
            return EvernoteService.getServiceHttp() + Login.getInstance().getSelectedBootstrapServiceHost();
        }
        return EvernoteService.getServiceHttp() + Global.accountManager().getAccount().info().getServiceHost();

    }

    // Appends "key=value" pairs in sorted key order to sigBuf; nested objects are prefixed
    // with their key and the credential entry is expanded into consumer key and secret.
    public static void getSig(JSONObject o, String prefix) {
        // Trace: for
        // {"channelId":"X","reqAuth":{"credential":"c","deviceDesc":"d","deviceId":"i","nonce":5}},
        // the top-level sorted keys give "channelid=X", then reqAuth recurses with prefix
        // "reqAuth". That produces reqauth.consumerkey=<key>, reqauth.consumersecret=<secret>,
        // reqauth.devicedesc=d, reqauth.deviceid=i and reqauth.nonce=5, all joined with no
        // separator.
        Iterator<?> it = o.keys();

        // Plain String.compareTo, so sorting is case-sensitive (uppercase before lowercase) even
        // though keys are lowercased only when written.
        Comparator<String> key_comparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };

        ArrayList<String> key_list = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next().toString();
            // The Base64 credential value never enters the signing string; it is replaced by two
            // keys whose values are the raw consumer key and secret.
            if (key.equals("credential")){
                key_list.add("consumerKey");
                key_list.add("consumerSecret");
                continue;
            }

            key_list.add(key);
        }

        Collections.sort(key_list, key_comparator);
        for (int i = 0; i < key_list.size(); i++) {
            String key = key_list.get(i);

            if (key.equals("consumerKey")){
                appendKey(prefix, key);
                sigBuf.append(EvernoteSession.getConsumerKey());
                continue;
            }
            if (key.equals("consumerSecret")){
                appendKey(prefix, key);
                sigBuf.append(EvernoteSession.getConsumerSecret());
                continue;
            }

            // Keys come from o.keys(), so opt finds each one; values are appended through
            // String.valueOf, so JSONObject.NULL becomes "null" and arrays appear as their JSON
            // text.
            Object value_obj = o.opt(key);
            // A nested object recurses with its own key as the new prefix, not the outer prefix
            // plus that key, so {"a":{"b":{"c":1}}} yields "b.c=1".
            if (value_obj instanceof JSONObject) {
                getSig((JSONObject) value_obj, key);
            } else {
                appendKey(prefix, key);
                sigBuf.append(value_obj);
            }
        }
    }

    /**
     * Lowercases both parts; a null or empty prefix gives "key=", otherwise "prefix.key=". For
     * example, ("reqAuth","deviceId") gives "reqauth.deviceid=".
     */
    public static void appendKey(String prefix, String key) {
        if (TextUtils.isEmpty(prefix)) {
            sigBuf.append(key.toLowerCase() + "=");
        } else {
            sigBuf.append(prefix.toLowerCase() + "." + key.toLowerCase() + "=");
        }
    }


    /**
     * Same check without a platform, so no "platform" field is sent.
     */
    public static Single<JSONObject> getAccountBindingStatus(final String authToken) throws Exception {
        return getAccountBindingStatus(authToken, null);
    }


    /**
     * Asks checkBindStatusByAuthToken about the account behind authToken; platform is added only
     * when non-empty, so it is part of the signed body only then.
     */
    public static Single<JSONObject> getAccountBindingStatus(final String authToken,
                                                              final String platform) throws Exception {
        return Single.fromCallable(new Callable<JSONObject>() {

            @
            Override
            public JSONObject call() throws Exception {
                Request.Builder builder = JSONUtil.initRequest(getCurrentHost() + "/third/auth/v1/checkBindStatusByAuthToken");

                JSONObject param = new JSONObject();
                param.put("authToken", authToken);
                if (!TextUtils.isEmpty(platform)) {
                    param.put("platform", platform);
                }
                appendReqAuth(param);
                RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
                builder.post(formBody);

                try {
                    Request request = builder.build();
                    return JSONUtil.requestForJSON(request);
                } catch (Exception e) {
                    LOGGER.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    // Adds the "reqAuth" block (device info, nonce, credential) and signs the whole request.
    public static void appendReqAuth(JSONObject jsonObject) throws JSONException {

        // Builds the reqAuth block in place. The nonce is uniform in 0 to 999999, and the
        // credential is the Base64 of "consumerKey:consumerSecret", trimmed.
        JSONObject reqAuth = new JSONObject();
        reqAuth.put("deviceId", Utils.getDeviceId());
        reqAuth.put("deviceDesc", Utils.getDeviceDescription());
        reqAuth.put("nonce", NONCE_RANDOM.nextInt(1000000));
            String _auth = EvernoteSession.getConsumerKey() + ":" + EvernoteSession.getConsumerSecret();

            String credential = Base64Util.safeEncode(_auth).trim();
        reqAuth.put("credential", credential);
        jsonObject.put("reqAuth", reqAuth);

        // A fresh buffer per call. reqAuth is already inside jsonObject here, so its fields are
        // signed; the signature is put afterwards into the same reqAuth object, so it appears in
        // the serialized body but is not part of the signed string.
        sigBuf = new StringBuffer();
        getSig(jsonObject, null);
        String signature = EDAMUtil.bytesToHex(EDAMUtil.hash(sigBuf.toString()));
        reqAuth.put("signature", signature);
    }

    /**
     * One polling round: fetch session status, then wait 2 seconds after the reply before acting
     * on it. Code 401, unknown codes and the 0 from a failed request schedule another round
     * through queryQrcodeStatus, about 7 seconds plus request time apart. Polling stops after 200,
     * 201, 202 or 404; 201 stops it without any callback.
     */
    public void beginQueryScanResult(WechatQrcodeActivity.WechatQrcodeScanResult callback) {
        getWechatSessionStatus().subscribeOn(Schedulers.io()).delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            public void accept(JSONObject jsonObject) throws Exception {
                int code = jsonObject.optInt("code");

                switch(code) {
                    case WECHAT_CODE_AUTHORIZED:
                        // Login runs in the background and is not awaited, and the token is then
                        // passed to the callback; this assumes a 200 reply carries a content
                        // object with authToken.
                        loginWithAuthToken(jsonObject);
                        String authToken = jsonObject.optJSONObject("content").optString("authToken");
                        callback.qrcodeGotScannedBinded(authToken);
                        break;
                    case WECHAT_CODE_AUTHORIZED_NOTAPPROVE:
                        break;
                    case WECHAT_CODE_NOT_BINDED:
                        if (callback != null) {
                            callback.qrcodeGotScannedNotBinded();
                        }
                        break;
                    case WECHAT_SESSION_EXPIRED:
                        // When no QR activity is attached, an expired session only ends polling.
                        if (mActivity != null) {
                            mActivity.refreshQrcode();
                        }
                        break;
                    case WECHAT_QRCODE_UNAUTHORIZED:
                    default:
                        queryQrcodeStatus(callback);
                }


            }
        });
    }

    /**
     * new Handler() binds to the calling thread's looper. It is called from the main-thread
     * subscriber, so the retry starts there, and beginQueryScanResult then moves the request to
     * io.
     */
    public final void queryQrcodeStatus(WechatQrcodeActivity.WechatQrcodeScanResult callback) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                beginQueryScanResult(callback);
            }
        }, 5000);
    }

    /**
     * Only code 200 with a non-empty qrCodeUrl is treated as success; any other code or an empty
     * URL calls showQrcodeError.
     */
    public final void showWechatQrcode(final WechatLoginBasicUI context) {
        getWechatQrCode().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            public void accept(JSONObject jsonObject) throws Exception {
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    String codeUrl = jsonObject.optJSONObject("content").optString("qrCodeUrl");
                    if (TextUtils.isEmpty(codeUrl)) {
                        context.showQrcodeError();
                    } else {
                        // Stored before the QR page is shown, because status polling reads
                        // mSessionId.
                        mSessionId = jsonObject.optJSONObject("content").optString("sessionId");

                        // The first display starts the QR activity and records where it was opened
                        // from; later calls reuse the attached activity.
                        if (mActivity == null) {
                            if (context instanceof BobLandingFragment) {
                                GATracker.trackEvent("account_login", "wechat_login", "show_wechat_qr_code");
                            } else {
                                GATracker.trackEvent("account_login", "show_wechat_qr_code", "setting_page");
                            }
                            context.startQrcodeActivityForResult(codeUrl);
                        } else {
                            mActivity.reloadUrl(codeUrl);
                        }
                    }
                } else {
                    context.showQrcodeError();
                }
            }
        });
    }

    public void setActivity(WechatQrcodeActivity activity) {
        mActivity = activity;
    }

    /**
     * mSessionId is read inside the callable, so the value current at subscription time is sent,
     * not the value at creation.
     */
    public final Single<JSONObject> getWechatSessionStatus() {
        return Single.fromCallable(new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                Request.Builder builder = JSONUtil.initRequest(getCurrentHost() + "/third/auth/v1/loginStatusCheck");
                JSONObject param = new JSONObject();
                param.put("sessionId", mSessionId);
                param.put("channelId", WECHAT_CHANNEL_ID);
                appendReqAuth(param);

                RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
                builder.post(formBody);

                try {
                    Request request = builder.build();
                    return JSONUtil.requestForJSON(request);
                } catch (Exception e) {
                    LOGGER.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }


    /**
     * Requests a new QR code for WeChat login; the reply's content holds qrCodeUrl and sessionId,
     * which showWechatQrcode reads.
     */
    public final Single<JSONObject> getWechatQrCode() {
        return Single.fromCallable(new Callable<JSONObject>() {
            public JSONObject call() throws Exception {

                Request.Builder builder = JSONUtil.initRequest(getCurrentHost() + "/third/auth/v1/generateWechatQRCode");

                JSONObject param = new JSONObject();
                param.put("channelId", WECHAT_CHANNEL_ID);

                appendReqAuth(param);

                RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());

                builder.post(formBody);

                try {
                    Request request = builder.build();
                    return JSONUtil.requestForJSON(request);
                } catch (Exception e) {
                    LOGGER.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * isPad always returns false, so this always takes the SDK branch, and progress is hidden
     * right after, whether or not WeChat was installed.
     */
    public void startInvokeWechatSDK(WechatLoginBasicUI context) {
        if (isPad()) {
            showWechatQrcode(context);
        } else {
            invokeWechatSDK(context.getTheActivity());
            context.getTheActivity().hideProgress();
        }
    }

    /**
     * Codes 200 and 202 both store the session id for later bind or create calls; 200 passes the
     * full reply on, 202 reports not bound, and 404 is tracked before the same error message as
     * any other code.
     */
    public void beginVerifyWechatCode(final WechatBindingStatusListener client, String code) {
        try {

            verifyWechatCode(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
                public void accept(JSONObject jsonObject) throws Exception {
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        mSessionId = jsonObject.optJSONObject("content").optString("sessionId");

                        client.onWechatAuthorized(jsonObject);
                    } else if (code == 202) {
                        mSessionId = jsonObject.optJSONObject("content").optString("sessionId");

                        client.onWechatNotBinded();

                    } else if (code == WECHAT_SESSION_EXPIRED) {
                        GATracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");

                        if (client.getContext() != null)
                            client.onWechatBindStatusGetError(client.getContext().getString(R.string.wechat_operation_fail));

                    } else {
                        if (client.getContext() != null) {
                            client.onWechatBindStatusGetError(client.getContext().getString(R.string.wechat_operation_fail));
                        }
                    }
                }
            });

        } catch (Exception e) {
            if (client.getContext() != null) {
                client.onWechatBindStatusGetError(client.getContext().getString(R.string.wechat_operation_fail));
            }

            e.printStackTrace();
        }
    }

    /**
     * A single status check whose raw reply goes to the listener without any interpretation or
     * retry.
     */
    public void checkWechatSession(final WechatOperationCommonListener listener) {
        getWechatSessionStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            public void accept(JSONObject jsonObject) throws Exception {
                listener.onOperationFinished(jsonObject);
            }
        });
    }

    /**
     * Reads "status", not "code"; a missing field gives 0, so the result is false.
     */
    public final boolean alreadyBinded(JSONObject jsonObject) {
        int code = jsonObject.optInt("status");
        return code == WECHAT_CODE_AUTHORIZED;
    }


    /**
     * Binds the account behind authToken to the WeChat session in mSessionId, so a session must
     * have been set up first.
     */
    public Single<JSONObject> bindAccount(final String authToken) {
        return Single.fromCallable(new Callable<JSONObject>() {
                                       public JSONObject call() throws Exception {
            String url = WechatLoginPresenter.getCurrentHost() + "/third/auth/v1/bindUserByAuthToken";
                                           Request.Builder requestBuilder = JSONUtil.initRequest(url);
                                           JSONObject param = new JSONObject();
                                           try {
                                               param.put("sessionId", mSessionId);
                                               param.put("authToken", authToken);
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                           appendReqAuth(param);

                                           RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
                                           requestBuilder.post(formBody);

                                           try {
                                               Request request = requestBuilder.build();
                                               return JSONUtil.requestForJSON(request);
                                           } catch (Exception e) {
                                               LOGGER.error("verify wechat code get exception:" + e.getMessage());
                                               return new JSONObject();
                                           }
                                       }
                                   }
        );
    }

    /**
     * Unlike bindAccount, no session id is sent; the platform is fixed to "weixin".
     */
    public final Single<JSONObject> unBindAccount(final String authToken) {
        return Single.fromCallable(new Callable<JSONObject>() {
                                       public JSONObject call() throws Exception {
                                           String url = WechatLoginPresenter.getCurrentHost() + "/third/auth/v1/unbindUserByAuthToken";
                                           Request.Builder requestBuilder = JSONUtil.initRequest(url);
                                           JSONObject param = new JSONObject();
                                           try {
                                               param.put("authToken", authToken);
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }

                                           param.put("platform", "weixin");

                                           appendReqAuth(param);
                                           RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());

                                           requestBuilder.post(formBody);

                                           try {
                                               Request request = requestBuilder.build();
                                               return JSONUtil.requestForJSON(request);
                                           } catch (Exception e) {
                                               LOGGER.error("verify wechat code get exception:" + e.getMessage());
                                               return new JSONObject();
                                           }
                                       }
                                   }
        );
    }

    /**
     * Subscribes bindAccount and hands the raw reply to the listener on the main thread.
     */
    public void bindAccountWithWechat(String token, final WechatOperationCommonListener listener) {
        bindAccount(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            public void accept(JSONObject jsonObject) throws Exception {
                listener.onOperationFinished(jsonObject);
            }
        });
    }

    /**
     * Subscribes unBindAccount and hands the raw reply to the listener on the main thread.
     */
    public void unbindAccountWithWechat(String token, final WechatOperationCommonListener listener) {
        unBindAccount(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            public void accept(JSONObject jsonObject) throws Exception {
                listener.onOperationFinished(jsonObject);
            }
        });
    }

    /**
     * Shows a different not-installed message on the preference screen than elsewhere; the result
     * is the installation check itself.
     */
    public final boolean checkWechatLogin(IWXAPI api, Context context) {
        boolean status = WechatUtil.checkWechatInstallation(api, context);
        if (!status) {
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.showToast(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(R.string.wechat_please_install, Toast.LENGTH_LONG);
            }
        }

        return status;
    }


    /**
     * True means WeChat passed the installation check and the auth request was handed to the SDK;
     * the authorization result comes back through the SDK, not through this return value.
     */
    public final boolean invokeWechatSDK(WechatCommonActivity fragment) {
        if (this.checkWechatLogin(WechatUtil.getWXAPI(), fragment.getContext())) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio";
            WechatUtil.getWXAPI().sendReq(req);

            return true;
        }

        return false;
    }


    /**
     * Continues registration by asking the fragment to request an OTP; verifyPhoneNumber calls
     * this only for an available number.
     */
    public final void goonWithRegister() {
        mFragment.getOtp();
    }


    /**
     * Fire-and-forget: a successful result is only touched, not stored, and any error, including a
     * null result, is logged.
     */
    public void loginWithAuthToken(final JSONObject json) {
        loginWithAuthTokenAction(json).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AuthenticationResult>() {
            @Override
            public void accept(AuthenticationResult authenticationResult) throws Exception {
                authenticationResult.toString();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LOGGER.error("login with auth token get exception:" + throwable.getMessage());
            }
        });
    }

    /**
     * Uses the account's service URL and falls back to the bootstrap host when it is empty.
     * Exceptions from the user-store call are printed and leave the result null, which RxJava 2
     * delivers to subscribers as an error.
     */
    public final Single<AuthenticationResult> loginWithAuthTokenAction(final JSONObject json) {
        return Single.fromCallable(new Callable<AuthenticationResult>() {
            @Override
            public AuthenticationResult call() throws Exception {
                String authToken = json.optJSONObject("content").optString("authToken");
                String myServiceHost = Global.accountManager().getAccount().info().getServiceUrl();
                if (TextUtils.isEmpty(myServiceHost)) {
                    myServiceHost = Login.getInstance().getSelectedBootstrapServiceHost();
                }
                AuthenticationResult authenticationResult = null;
                UserStore.Client userStore = null;
                File tempDir = null;
                try {
                    // A failure to get the temp path leaves tempDir null and is only logged; the
                    // client is still requested.
                    tempDir = new File(Global.file().getTempPath());
                } catch (Exception e) {
                    LOGGER.error("BaseSession::error" + e.toString());
                }

                try {
                    userStore = EDAMUtil.getUserStoreClient(myServiceHost, tempDir);
                } catch (TTransportException e) {
                    e.printStackTrace();
                }

                try {
                    authenticationResult = userStore.buildAuthenticationResultByAuthToken(authToken);
                } catch (EDAMUserException e) {
                    e.printStackTrace();
                } catch (EDAMSystemException e) {
                    e.printStackTrace();
                } catch (EDAMNotFoundException e) {
                    e.printStackTrace();
                } catch (TException e) {
                    e.printStackTrace();
                }

                return authenticationResult;
            }
        });
    }

    /**
     * An empty number fails at once and returns false. Otherwise a non-cancelable progress dialog
     * is shown while the number is verified asynchronously, so true only means the check has
     * started.
     */
    public boolean verifyPhoneNumber(String phone, Context context) {
        if (!checkInputLocallly(phone)) {
            mFragment.getTheActivity().showLoginError(mFragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.processing));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        mAccountVerifyPresenter.verifyInput(phone, new AccountInputVerifyCallback() {
            @Override
            public void handleInputVerifyResult(LoginInfo loginInfo) {
                try {
                    // A failed dismiss is only printed, so the status handling below still runs.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each status picks its own dialog id or error message; only AVAILABLE_MOBILE
                // continues registration.
                switch (getMobileStatus(loginInfo)) {
                    case AVAILABLE_MOBILE:
                        goonWithRegister();
                        break;
                    case TWO_FACTOR_MOBILE:
                        mFragment.getTheActivity().betterShowDialog(986);
                        GATracker.trackEvent("account_signup", "show_wechat_signup_dialog", "used_as_2fa");
                        break;
                    case USERNAME_SAME_WITH_MOBILE:
                        mFragment.getTheActivity().betterShowDialog(987);
                        GATracker.trackEvent("account_signup", "show_wechat_signup_dialog", "username_phone_conflict");
                        break;
                    case REGISTERED_EMAIL:
                    case REGISTERED_USERNAME:
                        mFragment.getTheActivity().betterShowDialog(985);
                        break;
                    case REGISTERED_MOBILE:
                        mFragment.getTheActivity().betterShowDialog(984);
                        break;
                    case INVALID_MOBILE:
                        mFragment.getTheActivity().showLoginError(mFragment.getString(R.string.landing_not_found_mobile_phone));
                        GATracker.trackEvent("account_signup", "show_wechat_signup_dialog", "invalid_phone_number");
                        break;
                    default:
                        break;
                }


                // Runs for every status, including unknown ones.
                mFragment.getTheActivity().hideGenericProgressDialog();
            }
        });
        return true;
    }


    /**
     * The first matching check wins. NOT_FOUND gives AVAILABLE if the number is an unregistered
     * phone, TWO_FACTOR if it is in two-factor use, otherwise INVALID. PASSWORD gives
     * USERNAME_SAME_WITH_MOBILE if either not-found check holds, else REGISTERED_MOBILE, EMAIL or
     * USERNAME in that order, else INVALID. Any other status gives INVALID.
     */
    public final int getMobileStatus(LoginInfo loginInfo) {

        LoginStatus loginStatus = loginInfo.getLoginStatus();

        if (loginStatus.equals(LoginStatus.NOT_FOUND)) {

            return MobileRegistrationUtil.isNotFoundPhone(loginInfo) ?
                    AVAILABLE_MOBILE :
                    MobileRegistrationUtil.isNotFoundPhoneTwoFactorInUse(loginInfo) ?
                            TWO_FACTOR_MOBILE :
                            INVALID_MOBILE;
        } else if (loginStatus.equals(LoginStatus.PASSWORD)) {
            return MobileRegistrationUtil.isNotFoundPhone(loginInfo) ||
                    MobileRegistrationUtil.isNotFoundPhoneTwoFactorInUse(loginInfo) ?
                    USERNAME_SAME_WITH_MOBILE :
                    MobileRegistrationUtil.isRegisteredPhone(loginInfo) ?
                            REGISTERED_MOBILE :
                            MobileRegistrationUtil.isRegisteredEmail(loginInfo) ?
                                    REGISTERED_EMAIL :
                                    MobileRegistrationUtil.isRegisteredUsername(loginInfo) ?
                                            REGISTERED_USERNAME :
                                            INVALID_MOBILE;
        } else {
            return INVALID_MOBILE;
        }
    }

    /**
     * Only rejects null or empty input; format is left to the server check.
     */
    public final boolean checkInputLocallly(String mobile) {
        return !TextUtils.isEmpty(mobile);
    }

    /**
     * Passes the stored session id, so this must follow a verification or scan that set
     * mSessionId.
     */
    public void createUserByWeChat(Activity activity) {
        LoginWechatCreateAccountActivity.startActivity(activity, mSessionId);
    }

    /**
     * Constant false in this code, so the QR path is never chosen by startInvokeWechatSDK.
     */
    public final boolean isPad() {
        return false;
    }
}
