package com.evernote.markup.trial.authorization;

/**
 * Thrown if the {@link FeatureActivator} is unable to operate
 */
public class UnableToAuthorizeException extends Exception {
    public UnableToAuthorizeException() {
    }

    /**
     * Read the cause to see why activation failed.
     */
    public UnableToAuthorizeException(Throwable cause) {
        super(cause);
    }
}
