/*
 * Login fragment tied to LandingActivityV7. It adds a title that swaps with the soft keyboard, a
 * focus sink for back presses, and setters that the activity calls to configure the page.
 * onCreateView lets LoginFragment inflate the layout, then binds extra views and adjusts margins.
 * setEmail either fills the user name field now or, if the views do not exist yet, stores the
 * address in the fragment arguments. signIn requests bootstrap info, delegates to LoginFragment
 * and sets the registered preference, in that order.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.obnevio.everconnection.R;

/**
 * The fragment allowing to log in
 */
public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T>  {

    public static final Logger LOGGER = Logger.getLogger(LoginFragmentV7.class);

    /**
     * True only in builds that are not public.
     */
    public final boolean DEBUG = !Evernote.isPublicBuild();


    public TextView mTitle;

    public TextView mTitleOpenKeyboard;


    public View mFocusStealer;

    @Override
    public int getLayoutId() {
        return R.layout.landing_login_fragment_v7_visual_cleanup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.debug("onCreateView() - called");
        ViewGroup layout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        mFocusStealer = layout.findViewById(R.id.focus_stealer);
        mTitle = (TextView) layout.findViewById(R.id.login_title);
        mTitleOpenKeyboard = (TextView) layout.findViewById(R.id.login_title_open_keyboard);
        mYxLoginMsg = (TextView) layout.findViewById(R.id.yx_login_msg);
        mYxLoginResetPasswordTip = (TextView) layout.findViewById(R.id.yx_login_reset_password_tip);
        // Casting to LinearLayout.LayoutParams requires the parent of yx_login_msg to be a
        // LinearLayout in this layout; otherwise it throws.
        RedesignLoginAdaptation.marginBottomAdaptation(mYxLoginMsg,
                (LinearLayout.LayoutParams)mYxLoginMsg.getLayoutParams(), getResources());

        EvernoteEditText.BackListeningInterface backListeningInterface = new EvernoteEditText.BackListeningInterface() {
            @Override
            public void onBackPressed() {
                // When back is pressed in the password field, focus moves to an otherwise unused
                // view, taking it out of the field.
                mFocusStealer.requestFocus();
            }
        };
        mEditTextPassword.setBackListeningInterface(backListeningInterface);

        initLoginButton();
        // Set after initLoginButton, so this value holds once the view has been created.
        mHideKeyboardOnTransition = false;
        return layout;
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isAppearing) {
        // The two titles are mutually exclusive: mTitle shows while the keyboard is hidden,
        // mTitleOpenKeyboard while it is shown.
        super.onSoftKeyboardStateChanged(isAppearing);
        if (mTitle != null) {
            mTitle.setVisibility(isAppearing ? View.GONE : View.VISIBLE);
        }
        if (mTitleOpenKeyboard != null) {
            mTitleOpenKeyboard.setVisibility(isAppearing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bootstrapErrorReceived(String errorText) {
    }

    public void setEmail(String filledEmail) {
        if (mUserNameView != null) {
            mUserEmail = filledEmail;
            mUserNameView.setText(filledEmail);
        } else {
            // views are not inflated yet, pass the email as arguments
            Bundle args = new Bundle();
            args.putString("EXTRA_PREFILL_USERNAME", filledEmail);
            setArguments(args);
        }
    }

    public void setIsFromMobile(boolean isFromMobile) {
        mIsFromMobile = isFromMobile;
    }

    public void setShowCreateMobileAccountEntrance(boolean show) {
        // Has no null check, so it requires onCreateView to have run.
        mCreateMobileAccountTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCouldSwitchService(boolean canSwitchService) {
        mCanSwitchService = canSwitchService;

    }

    public void setIsResetPassword(boolean isResetPassword) {
        mIsResetPassword = isResetPassword;
        // Refreshes the tip right away using the new flag.
        setResetPasswordTip();
    }

    public void setFocusOnPasswordField() {
        if (mEditTextPassword != null) {
            mEditTextPassword.requestFocus();
        }
    }

    /**
     * Requests bootstrap info, signs in and marks the user as registered.
     */
    @Override
    public void signIn() {
        // Bootstrap info is requested before the inherited sign-in starts.
        mActivity.getBootstrapInfo();
        super.signIn();
        // Set as soon as the inherited signIn returns, not when a login result arrives.
        WidgetFleActivity.setUserRegisteredPreference(mActivity, true);
    }

    @Override
    public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        super.bootstrapInfoReceived(bootstrapInfo);
    }
}
