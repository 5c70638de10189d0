/*
 * A do-nothing BiometricsAuthenticator. Every capability check returns false, authenticate
 * completes without emitting, and creating a key completes at once without doing any work.
 */
package com.evernote.android.ui.pinlock.biometrics

import io.reactivex.Completable
import io.reactivex.Observable

object UnsupportedBiometricAuthenticator : BiometricsAuthenticator {
    override fun createNewSecretKey(): Completable = Completable.complete()

    override fun authenticate(): Observable<BiometricsAuthenticator.AuthenticationEvent> = Observable.empty()

    override fun willHandleInternally(): Boolean = false

    override fun hasEnrolledBiometrics(): Boolean = false

    override fun hasSecureLockScreen(): Boolean = false

    override fun isEnabled(): Boolean = false

    override fun isSetup(): Boolean = false

    override fun supported(): Boolean = false
}
