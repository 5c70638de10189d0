/*
 * Replaces the purchase-service client once FakeBillingGlobal installs it. Pending purchases get a
 * random UUID as their GUID, and completing a purchase returns a success JSON and shows a toast
 * without contacting any server. Both receipt-processing methods throw
 * UnsupportedOperationException, so this client only supports the pending-then-complete purchase
 * flow.
 */
package com.evernote.billing.fakes;

import android.content.Context;

import com.amazon.inapp.purchasing.Receipt;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.Consts;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.billing.ENPurchaseServiceException;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.ToastUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fake client for testing, Google purchases always succeed.
 */

public class FakeENPurchaseServiceClient extends ENPurchaseServiceClient {

    public static final Logger LOGGER = Logger
            .getLogger(FakeENPurchaseServiceClient.class);

    @Override
    public String invokeGetPendingPurchase(final Context context,
                                           final AppAccountInfo accountInfo, final String signature) throws ENPurchaseServiceException {
        // A fresh random UUID on each call, so each pending purchase gets its own identifier.
        return UUID.randomUUID().toString();
    }

    @Override
    public JSONObject invokeCompletePurchase(final Context context,
                                             final AppAccountInfo accountInfo, final String signature,
                                             final String signedData, final String guid) throws ENPurchaseServiceException {

        LOGGER.debug("fake: invokeCompletePurchase account = " + accountInfo.getAccount() + " sku = " + guid);

        JSONObject obj = new JSONObject();
        try {
            // PURCHASED and SUCCESS are reported for every completion, whatever signature or
            // signed data is passed in.
            obj.put("purchaseState", Consts.PurchaseState.PURCHASED.name());
            obj.put("responseCode", "SUCCESS");
        } catch (JSONException e) {
            // The checked JSONException is rethrown as an unchecked exception, so the method needs
            // no extra throws clause.
            throw new RuntimeException("JSON EXCEPTION IN FAKE CLIENT", e);
        }

        ToastUtils.showToast("Fake purchase completed for " + accountInfo.getUsername() + "! (Account will not be upgraded.)", 1);

        return obj;
    }

    @Override
    public JSONObject processAmazonReceipt(Context context, AppAccountInfo accountInfo, String userID, Receipt receipt) throws ENPurchaseServiceException, JSONException {
        throw new UnsupportedOperationException("NOT SUPPORTED YET");
    }

    @Override
    public JSONObject processAmazonSavedReceipt(Context context, AppAccountInfo accountInfo, String receiptId) throws ENPurchaseServiceException {

        // Outside public builds the receipt id is logged before the call fails.
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("Invoke processAmazonSavedReceipt:" + receiptId);
        }

        throw new UnsupportedOperationException("NOT SUPPORTED YET");
    }
}
