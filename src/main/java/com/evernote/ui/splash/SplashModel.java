/*
 * Supplies the splash-screen bitmap and keeps a downloaded splash image up to date.
 * loadResFromFile runs at startup: it tracks app upgrades and launch times in the SplashModel
 * preferences, then returns either the cached downloaded image or a bundled drawable sized for the
 * requested type. updateRes is throttled by the last request time. It posts device and account
 * details to the server on IO threads, then deletes the cache, records an empty answer, or
 * downloads the image with Glide into the same cache file. The two methods share only that file
 * and the preferences.
 */
package com.evernote.ui.splash;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapUtils;
import com.evernote.config.ConfigurationManager;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.obnevio.privacy.PrivacyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 闪屏页面的Model层
 */
public class SplashModel {

    public static final Logger LOGGER = Logger.getLogger(SplashModel.class);
    public static final String SPLASH_RES_FILE_NAME = "splash_res";
    public static final String SPLASH_IMG_VERSION = "splash_img_version";
    public static final String SPLASH_LATEST_REQ_TIME= "splash_latest_req_time";
    public static final String SPLASH_LATEST_LAUNCH_TIME= "splash_latest_launch_time";
    public static final String SPLASH_APP_VERSION_CHECK = "splash_app_version_check";

    public static final String SPLASH_RES_URL = "/third/marketing/getSplashScreen";
    /**
     * Values of the server's isClear field: 1 deletes the cached image, and 0 (the default) keeps
     * it.
     */
    public static final int CLEAR_FLAG_ENABLE = 1;
    public static final int CLEAR_FLAG_DISABLE = CLEAR_FLAG_ENABLE - 1;
    /**
     * Six hours, 21,600,000 ms.
     */
    public static final long SPLASH_REQ_INTERVAL = 6 * 60 * 60 * 1000L;

    /**
     * Holds the app version, launch time, request time and image version between runs.
     */
    public SharedPreferences mSharedPreferences = Preferences.getPreferences("SplashModel");

