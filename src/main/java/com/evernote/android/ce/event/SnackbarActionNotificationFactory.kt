/*
 * Shows an action notification as a Snackbar on the main thread and turns its dismissal into a
 * single result: ACTION when the action button dismissed it, CANCELLED for any other dismissal.
 * The snackbar is kept in a local variable so that disposing the Single dismisses it, including
 * when the root view detaches.
 */
package com.evernote.android.ce.event

import android.view.View
import com.evernote.android.ce.binding.ActionSubmitResult
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.support.design.widget.RxSnackbar
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Utility which takes the request and translates it to a Snackbar & Confirmation
 */
class SnackbarActionNotificationFactory(private val snackbarRoot: View) : ActionNotificationFactory {
    override fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult> {
        // Read by the dispose handler; it stays null if disposal comes before the callable has
        // run.
        var snackbar: Snackbar? = null

        return Single
                .fromCallable {
                    request.toSnackbar(duration).also {
                        it.show()
                        snackbar = it
                    }
                }.subscribeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Only the first dismiss event counts; if the stream completes without one,
                    // the result falls back to CANCELLED.
                    RxSnackbar
                            .dismisses(it)
                            .map {
                                if (it == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) ActionSubmitResult.ACTION
                                else ActionSubmitResult.CANCELLED
                            }
                            .first(ActionSubmitResult.CANCELLED)
                }
                .takeUntil(RxView.detaches(snackbarRoot).map(VoidToUnit).toFlowable(BackpressureStrategy.DROP))
                .doOnDispose {
                    snackbar?.dismiss() // happens on a timeout or the view goes away
                }.unsubscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The Long duration is narrowed with toInt for Snackbar.make, and the action button is added
     * only when actionText is non-null.
     */
    private fun ActionNotificationRequest.toSnackbar(duration: Long): Snackbar =
            Snackbar.make(snackbarRoot, messageText, duration.toInt()).apply {
                if (actionText != null) {
                    setAction(actionText) { /* empty click listener, the dismiss event carries the result */ }
                }
            }
}
