/*
 * Produces the JavaScript initialization code asynchronously, emitted once as a string.
 */
package com.evernote.android.ce.javascript

import io.reactivex.Single

interface JsInitializer {
    fun generateInitializer(): Single<String>
}
