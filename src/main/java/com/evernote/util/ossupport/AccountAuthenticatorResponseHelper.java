/*
 * Keeps at most one authenticator response per instance and forwards continued, result and error
 * calls to it; each call does nothing when no response is held. The expected order is
 * createAccountAuthenticatorResponse from the intent extra, then one answer, then
 * destroyAccountAuthenticatorResponse so that later calls become no-ops.
 */
package com.evernote.util.ossupport;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Holds the AccountAuthenticatorResponse an activity was started with (when the system asked to
 * add an account) and answers it once.
 */
public class AccountAuthenticatorResponseHelper {

    /**
     * Null whenever there is nothing to answer; every forwarding method tests it first.
     */
    private AccountAuthenticatorResponse mResponse;

    /**
     * A new helper for each activity.
     */
    public static AccountAuthenticatorResponseHelper getInstance() {
        return new AccountAuthenticatorResponseHelper();
    }

    /**
     * Keeps the response from the intent extra; anything else (or null) leaves none.
     */
    public void createAccountAuthenticatorResponse(Parcelable response) {
        // The instanceof check also rejects null, so a missing extra leaves mResponse null.
        mResponse = response instanceof AccountAuthenticatorResponse ? (AccountAuthenticatorResponse) response : null;
    }

    public boolean hasValidAccountAuthenticatorResponse() {
        return mResponse != null;
    }

    public void onRequestContinued() {
        if (mResponse != null) {
            mResponse.onRequestContinued();
        }
    }

    public void onResult(Bundle result) {
        if (mResponse != null) {
            mResponse.onResult(result);
        }
    }

    public void onError(int errorCode, String errorMessage) {
        if (mResponse != null) {
            mResponse.onError(errorCode, errorMessage);
        }
    }

    /**
     * Drops the response, so it is answered only once.
     */
    public void destroyAccountAuthenticatorResponse() {
        mResponse = null;
    }
}
