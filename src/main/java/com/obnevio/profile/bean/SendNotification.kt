/*
 * Holds a string code and string data, both null until set.
 */
package com.obnevio.profile.bean

class SendNotification : ProfileBaseBean() {

    var code: String? = null
    var data: String? = null
}
