/*
 * Verifies the phone bound to the current account with a one-time password. getCaptchaFromServer
 * checks the entered number, starts the view's countdown and requests a code;
 * dealWithOneTimePassword then stores the returned session id or shows a mapped error.
 * validateCaptchaToServer copies the entered code into the same shared oneTimePasswordParam and
 * calls verifyOnetimePassword on the io scheduler. It relies on a successful send having set the
 * session id first, because a failed send clears it to null.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.client.AppAccount;
import com.evernote.edam.userstore.OneTimePasswordParam;
import com.evernote.ui.expungeuser.contract.VerifyBindedPhoneContract;
import com.evernote.ui.expungeuser.model.OneTimePasswordResponse;
import com.evernote.util.Global;
import com.evernote.util.MobileRegistrationUtil;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

public class VerifyBindedPhonePresenter implements VerifyBindedPhoneContract.Presenter {
    public Context context;
    public VerifyBindedPhoneContract.View view;
    /**
     * Refreshed from the view by validationMobileNumber on every request.
     */
    public String mobileNumber;
    public String captcha;
    /**
     * Shared between the send and verify steps: the send step writes the session id and the verify
     * step writes the code, and the whole object goes to the view on success.
     */
    public OneTimePasswordParam oneTimePasswordParam = new OneTimePasswordParam();
    /**
     * Set only when the verify call throws, which selects the not-current-account message over the
     * generic wrong-code one.
     */
    public boolean notCurrentUserMobile;

    public VerifyBindedPhonePresenter(Context context, VerifyBindedPhoneContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Parses the reply with Gson. A null object shows the auth-issue dialog, and any exception
     * during handling is only printed.
     */
    public final void dealWithOneTimePassword(JSONObject jsonObject) {
        try {
            OneTimePasswordResponse response = null;
            if (null != jsonObject) {
                response = new Gson().fromJson(jsonObject.toString(), OneTimePasswordResponse.class);
            }
            if (null == response) {
                view.showErrorDialog(R.string.expunge_user_auth_issue, 9);
                return;
            }
            // Internal builds also toast response.code, the value parsed from the "c" key.
            if (response.success) {
                if (Global.features().isInternalBuild()) {
                    ToastUtils.showToast(response.code, Toast.LENGTH_LONG);
                }
                oneTimePasswordParam.setSessionId(response.sessionId);
            } else if (null != view) {
                // Only the first error's code is checked. For example, "otp.too.often.error"
                // selects mobile_opt_too_often, and a missing list keeps the generic send-failure
                // text.
                String code = null;
                List<OneTimePasswordResponse.Error> list = response.errors;
                if (null != list && list.size() > 0) {
                    code = list.get(0).code;
                }
                int textId = R.string.mobile_sent_sms_fail;
                if (TextUtils.equals(code, "otp.too.often.error")) {
                    textId = R.string.mobile_opt_too_often;
                } else if (TextUtils.equals(code, "otp.limit.reached.error")) {
                    textId = R.string.mobile_opt_reached_limit;
                }
                // Clearing the session id keeps a later verify attempt from reusing a session that
                // belongs to an earlier successful send.
                oneTimePasswordParam.setSessionId(null);
                view.showErrorDialog(textId, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCaptchaFromServer() {
        if (!validationMobileNumber()) {
            view.showErrorDialog(R.string.landing_not_found_mobile_phone, 9);
        } else {
            // The countdown starts before the request, so it runs even when sending then fails.
            view.startCountDown();
            try {
                MobileRegistrationUtil.getVerifyCode(mobileNumber, false, false).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(new JSONObject())
                        .subscribe(new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject jsonObject) throws Exception {
                                dealWithOneTimePassword(jsonObject);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                view.showErrorDialog(R.string.mobile_sent_sms_fail, 9);
            }
        }
    }

    @Override
    public void validateCaptchaToServer() {
        if (!validationCaptcha()) {
            view.showErrorDialog(R.string.landing_not_found_mobile_phone, 9);
        } else {
            // Reset on each attempt so a previous failure does not change the message for this
            // one.
            notCurrentUserMobile = false;
            oneTimePasswordParam.setCode(captcha);
            // The account is read once on the calling thread and captured for the io-thread call.
            final AppAccount account = Global.accountManager().getAccount();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    boolean result = account.session().getUserStoreClient().verifyOnetimePassword(account.getAuthToken(), oneTimePasswordParam);
                    emitter.onSuccess(result);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Function<Throwable, Boolean>() {
                        @Override
                        public Boolean apply(Throwable throwable) throws Exception {
                            // Any exception from verifyOnetimePassword is mapped to false and
                            // flagged, so it is reported as a phone that does not belong to this
                            // account.
                            notCurrentUserMobile = true;
                            return Boolean.FALSE;
                        }
                    })
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (result) {
                                view.verifyOneTimePasswordSuccess(oneTimePasswordParam);
                            } else {
                                if (notCurrentUserMobile) {
                                    view.showErrorDialog(R.string.expunge_user_not_current_account_phone, 9);
                                } else {
                                    view.showErrorDialog(R.string.reset_password_fail_otp, 9);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stores the user's entry in captcha; validateCaptchaToServer then copies it into
     * oneTimePasswordParam.
     */
    public final boolean validationCaptcha() {
        captcha = view.getCaptchaUserEntered();
        return true;
    }

    /**
     * Caches the entered number for getCaptchaFromServer and reports whether
     * MobileRegistrationUtil accepts it.
     */
    public final boolean validationMobileNumber() {
        mobileNumber = view.getMobileNumber();
        return MobileRegistrationUtil.isValidMobile(mobileNumber);
    }
}
