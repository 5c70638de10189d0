/*
 * Pairs an error code with an optional exception in a value whose fields are fixed at
 * construction. The shorter constructors chain to the two-argument one, so a bare instance reports
 * ERROR_CODE_UNKNOWN with no exception.
 */
package com.evernote.cardscan;

public class CardscanManagerError {

    public enum CardscanManagerErrorCodeType {
        ERROR_CODE_UNKNOWN,
        ERROR_CODE_CARDAGAIN_SERVER_ERROR,
        ERROR_CODE_LINKEDIN_DISABLED,
        ERROR_CODE_LINKEDIN_LOGIN_ERROR,
        ERROR_CODE_LINKEDIN_LOGIN_CANCELLED,
        LINKED_IN_LIMIT_REACHED,
        LINKED_IN_PAGE_NOT_FOUND,
        LINKED_IN_INVALID_TOKEN,
        LINKED_IN_NETWORK
    }

    public final CardscanManagerErrorCodeType mErrorCode;
    public final Exception mException;

    public CardscanManagerError() {
        this (CardscanManagerErrorCodeType.ERROR_CODE_UNKNOWN);
    }

    public CardscanManagerError(CardscanManagerErrorCodeType errorCode) {
        this(errorCode, null);
    }

    public CardscanManagerError(CardscanManagerErrorCodeType errorCode, Exception exception) {
        mErrorCode = errorCode;
        mException = exception;
    }

    public CardscanManagerErrorCodeType getErrorCode() {
        return mErrorCode;
    }

    public Exception getException() {
        return mException;
    }

    @Override
    public String toString()
    {
        // A null exception prints as the bare word null, while a present one is quoted, e.g.
        // CardscanManagerError{ mErrorCode:LINKED_IN_NETWORK, mException:"java.io.IOException" }.
        return "CardscanManagerError{ mErrorCode:" + mErrorCode.name()
                + ", mException:"  + ( mException==null ? "null" : "\"" + mException.toString() + "\"")
                + " }";
    }
}
