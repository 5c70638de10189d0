/*
 * Answers in-app billing service calls locally, without a store connection. getBuyIntent records
 * the requested SKU in FakeGoogleBillingActivity and returns a pending intent that opens that
 * activity, which then reports a successful purchase of the same SKU. getSkuDetails builds a
 * zero-priced subscription entry for each requested SKU, and isBillingSupported reports RESULT_OK.
 * getPurchases is not supported and throws.
 */
package com.evernote.billing.fakes;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.Evernote;
import com.evernote.billing.Consts;
import com.obnevio.utils.CompatUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * fake billing service for testing.
 */
public class FakeInAppBillingService implements IInAppBillingService {

    /**
     * return a fake pending intent, clicking which will start a
     * activity return-results with success parameter.
     */
    @Override
    public Bundle getBuyIntent(final int apiVersion,
                               final String packageName, final String sku, final String itemType,
                               final String developerPayload) throws RemoteException {

        Bundle bundle = new Bundle();
        // Written before the pending intent is built so that the activity can read it when it
        // resumes. A second getBuyIntent before that resume overwrites it.
        FakeGoogleBillingActivity.sLastRequstedSku = sku;
        bundle.putInt("RESPONSE_CODE", 0);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this activity and request
        // code 0 before the new one is created.
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(Evernote.getEvernoteApplicationContext(), 0,
                        new Intent(Evernote.getEvernoteApplicationContext(), FakeGoogleBillingActivity.class),
                        CompatUtils.compatMutableFlag(PendingIntent.FLAG_CANCEL_CURRENT, true)));

        return bundle;
    }

    /**
     * not implement yet
     */
    @Override
    public Bundle getPurchases(final int apiVersion,
                               final String packageName, final String itemType,
                               final String continuationToken) throws RemoteException {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public int isBillingSupported(final int apiVersion,
                                  final String packageName,
                                  final String type)
            throws RemoteException {
        // Support is reported with the ordinal of RESULT_OK, the same value getSkuDetails puts in
        // RESPONSE_CODE.
        return Consts.ResponseCode.RESULT_OK.ordinal();
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle querySkus) throws RemoteException {

        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", Consts.ResponseCode.RESULT_OK.ordinal());
        ArrayList<String> skuDetails = new ArrayList<String>();

        try {
            // A missing ITEM_ID_LIST gives an empty DETAILS_LIST. A null querySkus fails inside
            // the try and is rethrown as a RuntimeException.
            ArrayList<String> skuList = querySkus.getStringArrayList("ITEM_ID_LIST");
            if (skuList != null) {
                for (final String sku : skuList) {
                    JSONObject repsonse = new JSONObject();
                    repsonse.put("productId", sku);
                    repsonse.put("type", "subs");
                    repsonse.put("price", "$0.00");
                    // The amount is 0 micros, which matches the $0.00 price string.
                    repsonse.put("price_amount_micros", 0);
                    repsonse.put("price_currency_code", "USD");
                    repsonse.put("title", "Fake Premium");
                    repsonse.put("description", "Fake description");

                    skuDetails.add(repsonse.toString());
                }
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }

        // DETAILS_LIST holds the JSON details of each requested SKU.
        result.putStringArrayList("DETAILS_LIST", skuDetails);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        // 0 is returned for every consume, whatever token is given.
        return 0;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
