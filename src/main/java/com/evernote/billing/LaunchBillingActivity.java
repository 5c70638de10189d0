/*
 * Records an optional upgrade entry point, shows a cancellable wait dialog, then chooses a
 * destination on a background thread. When the account has info, it opens the tier carousel for
 * premium. Otherwise it opens the intent's URI in a web screen, but only if it is an upgrade URL.
 * Either path posts finish back through the handler.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ActionTracker;
import com.obnevio.everconnection.R;

public class LaunchBillingActivity extends LockableActivity {

    public static final String UPGRADE_PREMIUM_ENTRY_POINT = "upgrade_premium_entry_point";

    private static final int DLG_LOADING = 1;

    public static final Logger LOGGER = Logger.getLogger(LaunchBillingActivity.class);

    /**
     * Created in onCreate on the main thread, so runnables posted from the worker thread run
     * there.
     */
    public Handler mHandler;

    /**
     * Posted both by the worker thread and by dialog cancellation.
     */
    public final Runnable mFinishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        final Intent intent = getIntent();
        if (intent != null) {
            String upgradePremiumEntryPoint = intent.getStringExtra(UPGRADE_PREMIUM_ENTRY_POINT);
            if (!TextUtils.isEmpty(upgradePremiumEntryPoint)) {
                // ENPurchaseServiceClient later reads the stored entry point under this key and
                // sends it as the offer parameter.
                ActionTracker.logEntryPoint(this, upgradePremiumEntryPoint, "action.tracker.upgrade_to_premium");
                LOGGER.debug("upgradePremiumEntryPoint:" + ActionTracker.getEntryPoint(this, "action.tracker.upgrade_to_premium"));
            }
        }
        // The first call with DLG_LOADING builds the dialog through onCreateDialog.
        showDialog(DLG_LOADING);
        new Thread(new Runnable() {

            @Override
            public void run() {

                // When the account has info, the data URI is ignored and the premium tier carousel
                // opens instead.
                if (getAccount().info() != null) {
                    final Intent intent = TierCarouselActivity.generateIntent(getAccount(), LaunchBillingActivity.this, true, ServiceLevel.PREMIUM, "mktg_old_emails");
                    startActivity(intent);
                } else {
                    if (intent.getData() != null) {
                        Uri uri = intent.getData();
                        String uriStr = uri.toString();
                        String newCheckoutUri = uriStr;

                        // replace swaps every occurrence, so ".../Checkout.action?x=1" becomes
                        // ".../subscriptions?x=1".
                        if (newCheckoutUri != null && uriStr.contains("Checkout.action")) {
                            newCheckoutUri = uriStr.replace("Checkout.action", "subscriptions");
                            uri = Uri.parse(newCheckoutUri);
                        }

                        // only open upgrade pages
                        if (ServiceURLs.isUpgradeUrl(newCheckoutUri)) {
                            // When the URL fails the check, nothing opens and the activity simply
                            // finishes.
                            final Intent visitUrlIntent = WebActivity.createWebActivityIntent(LaunchBillingActivity.this, uri);
                            startActivity(visitUrlIntent);
                        }
                    }
                }
                // Reached on every branch; the handler moves finish onto the main thread.
                mHandler.post(mFinishRunnable);
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
        case DLG_LOADING: {
            final ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHandler.post(mFinishRunnable);
                }
            });
            return mProgressDialog;
        }
        // Any other id returns null, so no dialog is shown for it.
        default:
            return null;
        }
    }
}
