/*
 * Hosts an upsell fragment chosen by the starting intent's action: ACTION_UPSELL_DESKTOP gives a
 * DesktopUpsellFragment, and any other action is logged and yields none. If no fragment exists
 * after super.onCreate, the activity finishes. Dialogs, title and analytics name are delegated to
 * mMainFragment. The layout is a tablet or phone shell in landscape and the default shell
 * otherwise, and only in landscape is the shell's button wired to the fragment. onResume records a
 * page view for the desktop action.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

public class UpsellActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger("UpsellActivity");
    public static final String ACTION_UPSELL_DESKTOP = "com.evernote.upsell.desktop";
    public String mAction;

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        // Kept so onResume can decide whether to track the page view.
        mAction = intent.getAction();
        if (ACTION_UPSELL_DESKTOP.equals(mAction)) {
            return new DesktopUpsellFragment();

        } else {
            LOGGER.error("Unsupported upsell activity started, action = " + mAction);
        }

        return null;
    }

    @Override
    public Dialog buildDialog(int dlgId) {
        // Every dialog id is resolved by the fragment, for example DesktopUpsellFragment's
        // progress dialog.
        return mMainFragment.buildDialog(dlgId);
    }

    @Override
    public String getGAName() {
        if (mMainFragment != null) {
            return mMainFragment.getGAName();
        }
        return "UpsellActivity";
    }

    @Override
    public String getTitleText() {
        if (mMainFragment != null) {
            return mMainFragment.getTitleText();
        }
        return null;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (mMainFragment != null) {
            return mMainFragment.getTitleCustomView();
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        // Landscape on a tablet, landscape on a phone, otherwise the default shell in every
        // portrait case.
        if (ActivityUtil.isLandscape(this)) {
            if (TabletUtil.isTablet()) {
                return R.layout.upsell_shell_tablet;

            } else {
                return R.layout.upsell_shell_phone_landscape;
            }
        }
        return R.layout.upsell_shell;
    }

    public final void initButton(final AbstractUpsellFragment upsellFragment) {
        // In portrait this returns before looking up the button or margin views.
        if (!ActivityUtil.isLandscape(this)) {
            return;
        }
        // When the fragment disables its button, the button is hidden and the spacer views are
        // shown wherever the layout has them.
        if (!upsellFragment.isButtonEnabled()) {
            findViewById(R.id.button).setVisibility(View.GONE);

            View invisibleMarginLeft = findViewById(R.id.invisible_margin_left);

            View invisibleMarginRight = findViewById(R.id.invisible_margin_right);

            if (invisibleMarginLeft != null) {
                invisibleMarginLeft.setVisibility(View.VISIBLE);
            }

            if (invisibleMarginRight != null) {
                invisibleMarginRight.setVisibility(View.VISIBLE);
            }

        } else {
            View button = findViewById(R.id.button);
            ImageView appIcon = (ImageView) findViewById(R.id.app_image);
            TextView appName = (TextView) findViewById(R.id.app_name);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    upsellFragment.buttonClicked();
                }
            });

            // The icon view is optional in the layout; when present it shows the fragment's button
            // icon.
            if (appIcon != null) {
                appIcon.setImageResource(upsellFragment.getButtonIcon());
            }

            button.setBackgroundResource(upsellFragment.getBackgroundResourceId());
            appName.setText(upsellFragment.getButtonTextRes());
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when createFragment returned nothing for an unsupported action, which ends the
        // activity before initButton.
        final AbstractUpsellFragment upsellFragment = (AbstractUpsellFragment) mMainFragment;
        if (upsellFragment == null) {
            finish();
            return;
        }
        initButton(upsellFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the desktop action sends a page view, on every resume.
        if (ACTION_UPSELL_DESKTOP.equals(mAction)) {
            GATracker.trackPageView("/desktopPromotion");
        }
    }
}
