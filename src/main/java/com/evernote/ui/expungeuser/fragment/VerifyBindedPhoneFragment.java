/*
 * Screen that confirms a phone number with an SMS code and returns the result to the calling
 * activity. Tapping tv_captcha_info asks the presenter for a code only when no countdown is
 * running. The View callback startCountDown clears any earlier result and runs a 60-second timer
 * that rewrites the same label each second. Tapping tv_expunge_user sends the entered code for
 * checking, and verifyOneTimePasswordSuccess stores the returned param and finishes. getResultCode
 * and getResultData then report OK only when both a code and a session id are present, and pack
 * the phone number and param into an ExpungeUserParam extra.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.edam.userstore.LoginIdentityType;
import com.evernote.edam.userstore.OneTimePasswordParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.contract.VerifyBindedPhoneContract;
import com.evernote.ui.expungeuser.presenter.VerifyBindedPhonePresenter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.everconnection.R;

public class VerifyBindedPhoneFragment extends EvernoteFragment implements VerifyBindedPhoneContract.View, View.OnClickListener {
    /**
     * This key string differs from VerifyUserInfoActivity's constant of the same name; readers of
     * this result must use this value.
     */
    public static final String EXPUNGE_USER_PARAM_EXTRA = "one_time_password_param_extra";
    /**
     * True when a new code may be requested; it starts true so the first tap works, turns false on
     * each tick and returns to true on finish.
     */
    public boolean isCountdownFinished = true;
    public Plurr plurr;

    public EvernoteEditText etPhoneNumber;
    public EvernoteEditText etCaptcha;
    public TextView tvCaptchaInfo;
    public TextView tvExpungeUser;

    public OneTimePasswordParam oneTimePasswordParam;

    public VerifyBindedPhoneContract.Presenter presenter;

    /**
     * 60000 ms total with 1000 ms ticks; each tick shows the whole seconds left, so 42500 ms
     * remaining shows 42.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            String seconds = String.valueOf((int) (millisUntilFinished / 1000));
            isCountdownFinished = false;
            // Plurr substitutes the seconds string for the N placeholder in the resend text.
            String text = plurr.format(R.string.mobile_captcha_resend, "N", seconds);
            // plurr and tvCaptchaInfo are set in onCreateView, so the timer must not start before
            // the view exists.
            tvCaptchaInfo.setText(text);
        }

        public void onFinish() {
            isCountdownFinished = true;
            tvCaptchaInfo.setText(R.string.mobile_get_SMS_captcha);
        }
    };

    @Override
    public Dialog buildDialog(final int id, int messagesId) {
        // Same pattern as the account screen but with dialog id 9; a messagesId of 0 or below
        // falls back to expunge_user_auth_issue.
        if (id == 9) {
            int text;
            if (messagesId > 0) {
                text = messagesId;
            } else {
                text = R.string.expunge_user_auth_issue;
            }
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(id);
                        }
                    }).create();
        }
        return super.buildDialog(id, messagesId);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.expunge_user_account_info_confirm);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.expunge_user_verify_binded_phone, container, false);
        presenter = new VerifyBindedPhonePresenter(getContext(), this);
        // plurr comes from the component lookup and is needed by every countdown tick.
        plurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();

        Toolbar toolbar = root.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        initView(root);
        return root;
    }

    public final void initView(View root) {
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        etCaptcha = root.findViewById(R.id.et_captcha);
        tvCaptchaInfo = root.findViewById(R.id.tv_captcha_info);
        tvExpungeUser = root.findViewById(R.id.tv_expunge_user);

        tvCaptchaInfo.setOnClickListener(this);
        tvExpungeUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_captcha_info) {
            // Taps while a countdown is running are ignored.
            if (isCountdownFinished) {
                presenter.getCaptchaFromServer();
            }
        } else if (id == R.id.tv_expunge_user) {
            presenter.validateCaptchaToServer();
        }
    }

    @Override
    public void showErrorDialog(@StringRes int messageId, int dialogId) {
        betterShowDialog(dialogId, messageId);
    }

    @Override
    public void startCountDown() {
        // Clears any earlier verified param so a fresh code must be verified before getResultCode
        // reports OK.
        oneTimePasswordParam = null;
        if (etCaptcha != null) {
            etCaptcha.requestFocus();
        }
        if (countDownTimer != null) {
            // Calling start after a finished run begins a new 60-second count.
            countDownTimer.start();
        }
    }

    @Override
    public String getMobileNumber() {
        if (etPhoneNumber != null && !TextUtils.isEmpty(etPhoneNumber.getText())) {
            // Trimmed, unlike the account screen's user name; a blank or missing field gives an
            // empty string.
            return etPhoneNumber.getText().toString().trim();
        }
        return "";
    }

    @Override
    public String getCaptchaUserEntered() {
        if (etCaptcha != null && !TextUtils.isEmpty(etCaptcha.getText())) {
            return etCaptcha.getText().toString().trim();
        }
        return "";
    }

    @Override
    public void verifyOneTimePasswordSuccess(OneTimePasswordParam param) {
        // The param must be stored before finishing so the result methods below see it.
        oneTimePasswordParam = param;
        finishActivity();
    }

    @Override
    public int getResultCode() {
        // OK needs a non-null param with a non-empty code and session id; a param with a code but
        // an empty session id gives RESULT_CANCELED.
        if (oneTimePasswordParam == null || TextUtils.isEmpty(oneTimePasswordParam.getCode()) || TextUtils.isEmpty(oneTimePasswordParam.getSessionId())) {
            return Activity.RESULT_CANCELED;
        } else {
            return Activity.RESULT_OK;
        }
    }

    @Override
    public Intent getResultData() {
        Intent intent = new Intent();
        ExpungeUserParam param = new ExpungeUserParam();
        // The identity and its PHONE_NUMBER type are set only when the field has text; the OTP
        // param is attached either way, even when it is null.
        if (etPhoneNumber != null && !TextUtils.isEmpty((etPhoneNumber.getText().toString()))) {
            param.setIdentity(etPhoneNumber.getText().toString().trim());
            param.setIdentityType(LoginIdentityType.PHONE_NUMBER.name());
        }
        param.setOtpParam(oneTimePasswordParam);
        intent.putExtra(EXPUNGE_USER_PARAM_EXTRA, param);
        return intent;
    }
}
