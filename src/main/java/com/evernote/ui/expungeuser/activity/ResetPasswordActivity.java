/*
 * Hosts the full-screen reset-password fragment inside a landing-style activity and reacts to the
 * reset result broadcast. onCreate inflates the layout and swaps the fragment into fl_container.
 * onResume registers the receiver and onPause unregisters it, so results are handled only while
 * the screen is in the foreground. When a reset result arrives, a status of 1 shows a success
 * toast and closes the activity, and any other status shows the error text carried in the
 * broadcast. Many of the overridden auth callbacks do nothing or return false or null.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LandingInterfaces;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;

public class ResetPasswordActivity extends LandingActivity implements LandingInterfaces.AuthActivity {

    /**
     * Registered in onResume and unregistered in onPause, so this same instance must be used in
     * both calls for the unregister to match.
     */
    public BroadcastReceiver resetPasswordBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also admits the login-result action; those intents fail this check and
            // are dropped without any effect.
            if ("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT".equals(action)) {
                // The inherited handler runs first, before the extras are read, whatever the
                // status turns out to be.
                handleResetPasswordResult(intent);
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing status defaults to 0 and counts as failure; only exactly 1 counts
                    // as success.
                    int status = extras.getInt("status", 0);
                    if (status == 1) {
                        ToastUtils.showToast(R.string.password_reset_success);
                        // The activity closes only after the success toast has been requested.
                        finish();
                    } else {
                        // The error text comes straight from the broadcast extras, not from a
                        // string resource.
                        String error = extras.getString("error");
                        ToastUtils.showToast(error);
                    }
                }
            }
        }
    };

    @Override
    public void initUI(Bundle bundle) {
    }

    @Override
    public Dialog buildDialog(final int id) {
        // Only dialog id 1652 is built here, with reset_password_error as both title and message;
        // every other id goes to the superclass.
        if (id == 1652) {
            return new ENAlertDialogBuilder(this)
                    .setTitle(R.string.reset_password_error)
                    .setMessage(R.string.reset_password_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the dialog by the same id it was built with.
                            betterRemoveDialog(id);
                        }
                    }).create();
        }
        return super.buildDialog(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        Fragment fragment = new ResetPasswordFragmentFullScreen();
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost of the change being lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        // No Google API client is provided; callers get null.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregisterReceiver throws if the receiver is
        // not currently registered, so the two calls must stay balanced.
        unregisterReceiver(resetPasswordBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions share one filter so a single receiver sees login and reset results.
        IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.LOGIN_RESULT");
        intentFilter.addAction("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
        registerReceiver(resetPasswordBroadcastReceiver, intentFilter);
    }

    @Override
    public void logoutAction() {

    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean launchResetPasswordWebActivity(String host, String email, int requestCode) {
        return false;
    }

    @Override
    public boolean showFragment(String string) {
        return false;
    }

    @Override
    public boolean showErrorIfNoNetwork(int action) {
        return false;
    }

    @Override
    public void showWechatCreateWithMobilePage() {

    }

    @Override
    public void handleLoginSuccess(AppAccount account, final boolean newUser) {

    }

    @Override
    public void loginAction(EvernoteSession.LoginPayload loginPayload) {

    }

    @Override
    public void resetPasswordAction(String host, String email) {
        // Delegates to the inherited reset logic unchanged.
        super.resetPasswordAction(host, email);
    }

    @Override
    public boolean showFragment(String tag, Bundle args) {
        return false;
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment authFragment) {

    }

    @Override
    public void exitActivity(boolean success) {

    }

    @Override
    public void showRegisterError(String message) {

    }

    @Override
    public void exitActivityOnSuccessfulLogin() {

    }

    @Override
    public void showLoginPage(boolean toSetupSMSSignIn, boolean toSetupEmailSignIn, boolean isActive, boolean isSMSAuth, boolean isWXAuth) {

    }

    @Override
    public void showRegistrationPage(boolean isWXEnabled) {

    }

    @Override
    public void showMobilePage() {

    }
}
