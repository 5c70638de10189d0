/*
 * Hosts the fragment from EmailPickerFragment.newInstance(), reports a fixed screen name and
 * allows PIN lock.
 */
package com.evernote.ui;

public class EmailPickerActivity extends EvernoteFragmentActivity {
    @Override
    public EvernoteFragment createFragment() {
        return EmailPickerFragment.newInstance();
    }

    @Override
    public String getGAName() {
        return "EmailPickerActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
