package com.evernote.ui.workspace.members

import android.util.Log
import com.evernote.android.rx.kotlin.takeWhileNotDestroyed
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventSender
import com.evernote.database.dao.WorkspaceDao
import com.evernote.ui.ObservablePresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import timber.log.Timber

/**
 * The presenter class for [WorkspaceMembersView]
 *
 * @param workspaceGuid the guid of this workspace.
 */
class WorkspaceMembersPresenter(
        private val workspacesDao: WorkspaceDao,
        private val syncEventSender: SyncEventSender,
        workspaceGuid: String
) : ObservablePresenter<WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersView>() {

    /**
     * Starts in first-load progress, so observers see a loading state at once; onCreate also reads
     * its value to keep earlier results while reloading.
     */
    private val presenterStateRelay = BehaviorRelay.createDefault(WorkspaceMembersState.createFirstLoad())
    private val uiStateRelay: PublishRelay<WorkspaceMembersUiState> = PublishRelay.create()
    /**
     * Read through withLatestFrom, so it needs a default value before the first UI event arrives.
     */
    private val workspaceGuidRelay = BehaviorRelay.createDefault(workspaceGuid)

    /**
     * Set only in onAttachView; detaching before any attach throws.
     */
    private lateinit var attachDisposable: CompositeDisposable

    override fun observeState(): Observable<WorkspaceMembersState> {
        // Observers get a state only when it differs from the last one.
        return presenterStateRelay.distinctUntilChanged()
    }

    /**
     * Only the first UI event and later forceRefresh events trigger a load; switchMap drops any
     * load still in flight.
     */
    override fun onCreate() {
        super.onCreate()

        // Creating an observable from sync events, if sync events sent an forceRefresh
        // boolean must be set to true to trigger a ui reload.
        val syncDoneUiObservable = syncEventSender.observeSyncEvents()
                .ofType(SyncEvent.SyncDone::class.java)
                .takeWhileNotDestroyed(this)
                .map { WorkspaceMembersUiState(forceRefresh = true) }
                .cache()


        // Combine sync events with the ui events. Distinct the ui events so that after the first one
        // only ui events with forceRefresh set will trigger a reload.
        // Now we have the source of all ui states.
        Observable.merge(
                syncDoneUiObservable,
                uiStateRelay.doOnNext { uiState ->
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "UiState changed $uiState")
                    }
                }.takeWhileNotDestroyed(this)
                        .distinctUntilChanged { _, newValue -> !newValue.forceRefresh }
                        .share()
        ).withLatestFrom(workspaceGuidRelay, BiFunction<WorkspaceMembersUiState, String, String> { _, t2 -> t2 })
                .switchMap { workspaceGuid ->
                    workspacesDao.getMembers(workspaceGuid)
                            .toObservable()
                            .doOnNext { }
                            .map { members -> WorkspaceMembersState.createIdle(members) }
                            .onErrorReturn { error -> WorkspaceMembersState.createError(error.message ?: error.toString()) }
                            .startWith(WorkspaceMembersState.createProgress(presenterStateRelay.value?.results ?: emptyList()))
                }
                .distinctUntilChanged()
                .subscribe(presenterStateRelay)
    }

    override fun onDetachView() {
        attachDisposable.dispose()

        super.onDetachView()
    }

    override fun onAttachView(view: WorkspaceMembersView) {
        super.onAttachView(view)

        // A disposed CompositeDisposable disposes anything added later, so each attach needs a
        // fresh one.
        attachDisposable = CompositeDisposable()

        // The relay is used as a Consumer, so the view stream completing never ends the pipeline.
        val viewEventDisposable = view.observeUiEvents().subscribe(uiStateRelay)
        attachDisposable += viewEventDisposable
    }

}
