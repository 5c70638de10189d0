/*
 * Event object holding one public flag for whether editing is full screen.
 */
package com.evernote.skitchkit.views.state.events;

public class EditingChangedEvent {
    public boolean isEditingFullScreen;
}
