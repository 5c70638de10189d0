/*
 * Turns changes to one SharedPreferences into an Observable of ChangeEvent values, each carrying
 * the preferences and the changed key.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

class RxPreferences private constructor(private val preferences: SharedPreferences) {

    companion object {

        @JvmStatic
        fun create(preferences: SharedPreferences): RxPreferences {
            return RxPreferences(preferences)
        }
    }

    fun observe(): Observable<ChangeEvent> {
        // Each subscription registers its own listener and unregisters it on dispose, so events
        // flow only while subscribed. Null keys are skipped.
        return Observable.create { emitter ->
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences: SharedPreferences, key: String? ->
                if (key != null) emitter.onNext(ChangeEvent(sharedPreferences, key))
            }

            preferences.registerOnSharedPreferenceChangeListener(listener)

            emitter.setDisposable(Disposables.fromRunnable {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            })
        }
    }

    data class ChangeEvent(val preferences: SharedPreferences, val key: String)
}