    /**
     * 从本地文件读取资源
     */
    public Bitmap loadResFromFile(int resType) {
        //当前app版本是否比上一次记录的版本号新
        boolean firstLaunch = false;
        try {
            PackageInfo info = Evernote.getEvernoteApplicationContext().getPackageManager().getPackageInfo(
                    Evernote.getEvernoteApplicationContext().getPackageName(), 0);
            // A fresh install reads 0 here, so any positive versionCode counts as an upgrade.
            int savedVersion = mSharedPreferences.getInt(SPLASH_APP_VERSION_CHECK, 0);
            if (savedVersion < info.versionCode) {
                firstLaunch = true;
                mSharedPreferences.edit().putInt(SPLASH_APP_VERSION_CHECK, info.versionCode).apply();
                firstLaunch = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, firstLaunch stays false and only the cache rules apply.
            e.printStackTrace();
        }

        //是否要强行使用本地资源：触发条件是，firstLaunch检测到版本号变化，且本次app启动时间与此前app启动时间的间隔大于配置时间
        boolean mustLocalRes = false;
        if (firstLaunch) {
            long currentTime = System.currentTimeMillis();
            long lastLaunchTime = mSharedPreferences.getLong(SPLASH_LATEST_LAUNCH_TIME, 0);
            // The config value is in hours, default 72, so the default limit is 72 × 3,600,000 =
            // 259,200,000 ms. On a fresh install the saved launch time is 0, the gap is far
            // larger, and the bundled image is forced.
            long localResInterval = ConfigurationManager.getInstance().
                    getConfig("splash_force_local_res", Integer.valueOf(3 * 24)).intValue() * 3600000L;
            mustLocalRes = currentTime - lastLaunchTime > localResInterval;
        }

        // Written on every call, after the gap check, so the next check measures from this launch.
        mSharedPreferences.edit().putLong(SPLASH_LATEST_LAUNCH_TIME, System.currentTimeMillis()).apply();

        File cacheFile = new File(Global.file().getEvernoteInternalPath(), SPLASH_RES_FILE_NAME);
        // A cached download wins unless an upgrade after a long absence forces the bundled image.
        if (!mustLocalRes && cacheFile.exists()) {
            return BitmapFactory.decodeFile(cacheFile.getPath());
        }

        // This default covers resource types outside the three known values.
        int resId = com.obnevio.everconnection.R.drawable.local_res_l;
        switch (resType) {
            case SplashPresenter.SPLASH_TYPE_L:
                resId = com.obnevio.everconnection.R.drawable.local_res_l;
                break;
            case SplashPresenter.SPLASH_TYPE_XL:
                resId = com.obnevio.everconnection.R.drawable.local_res_xl;
                break;
            case SplashPresenter.SPLASH_TYPE_XXL:
                resId = com.obnevio.everconnection.R.drawable.local_res_xxl;
                break;
        }
        return BitmapFactory.decodeResource(Evernote.getEvernoteApplicationContext().getResources(), resId);
    }


    /**
     * 更新资源是否需要更新
     */
    public void updateRes(final int resType) {

        // Only written once the server answer has been handled, so a failed request, a failed
        // download or a missing imageUrl leaves it unchanged and the next call tries again.
        long lastReqTime = mSharedPreferences.getLong(SPLASH_LATEST_REQ_TIME, 0);

        //PS: 时间都更新为网络请求后更新，如果每次都失败后重试说明有问题
        if (TimeUtils.isSameDayAs(lastReqTime) && System.currentTimeMillis() - lastReqTime < SPLASH_REQ_INTERVAL) {
            return;
        }

        LOGGER.info( "SplashModel : start to request splash resource.");

        // Runs on an IO thread, where it builds the JSON body, posts it and emits the parsed
        // reply.
        Observable<JSONObject> observable = Observable.create(new ObservableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {

                String serverUrl = null;
                // Logged-in users use their account's service URL; otherwise the bootstrap file's
                // server URL is used, then a fixed fallback when that is empty.
                if (Global.accountManager().getAccount().isLoggedIn()) {
                    serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
                } else {
                    serverUrl = BootstrapUtils.readBootstrapFile().getChinaServerUrl();
                }
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = "https://app.example";
                }

                LOGGER.info( "serverUrl is " + serverUrl);

                Request.Builder builder = JSONUtil.initRequest(serverUrl + SPLASH_RES_URL);
                JSONObject message = new JSONObject();
                //终端类型 android
                message.put("clientType", "android");

                //设备唯一标识 先使用deviceId
                //隐私条款适配合规
                boolean isAgree = PrivacyUtil.checkIsAgree();
                // Without privacy consent, a time-stamped placeholder replaces the device ID, so
                // no real ID is sent.
                if(isAgree){
                    message.put("deviceIdentifier", Utils.getDeviceId());
                }else {
                    message.put("deviceIdentifier", "NO-ID:" + System.currentTimeMillis());
                }

                message.put("userAgent", UserAgentInterceptor.getUserAgentString());

                //本地图片版本信息 首次为"0"，后续有值
                message.put("imageVersion", mSharedPreferences.getString(SPLASH_IMG_VERSION, "0"));

                //推广渠道 
                message.put("channel", ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getReferralCode());

                //app版本
                try {
                    PackageInfo info = Evernote.getEvernoteApplicationContext().getPackageManager().getPackageInfo(
                            Evernote.getEvernoteApplicationContext().getPackageName(), 0);
                    message.put("appVersion", info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                //如果用户已经登录
                if (Global.accountManager().isLoggedIn()) {
                    //用户的token
                    String auth = Global.accountManager().getAccount().info().getAuthToken();
                    // Missing tokens, and logged-out users, are sent as the string "null" rather
                    // than a JSON null.
                    if (!TextUtils.isEmpty(auth)) {
                        message.put("auth", auth);
                    } else {
                        message.put("auth", "null");
                    }
                    //用户id
                    message.put("userId", String.valueOf(Global.accountManager().getAccount().info().getUserId()));

                } else {
                    message.put("auth", "null");
                    message.put("userId", "null");
                }

                // The body is the JSON text, sent with a UTF-8 JSON content type.
                builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message.toString()));
                try {
                    // Any failure is caught and only printed. Nothing is emitted, the observer
                    // gets neither onNext nor onError, and no preference changes.
                    JSONObject jsonObject = JSONUtil.requestForJSON(builder.build());
                    emitter.onNext(jsonObject);
                    emitter.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final JSONObject result) {
                if (TextUtils.isEmpty(result.toString())) {
                    return;
                }
                // A missing isClear reads as 0, which keeps the cache.
                int isClear = result.optInt("isClear", CLEAR_FLAG_DISABLE);
                //图片清理开关，默认0，为1时清理
                if (isClear == CLEAR_FLAG_ENABLE) {
                    // Clearing records the request time and deletes the cache file, so
                    // loadResFromFile falls back to the bundled drawable until a new image is
                    // downloaded.
                    mSharedPreferences.edit().putLong(SPLASH_LATEST_REQ_TIME, System.currentTimeMillis()).apply();
                    File cacheFile = new File(Global.file().getEvernoteInternalPath(), SPLASH_RES_FILE_NAME);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                } else {
                    JSONObject imageJo = result.optJSONObject("imageUrl");
                    // With no imageUrl object, no request time is stored, so the next call asks
                    // again.
                    if (null == imageJo) {
                        return;
                    }
                    String url = "";
                    // The keys l, xl and xxl match the three resource types; unknown types use l.
                    switch (resType) {
                        case SplashPresenter.SPLASH_TYPE_L:
                            url = imageJo.optString("l");
                            break;
                        case SplashPresenter.SPLASH_TYPE_XL:
                            url = imageJo.optString("xl");
                            break;
                        case SplashPresenter.SPLASH_TYPE_XXL:
                            url = imageJo.optString("xxl");
                            break;
                        default:
                            url = imageJo.optString("l");
                    }

                    // An empty URL for this size counts as a handled answer: the time is stored
                    // and the existing cache stays.
                    if (TextUtils.isEmpty(url)) {
                        mSharedPreferences.edit().putLong(SPLASH_LATEST_REQ_TIME, System.currentTimeMillis()).apply();
                        return;
                    }
                    // downloadOnly fetches the image as a File; submit starts the download in the
                    // background without a view target.
                    RequestBuilder<File> builder = Glide.with(Evernote.getEvernoteApplicationContext()).downloadOnly();
                    builder.load(url);
                    builder.listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal failure
                            // handling; the request time is not stored, so the download is retried
                            // on a later call.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            //保存到本地，替换之前的图片
                            File cacheFile = new File(Global.file().getEvernoteInternalPath(), SPLASH_RES_FILE_NAME);
                            // Overwrites the file that loadResFromFile reads, so the new image is
                            // used the next time that method runs.
                            FileUtils.copyFile(resource, cacheFile);

                            mSharedPreferences.edit().putLong(SPLASH_LATEST_REQ_TIME, System.currentTimeMillis()).apply();
                            if (result.has("imageVersion")) {
                                int imgVersion = result.optInt("imageVersion");
                                // Stored as a string because the request reads this key with
                                // getString and defaults to "0".
                                mSharedPreferences.edit().putString(SPLASH_IMG_VERSION, String.valueOf(imgVersion)).apply();
                            }
                            LOGGER.debug("splash_save :" + cacheFile.getAbsolutePath());
                            // Returning true tells Glide the result is handled, so no target is
                            // notified.
                            return true;
                        }
                    });
                    builder.submit();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        // The network call and the reply handling, including the file deletion and the copying,
        // both run on IO threads rather than the caller's thread.
        observable.observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(observer);

    }


}
