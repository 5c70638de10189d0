/*
 * Builds a browser intent for the account's web clipper page and shows a dialog-style activity
 * that explains the clipper. openClipperWebPage launches that intent and, only after the launch
 * succeeds, sets the app-wide clipper education flag and grants a PIN lock grace period. The
 * activity closes on taps on its root or OK button and on the menu key. Taps on the dialog body
 * are absorbed.
 */
package com.evernote.clipper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

/**
 * This activity is shown as a dialog about the clipper; tapping it or pressing the menu key closes it
 */
public class ClipperEducationDialogActivity extends LockableActivity {

    public static final Logger LOGGER = Logger.getLogger(ClipperEducationDialogActivity.class);

    /**
     * Returns null for an invalid account, so callers must check the result. Otherwise the URL is
     * the account's service URL followed by the fixed webclipper path and the hide=true query.
     */
    public static Intent getClipperWebPageIntent(@NonNull final AppAccount account) {
        Intent intent = null;
        if (account.isValid()) {
            final String url = account.info().getServiceUrl() + "/webclipper/android/?hide=true";
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else {
            LOGGER.warn("Clipper upsell, Learn more action - accountInfo is null!");
        }
        return intent;
    }

    public static Intent getLaunchWebBrowserIntent(@NonNull final AppAccount account) {
        LOGGER.debug("getLaunchWebBrowserIntent - using getClipperWebPageIntent");
        return getClipperWebPageIntent(account);
    }

    /**
     * The flag and the grace bonus come after startActivity. When no browser can handle the
     * intent, ActivityNotFoundException skips both and is only logged. A null intent skips
     * everything silently.
     */
    public static void openClipperWebPage(final Context context, @NonNull final AppAccount account) {
        try {
            final Intent launchWebBrowserIntent = getLaunchWebBrowserIntent(account);
            if (launchWebBrowserIntent != null) {
                context.startActivity(launchWebBrowserIntent);
                Evernote.sLaunchClipperEducation = true;
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CLIPPER_EDUCATION);
            }
        } catch (ActivityNotFoundException anfe) {
            LOGGER.error("Failed to launch default browser", anfe);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules closing, so the layout and listener setup below still runs in
        // this case.
        if (Global.visibility().isApplicationVisible()) {
            LOGGER.debug("Evernote is still visible, maybe the user backed out really quickly, let's finish this dialog");
            finish();
        }

        setContentView(R.layout.clipper_education_dialog);

        final View okView = findViewById(R.id.ok_button);
        setClickToFinishListener(okView);

        final View rootView = findViewById(R.id.root);
        setClickToFinishListener(rootView);

        final View subView = findViewById(R.id.date_picker_dialog);
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // consume clicks on the dialog body so they don't close it
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key closes the dialog; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * A null view is ignored, so a layout without the looked-up id does not crash here.
     */
    public final void setClickToFinishListener(final View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Returning false keeps the PIN lock screen from being applied over this dialog.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }
}
