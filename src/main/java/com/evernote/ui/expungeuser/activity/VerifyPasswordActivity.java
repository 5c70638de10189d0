/*
 * Activity shell for the password-verification step, hosting VerifyPasswordFragment with PIN
 * locking on. getIntent packs the user name and the ExpungeUserParam under two private extra keys,
 * so within this class it is the only way to set them, and callers should launch the screen
 * through it.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;

public class VerifyPasswordActivity extends EvernoteFragmentActivity {
    private static final String EXPUNGE_USER_PARAM_EXTRA = "expunge_user_param_extra";
    private static final String USER_NAME_EXTRA = "user_name_extra";

    public static Intent getIntent(Context context, String userName, ExpungeUserParam param) {
        Intent intent = new Intent(context, VerifyPasswordActivity.class);
        intent.putExtra(USER_NAME_EXTRA, userName);
        intent.putExtra(EXPUNGE_USER_PARAM_EXTRA, param);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyPasswordFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
