/*
 * Holds one note's record as a single data class of mutable, nullable properties with no behaviour
 * of its own. Every property defaults to null, so callers can build a model from any subset of
 * fields with named arguments and fill in the rest later by assignment.
 */
package com.evernote.model

/**
 * The generated equals, hashCode and copy cover every constructor property, but contentHash is a
 * ByteArray, so equality compares that array by identity, not by content, and copy shares the same
 * array.
 */
data class NoteModel(
        var guid: String? = null,
        var isLinked: Boolean? = null,
        var linkedNotebookGuid: String? = null,
        var notebookGuid: String? = null,
        var title: String? = null,
        var contentLength: Int? = null,
        var contentHash: ByteArray? = null,
        var created: Long? = null,
        var updated: Long? = null,
        var deleted: Long? = null,
        var isActive: Int? = null,
        var usn: Int? = null,
        var cached: Boolean? = null,
        var dirty: Boolean? = null,
        var city: String? = null,
        var state: String? = null,
        var country: String? = null,
        var subjectDate: Long? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var altitude: Double? = null,
        var author: String? = null,
        var source: String? = null,
        var sourceUrl: String? = null,
        var sourceApp: String? = null,
        var noteShareDate: Long? = null,
        var noteShareKey: String? = null,
        var taskDate: Long? = null,
        var taskCompleteDate: Long? = null,
        var taskDueDate: Long? = null,
        var placeName: String? = null,
        var contentClass: String? = null,
        var conflictGuid: String? = null,
        var lastEditorId: Int? = null,
        var stateMask: Int? = null,
        var titlequality: Int? = null,
        var noteRestrictions: Int? = null,
        var lastViewed: Long? = null,
        var stringGroup: String? = null,
        var titleNumVal: Int? = null,
        var unjoinedNbShard: String? = null
)
