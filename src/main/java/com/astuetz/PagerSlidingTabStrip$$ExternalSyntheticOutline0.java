// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.astuetz;

import com.evernote.util.Global;

public final class PagerSlidingTabStrip$$ExternalSyntheticOutline0 {
    /**
     * Whether the current account belongs to the China service profile.
     */
    public static /* synthetic */ boolean m() {
        // The account is read afresh on every call, so the answer follows whichever account the
        // manager holds at that moment.
        return Global.accountManager().getAccount().info().isChinaProfile();
    }
}
