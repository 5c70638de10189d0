package com.evernote.model

/**
 * Mutable notebook model; every property is optional and defaults to null.
 *
 * @property guid Notebook guid
 * @property isRemote Whether the notebook is a remote one
 * @property remoteGuid Remote guid
 * @property name Notebook display name
 * @property usn Update sequence number
 * @property dirty Dirty flag
 * @property stack Stack name
 * @property offline Offline flag
 * @property published Published flag
 * @property publishedUri Published URI
 * @property publishedDescription Published description
 * @property noteCount Number of notes in this notebook
 * @property nbOrder Notebook order
 * @property deleted Deleted flag
 * @property size Notebook size
 * @property downloaded Downloaded flag
 * @property syncMode Synchronization mode
 * @property permissions Permissions value
 * @property nameStringGroup Name string group
 * @property nameNumVal Name numeric value
 * @property stackStringGroup Stack string group
 * @property stackNumVal Stack numeric value
 */
data class NotebookModel(
    var guid: String? = null,
    var isRemote: Boolean? = null,
    var remoteGuid: String? = null,
    var name: String? = null,
    var usn: Int? = null,
    var dirty: Boolean? = null,
    var stack: String? = null,
    var offline: Boolean? = null,
    var published: Boolean? = null,
    var publishedUri: String? = null,
    var publishedDescription: String? = null,
    var noteCount: Int? = null,
    var nbOrder: Long? = null,
    var deleted: Boolean? = null,
    var size: Int? = null,
    var downloaded: Boolean? = null,
    var syncMode: Int? = null,
    var permissions: Int? = null,
    var nameStringGroup: String? = null,
    var nameNumVal: Int? = null,
    var stackStringGroup: String? = null,
    var stackNumVal: Int? = null
)
