/*
 * Binds services as usual, except for the in-app billing service. For that service the connection
 * is reported on the main thread without a real binding, so FakeBillingGlobal's replacement
 * billing service can be used.
 */
package com.evernote.billing.fakes;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.evernote.ServiceBinder;

public class FakeServiceBinderImpl implements ServiceBinder {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean bindService(final Context context, Intent service, final ServiceConnection conn, int flags) {

        // report the in-app billing service as connected without actually binding it
        if ("com.android.vending.billing.InAppBillingService.BIND".equals(service.getAction())) {
            // Posting to the main looper runs onServiceConnected after bindService has returned
            // true, as a real asynchronous binding would.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    conn.onServiceConnected(null, null);
                }
            });

            return true;
        }

        return context.bindService(service, conn, flags);
    }
}
