/*
 * A checked exception carrying only a message, so callers must handle the hard size limit
 * explicitly.
 */
package com.evernote.note.composer;

/**
 * Thrown when adding content would take a note past the account's maximum note size and the
 * account cannot be upgraded to a larger limit.
 */
public class MaxNoteSizeReachedException extends Exception {

    public MaxNoteSizeReachedException(String message) {
        super(message);
    }
}
