/*
 * Connects a note editor running in a WebView with native code in both directions. Outgoing
 * commands are built by LightNoteJSCommandConvret, get a callback registered under their id, and
 * are queued on a QueuingJsExecutor. The page answers through the @JavascriptInterface methods,
 * which find the waiting callback by that same id. Four callback repositories, one for each kind
 * of reply, are keyed by these ids, and removeById clears an id from all four. Named page events
 * are parsed into LightNoteEvent objects and passed to eventInvoker.
 */
package com.obnevio.everconnection.quicknote.editor

import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.evernote.Pref
import com.evernote.note.composer.richtext.ce.CallbackRepository
import com.evernote.note.composer.richtext.ce.QueuingJsExecutor
import com.evernote.note.composer.richtext.ce.WebViewCommand
import com.evernote.ui.util.EnWebView
import com.evernote.util.function.Consumer
import java.util.concurrent.CountDownLatch
import timber.log.Timber

@Keep
class LightNoteJavaScriptBridge(
    val mHandler: Handler,
    val webView: EnWebView,
    val eventInvoker: (event: LightNoteEvent) -> Unit
){

    lateinit var jsExecutor: QueuingJsExecutor

    private var mIgnoreWebViewLoadedEvent = false

    private var queryValueCallbacks: CallbackRepository<String>? = null

    private var queryStateCallbacks: CallbackRepository<Boolean>? = null

    private var execCommandCallbacks: CallbackRepository<Int>? = null

    private var queryCommandEnabledCallbacks: CallbackRepository<Boolean>? = null

    init {
        queryValueCallbacks = CallbackRepository(mHandler)
        queryStateCallbacks = CallbackRepository(mHandler)
        execCommandCallbacks = CallbackRepository(mHandler)
        queryCommandEnabledCallbacks = CallbackRepository(mHandler)

        // onReady is called here once at construction, and again each time the page reports ready
        // through handleReadyEvent.
        jsExecutor = QueuingJsExecutor(webView, "quickMemo.ready()")
        jsExecutor.onReady()
    }

    /**
     * Acts only when the call runs on the thread named JavaBridge and the test preference is set.
     * It then parks that thread on a latch that is never counted down, and loops back after any
     * interrupt, so the reply never reaches its callback.
     */
    private fun checkBlockingForever() {
        if (Thread.currentThread().name == "JavaBridge" && Pref.Test.BLOCK_JAVASCRIPT_CALLBACKS.value) {
            logLightNote("Blocking the JavaScript forever")
            while (true) {
                try {
                    val latch = CountDownLatch(1)
                    latch.await() // Wait forever
                } catch (e: InterruptedException) {
                    logwLightNote("checkBlockingForever InterruptedException", e)
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        checkBlockingForever()
        // The double-bang cannot fail here because init assigns all four repositories.
        queryValueCallbacks!!.executeCallback(id, data)
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    fun sendState(id: Int, `object`: Boolean) {
        checkBlockingForever()
        queryStateCallbacks!!.executeCallback(id, `object`)
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    fun commandExecuted(id: Int) {
        checkBlockingForever()
        Timber.i("commandExecuted $id")
        // The id is passed as both the key and the result, so a Consumer<Int> from
        // execCommandCallback receives the command's own id.
        execCommandCallbacks!!.executeCallback(id, id)
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    fun commandEnabled(id: Int, enabled: Boolean) {
        checkBlockingForever()
        queryCommandEnabledCallbacks!!.executeCallback(id, enabled)
    }


    /**
     * Sends a command without a callback, so a commandExecuted reply for it finds no consumer.
     */
    fun execCommand(command: LightNoteJSCommandConvret.LightNoteCommand, data: Any? = null) {
        execCommandCallback(command, data, null)
    }

    fun execCommandCallback(command: LightNoteJSCommandConvret.LightNoteCommand, data: Any? = null, callback: Consumer<Int>? = null){
        LightNoteJSCommandConvret.buildJs(command, data).also {
            // The callback is registered before the command is queued, so it is already in place
            // when the page answers with commandExecuted for this id.
            execCommandCallbacks?.addCallback(it.id, true, callback)
            jsExecutor.add(it)
            logLightNote("execCommand(): ${command.command} === id:${it.id}")
        }
    }

    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean{
        try {
            logLightNote("eventName:$eventName info:$info")
            // parse returns null for event names it does not know; that case is only logged and
            // still returns true. The invoker runs directly on the calling bridge thread, not
            // through mHandler.
            LightNoteEventParser.parse(eventName, info)?.also(eventInvoker) ?: kotlin.run {
                logwLightNote("event is null or not register!")
            }
            return true
        }catch (e: Exception){
            logwLightNote("handleJavascriptEvent Exception", e)
            e.printStackTrace()
            // false is returned only when parsing or the invoker throws.
            return false
        }
    }


    fun reset() {
        jsExecutor.reset()
    }

    @JavascriptInterface
    fun ready() {
        handleReadyEvent()
    }


    fun handleReadyEvent() {
        checkBlockingForever()
        // Posting to mHandler makes jsExecutor.onReady run on the handler's thread instead of the
        // bridge thread.
        mHandler.post(onReadyRunnable)
    }

    private val onReadyRunnable = Runnable {
        jsExecutor.onReady()
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        logLightNote("onWebViewLoaded")
    }

    fun setIgnoreOnWebViewLoadedEvent(ignore: Boolean) {
        mIgnoreWebViewLoadedEvent = ignore
    }

    @JavascriptInterface
    fun onWebViewResized() {
        logLightNote("onWebViewResized")
        checkBlockingForever()
    }

    fun removeById(id: Int): WebViewCommand? {
        // Callbacks are cleared only when the executor still held the command. Otherwise null is
        // returned and any registered callbacks stay.
        val wvc = jsExecutor.removeById(id)
        if (wvc != null) {
            execCommandCallbacks?.removeCallback(id)
            queryStateCallbacks?.removeCallback(id)
            queryValueCallbacks?.removeCallback(id)
            queryCommandEnabledCallbacks?.removeCallback(id)
        }
        return wvc
    }

    fun shutdown() {
        Timber.i("SHUTTING DOWN BRIDGE")
        // The shutdown sentinel goes through the same add path as ordinary commands.
        jsExecutor.add(QueuingJsExecutor.SHUTDOWN_CMD)
    }

    /**
     * Exposed to JavaScript, so the page can read this fixed name.
     */
    @JavascriptInterface
    override fun toString(): String {
        return "light_note_javascript_interface"
    }
}
