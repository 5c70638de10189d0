// Stand-in for rxbinding-appcompat-v7-kotlin 2's SearchView.queryTextChangeEvents()
// (com.jakewharton.rxbinding2.support.v7.widget), ported from the old support-library SearchView to
// androidx.appcompat: the library's artifact targets android.support.v7, which this build does not have.
package com.jakewharton.rxbinding2.support.v7.widget

import androidx.appcompat.widget.SearchView
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.internal.Preconditions
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/** A text change (isSubmitted false) or a submit (true) of [view]'s query. */
class SearchViewQueryTextEvent(
    private val view: SearchView,
    private val queryText: CharSequence,
    private val submitted: Boolean
) {
    /**
     * This class has no equals or hashCode, so events with the same view, text and flag are
     * unequal, unlike the library's value class, and distinctUntilChanged lets every event
     * through.
     */
    fun view(): SearchView = view
    fun queryText(): CharSequence = queryText
    fun isSubmitted(): Boolean = submitted
}

/**
 * Emits the current query on subscribe, then every text change and submit. Replaces the view's
 * OnQueryTextListener until the subscription is disposed.
 */
fun SearchView.queryTextChangeEvents(): InitialValueObservable<SearchViewQueryTextEvent> =
    QueryTextChangeEventsObservable(this)

private class QueryTextChangeEventsObservable(
    private val view: SearchView
) : InitialValueObservable<SearchViewQueryTextEvent>() {

    override fun subscribeListener(observer: Observer<in SearchViewQueryTextEvent>) {
        if (!Preconditions.checkMainThread(observer)) {
            return
        }
        val listener = Listener(view, observer)
        observer.onSubscribe(listener)
        view.setOnQueryTextListener(listener)
    }

    override fun getInitialValue() = SearchViewQueryTextEvent(view, view.query, false)

    private class Listener(
        private val view: SearchView,
        private val observer: Observer<in SearchViewQueryTextEvent>
    ) : MainThreadDisposable(), SearchView.OnQueryTextListener {

        override fun onQueryTextChange(newText: String): Boolean {
            if (!isDisposed) {
                observer.onNext(SearchViewQueryTextEvent(view, newText, false))
                return true
            }
            return false
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            if (!isDisposed) {
                observer.onNext(SearchViewQueryTextEvent(view, query, true))
                return true
            }
            return false
        }

        override fun onDispose() {
            view.setOnQueryTextListener(null)
        }
    }
}
