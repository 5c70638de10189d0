/*
 * Plain holder whose two public fields, exposed to Java through @JvmField, are set independently
 * of each other.
 */
package com.evernote.ui.helper

/**
 * Duration (formatted time) and size (formatted bytes) of a note's first audio attachment, shown
 * in the note list. Both stay null while unknown.
 */
class NoteDurationAndSizeBean {
    @JvmField
    var duration: String? = null

    @JvmField
    var size: String? = null
}
