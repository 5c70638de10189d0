// Stand-in for Smart Lock's CredentialRequest (not served).
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {
    private final boolean supportsPasswordLogin;

    CredentialRequest(boolean supportsPasswordLogin) {
        this.supportsPasswordLogin = supportsPasswordLogin;
    }

    public boolean getSupportsPasswordLogin() {
        return supportsPasswordLogin;
    }

    public static final class Builder {
        private boolean supportsPasswordLogin;

        public Builder setSupportsPasswordLogin(boolean supportsPasswordLogin) {
            this.supportsPasswordLogin = supportsPasswordLogin;
            return this;
        }

        public CredentialRequest build() {
            // Never throws, unlike the library's build(), which rejects a request naming no
            // sign-in method.
            return new CredentialRequest(supportsPasswordLogin);
        }
    }
}
