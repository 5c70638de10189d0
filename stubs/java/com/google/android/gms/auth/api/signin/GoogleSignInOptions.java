// Stand-in for Google sign-in's GoogleSignInOptions (not served).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/** What a sign-in asks for. */
public class GoogleSignInOptions implements Api.ApiOptions.Optional {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private final boolean requestEmail;
    private final String idTokenClientId;
    private final String serverAuthCodeClientId;

    GoogleSignInOptions(boolean requestEmail, String idTokenClientId, String serverAuthCodeClientId) {
        this.requestEmail = requestEmail;
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String idTokenClientId;
        private String serverAuthCodeClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            // Accepts any id, even one differing from requestServerAuthCode's, where the library
            // throws IllegalArgumentException for two different server client ids.
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        /** Scopes are not kept: no sign-in is ever served. */
        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            // forceCodeForRefreshToken is dropped, though the library keeps it for the
            // refresh-token exchange.
            return requestServerAuthCode(serverClientId);
        }

        /** The account name is not kept: no sign-in is ever served. */
        public Builder setAccountName(String accountName) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, idTokenClientId, serverAuthCodeClientId);
        }
    }
}
