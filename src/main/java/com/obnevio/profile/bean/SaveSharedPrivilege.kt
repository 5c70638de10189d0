/*
 * Holds a status code, a message and a list of recipients, each with account, email, phone and
 * user ids and both a current and a previous privilege value.
 */
package com.obnevio.profile.bean

class SaveSharedPrivilege: ProfileBaseBean() {
    var recipientList: List<RecipientListBean>? = null
    var code: Int = 0
    var msg: String? = null

    class RecipientListBean {
        var account: String? = null
        var email: String? = null
        var userId: String? = null
        var privilege: Int = 0
        var prePrivilege: Int = 0
        var id: Int = 0
        var phone: String? = null
    }
}
