/*
 * An IOException subtype whose two constructors only forward an optional message to IOException.
 */
package com.evernote.validation;

import java.io.IOException;

public class GuidNotFoundException extends IOException {

    public GuidNotFoundException() {
        super();
    }

    public GuidNotFoundException(String message) {
        super(message);
    }
}
