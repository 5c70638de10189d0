/*
 * Decides whether Google Play Services can be used on this device and maps the
 * GoogleApiAvailability check onto a three-state Availability. A result that needs a version
 * update counts as UPDATE_REQUIRED only when the Play Store can open the Services listing.
 * Otherwise it, and every other non-success code, becomes UNAVAILABLE.
 */
package com.evernote.android.firebase

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class GooglePlayServicesResolver @Inject constructor(
    private val context: Context,
    private val googleApiAvailability: GoogleApiAvailability
) {

    enum class Availability(val supported: Boolean) {
        AVAILABLE(true),
        UPDATE_REQUIRED(false),
        UNAVAILABLE(false)
    }

    /**
     * Computed on first read and cached for the life of the instance, so a later install or update
     * of Play Services is not seen by this resolver.
     */
    val available: Availability by lazy {
        val services = googleApiAvailability.isGooglePlayServicesAvailable(context)
        when (services) {
            ConnectionResult.SUCCESS -> Availability.AVAILABLE
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> when {
                canUpdatePlayServices() -> Availability.UPDATE_REQUIRED
                else -> {
                    Timber.w("Cannot update Google Service although an update is required")
                    Availability.UNAVAILABLE
                }
            }
            else -> Availability.UNAVAILABLE
        }.also { Timber.i("Google Play Services availability: %s", it) }
    }

    /**
     * True when an activity in the Play Store package can handle a market details link for the
     * Services package.
     */
    fun canUpdatePlayServices(): Boolean {
        return context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.gms"))
                .setPackage("com.android.vending"),
                PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    val availability: Availability
        get() = available
}
