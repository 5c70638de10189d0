/*
 * Lazily builds one process-wide IWXAPI with APP_ID, registering the app when it is first created,
 * and checks whether the WeChat client is installed.
 */
package com.obnevio.everconnection.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Description : 微信的开放平台
 */
public class WechatUtil {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // Register open api appid.
    /**
     * May be null until getWXAPI runs, so callers should go through getWXAPI, which fills it.
     */
    public static IWXAPI mWXAPI;

    public static void initWXAPI() {
        getWXAPI();
    }

    public static IWXAPI getWXAPI() {
        if (mWXAPI == null) {
            mWXAPI = WXAPIFactory.createWXAPI(Evernote.getEvernoteApplicationContext(), APP_ID);
            // registerApp runs only once, together with creation, because later calls return the
            // cached instance.
            mWXAPI.registerApp(APP_ID);
        }
        return mWXAPI;
    }

    public static boolean checkWechatInstallation(IWXAPI api, Context context) {
        boolean ret = api.isWXAppInstalled();
        if (!ret) {
            // When the SDK reports WeChat as not installed, a check by package name decides the
            // result.
            ret = Utils.isAppInstalled(context, "com.tencent.mm"); // Try again.
        }
        return ret;
    }
}
