package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.JavascriptInterface

import com.evernote.android.arch.rx.scheduler.JavascriptScheduler
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.javascript.JsInitializer
import com.evernote.android.ce.javascript.JsScope
import com.evernote.android.ce.javascript.templategallery.TemplateType
import com.evernote.note.composer.richtext.ce.CeWebView
import com.jakewharton.rxrelay2.PublishRelay

import ext.io.reactivex.disposables.plusAssign

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject
import javax.inject.Provider

import org.json.JSONObject

import timber.log.Timber

/**
 *  Bridges web code and android code
 *  Maintains state of init, etc
 */
@JsScope
@SuppressLint("CheckResult")
internal class CeJsBridge @Inject constructor(
        //  JavaScript code to be injected
        private val ceJsInitializer: JsInitializer,

        //  The CeWebView this bridge is added to as a JavaScript interface
        webView: CeWebView,

        //  Provides the bridge name and the template type
        private val infoProvider: TemplateJsInfoProvider,

        //  Provides the executor that JS execute requests are sent to
        private val jsExecutorProvider: Provider<JsCommandExecutor>,

        @JavascriptScheduler
        private val javascriptScheduler: Scheduler,

        private val ceEventParser: CeJavascriptEventParser
) {

    //  Tracking if we've setup the bridge yet
    private val mIsSetup = AtomicBoolean(false)

    //  Emits on all JavaScript ==> Android events
    //  Relay is exposed via [handleRequest]
    private val jsRequestRelay = PublishRelay.create<JsRequest>()

    //  Events sent to the bridge through [consumeEvent]
    private val jsEventExecutorRelay = PublishRelay.create<JsEvent>()

    //  Subscription of the current executor to command events
    private val execCommandDisposable = CompositeDisposable()

    /**
     * Replaced on every Reset. Each subscription keeps the executor instance it was created with.
     */
    private var executor: JsCommandExecutor = jsExecutorProvider.get()

    /**
     * The web page reaches this object under the bridge name, or under "noteEditor" when no bridge
     * name is given.
     */
    init {
        if (infoProvider.bridgeName.isEmpty()) {
            webView.addJavascriptInterface(this, "noteEditor")
        } else {
            webView.addJavascriptInterface(this, infoProvider.bridgeName)
        }
        // PublishRelay does not replay, so commands must have a subscriber before any ExecCommand
        // is sent, or they are lost.
        subscribeToCommands()
        // On reset, a fresh executor replaces the current one
        jsEventExecutorRelay.ofType(JsEvent.Reset::class.java)
            .subscribe {
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "Resetting CeJsBridge...")
                }
                // Detaches the old executor first, so each command reaches only the new one.
                execCommandDisposable.clear()
                executor = jsExecutorProvider.get()
                subscribeToCommands()
            }
    }

    /**
     * Events of types that nothing has subscribed to are silently dropped.
     */
    internal fun consumeEvent(): Consumer<JsEvent> {
        return jsEventExecutorRelay
    }

    /**
     * No replay: subscribers see only requests emitted after they subscribe.
     */
    internal fun handleRequest(): Observable<JsRequest> {
        return jsRequestRelay
    }

    /**
     * JavascriptInterface methods run on the WebView's JavaBridge thread, not the main thread, so
     * requests are emitted from there.
     */
    @JavascriptInterface
    fun onWebViewLoaded() {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "onWebViewLoaded is called")
        }
        setup()
    }

    @JavascriptInterface
    fun onWebViewResized() {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "on web view resized")
        }
    }

    /**
     * @param version noteEditor web version, which is only logged
     */
    @JavascriptInterface
    fun setVersion(version: String) {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "set version called :: $version")
        }
    }

    /**
     * @return `true` when the event was handled, `false` otherwise
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        var info = info
        if (Timber.isLoggable(Log.INFO, null) && CeNotification.fromEventName(eventName)?.isSensitive != true) {
            Timber.rawLog(Log.INFO, null, null, "handleJavascriptEvent: eventName=$eventName, info=$info")
        }
        // For SUPERNOTE, "ready" only triggers setup and is consumed here. It is never forwarded
        // as a notification or event.
        if ("ready" == eventName && infoProvider.templateType === TemplateType.SUPERNOTE) {
            // For our supernote, "ready" is our signal to move forward execute
            setup()
            return true
        }
        // This tries to parse "info" from the Json object if it contains it and leave it alone otherwise
        if (infoProvider.templateType === TemplateType.SUPERNOTE) {
            // A payload that is not a JSON object, or has no "info" key, is passed on unchanged.
            // The parse failure is only logged.
            try {
                val json = JSONObject(info)
                if (json.has("info")) {
                    info = json.optString("info")
                }
            } catch (t: Throwable) {
                Timber.log(Log.ERROR, null, t, null)
            }
        }
        // Notifications take precedence. The event parser runs only when the name is not a known
        // notification.
        return handleCeNotification(eventName, info) || handleCeEvent(eventName, info)
    }

    @Throws(IOException::class)
    fun handleCeEvent(eventName: String, info: String): Boolean {
        // A null result means the event is not recognised, and the caller gets false.
        ceEventParser.parse(eventName, info)?.also {
            jsRequestRelay.accept(JsRequest.CeJsEvent(it))
            return true
        }
        return false
    }

    private fun handleCeNotification(eventName: String, info: String): Boolean {
        val ceNotification = CeNotification.fromEventName(eventName)
        if (ceNotification == null) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Unhandled CE notification $eventName")
            }
            return false
        }
        // Payloads of sensitive notifications are kept out of the log.
        if (ceNotification.isSensitive) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Received notification '$eventName'")
            }
        } else {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Received notification '$eventName' with JSON payload: $info")
            }
        }
        jsRequestRelay.accept(JsRequest.CeNotificationRequest(ceNotification, info))
        return true
    }


    /**
     * With the [JavascriptInterface] annotation, this method is available to be called
     * from JavaScript inside the Webview (at runtime). It publishes whether the command
     * with the given id is enabled as a command callback.
     */
    @JavascriptInterface
    fun commandEnabled(id: Int, enabled: Boolean) {
        if (Timber.isLoggable(Log.VERBOSE, null)) {
            Timber.rawLog(Log.VERBOSE, null, null, "command for id $id - enabled :: $enabled")
        }
        jsRequestRelay.accept(JsRequest.CommandCallback.QueryEnabledCommandCallback(id, enabled))
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        if (Timber.isLoggable(Log.VERBOSE, null)) {
            Timber.rawLog(Log.VERBOSE, null, null, "command executed for id $id")
        }
        jsRequestRelay.accept(JsRequest.CommandCallback.ExecuteCommandCallback(id))
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        if (Timber.isLoggable(Log.VERBOSE, null)) {
            Timber.rawLog(Log.VERBOSE, null, null, "data returned for $id with value $data")
        }
        jsRequestRelay.accept(JsRequest.CommandCallback.QueryValueCommandCallback(id, data))
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun sendState(id: Int, state: Boolean) {
        if (Timber.isLoggable(Log.VERBOSE, null)) {
            Timber.rawLog(Log.VERBOSE, null, null, "send state callback for id $id - state :: $state")
        }

        jsRequestRelay.accept(JsRequest.CommandCallback.QueryStateCommandCallback(id, state))
    }

    private fun setup() {
        // Runs once, on whichever of onWebViewLoaded or SUPERNOTE "ready" comes first.
        // compareAndSet guards against calls arriving on different threads.
        if (!mIsSetup.compareAndSet(false, true)) return

        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "setup ....")
        }

        // This subscription goes to the executor current at setup time and is not added to
        // execCommandDisposable.
        ceJsInitializer.generateInitializer()
            .observeOn(javascriptScheduler)
            .map { JsExecuteRequest.Initialize(it) }
            .subscribe(executor)
    }

    private fun subscribeToCommands() {
        // Added to execCommandDisposable so that a Reset can detach this executor.
        val disposable: Disposable = jsEventExecutorRelay
            .ofType(JsEvent.ExecCommand::class.java)
            .map {
                JsExecuteRequest.Command(it.command)
            }
            .subscribe(executor)
        execCommandDisposable += disposable
    }
}
