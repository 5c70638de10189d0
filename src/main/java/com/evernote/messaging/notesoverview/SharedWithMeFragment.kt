/*
 * Screen listing shared attachment groups, rendered entirely from SharedWithMeViewModel's state
 * stream, with every user action sent back to the view model as a SharedWithMeUiEvent. onCreate
 * injects the scheduler and factory through the subcomponent, which must happen before the view
 * model is first read. onViewCreated builds the toolbar, pull-to-refresh, search header and
 * adapter. onStart subscribes to state and view events into startDisposable, which onStop clears.
 * Sort choices return through onActivityResult, filter choices through onFilterSelected, and the
 * registered sync broadcasts force a refresh.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.arch.rx.scheduler.MainThreadScheduler
import com.evernote.android.font.EvernoteFont
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.GATracker
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.ShareFilterItem
import com.evernote.messaging.notesoverview.shortcut.CreateShortcutDialog
import com.evernote.messaging.notesoverview.sort.SortOptionsDialogFragment
import com.evernote.messaging.notesoverview.sort.getMessageAttachmentGroupOrder
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.FloatingSearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.Utils
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ActionBarUtil
import com.evernote.util.TabletUtil
import com.evernote.util.ViewUtil
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.AbsListViewScrollEvent
import com.jakewharton.rxbinding2.widget.RxAbsListView
import com.obnevio.base.BaseFragment
import com.obnevio.everconnection.R
import ext.io.reactivex.disposables.plusAssign
import ext.io.reactivex.shareBehavior
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import javax.inject.Inject
import kotlin.math.max
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.jetbrains.anko.AnkoLogger
import timber.log.Timber

const val GA_NAME = "MessageNotesOverview"

const val REQ_SORT_ORDER = 6129

/**
 * onActivityResult compares incoming results against this code to recognise the sort dialog's
 * answer.
 */
private const val REQUEST_CODE_SORT_OPTIONS = 6129

class SharedWithMeFragment : BaseFragment(), SharedWithMeFilterFragment.OnShareFilterSelectedListener, AnkoLogger {

    /**
     * Injected in onCreate; every state subscription in onStart observes on it before touching
     * views.
     */
    @MainThreadScheduler
    @Inject
    lateinit var mainThreadScheduler: Scheduler
    /**
     * Read by the viewModel delegate, so it must be injected before viewModel is first accessed.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Inflated by addSearchView during onViewCreated; getPullToRefreshEndPosition and
     * configureSearchHeaderByState read it afterwards.
     */
    private lateinit var searchHeader: ViewGroup
    /**
     * Null until showEmptyState(true) first inflates the ViewStub; a stub can be inflated only
     * once, so the inflated group is kept here and only its visibility is toggled later.
     */
    private var emptyView: ViewGroup? = null
    /**
     * Same one-time stub inflation as emptyView, done by showFilterEmptyState.
     */
    private var emptyFilterView: ViewGroup? = null
    /**
     * Created in addSearchView; dismissSearch checks isInitialized because it may run before that.
     */
    private lateinit var searchManager: FloatingSearchManager
    /**
     * Holds the onStart subscriptions; onStop uses clear rather than dispose, so the container
     * still accepts new subscriptions at the next onStart.
     */
    private val startDisposable = CompositeDisposable()
    /**
     * True only when the fragment is created without saved state; the first list emission in
     * onStart resets it to false after possibly auto-opening an item.
     */
    private var initialLoad = false
    /**
     * Set by showFloatingHeader and read by shouldToolbarCastShadow.
     */
    private var isFloatingHeaderShown: Boolean = false

