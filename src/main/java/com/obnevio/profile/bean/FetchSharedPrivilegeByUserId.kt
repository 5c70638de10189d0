/*
 * Holds code, msg and a data part with one privilege number and a guid.
 */
package com.obnevio.profile.bean

class FetchSharedPrivilegeByUserId:ProfileBaseBean() {
    var code = 0
    var msg: String? = null
    var data: DataBean? = null

    class DataBean {
        var privilege: Int=0

        var guid: String?=null
    }
}
