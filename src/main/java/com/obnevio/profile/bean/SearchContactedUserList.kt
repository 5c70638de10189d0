/*
 * Holds a status code, a message and a data block with a size count and a list of contacted users,
 * each with icon link, user id, account, nickname and active value.
 */
package com.obnevio.profile.bean

class SearchContactedUserList: ProfileBaseBean() {

    var code: Int = 0
    var msg: String? = null
    var data: DataBean? = null
    class DataBean {
        var contactUserList: List<ContactUserListBean>? = null
        var size: Int = 0

        class ContactUserListBean {
            var iconUrl: String? = null
            var userId: String? = null
            var active: Int = 0
            var account: String? = null
            var nickName: String? = null
        }
    }
}
