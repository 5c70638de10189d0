/*
 * Declares callbacks for a spinner's dropdown opening and closing.
 */
package com.evernote.ui.landing;

public interface OnSpinnerEventsListener {
    void onSpinnerOpened();

    void onSpinnerClosed();
}
