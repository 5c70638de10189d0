/*
 * Hosts the LinkedIn sign-in screen and turns its outcome into an activity result.
 * LinkedInAuthFragment reports an auth code through onAuthCode, which asks CardscanManagerHelper
 * to exchange it for a token for the current account. That request reports back through
 * onAuthCompleted, which sets RESULT_OK or RESULT_CANCELED and finishes. Every failure path,
 * whether an empty code or onAuthError, ends in that same method, so the caller always gets a
 * result.
 */
package com.evernote.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.cardscan.linkedin.LinkedInAuthFragment;
import com.evernote.cardscan.linkedin.LinkedInError;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class LinkedInAuthActivity extends BetterFragmentActivity implements LinkedInAuthFragment.AuthCodeCallback, SocialSearchManager.ILinkedInAuthCallback {

    public static final int LINKED_IN_REQUEST_CODE = 9;

    public static final Logger LOGGER = Logger.getLogger(LinkedInAuthActivity.class.getSimpleName());

    /**
     * The account is attached to the intent through the account manager, so getAccount() in this
     * activity resolves to the account passed here.
     */
    public static Intent createIntent(AppAccount account) {
        Intent i = new Intent(Evernote.getEvernoteApplicationContext(), LinkedInAuthActivity.class);
        return Global.accountManager().putAccount(i, account);
    }

    @Override
    public void onAuthCode(@Nullable String code) {
        // TextUtils.isEmpty treats both null and "" as empty. Either case counts as a failed
        // sign-in, and no token request is made.
        if (!TextUtils.isEmpty(code)) {
            CardscanManagerHelper.requestLinkedInAuthToken(this, getAccount(), code, this);
        } else {
            onAuthCompleted(false, null);
        }
    }

    @Override
    public void onAuthCompleted(boolean succeeded, LinkedInError linkedInError) {
        // Only the success flag reaches the caller. The LinkedInError argument is not forwarded in
        // the result.
        setResult(succeeded ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAuthError(@NonNull String callbackUrl) {
        // The toast is the user's only feedback before the screen closes. The callback URL is
        // written only to the log.
        ToastUtils.showToast(R.string.authorize_failure_linked_in, Toast.LENGTH_SHORT);
        LOGGER.error("Authentication failed, callback URL is " + callbackUrl);
        onAuthCompleted(false, null);
    }

    @Override
    public String getGAName() {
        return "LinkedInAuthActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkedin_auth);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.linkedinAuthFragmentContainer);

        // After the activity is recreated, the fragment manager restores the existing fragment
        // into the container. Adding a new one only when none is found keeps the screen from
        // holding two auth fragments.
        if (null == fragment) {
            fragment = new LinkedInAuthFragment();
            fm.beginTransaction()
                    .add(R.id.linkedinAuthFragmentContainer, fragment)
                    .commit();
        }
    }
}
