/*
 * Holds code, message and a data list of contacted users with nullable string fields; unlike its
 * neighbours it has no ProfileBaseBean parent and names its text field message, not msg.
 */
package com.obnevio.profile.bean

class FetchUsersInfoById {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var totalCount = 0
        var contactedUsers: List<ContactedUsersBean>? = null

        class ContactedUsersBean {
            var email: String? = null
            var nickName: String? = null
            var iconUrl: String? = null
            var userId:String? = null
            var phone:String? = null
            var contactTime:String?=null
        }
    }
}
