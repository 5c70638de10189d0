package com.evernote.cardscan.linkedin;

/**
 * LinkedIn exception class.
 */

public class LinkedInErrorException extends Exception {
    public LinkedInErrorCode linkedInErrorCode;

    /**
     * Codes 400 to 500 match the HTTP status they stand for. Codes from 9527 up are local codes,
     * kept above the HTTP status range so they cannot clash with a server response.
     */
    public enum LinkedInErrorCode {
        LinkedInErrorBadRequest(400),                               // LinkedIn request error
        LinkedInErrorInvalidToken(401),                             // Authentication failed
        LinkedInErrorLimitReached(403),                             // User's throttle limit reached
        LinkedInErrorPageNotFound(404),                             // Page not found
        LinkedInErrorServiceError(500),                             // Internal LinkedIn error
        LinkedInErrorUserCanceled(9527),                            // User canceled
        LinkedInErrorAccessDenied(9528),                            // LinkedIn access denied
        LinkedInErrorUnknownError(9529),                            // LinkedIn unknown error happened
        LinkedInErrorWrongState(9530),                              // LinkedIn state not match
        LinkedInErrorNetwork(9531);                                 // Network connection error

        private int mErrorValue;

        LinkedInErrorCode(int value) {
            this.mErrorValue = value;
        }

        /**
         * Returns the numeric code, either the HTTP status or the local code.
         */
        public int getValue(){
            return mErrorValue;
        }
    }
}
