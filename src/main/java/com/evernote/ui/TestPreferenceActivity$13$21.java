package com.evernote.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;

public class TestPreferenceActivity$13$21
        implements GoogleApiClient.ConnectionCallbacks {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$21(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    /**
     * Only logs. The messages name initGoogleSignInButton so the entries can be traced to the
     * sign-in button set-up.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        TestPreferenceActivity.LOGGER.debug("initGoogleSignInButton.onConnected()");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        TestPreferenceActivity.LOGGER.error("initGoogleSignInButton.onConnectionSuspended()");
    }
}
