/*
 * Wraps the Tencent push SDK: it registers and unregisters the device, binds the logged-in user id
 * as the push account, and unbinds it on logout. Each SDK callback puts a result code into a
 * Message for the shared main-looper handler. The handler logs it and, for registration and
 * unregistration, updates the XG_ALLOW_NOTIFICATION preference. That preference, read through
 * isUnregisterPush, gates initXG and bindAccount, so while it stays false neither does anything.
 * XG_BIND_ACCOUNT records whether an account bind was last requested.
 */
package com.obnevio.xgpush.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.config.ConfigurationManager;
import com.evernote.util.Global;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * Use 信鸽 to achieve push.
 */

public class XgPushController {
    public static final Logger LOGGER = Logger.getLogger(XgPushController.class);

    /**
     * Bound to the main looper, so every result message is handled on the main thread whatever
     * thread the SDK calls back on.
     */
    public static Handler handler = new XgPushController.HandlerExtension(Looper.getMainLooper());
    /**
     * Values for Message.what, one success and one failure code per operation; handleMessage
     * switches on them.
     */
    public static final int REGISTER_FAIL = 0;
    public static final int REGISTER_SUCCESS = 1;
    public static final int UNREGISTER_SUCCESS = 2;
    public static final int UNREGISTER_FAIL = 3;
    public static final int BIND_ACCOUNT_SUCCESS = 4;
    public static final int BIND_ACCOUNT_FAIL = 5;
    public static final int UNBIND_ACCOUNT_SUCCESS = 6;
    public static final int UNBIND_ACCOUNT_FAIL = 7;

    public static final String XIAOMI_APPID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APP_KEY";

    public static final String MEIZU_APPID = "YOUR_MEIZU_APP_ID";
    public static final String MEIZU_APPKEY = "YOUR_MEIZU_APP_KEY";

    public static final String HUAWEI_APPID = "YOUR_HUAWEI_APP_ID";
    public static final String HUAWEI_APPKEY = "YOUR_HUAWEI_APP_KEY";

    public static final String VIVO_APPID = "YOUR_VIVO_APP_ID";
    public static final String VIVO_APPKEY = "YOUR_VIVO_APP_KEY";

    public static final String OPPO_APPID = "YOUR_OPPO_APP_ID";
    public static final String OPPO_APPKEY = "YOUR_OPPO_APP_KEY";

