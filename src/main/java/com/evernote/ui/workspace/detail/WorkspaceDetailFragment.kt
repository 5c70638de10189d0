/*
 * Shows one workspace's notebooks and notes in a searchable, sortable list, together with its
 * member avatars, title and menu, and turns user actions into UI-state events for a view model.
 * observeUiEvents merges search text, sort order, item clicks, relay actions and skittle readiness
 * into one stream that the view model subscribes to. onStart splits the view model's state stream
 * into subscribers that update the list, title, restrictions and members, and that run one-off
 * commands. Every subscription goes into startDisposable, which onStop clears, so the wiring is
 * rebuilt on each start. onCreate must inject dependencies and read the workspace name and GUID
 * before anything else uses them.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.arch.dagger.ComponentProvider
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.state.State
import com.evernote.client.AppAccount
import com.evernote.database.dao.WorkspaceItemOrder
import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.publicinterface.Utils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.avatar.Viewer
import com.evernote.ui.notebook.NotebookRenameUtil
import com.evernote.ui.phone.NavigationManager
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.widget.EditTextContainerView
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment
import com.evernote.ui.workspace.manage.ManageWorkspaceActivity
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everconnection.R
import ext.io.reactivex.disposables.plusAssign
import ext.io.reactivex.shareBehavior
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import timber.log.Timber
import javax.inject.Inject

class WorkspaceDetailFragment : EvernoteFragment(), ViewPresenceLayout.ViewPresenceLayoutOwner, ComponentProvider<WorkspaceDetailComponent> {

    companion object {

        /**
         * Request code that onOptionsItemSelected passes to startActivityForResult;
         * onActivityResult matches it to recognise the manage-workspace result.
         */
        const val REQ_MANAGE_WORKSPACE = 352
        /**
         * Keys for the argument bundle: getWorkspaceIntent writes both, and onCreate and
         * handleIntent read them back and require both.
         */
        const val EXTRA_WORKSPACE_GUID = "EXTRA_WORKSPACE_GUID"
        const val EXTRA_WORKSPACE_NAME = "EXTRA_WORKSPACE_NAME"

        /**
         * Builds an explicit intent for the workspace detail activity that carries the GUID, the
         * name and the account; its extras are what newInstance and handleIntent expect.
         */
        fun getWorkspaceIntent(account: AppAccount, guid: String, name: String) = Intent().apply {
            putExtra(EXTRA_WORKSPACE_GUID, guid)
            putExtra(EXTRA_WORKSPACE_NAME, name)
            Global.accountManager().putAccount(this, account)
            setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.WorkspaceDetail.getActivityClass())
        }

        /**
         * Uses the intent's extras directly as the fragment arguments; if either workspace extra
         * is missing, onCreate later throws IllegalArgumentException.
         */
        fun newInstance(intent: Intent): WorkspaceDetailFragment {
            return WorkspaceDetailFragment().apply {
                arguments = intent.extras
            }
        }
    }

    /**
     * Made visible by setMembers when the workspace has at most one member.
     */
    lateinit var onlyMeText: TextView

    /**
     * blockScrollingOnEmpty checks this with isInitialized, so calling it before onCreateView
     * assigns the views does nothing.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbarLayout: CollapsingToolbarLayout

    lateinit var layoutManager: LinearLayoutManager
    lateinit var listAdapter: WorkspaceDetailAdapter

    lateinit var recyclerView: RecyclerView

    lateinit var searchHeader: ViewGroup
    /**
     * addSearchView sets both fields to the same inflated group; otherGetPullToRefreshEndPosition
     * uses searchHeader's visible height.
     */
    lateinit var searchHeaderThatFloats: ViewGroup

    /**
     * onCreate starts this with notebook creation forbidden, so the new-notebook menu item stays
     * hidden until the view model reports the real restrictions.
     */
    lateinit var effectiveRestrictions: WorkspaceRestrictions

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Current sort order, kept across recreation by the state saver; onCreateView passes it to the
     * adapter, and it is overwritten each time the adapter emits a different order.
     */
    @State
    var order: WorkspaceItemOrder = WorkspaceItemOrder.DEFAULT

    /**
     * On first access, fetches the view model from ViewModelProviders with the injected factory
     * and caches it, so the ObservableViewModelInstructor lifecycle observer is added only once;
     * factory must already be injected in onCreate.
     */
    val viewModel: WorkspaceDetailViewModel by object : ReadOnlyProperty<Fragment, WorkspaceDetailViewModel> {
        private var instance: WorkspaceDetailViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): WorkspaceDetailViewModel {
            if (instance == null) {
                instance = ViewModelProviders.of(thisRef, factory).get(WorkspaceDetailViewModel::class.java).also {
                    thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                }
            }
            return instance!!
        }
    }

    /**
     * Replays its latest value to each new subscriber, starting with SkittleIsReady(false), so the
     * view model gets a skittle state as soon as observeUiEvents subscribes.
     */
    val skittleRelay = BehaviorRelay.createDefault(
        WorkspaceDetailUiState.SkittleIsReady(false)
    )
    /**
     * Carries one-off UI actions such as menu choices, dialog results, member clicks, workspace
     * changes and the forced refresh; being a PublishRelay, it delivers only to the subscriber
     * that is attached at that moment.
     */
    val actionRelay = PublishRelay.create<WorkspaceDetailUiState>()
    lateinit var mNotebookRenameUtil: NotebookRenameUtil
    /**
     * Holds every subscription made in onStart and observeUiEvents; onStop clears it instead of
     * disposing it, so the same container is reused on the next start.
     */
    val startDisposable = CompositeDisposable()

    lateinit var workspaceGuid: String
    /**
     * Set from NewNoteItem commands in onStart; empty until the first one arrives.
     */
    var notebookGuid: String = ""

    lateinit var editTextContainerView: EditTextContainerView

    lateinit var skittle: ISkittles
    /**
     * Destroyed and reset to null in onDestroyView.
     */
    var skittles: ISkittles? = null

    override fun getComponent(): WorkspaceDetailComponent = componentLazy.value

    /**
     * Built on the first getComponent call, which is the inject call in onCreate: it finds a
     * WorkspaceDetailComponentCreator among the enclosing components and binds this fragment into
     * a new component.
     */
    private val componentLazy: Lazy<WorkspaceDetailComponent> = lazy {
        Components.findAny(this, WorkspaceDetailComponentCreator::class.java)
                .plusWorkspaceDetailComponentBuilder()
                .workspaceDetailFragment(this)
                .build()
    }

    /**
     * Avatar row from the activity layout; setMembers fills it and switches its width.
     */
    lateinit var membersLayout: ViewPresenceLayout

    /**
     * Inflates the search header with no parent (hence the lint suppression) and pads it
     * horizontally with the same dimension as the edit text container. Stores it in both header
     * fields and shows the search hint on one line ellipsized at the end.
     */
    @SuppressLint("InflateParams")
    fun addSearchView(inflater: LayoutInflater) {
        (inflater.inflate(R.layout.list_search_layout, null, false) as ViewGroup)
                .also { group ->
                    val paddingLeftRight = mActivity.resources.getDimension(R.dimen.shared_with_workchat_left_right_padding).toInt()
                    group.setPadding(paddingLeftRight, group.paddingTop, paddingLeftRight, group.paddingBottom)
                    this@WorkspaceDetailFragment.searchHeaderThatFloats = group
                    this@WorkspaceDetailFragment.searchHeader = group

                    group.findViewById<TextView>(R.id.search_hint)
                            ?.also {
                                it.ellipsize = TextUtils.TruncateAt.END
                                it.setSingleLine(true)
                                it.setText(searchHint)
                            }
                }
    }

    /**
     * Listens for the pull-to-refresh sync actions plus a local notebook-update broadcast, then
     * registers the combined filter through the superclass.
     */
    override fun addSyncIntentFilter(syncIntent: IntentFilter) {
        addPullToRefreshSyncIntentFilter(syncIntent)
        syncIntent.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED")

        super.setSyncIntentFilter(syncIntent)
    }

    /**
     * Hides the new-notebook item when the restrictions forbid creating notebooks; a null menu or
     * a missing item leaves things unchanged.
     */
    fun adjustOptionsMenuToRestrictions(menu: Menu?, restrictions: WorkspaceRestrictions) {

        menu?.findItem(R.id.new_notebook)?.apply {
            isVisible = !restrictions.isNoCreateNotebooks
        }
    }

    /**
     * Clearing the collapsing toolbar's scroll flags stops it from collapsing, so an empty
     * workspace can't be scrolled; requestLayout applies the new flags.
     */
    fun blockScrollingOnEmpty() {
        if(::coordinatorLayout.isInitialized) {
            val toolbarParams = toolbarLayout.layoutParams as AppBarLayout.LayoutParams
            toolbarParams.scrollFlags = 0
            coordinatorLayout.requestLayout()
        }
    }

    /**
     * Dialog id 5626 builds the notebook name dialog for workspaceGuid; of the callback's
     * arguments only the new name and the offline flag are kept and sent to the view model as
     * CreateNotebook.
     */
    override fun buildDialog(id: Int): Dialog =
            when(id) {
                5626 -> mNotebookRenameUtil.createRenameNotebookDialog(workspaceGuid, true, null, null) { _, _, newName, _, _, _, makeOffline, _ ->
                    actionRelay.accept(WorkspaceDetailUiState.CreateNotebook(newName, makeOffline))
                }
                else -> super.buildDialog(id)
            }

    fun createNewNotebook() {
        // Uses the same id that buildDialog handles; called when the view model issues a
        // CreateNotebook command.
        mActivity.betterShowDialog(5626)
    }

    override fun getDialogId() = 5625

    override fun getFragmentName() = "WorkspaceDetailFragment"

    @MenuRes
    override fun getOptionMenuResId() = R.menu.workspace_detail_menu

    /**
     * Never returns less than CustomSwipeRefreshLayout.DEFAULT_OFFSET;
     * otherGetPullToRefreshEndPosition applies the same floor.
     */
    override fun getPullToRefreshEndPosition() =
            otherGetPullToRefreshEndPosition().let {
                if (it < CustomSwipeRefreshLayout.DEFAULT_OFFSET) CustomSwipeRefreshLayout.DEFAULT_OFFSET else it
            }

    val searchHint: Int
        get() = R.string.workspace_search

    /**
     * An intent with extras replaces the arguments, tells the view model the workspace changed and
     * retitles the screen; both extras must be present or the !! throws. An intent without extras
     * goes straight to the superclass.
     */
    override fun handleIntent(intent: Intent): Boolean {
        val extras = intent.extras
        if (extras != null) {
            arguments = extras
            actionRelay.accept(WorkspaceDetailUiState.WorkspaceChanged(arguments!!.getString(EXTRA_WORKSPACE_GUID)!!))

            setScreenTitle(arguments!!.getString(EXTRA_WORKSPACE_NAME)!!)
            refreshToolbar()
        }
        return super.handleIntent(intent)
    }

    override fun handleNewNoteClick() {
    }

    /**
     * Consumes only pull-to-refresh sync broadcasts and passes on their message extra; every other
     * broadcast returns false.
     */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        if (isPullToRefreshSyncEvent(intent)) {
            handlePullToRefreshSyncEvent(intent.getStringExtra("message"))
            return true
        }
        return false
    }

    fun observeUiEvents() {
        val text = RxTextView
                .textChangeEvents(editTextContainerView.editText)
                .map { it.text().toString() }
        val items = listAdapter.observeItemClicks()
                .map {
                    WorkspaceDetailUiState.OpenWorkspaceItem(it)
                }
        // combineLatest emits only after both the text and the order streams have emitted once,
        // and then on every change of either; the order side saves each new distinct order into
        // the order field.
        val orderAndTextChange = Observable.combineLatest(text, listAdapter.observeOrder().distinctUntilChanged().doOnNext {
            order = it
        }, BiFunction { enteredText: String, itemOrder: WorkspaceItemOrder ->
            WorkspaceDetailUiState.Search(enteredText, itemOrder, false)
        }).scan { oldUiState: WorkspaceDetailUiState.Search, newUiState: WorkspaceDetailUiState.Search ->
            if (oldUiState.enteredText != newUiState.enteredText) {
                // scan compares each Search with the previous output: a text change sets
                // delaySearch to true, while an order-only change keeps it false so re-sorting
                // runs at once. For example, typing "ab" after "a" gives true, and changing the
                // order with "ab" unchanged gives false; the first emission passes through with
                // false.
                newUiState.copy(delaySearch = true)
            } else {
                newUiState
            }
        }
        // All UI inputs are merged into one stream that the view model consumes as an Observer;
        // adding it to startDisposable lets onStop end it.
        val disposable = Observable.mergeArray(
                orderAndTextChange,
                actionRelay,
                items,
                skittleRelay
        ).subscribe(viewModel)
        startDisposable += disposable
    }

    fun onWorkspaceRestrictionChanged(newRestrictions: WorkspaceRestrictions) {
        // The menu is invalidated so that onPrepareOptionsMenuInternal applies the new
        // restrictions.
        effectiveRestrictions = newRestrictions
        mActivity.invalidateOptionsMenu()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQ_MANAGE_WORKSPACE -> {
                // Only a result whose EXTRA_LEAVE_DETAIL_SCREEN extra is true closes this screen;
                // a null intent or a missing extra keeps it open, and resultCode is not checked.
                if (null == data || !data.getBooleanExtra("EXTRA_LEAVE_DETAIL_SCREEN", false)) {
                    return
                }

                finishActivity()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCollapsedButtonClick(layout: ViewPresenceLayout) {
        // The collapsed avatar button sends MemberClick with no viewer, while onViewerSelected
        // sends the viewer that was tapped.
        actionRelay.accept(WorkspaceDetailUiState.MemberClick(null))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The check keeps an unassigned skittle from throwing
        // UninitializedPropertyAccessException.
        if(::skittle.isInitialized){
            skittle.onConfigurationChanged(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so that factory is set before the view model is read. A missing
        // name or GUID throws IllegalArgumentException before super.onCreate runs.
        getComponent().inject(this)

        setScreenTitle(arguments?.getString(EXTRA_WORKSPACE_NAME) ?: throw IllegalArgumentException("Missing workspace name"))

        mNotebookRenameUtil = NotebookRenameUtil(this, account)
        effectiveRestrictions = WorkspaceRestrictions().apply {
            isNoCreateNotebooks = true
        }
        workspaceGuid = arguments?.getString(EXTRA_WORKSPACE_GUID) ?: throw IllegalArgumentException("Missing workspace GUID")

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The toolbar, collapsing toolbar, "only me" label, coordinator and member avatars come
        // from the activity's layout through mActivity; only the list and pull-to-refresh come
        // from this fragment's layout.
        return (inflater.inflate(R.layout.workspaces_detail_fragment, container, false) as ViewGroup).apply {
            setToolbar(mActivity.findViewById(com.obnevio.album.R.id.toolbar))
            toolbarLayout = mActivity.findViewById(R.id.collapsing_toolbar)
            onlyMeText = mActivity.findViewById(R.id.only_me)
            coordinatorLayout = mActivity.findViewById(R.id.coordinator_layout)

            toolbar.title = titleText

            editTextContainerView = EditTextContainerView.newInstance(inflater, null, false).apply {
                val paddingLeftRight = mActivity.resources.getDimension(R.dimen.shared_with_workchat_left_right_padding).toInt()
                setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom)
            }
            editTextContainerView.editText?.setHint(searchHint)

            layoutManager = LinearLayoutManager(mActivity)
            // The adapter starts empty and is not attached to the list here; onStart attaches it
            // when the first search result arrives.
            listAdapter = WorkspaceDetailAdapter(emptyList(), emptyList(), order)

            recyclerView = findViewById<RecyclerView>(R.id.list).apply {
                layoutManager = this@WorkspaceDetailFragment.layoutManager
            }

            initPullToRefresh(findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh).apply {
                // A pull may start only when neither the child view nor the list can scroll
                // further up, which means both are at their top.
                setOnChildScrollUpCallback { _, view ->
                    view?.canScrollVertically(-1) == true || recyclerView.canScrollVertically(-1)
                }
            }, this@WorkspaceDetailFragment)

            addSearchView(inflater)

            membersLayout = mActivity.findViewById<ViewPresenceLayout>(R.id.users_on_space).apply {
                // Sets the expanded and collapsed avatar layouts, and this fragment receives
                // avatar clicks as owner.
                setAvatarTemplates(R.layout.space_member_avatar, R.layout.space_member_avatar_collapsed, "")
                setOwner(this@WorkspaceDetailFragment)
            }
        }
    }

    override fun onDestroyView() {
        // Releases the optional skittles instance before the view is torn down.
        skittles?.onDestroy()
        skittles = null

        super.onDestroyView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent) = super.onKeyDown(keyCode, event)

    /**
     * Handled items return true. Manage opens ManageWorkspaceActivity for a result, settings opens
     * the preferences screen, and the notebook and link items only emit UI actions whose results
     * return as commands in onStart.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.manage_space -> {
            startActivityForResult(ManageWorkspaceActivity.createIntent(mActivity, workspaceGuid), REQ_MANAGE_WORKSPACE)
            true
        }
        R.id.settings -> {
            startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
            true
        }
        R.id.new_notebook -> {
            actionRelay.accept(WorkspaceDetailUiState.CreateNotebookClick)
            true
        }
        R.id.copy_space_web_link -> {
            actionRelay.accept(WorkspaceDetailUiState.CreateSpaceWebLink)
            true
        }
        R.id.copy_space_native_link -> {
            actionRelay.accept(WorkspaceDetailUiState.CreateSpaceNativeLink)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenuInternal(menu: Menu?) {
        // Restrictions are applied first. The two link items are only ever made visible here, when
        // the test preference is on; otherwise they keep the menu resource's visibility.
        adjustOptionsMenuToRestrictions(menu, effectiveRestrictions)
        if (Pref.Test.SHOW_WORKSPACE_LINKS.value) {
            menu?.findItem(R.id.copy_space_web_link)?.apply {
                isVisible = true
            }
            menu?.findItem(R.id.copy_space_native_link)?.apply {
                isVisible = true
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Every subscriber below derives from this single stateWatcher stream; each state is
        // logged at debug level.
        val stateWatcher = viewModel.observeState()
                .doOnNext {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "XDXDXDXDXD state $it")
                    }
                }
                .shareBehavior()

        // Search results: states still in progress are skipped and identical consecutive results
        // dropped. An error finishes the activity and shows a toast; otherwise the parent pager's
        // empty state and the list contents are updated.
        val error = stateWatcher
                .map { it.searchResult }
                .doOnNext {
                    when {
                        it.error != null -> {
                            if (Timber.isLoggable(Log.DEBUG, null)) {
                                Timber.rawLog(Log.DEBUG, null, null, "XDXDXDXDXD Error ${it.error}")
                            }
                        }
                        it.inProgress -> {
                            if (Timber.isLoggable(Log.DEBUG, null)) {
                                Timber.rawLog(Log.DEBUG, null, null, "XDXDXDXDXD Progress")
                            }
                        }
                        else -> if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(Log.DEBUG, null, null,
                                    "XDXDXDXDXD Arrays ${it.notebooks.joinToString()} ${it.notes.joinToString()}")
                        }
                    }
                }
                .filter { !it.inProgress }
                .distinctUntilChanged()
                .subscribe {
                    // An error in the settled result closes the whole screen, not just this list.
                    if (it.error != null) {
                        finishActivity()
                        ToastUtils.showToast(R.string.unknown_error)

                    } else {
                        // Empty means no notebooks and no notes. The parent must be a
                        // WorkspacePagerFragment or the cast throws, and it also receives the
                        // no-create-notebooks flag.
                        val showEmptyState = it.notebooks.isEmpty() && it.notes.isEmpty()
                        (parentFragment as WorkspacePagerFragment).showEmptyState(
                                showEmptyState, effectiveRestrictions.isNoCreateNotebooks)

                        // the adapter is attached only with the first result so the headers don't flash while loading
                        if (recyclerView.adapter == null) {
                            listAdapter.notifyDataSetChangedFirstCall(it.notebooks, it.notes)
                            recyclerView.adapter = listAdapter
                        } else {
                            listAdapter.notifyDataSetChanged(it.notebooks, it.notes)
                        }
                    }
                }
        startDisposable += error


        // When the workspace data object is empty, toolbar scrolling is frozen through
        // blockScrollingOnEmpty.
        val onEmptyState = stateWatcher
                .map { it.workspaceDataObject }
                .filter { it.isEmpty }
                .subscribe {
                    blockScrollingOnEmpty()
                }

        startDisposable += onEmptyState

        // Only valid workspace data drives the title, the restrictions and workspaceGuid.
        val validState = stateWatcher
                .filter { it.workspaceDataObject.isValid }

        // A null workspace name becomes an empty title; repeated names are dropped before
        // updateScreenTitle.
        startDisposable += validState
                .map { it.workspaceDataObject.workspace.name ?: "" }
                .distinctUntilChanged()
                .subscribe {
                    updateScreenTitle(it)
                }

        // Only a change in restrictions updates the field and invalidates the menu.
        startDisposable += validState
                .map { it.workspaceDataObject.restrictions }
                .distinctUntilChanged()
                .subscribe {
                    onWorkspaceRestrictionChanged(it)
                }

        // Keeps workspaceGuid in step with the loaded workspace, for example after handleIntent
        // switches workspaces; the manage menu item and the notebook dialog read it.
        startDisposable += validState
                .subscribe {
                    workspaceGuid = it.workspaceDataObject.workspace.guid
                }

        // Members are passed to setMembers only when the list differs from the previous one.
        startDisposable += stateWatcher
                .map { it.members }
                .distinctUntilChanged()
                .doOnNext {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "members received by fragment $it")
                    }
                }
                .subscribe {
                    setMembers(it)
                }

        // Once the skittle is reported ready, it is enabled unless locked; skittle must be
        // assigned by then, or the access throws.
        startDisposable += stateWatcher
                .filter { it.skittleState.skittleIsReady }
                .subscribe {
                    skittle.setEnabled(!it.skittleState.skittleIsLocked)
                }
        // Commands are one-off instructions in the state; ofType routes each kind to its own
        // handler below.
        val commands = stateWatcher.map { it.command }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.CloseWorkspace::class.java)
                .subscribe {
                    onHomeIconClicked()
                }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.CreateNotebook::class.java)
                .subscribe {
                    createNewNotebook()
                }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.CreateSpaceWebLink::class.java)
                .subscribe {
                    Utils.setClipBoard(it.url, true)
                }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.CreateSpaceNativeLink::class.java)
                .subscribe {
                    Utils.setClipBoard(it.url, true)
                }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.OpenItem::class.java)
                .subscribe {
                    // On an error the handler logs it and shows a toast; otherwise a non-null
                    // intent goes to handleFragmentAction. When both are null, nothing happens.
                    when {
                        it.error != null -> {
                            if (Timber.isLoggable(Log.ERROR, null)) {
                                Timber.rawLog(Log.ERROR, null, it.error, "Couldn't create new notebook inside of space")
                            }
                            ToastUtils.showToast(R.string.unknown_error)
                        }
                        it.intent != null -> {
                            handleFragmentAction(it.intent)
                        }
                    }
                }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.NewNoteItem::class.java)
                .subscribe {
                    notebookGuid = it.notebookGuid
                }

        startDisposable += commands.ofType(WorkspaceDetailState.Command.OpenMemberList::class.java)
                .subscribe {
                    handleFragmentAction(it.intent)
                }

        // UI events are subscribed after all state subscribers exist; ForceRefresh is sent last so
        // the view model receives it through the subscription just made.
        observeUiEvents()
        actionRelay.accept(WorkspaceDetailUiState.ForceRefresh)
    }

    override fun onStop() {
        // clear disposes every subscription but leaves the container usable for the next onStart.
        startDisposable.clear()
        super.onStop()
    }

    override fun onViewerSelected(layout: ViewPresenceLayout, viewer: Viewer?) {
        actionRelay.accept(WorkspaceDetailUiState.MemberClick(viewer))
    }

    fun otherGetPullToRefreshEndPosition(): Int {
        // At the top of the list the value is 5/3 of the search header's visible height, using
        // integer division; otherwise it is the default offset. The result is floored at
        // DEFAULT_OFFSET, so a visible 60px header gives 60*5/3 = 100, unless the default is
        // larger.
        val potentialSum = if (layoutManager.findFirstVisibleItemPosition() == 0) {
            ViewUtil.getVisibleHeight(searchHeader) * 5 / 3
        } else {
            CustomSwipeRefreshLayout.DEFAULT_OFFSET
        }
        return if (potentialSum < CustomSwipeRefreshLayout.DEFAULT_OFFSET) CustomSwipeRefreshLayout.DEFAULT_OFFSET else potentialSum
    }

    override fun shouldShowSkittle() = true

    fun setMembers(members: List<Viewer>) {
        membersLayout.setViewers(members, true)
        // With zero or one viewer the "only me" label shows and the avatar row wraps its content;
        // with two or more the label hides and the row fills the width. For example, [me] shows
        // the label and [me, a] hides it.
        if (members.size <= 1) {
            onlyMeText.visibility = View.VISIBLE
            membersLayout.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            membersLayout.requestLayout()
        } else {
            onlyMeText.visibility = View.GONE
            membersLayout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            membersLayout.requestLayout()
        }
    }

    override fun updateScreenTitle(title: String) {
        // Ignores the title until onCreateView has assigned the collapsing toolbar.
        if(::toolbarLayout.isInitialized) {
            toolbarLayout.title = title
        }
    }
}
