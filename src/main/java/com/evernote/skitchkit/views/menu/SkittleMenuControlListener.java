package com.evernote.skitchkit.views.menu;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchSize;

public interface SkittleMenuControlListener {
    /**
     * Notify Clients that the tool changed.
     */
    void onToolChanged();

    /**
     * Notify Clients that the state changed, don't add a backstack entry.
     */
    void onColorChangedNoBackstack();

    /**
     * Notify Clients that the state changed.
     */
    void onColorChanged();

    /**
     * Notify Clients that the state changed, don't add a backstack entry.
     */
    void onSizeChangedNoBackstack();

    /**
     * Notify Clients that the state changed.
     */
    void onSizeChanged();

    /**
     * ToolControls calls this when the color menu closes with a changed color or size, passing the
     * values from when it opened; the view state already holds the new ones.
     */
    void onColorAndSizeChanged(SkitchColor toColor, SkitchSize toSize);

}
