/*
 * Screen that hosts VerifyBindedPhoneFragment. getIntent builds the plain explicit intent that
 * opens it, createFragment supplies the fragment, and isPinLockable returns true.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;

/**
 * Verifies the phone bound to the account before it is expunged. It shows VerifyBindedPhoneFragment,
 * whose result intent carries the one-time password param; the intent itself carries no extras.
 */
public class VerifyBindedPhoneActivity extends EvernoteFragmentActivity {

    /**
     * Callers pass nothing, so the fragment takes no arguments from the intent.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, VerifyBindedPhoneActivity.class);
    }

    @Override
    public EvernoteFragment createFragment() {
        // A new fragment is created on every call.
        return new VerifyBindedPhoneFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
