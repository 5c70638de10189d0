/*
 * Reads, through the global account manager, whether the current account is logged in;
 * OEMEngineHelper.isReady forwards here.
 */
package com.evernote.engine.oem

import com.evernote.util.Global

object OemEngineHelper {

    /**
     * Whether the current account is logged in: then the account's service URL is the server.
     */
    fun isEnabled(): Boolean = Global.accountManager().account.isLoggedIn
}
