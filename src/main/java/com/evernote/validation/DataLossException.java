/*
 * A checked exception that carries an optional message and cause, with the four usual constructors
 * passing them to Exception.
 */
package com.evernote.validation;

public class DataLossException extends Exception {

    public DataLossException() {
        super();
    }

    public DataLossException(String message) {
        super(message);
    }

    public DataLossException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DataLossException(Throwable throwable) {
        super(throwable);
    }
}
