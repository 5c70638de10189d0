/*
 * Reply bean carrying code and msg (defaults 0 and null) beside the inherited httpCode.
 */
package com.obnevio.profile.bean

/**
 * Result of savePublicLinkPrivilege.
 */
class SavePublicLinkPrivilege : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
