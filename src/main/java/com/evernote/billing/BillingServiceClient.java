package com.evernote.billing;

import com.android.vending.billing.IInAppBillingService;

/**
 * A client of the Google Play in-app billing service; its single "invoke" method receives
 * the service interface to use to make the request.
 */
public interface BillingServiceClient {
    boolean invoke(IInAppBillingService service);
}
