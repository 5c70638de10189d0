/*
 * Shows a help dialog for a user who did not receive the SMS code. create stores the mobile number
 * in the fragment arguments, and the host then sets the callback and its own fragment through the
 * setters. The dialog has three buttons: request a voice code through the host's getVoiceOTP, go
 * back toward email registration, or close. The WeChat flag hides the email option and is saved
 * across recreation.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.landing.presenter.MobileCreateBaseInterface;
import com.evernote.ui.landing.presenter.NotGetOTPInterface;
import com.obnevio.everconnection.R;

public class NotGetOTPFragment<T extends MobileCreateBaseInterface> extends EvernoteDialogFragment {

  public static final String MOBILE_KEY = "MOBILE_KEY";

  public static final String EXTRA_IS_FROM_WECHAT = "EXTRA_IS_FROM_WECHAT";
  public static final String TAG = "NotGetOTPFragment";

  public NotGetOTPInterface mCallback;

  public String mMobileNumber;

  /**
   * The host fragment, set through setFrament. The voice-code button calls getVoiceOTP on it.
   */
  public T mFragment;

  public boolean mIsFromWechat;

  public void setCallback(NotGetOTPInterface callback) {
    mCallback = callback;
  }

  public void setFrament(T fragment) {
    mFragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }

  /**
   * Only the mobile number goes into the arguments bundle. The callback and host fragment are
   * plain fields set afterwards.
   */
  public static NotGetOTPFragment create(String mobile) {
    NotGetOTPFragment fragment = new NotGetOTPFragment();
    Bundle bundle = new Bundle();
    bundle.putString(MOBILE_KEY, mobile);
    fragment.setArguments(bundle);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Reads the number back from the arguments. The WeChat flag is restored only when a saved
    // state contains it.
    setCancelable(true);
    Bundle bundle = getArguments();
    mMobileNumber = bundle.getString(MOBILE_KEY);
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(EXTRA_IS_FROM_WECHAT)) {
        mIsFromWechat = savedInstanceState.getBoolean(EXTRA_IS_FROM_WECHAT);
      }
    }
    // Cancelable is applied to both the fragment and the built dialog.
    return createDialogBuilder(mActivity)
        .setCancelable(isCancelable()).create();
  }

  public AlertDialog.Builder createDialogBuilder(Activity activity) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    View dialogContent = inflater.inflate(R.layout.not_get_otp_dialog, null);
    dialogContent.findViewById(R.id.btn_get_voice_otp).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any exception from the voice-code request is caught and printed, and the dialog still
        // dismisses afterwards.
        try {
          mFragment.getVoiceOTP();
          // 语音验证码
          GATracker.trackEvent("account_signup", "click_sms_help_btn", "voice_code");
        } catch (Exception e) {
          e.printStackTrace();
        }
        dismiss();
      }
    });

    dialogContent.findViewById(R.id.btn_goto_email_reg).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses first, then backs out once when the host is a MobileCreateFragment and twice
        // otherwise.
        dismiss();
        mActivity.onBackPressed();
        if (!(mFragment instanceof MobileCreateFragment)) {
          // 如果在手机号请验证界面直接返回列表，如果在设置密码界面则需要多返回一次
          mActivity.onBackPressed();
        }
        // 通过邮箱注册
        GATracker.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email");
      }
    });

    dialogContent.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // The flag must be set through setIsFromWechat before the dialog is created, or it must come
    // from saved state, to take effect here.
    if (mIsFromWechat) {
      dialogContent.findViewById(R.id.not_get_otp_desc3).setVisibility(View.GONE);
      dialogContent.findViewById(R.id.btn_goto_email_reg).setVisibility(View.GONE);
    }
    // The dialog content is built with the Theme_WithTitle_Main style applied through this
    // wrapper.
    ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.Theme_WithTitle_Main);
    return new AlertDialog.Builder(wrapper).setView(dialogContent).setCancelable(true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saved so that onCreateDialog can restore the flag when the dialog is recreated.
    outState.putBoolean(EXTRA_IS_FROM_WECHAT, mIsFromWechat);
    super.onSaveInstanceState(outState);
  }

  public void setIsFromWechat(boolean isFromWechat) {
    mIsFromWechat = isFromWechat;
  }
}
