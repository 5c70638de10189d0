/*
 * Hosts NewSharingFragment as a slide-up panel over a layout with empty areas. Tapping either
 * empty area finishes the activity. Pressing back closes it with no transition animation. New
 * intents are passed to the main fragment rather than recreating the screen.
 */
package com.evernote.sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

public class NewSharingSlideUpActivity extends EvernoteFragmentActivity {
    public View mEmptyArea2;
    public View mEmptyArea3;

    /**
     * One listener is shared by both empty areas, so tapping either one finishes the activity.
     */
    public View.OnClickListener mDismissListener;

    @Override
    public int getLayoutId() {
        return R.layout.new_sharing_slide_up_activity;
    }

    @Override
    public String getGAName() {
        return "NewSharingSlideUpActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NewSharingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animation resources right after the back press suppress the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups follow super.onCreate. If the layout lacks either id, the setOnClickListener
        // calls below throw a NullPointerException.
        mEmptyArea2 = findViewById(R.id.empty_area2);
        mEmptyArea3 = findViewById(R.id.empty_area3);
        mDismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        mEmptyArea2.setOnClickListener(mDismissListener);
        mEmptyArea3.setOnClickListener(mDismissListener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // When there is no main fragment the intent is dropped. Because setIntent is not called,
        // getIntent() still returns the launching intent.
        EvernoteFragment fragment = getMainFragment();
        if (null != fragment) {
            fragment.handleIntent(intent);
        }
    }
}
