/*
 * Forwards the observed owner's ON_STOP and ON_START events to two callbacks given at
 * construction, each a no-op by default.
 */
package com.obnevio.everconnection.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * 监听程序前后台切换
 */
class AppLifecycleObserver(
    @JvmField val onAppBackground: () -> Unit = {},
    @JvmField val onAppForeground: () -> Unit = {}
) : LifecycleObserver {

    /**
     * 应用进入后台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        // Calls the constructor's function property of the same name, not this method, so there is
        // no recursion.
        onAppBackground.invoke()
    }

    /**
     * 应用进入前台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        // Resolves to the ON_START callback property, as above.
        onAppForeground.invoke()
    }
}
