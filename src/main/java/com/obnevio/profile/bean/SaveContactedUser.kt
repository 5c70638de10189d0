/*
 * code starts at 0 and msg at null until the reply fills them; httpCode is inherited.
 */
package com.obnevio.profile.bean

/**
 * Result of saveContactedUser.
 */
class SaveContactedUser : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
