package com.evernote.ui.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.bitmapcache.BitmapCache;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

public class GalleryActivity extends EvernoteFragmentActivity {
    public static final Logger LOGGER = Logger.getLogger(GalleryActivity.class);

    @Override
    public String getGAName() {
        return "GalleryActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new GalleryFragment();
    }

    @Override
    public int getLayoutId(){
        // Tablets and phones use different shell layouts around the same GalleryFragment.
        return TabletUtil.isTablet() ? R.layout.fragment_shell_tablet_gallery : R.layout.fragment_shell_gallery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent startupIntent = getIntent();
        // The fragment sees the launch intent before the thumbnail cache is cleared.
        mMainFragment.handleIntent(startupIntent);
        // clear the thumbnail cache at the start of each new gallery, so that
        // we minimize the amount of memory used by Gallery+ContentProvider
        BitmapCache.getInstance().evictAll();
        LOGGER.info("cleared thumbnail cache...");
    }

    @Override
    public boolean isPinLockable() {
        // Returning true keeps the gallery behind the PIN lock.
        return true;
    }

    /**
     * Lets the main fragment create the dialog first and falls back to the default handling.
     *
     * @return Returns the Dialog from the main fragment, or the one from the default handling.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = mMainFragment.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The fragment writes its state into the same bundle before the activity's own state is
        // saved.
        mMainFragment.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Results reach the main fragment first, then the default handling.
        mMainFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to the gallery counts as another page view.
        GATracker.trackPageView("/gallery");
    }
}
