package com.obnevio.websocket.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Every callback is a no-op, so subclasses override only the callbacks they need.
 */
open class WebSocketServiceConnection : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {}

    override fun onBindingDied(name: ComponentName) {}

    override fun onServiceDisconnected(name: ComponentName) {}

    override fun onNullBinding(name: ComponentName) {}

}
