/*
 * Connectivity stream for Android N and later, built from a default-network callback: onAvailable
 * emits true, onLost emits false, the current active-network state is emitted first, and repeated
 * equal values are dropped.
 */
package com.evernote.android.arch.rx.binding

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import io.reactivex.Observable

@TargetApi(Build.VERSION_CODES.N)
internal class ConnectivityChecker24(context: Context) : ConnectivityChecker {

    private val context: Context = context.applicationContext

    override fun observeConnectionChanges() =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { connectivityManager ->
            Observable
                .create<Boolean> {
                    object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            it.onNext(true)
                        }

                        override fun onLost(network: Network) {
                            it.onNext(false)
                        }
                    }.also { callback ->
                        it.setCancellable {
                            connectivityManager.unregisterNetworkCallback(callback)
                        }
                        // The unregister action is set before registering.
                        connectivityManager.registerDefaultNetworkCallback(callback)
                    }
                }
                .startWith(
                    Observable.fromCallable {
                        // With no active network, the first value is false.
                        connectivityManager.activeNetworkInfo?.isConnected ?: false
                    })
                .distinctUntilChanged()
        }
}
