/*
 * Reacts to an app upgrade in the main process only. Upgrades from a version code at or below
 * VERSION_8_0_BETA_4 get their scan state migrated, but only after the Application's onCreate, by
 * building the manager and passing its adapter and storage to upgradeRecentScan.
 */
package com.evernote.android.collect

import android.content.Context

import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.VersionCodeProvider
import com.evernote.android.collect.app.CollectAppAdapter

class CollectUpgradeReceiver : ProcessStartedReceiver() {

    override fun onAppUpgraded(context: Context, process: Process, versionCodeProvider: VersionCodeProvider) {
        // leave if it's not the main process
        if (process != Process.MAIN) {
            return
        }

        if (versionCodeProvider.oldVersionCode <= VersionCodeProvider.VERSION_8_0_BETA_4) {
            runAfterApplicationOnCreate {
                with(CollectManager.create(context)) {
                    upgradeRecentScan(appAdapter, storage)
                }
            }
        }
    }

    fun upgradeRecentScan(adapter: CollectAppAdapter, storage: CollectStorage) {
        // Users who aren't eligible keep their stored state unchanged.
        if (!adapter.isUserEligible()) return

        storage.setRecentImagesScanRequired(false)
        // Raising the count from 0 to 1 means later manager constructions no longer treat this
        // install as a first run.
        if (storage.collectJobRunCount == 0) {
            storage.incrementCollectJobRunCount()
        }
    }
}
