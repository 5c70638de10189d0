package com.evernote.ui;

/**
 * Host of a view that can be displayed in full-screen mode.
 */
public interface NoteViewHolder {
    /**
     * Indicates whether the current fragment is capable of being displayed
     * in a full-screen mode.
     */
    boolean supportsFullScreenOption();

    /**
     * Indicates whether the current view is a fullscreen
     */
    boolean isFullScreenMode();

    /**
     * Indicates whether the fullscreen option should be shown.
     */
    boolean shouldShowFullScreenOptions();

    /**
     * Sets whether full-screen is enabled
     */
    void setFullScreenMode(boolean enabled);
}
