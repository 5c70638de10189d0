// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote;

import com.evernote.util.Global;

import java.util.Iterator;

public final class Evernote$5$$ExternalSyntheticOutline0 {
    /**
     * An iterator over all accounts known to the app (elements are AppAccount).
     */
    public static /* synthetic */ Iterator m() {
        // Each call asks the global account manager for its accounts again, and the iterator is
        // untyped, so callers cast each element.
        return Global.accountManager().getAccounts().iterator();
    }
}
