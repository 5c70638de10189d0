/*
 * Holds code, msg and data with a recipient user count defaulting to 0 and a noteOwner string.
 */
package com.obnevio.profile.bean

class FetchValidSharedUserCount : ProfileBaseBean() {
    var code = 0
    var msg: String? = null
    var data: DataBean? = null

    class DataBean {
        var recipientUserCount = 0
        var noteOwner: String? = null
    }
}
