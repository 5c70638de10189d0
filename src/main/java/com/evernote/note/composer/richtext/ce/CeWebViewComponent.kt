/*
 * Declares a hook that receives a CeWebView for injection.
 */
package com.evernote.note.composer.richtext.ce

interface CeWebViewComponent {
    fun inject(ceWebView: CeWebView)
}
