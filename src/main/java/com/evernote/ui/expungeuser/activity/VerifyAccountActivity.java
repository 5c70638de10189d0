/*
 * Activity shell for the account-verification step: the inherited fragment activity hosts the
 * VerifyAccountFragment returned by createFragment, with PIN locking on. getIntent builds a plain
 * explicit intent with no extras.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;

public class VerifyAccountActivity extends EvernoteFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, VerifyAccountActivity.class);
    }

    @Override
    public Dialog buildDialog(int id, int error, FragmentManager fm) {
        // Passes straight through to the superclass.
        return super.buildDialog(id, error, fm);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyAccountFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
