// Stand-in for Google Play services auth's Auth entry points (not served): sign-in and Smart Lock are not available.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Google Play services are not installed here: the APIs' clients never connect, a sign-in never
 * succeeds and no credential is stored or retrieved.
 */
public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = UnavailableServiceClient.api("Auth.GOOGLE_SIGN_IN_API");
    public static final Api<CredentialsOptions> CREDENTIALS_API = UnavailableServiceClient.api("Auth.CREDENTIALS_API");

    private static final Status UNAVAILABLE = new Status(CommonStatusCodes.API_NOT_CONNECTED,
            "Google Play services are not available");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            // nothing on this device answers the sign-in action, so the result never carries an account
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // The data argument is ignored: every call gives no account and status
            // API_NOT_CONNECTED, whereas the library reads both out of data.
            return new GoogleSignInResult(null, UNAVAILABLE);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(UNAVAILABLE);
        }
    };

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
            // Completes at once with a null credential, using neither client nor request, where
            // the library looks up saved credentials through the client.
            return PendingResults.immediatePendingResult((CredentialRequestResult) new CredentialRequestResult() {
                @Override
                public Credential getCredential() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return UNAVAILABLE;
                }
            });
        }

        @Override
        public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
            return PendingResults.immediatePendingResult(UNAVAILABLE);
        }
    };

    private Auth() {
    }
}
