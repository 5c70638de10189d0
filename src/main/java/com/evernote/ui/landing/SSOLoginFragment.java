/*
 * A full-screen dialog that pairs a Google sign-in with the email and password of an account. The
 * email comes from the KEY_EMAIL argument. submit validates the username and password locally and
 * shows dialog 977 on failure; otherwise it launches the Google sign-in intent. onActivityResult
 * combines the typed credentials with the returned token payload and passes them to the activity's
 * loginAction. The forgot-password link checks the typed email through ForgotPasswordHelper and
 * hands off to the activity's resetPasswordAction. The outcome comes back either through
 * handleResetPasswordResult or, on resume, through the reset flags of the shared Login instance.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.OnAutofillListener;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ForgotPasswordHelper;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;

/**
 * The intersection bound lets mActivity serve both as a BetterFragmentActivity for dialogs and as
 * the email field's OnAutofillListener without casts.
 */
public class SSOLoginFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity
        & LandingInterfaces.BootstrapProvider & LandingInterfaces.FirstUserExperience & OnAutofillListener>
        extends BaseAuthFragment<T> implements LandingInterfaces.ResetPasswordHandler {

    public static final Logger LOGGER = Logger.getLogger("SSOLoginFragment");
    public static final boolean DEBUG = Global.features().isUserInternalBuild();

    public static final String KEY_EMAIL = "KEY_EMAIL";

    public View mSubmitButton;
    public EvernoteEditText mPassword;
    public EvernoteEditText mEmailOrUserText;
    public ViewGroup mLayout;
    public Toolbar mToolbar;
    public String mEmail;

    /**
     * Used as the request code: submit passes it to startActivityForResult and onActivityResult
     * matches it.
     */
    public static final int SIGN_IN_WITH_GOOGLE_RESULT_CODE = 11;

    public GoogleApiClient mGoogleApiClient;

    @Override
    public int getDialogId() {
        return 1650;
    }

    /**
     * A shared Login instance; onResume reads its reset-password flags and resetSucceeded clears
     * the success flag.
     */
    public Login loginObject = Login.getInstance();

    @Override
    public boolean isFullScreenDialog() {
        return true;
    }

    @Nullable
    @Override
    public Dialog buildDialog(int id) {
        // Only progress dialog 1651 is built here. onResume removes it once no reset is in
        // progress.
        switch (id) {
            // resetting password progress dialog
            case 1651:
                return mActivity.buildProgressDialog(mActivity.getString(R.string.please_wait), false);
            default:
                return null;
        }
    }

    @Override
    public boolean handleResetPasswordResult(Intent data) {
        // The status extra is handled as follows. 1 shows the success snackbar. 0, also the value
        // when the extra is absent, shows a generic error snackbar. 3 shows the error extra as a
        // toast. Any other status also toasts the error, unless
        // LoginFragment.possiblyWrongService() holds, in which case it is only logged.
        Bundle bundle = data.getExtras();
        int resultCode = bundle.getInt("status", 0);
        if (resultCode == 1) {
            resetSucceeded();
        } else if (resultCode == 3) {
            ToastUtils.showToast(bundle.getString("error"));
        } else if (resultCode == 0) {
            SnackbarUtils.showSnackbar(mLayout, R.string.reset_password_error, 0);
        } else {
            if (LoginFragment.possiblyWrongService()) {
                LOGGER.error("handleResetPasswordResult(): Wrong service, should not happen");
            } else {
                ToastUtils.showToast(bundle.getString("error"));
            }
        }
        // Always true, so the caller treats the result as consumed whatever the status was.
        return true;
    }

    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_sso_login, container, false);
        final Bundle extras = getArguments();
        if (extras != null) {
            mEmail = extras.getString(KEY_EMAIL, null);
        }
        // mEmail falls back to an empty string when there are no arguments or no KEY_EMAIL, so the
        // text field and the description below never receive null.
        if (extras == null || mEmail == null) {
            mEmail = "";
        }

        mEmailOrUserText = mLayout.findViewById(R.id.sso_login_email);
        mEmailOrUserText.setOnAutofillListener(mActivity);
        mEmailOrUserText.setText(mEmail);

        mPassword = mLayout.findViewById(R.id.sso_login_password);
        // While the autofill test runs with autofill not shown, both fields get an empty list of
        // autofill hints.
        if (AutofillTest.Companion.isInTest() && !AutofillTest.Companion.showAutofill()) {
            ViewCompat.setAutofillHints(mEmailOrUserText);
            ViewCompat.setAutofillHints(mPassword);
        }
        mPassword.setOnKeyListener(mOnKeyListener);

        final TextView associateDesc = mLayout.findViewById(R.id.sso_desc);
        // The email is wrapped in bold tags and the whole string is parsed as HTML, so the address
        // shows in bold inside the description.
        associateDesc.setText(Html.fromHtml(mActivity.getString(R.string.sso_associate_desc, "<b>" + mEmail + "</b>")));

        mSubmitButton = mLayout.findViewById(R.id.submit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mLayout.findViewById(R.id.landing_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("account", "bind_accounts", "google_openid_forgot_password");
                // Validates whatever is typed in the email field at click time, not the original
                // argument. Only onSuccess starts a reset; the three error callbacks only show
                // snackbars.
                ForgotPasswordHelper.validateForgotPasswordRequest(mEmailOrUserText.getText().toString(),
                        new ForgotPasswordHelper.ForgotPasswordInterface() {
                            @Override
                            public void displayInvalidInputError() {
                                SnackbarUtils.showSnackbar(mLayout, mActivity.getString(R.string.invalid_username_or_email)
                                                                    + " " + mActivity.getString(R.string.please_try_again),
                                        0);
                            }

                            @Override
                            public void displayNetworkUnavailableError() {
                                SnackbarUtils.showSnackbar(mLayout, R.string.network_is_unreachable, 0);
                            }

                            @Override
                            public void displayUnknownError() {
                                SnackbarUtils.showSnackbar(mLayout, R.string.unknown_error, 0);
                            }

                            @Override
                            public void onSuccess(@Nullable String username, @Nullable String email) {
                                resetPassword(username, email);
                            }
                        });
            }
        });

        mToolbar = mLayout.findViewById(com.obnevio.album.R.id.toolbar);

        mGoogleApiClient = mActivity.getGoogleApiClient();
        // Without a Google API client the dialog is dismissed, but the view is still returned.
        // submit separately checks for the null client.
        if (mGoogleApiClient == null) {
            LOGGER.error("onCreateView(): Google API Client is null!");
            dismissAllowingStateLoss();
        }

        ActionBarUtil.initGenericToolbar(mActivity, mToolbar, R.string.sign_in_to_evernote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return mLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SIGN_IN_WITH_GOOGLE_RESULT_CODE:
                // The payload is built from the current field contents plus the token payload
                // taken from the sign-in result data.
                final EvernoteSession.LoginPayload promptPayload = new EvernoteSession.LoginPayload()
                        .setUsername(mEmailOrUserText.getText().toString())
                        .setPassword(mPassword.getText().toString())
                        .setOpenIdTokenPayload(GoogleIdUtil.getInstance().getTokenPayload(data));
                mActivity.loginAction(promptPayload);
                break;
            default:
                // Any other request code is passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GATracker.trackEvent("account", "bind_accounts", "google_openid_seen");
        return init(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the current-fragment pointer that onResume set on the activity.
        mActivity.setCurrentFragment(null);
        LOGGER.info("onDestroy()");
    }

    @Override
    public void onPause() {
        try {
            // Clearing keyboard focus is best effort; a failure is logged and does not stop
            // onPause.
            Utils.cancelKeyboardFocus(mPassword);
        } catch (Exception e) {
            LOGGER.error("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/forgetPassword");


        mActivity.setCurrentFragment(this);
        // Catches up on reset state that may have changed while the fragment was paused. Once no
        // reset is in progress, the progress dialog is removed, and a recorded success is shown
        // and then cleared by resetSucceeded.
        if (!loginObject.isResetPasswordInProgress()) {
            mActivity.betterRemoveDialog(1651);
            if (loginObject.didResetPasswordSucceed()) {
                resetSucceeded();
            }
        }
    }

    /**
     * Begins an asynchronous call to reset the password.
     */
    public void resetPassword(String username, String email) {
        // The activity carries out the request. Its outcome arrives later, through
        // handleResetPasswordResult or through the Login flags checked in onResume.
        mActivity.resetPasswordAction(username, email);
    }

    /**
     * Clearing the success flag after the snackbar stops a later onResume from showing it again.
     * An exception from either step is logged instead of thrown.
     */
    public final synchronized void resetSucceeded() {
        try {
            SnackbarUtils.showSnackbar(mLayout, R.string.password_reset_success_sso, 0);
            loginObject.setResetPasswordSucceeded(false);
        } catch (Exception e) {
            LOGGER.error("Could not dismiss dialog", e);
        }
    }

    /**
     * Called when the Submit button is clicked. Validates the form and, if there are no errors,
     * initiates an asynchronous login operation.
     */
    public void submit() {
        boolean mShowDialog = false;
        // Any result other than VALID leads to error dialog 977. The two named invalid cases set
        // the message text first.
        switch (Utils.validateUsername(mEmailOrUserText.getText().toString())) {
            case INVALID_USERNAME:
                mActivity.msDialogMessage = mActivity.getString(R.string.invalid_username);
                mShowDialog = true;
                break;
            case INVALID_EMAIL:
                mActivity.msDialogMessage = mActivity.getString(R.string.invalid_email);
                mShowDialog = true;
                break;
            case VALID:
                break;
            default:
                mShowDialog = true;
                break;
        }
        if (mShowDialog) {
            LOGGER.debug("submit(): Invalid username/email, showing LOGIN_ERROR dialog");
            // The retry text is appended to the current message. Then 977 is recorded as the
            // current dialog and shown, and focus returns to the email field before submit exits.
            mActivity.msDialogMessage = mActivity.msDialogMessage + " " +
                    mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            mEmailOrUserText.requestFocus();
            return;
        }

        // Validate password. If incorrect, show an error dialog.
        final String password = mPassword.getText().toString();
        // In this case, the password doesn't need to be verified
        if (Utils.validatePassword(password, password) != Utils.PasswordValidity.VALID) {
            LOGGER.debug("submit(): Invalid password, showing LOGIN_ERROR dialog");
            mActivity.msDialogMessage = mActivity.getString(R.string.invalid_password);
            mActivity.msDialogMessage = mActivity.msDialogMessage + " " +
                    mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            mPassword.requestFocus();
            return;
        }

        // Trigger the Google sign-in
        if (mGoogleApiClient != null) {
            // Sign-in starts only when a client exists; with a null client, submit validates and
            // then does nothing. The result returns to onActivityResult under
            // SIGN_IN_WITH_GOOGLE_RESULT_CODE.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, SIGN_IN_WITH_GOOGLE_RESULT_CODE);
        }
    }

    // Listeners

    public View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Enter submits once, on key-up, and consumes its events; all other keys pass through.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }

            return false;
        }
    };
}
