/*
 * Reply bean whose code starts at 0 and msg at null; httpCode is inherited.
 */
package com.obnevio.profile.bean

/**
 * Result of fetchContactedUserByIdList.
 */
class FetchContactedUserByIdList : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
