package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import com.evernote.android.pinlock.R
import io.reactivex.Observable
import javax.inject.Inject

/**
 * A [BiometricsAuthenticator] using the [BiometricPrompt] API
 * This is the default implementation of the [BiometricsAuthenticator] for devices with sdk **28** and higher.
 */
@RequiresApi(Build.VERSION_CODES.P)
class DeviceBiometricsAuthenticator @VisibleForTesting constructor(
    context: Context,
    cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<CryptoObject, CancellationSignal>,
    biometricsPreferenceInterface: BiometricsPreferenceInterface,
    private val promptProviderFactory: PromptProviderFactory
) : BaseBiometricsAuthenticator<CryptoObject, CancellationSignal>(context, cryptoObjectFactory, biometricsPreferenceInterface) {

    /**
     * Production code always gets the system prompt; tests use the other constructor to pass a
     * mocked PromptProviderFactory.
     */
    @Inject
    constructor(
        context: Context,
        cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<CryptoObject, CancellationSignal>,
        biometricsPreferenceInterface: BiometricsPreferenceInterface

    ) : this(
        context,
        cryptoObjectFactory,
        biometricsPreferenceInterface,
        DefaultPromptProvider()
    )

    /**
     * builds a [BiometricPrompt] and tries to authenticate a registered biometric input.
     *
     * @return  observable which emits a [BiometricsAuthenticator.AuthenticationEvent].
     */
    override fun authenticate(): Observable<BiometricsAuthenticator.AuthenticationEvent> = Observable.create { emitter ->
        val cryptoObject = cryptoObjectFactory.create(false)
        // Pressing the negative button swaps in a cancellable that closes the dialog. RxJava
        // disposes the one it replaces, so the cancellation signal set up below is cancelled too.
        val prompt = promptProviderFactory.createPrompt(context) {
            emitter.setCancellable { it?.cancel() }
        }

        val startTime = System.currentTimeMillis()

        val cancellationSignal = cryptoObjectFactory.createCancellationSignal()
        // The check keeps the signal from being cancelled twice if the button already cancelled
        // it.
        emitter.setCancellable {
            // at this point the emitter is already disposed
            if (!cancellationSignal.isCanceled) {
                cancellationSignal.cancel()
            }
        }

        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                if (errMsgId == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    // We intentionally not send any response since the user cancelled
                    emitter.onComplete()
                }
                /*
               * failedTooOften is true, if a fingerprint authentication was about to start, but the device
               * immediately returned an error, because previous scans failed too often and not
               * enough time has passed since then. In all other cases the result is {@code false}.
               */
                val failedTooOften = errMsgId == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
                        && System.currentTimeMillis() - startTime < 200

                // Only a lockout reported within 200 ms of starting counts as FAILED_TOO_OFTEN. An
                // error at 150 ms gives FAILED_TOO_OFTEN, while a lockout at 5000 ms, or any other
                // error code, gives NOT_RECOGNIZED.
                emitter.onNext(
                    if (failedTooOften) BiometricsAuthenticator.AuthenticationErrorEvent.FAILED_TOO_OFTEN
                    else BiometricsAuthenticator.AuthenticationErrorEvent.NOT_RECOGNIZED
                )
                emitter.onComplete()
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                // We do not pass the Response to the UI because the System Prompt will handle this for us
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                emitter.onNext(BiometricsAuthenticator.AuthenticationSuccessEvent)
                emitter.onComplete()
            }

            override fun onAuthenticationFailed() {
                // We do not pass the Response to the UI because the System Prompt will handle this for us
            }
        }

        // Callbacks arrive on the main thread, so the emitter is only signalled there.
        prompt.authenticate(cryptoObject, cancellationSignal, context.mainExecutor, callback)
    }

    /**
     * Returns true because the system prompt shows its own help and failure feedback, which is why
     * those callbacks are empty.
     */
    override fun willHandleInternally(): Boolean = true

    class DefaultCryptoObjectFactory : BaseBiometricsAuthenticator.BaseCryptoObjectFactory<CryptoObject, CancellationSignal>() {
        /**
         * The key is not forced new, so a key that already exists can be reused.
         */
        override fun create(forceNewKey: Boolean): CryptoObject = CryptoObject(initializeCipher(forceNewKey))

        override fun createCancellationSignal(): CancellationSignal = CancellationSignal()
    }

    /**
     * Interface to enable BiometricPrompt mocking in test suites
     */
    interface PromptProviderFactory {
        /**
         * The callback may receive a null dialog, so callers must handle null.
         */
        fun createPrompt(context: Context, negativeCallback: (DialogInterface?) -> Unit): BiometricPrompt
    }

    class DefaultPromptProvider : PromptProviderFactory {
        @RequiresApi(Build.VERSION_CODES.P)
        override fun createPrompt(context: Context, negativeCallback: (DialogInterface?) -> Unit): BiometricPrompt {
            return BiometricPrompt.Builder(context)
                .setTitle(context.resources.getString(R.string.pinlock_biometric_prompt_title))
                .setNegativeButton(
                    context.resources.getString(R.string.pinlock_biometric_prompt_negative_button),
                    context.mainExecutor
                ) { dialogInterface, _ ->
                    negativeCallback(dialogInterface)
                }
                .build()
        }
    }
}
