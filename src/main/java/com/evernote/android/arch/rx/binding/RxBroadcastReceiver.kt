/*
 * Each subscription registers its own receiver, so two subscribers mean two registrations. The
 * stream never completes on its own and ends only when it is disposed.
 */
package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable

/**
 * Broadcasts as an [Observable]: a receiver for the filter is registered on subscribe and unregistered
 * on dispose, and every broadcast it receives is emitted.
 */
object RxBroadcastReceiver {

    @JvmStatic
    fun create(context: Context, intentFilter: IntentFilter): Observable<Intent> =
        Observable.create { emitter ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    emitter.onNext(intent)
                }
            }
            context.registerReceiver(receiver, intentFilter)
            // Disposal unregisters the receiver; without this it would stay registered with the
            // context.
            emitter.setCancellable { context.unregisterReceiver(receiver) }
        }
}