    /**
     * Turns result messages into log lines and preference updates; codes outside 0..7 fall through
     * the switch and are ignored.
     */
    public static class HandlerExtension extends Handler {
        public HandlerExtension(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case REGISTER_FAIL:
                    LOGGER.debug("REGISTER_FAIL" + msg.obj);
                    break;

                case REGISTER_SUCCESS:
                    // The token is read from the SDK config rather than from msg.obj, and is only
                    // logged.
                    Context context = Evernote.getEvernoteApplicationContext();
                    String token = XGPushConfig.getToken(context);
                    if (!isUnregisterPush()) {
                        Pref.XG_ALLOW_NOTIFICATION.setValue(true);
                    }
                    LOGGER.debug("REGISTER_SUCCESS ,token=" + token);

                    // Test tags are set only when both the internal-build feature and the test
                    // preference are on.
                    if (Global.features().isUserInternalBuild() && Pref.Test.TPNS_ONLY_FOR_TEST_KEY.getValue()) {
                        XgTagManager.setTagOnlyForTest();
                    }
                    break;

                case UNREGISTER_SUCCESS:
                    // Clearing this makes isUnregisterPush return true, which turns initXG and
                    // bindAccount into no-ops.
                    Pref.XG_ALLOW_NOTIFICATION.setValue(false);
                    LOGGER.debug("UNREGISTER_SUCCESS " + msg.obj);
                    break;

                case UNREGISTER_FAIL:
                    LOGGER.debug("UNREGISTER_FAIL " + msg.obj);
                    break;

                case BIND_ACCOUNT_SUCCESS:
                    LOGGER.debug("BIND_ACCOUNT_SUCCESS");
                    break;

                case BIND_ACCOUNT_FAIL:
                    LOGGER.debug("BIND_ACCOUNT_FAIL");
                    break;

                case UNBIND_ACCOUNT_SUCCESS:
                    LOGGER.debug("UNBIND_ACCOUNT_SUCCESS");
                    break;

                case UNBIND_ACCOUNT_FAIL:
                    LOGGER.debug("UNBIND_ACCOUNT_FAIL");
                    break;
            }
        }
    }

    /**
     * Does nothing when push is off or no user is logged in. Otherwise it shows the notification
     * guide, opens the web activity and binds the account, in that order.
     */
    public static void initXG(Activity activity) {
        if (isUnregisterPush()) return;
        if (Global.accountManager().getAccount().isLoggedIn()) {
            XgUtil.handleGuideNotification(activity);
            XgUtil.launchWebActivity(activity);
            bindAccount(activity);

        }
    }

    public static void registerXGPush() {
        Context context = Evernote.getEvernoteApplicationContext();

        // Obtained before the asynchronous call and captured by both callbacks; each callback
        // fills in what and obj and sends it to the handler.
        final Message message = handler.obtainMessage();

        // Debug mode is set only in non-public builds, and even there it is on only for internal
        // builds.
        if (!Evernote.isPublicBuild()) {
            /* 用于在开发调试阶段打开调试开关 */
            XGPushConfig.enableDebug(context, Global.features().isUserInternalBuild());
        }

        //register xiao mi push
        XGPushConfig.setMiPushAppId(context, XIAOMI_APPID);
        XGPushConfig.setMiPushAppKey(context, XIAOMI_APPKEY);

        if (!Evernote.isPublicBuild()) {
            XGPushConfig.setHuaweiDebug(true);
        }

        // register oppo push
        XGPushConfig.setOppoPushAppId(context, OPPO_APPID);
        // The vendor app ids and keys are configured before registerPush is called.
        XGPushConfig.setOppoPushAppKey(context, OPPO_APPKEY);

        //注册信鸽推送服务，第三方推送也许开启
        XGPushConfig.enableOtherPush(context, true);

        /*
         * 注册服务
         */
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LOGGER.debug("registerPush onSuccess,flag=" + flag);
                message.obj = "+++ register push sucess. token:" + data;
                message.what = REGISTER_SUCCESS;
                message.sendToTarget();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LOGGER.debug("registerPush onFail,errCode=" + errCode);
                message.obj = "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg;
                message.what = REGISTER_FAIL;
                message.sendToTarget();
            }
        });
    }


    /**
     * The result goes through the handler, where only success changes state, by clearing
     * XG_ALLOW_NOTIFICATION.
     */
    public static void unregisterXGPush() {
        Context context = Evernote.getEvernoteApplicationContext();
        final Message message = handler.obtainMessage();
        XGPushManager.unregisterPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LOGGER.debug("unregisterPush onSuccess,i=" + flag);
                message.obj = "unregister push sucess. i=" + flag;
                message.what = UNREGISTER_SUCCESS;
                message.sendToTarget();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LOGGER.debug("unregisterPush onFail,errCode=" + errCode);
                message.obj = "unregister push fail. ," + " errCode:"
                        + errCode + ",msg:" + msg;
                message.what = UNREGISTER_FAIL;
                message.sendToTarget();
            }
        });
    }

    /**
     * Checked first, so while push is off nothing happens here, not even the logged-out branch.
     */
    public static void bindAccount(Context context) {

        if (isUnregisterPush())
            return;
        LOGGER.debug("bindAccount");
        final Message message = handler.obtainMessage();
        if (Global.accountManager().getAccount().isLoggedIn()) {
            // Set before the asynchronous bind reports back, so it stays true even if the bind
            // later fails. Success and failure only reach the handler as log lines.
            Pref.XG_BIND_ACCOUNT.setValue(true);
            XGPushManager.bindAccount(context, String
                    .valueOf(Global.accountManager().getAccount().getUserId()), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int i) {
                    message.what = BIND_ACCOUNT_SUCCESS;
                    message.sendToTarget();
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    message.what = BIND_ACCOUNT_FAIL;
                    message.sendToTarget();
                }
            });
            // Tags are set right after the bind is requested, without waiting for its callback.
            XgTagManager.setTagsAfterLogin();
        } else {
            // With no logged-in user the device is unregistered, and a successful unregistration
            // then also switches push off through the handler.
            Pref.XG_BIND_ACCOUNT.setValue(false);
            unregisterXGPush();
        }
    }

    /**
     * Re-runs registration and then removes the given user's account binding. Both start
     * asynchronous calls, and this method returns without waiting for either.
     */
    public static void handleLogoutAccount(int userId) {
        registerXGPush();
        unbindAccount(userId);
    }

    public static void unbindAccount(int userId) {
        Context context = Evernote.getEvernoteApplicationContext();
        // Unlike the other operations, this result is only logged and never reaches the handler.
        XGPushManager.delAccount(context, String.valueOf(userId), new XGIOperateCallback() {

            @Override
            public void onSuccess(Object o, int i) {
                LOGGER.debug("unbindAccount onSuccess,o=" + o + ",i=" + i);
            }

            @Override
            public void onFail(Object o, int i, String s) {
                LOGGER.debug("unbindAccount onFail,o=" + o + ",i=" + i + ","
                        + "s=" + s);
            }
        });
        // Tags and the bind preference are cleared right after delAccount is requested, whatever
        // its outcome.
        XgTagManager.removeTagsAfterLogout();
        Pref.XG_BIND_ACCOUNT.setValue(false);
    }

    public static void enablePullUpOtherApp() {
        // Reads the remote config flag on each call, with false as the default value.
        XGPushConfig.enablePullUpOtherApp(Evernote.getEvernoteApplicationContext(),
                ConfigurationManager.getInstance().getConfig("xg_push_enable_pull_up_other_app", false));
    }

    /**
     * True when XG_ALLOW_NOTIFICATION is false. This is the gate checked by initXG, bindAccount
     * and the REGISTER_SUCCESS branch.
     */
    public static boolean isUnregisterPush(){
        return !Pref.XG_ALLOW_NOTIFICATION.getValue();
    }
}
