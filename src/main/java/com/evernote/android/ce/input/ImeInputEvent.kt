/*
 * Records one input-method call in a pooled, mutable object: type names the call, and the other
 * fields hold its arguments, with unused ones at zero or null. obtain takes an instance from the
 * shared pool or builds one, then overwrites every field, so no value from an earlier use
 * survives. After release, the caller must not keep using the event, since obtain may hand it out
 * again.
 */
package com.evernote.android.ce.input

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo

data class ImeInputEvent(
    var type: Type,
    var first: Int = 0,
    var second: Int = 0,
    var text: CharSequence? = null,
    var completionInfo: CompletionInfo? = null,
    var action: String? = null,
    var keyEvent: KeyEvent? = null,
    var correctionInfo: CorrectionInfo? = null,
    var inputContentInfo: Any? = null,
    var data: Bundle? = null,
) {
  enum class Type {
    BEGIN_BATCH_EDIT,
    END_BATCH_EDIT,
    SET_SELECTION,
    DELETE_SURROUNDING_TEXT,
    FINISH_COMPOSING_TEXT,
    COMMIT_TEXT,
    COMMIT_COMPLETION,
    SET_COMPOSING_REGION,
    REQUEST_CURSOR_UPDATES,
    DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
    SET_COMPOSING_TEXT,
    CLEAR_META_KEY_STATES,
    PERFORM_PRIVATE_COMMAND,
    SEND_KEY_EVENT,
    COMMIT_CORRECTION,
    COMMIT_CONTENT,
    PERFORM_EDITOR_ACTION
  }

  /**
   * A second release of an instance already in the pool throws IllegalStateException, which is
   * ignored here; when the pool is full, the instance is simply dropped.
   */
  fun release() {
    try {
      POOL.release(this)
    } catch (e: java.lang.IllegalStateException) {
      // already released
    }
  }

  companion object {
    fun obtain(
        type: Type,
        first: Int = 0,
        second: Int = 0,
        text: CharSequence? = null,
        completionInfo: CompletionInfo? = null,
        action: String? = null,
        keyEvent: KeyEvent? = null,
        correctionInfo: CorrectionInfo? = null,
        inputContentInfo: Any? = null,
        data: Bundle? = null,
    ): ImeInputEvent {
      // acquire returns null when the pool is empty, so a new event is built.
      val event = POOL.acquire() ?: ImeInputEvent(type)
      event.type = type
      event.first = first
      event.second = second
      event.text = text
      event.completionInfo = completionInfo
      event.action = action
      event.keyEvent = keyEvent
      event.correctionInfo = correctionInfo
      event.inputContentInfo = inputContentInfo
      event.data = data
      return event
    }
  }
}
