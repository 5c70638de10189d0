/*
 * The single method mirrors Context.bindService and returns its result, which tells the caller
 * whether binding was started.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds services for the app (Global.serviceBinder()), so that a build can replace the binding,
 * e.g. billing with fakes.
 */
public interface ServiceBinder {

    boolean bindService(Context context, Intent service, ServiceConnection conn, int flags);
}
