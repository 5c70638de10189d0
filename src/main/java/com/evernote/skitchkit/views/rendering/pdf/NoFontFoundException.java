/*
 * Checked exception without message or cause; its type alone carries meaning.
 */
package com.evernote.skitchkit.views.rendering.pdf;

/**
 * Thrown when no font of the white list can draw a string.
 */
public class NoFontFoundException extends Exception {

    public NoFontFoundException() {
        super();
    }
}
