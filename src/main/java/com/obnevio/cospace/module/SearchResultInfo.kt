package com.obnevio.cospace.module

// Search result types: a notebook or a note
object SearchResultInfo {

    /**
     * Type tags passed to BaseSearchInfo; the two values must stay distinct.
     */
    const val NOTEBOOK_SEARCH_TYPE = 0
    const val NOTE_SEARCH_TYPE = 1
}
