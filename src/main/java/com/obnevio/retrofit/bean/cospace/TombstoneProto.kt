/*
 * A tombstone entry: guid, type code and space ID, all nullable.
 */
package com.obnevio.retrofit.bean.cospace

class TombstoneProto : CommonResponseBean() {

    var guid: String? = null
    var type: Int? = null
    var spaceId: String? = null
}
