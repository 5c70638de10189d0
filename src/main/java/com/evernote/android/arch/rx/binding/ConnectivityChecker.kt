/*
 * Source of connection state as a stream of Boolean values.
 */
package com.evernote.android.arch.rx.binding

import io.reactivex.Observable

interface ConnectivityChecker {
    fun observeConnectionChanges(): Observable<Boolean>
}
