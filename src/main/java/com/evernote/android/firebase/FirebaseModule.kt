/*
 * Supplies the process-wide GoogleApiAvailability instance to Dagger, so that it can be
 * constructor-injected.
 */
package com.evernote.android.firebase

import com.google.android.gms.common.GoogleApiAvailability

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

@Module
object FirebaseModule {

    @Provides
    @JvmStatic
    fun provideGoogleApiAvailability(): GoogleApiAvailability {
        return GoogleApiAvailability.getInstance()
    }
}
