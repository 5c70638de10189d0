/*
 * Pairs a status code with a message; toString labels the message as msg.
 */
package com.obnevio.everconnection.nameauth.network.http

import androidx.annotation.Keep

@Keep
data class ResponseStatus(val code: Int, val message: String) {
    override fun toString(): String {
        return "ResponseStatus(code=$code, msg='$message')"
    }
}
