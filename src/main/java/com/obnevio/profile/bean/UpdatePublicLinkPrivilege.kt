/*
 * Reply bean: code 0 and msg null by default, plus the inherited httpCode.
 */
package com.obnevio.profile.bean

/**
 * Result of updatePublicLinkPrivilege; code 200 on success.
 */
class UpdatePublicLinkPrivilege : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
