/*
 * Produces the editor's startup script as a Single: the script is built from the injected setup
 * data only when subscribed, any error is logged and then passed on to the subscriber, and the
 * work runs on the injected JavaScript scheduler.
 */
package com.evernote.android.ce.javascript.initializers

import android.content.Context
import android.util.Log

import com.evernote.android.arch.rx.scheduler.JavascriptScheduler
import com.evernote.android.ce.javascript.JsInitializer
import com.evernote.android.ce.javascript.JsScope

import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject

import timber.log.Timber

@JsScope
class EditorJsInitializer @Inject constructor(
    private val context: Context,
    private val setupData: CommonEditorSetup,
    @JavascriptScheduler private val javascriptScheduler: Scheduler
) : JsInitializer {
    /**
     * fromCallable defers building until subscription, so each subscriber runs the helper again;
     * subscribeOn moves that call itself onto javascriptScheduler.
     */
    override fun generateInitializer(): Single<String> = Single
        .fromCallable { CEInitHelper.getCEInitScript(setupData) }
        .doOnError { Timber.log(Log.ERROR, null, it, null) }
        .subscribeOn(javascriptScheduler)
}
