/*
 * Turns UI events, sync events and workspace table changes into a stream of WorkspaceDetailState
 * for one workspace screen. A single shared stream of the current workspace guid is built first,
 * and every command stream reads it through withLatestFrom. Search text and forced refreshes are
 * folded into ContentChange values, which drive both the item search in onSearch and the fetch of
 * workspace data and members. Those results, one-shot commands and skittle readiness are combined
 * into the screen state, which is subscribed until the view model is destroyed. Any error turns
 * into a final CloseWorkspace state, and tracking events are sent on the first loaded view and on
 * clicks in an empty workspace.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import android.util.Log

import com.evernote.android.arch.dagger.qualifier.Workspace
import com.evernote.android.arch.dagger.scope.ChildFragmentScope
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.AppAccount
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventSender
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceDao
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceItemOrder
import com.evernote.model.WorkspaceModel
import com.evernote.notebook.CreateNotebookAction
import com.evernote.publicinterface.WorkspaceLinkHelper
import com.evernote.ui.skittles.NoteType
import com.evernote.util.Global
import com.evernote.util.function.Optional

import ext.io.reactivex.shareBehavior

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * Receives the starting workspace guid by injection, but the screen follows the guid stream built
 * in onCreate, because the guid can be replaced after an upload or a WorkspaceChanged event.
 */
