/*
 * Builds a screen that stacks sample banners for manual inspection. It inflates a layout and fills
 * its main_layout container with note-size, upload-quota and note-conflict banners. Only after
 * that does it set the inflated tree as the content view. The static banner helpers take a
 * fragment, so a stub fragment is passed in.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.Date;

/**
 * Generates a number of different banners for testing purposes
 */
public class EvernoteBannersQActivity extends BetterFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(EvernoteBannersQActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tree is inflated with no parent, so it stays detached until setContentView; the
        // banners are added to it before then.
        final ViewGroup root = (ViewGroup) getLayoutInflater()
            .inflate(R.layout.activity_evernote_banners_qa, null);

        final ViewGroup listBody = (ViewGroup) root.findViewById(R.id.main_layout);

        // Create EvernoteFragment
        final EvernoteFragment testFragment = new FakeFragment();

        // Create EvernoteBanners and add them
        EvernoteBanner.showNoteSizeExceededBanner(this, testFragment, listBody, true);
        // Each helper is called with both true and false, so both variants of the banner appear.
        EvernoteBanner.showNoteSizeExceededBanner(this, testFragment, listBody, false);
        EvernoteBanner.showUploadQuotaExceededBanner(this, testFragment, listBody, true);
        EvernoteBanner.showUploadQuotaExceededBanner(this, testFragment, listBody, false);
        showNoteConflictBanner(listBody);

        setContentView(root);
    }

    @Override
    public String getGAName() {
        return "EvernoteBannersQActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Assembles a conflict banner by hand, with a title, dismiss button, image and two actions,
     * and adds it to the given container.
     */
    public void showNoteConflictBanner(ViewGroup listBodyRef) {

        final EvernoteBanner banner = new EvernoteBanner(this);

        banner.makeTitleAppear();
        banner.showDismissButton();
        banner.updateStyles(0, R.drawable.ic_banner_close);

        banner.setTitle(getString(R.string.note_conflict_title));
        banner.setImage(R.drawable.vd_note_conflict_image);

        banner.setLowerBannerSecondaryAction(getString(R.string.banner_not_now_text), null,
            R.style.banner_grey_action_text, true);
        banner.setLowerBannerSecondaryTextVisibility(View.GONE);

        // The description embeds the current time as text, so the sample reads differently on each
        // launch.
        banner.setDescription(
            getString(R.string.note_conflict_detailed, new Date(System.currentTimeMillis()).toString()));

        // The banner and its lower action get null listeners.
        banner.setBannerClickListener(null);
        banner.setLowerBannerAction(getString(R.string.view_original_note), null);

        ViewUtil.showBanner(listBodyRef, banner);
    }

    /**
     * Stub fragment that reports itself attached and returns a fixed name; the activity never adds
     * it.
     */
    public static final class FakeFragment extends EvernoteFragment {

        @Override
        public boolean isAttachedToActivity() {
            return true;
        }

        @Override
        public int getDialogId() {
            return 0;
        }

        @Override
        public String getFragmentName() {
            return "EvernoteBannersQActivity/fakeFragment";
        }
    }
}
