/*
 * Runs a forgot-password dialog in three steps, each with its own layout: a username or email
 * entry, then an SMS code check for mobile-bound accounts, then the new password entry. submit()
 * switches on mCurrentTag, which only showLayout() changes after init, to choose which presenter
 * call to make. The presenter reports back through ResetPasswordUIImpl, which moves between
 * layouts, drives the resend countdown and raises errors. Errors go through the host activity's
 * shared msDialogMessage and mCurrentDialog fields and the numbered dialogs that buildDialog()
 * creates. init() must run before any handler, because it binds the views and creates the
 * presenter that the other methods use.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.BootstrapSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.presenter.NotGetOTPInterface;
import com.evernote.ui.landing.presenter.ResetPasswordInterface;
import com.evernote.ui.landing.presenter.ResetPasswordPresenter;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

/**
 * Forgot password dialog. The user enters a username or email; for accounts bound to a mobile
 * number the password is reset through an SMS verification code and a final new password step.
 */
public class ResetPasswordFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity & LandingInterfaces.BootstrapProvider & LandingInterfaces.FirstUserExperience>
        extends ExtendedAuthFragment<T> implements LandingInterfaces.ResetPasswordHandler {

    public static final Logger LOGGER = Logger.getLogger(ResetPasswordFragment.class.getSimpleName());
    public ViewGroup mLayout;
    public View mInputView;
    public View mVerifyView;
    public View mFinalView;
    /**
     * Holds one of three layout tags. submit() acts on whichever step this names, so it must
     * always match the visible layout; init sets it to the input step.
     */
    public String mCurrentTag;


    public EditText mEditUsernameOrEmail;
    public View mSubmitButtonInput;
    public View mSubmitButtonVerify;

    public EvernoteEditText mVerifycodeField;
    public EvernoteEditText mPasswordField1;
    public EvernoteEditText mPasswordField2;
    public EvernoteEditText mTwofactorField;

    /**
     * Email that comes with the verify step. When it is non-empty, the use-email-instead button is
     * shown, and clicking it sends a reset email to this address.
     */
    public String mBindedEmail;
    /**
     * Set by showMobileReset and read by sendOTP, verifyCaptcha, resetMobilePassword and the
     * code-help dialog. It stays null until the presenter calls showMobileReset.
     */
    public String mMobileNumber;
    /**
     * Code typed on the verify step, kept so that the final step can send it along with the new
     * password.
     */
    public String mOtp;
    public String mHiddenMobile;
    /**
     * Passed unchanged to every presenter call of the mobile flow.
     */
    public boolean mIsFromUsername;
    /**
     * Set by showMobileResetFinal. It controls whether the two-factor field is visible and whether
     * checkInput requires a value in it.
     */
    public boolean isTwofactor;

    /**
     * When true, the success dialog does not open the login page, and a failed result never offers
     * the switch-service dialog.
     */
    public boolean mIsDoingWechat;

    /**
     * The get-code control. It is disabled while a countdown runs and re-enabled by endCountDown.
     */
    public TextView mSendVerifyView;
    public Login loginObject = Login.getInstance();
    public Plurr mPlurr;
    /**
     * Created anew on each init(), each time with a fresh ResetPasswordUIImpl.
     */
    public ResetPasswordPresenter mPresenter;


    // Bridges presenter callbacks to this fragment's UI.
    public class ResetPasswordUIImpl implements ResetPasswordInterface {
        /**
         * Called on each countdown tick. It disables resend and shows seconds - 1 through the
         * plural formatter's N argument, so a tick with seconds = 60 displays 59.
         */
        @Override
        public void doingCountdown(int seconds) {
            mSendVerifyView.setEnabled(false);
            String countdownMessage = mPlurr.format(R.string.mobile_captcha_resend, "N", Integer.toString(seconds - 1));
            mSendVerifyView.setText(countdownMessage);
        }

        @Override
        public void endCountDown() {
            // Re-enables the get-code control and restores its original label once the countdown
            // ends.
            mSendVerifyView.setEnabled(true);
            mSendVerifyView.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
        }

        @Override
        public void showMobileReset(String mobile, boolean isFromUserName, String bindedEmail) {
            // Both fields must be stored before showMobileResetVerify, because switching to the
            // verify layout calls sendOTP at once, and sendOTP reads mMobileNumber and
            // mIsFromUsername.
            mIsFromUsername = isFromUserName;
            mMobileNumber = mobile;
            showMobileResetVerify(mobile, bindedEmail);
        }


        @Override
        public void showMobileResetFinal(boolean twofactor) {
            // Set before switching, because the final layout reads isTwofactor to decide whether
            // the two-factor field is shown.
            isTwofactor = twofactor;
            ResetPasswordFragment.this.showMobileResetFinal();
        }

        @Override
        public void getVoiceOTP() {
            // Requests a voice code through the same path as SMS, with needVoice set to true.
            if (mPresenter != null) {
                sendOTP(true);
            }
        }
        @Override
        public boolean isAlive() {
            // Lets the presenter check whether the UI still exists before it touches it. This
            // returns false once the fragment is being removed, has no activity, or is not added.
            return !isRemoving() && getActivity() != null && isAdded();
        }

        @Override
        public void displayError(int resId) {
            ResetPasswordFragment.this.displayError(resId);
        }

        @Override
        public void displayError(String errorMsg) {
            ResetPasswordFragment.this.displayError(errorMsg);
        }

        @Override
        public void resetPassword(String username, String email) {
            ResetPasswordFragment.this.resetPassword(username,email);
        }

        @Override
        public LandingActivity getTheActivity() {
            // Casts the host to LandingActivity, so a host of another type throws
            // ClassCastException here.
            return (LandingActivity) mActivity;
        }
    }

    /**
     * Passed into every getSMSVerifyCode call. A non-empty returned number is formatted by the
     * presenter and shown in the verify layout's sent text; an empty or null value leaves that
     * text unchanged.
     */
    public MobileFromOtpCallback mHiddenMobileCallback = new MobileFromOtpCallback() {
            @Override
            public void hiddenMobileReturn(String hiddenMobile) {
                mHiddenMobile = hiddenMobile;
                if (!TextUtils.isEmpty(mHiddenMobile)) {
                    TextView sentMobileText = (TextView) mVerifyView.findViewById(R.id.mobile_sms_sent_text);
                    sentMobileText.setText(mPresenter.getHiddenMobileNumber(mHiddenMobile));
                }
            }
        };

    /**
     * Given to the code-help dialog. It restarts the resend countdown when the send succeeded or
     * failed with "otp.too.often.error", so the button is locked in both cases. When success is
     * false, errCode must be non-null, because equals is called on it.
     */
    public class NotGetOTPCallback implements NotGetOTPInterface {

        @Override
        public void sentOTPFinish(boolean success, String errCode) {
            if (success || errCode.equals("otp.too.often.error")) {
                if (mPresenter != null) {
                    mPresenter.beginCountdown();
                }
            }
        }
    }

    @Override
    public int getDialogId() {
        return 1650;
    }

    /**
     * Maps dialog ids to dialogs and returns null for unknown ids. 1651 is a progress dialog, 1652
     * a plain error, 1653 an error that can offer a switch of service, and 1654 the success
     * notice.
     */
    @Override
    public Dialog buildDialog(int mDialogId) {
        Dialog dialog = null;

        switch (mDialogId) {
            case 1651: {
                dialog = mActivity.buildProgressDialog(mActivity.getString(R.string.please_wait), false);
                break;
            }

            case 1652: {
                // Falls back to generic reset-error text so the dialog never shows a null message.
                if (mActivity.msDialogMessage == null) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.reset_password_error);
                }
                dialog = mActivity.buildErrorDialog(mActivity.getString(R.string.reset_password_error), mActivity.msDialogMessage, mActivity.getString(R.string.ok), false);
                break;
            }

            case 1653: {
                // With a selected bootstrap profile, the stored message gets a prompt naming the
                // other service appended to it. Without a profile, this case falls through to the
                // same plain error as 1652.
                if (Login.getInstance().getSelectedBootstrapProfile() != null) {
                    String promptMessageTemplate = mActivity.getString(R.string.dialog_switch_service);
                    // Picks the name of the other service from the name of the selected profile.
                    String otherService = "Evernote-China".equals(Login.getInstance().getSelectedBootstrapProfile().getName())
                            ? "Evernote International" : "\u5370\u8c61\u7b14\u8bb0";

                    String msg = mActivity.msDialogMessage + " " + String.format(promptMessageTemplate, otherService);

                    dialog = mActivity.buildErrorNeutralActionDialog(mActivity.getString(R.string.reset_password_error), msg,
                            mActivity.getString(R.string.try_again), mActivity.getString(R.string.switch_btn), new Runnable() {
                                @Override
                                public void run() {
                                    switchProfile();
                                    // Resubmits after switching so that the same input is retried
                                    // against the newly selected profile.
                                    submit();
                                }
                            });

                    break;
                }

                if (mActivity.msDialogMessage == null) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.reset_password_error);
                }

                dialog = mActivity.buildErrorDialog(mActivity.getString(R.string.reset_password_error), mActivity.msDialogMessage, mActivity.getString(R.string.ok), false);
                break;
            }

            case 1654: {
                dialog = new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.reset_password_ok_title)
                        .setMessage(R.string.reset_password_ok_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int id) {
                                dismiss();
                                // Closes the dialog and returns to the login page, except during
                                // the WeChat flow.
                                if (!mIsDoingWechat) {
                                    mActivity.showLoginPage(false, false, false, false, false);
                                }
                            }
                        })
                        .create();
                break;
            }

            default:
                break;
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        return init(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the layout only once and reuses mLayout on later calls, but looks up the views and
     * builds the presenter every time. clearFields comes last because it needs all four fields
     * bound.
     */
    public View init(LayoutInflater inflater, ViewGroup container,
                     final Bundle savedInstanceState) {
        if (mLayout == null) {
            // Inflate the layout for this fragment
            mLayout = (ViewGroup) inflater.inflate(
                    R.layout.landing_reset_password_fragment, container, false);
        }
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();

        mInputView = mLayout.findViewById(R.id.reset_input);
        mVerifyView = mLayout.findViewById(R.id.reset_verify);
        mFinalView = mLayout.findViewById(R.id.reset_final);
        mCurrentTag = "RESET_FRAGMENT_TAG";

        mVerifycodeField = (EvernoteEditText) mVerifyView.findViewById(R.id.mobile_captcha_input);
        mPasswordField1 = (EvernoteEditText) mFinalView.findViewById(R.id.mobile_reset_pwd1);
        mPasswordField2 = (EvernoteEditText) mFinalView.findViewById(R.id.mobile_reset_pwd2);
        mTwofactorField = (EvernoteEditText) mFinalView.findViewById(R.id.mobile_reset_twofactor);

        mPresenter = new ResetPasswordPresenter(new ResetPasswordUIImpl());

        initInputUI(savedInstanceState);
        initVerifyUI();
        initFinalUI();

        clearFields();

        // getDialog() is non-null only when the fragment is shown as a dialog, so the title is set
        // only in that case.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.forgot_password_q);
        }

        return mLayout;
    }

    public void initInputUI(Bundle savedInstanceState) {
        mEditUsernameOrEmail = (EditText) mInputView.findViewById(R.id.email_edit_text);
        mEditUsernameOrEmail.setOnKeyListener(mOnKeyListener);

        mSubmitButtonInput = mLayout.findViewById(R.id.submit_input);
        mSubmitButtonInput.setOnClickListener(mOnClickListener);

        mSubmitButtonVerify = mLayout.findViewById(R.id.submit_verify);
        mSubmitButtonVerify.setOnClickListener(mOnClickListener);

        View contactSupport = mLayout.findViewById(R.id.contact_support);
        // The contact-support view may be absent from the layout, hence the null check.
        if (contactSupport != null) {
            contactSupport.setOnClickListener(mOnClickListener);
        }

        // Keyboard focus is requested only in the else branch, so restoring from saved state does
        // not focus the field.
        if (mActivity instanceof LandingActivity && savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                mEditUsernameOrEmail.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
            }
        } else {
            try {
                String lastAttemptedUsername = Pref.ATTEMPTED_USERNAME.getValue();
                if (!TextUtils.isEmpty(lastAttemptedUsername)) {
                    mEditUsernameOrEmail.setText(lastAttemptedUsername);
                } else if (!TextUtils.isEmpty(mActivity.getUsedEmailList())) {
                    String[] usedEmails = TextUtils.split(mActivity.getUsedEmailList(), ",");
                    if (usedEmails != null && usedEmails.length > 0
                            && !TextUtils.isEmpty(usedEmails[0])) {
                        mEditUsernameOrEmail.setText(usedEmails[0]);
                    }
                }
                Utils.setKeyboardFocus(mEditUsernameOrEmail);
            } catch (Exception e) {
                LOGGER.error("Utils.setKeyboardFocus() ", e);
            }
        }
    }

    // Key and click handlers shared by the views of all reset steps; submit() acts on the
    // layout currently chosen by showLayout().
    public View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        // Consumes Enter on both key-down and key-up but submits only on key-up, so a single press
        // submits once and the field gets no newline.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }

            return false;
        }
    };

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // The submit buttons of all three steps route to submit(), which chooses its action
            // from mCurrentTag rather than from the button id.
            switch (v.getId()) {
                case R.id.submit_input:
                case R.id.submit_verify:
                    submit();
                    break;
                case R.id.landing_generate_captcha:
                    sendOTP(false);
                    GATracker.trackEvent("account_login", "click_get_verification_code", "");

                    break;
                case R.id.submit_final_reset:
                    submit();
                    break;

                case R.id.reset_not_get_otp:
                    // The help dialog gets the current mobile number and a fresh
                    // ResetPasswordUIImpl, so a voice-code request from it comes back to
                    // sendOTP(true), and its send results restart the countdown here.
                    NotGetOTPFragment fragment = NotGetOTPFragment.create(mMobileNumber);
                    fragment.setCallback(new NotGetOTPCallback());
                    fragment.setFrament(new ResetPasswordUIImpl());
                    if (mActivity != null && mActivity instanceof LandingActivityV7) {
                        fragment.setIsFromWechat(((LandingActivityV7) mActivity).isDoingWechatLogin());
                    }
                    mActivity.showDialogFragment(fragment);
                    GATracker.trackEvent("account_login", "click_verification_code_help", "");
                    break;
                case R.id.reset_use_email_instead:
                    // Sends the reset email only when an email is bound, but always closes the
                    // dialog. It casts the host to LandingActivityV7 to decide whether to show the
                    // login page.
                    if (!TextUtils.isEmpty(mBindedEmail)) {
                        mPresenter.sendResetEmail(mBindedEmail);
                    }
                    dismiss();

                    if (!((LandingActivityV7) mActivity).isDoingWechatLogin()) {
                        mActivity.showLoginPage(false, true, false, false, false);
                    }
                    GATracker.trackEvent("account_login", "click_reset_with_email_btn", "");
                    break;
                case R.id.contact_support:
                    contactSupport();
                    break;
            }
        }
    };

    /**
     * Checks the network first. It then reads the username field on every step, although only the
     * input step uses it. The progress dialog opens before the switch; each early return hides it
     * again, while a presenter call leaves it showing.
     */
    public void submit() {
        if (Utils.isNetworkUnreachable(mActivity)) {
            mActivity.msDialogMessage = mActivity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return;
        }

        String strCode = "";
        String strPwd1;
        String strPwd2;
        String strTwoFactorCode = "";
        boolean revokePermissions;

        final Editable codeValue = mEditUsernameOrEmail.getText();
        if (codeValue != null && codeValue.toString() != null) {
            strCode = codeValue.toString().trim();
        }

        mActivity.showGenericProgressDialog();

        switch (mCurrentTag) {
            case "RESET_FRAGMENT_TAG":
                // Empty input only hides the progress dialog and shows no error.
                if (TextUtils.isEmpty(strCode)) {
                    mActivity.hideGenericProgressDialog();
                    return;
                }
                mPresenter.verifyInput(strCode);
                GATracker.trackEvent("account_login", "reset_password_email", "");
                break;
            case "MOBILE_RESET_VERIFY_TAG":
                GATracker.trackEvent("account_login", "reset_password_phone", "");
                // The code is not trimmed, unlike the username input.
                mOtp = mVerifycodeField.getText().toString();
                if (TextUtils.isEmpty(mOtp)) {
                    mActivity.hideGenericProgressDialog();
                    mActivity.msDialogMessage = mActivity.getString(R.string.mobile_null_opt);
                    mActivity.betterShowDialog(1652);
                    return;
                }
                mPresenter.verifyCaptcha(mMobileNumber, mOtp, mIsFromUsername);
                break;
            case "MOBILE_RESET_FINAL_TAG":
                strPwd1 = mPasswordField1.getText().toString();
                strPwd2 = mPasswordField2.getText().toString();
                // Looks up the revoke checkbox on each submit and passes its state to the reset
                // call.
                revokePermissions = ((CheckBox) mFinalView.findViewById(R.id.reset_password_revoke)).isChecked();
                if (isTwofactor) {
                    strTwoFactorCode = mTwofactorField.getText().toString();
                }
                // checkInput returns null when everything is valid, which TextUtils.isEmpty treats
                // as no error.
                final String errMsg = checkInput(strPwd1, strPwd2, strTwoFactorCode);
                if (!TextUtils.isEmpty(errMsg)) {
                    displayError(errMsg);
                    mActivity.hideGenericProgressDialog();
                    return;
                }
                // Sends mOtp, stored on the verify step, together with the new password.
                mPresenter.resetMobilePassword(mMobileNumber, strPwd1, strTwoFactorCode, revokePermissions, mOtp, mIsFromUsername);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the rules in order and returns the message for the first one that fails: empty first
     * password, mismatch, then a missing two-factor code only when isTwofactor is set. Passwords
     * are compared exactly with no trimming, so "abc" and "abc " give the not-match message. It
     * returns null when all checks pass.
     */
    public final String checkInput(String strPwd1, String strPwd2, String strTwoFactorCode) {
        String errorMsg = null;
        if (TextUtils.isEmpty(strPwd1)) {
            errorMsg = mActivity.getString(R.string.input_password_null);
        } else if (!strPwd1.equals(strPwd2)) {
            errorMsg = mActivity.getString(R.string.input_password_not_match);
        } else if (isTwofactor && TextUtils.isEmpty(strTwoFactorCode)) {
            errorMsg = mActivity.getString(R.string.input_twofactor_null);
        }
        return errorMsg;
    }

    @Override
    public boolean handleResetPasswordResult(Intent data) {
        Bundle bundle = data.getExtras();
        int status = bundle.getInt("status", 0);
        if (status == 1) {
            resetSucceeded();
        } else if (status == 3) {
            displayError(bundle.getString("error"));
        } else {
            if (LoginFragment.possiblyWrongService() && !mIsDoingWechat) {
                mActivity.mCurrentDialog = 1653;

                mActivity.msDialogMessage = bundle.getString("error");
                // When the fragment is not visible, it sets mShouldShowDialog instead of showing
                // the dialog now, leaving the id and message stored on the activity.
                if (mIsVisible) {
                    mActivity.betterShowDialog(1653);
                } else {
                    mActivity.mShouldShowDialog = true;
                }
            } else {
                displayError(bundle.getString("error"));
            }
        }

        return true;
    }

    /**
     * Synchronized. The snackbar appears and the reset flag is cleared even when the fragment is
     * already detached or the activity is finishing; only the dismiss is skipped then.
     * dismissAllowingStateLoss lets the dismiss go through after state has been saved, and
     * failures are logged.
     */
    public final synchronized void resetSucceeded() {
        try {
            SnackbarUtils.showSnackbar(mActivity.getRootView(), R.string.password_reset_success, 0);
            loginObject.setResetPasswordSucceeded(false);
            if (isDetached() || mActivity.isFinishing()) {
                return;
            }
            dismissAllowingStateLoss();
        } catch (Exception e) {
            LOGGER.error("Could not dismiss dialog", e);
        }
    }

    public final void displayError(@StringRes int resId) {
        displayError(mActivity.getString(resId));
    }

    /**
     * Stores the message and dialog id on the activity before showing, because buildDialog(1652)
     * reads msDialogMessage when it builds the dialog.
     */
    public void displayError(String msg) {
        mActivity.msDialogMessage = msg;
        mActivity.mCurrentDialog = 1652;

        if (mIsVisible) {
            mActivity.betterShowDialog(1652);
        } else {
            mActivity.mShouldShowDialog = true;
        }
    }

    public void setIsDoingWechat(boolean flag) {
        mIsDoingWechat = flag;
    }

    public boolean ismIsDoingWechat() {
        return mIsDoingWechat;
    }

    /**
     * Clears the code, password and two-factor fields but leaves the username input as it is.
     */
    public void clearFields() {
        mVerifycodeField.setText("");
        mPasswordField1.setText("");
        mPasswordField2.setText("");
        mTwofactorField.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity's current-fragment reference that onResume set.
        mActivity.setCurrentFragment(null);
        LOGGER.info("onDestroy()");
    }

    @Override
    public void onPause() {
        try {
            Utils.cancelKeyboardFocus(mEditUsernameOrEmail);
        } catch (Exception e) {
            LOGGER.error("onPause() ", e);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the code and password fields on every resume, so typed secrets do not survive
        // leaving the screen. The progress dialog is removed when no reset is in progress.
        clearFields();
        GATracker.trackPageView("/forgetPassword");
        mActivity.setCurrentFragment(this);

        if (!loginObject.isResetPasswordInProgress()) {
            mActivity.betterRemoveDialog(1651);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the username text under the key that initInputUI reads back.
        outState.putString("EXTRA_PREFILL_USERNAME", mEditUsernameOrEmail.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Makes exactly one of the three step views visible and records its tag; an unknown tag
     * changes nothing. Entering the verify step clears the fields and sends an SMS code straight
     * away. Entering the final step sets the two-factor field's visibility and replaces the revoke
     * checkbox listener each time.
     */
    public void showLayout(String tagLayout) {
        switch (tagLayout) {
            case "RESET_FRAGMENT_TAG":
                mInputView.setVisibility(View.VISIBLE);
                mVerifyView.setVisibility(View.GONE);
                mFinalView.setVisibility(View.GONE);
                mCurrentTag = "RESET_FRAGMENT_TAG";
                break;
            case "MOBILE_RESET_VERIFY_TAG": {
                clearFields();
                // The verify-step buttons are wired here rather than in init, so they only respond
                // once this step has been shown.
                mVerifyView.findViewById(R.id.reset_not_get_otp).setOnClickListener(mOnClickListener);
                mVerifyView.findViewById(R.id.reset_use_email_instead).setOnClickListener(mOnClickListener);
                mVerifyView.findViewById(R.id.mobile_sms_sent_text).setVisibility(View.VISIBLE);
                mInputView.setVisibility(View.GONE);
                mVerifyView.setVisibility(View.VISIBLE);
                mFinalView.setVisibility(View.GONE);
                mCurrentTag = "MOBILE_RESET_VERIFY_TAG";
                // Needs mMobileNumber already set, as showMobileReset does before it calls this.
                sendOTP(false);
                break;
            }
            case "MOBILE_RESET_FINAL_TAG":
                clearFields();
                mInputView.setVisibility(View.GONE);
                mVerifyView.setVisibility(View.GONE);
                mFinalView.setVisibility(View.VISIBLE);
                mFinalView.findViewById(R.id.mobile_reset_twofactor).setVisibility(isTwofactor ? View.VISIBLE : View.GONE);
                mCurrentTag = "MOBILE_RESET_FINAL_TAG";

                GATracker.trackEvent("account_login", "show_revoke_devices_option", "");
                GATracker.trackEvent("account_login", "show_reset_with_email_btn", "");

                CheckBox revokeCheckbox = (CheckBox) mLayout.findViewById(R.id.reset_password_revoke);

                revokeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean revoke) {
                        GATracker.trackEvent("account_login", "click_revoke_devices_option", revoke ? "check" : "uncheck");
                    }
                });

                break;
            default:
                break;
        }
    }

    // These 2 functions show the verify and final layouts of the mobile password reset flow.
    public final void showMobileResetVerify(String mobileNumber, String bindedEmail) {
        // Switches the layout first, then stores the email and shows the use-email button only
        // when an email is bound.
        showLayout("MOBILE_RESET_VERIFY_TAG");
        mBindedEmail = bindedEmail;
        mVerifyView.findViewById(R.id.reset_use_email_instead).setVisibility(TextUtils.isEmpty(bindedEmail) ? View.GONE : View.VISIBLE);
    }

    public final void showMobileResetFinal() {
        showLayout("MOBILE_RESET_FINAL_TAG");
    }

    public void resetPassword(String username, String email) {
        // Delegates the username or email reset request to the host activity.
        mActivity.resetPasswordAction(username, email);
    }

    /**
     * Wires the get-code control and starts with an empty code field.
     */
    public void initVerifyUI() {
        mSendVerifyView = (TextView) mVerifyView.findViewById(R.id.landing_generate_captcha);
        mSendVerifyView.setOnClickListener(mOnClickListener);
        mVerifycodeField.setText("");
    }

    public void initFinalUI() {
        mFinalView.findViewById(R.id.submit_final_reset).setOnClickListener(mOnClickListener);
    }

    /**
     * When the presenter refuses the request and returns false, this builds and shows a too-often
     * error dialog directly, without the msDialogMessage path. Each request passes
     * mHiddenMobileCallback so the masked number can be shown.
     */
    public final void sendOTP(boolean needVoice) {
        if (!mPresenter.getSMSVerifyCode(mMobileNumber, needVoice, false, mHiddenMobileCallback, mIsFromUsername)) {
            String errorMessage = getString(R.string.mobile_opt_too_often);
            mActivity.buildErrorDialog(getString(R.string.mobile_get_opt_fail_title),
                    errorMessage,
                    getString(R.string.reset_password_ok_button), false).show();
        }
    }

    /**
     * this function is used to switch between CN and Int.
     */
    public void switchProfile() {
        // Toggles between bootstrap profile positions 0 and 1. Position 0 becomes 1 and any other
        // position becomes 0, so 2 also becomes 0.
        int current = Login.getInstance().getSelectedBootstrapProfilePos();
        int nextPos = 0;
        if (current == 0) {
            nextPos = 1;
        }
        Login.getInstance().selectBootstrapProfile(nextPos);
        // pass the last bootstrap info on to the current fragment
        BootstrapSession.BootstrapInfoWrapper wrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        // Sends the last bootstrap info to the activity's current fragment, which onResume sets to
        // this fragment, so it can react to the new profile.
        if (wrapper != null) {
            mActivity.getCurrentFragment().bootstrapInfoReceived(wrapper.getBootstrapInfo());
        }
    }

    /**
     * Takes the username from the first used email when the host is a BootstrapProvider, else from
     * the trimmed input field. It stops silently when there is no selected profile or no service
     * host. On success it opens the support page in a web activity and removes this fragment. Any
     * exception is logged and reported, and a failure while reporting is ignored.
     */
    public void contactSupport() {
        LOGGER.debug("contactSupport()");
        try {
            GATracker.trackEvent("internal_android_show", mActivity.getGAName(), "/contactSupport", 0L);

            String usernameOrEmail = "";
            if (mActivity instanceof LandingInterfaces.BootstrapProvider) {
                if (!TextUtils.isEmpty(mActivity.getUsedEmailList())) {
                    String[] usedEmails = TextUtils.split(mActivity.getUsedEmailList(), ",");
                    if (usedEmails != null && usedEmails.length > 0) {
                        usernameOrEmail = usedEmails[0];
                    }
                }

            } else {
                usernameOrEmail = mEditUsernameOrEmail.getText().toString().trim();
            }

            Login loginObject = Login.getInstance();
            BootstrapProfile bootstrapProfile = loginObject.getSelectedBootstrapProfile();
            if (bootstrapProfile == null) {
                return;
            }

            String hostname = bootstrapProfile.getSettings().getServiceHost();
            if (hostname == null) {
                return;
            }

            // Builds an https URL from the profile's service host with the path /contact/support/.
            // The application name, release revision and username are added as query parameters,
            // which Uri.Builder encodes.
            Uri updatedUri = Uri.parse("https://" + hostname + "/contact/support/").buildUpon()
                    .appendQueryParameter("application", "EvernoteAndroid")
                    .appendQueryParameter("application_version",
                            ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty(ReleaseProperties.Property.REVISION)
                    )
                    .appendQueryParameter("requestor_username", usernameOrEmail)
                    .build();
            Intent webActivityIntent = WebActivity.createWebActivityIntent(mActivity, updatedUri);
            webActivityIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
            startActivity(webActivityIntent);
            mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            LOGGER.debug("contactSupport()::error=", e);
            try {
                SystemUtils.reportException(e);
            } catch (Exception e2) {
                // nothing
            }
        }
    }
}
