/*
 * Represents changes to a list of images as a closed set of events, each carrying the complete
 * image list, and for single-image events also the affected image and its position.
 */
package com.evernote.android.collect.image

/**
 * Each subclass overrides allImages in its own constructor so the list takes part in the generated
 * equals, hashCode, toString and copy.
 */
sealed class ImageChangeEvent(open val allImages: List<CollectImage>) {
    data class ImagesChanged(override val allImages: List<CollectImage>) : ImageChangeEvent(allImages)

    data class ImageAdded(val image: CollectImage, val position: Int, val undoDelete: Boolean,
                          override val allImages: List<CollectImage>) : ImageChangeEvent(allImages)

    data class ImageUpdated(val image: CollectImage, val position: Int, val changedFields: Set<CollectImage.Field<*>>,
                            override val allImages: List<CollectImage>) : ImageChangeEvent(allImages)

    data class ImageDeleted(val image: CollectImage, val position: Int, override val allImages: List<CollectImage>) : ImageChangeEvent(allImages)
}
