/*
 * Declares the fingerprint authentication contract and the events its authenticate() stream emits:
 * a success carrying the authenticated crypto object, or one of a fixed set of errors. Each error
 * carries a message resource and two flags that tell the caller whether to keep waiting and
 * whether the key was permanently invalidated.
 */
package com.evernote.ui.pinlock;

import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.obnevio.everconnection.R;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface FingerprintAuthenticator {

    interface AuthenticationEvent {
    }

    /**
     * Only TRY_AGAIN is recoverable, meaning the stream stays open for another touch; only
     * FINGERPRINT_RESET marks the key as permanently invalidated.
     */
    enum AuthenticationErrorEvent implements AuthenticationEvent {
        UNKNOWN(false, R.string.fingerprint_error_unknown, false),
        FAILED_TOO_OFTEN(false, R.string.fingerprint_error_failed_too_often, false),
        NOT_RECOGNIZED(false, R.string.fingerprint_error_permanently, false),
        TRY_AGAIN(true, R.string.fingerprint_error_try_again, false),
        FINGERPRINT_RESET(false, R.string.fingerprint_error_invalidated, true);

        private final boolean mRecoverable;
        @StringRes
        private final int mMessageId;
        private final boolean mKeyPermanentlyInvalidated;

        AuthenticationErrorEvent(boolean recoverable, @StringRes int messageId,  boolean keyPermanentlyInvalidated) {
            mRecoverable = recoverable;
            mMessageId = messageId;
            mKeyPermanentlyInvalidated = keyPermanentlyInvalidated;
        }

        public boolean keyPermanentlyInvalidated() {
            return mKeyPermanentlyInvalidated;
        }

        @StringRes
        public int messageId() {
            return mMessageId;
        }

        public boolean recoverable() {
            return mRecoverable;
        }
    }

    /**
     * Emitted once on success; its crypto object holds the cipher unlocked by the fingerprint.
     */
    final class AuthenticationSuccessEvent implements AuthenticationEvent {

        private final FingerprintManagerCompat.CryptoObject mCryptoObject;

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public AuthenticationSuccessEvent(FingerprintManagerCompat.CryptoObject cryptoObject) {
            mCryptoObject = cryptoObject;
        }

        public FingerprintManagerCompat.CryptoObject getCryptoObject() {
            return mCryptoObject;
        }
    }

    Observable<AuthenticationEvent> authenticate();

    Completable createNewSecretKey();

    boolean hasEnrolledFingerprints();

    boolean hasSecureLockScreen();

    boolean isEnabled();

    boolean isSetup();

    boolean supported();
}
