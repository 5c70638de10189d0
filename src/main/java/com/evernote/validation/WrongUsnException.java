/*
 * An IOException subtype whose two constructors only forward an optional message.
 */
package com.evernote.validation;

import java.io.IOException;

public class WrongUsnException extends IOException {

    public WrongUsnException() {
        super();
    }

    public WrongUsnException(String message) {
        super(message);
    }
}
