package com.obnevio.clipper

import android.content.Context
import android.os.Handler
import com.evernote.client.AppAccount
import com.evernote.clipper.ClipInfo
import com.obnevio.clipper.bean.ClipBean

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Runs on the single-thread scheduler, so updates happen off the caller's thread in the order they
 * are submitted.
 */
fun asyncUpdateAttemptCount(clipInfo: ClipInfo, count: Int) {
    Single.fromCallable { clipInfo.updateAttemptCount(count) }
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
}

/**
 * Clips the pages of the notes saved as links (WeChat shares and posts whose content is still to
 * come), one note at a time. Each page loads in a WebViewClipper on the handler's thread while the
 * caller's worker thread waits on the clip lock; the lock is signalled once the clip is saved or
 * has failed, or after CLIP_TIMEOUT_MINUTES.
 */
class WebClipController(val context: Context, private val handler: Handler) : WebViewClipperDelegate {

    lateinit var mAccount: AppAccount

    private val clipLock = Semaphore(0)
    private var clipper: WebViewClipper? = null
    @Volatile
    private var currentClip: ClipInfo? = null

    /**
     * Runs on a worker thread (never the handler's) and returns when every pending clip of the
     * account has been tried. Notes that used up their attempts are skipped.
     */
    @Synchronized
    fun start(account: AppAccount) {
        mAccount = account
        val clips = ClipDatabaseUtils.getInstance().queryClipNeededNotesFromWechat(account)
        clips.addAll(ClipDatabaseUtils.getInstance().queryPostClipNeededNotesFromWechat(account))
        for (clipInfo in clips) {
            if (clipInfo.attemptCount >= clipInfo.maxAttempts) {
                continue
            }
            clipLock.drainPermits()
            clip(clipInfo)
            if (!clipLock.tryAcquire(CLIP_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                // A page that never finishes counts as a failed attempt.
                Timber.i("clip of ${clipInfo.url} timed out")
                WebClipDraft(account, context, clipInfo).increaseAttemptCount()
                doneClipping()
            }
        }
    }

    private fun clip(clipInfo: ClipInfo) {
        val mode = if (clipInfo.type == ClipInfo.ClipType.ARTICLE) WebViewClipper.ClipMode.ARTICLE
                else WebViewClipper.ClipMode.FULL_PAGE
        handler.post {
            currentClip = clipInfo
            val webViewClipper = WebViewClipper(context)
            webViewClipper.delegate = this
            clipper = webViewClipper
            webViewClipper.startClipping(clipInfo.url, handler, mode)
        }
    }

    override fun clipComplete(clipBean: ClipBean, mode: WebViewClipper.ClipMode) {
        val clipInfo = currentClip ?: return
        WebClipDraft(mAccount, context, clipInfo).saveIntermediates(clipBean.content, clipBean.title,
                clipBean.imageSources, completion = ClipCompleteCallback(clipInfo, this, mode, clipBean))
    }

    /**
     * A failure takes one attempt; the last allowed attempt saves the failure note in place of the
     * page.
     */
    override fun clipFailed(reason: WebViewClipper.FailureReason, title: String?) {
        val clipInfo = currentClip ?: return
        Timber.i("failed to clip ${clipInfo.url}: $reason")
        val draft = WebClipDraft(mAccount, context, clipInfo)
        draft.increaseAttemptCount()
        doneClipping()
        if (draft.attemptCountAvailable) {
            signalClipLock()
        } else {
            draft.saveFailedClip(title) { signalClipLock() }
        }
    }

    /**
     * Releases the page of the current clip; its WebView is destroyed on the handler's thread.
     */
    fun doneClipping() {
        currentClip = null
        handler.post {
            clipper?.let {
                it.dispose()
                it.destroy()
            }
            clipper = null
        }
    }

    /**
     * Lets start() go on to the next note.
     */
    fun signalClipLock() {
        clipLock.release()
    }

    companion object {
        private const val CLIP_TIMEOUT_MINUTES = 2L
    }
}
