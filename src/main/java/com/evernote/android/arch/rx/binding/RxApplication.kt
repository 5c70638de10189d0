/*
 * Turns an Application's activity lifecycle callbacks into an Observable of
 * ActivityChangedLifecycleEvent values, one event per callback, each tagged with the matching
 * LifecycleEvent constant. Each subscription registers its own callback object and removes it when
 * disposed. The stream never completes or errors on its own.
 */
package com.evernote.android.arch.rx.binding

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable

object RxApplication {
    /**
     * The Observable is cold: no callbacks are registered until someone subscribes. Two
     * subscribers mean two separate registrations.
     */
    fun activityLifecycleChanged(application: Application): Observable<ActivityChangedLifecycleEvent> {
        return Observable.create { emitter ->

            val listener = object : Application.ActivityLifecycleCallbacks {
                // savedInstanceState is null when the activity starts fresh, so the outBundle of
                // an ON_CREATE event may be null.
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_CREATE,
                                    outBundle = savedInstanceState))
                }

                override fun onActivityStarted(activity: Activity) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_START))
                }

                override fun onActivityResumed(activity: Activity) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_RESUME))
                }

                override fun onActivityPaused(activity: Activity) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_PAUSE))
                }

                // outState is passed on as the same object, not a copy, so subscribers see the
                // bundle the activity is writing into.
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_SAVE_INSTANCE_STATE,
                                    outBundle = outState))
                }

                override fun onActivityStopped(activity: Activity) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_STOP))
                }

                override fun onActivityDestroyed(activity: Activity) {
                    emitter.onNext(
                            ActivityChangedLifecycleEvent(
                                    activity = activity,
                                    lifecycle = LifecycleEvent.ON_DESTROY))
                }
            }

            // Registering inside the create lambda means lifecycle changes that happened before
            // subscription are not replayed.
            application.registerActivityLifecycleCallbacks(listener)

            // Unregistering on dispose stops callbacks from reaching the emitter. Without this,
            // the listener and its subscriber would stay reachable from the application.
            emitter.setCancellable {
                application.unregisterActivityLifecycleCallbacks(listener)
            }
        }
    }
}
