package com.evernote.android.experiment

import android.content.Context

import com.jakewharton.rxrelay2.PublishRelay

import ext.android.content.GenericSharedPreferenceProperty
import ext.io.reactivex.startWithLazy

import io.reactivex.Observable

/**
 * Experiment whose group comes from a targeted source and can be overridden on this device.
 *
 * @param <T> Group type
 */
abstract class TargetedExperiment<T : ExperimentGroup>(context: Context, tracker: ExperimentAnalyticsTracker) : Experiment<T> {

    private val tracker: ExperimentAnalyticsTracker = tracker

    /** Abstract method to get the current group to apply to a user. */
    abstract val currentGroup: T

    /** Abstract/available groups */
    abstract val allGroups: List<T>

    /** Abstract method to provide an observable set of group values. */
    abstract val currentGroupObservable: Observable<T>

    // get latest group from our remote source, starting with the current group.
    val finalCurrentGroupObservable: Observable<T> by lazy {
        // replay(1).autoConnect() shares one upstream subscription, made by the first subscriber,
        // and replays the latest group to later subscribers.
        currentGroupObservable
            .startWithLazy { currentGroup }
            .replay(1)
            .autoConnect()
    }

    /** Re-apply group refresh. */
    val refreshGroupRelay by lazy { PublishRelay.create<Any>() }

    /** Let subclasses exclude this device. */
    open fun excludeDevice() = false

    /** Current group, reverting to default if needed. */
    final override val group: T get() = getPreferredGroup(currentGroup).also {
        // Excluded devices still get a group but are never tracked.
        if (!this.excludeDevice()) {
            tracker.track(this, it)
        }
    }

    /**
     * All experiments share this file, keyed by experimentId.
     */
    private val prefs = context.getSharedPreferences("overridden_experiment_groups", Context.MODE_PRIVATE)

    var overriddenGroup: T? by GenericSharedPreferenceProperty(
        prefs, { experimentId }, { ExperimentGroupAdapter<T>(this) }
    )

    /**
     * Allows a user to override the experiment group.
     */
    fun overrideGroup(group: T?) {
        // The override must be stored before the refresh fires, because the refreshed stream reads
        // overriddenGroup.
        overriddenGroup = group
        refreshGroupRelay.accept(Any())
    }

    /**
     * Returns whether a group has been overridden on this device.
     */
    val isGroupOverridden get() = overriddenGroup != null && !excludeDevice()

    /** Return a valid group, preferring an override. */
    fun getPreferredGroup(group: T): T {
        val overridden = overriddenGroup
        // An override takes precedence even on an excluded device; without one, exclusion forces
        // defaultGroup.
        return if (overridden == null) {
            if (excludeDevice()) defaultGroup else group
        } else {
            overridden
        }
    }

    val groupObservable by lazy {
        // see getGroup for logic to apply. Use a similar method to return a valid group, applying overrides.
        refreshGroupRelay
            // re-emit the current group so a changed override is applied
            .flatMap {
                // The replayed source gives its cached group at once, so a refresh re-applies the
                // override without waiting for a remote change.
                finalCurrentGroupObservable.take(1)
            }
            // do normal flowable
            .mergeWith(finalCurrentGroupObservable)
            .map {
                // Overrides and exclusion are applied on every emission; distinctUntilChanged
                // drops refreshes that leave the result unchanged.
                getPreferredGroup(it)
            }
            .distinctUntilChanged()
            .replay(1)
            .autoConnect()
    }

    final override fun observeGroup(): Observable<T> = groupObservable
}
