/*
 * Holds the reply's code and msg, 0 and null by default; httpCode comes from the base class.
 */
package com.obnevio.profile.bean

/**
 * Result of stopSharing.
 */
class StopSharing : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}