    // Created on first access and bound to this fragment's lifecycle.
    val viewModel: SharedWithMeViewModel by object : ReadOnlyProperty<Fragment, SharedWithMeViewModel> {
        private var instance: SharedWithMeViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeViewModel {
            // The model and its lifecycle observer are set up on the first read only, so later
            // reads neither fetch the model again nor add a second observer.
            if (instance == null) {
                val model = ViewModelProviders.of(thisRef, factory).get(SharedWithMeViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                instance = model
            }
            return instance!!
        }
    }

    private lateinit var adapter: AttachmentGroupAdapter

    /**
     * Inflates one filter row into the container and sets its title and icon; NOTES gets its own
     * icon, and every other type keeps the notebook drawable.
     */
    @SuppressLint("InflateParams")
    fun loadFilterCustomView(customViewContainer: ViewGroup, @StringRes title: Int, @StringRes type: Int, font: EvernoteFont, filtertype: SharedWithMeFilterFragment.FilterType) {
        val inflater = LayoutInflater.from(requireContext())
        // Inflating without a parent drops the root layout params from XML; addView then gives the
        // row the container's default params.
        val newFilterView = inflater.inflate(R.layout.shared_filter_type_item, null, false)
        customViewContainer.addView(newFilterView)

        newFilterView.findViewById<TextView>(R.id.filter_text).setText(title)
        var iconImage = R.drawable.redesign_vd_notebook
        when (filtertype) {
            SharedWithMeFilterFragment.FilterType.NOTES -> iconImage = R.mipmap.ic_notebook_allnote
            else -> {
            }
        }
        newFilterView.findViewById<ImageView>(R.id.filter_icon).setImageResource(iconImage)
    }

    @SuppressLint("InflateParams")
    fun showFilterHeader(filterItem: ShareFilterItem?) {
        val filterBarContainer = requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
        val customViewContainer = filterBarContainer.findViewById<FrameLayout>(R.id.filter_item_view)
        // Emptying the container first keeps at most one filter row visible, and a null item
        // leaves it empty.
        customViewContainer.removeAllViews()
        if (filterItem != null) {
            requireView().findViewById<View>(R.id.filter_bar_container).visibility = View.VISIBLE
            when (filterItem.filterType) {
                SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> loadFilterCustomView(customViewContainer, R.string.notebooks, R.string.puck_notebook, EvernoteFont.PUCK, filterItem.filterType)
                SharedWithMeFilterFragment.FilterType.NOTES -> loadFilterCustomView(customViewContainer, R.string.notes, R.string.puck_note, EvernoteFont.PUCK_LIGHT, filterItem.filterType)
                SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> {
                    val inflater = LayoutInflater.from(requireContext())
                    val newFilterView = inflater.inflate(R.layout.shared_by_filter_item, null, false)
                    customViewContainer.addView(newFilterView)
                    // A SHARED_BY_USER filter needs a sender; a null sender throws here.
                    val user: AttachmentSender = filterItem.sender!!
                    newFilterView.findViewById<TextView>(R.id.shared_by_name).run {
                        setTextAppearance(R.style.shared_filter_bar_text)
                        text = user.contactName
                    }
                    newFilterView.findViewById<AvatarImageView>(R.id.shared_by_avatar).run {
                        setUrl(user.photoUrl)
                    }
                }

                SharedWithMeFilterFragment.FilterType.KEYWORD -> TODO()
                else -> {
                }
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.filter_bar_container).visibility = View.GONE
        }
        // The bar's visibility has just changed, so the toolbar shadow is recomputed.
        ActionBarUtil.refreshToolbarShadow(requireActivity(), this)
    }

    override fun getFragmentName() = "SharedWithMeFragment"
    override fun getOptionMenuResId() = R.menu.messages_notes_overview_fragment
    override fun getDialogId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Components
                .findAny(this, SharedWithMeComponentCreator::class.java)
                .plusSharedWithMeComponentBuilder()
                .sharedWithMeFragment(this)
                .build()
                .inject(this)
        setScreenTitle(getString(R.string.sharing_title))
        // Recreation from saved state leaves this false, so the tablet auto-open in onStart
        // happens only on a fresh start.
        initialLoad = savedInstanceState == null
        if (savedInstanceState == null) {
            // The page view is tracked once per fresh creation, not again on rotation.
            GATracker.trackPageView("/workChat_shared_content")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.message_notes_overview_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GATracker.trackEvent("SHARING_NOTE", "Share_with_me_page", "ShowPage")
        mToolbar = requireView().findViewById<Toolbar>(R.id.toolbar_include)
        mToolbar.overflowIcon = resources.getDrawable(com.obnevio.album.R.drawable.ic_more_green)
        mToolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        // The callback returns true when either the child or the list can still scroll up
        // (direction -1), which keeps the swipe-to-refresh gesture from starting until the list is
        // at its top.
        mPullToRefreshContainer = requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).also { swiperefresh ->
            swiperefresh.setOnChildScrollUpCallback { parent, child ->
                child?.canScrollVertically(-1) ?: false || requireView().findViewById<ListView>(R.id.list)?.canScrollVertically(-1) ?: false
            }
            initPullToRefresh(swiperefresh, this)
        }
        // Must run before the adapter is built, because the adapter takes searchManager.
        addSearchView()
        adapter = AttachmentGroupAdapter(requireActivity(), getAccount(), this, searchManager)
        requireView().findViewById<ListView>(R.id.list)!!.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SORT_OPTIONS) {
            // Missing data or extras ends the method with no event sent.
            val bundle: Bundle = data?.extras ?: return
            // Only the order type is forwarded; the direction is toggled by the header clicks
            // wired in onStart.
            viewModel.accept(SharedWithMeUiEvent.ChangeOrderType(bundle.getMessageAttachmentGroupOrder().orderType))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Each handled item returns true to consume the click; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.create_android_shortcut -> {
            GATracker.trackEvent("internal_android_option", "MessageNotesOverview", "createShortcut", 0L)
            CreateShortcutDialog.create(getAccount(), mScreenTitle, currentIntent?.extras).show(childFragmentManager, "CreateShortcutDialog")
            true
        }
        R.id.sort_options -> {
            GATracker.trackEvent("internal_android_option", "MessageNotesOverview", "sort", 0L)
            GATracker.trackDataWarehouseEvent("sharing", "show_sort_by", "blank")
            val currentOrder = viewModel.currentOrder
            // The dialog gets the current order, and targeting this fragment with
            // REQUEST_CODE_SORT_OPTIONS routes its result back to onActivityResult.
            SortOptionsDialogFragment.create(currentOrder).apply {
                setTargetFragment(this@SharedWithMeFragment, REQUEST_CODE_SORT_OPTIONS)
                show(requireFragmentManager(), "SortOptionsDialogFragment")
            }
            true
        }
        R.id.settings -> {
            startActivity(Intent(requireContext(), EvernotePreferenceActivity::class.java))
            true
        }
        R.id.sync -> {
            onSyncOptionMenuSelected()
            MessageSyncService.startSync(getAccount())
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun addSyncIntentFilter(syncIntent: IntentFilter) {
        // handleSyncEvent matches the same three actions, so the two lists must stay in step.
        syncIntent.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE")
        syncIntent.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED")
        syncIntent.addAction("com.obnevio.everconnection.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * Any of the registered actions makes the view model reload through ForceRefresh; other
     * actions go to the base class.
     */
    override fun handleSyncEvent(context: Context, intent: Intent) = when (intent.action) {
        "com.obnevio.everconnection.action.MESSAGE_SYNC_DONE", "com.obnevio.everconnection.action.THREAD_STATE_UPDATED", "com.obnevio.everconnection.action.ACTION_LINKED_NOTEBOOK_ADDED" -> {
            viewModel.accept(SharedWithMeUiEvent.ForceRefresh)
            true
        }
        else -> super.handleSyncEvent(context, intent)
    }

    /**
     * A pull only starts the sync; the list reloads when one of the broadcasts registered in
     * addSyncIntentFilter reaches handleSyncEvent.
     */
    override fun onPullSync() {
        MessageSyncService.startSync(getAccount())
    }

    override fun onStart() {
        super.onStart()
        // distinctUntilChanged compares by equals, so the adapter is notified only when the group
        // list or the order really changes.
        val attachmentGroups = viewModel.observeState().map { it.attachmentGroups }.distinctUntilChanged().shareBehavior()
        val groupOrder = viewModel.observeState().map { it.order }.distinctUntilChanged().shareBehavior()
        // Combined separately so that other state changes don't trigger a refresh.
        startDisposable += Observables.combineLatest(attachmentGroups, groupOrder).observeOn(mainThreadScheduler).subscribe { (attachmentGroups, groupOrder) ->
            adapter.notifyDataSetChanged(attachmentGroups, groupOrder)
            // Consumed on the first emission. Position 1 is opened only if it holds a
            // SharedWithMeItem, the device is a tablet and the activity can show a third pane.
            if (initialLoad) {
                initialLoad = false
                val activity = requireActivity()
                val firstItem = adapter.getItem(1)
                if (firstItem is SharedWithMeItem && TabletUtil.isTablet() && activity is TabletMainActivity && activity.canShowThirdPaneForTablet()) {
                    adapter.openItem(firstItem)
                    setSelectedStateEnabled(true)
                }
            }
        }
        // The nullable filter item is wrapped in RenderedFilterItem because RxJava 2 rejects null
        // values; wrapped, "no filter" still flows through map and distinctUntilChanged.
        startDisposable += viewModel.observeState().map { it.renderedFilterItem }.distinctUntilChanged().observeOn(mainThreadScheduler).subscribe {
            showFilterHeader(it.filterItem)
        }
        // This subscription has no de-duplication and runs on every state emission. The empty
        // views only toggle, but a new snackbar is made for each emission whose showFle is true.
        startDisposable += viewModel.observeState().observeOn(mainThreadScheduler).subscribe {
            showEmptyState(it.showEmptyState)
            showFilterEmptyState(it.showFilterEmptyState)
            if (it.showFle) {
                showFle()
            }
        }
        startDisposable += groupOrder.observeOn(mainThreadScheduler).subscribe {
            requireView().findViewById<View>(R.id.floating_header).findViewById<TextView>(R.id.sort_order).text = sortOrderString(it.orderType)
            // The arrow turns to 180 degrees when reversed and back to 0 otherwise, animated each
            // time the order changes.
            requireView().findViewById<View>(R.id.floating_header).findViewById<ImageView>(R.id.down_arrow).animate().rotation(if (it.reverse) {
                180f
            } else {
                0f
            })
        }
        val list = requireView().findViewById<ListView>(R.id.list)!!
        // withLatestFrom drops scroll events until the groups have emitted once. The header counts
        // as visible when items are shown and the first visible position is past the search header
        // at position 0.
        startDisposable += RxAbsListView.scrollEvents(list).withLatestFrom(attachmentGroups, { scrollEvent: AbsListViewScrollEvent, groups: List<MessageAttachmentGroup> ->
            val isGroupHeaderVisible = scrollEvent.visibleItemCount() != 0 && scrollEvent.firstVisibleItem() > 0
            // List positions include header views, so they are shifted before the group lookup:
            // with one header and first visible position 3, group index 2 is used. A missing title
            // becomes an empty string.
            val groupTitle = groups.getGroupTitle(scrollEvent.firstVisibleItem() - list.headerViewsCount) ?: ""
            Pair<Boolean, String>(isGroupHeaderVisible, groupTitle)
        }).distinctUntilChanged().startWith(Pair(false, "")).observeOn(AndroidSchedulers.mainThread()).subscribe { (isGroupHeaderVisible, groupTitle) ->
            showFloatingHeader(isGroupHeaderVisible, groupTitle)
            // The refresh spinner's end target depends on the first visible position and the
            // floating header's visibility, so it is recomputed after each change.
            requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).setProgressViewEndTarget(true, getPullToRefreshEndPosition())
        }
        // Header clicks and the adapter's group-order clicks each flip the latest direction: with
        // reverse false, a click sends ChangeSortOrder(true).
        startDisposable += Observable.merge(RxView.clicks(requireView().findViewById<View>(R.id.floating_header)).map(VoidToUnit), adapter.groupOrderClicks()).withLatestFrom(groupOrder, { _, order ->
            SharedWithMeUiEvent.ChangeSortOrder(!order.reverse)
        }).subscribe(viewModel)
        startDisposable += adapter.itemClicks().map { SharedWithMeUiEvent.ItemClick(it) }.subscribe(viewModel)
        val clearFilterImage = requireView().findViewById<FrameLayout>(R.id.filter_bar_container).findViewById<ImageView>(R.id.clear_filter_text_image_view)
        // Clearing the filter sends the DEFAULT item rather than null.
        startDisposable += RxView.clicks(clearFilterImage).map(VoidToUnit).map { SharedWithMeUiEvent.ChangeFilterItem(ShareFilterItem.DEFAULT) }.subscribe(viewModel)
    }

    override fun getPullToRefreshEndPosition(): Int {
        // At the top of the list the target is five thirds of the search header's visible height
        // (60 px gives 100). Further down it is twice the floating header's height if that header
        // is visible, and the default offset otherwise.
        val endPostion = if (requireView().findViewById<ListView>(R.id.list).firstVisiblePosition == 0) {
            ViewUtil.getVisibleHeight(searchHeader) * 5 / 3
        } else {
            val floatingHeader = requireView().findViewById<View>(R.id.floating_header)
            if (floatingHeader?.visibility == View.VISIBLE) {
                floatingHeader.height * 2
            } else {
                CustomSwipeRefreshLayout.DEFAULT_OFFSET
            }
        }
        // The result never falls below CustomSwipeRefreshLayout.DEFAULT_OFFSET.
        return max(CustomSwipeRefreshLayout.DEFAULT_OFFSET, endPostion)
    }

    override fun canHaveThirdColumnForTablet() = true
    override fun onStop() {
        startDisposable.clear()
        super.onStop()
    }

    override fun shouldToolbarCastShadow(): Boolean = !isFloatingHeaderShown
    /**
     * The caller's replace argument is ignored; true is always passed on.
     */
    override fun refreshInternalToolbar(forceUpdate: Boolean, replace: Boolean) {
        super.refreshInternalToolbar(forceUpdate, true)
    }

    fun showEmptyState(show: Boolean) {
        if (show) {
            if (emptyView == null) {
                emptyView = requireView().findViewById<ViewStub>(R.id.empty_view).inflate() as ViewGroup
                emptyView!!.findViewById<TextView>(R.id.empty_view_title).setText(R.string.shared_is_empty_title)
                emptyView!!.findViewById<TextView>(R.id.empty_view_text).setText(R.string.shared_is_empty_desc)
            }
            emptyView!!.visibility = View.VISIBLE
            // The image is set on every show, not just at inflation.
            emptyView!!.findViewById<ImageView>(R.id.empty_view_image).setImageResource(R.drawable.redesign_shortcut_empty)
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    fun showFle() {
        Snackbar.make(requireView().findViewById<View>(R.id.search_list_root_container), R.string.shared_with_me_fle, Snackbar.LENGTH_LONG).show()
    }

    fun showFilterEmptyState(show: Boolean) {
        if (show) {
            if (emptyFilterView == null) {
                emptyFilterView = requireView().findViewById<ViewStub>(R.id.filter_empty_view).inflate() as ViewGroup
            }
            emptyFilterView!!.visibility = View.VISIBLE
        } else {
            emptyFilterView?.visibility = View.GONE
        }
    }

    fun showFloatingHeader(show: Boolean, headerText: String) {
        // The flag is set before refreshToolbarShadow runs, because that call reads it through
        // shouldToolbarCastShadow.
        this.isFloatingHeaderShown = show
        requireView().findViewById<View>(R.id.floating_header)?.let {
            // INVISIBLE keeps the header's space in the layout, so the views around it don't shift
            // as it toggles.
            it.visibility = if (show) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            ActionBarUtil.refreshToolbarShadow(requireActivity(), this)
            it.findViewById<TextView>(R.id.title).text = headerText
        }
    }

    fun configureSearchHeaderByState(show: Boolean) {
        // The search bar is the first child of the search header; it is shown only when requested
        // and no search is active.
        val searchBar = searchHeader.getChildAt(0)
        val visibility = if (show && !searchManager.isSearchActive) {
            View.VISIBLE
        } else {
            View.GONE
        }
        searchBar.visibility = visibility
    }

    fun addSearchView() {
        val layoutInflater = LayoutInflater.from(requireContext())
        searchHeader = layoutInflater.inflate(R.layout.list_search_layout, requireView().findViewById(R.id.list), false) as ViewGroup
        val setButton = searchHeader.findViewById<View>(com.radaee.R.id.search_button)
        val textHint = searchHeader.findViewById<TextView>(R.id.search_hint)
        textHint.ellipsize = TextUtils.TruncateAt.END
        textHint.isSingleLine = true
        textHint.setText(R.string.find_shared_note_notebooks)
        // The header is added before onViewCreated sets the adapter; on older platform versions
        // ListView accepts headers only before an adapter is set.
        requireView().findViewById<ListView>(R.id.list).addHeaderView(searchHeader)
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            // Non-empty text closes the filter screen. Every change, including clearing to an
            // empty string, sends a RunSearch.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val newText = s.toString()
                if (newText.isNotEmpty()) {
                    dismissFilterScreen()
                }
                viewModel.accept(SharedWithMeUiEvent.RunSearch(newText))
            }
        }

        searchManager = FloatingSearchManager(requireActivity(), this, getString(R.string.find_shared_note_notebooks), textWatcher, searchHeader, setButton, requireView().findViewById<View>(R.id.list)).apply {
            // Only accounts that can access business get the extra top padding values converted by
            // Utils.convertToPx.
            if (getAccount().info().canAccessBusiness()) {
                setSearchScreen(object : FloatingSearchManager.FloatingSearchScreen {
                    override fun getExtraTopPadStart() = -Utils.convertToPx(60f)
                    override fun getExtraTopPadEnd() = Utils.convertToPx(25f)
                })
            }
            setEndAnimationRunnable(object : Runnable {
                override fun run() {
                    // The runnable is posted to mHandler so it runs after the current callback,
                    // and it hides the bar only if a search is still active by then.
                    mHandler.post {
                        if (searchManager.isSearchActive) {
                            configureSearchHeaderByState(false)
                        }
                    }
                }
            })
            setOnSearchDismissed {
                configureSearchHeaderByState(true)
                // Failures while removing the filter screen are logged at debug and swallowed, so
                // the filter reset and the pull-to-refresh re-enable below still run.
                try {
                    dismissFilterScreen()
                    requireView().findViewById<FrameLayout>(R.id.child_fragment_container).visibility = View.GONE
                } catch (e: Exception) {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, e, "Unexpected exception removing filterFragment")
                    }
                }
                viewModel.accept(SharedWithMeUiEvent.ChangeFilterItem(ShareFilterItem.DEFAULT))
                requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isEnabled = true
            }

            // Replacing the child fragment shows a fresh filter screen each time, and
            // pull-to-refresh stays disabled while it is open; this fragment receives the choice
            // through onFilterSelected.
            setShowFilterScreenRunnable {
                requireView().findViewById<View>(R.id.child_fragment_container).visibility = View.VISIBLE
                childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, SharedWithMeFilterFragment()).commit()
                requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isEnabled = false
            }
        }

        setButton.setOnClickListener(searchManager)
        // The filter bar is attached into filter_bar_container here, and showFilterHeader and
        // onStart look views up inside it later, so this must run before them.
        layoutInflater.inflate(R.layout.filter_bar_layout, requireView().findViewById(R.id.filter_bar_container), true)
        ViewUtil.setShadowOnView(requireActivity(), requireView().findViewById(R.id.filter_bar_container), true)
    }

