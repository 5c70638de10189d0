/*
 * Helpers for the phone-number sign-up and password-reset flow. A static map keeps the session id
 * the server returns for each phone number, and three network calls use it. getVerifyCode asks the
 * bootstrap host to send a one-time code and stores any returned sessionId. preResetPassword and
 * resetPassword then read that id back, fold it into a hex digest passed to
 * RegistrationUtil.addSHeader, and preResetPassword may replace it. Each call is wrapped in a
 * Single, so no request goes out until subscription, and a failed request broadcasts an error and
 * yields an empty JSONObject instead of an error signal. The other methods check inputs, leaving a
 * message in the activity's msDialogMessage, or classify a LoginInfo identity.
 */
package com.evernote.util;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.IdentityStatus;
import com.evernote.edam.userstore.LoginIdentityType;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 在signup流程中和mobile相关的操作
 */
public class MobileRegistrationUtil
{
    public static final String MOBILE_REG_TITLE = "mobile registration:";
    public static final Logger LOGGER = Logger.getLogger(MobileRegistrationUtil.class.getSimpleName());
    /**
     * Keyed by phone number, with one session id per number, so a later put for the same number
     * replaces the earlier id. Nothing in this class removes entries.
     */
    public static HashMap<String, String> sMobileSessionMap = new HashMap<>();

    /**
     * Reassigned from the PlurrComponent on every validatePassword call and used there to format
     * the plural too-short and too-long messages.
     */
    public static Plurr mPlurr;


    /**
     * @param mobile    输入的手机号
     * @param sessionId 短信发送成功后返回的必填参数
     */
    public static void addSessionId(String mobile, String sessionId)
    {
        // Callers in this class only store non-empty ids; a stored null would still read back as
        // "" through getSessionId.
        sMobileSessionMap.put(mobile, sessionId);
    }

    public static String getSessionId(String mobile)
    {
        // Returns "" for a null map, an empty map or an unknown number, so callers need only
        // TextUtils.isEmpty to tell whether a session exists.
        if (sMobileSessionMap == null || sMobileSessionMap.size() == 0)
        {
            return "";
        }
        String s = sMobileSessionMap.get(mobile);
        return s == null ? "" : s;
    }


    /**
     * 判断手机号是否正确
     */
    public static boolean isValidMobile(String phone)
    {
        if (TextUtils.isEmpty(phone))
        {
            return false;
        }
        else
        {
            // Accepts exactly 11 digits: one of the listed three-digit prefixes followed by eight
            // more digits. For "13812345678", "138" matches 13[0-9] and "12345678" fills \d{8};
            // "15412345678" fails because 15[^4] excludes 154.
            String regex = "^((13[0-9])|(14[5,7,9])|(15[^4])|16[6]|(18[0-9])|(17[0,1,3,5,6,7,8]|19[189]))\\d{8}$";
            return phone.matches(regex);
        }
    }

