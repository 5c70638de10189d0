package com.evernote.android.camera;

/**
 * Determines the current focus state.
 */
public enum FocusState {

    /**
     * Camera doesn't actively scan for optimal focus.
     */
    INACTIVE(false, false),

    /**
     * Passive focus scanner is running.
     */
    SCAN(false, false),

    /**
     * Focus locked and object in focus.
     */
    FOCUSED_LOCKED(true, true),

    /**
     * Focus locked and object not in focus.
     */
    UNFOCUSED_LOCKED(true, false),

    /**
     * Focus isn't locked and object in focus.
     */
    FOCUSED_PASSIVE(false, true),

    /**
     * Focus isn't locked and object not in focus.
     */
    UNFOCUSED_PASSIVE(false, false);

    /**
     * Fixed per constant. Only the two *_LOCKED states report locked, and only FOCUSED_LOCKED and
     * FOCUSED_PASSIVE report focused. INACTIVE and SCAN report neither flag.
     */
    private final boolean mLocked;
    private final boolean mFocused;

    FocusState(boolean isLocked, boolean isFocused) {
        mLocked = isLocked;
        mFocused = isFocused;
    }

    /**
     * @return Whether the focus is locked and not likely to change.
     */
    public boolean isLocked() {
        return mLocked;
    }

    /**
     * @return Whether the auto focus scan would say that the object is in focus.
     */
    public boolean isFocused() {
        return mFocused;
    }
}
