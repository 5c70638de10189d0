package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * An Activity that will immediately attempt to purchase the item defined by the provided intent arguments using the
 * Billing Fragment provided by {@link BillingUtil}. Will only perform purchases, no support for other actions.
 */
public class TransparentBillingActivity extends BetterFragmentActivity {

    /**
     * Both extras are written by createIntent and read back in onCreate; a null offer code is
     * stored as a null extra.
     */
    private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA = "INTERNAL_SKU_TO_PURCHASE_EXTRA";
    private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";

    public BillingFragmentInterface mBillingFragment;
    private Disposable mDisposable;
    private String mRequestedInternalSku;

    /**
     * Creates an {@link Intent} used for starting {@link TransparentBillingActivity}
     *
     * @param context     - the {@link android.content.Context} on which to launch the TransparentBillingActivity
     * @param internalSku - the internal SKU of the item to purchase
     * @param offerCode   - offerCode code to use when performing the purchase
     * @return - the intent used to start the Activity
     */
    public static Intent createIntent(Context context, @NonNull final String internalSku, @Nullable final String offerCode) {
        return new Intent(context, TransparentBillingActivity.class)
                .putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, internalSku)
                .putExtra(OFFER_CODE_EXTRA, offerCode);
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        return mBillingFragment.buildDialog(dialogId);
    }

    /**
     * Forwards the result of the purchase flow that the billing fragment started from this
     * activity. The fragment is null when onCreate finished early.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
        String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);

        // A missing or empty SKU finishes the activity before any billing fragment is created.
        // Internal builds also throw here.
        if (TextUtils.isEmpty(mRequestedInternalSku)) {
            finish();
            SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("No internal SKU found, exiting."));
            return;
        }

        // Returns null when no billing provider is available, and the activity then finishes.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), offerCode);

        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The purchase starts from each price emission rather than from onCreate. Prices are
        // fetched on the io scheduler and handled on the main thread.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> stringPriceMap) throws Exception {
                        String billingProviderSku = getAccount().billingUtil().getBillingProviderSku(mRequestedInternalSku);
                        // An internal SKU with no billing provider SKU closes the activity without
                        // attempting a purchase.
                        if (billingProviderSku != null) {
                            mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing here stops price events from starting a purchase while the activity is
        // stopped. onStart subscribes again.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
