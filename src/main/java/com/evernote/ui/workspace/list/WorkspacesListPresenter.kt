/*
 * Turns UI events from the attached view into list states for observers of observeState. Each UI
 * state that passes the distinct check waits 200 ms on the main thread and then loads all
 * workspaces from the DAO. A progress state that keeps the previous results is emitted first.
 * Results are mapped to WorkspacesListState with a tooltip flag and pushed into searchStateRelay.
 * That relay outlives view attachment, while the pipeline runs from onCreate until the presenter
 * is destroyed.
 */
package com.evernote.ui.workspace.list

import android.util.Log
import com.evernote.android.rx.kotlin.takeWhileNotDestroyed
import com.evernote.database.dao.WorkspaceDao
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.preferences.PrefKt
import com.evernote.ui.ObservablePresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import timber.log.Timber

class WorkspacesListPresenter(private val prefs: PrefKt, private val workspacesDao: WorkspaceDao) :
    ObservablePresenter<WorkspacesListState, WorkspacesListUiState, WorkspacesListView>() {

    /**
     * Result of one load before the tooltip flag is worked out; inProgress is true only for the
     * value emitted before loading.
     */
    data class SearchState(
        val inProgress: Boolean,
        val results: List<WorkspaceDataObject>,
        val error: String?,
    )

    /**
     * Assigned in onAttachView, so calling onDetachView before any attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var attachDisposable: CompositeDisposable

    /**
     * Replays the latest state to new observers, so a reattached view sees it at once; its current
     * results also seed each progress state.
     */
    private val searchStateRelay = BehaviorRelay.createDefault(WorkspacesListState.createFirstLoad())
    private val uiStateRelay = PublishRelay.create<WorkspacesListUiState>()

    override fun observeState(): Observable<WorkspacesListState> =
        searchStateRelay
            .distinctUntilChanged()

    override fun onCreate() {
        super.onCreate()

        // A UI state is dropped only when context and text are unchanged and the new one has
        // forceRefresh false; for example, the same text sent again with forceRefresh true
        // triggers another load.
        uiStateRelay
            .distinctUntilChanged { old, uiState -> !old.distinct(uiState) }
            .switchMap { uiState ->
                // the delay lets switchMap drop a pending load when a newer UI state arrives
                return@switchMap Observable.just(uiState.context to uiState.enteredText)
                    .delay(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .flatMapSingle {
                        // getWorkspaces takes no arguments, so every load fetches the whole list;
                        // the UI state only decides whether a load starts.
                        workspacesDao
                            .getWorkspaces()
                            .toList()
                            .map { SearchState(false, it, null) }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { t ->
                        if (Timber.isLoggable(Log.ERROR, null)) {
                            Timber.rawLog(Log.ERROR, null, t, "XDXDXDXDXD error encountered")
                        }
                        // The error is turned into a state inside switchMap, so this load ends but
                        // the outer chain keeps handling later UI states.
                        SearchState(false, emptyList(), "Error encountered ${t.message}")
                    }
                    .startWith(
                        SearchState(
                            inProgress = true,
                            results = searchStateRelay.value?.results ?: emptyList(),
                            error = null
                        )
                    )
            }
            .map { WorkspacesListState(it.inProgress, it.results, prefs.hasNewWorkspaces.value && prefs.showWorkspaceTooltip.value && !it.results.isEmpty(), it.error) }
            .distinctUntilChanged()
            .takeWhileNotDestroyed(this)
            .subscribe(searchStateRelay)
    }

    /**
     * Disposed before super so the old view stops feeding events once it detaches.
     */
    override fun onDetachView() {
        attachDisposable.dispose()
        super.onDetachView()
    }

    override fun onAttachView(view: WorkspacesListView) {
        super.onAttachView(view)
        attachDisposable = CompositeDisposable()

        // Every attach replaces attachDisposable with a fresh container that holds this one
        // subscription.
        attachDisposable += view.observeUiEvents().subscribe(uiStateRelay)
    }

}
