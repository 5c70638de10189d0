/*
 * Defines the callback for a finished purchase or a purchase service error. Its DEFAULT
 * implementation forwards both cases to ResponseHandler.
 */
package com.evernote.billing;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;

/**
 * Invoked after a purchase completes or a purchase service error occurs.
 */
public interface PurchaseCompletedCallback {
    public static final PurchaseCompletedCallback DEFAULT = new PurchaseCompletedCallback() {

        @Override
        public void onENPurchaseServiceException(AppAccountInfo appInfo, ENPurchaseServiceException e) {
            // Uses the application-wide context, because this method receives no context of its
            // own.
            ResponseHandler.handleError(Evernote.getEvernoteApplicationContext(), appInfo, e);
        }

        @Override
        public void onPurchaseCompleted(Context context, AppAccountInfo appInfo, Consts.PurchaseState purchaseState,
                                        String itemId, long purchaseTime, String developerPayload, String signedData) {
            // Only purchaseState and signedData are forwarded; itemId, purchaseTime and
            // developerPayload are replaced with null and zero values.
            ResponseHandler.purchaseResponse(context, appInfo, purchaseState, null, null, 0, null, signedData);
        }
    };

    void onPurchaseCompleted(Context context, AppAccountInfo appInfo, Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload, String signedData);

    void onENPurchaseServiceException(AppAccountInfo appInfo, ENPurchaseServiceException purchaseException);
}
