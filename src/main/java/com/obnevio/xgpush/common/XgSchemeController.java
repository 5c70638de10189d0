/*
 * Handles taps on push notifications: it reads the tapped URI's query parameters, records a click
 * event, and then either opens a deep link or shows an upgrade dialog. handleClickNotifaction is
 * the entry point. A non-empty yx_scene other than market_xg goes to handleUpgradeDialog, and
 * everything else goes to handleDeeplink. handleDeeplink builds an Intent and starts it from the
 * activity on screen, or from the application context if no activity is visible. The upgrade
 * dialog appears only over a visible activity; for a logged-out user it waits for
 * LandingActivityV7 by polling through delayBeforeShowDialog on the main thread.
 */
package com.obnevio.xgpush.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.URLUtil;
import com.obnevio.everconnection.R;
import com.obnevio.profile.join.ApplyJoinDialogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 信鸽PUSH点击事件相关的控制
 */
public class XgSchemeController {

    public static final Logger LOGGER = Logger.getLogger(XgSchemeController.class);

    public static final String OPEN_IN_WEB_ACTIVITY_URL_TIER = "https://notes.example";
    /**
     * Deep links starting with this prefix open in a WebActivity whatever the login state, unlike
     * upgrade and share URLs.
     */
    public static final String OPEN_IN_WEB_ACTIVITY_URL_YOUZAN = "https://store.example";

