package com.evernote.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class TestPreferenceActivity$13$22
        implements GoogleApiClient.OnConnectionFailedListener {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$22(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Logs the numeric code alongside the message, since getErrorMessage can return null.
        TestPreferenceActivity.LOGGER.error("initGoogleSignInButton.onConnectionFailed(): " + connectionResult.getErrorMessage() + " " + connectionResult.getErrorCode());
    }
}
