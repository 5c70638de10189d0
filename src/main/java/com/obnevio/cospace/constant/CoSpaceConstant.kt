/*
 * Four distinct integer codes, 1 to 4, for space, notebook, note and member.
 */
package com.obnevio.cospace.constant

object CoSpaceConstant {
    const val SPACE = 1
    const val SPACE_NOTEBOOK = 2
    const val SPACE_NOTE = 3
    const val SPACE_MEMBER = 4
}
