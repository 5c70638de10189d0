/*
 * Keeps one session authentication token per account scope, requested from the user store with the
 * account's auth token when the shared stream is first subscribed and again every hour on the io
 * scheduler. replay(1) with autoConnect makes every subscriber share one request chain and get the
 * latest token at once. tempAuthTokenObservable defers to the volatile field, so later subscribers
 * pick up a chain rebuilt after an error, while clear() ends the current chain.
 */
package com.evernote.sync

import com.evernote.android.account.dagger.AccountScope
import com.evernote.android.arch.rx.scheduler.IoScheduler
import com.evernote.client.AppAccount
import com.evernote.edam.userstore.UserStore
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

@AccountScope
class TempAuthTokenProvider @Inject constructor(
    private val userStoreClient: UserStore.Client,
    private val account: AppAccount,
    @IoScheduler
    private val ioScheduler: Scheduler
) {
    // A failed request replaces the shared stream, so the error reaches only the current
    // subscribers and the next subscriber requests a new token.
    val tempAuthTokenObservable: Observable<String> = Observable.defer<String> { sharedTokenObservable }
    /**
     * As a BehaviorRelay keeps its last value, any chain built after clear() completes as soon as
     * takeUntil subscribes to it.
     */
    private val clearRelay = BehaviorRelay.create<Boolean>()
    @Volatile
    private var sharedTokenObservable: Observable<String> = createSharedTokenObservable()

    private fun createSharedTokenObservable(): Observable<String> {
        // startWith(-1L) makes the first request run at subscription instead of an hour later; map
        // ignores the tick value.
        return Observable.interval(1, TimeUnit.HOURS, ioScheduler)
            .startWith(-1L)
            .map {
                userStoreClient.createSessionAuthenticationToken(account.info().authToken)
            }
            .doOnEach {
                if (Timber.isLoggable(4, null)) {
                    Timber.rawLog(4, null, null, "Generating new temporary authentication token")
                }
            }
            .doOnError { tr ->
                if (Timber.isLoggable(3, null)) {
                    Timber.rawLog(3, null, tr, "Failed to create temporary authentication token")
                }
                sharedTokenObservable = createSharedTokenObservable()
            }
            .takeUntil(clearRelay)
            .replay(1)
            .autoConnect()
    }

    fun clear() {
        clearRelay.accept(true)
    }
}
