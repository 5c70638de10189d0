/*
 * Contract for showing a notification for a request over a given duration and emitting a single
 * ActionSubmitResult.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import io.reactivex.Single

public interface ActionNotificationFactory {
  public fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult>
}
