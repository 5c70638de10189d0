/*
 * Turns a stored workspace and the user's edits into one stream of ManageWorkspaceState for the
 * view. onCreate builds the streams: the GUID, which follows uploads that replace it, the loaded
 * workspace, the edited title, description and type, save enablement, a one-shot save and a leave
 * prompt. combineLatest merges them into states that are pushed into stateRelay. The user's input
 * reaches these streams only while a view is attached, because onAttachView forwards its events
 * into uiRelay and onDetachView disposes that link.
 */
package com.evernote.ui.workspace.manage

import com.evernote.android.rx.kotlin.takeWhileNotDestroyed
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventSender
import com.evernote.client.tracker.EventTracker
import com.evernote.database.dao.WorkspaceDao
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.edam.space.WorkspaceType
import com.evernote.model.WorkspaceModel
import com.evernote.ui.ObservablePresenter
import com.evernote.ui.workspace.WorkspaceValidator
import com.evernote.util.function.Optional
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.disposables.plusAssign
import ext.io.reactivex.shareBehavior
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import timber.log.Timber

class ManageWorkspacePresenter(
    private val workspaceGuid: String,
    private val workspaceDao: WorkspaceDao,
    private val syncEventSender: SyncEventSender,
    private val tracker: EventTracker
) : ObservablePresenter<ManageWorkspaceState, ManageWorkspaceUiEvent, ManageWorkspaceView>() {

    /**
     * A behavior relay, so a view that subscribes later still receives the latest state.
     */
    private val stateRelay: BehaviorRelay<ManageWorkspaceState> = BehaviorRelay.create()
    /**
     * Survives attach and detach, so the streams built in onCreate keep one source across views,
     * and events sent while nothing listens are dropped.
     */
    private val uiRelay: PublishRelay<ManageWorkspaceUiEvent> = PublishRelay.create()
    /**
     * Assigned in onAttachView, and onDetachView needs it assigned, so attach must come first.
     */
    private lateinit var viewDisposable: CompositeDisposable

    override fun observeState(): Observable<ManageWorkspaceState> {
        return stateRelay
    }

    override fun onCreate() {
        super.onCreate()
        // Starts with the GUID passed in and switches to the new GUID from each WorkspaceUploaded
        // event whose old GUID is the current one. distinctUntilChanged skips reloading when the
        // GUID repeats.
        val guid: Observable<String> = syncEventSender.observeSyncEvents()
            .ofType(SyncEvent.WorkspaceUploaded::class.java)
            .scan(workspaceGuid) { current, uploaded -> if (uploaded.oldGuid == current) uploaded.newGuid else current }
            .distinctUntilChanged()
            .shareBehavior()

        // Each distinct GUID triggers one DAO lookup, and the result is shared by the streams
        // below.
        val workspace: Observable<WorkspaceDataObject> = guid
            .flatMapSingle { workspaceDao.getWorkspace(it) }
            .shareBehavior()

        // Edits are trimmed, and the seed is the first loaded name, or "" if it is null. Because
        // of take(1), a later reload does not overwrite the user's edits, and a typed title equal
        // to the current one after trimming is skipped.
        val workspaceTitle = uiRelay.ofType(ManageWorkspaceUiEvent.TitleChanged::class.java)
            .map { it.title.trim() }
            .startWith(workspace.take(1).map { it.workspace.name ?: "" })
            .distinctUntilChanged()
            .shareBehavior()
        val workspaceDescription = uiRelay.ofType(ManageWorkspaceUiEvent.DescriptionChanged::class.java)
            .map { it.description.trim() }
            .startWith(workspace.take(1).map { it.workspace.descriptionText ?: "" })
            .distinctUntilChanged()
            .shareBehavior()
        // Checked maps to DISCOVERABLE and unchecked maps to INVITE_ONLY, and a stored null type
        // also counts as INVITE_ONLY.
        val workspaceType = uiRelay.ofType(ManageWorkspaceUiEvent.AddToSpaceDirectory::class.java)
            .map { if (it.addToSpaceDirectory) WorkspaceType.DISCOVERABLE else WorkspaceType.INVITE_ONLY }
            .startWith(workspace.take(1).map { it.workspace.workspaceType ?: WorkspaceType.INVITE_ONLY })
            .distinctUntilChanged()
            .shareBehavior()

        // Enabled when the title and description both validate and at least one of name,
        // description or type may be updated. For example, if name and description are locked but
        // type is not, the result is true. The stream starts as false until all three inputs have
        // emitted.
        val saveEnabled = Observable.combineLatest(
            workspaceTitle, workspaceDescription, workspace, Function3 { title: String, description: String, workspace: WorkspaceDataObject ->
                WorkspaceValidator.validTitle(title) && WorkspaceValidator.validDescription(description) &&
                    (!workspace.restrictions.isNoUpdateName || !workspace.restrictions.isNoUpdateDescription || !workspace.restrictions.isNoUpdateType)
            }
        )
            .startWith(false)
            .distinctUntilChanged()

        // Only the first SaveChanges is handled. The model is read again for the current GUID and
        // the edited fields are copied in. A failed lookup or write ends the state stream through
        // onErrorReturn.
        val saveCommand = uiRelay.ofType(ManageWorkspaceUiEvent.SaveChanges::class.java)
            .take(1)
            .withLatestFrom(guid, workspaceTitle, workspaceDescription, workspaceType, Function5 { _: ManageWorkspaceUiEvent, guid: String, title: String, description: String, type: WorkspaceType ->
                workspaceDao.getWorkspaceModel(guid)
                    .toSingle()
                    .flatMap {
                        val copy = it.copy(
                            name = title,
                            descriptionText = description,
                            workspaceType = type
                        )
                        // An unchanged copy is emitted without writing. A changed one is marked
                        // dirty, stored, and then emitted.
                        if (it == copy) {
                            Single.just(Optional.of(copy))
                        } else {
                            val saving = copy.copy(isDirty = true)
                            workspaceDao.put(saving).toSingleDefault(Optional.of(saving))
                        }
                    }
            })
            .flatMapSingle { it }
            .startWith(Optional.empty())


        // Each LeaveSpace emits the command followed by an empty value, so the command shows in
        // one state and is cleared in the next instead of staying as the latest state.
        val leaveSpacePrompt = uiRelay.ofType(ManageWorkspaceUiEvent.LeaveSpace::class.java)
            .withLatestFrom(guid) { _, guid ->
                Optional.of<ManageWorkspaceState.Command>(ManageWorkspaceState.Command.ShowLeaveWorkspaceScreen(guid))
            }
            .flatMap { Observable.just(it, Optional.empty()) }
            .startWith(Optional.empty())

        Observable.combineLatest(
            saveEnabled,
            workspace.startWith(WorkspaceDataObject.INVALID),
            leaveSpacePrompt,
            saveCommand,
            Function4 { enabled: Boolean, workspace: WorkspaceDataObject, command: Optional<ManageWorkspaceState.Command>, model: Optional<WorkspaceModel> ->
                ManageWorkspaceState(
                    savedEnabled = enabled,
                    workspace = workspace,
                    command = command.orNull(),
                    newWorkspace = model.orNull(),
                    error = null
                )
            }
        )
            .filter { !it.savedEnabled || it.workspace.isValid }
            .onErrorReturn {
                // Any upstream error becomes one final state that carries the throwable, with
                // saving disabled.
                Timber.e(it, "Something bad happened, closing create workspace screen")
                ManageWorkspaceState(
                    savedEnabled = false,
                    workspace = WorkspaceDataObject.INVALID,
                    command = null,
                    newWorkspace = null,
                    error = it
                )
            }
            .takeWhileNotDestroyed(this)
            .subscribe(stateRelay)
    }

    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    override fun onAttachView(view: ManageWorkspaceView) {
        super.onAttachView(view)
        viewDisposable = CompositeDisposable()
        // Each attached view's events feed the shared uiRelay until detach.
        viewDisposable += view.observeUiEvents().subscribe(uiRelay)
    }

}
