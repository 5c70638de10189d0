/*
 * Enqueues an app-indexing update through AppIndexingService only when the intent's action is the
 * Firebase App Indexing update action, and ignores null or other intents.
 */
package com.evernote.android.appindexing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppIndexingUpdateReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent != null && "com.google.firebase.appindexing.UPDATE_INDEX" == intent.action) {
      AppIndexingService.enqueue()
    }
  }
}
