/*
 * Base class for managers that start a sync through SyncService with default options, tagged with
 * a context string.
 */
package com.obnevio.websocket.manager

import com.evernote.client.SyncService

open class WebSocketBaseManager {

  fun startSyncInSyncService(syncStartContext: String) {
    SyncService.startSync(SyncService.SyncOptions(), syncStartContext)
  }
}
