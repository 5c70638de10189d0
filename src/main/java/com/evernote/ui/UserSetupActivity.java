/*
 * Lets the user set or change the account password, then waits for a background service to report
 * whether it worked. The save button or the Enter key runs handleDone, which checks both fields
 * and enqueues a SETUP_USER intent carrying the password. The result comes back either as a
 * broadcast caught by mBroadcastReceiver or, when the screen was recreated mid-request, through
 * MSG_REFRESH_SETUP_STATE polls of the account's in-progress time and stored result. mSetupRunning
 * blocks new submissions and keeps the save button dimmed. On success, a connected Smart Lock
 * client is first offered the credentials; then doneWithSetupForever finishes with RESULT_OK and a
 * profile screen may follow.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.EvernoteService;
import com.evernote.config.ConfigurationManager;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.SmartLockUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;

import java.util.Date;

/**
 * Activity for allowing the user to set the password of their account.
 */
public class UserSetupActivity extends EvernoteActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final Logger LOGGER = Logger.getLogger("UserSetupActivity");

    public static final int REQUEST_CODE = 100;

    /**
     * Boolean launch extra; when true, doneWithSetupForever sends a desktop-link email, but only
     * if the account has no one-click password URL.
     */
    public static final String EXTRA_SEND_DESKTOP_EMAIL = "SendDesktopEmail";

    // The duration after which we consider the creation not to be in process anymore
    public static final long SETUP_TIMEOUT = 20000L;

    // Instance State
    public static final String SI_SETUP_RUNNING = "SI_SETUP_RUNNING";

    // Handle messages
    public static final int MSG_REFRESH_SETUP_STATE = 1;
    /**
     * Keys for the trimmed contents of both fields, so typed text survives recreation such as a
     * rotation.
     */
    public static final String SI_PASSWORD = "SI_PASSWORD";
    public static final String SI_PASSWORD_VERIFY = "SI_PASSWORD_VERIFY";
    /**
     * Request code for the Smart Lock save flow; onActivityResult matches it and then continues to
     * handleSuccess.
     */
    public static final int RC_SAVE_CREDENTIALS = 3;
    /**
     * Built after onCreate only when ChinaUtils.isNeedGoolePlayService() returns true; otherwise
     * it stays null and success skips credential saving.
     */
    public GoogleApiClient mSmartLockClient;
    // Layout and UI elements
    public EditText mPassword;
    public EditText mPasswordVerify;
    /**
     * Mismatch hint, shown by fading its alpha to 1 and hidden by fading to 0 whenever either
     * field is edited.
     */
    public View mPasswordVerifyFail;

    /**
     * Analytics category from EXTRA_GA_TRACKER_CATEGORY, defaulting to "account", and forwarded to
     * the profile screen.
     */
    public String mCategory;
    /**
     * True while a request is outstanding; handleDone ignores taps while it is set, and the save
     * area stays at 0.5 alpha.
     */
    public boolean mSetupRunning;
    public boolean mEmailDesktopLink;

    public Plurr mPlurr;

    /**
     * Save button container handed out through getCustomView; its alpha shows whether the form can
     * be submitted.
     */
    public LinearLayout mSaveButtonArea;
    public TextView mSaveButton;

    // Handle messages
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SETUP_STATE:
                    // If still running, check again.  Otherwise show success or failure
                    long startTime = getAccount().info().getSetupUserInProgressTime();
                    // A positive start time means the service still marks the request as running.
                    // Polling repeats every 1000 ms until SETUP_TIMEOUT has passed since that
                    // time. For example, a start at t=0 that is checked at t=20500 ms counts as
                    // failed.
                    if (startTime > 0) {
                        if (new Date().getTime() - startTime < SETUP_TIMEOUT) {
                            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_SETUP_STATE, 1000);
                        } else {
                            // If we've been waiting too long, show failure
                            // We got no update after the timeout duration - so
                            // assume that it failed
                            handleSetupStatus(0);
                        }
                    } else {
                        // The start time was cleared, so the service has finished, and the stored
                        // result flag decides the outcome.
                        if (getAccount().info().isSetupUserResultSuccessful()) {
                            handleSetupStatus(1);
                        } else {
                            // Setup finished without success
                            handleSetupStatus(0);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the setup-user action is handled. The receiver is registered for just this
            // action in onCreate and unregistered in cleanup.
            if ("com.obnevio.everconnection.action.SETUP_USER".equals(intent.getAction())) {
                handleSetupStatus(intent);
            }
        }
    };

    /**
     * Shared by both fields: any edit hides the mismatch hint and checks again whether the save
     * button should look enabled, with an animated change.
     */
    public TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            animateAlpha(mPasswordVerifyFail, 0);
            updateSaveButtonAlpha(true);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public String getTitleText() {
        // One-click accounts have no password yet, so the title says "set" rather than "change".
        if (getAccount().info().isOneClickAccount()) {
            return getString(R.string.set_password_title);
        } else {
            return getString(R.string.change_password_title);
        }
    }

    @Override
    @Deprecated
    public View getCustomView() {
        // Returns the save area, which is null until onCreate has inflated it.
        return mSaveButtonArea;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_user);

        // Initialize user interface
        mPassword = (EditText) findViewById(R.id.password);
        mPasswordVerify = (EditText) findViewById(R.id.verify_password);
        mPasswordVerifyFail = findViewById(R.id.password_verify_fail);

        // Inflated without a parent, so it can be attached elsewhere through getCustomView; the
        // click handler is set on the button inside.
        mSaveButtonArea = (LinearLayout) getLayoutInflater().inflate(R.layout.ab_save_button_green, null);
        mSaveButton = (TextView) mSaveButtonArea.findViewById(R.id.save_button);

        // The watchers are attached before the saved text is restored, so restoring triggers them
        // and recomputes the button alpha.
        mPassword.addTextChangedListener(mPasswordWatcher);
        mPasswordVerify.addTextChangedListener(mPasswordWatcher);

        // Only non-empty saved values are written back; the running flag is restored too, but the
        // account checks below may override it.
        if (savedInstanceState != null) {
            String password = savedInstanceState.getString(SI_PASSWORD);
            if (!TextUtils.isEmpty(password)) {
                mPassword.setText(password);
            }
            String verify = savedInstanceState.getString(SI_PASSWORD_VERIFY);
            if (!TextUtils.isEmpty(verify)) {
                mPasswordVerify.setText(verify);
            }
            mSetupRunning = savedInstanceState.getBoolean(SI_SETUP_RUNNING, false);
        }

        // Single save button
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDone();
            }
        });

        mPasswordVerify.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on the confirmation field submits. Checking ACTION_UP means one key press
                // submits once, not on both down and up.
                if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    handleDone();
                    return true;
                }
                return false;
            }
        });

        // Initialize the broadcast receiver
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.obnevio.everconnection.action.SETUP_USER"));

        // Update based on intent
        Intent intent = getIntent();
        // Reads the launch extras: the analytics category and whether to email a desktop link.
        if (intent != null) {
            mCategory = intent.getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
            mEmailDesktopLink = intent.getBooleanExtra(EXTRA_SEND_DESKTOP_EMAIL, false);
        }
        if (mCategory == null) {
            mCategory = "account";
        }

        // Resumes an outstanding request after recreation. A positive in-progress time starts
        // polling in one second, a stored success finishes at once, and otherwise submission is
        // allowed. That last branch also clears a running flag restored from the bundle when the
        // account shows no request.
        if (getAccount().info().getSetupUserInProgressTime() > 0) {
            // If there is an existing request in progress, handle setup status.  It
            // will figure out if it is running, has completed successfully, or
            // has timed out
            mSetupRunning = true;
            setSmoothProgressBarVisibility(true);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_SETUP_STATE, 1000);
        } else if (getAccount().info().isSetupUserResultSuccessful()) {
            // an earlier setup request completed and succeeded
            handleSetupStatus(1);
        } else {
            mSetupRunning = false;
        }

        // Accounts without a name go on to the profile step after success, so the button reads
        // Next.
        if (!getAccount().info().isNameSet()) {
            mSaveButton.setText(R.string.next_button);
        }

        // The mismatch hint starts hidden.
        mPasswordVerifyFail.setAlpha(0);

        // While a request runs, the button is dimmed without animation; otherwise its alpha
        // reflects whether the fields currently pass.
        if (mSetupRunning) {
            mSaveButtonArea.setAlpha(0.5f);
        } else {
            updateSaveButtonAlpha(false);
        }


        // The Smart Lock client is built by posting from a background thread back to the UI
        // thread, so the work runs after onCreate returns. The mbIsExited and isFinishing checks
        // skip it if the screen has already closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("found Google Account, connecting to Smart Lock API");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!mbIsExited && !isFinishing()) {
                            if(ChinaUtils.isNeedGoolePlayService()) {
                                CredentialsOptions options =
                                        new CredentialsOptions.Builder().forceEnableSaveDialog().build();
                                mSmartLockClient = new GoogleApiClient.Builder(UserSetupActivity.this)
                                        .addConnectionCallbacks(UserSetupActivity.this)
                                        .addOnConnectionFailedListener(UserSetupActivity.this)
                                        .addApi(Auth.CREDENTIALS_API, options)
                                        .build();

                                LOGGER.debug("mSmartLockClient.connect()");
                                mSmartLockClient.connect();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored trimmed, the same value getPassword returns.
        outState.putString(SI_PASSWORD, getPassword());
        outState.putString(SI_PASSWORD_VERIFY, mPasswordVerify.getText().toString().trim());
        outState.putBoolean(SI_SETUP_RUNNING, mSetupRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Releases the receiver, the Smart Lock client and pending handler messages before the
        // base teardown.
        cleanup();
        super.onDestroy();
    }

    /**
     * Called by the back / up arrow key in the action bar
     */
    @Override
    public void onActionBarHomeIconClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sends the new password to the background service. The running flag is set before validation,
     * so repeated taps are ignored. The result arrives later through mBroadcastReceiver or the
     * polling handler.
     */
    public void handleDone() {

        if (mSetupRunning) {
            // Creation is running - don't do anything here
            return;
        }
        setSetupRunning(true);

        String pwd = getPassword();
        String pwdVerify = mPasswordVerify.getText().toString().trim();
        // The confirmation is checked only if the password itself passed, so at most one error
        // appears.
        if (!validatePassword(pwd, true) || !validatePasswordConfirmation(pwd, pwdVerify, true)) {
            // Cleared directly instead of through setSetupRunning, which would fade the button to
            // full opacity; an invalid form stays at 0.5.
            mSetupRunning = false;
            animateAlpha(mSaveButtonArea, 0.5f);
            return;
        }
        setSmoothProgressBarVisibility(true);
        Intent intent = new Intent("com.obnevio.everconnection.action.SETUP_USER");
        // The intent carries the account and the trimmed password for the service.
        Global.accountManager().putAccount(intent, getAccount());
        intent.putExtra("password", pwd);

        EvernoteService.enqueue(intent);
    }

    /**
     * Returns true only for 6 to 64 characters, all drawn from ASCII letters, digits and the
     * punctuation listed in the pattern. With showError set, a toast explains the first rule that
     * fails. Length is checked before characters, so a 70-character password reports the 64 limit
     * rather than invalid characters.
     */
    public final boolean validatePassword(String pwd, boolean showError) {
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            if (showError) {
                // If the raw field text is empty or as long as the checked value, the input really
                // is short and the too-short message shows. A longer raw text means trimming
                // removed spaces: "  abc  " becomes "abc" (length 3 against 7), so the generic
                // invalid message shows instead.
                String enteredPwd = mPassword.getText().toString();
                int len = TextUtils.isEmpty(pwd) ? 0 : pwd.length();
                if ((TextUtils.isEmpty(enteredPwd) || enteredPwd.length() == len)) {
                    ToastUtils.showToast(mPlurr.format(R.string.plural_password_too_short,
                            "N", Integer.toString(6)), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(getString(R.string.invalid_password) + " " + getString(R.string.please_try_again), Toast.LENGTH_SHORT);
                }
            }
            return false;
        } else if (pwd.length() > 64) {
            if (showError) {
                ToastUtils.showToast(mPlurr.format(R.string.plural_password_too_long,
                        "N", Integer.toString(64)), Toast.LENGTH_SHORT);
            }
            return false;
        } else if (!pwd.matches("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$")) {
            if (showError) {
                ToastUtils.showToast(getString(R.string.invalid_password) + " " + getString(R.string.please_try_again), Toast.LENGTH_SHORT);
            }
            return false;
        }
        return true;
    }

    /**
     * Passes only when the confirmation is non-empty and exactly equals the password. With
     * showError set, the hint fade is posted to mHandler instead of running inline.
     */
    public final boolean validatePasswordConfirmation(String pwd, String pwdVerify, boolean showError) {
        if (!TextUtils.isEmpty(pwdVerify) && (pwd.equals(pwdVerify))) {
            return true;
        }
        if (showError) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    animateAlpha(mPasswordVerifyFail, 1);
                }
            });
        }
        return false;
    }

    /**
     * Handles the service broadcast. Status 1 is success; anything else, including a missing extra
     * that defaults to 0, is failure. The stored result flag is reset and any pending poll
     * removed, so the poll cannot report the same request again.
     */
    public void handleSetupStatus(Intent intent) {
        Bundle b = intent.getExtras();
        LOGGER.debug("handleSetupStatus()");

        int status = b.getInt("status", 0);
        getAccount().info().setSetupUserResult(false);
        mHandler.removeMessages(MSG_REFRESH_SETUP_STATE);

        if (status == 1) {
            // With a connected Smart Lock client, success goes through a credential save and
            // resultCallback runs handleSuccess. If building the credential throws, success goes
            // ahead without saving.
            if (mSmartLockClient != null && mSmartLockClient.isConnected()) {
                final Runnable resultCallback = new Runnable() {
                    @Override
                    public void run() {
                        handleSuccess();
                    }
                };
                LOGGER.debug("handleSetupStatus(): SAVE: Try to save the credentials");
                Credential mSmartLockCredential;
                try {
                    mSmartLockCredential = new Credential.Builder(getAccount().info().getUserEmail())
                            .setPassword(getPassword())
                            .build();
                } catch (Exception e) {
                    LOGGER.error("handleSetupStatus(): SAVE: exception trying to initialize credentials for saving", e);
                    resultCallback.run();
                    return;
                }

                // When a result for RC_SAVE_CREDENTIALS reaches onActivityResult, that path also
                // calls handleSuccess.
                SmartLockUtil.saveInSmartLock(getAccount(), mSmartLockClient, this, RC_SAVE_CREDENTIALS,
                        mSmartLockCredential, resultCallback);
            } else {
                handleSuccess();
            }
        } else {
            // Error case
            String[] errorCodes = intent.getStringArrayExtra("errorCodes");
            // A preactivationCheck error means the account was already set up, so it is treated as
            // completion rather than failure. Any other failure makes the form usable again.
            if (errorCodes != null) {
                for (String errorCode : errorCodes) {
                    if ("preactivationCheck".equals(errorCode)) {
                        // Setup is already done
                        ToastUtils.showToast(R.string.already_setup, Toast.LENGTH_SHORT);
                        doneWithSetupForever();
                        return;
                    }
                }
            }
            setSetupRunning(false);
            setSmoothProgressBarVisibility(false);
        }
    }


    /**
     * Outcome path used by polling and by onCreate's stored-success check. Unlike the broadcast
     * version, it has no Smart Lock save and no error codes; 0 simply makes the form usable again.
     */
    public void handleSetupStatus(int status) {
        getAccount().info().setSetupUserResult(false);
        mHandler.removeMessages(MSG_REFRESH_SETUP_STATE);

        if (status == 1) {
            handleSuccess();


        } else {
            // Error case
            setSetupRunning(false);
            setSmoothProgressBarVisibility(false);
        }
    }

    /**
     * Clears the preactivated flag. On the UI thread, it then hides progress, optionally emails
     * the desktop link, and finishes with RESULT_OK.
     */
    public final void doneWithSetupForever() {
        getAccount().info().setUserPreactivated(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSmoothProgressBarVisibility(false);
                //Check if we need to email user
                if (mEmailDesktopLink && getAccount().info().getOneClickPasswordUrl() == null) {
                    UpsellUtil.sendDesktopEmail(UserSetupActivity.this, getAccount());
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Finishes this screen, then starts a profile screen with the analytics category for accounts
     * without a name. The new profile screen is chosen only when both the feature check passes and
     * the discovery_homepage_visible config, which defaults to false, is true.
     */
    public void handleSuccess() {
        doneWithSetupForever();
        if (!getAccount().info().isNameSet()) {
            Intent intent;
            if (CommonUserInfoManager.isNewProfilePageEnable() &&
                    ConfigurationManager
                            .getInstance()
                            .getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()){
                intent = new Intent(this, NewProfileActivity.class);
            }else{
                intent = new Intent(this, ProfileActivity.class);
            }
            intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", mCategory);
            startActivity(intent);
        }
    }

    /**
     * Any exception from unregistering is swallowed, and the field is nulled so a second call
     * skips it. removeCallbacksAndMessages(null) drops every pending poll and posted hint fade.
     */
    public final void cleanup() {
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
        }
        if (mSmartLockClient != null) {
            mSmartLockClient.disconnect();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Get the trimmed password.
     */
    @NonNull
    public final String getPassword() {
        return mPassword.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the save request, OK or cancelled, continues to handleSuccess; only OK
        // shows the saved toast.
        if (requestCode == RC_SAVE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {
                LOGGER.debug("onActivityResult(): SAVE: OK");
                ToastUtils.makeToast(R.string.credentials_saved, Toast.LENGTH_SHORT).show();
            } else {
                LOGGER.debug("onActivityResult(): SAVE: Canceled by user");

            }
            handleSuccess();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.debug("Connection to Smart Lock service failed.");
    }

    @Override
    public void onConnected(Bundle bundle) {
        LOGGER.debug("Smart Lock: onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            // Tries to reconnect after a suspension; failures are only logged.
            mSmartLockClient.reconnect();
        } catch (Exception e) {
            LOGGER.error("onConnectionSuspended() error reconnecting", e);
        }

    }

    /**
     * Fades the save area to 0.5 while running and to full opacity when idle, then records the
     * flag.
     */
    public final void setSetupRunning(boolean running) {
        animateAlpha(mSaveButtonArea, running ? .5f : 1f);
        mSetupRunning = running;
    }

    /**
     * The button looks enabled (alpha 1) only when both checks pass silently. animate chooses
     * between a fade and an immediate set; onCreate uses the immediate set.
     */
    public void updateSaveButtonAlpha(boolean animate) {
        String pwd = getPassword();
        String pwdVerify = mPasswordVerify.getText().toString().trim();
        float alpha;
        if (validatePassword(pwd, false) && validatePasswordConfirmation(pwd, pwdVerify, false)) {
            alpha = 1f;
        } else {
            alpha = 0.5f;
        }

        if (animate) {
            animateAlpha(mSaveButtonArea, alpha);
        } else {
            mSaveButtonArea.setAlpha(alpha);
        }
    }

    /**
     * The fade takes 300 ms per full unit of alpha change: 0.5 to 1 takes 150 ms and 0 to 1 takes
     * 300 ms. If the alpha is unchanged, no animation starts.
     */
    public void animateAlpha(final View view, final float alpha) {
        float curAlpha = view.getAlpha();
        if (curAlpha == alpha) {
            return;
        }
        final long duration = (long) ((Math.max(curAlpha, alpha) - Math.min(curAlpha, alpha)) * 300.0F);
        view.animate()
            .alpha(alpha)
            .setDuration(duration)
            .setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
