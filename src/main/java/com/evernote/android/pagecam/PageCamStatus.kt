package com.evernote.android.pagecam

/**
 * Status codes returned by the native APIs.
 */
enum class PageCamStatus(val value: Int) {

    /**
     * Everything is okay
     */
    OKAY(0),

    /**
     * A generic error occurred.
     */
    ERROR(-1),

    /**
     * The image is bad, possibly because of framing or fidelity issues.
     */
    BAD_IMAGE(-2),

    /**
     * The SDK does not have enough memory to continue.
     */
    NOT_ENOUGH_MEMORY(-3);

    companion object {

        @JvmStatic
        fun fromInt(status: Int): PageCamStatus = when (status) {
            OKAY.value -> OKAY
            BAD_IMAGE.value -> BAD_IMAGE
            NOT_ENOUGH_MEMORY.value -> NOT_ENOUGH_MEMORY
            else -> ERROR
        }
    }
}
