/*
 * Gates the pin lock with the device fingerprint sensor and reports each attempt as an RxJava
 * stream of events. On API 23 and above, a CryptoObjectFactory supplies an AES/CBC/PKCS7 cipher
 * bound to an Android Keystore key that needs user authentication. authenticate() hands that
 * cipher to FingerprintManagerCompat and turns its callbacks into AuthenticationEvent values.
 * Failures while building the cipher become a final error event rather than a stream error.
 * createNewSecretKey() generates a fresh key under the same alias, and the remaining checks
 * combine a preference, a secure keyguard and enrolled fingerprints to decide whether fingerprint
 * unlock can be used.
 */
package com.evernote.ui.pinlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class DeviceFingerprintAuthenticator implements FingerprintAuthenticator {

    /**
     * Produces the crypto object and cancellation signal for each authentication attempt; the
     * two-argument constructor lets another implementation replace the default one.
     */
    public interface CryptoObjectFactory {

        /**
         * With createNew false the default implementation reuses the stored key when it can be
         * loaded; with true it always generates a new key before building the cipher.
         */
        @NonNull
        FingerprintManagerCompat.CryptoObject create(boolean createNew) throws CertificateException, NoSuchAlgorithmException,
                KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, NoSuchPaddingException,
                InvalidKeyException;

        @NonNull
        CancellationSignal createCancellationSignal();
    }

    private static final Logger LOGGER
            = Logger.getLogger(DeviceFingerprintAuthenticator.class);

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * The same alias is used both to generate and to look up the key, so changing it leaves any
     * stored key unreachable and forces a new one on the next attempt.
     */
    private static final String KEY_NAME = "Evernote_Pin_Lock_Fingerprint";

    private static final CryptoObjectFactory DEFAULT_CRYPTO_OBJECT_FACTORY = new CryptoObjectFactory() {

        @TargetApi(Build.VERSION_CODES.M)
        private SecretKey createSecretKey() throws KeyStoreException, CertificateException,
                NoSuchAlgorithmException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException {
            // Block mode and padding here must match the transformation built in create();
            // requiring user authentication means the cipher only becomes usable once the
            // fingerprint check succeeds.
            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // From Nougat on, enrolling another fingerprint invalidates this key, so the next
            // cipher init throws KeyPermanentlyInvalidatedException, which authenticate() reports
            // as FINGERPRINT_RESET.
            if (SystemUtils.isNougatOrGreater()) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            // Generating through the Android Keystore provider stores the key there under KEY_NAME
            // instead of handing raw key bytes to the app.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(builder.build());
            return keyGenerator.generateKey();
        }

        @TargetApi(Build.VERSION_CODES.M)
        private SecretKey getExistingSecretKey() throws CertificateException, NoSuchAlgorithmException,
                IOException, KeyStoreException, UnrecoverableKeyException {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // A KeyStore must be loaded before it is read; the Android Keystore takes null because
            // it has no input stream.
            keyStore.load(null);
            // getKey returns null when nothing is stored under the alias, which makes create()
            // fall through to generating a key.
            return (SecretKey) keyStore.getKey(KEY_NAME, null);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @NonNull
        @Override
        public FingerprintManagerCompat.CryptoObject create(boolean createNew) throws CertificateException, NoSuchAlgorithmException,
                KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, NoSuchPaddingException,
                InvalidKeyException {

            SecretKey key = null;
            // Any failure reading the stored key is logged and treated like a missing key, so
            // create() still produces a cipher from a newly generated key.
            if (!createNew) {
                try {
                    key = getExistingSecretKey();
                } catch (Exception e) {
                    LOGGER.debug("Couldn't get existing secret key");
                    key = null;
                }
            }
            if (key == null) {
                key = createSecretKey();
            }

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // init is where an invalidated key throws KeyPermanentlyInvalidatedException; it
            // propagates out of create() to the onErrorReturn handler in authenticate().
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return new FingerprintManagerCompat.CryptoObject(cipher);
        }

        @NonNull
        @Override
        public CancellationSignal createCancellationSignal() {
            return new CancellationSignal();
        }
    };

    private final Context mContext;

    private final FingerprintManagerCompat mFingerprintManager;

    private final KeyguardManager mKeyguardManager;

    private final CryptoObjectFactory mCryptoObjectFactory;

    /**
     * Makes supported() log its reason only on the first call; later calls just return the
     * hardware check.
     */
    private boolean supportedLogged;

    public DeviceFingerprintAuthenticator(Context context) {
        this(context, DEFAULT_CRYPTO_OBJECT_FACTORY);
    }

    @VisibleForTesting
    public DeviceFingerprintAuthenticator(Context context, CryptoObjectFactory cryptoObjectFactory) {
        mContext = context;
        mCryptoObjectFactory = cryptoObjectFactory;
        mFingerprintManager = FingerprintManagerCompat.from(context);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public Observable<AuthenticationEvent> authenticate() {
        LOGGER.debug("Fingerprint authenticate - start");
        // Below M there is no fingerprint API, so the stream emits a single UNKNOWN and completes;
        // cast only widens the element type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LOGGER.debug("Fingerprint authenticate - not M");
            return Observable.<AuthenticationEvent>just(AuthenticationErrorEvent.UNKNOWN)
                    .cast(AuthenticationEvent.class);
        }

        // The body runs once per subscription, so each subscriber gets its own cipher and
        // cancellation signal.
        return Observable.create(new ObservableOnSubscribe<AuthenticationEvent>() {

            @Override
            public void subscribe(@NonNull final ObservableEmitter<AuthenticationEvent> emitter) throws Exception {
                // Exceptions thrown here reach the emitter as errors and are converted by
                // onErrorReturn below.
                FingerprintManagerCompat.CryptoObject crypto = mCryptoObjectFactory.create(false);
                final CancellationSignal cancellationSignal = mCryptoObjectFactory.createCancellationSignal();

                // Disposing the subscription cancels the sensor request; the isCanceled check
                // keeps a second disposal from cancelling again.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        if (!cancellationSignal.isCanceled()) {
                            LOGGER.debug("Fingerprint authenticate - cancel");
                            cancellationSignal.cancel();
                        }
                    }
                });

                // Start time of the request, used to tell an error that arrives almost at once
                // from a later one.
                final long startTime = System.currentTimeMillis();

                LOGGER.debug("Fingerprint authenticate - initiate");

                mFingerprintManager.authenticate(crypto, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        LOGGER.debug("Fingerprint authenticate - onAuthenticationError " + errMsgId + " " + errString);

                        // Example: error code 7 arriving 150 ms after the request gives
                        // FAILED_TOO_OFTEN; the same code after 3000 ms, or any other code, gives
                        // NOT_RECOGNIZED.
                        boolean failedTooOften = errMsgId == 7 && (System.currentTimeMillis() - startTime < 200);
                        emitter.onNext(failedTooOften ? AuthenticationErrorEvent.FAILED_TOO_OFTEN
                                : AuthenticationErrorEvent.NOT_RECOGNIZED);
                        // An error ends the stream, so retrying needs a new subscription and a new
                        // request.
                        emitter.onComplete();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        LOGGER.debug("Fingerprint authenticate - onAuthenticationFailed");
                        // The stream stays open and the sensor keeps listening, so the user can
                        // simply try again.
                        emitter.onNext(AuthenticationErrorEvent.TRY_AGAIN);
                        // no onError() or onComplete() -> try again
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        LOGGER.debug("Fingerprint authenticate - onAuthenticationHelp " + helpMsgId + " " + helpString);
                        emitter.onNext(AuthenticationErrorEvent.TRY_AGAIN);
                        // no onError() or onComplete() -> try again
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        LOGGER.debug("Fingerprint authenticate - onAuthenticationSucceeded");
                        // The crypto object in the result carries the cipher now unlocked by the
                        // successful authentication.
                        emitter.onNext(new AuthenticationSuccessEvent(result.getCryptoObject()));
                        emitter.onComplete();
                    }
                }, null);
            }
        }).subscribeOn(Schedulers.io())
                .onErrorReturn(new Function<Throwable, AuthenticationEvent>() {
                    @SuppressLint("NewApi")
                    @Override
                    public AuthenticationEvent apply(Throwable throwable) throws Exception {
                        // The pre-M branch already returned, so this class is only reached on M
                        // and above, which is why the NewApi lint check is suppressed.
                        if (throwable instanceof KeyPermanentlyInvalidatedException) {
                            LOGGER.debug("Fingerprint authenticate - key permanently invalidated");
                            return AuthenticationErrorEvent.FINGERPRINT_RESET;
                        }

                        LOGGER.error("Fingerprint authenticate - could not create crypto object", throwable);
                        // Every other failure, including errors from cipher or key creation,
                        // becomes UNKNOWN and the stream completes.
                        return AuthenticationErrorEvent.UNKNOWN;
                    }
                });
    }

    @Override
    public Completable createNewSecretKey() {
        // Below M there is no key to create, so the Completable finishes at once.
        if (!SystemUtils.isMarshmallowOrGreater()) {
            return Completable.complete();
        }
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // create(true) always generates a new key under the alias; the cipher it returns
                // is discarded, and the work runs on the io scheduler.
                mCryptoObjectFactory.create(true);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        try {
            // A SecurityException from the fingerprint service is logged and reported as no
            // enrolled fingerprints.
            return mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            LOGGER.error("Checking enrolled fingerprints crashed", e);
            return false;
        }
    }

    @Override
    public boolean hasSecureLockScreen() {
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean isEnabled() {
        // Requires both the user preference and a usable setup; it does not consult supported().
        return Pref.PIN_LOCK_FINGERPRINT_ENABLED.getValue() && isSetup();
    }

    @Override
    public boolean isSetup() {
        return hasSecureLockScreen() && hasEnrolledFingerprints();
    }

    @Override
    public boolean supported() {
        // The branch order below only chooses the logged reason; the returned value is always the
        // hardware detection result.
        boolean supported = mFingerprintManager.isHardwareDetected();
        if (!supportedLogged) {
            supportedLogged = true;

            if (supported) {
                LOGGER.debug("Fingerprint supported true");
            } else if (!SystemUtils.isMarshmallowOrGreater()) {
                LOGGER.debug("Fingerprint supported false, not M or above");
            } else if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                LOGGER.debug("Fingerprint supported false, feature not supported by package manager");
            } else {
                LOGGER.debug("Fingerprint supported false, no hardware detected");
            }
        }
        return supported;
    }
}
