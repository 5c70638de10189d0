/*
 * Reply bean: code defaults to 0 and msg to null, plus the inherited httpCode.
 */
package com.obnevio.profile.bean

/**
 * Result of quitSharing.
 */
class QuitSharing : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
