/*
 * Checked exception with a fixed message for missing account info.
 */
package com.evernote.client;

public class NullAccountInfoException extends Exception {
    public NullAccountInfoException() {
        super("Account info is null");
    }
}
