/*
 * Abstract sign-in screen that inflates a subclass layout, binds its widgets and runs the sign-in
 * flow against the bootstrap state held by Login.getInstance(). init builds the view and starts
 * with sign-in disabled; refreshBootstrap and handleBootstrapInfo enable it once bootstrap info
 * exists, or bootstrapErrorReceived switches to a retry state. onResume registers, and onPause
 * unregisters, a receiver that reruns that refresh when the selected profile changes. signIn
 * validates the fields locally, then hands a payload to the host activity; failures come back
 * through handleLoginResult, which maps the error text to a dialog id on the activity that
 * buildDialog later turns into a dialog. Text watchers keep mEnableContactServer in step with the
 * field lengths, and signIn stops after validation while it is false.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapSession;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UnsupportedClientChecker;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.OnAutofillListener;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.AndroidAutoBackup;
import com.obnevio.everconnection.R;

import java.util.Arrays;

/**
 * The bounds on T let the fragment call auth, bootstrap, first-user and autofill callbacks on
 * mActivity without casts; the few LandingActivityV7-only calls below still cast mActivity.
 */
public abstract class LoginFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity &
        LandingInterfaces.BootstrapProvider & LandingInterfaces.FirstUserExperience & OnAutofillListener>
        extends BaseAuthFragment<T> implements LandingInterfaces.LoginHandler {

    public static final Logger LOGGER = Logger.getLogger("LoginFragment");
    /**
     * Matched in onActivityResult, where a RESULT_OK clears the password field and shows a success
     * toast.
     */
    public static final int REQUEST_CODE_PASSWORD_EXPIRED = 23123;

    /**
     * Read only in onResume to ask whether a login is still running; every other method calls
     * Login.getInstance() directly.
     */
    public Login mLogin = Login.getInstance();
    /**
     * Static, so it outlives this fragment; set to true when the create-account view is clicked in
     * a LoginFragmentFromWechat instance.
     */
    public static boolean WECHAT_CREATE_ACCOUNT = false;

    /**
     * Gate checked at the end of signIn: while false, signIn returns after validation without
     * calling loginAction. Starts false and is changed only through enableContactServer, which the
     * text watchers call.
     */
    public boolean mEnableContactServer;

    /**
     * Consulted only for an invalid-password result: when true and possiblyWrongService() holds,
     * the switch-service dialog 979 is used instead of the invalid-password dialog 978.
     */
    public boolean mCanSwitchService;

    public ViewGroup mLayout;

    public TextView mLandingServiceText;

    public TextView mCurrentServiceText;

    public TextView mButtonSignIn;

    public TextView mButtonForgotPassword;

    public TextView mTryAgain;

    public TextView mError;
    public TextView mUserNameView;

    public EvernoteEditText mEditTextPassword;

    public TextView mCreateAccountView;


    public View mGoogleSignInButton;

    /**
     * When true, clicking the create-account view navigates back instead of opening registration.
     */
    public boolean mIsFromMobile;

    public View mCreateMobileAccountTip;

    public String mUserEmail = null; // Prefilled username, restored from the saved state.
    /**
     * Refreshed from Pref.ATTEMPTED_USERNAME inside populateSuggestedUsername and used when no
     * restored mUserEmail exists.
     */
    public String mSuggestedEmail;

    /**
     * When true, setResetPasswordTip shows the reset tip in place of mYxLoginMsg and initYxMsg
     * stops right after that.
     */
    public boolean mIsResetPassword;

    public TextView mYxLoginMsg;

    public TextView mYxLoginResetPasswordTip;

    /**
     * Record which service message initYxMsg last showed while visible; they are always set as a
     * pair with opposite values, and signIn sends an extra tracking event when yxLoginShown is
     * true.
     */
    public boolean enLoginShow, yxLoginShown;

    /**
     * Set by either text watcher on any edit; once true, populateSuggestedUsername stops
     * overwriting the username field.
     */
    public boolean mbUserEdited;

    public boolean mHideKeyboardOnTransition = true;

    /**
     * True only when the last bootstrap info has more than one profile and the selected position
     * is 0. Example: two profiles at position 0 gives true; position 1, a single profile, or a
     * null anywhere in the chain gives false.
     */
    public static boolean possiblyWrongService() {
        BootstrapSession.BootstrapInfoWrapper bootstrapInfo = Login.getInstance().getLastBootstrapInfoWrapper();
        if (bootstrapInfo != null && bootstrapInfo.getBootstrapInfo() != null &&
                bootstrapInfo.getBootstrapInfo().getProfiles() != null &&
                bootstrapInfo.getBootstrapInfo().getProfiles().size() > 1 &&
                Login.getInstance().getSelectedBootstrapProfilePos() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The layout must contain the ids bindViews looks up; init inflates it without attaching to
     * the container.
     */
    public abstract int getLayoutId();

    /**
     * Precondition: sign_in_button must exist and sit in a LinearLayout, because its layout params
     * are dereferenced and cast right after the lookups, which would throw otherwise.
     */
    public void bindViews(ViewGroup layout) {
        mLandingServiceText = layout.findViewById(R.id.landing_service_text);
        mCurrentServiceText = layout.findViewById(R.id.current_service);
        mButtonSignIn = layout.findViewById(R.id.landing_sign_in_button);
        mButtonForgotPassword = layout.findViewById(R.id.landing_reset_password);
        mTryAgain = layout.findViewById(R.id.landing_try_again);
        mError = layout.findViewById(R.id.landing_error);
        mUserNameView = layout.findViewById(R.id.landing_username);
        mEditTextPassword = layout.findViewById(R.id.landing_login_password);
        mCreateAccountView = layout.findViewById(R.id.create_account_view);
        mGoogleSignInButton = layout.findViewById(R.id.sign_in_button);
        mCreateMobileAccountTip = layout.findViewById(R.id.landing_create_mobile_acount_entrance);

        RedesignLoginAdaptation.marginBottomAdaptation(mGoogleSignInButton,
                (LinearLayout.LayoutParams) mGoogleSignInButton.getLayoutParams(),
                getResources());
    }

    /**
     * Puts the screen in a retry state: sign-in disabled with a no-connection label, error text
     * shown, reset hidden, and try-again wired to the shared click listener, whose branch asks the
     * activity for bootstrap info again while sign-in stays disabled.
     */
    @Override
    public void bootstrapErrorReceived(String errorMsg) {
        LOGGER.debug("bootstrapErrorReceived");
        mButtonSignIn.setEnabled(false);
        mButtonSignIn.setText(R.string.no_connection_found);
        mError.setText(errorMsg);
        mError.setVisibility(View.VISIBLE);
        mButtonForgotPassword.setVisibility(View.GONE);
        mTryAgain.setVisibility(View.VISIBLE);
        mTryAgain.setOnClickListener(mButtonClickListner);
    }

    /**
     * Routed through handleBootstrapInfo, which returns early if the views are not bound yet.
     */
    @Override
    public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        LOGGER.debug("bootstrapInfoReceived");
        handleBootstrapInfo(bootstrapInfo);
    }

    /**
     * After the base class reacts, the Google button and create-account view are re-evaluated
     * because the feature check is made against getAccount().
     */
    @Override
    public void bootstrapProfileSelectionUpdated() {
        super.bootstrapProfileSelectionUpdated();

        refreshForSplitTestGroup();
    }

    /**
     * Turns an id stored earlier in mActivity.mCurrentDialog into a dialog; ids with no case here,
     * such as 977, return null.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            // Invalid password
            case 978: {
                // The neutral action saves the trimmed username in Pref.ATTEMPTED_USERNAME before
                // resetPassword, so populateSuggestedUsername can refill it later.
                dlg = mActivity.buildErrorNeutralActionDialog(
                        mActivity.getString(R.string.login_error),
                        mActivity.getString(R.string.invalid_password) + " " + mActivity.getString(R.string.please_try_again),
                        mActivity.getString(R.string.ok),
                        mActivity.getString(R.string.forgot_password_q),
                        new Runnable() {
                            @Override
                            public void run() {
                                Pref.ATTEMPTED_USERNAME.setValue(mUserNameView.getText().toString().trim());
                                resetPassword();
                            }
                        });
                break;
            }
            // Login error, possibly on the wrong service
            case 979: {
                if (Login.getInstance().getSelectedBootstrapProfile() != null) {
                    // The message offers the other service: if the selected profile name is the
                    // China profile name, the international name is formatted in, otherwise the
                    // China name. The switch action flips the profile and retries signIn at once
                    // with the fields as they are.
                    final String serviceSwitchedTo[] = new String[]{Login.getInstance().getSelectedBootstrapProfile().getName()};
                    final String intlName = "Evernote International";
                    final String chinaName = "印象笔记";
                    String switchToString = mActivity.getString(R.string.dialog_switch_service);
                    final String bldSwitchToString = "Evernote-China".equals(serviceSwitchedTo[0]) ? String.format(switchToString,
                            intlName) : String.format(switchToString, chinaName);
                    dlg = mActivity.buildErrorNeutralActionDialog(
                            mActivity.getString(R.string.login_error),
                            mActivity.msDialogMessage + " " + bldSwitchToString,
                            mActivity.getString(R.string.try_again),
                            mActivity.getString(R.string.switch_btn),
                            new Runnable() {
                                @Override
                                public void run() {
                                    switchProfile();
                                    signIn();
                                }
                            });
                } else {
                    // No selected profile, so the service can't be identified
                    if (mActivity.msDialogMessage == null) {
                        // A null message means none was stored by handleLoginResult, so a generic
                        // sign-in-issue text is used; otherwise try-again text is appended to the
                        // stored message.
                        mActivity.msDialogMessage = mActivity.getString(R.string.sign_in_issue);
                    } else {
                        mActivity.msDialogMessage = mActivity.msDialogMessage + " " + mActivity.getString(R.string.please_try_again);
                    }

                    dlg = mActivity.buildErrorDialog(
                            mActivity.getString(R.string.login_error),
                            mActivity.msDialogMessage,
                            mActivity.getString(R.string.ok), false);
                }
                break;
            }
            // Password expired
            case 980: {
                // Built directly and returned instead of breaking. Update opens the reset web view
                // with the untrimmed username only when a profile is selected; otherwise, like
                // cancel, it just dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getString(R.string.login_error));
                builder.setMessage(mActivity.getString(R.string.invalid_auth_password_expired));
                final AlertDialog d = builder.create();
                d.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Login.getInstance().getSelectedBootstrapProfile() != null) {
                                    final String username = mUserNameView.getText().toString();
                                    showResetWebView(username);
                                } else {
                                    d.dismiss();
                                }
                            }
                        });
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        d.dismiss();
                    }
                });
                return d;
            }

            // Version unsupported
            case 3976:
                dlg = LandingActivityV7.buildUnsupportedVersionDialog(mActivity);
                break;

            // Update required
            case 3977:
                dlg = LandingActivityV7.buildUpdateAppVersionDialog(mActivity);
                break;
        }
        return dlg;
    }

    /**
     * @return true if there's not a supported version of the client available.
     */
    public final boolean checkAndShowUnsupportedVersionDialog() {
        // Sets mShouldShowDialog along with showing dialog 3976; callers such as signIn stop when
        // this returns true.
        if (!UnsupportedClientChecker.lastSupportedResult()) {
            LOGGER.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false");
            mActivity.betterShowDialog(3976);
            mActivity.mShouldShowDialog = true;
            return true;
        }
        return false;
    }

    /**
     * Three routes: in dialog mode with a logged-in account, a forced reset opens the web view for
     * the typed username, else the trimmed username is saved and resetPassword runs; in any other
     * case the trimmed username is saved and the RESET_FRAGMENT_TAG fragment is shown.
     */
    public void doResetPassword() {
        GATracker.trackEvent("account", "login_action", "request_password_reset");
        if (isDialogMode() && Global.accountManager().isLoggedIn()) {
            if (AuthenticationUtil.wasPasswordResetForced()) {
                final String username = mUserNameView.getText().toString();
                showResetWebView(username);
            } else {
                Pref.ATTEMPTED_USERNAME.setValue(mUserNameView.getText().toString().trim());
                resetPassword();
            }
        } else {
            Pref.ATTEMPTED_USERNAME.setValue(mUserNameView.getText().toString().trim());
            mActivity.showFragment("RESET_FRAGMENT_TAG");
        }
    }

    public void enableContactServer(boolean enable) {
        mEnableContactServer = enable;
    }

    /**
     * Returns the text untrimmed, or an empty string when the field is unbound, so callers such as
     * UsernameTextWatcher can call length() without a null check.
     */
    @NonNull
    public String getPassword() {
        if (mEditTextPassword != null) {
            return mEditTextPassword.getText().toString();
        } else {
            LOGGER.warn("getPassword - mEditTextPassword is null; returning blank string");
            return "";
        }
    }

    @Override
    public String getTitle(Context context, int columnId) {
        return context.getString(R.string.sign_in_caps);
    }

    @NonNull
    public String getUsername() {
        if (mUserNameView != null) {
            CharSequence text = mUserNameView.getText();
            return (text != null) ? text.toString().toLowerCase().trim() : "";
        } else {
            LOGGER.warn("getUsername - mEditTextUserName is null; returning blank string");
            return "";
        }
    }

    /**
     * Returns early when views are not bound yet; bootstrapInfo itself must be non-null since it
     * is dereferenced. The switch link shows only with two or more profiles, then labels are
     * updated and initLoginButton enables sign-in and refills the username.
     */
    public final void handleBootstrapInfo(final BootstrapInfo bootstrapInfo) {
        LOGGER.debug("handleBootstrapInfo");
        if (mLandingServiceText == null) {
            return;
        }

        if (bootstrapInfo.getProfiles() != null &&
                bootstrapInfo.getProfiles().size() > 1) {
            setSwitchServiceVisibility(View.VISIBLE);
        } else {
            setSwitchServiceVisibility(View.GONE);
        }
        updateSwitchText();
        initLoginButton();
    }

    /**
     * Returns false, leaving the result to the caller, for status 1, 4 or 5, after the fragment
     * has exited, or with no activity. Otherwise it stores the error text, picks a dialog id by
     * comparing it with known string resources, and shows it now when visible or sets
     * mShouldShowDialog for later; true means it was handled here. Branches that do not return end
     * at the generic 977 dialog.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        int result = intent.getIntExtra("status", 0);
        String msg = intent.getStringExtra("error");
        String redirectProtocolExtra = intent.getStringExtra("extra");

        LOGGER.info("handleLoginStatus()::result=" + result + " mesg=" + msg);

        // Checked under mLock so a result arriving after the fragment has exited is dropped.
        synchronized (mLock) {
            if (mbIsExited) {
                return false;
            }
        }

        if (mActivity == null) {
            LOGGER.warn("handleLoginResult(): mActivity is null");
            return false;
        }

        // Cleared before the status check, so the false-returning paths below leave no pending
        // dialog id.
        mActivity.mCurrentDialog = null;

        // Successful results are not handled here
        if (result == 1 ||
                result == 4 ||
                result == 5) {
            return false;
        }

        // Stored before the branches, which append to or replace it; buildDialog reads it back.
        mActivity.msDialogMessage = msg;

        if (msg != null) {
            if (msg.equals(mActivity.getString(R.string.invalid_username))) { // Invalid username/email
                // Invalid username: the switch-service dialog 979 when possiblyWrongService()
                // holds outside LoginFragmentFromWechat; that subclass shows dialog 990 instead;
                // otherwise try-again text is appended and the generic dialog follows.
                if (possiblyWrongService() && !(this instanceof LoginFragmentFromWechat)) {
                    mActivity.mCurrentDialog = 979;
                    if (mIsVisible) {
                        mActivity.betterShowDialog(979);
                        return true;
                    } else {
                        mActivity.mShouldShowDialog = true;
                    }
                } else if (this instanceof LoginFragmentFromWechat) {
                    GATracker.trackEvent("account_login", "show_wechat_login_dialog", 
                            "username_not_found");
                    mActivity.betterShowDialog(990);
                    return true;
                } else {
                    mActivity.msDialogMessage += "," + mActivity.getString(R.string.please_try_again);
                }
            } else if (msg.equals(mActivity.getString(R.string.invalid_password))) { // Invalid password
                // Focus moves to the password field before any dialog so the user lands there on
                // retry.
                mEditTextPassword.requestFocus();
                if (possiblyWrongService() && mCanSwitchService) {
                    mActivity.mCurrentDialog = 979;
                    if (mIsVisible) {
                        mActivity.betterShowDialog(979);
                        return true;
                    }
                } else {
                    mActivity.msDialogMessage += " " + mActivity.getString(R.string.please_try_again);
                    mActivity.mCurrentDialog = 978;
                    if (mIsVisible) {
                        mActivity.betterShowDialog(978);
                        return true;
                    } else {
                        mActivity.mShouldShowDialog = true;
                    }
                }
            } else if (msg.equals(mActivity.getString(R.string.update_evernote_error_message))) {
                mActivity.mCurrentDialog = 3977;
                if (mIsVisible) {
                    mActivity.betterShowDialog(3977);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                }
            } else if (msg.equals(mActivity.getString(R.string.version_unsupported_dlg))) {
                mActivity.mCurrentDialog = 3976;
                if (mIsVisible) {
                    mActivity.betterShowDialog(3976);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                }
            } else if (msg.equals(mActivity.getString(R.string.invalid_auth_password_expired_non_en))) {
                mActivity.mCurrentDialog = 980;
                if (mIsVisible) {
                    mActivity.betterShowDialog(980);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                }
            } else if (msg.equals(mActivity.getString(R.string.sso_cannot_find_account))) {
                // The message resource is a format string filled with the redirect extra; without
                // an extra a generic text is used. Both visible and hidden paths return true.
                if (TextUtils.isEmpty(redirectProtocolExtra)) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.sso_cannot_find_account_generic);
                    LOGGER.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog");
                } else {
                    mActivity.msDialogMessage = String.format(msg, redirectProtocolExtra);
                }

                mActivity.mCurrentDialog = 1061;
                if (mIsVisible) {
                    mActivity.betterShowDialog(1061);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                    return true;
                }
            } else if (msg.equals(mActivity.getString(R.string.sso_associate_desc))) {
                // Only a LandingActivityV7 host starts the association with the extra; any other
                // host falls through to the generic dialog.
                if (mActivity instanceof LandingActivityV7) {
                    ((LandingActivityV7) mActivity).startOpenIdAssociation(redirectProtocolExtra);
                    return true;
                }
            } else if (msg.equals(mActivity.getString(R.string.sso_authentication_required))) {
                // Returns false with no dialog; mCurrentDialog was already cleared above.
                return false;
            } else if (mActivity.getString(R.string.username_deactivated).equals(msg)) {
                // Only adds a tracking event; the generic dialog still follows.
                GATracker.trackEvent("account_login", "show_wechat_login_dialog", "account_deactived");
            }
        }

        LOGGER.debug("handleLoginResult(): showing LOGIN_ERROR dialog");
        mActivity.mCurrentDialog = 977;

        if (mIsVisible) {
            mActivity.betterShowDialog(977);
        } else {
            mActivity.mShouldShowDialog = true;
        }
        return true;
    }

    /**
     * Order matters: views are bound before listeners and before refreshForSplitTestGroup reads
     * them, pending dialog state on the activity is reset, and sign-in starts disabled until
     * bootstrap info enables it.
     */
    public final View init(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        mLayout = (ViewGroup) inflater.inflate(getLayoutId(), viewGroup, false);
        mLayout.setBackgroundColor(mActivity.getResources().getColor(com.obnevio.album.R.color.white));

        bindViews(mLayout);

        if (AutofillTest.Companion.isInTest() && !AutofillTest.Companion.showAutofill()) {
            ViewCompat.setAutofillHints(mEditTextPassword);
        }
        // The current-service label is hidden on phones; updateSwitchText still sets its text.
        if (!TabletUtil.isTablet()) {
            mCurrentServiceText.setVisibility(View.GONE);
        }

        // Restores the username saved by onSaveInstanceState under the same key;
        // populateSuggestedUsername gives it top priority.
        if (bundle != null && bundle.containsKey("EXTRA_PREFILL_USERNAME")) {
            mUserEmail = bundle.getString("EXTRA_PREFILL_USERNAME");
        }

        setListeners();

        refreshForSplitTestGroup();

        mActivity.mShouldShowDialog = false;
        mActivity.msDialogMessage = null;
        mActivity.mCurrentDialog = null;

        mButtonSignIn.setEnabled(false);
        mButtonSignIn.setText(R.string.waiting_for_connection);

        // Tapping the username view triggers back navigation rather than editing it here.
        mUserNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        // Device emails, with the last used email put first if it is missing
        String[] emailArray = TextUtils.split(mActivity.getDeviceEmailList(), ",");
        String lastUsedEmail = AndroidAutoBackup.instance().getPreferenceValues().getLastUserEmail();

        if (!TextUtils.isEmpty(lastUsedEmail)) {
            if (!Arrays.asList(emailArray).contains(lastUsedEmail)) {
                // Example: device list [a, b] and last used c give temp [c, a, b]: copyOf grows
                // the array to three with a trailing null, arraycopy shifts it right by one, then
                // slot 0 is set.
                String[] temp = Arrays.copyOf(emailArray, emailArray.length + 1);
                System.arraycopy(temp, 0, temp, 1, temp.length - 1);
                temp[0] = lastUsedEmail;
            }
        }

        // Same choice as refreshBootstrap but calling handleBootstrapInfo directly: info wins, an
        // error is used only when info is absent and the error is non-empty, and with neither the
        // button keeps waiting.
        BootstrapSession.BootstrapInfoWrapper bootstrapInfo = Login.getInstance().getLastBootstrapInfoWrapper();
        if (bootstrapInfo != null) {
            BootstrapInfo info = bootstrapInfo.getBootstrapInfo();
            if (info != null) {
                handleBootstrapInfo(info);
            } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                bootstrapErrorReceived(mActivity.getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
            bootstrapErrorReceived(mActivity.getBootstrapError());
        }

        if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
            throw null;
        }
        return mLayout;
    }

    /**
     * Undoes the retry state set by bootstrapErrorReceived, then prefills the username.
     */
    public void initLoginButton() {
        mButtonSignIn.setEnabled(true);
        mButtonSignIn.setText(R.string.sign_in);
        mButtonForgotPassword.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        mTryAgain.setVisibility(View.GONE);
        populateSuggestedUsername();
    }

    /**
     * Shows the reset tip first and stops while resetting or with no selected profile. mYxLoginMsg
     * is dereferenced below but not set by bindViews. Messages are chosen by which of login or
     * registration is disabled, and tracking fields change only while visible.
     */
    public void initYxMsg() {
        setResetPasswordTip();
        if (mIsResetPassword) {
            return;
        }
        if (Login.getInstance().getSelectedBootstrapProfile() == null) {
            return;
        }
        BootstrapSettings settings = Login.getInstance().getSelectedBootstrapProfile().getSettings();
        String yxENLoginEntranceMsg = BootstrapUtils.getLocalizedMsgByKey(settings.getYXLoginENEntranceMsg());
        String yxLoginViewMsg = BootstrapUtils.getLocalizedMsgByKey(settings.getYXLoginViewMsg());
        String enLoginViewMsg = BootstrapUtils.getLocalizedMsgByKey(settings.getENLoginViewMsg());
        if (Login.getInstance().isEnLoginDisabled()) {
            if (!TextUtils.isEmpty(yxENLoginEntranceMsg)) {
                setSwitchServiceVisibility(View.VISIBLE);
                mLandingServiceText.setText(yxENLoginEntranceMsg);
                // The listener is removed so the label is plain text and no longer calls
                // switchProfile through mButtonClickListner.
                mLandingServiceText.setOnClickListener(null);
            } else {
                setSwitchServiceVisibility(View.GONE);
            }
        } else if (Login.getInstance().isEnRegisterDisabled()) {
            boolean isYxLogin = Login.getInstance().isSelectedBootstrapProfileChinaProfile();
            String msg = isYxLogin ? yxLoginViewMsg : enLoginViewMsg;
            if (!TextUtils.isEmpty(msg)) {
                mYxLoginMsg.setText(msg);
                mYxLoginMsg.setVisibility(View.VISIBLE);
                if (isYxLogin) {
                    if (isVisible()) {
                        GATracker.trackEvent("account_login", "show_yx_login_message", "en_signup_redirect", 1L);
                        yxLoginShown = true;
                        enLoginShow = false;
                    }
                } else {
                    if (isVisible()) {
                        GATracker.trackEvent("login_en", "show_yx_login_message", "show_en_login_tos_message", 1L);
                        enLoginShow = true;
                        yxLoginShown = false;
                    }
                }
            } else {
                mYxLoginMsg.setVisibility(View.GONE);
            }
        } else {
            mYxLoginMsg.setVisibility(View.GONE);
        }
        int color = getResources().getColor(R.color.gray_a6);
        mYxLoginMsg.setTextColor(color);
    }

    /**
     * Becoming visible reruns both refreshes because bootstrap and feature state may have changed
     * while hidden.
     */
    @Override
    public void notifyVisible() {
        refreshBootstrap();
        refreshForSplitTestGroup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PASSWORD_EXPIRED) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showToast(R.string.password_reset_successful, Toast.LENGTH_LONG);
                mEditTextPassword.setText("");
            }
        }
    }

    /**
     * Dialog mode is not supported: internal builds throw, others get a bare error dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        SystemUtils.throwExceptionIfInternalBuild(new IllegalStateException("Dialog mode is not maintained for LoginFragment"));

        return new ENAlertDialogBuilder(mActivity)
                .setMessage(R.string.error)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return init(inflater, container, savedInstanceState);
    }

    /**
     * Must pair with the registration in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException. The trimmed username is saved so it can be suggested on
     * return.
     */
    @Override
    public void onPause() {
        super.onPause();

        mActivity.unregisterReceiver(mLandingServiceBroadcastReceiver);
        Pref.ATTEMPTED_USERNAME.setValue(mUserNameView.getText().toString().trim());
    }

    @Override
    public void onResume() {
        LOGGER.debug("onResume");
        super.onResume();

        // Dialog 976 is the id signIn records when it hands off a login; it is removed here only
        // when no login is running.
        if (!mLogin.isLoginInProgress()) {
            mActivity.betterRemoveDialog(976);
        }

        refreshBootstrap();

        mActivity.registerReceiver(mLandingServiceBroadcastReceiver,
                new IntentFilter("com.obnevio.everconnection.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));

        populateSuggestedUsername();
    }

    /**
     * Stores the normalized username under the key init reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("EXTRA_PREFILL_USERNAME", getUsername());
        super.onSaveInstanceState(outState);
    }

    /**
     * Populate the username field with the first and suggested option. Focus on password field if
     * username is populated.
     */
    public void populateSuggestedUsername() {
        if (mActivity == null) {
            LOGGER.warn("populateSuggestedUsername - mActivity is null; aborting");
            return;
        }

        // Non-short-circuit | evaluates every operand. Stops when finishing, after a user edit,
        // without valid bootstrap info, or with no source at all; mSuggestedEmail is tested before
        // it is refreshed from prefs below.
        if (mActivity.isFinishing() | mbUserEdited
                | !mActivity.hasValidBootstrapInfo() | (
                mUserEmail == null && TextUtils.isEmpty(mActivity.getUsedEmailList()) && mSuggestedEmail == null)) {
            return;
        }

        GATracker.trackEvent("internal_android_show", "PopulateSignInEmail", null, 0L);
        // User could have attempted a previous username
        mSuggestedEmail = Pref.ATTEMPTED_USERNAME.getValue();

        // Priority: restored mUserEmail, then the attempted username, then the first used email.
        // Example: only a used list "a@x,b@x" gives "a@x".
        if (mUserEmail != null) {
            mUserNameView.setText(mUserEmail);
        } else if (mSuggestedEmail != null) {
            mUserNameView.setText(mSuggestedEmail);
        } else {
            // default to the first used email
            mUserNameView.setText(TextUtils.split(mActivity.getUsedEmailList(), ",")[0]);
        }
        // Posted to the view's queue so focus is requested after pending layout, and only when the
        // username ended up non-empty.
        mEditTextPassword.post(new Runnable() {
            public void run() {
                if (mUserNameView != null && !TextUtils.isEmpty(mUserNameView.getText())) {
                    mEditTextPassword.requestFocus();
                }
            }
        });

    }

    /**
     * Reruns refreshBootstrap when the profile-selection-changed broadcast arrives; registered
     * only between onResume and onPause.
     */
    public BroadcastReceiver mLandingServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBootstrap();
        }
    };

    /**
     * Goes through bootstrapInfoReceived, which subclasses may override, rather than
     * handleBootstrapInfo; nothing changes when neither info nor an error exists.
     */
    public final void refreshBootstrap() {
        if (mActivity == null) {
            LOGGER.warn("refreshBootstrap - mActivity is null; aborting");
            return;
        }

        BootstrapSession.BootstrapInfoWrapper bootstrapInfo = Login.getInstance().getLastBootstrapInfoWrapper();
        if (bootstrapInfo != null) {
            BootstrapInfo info = bootstrapInfo.getBootstrapInfo();
            if (info != null) {
                bootstrapInfoReceived(info);
            } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                bootstrapErrorReceived(mActivity.getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
            bootstrapErrorReceived(mActivity.getBootstrapError());
        }
    }

    /**
     * The Google button shows only when OPENID_GOOGLE is available; its setup casts mActivity to
     * LandingActivityV7. The create-account view is hidden here but still gets a listener routing
     * to back navigation, the LoginFragmentFromWechat mobile page, or registration.
     */
    public void refreshForSplitTestGroup() {
        boolean isGoogleSignInEnabled = Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OPENID_GOOGLE, getAccount());

        if (mGoogleSignInButton != null) {
            mGoogleSignInButton.setVisibility(isGoogleSignInEnabled ? View.VISIBLE : View.GONE);
            if (isGoogleSignInEnabled) {
                ((LandingActivityV7) mActivity).initGoogleSignInButton(mGoogleSignInButton, 1202);
            }
        }

        if (mCreateAccountView != null) {
            mCreateAccountView.setVisibility(View.GONE);
            mCreateAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsFromMobile) {
                        getActivity().onBackPressed();
                    } else if (LoginFragment.this instanceof LoginFragmentFromWechat) {
                        WECHAT_CREATE_ACCOUNT = true;
                        mActivity.showWechatCreateWithMobilePage();
                        GATracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page");
                    } else {
                        ((LandingActivityV7) mActivity).showRegistrationPage(false, null);
                    }
                }
            });
        }
    }

    @Override
    public void setDialogMode(boolean dialogMode) {
        super.setDialogMode(dialogMode);

        // Internal builds throw after the base class has applied the mode.
        SystemUtils.throwExceptionIfInternalBuild(new IllegalStateException("Dialog not supported for LoginFragment"));
    }

    public final void setListeners() {
        mLandingServiceText.setOnClickListener(mButtonClickListner);
        mButtonSignIn.setOnClickListener(mButtonClickListner);
        mButtonForgotPassword.setOnClickListener(mButtonClickListner);

        // ENTER and DPAD_CENTER sign in on key down only, but both down and up are consumed, so
        // one press gives one signIn.
        mEditTextPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            signIn();
                        }
                        return true;
                }

                return false;
            }
        });

        mEditTextPassword.addTextChangedListener(new PasswordTextWatcher());
        mEditTextPassword.setOnEditorActionListener(new PasswordEditActionHandler());
    }

    /**
     * No-op when the tip view is not bound, so layouts without it are unaffected.
     */
    public void setResetPasswordTip() {
        if (mYxLoginResetPasswordTip == null) {
            return;
        }
        if (mIsResetPassword) {
            mYxLoginMsg.setVisibility(View.GONE);
            mYxLoginResetPasswordTip.setVisibility(View.VISIBLE);
            int color = getResources().getColor(R.color.login_reset_password_color);
            mYxLoginResetPasswordTip.setTextColor(color);
            mYxLoginResetPasswordTip.setText(mActivity.getString(R.string.login_reset_password_tip));
        } else {
            mYxLoginResetPasswordTip.setVisibility(View.GONE);
        }
    }

    public final void setSwitchServiceVisibility(int visibility) {
        mLandingServiceText.setVisibility(visibility);
    }

    /**
     * Order: tracking, network check (which shows 977 itself), unsupported version, username
     * validation, password validation, the contact gate, then dialog 976 is recorded and the
     * payload goes to the activity.
     */
    public void signIn() {
        LOGGER.debug("signIn()");
        if (yxLoginShown) {
            GATracker.trackEvent("account_login", "click_btn_yx_login", "en_signup_redirect", 1L);
        }
        if (mActivity.showErrorIfNoNetwork(977)) {
            LOGGER.debug("signIn(): No network, showing LOGIN_ERROR dialog");
            return;
        }

        if (checkAndShowUnsupportedVersionDialog()) {
            return;
        }

        boolean isValidUsername = true;

        final String username = getUsername();
        switch (Utils.validateUsername(username)) {
            case VALID:
                break;
            case INVALID_USERNAME:
                isValidUsername = false;
                mActivity.msDialogMessage = mActivity.getString(R.string.invalid_username);
                break;
            case INVALID_EMAIL:
                isValidUsername = false;
                mActivity.msDialogMessage = mActivity.getString(R.string.invalid_email);
                break;
            default:
                isValidUsername = false;
                break;
        }

        // The try-again text is appended to the message the switch above set, and focus goes to
        // the faulty field.
        if (!isValidUsername) {
            LOGGER.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog");
            mActivity.msDialogMessage = mActivity.msDialogMessage + " " + mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            mUserNameView.requestFocus();
            return;
        }

        final String password = getPassword();

        // The password is passed as both value and confirmation, so only its own rules can fail.
        if (Utils.validatePassword(password, password) != Utils.PasswordValidity.VALID) {
            LOGGER.debug("signIn(): Invalid password, showing LOGIN_ERROR dialog");
            mActivity.msDialogMessage = mActivity.getString(R.string.invalid_password);
            mActivity.msDialogMessage = mActivity.msDialogMessage + " " + mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            mEditTextPassword.requestFocus();
            return;
        }

        // Silent stop: the watchers clear the gate for a password outside 6 to 64 or a username
        // outside 1 to 255 characters, and it starts false until an edit sets it.
        if (!mEnableContactServer) {
            return;
        }

        mActivity.mCurrentDialog = 976;

        final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload()
                .setUsername(username)
                .setPassword(password);
        mActivity.loginAction(payload);
    }

    /**
     * The label is refreshed right after the switch so it names the new target.
     */
    public void switchProfile() {
        BootstrapUtils.switchProfile();
        updateSwitchText();
    }

    /**
     * Non-China selection: current is the international name when the user has several profiles,
     * else the plain name, with the China name as target; China selection reverses them. No-op
     * without a selected profile; the email hint is set only when bootstrap info exists.
     */
    public final void updateSwitchText() {
        final String currentServiceStr = mActivity.getString(R.string.current_service);
        final String switchToStr = mActivity.getString(R.string.switch_to);

        if (Login.getInstance().getSelectedBootstrapProfile() != null) {
            String current, switchTo;
            if (!"Evernote-China".equals(Login.getInstance().getSelectedBootstrapProfile().getName())) {
                current = BootstrapUtils.userHasMultipleBootstrapProfiles() ? "Evernote International" : "Evernote";
                switchTo = "印象笔记";
            } else {
                current = "印象笔记";
                switchTo = "Evernote International";
            }
            mCurrentServiceText.setText(String.format(currentServiceStr, current));
            mLandingServiceText.setText(String.format(switchToStr, switchTo));

            BootstrapSession.BootstrapInfoWrapper bootstrapInfo = Login.getInstance().getLastBootstrapInfoWrapper();
            if (bootstrapInfo != null && bootstrapInfo.getBootstrapInfo() != null) {
                mUserNameView.setHint(R.string.email);
            }
        }
    }

    @Override
    public int getDialogId() {
        // Dialog id the base class uses for this fragment.
        return 975;
    }

    /**
     * Any change marks the user as edited, including setText("") in onActivityResult, since
     * setText fires TextWatchers. Example: a 5-character password clears the gate; 8 characters
     * with a one-character username sets it.
     */
    public class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mbUserEdited = true;
            int pwlen = s.length();
            if (pwlen < 6 || pwlen > 64) {
                enableContactServer(false);
            } else {
                int usernamelen = mUserNameView.getText().toString().length();
                if (usernamelen < 1 || usernamelen > 255) {
                    enableContactServer(false);
                } else {
                    enableContactServer(true);
                }
            }
        }

    }

    /**
     * Mirror of PasswordTextWatcher with the checks swapped: username 1 to 255 first, then
     * password 6 to 64 via getPassword.
     */
    public class UsernameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mbUserEdited = true;
            int userNameLength = s.length();
            if (userNameLength < 1 || userNameLength > 255) {
                enableContactServer(false);
            } else {
                int passwordLength = getPassword().length();
                if (passwordLength < 6 || passwordLength > 64) {
                    enableContactServer(false);
                } else {
                    enableContactServer(true);
                }
            }
        }
    }

    /**
     * IME done calls signIn; returning false leaves the event unconsumed so default editor
     * handling still runs.
     */
    public class PasswordEditActionHandler implements TextView.OnEditorActionListener {
        private PasswordEditActionHandler() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
            }

            return false;
        }
    }

    /**
     * Shared by the switch link, sign-in, reset and try-again views, dispatching on view id.
     * Try-again relabels the button and asks the activity for bootstrap info; the button stays
     * disabled until handleBootstrapInfo enables it.
     */
    public View.OnClickListener mButtonClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LOGGER.debug("onClick");
            int id = v.getId();
            switch (id) {
                case R.id.landing_service_text:
                    switchProfile();
                    GATracker.trackEvent("account_login",
                            "click_switch_service", "");
                    break;
                case R.id.landing_sign_in_button:
                    signIn();
                    break;
                case R.id.landing_reset_password:
                    doResetPassword();
                    break;
                case R.id.landing_try_again:
                    mButtonSignIn.setText(R.string.waiting_for_connection);
                    mActivity.getBootstrapInfo();
                    break;
                case R.id.landing_create_mobile_acount_entrance:
                    mActivity.showMobilePage();
                    GATracker.trackEvent("account_signup", "click_create_with_tel_btn",
                            "");
                    break;
            }
        }
    };
}
