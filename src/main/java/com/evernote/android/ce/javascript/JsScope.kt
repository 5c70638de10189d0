package com.evernote.android.ce.javascript

import javax.inject.Scope

/**
 *  Scope of a JS bridge instance and its dependencies.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class JsScope
