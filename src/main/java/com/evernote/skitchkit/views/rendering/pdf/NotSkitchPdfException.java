/*
 * Message-less checked exception; callers must catch it or declare it.
 */
package com.evernote.skitchkit.views.rendering.pdf;

/**
 * Thrown when a PDF carries no embedded markup document.
 */
public class NotSkitchPdfException extends Exception {

    public NotSkitchPdfException() {
        super();
    }
}
