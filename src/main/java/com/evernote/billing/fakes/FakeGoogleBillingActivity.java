/*
 * Acts as the store purchase screen. It shows an empty layout and, on resume, returns RESULT_OK
 * with response code 0, purchase JSON naming the SKU last requested through
 * FakeInAppBillingService.getBuyIntent, and a placeholder signature, then finishes.
 */
package com.evernote.billing.fakes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

// DEV DEBUG
public class FakeGoogleBillingActivity extends Activity {
    /**
     * Static so that getBuyIntent can pass the SKU over without intent extras. It stays null until
     * getBuyIntent runs.
     */
    public static String sLastRequstedSku;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout l = new FrameLayout(this);
        setContentView(l);
    }


    @Override
    public void onResume() {
        super.onResume();

        Intent intent = new Intent();
        intent.putExtra("RESPONSE_CODE", 0);
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "12999763169054705758.1371079406387615");
            json.put("packageName", "com.evernote");
            json.put("productId", sLastRequstedSku);
            // Current time, so each returned purchase records the moment it was simulated.
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken","122333444455555");
            json.put("developerPayload", "1232189392");
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
        intent.putExtra("INAPP_PURCHASE_DATA", json.toString());
        intent.putExtra("INAPP_DATA_SIGNATURE", "signature");
        setResult(Activity.RESULT_OK, intent);
        finish();

    }
}
