package com.evernote.android.ce.downloader

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import timber.log.Timber

/**
 * Downloads the remote CE page.
 */
@Singleton
class DownloadRemoteCeResolver @Inject internal constructor(
    private val ceUrlResolverService: DownloadRemoteCeApi,
    @Named("latest_ce_version") private val latestUri: Uri
) {

    /**
     * Downloads the remote CE page and adds a base tag pointing at its location.
     *
     * @return the page content, can be errored if something goes wrong
     */
    @SuppressLint("CheckResult")
    fun downloadCustomCe(): Single<String> {
        // Only the path is requested; !! throws if the Uri has none. The first <head>, matched
        // case-insensitively, gets a base tag so relative links resolve against latestUri. Pages
        // without <head> pass through unchanged.
        return ceUrlResolverService.fetchRemoteCeContent(latestUri.path!!)
            .subscribeOn(Schedulers.io())
            .doOnError {
                // Errors are logged, not swallowed, so subscribers still receive them.
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, it, "Error loading CE from the server")
                }
            }
            .map { it.replaceFirst("(?i)<head>".toRegex(), "<head><base href='$latestUri'>") }
    }
}
