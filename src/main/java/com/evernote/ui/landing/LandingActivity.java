/*
 * Runs the sign-in, sign-up, logout and password-reset screens as an abstract activity. User
 * actions become action intents queued with EvernoteService.enqueue, and the service's result
 * broadcasts come back through LandingReceiver to the matching handle*Result method. Each handler
 * first offers the result to the current BaseAuthFragment, which is tracked from the top of the
 * fragment back stack, and only falls back to its own dialogs or fragments when the fragment does
 * not consume it. Shared state lives in the Login singleton (progress flags, last bootstrap info),
 * in Pref values holding attempted credentials, and in mCurrentDialog/mShouldShowDialog, which let
 * onResume reshow a deferred dialog. Smart Lock credentials are requested at most once per
 * instance and replayed through loginAction. Subclasses supply the UI in initUI and the last login
 * step in handleLoginSuccess, and may override the empty hooks.
 */
package com.evernote.ui.landing;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManager;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.BootstrapSession;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.messages.SkittleFleHelper;
import com.evernote.messaging.MessageOnboardingHelper;
import com.evernote.provider.SDCardManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widget.OnAutofillListener;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.PromoUtil;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ossupport.AccountAuthenticatorResponseHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatCommonActivity;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;
import com.obnevio.xgpush.common.XgPushController;

import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Landing activity supports login and registering, and webview-based password reset
 * initiated from the native login view.
 */
