// Stand-in for Smart Lock's CredentialsOptions (not served).
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Api;

public final class CredentialsOptions implements Api.ApiOptions.Optional {
    /**
     * Never read here, while Play services uses this flag to force the credential save dialog.
     */
    private final boolean forceEnableSaveDialog;

    CredentialsOptions(boolean forceEnableSaveDialog) {
        this.forceEnableSaveDialog = forceEnableSaveDialog;
    }

    public static final class Builder {
        private boolean forceEnableSaveDialog;

        public Builder forceEnableSaveDialog() {
            forceEnableSaveDialog = true;
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions(forceEnableSaveDialog);
        }
    }
}
