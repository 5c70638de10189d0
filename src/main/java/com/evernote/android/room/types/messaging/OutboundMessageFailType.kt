/*
 * Maps integer outbound message failure codes 0 to 3 to enum constants and back.
 */
package com.evernote.android.room.types.messaging

import kotlin.jvm.JvmStatic

enum class OutboundMessageFailType(val value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACT(2),
    SIZE(3);

    companion object {
        @JvmField
        val lookup = values().associateBy { it.value }
        @JvmStatic
        fun findByValue(value: Int?) = value?.let { lookup[it] }
    }
}
