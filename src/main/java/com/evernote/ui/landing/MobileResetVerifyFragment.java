/*
 * Runs the password-reset screen as a full-screen dialog fragment. Its toolbar closes it, and it
 * registers itself as the activity's current fragment while resumed. handleResetPasswordResult
 * reads the "status" and "error" extras from a result Intent. Success shows a snackbar and
 * dismisses; other statuses go to the activity's error dialogs by id. When the fragment is not
 * visible, an error only sets mShouldShowDialog on the activity instead of showing at once. The
 * ForgotPasswordInterface callback sends validated input to resetPassword and each failure kind to
 * displayError.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.Login;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ForgotPasswordHelper;
import com.evernote.util.SnackbarUtils;
import com.obnevio.everconnection.R;

public class MobileResetVerifyFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity &
    LandingInterfaces.BootstrapProvider & LandingInterfaces.FirstUserExperience>
    extends BaseAuthFragment<T>
    implements LandingInterfaces.ResetPasswordHandler, View.OnClickListener {

    public static final Logger LOGGER = Logger.getLogger("MobileResetVerifyFragment");

    public ViewGroup mLayout;

    public View mGenerateOTP;

    public Toolbar mToolbar;

    /**
     * Asks the activity to show the fragment registered under the tag "MOBILE_RESET_VERIFY_TAG".
     */
    public final void doMobileReset() {
        mActivity.showFragment("MOBILE_RESET_VERIFY_TAG");
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Builds a progress dialog for id 1651 and an error dialog for 1652. Any other id returns
     * null. The 1652 dialog falls back to the generic reset error text when no message is stored.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1651:
                dialog = mActivity.buildProgressDialog(mActivity.getString(R.string.please_wait), false);
                break;
            case 1652:
                if (null == mActivity.msDialogMessage) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.reset_password_error);
                }
                dialog = mActivity.buildErrorDialog(mActivity.getString(R.string.reset_password_error),
                    mActivity.msDialogMessage, mActivity.getString(R.string.ok), false);
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    public boolean isFullScreenDialog() {
        return true;
    }

    /**
     * Status defaults to 0 when the extra is missing. Status 1 runs resetSucceeded. Status 3 shows
     * the error through displayError. Any other value, including 0, shows dialog 1653 when
     * LoginFragment.possiblyWrongService() is true, and otherwise uses displayError. The method
     * always returns true.
     */
    @Override
    public boolean handleResetPasswordResult(Intent data) {
        Bundle extras = data.getExtras();
        int status = extras.getInt("status", 0);

        if (status == 1) {
            resetSucceeded();
        } else if (status != 3) {
            if (LoginFragment.possiblyWrongService()) {
                mActivity.mCurrentDialog = 1653;
                mActivity.msDialogMessage = extras.getString("error");
                // If the fragment is not visible, it only flags the activity with
                // mShouldShowDialog; the dialog id and message are already stored.
                if (mIsVisible) {
                    mActivity.betterShowDialog(1653);
                } else {
                    mActivity.mShouldShowDialog = true;
                }
            } else {
                displayError(extras.getString("error"));
            }
        } else {
            displayError(extras.getString("error"));
        }

        return true;
    }

    public final void displayError(@StringRes int resId) {
        displayError(mActivity.getString(resId));
    }

    /**
     * The message and dialog id are stored on the activity before showing, because
     * buildDialog(1652) reads msDialogMessage from there.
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

    /**
     * The layout is inflated only once and reused if init runs again. The toolbar's navigation
     * click dismisses allowing state loss. The title is set through getDialog(), so this relies on
     * the fragment being shown as a dialog.
     */
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mLayout == null) {
            mLayout = (ViewGroup) inflater.inflate(R.layout.landing_mobile_reset_verify_fragment, container, false);
        }
        
        mToolbar = (Toolbar) mLayout.findViewById(com.obnevio.album.R.id.toolbar);
        ActionBarUtil.initGenericToolbar(mActivity, mToolbar, R.string.forgot_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        
        mGenerateOTP = mLayout.findViewById(R.id.landing_generate_captcha);
        mGenerateOTP.setOnClickListener(this);

        getDialog().setTitle(R.string.forgot_password_q);
        return mLayout;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, container, savedInstanceState);
    }

    /**
     * Clears the activity's current fragment, which onResume set to this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.setCurrentFragment(null);
        LOGGER.info("onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/forgetPassword");

        mActivity.setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void resetPassword(String username, String email) {
        mActivity.resetPasswordAction(username, email);
    }

    /**
     * The snackbar is shown on the activity's root view before dismissing. Dismissal is skipped
     * when the fragment is detached or the activity is finishing, and any exception is logged
     * rather than thrown.
     */
    public final synchronized void resetSucceeded() {

        try {
            SnackbarUtils.showSnackbar(mActivity.getRootView(), R.string.password_reset_success, 0);
            if (isDetached() || mActivity.isFinishing()) {
                return;
            }
            dismissAllowingStateLoss();
        } catch (Exception e) {
            LOGGER.error("Could not dismiss dialog", e);
        }
    }

    /**
     * Toggles the selected bootstrap profile: position 0 becomes 1, and any other position becomes
     * 0. If a bootstrap info wrapper is then available, its info is passed to the activity's
     * current fragment.
     */
    public void switchProfile() {
        int currentPos = Login.getInstance().getSelectedBootstrapProfilePos() == 0 ? 1 : 0;
        Login.getInstance().selectBootstrapProfile(currentPos);
        BootstrapSession.BootstrapInfoWrapper toBootstrap = Login.getInstance().getLastBootstrapInfoWrapper();
        if (toBootstrap != null) {
            LandingInterfaces.AuthActivity authActivity = mActivity;
            authActivity.getCurrentFragment().bootstrapInfoReceived(toBootstrap.getBootstrapInfo());
        }
    }

    /**
     * Returns the callback used by the forgot password flow.
     *
     * @return forgot password callback
     */
    @NonNull
    public ForgotPasswordHelper.ForgotPasswordInterface getValidatePasswordCallback() {
        // Returns a new callback on each call. Invalid input shows the invalid-username text
        // followed by "please try again".
        return new ForgotPasswordHelper.ForgotPasswordInterface() {

            @Override
            public void onSuccess(String username, String email) {
                resetPassword(username, email);
            }

            @Override
            public void displayInvalidInputError() {
                MobileResetVerifyFragment.this.displayError(mActivity.getString(R.string.invalid_username_or_email)
                    + " " + mActivity.getString(R.string.please_try_again));
            }

            @Override
            public void displayNetworkUnavailableError() {
                MobileResetVerifyFragment.this.displayError(R.string.network_is_unreachable);
            }

            @Override
            public void displayUnknownError() {
                MobileResetVerifyFragment.this.displayError(R.string.unknown_error);
            }
        };
    }
}
