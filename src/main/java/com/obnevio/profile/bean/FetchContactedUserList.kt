/*
 * Mutable holder for a paged contact list: code and msg, then data with totalCount, offset,
 * pageSize and contact entries whose fields are all nullable strings.
 */
package com.obnevio.profile.bean

class FetchContactedUserList:ProfileBaseBean() {
    var code = 0
    var msg: String? = null
    var data: DataBean? = null

    class DataBean {
        var totalCount = 0
        var contactedUsers: List<ContactUserListBean>? = null
        var offset = 0
        var pageSize = 0

        class ContactUserListBean {
            var email: String? = null
            var nickName: String? = null
            var iconUrl: String? = null
            var userId:String?=null
            var phone:String?=null
            var contactTime:String?=null
        }
    }
}
