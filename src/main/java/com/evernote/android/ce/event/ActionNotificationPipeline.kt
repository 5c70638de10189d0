/*
 * Shows action notifications one at a time and publishes each outcome as a response tagged with
 * the request's correlation id. showRequest either shows a request at once or queues it. The queue
 * keeps at most one request per type, and the request on screen is cancelled when a newer one of
 * the same type arrives. A shown notification ends with its result, or with CANCELLED on a
 * timeout, cancellation or error. The next queued request is then shown on the main thread.
 */
package com.evernote.android.ce.event

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import com.evernote.android.ce.binding.ActionSubmitResult
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import ext.kotlin.collections.removeFirstOrNull
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

public class ActionNotificationPipeline(
  private val factory: ActionNotificationFactory,
) {
  private val responseRelay: PublishRelay<ActionNotificationResponse> = PublishRelay.create()
  private val pendingRequests = mutableListOf<ActionNotificationRequest>()
  private var currentItem: Item? = null

  public fun observeResponses(): Observable<ActionNotificationResponse> = responseRelay

  @MainThread
  public fun showRequest(request: ActionNotificationRequest) {
    // Drops any older queued request of the same type, so the newest one replaces it.
    pendingRequests.removeAll { it.type == request.type }

    val currentItem = this.currentItem
    if (currentItem == null) {
      showSnackbar(request)
    } else {
      pendingRequests.add(request)
      // Cancelling the on-screen item ends its Single, and its completion then shows the next
      // request in the queue, which may be of another type queued earlier.
      if (currentItem.request.type == request.type) {
        currentItem.cancelTrigger.accept(true)
      }
    }
  }

  @SuppressLint("CheckResult")
  @MainThread
  private fun showSnackbar(request: ActionNotificationRequest) {
    // A zero or negative timeout falls back to DEFAULT_TIMEOUT, for example 0 becomes 5000 ms.
    val timeout: Long = request.timeoutInMs.takeIf { it > 0 } ?: DEFAULT_TIMEOUT
    val cancelTrigger: Relay<Boolean> = PublishRelay.create()

    // Set before subscribing, so any request that arrives while this one is shown gets queued
    // instead of displayed on top.
    currentItem = Item(request, cancelTrigger)

    factory.showNotification(request, timeout)
        .timeout(timeout, TimeUnit.MILLISECONDS)
        .takeUntil(cancelTrigger.toFlowable(BackpressureStrategy.DROP))
        .onErrorReturnItem(ActionSubmitResult.CANCELLED)
        .map { ActionNotificationResponse(request.correlationId, it) }
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
          // Cleared before the next request is shown, so the recursive showSnackbar call installs
          // its own item.
          currentItem = null

          pendingRequests.removeFirstOrNull()?.also { item ->
            showSnackbar(item)
          }
        }
        .subscribe(responseRelay)
  }

  public companion object {
    public const val DEFAULT_TIMEOUT: Long = 5000L
  }

  public class Item(
    public val request: ActionNotificationRequest,
    public val cancelTrigger: Relay<Boolean>,
  )
}
