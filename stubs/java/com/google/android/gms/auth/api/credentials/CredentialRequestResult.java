// Stand-in for Smart Lock's CredentialRequestResult (not served).
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;

public interface CredentialRequestResult extends Result {
    /** The retrieved credential, or null when none was retrieved. */
    Credential getCredential();
}