    /**
     * 获取手机验证码或者语音验证码
     */
    public static Single<JSONObject> getVerifyCode(String mobile, boolean voiceOTP, boolean isFromUsername) throws Exception
    {
        // The body runs once per subscription, so subscribing twice sends two requests for a code.
        Callable<JSONObject> callable = new Callable<JSONObject>()
        {
            @Override
            public JSONObject call() throws Exception
            {
                // SMS委托模式，注册或者重设密码的时候，发送短信验证码
                Request.Builder request = JSONUtil.initRequest(new StringBuilder("https://")
                        .append(Login.getInstance().getSelectedBootstrapServiceHost())
                        .append("/SendOneTimePassword.action")
                        .toString());
                FormBody.Builder reqBody = new FormBody.Builder();

                // hash collects the text that is digested for the header, while reqBody collects
                // the posted form fields; the two are built side by side.
                StringBuffer hash = new StringBuffer();
                hash.append("recipient=" + mobile);
                reqBody.add("recipient", mobile);
                // recipientType is posted to say whether mobile holds a username or a phone
                // number, but it is not part of the hashed text.
                reqBody.add("recipientType", isFromUsername ? "username" : "phonenumber");

                // Exactly one of voiceotp or textotp is posted, with an empty value, and its key
                // plus "=" is appended to the hashed text. For example, mobile "13800000000" with
                // voiceOTP false hashes "recipient=13800000000textotp=".
                String otp = voiceOTP ? "voiceotp=" : "textotp=";
                hash.append(otp);
                reqBody.add(voiceOTP ? "voiceotp" : "textotp", "");

                // The header value is the hex form of EDAMUtil.hash over that text, so any change
                // to the order or spelling of the pieces changes the digest.
                RegistrationUtil.addSHeader(request, EDAMUtil.bytesToHex(EDAMUtil.hash(hash.toString())));
                request.post(reqBody.build());

                JSONObject jsonObj = null;
                try
                {
                    jsonObj = JSONUtil.requestForJSON(request.build());
                }
                catch (Exception ex)
                {
                    // On failure the error is broadcast and an empty JSONObject stands in, so
                    // subscribers get a success with no sessionId instead of an error.
                    ex.printStackTrace();
                    sendResetPasswordError(R.string.mobile_sent_sms_fail);
                    jsonObj = new JSONObject();
                }

                if (jsonObj != null)
                {
                    // optString gives "" for a missing key, so only a real sessionId is stored,
                    // and a missing one leaves any earlier id for this number in place.
                    String sessionId = jsonObj.optString("sessionId");
                    if (!TextUtils.isEmpty(sessionId))
                    {
                        addSessionId(mobile, sessionId);
                    }

                    // Internal builds log the whole response and show its c field in a long toast.
                    if (Global.features().isInternalBuild())
                    {
                        LOGGER.info("send otp get:" + jsonObj.toString());
                        ToastUtils.showToast("验证码：" + jsonObj.optString("c"), Toast.LENGTH_LONG);
                    }
                }
                return jsonObj;
            }
        };

        return Single.fromCallable(callable);
    }


    /**
     * 输入验证码是否正确的回调接口
     */
    public static Single<JSONObject> preResetPassword(String phone, String captcha, final boolean isRegisterOrReset)
    {
        Callable<JSONObject> callable = new Callable<JSONObject>()
        {
            @Override
            public JSONObject call()
            {
                // The session id is read when the callable runs, not when preResetPassword is
                // called, so it picks up an id stored by a getVerifyCode that completed in
                // between.
                Request.Builder request = JSONUtil.initRequest(new StringBuilder("https://")
                        .append(Login.getInstance().getSelectedBootstrapServiceHost())
                        .append("/PreResetPassword.action")
                        .toString());
                FormBody.Builder reqBody = new FormBody.Builder();

                String sessionId = getSessionId(phone);
                // The same timestamp goes into both the digest and the timeStamp field, so it is
                // read only once.
                long timestamp = System.currentTimeMillis();
                final StringBuilder preHash = new StringBuilder();
                // The digest text joins fields in a fixed order and adds sessionid only when one
                // is stored. For example, captcha "1234", phone "13800000000", no session and
                // timestamp 1000 give "otp=1234recipient=13800000000timestamp=1000".
                preHash.append("otp=" + captcha + "recipient=" + phone);
                if (!TextUtils.isEmpty(sessionId))
                {
                    preHash.append("sessionid=").append(sessionId);
                }
                preHash.append("timestamp=" + String.valueOf(timestamp));

                String hash = EDAMUtil.bytesToHex(EDAMUtil.hash(preHash.toString()));

                // Form fields other than timeStamp are posted only when non-empty, while the
                // digest text always includes the otp and recipient keys.
                if (!TextUtils.isEmpty(sessionId))
                {
                    reqBody.add("sessionId", sessionId);
                }
                if (!TextUtils.isEmpty(captcha))
                {
                    reqBody.add("otp", captcha);
                }
                reqBody.add("timeStamp", timestamp + "");
                if (!TextUtils.isEmpty(phone))
                {
                    reqBody.add("recipient", phone);
                }


                RegistrationUtil.addSHeader(request, hash);
                request.post(reqBody.build());

                JSONObject jsonObj = null;
                try
                {
                    jsonObj = JSONUtil.requestForJSON(request.build());
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                    // jsonObj stays null after a failure, so the session update below is skipped
                    // and an empty JSONObject is returned at the end.
                    sendResetPasswordError(R.string.mobile_otp_verify_fail);
                }

                if (jsonObj != null && Global.features().isInternalBuild())
                {
                    LOGGER.info("verify captcha got：" + jsonObj.toString());
                }

                // A sessionId in the response replaces the stored one for this phone, so a later
                // resetPassword sends the newest id.
                if (jsonObj != null && jsonObj.has("sessionId"))
                {
                    String localSessionId = jsonObj.optString("sessionId");
                    if (!TextUtils.isEmpty(localSessionId))
                    {
                        addSessionId(phone, localSessionId);
                    }
                }

                if (jsonObj == null)
                {
                    return new JSONObject();
                }

                return jsonObj;
            }
        };

        return Single.fromCallable(callable);
    }