public abstract class LandingActivity extends BetterFragmentActivity
        implements LandingInterfaces.LoginHandler, LandingInterfaces.LogoutHandler, LandingInterfaces.RegistrationHandler,
        LandingInterfaces.BootstrapHandler, LandingInterfaces.EmailValidator, LandingInterfaces.ResetPasswordHandler,
        LandingInterfaces.CaptchaHandler, LandingInterfaces.AuthActivity, LandingInterfaces.BootstrapProvider,
        LandingInterfaces.FirstUserExperience, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnAutofillListener, WechatCommonActivity {

    public static final Logger LOGGER = Logger.getLogger(LandingActivity.class);

    // Request code whose result triggers a reload of the bootstrap info.
    public final int REQUEST_CODE_QA = 23999;

    /**
     * Request code for the Smart Lock resolution started by resolveResult. onActivityResult turns
     * a RESULT_OK for it into a login with errors shown, and returns early for it without
     * forwarding the result to the current fragment.
     */
    private static final int RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK = 2;

    /**
     * These tags serve as both fragment tags and back-stack entry names in showFragment; the
     * back-stack listener in init finds the current fragment by the top entry's name, so a tag
     * identifies which fragment is current.
     */
    public static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    public static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";
    public static final String SSO_FRAGMENT_TAG = "SSO_FRAGMENT_TAG";
    public static final String SSO_FRAGMENT_TAG_GOOGLE = "SSO_FRAGMENT_TAG_GOOGLE";
    public static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    public static final String CAPTCHA_FRAGMENT_TAG = "CAPTCHA_FRAGMENT_TAG";
    public static final String PASSWORD_HELP_FRAGMENT_TAG = "PASSWORD_HELP_FRAGMENT_TAG";
    public static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";
    public static final String MOBILE_RESET_PWD_TAG = "MOBILE_RESET_PWD_TAG";
    public static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";

    public static final String REG_PREF = "REG_PREF";
    /**
     * Placed in the result intent's "data" extra, with action "inline-data", when exitActivity is
     * called with stayAlive true.
     */
    public static final String STAY_ALIVE = "STAY_ALIVE";

    /**
     * Read from the launching intent; when true, exitActivityOnSuccessfulLogin starts neither
     * HomeActivity nor the preserved intent.
     */
    public static final String EXTRA_FORCE_NO_HOME = "EXTRA_FORCE_NO_HOME";
    /**
     * Copied from the launching intent onto the intent that exitActivityOnSuccessfulLogin starts;
     * it defaults to false when absent.
     */
    public static final String EXTRA_FORCE_NO_REDIRECT_TO_MAIN = "EXTRA_FORCE_NO_REDIRECT_TO_MAIN";

    // Tag of a fragment requested while paused, shown on resume
    private String mFragmentToShow = null;

    /**
     * Set in onPause before super and cleared in onResume. While true, showFragment only records
     * the tag for later and loadCredentialsFromSmartLock sends no request.
     */
    public volatile boolean mIsPaused;

    /**
     * Kept in step with the top back-stack entry by the listener installed in init. Every result
     * handler offers its result to this fragment first, and buildDialog asks it for ids it does
     * not handle itself.
     */
    public BaseAuthFragment mCurrentFragment;

    /**
     * Filled once in init from Utils.getDeviceEmails and returned unchanged by getDeviceEmailList.
     */
    public String mDeviceAccountEmails = null;
    @State
    public String mUsedAccountEmails = null;

    /**
     * Taken from the "email" extra of a failed registration result; when the failure needs an
     * OpenID association, startOpenIdAssociation is called with it.
     */
    public String mEmailTryingToRegister;

    /**
     * Guard for exitActivityOnSuccessfulLogin: once set, later calls return right after cancelling
     * the revoked-token job, so the home screen and tutorial are not started twice.
     */
    private boolean mExiting;

    /**
     * Handler on the "landing-activity" HandlerThread created in onCreate; its looper is quit in
     * onDestroy. It runs the Google account check for Smart Lock and receives the invite-sync
     * broadcast.
     */
    public Handler mWorkerHandler;

    /**
     * The SSO branch of showFragment calls hideSoftInputFromWindow on this field, so it has to be
     * set before that tag is shown.
     */
    public KeyboardUtil.LoggedInputMethodManager mInputManager;

    public boolean mHideKeyboardOnTransition = true;

    /**
     * Set just before the credential request, so Smart Lock is asked at most once; onCreate also
     * restores it from STATE_TRIED_SMART_LOCK when a saved bundle is present.
     */
    @State
    public volatile boolean mTriedSmartLock;

    /**
     * Set when a registration fails with an email conflict as judged by
     * RegistrationUtil.isEmailConflict.
     */
    @State
    public boolean mHadPreviousRegistrationFailure = false;
    /**
     * Chooses the wording of dialog 1060 and is set each time that dialog is built, so only the
     * first build in a saved-state lifetime uses the first-time texts.
     */
    @State
    public boolean mHadSSOFailure = false;
    /**
     * Google OpenID payload that register attaches to the next REGISTER intent; both register and
     * loginOpenId set it back to null, so it is sent at most once.
     */
    @State
    public String mGoogleIdResult = null;

    /**
     * Becomes true only when onResume reaches its end. The early returns for a finished logout or
     * a pending SSO check, and a post-registration login retry, set it to false, which blocks the
     * Smart Lock request.
     */
    private volatile boolean mCanUseSmartLock;
    /**
     * One-shot switch: set when Smart Lock credentials are tried without a user choice. The next
     * failed login result skips its error dialog and clears the switch, so later failures show
     * normally.
     */
    private volatile boolean mDontShowErrorsForLogin;

    // Set when the system autofilled the email field
    @State
    public volatile boolean mAutofilledEmail;

    /**
     * Set when a login starts from Smart Lock credentials and never cleared here. While true,
     * handleLoginResult tracks a Smart Lock success event on status 1 and no longer lets the
     * current fragment consume login results.
     */
    public volatile boolean mLoggingInFromSmartLockCredentials;

    /**
     * Built in onCreate from the launching intent's account-manager response. finish reports
     * either mResultBundle or a cancel error to it and then destroys it.
     */
    private AccountAuthenticatorResponseHelper mAccountAuthenticatorResponse = null;
    /**
     * Set only through setAccountAuthenticatorResult; if still null when finish runs, a waiting
     * account-manager caller receives ERROR_CODE_CANCELED instead of a result.
     */
    private Bundle mResultBundle = null;

    // Client for the Smart Lock credentials API
    public GoogleApiClient mSmartLockClient;

    /**
     * Bundle key read in onCreate to restore mTriedSmartLock after a configuration change.
     */
    private static final String STATE_TRIED_SMART_LOCK = "RF_TRIED_SMART_LOCK";
    /**
     * Assigned in init; showFragment and the back-stack listener use it, so init must run before
     * either.
     */
    public FragmentManager mFragmentManager;

    // Used for reauthenticating an account
    public boolean mReauth = false;
    /**
     * True from a bootstrap request until handleBootstrapResult. onResume keeps the progress
     * dialog up only while this is true and isMessagingOnboarding also returns true.
     */
    public boolean mBootstrapLoading = false;
    /**
     * Message of the last failed bootstrap and null after a successful one; it is handed to the
     * fragment through bootstrapErrorReceived and exposed by getBootstrapError.
     */
    public String mBootstrapError = null;

    public static final String WECHAT_REG_PREF = "WECHAT_REG_PREF";

    /**
     * Created and registered in init; cleanup unregisters it and sets it to null so a second
     * cleanup does nothing.
     */
    private BroadcastReceiver mLandingReceiver;

    /**
     * Id of the network-use consent dialog built in buildDialog and shown from
     * handleChinaDataRestriction on each resume.
     */
    private static final int DLG_CHINA_NETWORK_DIALOG = 2346;

    /**
     * Result codes a Wechat bind can report; of these only BIND_BINDED_TO_ANOTHER_ACCOUNT is
     * tested here, and it shows dialog 1063.
     */
    public static final int BIND_INVALID_SESSION = 404;
    public static final int BIND_INVALID_TOKEN = 413;
    public static final int BIND_BINDED_TO_ANOTHER_ACCOUNT = 423;
    public static final int BIND_USER_BINDED_WITH_GIVEN_WECHAT = 425;

    public static boolean isWechatLoginFromOneClick = false;
    /**
     * Static, so shared by every instance. While true, onResume leaves the progress dialog
     * showing; onResume then resets it to false whenever no login or registration is in progress.
     */
    public static boolean mWechatLoginLoading = false;

    /**
     * Injected in onCreate before super.onCreate; validateEmail formats its too-short and too-long
     * messages with it.
     */
    @Inject
    public Plurr mPlurr;

    /**
     * Queried in onCreate; when Play services are reported unsupported no Smart Lock client is
     * ever built.
     */
    @Inject
    public GooglePlayServicesResolver mPlayServicesResolver;

    @Inject
    public ReleaseType mReleaseType;

    /**
     * The same singleton other methods reach through Login.getInstance(); it carries the login,
     * registration and reset progress flags that onResume reads to decide between retrying a login
     * and hiding the progress dialog.
     */
    public final Login mLogin = Login.getInstance();

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public String getUsedEmailList() {
        return mUsedAccountEmails;
    }

    @Override
    public String getBootstrapError() {
        return mBootstrapError;
    }

    /**
     * Valid means the last bootstrap wrapper holds info with at least one profile; a null wrapper,
     * null info, null profile list or empty list all give false.
     */
    @Override
    public boolean hasValidBootstrapInfo() {
        BootstrapSession.BootstrapInfoWrapper wrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        if (wrapper != null && wrapper.getBootstrapInfo() != null
                && wrapper.getBootstrapInfo().getProfiles() != null &&
                wrapper.getBootstrapInfo().getProfiles().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Adds to hasValidBootstrapInfo the need for the wrapper to report that its used emails are
     * set; the wrapper is fetched again from Login for that check.
     */
    @Override
    public boolean hasBootstrapInfoAndEmails() {
        if (hasValidBootstrapInfo()) {
            BootstrapSession.BootstrapInfoWrapper wrapper = Login.getInstance().getLastBootstrapInfoWrapper();
            if (wrapper != null && wrapper.areUsedEmailsSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a fetch only when BootstrapUtils reports no bootstrap available; otherwise nothing
     * happens. The ACTION_GET_BOOTSTRAP_INFO_RESULT broadcast then reaches handleBootstrapResult,
     * which clears mBootstrapLoading, and refreshToolbar runs so the toolbar can show the loading
     * state.
     */
    @Override
    public void getBootstrapInfo() {
        if (!BootstrapUtils.isBootstrapAvailable()) {
            Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO");
            EvernoteService.enqueue(intent);

            mBootstrapLoading = true;

            refreshToolbar();
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    // Invite info of a messaging invite found after sign-up, handed on with the preserved intent
    @State
    public MessageInviteInfo mInviteInfo = null;

    /**
     * Injection runs before super.onCreate, so the injected fields are set before any lifecycle
     * work. Afterwards the launching intent is read, the worker thread started, a Smart Lock
     * connection attempted, init and initUI run in that order, a signed-out notice may be shown,
     * and bootstrap info is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Components.INSTANCE.find(this, LandingActivityComponent.class).inject(this);
        super.onCreate(savedInstanceState);
        // Marks an authentication activity as running for AuthenticationUtil; onDestroy sets it
        // back to false.
        AuthenticationUtil.setAuthActivityRunning(true);

        Intent intent = getIntent();
        if (intent != null) {
            // The "reauth" extra selects the re-authentication path: init skips LOG_IN_PREP and
            // listens for logout results, the signed-out notice can appear, and a successful login
            // ends through exitActivitySoft.
            mReauth = intent.getBooleanExtra("reauth", false);
        }

        // The shared helper is loaded with the launching intent's account-manager response; when
        // that response is valid, onRequestContinued tells the account manager the request is
        // still being handled.
        mAccountAuthenticatorResponse = AccountAuthenticatorResponseHelper.getInstance();
        if (intent != null) {
            mAccountAuthenticatorResponse.createAccountAuthenticatorResponse(
                    intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        }

        if (mAccountAuthenticatorResponse.hasValidAccountAuthenticatorResponse()) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        // Each instance starts its own worker thread; it lives until onDestroy quits its looper.
        HandlerThread worker = new HandlerThread("landing-activity");
        worker.start();
        mWorkerHandler = new Handler(worker.getLooper());

        Window window = getWindow();
        if (window != null) {
            // Keeps the soft keyboard hidden when the window first appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            window.setFormat(PixelFormat.RGBA_8888);
        }

        if (savedInstanceState != null) { // We are coming back after an orientation change.
            mTriedSmartLock = savedInstanceState.getBoolean(STATE_TRIED_SMART_LOCK);
        }

        // Try connecting to Smart Lock.
        if (!mTriedSmartLock && !Pref.Test.DISABLE_SMART_LOCK.getValue()) {
            // Without supported Play services the client is never built, so onConnected and the
            // credential request never happen in this instance.
            if (!mPlayServicesResolver.getAvailability().getSupported()) {
                LOGGER.debug("Didn't try smart lock yet ... but doesn't have play services ... skipping");
            } else {
                LOGGER.debug("Didn't try smart lock yet ... connecting ...");
                // The Google account check runs on the worker thread and building and connecting
                // the client is posted back to the UI thread; on Marshmallow or newer the account
                // check is skipped and the client is always attempted.
                mWorkerHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (SystemUtils.isMarshmallowOrGreater() || AppAccountManagerUtil.deviceHasGoogleAccount(LandingActivity.this)) {
                                    LOGGER.debug("found Google Account, connecting to Smart Lock API");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rechecked on the UI thread because the activity may
                                            // have exited or started finishing while the worker
                                            // ran; ChinaUtils.isNeedGoolePlayService can also
                                            // prevent the connection.
                                            if (!mbIsExited && !isFinishing() && ChinaUtils.isNeedGoolePlayService()) {
                                                CredentialsOptions options = new CredentialsOptions.Builder()
                                                        .forceEnableSaveDialog()
                                                        .build();

                                                mSmartLockClient = new GoogleApiClient.Builder(LandingActivity.this)
                                                        .addConnectionCallbacks(LandingActivity.this)
                                                        .addOnConnectionFailedListener(LandingActivity.this)
                                                        .addApi(Auth.CREDENTIALS_API, options)
                                                        .build();
                                                LOGGER.debug("mSmartLockClient.connect()");
                                                // A successful connection calls onConnected, which
                                                // attempts the credential request; a failure only
                                                // reaches onConnectionFailed, which logs it.
                                                mSmartLockClient.connect();
                                            }
                                        }
                                    });
                                } else {
                                    LOGGER.debug("no Google Accounts, NOT connecting to Smart Lock API");
                                }
                            }
                        });
            }
        }

        // init comes first because it creates mFragmentManager and registers LandingReceiver, both
        // of which showFragment and result handling depend on.
        init(savedInstanceState);
        initUI(savedInstanceState);

        // try to show loggedOut dialog when loading into landing activity
        if (mReauth && savedInstanceState == null && Global.accountManager() != null
                && Global.accountManager().isLoggedIn()) {
            // The pref makes the signed-out notice appear once rather than on every
            // re-authentication launch, and only on a fresh start with a logged-in account
            // manager.
            if (!Pref.NOTIFIED_USER_FORCIBLY_SIGNED_OUT.getValue()) {
                Pref.NOTIFIED_USER_FORCIBLY_SIGNED_OUT.setValue(true);

                // A "clientOutdated" failure message is cleared and dialog 3977 shown; any other
                // message leaves it unchanged and shows the generic sign-in-required dialog 1062.
                if ("clientOutdated".equalsIgnoreCase(getAccount().info().getAuthFailureMsg())) {
                    getAccount().info().setAuthFailureMsg("");
                    betterShowDialog(3977);
                } else {
                    betterShowDialog(1062);
                }
            }
        }

        // Requests bootstrap info only if none is available yet.
        getBootstrapInfo();

        Utils.updateAppIfNeeded(this);
    }

    /**
     * Subclasses can override this; onResume keeps the progress dialog during a bootstrap load
     * only when it returns true.
     */
    public boolean isMessagingOnboarding() {
        return false;
    }

    /**
     * Called once from onCreate right after init, with the same saved state bundle.
     */
    public abstract void initUI(Bundle savedInstanceState);

    /**
     * Dialog creation through this path is handed entirely to the current fragment; with no
     * current fragment the result is null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.onCreateDialog(id);
        }

        return null;
    }

    /**
     * Builds the dialog for an id; the error dialogs read their text from msDialogMessage, so
     * callers set it before betterShowDialog. Ids not listed go to the current fragment when
     * FragmentIDs says the id belongs to it; otherwise a failure event is tracked and null
     * returned.
     */
    @Override
    public Dialog buildDialog(int id) {
        LOGGER.debug("buildDialog id=" + id);
        Dialog dialog = null;
        switch (id) {
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                dialog = SDCardManager.getCheckingSDDialog(this);
                break;
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                dialog = SDCardManager.getNoSDCardDialog(this);
                break;
            case 981:
                dialog = buildProgressDialog(getString(R.string.signing_out), false);
                break;
            case 991:
                // Dialog 991 shows msDialogMessage without the null normalization that 977 and
                // 1052 apply.
                dialog = buildErrorDialog(getString(R.string.landing_not_found_email), msDialogMessage, getString(R.string.ok), false);
                break;
            case 977:
                // A null message or one of the two link-only SSO messages becomes the generic
                // sign-in issue text, and the link-only case is reported as an exception.
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.sign_in_issue);
                } else if (msDialogMessage.equals(getString(R.string.sso_cannot_find_account)) ||
                        msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    // We don't really want that string to show since it's provided only to provide a link.
                    msDialogMessage = getString(R.string.sign_in_issue);
                    SystemUtils.reportException(new Exception("Incomplete dialog message received in LOGIN_ERROR: " + msDialogMessage));
                } else if (Global.accountManager().hasAccount() && (msDialogMessage.equals(getString(R.string.add_personal_account_issue))
                        || msDialogMessage.equals(getString(R.string.add_business_account_issue)))) {
                    // With an account already present, the add-personal or add-business messages
                    // get the error dialog with its last flag set to true, unlike the default case
                    // below.
                    return buildErrorDialog(getString(R.string.login_error), msDialogMessage, getString(R.string.ok), true);
                } else if (msDialogMessage.equals(getString(R.string.landing_not_found_mobile_phone))) {
                    // For a mobile number not found, that message becomes the title and the body
                    // depends on isDoingWechatLogin.
                    return buildErrorDialog(getString(R.string.landing_not_found_mobile_phone),
                            getString(isDoingWechatLogin() ? R.string.wechat_input_valid_mobile : R.string.landing_not_found_username_desc), getString(R.string.ok), false);
                }
                dialog = buildErrorDialog(getString(R.string.login_error), msDialogMessage, getString(R.string.ok), false);
                break;
            // Same message normalization as dialog 977 without its account-specific cases, then
            // shown under the registration error title.
            case 1052:
                // Make sure we have full text to show.
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.sign_in_issue);
                } else if (msDialogMessage.equals(getString(R.string.sso_cannot_find_account)) ||
                        msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    // We don't really want that string to show since it's provided only to provide a link.
                    msDialogMessage = getString(R.string.sign_in_issue);
                    SystemUtils.reportException(new Exception("Incomplete dialog message received in REGISTRATION_ERROR: " + msDialogMessage));
                }
                dialog = buildErrorDialog(getString(R.string.register_error), msDialogMessage, getString(R.string.ok), false);
                break;
            case 1055:
                dialog = buildProgressDialog(getString(R.string.please_wait), false);
                break;
            case 1060:
                // Example: the first build shows "something went wrong" with a "try again" button;
                // every later build shows "still having problems" with "try again later".
                // mHadSSOFailure is @State, so the second wording survives recreation.
                String ssoMessage = getString(mHadSSOFailure ? R.string.sso_error_general_again : R.string.sso_error_general);
                dialog = mHadSSOFailure
                        ? buildErrorDialog(getString(R.string.still_having_problems), ssoMessage, getString(R.string.try_again_later), false)
                        : buildErrorDialog(getString(R.string.something_went_wrong_title), ssoMessage, getString(R.string.try_again), false);
                mHadSSOFailure = true;
                break;
            case 976:
                dialog = buildProgressDialog(getString(R.string.logging_in), false);
                break;
            case 1062:
                // Plain notice; the OK button only dismisses it.
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.sign_in_required)
                        .setMessage(R.string.signed_out_of_account)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                //no-op
                            }
                        })
                        .setCancelable(true)
                        .create();
                break;
            case DLG_CHINA_NETWORK_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Consent is saved first and the bootstrap fetch retried
                                // afterwards; the negative button finishes the activity instead.
                                ChinaUtils.saveUserAgreedToNetworkUse(LandingActivity.this);
                                getBootstrapInfo();
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create();
                break;
            // Building this dialog has side effects: it tracks an event, dismisses a two-factor
            // fragment if one is current and signs out silently before any choice. Both buttons
            // sign out again; only the "another account" button asks to return to the first page.
            case 1063:
                GATracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used");
                BaseAuthFragment baseAuthFragment = getCurrentFragment();
                if (baseAuthFragment != null && baseAuthFragment instanceof TwoFactorFragment) {
                    baseAuthFragment.dismiss();
                }

                doSignoutSilently(false);
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.login_error)
                        .setMessage(R.string.wechat_user_aready_binded)
                        .setCancelable(false)
                        .setPositiveButton(R.string.wechat_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSignoutSilently(false);
                            }
                        })
                        .setNegativeButton(R.string.wechat_signin_another_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSignoutSilently(true);
                            }
                        }).create();
                break;
            default:
                BaseAuthFragment fragment = getCurrentFragment();
                if (fragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToBaseFragment(id, fragment)) {
                    dialog = fragment.buildDialog(id);
                    // A null dialog from the fragment falls through to the null result below
                    // without tracking a failure event.
                    if (dialog != null) {
                        break;
                    }
                } else {
                    GATracker.trackEvent("internal_android_login", "failureLoadingDialog", "" + id, 0L);
                }

                // We couldn't find anything to build that dialog.
                dialog = null;
                break;
        }

        return dialog;
    }

    /**
     * Acts only on automation builds; removal of dialog 3976 is posted to mParentHandler rather
     * than done directly, so callers on other threads can use it.
     */
    public void dismissForcedUpgradeDialog() {
        if (!Global.features().isAutomationBuild()) {
            LOGGER.debug("dismissForcedUpgradeDialog - called on non-automation build; aborting");
            return;
        }
        LOGGER.debug("dismissForcedUpgradeDialog - called");
        mParentHandler.post(new Runnable() {
            @Override
            public void run() {
                betterRemoveDialog(3976);
            }
        });
    }

    /**
     * Order matters: a completed logout or a pending SSO check returns early with Smart Lock
     * blocked; otherwise a deferred dialog is reshown, a post-registration login resumed or the
     * progress dialog hidden, SD card state checked, a deferred fragment shown, the network
     * consent checked, and Smart Lock finally allowed.
     */
    @Override
    public void onResume() {
        LOGGER.debug("onResume()");
        super.onResume();
        mIsPaused = false;

        // Logout still flagged in progress while no account is logged in: it is finished here as
        // if the logout result had arrived, with an empty intent.
        if (Login.getInstance().isLogoutInProgress() && !Global.accountManager().isLoggedIn()) {
            handleLogoutResult(new Intent());
            mCanUseSmartLock = false;
            return;
        }

        // checkSSOWithUser is set by the status 5 branch of handleLoginResult; while it holds,
        // none of the later resume steps run.
        if (Login.getInstance().checkSSOWithUser()) {
            mCanUseSmartLock = false;
            return;
        }

        // Reshows a dialog that showDialogIfPossible or a progress or reset call marked as
        // pending.
        if (mShouldShowDialog && mCurrentDialog != null) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }

        if (!mLogin.isRegistrationPhaseInProgress() && !mLogin.isLoginInProgress()) {
            // A registration succeeded but neither it nor a login is running: with auto-retry on,
            // the login is started again with the username and password saved in prefs by
            // loginAction.
            if (mLogin.getRegistrationPhaseSucceeded() && Pref.LOGIN_PREF_AUTO_RETRY.getValue()) {
                LOGGER.info("onResume() login continuing");
                EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload()
                        .setUsername(Pref.LOGIN_PREF_ATTEMPTED_USER.getValue())
                        .setPassword(Pref.LOGIN_PREF_ATTEMPTED_PASS.getValue());

                mCanUseSmartLock = false;
                loginAction(payload);

            } else if ((!mBootstrapLoading || !isMessagingOnboarding()) && !mWechatLoginLoading) {
                hideGenericProgressDialog();
            }
            mWechatLoginLoading = false;
        }

        // A non-null status means an SD card problem: the "checking" text selects dialog 829, any
        // other message dialog 826; onStop removes both.
        String errMsg = SDCardManager.getSDCardStatus(this);
        if (errMsg != null) {

            String umsMessage = getString(R.string.checking_sdcard);
            if (errMsg.equals(umsMessage)) {
                LOGGER.debug("showing Dialog=829");
                betterShowDialog(829);
            } else {
                LOGGER.debug("showing Dialog=826");
                betterShowDialog(826);

            }
        }

        // Shows the fragment whose tag showFragment stored while paused; a null tag does nothing.
        showFragment(mFragmentToShow);
        handleChinaDataRestriction();
        // Set last, so Smart Lock can only run after a resume that did not take an early return.
        mCanUseSmartLock = true;
    }

    @Override
    public void onPause() {
        // Set before super.onPause, so fragment requests made during pausing are deferred to
        // onResume.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public String getGAName() {
        return "LandingActivity";
    }

    @Override
    public void onStop() {
        LOGGER.debug("onStop()");
        super.onStop();
        // Both SD card dialogs are dropped on stop; onResume checks the card again and reshows the
        // right one.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    /**
     * Called from every onResume, so the consent dialog comes back on each resume while ChinaUtils
     * still requires blocking.
     */
    private void handleChinaDataRestriction() {
        if (ChinaUtils.needToBlockDataUsage(this)) {
            betterShowDialog(DLG_CHINA_NETWORK_DIALOG);
        }
    }

    /**
     * Queues LOG_OUT for the current account without the signing-out dialog or Login's logout
     * flag, unlike logoutAction; toFirstPage travels as EXTRA_BACK_TO_FIRST_PAGE.
     */
    private void doSignoutSilently(boolean toFirstPage) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.everconnection.action.LOG_OUT");
        intent.putExtra("EXTRA_BACK_TO_FIRST_PAGE", toFirstPage);
        Global.accountManager().putAccount(intent, getAccount());
        EvernoteService.enqueue(intent);
    }

    /**
     * Called from both onDestroy and handleLogoutResult; the null check and the swallowed
     * exception let a repeated call pass without error.
     */
    private void cleanup() {
        if (mLandingReceiver != null) {
            try {
                unregisterReceiver(mLandingReceiver);
                mLandingReceiver = null;
            } catch (Exception e) {
            } // already unregistered
        }
    }

    /**
     * Releases what onCreate set up: the receiver, the running flag, the Smart Lock connection and
     * the worker looper; a temporary sync disable is also lifted.
     */
    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy()");

        cleanup();
        AuthenticationUtil.setAuthActivityRunning(false);

        if (mSmartLockClient != null) {
            mSmartLockClient.disconnect();
        }

        if (mWorkerHandler != null) {
            mWorkerHandler.getLooper().quit();
        }

        if (SyncService.isSyncDisabledTemporarily()) {
            SyncService.disableSyncTemporarily(false);
        }

        super.onDestroy();
    }

    /**
     * The new intent is only logged; it is neither stored with setIntent nor acted on.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        LOGGER.warn("onNewIntent - called; an intent tried to start another LandingActivity while we were already showing one");
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Called by the back-stack listener; refreshToolbar lets the toolbar follow the new fragment.
     */
    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
        refreshToolbar();
    }

    /**
     * Request code 1 is the password-change web page; on success its tracking runs and two
     * notifications are cancelled. The Smart Lock code returns early. REQUEST_CODE_QA requeues the
     * bootstrap fetch without getBootstrapInfo's availability check. Every other path then
     * forwards the result to the current fragment, if any.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            //getting result from the password change webview
            if (resultCode == RESULT_OK) {
                LOGGER.debug("onActivityResult()::came back from webview with successful password change");
                GATracker.trackEvent("internal_android_show", getGAName(), "/BckWVEnterPassword", 0L);
                SystemService.notificationManager(getApplicationContext()).cancel(4);
                SystemService.notificationManager(getApplicationContext()).cancel(14);
            }
        } else if (requestCode == RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK) {
            if (resultCode == RESULT_OK) {
                // The credential is read under the Play services credential key; since the user
                // picked it, the login shows errors.
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                onCredentialRetrieved(credential, true);
            }
            // Otherwise the user has canceled the dialog, so we stop trying to log in.
            return;
        } else if (requestCode == REQUEST_CODE_QA) {
            EvernoteService.enqueue(new Intent("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO"));
            mBootstrapLoading = true;
            refreshToolbar();
        }

        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Payloads carrying a cmic, wechat or yx token skip the parameter check; others need a
     * username plus a password or authToken. A username equal to a stored account's email or
     * username sends REAUTHENTICATE for that user id; otherwise LOG_IN. The result returns as
     * LOGIN_RESULT to handleLoginResult.
     */
    @Override
    public void loginAction(EvernoteSession.LoginPayload payload) {
        if (!TextUtils.isEmpty(payload.cmicAuthToken)
                || !TextUtils.isEmpty(payload.wechatAuthToken)
                || !TextUtils.isEmpty(payload.yxAuthToken)) {

        } else if (TextUtils.isEmpty(payload.username)
                || (TextUtils.isEmpty(payload.password) && TextUtils.isEmpty(payload.authToken))) {
            LOGGER.error("loginAction() called without proper params");
            return;
        }

        // Username and password are kept in prefs with auto-retry on, so onResume can restart the
        // login after a registration; handleLoginResult clears the password unless a registration
        // phase succeeded, and exitActivityOnSuccessfulLogin clears all three.
        Pref.LOGIN_PREF_ATTEMPTED_USER.setValue(payload.username);
        Pref.LOGIN_PREF_ATTEMPTED_PASS.setValue(payload.password);
        Pref.LOGIN_PREF_AUTO_RETRY.setValue(true);

        Intent intent = null;
        AppAccount appAccountExist = null;
        for (AppAccount appAccount : Global.accountManager().getAccounts()) {
            // The first account whose email or username equals the payload username wins.
            if (TextUtils.equals(appAccount.info().getUserEmail(), payload.username) || TextUtils.equals(appAccount.info().getUsername(), payload.username)) {
                appAccountExist = appAccount;
                break;
            }
        }

        if (appAccountExist != null) {
            intent = new Intent("com.obnevio.everconnection.action.REAUTHENTICATE");
            // Re-authenticating an existing account asks the service to keep that account's prefs.
            intent.putExtra("clear_prefs", false);
            intent.putExtra("userid", appAccountExist.getUserId());
        } else {
            intent = new Intent("com.obnevio.everconnection.action.LOG_IN");
            // A login for an unknown account clears the pref marking a Google login in progress.
            Pref.LOGIN_GOOGLE_UNDERGOING.clear();
        }

        payload.putIntoIntent(intent);

        // Port 0 is set on every login intent here and in loginOpenId.
        intent.putExtra("port", 0);

        EvernoteService.enqueue(intent);

        // The progress dialog stays until a result handler hides it; the login flag stops onResume
        // from starting a retry meanwhile.
        showGenericProgressDialog();
        mLogin.setLoginProgressStatus(true);
    }

    /**
     * Queues RESET_PASSWORD for the username and email and shows dialog 1651 until
     * handleResetPasswordResult removes it; mShouldShowDialog lets onResume reshow it.
     */
    @Override
    public void resetPasswordAction(String username, String email) {
        mLogin.setResetPasswordInProgress(true);
        mLogin.setResetPasswordSucceeded(false);

        GATracker.trackEvent("internal_android_show", getGAName(), "/reset_password", 0L);
        Intent intent = new Intent("com.obnevio.everconnection.action.RESET_PASSWORD");
        intent.putExtra("username", username);
        intent.putExtra("email", email);
        Global.accountManager().putAccount(intent, Global.accountManager().getAccount());
        EvernoteService.enqueue(intent);

        mCurrentDialog = 1651;
        mShouldShowDialog = true;
        betterShowDialog(1651);
    }

    /**
     * Shows the signing-out dialog 981, marks logout in progress for onResume, and queues LOG_OUT;
     * handleLogoutResult ends the flow.
     */
    @Override
    public void logoutAction() {
        mCurrentDialog = 981;
        mShouldShowDialog = true;
        betterShowDialog(mCurrentDialog);

        Login.getInstance().setLogoutInProgress(true);

        Intent intent = new Intent();
        intent.setAction("com.obnevio.everconnection.action.LOG_OUT");
        Global.accountManager().putAccount(intent, Global.accountManager().getAccount());
        EvernoteService.enqueue(intent);
    }

    /**
     * The result is RESULT_OK with the current account attached; with stayAlive the intent also
     * carries action "inline-data" and data STAY_ALIVE. An account-manager result with
     * KEY_BOOLEAN_RESULT false is stored before finish reports it.
     */
    @Override
    public void exitActivity(boolean stayAlive) {
        LOGGER.info("exitActivity()::stayAlive=" + stayAlive);

        Intent intent = new Intent();
        if (stayAlive) {
            intent = intent.setAction("inline-data").putExtra("data", STAY_ALIVE);
        }

        Global.accountManager().putAccount(intent, getAccount());

        setResult(RESULT_OK, intent);

        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        setAccountAuthenticatorResult(result);

        finish();
    }

    /**
     * Ends with RESULT_CANCELED and sets no account-manager bundle, so a waiting account-manager
     * caller is told the request was canceled unless a result was stored earlier.
     */
    public void exitActivitySoft() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Every finish goes through here, so a valid account-manager response always receives either
     * the stored result bundle or ERROR_CODE_CANCELED before the activity closes.
     */
    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse.hasValidAccountAuthenticatorResponse()) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse.destroyAccountAuthenticatorResponse();
        }

        super.finish();
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    // Verify network connectivity, show dialog on network unreachability
    // @return - true if NetworkUnreachable, false if reachable
    @Override
    public boolean showErrorIfNoNetwork(int forDlgCode) {
        // The dialog id comes from the caller while the message is always the unreachable-network
        // text; mCurrentDialog records the id.
        if (Utils.isNetworkUnreachable(this)) {
            LOGGER.debug("startAutoRegistration(): network unreachable, launching REGISTRATION_ERROR dialog");
            msDialogMessage = getString(R.string.network_is_unreachable);
            mCurrentDialog = forDlgCode;
            betterShowDialog(forDlgCode);
            return true;
        }
        return false;
    }

    /**
     * Show dialog unless the activity is finishing, otherwise mark it as pending to be shown on resume
     */
    private void showDialogIfPossible(int dialogToBeShown) {
        // mCurrentDialog is set in both cases so onResume knows which dialog to reshow when the
        // show was deferred.
        mCurrentDialog = dialogToBeShown;
        if (!isFinishing()) {
            betterShowDialog(dialogToBeShown);
        } else {
            mShouldShowDialog = true;
        }
    }

    // Stores the email validation failure message for the error dialog and the registration fragment's popup
    private void updateErrorDialogForEmailValidationFailure(String message) {
        msDialogMessage = message;
        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        // Only a RegistrationFragment receives the popup text; other fragments see the message
        // only through msDialogMessage.
        if (baseAuthFragment instanceof RegistrationFragment) {
            RegistrationFragment regFrag = (RegistrationFragment) baseAuthFragment;
            regFrag.msPopupMessage = message;
        }
    }

    /**
     * Dialog 977 reads msDialogMessage, so it is set before the show.
     */
    public void showLoginError(String errorMessage) {
        msDialogMessage = errorMessage;
        LOGGER.debug("showLoginError(): showing LOGIN_ERROR dialog");
        showDialogIfPossible(977);
    }

    @Override
    public void showRegisterError(String errorMessage) {
        msDialogMessage = errorMessage;
        LOGGER.debug("showRegisterError() launching REGISTRATION_ERROR dialog");
        showDialogIfPossible(1052);
    }

    /**
     * Skips the show only when 1055 is both recorded and visible, so repeated calls do not stack
     * dialogs; mShouldShowDialog lets onResume restore it.
     */
    @Override
    public void showGenericProgressDialog() {
        boolean alreadyShowing = mCurrentDialog != null
                && mCurrentDialog == 1055 && isDialogShowing(1055);
        if (!alreadyShowing) {
            mCurrentDialog = 1055;
            mShouldShowDialog = true;
            betterShowDialog(1055);
        }
    }

    @Override
    public void showProgress() {
        showGenericProgressDialog();
    }

    /**
     * Complete landing for successfully logged in user, eventually starting
     * {@link HomeActivity}
     */
    @Override
    public void exitActivityOnSuccessfulLogin() {

        // The revoked-token job is cancelled before the mExiting guard, so every call cancels it
        // even when the rest is skipped.
        RevokedAuthTokenJob.cancelJob(Global.accountManager().getAccount());

        if (mExiting) {
            return;
        } else {
            mExiting = true;
        }

        if (isSoftKeyboardVisible()) {
            KeyboardUtil.hideKeyboardWithCurrentFocus(LandingActivity.this);
            LOGGER.debug("exitActivityOnSuccessfulLogin(): hide keyboard");
        }

        // Hiding the progress dialog also clears any pending dialog state before the activity
        // exits.
        hideGenericProgressDialog();

        LOGGER.debug("exitActivityOnSuccessfulLogin");
        if (mReauth) {
            SystemService.notificationManager(getApplicationContext()).cancel(4);
            SystemService.notificationManager(getApplicationContext()).cancel(14);
        }
        LOGGER.info("exitActivityOnSuccessfulLogin() status Success");
        mLogin.setAuthenticationStatus(true);
        mLogin.clearOldLoginData();

        // The class loader is set so the nested parcelable intent can be unpacked from the extras.
        getIntent().setExtrasClassLoader(getClass().getClassLoader());
        Intent preservedIntent = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        // Usable when its action is non-empty and not a login, view or edit action, or when it has
        // no action but an explicit component. Example: action VIEW_NOTE gives false; an intent
        // with only a component gives true.
        boolean canUsePreservedIntent = preservedIntent != null &&
                (canUsePreservedAction(preservedIntent.getAction()) || canUsePreservedIntent(preservedIntent));

        if (!getIntent().getBooleanExtra(EXTRA_FORCE_NO_HOME, false)) {
            LOGGER.debug("exitActivityOnSuccessfulLogin - isTaskRoot branch");
            Intent homeActivityIntent;

            if (canUsePreservedIntent) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; using preserved intent.");
                homeActivityIntent = preservedIntent;
            } else {
                homeActivityIntent = new Intent(this, HomeActivity.class);
            }

            // setFlags replaces any flags the preserved intent already carried with
            // FLAG_ACTIVITY_CLEAR_TASK.
            if (!isTaskRoot()) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - we are not the task root, setting flag FLAG_ACTIVITY_CLEAR_TASK");
                homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            homeActivityIntent.putExtra(EXTRA_FORCE_NO_REDIRECT_TO_MAIN, getIntent().getBooleanExtra(EXTRA_FORCE_NO_REDIRECT_TO_MAIN, false));
            startActivity(homeActivityIntent);
        }

        BaseAuthFragment fragment = getCurrentFragment();
        // The first-launch tutorial is considered only when the current fragment is one of these
        // four types; it receives the preserved intent only when that intent was usable.
        if (fragment instanceof RegistrationFragment
                || fragment instanceof LoginFragment
                || fragment instanceof StateFragment
                || fragment instanceof BobLandingFragment) {

            if (TutorialManager.INSTANCE.shouldShowFirstLaunch()) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - starting tutorial branch");

                if (canUsePreservedIntent) {
                    LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; passing to the TutorialManager");
                } else {
                    LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is not okay;" +
                            " starting the regular tutorial without it");
                }

                SkittleFleHelper.startFirstLaunchTutorial(
                        getAccount(), canUsePreservedIntent ? preservedIntent : null);
            }
        }

        EvernoteEmployeeDialogActivity.launchIfNeeded(this);

        // Re-authentication ends with RESULT_CANCELED via exitActivitySoft; a first login ends
        // with RESULT_OK via exitActivity.
        if (mReauth) {
            exitActivitySoft();
        } else {
            exitActivity(false);
        }

        // The one-click URL is read before the registration prefs are cleared so it can be
        // attached to the signed-in account below.
        Pref.StringPref setPasswordUrlPref = Pref.REG_PREF_SET_PASSWORD_URL;
        String tempOneClickUrl = setPasswordUrlPref.getValue();

        Pref.LOGIN_PREF_ATTEMPTED_USER.clear();
        Pref.LOGIN_PREF_ATTEMPTED_PASS.clear();
        Pref.LOGIN_PREF_AUTO_RETRY.clear();

        // clear email, user id and pass from sign up
        Pref.REG_PREF_ATTEMPTED_EMAIL.clear();
        Pref.REG_PREF_ATTEMPTED_USER_ID.clear();
        Pref.REG_PREF_ATTEMPTED_PASS.clear();
        Pref.REG_PREF_ONE_CLICK.clear();
        setPasswordUrlPref.clear();

        // The URL is stored with the current time as the one-click creation date; nothing is
        // stored when the account manager or its account info is null.
        if (tempOneClickUrl != null) {
            AppAccountInfo info = null;
            AppAccountManager accountManager = Global.accountManager();
            if (accountManager != null) {
                info = accountManager.getAccount().info();
            }
            if (info != null) {
                info.setOneClickPasswordUrl(tempOneClickUrl);
                info.setOneClickAccountCreationDate(new Date().getTime());
            }
        }
    }

    // Used by exitActivityOnSuccessfulLogin(). Determines whether the action of the preserved intent can be used
    // in the case of a fresh, successful sign-up or login.
    private boolean canUsePreservedAction(String action) {
        return (!TextUtils.isEmpty(action) && !action.equals("com.obnevio.everconnection.action.LOGIN")
                && !action.equals("com.obnevio.everconnection.action.VIEW_NOTE")
                && !action.equals("com.obnevio.everconnection.intent.action.VIEW") && !action.equals(Intent.ACTION_VIEW) && !action.equals(Intent.ACTION_EDIT)
                && !action.equals("com.obnevio.everconnection.action.LOGIN"));
    }

    // Determines if we have an explicit component mapped out in the preservedIntent, e.g. calling a
    // specific activity location against the intent instead of action
    private boolean canUsePreservedIntent(Intent preservedIntent) {
        return TextUtils.isEmpty(preservedIntent.getAction()) && preservedIntent.getComponent() != null;
    }

    /**
     * Success needs status 1 and a wrapper whose info has at least one profile: then the error
     * clears, used emails are copied, the fragment is told unless it is being removed, and promos
     * download. Any other case, including a null intent (status 0), sets a network or server error
     * message and passes it to the fragment.
     */
    @Override
    public void handleBootstrapResult(Intent intent) {
        mBootstrapLoading = false;
        LOGGER.debug("handleBootstrapResult()");
        // An exited activity returns before any fragment call, though mBootstrapLoading was
        // already cleared above.
        if (mbIsExited) {
            return;
        }
        BaseAuthFragment baseAuthFragment = getCurrentFragment();

        int bootstrapStatus = 0;
        if (intent != null) {
            bootstrapStatus = intent.getIntExtra("status", 0);
        }

        BootstrapSession.BootstrapInfoWrapper wrapper = null;
        if (1 == bootstrapStatus) {
            LOGGER.debug("handleBootstrapResult() was successful");
            wrapper = Login.getInstance().getLastBootstrapInfoWrapper();

            if (null != wrapper) {
                LOGGER.debug("handleBootstrapResult() reading data from wrapper");
                BootstrapInfo info = wrapper.getBootstrapInfo();

                if (null != info && null != info.getProfiles() && info.getProfiles().size() > 0) {
                    mBootstrapError = null;

                    mUsedAccountEmails = wrapper.getUsedAccountEmails();

                    if (baseAuthFragment != null && !baseAuthFragment.isRemoving()) {
                        LOGGER.debug("bootstrapInfoReceived call on fragment:" + baseAuthFragment);
                        baseAuthFragment.bootstrapInfoReceived(info);
                        refreshToolbar();
                    }
                    // The promo download runs on its own thread, off the UI thread, after the
                    // fragment has been told.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            PromoUtil promoUtil = new PromoUtil();
                            promoUtil.downloadNewPromos(getAccount(), LandingActivity.this, false);
                        }
                    };
                    thread.start();
                    return;
                }
            }
        }
        if (Utils.isNetworkUnreachable(getApplicationContext())) {
            mBootstrapError = getString(R.string.contacting_server_failed_network);
        } else {
            mBootstrapError = getString(R.string.contacting_server_failed);
        }
        if (baseAuthFragment != null) {
            baseAuthFragment.bootstrapErrorReceived(mBootstrapError);
        }
        refreshToolbar();
    }

    /**
     * Delegates only when the current fragment handles captchas; with any other fragment the
     * result is false.
     */
    @Override
    public boolean handleCaptchaResult(Intent intent) {
        boolean result = false;
        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        if (baseAuthFragment instanceof LandingInterfaces.CaptchaHandler) {
            result = ((LandingInterfaces.CaptchaHandler) baseAuthFragment).handleCaptchaResult(intent);
        }
        return result;
    }

    /**
     * True for the three Wechat fragments, and for the reset-password or two-factor fragment only
     * when its Wechat flag is set, which showFragment copies from this check when creating them.
     */
    public boolean isDoingWechatLogin() {
        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        return (baseAuthFragment instanceof WechatCreateWithMobileFragment) || (baseAuthFragment instanceof LoginFragmentFromWechat) || (baseAuthFragment instanceof RegistrationFragmentFromWechat)
                || (baseAuthFragment instanceof ResetPasswordFragmentFullScreen && ((ResetPasswordFragmentFullScreen) baseAuthFragment).ismIsDoingWechat())
                || (baseAuthFragment instanceof TwoFactorFragment && ((TwoFactorFragment) baseAuthFragment).ismIsDoingWechat());
    }

    /**
     * validateEmail also stores an error message when the address fails, so a phone-number sign-up
     * leaves msDialogMessage changed.
     */
    private void doGaForWechatRegistration(String email) {
        if (validateEmail(email)) {
            GATracker.trackEvent("account_signup", "success_wechat_signup", "signup_with_email");
        } else {
            GATracker.trackEvent("account_signup", "success_wechat_signup", "signup_with_phone");
        }
    }

    /**
     * Flow: tracking first; the current fragment may consume the result unless the login came from
     * Smart Lock; status 4 opens two-factor, 5 opens SSO, 1 finishes the login, two error codes
     * start OpenID association or SSO, anything else shows an error. Returns true only when the
     * fragment consumed it.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        mLogin.setLoginProgressStatus(false);
        // The attempt has ended: only onResume's sign-in again after a registration reads the
        // stored password, so it is kept for that alone.
        if (!mLogin.getRegistrationPhaseSucceeded()) {
            Pref.LOGIN_PREF_ATTEMPTED_PASS.clear();
        }

        int status = intent.getIntExtra("status", 0);
        String code = intent.getStringExtra("error");

        LOGGER.info("handleLoginResult() started");
        // The Google registration token is cleared on every login result, whatever its status.
        Pref.REG_PREF_GOOGLE_TOKEN.clear();

        if (mLoggingInFromSmartLockCredentials && status == 1) {
            GATracker.trackEvent("internal_android_login", "smart_lock", "success");
        }

        if (AutofillTest.Companion.showAutofill()) {
            GATracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_login_success");
        }

        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        if (baseAuthFragment instanceof LandingInterfaces.LoginHandler &&
                !mLoggingInFromSmartLockCredentials) {
            if (((LandingInterfaces.LoginHandler) baseAuthFragment).handleLoginResult(intent)) {
                hideGenericProgressDialog();
                return true;
            }
        }

        // intercept the two factor status, hide the progress dialog, and redirect to the two factor
        // dialog
        if (status == 4) {
            hideGenericProgressDialog();
            Intent currentIntent = getIntent();
            // The result extras are merged into the activity's own intent, so they stay available
            // through getIntent() for the fragment shown next.
            currentIntent.putExtras(intent.getExtras());
            setIntent(currentIntent);
            Bundle bundle = new Bundle();
            if (intent.hasExtra("token_payload")) {
                bundle.putString("token_payload", intent.getStringExtra("token_payload"));
            }
            if (mReauth) {
                AppAccount account = Global.accountManager().getAccount();
                if (account.isValid()) {
                    // "reauth" is true only when the two-factor user id equals the current valid
                    // account's; a missing userid extra compares as 0.
                    bundle.putBoolean("reauth", account.getUserId() == intent.getIntExtra("userid", 0));
                }
            }
            showFragment(TWO_FACTOR_FRAGMENT_TAG, bundle);
        } else if (status == 5) {
            hideGenericProgressDialog();
            Login.getInstance().setCheckSSOWithUser(true);
            Intent currentIntent = getIntent();
            currentIntent.putExtras(intent.getExtras());
            setIntent(currentIntent);
            showFragment(SSO_FRAGMENT_TAG);
        } else if (status == 1) {
            handleLoginAfterWechatBinding(intent);
        } else if (getString(R.string.sso_associate_desc).equals(code)) {
            startOpenIdAssociation(intent.getStringExtra("extra"));
            hideGenericProgressDialog();
        } else if (getString(R.string.sso_authentication_required).equals(code)) {
            BobLandingFragment.startBobSso(new EvernoteSession.LoginPayload(intent), LandingActivity.this);
            hideGenericProgressDialog();
        } else {
            hideGenericProgressDialog();
            code = intent.getStringExtra("error");
            // A silent Smart Lock attempt hides its first error and clears the switch, so the next
            // failure shows again.
            if (!mDontShowErrorsForLogin) {
                showLoginError(code);
            } else {
                mDontShowErrorsForLogin = false;
            }

            // For invalid username, invalid password or unsupported version, auto-retry and the
            // set-password URL are cleared; any other error leaves auto-retry on for onResume's
            // post-registration retry.
            if (code != null && (code.equals(getString(R.string.invalid_username))
                    || code.equals(getString(R.string.invalid_password))
                    || code.equals(getString(R.string.version_unsupported_dlg)))) {
                Pref.REG_PREF_SET_PASSWORD_URL.clear();
                Pref.LOGIN_PREF_AUTO_RETRY.clear();
            } else {
                Pref.LOGIN_PREF_AUTO_RETRY.setValue(true);
            }
        }
        return false;
    }

    /**
     * Finishes a successful login; during a Wechat login the account is bound with Wechat first.
     */
    private void handleLoginAfterWechatBinding(Intent intent) {

        // The account is taken from the result intent, or the active account when the intent names
        // none.
        final AppAccount account = Global.accountManager().getAccountOrActive(intent);

        if (isDoingWechatLogin()) {
            // When the stored create result code is 1026 and LoginFragment.WECHAT_CREATE_ACCOUNT
            // is set, that static flag is cleared and the login finishes without binding.
            if (LandingActivityV7.wechatV2CreateResultCode == 1026 && LoginFragment.WECHAT_CREATE_ACCOUNT) {
                LoginFragment.WECHAT_CREATE_ACCOUNT = false;
                handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
            } else {
                // bindAccountWithWechat is empty in this class, so unless a subclass overrides it
                // and calls the listener, the Wechat login never reaches handleLoginSuccess.
                bindAccountWithWechat(new WechatOperationCommonListener() {

                    @Override
                    public void onOperationFinished(JSONObject result) {
                        hideGenericProgressDialog();

                        // Code 200 tracks success and finishes the login; 423 shows dialog 1063;
                        // every other code still switches to the account and finishes the login.
                        int errorCode = result.optInt("code");
                        if (errorCode == 200) {
                            GATracker.trackEvent("account_login", "wechat_login", "success_login_to_connect");

                            setAccount(account, false);
                            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                        } else if (errorCode == BIND_BINDED_TO_ANOTHER_ACCOUNT) {
                            betterShowDialog(1063);
                        } else {
                            // bind error
                            // 忽略绑定失败异常，将账号直接切换为登录的微信账号
                            setAccount(account, false);
                            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                        }
                    }
                });
            }
        } else {
            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
        }
    }

    /**
     * Subclasses complete the login here; the flag tells whether Smart Lock credentials were used.
     */
    public abstract void handleLoginSuccess(AppAccount account, boolean loginWithSmartLockCredentials);

    /**
     * Ends the logout started by logoutAction or detected in onResume: removes dialog 981, clears
     * dialog state, cancels two notifications, unregisters the receiver, starts
     * NavigationManager.Main's activity with FLAG_ACTIVITY_CLEAR_TOP, and finishes.
     */
    @Override
    public boolean handleLogoutResult(Intent intent) {
        Login.getInstance().setLogoutInProgress(false);

        betterRemoveDialog(981);
        mCurrentDialog = null;
        mShouldShowDialog = false;

        SystemService.notificationManager(getApplicationContext()).cancel(4);
        SystemService.notificationManager(getApplicationContext()).cancel(14);
        cleanup();
        startActivity(new Intent(this, NavigationManager.Main.getActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return false;
    }

    /**
     * Dialog 1651 is removed before the fragment sees the result; if the fragment does not consume
     * it, a snackbar shows success for status 1 or the "error" extra otherwise.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        betterRemoveDialog(1651);
        mCurrentDialog = null;
        mShouldShowDialog = false;

        mLogin.setResetPasswordInProgress(false);
        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        if (baseAuthFragment instanceof LandingInterfaces.ResetPasswordHandler &&
                ((LandingInterfaces.ResetPasswordHandler) baseAuthFragment).handleResetPasswordResult(intent)) {
            return true;
        }
        final Bundle extras = intent.getExtras();
        if (extras.getInt("status", 0) == 1) {
            SnackbarUtils.showSnackbar(getRootView(), R.string.password_reset_success, 0);
        } else {
            SnackbarUtils.showSnackbar(getRootView(), extras.getString("error"), 0);
        }
        return false;
    }

    /**
     * Hook for subclasses; LandingReceiver calls it when the bootstrap profile selection changes.
     */
    public void onActionBootstrapProfileSelectionChanged() {

    }

    /**
     * Hook for subclasses; LandingReceiver passes the WECHAT_CODE extra here.
     */
    public void onWechatCodeReturned(String wechatCode) {

    }

    /**
     * On success: marks a new user, updates prefs, stores the password URL, then logs in, by
     * OpenID when a Google token was saved, otherwise with the attempted email and password. On
     * failure: error dialog 1052, then either an email conflict is noted or OpenID association
     * starts for the email.
     */
    @Override
    public boolean handleRegistrationResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);

        LOGGER.info("handleRegistrationResult() started");

        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        if (baseAuthFragment instanceof LandingInterfaces.RegistrationHandler) {
            if (((LandingInterfaces.RegistrationHandler) baseAuthFragment).handleRegistrationResult(intent)) {
                hideGenericProgressDialog();
                return true;
            }
        }

        if (status == 1) {
            if (AutofillTest.Companion.showAutofill()) {
                GATracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_success");
            }

            LOGGER.info("handleRegistrationResult() success");
            GATracker.trackEvent("internal_android_register", "success", "registration", 0L);

            String passwordUrl = intent.getStringExtra("passwordUrl");
            LOGGER.info("setting new user to true");
            Evernote.setNewUser(true);
            Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.setValue(1);
            Pref.USER_FIRST_LANDING.setToNow();

            // The attempted values and Google token are read before REG_PREF_GOOGLE_TOKEN is
            // cleared just below.
            String attemptedEmail = Pref.REG_PREF_ATTEMPTED_EMAIL.getValue();
            String attemptedPass = Pref.REG_PREF_ATTEMPTED_PASS.getValue();
            String googleRegisteredPayload = Pref.REG_PREF_GOOGLE_TOKEN.getValue();


            // clear out our one-click url
            Pref.REG_PREF_ONE_CLICK.clear();

            Pref.REG_PREF_GOOGLE_TOKEN.clear();
            Pref.REG_PREF_SET_PASSWORD_URL.setValue(passwordUrl);
            Pref.USER_INACTIVE_NOTIFICATION_SENT.clear();

            // A failed version lookup is ignored and leaves REGISTRATION_APP_VERSION unchanged.
            try {
                String appName = getPackageName();
                Pref.REGISTRATION_APP_VERSION.setValue(getPackageManager().getPackageInfo(appName, 0).versionName);
            } catch (Exception e) {
            }

            if (googleRegisteredPayload != null) {
                loginOpenId(googleRegisteredPayload, true);
            } else {
                // attempt to login after the registration
                final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload()
                        .setUsername(attemptedEmail)
                        .setPassword(attemptedPass);

                // This login's result returns to handleLoginResult; the registration prefs it used
                // stay until exitActivityOnSuccessfulLogin clears them.
                loginAction(payload);
                doGaForWechatRegistration(attemptedEmail);
            }
        } else {
            boolean emailConflict = RegistrationUtil.isEmailConflict(intent);
            boolean needsToAssociate = RegistrationUtil.isOpenIdAssociationNeeded(intent);
            if (intent.hasExtra("email")) {
                mEmailTryingToRegister = intent.getStringExtra("email");
            }
            hideGenericProgressDialog();
            showRegisterError(intent.getStringExtra("error"));
            if (emailConflict) {
                mHadPreviousRegistrationFailure = true;
            } else if (needsToAssociate && mEmailTryingToRegister != null) {
                startOpenIdAssociation(mEmailTryingToRegister);
            }
        }
        return false;
    }

    /**
     * On success, a client_version of "1" registers in the app through register(url); any other
     * value, including none, hides the progress dialog and opens the web sign-up page for the
     * selected bootstrap profile's host. Failure shows dialog 1052 with the "error" extra.
     */
    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);
        LOGGER.info("handleRegistrationUrlsResult() started");

        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        if (baseAuthFragment instanceof LandingInterfaces.RegistrationHandler) {
            if (((LandingInterfaces.RegistrationHandler) baseAuthFragment).handleRegistrationUrlsResult(intent)) {
                hideGenericProgressDialog();
                return true;
            }
        }

        if (status == 1) {
            LOGGER.info("handleRegistrationUrlsResult() status: success");
            String clientVersion = intent.getStringExtra("client_version");
            if ("1".equals(clientVersion)) {
                register(intent.getStringExtra("register_url"));
            } else {
                hideGenericProgressDialog();
                startActivity(WebActivity.createWebActivityIntent(
                        this,
                        Uri.parse(ServiceURLs.getSignupUrl("https://" + Login.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost()))));
            }
        } else {
            // dismiss progress dialog
            hideGenericProgressDialog();

            LOGGER.debug("handleRegistrationUrlsResult() launching REGISTRATION_ERROR dialog");
            msDialogMessage = intent.getStringExtra("error");
            // The assignment inside the call records 1052 as the current dialog while showing it.
            betterShowDialog(mCurrentDialog = 1052);
            GATracker.trackEvent("internal_android_register", "failure", "registrationUrls", 0L);
        }
        return false;
    }

    /**
     * The result returns as GET_REGISTRATION_URLS_RESULT to handleRegistrationUrlsResult.
     */
    @Override
    public void requestRegistrationUrls() {
        EvernoteService.enqueue(new Intent("com.obnevio.everconnection.action.GET_REGISTRATION_URLS"));
    }

    /**
     * If finishing the last step of registration, complete the registration
     * with the EDAM service
     */
    public void register(String url) {
        // Every registration input comes from REG_PREF values; the one-click flag becomes the
        // "auto_register" extra.
        String email = Pref.REG_PREF_ATTEMPTED_EMAIL.getValue();
        String userId = Pref.REG_PREF_ATTEMPTED_USER_ID.getValue();
        String pass = Pref.REG_PREF_ATTEMPTED_PASS.getValue();
        String mobile = Pref.REG_PREF_ATTEMPTED_MOBILE.getValue();
        String code = Pref.REG_PREF_ATTEMPTED_OTP.getValue();
        boolean isOneClick = Pref.REG_PREF_ONE_CLICK.getValue();

        // Registration in progress stops onResume from starting a login; phase-succeeded is reset
        // so an automatic login only follows a new success.
        mLogin.setRegistrationInProgress(true);
        mLogin.setRegistrationPhaseSucceeded(false);

        Intent registerIntent = new Intent("com.obnevio.everconnection.action.REGISTER");
        registerIntent.putExtra("auto_register", isOneClick);
        registerIntent.putExtra("register_url", url);
        registerIntent.putExtra("email", email);
        registerIntent.putExtra("username", userId);
        registerIntent.putExtra("password", pass);
        registerIntent.putExtra("mobile_number", mobile);
        registerIntent.putExtra("verify_code", code);
        // A pending Google OpenID payload turns this into an OpenID registration and is consumed
        // here.
        if (null != mGoogleIdResult) {
            registerIntent.putExtra("EXTRA_OPENID_PAYLOAD", mGoogleIdResult);
            registerIntent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", "GOOGLE");
            registerIntent.putExtra("EXTRA_OPENID_TERMS", true);
            registerIntent.putExtra("EXTRA_OPENID_REGISTER", true);
            registerIntent.putExtra("reauth", mReauth);
            mGoogleIdResult = null;
        }

        EvernoteService.enqueue(registerIntent);
        showGenericProgressDialog();
    }

    @Override
    public boolean showFragment(String tag) {
        return showFragment(tag, null);
    }

    /**
     * A null tag returns true and does nothing; while paused the tag is stored for onResume,
     * keeping only the latest tag and dropping args. SSO_FRAGMENT_TAG is added over R.id.root; the
     * other known tags are shown with show on the back stack. An unknown tag returns false but
     * still clears mFragmentToShow.
     */
    @Override
    public boolean showFragment(@Nullable final String tag, @Nullable final Bundle args) {
        if (tag == null) {
            return true;
        }
        if (mIsPaused) {
            mFragmentToShow = tag;
            return true;
        }

        mFragmentToShow = null;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        BaseAuthFragment baseAuthFragment = null;

        switch (tag) {
            case SSO_FRAGMENT_TAG:
                baseAuthFragment = new AskSSOFragment<>();
                baseAuthFragment.setDialogMode(true);
                // Kill the old SSO reminder and replace it
                if (mCurrentFragment != null && mCurrentFragment.isDialogMode()) {
                    LOGGER.debug("showFragment(): SSO_FRAGMENT_TAG:" + mCurrentFragment);
                    mCurrentFragment.dismiss();
                    mCurrentFragment = null;
                }
                // A Google SSO fragment still showing is dismissed too, so only the new SSO prompt
                // remains.
                final Fragment fragment = mFragmentManager.findFragmentByTag(SSO_FRAGMENT_TAG_GOOGLE);
                if (fragment instanceof SSOLoginFragment) {
                    ((SSOLoginFragment) fragment).dismiss();
                }
                findViewById(R.id.root).bringToFront();
                transaction.add(R.id.root, baseAuthFragment, tag);
                transaction.addToBackStack(tag);
                // commitAllowingStateLoss lets this run even after the activity's state was saved.
                transaction.commitAllowingStateLoss();
                mInputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            case TWO_FACTOR_FRAGMENT_TAG:
                // The Wechat flag is read before the new fragment becomes current, so it reflects
                // the fragment being replaced.
                baseAuthFragment = new TwoFactorFragment<>();
                ((TwoFactorFragment) baseAuthFragment).setmIsDoingWechat(isDoingWechatLogin());
                break;
            case CAPTCHA_FRAGMENT_TAG:
                baseAuthFragment = new CaptchaFragment<>();
                break;
            case RESET_FRAGMENT_TAG:
                baseAuthFragment = new ResetPasswordFragmentFullScreen();
                ((ResetPasswordFragmentFullScreen) baseAuthFragment).setIsDoingWechat(isDoingWechatLogin());
                break;
            case MOBILE_RESET_VERIFY_TAG:
                baseAuthFragment = new MobileResetVerifyFragment<>();
                break;
            case SSO_FRAGMENT_TAG_GOOGLE:
                baseAuthFragment = new SSOLoginFragment<>();
                break;
            case PASSWORD_HELP_FRAGMENT_TAG:
                baseAuthFragment = new PasswordHelpFragment<>();
                break;
        }

        if (baseAuthFragment != null) {
            if (args != null) {
                baseAuthFragment.setArguments(args);
            }

            transaction.addToBackStack(tag);
            // Reset-password and Google SSO fragments are not put in dialog mode; every other
            // fragment shown here is.
            if (!(baseAuthFragment instanceof ResetPasswordFragmentFullScreen) && !(baseAuthFragment instanceof SSOLoginFragment)) {
                baseAuthFragment.setDialogMode(true);
            }
            baseAuthFragment.show(transaction, tag);
            return true;
        }

        return false;
    }

    /**
     * Launch the Open ID login.
     *
     * @param token - the openid token.
     */
    public void loginOpenId(String token) {
        loginOpenId(token, false);
    }

    /**
     * Queues LOG_IN_OPENID with the token as token_payload; isNew marks a login right after
     * registration. mGoogleIdResult is cleared so a later register cannot reuse it.
     */
    public void loginOpenId(String token, boolean isNew) {
        Intent intent = new Intent("com.obnevio.everconnection.action.LOG_IN_OPENID");
        //all openID sessions are tokenPayload
        intent.putExtra("token_payload", token);
        mGoogleIdResult = null;
        intent.putExtra("port", 0);
        intent.putExtra("newuser", isNew);

        EvernoteService.enqueue(intent);

        showGenericProgressDialog();
        mLogin.setLoginProgressStatus(true);
    }

    /**
     * Start the OpenID association with a specific email.
     *
     * @param email - the email address
     */
    public void startOpenIdAssociation(String email) {
        Bundle bundle = new Bundle();
        // The email reaches SSOLoginFragment as its KEY_EMAIL argument.
        bundle.putString("KEY_EMAIL", email);
        showFragment(SSO_FRAGMENT_TAG_GOOGLE, bundle);
    }

    /**
     * Opens host + "/Login.action" with the URL-encoded username and a target of
     * /ChangePassword.action?v1=true; for example the username "a b" is sent as "a+b". Returns
     * false if encoding or launching throws.
     */
    @Override
    public boolean launchResetPasswordWebActivity(String host, String username, int requestCode) {
        try {
            startActivityForResult(WebActivity.createWebActivityIntent(this,
                            Uri.parse(host + "/Login.action?username=" + URLEncoder.encode(username, "UTF-8") + "&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue")),
                    requestCode);
            return true;
        } catch (Exception e) {
            LOGGER.error("launchResetPasswordWebActivity()", e);
            return false;
        }
    }

    /**
     * Connecting alone fetches nothing; loadCredentialsFromSmartLock still checks the tried,
     * resume and logout conditions.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        LOGGER.debug("Smart Lock: onConnected");
        loadCredentialsFromSmartLock();
    }

    /**
     * A reconnect failure is only logged; no other retry follows.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        try {
            mSmartLockClient.reconnect();
        } catch (Exception exception) {
            LOGGER.error("onConnectionSuspended() error reconnecting", exception);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.debug("Connection to Smart Lock service failed.");
    }

    /**
     * Requests saved credentials from Smart Lock once per activity lifecycle, when connected and allowed.
     */
    private void loadCredentialsFromSmartLock() {
        // Skipped when already tried, not connected, not yet allowed by onResume, paused, or after
        // Login records a logout.
        if (mTriedSmartLock ||
                !mSmartLockClient.isConnected() ||
                !mCanUseSmartLock ||
                mIsPaused ||
                Login.getInstance().hasLoggedOut()) {

            if (mTriedSmartLock) {
                LOGGER.debug("Already tried in the current lifecycle of this Activity.");
            }
            if (!mSmartLockClient.isConnected()) {
                LOGGER.debug("Not connected to Smart Lock yet");
            }
            if (!mCanUseSmartLock) {
                LOGGER.debug("Not a flow where we can use Smart Lock");
            }

        } else {
            // Set before the asynchronous request, so a later onConnected cannot send a second
            // one.
            mTriedSmartLock = true;
            CredentialRequest request = new CredentialRequest.Builder()
                    .setSupportsPasswordLogin(true)
                    .build();
            LOGGER.debug("requesting against CredentialsApi");
            Auth.CredentialsApi.request(mSmartLockClient, request).setResultCallback(
                    new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(@NonNull CredentialRequestResult credentialRequestResult) {
                            if (credentialRequestResult.getStatus().isSuccess()) {
                                LOGGER.debug("CredentialsApi callback -- success!");
                                onCredentialRetrieved(credentialRequestResult.getCredential(), false);
                            } else {
                                LOGGER.debug("CredentialsApi callback -- failure.");
                                // Prompt the user to choose a saved credential.
                                resolveResult(credentialRequestResult.getStatus(), RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK);
                            }
                        }
                    });
        }
    }

    /**
     * Existing credentials were found in a user's smart lock. Let's launch an auth attempt for them.
     */
    public void onCredentialRetrieved(Credential credential, boolean showErrors) {
        LOGGER.debug("Credential Retrieved: " + credential.getId());

        EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload()
                .setUsername(credential.getId())
                .setPassword(credential.getPassword());

        // showErrors false, used for automatic retrieval, suppresses the first failure dialog;
        // true, used when the user picked the account, shows it.
        mLoggingInFromSmartLockCredentials = true;
        mDontShowErrorsForLogin = !showErrors;
        loginAction(payload);
    }

    /**
     * Starts the Play services resolution UI unless the status has none or its code is
     * SIGN_IN_REQUIRED; the result comes back to onActivityResult with requestCode.
     */
    public void resolveResult(Status status, int requestCode) {
        LOGGER.debug("Resolving: " + status);
        if (status.hasResolution() && status.getStatusCode() != CommonStatusCodes.SIGN_IN_REQUIRED) {
            LOGGER.debug("STATUS: RESOLVING");
            try {
                status.startResolutionForResult(this, requestCode);
            } catch (IntentSender.SendIntentException e) {
                LOGGER.debug("STATUS: Failed to send resolution.", e);
            }
        } else {
            // The user must create an account or sign in manually.
            LOGGER.debug("STATUS: FAIL");
        }
    }

    @Override
    public boolean validateEmail(String address) {
        String rule = getString(R.string.cant_register);
        boolean isValid = false;

        if (TextUtils.isEmpty(address)) {
            rule = getString(R.string.email_required);
        } else if (address.length() < 6) {
            rule = mPlurr.format(R.string.plural_email_too_short, "N", Integer.toString(6));
        } else if (address.length() > 255) {
            rule = mPlurr.format(R.string.plural_email_too_long, "N", Integer.toString(255));
        } else if (!Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$").matcher(address).matches()) {
            rule = getString(R.string.invalid_email);
        } else {
            isValid = true;
        }

        if (!isValid) {
            updateErrorDialogForEmailValidationFailure(rule);
        }
        return isValid;
    }

    /**
     * With a store messaging invite present, exit waits for a message sync: the receiver is
     * registered on the worker handler and exitActivityOnSuccessfulLogin runs later through
     * handleInviteThreadReceived. Otherwise the exit happens at once. Push binding runs in both
     * cases.
     */
    public void handleFinishLoginSuccess() {
        if (MessageOnboardingHelper.isPlayStoreMessageInvitePresent(this)) {
            mInviteInfo = new MessageInviteInfo();
            mInviteInfo.mThreadId = MessageOnboardingHelper.getThreadIdFromReferralParams(this);
            IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
            this.registerReceiver(mInviteThreadReceiver, filter, null, mWorkerHandler,
                    Context.RECEIVER_NOT_EXPORTED);
            MessageSyncService.startSync(Global.accountManager().getAccount());
        } else {
            exitActivityOnSuccessfulLogin();
        }
        XgPushController.bindAccount(this);
    }

    /**
     * Runs on the worker thread; checks that the invited thread exists locally, setting mThreadId
     * to -1 if not, then continues on the UI thread and unregisters itself. The cursor is closed
     * in finally even if the query throws.
     */
    public final BroadcastReceiver mInviteThreadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("InviteThreadReceiver onReceive() called");
            if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
                LOGGER.debug("got MESSAGE_SYNC_DONE");
                Cursor cursor = null;
                try {
                    if (mInviteInfo != null && mInviteInfo.mThreadId > -1) {
                        cursor = Global.defaultAccount().getQueryHelper().query(EvernoteContract.MessageThreads.CONTENT_URI,
                                new String[]{"message_thread_id"},
                                "message_thread_id=?", new String[]{String.valueOf(mInviteInfo.mThreadId)}, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            // didn't find the thread, null it out so that we
                            // don't try to go to it
                            mInviteInfo.mThreadId = -1;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleInviteThreadReceived();
                        }
                    });
                    try {
                        unregisterReceiver(mInviteThreadReceiver);
                    } catch (Exception e) {

                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };

    /**
     * Starts the invited-user tutorial, attaches mInviteInfo to the preserved intent as
     * MSG_INVITE_INFO_EXTRA, then exits through exitActivityOnSuccessfulLogin with a fast
     * fade-out.
     */
    public void handleInviteThreadReceived() {
        TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.TutorialId.MessagingInvitedNewUser);

        getIntent().setExtrasClassLoader(getClassLoader());
        Intent preservedIntent = getIntent()
                .getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (preservedIntent != null && mInviteInfo != null) {
            preservedIntent.setExtrasClassLoader(getClassLoader());
            preservedIntent.putExtra("MSG_INVITE_INFO_EXTRA", mInviteInfo);
        }

        exitActivityOnSuccessfulLogin();
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    /**
     * Any autofill event marks the email as autofilled; the values themselves are only counted in
     * the log.
     */
    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        LOGGER.debug("onAutofill(): " + values.size());
        mAutofilledEmail = true;
    }

    @Override
    public boolean hasAutofilledEmail() {
        return mAutofilledEmail;
    }

    /**
     * Dispatches each service result to its handler by action. Logout results arrive only in
     * reauth mode, since init adds that action only then; SD card events are tested after the
     * exact actions.
     */
    public class LandingReceiver extends BroadcastReceiver {
        private LandingReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT".equals(action)) {
                handleRegistrationUrlsResult(intent);
            } else if ("com.obnevio.everconnection.action.REGISTER_RESULT".equals(action)) {
                handleRegistrationResult(intent);
            } else if ("com.obnevio.everconnection.action.LOGIN_RESULT".equals(action)) {
                handleLoginResult(intent);
            } else if ("com.obnevio.everconnection.action.LOGOUT_DONE.V2".equals(action)) {
                handleLogoutResult(intent);
            } else if ("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO_RESULT".equals(action)) {
                handleBootstrapResult(intent);
            } else if ("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT".equals(action)) {
                handleResetPasswordResult(intent);
            } else if ("com.obnevio.everconnection.action.GET_CAPTCHA_RESULT".equals(action)) {
                handleCaptchaResult(intent);
            } else if (Intent.ACTION_UMS_CONNECTED.equals(action)) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(action)) {
                // Got SD card ok, clear warning dialogs
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (SDCardManager.isSDCardRemoved(intent)) {
                // SD card was pulled while we're in this activity
                betterRemoveDialog(829);
                betterShowDialog(826);
            } else if ("com.obnevio.everconnection.action.INSTALL_REFERRER".equals(action)) {
                LOGGER.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast received");
            } else if ("com.obnevio.everconnection.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED".equals(action)) {
                onActionBootstrapProfileSelectionChanged();
                return;
            } else if ("com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE".equals(action)) {
                String code = intent.getStringExtra("WECHAT_CODE");
                onWechatCodeReturned(code);
            }
        }
    }

    /**
     * Installs the back-stack listener, reads the device emails, and registers LandingReceiver. On
     * a fresh start (no saved state) it queues LOG_IN_PREP unless re-authenticating and resets
     * Login.
     */
    private void init(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackCount = mFragmentManager.getBackStackEntryCount();
                // When the back stack empties, mCurrentFragment keeps its last value.
                if (backStackCount > 0) {
                    String tag = mFragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                    // findFragmentByTag works here because showFragment uses the same tag as the
                    // back-stack name and the fragment tag.
                    setCurrentFragment((BaseAuthFragment) mFragmentManager.findFragmentByTag(tag));
                }
            }
        });

        mDeviceAccountEmails = Utils.getDeviceEmails();
        if (savedInstanceState == null) {
            if (!mReauth) {
                Intent prepIntent = new Intent("com.obnevio.everconnection.action.LOG_IN_PREP");
                EvernoteService.enqueue(prepIntent);
            }
            Login.getInstance().reset();
        }

        // setup receiver
        mLandingReceiver = new LandingReceiver();
        IntentFilter filter = new IntentFilter();

        // for reauth, we need to know when logout is done.
        if (mReauth) {
            filter.addAction("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        }

        filter.addAction("com.obnevio.everconnection.action.REGISTER_RESULT");
        filter.addAction("com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT");
        filter.addAction("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        filter.addAction("com.obnevio.everconnection.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.everconnection.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED");
        filter.addAction("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
        filter.addAction("com.obnevio.everconnection.action.GET_CAPTCHA_RESULT");
        filter.addAction("com.obnevio.everconnection.action.INSTALL_REFERRER");

        filter.addAction("com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE");

        // A priority only affects the order in which ordered broadcasts are delivered.
        filter.setPriority(3); // high priority
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        this.registerReceiver(mLandingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // The same receiver object also takes SD card events, which LandingReceiver tests after
        // the service actions.
        SDCardManager.registerSDCardReceiver(this, mLandingReceiver);
    }

    /**
     * mCurrentDialog is cleared even if it named another dialog, so a deferred error dialog is
     * forgotten too.
     */
    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(1055);
        mCurrentDialog = null;
        mShouldShowDialog = false;
    }

    @Override
    public void hideProgress() {
        hideGenericProgressDialog();
    }

    @Override
    public String getDeviceEmailList() {
        return mDeviceAccountEmails;
    }

    /**
     * Fills the registration disclaimer text with the sign-up URL.
     */
    public String getDisclaimerText(String signUpUrl) {
        return ServiceURLs.getDisclaimerText(getString(R.string.quick_start_registration_disclaimer), signUpUrl);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Empty here: the listener is never called unless a subclass overrides this.
     */
    public void bindAccountWithWechat(WechatOperationCommonListener listener) {

    }
}
