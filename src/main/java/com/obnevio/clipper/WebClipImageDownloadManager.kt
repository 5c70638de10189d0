/*
 * Downloads the images of pending clipped notes on one background thread and then finalizes each
 * note's draft with the downloaded files as attachments. start() launches ImageDownloadThread,
 * which drains a queue of ClipInfo records from ClipDatabaseUtils and reloads it whenever
 * mMoreRequests was raised meanwhile. For each record, downloadImages() blocks on a local monitor
 * until every URL is counted as finished, and loadImageResources() turns the files on disk into
 * Attachment objects. The thread then waits on mLock for the finalize callback, up to
 * IMAGE_DOWNLOAD_TIMEOUT, and starts a sync after it quits if any finalize reported no error.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.client.AppAccount
import com.evernote.client.SyncService
import com.evernote.clipper.ClipInfo
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.FileUtils
import com.evernote.util.URLUtil
import com.obnevio.utils.DataUrlUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.LinkedHashMap
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

/**
 * Used through the companion's single instance, so start() calls from anywhere share one download
 * thread and its state.
 */
class WebClipImageDownloadManager : AnkoLogger {

    /**
     * Guards needWait and needNotifyNoteSync, which are written both by the download thread and by
     * whichever thread runs the finalize callback.
     */
    private val mLock = Object()

    /**
     * Set by start() through compareAndSet, so only one ImageDownloadThread runs at a time. It is
     * cleared in the thread's finally block, so a later start() can launch a new thread.
     */
    private val mIsStarted = AtomicBoolean(false)

    /**
     * Raised by start() calls made while a thread is already running. The thread clears it when it
     * reloads the queue, so requests that arrive during a run are picked up before the thread
     * exits.
     */
    private var mMoreRequests = AtomicBoolean(false)

    /**
     * Assigned only in start() before the thread is launched; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAccount: AppAccount

    private lateinit var mContext: Context

    /**
     * In ARTICLE mode, failed images do not fail the clip (see downloadImages); start() calls made
     * while the thread runs do not change it.
     */
    private var mClipMode = WebViewClipper.ClipMode.FULL_PAGE

    // download thread.
    private var mDownloadThread: ImageDownloadThread? = null

    /**
     * Created on first use, which happens on the download thread when the first non-data URL is
     * fetched.
     */
    private val mDownloadClient: WebClipImageDownloadClient by lazy {
        WebClipImageDownloadClient()
    }

    private fun loadDownloadRequests(): Queue<ClipInfo> {
        return ClipDatabaseUtils.getInstance().queryPostClipNeededNotesFromWechat(mAccount)
    }

    /**
     * Returns null when too few images succeeded, otherwise the attachment map. remainingImages
     * counts URLs not yet settled, and each branch decrements it exactly once under
     * downloadMonitor. needDownloadImageCount drops only for URLs that were never eligible: empty,
     * no path, or an unparsable data URL. Network errors and exceptions leave it unchanged.
     * Example: with 3 URLs where one is empty, one succeeds and one fails, need = 2 and success =
     * 1, so FULL_PAGE returns null.
     */
    private fun downloadImages(draft: WebClipDraft, imageUrls: List<String>): Map<String, DraftResource>? {

        var remainingImages = imageUrls.size
        var needDownloadImageCount = imageUrls.size
        var downloadSuccessImageCount = 0

        val downloadMonitor = Object()
        val mimeTypeMap: MutableMap<String, String> = LinkedHashMap()

        // Network downloads are only started here and settle asynchronously. Empty, cached and
        // data URLs are settled before moving to the next URL.
        imageUrls.forEach {

            try {

                if (it.isEmpty()) {
                    synchronized(downloadMonitor) {
                        --remainingImages
                        --needDownloadImageCount
                        downloadMonitor.notifyAll()
                    }
                    return@forEach
                }

                val destPath = draft.getImageFilePath(it)

                if (destPath == null) {

                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "unable to download [$it] as we are not able to get the file path for storing it.")
                    }

                    synchronized(downloadMonitor) {
                        // "failed" download.
                        --remainingImages
                        --needDownloadImageCount
                        downloadMonitor.notifyAll()
                    }

                    return@forEach
                }

                // check if it has been downloaded already.
                val existingFile = File(destPath)
                // A non-empty file left by an earlier attempt counts as a success without adding a
                // MIME type. loadImageResources then falls back to deriving the type from the URL.
                if (existingFile.isFile && existingFile.length() > 0) {

                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "image [$it] has been downloaded, skip download")
                    }

