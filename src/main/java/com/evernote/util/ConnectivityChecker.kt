/*
 * Turns connectivity-change broadcasts into a stream of connected flags, one per broadcast
 * received.
 */
package com.evernote.util

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.net.ConnectivityManagerCompat
import com.evernote.android.arch.rx.binding.RxBroadcastReceiver
import io.reactivex.Observable

class ConnectivityChecker constructor(@JvmField val context: Context) {
    fun observeConnectionChanges(): Observable<Boolean> =
            RxBroadcastReceiver.create(context, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    .map {
                        // The manager is looked up again for every broadcast.
                        val cm = SystemService.connectivityManager(context)
                        val networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(cm, it)
                        // A broadcast with no network info maps to false, so the stream never
                        // emits null.
                        networkInfo?.isConnected ?: false
                    }
}
