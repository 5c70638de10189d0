package com.evernote.billing.fakes;

import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.util.AppGlobal;

/**
 * test Global data initializing util, which will enable Fake In App Billing
 */

public class FakeBillingGlobal extends AppGlobal {

    /**
     * This is the single shared instance; the constructor is private.
     */
    public static final AppGlobal INSTANCE = new FakeBillingGlobal();

    private FakeBillingGlobal() {
        super();
    }

    @Override
    public synchronized void init() {
        super.init();
        // These are assigned after super.init() so the fakes replace whatever the base
        // initialisation set up.
        mServiceBinder = new FakeServiceBinderImpl();
        mPurchaseServiceClient = new FakeENPurchaseServiceClient();
    }

    /**
     * locate Google In App Billing Service for interacting.
     * Always returns an all-fake one.
     *
     * @return the fake service, never null.
     */
    @Override
    public IInAppBillingService locateGoogleInAppBillingService(final IBinder binder) {
        // The binder is ignored, and a new fake service is returned on every call.
        return new FakeInAppBillingService();
    }

}