    /**
     * 每隔0.5秒检查一次当前界面，若为LandingActivityV7则显示升级对话框，否则继续等待
     * @param firstRequest 已重试的次数，最多重试5次
     */
    public static void delayBeforeShowDialog(final int firstRequest) {

        // Each call schedules one check 500 ms later on the main thread and, on a miss, schedules
        // the next call with the count plus one. Starting from 0, checks run for counts 0 to 5, so
        // there are at most six checks over about three seconds; if the check at count 5 misses,
        // no dialog is shown.
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aTime) throws Exception {

                        Activity top = Global.visibility().getActivityOnScreen();

                        if (top == null || !(top instanceof LandingActivityV7)) {
                            if (firstRequest < 5) {
                                delayBeforeShowDialog(firstRequest + 1);
                            }
                        } else {
                            showUpgradeDialog();
                        }
                    }
                });
    }

    /**
     * 处理推送通知的点击：打开对应的深链接，或显示升级对话框
     * @param targetUrl 推送携带的URL
     */
    public static void handleClickNotifaction(Uri targetUrl) {
        if (targetUrl == null) {
            return;
        }
        Context context = Evernote.getEvernoteApplicationContext();
        String trackId = targetUrl.getQueryParameter("track_id");
        // The click is tracked before any branching, so it is recorded even when the URI leads to
        // no action; trackId is null if the parameter is absent.
        GATracker.trackEventImmediately("push_notification", "click", trackId);
        String yxScene = targetUrl.getQueryParameter("yx_scene");
        String deepLink = URLUtil.getDeepLinkUrl(targetUrl.toString(), "jump=");
        // A missing jump value becomes an empty string, which makes handleDeeplink return at once.
        deepLink = deepLink == null ? "" : deepLink;
        LOGGER.debug("track_id=" + trackId+",jump="+deepLink + ", yx_scene=" + yxScene);

        AppAccount appAccount = Global.accountManager().getAccount();

        // An absent or empty yx_scene, or exactly market_xg, takes the deep-link path; any other
        // scene shows the upgrade dialog and ignores the deep link.
        if (!TextUtil.isEmpty(yxScene) && !yxScene.equals("market_xg")) {
            handleUpgradeDialog(appAccount);
        } else {
            handleDeeplink(context, deepLink, appAccount);
        }

    }

    /**
     * Empty links and accounts without a China profile do nothing. Otherwise an Intent is built
     * for supported app deep links, for store-prefixed URLs, and for upgrade or share URLs when
     * logged in.
     */
    public static void handleDeeplink(Context context, String deepLink, AppAccount appAccount) {
        if (TextUtil.isEmpty(deepLink)) {
            return;
        }
        boolean isChinaProfile = appAccount.info().isChinaProfile();
        //只有国服账号才处理深链接
        if (!isChinaProfile) {
            return;
        }

        Intent intent = null;
        if (EngineUrlHelper.isSupportedDeepLink(deepLink)) {
            if (appAccount.isLoggedIn()) {
                intent = EngineUrlHelper.getIntentForDeepLink(appAccount, context,
                        deepLink);
            } else {
                boolean inLanding = deepLink.startsWith("everconnection://register") ||
                        deepLink.startsWith(
                                "everconnection://register");
                // Logged-out users may follow only register links; other supported links leave
                // intent null, so nothing opens.
                if (inLanding) {
                    //used for obnevio chinese version.
                    intent = EngineUrlHelper.getIntentForDeepLink(
                            appAccount,
                            context,
                            deepLink);
                }
            }
        } else {

            if (deepLink.startsWith(OPEN_IN_WEB_ACTIVITY_URL_YOUZAN)) {
                intent = WebActivity.createWebActivityIntentFromXgPush(context, Uri.parse(deepLink));
            } else if (ServiceURLs.isUpgradeUrl(deepLink) || ServiceURLs
                    .isShareEndWithFXUrl
                            (deepLink)) {
                //已登录直接打开，未登录则先保存到静态字段中
                if (appAccount.isLoggedIn()) {
                    intent = WebActivity.createWebActivityIntentFromXgPush(context, Uri.parse(deepLink));
                } else {
                    // Nothing is started here; the URL is kept in the static field, overwriting
                    // any URL stored earlier.
                    XgUtil.XG_NEED_OPEN_WEB_ACTIVITY_URL = deepLink;
                }
            }
        }

        if (intent != null) {
            Activity topActivity = Global.visibility().getActivityOnScreen();
            if (topActivity != null) {
                topActivity.startActivity(intent);
            } else {
                /*
                 * Starting an activity from the application context requires
				 * the Intent.FLAG_ACTIVITY_NEW_TASK flag
				 */
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Logged-in users see the dialog at once; logged-out users see it only over LandingActivityV7,
     * either now or through polling.
     */
    public static void handleUpgradeDialog(AppAccount appAccount) {
        if (appAccount.isLoggedIn()) {
            showUpgradeDialog();
        } else {
            Activity top = Global.visibility().getActivityOnScreen();
            if (top != null && top instanceof LandingActivityV7) {
                showUpgradeDialog();
            } else {
                delayBeforeShowDialog(0);
            }
        }
    }

    /**
     * 每次调用都从Global获取最新的topActivity
     */
    public static void showUpgradeDialog() {
        // If no activity is visible the dialog is dropped, since there is no activity window to
        // show it on.
        Activity topActivity = Global.visibility().getActivityOnScreen();
        if (topActivity != null) {
            LOGGER.debug("topActivity=" + topActivity.toString());
            createXgUpgradeDialog(topActivity).show();
        }
    }

    /**
     * Builds a two-button dialog with no message: OK opens the market through XgUtil.gotoMarket,
     * and cancel runs an empty runnable, so it adds nothing to what createBaseDialog does.
     */
    public static AlertDialog createXgUpgradeDialog(Context context) {
        int titleResId = R.string.dialog_xg_upgrade_title;
        int buttonOk = R.string.dialog_xg_upgrade_btn_ok;
        int buttonCancel = R.string.dialog_xg_upgrade_btn_cancel;
        final Runnable onPressOk = new Runnable() {
            @Override
            public void run() {
                XgUtil.gotoMarket();
            }
        };
        final Runnable onPressCancel = new Runnable() {
            @Override
            public void run() {
            }
        };
        return ApplyJoinDialogUtils.createBaseDialog(context, null, titleResId, buttonOk, buttonCancel,
                onPressOk, onPressCancel);
    }

}
