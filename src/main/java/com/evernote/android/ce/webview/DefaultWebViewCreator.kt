/*
 * Builds WebView instances as Rx Singles: nothing is constructed until subscription, and
 * construction then runs on the injected scheduler.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView

import com.evernote.android.arch.rx.scheduler.ImmediateMainThreadScheduler

import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultWebViewCreator @Inject constructor(
    private val context: Context,
    @ImmediateMainThreadScheduler
    private val scheduler: Scheduler
) : WebViewCreator {

    override fun createWebView(): Single<WebView> {
        // fromCallable defers the constructor call, so each subscription creates a new WebView
        // instead of sharing one.
        return Single
            .fromCallable { WebView(context) }
            .subscribeOn(scheduler) // WebViews should always be instantiated on the main thread
    }
}
