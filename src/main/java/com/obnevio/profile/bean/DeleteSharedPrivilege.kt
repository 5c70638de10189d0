/*
 * Reply bean: code defaults to 0 and msg to null; httpCode comes from ProfileBaseBean.
 */
package com.obnevio.profile.bean

/**
 * Result of deleteSharedPrivilege.
 */
class DeleteSharedPrivilege : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
