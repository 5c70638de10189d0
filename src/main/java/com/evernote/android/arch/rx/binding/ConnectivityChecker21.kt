/*
 * Connectivity stream built from CONNECTIVITY_ACTION broadcasts: each broadcast is mapped to a
 * connected flag, the current state is emitted first on subscription, and repeated equal values
 * are dropped.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.net.ConnectivityManagerCompat
import io.reactivex.Observable

internal class ConnectivityChecker21(context: Context) : ConnectivityChecker {

    /**
     * Keeps the application context rather than the caller's context.
     */
    private val context: Context = context.applicationContext

    override fun observeConnectionChanges() =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { connectivityManager ->
            RxBroadcastReceiver
                .create(context, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .map {
                    // A broadcast with no network info counts as disconnected.
                    ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, it)
                        ?.isConnected ?: false
                }
                .startWith(
                    Observable.fromCallable {
                        // With no active network, the first value is false.
                        connectivityManager.activeNetworkInfo?.isConnected ?: false
                    })
                .distinctUntilChanged()
        }
}
