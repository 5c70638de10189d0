/*
 * Wraps fingerprint authentication in an RxJava Observable of authentication events. authenticate
 * gets a crypto object and a cancellation signal from the injected factory, starts the scan, and
 * turns each callback into an event. A success or a hard error ends the stream, while help
 * messages and unmatched scans emit TRY_AGAIN and leave it open. Exceptions thrown while setting
 * up become a single terminal event instead of an error. DefaultCryptoObjectFactory builds a
 * cipher-backed crypto object and a new cancellation signal for each call.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DeviceFingerprintAuthenticator @Inject constructor(
    context: Context,
    cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>,
    biometricsPreferenceInterface: BiometricsPreferenceInterface
) : BaseBiometricsAuthenticator<FingerprintManagerCompat.CryptoObject, CancellationSignal>(context, cryptoObjectFactory, biometricsPreferenceInterface) {

    override fun willHandleInternally(): Boolean = false

    override fun authenticate(): Observable<BiometricsAuthenticator.AuthenticationEvent> {
        return Observable
            .create<BiometricsAuthenticator.AuthenticationEvent> { emitter ->
                val cryptoObject = cryptoObjectFactory.create(false)
                // A new signal is made for every subscription, so cancelling one scan does not
                // affect a later one.
                val cancellationSignal = cryptoObjectFactory.createCancellationSignal()
                // Disposing the subscription runs this block, which stops the ongoing scan. The
                // isCanceled check keeps the signal from being cancelled twice when the stream has
                // already been torn down.
                emitter.setCancellable {
                    if (!cancellationSignal.isCanceled) {
                        cancellationSignal.cancel()
                    }
                }

                // The time is taken just before the call so that onAuthenticationError can measure
                // how soon after the start it fired.
                val authCallStart = System.currentTimeMillis()
                fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, object : FingerprintManagerCompat.AuthenticationCallback() {

                    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                        // Help messages are only hints, so the stream stays open and the user can
                        // scan again.
                        emitter.onNext(BiometricsAuthenticator.AuthenticationErrorEvent.TRY_AGAIN)
                    }

                    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                        // a lockout reported right after the call started means earlier scans failed too often
                        @Suppress("DEPRECATION")
                        val failedTooOften = errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT &&
                                System.currentTimeMillis() - authCallStart < 200L
                        // Example: a lockout arriving 150 ms after the start gives
                        // FAILED_TOO_OFTEN, while a lockout at 5000 ms or any other error code
                        // gives NOT_RECOGNIZED.
                        emitter.onNext(
                            if (failedTooOften) {
                                BiometricsAuthenticator.AuthenticationErrorEvent.FAILED_TOO_OFTEN
                            } else {
                                BiometricsAuthenticator.AuthenticationErrorEvent.NOT_RECOGNIZED
                            }
                        )
                        // Any error ends the stream after its single event, so subscribers get no
                        // more events from this scan.
                        emitter.onComplete()
                    }

                    // An unmatched finger does not end the session, so no completion follows.
                    override fun onAuthenticationFailed() {
                        emitter.onNext(BiometricsAuthenticator.AuthenticationErrorEvent.TRY_AGAIN)
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        emitter.onNext(BiometricsAuthenticator.AuthenticationSuccessEvent)
                        emitter.onComplete()
                    }
                }, null)
            }
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                // Exceptions thrown inside create, for example by the factory, arrive here. They
                // are emitted as one final event, and the stream then completes normally.
                if (it is KeyPermanentlyInvalidatedException) {
                    BiometricsAuthenticator.AuthenticationErrorEvent.FINGERPRINT_RESET
                } else {
                    BiometricsAuthenticator.AuthenticationErrorEvent.UNKNOWN
                }
            }
    }

    class DefaultCryptoObjectFactory : BaseBiometricsAuthenticator.BaseCryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>() {

        override fun create(forceNewKey: Boolean): FingerprintManagerCompat.CryptoObject {
            // forceNewKey is passed to initializeCipher unchanged. authenticate always passes
            // false.
            return FingerprintManagerCompat.CryptoObject(initializeCipher(forceNewKey))
        }

        override fun createCancellationSignal(): CancellationSignal {
            return CancellationSignal()
        }
    }
}
