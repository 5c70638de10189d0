/*
 * Search hit for a notebook, tagged with NOTEBOOK_SEARCH_TYPE.
 */
package com.obnevio.cospace.module

data class NotebookSearchInfo(override val guid: String?,
                              override val name: String?)
    : BaseSearchInfo(SearchResultInfo.NOTEBOOK_SEARCH_TYPE, guid, name)
