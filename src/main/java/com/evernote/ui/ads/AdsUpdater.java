/*
 * Fetches the ad list from the account's service host on a background thread and passes it to a
 * listener. requestAdsData posts the platform, the last stored ads version, the referral channel
 * and the app version as JSON. It then parses the JSON reply into an AdsListModel, saves the
 * model's highest ads version to the AdsChecker preferences and calls onAdsLoaded. Failures and
 * timeouts call onAdsRequestFail instead. The saved version is sent with the next request.
 */
package com.evernote.ui.ads;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapUtils;
import com.evernote.config.ConfigurationManager;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AdsUpdater {
    public static final String ADS_RES_URL = "/ads/getAdsInfo";
    public OnAdsDataLoadedListener mOnAdsDataLoadedListener;
    public static final Logger LOGGER = Logger.getLogger(AdsUpdater.class);
    /**
     * Preference key for the stored ads version, one per user: "ads_version" plus the user id, or
     * "ads_versionguest" when logged out. It is fixed when the object is built, so a later login
     * or logout keeps the old key on this instance.
     */
    public final String ADS_VERSION = "ads_version" + (Global.accountManager().isLoggedIn() ? Global.accountManager().getAccount().info().getUserId() : "guest");
    public SharedPreferences mSharedPreferences = Preferences.getPreferences("AdsChecker");

    public interface OnAdsDataLoadedListener {
        void onAdsLoaded(AdsListModel data);

        void onAdsRequestFail();
    }

    public void setOnAdsDataLoadedListener(OnAdsDataLoadedListener listener) {
        mOnAdsDataLoadedListener = listener;
    }

    /**
     * Starts one asynchronous request and returns at once. The result reaches
     * mOnAdsDataLoadedListener on an RxJava io thread, not the caller's thread, so a listener that
     * touches views has to move to the main thread itself.
     */
    public void requestAdsData() {
        // subscribeOn(io) runs the blocking HTTP call below off the caller's thread. timeout turns
        // a reply slower than the ad_request_timeout setting (2000 ms by default) into a
        // TimeoutException delivered to onError.
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                // The server comes from one of two sources, depending on whether the account is
                // logged in. An empty result falls back to the
                // fixed default host below.
                String serverUrl = Global.accountManager().getAccount().isLoggedIn() ? Global.accountManager().getAccount().info().getServiceUrl() : BootstrapUtils.readBootstrapFile().getChinaServerUrl();
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = "https://server.example";
                }
                LOGGER.info("serverUrl is " + serverUrl);
                Request.Builder builder = JSONUtil.initRequest(serverUrl + ADS_RES_URL);
                JSONObject params = new JSONObject();
                params.put("platForm", "ANDROID");
                LOGGER.info("ads_flow 读取ADS_VERSION : " + ADS_VERSION + "  value---" + mSharedPreferences.getString(ADS_VERSION, "0"));
                // Sends the last stored version, or "0" before any reply has been saved; after a
                // reply whose highest version was 5, this sends "5".
                params.put("adsVersion", mSharedPreferences.getString(ADS_VERSION, "0"));
                params.put("channel", ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getReferralCode());
                try {
                    // If the package lookup fails, the request still goes out, just without
                    // appVersion.
                    params.put("appVersion", Evernote.getEvernoteApplicationContext().getPackageManager().getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
                builder.post(body);
                try {
                    JSONObject response = JSONUtil.requestForJSON(builder.build());
                    LOGGER.info("ads_flow 请求结束：" + response.toString());
                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    // The isDisposed check below skips emitting once the subscriber is gone, for
                    // example after the timeout has already fired and disposed the source.
                    LOGGER.info("ads_flow 请求异常：" + e.getMessage());
                    if (!emitter.isDisposed())
                        emitter.onError(e.getCause());
                }
            }
        }).observeOn(Schedulers.io())
                .timeout(ConfigurationManager.getInstance().getConfig("ad_request_timeout", 2000L), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (TextUtils.isEmpty(jsonObject.toString()))
                            return;
                        AdsListModel adsListModel = new AdsListModel();
                        adsListModel.setAdsMap(AdsListModel.convertJsonToAdsList(jsonObject));
                        LOGGER.info("ads_flow 请求结束 onNext ：" + adsListModel.toString());
                        // When getMaxAdsVersion returns -1 the stored value is left unchanged, so
                        // the next request sends the same version again. The listener is called
                        // either way.
                        if (adsListModel.getMaxAdsVersion() != -1) {
                            LOGGER.info("ads_flow 写入ADS_VERSION : " + ADS_VERSION + "   maxAdsVersion--" + adsListModel.getMaxAdsVersion());
                            mSharedPreferences.edit().putString(ADS_VERSION, String.valueOf(adsListModel.getMaxAdsVersion())).apply();
                        }
                        // With no listener attached, the reply is only logged, and the version
                        // above is still stored.
                        if (mOnAdsDataLoadedListener != null) {
                            mOnAdsDataLoadedListener.onAdsLoaded(adsListModel);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for request errors, for timeouts and for anything thrown while
                        // building the request, since Observable.create forwards exceptions from
                        // subscribe here.
                        LOGGER.info("ads_flow 请求结束 onError ：" + e.getMessage());
                        if (mOnAdsDataLoadedListener != null) {
                            mOnAdsDataLoadedListener.onAdsRequestFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
