/*
 * Turns user events from the attached view into a stream of CreateWorkspaceState values for the
 * screen. While a view is attached, its events are forwarded into uiRelay. onCreate splits that
 * relay into title, description and directory-type streams, checks title and description to enable
 * creation, and on the first create event calls workspaceDao.createWorkspace with the latest
 * values. The validity flag and the creation result are combined into a state and pushed on the
 * main thread into stateRelay, which observeState exposes. setupTrackingEvents records one event
 * on first view attach and one when a state first carries a workspace.
 */
package com.evernote.ui.workspace.create

import android.util.Log
import com.evernote.android.rx.kotlin.takeWhileNotDestroyed
import com.evernote.android.rx.ti.RxPresenters
import com.evernote.client.tracker.EventTracker
import com.evernote.database.dao.CreateWorkspaceResult
import com.evernote.database.dao.WorkspaceDao
import com.evernote.edam.space.WorkspaceType
import com.evernote.ui.ObservablePresenter
import com.evernote.ui.workspace.WorkspaceValidator
import com.evernote.util.function.Optional
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.shareBehavior
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import net.grandcentrix.thirtyinch.TiPresenter
import timber.log.Timber

class CreateWorkspacePresenter constructor(
    private val workspaceDao: WorkspaceDao,
    private val tracker: EventTracker
) : ObservablePresenter<CreateWorkspaceState, CreateWorkspaceUiEvent, CreateWorkspaceView>() {

    /**
     * BehaviorRelay keeps the latest state and replays it to each new subscriber, so a view that
     * attaches later still gets the current state.
     */
    private val stateRelay: BehaviorRelay<CreateWorkspaceState> = BehaviorRelay.create()
    /**
     * A PublishRelay does not replay, so events emitted before onCreate subscribes are dropped.
     */
    private val uiRelay = PublishRelay.create<CreateWorkspaceUiEvent>()

    override fun observeState(): BehaviorRelay<CreateWorkspaceState> = stateRelay

    override fun onCreate() {
        super.onCreate()

        // Duplicates are filtered before trimming, so "a " followed by "a" passes twice. There is
        // no start value, so nothing downstream of title emits until the first TitleChanged
        // arrives.
        val title = uiRelay.ofType(CreateWorkspaceUiEvent.TitleChanged::class.java)
            .distinctUntilChanged()
            .map { event -> event.title.trim() }
            .shareBehavior()

        // Starting with "" makes the description optional: validity and creation can proceed
        // without any DescriptionChanged event.
        val description = uiRelay.ofType(CreateWorkspaceUiEvent.DescriptionChanged::class.java)
            .distinctUntilChanged()
            .map { event -> event.description.trim() }
            .startWith("")

        // Until the directory option is toggled, the type is INVITE_ONLY. Duplicates are filtered
        // after mapping, so repeated false toggles collapse into one value.
        val type: Observable<WorkspaceType> =
            uiRelay.ofType(CreateWorkspaceUiEvent.AddToSpaceDirectory::class.java)
                .map { event ->
                    if (event.addToSpaceDirectory) WorkspaceType.DISCOVERABLE else WorkspaceType.INVITE_ONLY
                }
                .distinctUntilChanged()
                .startWith(WorkspaceType.INVITE_ONLY)

        // Only the first create tap is taken. withLatestFrom emits only once title, description
        // and type have each emitted. The DAO returns a Single, which flatMapSingle flattens.
        // Starting with empty lets states emit before any creation.
        val result: Observable<Optional<CreateWorkspaceResult>> =
            uiRelay.ofType(CreateWorkspaceUiEvent.CreateWorkspace::class.java)
                .take(1)
                .withLatestFrom(title, description, type) { _, workspaceTitle, workspaceDescription, workspaceType ->
                    workspaceDao.createWorkspace(workspaceTitle, workspaceDescription, workspaceType)
                }
                .flatMapSingle { it }
                .map { Optional.of(it) }
                .startWith(Optional.empty())

        // Validity starts as false, so the first state has createEnabled false and workspace null
        // before the user types anything.
        Observable.combineLatest<Boolean, Optional<CreateWorkspaceResult>, CreateWorkspaceState>(
            Observable.combineLatest(title, description, BiFunction<String, String, Boolean> { workspaceTitle, workspaceDescription ->
                WorkspaceValidator.validTitle(workspaceTitle) && WorkspaceValidator.validDescription(
                    workspaceDescription
                )
            }).startWith(false),
            result,
            BiFunction { isValid, resultOptional ->
                CreateWorkspaceState(
                    createEnabled = isValid,
                    workspace = resultOptional.orNull()?.workspace,
                    error = null
                )
            }
        )
            .distinctUntilChanged()
            .onErrorReturn { error ->
                if (Timber.isLoggable(Log.ERROR, null)) {
                    // Any upstream error, including a failed createWorkspace Single, ends the
                    // stream here.
                    Timber.rawLog(Log.ERROR, null, error, "Something bad happened, closing create workspace screen")
                }
                // This replaces the error with one final state that carries the error and keeps
                // creation disabled, then completes.
                CreateWorkspaceState(
                    createEnabled = false,
                    workspace = null,
                    error = error
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .takeWhileNotDestroyed(this)
            .subscribe(stateRelay)


        setupTrackingEvents()
    }

    /**
     * lateinit means onDetachView throws if it runs without a prior onAttachView.
     */
    private lateinit var viewDisposable: Disposable

    override fun onAttachView(view: CreateWorkspaceView) {
        super.onAttachView(view)
        // The subscription is kept so that it can be disposed on detach, after which events from
        // that view no longer reach uiRelay.
        viewDisposable = view.observeUiEvents().subscribe(uiRelay)
    }

    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    /**
     * Each subscription uses take(1), so each event is tracked at most once per presenter.
     */
    fun setupTrackingEvents() {
        // Space Viewed
        RxPresenters.observeStateChanges(this)
            .filter { it == TiPresenter.State.VIEW_ATTACHED }
            .take(1)
            .subscribe {
                tracker.track("space-viewed", "success", "1")
            }

        // Space Created
        observeState()
            .filter { it.workspace != null }
            .take(1)
            .subscribe {
                tracker.track("space-created", "success", "1")
            }
    }
}
