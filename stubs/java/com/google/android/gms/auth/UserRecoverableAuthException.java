// Stand-in for Google Play services auth's UserRecoverableAuthException (not served).
package com.google.android.gms.auth;

import android.content.Intent;

/** An auth error the user can fix through {@link #getIntent()}. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
