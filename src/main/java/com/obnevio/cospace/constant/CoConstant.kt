/*
 * IntDef constant groups for a notebook flag, an active state and an info type. The active state
 * and info type each also have a -1 constant outside their IntDef.
 */
package com.obnevio.cospace.constant

import androidx.annotation.IntDef

object CoConstant {

    const val IS_COOPERATION_SPACE_NOTEBOOK = 1
    const val NOT_COOPERATION_SPACE_NOTEBOOK = 0

    const val NULL = -1
    const val ACTIVE = 1
    const val IN_ACTIVE = 0

    const val NULL_INFO = -1
    const val NOTEBOOK_INFO = 1
    const val SPACE_INFO =0
    @IntDef(value = [IS_COOPERATION_SPACE_NOTEBOOK,NOT_COOPERATION_SPACE_NOTEBOOK])
    @Retention(value = AnnotationRetention.RUNTIME)
    annotation class CoSpaceNotebookFlag

    @IntDef(value = [ACTIVE,IN_ACTIVE])
    @Retention(value = AnnotationRetention.RUNTIME)
    annotation class CoSpaceActiveState

    /**
     * Lint accepts only SPACE_INFO or NOTEBOOK_INFO for values with this annotation, not
     * NULL_INFO.
     */
    @IntDef(value = [SPACE_INFO,NOTEBOOK_INFO])
    @Retention(value = AnnotationRetention.RUNTIME)
    annotation class InfoType

}