    /**
     * 接口名：重置，或者重设密码
     */
    public static Single<JSONObject> resetPassword(final String phone, final String password, final String twoFactor,
                                                   final boolean revokeAllSessions, final String verifyCode, final boolean isRegisterOrForget)
    {
        Callable<JSONObject> callable = new Callable<JSONObject>()
        {
            @Override
            public JSONObject call()
            {
                Request.Builder request = JSONUtil.initRequest(new StringBuilder("https://")
                        .append(Login.getInstance().getSelectedBootstrapServiceHost())
                        .append("/ResetPasswordJSON.action")
                        .toString());
                FormBody.Builder reqBody = new FormBody.Builder();

                String sessionId = getSessionId(phone);
                final StringBuilder preHash = new StringBuilder();
                // For example, verifyCode "1234", password "pw", phone "13800000000" and
                // revokeAllSessions true, with no session or two-factor code, give
                // "otp=1234password=pwrecipient=13800000000revokeallsessions=true"; sessionid and
                // twofactorcode are appended in that order only when present.
                preHash.append("otp=" + verifyCode + "password=" + password + "recipient=" + phone + "revokeallsessions=" + String.valueOf(revokeAllSessions));
                if (!TextUtils.isEmpty(sessionId))
                {
                    preHash.append("sessionid=").append(sessionId);
                }

                if (!TextUtils.isEmpty(twoFactor))
                {
                    preHash.append("twofactorcode=").append(twoFactor);
                }
                final String hash = EDAMUtil.bytesToHex(EDAMUtil.hash(preHash.toString()));

                if (!TextUtils.isEmpty(phone))
                {
                    reqBody.add("recipient", phone);
                }
                // password, otp and revokeAllSessions are always posted, whereas recipient,
                // sessionId and twoFactorCode are added only when non-empty.
                reqBody.add("password", password);
                reqBody.add("otp", verifyCode);
                reqBody.add("revokeAllSessions", String.valueOf(revokeAllSessions));
                if (!TextUtil.isEmpty(sessionId))
                {
                    reqBody.add("sessionId", sessionId);
                }
                if (!TextUtils.isEmpty(twoFactor))
                {
                    reqBody.add("twoFactorCode", twoFactor);
                }

                RegistrationUtil.addSHeader(request, hash);
                request.post(reqBody.build());

                JSONObject jsonObj = null;
                try
                {
                    jsonObj = JSONUtil.requestForJSON(request.build());
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                    // A failed request broadcasts the reset_password_fail text, and the null
                    // jsonObj is later turned into an empty JSONObject.
                    sendResetPasswordError(R.string.reset_password_fail);
                }

                if (jsonObj != null && Global.features().isInternalBuild())
                {
                    LOGGER.info("verify captcha got：" + jsonObj.toString());
                }

                if (jsonObj == null)
                {
                    return new JSONObject();
                }
                return jsonObj;
            }
        };

        return Single.fromCallable(callable);
    }

