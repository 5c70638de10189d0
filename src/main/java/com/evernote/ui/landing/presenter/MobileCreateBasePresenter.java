/*
 * Handles the SMS verification code step shared by the mobile sign-up and password reset screens.
 * getSMSVerifyCode starts a 60-second resend countdown and requests a code through
 * MobileRegistrationUtil on an RxJava io thread. The reply is handled on the main thread with
 * toasts, a callback carrying the returned phone number, or an error dialog on the landing
 * activity. The countdown runs as a CaptchaTimerTask on one Timer per presenter and posts ticks to
 * the fragment on the UI thread. isFinishedCountdown is shared by the task and the request entry
 * points, and it refuses a new request while a countdown runs.
 */
package com.evernote.ui.landing.presenter;

import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.MobileFromOtpCallback;
import com.evernote.util.Global;
import com.evernote.util.MobileRegistrationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileCreateBasePresenter<T extends MobileCreateBaseInterface>{
    public static final Logger LOGGER = Logger.getLogger("MobileCreateBasePresenter");

    /**
     * Created once in the constructor and reused; each countdown schedules a fresh
     * CaptchaTimerTask on it.
     */
    public Timer captchaSendTimer;
    public T fragment;
    /**
     * Seconds left, set to 60 by beginCountdown and decremented on the UI thread as each tick is
     * shown.
     */
    public int mSMSLimitTime;
    /**
     * Set on each getSMSVerifyCode call; picks the account_signup or account_login category when
     * the too-often error is tracked.
     */
    public boolean mIsFromMobileCreate;
    /**
     * True while no countdown is running; the task sets it false on a tick and true again when it
     * ends.
     */
    public boolean isFinishedCountdown = true;

    public MobileCreateBasePresenter(T fragment) {
        this.fragment = fragment;
        captchaSendTimer = new Timer();
    }

    public void beginCountdown() {

        if (!isFinishedCountdown){
            return;
        }
        if (captchaSendTimer == null) {
            return;
        }
        mSMSLimitTime = 60;
        // The first tick runs immediately, then one every 1000 ms until the task cancels itself.
        captchaSendTimer.schedule(new CaptchaTimerTask(), 0, 1000);
    }

    public final void getCaptchaFromServer(final String accountName,final boolean isFromSingUp, final MobileFromOtpCallback callback, boolean isToneOTP) {
        try {
            MobileRegistrationUtil.getVerifyCode(accountName, isFromSingUp, isToneOTP)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject response) throws Exception {
                            try {
                                // On success the user sees a sent toast, and the callback, if
                                // given, gets the phoneNumber field of the reply.
                                if (response.optBoolean("success")) {
                                    ToastUtils.showToast(R.string.mobile_sent_sms_ok, Toast.LENGTH_SHORT);

                                    // internal builds also show the code returned by the server
                                    if (Global.features().isInternalBuild()) {
                                        ToastUtils.showToast(response.optString("c"), Toast.LENGTH_LONG);
                                    }

                                    String phoneNumber = response.optString("phoneNumber");
                                    if(callback != null){
                                        callback.hiddenMobileReturn(phoneNumber);
                                    }
                                } else {
                                    // Without a fragment and activity there is nowhere to show the
                                    // dialog, so the error is dropped.
                                    if (fragment == null || fragment.getTheActivity() == null) {
                                        return;
                                    }
                                    LandingActivity activity = fragment.getTheActivity();
                                    JSONArray errorsArray = response.optJSONArray("errors");
                                    // Only the code of the first error entry chooses the message;
                                    // an absent errors array throws and lands in the catch below.
                                    String errorDetailForServerType = errorsArray.optJSONObject(0).optString("code");
                                    String errorDetailForServerMessage = activity.getString(R.string.mobile_sent_sms_fail);
                                    // Unknown codes keep the generic send-failure text; too-often
                                    // and limit-reached get their own messages, and only too-often
                                    // is tracked.
                                    if (errorDetailForServerType != null && errorDetailForServerType.equals("otp.too.often.error")) {
                                        errorDetailForServerMessage = activity.getString(R.string.mobile_opt_too_often);
                                        GATracker.trackEvent(mIsFromMobileCreate ? "account_signup" : "account_login", "show_yx_dialog", "sms_too_frequent");
                                    } else if (errorDetailForServerType != null && errorDetailForServerType.equals("otp.limit.reached.error")) {
                                        errorDetailForServerMessage = activity.getString(R.string.mobile_opt_reached_limit);
                                    }
                                    activity.buildErrorDialog(activity.getString(R.string.mobile_get_opt_fail_title),
                                            errorDetailForServerMessage,
                                            activity.getString(R.string.reset_password_ok_button), false)
                                            .show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LOGGER.error("mobile registration:failed,", throwable);
                            ToastUtils.showToast(R.string.mobile_sent_sms_fail, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("mobile registration:failed,", e);
            ToastUtils.showToast(R.string.mobile_sent_sms_fail, Toast.LENGTH_SHORT);
        }
    }

    public class CaptchaTimerTask extends TimerTask {

        public final void cancelSelf() {
            cancel();
        }

        @Override
        public void run() {
            // If the fragment or its activity is gone, the tick does nothing and the task keeps
            // running.
            if (fragment == null || fragment.getTheActivity() == null) {
                return;
            }
            // Example: starting at 60, the ticks show 60, 59 and so on down to 2; once the count
            // has reached 1, the task ends the countdown instead.
            if (mSMSLimitTime > 1) {
                fragment.getTheActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Post-decrement: the fragment is shown the current value, and the counter
                        // drops by one on the UI thread.
                        fragment.doingCountdown(mSMSLimitTime--);
                    }
                });
                isFinishedCountdown = false;
            } else {
                // endCountDown is skipped when the fragment is no longer alive, but the task is
                // still cancelled and the gate reopened.
                if (fragment.isAlive()) {
                    fragment.getTheActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.endCountDown();
                        }
                    });
                }
                this.cancelSelf();
                isFinishedCountdown = true;
            }
        }
    }

    public T getFragment() {
        return fragment;
    }


    /**
     * Returns false without any request while a countdown runs; otherwise it starts the countdown
     * and the server request and returns true. is12345ForDebug is passed through as the isToneOTP
     * argument.
     */
    public boolean getSMSVerifyCode(String mobileNumber,boolean isFromSingUp, boolean isFromMobileCreate,
                                       MobileFromOtpCallback callback, boolean is12345ForDebug) {
        // Stored before the gate check, so even a refused call updates the tracking category.
        mIsFromMobileCreate = isFromMobileCreate;
        if (!isFinishedCountdown){
            return false;
        }
        beginCountdown();
        getCaptchaFromServer(mobileNumber, isFromSingUp, callback, is12345ForDebug);
        return true;
    }
}
