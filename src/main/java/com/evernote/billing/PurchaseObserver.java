package com.evernote.billing;

import android.app.Activity;
import android.os.Handler;

import com.evernote.android.arch.log.compat.Logger;

/**
 * An interface for observing purchase-related events. You may subclass this for
 * your own purchase event observers.
 */
public abstract class PurchaseObserver {
    public static final Logger LOGGER = Logger.getLogger(PurchaseObserver.class);

    /**
     * handler may be null; state changes are then delivered directly on the calling thread.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onError(Exception e);

    /**
     * Called when the purchase state has changed. Invoked through the handler
     * when one was given, otherwise directly on the calling thread.
     *
     * @param purchaseState    the purchase state of the item
     * @param itemId           the purchased item
     * @param quantity         the purchased quantity
     * @param purchaseTime     the time the product was purchased, in milliseconds since the epoch
     * @param developerPayload the developer payload of the purchase
     * @param signedData       the response data
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload, String signedData);

    public final Activity mActivity;

    private final Handler mHandler;

    /**
     * With a handler, onPurchaseStateChange runs later on the handler's thread and this method
     * returns first. Without one, it runs synchronously before this method returns.
     */
    public void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload, final String signedData) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                            public void run() {
                                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, signedData);
                            }
                        });
        } else {
            onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, signedData);
        }
    }

}
