/*
 * Holds a code and message for a failed request; built from an exception, the code is the HTTP
 * status or -1.
 */
package com.obnevio.everconnection.nameauth.network.http

import androidx.annotation.Keep
import retrofit2.HttpException

@Keep
class Error(val code: Int, val msg: String) {
    companion object {
        fun getErrorCode(e: Exception): Int {
            return if (e is HttpException) {
                e.code()
            } else {
                -1
            }
        }
    }

    /**
     * A null exception message becomes an empty string.
     */
    constructor(exception: Exception) : this(
        getErrorCode(exception),
        exception.message ?: ""
    )

    override fun toString(): String {
        return "Error(code=$code, msg='$msg')"
    }
}
