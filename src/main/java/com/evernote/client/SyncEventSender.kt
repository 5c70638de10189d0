package com.evernote.client

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

interface SyncEventSender {

    fun isSyncing(): Boolean

    fun observeSyncEvents(): Observable<SyncEvent>

    fun sendSyncEvent(event: SyncEvent)

    fun sendSyncEvent(event: SyncEvent, ordered: Boolean)

    fun startSync(syncOptions: SyncService.SyncOptions?, syncStartContext: String): Boolean

    /**
     * Resolves once per subscription: true only for a successful SyncDone, false for SyncError or
     * an unsuccessful SyncDone. If startSync returns false, check throws inside doOnSubscribe, and
     * the Single fails with IllegalStateException.
     */
    fun observeFullSync(): Single<Boolean> = observeSyncEvents()
        // Subscribe to the sync events first, then start the sync, so that no event is missed
        .doOnSubscribe { check(startSync(SyncService.SyncOptions(SyncService.SyncType.MANUAL), "FullSyncObservable")) {"For some reason the sync couldn't be started"} }
        .map { it }
        // Move off the sync thread
        .observeOn(Schedulers.computation())
        // Only let the terminal events through: the sync finished or there was an error during the process
        .filter { event -> event is SyncEvent.SyncDone || event is SyncEvent.SyncError }
        // Wait until the sync is no longer running (it could have been restarted), then emit whether it succeeded
        .switchMap { syncEvent ->
            Observable.interval(20, TimeUnit.MILLISECONDS).startWith(0)
                .filter { !isSyncing() }
                .map {
                    // switchMap drops this poll when a newer terminal event arrives, so the result
                    // reflects the latest one.
                    syncEvent is SyncEvent.SyncDone && syncEvent.success
                }
        }
        .firstOrError()
}