    fun dismissSearch() {
        // Safe to call before addSearchView has run, and a no-op when no search is active.
        if (::searchManager.isInitialized && searchManager.isSearchActive) {
            searchManager.stopSearch()
        }
    }

    fun dismissFilterScreen() {
        // Removes whatever child fragment is in the container, if any, and hides the container
        // either way.
        val filterFrag = childFragmentManager.findFragmentById(R.id.child_fragment_container)
        if (filterFrag != null) {
            childFragmentManager.beginTransaction().remove(filterFrag).commit()
        }
        requireView().findViewById<FrameLayout>(R.id.child_fragment_container).visibility = View.GONE
    }

    fun sortOrderString(orderType: MessageAttachmentGroup.OrderType): String {
        // The when is exhaustive over the enum without an else, so a new order type will not
        // compile until it is handled here.
        return when (orderType) {
            MessageAttachmentGroup.OrderType.USER -> getString(R.string.shared_by)
            MessageAttachmentGroup.OrderType.DATE_SHARED -> getString(R.string.sort_date_shared)
            MessageAttachmentGroup.OrderType.TITLE -> getString(R.string.title)
        }
    }

    override fun onFilterSelected(filterItem: ShareFilterItem) {
        // The filter screen is closed before the new filter is sent to the view model.
        dismissFilterScreen()
        viewModel.accept(SharedWithMeUiEvent.ChangeFilterItem(filterItem))
    }
}
