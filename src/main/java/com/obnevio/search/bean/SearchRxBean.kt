/*
 * A mutable holder that pairs an optional integer code with an untyped payload.
 */
package com.obnevio.search.bean

data class SearchRxBean(var code: Int? = null, var data: Any? = null) {

    companion object {
        const val SEARCH_SORT =  0x1
    }


}
