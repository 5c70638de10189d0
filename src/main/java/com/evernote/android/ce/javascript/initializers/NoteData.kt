package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Note info data
 */
@Parcelize
data class NoteData(
    val guid: String,
    val notebookGuid: String,
    val isNewNote: Boolean,
    val title: String = "",
    val source: String = "",
    val sourceUrl: String = "",
    val sourceApplication: String = "",
    val contentClass: String = "",
    val spaceGuid: String? = null,
    val spaceNotebookGuid: String? = null,
    val isLinked: Boolean? = false
) : Parcelable
