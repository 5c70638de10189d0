package com.obnevio.websocket.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService

/**
 * Callbacks are no-ops, except that a bound RealTimeWebSocketService is kept and reported
 * through onWebSocketReady; subclasses override only the callbacks they need.
 */
open class WebSocketServiceConnection : ServiceConnection {

    /**
     * The bound RealTimeWebSocketService, null while none is bound.
     */
    var realTimeService: RealTimeWebSocketService? = null
        private set

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        realTimeService = (service as? RealTimeWebSocketService.MyBinder)?.service
        realTimeService?.let { onWebSocketReady(it) }
    }

    /**
     * Called once a RealTimeWebSocketService is bound; its socket opens only on a binder call made
     * from here on.
     */
    open fun onWebSocketReady(service: RealTimeWebSocketService) {}

    override fun onBindingDied(name: ComponentName) {}

    override fun onServiceDisconnected(name: ComponentName) {
        realTimeService = null
    }

    override fun onNullBinding(name: ComponentName) {}

}
