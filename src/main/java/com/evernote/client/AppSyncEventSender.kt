package com.evernote.client

import android.util.Log
import com.evernote.Evernote
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import ext.android.content.sendEvernoteBroadcast
import ext.android.content.sendOrderedEvernoteBroadcast
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class AppSyncEventSender @Inject constructor(): SyncEventSender {

    /**
     * toSerialized lets accept be called from several threads. A PublishRelay does not replay, so
     * subscribers only see events sent after they subscribe.
     */
    private val mSyncEventRelay: Relay<SyncEvent> = PublishRelay.create<SyncEvent>().toSerialized()

    override fun isSyncing(): Boolean = SyncService.isSyncing()

    /**
     * [Rx Version] Observe sync events
     */
    override fun observeSyncEvents(): Observable<SyncEvent> = mSyncEventRelay

    /**
     * Send a sync event to whoever registered receiver or subscribed in
     * [observeSyncEvents] method.
     * @param event the sync event, this param should not be null.
     */
    override fun sendSyncEvent(event: SyncEvent) {
        // Plain calls always send an unordered broadcast.
        sendSyncEvent(event, false)
    }

    /**
     * Send a sync event to whoever registered receiver or subscribed in [observeSyncEvents] method.
     * @param event the sync event, this param should not be null.
     * @param ordered whether send the broadcast in order.
     */
    override fun sendSyncEvent(event: SyncEvent, ordered: Boolean) {
        // Checking isLoggable first skips building the message when this level is off.
        if (Timber.isLoggable(Log.DEBUG)) {
            Timber.d("sendSyncEvent $event")
        }
        // Sync status is only changed from the sync service thread or by a final event
        if (event is SyncEvent.SyncStatusChange &&
            (SyncService.isSyncServiceThread() || event.isFinalEvent)
        ) {
            val syncStatus = event.syncStatus
            if (Timber.isLoggable(Log.INFO)) {
                Timber.i("sendSyncEvent, change sync status $syncStatus")
            }
            // Stores the new status on the account info, where it is read later.
            event.account.info().setSyncStatus(syncStatus)
        } else if (event is SyncEvent.SyncStatusChange) {
            if (Timber.isLoggable(Log.INFO)) {
                Timber.i("sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}")
            }
        }

        if (event is SyncEvent.ChunkDone) {
            // update local counts before sending this out
            Evernote.updateAllCounts(event.account, true)
        }
        // Rx subscribers get the event before any broadcast goes out. Events whose asIntent() is
        // null reach only subscribers.
        mSyncEventRelay.accept(event)
        event.asIntent()?.let { intent ->
            Evernote.getEvernoteApplicationContext().run {
                if (ordered) {
                    sendOrderedEvernoteBroadcast(intent)
                } else {
                    sendEvernoteBroadcast(intent)
                }
            }
        }
    }

    override fun startSync(syncOptions: SyncService.SyncOptions?, syncStartContext: String): Boolean =
            SyncService.startSync(syncOptions, syncStartContext)
}
