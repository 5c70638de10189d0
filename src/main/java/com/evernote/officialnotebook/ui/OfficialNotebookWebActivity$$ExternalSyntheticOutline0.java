// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote.officialnotebook.ui;

import com.evernote.util.Global;

public final class OfficialNotebookWebActivity$$ExternalSyntheticOutline0 {
    /**
     * The service URL of the current account.
     */
    public static /* synthetic */ String m() {
        return Global.accountManager().getAccount().info().getServiceUrl();
    }
}
