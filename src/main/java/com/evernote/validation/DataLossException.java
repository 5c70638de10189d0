package com.evernote.validation;

/**
 * Checked exception for data loss, with an optional message and cause.
 */
public class DataLossException extends Exception {

    public DataLossException() {
        super();
    }

    public DataLossException(String s) {
        super(s);
    }

    public DataLossException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public DataLossException(Throwable throwable) {
        super(throwable);
    }
}
