/*
 * Describes one handler for addSubscriber: the Method invoked reflectively on the subscriber, the
 * event class used to filter the stream, the Scheduler passed to observeOn, and whether the stored
 * sticky event of that class is delivered on subscribe. Only the sticky flag can change after
 * construction.
 */
package com.obnevio.rxbus;

import io.reactivex.Scheduler;

import java.lang.reflect.Method;

public class RxBusSubscriberMethod {

    public final Method method;

    public final Class<?> eventType;

    public final Scheduler threadMode;

    public boolean sticky;

    public RxBusSubscriberMethod(Method method, Class<?> eventType, Scheduler threadMode, boolean sticky) {
        this.method = method;
        this.eventType = eventType;
        this.threadMode = threadMode;
        this.sticky = sticky;
    }

    public Class<?> getEventType() {
        return this.eventType;
    }

    public Method getMethod() {
        return this.method;
    }

    public Scheduler getThreadMode() {
        return this.threadMode;
    }

    public boolean isSticky() {
        return this.sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

}
