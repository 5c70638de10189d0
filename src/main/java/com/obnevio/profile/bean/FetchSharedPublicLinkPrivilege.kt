/*
 * Holds code, msg and data with userRole, permission and privilege numbers, each defaulting to 0,
 * plus a guid.
 */
package com.obnevio.profile.bean

class FetchSharedPublicLinkPrivilege:ProfileBaseBean() {

    var code = 0
    var msg: String? = null
    var data: DataBean? = null

    class DataBean {
        var userRole: Int=0
        var permission: Int=0
        var privilege: Int=0
        var guid: String?=null
    }
}
