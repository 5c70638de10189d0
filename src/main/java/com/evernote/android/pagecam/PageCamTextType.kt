package com.evernote.android.pagecam

/**
 * Type of text that is recognized by the latest engine
 */
enum class PageCamTextType(val value: String) {
    PRINTED("Printed"), HANDWRITTEN("Handwritten"), UNDEFINED("Undefined");

    companion object {

        /**
         * Matching is exact and case-sensitive; null or any other string gives UNDEFINED.
         */
        fun fromString(type: String?): PageCamTextType {
            return when (type) {
                PRINTED.value -> PRINTED
                HANDWRITTEN.value -> HANDWRITTEN
                else -> UNDEFINED
            }
        }
    }
}
