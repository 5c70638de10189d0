/*
 * Imports images from content URIs, has the PageCam SDK detect documents in them, and keeps the
 * results as image files plus items in a preferences-backed storage. URIs are first queued with
 * addUrisToPipeline; processUrisInPipeline or processUris then handles them one at a time and
 * emits a ProgressUpdate after each URI. Storage work runs on the worker's scheduler and results
 * are delivered on the io scheduler. The storage, the image directory and the file naming scheme
 * are shared by every method: getImageFile and cleanUpStorage find an item's files by its name,
 * hash and type suffix.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.multishotcamera.util.pdf.PdfHelper
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamDocType
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageCamOutputFormat
import com.evernote.android.pagecam.PageCamTransformation
import ext.android.graphics.compressToByteArray
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import timber.log.Timber

class MediaProcessor(
    private val context: Context,
    private val imageDir: File = File(context.filesDir, "collect_media_processor"),
    private val pathResolver: PathResolver = AndroidPathResolver(context),
    private val worker: MediaProcessorWorker = DefaultMediaProcessorWorker,
    private val processorFilter: (Uri, MediaProcessorItem) -> Boolean = { _, _ -> true },
    private val screenshotDetector: (Uri) -> Boolean = { false }
) {

    // Runs at construction, so a missing directory that cannot be created makes the constructor
    // throw an IOException.
    init {
        if (!imageDir.exists() && !imageDir.mkdirs()) {
            throw IOException("couldn't create storage dir")
        }
    }

    // progress runs from 0 to 1 across one processUris call; didItemsChange is true when the URI
    // just handled added at least one valid item.
    data class ProgressUpdate(val progress: Float, val items: List<MediaProcessorItem>, val didItemsChange: Boolean)

    private val scheduler
        get() = worker.getScheduler()
    private val nonBlockingScheduler: Scheduler
        get() = Schedulers.io()

    // Built on first use, and stale items are dropped right away. Off the worker thread, the build
    // is scheduled on the worker and the caller blocks until it is done. On the worker thread it
    // runs inline, so that thread never waits on work queued to its own worker.
    private val storage: MediaProcessorStorage by lazy {
        if (worker.isWorkerThread()) {
            MediaProcessorStoragePrefs(context, worker).also { storage -> cleanUpStorage(storage) }
        } else {
            Single.fromCallable {
                MediaProcessorStoragePrefs(context, worker).also { storage -> cleanUpStorage(storage) }
            }.subscribeOn(scheduler).cache().blockingGet()
        }
    }

    fun clearPipeline() = Completable
        .fromAction { storage.clearPipeline() }
        .subscribeOn(scheduler)
        .observeOn(nonBlockingScheduler)

    fun clearStorage() = Completable
        .fromAction { storage.clear() }
        .subscribeOn(scheduler)
        .observeOn(nonBlockingScheduler)

    // Runs the same stale-item cleanup that is done when storage is created, and ignores any error
    // it raises.
    fun reloadItems() = Completable
        .fromAction { cleanUpStorage(storage) }
        .subscribeOn(scheduler)
        .onErrorComplete()
        .observeOn(nonBlockingScheduler)

    fun removeItem(item: MediaProcessorItem) = Completable
        .fromAction { storage.removeItem(item) }
        .subscribeOn(scheduler)
        .observeOn(nonBlockingScheduler)

    fun updateItem(item: MediaProcessorItem) = Completable
        .fromAction { storage.updateItem(item) }
        .subscribeOn(scheduler)
        .observeOn(nonBlockingScheduler)

    /**
     * @param uris list of uris which will be added to the processing pipeline
     * @return Completable notifying about the completion of this operation
     */
    fun addUrisToPipeline(uris: List<Uri>) = Completable
        .fromAction {
            storage.addUrisToPipeline(uris)
        }
        .subscribeOn(scheduler)
        .observeOn(nonBlockingScheduler)

    /**
     * 1) read the content of the uri
     * 2) pass in the data to PageCam sdk to process it
     * 3) return the resulting items
     */
    private fun processUri(uri: Uri): Single<List<MediaProcessorItem>> {
        // Reads all bytes of the URI and fails if the resolver returns no stream.
        return Single
            .fromCallable {
                Timber.log(Log.DEBUG) { "Process uri $uri" }
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: throw IllegalArgumentException("Couldn't read uri $uri")
            }.map {
                reduceSize(it)
            }.flatMap { data ->
                PageCam.acquire(PageCamMode.AUTO, true) { instructor ->
                    try {
                        // A photo or a blank page yields nulls instead of image data, and later
                        // steps turn those nulls into INVALID.
                        instructor.processImageCompressed(data, PageCamTransformation.NOP)
                        instructor.pageCamResult.let { result ->
                            Timber.log(Log.DEBUG) { "Process uri $uri, type ${result.docType}, tile ${result.docFeatures.title}, blank page ${result.docFeatures.blankPage}" }
                            if (result.docType != PageCamDocType.PHOTO && !result.docFeatures.blankPage) {
                                Triple(result, data, instructor.getImage(PageCamOutputFormat.DEFAULT))
                            } else {
                                Triple(result, null, null)
                            }
                        }
                    } finally {
                        // The instructor is destroyed in finally, so it is released even when
                        // processing throws.
                        instructor.destroy()
                    }
                }
            }.observeOn(scheduler)
            .map { (result, oldImageData, newImageData) ->
                if (newImageData != null && PdfHelper.isPdf(newImageData)) {
                    Timber.log(Log.DEBUG) { "Process uri $uri is PDF" }
                    // When the SDK output is a PDF, it is converted to PNG before it is saved.
                    Triple(result, oldImageData, PdfHelper.pdfToPng(newImageData))
                } else Triple(result, oldImageData, newImageData)
            }.map { (result, oldImageData, newImageData) ->
                if (newImageData != null && oldImageData != null) {
                    val isScreenshot = screenshotDetector(uri)
                    createMediaProcessorItem(uri, oldImageData, newImageData, result.docFeatures.title, isScreenshot)
                } else {
                    MediaProcessorItem.INVALID
                }
            }.flatMapObservable { item ->
                if (item.isValid()) {
                    if (processorFilter.invoke(uri, item)) {
                        Observable.just(item)
                    } else {
                        // A rejected item already has its files written, so they are deleted and
                        // nothing is emitted for it.
                        MediaProcessorItemType.values().forEach { type ->
                            getImageFile(item, type).delete()
                        }
                        Observable.empty()
                    }
                } else {
                    Observable.just(item)
                }
            }.observeOn(scheduler)
            .map { item ->
                val duplicateItem = storage.getItems().firstOrNull { it.hash == item.hash }
                if (!item.isValid()) {
                    MediaProcessorItem.INVALID
                } else if (duplicateItem != null) {
                    Timber.log(Log.DEBUG) { "Process uri $uri storage contains element already" }
                    MediaProcessorItem.INVALID
                } else {
                    Timber.log(Log.DEBUG) { "Process uri $uri adding uri to storage" }
                    storage.addItem(item)
                    item
                }
            }.onErrorReturn { error ->
                Timber.log(Log.ERROR, error) { "Process uri $uri failed" }
                // Every failure in the chain becomes a single INVALID item, so one bad URI does
                // not stop the processUris stream.
                MediaProcessorItem.INVALID
            }.toList()
            .doOnEvent { _, _ ->
                storage.removeUriFromPipeline(uri)
            }
    }

    // Each emission reports progress and a fresh snapshot of all stored items.
    fun processUris(uris: List<Uri>): Observable<ProgressUpdate> {
        Timber.log(Log.DEBUG) { "Start processing uris ${uris.size}" }
        Timber.log(Log.DEBUG) { "Using PageCam version v.5.9.05, revision 501202e2" }
        // With no URIs there is nothing to do, so one update with progress 1 and didItemsChange
        // false is emitted.
        return if (uris.isEmpty()) {
            Observable
                .fromCallable {
                    ProgressUpdate(1f, storage.getItems(), false)
                }
                .subscribeOn(scheduler)
        } else {
            val allUrisCount = uris.size
            // Counter shared by the map lambda. Since flatMap runs one URI at a time, it goes up
            // in order. With 4 URIs, the updates report 0.25, 0.5, 0.75 and 1.0.
            var processedUris = 0
            Observable
                .fromIterable(uris)
                .subscribeOn(scheduler)
                // only process one image at a time, not all of them in parallel
                .flatMap({ uri -> processUri(uri).toObservable() }, 1)
                .map { items ->
                    processedUris += 1
                    // A list of only INVALID entries means that URI was a photo, blank, rejected,
                    // a duplicate or a failure.
                    val didItemsChange = items.any { it.isValid() }
                    ProgressUpdate(processedUris.toFloat() / allUrisCount, storage.getItems(), didItemsChange)
                }
                .observeOn(nonBlockingScheduler)
        }
    }

    /**
     * 1) read the uris in the pipeline from the storage
     * 2) pass them in (sequentially) to PageCam sdk to process them
     * 3) return the resulting items
     */
    fun processUrisInPipeline(): Observable<ProgressUpdate> {
        // Only URIs still in the pipeline are processed, because processUri removes each URI when
        // it finishes.
        return Single.fromCallable { storage.getUrisInPipeline() }.subscribeOn(scheduler)
            .flatMapObservable { uris ->
                processUris(uris)
            }
    }

    // An item stays only if the number of files in imageDir that match its name and hash equals
    // the number of MediaProcessorItemType values. For instance, if just the original file is
    // left, the item is removed. A null listing is treated the same way.
    private fun cleanUpStorage(storage: MediaProcessorStorage) {
        storage.getItems().forEach { item ->
            imageDir.listFiles { file ->
                file.name.startsWith(item.name) && file.name.contains(item.hash)
            }?.takeIf { it.size == MediaProcessorItemType.values().size } ?: run {
                storage.removeItem(item)
            }
        }
    }

    // Both files are named name + hash + type suffix + detected extension. The name is the
    // resolved file's base name, or the hash when the path is null or the file doesn't exist. A
    // picture with no resolvable path, whose hash starts with "ab12", would be stored as files
    // beginning "ab12…ab12…".
    private fun createMediaProcessorItem(uri: Uri, originalImageData: ByteArray, newImageData: ByteArray, title: String?, isScreenshot: Boolean): MediaProcessorItem {
        val oldHash = toHexString(CryptoHelper.md5(originalImageData))
        val path = pathResolver.resolvePath(uri)
        val file = File(path ?: "")
        val name = if (file.exists()) file.nameWithoutExtension else oldHash

        val oldExtension = BitmapHelper.fromCompressed(originalImageData).imageWrapper.imageType.extension
        val newExtension = BitmapHelper.fromCompressed(newImageData).imageWrapper.imageType.extension
        val oldImageFile = File(imageDir, name + oldHash + MediaProcessorItemType.ORIGINAL.suffix + oldExtension)
        oldImageFile.writeBytes(originalImageData)
        val newImageFile = File(imageDir, name + oldHash + MediaProcessorItemType.NEW.suffix + newExtension)
        newImageFile.writeBytes(newImageData)
        Timber.log(Log.DEBUG) { "Process uri $uri created files new ${newImageFile.absolutePath} old ${oldImageFile.absolutePath}" }
        return MediaProcessorItem(
            storage.createUniqueId(),
            name,
            oldHash,
            title,
            isScreenshot
        )
    }

    /**
     * @return the image data, downscaled and re-encoded as JPEG if the image exceeds [MAX_IMAGE_SIZE]
     */
    private fun reduceSize(data: ByteArray): ByteArray {
        val helper = BitmapHelper.fromCompressed(data)
        // Re-encoding happens only when the helper reports a sample size above 1 for the 2800 px
        // bounds. Otherwise the original bytes are returned unchanged, format included.
        return if (helper.computeInSampleSize(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE) > 1) {
            // Decoded as ARGB_8888 within the 1400 to 2800 px bounds, then compressed to JPEG at
            // quality 90.
            val bitmap = helper.getBitmap(MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, null, Bitmap.Config.ARGB_8888)
            bitmap.compressToByteArray(Bitmap.CompressFormat.JPEG, 90)
        } else {
            data
        }
    }

    // Matches files by the same name, hash and suffix scheme used when they were written. Throws
    // if no file matches.
    fun getImageFile(item: MediaProcessorItem, type: MediaProcessorItemType): File {
        return imageDir.listFiles { file ->
            file.name.startsWith(item.name) && file.name.contains(item.hash) && file.name.contains(type.suffix)
        }.first()
    }

    // Each subscription reads the storage again on the worker scheduler. Nothing is cached.
    val items: Single<List<MediaProcessorItem>>
        get() = Single
            .fromCallable { storage.getItems() }
            .subscribeOn(scheduler)
            .observeOn(nonBlockingScheduler)

    companion object {
        const val ITEM_THRESHOLD = 100
        // Largest size passed to the bitmap helper in reduceSize. MIN_IMAGE_SIZE is the smallest.
        const val MAX_IMAGE_SIZE = 2800
        const val MIN_IMAGE_SIZE = 1400
    }

}
