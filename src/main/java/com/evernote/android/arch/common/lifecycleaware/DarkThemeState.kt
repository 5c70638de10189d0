package com.evernote.android.arch.common.lifecycleaware

/**
 * Enumeration to signify whether or not a dark theme is enabled on the device
 */
enum class DarkThemeState {
    /**
     * UNAVAILABLE is never returned by state(); it only marks a state that has not been read yet.
     */
    ENABLED, DISABLED, UNAVAILABLE;

    companion object {
        /**
         * Given a boolean that represents whether dark theme is enabled or not
         * @param darkTheme is dark theme enabled or not
         * @return [ENABLED] or [DISABLED]
         */
        fun state(darkTheme: Boolean) = if (darkTheme) ENABLED else DISABLED
    }
}
