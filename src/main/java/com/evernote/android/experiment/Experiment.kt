package com.evernote.android.experiment

import io.reactivex.Observable

interface Experiment<out T : ExperimentGroup> {
    /**
     * Needs to be unique within the whole app
     */
    val experimentId: String

    val group: T

    val defaultGroup: T

    fun observeGroup(): Observable<out T>

    /**
     * Setting it to true will only log an event once, even if the group changes
     */
    val logAnalyticsOnce: Boolean get() = false

    /**
     * When true, the analytics action is prefixed with "+".
     */
    val isPreRegistrationExperiment: Boolean get() = false
}
