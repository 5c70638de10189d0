/*
 * Dagger qualifier marking the SharedPreferences instance that BaseExperimentModule provides.
 */
package com.evernote.android.experiment

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FirebaseSharedPreferences
