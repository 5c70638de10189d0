/*
 * Passes every argument unchanged to the given context, so the result and the connection callbacks
 * are exactly those of Context.bindService.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds through the context, as Context.bindService does.
 */
public class ServiceBinderImpl implements ServiceBinder {

    @Override
    public boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
        return context.bindService(service, conn, flags);
    }
}
