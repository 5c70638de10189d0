/*
 * Event object holding the previous and the newly selected tool type.
 */
package com.evernote.skitchkit.views.state.events;

import com.evernote.skitchkit.definitions.SkitchToolType;

public class ToolChangedEvent {
    public SkitchToolType oldTool;
    public SkitchToolType newTool;
}
