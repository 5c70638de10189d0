/*
 * Builds the state of a "shared with me" filter as one stream, starting from a default state and
 * then showing a short list of recent attachment senders. A "view all" UI event replaces that list
 * with every sender sorted by name. Both sources feed a single merged observable. Any error is
 * logged and turns into the default state. The stream is subscribed in onCreate and lives until
 * the view model is destroyed.
 */
package com.evernote.messaging.notesoverview.filter

import android.util.Log
import com.evernote.android.arch.dagger.scope.ChildFragmentScope
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.messaging.MessageUtil
import io.reactivex.Observable
import javax.inject.Inject
import timber.log.Timber

@ChildFragmentScope
class SharedWithMeFilterViewModel @Inject constructor(
  @JvmField val messageUtil: MessageUtil
) : ObservableViewModel<SharedWithMeFilterState, SharedWithMeFilterUiEvent>() {

  companion object {
    // Maximum number of senders to show before truncating
    const val MAX_NUMBER_RECENT_SENDERS = 3
  }

  override fun onCreate() {
    // One more sender than can be shown is requested, so that a returned size above the limit
    // tells that more senders exist.
    val recentAttachmentSenders = messageUtil.getRecentAttachmentSenders(MAX_NUMBER_RECENT_SENDERS + 1)
        .toList()
        .toObservable()
        .map {
          // If there are more senders than we can display, truncate the list and add a "show all" button
          val showAllButton = it.size > MAX_NUMBER_RECENT_SENDERS
          // Worked example: with a limit of 3, a result of 4 senders keeps the first 3 and shows
          // the button, while 2 senders are kept as they are with no button.
          val truncatedSenders = if (showAllButton) it.subList(0, MAX_NUMBER_RECENT_SENDERS) else it
          SharedWithMeFilterState(
              truncatedSenders,
              showShowAllButton = showAllButton)
        }

    // The default state comes first, so the view has something to render before the sender query
    // returns. onErrorReturnItem emits the default and then ends the merged stream, so later
    // clicks are no longer handled after an error.
    val state = Observable.merge(
        recentAttachmentSenders.startWith(SharedWithMeFilterState.DEFAULT),
        uiEvents().flatMap { when (it) {
          is SharedWithMeFilterUiEvent.OnViewAllClick -> handleOnViewAllClick()
        } })
        .doOnError { Timber.log(Log.ERROR, null, it, null) }
        .onErrorReturnItem(SharedWithMeFilterState.DEFAULT)

    subscribeUntilDestroyed(state)
  }

  /**
   * Returns the full sender list with the button hidden, because nothing is left to expand.
   */
  fun handleOnViewAllClick(): Observable<SharedWithMeFilterState> {
    return messageUtil.attachmentSendersSortedByName
        .toList()
        .toObservable()
        .map { SharedWithMeFilterState(it, showShowAllButton = false) }
  }

}
