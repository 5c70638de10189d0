/*
 * Bundles the dispatcher, editor, account, fragment, Android context and helpers that each
 * CeEventHandler receives in handle. Nullable members let handlers run with parts absent, and
 * handlers guard each one with safe calls or type checks.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import com.evernote.android.ce.Editor
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.AppAccount
import com.evernote.note.composer.CeResourceCache
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.ICeNoteRichTextListener
import com.obnevio.note.composer.richtext.ce.AudioWaveDataManager
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher

class CeEventContext(
    val dispatcher: CeCommandDispatcher,
    var editor: Editor,
    val account: AppAccount,
    val editNoteFragment: CeNoteFragment?,
    val context: Context,
    val eventParser: CeJavascriptEventParser?,
    val handler: Handler?,
    val contentChangedEventListener: IContentChangedEventListener? = null,
    val actionNotificationPipeline: ActionNotificationPipeline? = null,
    var resourceCache: CeResourceCache,
    val audioDataManager: AudioWaveDataManager) {
  /**
   * Not a constructor parameter, so it stays null until assigned after construction.
   */
  var bridge: CeJavascriptBridge? = null

  var createTemplateEnabled = false
  /**
   * When null, ActionDeniedCeEventHandler treats isTableLand as false.
   */
  var ceNoteRichTextListener: ICeNoteRichTextListener? = null
}
