/*
 * Dagger module that supplies AppPref wherever PrefKt is injected, through a static provider in
 * its companion object.
 */
package com.evernote.preferences

import dagger.Module
import dagger.Provides

@Module
@Suppress("UtilityClassWithPublicConstructor")
abstract class PrefsModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun providePrefs(): PrefKt {
            return AppPref
        }
    }
}
