/*
 * Runs the leave-workspace flow as a reactive chain and publishes its progress as
 * LeaveWorkspaceState values. When the network is reachable, onCreate waits for a full sync, calls
 * leaveWorkspace on the business session, then waits for a second full sync. Each of these steps
 * is limited to TIMEOUT seconds. Without a network it emits NO_NETWORK at once. UI events from the
 * attached view are forwarded into uiRelay, where a Cancel can stop the wait for the first sync.
 * States go into a BehaviorRelay, so a view that subscribes later still receives the latest one.
 */
package com.evernote.ui.workspace.leave

import com.evernote.android.rx.kotlin.takeWhileNotDestroyed
import com.evernote.client.AppAccount
import com.evernote.client.SyncEventSender
import com.evernote.ui.ObservablePresenter
import com.evernote.util.http.NetworkStateResolver
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import timber.log.Timber

class LeaveWorkspacePresenter(
        val guid: String,
        val account: AppAccount,
        val syncEventSender: SyncEventSender,
        val networkStateResolver: NetworkStateResolver
) : ObservablePresenter<LeaveWorkspaceState, LeaveWorkspaceUiEvent, LeaveWorkspaceView>() {
    companion object {
        /**
         * Seconds allowed for each sync and for the leave call.
         */
        const val TIMEOUT = 15L
    }

    private val stateRelay = BehaviorRelay.create<LeaveWorkspaceState>()

    override fun observeState(): Observable<LeaveWorkspaceState> = stateRelay

    private val uiRelay = PublishRelay.create<LeaveWorkspaceUiEvent>()

    override fun onCreate() {
        super.onCreate()

        if (networkStateResolver.isNetworkReachable()) {
            // Completes on the first Cancel event; when it is passed to takeUntil, firstSync fails
            // with a CancellationException.
            val cancelMonitor = uiRelay
                    .ofType(LeaveWorkspaceUiEvent.Cancel::class.java)
                    .firstElement()
                    .ignoreElement()

            // A false sync result becomes an IllegalStateException through check; cache lets both
            // branches of the merge below share a single sync subscription.
            val firstSync = syncEventSender.observeFullSync()
                    .takeUntil(cancelMonitor)
                    .timeout(TIMEOUT, TimeUnit.SECONDS)
                    .doOnError { error ->
                        if (error !is CancellationException) {
                            Timber.e("An error occurred during the first sync")
                        }
                    }
                    .map { success ->
                        check(success) {
                            "The first sync failed"
                        }

                        success
                    }
                    .cache()

            // Runs the blocking leave call on the io scheduler; a thrown exception, a missing
            // business session or a timeout makes the chain fail.
            val leaveWorkspace = Completable.fromAction {
                account.session().businessSession!!
                        .leaveWorkspace(guid)
            }
                    .subscribeOn(Schedulers.io())
                    .timeout(TIMEOUT, TimeUnit.SECONDS)
                    .doOnError { Timber.e("An error occurred during leaving a space") }

            // Errors and timeouts here are logged and turned into true, so the result stays
            // SUCCESS once leaving has worked.
            val secondSync = syncEventSender.observeFullSync()
                    .timeout(TIMEOUT, TimeUnit.SECONDS)
                    .onErrorReturn {
                        Timber.e("An error occurred during the second sync")
                        true
                    }

            // The first branch emits a state with no result and cancel turned off once the first
            // sync succeeds, or CANCELED on cancel. The second branch emits SUCCESS after the
            // whole sequence. Example: a cancel during the first sync fails the cached single for
            // both branches. The first branch, subscribed first, yields CANCELED. The second
            // branch's error then ends the merge as ERROR, which the scan drops in favour of
            // CANCELED.
            val resultStream = Single.merge(
                    firstSync.map { LeaveWorkspaceState(false, null) }
                            .onErrorResumeNext { error ->
                                if (error is CancellationException) {
                                    Single.just(LeaveWorkspaceState(false, LeaveWorkspaceState.Result.CANCELED))
                                } else {
                                    Single.error(error)
                                }
                            },
                    firstSync
                            .ignoreElement()
                            .andThen(leaveWorkspace)
                            .andThen(secondSync)
                            .map { LeaveWorkspaceState(false, LeaveWorkspaceState.Result.SUCCESS) }
            )
                    .onErrorReturn { error ->
                        LeaveWorkspaceState(false, LeaveWorkspaceState.Result.ERROR)
                    }
                    .scan { acc, value ->
                        if (acc.result != null) {
                            acc // always keep the first result and ignore following events
                        } else {
                            value
                        }
                    }
                    .startWith(LeaveWorkspaceState(true, null))

            // distinctUntilChanged compares data class values, which drops repeats such as the
            // CANCELED kept by the scan.
            resultStream
                    .takeWhileNotDestroyed(this)
                    .distinctUntilChanged()
                    .subscribe(stateRelay)
        } else {
            stateRelay.accept(LeaveWorkspaceState(false, LeaveWorkspaceState.Result.NO_NETWORK))
        }
    }

    private lateinit var viewDisposable: CompositeDisposable

    override fun onAttachView(view: LeaveWorkspaceView) {
        super.onAttachView(view)

        viewDisposable = CompositeDisposable()
        // Forwarding into uiRelay lets cancelMonitor, built in onCreate, receive clicks from
        // whichever view is attached.
        viewDisposable += view.observeUiEvents()
                .subscribe(uiRelay)
    }

    override fun onDetachView() {
        viewDisposable.dispose()

        super.onDetachView()
    }
}
