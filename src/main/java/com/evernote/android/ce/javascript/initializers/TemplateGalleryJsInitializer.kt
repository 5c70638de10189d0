/*
 * Builds the editor init script for the template gallery's JavaScript scope. generateInitializer
 * wraps the build in a Single that runs on the JavaScript scheduler, picks a CEInitHelper overload
 * by template type, and logs any error before passing it downstream.
 */
package com.evernote.android.ce.javascript.initializers

import android.content.Context
import com.evernote.android.arch.rx.scheduler.JavascriptScheduler
import com.evernote.android.ce.javascript.JsInitializer
import com.evernote.android.ce.javascript.JsScope
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider
import com.evernote.android.ce.javascript.templategallery.TemplateType
import io.reactivex.Scheduler
import io.reactivex.Single
import javax.inject.Inject
import timber.log.Timber

@JsScope
class TemplateGalleryJsInitializer @Inject constructor(
    private val context: Context,
    private val setupData: CommonEditorSetup,
    @JavascriptScheduler private val javascriptScheduler: Scheduler,
    private val infoProvider: TemplateJsInfoProvider
) : JsInitializer {

    override fun generateInitializer(): Single<String> {
        return Single.fromCallable {
            // fromCallable defers this, so the template type is read at subscription, not when
            // generateInitializer is called.
            when (infoProvider.templateType) {
                TemplateType.SUPERNOTE -> {
                    // Only SUPERNOTE passes the provider's bridge name; every other type uses the
                    // overload without one.
                    CEInitHelper.getCEInitScript(setupData, infoProvider.bridgeName)
                }

                else -> {
                    CEInitHelper.getCEInitScript(setupData)
                }
            }
        }
            .doOnError { t -> Timber.e(t) }
            .subscribeOn(javascriptScheduler)
    }
}
