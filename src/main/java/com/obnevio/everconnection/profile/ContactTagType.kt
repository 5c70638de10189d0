/*
 * Maps tag kinds to the integer codes stored in ContactTag.type.
 */
package com.obnevio.everconnection.profile

enum class ContactTagType(val value: Int) {
    UNKNOWN(0), RECOMMEND(1), CUSTOMIZE(2)
}
