/*
 * Base activity that binds a screen to an AppAccount through an AppAccountProviderPlugin it owns,
 * and hands account reads, account setting and new intents to that plugin. Every start call shown
 * first passes its Intent through the plugin's addAccountIfNecessary before the framework launches
 * it. Lifecycle hooks paint the status bar white, report start and stop to analytics only after
 * privacy consent, log a login event, and raise an exit flag on destroy.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.EDAMUsage;
import com.obnevio.album.R;
import com.obnevio.privacy.PrivacyUtil;

public class ENActivity extends AppCompatActivity implements AppAccountProviderPlugin.AccountDependent {

    public static final Logger LOGGER = Logger.getLogger(ENActivity.class);

    /**
     * Holds the account state for this activity; it is built with this activity, so every account
     * call below goes through this one instance.
     */
    private final AppAccountProviderPlugin<ENActivity> mAccountProviderPlugin =
            new AppAccountProviderPlugin<>(this);
    /**
     * Only ever goes from false to true, in onDestroy, and is never reset; it is public, so
     * callers can also read it directly.
     */
    public boolean mbIsExited = false;

    private void setStatusBarWhite() {
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @NonNull
    @Override
    public AppAccount getAccount() {
        return mAccountProviderPlugin.getAccount();
    }

    public boolean isExited() {
        return mbIsExited;
    }

    /**
     * Does nothing here, although isListeningToAccountChanges returns true; subclasses override it
     * to react to a new account.
     */
    @Override
    public void onActiveAccountChanged(@NonNull AppAccount activeAccount) {
    }

    @Override
    public void onBackPressed() {
        try {
            // If the framework throws IllegalStateException while handling back, the press is
            // dropped and only a debug line is logged.
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            LOGGER.debug("onBackPressed: IllegalStateException ignored: " + ex.getMessage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarWhite();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after the superclass has finished destroying, so isExited stays false for the whole
        // of super.onDestroy.
        mbIsExited = true;
    }

    @Override
    @CallSuper
    public void onNewIntent(Intent intent) {
        // The plugin sees the new intent before the superclass does.
        mAccountProviderPlugin.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return true;
    }


    /*---------------------------------
     * Permission and tracking code
     *-----------------------------------*/

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager gets the result before the superclass, so its callbacks run first.
        PermissionManager.instance().onRequestPermissionsResult(
                this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop events are sent only when the privacy check passes.
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStart(this);
        }
        // Runs whether or not consent was given, and onStop makes the same call, so each visible
        // cycle logs two login events.
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStop(this);
        }
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }

    /*
     *-----------------------------------------------
     * Account boilerplate
     *-----------------------------------------------
     */

    @Override
    public void setAccount(@NonNull AppAccount account, boolean intentGiven) {
        mAccountProviderPlugin.setAccount(account, intentGiven);
    }


    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The Intent returned by each call is discarded, and the original array is launched.
        for (Intent intent : intents) {
            mAccountProviderPlugin.addAccountIfNecessary(intent);
        }
        super.startActivities(intents, options);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The plugin's returned Intent is launched in place of the one passed in; the same pattern
        // holds for the two methods below.
        super.startActivityForResult(mAccountProviderPlugin.addAccountIfNecessary(intent),
                requestCode, options);
    }

    @Override
    public void startActivityFromChild(
            Activity child, Intent intent, int requestCode, Bundle options) {
        super.startActivityFromChild(
                child, mAccountProviderPlugin.addAccountIfNecessary(intent), requestCode, options
        );
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return super.startActivityIfNeeded(
                mAccountProviderPlugin.addAccountIfNecessary(intent), requestCode, options);
    }
}
