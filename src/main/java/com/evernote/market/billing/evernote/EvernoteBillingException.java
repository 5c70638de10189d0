/*
 * Carries a billing failure as an ErrorRespCode, built either from the server's code string or
 * from a constant chosen in code.
 */
package com.evernote.market.billing.evernote;

public class EvernoteBillingException extends Exception {

    private static final long serialVersionUID = 1L;
    private EvernoteBilling.ErrorRespCode mRespCode;

    public EvernoteBillingException(final String code) {
        super("Got error response code: " + code);
        // valueOf needs the exact constant name, such as "BAD_SKU".
        mRespCode = EvernoteBilling.ErrorRespCode.valueOf(code);
    }

    public EvernoteBillingException(final EvernoteBilling.ErrorRespCode errorRespCode) {
        super("Got error response code: " + errorRespCode);
        mRespCode = errorRespCode;
    }

    public EvernoteBilling.ErrorRespCode getErrorCode() {
        return mRespCode;
    }


}
