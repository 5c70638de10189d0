/*
 * Dagger module that provides one application-wide BiometricsPreferenceInterface, which reports
 * whether fingerprint unlock is enabled for the PIN lock.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.Pref
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferenceInterface

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
abstract class BiometricsPreferenceModule {
    @Module
    companion object {
        @Singleton
        @Provides
        @JvmStatic
        fun providePinLockFingerprintEnabledValue(): BiometricsPreferenceInterface {
            return object : BiometricsPreferenceInterface {
                /**
                 * Reads the preference on every call, so later changes are seen even though the
                 * object is a singleton.
                 */
                override fun isPreferenceEnabled(): Boolean
                    = Pref.PIN_LOCK_FINGERPRINT_ENABLED.value
            }
        }
    }
}
