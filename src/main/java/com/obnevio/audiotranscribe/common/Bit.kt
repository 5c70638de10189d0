/*
 * Groups string-valued enum codes. BIT3_PEN and BIT3_SHORT_SPEECH both carry "1", so a lookup by
 * value cannot tell them apart.
 */
package com.obnevio.audiotranscribe.common

object Bit {
    enum class Bit3(val value: String) {
        BIT3_PEN("1"),
        BIT3_SHORT_SPEECH("1"),
        BIT3_LONG_SPEECH("2")
    }

    enum class Bit4(val value: String) {
        BIT4_BEGIN("0"),
        BIT4_END("1")
    }

    enum class Bit1And2(val value: String) {
        BIT_1_2_YX("yx")
    }
}
