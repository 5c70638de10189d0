package com.evernote.validation;

/**
 * Exception thrown when the local database state is not valid
 */
public class ENDatabaseCorruptionException extends Exception {

    /**
     * Neither constructor takes a cause; only a message can be attached.
     */
    public ENDatabaseCorruptionException() {
        super();
    }

    public ENDatabaseCorruptionException(String message) {
        super(message);
    }

}
