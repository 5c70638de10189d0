package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import ext.android.content.ContextKt;

/**
 * Notifies the application of purchase state changes and purchase errors. The
 * application may register a {@link PurchaseObserver} with this class to be
 * notified, e.g., via
 * {@link PurchaseObserver#postPurchaseStateChange(Consts.PurchaseState, String, int, long, String, String)}.
 */
public class ResponseHandler {

    public static final Logger LOGGER = Logger.getLogger(ResponseHandler.class);

    /**
     * Holds one observer at a time. register() replaces any previous one.
     */
    public static PurchaseObserver sPurchaseObserver;

    /**
     * Registers an observer that is notified of purchase state changes and errors.
     *
     * @param purchaseObserver the observer to register.
     */
    public static synchronized void register(PurchaseObserver purchaseObserver) {
        sPurchaseObserver = purchaseObserver;
    }

    /**
     * Unregisters the currently registered observer.
     *
     * @param purchaseObserver the observer to remove.
     */
    public static synchronized void unregister(PurchaseObserver purchaseObserver) {
        // Clears whichever observer is registered, whatever argument is passed.
        sPurchaseObserver = null;
    }

    /**
     * Every error reaches the observer. Only ENPurchaseServiceException also raises a
     * purchase-failure notification, and ALREADY_PREMIUM additionally starts a sync.
     */
    public static void handleError(Context context, final AppAccountInfo accountInfo, final Exception e) {

        if (sPurchaseObserver != null) {
            sPurchaseObserver.onError(e);
        }

        if (e instanceof ENPurchaseServiceException) {
            final ENPurchaseServiceClient.ErrorRespCode errorCode = ((ENPurchaseServiceException) e).getErrorCode();
            if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(errorCode)) {
                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                        "user already premium," + ResponseHandler.class.getName());
            }

            NotificationUtil.notifyPurchaseFail(context, accountInfo.getAccount(), e);
        }
    }

    /**
     * Handles the response to a purchase request, whether it succeeded or not.
     * The work is done on a new background thread, which calls
     * {@link PurchaseObserver#postPurchaseStateChange(Consts.PurchaseState, String, int, long, String, String)}
     * and broadcasts the result.
     *  @param acctInfo the accountInfo
     * @param state the new purchase state for the item
     * @param productId the product ID of the item
     * @param orderId a string representing the order ID
     * @param purchaseTime the time the product was purchased, in milliseconds       since the epoch (Jan. 1, 1970)
     * @param developerPayload the developer provided "payload" associated
     */
    public static void purchaseResponse(final Context context, final AppAccountInfo acctInfo,
                                        final Consts.PurchaseState state,
                                       final String productId,
                                       final String orderId, final long purchaseTime,
                                       final String developerPayload,
                                       final String responseCode) {
        // post purchase state change to user of the library (Activity)
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as the synchronized static register and unregister, so
                // the observer cannot change while a result is being delivered.
                synchronized (ResponseHandler.class) {
                    if (sPurchaseObserver != null) {
                        // Quantity is always reported as 1.
                        sPurchaseObserver.postPurchaseStateChange(state,
                                productId, 1, purchaseTime, developerPayload, responseCode);
                    }

                    // The completion time and sync happen here only when isBillingSupported
                    // returns false, and only for PURCHASED or PENDING.
                    if(!acctInfo.getAccount().billingUtil().isBillingSupported(context)) {
                        if (Consts.PurchaseState.PURCHASED == state || Consts.PurchaseState.PENDING == state) {
                            LOGGER.info("purchase was successfully sent to server");
                            if (acctInfo != null) {
                                acctInfo.setLastPurchaseCompleteTime(System.currentTimeMillis());
                            } else {
                                LOGGER.warn("purchaseResponse - accountInfo is null; not calling setLastPurchaseCompleteTime");
                            }
                            SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                                    new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                                    "billing successful," + getClass().getName());
                        }
                    }

                    Intent respIntent = new Intent("com.obnevio.everconnection.action.ACTION_PURCHASE_STATE_CHANGED");
                    // A broadcast goes out for every state. "success" comes from the response
                    // code, not from the purchase state.
                    respIntent.putExtra("success", ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode));

                    ContextKt.sendEvernoteBroadcast(context, respIntent);
                }
            }
        }).start();
    }

}
