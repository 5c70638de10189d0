/*
 * Dagger module providing the private SharedPreferences file that holds experiment data such as
 * allocation timestamps, tagged with the FirebaseSharedPreferences qualifier.
 */
package com.evernote.android.experiment

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
internal object BaseExperimentModule {
    @Provides
    @JvmStatic
    @FirebaseSharedPreferences
    @JvmName("provideFirebaseSharedPreferences\$base_release")
    internal fun provideFirebaseSharedPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences("FirebaseRemoteConfigFile", Context.MODE_PRIVATE)
}
