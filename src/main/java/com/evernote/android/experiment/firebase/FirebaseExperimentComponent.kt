/*
 * Exposes the coordinator that Firebase experiments are constructed with.
 */
package com.evernote.android.experiment.firebase

interface FirebaseExperimentComponent {
    fun firebaseExperimentCoordinator(): FirebaseExperimentCoordinator
}
