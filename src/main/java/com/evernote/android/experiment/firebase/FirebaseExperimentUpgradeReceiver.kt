/*
 * On an app upgrade, forces a network refresh of the remote config so experiment groups are
 * fetched anew for the new version.
 */
package com.evernote.android.experiment.firebase

import android.content.Context

import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.appstart.VersionCodeProvider
import com.evernote.android.arch.dagger.component.Components

class FirebaseExperimentUpgradeReceiver : ProcessStartedReceiver() {
    override fun onAppUpgraded(context: Context, process: Process, versionCodeProvider: VersionCodeProvider) {
        // Only the main process refreshes, avoiding a fetch per process.
        if (process != Process.MAIN) {
            return
        }

        // The component lookup waits until Application.onCreate has run; no error handler is
        // needed because refresh turns errors into false.
        runAfterApplicationOnCreate {
            // Refresh the Firebase config from the network after an app upgrade.
            Components.findAny(context, FirebaseExperimentComponent::class.java)
                .firebaseExperimentCoordinator().refresh(forceNetwork = true).subscribe()
        }
    }
}
