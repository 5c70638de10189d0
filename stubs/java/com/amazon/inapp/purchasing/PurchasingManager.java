// Stand-in for Amazon In-App Purchasing v1's PurchasingManager (not served): the Amazon Appstore is not available, so nothing is sold.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * The Amazon Appstore is not installed: item data requests and purchases fail, answered on the
 * main thread to the registered observer (no item data, no receipt).
 */
public final class PurchasingManager {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
        // This only stores the observer and never calls onSdkAvailable, while the Amazon SDK calls
        // it once an observer is registered.
        observer = purchasingObserver;
    }

    public static String initiateItemDataRequest(final Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final BasePurchasingObserver target = currentObserver();
        if (target != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Every SKU asked for is reported as a FAILED request with an empty item map,
                    // which the Amazon service sends only when it cannot answer.
                    target.onItemDataResponse(new ItemDataResponse(requestId, skus,
                            ItemDataResponse.ItemDataRequestStatus.FAILED, Collections.<String, Item>emptyMap()));
                }
            });
        }
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final BasePurchasingObserver target = currentObserver();
        if (target != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    target.onPurchaseResponse(new PurchaseResponse(requestId, null, null,
                            PurchaseResponse.PurchaseRequestStatus.FAILED));
                }
            });
        }
        return requestId;
    }

    private static synchronized BasePurchasingObserver currentObserver() {
        return observer;
    }
}
