/*
 * Wraps the editor's JS bridge in Rx streams for one web view. Commands are sent to the bridge as
 * ExecCommand events, and each reply is the first callback of the requested type whose id matches
 * the sent command. Events and notifications are filtered views of the same request stream. On
 * ON_CREATE the web view is prepared and the editor load starts, and that subscription is held
 * until ON_DESTROY disposes it. reset() sends a Reset event and then runs the same load again.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.arch.rx.scheduler.JavascriptScheduler
import com.evernote.android.ce.Editor
import com.evernote.android.ce.EditorManager
import com.evernote.android.ce.downloader.DownloadRemoteCeResolver
import com.evernote.android.ce.javascript.JsScope
import com.evernote.android.ce.javascript.bridge.JsRequest.CeJsEvent
import com.evernote.android.ce.javascript.bridge.JsRequest.CeNotificationRequest
import com.evernote.android.ce.javascript.bridge.JsRequest.CommandCallback.ExecuteCommandCallback
import com.evernote.android.ce.javascript.bridge.JsRequest.CommandCallback.QueryEnabledCommandCallback
import com.evernote.android.ce.javascript.bridge.JsRequest.CommandCallback.QueryStateCommandCallback
import com.evernote.android.ce.javascript.bridge.JsRequest.CommandCallback.QueryValueCommandCallback
import com.evernote.android.ce.javascript.commands.CeCommand
import com.evernote.android.ce.javascript.commands.ExecCommand
import com.evernote.android.ce.javascript.commands.ExecSuperTemplateCommand
import com.evernote.android.ce.javascript.commands.QueryEnabledCommand
import com.evernote.android.ce.javascript.commands.QueryStateCommand
import com.evernote.android.ce.javascript.commands.QueryValueCommand
import com.evernote.android.ce.javascript.templategallery.TemplateType
import com.evernote.note.composer.richtext.ce.CeWebView
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

/**
 * Front-facing class to interact with the internal CE JS bridge
 */
