/*
 * Tablet form of the common-editor right drawer menu; it differs from its parent only in the name
 * getGAName returns.
 */
package com.evernote.note.composer.richtext.ce;

/**
 * The common-editor right drawer menu as tablets open it (NavigationManager.CeRightDrawer.Tablet).
 */
public class TabletRightDrawerCeMenuActivity extends RightDrawerCeMenuActivity {

    @Override
    public String getGAName() {
        // Subclasses that need their own name override this again.
        return "TabletRightDrawerCeMenuActivity";
    }
}
