/*
 * Adapts the email registration screen for a user who arrived through WeChat authorization. submit
 * first asks WechatLoginPresenter whether the WeChat session is still valid. A 404 code shows
 * dialog 1064, whose OK button calls realSubmit. Any other code goes straight to realSubmit, which
 * records the bind source and runs the inherited submit. Dialog 1053 and the bind-existing-account
 * button both send the user to the activity's login page instead. The host activity is cast to
 * LandingActivityV7 or LandingActivity wherever navigation is needed, so the host must be of that
 * type or the cast throws.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.edam.userstore.LoginStatus;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.presenter.AccountInputVerifyCallback;
import com.evernote.ui.landing.presenter.AccountVerifyPresenter;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;

import org.json.JSONObject;

/**
 *
 * 提供给微信授权后用户使用邮箱登录账号的registration页面
 *
 */
public class RegistrationFragmentFromWechat extends RegistrationFragment {


    @Override
    public void bindViews(ViewGroup layout) {
        // The email hint is set after the inherited binding, so it replaces any hint the base
        // class applies.
        super.bindViews(layout);
        mEditEmail.setHint(R.string.wechat_input_email_hint);
        // The bind-existing-account button leaves registration and opens the login page directly.
        layout.findViewById(R.id.landing_bind_exist_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) mActivity).showLoginPage(false, false, false, true, false);
            }
        });
    }

    @Override
    public Dialog buildDialog(int id) {

        // Any id other than the two handled here falls through to the null return, so no dialog is
        // built for it.
        switch (id) {
            // account already exists
            case 1053:
                GATracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account");
                return new ENAlertDialogBuilder(mActivity).setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) mActivity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // wechat session expired
            case 1064: {
                // Reached from submit when the session check returns 404. Confirming calls
                // realSubmit, which skips the session check and goes on with registration.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        realSubmit();
                                    }
                                })
                        .setCancelable(true)
                        .create();
            }

        }
        return null;
    }

    @Override
    public void checkExistingMobile(String mobilenumber, final CheckExistingMobileCallback callback) {
        // Reports true only when the lookup for the number returns LoginStatus.PASSWORD; every
        // other status reports false.
        new AccountVerifyPresenter().verifyInput(mobilenumber, new AccountInputVerifyCallback() {
            @Override
            public void handleInputVerifyResult(LoginInfo loginInfo) {
                if (loginInfo.getLoginStatus().equals(LoginStatus.PASSWORD)) {
                    callback.onCheckFinished(true);
                } else {
                    callback.onCheckFinished(false);
                }
            }
        });

    }

    @Override
    public String getEmail() {
        // Returns an empty string rather than null before the view is bound, so callers need no
        // null check.
        return mEditEmail == null ? "" : mEditEmail.getText().toString();
    }

    @Override
    public void handleSignInRequest() {
        // 由于微信绑定登录流程的特殊性，所以需要更名动作为显式打开登录页面
        ((LandingActivity) mActivity).showLoginPage(false, true, false, true, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.landing_registration_fragment_from_wechat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Removes any click listener the base class set on the email field; the field is left for
        // plain editing.
        mEditEmail.setOnClickListener(null);
        // The password always starts empty, whatever the base class put in the field.
        mEditPassword.setText("");
        return view;
    }

    public void setFocusOnAccountField() {
        if (mEditEmail != null) {
            mEditEmail.requestFocus();
        }
    }

    public void realSubmit() {
        GATracker.trackEvent("account_signup", "wechat_signup", "signup_with_email");
        // The static bind source is set before super.submit() so that it is in place when the
        // inherited registration runs. Because it is static, it is state shared through
        // WechatLoginPresenter.
        WechatLoginPresenter.wechatBindSource = 2;
        super.submit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fragment registers itself as current and hides the upper section only when it
        // becomes visible and is attached. Becoming hidden changes nothing here.
        if (isVisibleToUser) {
            if (mActivity != null) {
                ((LandingActivityV7) mActivity).setCurrentFragment(this);
                ((LandingActivityV7) mActivity).hideUpperSection();
            }
        }
    }

    @Override
    public void submit() {
        WechatLoginPresenter presenter = new WechatLoginPresenter(null);
        presenter.checkWechatSession(new WechatOperationCommonListener() {
            @Override
            public void onOperationFinished(JSONObject jsonObject) {
                // optInt returns 0 when "code" is absent, so a reply with no code counts as a live
                // session and registration goes ahead.
                if (jsonObject.optInt("code") == 404) {
                    // 弹微信过期的dialog
                    mActivity.betterShowDialog(1064);
                    GATracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                } else {
                    realSubmit();
                }
            }
        });
    }

    @Override
    public void refreshYxMsg() {
        super.refreshYxMsg();
        // After the base refresh, this message view is always hidden on this screen, if it exists.
        if (mYxRegMsg != null) {
            mYxRegMsg.setVisibility(View.GONE);
        }
    }
}
