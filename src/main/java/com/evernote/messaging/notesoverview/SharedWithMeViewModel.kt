/*
 * Turns the shared-with-me screen's UI events into a stream of SharedWithMeState. Search term,
 * sort order, filter and forced-refresh events each become an observable with a starting value.
 * onCreate combines them into numbered search requests and, for each request, emits an immediate
 * "searching" event plus a throttled result built by attachmentGroupFactory. A scan merges these
 * events so earlier results stay visible until newer ones arrive, and the state is then derived
 * from the merged event. setupInternalSubscriptions runs after the main subscription and reads the
 * published states and UI events to persist the sort order and send tracking events.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import com.evernote.android.arch.dagger.scope.ChildFragmentScope
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.rx.scheduler.IoScheduler
import com.evernote.client.tracker.EventTracker
import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import ext.io.reactivex.mapNotNull
import ext.io.reactivex.shareBehavior
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.Observables
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

@ChildFragmentScope
@SuppressLint("StaticFieldLeak")
class SharedWithMeViewModel @Inject constructor(
        private val attachmentGroupFactory: AttachmentGroupFactory,
        private val tracker: EventTracker,
        private val prefs: SharedWithMePrefs,
        @IoScheduler private val ioScheduler: Scheduler)
    : ObservableViewModel<SharedWithMeState, SharedWithMeUiEvent>() {

    /**
     * A data class, so equals covers only the four constructor fields and not requestId;
     * distinctUntilChanged in onCreate therefore treats two requests with equal fields as
     * duplicates.
     */
    private data class SearchRequest(
            val searchTerm: String,
            val sortOrder: MessageAttachmentGroupOrder,
            val filterItem: SharedWithMeFilterFragment.ShareFilterItem,
            val forceRefresh: Boolean) {
        /**
         * Each construction takes the next value from the shared counter, so a later request
         * always has a larger id; the scan in onCreate relies on this to recognise stale results.
         */
        val requestId: Int = counter.incrementAndGet()
        companion object {
            // Lives in the companion, so one counter serves every view model instance for the life
            // of the process.
            val counter: AtomicInteger = AtomicInteger(0)
        }
    }

    /**
     * Each call builds a new chain, and onCreate and the tracking code both call it. The leading
     * "" lets combineLatest emit before any RunSearch event arrives.
     */
    private fun searchTermObservable(): Observable<String> {
        val filteredIntents = uiEvents()
                .ofType(SharedWithMeUiEvent.RunSearch::class.java)

        return filteredIntents
                .map {
                    it.searchTerm
                }
                .startWith("")
    }

    private fun sortOrderObservable(): Observable<MessageAttachmentGroupOrder> {
        // The stored order is read once, on the io scheduler, and the same observable seeds both
        // the type branch and the reverse branch.
        val currentSortOrder = Observable.fromCallable {
            prefs.getSortOrder()
        }.subscribeOn(ioScheduler).shareBehavior()

        val sortTypeObservable = uiEvents()
                .ofType(SharedWithMeUiEvent.ChangeOrderType::class.java)
                .map { it.orderType }
                .startWith(currentSortOrder.map { it.orderType })

        val reverseObservable = uiEvents()
                .ofType(SharedWithMeUiEvent.ChangeSortOrder::class.java)
                .map { it.reverse }
                .startWith(currentSortOrder.map { it.reverse })

        // scan passes the first order through unchanged. After that, if the type changed while
        // reverse is still true, the reverse flag is cleared. Example: previous is type A, not
        // reversed. The user reversed earlier, so the latest reverse value is true, and now picks
        // type B. combineLatest gives (B, true), and this step emits (B, false).
        return Observables
                .combineLatest(sortTypeObservable, reverseObservable) { sortType, reverse ->
                    MessageAttachmentGroupOrder(sortType, reverse)
                }.scan { previousOrder, currentOrder ->
                    if (previousOrder.orderType != currentOrder.orderType && currentOrder.reverse) {
                        // Ensure sort order gets reset when sort type changes.
                        currentOrder.copy(reverse = false)
                    } else {
                        currentOrder
                    }
                }
    }

    private fun filterItemObservable(): Observable<SharedWithMeFilterFragment.ShareFilterItem> =
            uiEvents()
                    .ofType(SharedWithMeUiEvent.ChangeFilterItem::class.java)
                    .map { it.filterItem }
                    .startWith(SharedWithMeFilterFragment.ShareFilterItem.DEFAULT)

    /**
     * Each ForceRefresh event emits true and then false. The requests go …false → true → false,
     * and each differs from the one before, so distinctUntilChanged passes them all. After the
     * true request is filtered out, the false request repeats the search with the same term, order
     * and filter but a new requestId.
     */
    private fun forceRefreshObservable(): Observable<Boolean> =
            uiEvents()
                    .ofType(SharedWithMeUiEvent.ForceRefresh::class.java)
                    .flatMap { Observable.just(true, false) }
                    .startWith(false)

    /**
     * Reads the preference directly, so this value lags the stream until the internal subscription
     * has stored the latest order.
     */
    val currentOrder: MessageAttachmentGroupOrder
        get() = prefs.getSortOrder()

    /**
     * combineLatest waits until all four sources have a value, so no state is emitted before the
     * stored sort order has been read. Each request then produces two events. The immediate one
     * has empty groups and isSearching = true. The throttled one calls the factory synchronously;
     * throttleLatest emits on ioScheduler, so that call runs there. For "a", "ab" and "abc" typed
     * within 200 ms, "a" is searched at once and "abc" when the window ends.
     */
    override fun onCreate() {
        // How the scan merges events: a searching event keeps the previous groups, so the list
        // doesn't blank out. Example: the immediate events for requests 5 and 6 arrive, then the
        // result for 5. Previous id 6 > 5, so the merged event shows the results for 5 but stays
        // isSearching. isFirstSearch starts true from the first event's default and turns false,
        // for good, at the first non-searching event.
        val searchStateChangedEventObservable = Observables.combineLatest(
                searchTermObservable(),
                sortOrderObservable(),
                filterItemObservable(),
                forceRefreshObservable(),
                { searchTerm: String, sortOrder: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.ShareFilterItem, forceRefresh: Boolean ->
                    SearchRequest(searchTerm, sortOrder, filterItem, forceRefresh)
                }
        )
                .distinctUntilChanged()
                .filter { !it.forceRefresh } // a forced refresh emits true and then false; only the resetting request runs a search
                .shareBehavior()
                .let { searchRequestObservable ->
                    Observable.merge(
                        searchRequestObservable
                            .map {
                                // search state changed event with the changed term but no results yet to give immediate feedback to user
                                SearchStateChangedEvent(request = it, groups = emptyList(), isSearching = true)
                            },
                        searchRequestObservable
                            .throttleLatest(200, TimeUnit.MILLISECONDS, ioScheduler)
                            .map { searchRequest ->
                                SearchStateChangedEvent(
                                        request = searchRequest,
                                        groups = attachmentGroupFactory.create(
                                                searchRequest.searchTerm,
                                                searchRequest.sortOrder,
                                                searchRequest.filterItem
                                        ),
                                        isSearching = false
                                        )
                            }
                    )

                }
                .scan { previousEvent, newEvent ->
                    SearchStateChangedEvent(
                            request = newEvent.request,
                            // keep showing the previous results until the search result comes in
                            groups = if (newEvent.isSearching) previousEvent.groups else newEvent.groups,
                            // if a newer search (= higher request id) is in progress, mark this events as searching (with stale results)
                            isSearching = newEvent.isSearching || previousEvent.request.requestId > newEvent.request.requestId,
                            // it's the first search until we're not searching anymore
                            isFirstSearch = previousEvent.isFirstSearch && newEvent.isSearching
                    )
                }

        val observable = searchStateChangedEventObservable
                .map { searchStateChangedEvent ->

                    val shouldShowFle = !searchStateChangedEvent.groups.isEmpty() && !prefs.hasFleShown()
                    // hasFleShown is false only until the first state with non-empty groups. The
                    // flag is written inside this map, so the FLE is shown once.
                    if (shouldShowFle) {
                        // the FLE is shown now, so remember it
                        prefs.putFleShown(true)
                    }
                    // Only NOTES, NOTEBOOKS, and SHARED_BY_USER with a non-null sender are
                    // rendered. Every other case renders a null filter item.
                    val filterItem = when (searchStateChangedEvent.request.filterItem.filterType) {
                        SharedWithMeFilterFragment.FilterType.NOTES,
                        SharedWithMeFilterFragment.FilterType.NOTEBOOKS ->
                            searchStateChangedEvent.request.filterItem
                        SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> {
                            if (searchStateChangedEvent.request.filterItem.sender != null) {
                                searchStateChangedEvent.request.filterItem
                            } else {
                                null
                            }
                        }
                        else -> null
                    }
                    // Both empty-state flags need empty groups and a finished first search; the
                    // search term decides between them. Example: empty groups with term "" shows
                    // showEmptyState, and with term "x" shows showFilterEmptyState.
                    SharedWithMeState(
                            attachmentGroups = searchStateChangedEvent.groups,
                            order = searchStateChangedEvent.request.sortOrder,
                            renderedFilterItem = SharedWithMeState.RenderedFilterItem(filterItem),
                            showEmptyState = searchStateChangedEvent.groups.isEmpty()
                                    && searchStateChangedEvent.request.searchTerm.isBlank()
                                    && !searchStateChangedEvent.isFirstSearch,
                            showFilterEmptyState = searchStateChangedEvent.groups.isEmpty()
                                    && searchStateChangedEvent.request.searchTerm.isNotBlank()
                                    && !searchStateChangedEvent.isFirstSearch,
                            showFle = shouldShowFle,
                            isContentLoading = searchStateChangedEvent.isSearching)
                }

        // The state pipeline is subscribed first, so observeState in setupInternalSubscriptions
        // sees the states it produces.
        subscribeUntilDestroyed(observable)
        setupInternalSubscriptions()
    }

    private data class SearchStateChangedEvent(
            val request: SearchRequest,
            val groups: List<MessageAttachmentGroup>,
            val isSearching: Boolean,
            val isFirstSearch: Boolean = true
    )

    /**
     * The persistence, item-click and sort-tracking subscriptions end at destroy through
     * takeUntilDestroyed; the search-term and filter tracking subscriptions are subscribed
     * directly.
     */
    private fun setupInternalSubscriptions() {
        //save the new sort order when it is changed
        takeUntilDestroyed(observeState()
                .map { it.order }
                .distinctUntilChanged()).subscribe { prefs.putSortOrder(it) }

        //ga item clicks
        takeUntilDestroyed(uiEvents()
                .ofType(SharedWithMeUiEvent.ItemClick::class.java))
                .subscribe {
                    // Only NOTE and NOTEBOOK items send an event; other attachment types are
                    // ignored.
                    when (it.item.type) {
                        MessageAttachmentType.NOTE ->{
                            tracker.trackDataWarehouseEvent("sharing","select_shared_item",  "note")
                        }
                        MessageAttachmentType.NOTEBOOK ->{
                            tracker.trackDataWarehouseEvent("sharing","select_shared_item",  "notebook")
                        }
                        else -> {}
                    }
                }

        //ga sort options
        takeUntilDestroyed(observeState()
                .map { it.order.orderType }
                .distinctUntilChanged()
                .skip(1) //we don't want a tracking event when the initial order is published.
        ).subscribe {
            // skip(1) drops the order published with the first state, so only changes the user
            // makes are tracked.
            tracker.trackDataWarehouseEvent("sharing","select_sort_option", it.gaLabel)
        }

        //ga set filter
        searchTermObservable().filter { it.isNotBlank() }.take(1).subscribe {
            // take(1) on a fresh chain: the seeded "" is filtered out, so only the first non-blank
            // search term of this subscription is tracked.
            tracker.trackDataWarehouseEvent("sharing","set_filter", "manual_input")
        }

        /**
         * This chain has no distinctUntilChanged, so every state carrying a non-default rendered
         * filter sends an event. Both the searching state and the result state for one request
         * count.
         */
        observeState().mapNotNull { it.renderedFilterItem.filterItem }
            .filter { filterItem ->
                filterItem != SharedWithMeFilterFragment.ShareFilterItem.DEFAULT
            }
            .subscribe { filterItem ->
                //ga filter options:
                when (filterItem.filterType) {
                    SharedWithMeFilterFragment.FilterType.NOTES -> {
                        tracker.trackDataWarehouseEvent("sharing","set_filter", "notes")
                    }
                    SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> {
                        tracker.trackDataWarehouseEvent("sharing","set_filter", "notebooks")
                    }
                    SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> {
                        tracker.trackDataWarehouseEvent("sharing","set_filter", "sender")
                    }
                    else -> Timber.v("Not tracking $filterItem")
                }
        }
    }
}
