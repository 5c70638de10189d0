/*
 * Adapts the mobile-number sign-up screen so that a new account can be bound to a pending
 * social-login session. Dialogs 984 to 988 are added here, and every other id is left to the
 * parent. The sign-up button first validates the number, then asks the presenter whether the
 * session is still alive. Only after that does realSubmit set the static bind source and call the
 * parent's signupMobile. The captcha and "didn't get the code" actions are also routed through
 * this class's onClick before it falls back to the parent.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.MobileRegistrationUtil;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;

import org.json.JSONObject;

public class WechatCreateWithMobileFragment extends MobileCreateFragment {


    /**
     * Created in init; session checks and phone verification for this screen go through it.
     */
    public WechatLoginPresenter mPresenter;

    public View mBtnBind;

    @Override
    public void bootstrapInfoReceived(BootstrapInfo info) {

    }

    @Override
    public Dialog buildDialog(int dialogID) {
        switch (dialogID) {
            // Ids 984 and 985 share one dialog. Confirm opens the login page with the third flag
            // true, unlike the bind button in init, which passes false there.
            case 984:
                // fall through
            case 985:
                GATracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account");
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((LandingActivityV7) mActivity).showLoginPage(false, false, true, true, false);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .create();

            // Confirming requests a one-time code for the number currently in the field.
            case 986:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getOtp();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // Even for an expired session, OK continues with sign-up using the field's current
            // text.
            case 988:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phoneNumber = mLandingMobileView.getText().toString();
                                realSubmit(phoneNumber);
                            }
                        })
                        .setCancelable(true)
                        .create();
        }
        // Any other id, or one not matched above, is built by the parent.
        return super.buildDialog(dialogID);
    }

    public void getOtp() {
        String phoneNumber = mLandingMobileView.getText().toString();
        super.generateOtp(phoneNumber);
    }
    
    @Override
    public void init(View view, Bundle savedInstanceState) {
        // The parent's init runs first. This override then focuses the mobile field, clears its
        // click listener and wires the extra buttons.
        super.init(view, savedInstanceState);
        mPresenter = new WechatLoginPresenter(this);
        mLandingMobileView.requestFocus();
        mLandingMobileView.setFocusableInTouchMode(true);
        mLandingMobileView.setOnClickListener(null);
        mBtnBind = view.findViewById(R.id.mobile_bind_existing_account);
        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) mActivity).showLoginPage(false, false, false, true, false);
                GATracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account");
            }
        });
        // Sign-up and captcha clicks are routed to this class's onClick.
        view.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);

        view.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
    }

    
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // The number is read once, before branching, and captured by the asynchronous session
        // callback.
        String phoneNumber = mLandingMobileView.getText().toString();
        if (id == R.id.mobile_sign_up_button) {
            // An invalid number shows a login error and makes no network call.
            if (MobileRegistrationUtil.isValidMobile(phoneNumber)) {
                mPresenter.checkWechatSession(new WechatOperationCommonListener() {
                    @Override
                    public void onOperationFinished(JSONObject result) {
                        // Result code 404 means the session has expired and shows dialog 988. Any
                        // other code, including a missing one read as 0, proceeds with sign-up.
                        if (result.optInt("code") == 404) {
                            mActivity.betterShowDialog(988);
                            GATracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                        } else {
                            realSubmit(phoneNumber);
                        }
                    }
                });
            } else {
                ((LandingActivityV7) mActivity).showLoginError(mActivity.getString(R.string.landing_not_found_mobile_phone));
            }
        } else if (id == R.id.landing_generate_captcha) {
            mPresenter.verifyPhoneNumber(phoneNumber, v.getContext());
            GATracker.trackEvent("account_signup", "wechat_signup", "get_sms_code");
        } else if (id == R.id.mobile_not_get_otp) {
            // The help fragment gets the number, a parent callback and this fragment, and is
            // flagged as coming from this flow.
            NotGetOTPFragment fragment = NotGetOTPFragment.create(phoneNumber);
            MobileCreateFragment.NotGetOTPCallback callback = new MobileCreateFragment.NotGetOTPCallback();
            fragment.setCallback(callback);
            fragment.setFrament(this);
            fragment.setIsFromWechat(true);
            mActivity.showDialogFragment(fragment);
            GATracker.trackEvent("account_signup", "wechat_signup", "get_verification_code_help");
        } else {
            // Ids not handled here go to the parent's click handling.
            super.onClick(v);
        }
    }


    @Override
    public int getDialogId() {
        // Id of this screen's own dialog, separate from the 984 to 988 ids built above.
        return 975;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the parent, this class inflates its own layout and calls init directly with it.
        View view = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        init(view, savedInstanceState);
        return view;
    }

    public void realSubmit(final String mobile) {
        // The static bind source is set to 1 before every sign-up so the presenter-side code sees
        // which flow started the binding.
        WechatLoginPresenter.wechatBindSource = 1;

        super.signupMobile(mobile);
        GATracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is registered and the upper section is hidden only when it becomes visible
        // and an activity is attached.
        if (isVisibleToUser && mActivity != null) {
            ((LandingActivityV7) mActivity).setCurrentFragment(this);
            ((LandingActivityV7) mActivity).hideUpperSection();
        }
    }

}
