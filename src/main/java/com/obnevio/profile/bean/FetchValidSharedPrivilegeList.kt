/*
 * Holds code, msg and data with a count and memberships; a membership's privilege is a nullable
 * Int, so absence stays null rather than 0.
 */
package com.obnevio.profile.bean

class FetchValidSharedPrivilegeList:ProfileBaseBean() {
    var code = 0
    var msg: String? = null
    var data: DataBean? = null

    class DataBean {
        var count = 0
        var memberships: List<MembershipsBean>? = null

        class MembershipsBean {
            var privilege: Int?=null
            var recipientUserId = 0
            var sharerUserId: String? = null
            var displayName: String? = null
        }
    }
}
