/*
 * Evaluates JavaScript in the editor web view from requests pushed in through accept. A
 * subscription made at construction runs one initialization script first and then every command
 * script, each wrapped in a try/catch and stripped of problem characters.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import com.evernote.note.composer.richtext.ce.CeWebView
import com.jakewharton.rxrelay2.ReplayRelay
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import javax.inject.Inject
import timber.log.Timber

class JsCommandExecutor @Inject constructor(private val webView: CeWebView) : Consumer<JsExecuteRequest> {

    /**
     * Replays every request ever accepted, so commands pushed before initialization finishes still
     * reach the command stage once it subscribes.
     */
    private val consumerRelay = ReplayRelay.create<JsExecuteRequest>()

    init {
        // concat subscribes to the command stage only after the initialize stage completes, and
        // take(1) makes that happen once the first Initialize script has run.
        Completable.concat(listOf(
                consumerRelay.ofType(JsExecuteRequest.Initialize::class.java)
                        .take(1)
                        .flatMapCompletable { executeCommand(it.initRequest) },
                consumerRelay.ofType(JsExecuteRequest.Command::class.java)
                        .flatMapCompletable {
                            // Errors are logged and swallowed for each command, so one failed
                            // script does not end the stream.
                            executeCommand(it.command.script())
                                    .doOnError { e -> Timber.log(Log.ERROR, null, e, null) }
                                    .onErrorComplete()
                        }
                        .doOnError { e -> Timber.log(Log.ERROR, null, e, null) }
        )).subscribe({}, { e -> Timber.log(Log.ERROR, null, e, null) })
    }

    /**
     * Completes once the web view's result callback fires, and is subscribed on the main thread
     * because WebView calls must run there.
     */
    fun executeCommand(jsCommand: String): Completable =
            Completable.create { emitter ->
                try {
                    webView.evaluateJavascript(addExtraToCommand(jsCommand)) {
                        // Only the fact that a result arrived matters, not its value
                        emitter.onComplete()
                    }
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "evalutation called - $jsCommand")
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }.subscribeOn(AndroidSchedulers.mainThread())

    // Wraps the script in a try/catch, strips characters that break evaluation and escapes line separators
    fun addExtraToCommand(jsCommand: String) = "try{$jsCommand}catch(ex){console.error(ex);};"
            .replace(Regex("[\u2029\u200b\u200c\u200d\ufeff]"), "")
            .replace(Regex("[\u2028]"), Regex.escapeReplacement("\\n"))

    override fun accept(request: JsExecuteRequest) = consumerRelay.accept(request)

}
