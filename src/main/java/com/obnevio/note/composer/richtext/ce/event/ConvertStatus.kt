/*
 * Maps numeric result codes to named conversion outcomes.
 */
package com.obnevio.note.composer.richtext.ce.event

enum class ConvertStatus(val code: Int) {

    SUCCESS(101),

    FAILED(102);

    companion object {
        /**
         * Linear search over values, so 102 gives FAILED and 0 gives null.
         */
        fun getStatus(code: Int): ConvertStatus? {
            values().forEach {
                if(it.code == code)
                    return it
            }
            return null
        }
    }
}
