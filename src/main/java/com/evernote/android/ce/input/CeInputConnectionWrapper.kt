/*
 * Intercepts the calls an input method makes on an InputConnection, records each one as an
 * ImeInputEvent, and decides whether to replay it on the target unchanged or let a handler rewrite
 * it. Calls made between beginBatchEdit and endBatchEdit collect in a stack of event lists, while
 * a call made outside any batch goes straight to submit, which replays it on the target. When a
 * batch closes, the handlers from the provider get first claim on its list. An unclaimed list
 * merges into the enclosing batch or, at the outermost level, is replayed in order and then
 * released. Query calls such as getTextBeforeCursor or getExtractedText first flush open batches
 * when the resolved keyboard requires it, so the answer already reflects recorded edits; the
 * keyboard, handler list and InputMethodManager are resolved lazily on first use.
 */
package com.evernote.android.ce.input

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager

import com.evernote.android.ce.input.handler.DefaultImeInputEventHandlerProvider
import com.evernote.android.ce.input.handler.ImeInputEventHandler
import com.evernote.android.ce.input.handler.ImeInputEventHandlerProvider
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import com.evernote.android.ce.input.keyboard.ImeKeyboardResolver
import com.evernote.android.ce.input.keyboard.SupportedImeKeyboard

import ext.android.view.inputmethod.toPrettyString
import ext.kotlin.collections.removeLastOrNull

import kotlin.reflect.KClass

import timber.log.Timber

/**
 * This [InputConnectionWrapper] decides how a commit from the current IME/keyboard should be applied to the content editor.
 * Depending on which keyboard was detected, commands are forwarded directly or first transformed.
 * @see ImeInputEventHandler
 * @see ImeInputEvent
 * @property target The target [InputConnection]
 * @property view The attached target [View]
 * @property imeKeyboardResolver The [ImeKeyboardResolver] used to identify the IME currently in use.
 * @property inputEventHandlerProvider The [ImeInputEventHandlerProvider] used to get a list of [ImeInputEventHandler]s that
 * may process input events of the current [ImeKeyboard]s.
 */
