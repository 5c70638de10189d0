/*
 * Static helpers for the login and mobile-binding flow. createWeChatAccount posts a session id to
 * the pre-login server and reports through ICreateWeChatAccount; the two verification checks fetch
 * the public user info off the main thread and answer through IIdentityVerified on the main
 * thread. The dialog helpers show error prompts or open LoginBindMobileDialog with a type code.
 * The bind flow builds a web page URL from the account or bootstrap host and starts it for a
 * result with RESULT_CODE_LOGIN_BIND_MOBILE.
 */
package com.obnevio.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.engine.oem.OEMEngineKt;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivityKt;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.EmailConfirmationUtil;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.login.LoginConstants.GATrackerAction;
import com.obnevio.login.LoginConstants.GATrackerCategory;
import com.obnevio.login.LoginConstants.GATrackerLabel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoginUtils {

    /**
     * Shared by both verification checks to log fetch failures.
     */
    public static final Logger LOGGER = Logger.getLogger("AvatarImageFetcher");

    /**
     * Request code given to startActivityForResult for the binding page, so the calling activity
     * can match the result it gets back.
     */
    public static final int RESULT_CODE_LOGIN_BIND_MOBILE = 1001;

    public static final String LOGIN_CREATE_USER = "/third/auth/v1/createUser";

    /**
     * Shows an indeterminate progress dialog, then builds and posts the request on the io
     * scheduler and delivers the parsed response to success on the main thread.
     */
    public static void createWeChatAccount(Activity activity, String sessionId, ICreateWeChatAccount iCreateWeChatAccount) {

        ProgressDialog progressLoading = new ProgressDialog(activity);
        progressLoading.setMessage(Evernote.getEvernoteApplicationContext().getString(R.string.processing));
        progressLoading.setIndeterminate(true);
        progressLoading.setCanceledOnTouchOutside(false);
        progressLoading.show();
        Single.fromCallable(new Callable<JSONObject>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public JSONObject call() throws Exception {
                //创建 HTTP 请求
                Request.Builder builder = JSONUtil.initRequest(getUnLoginServiceUrl() + LOGIN_CREATE_USER);
                //创建 HTTP 请求体对象
                JSONObject object = new JSONObject();
                object.put(LoginConstants.SESSION_ID, sessionId);
                object.put("referralCode", ReleaseProperties.getInstance(activity).getReferralCode());
                // appendReqAuth adds its fields to the same object, so it has to run before the
                // object is serialized on the next line.
                WechatLoginPresenter.appendReqAuth(object);
                // The body is the JSON text sent with a UTF-8 JSON media type, and post turns the
                // builder into a POST request.
                final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                builder.post(body);

                JSONObject resJson;
                try {

                    //发起HTTP请求验证
                    resJson = JSONUtil.requestForJSON(builder.build());
                } catch (Exception e) {
                    // On a request failure, failed runs here on the io thread, and the empty
                    // JSONObject returned below still reaches success on the main thread, so both
                    // callbacks fire, failed first.
                    iCreateWeChatAccount.failed(e);
                    return new JSONObject();
                }
                return resJson;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) {
                        // The dismiss is skipped once the activity is destroyed or the dialog is
                        // already gone, since dismissing a dialog whose window is gone can throw;
                        // success is called either way.
                        if (activity != null && !activity.isDestroyed() && progressLoading.isShowing()) {
                            progressLoading.dismiss();
                        }
                        iCreateWeChatAccount.success(jsonObject);
                    }
                });
    }

    /**
     * Host for requests made before login. When OEMEngineKt.isOemBuild() is true it comes from getOfficialServerUrl(),
     * otherwise from the bootstrap China server URL. A null or empty value falls back to the
     * default host.
     */
    public static String getUnLoginServiceUrl() {
        String oemWebUI = OEMEngineKt.isOemBuild() ? OfficialNotebookWebActivityKt.getOfficialServerUrl() : BootstrapUtils.readBootstrapFile().getChinaServerUrl();
        if (TextUtils.isEmpty(oemWebUI)) {
            oemWebUI = "https://app.notes.example";
        }
        return oemWebUI;
    }

    /**
     * Reports whether the account's identity is verified. When the account is not logged in no
     * request is made: verified() fires only if no email verification screen was launched, and
     * otherwise neither callback fires.
     */
    public static void isIdentityVerified(Activity context, IIdentityVerified iIdentityVerified) {
        if (!Global.accountManager().getAccount().isLoggedIn()) {
            if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(context, Global.accountManager().getAccount())) {
                iIdentityVerified.verified();
            }
            return;
        }
        // Emits one value on the io thread and never calls onComplete; an exception thrown inside
        // subscribe reaches onError instead, so the observer gets exactly one onNext or one
        // onError.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                AppAccountInfo info = Global.accountManager().getAccount().info();
                // A blocking user store lookup by the account's username, which is why it runs on
                // the io scheduler.
                PublicUserInfo publicUserInfo = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), info).getUserStoreClient().getPublicUserInfo(info.getUsername());
                emitter.onNext(publicUserInfo.isIdentityVerified());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            iIdentityVerified.verified();
                        } else {
                            iIdentityVerified.unverified();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure calls neither callback; the user only sees a network error
                        // toast.
                        LOGGER.error("error fetching user info, " + e);
                        ToastUtils.showToast(R.string.net_error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as isIdentityVerified, including the logged-out branch, except that verified also
     * requires a non-empty mobile number on the account. Example: identity verified but mobile
     * empty gives unverified.
     */
    public static void isMobileVerified(Activity context, IIdentityVerified iIdentityVerified) {
        if (!Global.accountManager().getAccount().isLoggedIn()) {
            if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(context, Global.accountManager().getAccount())) {
                iIdentityVerified.verified();
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                AppAccountInfo info = Global.accountManager().getAccount().info();
                PublicUserInfo userInfo = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), info).getUserStoreClient().getPublicUserInfo(info.getUsername());
                emitter.onNext(userInfo.isIdentityVerified());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The mobile number comes from the local account info on the main thread,
                        // not from the fetched public info.
                        String mobile = Global.accountManager().getAccount().info().getUserMobile();
                        if (aBoolean && !TextUtils.isEmpty(mobile)) {
                            iIdentityVerified.verified();
                        } else {
                            iIdentityVerified.unverified();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in the identity check, errors skip both callbacks and only show a
                        // toast.
                        LOGGER.error("##### isMobileVerified e = " + e.getMessage());
                        ToastUtils.showToast(com.obnevio.everconnection.R.string.net_error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * One OK button that dismisses and, when shown on the landing screen, calls its home-icon
     * handler.
     */
    public static void showLoginErrorDialog(final Context context) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(com.obnevio.everconnection.R.string.login_error);
        builder.setMessage(com.obnevio.everconnection.R.string.wechat_operation_fail);
        builder.setPositiveButton(com.obnevio.everconnection.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).onActionBarHomeIconClicked();
                }
            }
        });
        builder.show();
    }

    /**
     * Same title, message and button as showLoginErrorDialog, but on the landing screen OK returns
     * to its home page through backToHomePage.
     */
    public static void showLoginErrorDialogForErrorWechat(final Context context) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(R.string.login_error);
        builder.setMessage(R.string.wechat_operation_fail);
        builder.setPositiveButton(com.obnevio.everconnection.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).backToHomePage();
                }
            }
        });
        builder.show();
    }

    /**
     * Caller-chosen message with two buttons: the negative one dismisses and returns a landing
     * activity to its home page, the positive one only dismisses, leaving the current screen as it
     * is.
     */
    public static void showLoginErrorDialogForErrorWechat(final Context context, int messageStringRes) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(R.string.login_error);
        builder.setMessage(messageStringRes);
        builder.setNegativeButton(R.string.wechat_signin_another_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).backToHomePage();
                }
            }
        });
        builder.setPositiveButton(R.string.wechat_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Each of these helpers opens LoginBindMobileDialog with one type code, which fixes the
     * dialog's message and the events it logs.
     */
    public static void showUnbindMobileForWorkChat(final Activity context) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(context, LoginBindMobileDialog.LOGIN_BINDMOBILE_WORKCHAT);
        dialog.show();
    }

    public static void showUnbindMobileForShareDialog(final Activity context) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(context, LoginBindMobileDialog.LOGIN_BINDMOBILE_SHARE);
        dialog.show();
    }

    public static void showUnbindMobileForShareSpace(final Activity context) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(context, LoginBindMobileDialog.LOGIN_BINDMOBILE_SPACE_SHARE);
        dialog.show();
    }

    public static void showUnbindMobileForShareNoteBookDialog(final Activity context) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(context, LoginBindMobileDialog.LOGIN_BINDMOBILE_NOTEBOOK_SHARE);
        dialog.show();
    }

    /**
     * The OCR type is the only one whose events are logged under the ocr category.
     */
    public static void showUnbindMobileForOcrDialog(final Activity context) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(context, LoginBindMobileDialog.LOGIN_BINDMOBILE_OCR);
        dialog.show();
    }

    /**
     * An empty from adds no from parameter to the URL.
     */
    public static void startBindMobileWebActivity(final Activity activity) {
        startBindMobileWebActivity(activity, "");
    }

    /**
     * A toast about binding the phone is shown just before the page starts; the page's result
     * returns to activity under RESULT_CODE_LOGIN_BIND_MOBILE.
     */
    public static void startBindMobileWebActivity(final Activity activity, String from) {
        Intent intent = getBindMobileWebActivityIntent(activity, from);
        if (intent != null) {
            Toast.makeText(Evernote.getEvernoteApplicationContext(), R.string.share_wechat_miniprogram_binding_phone, Toast.LENGTH_LONG).show();
            activity.startActivityForResult(intent, RESULT_CODE_LOGIN_BIND_MOBILE);
        }
    }

    public static Intent getBindMobileWebActivityIntent(final Activity activity) {
        return getBindMobileWebActivityIntent(activity, "");
    }

    /**
     * Logs SUCCESS_ADDING_PHONE_NUMBER on every call, before any page opens. The host is the
     * account's web UI URL when logged in, otherwise the bootstrap China server URL, and the
     * default host when that value is empty.
     */
    public static Intent getBindMobileWebActivityIntent(final Context context, String from) {
        GATracker.trackEvent(GATrackerCategory.MANAGE_PHONE_NUMBER, GATrackerAction.SUCCESS_ADDING_PHONE_NUMBER, GATrackerLabel.EMPTY);
        String urlPrefix;
        if (Global.accountManager().getAccount().isLoggedIn()) {
            urlPrefix = Global.accountManager().getAccount().info().getWebUiUrl();
        } else {
            urlPrefix = BootstrapUtils.readBootstrapFile().getChinaServerUrl();
        }

        String url = TextUtils.isEmpty(urlPrefix) ? "https://app.notes.example" : urlPrefix;
        String bindMobileUrlPath = "/embedded-web/web/phonenumber-management?lang=%s&platform=android&BIND_SECURITY_TIP=%s";
        // lang gets the device language code and BIND_SECURITY_TIP the localized tip text.
        // Example: with host H, language en and from settings, the URL is
        // H/embedded-web/web/phonenumber-management?lang=en&platform=android&BIND_SECURITY_TIP=
        // followed by the tip, then &from=settings.
        url += String.format(bindMobileUrlPath, Locale.getDefault().getLanguage(), context.getString(R.string.yx_bind_phone_tips));
        if (!TextUtils.isEmpty(from)) {
            url += String.format("&from=%s", from);
        }
        return WebActivity.createWebMobileBindingActivityIntent(context, Uri.parse(url));
    }

    /**
     * A framework AlertDialog with a single negative button that only dismisses; its label reuses
     * the reset-password OK string.
     */
    public static void showUnbindWechatRefuseDialog(Context context) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context)
                .create();
        alertDialog.setTitle(context.getResources().getString(R.string.mobile_get_opt_fail_title));
        alertDialog.setMessage(context.getResources().getString(R.string.wechat_unbind_refuse));
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.reset_password_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * Result callback for the two verification checks; on a fetch error neither method is called,
     * and in the logged-out branch neither is called if an email verification screen was launched.
     */
    public interface IIdentityVerified {
        void verified();

        void unverified();
    }

    /**
     * Callback for createWeChatAccount; failed runs on the io thread and success on the main
     * thread, and a failed request triggers both.
     */
    public interface ICreateWeChatAccount {

        void success(JSONObject jsonObject);

        void failed(Exception e);
    }

}