@ChildFragmentScope
class WorkspaceDetailViewModel @Inject constructor(
    val workspacesDao: WorkspaceDao,
    val account: AppAccount,
    val syncEventSender: SyncEventSender,
    @Workspace
    val workspaceGuid: String,
    val createNotebookAction: CreateNotebookAction
) : ObservableViewModel<WorkspaceDetailState, WorkspaceDetailUiState>() {

    /**
     * Built from the account and used only by the two link commands, which turn the current guid
     * into a web link or a native link.
     */
    val workspaceLinkHelper = WorkspaceLinkHelper(account)

    /**
     * A single instance used as a marker. It is thrown inside workspaceContent when the workspace
     * is missing and its guid was not swapped. The onErrorReturn in onCreate recognizes it so that
     * case yields an empty idle result instead of an error result.
     */
    object WorkspaceDeletedException : IllegalStateException("Workspace removed")

    // Handles workspace guid change
    fun createWorkspaceGuidObservable(): Observable<String> {
        // The stream begins with the account's updated guid for the injected one, then follows
        // WorkspaceChanged events. It is shared through shareBehavior so the merge below and its
        // withLatestFrom read the same source.
        val workspaceChangeEvent = uiEvents()
                .ofType(WorkspaceDetailUiState.WorkspaceChanged::class.java)
                .map { it.workspaceGuid }
                .startWith(account.queryHelper
                        .getUpdatedGuid(workspaceGuid)
                        .toObservable())
                .shareBehavior()

        // Also emits the new guid when an upload replaces the guid now shown. For example, if the
        // current guid is "a", an upload with oldGuid "a" and newGuid "b" emits "b", while an
        // upload with oldGuid "c" is dropped. Uploads that arrive before any guid has been emitted
        // are dropped by withLatestFrom.
        return Observable.merge(
                workspaceChangeEvent,
                syncEventSender
                        .observeSyncEvents()
                        .ofType(SyncEvent.WorkspaceUploaded::class.java)
                        .withLatestFrom(workspaceChangeEvent,
                                BiFunction<SyncEvent.WorkspaceUploaded, String, Optional<SyncEvent.WorkspaceUploaded>> { workspaceUploaded, currentGuid ->
                                    if (currentGuid == workspaceUploaded.oldGuid) {
                                        Optional.of(workspaceUploaded)
                                    } else {
                                        Optional.empty()
                                    }
                                })
                        .filter { it.isPresent }
                        .map { it.get().newGuid }
        )
    }

    /**
     * Builds every stream for the screen. Nothing runs until subscribeUntilDestroyed and
     * takeUntilDestroyed at the end subscribe.
     */
    override fun onCreate() {
        super.onCreate()

        // This shared guid stream is read by every command below. Each withLatestFrom drops a UI
        // event that arrives before the first guid.
        val workspaceGuid = createWorkspaceGuidObservable()
                .shareBehavior()

        // We share the search subject (source) stream because there can be multiple places
        // interested in changes of search (SearchResult in the State and forced refresh)
        val searchStringChange = uiEvents()
                .ofType(WorkspaceDetailUiState.Search::class.java)
                .distinctUntilChanged()
                .doOnNext {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "XDXDXDXDXD Search changed $it")
                    }
                }
                .shareBehavior()

        // Builds a view intent for the opened item on the io scheduler. The when picks the
        // notebook intent or the note intent from the item's runtime type.
        val noteObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.OpenWorkspaceItem::class.java)
                .doOnNext {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "Open $it")
                    }
                }
                .observeOn(Schedulers.io())
                .map { event ->
                    val intent = when (event.item) {
                        is NotebookWorkspaceItem -> account.notebooks().getViewNotebookIntent(event.item.guid, true)
                        is NoteWorkspaceItem -> account.notes().getViewNoteIntent(event.item.guid, true)
                    }
                    WorkspaceDetailState.Command.OpenItem(intent)
                }

        // Pairs the chosen note type with the current guid. Inside flatMapSingle, a separate
        // subscription bound to the view model's lifetime sends the empty-space event when
        // workspace.isEmpty; its errors are only logged. The command itself waits for
        // getLinkedNotebookGuid, so NewNoteItem carries the workspace's linked notebook guid.
        val createNoteObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.NewNoteClick::class.java)
                .withLatestFrom(workspaceGuid, BiFunction<WorkspaceDetailUiState.NewNoteClick, String, Pair<NoteType, String>>
                { first, second -> Pair(first.noteType, second) })
                .flatMapSingle { (noteType, workspaceGuid) ->
                    takeUntilDestroyed(workspacesDao.getWorkspace(workspaceGuid).toObservable())
                            .subscribe({ workspace -> if (workspace.isEmpty) sendNewNoteClickInEmptySpaceEvent() }, {
                                if (Timber.isLoggable(Log.ERROR, null)) {
                                    Timber.rawLog(Log.ERROR, null, it, "XDXDXDXDXD error encountered")
                                }
                            })
                    workspacesDao.getLinkedNotebookGuid(workspaceGuid)
                            .map { notebookGuid ->
                                WorkspaceDetailState.Command.NewNoteItem(notebookGuid, noteType)
                            }
                }

        // Loads the workspace before emitting, so CreateNotebook carries the guid from the loaded
        // workspace data rather than the stream value. The empty-space event is sent as a side
        // effect of the map.
        val createNotebookObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.CreateNotebookClick::class.java)
                .withLatestFrom(workspaceGuid, BiFunction<Any, String, String> { _, workspaceGuid -> workspaceGuid })
                .flatMapSingle {
                    workspaceGuid ->
                    workspacesDao.getWorkspace(workspaceGuid)
                }
                .map { workspace ->
                    if (workspace.isEmpty) sendNewNotebookClickInEmptySpaceEvent()
                    WorkspaceDetailState.Command.CreateNotebook(workspace.workspace.guid)
                }

        // The web link is requested on the thread that delivered the click, while the native link
        // below first switches to the io scheduler.
        val createSpaceWebLinkObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.CreateSpaceWebLink::class.java)
                .withLatestFrom(workspaceGuid, BiFunction<Any, String, String> { _, workspaceGuid -> workspaceGuid })
                .flatMapSingle {
                    workspaceLinkHelper.createSpaceWebLink(it)
                }
                .map {
                    WorkspaceDetailState.Command.CreateSpaceWebLink(it)
                }

        val createSpaceNativeLinkObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.CreateSpaceNativeLink::class.java)
                .withLatestFrom(workspaceGuid, BiFunction<Any, String, String> { _, workspaceGuid -> workspaceGuid })
                .observeOn(Schedulers.io())
                .flatMapSingle {
                    workspaceLinkHelper.createSpaceNativeLink(it)
                }
                .map {
                    WorkspaceDetailState.Command.CreateSpaceNativeLink(it)
                }

        // getWorkspaceMemberIntent is called synchronously inside the withLatestFrom combiner, on
        // whatever thread emitted the click.
        val openWorkspaceMemberListObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.MemberClick::class.java)
                .withLatestFrom(workspaceGuid, BiFunction<Any, String, Intent> { _, workspaceGuid -> workspacesDao.getWorkspaceMemberIntent(workspaceGuid) })
                .map {
                    WorkspaceDetailState.Command.OpenMemberList(it)
                }

        // Creates a business notebook in the current workspace on the io scheduler and opens it on
        // success. onErrorReturn turns a failure into OpenItem(null, error), so one failed
        // creation does not end this command stream.
        val createNotebookFromSpaceCommandObservable = uiEvents()
                .ofType(WorkspaceDetailUiState.CreateNotebook::class.java)
                .withLatestFrom(workspaceGuid,
                        BiFunction<WorkspaceDetailUiState.CreateNotebook, String, Pair<WorkspaceDetailUiState.CreateNotebook, String>>
                        { createNotebook, workspaceGuid -> Pair(createNotebook, workspaceGuid) }
                )
                .observeOn(Schedulers.io())
                .flatMapSingle { (createNotebook, workspaceGuid) ->
                    createNotebookAction.createBusinessNotebook(createNotebook.name, null, createNotebook.makeOffline, workspaceGuid, false)
                            .map {
                                val intent = account.notebooks().getViewNotebookIntent(it, true)
                                WorkspaceDetailState.Command.OpenItem(intent)
                            }
                            .onErrorReturn { WorkspaceDetailState.Command.OpenItem(null, it) }
                }

        // Every finished sync later forces the workspace contents to be fetched again, through
        // forcedRefresh.
        val syncDoneObservable = syncEventSender
                .observeSyncEvents()
                .ofType(SyncEvent.SyncDone::class.java)

        // Table changes count only when the changed model's guid matches the guid shown now.
        val workspaceTableChangesObservable = workspacesDao.observeWorkspaceTableChanges()
                .withLatestFrom(workspaceGuid, BiFunction<WorkspaceModel, String, Pair<WorkspaceModel, String>>
                { workspaceModel, currentGuid -> Pair(workspaceModel, currentGuid) })
                .filter { (workspace, guid) -> workspace.guid == guid }

        // Emits ForceRefresh for an explicit refresh, for each guid change after the first, after
        // a sync, or after a table change of this workspace. startWith DEFAULT lets the
        // combineLatest below emit before any refresh happens. If an error occurs, the stream
        // emits DEFAULT and ends, and combineLatest keeps that last value.
        val forcedRefresh = uiEvents()
                .ofType(WorkspaceDetailUiState.ForceRefresh::class.java)
                .map<WorkspaceDetailState.Command> { WorkspaceDetailState.Command.ForceRefresh }
                .mergeWith(workspaceGuid
                        .skip(1) // We don't need to listen to the first change of guid.
                        .map { WorkspaceDetailState.Command.ForceRefresh }
                )
                // After the sync is done we need to refetch workspace contents
                .mergeWith(syncDoneObservable.map { WorkspaceDetailState.Command.ForceRefresh })
                // Whenever workspace table changes we need to rerun workspace content search.
                .mergeWith(workspaceTableChangesObservable.map { WorkspaceDetailState.Command.ForceRefresh })
                .startWith(WorkspaceDetailState.Command.DEFAULT)
                .onErrorReturn {
                    if (Timber.isLoggable(Log.ERROR, null)) {
                        Timber.rawLog(Log.ERROR, null, it, "XDXDXDXDXD error encountered")
                    }
                    WorkspaceDetailState.Command.DEFAULT
                }

        // Starts as false so the state can be built before the view reports readiness; repeated
        // values are dropped.
        val skittleIsReady = uiEvents()
                .ofType(WorkspaceDetailUiState.SkittleIsReady::class.java)
                .map { it.skittleIsReady }
                .startWith(false)
                .distinctUntilChanged()

        // Each active command is followed by DEFAULT, so the state holds a command for exactly one
        // emission. distinctUntilChanged removes back-to-back DEFAULTs but keeps repeats of the
        // same command. For example, X, DEFAULT, X, DEFAULT all pass.
        val commands = Observable
                .mergeArray(
                        noteObservable,
                        createNoteObservable,
                        createNotebookObservable,
                        createNotebookFromSpaceCommandObservable,
                        openWorkspaceMemberListObservable,
                        createSpaceWebLinkObservable,
                        createSpaceNativeLinkObservable)
                .filter { it.isActive() }
                .flatMap {
                    // Emit the default right after to reset the command
                    Observable.just(it, WorkspaceDetailState.Command.DEFAULT)
                }
                // At the beginning, nothing is sent
                .startWith(WorkspaceDetailState.Command.DEFAULT)
                .distinctUntilChanged()
                .shareBehavior()

        // forcedRefresh is true whenever the latest command is ForceRefresh. The comparator drops
        // a value only when the search is unchanged and the new value is not forced. For example,
        // search "a" emitted again together with ForceRefresh passes, while a repeat of "a" with
        // DEFAULT would not.
        val contentChanged = Observable.combineLatest(
                searchStringChange,
                forcedRefresh,
                BiFunction<WorkspaceDetailUiState.Search, WorkspaceDetailState.Command, ContentChange> { searchString, command ->
                    ContentChange(searchString, command == WorkspaceDetailState.Command.ForceRefresh)
                })
                // We need to listen to forced change even if search string didn't change
                .distinctUntilChanged { old, new -> old.search == new.search && !new.forcedRefresh }
                .shareBehavior()

        // switchMap cancels a pending or running search when a newer ContentChange arrives. Each
        // inner stream first emits a progress result built from the notebooks and notes of the
        // current state, then runs onSearch with the latest guid. Errors become an error result
        // inside the inner stream, so later searches still run.
        val searchResult = contentChanged
                .switchMap { contentChanged ->
                    Observable
                            .just(contentChanged)
                            // Effectively throttle workspace items change
                            // We debounce only changes based on user search to prevent
                            // laggy search interaction.
                            .delay(
                                    if (contentChanged.search.delaySearch) {
                                        // Only searches marked with delaySearch wait 200 ms.
                                        // Because switchMap cancels the delayed value, typing
                                        // again within 200 ms drops the earlier query.
                                        200L
                                    } else {
                                        0L
                                    },
                                    TimeUnit.MILLISECONDS)
                            .withLatestFrom(workspaceGuid,
                                    BiFunction<ContentChange, String, Pair<ContentChange, String>>
                                    { contentChanged, currentGuid -> Pair(contentChanged, currentGuid) })
                            // Start the real search here
                            .flatMapSingle { (contentChanged, currentGuid) ->
                                onSearch(currentGuid, contentChanged.search.enteredText, contentChanged.search.order)
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn {
                                if (Timber.isLoggable(Log.ERROR, null)) {
                                    Timber.rawLog(Log.ERROR, null, it, "XDXDXDXDXD error encountered")
                                }
                                // The error result keeps the exception message, so the state can
                                // show why the search failed.
                                WorkspaceDetailState.SearchResult.createError("Error encountered ${it.message}")
                            }
                            .startWith(observeState()
                                    .take(1)
                                    .map { state ->
                                        WorkspaceDetailState.SearchResult.createProgress(state.searchResult.notebooks, state.searchResult.notes)
                                    }
                            )
                }
                .startWith(WorkspaceDetailState.SearchResult.createFirstLoad())
                .distinctUntilChanged()
                .shareBehavior()

        // Emit workspaceData and members list. On workspace changes members list + workspace
        // data are fetched
        val workspaceContent = contentChanged
                .flatMapSingle {
                    // We take the first available guid for fetching
                    workspaceGuid.firstOrError()
                }
                .flatMapSingle {
                    // Runs for each ContentChange using the first guid available. If getWorkspace
                    // fails and wasGuidUpdated reports a swapped guid, the INVALID placeholder is
                    // used and the refresh triggered by the guid change refetches. Otherwise
                    // WorkspaceDeletedException travels down to the state stream. The workspace
                    // data is zipped with its members fetched for the same guid.
                    workspacesDao.getWorkspace(it)
                            // Workspace not found: if its guid was swapped, wait for the refresh event,
                            // otherwise the workspace was deleted
                            .onErrorResumeNext { _ ->
                                wasGuidUpdated(it)
                                        .map {
                                            // For example, guid "a" that now maps to "b" yields
                                            // INVALID, while "a" that still maps to "a" means the
                                            // workspace is gone and throws.
                                            if (it) WorkspaceDataObject.INVALID else throw WorkspaceDeletedException
                                        }
                            }
                            .zipWith(workspacesDao.getMembers(it),
                                    BiFunction { workspaceData, members ->
                                        Pair(workspaceData, members)
                                    })
                }
                .startWith(Pair(WorkspaceDataObject.INVALID, emptyList()))
                .distinctUntilChanged { old, new ->
                    old.second == new.second && old.first == new.first
                }
                .shareBehavior()

        // Every input starts with a startWith value, so a combined state is emitted at once. The
        // skittle is locked whenever the workspace's notebook restrictions forbid creating notes.
        val combinedStates = Observable
                .combineLatest(
                        workspaceContent,
                        searchResult,
                        commands,
                        skittleIsReady,
                        Function4 {
                            (workspaceData, members), searchResult, command, skittleIsReady ->
                            WorkspaceDetailState(
                                    workspaceDataObject = workspaceData,
                                    searchResult = searchResult,
                                    command = command,
                                    skittleState = WorkspaceDetailState.SkittleState(
                                            skittleIsReady,
                                            workspaceData.notebookRestrictions.isNoCreateNotes
                                    ),
                                    members = members
                            )
                        })
                .observeOn(AndroidSchedulers.mainThread())

        // The initial state shows a locked, not-ready skittle until real data arrives.
        val workspaceDetailState = combinedStates
                .startWith(WorkspaceDetailState(
                        WorkspaceDataObject.INVALID,
                        WorkspaceDetailState.SearchResult.createFirstLoad(),
                        skittleState = WorkspaceDetailState.SkittleState(
                                skittleIsReady = false,
                                skittleIsLocked = true
                        ))
                )
                .onErrorReturn {
                    // Any error ends the stream with one CloseWorkspace state. A deleted workspace
                    // gets an empty idle result, and any other error gets an error result carrying
                    // the message.
                    val searchResult = if (it is WorkspaceDeletedException) {
                        if (Timber.isLoggable(Log.WARN, null)) {
                            Timber.rawLog(Log.WARN, null, null, "Workspace was removed from the database, closing workspace detail screen")
                        }
                        WorkspaceDetailState.SearchResult.createIdle(emptyList(), emptyList())
                    } else {
                        if (Timber.isLoggable(Log.ERROR, null)) {
                            Timber.rawLog(Log.ERROR, null, it, "Something bad happened, closing detail screen")
                        }
                        WorkspaceDetailState.SearchResult.createError(
                                "Error encountered ${it.message}"
                        )
                    }

                    WorkspaceDetailState(
                            WorkspaceDataObject.INVALID,
                            searchResult,
                            WorkspaceDetailState.Command.CloseWorkspace("Dao.getWorkspace() failed"),
                            skittleState = WorkspaceDetailState.SkittleState(
                                    skittleIsReady = false,
                                    skittleIsLocked = true
                            )
                    )
                }
                // When the screen is about to be closed and the new state has no members,
                // don't update the members view, which avoids a blinking in the view
                .scan { old: WorkspaceDetailState, new: WorkspaceDetailState ->
                    if (new.command is WorkspaceDetailState.Command.CloseWorkspace &&
                            new.members.isEmpty()) {
                        // Keep the last known members array
                        new.copy(members = old.members)
                    } else {
                        new
                    }
                }

        // Subscribing here starts the chain; the lifetime of the subscription is tied to the view
        // model.
        subscribeUntilDestroyed(workspaceDetailState)

        // Wait for the first database check (the first search query is run against db) and send analytics
        // event immediately
        takeUntilDestroyed(Observable
                .combineLatest(
                        searchResult.filter { it != WorkspaceDetailState.SearchResult.createFirstLoad() },
                        workspaceContent.filter { it.first.isValid }.map { it.first },
                        BiFunction<WorkspaceDetailState.SearchResult, WorkspaceDataObject, Pair<WorkspaceDetailState.SearchResult, WorkspaceDataObject>>
                        { searchResult, workspaceData -> Pair(searchResult, workspaceData) }
                )
                .take(1)
        ).subscribe { (searchResult, _) ->
            sendSpaceViewedEvent(searchResult.error)
            // Fires once, as soon as a search result other than the first-load placeholder and
            // valid workspace data have both been seen. The empty-space event is sent when that
            // result has no items.
            if (searchResult.items.isEmpty()) sendEmptySpaceViewedEvent()
        }
    }

    /**
     * True when the query helper maps the guid to a different one. For example, "a" mapped to "b"
     * gives true, and "a" mapped to "a" gives false.
     */
    fun wasGuidUpdated(guid: String): Single<Boolean> = account
            .queryHelper
            .getUpdatedGuid(guid)
            .map { it != guid }

    fun onSearch(
            workspaceGuid: String,
            searchString: CharSequence,
            order: WorkspaceItemOrder
    ): Single<WorkspaceDetailState.SearchResult> {
        // publish with autoConnect(2) runs the item query once and starts it only after both the
        // notes and notebooks pipelines below have subscribed, which Single.zip does.
        val lockedSearchResult = workspacesDao
                .getItemsInWorkspace(workspaceGuid, order)
                .publish()
                .autoConnect(2)

        // Backing-notebook items are not listed themselves; their notes are flattened into one
        // list.
        val notes = lockedSearchResult
                .filter { it.isBackingNotebook }
                .collectInto(arrayListOf<NoteWorkspaceItem>()) { accumulator, workspaceNotebook ->
                    accumulator.addAll(workspaceNotebook.notes)
                }
        // For example, items [backing notebook with notes n1 and n2, notebook nb1] give notebooks
        // [nb1] and notes [n1, n2].
        val notebooks = lockedSearchResult.filter { !it.isBackingNotebook }.toList()

        return Single.zip(notebooks,
                notes,
                BiFunction<List<NotebookWorkspaceItem>, List<NoteWorkspaceItem>, WorkspaceDetailState.SearchResult>
                { notebooks, notes ->
                    WorkspaceDetailState.SearchResult.createIdle(
                            notebooks,
                            notes
                    )
                })
    }

    /**
     * Reports "1" when the first result had no error, otherwise "0".
     */
    fun sendSpaceViewedEvent(error: String?) {
        Global.tracker().track(
                "space-viewed",
                "success",
                if (error == null) "1" else "0")
    }

    fun sendEmptySpaceViewedEvent() {
        Global.tracker().track(
                "empty-space-viewed",
                "success",
                "1")
    }

    fun sendNewNoteClickInEmptySpaceEvent() {
        Global.tracker().track(
                "new-note-click",
                "success",
                "1")
    }

    fun sendNewNotebookClickInEmptySpaceEvent() {
        Global.tracker().track(
                "new-notebook-click",
                "success",
                "1")
    }

    /**
     * Pairs the current search with whether the latest command was ForceRefresh; the comparator in
     * onCreate uses the flag to let same-search refreshes through.
     */
    data class ContentChange(val search: WorkspaceDetailUiState.Search, val forcedRefresh: Boolean)
}
