/*
 * Open so that each result class can add its own code and msg. httpCode stays 0 until the
 * presenter assigns it.
 */
package com.obnevio.profile.bean

/**
 * Base of every profile/sharing result posted on RxBus. httpCode is the transport status the
 * presenter sets after parsing (or a local 404/500 when the request could not be sent).
 */
open class ProfileBaseBean {
    var httpCode: Int = 0
}
