/*
 * Drives the password-reset flow of the landing screen: the user's input is looked up through an
 * AccountVerifyPresenter, then routed either to an email reset via ForgotPasswordHelper or to a
 * mobile reset screen on the fragment. The mobile path makes two network calls through
 * MobileRegistrationUtil: first a captcha and token check, then the reset itself. Each runs on the
 * io scheduler and delivers its result on the main thread. Server error codes from a failed reset
 * are mapped to localized strings by getErrorMsg. The lookup and Rx callbacks report back by
 * casting the fragment to ResetPasswordInterface and hiding the activity's progress dialog.
 */
package com.evernote.ui.landing.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.IdentityStatus;
import com.evernote.edam.userstore.LoginIdentity;
import com.evernote.edam.userstore.LoginIdentityInfo;
import com.evernote.edam.userstore.LoginIdentityType;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.edam.userstore.LoginStatus;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.ForgotPasswordHelper;
import com.evernote.util.MobileRegistrationUtil;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPasswordPresenter extends MobileCreateBasePresenter {

    public static final Logger LOGGER = Logger.getLogger("ResetPasswordPresenter");

    public  static final String RESET_PASSWORD_ERROR = "validation.mask.valueDoesNotMatch";

    public static final String SEND_OTP_TOO_OFTEN = "otp.too.often.error";
    public static final String SEND_OTP_REACH_LIMIT  = "otp.limit.reached.error";
    /**
     * Server error codes compared against the first entry of a reset reply's errors array in
     * getErrorMsg.
     */
    public static final String RESET_OTP_INVALID = "otp.intergrity.check";
    public static final String RESET_PASSWORD_TOO_WEAK = "password.too.weak";
    public static final String RESET_PASSWORD_IDENTICAL = "password.reset.identical.with.last";
    public static final String RESET_PASSWORD_TWOFACTOR = "password.reset.two.factor.code.error";
    public static final String RESET_PASSWORD_USER_INVALID = "password.reset.user.invalid";

    public static final String RESET_PASSWORD_TOO_SHORT = "validation.minlength.valueTooShort";

    /**
     * Performs the account lookup for verifyInput and is created once per presenter in the
     * constructor.
     */
    public AccountVerifyPresenter mAccountVerifyPresenter;

    public ResetPasswordPresenter(@NonNull MobileCreateBaseInterface fragment) {
        super(fragment);
        mAccountVerifyPresenter = new AccountVerifyPresenter();
    }

    /**
     * Looks up the entered text and picks a reset route from the returned LoginInfo. The fragment
     * is captured up front so the progress dialog is hidden once the lookup result arrives,
     * whichever branch ran.
     */
    public void verifyInput(final String input) {
        final MobileCreateBaseInterface fragment = getFragment();
        mAccountVerifyPresenter.verifyInput(input, new AccountInputVerifyCallback() {

            @Override
            public void handleInputVerifyResult(LoginInfo loginInfo) {
                LoginIdentityInfo idInfo = loginInfo.getIdentityInfo();
                // A NOT_FOUND or INVALID_FORMAT status ends the flow with a not-found message
                // before the identity info is read.
                if (inputNotFound(loginInfo)) {
                    ((ResetPasswordInterface) getFragment()).displayError(R.string.reset_password_notfound);
                } else if (idInfo == null || idInfo.getIdentity() == null) {
                    // this case is same as user input an email
                    sendResetEmail(input);
                } else {
                    String identityContent = idInfo.getIdentity().getContent();
                    String bindedEmail = getUsernameBindedEmail(idInfo);
                    // A phone number opens the mobile reset screen with the number itself, and an
                    // email triggers the email reset directly. A username depends on its status.
                    // Any other type takes no action beyond hiding the dialog.
                    switch (idInfo.getIdentity().getType()) {
                        case PHONE_NUMBER:
                            ((ResetPasswordInterface) getFragment()).showMobileReset(identityContent, false, bindedEmail);
                            break;
                        case EMAIL:
                            sendResetEmail(identityContent);
                            break;
                        case USERNAME:
                            // A username whose status is PHONE_NUMBER passes the raw input and
                            // true to showMobileReset. Otherwise the first bound EMAIL identity is
                            // used, and if there is none nothing is sent.
                            if (IdentityStatus.PHONE_NUMBER == idInfo.getIdentity().getStatus()) {
                                ((ResetPasswordInterface) getFragment()).showMobileReset(input, true, bindedEmail);
                            } else {
                                if (!TextUtils.isEmpty(bindedEmail)) {
                                    sendResetEmail(bindedEmail);
                                }
                            }
                            break;
                    }
                }
                fragment.getTheActivity().hideGenericProgressDialog();
            }
        });
    }

    /**
     * Scans the identities in order and returns the content of the first EMAIL entry, for example
     * x from [PHONE_NUMBER, EMAIL x, EMAIL y]. It returns null when the info, its list or any
     * match is missing.
     */
    public final String getUsernameBindedEmail(LoginIdentityInfo idInfo) {
        if (idInfo == null || idInfo.getIdentities() == null) {
            return null;
        }
        for (LoginIdentity identity : idInfo.getIdentities()) {
            if (identity.getType() == LoginIdentityType.EMAIL) {
                return identity.getContent();
            }
        }
        return null;
    }

    /**
     * Works the same first-match way as getUsernameBindedEmail, but for PHONE_NUMBER identities.
     */
    public final String getUsernameBindedMobile(LoginIdentityInfo idInfo) {
        if (idInfo == null || idInfo.getIdentities() == null) {
            return null;
        }
        for (LoginIdentity identity : idInfo.getIdentities()) {
            if (identity.getType() == LoginIdentityType.PHONE_NUMBER) {
                return identity.getContent();
            }
        }
        return null;
    }

    /**
     * Treats an unknown account and a malformed input alike as not found. loginInfo and its status
     * must be non-null, since equals is called on the status.
     */
    public final boolean inputNotFound(LoginInfo loginInfo) {
        LoginStatus status = loginInfo.getLoginStatus();
        return status.equals(LoginStatus.NOT_FOUND)
                || status.equals(LoginStatus.INVALID_FORMAT);
    }

    /**
     * Passes the address to ForgotPasswordHelper, whose outcome arrives through the callback built
     * by getValidatePasswordCallback.
     */
    public void sendResetEmail(String email) {
        ForgotPasswordHelper.validateForgotPasswordRequest(email, getValidatePasswordCallback());
    }

    @NonNull
    public ForgotPasswordHelper.ForgotPasswordInterface getValidatePasswordCallback() {
        // Maps each ForgotPasswordHelper outcome onto the fragment. Success asks it to reset with
        // the returned username and email, and each failure shows a message. None of these
        // callbacks hide the progress dialog.
        return new ForgotPasswordHelper.ForgotPasswordInterface() {
            @Override
            public void onSuccess(String username, String email) {
                    ((ResetPasswordInterface) getFragment()).resetPassword(username, email);

            }

            @Override
            public void displayNetworkUnavailableError() {
                ((ResetPasswordInterface) getFragment()).displayError(R.string.network_is_unreachable);
            }

            @Override
            public void displayInvalidInputError() {
                ((ResetPasswordInterface) getFragment()).displayError(getFragment().getTheActivity().getString(R.string.invalid_username_or_email) + " " + getFragment().getTheActivity().getString(R.string.please_try_again));
            }

            @Override
            public void displayUnknownError() {
                ((ResetPasswordInterface) getFragment()).displayError(R.string.unknown_error);
            }
        };
    }

    /**
     * Sends the region and token for the pre-reset check. A reply with success false shows the OTP
     * failure message and logs a tracker event. A successful reply moves the fragment to the final
     * mobile step with the reply's twoFactor flag. optBoolean yields false for an absent key, so a
     * reply without success counts as a failure.
     */
    public void verifyCaptcha(final String phoneRegion, final String token, final boolean twoFactor) {
        MobileRegistrationUtil.preResetPassword(phoneRegion, token, twoFactor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        LOGGER.info("verify captcha while reset password,got:" + jsonObject.toString());
                        boolean success = jsonObject.optBoolean("success");
                        boolean needXtfEnable = jsonObject.optBoolean("twoFactor");
                        if (!success) {
                            ((ResetPasswordInterface) getFragment()).displayError(R.string.mobile_otp_verify_fail);
                            GATracker.trackEvent("account_login", "show_yx_dialog", "wrong_verification_code");
                        } else {
                            ((ResetPasswordInterface) getFragment()).showMobileResetFinal(needXtfEnable);
                        }
                        LandingActivity ac = getFragment().getTheActivity();
                        ac.hideGenericProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any thrown error, such as a failed request, is reported as an
                        // unreachable network rather than as a verification failure.
                        LOGGER.error("verify captcha while reset password failed", throwable);
                        ((ResetPasswordInterface) getFragment()).displayError(R.string.network_is_unreachable);
                        getFragment().getTheActivity().hideGenericProgressDialog();
                    }
                });
    }

    /**
     * Submits the new password with the region, token, two-factor flag and OTP code. The outcome
     * is shown by setting the activity's msDialogMessage and then calling betterShowDialog with a
     * dialog id.
     */
    public void resetMobilePassword(String phoneRegion, String password, String token, boolean twoFactor, String otpCode, boolean logsession) {
        MobileRegistrationUtil.resetPassword(phoneRegion, password, token, twoFactor,otpCode,logsession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        LOGGER.info("reset password,got:" + jsonObject.toString());
                        boolean success = jsonObject.optBoolean("success");
                        boolean needTwoFactor = jsonObject.optBoolean("twoFactor");
                        if (!success) {  // error message after clicking
                            // On failure the text comes from getErrorMsg, which maps the server's
                            // first error code.
                            getFragment().getTheActivity().msDialogMessage = getErrorMsg(jsonObject);
                            LandingActivity ac = getFragment().getTheActivity();
                            ac.betterShowDialog(1652);
                        } else {
                            LandingActivity ac = getFragment().getTheActivity();
                            ac.msDialogMessage = ac.getString(R.string.reset_password_ok_title);
                            ac.betterShowDialog(1654);
                            GATracker.trackEvent("account_login", "success_reset_password_phone", "");
                        }
                        // Runs for both outcomes, so the progress dialog closes whether or not the
                        // reset succeeded.
                        LandingActivity ac = getFragment().getTheActivity();
                        ac.hideGenericProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error("reset password failed", throwable);
                        ((ResetPasswordInterface) getFragment()).displayError(R.string.reset_password_error);
                        getFragment().getTheActivity().hideGenericProgressDialog();
                    }
                });
    }

    /**
     * Returns an empty string for a null, empty or shorter-than-11-character input. Otherwise it
     * returns the sent-SMS text, a space and the full number unchanged. An 11-digit input, for
     * example, yields that text followed by all eleven digits.
     */
    public String getHiddenMobileNumber(String mobilePhone) {
        String hiddenPhoneNumber = "";
        if (!TextUtils.isEmpty(mobilePhone) && mobilePhone.length() >= 11) {
            StringBuilder sb = new StringBuilder();
            sb.append(getFragment().getTheActivity().getString(R.string.mobile_sms_sent));
            sb.append(" ");
            hiddenPhoneNumber = sb.append(mobilePhone).toString();
        }
        return hiddenPhoneNumber;
    }

    /**
     * Reads only the first element of the errors array, and a reply with no errors key gets the
     * generic reset error. RESET_PASSWORD_TOO_WEAK is matched with contains, so a code such as
     * x.password.too.weak also maps to the too-simple message and logs a tracker event. The other
     * codes need an exact match, and unrecognized codes fall back to the generic message.
     */
    public final String getErrorMsg(JSONObject jr) {
        if (!jr.has("errors")) {// no error code return common message
            return getFragment().getTheActivity().getString(R.string.reset_password_error);
        }
        JSONArray errorCodes = jr.optJSONArray("errors");
        JSONObject codeObj = errorCodes.optJSONObject(0);
        String code = codeObj.optString("code");
        if (code == null) {
            return getFragment().getTheActivity().getString(R.string.reset_password_error);
        } else if (code.equals(RESET_OTP_INVALID)) {
            return getFragment().getTheActivity().getString(R.string.reset_password_fail_otp);
        } else if (code.contains(RESET_PASSWORD_TOO_WEAK)) {
            GATracker.trackEvent("account_login", "show_yx_dialog", "reset_password_too_weak");
            return getFragment().getTheActivity().getString(R.string.reset_password_fail_too_simple);
        } else if (code.equals(RESET_PASSWORD_TOO_SHORT)) {
            return getFragment().getTheActivity().getString(R.string.reset_password_fail_too_short);
        } else if (code.equals(RESET_PASSWORD_IDENTICAL)) {
            return getFragment().getTheActivity().getString(R.string.reset_password_fail_identical);
        } else if (code.equals(RESET_PASSWORD_TWOFACTOR)) {
            return getFragment().getTheActivity().getString(R.string.reset_password_fail_twofactor);
        } else if (code.equals(RESET_PASSWORD_USER_INVALID)) {
            return getFragment().getTheActivity().getString(R.string.email_deactivated);
        }
        return getFragment().getTheActivity().getString(R.string.reset_password_error);
    }
}
