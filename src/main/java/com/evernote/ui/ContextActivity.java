/*
 * Hosts a ContextFragment built from the launching Intent, and opts out of PIN lock and
 * account-change listening by returning false from both.
 */
package com.evernote.ui;

public class ContextActivity extends EvernoteFragmentActivity {

    @Override
    public boolean isPinLockable() {
       return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public EvernoteFragment createFragment() {
        return ContextFragment.newInstance(getIntent());
    }
}
