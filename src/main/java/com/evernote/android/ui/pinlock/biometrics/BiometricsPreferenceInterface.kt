/*
 * Reports whether the user has turned on the biometrics preference.
 */
package com.evernote.android.ui.pinlock.biometrics

interface BiometricsPreferenceInterface {
    fun isPreferenceEnabled(): Boolean
}
