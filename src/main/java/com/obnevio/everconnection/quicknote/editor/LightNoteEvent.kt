/*
 * Base type for page-to-native events; subClasses holds every class in lightNoteEventMapping.
 */
package com.obnevio.everconnection.quicknote.editor

/**
 *H5与native交互数据
 */
open class LightNoteEvent {
    companion object {
        internal val subClasses = lightNoteEventMapping.keys
    }
}
