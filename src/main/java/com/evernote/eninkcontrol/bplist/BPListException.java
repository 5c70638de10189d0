/*
 * Unchecked, carrying only a message, so bplist code throws it without throws clauses.
 */
package com.evernote.eninkcontrol.bplist;

/**
 * Thrown when binary plist data or the objects to encode are not valid.
 */
public class BPListException extends RuntimeException {

    public BPListException(String message) {
        super(message);
    }
}
