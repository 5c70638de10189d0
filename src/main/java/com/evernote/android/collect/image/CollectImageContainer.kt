/*
 * Holds collected images built from media processor items and exposes the ACTIVE ones, newest
 * first, while publishing every change as an ImageChangeEvent through a replaying relay. Most
 * reads and edits go through mainThread, so the lists are normally touched on the main thread.
 * Decision changes are written to the media processor first. They are then either applied locally
 * and announced as add or delete events, or followed by reload, which rebuilds the whole list from
 * the processor. Saving or ignoring images also lowers the review counter kept in storage.
 */
package com.evernote.android.collect.image

import android.content.Context
import android.os.Looper
import android.text.format.DateFormat

import androidx.annotation.VisibleForTesting

import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.collect.CollectStorage
import com.evernote.android.collect.R
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.plurals.PlurrComponent
import com.jakewharton.rxrelay2.BehaviorRelay

import ext.com.evernote.android.collect.image.getImageById

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.EnumMap

import timber.log.Timber

class CollectImageContainer(
        private val context: Context,
        private val mediaProcessor: MediaProcessor,
        items: List<MediaProcessorItem>,
        private val storage: CollectStorage
) {

    /**
     * Full list in processor order, including images whose decision is not ACTIVE; filteredImages
     * is derived from it and must be recomputed after each change.
     */
    internal val images = ArrayList<CollectImage>()
    @VisibleForTesting
    val ghostNoteTitle: String = context.getString(R.string.collect_note_title_ghost)
    @VisibleForTesting
    val ghostScreenshotTitle: String = context.getString(R.string.collect_screenshot_title_ghost)
    /**
     * ACTIVE images in reverse order, so with images [A active, B ignored, C active] this is [C,
     * A]; getImage positions and event positions, except in ImageUpdated, refer to this list.
     */
    private var filteredImages: List<CollectImage>
    /**
     * A BehaviorRelay replays its latest event to each new subscriber, so observers immediately
     * get the current state.
     */
    private val imageChangeRelay: BehaviorRelay<ImageChangeEvent>

    init {
        images.addAll(items.map { it.toCollectImage() })
        // Must run before the relay is created, because the relay's initial ImagesChanged event
        // carries this list.
        filteredImages = getFilteredImages()
        imageChangeRelay = BehaviorRelay.createDefault(ImageChangeEvent.ImagesChanged(filteredImages))
        // The container's own subscription only logs each event kind.
        imageChangeRelay.subscribe({
            when (it) {
                is ImageChangeEvent.ImageAdded -> Timber.d { "onImageAdded ${it.image}, index ${it.position}, undoDelete ${it.undoDelete}" }
                is ImageChangeEvent.ImageDeleted -> Timber.d { "onImageDeleted ${it.image}, index ${it.position}" }
                is ImageChangeEvent.ImagesChanged -> Timber.d { "onImagesChanged ${it.allImages.size}" }
                is ImageChangeEvent.ImageUpdated -> Timber.d { "onImageUpdated ${it.image}, index ${it.position}, changed fields ${it.changedFields.joinToString()}" }
            }
        })
    }

    /**
     * Indexes the filtered, reversed list, not images; an out-of-range position throws.
     */
    fun getImage(position: Int): CollectImage {
        return mainThread { filteredImages[position] }
    }

    fun getImageById(id: Int): CollectImage? {
        // Searches the full list, so images that are not ACTIVE can be found too; returns null
        // when the id is unknown.
        return mainThread { images.getImageById(id) }
    }

    fun getImages(): List<CollectImage> {
        // computeFilteredImages assigns a new list rather than editing this one, so a returned
        // list does not change afterwards.
        return mainThread { filteredImages }
    }

    fun createNewImage(item: MediaProcessorItem): CollectImage {
        val item = mainThread {
            item.toCollectImage().also {
                // Appending to the end of images puts an ACTIVE image at position 0 of the
                // reversed filtered list; a non-ACTIVE one is not in it, so indexOf reports -1.
                images.add(it)
                computeFilteredImages()
                imageChangeRelay.accept(ImageChangeEvent.ImageAdded(it, filteredImages.indexOf(it), false, filteredImages))
            }
        }

        return item
    }

    fun update(image: CollectImage, notifyListeners: Boolean, changedFields: Set<CollectImage.Field<*>>): Boolean {
        return mainThread {
            Timber.d { "updateImage start - image $image, fields ${changedFields.toTypedArray().contentToString()}" }
            // Lookup uses CollectImage equality; an image not found returns false and publishes
            // nothing.
            val index = images.indexOf(image)

            if (index < 0) {
                Timber.d { "updateImage cancel - image $image, index $index" }
                return@mainThread false
            }

            // Replacing in place keeps the image's order in both lists.
            images[index] = image
            computeFilteredImages()

            if (notifyListeners) {
                // The position sent here is the index in the full images list, not in
                // filteredImages.
                imageChangeRelay.accept(ImageChangeEvent.ImageUpdated(image, index, changedFields, filteredImages))
            }
            Timber.d { "updateImage finished - image $image" }

            return@mainThread true
        }
    }

    /**
     * A title still equal to the placeholder for its kind becomes a default title with today's
     * date in the locale's short date format, substituted for DATE. A screenshot whose title
     * equals ghostNoteTitle matches neither condition and keeps that title.
     */
    fun getFinalNoteTitle(image: CollectImage): String {
        val currentTitle = image.noteTitle
        if (!image.isScreenshot && ghostNoteTitle == currentTitle
                || image.isScreenshot && ghostScreenshotTitle == currentTitle) {
            val date = DateFormat.getDateFormat(context).format(Date())
            return if (ghostNoteTitle == currentTitle) {
                Components.findAny(context, PlurrComponent::class.java).plurr().format(R.string.collect_note_title_default_title, "DATE", date)
            } else {
                Components.findAny(context, PlurrComponent::class.java).plurr().format(context.getString(R.string.collect_screenshot_title_default_title), "DATE", date)
            }
        } else {
            return currentTitle
        }
    }

    fun getBitmapHelper(image: CollectImage): BitmapHelper? {
        var bitmapHelper: BitmapHelper? = null

        try {
            // Reads the processed file for the image's current mode fully into memory; any failure
            // is logged and null is returned.
            bitmapHelper = BitmapHelper.fromCompressed(mediaProcessor.getImageFile(image.item, image.imageMode.processorItemType).readBytes())
        } catch (e: Exception) {
            Timber.e(e)
        }

        return bitmapHelper
    }

    fun changeImageDecisionMultiple(images: List<CollectImage>, decision: MediaProcessorDecision): Observable<CollectImage> {
        return mainThread {
            // only update those that actually have to change their state
            val uniqueImagesToChange = images
                    .filter { imageToChange ->
                        this.images.any { it.id == imageToChange.id && it.item.decision != decision }
                    }

            if (decision == MediaProcessorDecision.SAVED || decision == MediaProcessorDecision.IGNORED) {
                // Lowers the counter by the number of changing images, e.g. 5 pending and 2
                // changing leaves 3.
                storage.setNewImagesAvailableToReview(storage.getNewImagesToReviewCount() - uniqueImagesToChange.size)
            }

            val items = uniqueImagesToChange
                    .map { image ->
                        val item = image.item.copy(decision = decision).toCollectImage(image.noteTitle, image.imageMode, image.imageRotations)
                        // Each copy is sent to the processor; updateItem returns a Completable,
                        // merged below.
                        mediaProcessor.updateItem(item.item)
                    }

            // The updates run merged. Once all complete, reload rebuilds the list and emits
            // ImagesChanged, then the input images are emitted unchanged. Errors from reload are
            // swallowed inside it; update errors reach the subscriber.
            return@mainThread Completable.merge(items)
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(reload())
                    .andThen(Observable.fromIterable(uniqueImagesToChange))
        }
    }

    fun changeImageDecisionSingle(image: CollectImage, decision: MediaProcessorDecision): Maybe<CollectImage> {
        return mainThread {
            val index = images.indexOf(image)
            // An unknown image or one already in the target state yields an empty Maybe without
            // touching storage or the processor.
            if (index < 0 || image.item.decision == decision) {
                // invalid index or the image is in desired state
                return@mainThread Maybe.empty<CollectImage>()
            }

            if (decision == MediaProcessorDecision.SAVED || decision == MediaProcessorDecision.IGNORED) {
                // Runs when this method is called, not when the returned Maybe is subscribed.
                storage.decrementNewImagesToReviewCount()
            }

            val item = image.item.copy(decision = decision)

            // Deferred until the processor update completes, then runs on the main thread.
            val maybeChangeVisibility = Maybe.fromCallable {
                val newImage = item.toCollectImage(image.noteTitle, image.imageMode, image.imageRotations)
                // Captured before the replacement so a delete event reports where the image was
                // shown.
                val filteredIndex = filteredImages.indexOf(image)
                images[index] = newImage
                computeFilteredImages()

                when (decision) {
                    // Becoming ACTIVE is reported as an add with undoDelete true; any other
                    // decision is reported as a delete.
                    MediaProcessorDecision.ACTIVE -> imageChangeRelay.accept(ImageChangeEvent.ImageAdded(newImage, filteredImages.indexOf(newImage), true, filteredImages))
                    else -> imageChangeRelay.accept(ImageChangeEvent.ImageDeleted(image, filteredIndex, filteredImages))
                }
                return@fromCallable newImage
            }.subscribeOn(AndroidSchedulers.mainThread())

            // Errors from the update or the local change are logged and end the Maybe empty.
            return@mainThread mediaProcessor.updateItem(item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(maybeChangeVisibility)
                    .onErrorComplete {
                        Timber.e(it)
                        return@onErrorComplete true
                    }
        }
    }

    fun observeImageChanges(): Observable<ImageChangeEvent> {
        // Returned as the relay itself, so subscribers also get the replayed latest event.
        return imageChangeRelay
    }

    fun reload(): Completable {
        // Asks the processor to reload, then maps its items on the computation scheduler.
        return mediaProcessor
                .reloadItems()
                .andThen(mediaProcessor.items)
                .observeOn(Schedulers.computation())
                .flattenAsObservable { it }
                .map { newItem ->
                    val image = images.getImageById(newItem.id)
                    // Known ids keep their title, mode and rotations; new ids get the defaults
                    // from toCollectImage.
                    return@map image?.let { newItem.toCollectImage(it.noteTitle, it.imageMode, it.imageRotations) }
                            ?: newItem.toCollectImage()
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { newImages ->
                    images.clear()
                    // The list is replaced on the main thread and announced as one ImagesChanged
                    // event.
                    images.addAll(newImages)
                    computeFilteredImages()
                    imageChangeRelay.accept(ImageChangeEvent.ImagesChanged(filteredImages))
                }
                .ignoreElement()
                .onErrorComplete {
                    // Failures are logged and turned into normal completion.
                    Timber.e(it)
                    return@onErrorComplete true
                }
    }

    private fun computeFilteredImages() {
        filteredImages = getFilteredImages()
    }

    private fun getFilteredImages() = images
            .filter { it.item.decision == MediaProcessorDecision.ACTIVE }
            .reversed()

    @VisibleForTesting
    fun MediaProcessorItem.toCollectImage(
            title: String? = this.title,
            imageMode: CollectImageMode = CollectImageMode.PHOTO,
            imageRotations: MutableMap<CollectImageMode, Int> = EnumMap(CollectImageMode::class.java)
    ): CollectImage {
        // A null title falls back to the placeholder for screenshots or notes; images start in
        // PHOTO mode with an empty rotation map and hold this container.
        return CollectImage(this, this@CollectImageContainer, title ?: if (this.isScreenshot) ghostScreenshotTitle else ghostNoteTitle, imageMode, this.isScreenshot, imageRotations)
    }

    /**
     * On the main looper the block runs inline; otherwise it is scheduled there and the caller
     * blocks until it finishes. A null result completes the Maybe empty, so blockingGet returns
     * null.
     */
    private inline fun <T> mainThread(crossinline block: CollectImageContainer.() -> T): T {
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Maybe.fromCallable { block() }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .blockingGet()
        }
    }
}
