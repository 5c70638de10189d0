/*
 * Carries one payment outcome: a success flag plus an error code and message that may be null. The
 * fields are public and are also read through getters.
 */
package com.evernote.payment;

import androidx.annotation.Nullable;

public class RxBusPaymentCompletedBean {

    public boolean mSuccess;

    @Nullable
    public String mErrorCode;

    @Nullable
    public String mError;

    public RxBusPaymentCompletedBean(boolean success, @Nullable String errorCode, @Nullable String error) {
        mSuccess = success;
        mErrorCode = errorCode;
        mError = error;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    @Nullable
    public String getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public String getError() {
        return mError;
    }
}