class CeInputConnectionWrapper(
    private val target: InputConnection,
    private val view: View,
    imeKeyboardResolver: ImeKeyboardResolver,
    inputEventHandlerProvider: ImeInputEventHandlerProvider
) : InputConnectionWrapper(target, false), EditorContentHolder {

    /**
     * Same as the primary constructor, with DefaultImeInputEventHandlerProvider as the source of
     * handlers.
     */
    constructor(
        target: InputConnection,
        view: View,
        imeKeyboardResolver: ImeKeyboardResolver
    ) : this(target, view, imeKeyboardResolver, DefaultImeInputEventHandlerProvider)

    /**
     * Gates all verbose Timber output of this class; each log site also checks Timber.isLoggable
     * before writing.
     */
    private var logEvents = false
    /**
     * Resolved once on first use, then passed to every handler in interceptInputEvents.
     */
    private val keyboard by lazy {
        imeKeyboardResolver.getImeKeyboard()
    }
    /**
     * Derived from keyboard; flushBatchedEvents reads its flushingCommandsRequired flag, and
     * setComposingText compares it against one specific keyboard to force a flush.
     */
    private val supportedKeyboard by lazy(mode = LazyThreadSafetyMode.NONE) {
        keyboard.toSupportedImeKeyboard()
    }
    /**
     * Handlers receive this wrapper as an EditorContentHolder; their order matters because
     * interceptInputEvents stops at the first handler that claims a list.
     */
    private val inputEventHandlers: List<ImeInputEventHandler> by lazy {
        inputEventHandlerProvider.getImeInputEventHandlers(this)
    }
    private val inputMethodManager: InputMethodManager by lazy {
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Stack of open batches: beginBatchEdit pushes a new list and endBatchEdit pops the innermost
     * one. For example, begin, begin, commitText leaves two lists, with the commit in the second.
     */
    private val batchedEvents: MutableList<MutableList<ImeInputEvent>> = mutableListOf()
    /**
     * Class of the handler that claimed an inner batch while an outer one stayed open; it is
     * passed to the next handleEvents call and reset to null when a batch ends unclaimed or on a
     * flush.
     */
    private var nestedBatchHandler: KClass<out ImeInputEventHandler>? = null

    /**
     * Logs the event, then appends it to the innermost open batch, or submits it at once when no
     * batch is open. The default for events is evaluated on each call, so it reflects the stack at
     * that moment.
     */
    private fun addEvent(
        event: ImeInputEvent,
        events: MutableList<ImeInputEvent>? = batchedEvents.lastOrNull()
    ) {
        logEvent(event)
        when {
            events != null -> events.add(event)
            else -> submit(event)
        }
    }

    /**
     * The new list is pushed before BEGIN_BATCH_EDIT is added, so the marker is the first entry of
     * its own batch and reaches the target only when that batch is replayed.
     */
    override fun beginBatchEdit(): Boolean = run {
        val events = mutableListOf<ImeInputEvent>()
        batchedEvents.add(events)
        addEvent(
            event = ImeInputEvent.obtain(type = ImeInputEvent.Type.BEGIN_BATCH_EDIT),
            events = events
        )
        true
    }

    override fun clearMetaKeyStates(states: Int): Boolean = run {
        // Like the other recording methods, this reports true at once; the target's result from a
        // later replay is not returned to the caller.
        addEvent(
            event = ImeInputEvent.obtain(type = ImeInputEvent.Type.CLEAR_META_KEY_STATES, first = states)
        )
        true
    }

    override fun closeConnection() {
        // Open batches are replayed before the connection closes, but only when
        // flushBatchedEvents' keyboard condition holds.
        flushBatchedEvents("closeConnection")
        super.closeConnection().also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, closeConnection")
        }
    }

    override fun commitCompletion(text: CompletionInfo?): Boolean = run {
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.COMMIT_COMPLETION,
                completionInfo = text
            )
        )
        true
    }

    override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?): Boolean = run {
        // flags are stored in first and opts in data; submit casts inputContentInfo back to
        // InputContentInfo when replaying.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.COMMIT_CONTENT,
                first = flags,
                inputContentInfo = inputContentInfo,
                data = opts
            )
        )
        true
    }

    override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean = run {
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.COMMIT_CORRECTION,
                correctionInfo = correctionInfo
            )
        )
        true
    }

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean = run {
        // newCursorPosition is stored in first; submit passes text and first back in the target's
        // argument order.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.COMMIT_TEXT,
                first = newCursorPosition,
                text = text
            )
        )
        true
    }

    override fun deleteContent(start: Int, end: Int): Boolean = run {
        // Select the range on the target first, then delete it with a backspace key press.
        target.setSelection(start, end)
        // This acts on the target and view immediately rather than being recorded, and returns the
        // result of the key dispatch.
        sendDeleteKeyEvent()
    }

    override fun sendDeleteKeyEvent(): Boolean {
        // Simulates a single backspace press (ACTION_DOWN + ACTION_UP).
        val deleteDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
        val deleteUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
        // The up event is dispatched only if the view handled the down event, because &&
        // short-circuits.
        return view.dispatchKeyEvent(deleteDown) && view.dispatchKeyEvent(deleteUp)
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean = run {
        // beforeLength goes into first and afterLength into second, the order submit uses on
        // replay.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.DELETE_SURROUNDING_TEXT,
                first = beforeLength,
                second = afterLength
            )
        )
        true
    }

    override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean = run {
        // Stored like deleteSurroundingText; only the event type tells submit to use the
        // code-point variant.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
                first = beforeLength,
                second = afterLength
            )
        )
        true
    }

    override fun endBatchEdit(): Boolean = run {
        // Pops the innermost batch and appends END_BATCH_EDIT, so a complete list runs from its
        // BEGIN marker to its END marker. With no open batch, events is null and addEvent submits
        // END_BATCH_EDIT directly.
        val events = batchedEvents.removeLastOrNull()
        addEvent(
            event = ImeInputEvent.obtain(type = ImeInputEvent.Type.END_BATCH_EDIT),
            events = events
        )
        when {
            // Without an open batch the event was already submitted directly.
            events == null -> return true
            // Before submitting any event, we allow our registered handlers to handle the event list.
            interceptInputEvents(events = events) -> return true
        }
        // If no handler claims the event list, it joins the enclosing batch when one is still open,
        // otherwise all events are submitted one at a time.
        val outerEvents = batchedEvents.lastOrNull()
        if (outerEvents != null) {
            // Merged lists keep both markers, so replaying the outer batch reproduces the nested
            // begin and end calls; for example, outer [B, x] and inner [B, y, E] become [B, x, B,
            // y, E].
            outerEvents.addAll(events!!)
        } else {
            // Events are replayed in recorded order; releaseAll runs only after every submit, so
            // no event is released while it is still being read.
            events!!.forEach { event -> submit(event = event) }
            events.releaseAll()
        }
        // Reached only when no handler claimed this list, which clears any handler class left over
        // from an inner batch.
        nestedBatchHandler = null
        true
    }

    override fun finishComposingText(): Boolean = run {
        // Recorded rather than applied, so composing stays open on the target until the batch
        // containing this event is replayed.
        addEvent(
            event = ImeInputEvent.obtain(type = ImeInputEvent.Type.FINISH_COMPOSING_TEXT)
        )
        true
    }

    /**
     * Offers the list to each handler in order, passing the keyboard and nestedBatchHandler; any()
     * stops at the first true, so later handlers never see a claimed list. On a claim the events
     * are released, and the claiming class is kept only while an outer batch is still open,
     * otherwise it is reset to null. Returns false when no handler claims the list, leaving the
     * events for the caller to replay.
     */
    private fun interceptInputEvents(events: MutableList<ImeInputEvent>): Boolean {
        // The first handler that claims the events consumes them.
        return inputEventHandlers.any { handler ->
            handler.handleEvents(events, keyboard, nestedBatchHandler).also { claimedResponsibility ->
                if (!claimedResponsibility) {
                    return@also
                }
                if (logEvents && Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Handler ${handler.javaClass.simpleName} intercepted ime events")
                }
                // After a true result the list's events are already released, so callers must not
                // replay them.
                events.releaseAll()
                nestedBatchHandler = when {
                    batchedEvents.isNotEmpty() -> handler::class
                    else -> null
                }
            }
        }
    }

    /**
     * Submits all pending batched events right away, if the current keyboard requires it or [force] is set.
     */
    private fun flushBatchedEvents(reason: String, force: Boolean = false) {
        // Returns early when nothing is pending, or when the keyboard needs no flushing and force
        // is off; with force = true the flush happens for any keyboard.
        if (batchedEvents.isEmpty() || (!supportedKeyboard.flushingCommandsRequired && !force)) {
            return
        }
        if (logEvents && Timber.isLoggable(Log.VERBOSE, null)) {
            Timber.rawLog(Log.VERBOSE, null, null, "Flushing events, because of $reason")
        }
        // A snapshot is taken and the stack cleared before handlers run, so the flushed batches
        // count as closed. A later endBatchEdit then finds no list and submits its END marker
        // directly, and events recorded before it are also submitted at once.
        val oldBatchedEvents = batchedEvents.toList()
        batchedEvents.clear()
        // Batches are processed outermost first, each on its own, and inner lists are not merged
        // into outer ones as endBatchEdit does. Each flushed list lacks END_BATCH_EDIT, because
        // that marker is added only when a batch is popped.
        oldBatchedEvents.forEach { events ->
            if (!interceptInputEvents(events = events)) {
                events.forEach { event -> submit(event = event) }
                events.releaseAll()
            }
        }
        nestedBatchHandler = null
    }

    override fun getCursorCapsMode(reqModes: Int): Int {
        // Queries are not recorded; flushing first lets the target's answer include edits still
        // held in open batches.
        flushBatchedEvents("getCursorCapsMode")
        val res = super.getCursorCapsMode(reqModes).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, getCursorCapsMode, res $it, reqModes $reqModes")
        }
        return res
    }

    override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
        // Flushed the same way as getCursorCapsMode, so extracted text includes recorded edits
        // when flushing applies.
        flushBatchedEvents("getExtractedText")
        return super.getExtractedText(request, flags).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, getExtractedText, res ${it.toPrettyString()}, request ${request.toPrettyString()}, flags $flags")
        }
    }

    override fun getHandler(): Handler? {
        // Also flushes, although the result comes only from super and not from the editor content.
        flushBatchedEvents("getHandler")
        return super.getHandler().also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, getHandler, res $it")
        }
    }

    override fun getSelectedText(flags: Int): CharSequence? {
        flushBatchedEvents("getSelectedText")
        return super.getSelectedText(flags).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, getSelectedText, res $it, flags $flags")
        }
    }

    override fun getTextAfterCursor(charCount: Int): CharSequence =
        target.getTextAfterCursor(charCount, 0) ?: ""

    override fun getTextAfterCursor(n: Int, flags: Int): CharSequence? {
        // This is the overload the IME calls: it flushes first and then delegates through super.
        flushBatchedEvents("getTextAfterCursor")
        return super.getTextAfterCursor(n, flags).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, getTextAfterCursor, res $it, n $n, flags $flags")
        }
    }

    override fun getTextBeforeCursor(charCount: Int): CharSequence =
        target.getTextBeforeCursor(charCount, 0) ?: ""

    override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence? {
        // Flushes before reading, like the other query methods, so recorded edits are visible to
        // the IME.
        flushBatchedEvents("getTextBeforeCursor")
        return super.getTextBeforeCursor(n, flags).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, getTextBeforeCursor, res $it, n $n, flags $flags")
        }
    }

    override fun performContextMenuAction(id: Int): Boolean {
        // Context menu actions are not recorded; pending batches are flushed first so the action
        // applies to up-to-date content.
        flushBatchedEvents("performContextMenuAction")
        return super.performContextMenuAction(id).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, performContextMenuAction, res $it, id $id")
        }
    }

    override fun performEditorAction(editorAction: Int): Boolean = run {
        // The action code is stored in first and replayed through performEditorAction on the
        // target.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.PERFORM_EDITOR_ACTION,
                first = editorAction
            )
        )
        true
    }

    override fun performPrivateCommand(action: String?, data: Bundle?): Boolean = run {
        // action and data travel in their own event fields and are handed back unchanged on
        // replay.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.PERFORM_PRIVATE_COMMAND,
                action = action,
                data = data
            )
        )
        true
    }

    override fun reportFullscreenMode(enabled: Boolean): Boolean {
        // Passed through after a flush rather than being recorded as an event.
        flushBatchedEvents("reportFullscreenMode")
        return super.reportFullscreenMode(enabled).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, reportFullscreenMode, res $it, enabled $enabled")
        }
    }

    override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean = run {
        // Even cursor update requests are recorded, so they reach the target only when the
        // enclosing batch is replayed.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.REQUEST_CURSOR_UPDATES,
                first = cursorUpdateMode
            )
        )
        true
    }

    /**
     * Restarts input on the attached view, so the IME resets its composing state.
     */
    override fun resetComposingText() {
        inputMethodManager.restartInput(view)
    }

    override fun sendKeyEvent(event: KeyEvent?): Boolean = run {
        // IME key events are recorded like text edits, unlike sendDeleteKeyEvent, which dispatches
        // to the view at once.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.SEND_KEY_EVENT,
                keyEvent = event
            )
        )
        true
    }

    override fun setComposingRegion(start: Int, end: Int): Boolean = run {
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.SET_COMPOSING_REGION,
                first = start,
                second = end
            )
        )
        true
    }

    override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean = run {
        // For this one keyboard, open batches are flushed before every composing update regardless
        // of flushingCommandsRequired; with the stack then empty, addEvent submits this event
        // directly.
        when (supportedKeyboard) {
            SupportedImeKeyboard.GBOARD -> flushBatchedEvents("setComposingText Gboard", force = true)
            else -> Unit
        }
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.SET_COMPOSING_TEXT,
                first = newCursorPosition,
                text = text
            )
        )
        true
    }

    override fun setSelection(start: Int, end: Int): Boolean = run {
        // Recorded like the other edits; deleteContent is the one path that calls setSelection on
        // the target immediately.
        addEvent(
            event = ImeInputEvent.obtain(
                type = ImeInputEvent.Type.SET_SELECTION,
                first = start,
                second = end
            )
        )
        true
    }

    override fun setTarget(target: InputConnection?) {
        // Open batches are flushed before the wrapper's delegate changes; submit itself always
        // writes to the target passed to the constructor.
        flushBatchedEvents("setTarget")
        super.setTarget(target).also {
            if (!logEvents || !Timber.isLoggable(Log.VERBOSE, null)) {
                return@also
            }
            Timber.rawLog(Log.VERBOSE, null, null, "unhandled event, setTarget, target $target")
        }
    }

    @SuppressLint("NewApi")
    private fun submit(event: ImeInputEvent): Boolean = runCatching {
        return@runCatching when (event.type) {
            ImeInputEvent.Type.BEGIN_BATCH_EDIT -> target.beginBatchEdit()
            ImeInputEvent.Type.END_BATCH_EDIT -> target.endBatchEdit()
            ImeInputEvent.Type.SET_SELECTION -> target.setSelection(event.first, event.second)
            ImeInputEvent.Type.DELETE_SURROUNDING_TEXT -> target.deleteSurroundingText(event.first, event.second)
            ImeInputEvent.Type.FINISH_COMPOSING_TEXT -> target.finishComposingText()
            ImeInputEvent.Type.COMMIT_TEXT -> target.commitText(event.text, event.first)
            ImeInputEvent.Type.COMMIT_COMPLETION -> target.commitCompletion(event.completionInfo)
            ImeInputEvent.Type.SET_COMPOSING_REGION -> target.setComposingRegion(event.first, event.second)
            ImeInputEvent.Type.REQUEST_CURSOR_UPDATES -> target.requestCursorUpdates(event.first)
            ImeInputEvent.Type.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> target.deleteSurroundingTextInCodePoints(event.first, event.second)
            ImeInputEvent.Type.SET_COMPOSING_TEXT -> target.setComposingText(event.text, event.first)
            ImeInputEvent.Type.CLEAR_META_KEY_STATES -> target.clearMetaKeyStates(event.first)
            ImeInputEvent.Type.PERFORM_PRIVATE_COMMAND -> target.performPrivateCommand(event.action, event.data)
            ImeInputEvent.Type.SEND_KEY_EVENT -> target.sendKeyEvent(event.keyEvent)
            ImeInputEvent.Type.COMMIT_CORRECTION -> target.commitCorrection(event.correctionInfo)
            ImeInputEvent.Type.COMMIT_CONTENT -> target.commitContent(event.inputContentInfo as InputContentInfo, event.first, event.data)
            ImeInputEvent.Type.PERFORM_EDITOR_ACTION -> target.performEditorAction(event.first)
        }
    }.getOrElse { false }

    private fun logEvent(event: ImeInputEvent) {
        // Writes one verbose line per event with only the fields its type uses, and does nothing
        // unless logEvents is set.
        if (!logEvents) {
            return
        }
        when (event.type) {
            ImeInputEvent.Type.BEGIN_BATCH_EDIT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}")
                }
            }
            ImeInputEvent.Type.END_BATCH_EDIT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}")
                }
            }
            ImeInputEvent.Type.SET_SELECTION -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, start ${event.first}, end ${event.second}")
                }
            }
            ImeInputEvent.Type.DELETE_SURROUNDING_TEXT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, beforeLength ${event.first}, afterLength ${event.second}")
                }
            }
            ImeInputEvent.Type.FINISH_COMPOSING_TEXT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}")
                }
            }
            ImeInputEvent.Type.COMMIT_TEXT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, text ${event.text}, newCursorPosition ${event.first}")
                }
            }
            ImeInputEvent.Type.COMMIT_COMPLETION -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, completionInfo ${event.completionInfo}")
                }
            }
            ImeInputEvent.Type.SET_COMPOSING_REGION -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, start ${event.first}, end ${event.second}")
                }
            }
            ImeInputEvent.Type.REQUEST_CURSOR_UPDATES -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, cursorUpdateMode ${event.first}")
                }
            }
            ImeInputEvent.Type.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, beforeLength ${event.first}, afterLength ${event.second}")
                }
            }
            ImeInputEvent.Type.SET_COMPOSING_TEXT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, text ${event.text}, newCursorPosition ${event.first}")
                }
            }
            ImeInputEvent.Type.CLEAR_META_KEY_STATES -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, states ${event.first}")
                }
            }
            ImeInputEvent.Type.PERFORM_PRIVATE_COMMAND -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, action ${event.action}, data ${event.data}")
                }
            }
            ImeInputEvent.Type.SEND_KEY_EVENT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, keyEvent ${event.keyEvent}")
                }
            }
            ImeInputEvent.Type.COMMIT_CORRECTION -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, correctionInfo ${event.correctionInfo}")
                }
            }
            ImeInputEvent.Type.COMMIT_CONTENT -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, inputContentInfo ${event.inputContentInfo}, flags ${event.first}, opts ${event.data}")
                }
            }
            ImeInputEvent.Type.PERFORM_EDITOR_ACTION -> {
                if (Timber.isLoggable(Log.VERBOSE, null)) {
                    Timber.rawLog(Log.VERBOSE, null, null, "Event ${event.type}, action ${event.first}")
                }
            }
            else -> throw NotImplementedError("Missing implementation for $event")
        }
    }

}
