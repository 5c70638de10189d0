/*
 * Replaces service starts, stops, binds and unbinds with entries in one shared FIFO queue that a
 * consumer drains through next() and checks through pending(). Each intent is first resolved
 * against the application's package manager. Only calls that reach a service of the application's
 * own package are queued, except starts, which are always queued. Binds and unbinds of foreign
 * services fall through to the superclass. The queue and the set of live own connections are both
 * guarded by the queue's lock.
 */
package com.evernote.launch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's service calls, kept in the order the app made them (Robolectric's own keeps starts and binds, stops and
 * unbinds in separate lists), so that {@link Screens} runs the app's services as the system does. Calls to services
 * of other packages go to Robolectric's own handling.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceCalls extends SentBroadcasts {

    /** One call: START, STOP, BIND or UNBIND, with its intent (resolved to the app's component), connection, flags. */
    static final class Call {
        /**
         * One of "START", "STOP", "BIND" or "UNBIND"; for UNBIND the intent is null and only the
         * connection identifies the call.
         */
        final String kind;
        final Intent intent;
        final ServiceConnection connection;
        final int flags;
        final Executor executor;

        Call(String kind, Intent intent, ServiceConnection connection, int flags, Executor executor) {
            this.kind = kind;
            this.intent = intent;
            this.connection = connection;
            this.flags = flags;
            this.executor = executor;
        }
    }

    /**
     * Static, so calls from every context instance and every thread land in one order; all access
     * goes through synchronized blocks on this object.
     */
    static final Deque<Call> QUEUE = new ArrayDeque<>();
    /** The connections bound to the app's own services and not yet unbound. */
    private static final java.util.Set<ServiceConnection> OWN = java.util.Collections.newSetFromMap(
            new java.util.IdentityHashMap<>());

    /** The intent with the app's service that answers it as its component, or null when no service of the app does. */
    static Intent own(Intent intent) {
        // An explicit component is kept as given and is not checked against the package manager;
        // only an implicit intent is resolved.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            component = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        // For example, an explicit intent naming another package, or an implicit one nothing
        // resolves, returns null; an implicit one resolving to an app service returns a copy with
        // that component set.
        if (component == null || !RuntimeEnvironment.getApplication().getPackageName().equals(component.getPackageName())) {
            return null;
        }
        // A copy, so setting the component leaves the caller's intent untouched.
        return new Intent(intent).setComponent(component);
    }

    private static void add(Call call) {
        synchronized (QUEUE) {
            QUEUE.add(call);
        }
    }

    /** The next call, or null. */
    static Call next() {
        synchronized (QUEUE) {
            return QUEUE.poll();
        }
    }

    /**
     * Reads under the same lock as add and next, so a check made during a concurrent add sees
     * either the old or the new state.
     */
    static boolean pending() {
        synchronized (QUEUE) {
            return !QUEUE.isEmpty();
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Intent own = own(service);
        // An intent that no app service answers is still queued, as a copy, but the call then
        // returns null instead of a component.
        add(new Call("START", own != null ? own : new Intent(service), null, 0, null));
        return own != null ? own.getComponent() : null;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        Intent own = own(service);
        // Stopping another package's service is not queued and reports false; Robolectric's own
        // handling is not asked.
        if (own == null) {
            return false;
        }
        add(new Call("STOP", own, null, 0, null));
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Robolectric's bind only runs when bind() declined the intent, that is, for services
        // outside the app.
        return bind(service, conn, flags, null) || super.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
        return bind(service, conn, flags, executor) || super.bindService(service, flags, executor, conn);
    }

    private static boolean bind(Intent service, ServiceConnection conn, int flags, Executor executor) {
        Intent own = own(service);
        if (own == null) {
            return false;
        }
        // OWN and QUEUE change under one lock, so an unbind on another thread cannot see the
        // connection in OWN before its BIND is queued.
        synchronized (QUEUE) {
            // OWN is a set by identity, so a connection bound twice is held once; its first unbind
            // is queued and a later one goes to Robolectric.
            OWN.add(conn);
            QUEUE.add(new Call("BIND", own, conn, flags, executor));
        }
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        synchronized (QUEUE) {
            // Only connections recorded by bind() are queued; any other connection, including one
            // already unbound, falls through to the superclass.
            if (OWN.remove(conn)) {
                QUEUE.add(new Call("UNBIND", null, conn, 0, null));
                return;
            }
        }
        super.unbindService(conn);
    }
}
