/*
 * Implements the device checks shared by fingerprint authenticators and prepares the Keystore key
 * used for authentication, leaving authenticate and willHandleInternally to subclasses. supported
 * needs only fingerprint hardware, isSetup also needs a secure lock screen and enrolled
 * fingerprints, and isEnabled adds the user preference on top. BaseCryptoObjectFactory builds an
 * AES/CBC/PKCS7 cipher in encrypt mode, either from the key already stored under KEY_NAME or from
 * a newly generated one. createNewSecretKey forces that generation on the IO scheduler.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

abstract class BaseBiometricsAuthenticator<CryptoObject, CancellationSignal>(
        val context: Context,
        val cryptoObjectFactory: CryptoObjectFactory<CryptoObject, CancellationSignal>,
        private val biometricsPreferencesInterface: BiometricsPreferenceInterface) :
    BiometricsAuthenticator {

    private var supportedLogged = false

    /**
     * Lazy, so the system service is looked up only on first use.
     */
    val keyGuardManager: KeyguardManager by lazy {
        context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }

    val fingerprintManager: FingerprintManagerCompat by lazy {
        FingerprintManagerCompat.from(context)
    }

    /**
     * The created crypto object is discarded; the call is only for its side effect of generating a
     * new key.
     */
    override fun createNewSecretKey(): Completable =
        Completable.fromAction { cryptoObjectFactory.create(true) }
            .subscribeOn(Schedulers.io())

    /**
     * A SecurityException from the fingerprint manager is reported as having no enrolled
     * fingerprints.
     */
    override fun hasEnrolledBiometrics(): Boolean {
        return try {
            fingerprintManager.hasEnrolledFingerprints()
        } catch (e: SecurityException) {
            false
        }
    }

    override fun hasSecureLockScreen(): Boolean = keyGuardManager.isKeyguardSecure

    override fun isEnabled(): Boolean {
        return biometricsPreferencesInterface.isPreferenceEnabled() && isSetup()
    }

    override fun isSetup(): Boolean {
        return hasSecureLockScreen() && hasEnrolledBiometrics()
    }

    override fun supported(): Boolean {
        return fingerprintManager.isHardwareDetected
    }

    abstract class BaseCryptoObjectFactory<CryptoObject, CancellationSignal> :
            CryptoObjectFactory<CryptoObject, CancellationSignal> {

        /**
         * Throws if no key is stored under KEY_NAME, because getKey then returns null and the cast
         * fails. A failed initializer leaves the lazy unset, so the next access tries the lookup
         * again.
         */
        val existingSecretKey: SecretKey by lazy {
            val keyStore: KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            keyStore.load(null)
            keyStore.getKey(KEY_NAME, null) as SecretKey
        }

        fun createSecretKey(): SecretKey {
            val keyBuilder = KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // every use of the key needs the user to authenticate
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

            // From Android N, enrolling a new fingerprint makes this key permanently unusable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                keyBuilder.setInvalidatedByBiometricEnrollment(true)
            }

            val keyGenerator: KeyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)

            keyGenerator.init(keyBuilder.build())
            return keyGenerator.generateKey()
        }

        fun initializeCipher(forceNewKey: Boolean): Cipher {

            // forceNewKey skips the lookup. Any failure to read the stored key also falls back to
            // generating one.
            val secretKey = (
                    if (forceNewKey) null
                    else {
                        try {
                            existingSecretKey
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ) ?: createSecretKey()

            // The transformation must match the block mode and padding the key was built with, or
            // init rejects the key.
            val cipher: Cipher =
                Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/" +
                            KeyProperties.BLOCK_MODE_CBC + "/" +
                            KeyProperties.ENCRYPTION_PADDING_PKCS7
                )
            // Because the key requires user authentication, this cipher can only be used after the
            // user authenticates.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)

            return cipher
        }
    }

    /**
     * The type parameters let each subclass pick its own platform crypto object and cancellation
     * signal types.
     */
    interface CryptoObjectFactory<CryptoObject, CancellationSignal> {
        fun create(forceNewKey: Boolean): CryptoObject

        fun createCancellationSignal(): CancellationSignal
    }

    companion object {
        /**
         * The same alias is used both to look up the stored key and to generate a new one.
         */
        const val KEY_NAME = "Evernote_Pin_Lock_Fingerprint"
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
