// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote.engine.oem;

import com.evernote.util.Global;

/**
 * Returns the logged-in flag of the account the global account manager holds at the moment of the
 * call, so each call reads it again.
 */
public final class OEMEngine$$ExternalSyntheticOutline1 {
    /**
     * Whether the current account is logged in.
     */
    public static /* synthetic */ boolean m() {
        return Global.accountManager().getAccount().isLoggedIn();
    }
}
