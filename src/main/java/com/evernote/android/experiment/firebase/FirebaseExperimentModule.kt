/*
 * Supplies the Remote Config singleton injected into the coordinator, initializing FirebaseApp
 * first and, in dev builds, enabling developer mode, which shortens the coordinator's refresh
 * cache to 30 seconds.
 */
package com.evernote.android.experiment.firebase

import android.content.Context

import com.evernote.android.arch.releasetype.ReleaseType
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module
internal object FirebaseExperimentModule {
    @Provides
    @Singleton
    @JvmStatic
    fun provideFirebaseRemoteConfig(context: Context, releaseType: ReleaseType): FirebaseRemoteConfig {
        // requireNotNull throws IllegalArgumentException if initializeApp returns null, so no
        // instance is obtained without an app.
        requireNotNull(FirebaseApp.initializeApp(context))
        val instance = FirebaseRemoteConfig.getInstance()
        if (releaseType == ReleaseType.DEV) {
            instance.setConfigSettings(FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build())
        }
        return instance
    }
}
