/*
 * Checked exception with no message; callers learn only its type.
 */
package com.evernote.skitchkit.container;

/**
 * Thrown when a file holds no markup archive.
 */
public class NotAnArchiveException extends Exception {

    /**
     * No message and no cause are set.
     */
    public NotAnArchiveException() {
        super();
    }
}
