/*
 * Builds the workspace dashboard URL for an account and loads it into the dashboard web view.
 * getTargetUrl takes the account's stored URL and adds client, correlation, time, theme and
 * optional workspace query parameters. getUrl yields nothing when the account has no auth token or
 * no dashboard URL. Otherwise it emits the URL once the auth cookie for it is set. prefetch runs
 * getUrl for the first account with the workspaces feature and loads the result into a given web
 * view.
 */
package com.evernote.ui.workspace.detail

import android.net.Uri
import android.util.Log
import com.evernote.android.arch.common.util.Clock
import com.evernote.android.arch.common.util.IdGenerator
import com.evernote.client.AppAccount
import com.evernote.client.AppAccountManager
import com.evernote.util.CookieUtil
import com.evernote.util.FeatureUtil
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class WorkspaceDashboardLoader @Inject constructor(
    val accountManager: AppAccountManager,
    val cookieUtil: CookieUtil,
    val clock: Clock,
    val idGenerator: IdGenerator,
    val featureUtil: FeatureUtil
) {

    fun getUrl(
        account: AppAccount,
        workspaceGuid: String?,
        isDarkMode: Boolean
    ): Maybe<String> {
        val authToken = account.info().authToken
        if (authToken.isNullOrBlank()) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(
                    Log.DEBUG,
                    null,
                    null,
                    "Account authToken is null or blank: $authToken. Can't set authCookie for Dashboard's webview"
                )
            }
            return Maybe.empty()
        }

        val url = getTargetUrl(account, workspaceGuid, isDarkMode) ?: return Maybe.empty()

        // The URL is emitted only after the cookie step completes; an error there reaches the
        // subscriber instead of the URL.
        return cookieUtil.setAuthCookie(
            "WorkspaceDashboardLoader",
            url,
            account
        )
            .andThen(Maybe.just(url))
    }

    fun prefetch(webView: WorkspaceDashboardWebView, isDarkMode: Boolean) {
        // No workspace GUID is passed, so the prefetched URL has no sp parameter. Errors are
        // dropped by onErrorComplete. A URL is skipped only when the web view has already
        // prefetched and already shows that same URL.
        Observable.fromIterable(accountManager.accounts)
            .filter { featureUtil.isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, it) }
            .firstElement()
            .flatMap { getUrl(it, null, isDarkMode) }
            .observeOn(AndroidSchedulers.mainThread())
            .filter { !webView.didPrefetch() || it != webView.url }
            .onErrorComplete()
            .subscribe {
                webView.loadUrl(it)
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "prefetch(): loadUrl(): url $it")
                }
            }
    }

    fun getTargetUrl(
        account: AppAccount,
        workspaceGuid: String?,
        isDarkMode: Boolean
    ): String? {

        val url = account.info().workspaceDashboardUrl ?: return null

        val useNewUrlFormat = url.contains("#?")

        var uri = Uri.parse(
            if (useNewUrlFormat) {
                url.replace("#?", "?")
            } else {
                // no replacement
                url
            }
        )

        // create map of existing query parameters, then add some more
        val params = uri.queryParameterNames
            .associateTo(mutableMapOf()) {
                it to uri.getQueryParameter(it)
            }

        params.apply {
            this[CLIENT_TYPE_KEY] = "android"
            this[CORRELATION_ID] = idGenerator.randomUuid().toString()
            this[CURRENT_TIME] = clock.currentTimeMillis().toString()
            this[DARKLIGHT_MODE] = if (isDarkMode) "dark" else "light"

            if (workspaceGuid != null) {
                this[GUID_KEY] = Uri.encode(workspaceGuid)
            }
        }

        // replace query parameters
        uri = uri.buildUpon()
            .clearQuery()
            .apply {
                params.forEach {
                    appendQueryParameter(it.key, it.value)
                }
            }
            .build()

        uri.toString().let {
            // restore the "#?" form for URLs that used it
            return if (useNewUrlFormat) {
                // Every "?" in the rebuilt string is replaced, not only the first.
                it.replace("?", "#?")
            } else {
                // no replacement
                it
            }
        }
    }

    companion object {
        /**
         * Names of the query parameters that getTargetUrl adds.
         */
        const val CORRELATION_ID = "cid"
        const val CLIENT_TYPE_KEY = "c"
        const val GUID_KEY = "sp"
        const val DARKLIGHT_MODE = "screen_theme"
        const val CURRENT_TIME = "tt"
    }
}
