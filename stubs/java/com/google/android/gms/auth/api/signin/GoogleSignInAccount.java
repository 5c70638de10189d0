// Stand-in for Google sign-in's GoogleSignInAccount (not served).
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account; no sign-in succeeds here, so none is ever made. */
public class GoogleSignInAccount {
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String idToken, String serverAuthCode) {
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
