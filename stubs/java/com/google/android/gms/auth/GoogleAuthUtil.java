// Stand-in for Google Play services auth's GoogleAuthUtil (not served): the token service is not available.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** Google Play services are not installed here, so no OAuth token can be issued or cleared. */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Always this base exception, never IOException or UserRecoverableAuthException, where the
        // library returns an access token.
        throw new GoogleAuthException("Google Play services are not available");
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        throw new GoogleAuthException("Google Play services are not available");
    }
}
