/*
 * Paged tombstone list: a total count, an offset, and a nullable list of entries.
 */
package com.obnevio.retrofit.bean.cospace

/**
 * Tombstone beans
 */
class TombstoneListResponse : CommonResponseBean() {

    var total: Int = 0
    var offset: Int = 0
    var tombstones: ArrayList<TombstoneProto>? = null
}
