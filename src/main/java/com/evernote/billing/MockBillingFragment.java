package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.evernote.billing.prices.MockPrice;
import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Map;

public class MockBillingFragment extends BillingFragment {

    // Relay name where we will store and pull mock billing state
    private static final String MOCK_BILLING_BEHAVIOR_RELAY = "MOCK_BILLING_BEHAVIOR_RELAY";

    /**
     * Holds mock price values, keyed by SKU.
     */
    public static final Map<String, Price> MOCK_PRICES = new HashMap<>();
    /**
     * Set only when buildDialog is asked for the progress dialog, so it stays null until the first
     * mock purchase.
     */
    private ProgressDialog mProgressDialog;

    public static MockBillingFragment newInstance() {
        return new MockBillingFragment();
    }

    @Override
    public String getFragmentName() {
        return "MockBillingFragment";
    }

    static {
        // Four fixed SKUs with display strings; onStart hands this whole shared map to subscribers
        // in one emission.
        MOCK_PRICES.put("plus_1mon", new MockPrice("$1.99"));
        MOCK_PRICES.put("plus_1year", new MockPrice("$19.99"));
        MOCK_PRICES.put("premium_1mon", new MockPrice("$5.99"));
        MOCK_PRICES.put("premium_1year", new MockPrice("$59.99"));
    }

    @Override
    public Dialog buildDialog(int id) {
        // Matches the id that purchaseItem passes to betterShowDialog; any other id falls back to
        // the superclass dialogs.
        if (id == 4576) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            return mProgressDialog;
        }

        return super.buildDialog(id);
    }

    @Override
    public int getDialogId() {
        return 4575;
    }

    @Override
    public void onStart() {
        super.onStart();
        ToastUtils.showToast("getting prices ...", 0);
        // The 1500 ms delay imitates a store price lookup, and the map is emitted on the handler's
        // thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPriceSubject().accept(MOCK_PRICES);
            }
        }, 1500);

    }

    /**
     * Simulates an in-app purchase: shows a progress dialog, waits, then opens the
     * tier upgrade confirmation screen without actually upgrading.
     *
     * @param itemId   SKU that we want to purchase
     * @param activity the upgrade activity
     */
    @Override
    public void purchaseItem(final String itemId, final Activity activity) {

        betterShowDialog(4576);

        // The wait runs off the handler thread so the progress dialog stays responsive; the UI
        // work is posted back afterwards.
        new Thread() {
            public void run() {
                ToastUtils.showToast("initiating purchase ... ", 0);
                // simulated purchase delay
                try {
                    // An interrupt ends the wait early, and the empty catch lets the purchase flow
                    // continue as normal.
                    Thread.sleep(3000);
                } catch (Throwable e1) {
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached during the delay, nothing happens here, so
                        // no screen is started and no activity is finished.
                        if (isAttachedToActivity()) {
                            betterRemoveAllDialogs();
                            ToastUtils.showToast("You are testing using mock billing; you have NOT actually upgraded!");
                            // Uses the chosen item id and the current offer code, then finishes
                            // the caller so the confirmation screen replaces it.
                            Intent i = getAccount().billingUtil().generateTierUpgradeConfirmationIntent(
                                    mActivity, itemId, mOfferCode);
                            mActivity.startActivity(i);
                            mActivity.finish();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public String getRxCacheKey() {
        return MOCK_BILLING_BEHAVIOR_RELAY;
    }

}
