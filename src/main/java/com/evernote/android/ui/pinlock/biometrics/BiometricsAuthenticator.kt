/*
 * Declares the authenticator contract: capability checks, key regeneration and an authenticate
 * stream of events. An event is either the AuthenticationSuccessEvent singleton or an
 * AuthenticationErrorEvent. Each error carries whether it can be retried, a string resource for
 * its message and whether the key was permanently invalidated.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.annotation.StringRes
import com.evernote.android.pinlock.R
import io.reactivex.Completable
import io.reactivex.Observable

interface BiometricsAuthenticator {
    /**
     * Marker type with no members, so callers tell events apart by their type.
     */
    interface AuthenticationEvent

    fun willHandleInternally(): Boolean

    fun createNewSecretKey(): Completable

    fun supported(): Boolean

    fun hasSecureLockScreen(): Boolean

    fun hasEnrolledBiometrics(): Boolean

    fun isSetup(): Boolean

    fun isEnabled(): Boolean

    fun authenticate(): Observable<AuthenticationEvent>

    object AuthenticationSuccessEvent : AuthenticationEvent
    enum class AuthenticationErrorEvent constructor(
        private val mRecoverable: Boolean,
        @param:StringRes
        private val mMessageId: Int,
        private val mKeyPermanentlyInvalidated: Boolean
    ) : AuthenticationEvent {
        UNKNOWN(false, R.string.pinlock_fingerprint_error_unknown, false),
        FAILED_TOO_OFTEN(false, R.string.pinlock_fingerprint_error_failed_too_often, false),
        NOT_RECOGNIZED(false, R.string.pinlock_fingerprint_error_permanently, false),
        /**
         * This is the only recoverable error.
         */
        TRY_AGAIN(true, R.string.pinlock_fingerprint_error_try_again, false),
        /**
         * This is the only error that marks the key as permanently invalidated.
         */
        FINGERPRINT_RESET(false, R.string.pinlock_fingerprint_error_invalidated, true);

        fun recoverable(): Boolean {
            return this.mRecoverable
        }

        @StringRes
        fun messageId(): Int {
            return this.mMessageId
        }

        fun keyPermanentlyInvalidated(): Boolean {
            return this.mKeyPermanentlyInvalidated
        }
    }
}
