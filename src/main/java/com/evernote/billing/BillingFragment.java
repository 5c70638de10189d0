package com.evernote.billing;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.RxCache;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

import java.util.Map;

/**
 * This is a Billing Fragment that will persist across configuration changes. It also has several static
 * methods for creating and initializing instances of itself, which is recommended over calling the constructors directly.
 */
public abstract class BillingFragment extends BetterFragment<BetterFragmentActivity> implements BillingFragmentInterface {

    /**
     * Debug output is enabled only when the build is not a public one.
     */
    public static final Logger LOGGER = Logger.getLogger("BillingFragment");
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    private BehaviorRelay<Map<String, Price>> mSkuMapSubject;

    public static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    /**
     * Set from the fragment arguments in onCreate and replaced by updateOfferCode with any
     * non-empty value.
     */
    public String mOfferCode;

    /**
     * Creates and returns a new Bundle that contains the given {@code offerCode}
     *
     * @param offerCode the web offer code
     */
    public static Bundle getOfferCodeBundle(String offerCode) {
        // A null offerCode is stored as a null value under EXTRA_OFFER_CODE, so onCreate reads
        // back null.
        Bundle result = new Bundle();
        result.putString(EXTRA_OFFER_CODE, offerCode);
        return result;
    }

    /**
     * Creates and returns the appropriate instance of {@link BillingFragment} for the given
     * {@link BillingProviderType} and {@link AppAccount}
     */
    public static BillingFragmentInterface newInstance(@Nullable BillingProviderType providerType, @Nullable AppAccount accountInfo, @Nullable String offerCode) {

        // The account is checked before the provider type; if either is missing this returns null,
        // which callers must handle.
        if (accountInfo == null) {
            LOGGER.warn("newInstance - accountInfo is null; returning null");
            return null;
        }

        if (providerType == null) {
            LOGGER.warn("newInstance - providerType is null; returning null");
            return null;
        }

        BillingFragment billingFragment = null;
        switch (providerType) {
            case GOOGLE:
                billingFragment = GoogleBillingFragment.newInstance();
                break;

            case AMAZON:
                billingFragment = AmazonBillingFragment.newInstance();
                break;

            // WEB returns before the mock check and gets no arguments bundle; WebBilling receives
            // the offer code directly.
            case WEB:
                return new WebBilling(offerCode, accountInfo);

            default:
                return null;
        }

        // The mock replaces only the GOOGLE and AMAZON fragments, and it still receives the offer
        // code arguments below.
        if (Pref.Test.USE_MOCK_BILLING.getValue()) {
            billingFragment = MockBillingFragment.newInstance();
        }

        if (billingFragment != null) {
            billingFragment.setArguments(BillingFragment.getOfferCodeBundle(offerCode));
        }

        return billingFragment;
    }

    /**
     * Returns the {@link BehaviorRelay} of price data associated with the cache key
     */
    public final BehaviorRelay<Map<String, Price>> getPriceSubject() {

        // check if a value is already assigned to mSkuMapSubject
        if (mSkuMapSubject == null) {

            // try restoring from a prior BillingFragment's cache
            mSkuMapSubject = (BehaviorRelay<Map<String, Price>>) RxCache.getObservable(getRxCacheKey());

            // if no previous price data create one from scratch
            if (mSkuMapSubject == null) {
                mSkuMapSubject = BehaviorRelay.create();
                // Registering the new relay lets a later instance with the same key reuse it and
                // replay the last price map to new subscribers.
                RxCache.putObservable(getRxCacheKey(), mSkuMapSubject);
            }
        }

        return mSkuMapSubject;
    }

    /**
     * Returns the {@link Observable} for the price data associated with the cache key
     */
    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return getPriceSubject();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so onCreate does not run again
        // then, and mOfferCode and the price relay keep their values.
        setRetainInstance(true);

        if (getArguments() != null) {
            mOfferCode = getArguments().getString(EXTRA_OFFER_CODE);
        }
    }

    @Override
    public void updateOfferCode(@Nullable String newOfferCode) {
        // Null or empty codes are ignored and the previous code is kept, so a blank value never
        // clears it.
        if (TextUtils.isEmpty(newOfferCode)) {
            LOGGER.warn("updateOfferCode - newOfferCode is empty; aborting");
            return;
        }

        LOGGER.debug("updateOfferCode - setting offer code to = " + newOfferCode);
        mOfferCode = newOfferCode;
    }

    /**
     * Returns the key under which the price relay is cached in {@link RxCache}
     */
    public abstract String getRxCacheKey();
}