@JsScope
class CeJsBridgeAdapter @Inject internal constructor(

    private val ceJsBridge: CeJsBridge,
    @JavascriptScheduler private val javascriptScheduler: Scheduler,
    private val downloadLatestCeResolver: DownloadRemoteCeResolver,
    private val editorManager: EditorManager,
    private val infoProvider: TemplateJsInfoProvider,
    private val releaseType: ReleaseType,
    private val webView: CeWebView

) : LifecycleObserver {

    /**
     * Holds the load started in onCreate; after onDestroy disposes it, anything added later is
     * disposed at once, so a second onCreate on this instance starts no load.
     */
    private val loadDisposable = CompositeDisposable()

    /**
     * Executes the command in JS and emits the first callback matching its id.
     */
    fun executeCommand(command: ExecCommand, request: String? = null): Single<ExecuteCommandCallback> =
        query(command, request)

    /**
     * Executes the super template command in JS and emits the first callback matching its id.
     */
    fun executeSuperTemplateCommand(
        command: ExecSuperTemplateCommand,
        data: Any? = null
    ): Single<ExecuteCommandCallback> =
        query(command, data)

    /**
     * Events sent by the JS bridge.
     */
    fun handleEvents(): Observable<CeJsEvent> =
        ceJsBridge.handleRequest()
            .ofType(CeJsEvent::class.java)
            .subscribeOn(javascriptScheduler)

    /**
     * Notifications sent by the JS bridge.
     */
    fun handleNotifications(): Observable<CeNotificationRequest> =
        ceJsBridge.handleRequest()
            .ofType(CeNotificationRequest::class.java)
            .subscribeOn(javascriptScheduler)


    /**
     * Picks the editor and its URL, chooses downloaded HTML or the local URL, then loads it into
     * the web view and registers the dynamic editor, with the last two steps on the main thread.
     */
    fun loadCe(): Completable {
        // isWebUrlConfigured() is read when loadCe() is called, not when the result is subscribed
        // to; everything inside flatMap runs per subscription.
        return Single.just(isWebUrlConfigured())
            .flatMap { isConfigured ->
                if (infoProvider.templateType == TemplateType.SUPERNOTE) {
                    // This switch must come before fileUrl is read below, so the URL belongs to
                    // the supernote template editor.
                    editorManager.switchToEditor(Editor.SUPERNOTE_TEMPLATE)
                }
                val url = editorManager.selectedEditor().fileUrl

                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "current editor is ${editorManager.selectedEditor()}, url is $url")
                }

                // In the download branch a failed download becomes the local URL, so only other
                // failures reach doOnError.
                if (isConfigured) {
                    downloadLatestCeResolver.downloadCustomCe()
                        .map<WebViewUrl> { ceFromServer: String ->
                            WebViewUrl.WebViewFromServer(
                                url = url,
                                html = ceFromServer
                            )
                        }
                        .onErrorReturnItem(WebViewUrl.WebViewFromLocal(url))
                } else {
                    Single.just(WebViewUrl.WebViewFromLocal(url))
                }
            }
            .doOnError {
                // Logs only; the error still reaches the subscriber of the returned Completable.
                Timber.log(Log.ERROR, null, it, null)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { res ->
                Completable.fromAction {
                    // The local URL gets infoProvider.suffix appended, while downloaded HTML uses
                    // the bare URL as its base URL.
                    when (res) {
                        is WebViewUrl.WebViewFromLocal -> webView.loadUrl(res.url + infoProvider.suffix)
                        is WebViewUrl.WebViewFromServer -> webView.loadDataWithBaseURL(
                            res.url, res.html, "text/html", "UTF-8", null
                        )
                    }

                    // Runs right after the load call in the same main-thread action, passing the
                    // same suffix used for local loads.
                    editorManager.loadDynamicEditor(editorManager.selectedEditor(), webView, infoProvider.suffix)
                }
            }
    }


    /**
     * Sends the command to JS and waits for the callback with the same id.
     */
    private inline fun <reified T : JsRequest.CommandCallback<*>> query(command: CeCommand<*>, request: Any?): Single<T> {
        // The built command carries the id that the reply filter below matches against.
        val jsCommand = command.jsCommand(request, infoProvider.bridgeName)
        // mergeWith subscribes to the request stream before running the send action, so the
        // listener is already in place when the command goes out.
        return ceJsBridge.handleRequest()
            .mergeWith(Completable.fromAction {
                // This Completable finishes at once, and the merged stream stays open until a
                // matching callback arrives; nothing here limits how long that wait lasts.
                ceJsBridge.consumeEvent().accept(JsEvent.ExecCommand(jsCommand))
            })
            .subscribeOn(javascriptScheduler)
            .ofType(T::class.java)
            .filter { jsCommand.id == it.id }
            .firstOrError()
            .doOnSuccess {
                // Example: for a command with id 7, callbacks of other types or other ids are
                // dropped, and the first callback of type T with id 7 completes the Single and
                // ends the subscription.
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "Command executed :: $jsCommand")
                }
            }
            .doOnError {
                // This is reached when the request stream ends before a match arrives
                // (firstOrError fails) or when the stream or the send fails.
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, it, "Could not execute command :: $jsCommand")
                }
            }
    }


    /**
     * When the lifecycle is at ON_CREATE, prepare the web view and load the CE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @JvmName("onCreate\$library_release")
    internal fun onCreate() {
        // File access is enabled before any load is started by this class.
        webView.settings.allowFileAccess = true
        // Loads an empty HTML page at once, before loadCe's asynchronous selection and download
        // work.
        webView.loadData("", "text/html", null)

        // Web contents debugging is turned on only for internal builds, and it applies to all web
        // views in the app process.
        if (releaseType.isInternalBuild) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // loadCe() has no error handler here, so failures are only logged by loadCe itself.
        loadDisposable += loadCe().subscribe()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @JvmName("onDestroy\$library_release")
    internal fun onDestroy() {
        // This also cancels a load that is still pending.
        loadDisposable.dispose()
    }

    /**
     * Returns whether or not a command should be enabled.
     */
    fun queryEnabled(command: QueryEnabledCommand, request: String? = null): Single<QueryEnabledCommandCallback> =
        query(command, request)

    /**
     * Returns the current state of the command, indicating whether it is active or not.
     */
    fun queryState(command: QueryStateCommand, request: String? = null): Single<QueryStateCommandCallback> =
        query(command, request)

    /**
     * Returns the current value of the command.
     */
    fun queryValue(command: QueryValueCommand, request: String? = null): Single<QueryValueCommandCallback> =
        query(command, request)


    /**
     * Sends a reset event to JS through the bridge, then loads the CE again.
     */
    fun reset(): Completable =
        Completable.fromAction {
            // Reset is sent before loadCe's work runs, because andThen subscribes to the load only
            // after this action completes.
            ceJsBridge
                .consumeEvent()
                .accept(JsEvent.Reset)
        }
            .andThen(loadCe())

    /**
     * Whether a custom content editor URL is configured; currently always false.
     */
    fun isWebUrlConfigured(): Boolean {
        return false
    }
}
