/*
 * Builds a targeted experiment on a Firebase coordinator, which supplies the context, the tracker
 * and the group name; defaultGroup is passed as the fallback for that name.
 */
package com.evernote.android.experiment.firebase

import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.experiment.TargetedExperiment
import com.evernote.android.experiment.getGroupFromName

import io.reactivex.Observable

abstract class FirebaseExperiment<T : ExperimentGroup>(
    private val firebaseExperimentCoordinator: FirebaseExperimentCoordinator
) : TargetedExperiment<T>(firebaseExperimentCoordinator.context, firebaseExperimentCoordinator.tracker) {

    /**
     * Each config change reads the name again; the emitted value itself is not used.
     */
    final override val currentGroupObservable: Observable<T> =
        firebaseExperimentCoordinator
            .observeConfigChanges()
            .map {
                getGroupFromFirebase()
            }

    fun getGroupFromFirebase(): T =
        allGroups.getGroupFromName(
            firebaseExperimentCoordinator.getExperimentGroupName(this@FirebaseExperiment),
            defaultGroup
        )

    /**
     * Read once on first access, so later changes arrive only through the observable.
     */
    final override val currentGroup by lazy { getGroupFromFirebase() }
}
