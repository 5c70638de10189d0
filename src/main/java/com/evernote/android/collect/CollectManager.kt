/*
 * Owns the Collect feature's shared services as a process-wide singleton; storage, notification
 * helper, media processor, image container and bitmap cache are each built lazily on first access.
 * Constructing it registers the instance, adds the job creator, schedules background jobs, turns
 * the legacy receiver on or off by API level and queues an immediate collect job on first run.
 * create() must run before instance(), which otherwise throws. Most other methods forward to the
 * app adapter, and clear() wipes the stored data and caches, then reloads the image container.
 */
package com.evernote.android.collect

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.content.pm.PackageManager.DONT_KILL_APP
import android.net.Uri
import android.os.Build
import android.util.Log

import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.collect.app.CollectAppAdapter
import com.evernote.android.collect.image.CollectBitmapCacheFactory
import com.evernote.android.collect.image.CollectCacheKey
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.CollectImageContainer
import com.evernote.android.collect.notification.CollectNotificationHelper
import com.evernote.android.collect.tracking.CollectAnalyticsEvent
import com.evernote.android.collect.util.CacheablePathResolver
import com.evernote.android.collect.util.ScreenshotDetector
import com.evernote.android.job.JobManager
import com.evernote.android.media.processor.AndroidPathResolver
import com.evernote.android.media.processor.DefaultMediaProcessorWorker
import com.evernote.android.media.processor.MediaProcessor

import timber.log.Timber

class CollectManager(
        private val context: Context,
        val appAdapter: CollectAppAdapter) {

    val storage: CollectStorage by lazy { CollectStorage(context) }

    val notificationHelper: CollectNotificationHelper by lazy { CollectNotificationHelper(context, appAdapter, storage) }

    val mediaProcessor: MediaProcessor by lazy {
        // One caching resolver is shared by the media processor and the screenshot detector, so
        // both use the same resolved paths.
        val pathResolver = CacheablePathResolver(AndroidPathResolver(context))
        MediaProcessor(context, storage.storageDir, pathResolver, DefaultMediaProcessorWorker,
                screenshotDetector = ScreenshotDetector(pathResolver))
    }

    val imageContainer: CollectImageContainer by lazy {
        // blockingGet() blocks the calling thread until the processor's items emit, so the first
        // access to imageContainer, including the one in clear(), waits on that load.
        CollectImageContainer(context, mediaProcessor, mediaProcessor.items.blockingGet(), storage)
    }

    val bitmapCache: BitmapCache<CollectCacheKey, CollectImage> by lazy {
        CollectBitmapCacheFactory().buildCache(false)
    }

    init {
        // Assigned before the rest of init, so create() and instance() already return this object
        // once construction has started.
        instance = this

        // schedule jobs
        JobManager.create(context).addJobCreator(CollectJobCreator())
        // From API 24 (N) the URI job replaces the receiver that older versions rely on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CollectImageUriJob.schedule(context)
        }
        // the receiver is only used below N, newer versions use the job instead
        ComponentName(context, CollectImageUriReceiver::class.java).let {
            // DONT_KILL_APP stops the package manager from killing the running process when the
            // component state changes.
            context.packageManager.setComponentEnabledSetting(
                    it,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        COMPONENT_ENABLED_STATE_DISABLED
                    } else {
                        COMPONENT_ENABLED_STATE_ENABLED
                    },
                    DONT_KILL_APP)
        }
        CollectCleanUpJob.scheduleAsync()

        // first execution
        if (storage.collectJobRunCount == 0) {
            // A run count of 0 means no collect job has counted a run yet, so one is started right
            // away with no URIs.
            scheduleCollectJob(
                    type = CollectImagesJobType.IMMEDIATELY,
                    uris = emptyList())
        }

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Create manager")
        }
    }

    fun clear() {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Clear collect manager")
        }
        // blockingAwait() makes the media files disappear before the storage and cache are reset.
        // The container is reloaded last so it only sees the cleared state.
        mediaProcessor.clearStorage().blockingAwait()
        storage.clear()
        bitmapCache.clear()
        imageContainer.reload().subscribe()
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: CollectManager? = null

        @JvmStatic
        @Synchronized
        fun create(context: Context): CollectManager {
            // Synchronized, so concurrent callers get one manager. The constructor stores itself
            // in instance, so later calls return that object.
            return instance ?: run {
                val appContext = context.applicationContext

                // The adapter comes from the application object, so a non-conforming Application
                // fails here rather than later.
                if (appContext !is CollectAppAdapter.Factory) {
                    throw IllegalStateException("Application class must implement the CollectAppAdapter interface")
                }

                CollectManager(appContext, appContext.createCollectAppAdapter())
            }
        }

        @JvmStatic
        fun instance(): CollectManager {
            // A volatile read without locking; the lock is only taken when nothing was found, and
            // it still throws if create() never ran.
            var inst = instance
            if (inst == null) {
                synchronized(CollectManager::class.java) {
                    inst = instance
                    if (inst == null) {
                        throw IllegalStateException("Call create() first")
                    }
                }
            }
            return inst!!
        }
    }

    fun createNote(context: Context, image: CollectImage, oldIntent: Intent?) {
        appAdapter.createNewNote(context, CollectContentProvider.fromImage(image), image.finalNoteTitle, oldIntent)
    }

    fun reportException(throwable: Throwable) {
        appAdapter.reportException(throwable)
    }

    fun scheduleCollectJob(type: CollectImagesJobType, uris: List<Uri>) {
        CollectImagesJob.schedule(type, uris)
    }

    fun trackEvent(event: CollectAnalyticsEvent) {
        appAdapter.trackEvent(event)
    }

    fun trackStoragePermissionEvent(label: String) {
        // "denied" and "approved" are sent every time, while "not_required" is sent only while the
        // tracked flag is unset. A call with "approved" followed by one with "not_required" sends
        // only the first event. Any other label throws.
        when (label) {
            "denied", "approved" -> {
                trackEvent(CollectAnalyticsEvent(action = "storage_access", label = label))
                storage.setStoragePermissionTracked(true)
            }
            "not_required" -> {
                if (!storage.isStoragePermissionTracked) {
                    trackEvent(CollectAnalyticsEvent(action = "storage_access", label = label))
                    storage.setStoragePermissionTracked(true)
                }
            }
            else -> throw IllegalStateException("Not implemented")
        }
    }
}
