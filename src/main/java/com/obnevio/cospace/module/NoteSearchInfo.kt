/*
 * Search hit for a note, tagged with NOTE_SEARCH_TYPE.
 */
package com.obnevio.cospace.module

data class NoteSearchInfo(override val guid: String?,
                          override val name: String?)
    : BaseSearchInfo(SearchResultInfo.NOTE_SEARCH_TYPE, guid, name)
