/*
 * Drives the sign-up screen for a mobile number. The number is shown in a clickable view and
 * restored from saved state. Requesting a code sends it through MobileCreatePresenter, reveals the
 * password field and the "not received" link, and the presenter then calls doingCountdown and
 * endCountDown to lock and unlock the resend button. The sign-up button checks the number and
 * passes the number, code and password to the presenter. The help dialog can request a voice code
 * through getVoiceOTP and restart the countdown through NotGetOTPCallback.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.presenter.MobileCreateInterface;
import com.evernote.ui.landing.presenter.MobileCreatePresenter;
import com.evernote.ui.landing.presenter.NotGetOTPInterface;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.MobileRegistrationUtil;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

public class MobileCreateFragment<T extends LandingActivityV7>
    extends RegistrationFragment<T> implements View.OnClickListener, MobileCreateInterface {

  /**
   * Holds the mobile number being registered. getMobile reads its text, and tapping it goes back.
   */
  public TextView mLandingMobileView;
  public EvernoteEditText mEditTextCaptcha;
  public EvernoteEditText mEditTextPassword;
  public TextView mSendVerifyView;

  /**
   * Needed to format the countdown text. It is set in onCreateView and fetched again in
   * doingCountdown if still null.
   */
  public Plurr mPlurr;

  public TextView mNotReceived;

  /**
   * Created in init. generateOtp and signupMobile use it without a null check, so they need init
   * to have run first.
   */
  public MobileCreatePresenter mPresenter;

  // for restore instance
  public String mMobile;

  public void setFocusOnVerifyCode() {
    if (mEditTextCaptcha != null) {
      mEditTextCaptcha.requestFocus();
    }
  }

  /**
   * Called from onCreateView with the inflated layout. The presenter is created before any
   * listener can fire. The password field and "not received" link start hidden.
   */
  public void init(View view, Bundle savedInstanceState) {
    mPresenter = new MobileCreatePresenter(this);
    mLandingMobileView = (TextView) view.findViewById(R.id.landing_mobile);
    // With touch-mode focus off, the first tap fires onClick at once instead of only taking focus.
    mLandingMobileView.setFocusableInTouchMode(false);
    mEditTextCaptcha = (EvernoteEditText) view.findViewById(R.id.mobile_captcha_input);
    mSendVerifyView = (TextView) view.findViewById(R.id.landing_generate_captcha);
    mEditTextPassword = (EvernoteEditText) view.findViewById(R.id.mobile_password_text);
    mEditTextPassword.setVisibility(View.GONE);
    mLandingMobileView.setOnClickListener(this);
    mSendVerifyView.setOnClickListener(this);
    view.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
    mNotReceived = (TextView) view.findViewById(R.id.mobile_not_get_otp);
    mNotReceived.setOnClickListener(this);
    mNotReceived.setVisibility(View.GONE);

    TextView disclaimer = (TextView)view.findViewById(R.id.mobile_create_disclaimer);
    disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    // Html.fromHtml turns the disclaimer markup into spans, and LinkMovementMethod makes its links
    // tappable.
    String disclaimerText = ServiceURLs.getDisclaimerText(mActivity.getString(R.string.registration_disclaimer), null);
    disclaimer.setText(Html.fromHtml(disclaimerText));
    disclaimer.setLinkTextColor(mActivity.getResources().getColor(R.color.new_evernote_green));

    // Reveals the password field as soon as the code field has any text. Clearing the code later
    // does not hide it again.
    mEditTextCaptcha.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if(s.length()>0){
          mEditTextPassword.setVisibility(View.VISIBLE);
        }
      }
    });

    // The disclaimer is shown only when PrivacyUtil reports that privacy text should be shown.
    if(PrivacyUtil.INSTANCE.showPrivacyIfNeeded()){
      disclaimer.setVisibility(View.VISIBLE);
    }else{
      disclaimer.setVisibility(View.GONE);
    }

    // Restores the number after recreation. setMobile updates both mMobile and the view.
    if (null != savedInstanceState && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
      setMobile(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
    }
  }

  public void setMobile(String mobile) {
    this.mMobile = mobile;
    if (mLandingMobileView != null) {
      mLandingMobileView.setText(mobile);
    }
  }

  /**
   * Passed to NotGetOTPFragment. It restarts the countdown when a code was sent, or when the error
   * is "otp.too.often.error", so the resend button also stays locked in that case. errCode is read
   * only when succ is false.
   */
  public class NotGetOTPCallback implements NotGetOTPInterface {
    @Override
    public void sentOTPFinish(boolean succ, String errCode) {
      if (succ || errCode.equals("otp.too.often.error")) {
        if (mPresenter != null) {
          mPresenter.beginCountdown();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // The number is read once, before the switch, and each branch uses that value.
    String mobile = getMobile();
    switch(viewId) {
      case R.id.landing_mobile: {
        // clicking the mobile number goes back
        getTheActivity().onBackPressed();
        break;
      }

      case R.id.mobile_not_get_otp: {
        // The dialog is given this fragment so its voice-code button can call getVoiceOTP here.
        NotGetOTPFragment dialog = NotGetOTPFragment.create(mobile);
        dialog.setCallback(new NotGetOTPCallback());
        dialog.setFrament(this);
        mActivity.showDialogFragment(dialog);
        GATracker.trackEvent("account_signup", "click_verification_code_help", "");
        break;
      }

      case R.id.landing_generate_captcha: {
        generateOtp(mobile);
        break;
      }

      case R.id.mobile_sign_up_button:
        // An invalid number shows a login error and leaves the switch without signing up.
        if (!MobileRegistrationUtil.isValidMobile(mobile)) {
          mActivity.showLoginError(
                  mActivity.getString(R.string.landing_not_found_mobile_phone));
          break;
        }
        signupMobile(mobile);
        break;
    }
  }

  @Override
  public boolean isAlive() {
    // True only while the fragment is added, not being removed, and the activity is non-null.
    return !isRemoving() && getTheActivity() != null && isAdded();
  }

  /**
   * checkNetwork already shows the offline dialog when it returns true. Compared with getVoiceOTP,
   * the only difference in the presenter call is the second argument: false here, true there.
   */
  public void generateOtp(String mobile) {
    if (checkNetwork()) {
      return;
    }
    mPresenter.getSMSVerifyCode(mobile, false, true, null, false);
    mEditTextPassword.setVisibility(View.VISIBLE);
    mNotReceived.setVisibility(View.VISIBLE);
    mEditTextCaptcha.requestFocus();
    GATracker.trackEvent("account_signup", "click_get_verification_code", "");
  }

  /**
   * Code and password are sent as typed. Only getPassword trims the password.
   */
  public void signupMobile(String mobile) {
    if (checkNetwork()) {
      return;
    }
    String captchaStr = mEditTextCaptcha.getText().toString();
    String passwordStr = mEditTextPassword.getText().toString();
    mPresenter.signUp(mobile, captchaStr, passwordStr);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Plurr is fetched before init so that countdown text can be formatted once the presenter
    // starts counting.
    mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
    View rootView = inflater.inflate(R.layout.landing_mobile_verify_fragment, container, false);
    init(rootView, savedInstanceState);
    return rootView;
  }

  @Override
  public void onResume() {
    RegistrationFragment.LOGGER.debug("onResume");
    GATracker.trackEvent("account_signup", "enter_yx_signup_page", "phone");
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves mMobile rather than the view text. init reads it back under the same key.
    outState.putString("EXTRA_PREFILL_USERNAME", mMobile);
  }

  @Override
  public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
  }

  @Override
  public int getDialogId() {
    return 0;
  }

  @Override
  public void doingCountdown(final int counter) {
    // The resend button stays disabled until endCountDown. The label shows counter - 1, so a
    // counter of 60 displays 59.
    mSendVerifyView.setEnabled(false);
    // 如果没有恢复
    if (mPlurr == null) {
      mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
    }
    mSendVerifyView.setText(mPlurr.format(R.string.mobile_captcha_resend,"N", Integer.toString(counter - 1)));
  }

  @Override
  public void endCountDown() {
    mSendVerifyView.setEnabled(true);
    mSendVerifyView.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
  }

  /**
   * Returns an empty string rather than null when called before the views exist.
   */
  @NonNull
  public String getMobile() {
    if (mLandingMobileView != null) {
      return mLandingMobileView.getText().toString();
    } else {
      return "";
    }
  }

  @Override
  public void getVoiceOTP() {
    if (mPresenter != null) {
      String mobile = getMobile();
      mPresenter.getSMSVerifyCode(mobile, true, true, null, false);
    }
  }

  @Override
  public LandingActivity getTheActivity() {
    return (LandingActivity)mActivity;
  }

  @Override
  public String getPassword() {
    return mEditTextPassword.getText().toString().trim();
  }

  @Override
  public void showGenericProgressDialog() {
    mActivity.showGenericProgressDialog();
  }

  @Override
  public void showRegistration() {
    ((LandingActivityV7)getTheActivity()).showRegistrationPage(false);
  }

  /**
   * A null err keeps whatever message is already stored on the activity. Dialog 1052 is then shown
   * with it.
   */
  @Override
  public void showRegistrationErrorDialog(String err) {
    if (err != null) {
      mActivity.msDialogMessage = err;
    }
    mActivity.mCurrentDialog = 1052;
    mActivity.betterShowDialog(1052);
  }

  public void clearVerifyCode() {
    if (mEditTextCaptcha != null) {
      mEditTextCaptcha.setText("");
    }
    if (mEditTextPassword != null) {
      mEditTextPassword.setText("");
    }
  }

  /**
   * Returns true when the network is unreachable, after storing the message and showing dialog 2.
   * Callers stop on true.
   */
  public final boolean checkNetwork() {
    if (Utils.isNetworkUnreachable(mActivity)) {
      mActivity.msDialogMessage = mActivity.getString(R.string.network_is_unreachable);
      showDialog(2);
      return true;
    }
    return false;
  }
}
