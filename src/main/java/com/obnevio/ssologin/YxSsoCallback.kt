/*
 * Receives an SSO login result as its data string and one of the result codes.
 */
package com.obnevio.ssologin

interface YxSsoCallback {
    fun callback(data: String, code: Int)
}