                    synchronized(downloadMonitor) {
                        // do not need download further.
                        --remainingImages
                        ++downloadSuccessImageCount
                        downloadMonitor.notifyAll()
                    }

                    return@forEach
                }

                // Data URLs carry their bytes inline, so they are decoded and written straight to
                // destPath with no network call.
                if (DataUrlUtils.isDataUrl(it)) {
                    // this is a data url.
                    val pair: Pair<String, ByteArray> = DataUrlUtils.parseImageDataURL(it)
                            ?: run {
                                synchronized(downloadMonitor) {
                                    --remainingImages
                                    --needDownloadImageCount
                                    downloadMonitor.notifyAll()
                                }

                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, "error!Unable to process image url: $it")
                                }

                                return@forEach
                            }

                    // Keyed by the full data URL, the same key loadImageResources looks up.
                    mimeTypeMap[it] = pair.first

                    FileUtils.saveToFile(destPath, pair.second)

                    synchronized(downloadMonitor) {
                        // do not need download further.
                        ++downloadSuccessImageCount
                        --remainingImages
                        downloadMonitor.notifyAll()
                    }

                } else {

                    // download this image.
                    mDownloadClient.download(it, destPath, draft.clipInfo.url)
                            .observeOn(Schedulers.io())
                            .let { single ->
                                single.subscribe({ remote ->

                                    synchronized(downloadMonitor) {

                                        if (remote.mimeType != null) {
                                            // Keyed by remote.url rather than the requested
                                            // string, so the lookup in loadImageResources only
                                            // hits when the two are equal.
                                            mimeTypeMap[remote.url] = remote.mimeType
                                        }

                                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                                            Log.i(loggerTag, "image [${remote.url}] download successfully ")
                                        }

                                        ++downloadSuccessImageCount
                                        --remainingImages
                                        downloadMonitor.notifyAll()
                                    }

                                }, { e ->

                                    if (Log.isLoggable(loggerTag, Log.ERROR)) {
                                        Log.e(loggerTag, "failed to download $it, reason = $e")
                                    }

                                    // failed to download.
                                    synchronized(downloadMonitor) {
                                        // The failure still settles this URL so the waiting loop
                                        // can finish. Because needDownloadImageCount is not
                                        // decremented, the image still counts toward the success
                                        // threshold.
                                        --remainingImages
                                        downloadMonitor.notifyAll()
                                    }
                                })
                            }

                }

            } catch (e: Exception) {
                error("download clip image failed", e)
                // An exception also settles the URL without lowering needDownloadImageCount, so it
                // counts as a failed image.
                synchronized(downloadMonitor) {
                    --remainingImages
                    downloadMonitor.notifyAll()
                }
            }
        }

        // wait for download finished.
        synchronized(downloadMonitor) {
            // Each wait is bounded by IMAGE_DOWNLOAD_TIMEOUT, but the loop keeps waiting until
            // every URL has called notifyAll with its count settled.
            while (remainingImages > 0) {
                downloadMonitor.wait(IMAGE_DOWNLOAD_TIMEOUT)
            }
        }

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "image download completed: successCount = $downloadSuccessImageCount, needDownloadCount = $needDownloadImageCount, mClipMode = $mClipMode")
        }

        // In ARTICLE mode the threshold is 0, so the map is always built from whatever files
        // exist, even if none were downloaded.
        val newNeedDownloadImageCount =
                if (mClipMode == WebViewClipper.ClipMode.ARTICLE) {
                    // if we are clipping an article, the image is optional.
                    0
                } else {
                    needDownloadImageCount
                }

        return if (newNeedDownloadImageCount > downloadSuccessImageCount) {
            null
        } else {
            loadImageResources(draft, imageUrls, mimeTypeMap)
        }
    }

    /**
     * Builds attachments from files on disk rather than from download results. This way, images
     * cached by earlier attempts are included, and URLs whose file is missing or empty are
     * silently left out. The result keeps the order of imageUrls.
     */
    private fun loadImageResources(draft: WebClipDraft, imageUrls: List<String>, mimeTypeMap: Map<String, String>): Map<String, DraftResource> {
        val mediaMap = LinkedHashMap<String, DraftResource>()

        imageUrls.forEach {

            if (it.isEmpty()) {
                return@forEach
            }

            val filename = draft.imageFileNameBy(it)

            val dest = draft.getImageFilePath(it) ?: run {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "unable to locate file path for $it")
                }

                return@forEach
            }

            val targetFile = File(dest)

            if (!targetFile.isFile || targetFile.length() <= 0) return@forEach

            val mimeType: String = if (!DataUrlUtils.isDataUrl(it)) {
                // Prefers the type reported by the server and otherwise derives it from the URL.
                mimeTypeMap[it] ?: URLUtil.getMimeTypeOfImageUrl(it)
            } else {
                val pair = DataUrlUtils.parseImageDataURL(it)
                // The data URL is parsed again only to read its type; "image/jpeg" is used when
                // parsing fails.
                pair?.first ?: "image/jpeg"
            }

            val media = Attachment(
                    mContext,
                    Uri.fromFile(targetFile),
                    4,
                    filename,
                    mimeType,
                    targetFile.length(),
                    null, null)
            // put by original image url.
            mediaMap[it] = media
        }

        return mediaMap
    }

    // 当图片下载过程中出现问题时, updateImageDownloadFailed则不会为其创建attachment
    private fun imageDownloadFailed(draft: WebClipDraft, callback: WebClipDraft.IDraftFinalizeCallback) {

        // With attempts exhausted, the clip is saved as failed and finalized without images.
        // Otherwise, the attempt count is raised and the note is kept for a later run.
        if (!draft.attemptCountAvailable) {

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Have tried ${draft.clipInfo.maxAttempts}, still unable to download image for ${draft.clipInfo.noteGuid}, so clip failed.")
            }

            saveFailedClipAndFinalize(draft, callback)

        } else {

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "====== updateImageDownloadFailed =======")
            }

            // increase the attempt count and return.
            draft.increaseAttemptCount()

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Attempted ${draft.clipInfo.attemptCount} times, total time: ${draft.clipInfo.maxAttempts}")
            }

            val noteGuid = draft.clipInfo.noteGuid

            // Passing a null error also sets needNotifyNoteSync and releases the thread's wait on
            // mLock, just like a successful finalize.
            callback.didComplete(noteGuid, null)
        }
    }

    /**
     *  Saves the failed clip, then finalizes the draft without image resources.
     */
    private fun saveFailedClipAndFinalize(draft: WebClipDraft, callback: WebClipDraft.IDraftFinalizeCallback) {

        // The Boolean result of saveFailedClip is ignored, so the draft is finalized with no
        // resources whatever the save reports. This happens on an io thread.
        val f = fun(_: Boolean) {
            Observable.fromCallable {
                draft.finalize(null, callback)
            }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        }
        // save failed
        draft.saveFailedClip(null, f)
    }

    /**
     * start download thread; if it is already running, ask it to load the download requests again.
     */
    fun start(account: AppAccount, context: Context, mode: WebViewClipper.ClipMode = WebViewClipper.ClipMode.FULL_PAGE) {

        // Only the first caller flips false to true and proceeds. Later calls while running just
        // flag more requests and leave account, context and mode unchanged.
        if (!mIsStarted.compareAndSet(false, true)) {
            // already started, quit
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "WebClipImageDownloadManager is running, no need start.")
            }

            // still, need notify download thread to load download requests again.
            mMoreRequests.set(true)
            return
        }

        mAccount = account
        mContext = context
        mClipMode = mode

        mDownloadThread = ImageDownloadThread()
        mDownloadThread?.start()

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "WebClipImageDownloadManager's download thread started.")
        }
    }

    private inner class ImageDownloadThread : Thread() {

        /**
         * For each clip, needWait is set before the draft is handled, and the callback clears it.
         * If the callback has already run by the time the thread checks, it moves on at once.
         * Otherwise it waits once, up to IMAGE_DOWNLOAD_TIMEOUT, and then continues even if the
         * callback never came.
         */
        override fun run() {

            var needNotifyNoteSync = false

            var needWait = false

            val callback = object : WebClipDraft.IDraftFinalizeCallback {
                // May run on this thread or on another thread. Only an error-free completion makes
                // the thread start a sync when it quits.
                override fun didComplete(noteGuid: String, error: String?) {
                    synchronized(mLock) {
                        if (error == null) {
                            needNotifyNoteSync = true
                        }

                        // notify the clip download thread to process next.
                        needWait = false
                        mLock.notifyAll()
                    }
                }
            }

            try {

                var requestList = loadDownloadRequests()

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "there are ${requestList.size} clip image download requests.")
                }

                while (!Thread.currentThread().isInterrupted) {

                    val clipInfo = requestList.poll()
                    // An empty queue ends the thread unless more requests were flagged. In that
                    // case the flag is cleared and the queue is reloaded from the database.
                    if (clipInfo == null) {
                        // requestList is empty, check if there is more request comes. if there is,
                        // use this moreRequest state to another request list.
                        if (mMoreRequests.compareAndSet(true, false)) {

                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "more download requested, load download request again.")
                            }

                            requestList = loadDownloadRequests()
                            continue
                        } else {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "No more clip images need download, so quit.")
                            }
                            break
                        }
                    }

                    // we have 1 record to be processed, notify the draft callback thread to wait.
                    synchronized(mLock) {
                        needWait = true
                    }

                    // A record is failed outright when its intermediate artifacts are missing or
                    // its attempts are used up. Only records that pass both checks download
                    // images.
                    val targetDraft = WebClipDraft(mAccount, mContext, clipInfo)

                    if (!targetDraft.isIntermediateAvailable) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "there is no intermediate artifacts available for ${clipInfo.noteGuid}")
                        }
                        saveFailedClipAndFinalize(targetDraft, callback)

                    } else if (!targetDraft.attemptCountAvailable) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "It has been reached the max attempt count for note ${clipInfo.noteGuid}, so clip failed.")
                        }
                        saveFailedClipAndFinalize(targetDraft, callback)

                    } else {

                        val urlList = targetDraft.getImageUrlList()

                        // Note drafts with no image URLs are finalized directly with no resources.
                        if (urlList.isEmpty()) {
                            // no image need to download, so just finalize.
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "no images are needed to download, so just finalize note draft.")
                            }
                            targetDraft.finalize(null, callback)

                        } else {

                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "start downloading images for clipped note: ${clipInfo.noteGuid}, ${urlList.size} images (duplication removed)")
                            }

                            // This call blocks until every image has settled.
                            val mediaMap = downloadImages(targetDraft, urlList)
                            if (mediaMap == null) {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, "One or more images failed to download. Calling updateImageDownloadFailed")
                                }
                                imageDownloadFailed(targetDraft, callback)

                            } else {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, "images are downloaded, finalizing note ${clipInfo.noteGuid}, ${mediaMap.size} image resources")
                                }
                                // all images are downloaded, should finalize the note draft to database.
                                targetDraft.finalize(mediaMap, callback)
                            }
                        }
                    }

                    // wait for the callback
                    synchronized(mLock) {
                        // If needWait is still true, the callback has not run yet, so the thread
                        // sleeps until it notifies or the timeout passes.
                        if (needWait) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "wait for time out")
                            }
                            mLock.wait(IMAGE_DOWNLOAD_TIMEOUT)
                        } else {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "no need to wait for download time out.")
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception ends the whole loop. Remaining queued records stay for the next
                // start().
                error("Something wrong happens during download clip images, error", e)

            } finally {

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "ImageDownloadThread quits.")
                }

                // Resetting these lets the next start() launch a fresh thread. mMoreRequests is
                // cleared because the next thread loads the queue anew anyway.
                mDownloadThread = null
                mIsStarted.set(false)
                mMoreRequests.set(false)
            }

            // notify sync.
            if (needNotifyNoteSync) {

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "call SyncService to start sync.")
                }

                SyncService.startSync(null, "WebClipImageDownloadManager.ImageDownloadThread")
            }
        }
    }

    companion object {

        private val instance: WebClipImageDownloadManager = WebClipImageDownloadManager()

        fun getInstance() = instance

        /**
         * Sixty seconds in milliseconds. It bounds each image-settle wait and the wait for each
         * finalize callback.
         */
        internal const val IMAGE_DOWNLOAD_TIMEOUT = 60 * 1000L

        internal const val USER_AGENT = "User-Agent"
    }
}
