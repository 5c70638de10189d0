package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Hosts CreateCooperationSpaceFragment, which names and creates a new space and closes this screen
 * on success. The intent carries no extras.
 */
public class CreateCooperationSpaceActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new CreateCooperationSpaceFragment();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CreateCooperationSpaceActivity.class));
    }

    @Override
    public String getGAName() {
        return "CreateCooperationSpaceActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
