/*
 * Answers readiness by forwarding to OemEngineHelper.isEnabled, the current account's logged-in
 * state.
 */
package com.evernote.engine.oem

object OEMEngineHelper {

    /**
     * Ready when the current account is logged in, so that its service URL can be used.
     */
    fun isReady(): Boolean = OemEngineHelper.isEnabled()
}
