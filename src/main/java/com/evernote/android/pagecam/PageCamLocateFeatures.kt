/*
 * Names single-bit flags packed into a locate-features integer and tests the flash-reflection bit
 * with a bitwise and.
 */
package com.evernote.android.pagecam

import kotlin.jvm.JvmStatic

enum class PageCamLocateFeatures(val value: Int) {
    BCT_LT_FLASHREFL(0x00000001),
    BCT_LT_QUAD_BOUND_TOP(0x00000100),
    BCT_LT_QUAD_BOUND_RIGHT(0x00000200),
    BCT_LT_QUAD_BOUND_BOTTOM(0x00000400),
    BCT_LT_QUAD_BOUND_LEFT(0x00000800),
    /**
     * The literal is a Long above Int range; toInt() keeps its bit pattern, setting only the sign
     * bit.
     */
    BCT_LT_QUAD_EXTRA1(0x80000000.toInt()),
    BCT_LT_QUAD_EXTRA2(0x40000000),
    BCT_LT_QUAD_EXTRA3(0x20000000),
    BCT_LT_QUAD_EXTRA4(0x10000000);

    companion object {

        /**
         * Returns whether the <i>flash_reflex</i> detection bit is set in the given locate features.
         */
        @JvmStatic
        fun isFlashSetLocateFeatures(flags: Int): Boolean =
                0 != flags and BCT_LT_FLASHREFL.value
    }
}
