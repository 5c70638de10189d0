/*
 * Keeps one shared stream of biometric authentication events and hands it only to the caller whose
 * owner id was set last. setOwnerId records the owner and starts authentication, which creates a
 * BehaviorSubject seeded with resetEvent and feeds it from the authenticator on the main thread.
 * getSubject gives the current owner that live subject and gives anyone else a shared subject that
 * is never fed. dispose by the current owner, or the authentication stream ending by itself, emits
 * on the disposal signal and clears both subjects, so the next start builds fresh ones.
 */
package com.evernote.android.ui.pinlock

import com.evernote.android.rx.Irrelevant
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator.AuthenticationEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class BiometricsSubjectHolder @Inject
constructor(private val deviceAuthenticator: BiometricsAuthenticator) {

    private var mOwnerId: Long = 0

    private var disposalSignal: PublishSubject<Irrelevant>? = null
    private var subject: BehaviorSubject<AuthenticationEvent>? = null

    @Synchronized
    fun dispose(ownerId: Long) {
        // Calls with any other owner id, or when nothing is running, are ignored.
        if (ownerId == mOwnerId && subject != null) {
            val disposalSignal = this.disposalSignal
            if (disposalSignal != null) {
                disposalSignal.onNext(Irrelevant.INSTANCE)
                this.disposalSignal = null
                subject = null
            }
        }
    }

    fun getSubject(ownerId: Long): BehaviorSubject<AuthenticationEvent> {
        if (ownerId == mOwnerId) {
            startFingerprintAuthentication()
            return subject!!
        } else {
            return EMPTY_SUBJECT
        }
    }

    @Synchronized
    fun setOwnerId(ownerId: Long) {
        mOwnerId = ownerId
        startFingerprintAuthentication()
    }

    @Synchronized
    fun startFingerprintAuthentication() {
        // While both subjects exist, repeated calls reuse the running authentication instead of
        // starting a second one.
        if (subject == null || disposalSignal == null) {
            subject = BehaviorSubject.createDefault(resetEvent)
            disposalSignal = PublishSubject.create<Irrelevant>()
            // takeUntil completes the subject when dispose emits, and doOnTerminate clears state
            // when the authenticator itself completes or errors.
            deviceAuthenticator.authenticate()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { this.dispose(mOwnerId) }
                .takeUntil(disposalSignal!!)
                .subscribe(subject!!)
        }
    }

    companion object {
        /**
         * Created without a default value, so subscribers get no events from it.
         */
        internal val EMPTY_SUBJECT = BehaviorSubject.create<AuthenticationEvent>()
        /**
         * Every new subject starts with this event, so a new subscriber first sees a value that is
         * neither success nor error.
         */
        @JvmStatic
        val resetEvent = object : AuthenticationEvent {}
    }
}
