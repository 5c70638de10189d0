/*
 * Dagger module binding AppSyncEventSender wherever a SyncEventSender is injected.
 */
package com.evernote.client

import dagger.Binds
import dagger.Module

@Module
abstract class SyncEventSenderModule {

    @Binds
    abstract fun bindSyncEventSender(appSyncEventSender: AppSyncEventSender): SyncEventSender
}
