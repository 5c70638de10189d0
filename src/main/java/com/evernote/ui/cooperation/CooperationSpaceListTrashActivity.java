/*
 * Opens the trash screen for cooperation spaces and passes on the caller's owned-space count.
 * start puts the count into an intent extra, and createFragment copies it into the fragment's
 * arguments under the same key, using 0 when it is missing. The screen can be PIN-locked and logs
 * a page view when it is created.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CooperationSpaceListTrashActivity extends EvernoteFragmentActivity {

    /**
     * Used as the key for both the intent extra and the fragment argument.
     */
    public static final String CO_SPACE_LIST_SIZE_KEY = "CO_SPACE_LIST_SIZE_KEY";

    public static void start(Context context, int spaceCounts) {
        Intent intent = new Intent(context, CooperationSpaceListTrashActivity.class);
        intent.putExtra(CO_SPACE_LIST_SIZE_KEY, spaceCounts);
        context.startActivity(intent);
    }

    @Override
    public EvernoteFragment createFragment() {
        CooperationSpaceListTrashFragment fragment = new CooperationSpaceListTrashFragment();
        Bundle args = new Bundle();
        args.putInt(CO_SPACE_LIST_SIZE_KEY, getIntent().getIntExtra(CO_SPACE_LIST_SIZE_KEY, 0));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 协作空间，点击回收站按钮的进入时
        GATracker.trackEvent("SPACE", "Square_Trash_Page", "ShowPage");
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceListTrashActivity";
    }
}
