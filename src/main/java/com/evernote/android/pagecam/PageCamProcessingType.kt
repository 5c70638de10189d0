/*
 * Maps processing-type names given as strings to enum values, each tied to a document type;
 * several types share DOCUMENT or PHOTO.
 */
package com.evernote.android.pagecam

import net.vrallev.android.cat.Cat

enum class PageCamProcessingType(val docType: PageCamDocType) {
    // Processing type constants
    NONE(PageCamDocType.PHOTO),

    PLAIN(PageCamDocType.DOCUMENT),

    POSTER(PageCamDocType.COLOR_DOCUMENT),

    PHOTO(PageCamDocType.PHOTO),

    POST_IT(PageCamDocType.POST_IT),

    WHITE_BOARD(PageCamDocType.DOCUMENT),

    OBJECT(PageCamDocType.DOCUMENT);

    companion object {

        /**
         * Determines the processing type enum from its string name
         */
        fun fromString(type: String?): PageCamProcessingType {
            // Matching is exact and case-sensitive; null or any unknown name logs a warning and
            // falls back to NONE, so callers never get null.
            return when (type) {
                "Poster" -> POSTER
                "Whiteboard" -> WHITE_BOARD
                "Object" -> OBJECT
                "Photo" -> PHOTO
                "Postit" -> POST_IT
                "Plain" -> PLAIN
                "None" -> NONE
                else -> {
                    Cat.w("Unknown processing mode $type")
                    NONE
                }
            }
        }
    }
}
