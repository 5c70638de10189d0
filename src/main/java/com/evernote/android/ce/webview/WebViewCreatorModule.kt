/*
 * Binds the WebViewCreator interface to DefaultWebViewCreator, so injection points receive that
 * implementation.
 */
package com.evernote.android.ce.webview

import dagger.Binds
import dagger.Module

@Module
abstract class WebViewCreatorModule {

    @Binds
    internal abstract fun bindWebViewCreator(webViewCreator: DefaultWebViewCreator): WebViewCreator
}
