/*
 * Dagger factory that builds CookieUtil through its no-argument constructor; create returns the
 * shared INSTANCE, and each get call makes a new CookieUtil.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class CookieUtil_Factory implements Factory<CookieUtil> {
    public static final CookieUtil_Factory INSTANCE = new CookieUtil_Factory();

    @Override
    public CookieUtil get() {
        return provideInstance();
    }

    public static CookieUtil provideInstance() {
        return new CookieUtil();
    }

    public static CookieUtil_Factory create() {
        return INSTANCE;
    }

    public static CookieUtil newCookieUtil() {
        return new CookieUtil();
    }
}
