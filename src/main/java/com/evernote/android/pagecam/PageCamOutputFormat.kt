package com.evernote.android.pagecam

/**
 * Output formats
 */
enum class PageCamOutputFormat {
    DEFAULT, RAW, JPEG, PNG, PNG_NO_FRAME, PDF, INVALID;

    companion object {

        /**
         * Maps a string to an output format, [INVALID] if it is unknown
         */
        fun fromString(string: String?): PageCamOutputFormat {
            // Matching is case-sensitive. Null, unknown text and "png_no_frame" all fall through
            // to INVALID.
            when (string) {
                "invalid" -> return INVALID
                "default" -> return DEFAULT
                "jpeg" -> return JPEG
                "raw" -> return RAW
                "pdf" -> return PDF
                "png" -> return PNG
            }
            return INVALID
        }
    }
}
