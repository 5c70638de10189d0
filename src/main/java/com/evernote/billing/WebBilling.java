/*
 * Handles prices and purchases through a web page instead of an in-app store. observePriceEvents
 * fetches the web SKU-to-price map on an IO thread, delivers it on the main thread into a
 * BehaviorRelay held in RxCache under a fixed key, and sets mLoaded. purchaseItem goes ahead only
 * once mLoaded is true, so observePriceEvents must have been called and its fetch delivered first.
 * It then opens the web upgrade screen for a result, and onActivityResult finishes the purchasing
 * activity once that screen returns anything but a cancel.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.RxCache;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.ui.WebActivity;
import com.evernote.util.ToastUtils;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * A billing fragment for processing web-based payments
 */

public class WebBilling implements BillingFragmentInterface {

    public static final Logger LOGGER = Logger.getLogger("WebBilling");

    private static final String WEB_BILLING_BEHAVIOR_RELAY = "WEB_BILLING_BEHAVIOR_RELAY";

    private Activity mActivity;

    /**
     * Kept in RxCache so each WebBilling in the process reuses one relay, and late subscribers
     * receive the last price map the relay holds.
     */
    private BehaviorRelay<Map<String, Price>> mSkuMapSubject;

    private String mOfferCode;

    private AppAccount mAccount;

    /** See {@link #setItemCode} for explanation of how this optional item code is used */
    @Nullable
    private String mItemCode;

    /**
     * Set only when a price map arrives, and checked by purchaseItem before any purchase starts.
     */
    public boolean mLoaded;

    /**
     * Creates a new WebBilling.
     *
     * @param offerCode optional offerCode code to use when performing the purchase
     * @param account   account used to provide context for creating the web purchase
     */
    public WebBilling(final String offerCode, final AppAccount account) {
        mOfferCode = offerCode;
        mAccount = account;
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        // The cache is checked before a relay is created, so one relay is shared per process, and
        // a newly created relay is stored so later instances find it.
        if (mSkuMapSubject == null) {
            mSkuMapSubject = (BehaviorRelay<Map<String, Price>>) RxCache.getObservable(WEB_BILLING_BEHAVIOR_RELAY);
            if (mSkuMapSubject == null) {
                mSkuMapSubject = BehaviorRelay.create();
                RxCache.putObservable(WEB_BILLING_BEHAVIOR_RELAY, mSkuMapSubject);
            }
        }

        // A new fetch starts on each call, even when the relay already holds a map, so each call
        // refreshes the prices.
        mAccount.billingUtil().fetchWebSkuToPriceMap().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Map<String, Price>>() {
                @Override
                public void accept(Map<String, Price> stringPriceMap) throws Exception {
                    mLoaded = true;
                    mSkuMapSubject.accept(stringPriceMap);
                }
            });

        return mSkuMapSubject;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 34215 is the request code purchaseItem passes to startActivityForResult. Results with
        // other codes, or a cancel, leave the activity open, and nothing happens before
        // purchaseItem has stored an activity.
        if (requestCode == 34215 && mActivity != null && resultCode != Activity.RESULT_CANCELED) {
            mActivity.finish();
        }
    }

    @Override
    public void purchaseItem(String eventId, Activity activity) {
        if (!mLoaded) {
            ToastUtils.showToast("Please wait until the app is connected to our servers.");
            return;
        }
        mActivity = activity;

        // An item code set through setItemCode takes priority; a null or empty one falls back to
        // the code derived from the internal SKU.
        final String itemCode = TextUtils.isEmpty(mItemCode) ? BillingUtil.getWebBillingItemCode(eventId) : mItemCode;
        LOGGER.debug("purchaseItem - internalSku = " + eventId + "; itemCode = " + itemCode);

        if (mActivity != null) {
            Intent intent = WebActivity.createIntentForUpgrade(mAccount, activity, itemCode, mOfferCode);
            mActivity.startActivityForResult(intent, 34215);
        } else {
            LOGGER.warn("purchaseItem - activity is null so unable to proceed with purchase");
        }
    }

    /**
     * Sets an optional item code to be used when starting a new web purchase. If not set, the item code is derived
     * from the internal SKU passed to {@link #purchaseItem}.
     * */
    public void setItemCode(@Nullable final String itemCode) {
        if (TextUtils.isEmpty(itemCode)) {
            LOGGER.warn("setItemCode - itemCode is empty; aborting");
        }

        LOGGER.debug("setItemCode - setting item code = " + itemCode);
        mItemCode = itemCode;
    }

    @Override
    public void updateOfferCode(@Nullable String newOfferCode) {
        if (TextUtils.isEmpty(newOfferCode)) {
            LOGGER.warn("updateOfferCode - newOfferCode is empty; aborting");
        }

        LOGGER.debug("updateOfferCode - setting offer code = " + newOfferCode);
        mOfferCode = newOfferCode;
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        return null;
    }
}