    /**
     * Broadcasts the RESET_PASSWORD_RESULT action with status 0 and the resolved message under
     * "error". It uses the application context, so no activity is needed to call it.
     */
    public static void sendResetPasswordError(int stringResId)
    {
        Intent intent = new Intent("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
        intent.putExtra("status", 0);
        String errorMsg = Evernote.getEvernoteApplicationContext().getString(stringResId);
        intent.putExtra("error", errorMsg);
        ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
    }

    /**
     * 校验用户账号
     */
    public static boolean validateAccount(String mobile, BetterFragmentActivity activity)
    {
        final String emptyMessage = activity.getString(R.string.wechat_null_mobile);
        // Fails only for a null or empty mobile; the number format is checked separately by
        // isValidMobile.
        if (TextUtils.isEmpty(mobile))
        {
            activity.msDialogMessage = emptyMessage;
            return false;
        }
        return true;
    }


    /**
     * 校验验证码
     */
    public static boolean validateOTP(String otp, BetterFragmentActivity activity)
    {
        boolean valid = true;
        final String emptyMessage = activity.getString(R.string.mobile_null_opt);
        // Any non-empty otp passes; on failure the mobile_null_opt text is left in
        // msDialogMessage.
        if (TextUtils.isEmpty(otp))
        {
            activity.msDialogMessage = emptyMessage;
            return false;
        }
        return valid;
    }

    /**
     * 校验密码
     */
    public static boolean validatePassword(String password, BetterFragmentActivity activity)
    {
        // rtn and dialogMessage start as success and the generic invalid_password text. Each
        // failing case overwrites both, and the message is copied to the activity only when rtn
        // ends false.
        boolean rtn = true;

        mPlurr = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), PlurrComponent.class).plurr();
        String dialogMessage = activity.getString(R.string.invalid_password);

        // password must not be null because trim() is called on it; Utils.validatePassword gets
        // both the trimmed and the raw text.
        switch (Utils.validatePassword(password.trim(), password))
        {
            case INVALID:
            {
                dialogMessage = activity.getString(R.string.mobile_create_password_invalid) + " " + activity.getString(R.string.please_try_again);
                // Only the INVALID result sends a tracking event.
                GATracker.trackEvent("account_signup", "show_yx_dialog", "invalid_password");
                rtn = false;
            }
            break;

            case EMPTY:
            {
                dialogMessage = activity.getString(R.string.password_required);
                rtn = false;
            }
            break;

            case TOO_SHORT:
            {
                // Fills the plural resource with N set to "6".
                dialogMessage = mPlurr.format(R.string.plural_password_too_short, "N", Integer.toString(6));
                rtn = false;
            }
            break;

            case TOO_LONG:
            {
                // Fills the plural resource with N set to "64".
                dialogMessage = mPlurr.format(R.string.plural_password_too_long, "N", Integer.toString(64));
                rtn = false;
            }
            break;

            case VALID:
            {
                //ignored
            }
            break;

            default:
            {
                // Any other result fails with the generic invalid_password text set above.
                rtn = false;
            }
            break;
        }


        if (!rtn)
        {
            activity.msDialogMessage = dialogMessage;
        }


        return rtn;
    }


    public static boolean isNotFoundEmail(LoginInfo loginInfo)
    {
        // Each of these checks returns false when identity info or its identity is missing. The
        // NotFound checks compare the identity's status, and the Registered checks compare its
        // type; this one tests for status EMAIL.
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.EMAIL;
    }

    public static boolean isNotFoundPhone(LoginInfo loginInfo)
    {
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE;
    }

    public static boolean isRegisteredPhone(LoginInfo loginInfo)
    {
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getType() == LoginIdentityType.PHONE_NUMBER;
    }

    public static boolean isRegisteredUsername(LoginInfo loginInfo)
    {
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getType() == LoginIdentityType.USERNAME;
    }

    public static boolean isRegisteredEmail(LoginInfo loginInfo)
    {
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getType() == LoginIdentityType.EMAIL;
    }

    public static boolean isNotFoundUsername(LoginInfo loginInfo)
    {
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_USERNAME;
    }

    public static boolean isNotFoundPhoneTwoFactorInUse(LoginInfo loginInfo)
    {
        return loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null &&
                loginInfo.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE;
    }
}
