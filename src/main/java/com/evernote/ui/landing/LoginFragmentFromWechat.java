/*
 * Login screen used to link an existing account to a Wechat sign-in. It reuses LoginFragmentV7
 * with its own layout and retained instance, and it removes the user name's click listener and the
 * "yx" message. Tapping "create account" goes to the mobile account creation page. signIn first
 * checks the Wechat session. If the result code is 404, a login error dialog is shown; otherwise
 * realSubmit runs the inherited sign-in. Dialog id 988 also calls realSubmit from its OK button,
 * and dialog id 990 only removes itself. GATracker events are sent along each path.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;
import com.obnevio.login.LoginUtils;

import org.json.JSONObject;

public class LoginFragmentFromWechat extends LoginFragmentV7 {

    @Override
    public void bindViews(ViewGroup layout) {
        super.bindViews(layout);
        // Runs after super.bindViews so mLayout and mUserNameView are already bound when
        // updateView uses them.
        updateView();
    }

    @Override
    public Dialog buildDialog(final int id) {
        switch (id) {
            case 988:

                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Goes straight to realSubmit, skipping the session check in
                                // signIn.
                                realSubmit();
                            }
                        })
                        .setCancelable(true)
                        .create();
            case 990:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.wechat_username_invalid_title)
                        .setMessage(R.string.wechat_username_invalid_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.betterRemoveDialog(id);
                            }
                        })
                        .setCancelable(true)
                        .create();
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void doResetPassword() {
        GATracker.trackEvent("account_login", "wechat_login", "forgot_password");
        super.doResetPassword();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the fragment instance and its fields outlive a configuration change of the
        // host activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clears any click listener on the user name view, so tapping it does nothing extra in
        // this screen.
        mUserNameView.setOnClickListener(null);
        return view;
    }

    public void realSubmit() {
        GATracker.trackEvent("account_login", "wechat_login", "login_to_connect");
        // The static field is set before super.signIn() so the sign-in that follows sees this
        // value.
        WechatLoginPresenter.wechatBindSource = 3;
        // Calls LoginFragmentV7.signIn, which requests bootstrap info, signs in and marks the user
        // as registered; this skips this class's own signIn override.
        super.signIn();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when the page becomes visible and is attached does it register itself as the
        // current fragment and hide the activity's upper section.
        if (isVisibleToUser && mActivity != null) {
            ((LandingActivityV7) mActivity).setCurrentFragment(this);
            ((LandingActivityV7) mActivity).hideUpperSection();
        }
    }

    @Override
    public void signIn() {
        GATracker.trackEvent("account_login", "wechat_login", "create_account_directly");
        new WechatLoginPresenter(null).checkWechatSession(new WechatOperationCommonListener() {
            @Override
            public void onOperationFinished(JSONObject result) {
                // optInt returns 0 when "code" is missing, so only an explicit 404 shows the error
                // dialog; any other result goes on to sign in.
                if (result.optInt("code") == 404) {
                    LoginUtils.showLoginErrorDialogForErrorWechat(mActivity);
                    GATracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                } else {
                    realSubmit();
                }
            }
        });
    }

    public void updateView() {

        mLayout.findViewById(R.id.create_account_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) mActivity).showWechatCreateWithMobilePage();
                GATracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page");
            }
        });

        mUserNameView.requestFocus();
        // Null checks are needed because the layout may not contain these views.
        if (mYxLoginMsg != null) {
            mYxLoginMsg.setVisibility(View.GONE);
        }
        if (mEditTextPassword != null) {
            mEditTextPassword.setText("");
        }
    }

    @Override
    public void initYxMsg() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.landing_login_fragment_wechat_binding;
    }
}
