/*
 * Produces dashboard state for one workspace by combining its current guid with connectivity
 * changes. The guid starts as the constructor value and switches when a WorkspaceUploaded sync
 * event replaces it. Each distinct guid and connectivity pair loads a URL when online, and the
 * result goes into a behavior relay that observeState exposes. UI events from an attached view are
 * forwarded into a separate relay until detach.
 */
package com.evernote.ui.workspace.detail

import android.content.Context
import com.evernote.android.arch.rx.binding.ConnectivityChecker
import com.evernote.android.rx.kotlin.takeWhileNotDestroyed
import com.evernote.client.AppAccount
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventSender
import com.evernote.ui.ObservablePresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.android.content.isNightModeEnabled
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class WorkspaceDashboardPresenter(
    val context: Context,
    val syncEventSender: SyncEventSender,
    val dashboardLoader: WorkspaceDashboardLoader,
    val account: AppAccount,
    val connectivityChecker: ConnectivityChecker,
    val workspaceGuid: String
) : ObservablePresenter<WorkspaceDashboardState, WorkspaceDashboardUiEvent, WorkspaceDashboardView>() {

    private val uiRelay = PublishRelay.create<WorkspaceDashboardUiEvent>()
    /**
     * Holds the latest state, so a new subscriber to observeState gets it at once; only the stream
     * built in onCreate feeds it.
     */
    private val stateRelay = BehaviorRelay.create<WorkspaceDashboardState>()
    private lateinit var viewDisposable: Disposable

    /**
     * WorkspaceDashboardState is a data class, so equal consecutive states are dropped by value.
     */
    override fun observeState(): Observable<WorkspaceDashboardState> {
        return stateRelay
            .distinctUntilChanged()
    }

    override fun onCreate() {
        super.onCreate()

        // startWith lets a state be emitted before any upload event, and combineLatest waits for a
        // first connectivity value. The filter compares only against the constructor guid, so only
        // a replacement of that guid is picked up. A load error becomes a state with online true,
        // no url and the error, so the outer stream keeps running. For example, going offline and
        // back online with the same guid gives two distinct pairs and a new load.
        Observable.combineLatest(
            syncEventSender.observeSyncEvents()
                .ofType(SyncEvent.WorkspaceUploaded::class.java)
                .filter { it.oldGuid == workspaceGuid }
                .map { it.newGuid }
                .startWith(workspaceGuid),
            connectivityChecker.observeConnectionChanges(),
            BiFunction<String, Boolean, Pair<String, Boolean>> { guid, isOnline -> Pair(guid, isOnline) }
        )
            .distinctUntilChanged()
            .flatMapSingle { (guid, online) ->
                getUrlIfConnected(guid, online)
                    .onErrorReturn { WorkspaceDashboardState(guid, null, true, it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { WorkspaceDashboardState(workspaceGuid, null, true, it) }
            .takeWhileNotDestroyed(this)
            .subscribe(stateRelay)
    }

    /**
     * When offline, it returns a state with no url and online false without calling the loader.
     * When online, it asks the loader for the URL with the current night-mode flag and wraps it as
     * a state with online true and no error.
     */
    fun getUrlIfConnected(guid: String, online: Boolean): Single<WorkspaceDashboardState> {
        return if (online) {
            dashboardLoader
                .getUrl(account, guid, context.isNightModeEnabled())
                .toSingle()
                .map { WorkspaceDashboardState(guid, it, true, null) }
        } else {
            Single.just(WorkspaceDashboardState(guid, null, false, null))
        }
    }

    /**
     * viewDisposable is lateinit, so onAttachView must have run before this, or the access throws.
     */
    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    override fun onAttachView(view: WorkspaceDashboardView) {
        super.onAttachView(view)

        view.observeUiEvents()
            .subscribe(uiRelay)
            .also {
                viewDisposable = it
            }
    }
}
