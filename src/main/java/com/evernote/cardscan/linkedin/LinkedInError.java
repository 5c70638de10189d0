/*
 * Pairs a LinkedInErrorCode with a message text, both kept as public fields.
 */
package com.evernote.cardscan.linkedin;

/**
 * LinkedIn error class, which contains LinkedIn error code and message.
 */

public class LinkedInError {
    public LinkedInErrorException.LinkedInErrorCode errorCode;
    public String message;

    /**
     * Without an explicit message, the message is the code's enum constant name, e.g.
     * "LinkedInErrorNetwork".
     */
    public LinkedInError(LinkedInErrorException.LinkedInErrorCode code) {
        this.errorCode = code;
        this.message = code.toString();
    }

    public LinkedInError(LinkedInErrorException.LinkedInErrorCode code, String message) {
        this.errorCode = code;
        this.message = message;
    }
}
