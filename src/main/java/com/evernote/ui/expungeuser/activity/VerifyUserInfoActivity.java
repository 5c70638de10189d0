/*
 * Activity shell for the user-info confirmation step, hosting VerifyUserInfoFragment with PIN
 * locking on. getIntent carries one ExpungeUserParam under a public key whose string equals the
 * private key in VerifyPasswordActivity, so both screens store the param under the same name.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;

public class VerifyUserInfoActivity extends EvernoteFragmentActivity {
    public static final String EXPUNGE_USER_PARAM_EXTRA = "expunge_user_param_extra";

    public static Intent getIntent(Context context, ExpungeUserParam param) {
        Intent intent = new Intent(context, VerifyUserInfoActivity.class);
        intent.putExtra(EXPUNGE_USER_PARAM_EXTRA, param);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyUserInfoFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
