/*
 * Receives the outcome of a confirm alert, keyed by a dialog id string.
 */
package com.evernote.android.ce.confirmalert

import com.evernote.android.ce.binding.ConfirmAlertResult

interface AlertResponseListener {
    fun alertResponseSelected(dialogId: String, result: ConfirmAlertResult)
}
