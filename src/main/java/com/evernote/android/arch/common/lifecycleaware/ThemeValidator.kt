package com.evernote.android.arch.common.lifecycleaware

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import ext.android.support.v7.app.darkTheme
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Class used to validate the current theme of a given activity, a process that will work on the
 * recreate method that is provided in the AppCompatActivity that works as a listener for configuration changes
 *
 * @param activity the activity whose theme is validated
 *
 * @see androidx.lifecycle.DefaultLifecycleObserver
 */
class ThemeValidator @VisibleForTesting constructor(activity: AppCompatActivity) : LifecycleObserver {

    /**
     * The returned instance is dropped; after construction it is referenced only by the activity's
     * lifecycle observer list and keeps just a weak reference to the activity.
     */
    companion object {
        /**
         * Attaches a [ThemeValidator] to the lifecycle of a given activity
         * @param activity the activity of which to attach the lifecycle to
         * @see androidx.lifecycle.DefaultLifecycleObserver
         */
        @JvmStatic
        fun attach(activity: AppCompatActivity) {
            ThemeValidator(activity)
        }
    }

    /**
     * Current dark theme state, initially this will be unavailable as we are expecting [LifecycleObserver#onStart]
     * to be fired rapidly after initialization. This is because an activity won't usually begin onResume or stop
     * without first starting it at some point
     */
    var darkThemeState : DarkThemeState = DarkThemeState.UNAVAILABLE

    /**
     * Weak reference to the provided class, this is so there is no memory leaks
     */
    private val providedActivity: WeakReference<AppCompatActivity> = WeakReference(activity)

    /**
     * Registers this observer with the activity's lifecycle, so the theme checks run on that
     * activity's start and stop events.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Method called when the lifecycle owner is about to go live. If the dark theme state recorded
     * when it was last stopped differs from the current one, the activity is recreated so it uses
     * the new theme.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "${providedActivity.get()} :: on start is called")
        }
        // If the activity has been garbage collected, nothing is checked or recreated.
        providedActivity.get()?.let { activity ->
            if (darkThemeState != DarkThemeState.UNAVAILABLE
                && darkThemeState != DarkThemeState.state(activity.darkTheme)
            ) {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "state is different, recreating")
                }
                activity.recreate()
            }
        }
    }

    /**
     * Records the theme in use when the activity leaves the screen, so the next start can detect a
     * change made meanwhile.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        providedActivity.get()?.let { darkThemeState = DarkThemeState.state(it.darkTheme) }
    }
}
